package com.DB.android.wifi.CellicaDatabase;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Window;

import com.DB.android.wifi.Common.OnShowMapListener;
import com.DB.android.wifi.Common.ShowMapTask;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class ReadOnlyMapActivity extends CSSActionBarActivity implements
		OnMapReadyCallback, OnShowMapListener {

	private static final boolean NO_ERROR = false;
	private static final boolean ERROR = true;
	public static Object objControl;
	private GoogleMap mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.layout_map);
		ActionBar actionBar = getSupportActionBar();
		actionBar
				.setBackgroundDrawable(new ColorDrawable(-12607520));
		setProgressBarIndeterminate(true);
		setProgressBarIndeterminateVisibility(true);

		setStatus("Searching location ..", NO_ERROR);
		initializeMap();
	}

	/**
	 * Initialize map by getting object of map.
	 */
	private void initializeMap() {
		try {
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);
		} catch (Exception e) {
			logHandler.getInstance().appendErrorLog("SMA.INT", e);
		}
	}

	/**
	 * Map interface implementation method. Called when map get initialized
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setCompassEnabled(true);
		mMap.getUiSettings().setRotateGesturesEnabled(true);
		mMap.getUiSettings().setZoomGesturesEnabled(true);
		executeShowMapTask();
	}

	/**
	 * Check map object is null or not if it is null then show error message and
	 * return false.
	 */
	private boolean checkReady() {
		boolean readyToUse = true;
		if (mMap == null) {
			setStatus("Map is not ready. Please try after some time.", ERROR);
			readyToUse = false;
		}
		return readyToUse;
	}

	/**
	 * Initialize ShowMapTask for getting latlong value from webservice.
	 */
	private void executeShowMapTask() {
		try {
			String txtAddr;
			switch (FormUtility.getControlType(objControl)) {
			case 2:
				FormTextBox frmTextBox = (FormTextBox) objControl;
				txtAddr = frmTextBox.getTextString();
				break;

			case 12:
				FormLocation frmLocation = (FormLocation) objControl;
				txtAddr = frmLocation.getData();
				break;

			default:
				Bundle bdl = getIntent().getExtras();
				txtAddr = bdl.getDouble("Latitude") + ","
						+ bdl.getDouble("Longitude");
				break;
			}
			ShowMapTask mTask = new ShowMapTask(this, 3, (byte) 2);
			mTask.execute(txtAddr);
		} catch (Exception e) {
			logHandler.getInstance().appendErrorLog("SMA.SMAP_TSK", e);
		}
	}

	/**
	 * Map marker over particular latlong position marked by latlong object.
	 */
	public void onAddMarker(LatLng position) {
		setProgressBarIndeterminateVisibility(false);
		if (checkReady()) {
			Marker mMarker = null;
			MarkerOptions markerOpt = new MarkerOptions().position(
					position).title(position.toString());
			mMarker = mMap.addMarker(markerOpt);
			setStatus("" + position.latitude + ", " + position.longitude,
					NO_ERROR);
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					mMarker.getPosition(), 7));
		}
	}

	/**
	 * Format error and success message and show in ActionBar.
	 * 
	 * @param txtStatus
	 *            Msg to be show
	 * @param isError
	 *            boolean variable decide to show as error/success message.
	 */
	private void setStatus(String txtStatus, boolean isError) {
		ActionBar actionBar = getSupportActionBar();
		Spannable formmatedText = new SpannableStringBuilder(txtStatus);
		if (isError) {
			formmatedText.setSpan(new ForegroundColorSpan(
					-1618884), 0, formmatedText.length(), 0);
		} else {
			formmatedText.setSpan(new ForegroundColorSpan(
					-3415053), 0, formmatedText.length(), 0);
		}
		actionBar.setSubtitle(formmatedText);
	}

	/**
	 * call back method as this activity implements OnShowMapListener. This
	 * method return if latlong value get from webservice and then mark it.
	 */
	@Override
	public void deliverResultToMap(byte result, LatLng position, String fullAddr) {
		setProgressBarIndeterminateVisibility(false);
		switch (result) {
		case -2:
			setStatus("Service not available", ERROR);
			break;

		case -1:
			setStatus("No location found", ERROR);
			break;

		default:
			onAddMarker(position);
			break;
		}
	}
}
