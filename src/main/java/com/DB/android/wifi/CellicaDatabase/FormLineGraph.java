package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.GraphInfo;

/**
 * Line chart: one line through the records for the y column, and one for the compare column when
 * one is set. lineMode 0 draws plain lines (graph type 3), 1 also marks every point (type 4).
 */
class FormLineGraph extends FormXYGraph {

	private static final int LINE_WITH_POINTS = 1;

	private final int lineMode;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FormLineGraph(Context context, String pfName, GraphInfo info, float width, float height, int TabID, int lineMode) {
		super(context, pfName, info, width, height, TabID);
		this.lineMode = lineMode;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(CSSUtilities.dpToPx(2));
	}

	@Override
	protected void drawData(Canvas canvas, RectF plot, double min, double max) {
		int n = labels.length;
		float slot = plot.width() / n;
		float r = CSSUtilities.dpToPx(3);
		for (int s = 0; s < series.length; s++) {
			linePaint.setColor(seriesColor(s));
			fillPaint.setColor(seriesColor(s));
			float px = 0, py = 0;
			for (int i = 0; i < n; i++) {
				float x = plot.left + (i + 0.5f) * slot;
				float y = valueToY(values[s][i], min, max, plot);
				if (i > 0)
					canvas.drawLine(px, py, x, y, linePaint);
				// A single record shows as a point even without point marks.
				if (lineMode == LINE_WITH_POINTS || n == 1)
					canvas.drawCircle(x, y, r, fillPaint);
				px = x;
				py = y;
			}
		}
	}
}
