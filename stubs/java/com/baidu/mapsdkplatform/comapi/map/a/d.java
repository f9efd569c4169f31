// Stand-in for the map SDK's com.baidu.mapsdkplatform.comapi.map.a.d: the overlay listener of c; a
// changed trace is redrawn through c.b(trace).
package com.baidu.mapsdkplatform.comapi.map.a;

import com.baidu.mapapi.map.track.TraceOverlay;

class d implements b {
    private final c owner;

    d(c owner) {
        this.owner = owner;
    }

    @Override
    public void a(TraceOverlay trace) {
        owner.b(trace);
    }
}
