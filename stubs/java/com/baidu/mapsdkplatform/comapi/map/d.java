// Stand-in for the map SDK's com.baidu.mapsdkplatform.comapi.map.d: the base map behind a map view. It
// holds the view's overlay layers.
package com.baidu.mapsdkplatform.comapi.map;

import com.baidu.mapsdkplatform.comapi.map.a.a;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class d {
    private final List<a> overlays = new CopyOnWriteArrayList<>();

    public void addOverlay(a overlay) {
        if (overlay != null && !overlays.contains(overlay)) {
            overlays.add(overlay);
        }
    }

    /** A removed layer stops animating. */
    public void removeOverlay(a overlay) {
        if (overlay != null && overlays.remove(overlay)) {
            overlay.a();
        }
    }
}
