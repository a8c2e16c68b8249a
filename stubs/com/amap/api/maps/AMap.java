/*
 * Stand-in for the AMap SDK: the map controller. Plain: with the my-location layer on, it activates the location source
 * (and deactivates it on pause) and keeps the last fix it is handed, as the map would for its blue dot.
 */
package com.amap.api.maps;

import android.location.Location;

public class AMap {
	/** 定位模式 */
	public static final int LOCATION_TYPE_LOCATE = 1;

	private final UiSettings uiSettings = new UiSettings();
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private boolean active;
	private Location myLocation;

	private final LocationSource.OnLocationChangedListener listener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
		}
	};

	AMap() {
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			resume();
		} else {
			pause();
		}
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	void resume() {
		if (myLocationEnabled && locationSource != null && !active) {
			active = true;
			locationSource.activate(listener);
		}
	}

	void pause() {
		if (active) {
			active = false;
			locationSource.deactivate();
		}
	}
}
