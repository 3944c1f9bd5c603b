/*
 * Plain stand-in for the Google Maps library, which no registry here serves (see README): it
 * draws nothing, and keeps the markers, lines, camera and listeners the app gives it.
 */
package com.google.android.gms.maps.model;

/** A marker's colour, as a hue from 0 to 360. */
public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
