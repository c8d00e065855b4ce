package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.DB.android.wifi.CellicaLibrary.ShapeInfo;

/**
 * Shape control. On a form it draws Info in its box as ReportScreen draws it on a report's page:
 * type 1 a line by LineType (1 vertical, 2 horizontal, both through the middle, 3 and 4 the
 * diagonals), 2 a rectangle, 3 an ellipse, 4 a rectangle with round corners of Radius. Types 2
 * to 4 are filled first when isFill is set, then bordered. A report draws its shapes itself
 * from Info onto the PDF page.
 */
class FormShape extends View {

	public ShapeInfo Info;
	private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);

	FormShape(Context context, ShapeInfo info, int tabId) {
		super(context);
		this.Info = info;
		border.setStyle(Paint.Style.STROKE);
		border.setColor(info.BorderColor);
		// the pen is half a unit thinner than the border setting, as on a report's page
		border.setStrokeWidth(info.BorderThickness - 0.5f);
		float[] dash = getDash(info.BorderStyle);
		if (dash != null)
			border.setPathEffect(new DashPathEffect(dash, 0));
		// dotted dashes have no length, so round ends draw the dots
		if (info.BorderStyle == 5)
			border.setStrokeCap(Paint.Cap.ROUND);
		fill.setColor(info.FillColor);
	}

	/** The dashes of ReportScreen.getPathEffect's border styles; 0 and unknown styles are solid. */
	private static float[] getDash(short borderStyle) {
		switch (borderStyle) {
		case 1:
			return new float[] { 10, 5 };
		case 2:
			return new float[] { 2, 2 };
		case 3:
			return new float[] { 10, 5, 2, 5 };
		case 4:
			return new float[] { 10, 5, 2, 5, 2, 5 };
		case 5:
			return new float[] { 0, 10 };
		default:
			return null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		// the border stays inside the view, which clips what lies outside it
		float half = border.getStrokeWidth() / 2;
		RectF box = new RectF(half, half, w - half, h - half);
		switch (Info.ShapeType) {
		case 1:
			switch (Info.LineType) {
			case 1:
				canvas.drawLine(w / 2, 0, w / 2, h, border);
				break;
			case 2:
				canvas.drawLine(0, h / 2, w, h / 2, border);
				break;
			case 3:
				canvas.drawLine(0, 0, w, h, border);
				break;
			case 4:
				canvas.drawLine(0, h, w, 0, border);
				break;
			}
			break;
		case 2:
			if (Info.isFill)
				canvas.drawRect(box, fill);
			canvas.drawRect(box, border);
			break;
		case 3:
			if (Info.isFill)
				canvas.drawOval(box, fill);
			canvas.drawOval(box, border);
			break;
		case 4:
			if (Info.isFill)
				canvas.drawRoundRect(box, Info.Radius, Info.Radius, fill);
			canvas.drawRoundRect(box, Info.Radius, Info.Radius, border);
			break;
		}
	}
}
