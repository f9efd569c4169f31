// Stand-in for the map SDK's com.baidu.mapsdkplatform.comapi.map.a.e: the executor task that draws a
// new trace through c.c(trace).
package com.baidu.mapsdkplatform.comapi.map.a;

import com.baidu.mapapi.map.track.TraceOverlay;

class e implements Runnable {
    private final c owner;
    private final TraceOverlay trace;

    e(c owner, TraceOverlay trace) {
        this.owner = owner;
        this.trace = trace;
    }

    @Override
    public void run() {
        owner.c(trace);
    }
}
