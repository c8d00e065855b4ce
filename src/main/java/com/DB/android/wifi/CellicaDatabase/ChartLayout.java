/*
 * Loads the chart data once in the constructor, then a PieView draws it and a TextView under it
 * describes the current selection. loadData fills value, strName, recordIdx and total, and
 * PieView's constructor reads them to build its labels, so loadData has to run before PieView is
 * created. A tap on the pie sets mIndex, and then updateInfo and invalidate refresh both parts.
 * onDraw and sliceAt compute slice angles with the same formula, so a tap lands on the slice drawn
 * under it.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;

import java.text.DecimalFormat;

/**
 * Full-screen pie chart of PieGraphActivity: the nine largest rows of strColumnName/numColumnName
 * plus an "Other" slice for the rest, as FormPieGraph draws it. Tapping a slice selects it
 * (mIndex); the line under the chart shows its label, value and percentage.
 */
class ChartLayout extends LinearLayout {

	/** The slice colours, shared with FormPieGraph's palette. */
	private static final int[] SLICE_COLORS = { Color.rgb(109, 109, 109), Color.rgb(255, 157, 30),
			Color.rgb(255, 44, 87), Color.rgb(50, 221, 93), Color.rgb(54, 194, 221),
			Color.rgb(231, 225, 69), Color.rgb(164, 115, 197), Color.rgb(231, 115, 150),
			Color.rgb(145, 201, 76), Color.rgb(97, 113, 211) };

	public String profileName;
	public String strColumnName;
	public String numColumnName;
	public String WhereClause = "";
	/** Selected slice, or -1; 9 is the "Other" slice. */
	public int mIndex = -1;
	/** wdbvpRecID of each of the first nine slices. */
	public int[] recordIdx = new int[10];
	/** Slice labels; unused slots stay null. */
	public String[] strName = new String[10];
	public PieView base;

	private double[] value = new double[10];
	private double total;
	private int nSlices;
	private TextView infoText;
	private final DecimalFormat df = new DecimalFormat();

	public ChartLayout(Context context, String profile, String xCol, String yCol, String where) {
		super(context);
		profileName = profile;
		strColumnName = xCol;
		numColumnName = yCol;
		WhereClause = where == null ? "" : where;
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(0);
		setBackgroundColor(Color.WHITE);
		setDrawingCacheBackgroundColor(Color.WHITE);

		loadData();

		base = new PieView(context);
		addView(base, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		infoText = new TextView(context);
		infoText.setGravity(Gravity.CENTER);
		infoText.setTextColor(Color.BLACK);
		infoText.setTextSize(18);
		infoText.setPadding(0, CSSUtilities.dpToPx(8), 0, CSSUtilities.dpToPx(8));
		addView(infoText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		updateInfo();
	}

	/**
	 * Math.abs and the modulo wrap any index into the ten colours, so -1 gives colour 1 and the
	 * "Other" slice at 9 gets the last one.
	 */
	static int getSliceColor(int index) {
		return SLICE_COLORS[Math.abs(index) % SLICE_COLORS.length];
	}

	/**
	 * Loads at most nine rows, largest first, and adds "Other" for the rest of the total when nine
	 * are present. Negative values count as empty slices.
	 */
	private void loadData() {
		Cursor cursor = null;
		try {
			int dest = DBProfileHandler.getProfileDest(profileName);
			// The prefix is skipped when the clause already contains " Where " in that exact case,
			// or starts with "where" in any case; for example "Qty > 3" becomes " Where Qty > 3".
			if (WhereClause.length() > 0 && !WhereClause.contains(" Where ") && !WhereClause.trim().toLowerCase().startsWith("where"))
				WhereClause = " Where " + WhereClause;
			total = DBProfileHandler.getRowSumValue(numColumnName, profileName, dest, WhereClause);
			cursor = DBProfileHandler.getRecordCursorForPieChart(strColumnName, numColumnName, profileName, dest,
					WhereClause);
			// Columns are read by position: 0 is the record id, 1 the label, 2 the number. With
			// fewer than nine rows there are that many slices and no "Other".
			nSlices = Math.min(cursor.getCount(), 9);
			cursor.moveToFirst();
			double subTotal = 0;
			for (int i = 0; i < nSlices; i++) {
				recordIdx[i] = cursor.getInt(0);
				strName[i] = cursor.getString(1);
				value[i] = Math.max(0, cursor.getDouble(2));
				subTotal += value[i];
				cursor.moveToNext();
			}
			// nSlices > 8 means nine rows were read. For example, with total 100 and the nine
			// summing to 85, "Other" gets 15, clamped at 0.
			if (nSlices > 8) {
				value[9] = Math.max(0, total - subTotal);
				strName[9] = "Other";
				nSlices = 10;
			}
		} catch (Exception e) {
			// If this fails before nSlices is set, it stays 0 and onDraw shows "No data".
			logHandler.getInstance().appendLogEntry("<CL.LD>" + e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * The result is truncated, not rounded, so 33.9% shows as "33%". A total of zero or less gives
	 * "0%" instead of dividing by it.
	 */
	private String percentOf(int i) {
		if (total <= 0)
			return "0%";
		return ((int) ((value[i] / total) * 100)) + "%";
	}

	private void updateInfo() {
		if (mIndex >= 0 && mIndex < nSlices) {
			infoText.setTextColor(getSliceColor(mIndex));
			infoText.setText(strName[mIndex] + " : " + df.format(value[mIndex]) + " (" + percentOf(mIndex) + ")");
		} else {
			infoText.setTextColor(Color.BLACK);
			infoText.setText("Total : " + df.format(total));
		}
	}

	/**
	 * The pie itself. percent holds the label text of each slice, as the "Top 9" list shows it.
	 */
	class PieView extends View {
		public String[] percent = new String[10];
		private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF oval = new RectF();
		private float cx, cy, radius;

		PieView(Context context) {
			super(context);
			// These labels are fixed here and are not recomputed when the selection changes.
			for (int i = 0; i < nSlices; i++)
				percent[i] = percentOf(i);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTextSize(CSSUtilities.dpToPx(14));
			textPaint.setColor(Color.BLACK);
			centerPaint.setColor(Color.argb(210, 255, 255, 255));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			cx = getWidth() / 2f;
			cy = getHeight() / 2f;
			// The radius is 80% of half the shorter side, which leaves room for the pulled-out
			// slice.
			radius = Math.min(cx, cy) * 0.8f;
			oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
			if (nSlices == 0 || total <= 0) {
				canvas.drawText("No data", cx, cy, textPaint);
				return;
			}
			float angle = 0;
			for (int i = 0; i < nSlices; i++) {
				// For example, a value of 25 out of 100 sweeps 90 degrees.
				float sweep = (float) (360 * (value[i] / total));
				slicePaint.setShader(new RadialGradient(cx, cy, radius, new int[] { Color.WHITE, getSliceColor(i) },
						new float[] { 0f, 0.6f }, Shader.TileMode.CLAMP));
				// The selected slice is pulled out a little from the centre.
				float off = (i == mIndex) ? radius * 0.06f : 0;
				// The offset points along the slice's middle angle, so the slice moves straight
				// outward.
				double mid = Math.toRadians(angle + sweep / 2);
				float dx = (float) (off * Math.cos(mid));
				float dy = (float) (off * Math.sin(mid));
				canvas.save();
				canvas.translate(dx, dy);
				// Taking 0.1 degree off each sweep leaves a hairline gap between slices. Math.max
				// keeps an empty slice from getting a negative sweep.
				canvas.drawArc(oval, angle, Math.max(0, sweep - 0.1f), true, slicePaint);
				canvas.restore();
				// Only slices wider than 11 degrees (about 3%) get a label, which avoids
				// overlapping text.
				if (sweep > 11) {
					float lx = cx + dx + (float) (radius * 0.75 * Math.cos(mid));
					float ly = cy + dy + (float) (radius * 0.75 * Math.sin(mid));
					canvas.drawText(percent[i], lx, ly, textPaint);
				}
				angle += sweep;
			}
			canvas.drawCircle(cx, cy, radius * 0.3f, centerPaint);
			String label = (mIndex >= 0 && mIndex < nSlices) ? strName[mIndex] : "Total";
			canvas.drawText(label == null ? "" : label, cx, cy, textPaint);
		}

		/**
		 * A tap inside the pie selects the slice under it; a tap outside clears the selection.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only ACTION_UP selects. Returning true for every action keeps the rest of the
			// gesture coming to this view.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mIndex = sliceAt(event.getX(), event.getY());
				updateInfo();
				invalidate();
			}
			return true;
		}

		private int sliceAt(float x, float y) {
			float dx = x - cx, dy = y - cy;
			// A tap outside the radius, or no positive total, gives -1 and clears the selection.
			// The offset of the pulled-out slice is not taken into account.
			if (total <= 0 || Math.sqrt(dx * dx + dy * dy) > radius)
				return -1;
			// With y pointing down, atan2 measures clockwise from 3 o'clock, the same as drawArc;
			// a tap straight below the centre gives 90.
			double a = Math.toDegrees(Math.atan2(dy, dx));
			if (a < 0)
				a += 360;
			float angle = 0;
			for (int i = 0; i < nSlices; i++) {
				float sweep = (float) (360 * (value[i] / total));
				if (a >= angle && a < angle + sweep)
					return i;
				angle += sweep;
			}
			// An angle past the end of the last slice also returns -1.
			return -1;
		}
	}
}
