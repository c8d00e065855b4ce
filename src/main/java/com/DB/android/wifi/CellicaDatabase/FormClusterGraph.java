package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.DB.android.wifi.CellicaLibrary.GraphInfo;

/**
 * Clustered bar chart: for each record, one bar per value column (the y column and every compare
 * column) side by side.
 */
class FormClusterGraph extends FormXYGraph {

	public FormClusterGraph(Context context, String pfName, GraphInfo info, float width, float height, int TabID) {
		super(context, pfName, info, width, height, TabID);
	}

	@Override
	protected void drawData(Canvas canvas, RectF plot, double min, double max) {
		FormBarGraph.drawGroupedBars(this, canvas, plot, min, max);
	}
}
