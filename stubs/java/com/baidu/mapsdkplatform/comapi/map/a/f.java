// Stand-in for the map SDK's com.baidu.mapsdkplatform.comapi.map.a.f: the executor task that draws a
// changed trace again through c.c(trace), after c.b(trace) cleared the layer.
package com.baidu.mapsdkplatform.comapi.map.a;

import com.baidu.mapapi.map.track.TraceOverlay;

class f implements Runnable {
    private final c owner;
    private final TraceOverlay trace;

    f(c owner, TraceOverlay trace) {
        this.owner = owner;
        this.trace = trace;
    }

    @Override
    public void run() {
        owner.c(trace);
    }
}
