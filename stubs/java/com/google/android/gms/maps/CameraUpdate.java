/*
 * Plain stand-in for the Google Maps library, which no registry here serves (see README): it
 * draws nothing, and keeps the markers, lines, camera and listeners the app gives it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
