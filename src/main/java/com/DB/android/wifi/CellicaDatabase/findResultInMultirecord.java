package com.DB.android.wifi.CellicaDatabase;

import android.os.Bundle;

/**
 * The records a find matched, shown as a grid. Extras (ImageGridActivity.showFindRecordScreen):
 * "query", "isCase", "findWhat", "findFlags", "profilename", "columnnames", "recordindex".
 */
public class findResultInMultirecord extends CSSActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle bundle = getIntent().getExtras();
			setTitle(bundle.getString("profilename") + " : " + bundle.getString("findWhat"));
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<FRMR.OC>" + e.toString());
		}
	}
}
