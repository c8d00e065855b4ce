// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps Android API): the map's control
// and gesture switches, kept as set.
package com.google.android.gms.maps;

public final class UiSettings {

	boolean zoomControlsEnabled = true;
	boolean myLocationButtonEnabled = true;
	boolean compassEnabled = true;
	boolean rotateGesturesEnabled = true;
	boolean zoomGesturesEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}
}
