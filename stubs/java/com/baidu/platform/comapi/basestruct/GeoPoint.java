// Stand-in for the map SDK's com.baidu.platform.comapi.basestruct.GeoPoint: a Mercator point in
// metres, y (northing) first, then x (easting).
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {
    private final double y;
    private final double x;

    public GeoPoint(double y, double x) {
        this.y = y;
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public double getX() {
        return x;
    }
}
