package com.DB.android.wifi.CellicaDatabase;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * Base of the screens homeScreen finishes when it opens them (form, grid, single record, template
 * manager): Back starts homeScreen again.
 */
public class HomeReturningActivity extends CSSActionBarActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnHome();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Starts homeScreen again and closes this screen. */
	void returnHome() {
		startActivity(new Intent(this, homeScreen.class));
		finish();
	}
}
