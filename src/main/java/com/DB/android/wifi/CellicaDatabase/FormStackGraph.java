package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.DB.android.wifi.CellicaLibrary.GraphInfo;

/**
 * Stacked bar chart: for each record, the value columns (the y column and every compare column)
 * are stacked into one bar. Negative values are drawn as empty parts, as FormPieGraph does with
 * its slices.
 */
class FormStackGraph extends FormXYGraph {

	public FormStackGraph(Context context, String pfName, GraphInfo info, float width, float height, int TabID) {
		super(context, pfName, info, width, height, TabID);
	}

	/** The axis must reach the highest stack. */
	@Override
	protected double[] getRange() {
		double max = 0;
		for (int i = 0; i < labels.length; i++) {
			double sum = 0;
			for (int s = 0; s < series.length; s++)
				sum += Math.max(0, values[s][i]);
			max = Math.max(max, sum);
		}
		return new double[] { 0, max };
	}

	@Override
	protected void drawData(Canvas canvas, RectF plot, double min, double max) {
		int n = labels.length;
		float slot = plot.width() / n;
		float barW = slot * 0.6f;
		for (int i = 0; i < n; i++) {
			float x = plot.left + i * slot + slot * 0.2f;
			double base = 0;
			for (int s = 0; s < series.length; s++) {
				double v = Math.max(0, values[s][i]);
				float yBottom = valueToY(base, min, max, plot);
				float yTop = valueToY(base + v, min, max, plot);
				fillPaint.setColor(seriesColor(s));
				canvas.drawRect(x, yTop, x + barW, yBottom, fillPaint);
				base += v;
			}
		}
	}
}
