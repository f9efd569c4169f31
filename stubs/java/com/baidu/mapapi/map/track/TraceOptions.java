// Stand-in for the map SDK's com.baidu.mapapi.map.track.TraceOptions: the caller's settings of a trace,
// turned into a TraceOverlay by getOverlay().
package com.baidu.mapapi.map.track;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class TraceOptions {
    private List<LatLng> points;
    private int color = 0xFF3A6FE2;
    private int width = 10;
    private boolean animate;
    private int animationTime;
    private int animationDuration = 1000;
    private int animationType;
    private boolean trackMove;

    public TraceOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public TraceOptions color(int color) {
        this.color = color;
        return this;
    }

    public TraceOptions width(int width) {
        this.width = width;
        return this;
    }

    public TraceOptions animate(boolean animate) {
        this.animate = animate;
        return this;
    }

    /** Delay in ms before the animation starts. */
    public TraceOptions animationTime(int animationTime) {
        this.animationTime = animationTime;
        return this;
    }

    /** Length of the animation in ms. */
    public TraceOptions animationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
        return this;
    }

    /** 0 linear, 1 speeding up, 2 slowing down. */
    public TraceOptions animationType(int animationType) {
        this.animationType = animationType;
        return this;
    }

    public TraceOptions setTrackMove(boolean trackMove) {
        this.trackMove = trackMove;
        return this;
    }

    public TraceOverlay getOverlay() {
        TraceOverlay overlay = new TraceOverlay();
        overlay.points = points;
        overlay.color = color;
        overlay.width = width;
        overlay.animate = animate;
        overlay.animationTime = animationTime;
        overlay.animationDuration = animationDuration;
        overlay.animationType = animationType;
        overlay.trackMove = trackMove;
        return overlay;
    }
}
