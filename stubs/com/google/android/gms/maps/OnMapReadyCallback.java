// Stand-in for Google Maps (a renderer): plain stand-in, used only because the real SDK can't be had.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
