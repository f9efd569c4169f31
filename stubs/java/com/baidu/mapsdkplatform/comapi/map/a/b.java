// Stand-in for the map SDK's com.baidu.mapsdkplatform.comapi.map.a.b: the listener a TraceOverlay tells
// when it changes.
package com.baidu.mapsdkplatform.comapi.map.a;

import com.baidu.mapapi.map.track.TraceOverlay;

public interface b {
    void a(TraceOverlay trace);
}
