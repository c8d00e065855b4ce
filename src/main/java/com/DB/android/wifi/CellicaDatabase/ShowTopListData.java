/*
 * Shows a dialog that lists pie slices by name and percentage, with names and percents as parallel
 * arrays indexed by slice. onCreate adds a bold header row, then one makeRow row per non-null name
 * with a swatch in that slice's colour. The rows sit in a scroll view above an Ok button that
 * dismisses the dialog.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;

/**
 * Lists the slices of the full-screen pie (the top nine and "Other") with their percentages, one
 * row per slice in the slice's colour.
 */
class ShowTopListData extends Dialog {

	private final String[] names;
	private final String[] percents;

	ShowTopListData(Context context, String[] names, String[] percents) {
		super(context);
		this.names = names;
		this.percents = percents;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Top 9");

		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = CSSUtilities.dpToPx(10);
		root.setPadding(pad, pad, pad, pad);

		LinearLayout rows = new LinearLayout(getContext());
		rows.setOrientation(LinearLayout.VERTICAL);
		rows.addView(makeRow("Name", "Percent", Color.GRAY, true));

		// Counts only the rows actually added, so arrays holding nothing but nulls still get the
		// "No data" row.
		int count = 0;
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				// Unused slots of the ten-slice arrays are null.
				if (names[i] == null)
					continue;
				// A percent missing from a shorter or null array shows as empty text instead of
				// failing.
				String pct = (percents != null && i < percents.length && percents[i] != null) ? percents[i] : "";
				// The colour uses the array index i, not count, so a row keeps its slice's colour
				// even when earlier slots were skipped.
				rows.addView(makeRow(names[i], pct, ChartLayout.getSliceColor(i), false));
				count++;
			}
		}
		if (count == 0)
			rows.addView(makeRow("No data", "", Color.GRAY, false));

		ScrollView sv = new ScrollView(getContext());
		sv.addView(rows);
		// Height 0 with weight 1 lets the scroll view take the space left over, so a long list
		// scrolls while the Ok button stays on screen.
		root.addView(sv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		Button ok = new Button(getContext());
		ok.setText("Ok");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private View makeRow(String name, String percent, int color, boolean header) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(0, CSSUtilities.dpToPx(4), 0, CSSUtilities.dpToPx(4));

		View swatch = new View(getContext());
		// The header gets an invisible swatch of the same size so its text lines up with the rows
		// below.
		swatch.setBackgroundColor(header ? Color.TRANSPARENT : color);
		LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(CSSUtilities.dpToPx(16), CSSUtilities.dpToPx(16));
		sp.gravity = Gravity.CENTER_VERTICAL;
		sp.rightMargin = CSSUtilities.dpToPx(8);
		row.addView(swatch, sp);

		TextView tvName = new TextView(getContext());
		tvName.setText(name);
		TextView tvPct = new TextView(getContext());
		tvPct.setText(percent);
		tvPct.setGravity(Gravity.RIGHT);
		if (header) {
			tvName.setTypeface(Typeface.DEFAULT_BOLD);
			tvPct.setTypeface(Typeface.DEFAULT_BOLD);
		}
		// Weights 3 and 1 split the width left after the swatch, giving the name three quarters
		// and the percent one quarter.
		row.addView(tvName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3f));
		row.addView(tvPct, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return row;
	}
}
