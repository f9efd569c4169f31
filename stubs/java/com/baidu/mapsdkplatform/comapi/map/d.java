// Stand-in for the map SDK's com.baidu.mapsdkplatform.comapi.map.d: the base map behind a map view. It
// holds the view's overlay layers and the map centre, which a following (track-move) trace moves.
package com.baidu.mapsdkplatform.comapi.map;

import com.baidu.mapsdkplatform.comapi.map.a.a;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class d {
    private final List<a> overlays = new CopyOnWriteArrayList<>();
    private volatile GeoPoint center;

    public void addOverlay(a overlay) {
        if (overlay != null && !overlays.contains(overlay)) {
            overlays.add(overlay);
            overlay.setBaseMap(this);
        }
    }

    /** A removed layer stops animating and no longer moves this map. */
    public void removeOverlay(a overlay) {
        if (overlay != null && overlays.remove(overlay)) {
            overlay.a();
            overlay.setBaseMap(null);
        }
    }

    public void setCenter(GeoPoint center) {
        this.center = center;
    }
}
