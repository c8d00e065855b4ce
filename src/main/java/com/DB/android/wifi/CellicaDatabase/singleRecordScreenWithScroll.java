package com.DB.android.wifi.CellicaDatabase;

import android.os.Bundle;

import com.DB.android.wifi.CellicaLibrary.SyncSettings;

/**
 * One record of the current profile (SyncSettings) at a time. Extras: "callingScreen"
 * ("homeScreen" or "SingleRecord"), "selectedRecordIndex", "selectedColumnIndex".
 */
public class singleRecordScreenWithScroll extends HomeReturningActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setTitle(SyncSettings.getInstance().getCurrentProfileName());
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<SRS.OC>" + e.toString());
		}
	}
}
