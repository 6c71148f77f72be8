// Stand-in for the Google Maps Android API's BitmapDescriptor: here only a default marker's hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
