/*
 * Reads stations from the launching intent, adds each one to the map view and closes the screen on
 * the back button.
 */
package com.dorvolor.android.citybus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import map.MapView;

/**
 * Shows the stations passed in the "xys" extra ("x,y,name," repeated) on the map.
 */
public class CityBusMapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
		MapView mapView = (MapView) findViewById(R.id.mapview);
		String xys = getIntent().getStringExtra("xys");
		if (xys != null) {
			String[] parts = xys.split(",");
			// Takes three parts per station: "120.6,31.3,A,121.0,31.4,B" gives six parts and
			// stations at i = 0 and 3. A trailing incomplete triple is skipped, and a non-numeric
			// coordinate throws NumberFormatException.
			for (int i = 0; i + 2 < parts.length; i += 3) {
				mapView.addStation(Double.parseDouble(parts[i]), Double.parseDouble(parts[i + 1]), parts[i + 2]);
			}
		}
		findViewById(R.id.map_backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
