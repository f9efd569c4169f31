// Stand-in for the map SDK's com.baidu.mapapi.map.track.TraceOverlay: one trace on the map. Changing
// its points tells its listener (set by the trace layer's controller), which redraws it.
package com.baidu.mapapi.map.track;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapsdkplatform.comapi.map.a.b;

import java.util.List;

public class TraceOverlay {
    public b mListener;
    List<LatLng> points;
    int color = 0xFF3A6FE2;
    int width = 10;
    boolean animate;
    int animationTime;
    int animationDuration;
    int animationType;
    boolean trackMove;

    TraceOverlay() {
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
        if (mListener != null) {
            mListener.a(this);
        }
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public int getWidth() {
        return width;
    }

    public boolean isAnimate() {
        return animate;
    }

    public int getAnimationTime() {
        return animationTime;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public int getAnimationType() {
        return animationType;
    }

    public boolean isTrackMove() {
        return trackMove;
    }
}
