// Stands in for Marker of Google Maps (can't run here): what GoogleMap.addMarker hands back.
package com.google.android.gms.maps.model;

public class Marker {
}
