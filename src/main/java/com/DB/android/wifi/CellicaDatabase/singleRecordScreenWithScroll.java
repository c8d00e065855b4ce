package com.DB.android.wifi.CellicaDatabase;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.DB.android.wifi.CellicaLibrary.SyncSettings;

/**
 * One record of the current profile (SyncSettings) at a time. Extras: "callingScreen"
 * ("homeScreen" or "SingleRecord"), "selectedRecordIndex", "selectedColumnIndex".
 */
public class singleRecordScreenWithScroll extends CSSActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setTitle(SyncSettings.getInstance().getCurrentProfileName());
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<SRS.OC>" + e.toString());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// homeScreen finished when it opened this screen, so Back starts it again.
			startActivity(new Intent(this, homeScreen.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
