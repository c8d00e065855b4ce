/*
 * Looks up addresses on a background thread and hands the result to a map screen. The constructor
 * argument must be both a Context and an OnShowMapListener. doInBackground geocodes either
 * coordinates or a place name, and records a service failure in status. onPostExecute then
 * delivers a single result directly, offers a choice dialog when several come back, or reports
 * coordinates or an error status when none come back.
 */
package com.DB.android.wifi.Common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.DB.android.wifi.CellicaDatabase.CSSActionBarActivity;
import com.DB.android.wifi.CellicaDatabase.DialogFactory;
import com.DB.android.wifi.CellicaDatabase.logHandler;
import com.DB.android.wifi.CellicaLibrary.MapHandler;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShowMapTask extends AsyncTask<String, Void, List<Address>> {

	public static final byte NO_ADDRESS_FOUND = -1;
	public static final byte SERVICE_NOT_AVAILABLE = -2;
	public static final byte USING_MARKER = 1;
	public static final byte USING_SEARCH = 2;

	private OnShowMapListener onShowMapListener;
	private Context ctx;
	private int maxLimit;
	private LatLng latLng;
	private byte status;

	/**
	 * The same object is cast to both types, so an object that is not both throws
	 * ClassCastException here.
	 */
	public ShowMapTask(Object object, int maxLimitParam, byte status) {
		this.ctx = (Context) object;
		onShowMapListener = (OnShowMapListener) object;
		this.maxLimit = maxLimitParam;
		this.status = status;
	}
	
	public void changeStatus(byte status) {
		this.status = status;
	}
	
	@Override
	protected List<Address> doInBackground(final String... locationName) {
		try {
			
			Geocoder geocoder = new Geocoder(ctx);
			if(MapHandler.isLatLng(locationName[0])) {
				latLng = MapHandler.getLatLngFromTxt(locationName[0]);
				return geocoder.getFromLocation(latLng.latitude, latLng.longitude, maxLimit);
			} else {
				return geocoder.getFromLocationName(locationName[0], maxLimit);
			}
		} catch (IOException io) { 
			logHandler.getInstance().appendErrorLog("SMT.DO_BACK",io);
			this.status = SERVICE_NOT_AVAILABLE;
		} catch (Exception e) {
			logHandler.getInstance().appendErrorLog("SMT.DO_BACK_1",e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(final List<Address> addresses) {
		try{
			// With no addresses but parsed coordinates, the caller still gets those coordinates
			// with the current status and an empty address. Otherwise latLng is null, and status
			// becomes NO_ADDRESS_FOUND unless a service failure was already recorded.
			if(addresses == null || addresses.size() ==0) {
				if(latLng != null) {
					onShowMapListener.deliverResultToMap(this.status, latLng, "");
				} else {
					status = (status == SERVICE_NOT_AVAILABLE) ? SERVICE_NOT_AVAILABLE : NO_ADDRESS_FOUND;
					onShowMapListener.deliverResultToMap(this.status, latLng, "");
				}
				return;
			}else if(addresses.size() != 1) {
				ArrayList<String> addressList = new ArrayList<>();
				for(Address address : addresses) {
					addressList.add(getAddress(address));
				}
				final DialogFactory newFragment = DialogFactory.newInstance(2);
				newFragment.setList(addressList.toArray(new String[0]));
				newFragment.show(((CSSActionBarActivity)ctx).getSupportFragmentManager(), "DLG_2");
				newFragment.setOnClickListener(new DialogFactory.OnClickListener() {
					@Override
					public void onPoisitiveClick(int chekedItem) {
						double latitude = addresses.get(chekedItem).getLatitude();
						double longitude = addresses.get(chekedItem).getLongitude();
						
						onShowMapListener.deliverResultToMap(status, new LatLng(latitude, longitude), getAddress(addresses.get(chekedItem)));
					}
					
					@Override
					public void onNegativeClick(int chekedItem) {}
				});
			}else {
				double latitude = addresses.get(0).getLatitude();
				double longitude = addresses.get(0).getLongitude();
				// For coordinate input, the parsed position is kept instead of the geocoded one.
				latLng = (latLng != null) ? latLng : new LatLng(latitude, longitude);
				onShowMapListener.deliverResultToMap(this.status, latLng, getAddress(addresses.get(0)));
			}
		
		} catch(Exception e) {
			logHandler.getInstance().appendErrorLog("SMT.POST", e);
		}
	}

	private String getAddress(Address address) {
		try {
			StringBuilder sb=new StringBuilder("");
			// getMaxAddressLineIndex() is the index of the last line, inclusive
			for(int i=0;i<=address.getMaxAddressLineIndex();i++)
			{
				sb.append(address.getAddressLine(i));
				if(i<address.getMaxAddressLineIndex())
				{
					sb.append("\n");
				}
			}
			sb.append(", "+address.getCountryName());
			return  sb.toString();

		} catch(Exception e) {}
		return "";
	} 
}
