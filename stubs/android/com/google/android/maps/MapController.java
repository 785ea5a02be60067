/* Stand-in for the Google Maps add-on for Android (com.google.android.maps), which no registry serves: only the members this app calls. */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;
	GeoPoint center;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Centres the map on the point at once. */
	public void animateTo(GeoPoint point) {
		center = point;
		mapView.show();
	}
}
