package com.DB.android.wifi.CellicaDatabase;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * Target of the Template Manager entries of homeScreen's menu and drawer (no extras).
 */
public class TemplateManagerScreen extends CSSActionBarActivity {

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
