/*
 * Keeps a base hue and a shade position, and the centre paint's colour is always the current pick.
 * Touching the ring sets the hue and resets the shade to the middle; touching the bar moves the
 * shade between black, the hue and white. A press that starts on the disc is tracked, and
 * releasing it inside the disc reports the colour. onMeasure sizes the view from dp constants, and
 * onDraw and onTouchEvent use the same centre offset and bar rectangle.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;

/**
 * Colour picker: a hue ring, a shade bar (black, the hue, white) below it, and a centre disc that
 * shows the chosen colour. Tapping the disc reports the colour through colorChanged and closes the
 * dialog; back or cancel reports nothing.
 */
public class ColorPickerDialog extends Dialog {

	private final OnColorChangedListener mListener;
	private final int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Wrapping the caller's listener lets a null listener be passed and makes the dialog close
		// right after the colour is reported.
		OnColorChangedListener l = new OnColorChangedListener() {
			public void colorChanged(int color) {
				if (mListener != null)
					mListener.colorChanged(color);
				dismiss();
			}
		};
		setContentView(new ColorPickerView(getContext(), l, mInitialColor));
		setTitle("Pick a Color (tap centre)");
	}

	private static class ColorPickerView extends View {
		/**
		 * Red appears at both ends, so the six equal segments join without a seam where the ring
		 * closes.
		 */
		private static final int[] HUES = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
				0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };

		private final Paint mRingPaint;
		private final Paint mCenterPaint;
		private final Paint mBarPaint;
		private final Paint mMarkPaint;
		private final OnColorChangedListener mListener;
		private final int mRadius;
		private final int mCenterRadius;
		private final int mBarHeight;
		private final int mGap;
		/** The hue picked on the ring; the bar blends it to black or white. */
		private int mBaseColor;
		/** Position on the bar, 0 (black) to 1 (white); 0.5 is the hue itself. */
		private float mShade = 0.5f;
		private boolean mTrackingCenter;
		private boolean mHighlightCenter;

		ColorPickerView(Context c, OnColorChangedListener l, int color) {
			super(c);
			mListener = l;
			mRadius = CSSUtilities.dpToPx(100);
			mCenterRadius = CSSUtilities.dpToPx(32);
			mBarHeight = CSSUtilities.dpToPx(28);
			mGap = CSSUtilities.dpToPx(16);

			mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The gradient is centred at the origin because onDraw moves the canvas to the ring's
			// centre.
			mRingPaint.setShader(new SweepGradient(0, 0, HUES, null));
			mRingPaint.setStyle(Paint.Style.STROKE);
			mRingPaint.setStrokeWidth(CSSUtilities.dpToPx(32));

			mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mCenterPaint.setColor(color);
			mCenterPaint.setStrokeWidth(CSSUtilities.dpToPx(5));

			mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mMarkPaint.setStyle(Paint.Style.STROKE);
			mMarkPaint.setStrokeWidth(CSSUtilities.dpToPx(2));
			mMarkPaint.setColor(Color.GRAY);

			// Setting full alpha keeps the bar gradient solid even when the starting colour is
			// translucent.
			mBaseColor = color | 0xFF000000;
		}

		private float ringOuter() {
			return mRadius + mRingPaint.getStrokeWidth() / 2;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The square's side is the ring's outer diameter plus a gap on each side; the height
			// adds the bar and one more gap.
			int side = (int) (ringOuter() * 2) + mGap * 2;
			setMeasuredDimension(side, side + mBarHeight + mGap);
		}

		private RectF barRect() {
			// The ring's box ends at diameter plus one gap, so the bar starts half a gap below it.
			float top = ringOuter() * 2 + mGap * 1.5f;
			return new RectF(mGap, top, getMeasuredWidth() - mGap, top + mBarHeight);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float c = ringOuter() + mGap;
			canvas.save();
			canvas.translate(c, c);
			canvas.drawOval(new RectF(-mRadius, -mRadius, mRadius, mRadius), mRingPaint);
			mCenterPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(0, 0, mCenterRadius, mCenterPaint);
			if (mTrackingCenter) {
				int old = mCenterPaint.getColor();
				mCenterPaint.setStyle(Paint.Style.STROKE);
				// setAlpha changes the paint's colour, so the saved colour is put back afterwards.
				mCenterPaint.setAlpha(mHighlightCenter ? 0xFF : 0x80);
				canvas.drawCircle(0, 0, mCenterRadius + mCenterPaint.getStrokeWidth(), mCenterPaint);
				mCenterPaint.setColor(old);
			}
			canvas.restore();

			RectF bar = barRect();
			mBarPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0,
					new int[] { Color.BLACK, mBaseColor, Color.WHITE }, null, Shader.TileMode.CLAMP));
			canvas.drawRect(bar, mBarPaint);
			float x = bar.left + mShade * bar.width();
			canvas.drawRect(x - 3, bar.top - 2, x + 3, bar.bottom + 2, mMarkPaint);
		}

		/**
		 * Rounded linear interpolation: ave(0, 255, 0.5) gives 128.
		 */
		private static int ave(int s, int d, float p) {
			return s + Math.round(p * (d - s));
		}

		private static int blend(int from, int to, float p) {
			return Color.argb(255, ave(Color.red(from), Color.red(to), p),
					ave(Color.green(from), Color.green(to), p), ave(Color.blue(from), Color.blue(to), p));
		}

		/** Colour at fraction unit (0..1) of the hue ring. */
		private static int interpColor(float unit) {
			if (unit <= 0)
				return HUES[0];
			if (unit >= 1)
				return HUES[HUES.length - 1];
			// For example, unit 0.25 gives p = 1.5 and i = 1, halfway between magenta and blue,
			// which is (128, 0, 255).
			float p = unit * (HUES.length - 1);
			int i = (int) p;
			return blend(HUES[i], HUES[i + 1], p - i);
		}

		private int shadedColor() {
			// For example, a shade of 0.25 is halfway from black to the hue.
			if (mShade < 0.5f)
				return blend(Color.BLACK, mBaseColor, mShade * 2);
			return blend(mBaseColor, Color.WHITE, (mShade - 0.5f) * 2);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float c = ringOuter() + mGap;
			float x = event.getX() - c;
			float y = event.getY() - c;
			boolean inCenter = Math.sqrt(x * x + y * y) <= mCenterRadius;
			RectF bar = barRect();
			// Only the vertical position is checked here; the horizontal position is clamped when
			// the shade is computed.
			boolean inBar = event.getY() >= bar.top - mGap / 2 && event.getY() <= bar.bottom + mGap / 2;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press outside the disc falls through to the move case, so the first touch on
				// the ring or bar already picks a colour.
				mTrackingCenter = inCenter;
				if (inCenter) {
					mHighlightCenter = true;
					invalidate();
					break;
				}
			case MotionEvent.ACTION_MOVE:
				if (mTrackingCenter) {
					if (mHighlightCenter != inCenter) {
						mHighlightCenter = inCenter;
						invalidate();
					}
				} else if (inBar) {
					mShade = Math.max(0, Math.min(1, (event.getX() - bar.left) / bar.width()));
					mCenterPaint.setColor(shadedColor());
					invalidate();
				} else {
					// The sweep gradient starts at 3 o'clock and runs clockwise, as atan2 on the
					// downward y axis does.
					float angle = (float) Math.atan2(y, x);
					// The angle in radians becomes a fraction of a full turn, with negative angles
					// moved into 0 to 1.
					float unit = (float) (angle / (2 * Math.PI));
					if (unit < 0)
						unit += 1;
					mBaseColor = interpColor(unit);
					mShade = 0.5f;
					mCenterPaint.setColor(mBaseColor);
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mTrackingCenter) {
					// The colour is reported only when the finger lifts inside the disc; sliding
					// out first cancels it.
					if (inCenter)
						mListener.colorChanged(mCenterPaint.getColor());
					mTrackingCenter = false;
					invalidate();
				}
				break;
			}
			return true;
		}
	}
}
