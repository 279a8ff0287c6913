// Stands in for OnMapReadyCallback of Google Maps (can't run here): called with the map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
