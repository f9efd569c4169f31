// Stand-in for the map SDK's com.baidu.mapapi.map.track.TraceAnimationListener: what the app hears
// while a trace animates (percent drawn, the end, the moving point).
package com.baidu.mapapi.map.track;

import com.baidu.mapapi.model.LatLng;

public interface TraceAnimationListener {
    void onTraceAnimationUpdate(int percent);

    void onTraceAnimationFinish();

    void onTraceUpdatePosition(LatLng position);
}
