/*
 * Plain stand-in for the Google Maps library, which no registry here serves (see README): it
 * draws nothing, and keeps the markers, lines, camera and listeners the app gives it.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
