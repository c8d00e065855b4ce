/*
 * Finds which database holds the profile and reads the record whose wdbvpRecID matches. Each field
 * after the four header columns becomes a name/value pair in a two-line list. A blob field shows
 * "<Image>" and a null field shows as empty. When no record matches, the list is empty. If
 * anything throws, the error is logged and no content view is set.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows every field of one record: extra "profile" names the profile, "rIndex" the record's
 * wdbvpRecID.
 */
public class RecordDetails extends CSSActionBarActivity {

	/** A profile table starts with wdbvpSource, wdbvpRecID, recordStatus and recordInfo. */
	private static final int HEADER_COLUMNS = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle bdl = getIntent().getExtras();
			String profile = bdl.getString("profile");
			int recordID = bdl.getInt("rIndex");
			setTitle(profile);

			int dest = DatabaseHandler.getInstance().getProfileDest(profile);
			// The record id is passed as a bound argument, while the profile name goes into the
			// SQL in brackets as the table name.
			Cursor cur = DatabaseHandler.getInstance().getDatabaseForMRA(dest).rawQuery(
					"select * from [" + profile + "] where [wdbvpRecID] = ?",
					new String[] { String.valueOf(recordID) });

			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			if (cur.moveToFirst()) {
				// Only the first matching row is read.
				for (int i = HEADER_COLUMNS; i < cur.getColumnCount(); i++) {
					Map<String, String> row = new HashMap<String, String>();
					row.put("name", cur.getColumnName(i));
					String value;
					// A blob field is never read as text, so its value is the placeholder.
					if (cur.getType(i) == Cursor.FIELD_TYPE_BLOB)
						value = "<Image>";
					else
						value = cur.isNull(i) ? "" : cur.getString(i);
					row.put("value", value);
					rows.add(row);
				}
			}
			cur.close();

			ListView list = new ListView(this);
			list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
					new String[] { "name", "value" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			setContentView(list);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<RD.OC>" + e.toString());
		}
	}
}
