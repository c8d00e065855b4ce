package com.DB.android.wifi.CellicaDatabase;

import android.os.Bundle;

/**
 * The records a find matched, shown as a grid. Extras (ImageGridActivity.showFindRecordScreen):
 * "query", "isCase", "findWhat", "findFlags", "profilename", "columnnames", "recordindex".
 */
public class findResultInMultirecord extends CSSActionBarActivity {

	private String query;
	private boolean isCase;
	private String findWhat;
	private boolean[] findFlags;
	private String profileName;
	private String[] columnNames;
	private int recordIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle bundle = getIntent().getExtras();
			query = bundle.getString("query");
			isCase = bundle.getBoolean("isCase");
			findWhat = bundle.getString("findWhat");
			findFlags = bundle.getBooleanArray("findFlags");
			profileName = bundle.getString("profilename");
			columnNames = bundle.getStringArray("columnnames");
			recordIndex = bundle.getInt("recordindex");
			setTitle(profileName + " : " + findWhat);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<FRMR.OC>" + e.toString());
		}
	}
}
