package com.DB.android.wifi.CellicaDatabase;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's screens that use the support action bar (getSupportActionBar,
 * supportInvalidateOptionsMenu, getSupportFragmentManager).
 */
public class CSSActionBarActivity extends AppCompatActivity {

	/**
	 * Transition for a screen just started from this one: the new screen fades in over the old one.
	 */
	public void loadActivityAnimation() {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
