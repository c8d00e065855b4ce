package com.DB.android.wifi.CellicaLibrary;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.DB.android.wifi.CellicaDatabase.EditableMapActivity;
import com.DB.android.wifi.CellicaDatabase.ReadOnlyMapActivity;
import com.DB.android.wifi.CellicaDatabase.logHandler;
import com.google.android.gms.maps.model.LatLng;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Map routines of the form controls: location provider checks, "lat,lng" parsing, and opening the
 * read-only or the editable map for a text box or location control.
 */
public final class MapHandler {

	/** Shows the control's value on the map. */
	public static final int READ_ONLY = 1;
	/** Lets the user pick a point that is written back into the control. */
	public static final int EDITABLE = 2;

	/** Two signed decimals separated by a comma, e.g. "12.5, 77.25". */
	private static final Pattern LAT_LNG = Pattern
			.compile("^\\s*([-+]?\\d{1,3}(?:\\.\\d+)?)\\s*,\\s*([-+]?\\d{1,3}(?:\\.\\d+)?)\\s*$");

	private MapHandler() {
	}

	public static boolean isGpsOn(Context ctx) {
		return isProviderOn(ctx, LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetworkOn(Context ctx) {
		return isProviderOn(ctx, LocationManager.NETWORK_PROVIDER);
	}

	private static boolean isProviderOn(Context ctx, String provider) {
		try {
			LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			return lm != null && lm.isProviderEnabled(provider);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True when the text is a latitude (-90..90) and a longitude (-180..180) separated by a comma.
	 */
	public static boolean isLatLng(String txt) {
		return getLatLngFromTxt(txt) != null;
	}

	/**
	 * Parses "lat,lng" text; null when the text is not a valid coordinate pair.
	 */
	public static LatLng getLatLngFromTxt(String txt) {
		if (txt == null)
			return null;
		Matcher m = LAT_LNG.matcher(txt);
		if (!m.matches())
			return null;
		try {
			double lat = Double.parseDouble(m.group(1));
			double lng = Double.parseDouble(m.group(2));
			if (lat < -90 || lat > 90 || lng < -180 || lng > 180)
				return null;
			return new LatLng(lat, lng);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Opens the map for a FormTextBox or FormLocation. The control is handed to the map screen
	 * through its static objControl; EDITABLE writes the picked point back into the control.
	 */
	public static void requestOpenMap(Context ctx, View control, int mode) {
		try {
			Intent intent;
			if (mode == EDITABLE) {
				EditableMapActivity.objControl = control;
				intent = new Intent(ctx, EditableMapActivity.class);
			} else {
				ReadOnlyMapActivity.objControl = control;
				intent = new Intent(ctx, ReadOnlyMapActivity.class);
			}
			ctx.startActivity(intent);
		} catch (Exception e) {
			logHandler.getInstance().appendErrorLog("MH.ROM", e);
		}
	}
}
