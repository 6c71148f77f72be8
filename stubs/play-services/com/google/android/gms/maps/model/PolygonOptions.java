// Stand-in for the Google Maps Android API's PolygonOptions; a KML of LineStrings draws no polygon.
package com.google.android.gms.maps.model;

public final class PolygonOptions {
}
