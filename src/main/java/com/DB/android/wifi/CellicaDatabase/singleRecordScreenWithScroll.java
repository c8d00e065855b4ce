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

	private String callingScreen;
	private String profileName;
	private int currentRecordIndex;
	private int selectedColumnIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent intent = getIntent();
			callingScreen = intent.getStringExtra("callingScreen");
			currentRecordIndex = intent.getIntExtra("selectedRecordIndex", 0);
			selectedColumnIndex = intent.getIntExtra("selectedColumnIndex", 0);
			profileName = SyncSettings.getInstance().getCurrentProfileName();
			setTitle(profileName);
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
