package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.DB.android.wifi.CellicaLibrary.GraphInfo;

/**
 * Bar chart: one bar per record for the y column, with the compare column's bar beside it when
 * one is set. Bars grow from the zero line, so negative values point down.
 */
class FormBarGraph extends FormXYGraph {

	public FormBarGraph(Context context, String pfName, GraphInfo info, float width, float height, int TabID) {
		super(context, pfName, info, width, height, TabID);
	}

	@Override
	protected void drawData(Canvas canvas, RectF plot, double min, double max) {
		drawGroupedBars(this, canvas, plot, min, max);
	}

	/**
	 * Draws the series of each category side by side; shared with FormClusterGraph.
	 */
	static void drawGroupedBars(FormXYGraph g, Canvas canvas, RectF plot, double min, double max) {
		int n = g.labels.length;
		int ns = g.series.length;
		float slot = plot.width() / n;
		// The group takes 70% of its slot, centred.
		float barW = slot * 0.7f / ns;
		float zeroY = valueToY(0, min, max, plot);
		for (int i = 0; i < n; i++) {
			float x = plot.left + i * slot + slot * 0.15f;
			for (int s = 0; s < ns; s++) {
				float y = valueToY(g.values[s][i], min, max, plot);
				g.fillPaint.setColor(seriesColor(s));
				canvas.drawRect(x + s * barW, Math.min(y, zeroY), x + (s + 1) * barW - 1, Math.max(y, zeroY), g.fillPaint);
			}
		}
	}
}
