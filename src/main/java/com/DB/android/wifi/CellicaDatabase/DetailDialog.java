/*
 * Shows one record of a lookup profile as a vertical list of column-name and value rows, with an
 * Ok button below them. The constructor does all the work: it reads the profile's column names and
 * the record's values through DBProfileHandler, adds the rows to a scroll view, shows the dialog
 * and then sets its window width. When the record is missing or reading it throws, a single
 * message row takes the place of the data.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.ListBoxInfo;

/**
 * Shows every field of one lookup record as column/value pairs and shows itself on construction.
 * The four bookkeeping columns (source, record id, status, info) are skipped; columns that the
 * list box shows come first.
 */
class DetailDialog extends Dialog {

	/**
	 * Columns 0 to 3 are the bookkeeping columns, so every loop below starts at index 4.
	 */
	private static final int HEADER_COLUMNS = 4;

	DetailDialog(Context context, ListBoxInfo info, String lookupProfile, int screenWidth, int recId, int recSource) {
		super(context);
		setTitle(lookupProfile);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = CSSUtilities.dpToPx(8);
		root.setPadding(pad, pad, pad, pad);

		LinearLayout rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		// The name column takes a third of the dialog, which is at most 90% of the screen.
		int dialogWidth = (int) (screenWidth * 0.9);
		// For example, a screen 1080 pixels wide gives a dialog 972 wide and a name column 324
		// wide.
		int nameWidth = dialogWidth / 3;

		try {
			String[] columns = DBProfileHandler.getColumnNames(lookupProfile);
			String[] values = DBProfileHandler.getRecordData(recSource, recId, lookupProfile);
			// A null result from either call means no record to show, so only the not-found row is
			// added.
			if (columns == null || values == null) {
				rows.addView(makeRow("", "Record not found.", nameWidth));
			} else {
				// Marks columns already added, so a column named twice in ViewColumn still shows
				// only once.
				boolean[] shown = new boolean[columns.length];
				// The list box's view columns first, in their order.
				if (info != null && info.ViewColumn != null) {
					for (String vc : info.ViewColumn) {
						// Names match case-insensitively; a view column that matches no data
						// column adds nothing.
						for (int i = HEADER_COLUMNS; i < columns.length; i++) {
							if (!shown[i] && columns[i].equalsIgnoreCase(vc)) {
								rows.addView(makeRow(columns[i], valueAt(values, i), nameWidth));
								shown[i] = true;
								break;
							}
						}
					}
				}
				// The rest of the columns follow in table order.
				for (int i = HEADER_COLUMNS; i < columns.length; i++) {
					if (!shown[i])
						rows.addView(makeRow(columns[i], valueAt(values, i), nameWidth));
				}
			}
		} catch (Exception e) {
			// Rows added before the exception stay, and the error row is added after them.
			logHandler.getInstance().appendLogEntry("<DD>" + e.toString());
			rows.addView(makeRow("", "Unable to read the record.", nameWidth));
		}

		ScrollView sv = new ScrollView(context);
		sv.addView(rows);
		// Height 0 with weight 1 gives the scroll view the space the Ok button leaves, so a long
		// record scrolls instead of pushing the button off.
		root.addView(sv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		Button ok = new Button(context);
		ok.setText("Ok");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		show();
		// The width is applied after show(); the height follows the content.
		getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private static String valueAt(String[] values, int i) {
		// A values array shorter than the column list gives "" for the missing columns, the same
		// as a null value.
		if (i >= values.length || values[i] == null)
			return "";
		return values[i];
	}

	private View makeRow(String name, String value, int nameWidth) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(0, CSSUtilities.dpToPx(3), 0, CSSUtilities.dpToPx(3));

		TextView tvName = new TextView(getContext());
		tvName.setText(name);
		tvName.setTypeface(Typeface.DEFAULT_BOLD);
		tvName.setWidth(nameWidth);
		TextView tvValue = new TextView(getContext());
		tvValue.setText(value);
		tvValue.setTextColor(Color.DKGRAY);
		// Only the value can be selected and copied, not the name.
		tvValue.setTextIsSelectable(true);

		row.addView(tvName, new LinearLayout.LayoutParams(nameWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		row.addView(tvValue, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return row;
	}
}
