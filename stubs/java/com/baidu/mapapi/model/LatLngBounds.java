// Stand-in for the map SDK's com.baidu.mapapi.model.LatLngBounds: only its Builder, which gathers the
// box (south-west and north-east corners) around the points it is given.
package com.baidu.mapapi.model;

public class LatLngBounds {

    public static class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            if (point != null) {
                south = Math.min(south, point.latitude);
                north = Math.max(north, point.latitude);
                west = Math.min(west, point.longitude);
                east = Math.max(east, point.longitude);
            }
            return this;
        }
    }
}
