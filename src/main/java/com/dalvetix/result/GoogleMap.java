/*
 * Shows one saved location on a map from string extras for latitude, longitude and address. When
 * both coordinates are present, a marker with the address is added, the map pans there and
 * satellite view is switched on. A toggle switches satellite view on and off, and a reset button
 * pans back to the stored point.
 */
package com.dalvetix.result;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.dalvetix.R;

import java.util.List;

public class GoogleMap extends MapActivity {
	private MapView mapView;
	private MapController mController;
	private GeoPoint gp;
	private List<Overlay> mapOverlays;
	private MapItemizedOverlay mapItemizedOverlay;
	private ToggleButton tgBtn;
	private Button resetBtn;
	private OverlayItem overlayItem;
	private Bundle bd;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);
		
		bd = getIntent().getExtras();
		
		mapView=(MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);

		mController=mapView.getController();
		
		// Without both coordinates no marker is added, gp stays null and the map keeps its default
		// view.
		if(bd.getString("lat")!=null && bd.getString("lon") !=null){
			// GeoPoint takes coordinates in microdegrees
			int lat = (int) (Double.parseDouble(bd.getString("lat"))*1E6);
			int lon = (int) (Double.parseDouble(bd.getString("lon"))*1E6);
			gp = new GeoPoint(lat,lon);
			mapOverlays = mapView.getOverlays();
			mapItemizedOverlay = new MapItemizedOverlay(getResources().getDrawable(R.drawable.download),this);
			overlayItem = new OverlayItem(gp,"Address",bd.getString("address"));
			mapItemizedOverlay.addOverlay(overlayItem);
			mapOverlays.add(mapItemizedOverlay);
			
			mController.animateTo(gp);
			mapView.setSatellite(true);
		}
		tgBtn = (ToggleButton) findViewById(R.id.map_satellite_button);
		tgBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(tgBtn.isChecked()){
					mapView.setSatellite(true);
				}else{
					mapView.setSatellite(false);
				}
				
			}
		});
		
		resetBtn = (Button) findViewById(R.id.map_reset_button);
		resetBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// gp is null when no coordinates arrived, so reset then does nothing.
				if (gp != null)
					mController.animateTo(gp);
			}
		});
	}
	/**
	 * MapActivity requires this; false reports that no driving route is drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
		
		return false;
	}

}
