// Stand-in for Google Maps (a renderer): plain stand-in, used only because the real SDK can't be had.
// A marker kept by the GoogleMap it was added to.
package com.google.android.gms.maps.model;

public final class Marker {
    LatLng position;
    final String title;
    final boolean draggable;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        draggable = options.draggable;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
