// Stand-in for the map SDK's com.baidu.mapapi.model.CoordUtil: spherical (web) Mercator conversion
// between degrees and metres; a GeoPoint holds the Mercator y first, then x.
package com.baidu.mapapi.model;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordUtil {
    private static final double EARTH_RADIUS = 6378137.0;
    private static final double MAX_LATITUDE = 85.05112878;

    /**
     * This is plain spherical Mercator, while the SDK's own conversion uses Baidu's Mercator,
     * whose metres differ from these.
     */
    public static GeoPoint ll2mc(LatLng point) {
        double latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.latitude));
        double x = EARTH_RADIUS * Math.toRadians(point.longitude);
        double y = EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
        return new GeoPoint(y, x);
    }

    public static LatLng mc2ll(GeoPoint point) {
        double longitude = Math.toDegrees(point.getX() / EARTH_RADIUS);
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp(point.getY() / EARTH_RADIUS)) - Math.PI / 2);
        return new LatLng(latitude, longitude);
    }
}
