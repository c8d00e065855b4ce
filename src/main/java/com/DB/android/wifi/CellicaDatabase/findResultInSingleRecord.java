package com.DB.android.wifi.CellicaDatabase;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * The records a find matched, shown one record at a time (singleRecordScreenWithScroll on the
 * find's extras). Extras (ImageGridActivity.showFindRecordScreen): "query", "isCase", "findWhat",
 * "findFlags", "profilename", "columnnames", "recordindex". Back returns to the single-record
 * screen at the record the find started from.
 */
public class findResultInSingleRecord extends singleRecordScreenWithScroll {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent singlerecord = new Intent(this, singleRecordScreenWithScroll.class);
			singlerecord.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			singlerecord.putExtra("callingScreen", "SingleRecord");
			singlerecord.putExtra("selectedRecordIndex", findStartIndex);
			startActivity(singlerecord);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
