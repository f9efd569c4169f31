// Stand-in for the map SDK's com.baidu.mapsdkplatform.comapi.map.a.f: the executor task that draws a
// changed trace again, after c.b(trace) cleared the layer; the same task as e.
package com.baidu.mapsdkplatform.comapi.map.a;

import com.baidu.mapapi.map.track.TraceOverlay;

class f extends e {
    f(c owner, TraceOverlay trace) {
        super(owner, trace);
    }
}
