/* Stand-in for the Google Maps add-on for Android (com.google.android.maps), which no registry serves: only the members this app calls. */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Draws no map: it keeps its overlays, mode and centre, and shows the last two as text. */
public class MapView extends TextView {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private boolean satellite;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		show();
	}

	public boolean isSatellite() {
		return satellite;
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	void show() {
		GeoPoint c = controller.center;
		setText((satellite ? "Satellite" : "Map")
				+ (c == null ? "" : " at " + c.getLatitudeE6() / 1E6 + ", " + c.getLongitudeE6() / 1E6));
	}
}
