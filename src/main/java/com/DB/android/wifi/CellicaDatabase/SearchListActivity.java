/*
 * Shows a two-line list of names and values for the rows of a profile that fall outside the nine
 * largest values. onCreate reads the profile, the two column names and the filter once, from the
 * intent extras. Row positions in the list match positions in recordIDs, so a tap opens
 * RecordDetails for that row's record ID.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the records behind the "Other" slice of a pie chart: the rows after the nine largest
 * values the chart shows. A tap shows the record in RecordDetails.
 */
public class SearchListActivity extends CSSActionBarActivity {

	/** The chart draws this many largest values as slices of their own. */
	private static final int SLICES_SHOWN = 9;

	private String profile;
	/**
	 * Record IDs in list order. onItemClick indexes this with the tapped position, so it must be
	 * filled in step with rows.
	 */
	private ArrayList<Integer> recordIDs = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle bdl = getIntent().getExtras();
			profile = bdl.getString("profile");
			String strColumnName = bdl.getString("strColumnName");
			String numColumnName = bdl.getString("numColumnName");
			String whereClause = bdl.getString("WhereClause");
			setTitle(strColumnName + " : Other");

			// The chart orders its rows by the value column, largest first (FormPieGraph).
			if (whereClause == null)
				whereClause = "";
			// A filter without the keyword gets it: "x > 3" becomes "where x > 3". "WHERE x > 3"
			// stays as it is, and an empty filter adds nothing to the query.
			whereClause = whereClause.trim();
			if (whereClause.length() > 0 && !whereClause.toLowerCase().startsWith("where"))
				whereClause = "where " + whereClause;

			int dest = DatabaseHandler.getInstance().getProfileDest(profile);
			// In SQLite, limit -1 means no limit, so offset 9 skips the nine largest rows and
			// returns all the rest. For example, 15 matching rows give rows 10 to 15.
			Cursor cur = DatabaseHandler.getInstance().rawQuery(
					"select [wdbvpRecID], [" + strColumnName + "], [" + numColumnName + "] from ["
							+ profile + "] " + whereClause + " order by [" + numColumnName
							+ "] desc limit -1 offset " + SLICES_SHOWN, dest);

			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("name", cur.isNull(1) ? "" : cur.getString(1));
				row.put("value", cur.isNull(2) ? "" : cur.getString(2));
				rows.add(row);
				recordIDs.add(cur.getInt(0));
			}
			cur.close();

			ListView list = new ListView(this);
			list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
					new String[] { "name", "value" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(SearchListActivity.this, RecordDetails.class);
					Bundle b = new Bundle();
					b.putInt("rIndex", recordIDs.get(position));
					b.putString("profile", profile);
					intent.putExtras(b);
					startActivity(intent);
				}
			});
			setContentView(list);
		} catch (Exception e) {
			// Any failure, such as missing extras or a bad column name, is only logged, and the
			// activity then has no list set as its content.
			logHandler.getInstance().appendLogEntry("<SLA.OC>" + e.toString());
		}
	}
}
