// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps Android API): the
// position and title of a marker to add with GoogleMap.addMarker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng position;
	String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}
}
