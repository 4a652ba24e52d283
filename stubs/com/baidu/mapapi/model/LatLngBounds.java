// Stand-in for the Baidu map SDK (which cannot run here); keeps only the members the app calls.
package com.baidu.mapapi.model;

/** Axis-aligned box in degrees; the corners are null when built from no points. */
public final class LatLngBounds {
    public final LatLng northeast;
    public final LatLng southwest;

    private LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    /** Inclusive on every edge. */
    public boolean contains(LatLng p) {
        return northeast != null && p != null
                && p.latitude >= southwest.latitude && p.latitude <= northeast.latitude
                && p.longitude >= southwest.longitude && p.longitude <= northeast.longitude;
    }

    public static final class Builder {
        private double n = Double.NaN, s, e, w;

        public Builder include(LatLng p) {
            if (Double.isNaN(n)) {
                n = s = p.latitude;
                e = w = p.longitude;
            } else {
                n = Math.max(n, p.latitude);
                s = Math.min(s, p.latitude);
                e = Math.max(e, p.longitude);
                w = Math.min(w, p.longitude);
            }
            return this;
        }

        public LatLngBounds build() {
            return Double.isNaN(n) ? new LatLngBounds(null, null) : new LatLngBounds(new LatLng(n, e), new LatLng(s, w));
        }
    }
}
