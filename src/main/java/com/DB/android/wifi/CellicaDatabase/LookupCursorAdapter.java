/*
 * Adapts a cursor to list rows: newView inflates the row layout, and bindView fills it with a
 * single black TextView at size 20, 40 dp high, showing the cursor's third column (index 2).
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;

class LookupCursorAdapter extends CursorAdapter {

	LayoutInflater inflater;
	int boxHeight = CSSUtilities.dpToPx(40);

	public LookupCursorAdapter(Context context, Cursor c) {
		super(context, c);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Any exception is swallowed, so a row that fails to bind is left as it was at the point
		// of failure.
		try {
			LinearLayout layout = (LinearLayout) view;
			// Clearing first keeps a recycled row from gaining one more TextView on each bind.
			layout.removeAllViews();

			TextView tv = new TextView(context);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(20.0f);
			tv.setHeight(boxHeight);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			tv.setText(cursor.getString(2));
			layout.addView(tv);
		} catch (Exception e) {
		}
	}

	// inflate the layout for each list row
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.cursorrow, parent, false);
	}
}
