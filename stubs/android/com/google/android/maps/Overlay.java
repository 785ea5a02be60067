/* Stand-in for the Google Maps add-on for Android (com.google.android.maps), which no registry serves: only the members this app calls. */
package com.google.android.maps;

public abstract class Overlay {
}
