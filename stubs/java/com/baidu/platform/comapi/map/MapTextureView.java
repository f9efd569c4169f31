// Stand-in for the map SDK's com.baidu.platform.comapi.map.MapTextureView: a map view on a texture
// whose base map holds the overlay layers (the renderer itself is not rebuilt).
package com.baidu.platform.comapi.map;

import android.content.Context;
import android.view.TextureView;

import com.baidu.mapsdkplatform.comapi.map.a.a;
import com.baidu.mapsdkplatform.comapi.map.d;

public class MapTextureView extends TextureView {
    private final d baseMap = new d();

    public MapTextureView(Context context) {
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
