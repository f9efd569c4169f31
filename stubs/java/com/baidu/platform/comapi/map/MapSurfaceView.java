// Stand-in for the map SDK's com.baidu.platform.comapi.map.MapSurfaceView: a map view on a surface
// whose base map holds the overlay layers (the renderer itself is not rebuilt).
package com.baidu.platform.comapi.map;

import android.content.Context;
import android.view.SurfaceView;

import com.baidu.mapsdkplatform.comapi.map.a.a;
import com.baidu.mapsdkplatform.comapi.map.d;

public class MapSurfaceView extends SurfaceView {
    private final d baseMap = new d();

    public MapSurfaceView(Context context) {
        super(context);
    }

    public d getBaseMap() {
        return baseMap;
    }

    public void addOverlay(a overlay) {
        baseMap.addOverlay(overlay);
    }

    public void removeOverlay(a overlay) {
        baseMap.removeOverlay(overlay);
    }
}
