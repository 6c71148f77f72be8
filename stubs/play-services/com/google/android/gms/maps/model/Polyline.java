// Stand-in for the Google Maps Android API's Polyline: the options it was added with.
package com.google.android.gms.maps.model;

public final class Polyline {

    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    /** The placeholder map draws no polyline, shown or hidden. */
    public void setVisible(boolean visible) {
    }
}
