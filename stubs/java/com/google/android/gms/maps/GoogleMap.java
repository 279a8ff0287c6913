// Stands in for GoogleMap (Google Maps can't run here): the markers are kept as lines of text (title and
// position) in the map fragment's view.
package com.google.android.gms.maps;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    private final LinearLayout markerList;

    GoogleMap(LinearLayout markerList) {
        this.markerList = markerList;
    }

    // No location source here, so the setting changes nothing.
    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        LatLng position = options.getPosition();
        TextView markerView = new TextView(markerList.getContext());
        markerView.setText(options.getTitle() + " (" + position.latitude + ", " + position.longitude + ")");
        markerList.addView(markerView);
        return new Marker();
    }
}
