package com.DB.android.wifi.CellicaDatabase;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;

import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;

/**
 * The multi-record grid of a profile. Extras: "profileName", "selectedRecordIndex" and
 * "selectedColumnIndex" (the record and column that get the focus).
 */
public class GridScreen extends HomeReturningActivity implements GridActionListener {

	/**
	 * Set by the screens that return to the grid (CSSUtilities.getMultiRecordScreen); onCreate
	 * focuses the record it is given either way.
	 */
	public static boolean isFirstTime = true;

	private String profileName;
	private int selectedRecordIndex;
	private int selectedColumnIndex;
	private GridView grid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle bundle = getIntent().getExtras();
			profileName = bundle.getString("profileName");
			selectedRecordIndex = bundle.getInt("selectedRecordIndex");
			selectedColumnIndex = bundle.getInt("selectedColumnIndex");
			setTitle(profileName);
			setContentView(R.layout.gridview);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int dest = DBProfileHandler.getProfileDest(profileName);
			grid = new GridView(this, profileName, 0, 0, dm.widthPixels, dm.heightPixels, false,
					null, null, null, dest, "", false, "");
			grid.setActionListener(this);

			AbsoluteLayout layout = (AbsoluteLayout) findViewById(R.id.layMultiRec);
			layout.addView(grid, new AbsoluteLayout.LayoutParams(dm.widthPixels, dm.heightPixels, 0, 0));
			grid.setFocus(selectedRecordIndex, selectedColumnIndex);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<GS.OC>" + e.toString());
		}
	}

	@Override
	public void gridAction(int Action, GridCell cell, String data, int[] intdata) {
		switch (Action) {
		// Action 1 reports the focused record as "[n/total]", shown after the profile name.
		case 1:
			setTitle(profileName + " " + data);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (grid != null)
				grid.cleanUP();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
