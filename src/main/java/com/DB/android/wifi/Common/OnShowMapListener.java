/*
 * Callback that receives a map result as a status code, coordinates and address text.
 */
package com.DB.android.wifi.Common;

import com.google.android.gms.maps.model.LatLng;

public interface OnShowMapListener {
	public void deliverResultToMap(byte status , LatLng latlng, String location);
}
