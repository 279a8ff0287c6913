/*
 * Shows a map with one marker at the latitude and longitude passed in the intent, titled with the
 * "title" extra that also fills the header text. Missing coordinates default to 0, so the marker
 * then lands at latitude 0, longitude 0.
 */
package com.telrifen.realestate;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrifen.realestate.app.TelriFenActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapActivity extends TelriFenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Captured as finals so the map-ready callback can still read them after onCreate returns.
        final String title = getIntent().getStringExtra("title");
        final double latitude = getIntent().getDoubleExtra("latitude", 0);
        final double longitude = getIntent().getDoubleExtra("longitude", 0);

        ((TextView) findViewById(R.id.titleTxt)).setText(title);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The marker can only be added once the map is ready, which happens asynchronously after
        // onCreate.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.addMarker(new MarkerOptions()
                        .title(title)
                        .position(new LatLng(latitude, longitude)));
            }
        });
    }

    public void onBackBtn(View view) {
        finish();
    }
}
