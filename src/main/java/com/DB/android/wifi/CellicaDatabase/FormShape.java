package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.view.View;

import com.DB.android.wifi.CellicaLibrary.ShapeInfo;

/**
 * Shape control of a report. The report draws its shapes itself from Info onto the PDF page
 * (ReportScreen, with getPathEffect for the border style), so the view only carries the
 * definition and its visibility.
 */
class FormShape extends View {

	public ShapeInfo Info;

	FormShape(Context context, ShapeInfo info, int tabId) {
		super(context);
		this.Info = info;
	}
}
