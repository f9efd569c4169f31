// Stand-in for the map SDK's com.baidu.mapapi.map.track.TraceOptions: the caller's settings of a trace,
// turned into a TraceOverlay by getOverlay().
package com.baidu.mapapi.map.track;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class TraceOptions {
    private List<LatLng> points;
    private boolean animate;
    private int animationDuration = 1000;

    public TraceOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public TraceOptions animate(boolean animate) {
        this.animate = animate;
        return this;
    }

    /** Length of the animation in ms. */
    public TraceOptions animationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
        return this;
    }

    public TraceOverlay getOverlay() {
        TraceOverlay overlay = new TraceOverlay();
        overlay.points = points;
        overlay.animate = animate;
        overlay.animationDuration = animationDuration;
        return overlay;
    }
}
