/* Stand-in for the Google Maps add-on for Android (com.google.android.maps), which no registry serves: only the members this app calls. */
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
