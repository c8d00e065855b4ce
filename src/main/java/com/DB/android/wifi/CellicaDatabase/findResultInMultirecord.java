package com.DB.android.wifi.CellicaDatabase;

import android.view.KeyEvent;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;

/**
 * The records a find matched, shown as a grid (GridScreen on the find's extras). Extras
 * (ImageGridActivity.showFindRecordScreen): "query", "isCase", "findWhat", "findFlags",
 * "profilename", "columnnames", "recordindex". Back returns to the profile's grid at the record
 * the find started from.
 */
public class findResultInMultirecord extends GridScreen {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(CSSUtilities.getInstance().getMultiRecordScreen(this, findStartIndex, 0, profileName));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
