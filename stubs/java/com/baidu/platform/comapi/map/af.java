// Stand-in for the map SDK's com.baidu.platform.comapi.map.af: a line item of an overlay layer, its
// Mercator points, styles, and c, the track-move flag c.java sets (this stand-in keeps no map centre to move).
package com.baidu.platform.comapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class af {
    public boolean c;
    private final ao style;
    private aq stroke;
    private List<GeoPoint> points;

    public af(ao style) {
        this.style = style;
    }

    public void a(List<GeoPoint> points) {
        this.points = points;
    }

    public void a(aq stroke) {
        this.stroke = stroke;
    }

    public List<GeoPoint> getPoints() {
        return points;
    }
}
