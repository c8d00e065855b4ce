package com.DB.android.wifi.CellicaLibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageButton;

/**
 * Round image button (the "+" of the grid-sort dialog). The disc is drawn in code; it darkens
 * while pressed, and the image is drawn centred on top of it.
 */
public class CircleButton extends ImageButton {

	private static final int DEFAULT_COLOR = Color.rgb(51, 181, 229);
	private static final int PRESSED_COLOR = Color.rgb(0, 153, 204);

	private final Paint circlePaint;
	private final Paint ringPaint;

	public CircleButton(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_INSIDE);
		setBackgroundColor(Color.TRANSPARENT);
		int pad = CSSUtilities.dpToPx(8);
		setPadding(pad, pad, pad, pad);
		setMinimumWidth(CSSUtilities.dpToPx(48));
		setMinimumHeight(CSSUtilities.dpToPx(48));

		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setColor(DEFAULT_COLOR);

		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(CSSUtilities.dpToPx(2));
		ringPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Keeps the button square so the disc is a circle.
		int side = Math.max(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(side, side);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (circlePaint != null) {
			circlePaint.setColor(isPressed() ? PRESSED_COLOR : DEFAULT_COLOR);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
		canvas.drawCircle(cx, cy, radius, circlePaint);
		canvas.drawCircle(cx, cy, radius, ringPaint);
		super.onDraw(canvas);
	}
}
