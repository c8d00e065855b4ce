package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.DB.android.wifi.CellicaLibrary.ShapeInfo;

/**
 * Draws a ShapeInfo in its view bounds: type 1 a line (LineType 1 vertical, 2 horizontal, 3 and
 * 4 the diagonals), 2 a rectangle, 3 an ellipse, 4 a rounded rectangle. Types 2 to 4 are filled
 * first when isFill is set. The dash patterns follow the report's border styles.
 */
class FormShape extends View {

	public ShapeInfo Info;
	public int tabId;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	FormShape(Context context, ShapeInfo info, int tabId) {
		super(context);
		this.Info = info;
		this.tabId = tabId;

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(0xFF000000 | info.BorderColor);
		borderPaint.setStrokeWidth(Math.max(1, info.BorderThickness));
		float[] dash = getDash(info.BorderStyle);
		if (dash != null)
			borderPaint.setPathEffect(new DashPathEffect(dash, 0));

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFF000000 | info.FillColor);
	}

	/**
	 * Style 0 is solid; 1 dash, 2 dot, 3 dash-dot, 4 dash-dot-dot, as in ReportScreen.getPathEffect.
	 */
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
		default:
			return null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			float half = borderPaint.getStrokeWidth() / 2;
			float w = getWidth();
			float h = getHeight();
			RectF r = new RectF(half, half, w - half, h - half);
			switch (Info.ShapeType) {
			case 1:
				switch (Info.LineType) {
				case 1:
					canvas.drawLine(w / 2, 0, w / 2, h, borderPaint);
					break;
				case 2:
					canvas.drawLine(0, h / 2, w, h / 2, borderPaint);
					break;
				case 3:
					canvas.drawLine(0, 0, w, h, borderPaint);
					break;
				case 4:
					canvas.drawLine(0, h, w, 0, borderPaint);
					break;
				}
				break;
			case 2:
				if (Info.isFill)
					canvas.drawRect(r, fillPaint);
				canvas.drawRect(r, borderPaint);
				break;
			case 3:
				if (Info.isFill)
					canvas.drawOval(r, fillPaint);
				canvas.drawOval(r, borderPaint);
				break;
			case 4:
				if (Info.isFill)
					canvas.drawRoundRect(r, Info.Radius, Info.Radius, fillPaint);
				canvas.drawRoundRect(r, Info.Radius, Info.Radius, borderPaint);
				break;
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<FSH.OD>" + e.toString());
		}
	}
}
