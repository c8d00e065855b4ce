/*
 * Crops the image to a rectangle dragged over it. CropView draws the source scaled to fit and
 * keeps the drag as a rectangle in view coordinates. getEditedBitmap maps that rectangle back to
 * bitmap pixels and cuts it out with createBitmap. Reset, or a selection smaller than one pixel,
 * makes accept return the source. imageRect is only set in onDraw, so touch clamping and mapping
 * depend on a draw having happened.
 */
package com.DB.android.wifi.ImageEditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Crops the shared bitmap to a rectangle the user drags over the image.
 */
public class ImageCropActivity extends ImageEditStepActivity {

	private CropView cropView;

	@Override
	protected View createEditView() {
		cropView = new CropView(this);
		return cropView;
	}

	@Override
	protected void addControls(LinearLayout bar) {
		addButton(bar, "Reset", new View.OnClickListener() {
			public void onClick(View v) {
				cropView.clearSelection();
			}
		});
	}

	@Override
	protected Bitmap getEditedBitmap() {
		Rect r = cropView.getBitmapSelection();
		if (r == null)
			return source;
		return Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
	}

	/**
	 * Shows the bitmap fitted to the view; a drag marks the crop rectangle.
	 */
	private class CropView extends View {

		private final Paint framePaint = new Paint();
		private final Paint shadePaint = new Paint();
		/** where the bitmap is drawn, in view coordinates */
		private final RectF imageRect = new RectF();
		/** the selection in view coordinates, null when none */
		private RectF selection;
		private float startX, startY;

		CropView(Context ctx) {
			super(ctx);
			framePaint.setColor(Color.WHITE);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(3);
			// The 0x88 alpha makes the shade half-transparent, so the image outside the selection
			// stays visible but dimmed.
			shadePaint.setColor(0x88000000);
		}

		void clearSelection() {
			selection = null;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The smaller ratio keeps the aspect. For example, a 1000x800 view and a 2000x1000
			// bitmap give min(0.5, 0.8) = 0.5, so the image is drawn 1000x500 and centred at
			// (0,150)-(1000,650).
			float scale = Math.min((float) getWidth() / source.getWidth(), (float) getHeight() / source.getHeight());
			float w = source.getWidth() * scale;
			float h = source.getHeight() * scale;
			imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(source, null, imageRect, null);
			if (selection != null) {
				// Four strips shade the area around the selection. Top and bottom span the full
				// image width, while left and right only span the selection's height, so no strip
				// overlaps another.
				canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, selection.top, shadePaint);
				canvas.drawRect(imageRect.left, selection.bottom, imageRect.right, imageRect.bottom, shadePaint);
				canvas.drawRect(imageRect.left, selection.top, selection.left, selection.bottom, shadePaint);
				canvas.drawRect(selection.right, selection.top, imageRect.right, selection.bottom, shadePaint);
				canvas.drawRect(selection, framePaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Clamping the touch to imageRect keeps the selection inside the drawn image, so its
			// mapped pixels stay within the bitmap apart from rounding.
			float x = Math.max(imageRect.left, Math.min(imageRect.right, event.getX()));
			float y = Math.max(imageRect.top, Math.min(imageRect.bottom, event.getY()));
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = x;
				startY = y;
				// A new press drops the old rectangle.
				selection = null;
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// Taking min and max lets the drag go in any direction. A tap with no movement
				// gives a zero-size rectangle, which getBitmapSelection rejects.
				selection = new RectF(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
				break;
			}
			invalidate();
			// Returning true keeps the MOVE and UP events of the gesture coming to this view.
			return true;
		}

		/** @return the selection in bitmap pixels, or null when nothing of at least 1x1 is marked */
		Rect getBitmapSelection() {
			// A zero width means no draw has set imageRect yet, and checking for it avoids
			// dividing by zero below.
			if (selection == null || imageRect.width() == 0)
				return null;
			// One factor serves both axes because the drawn image keeps the bitmap's aspect. In
			// the example above, the scale is 2000/1000 = 2, so a selection of (100,250)-(300,350)
			// becomes pixels (200,200)-(600,400).
			float scale = source.getWidth() / imageRect.width();
			int left = Math.max(0, (int) ((selection.left - imageRect.left) * scale));
			int top = Math.max(0, (int) ((selection.top - imageRect.top) * scale));
			// The casts truncate, and the min and max calls keep the rectangle within the bitmap
			// so createBitmap gets valid bounds.
			int right = Math.min(source.getWidth(), (int) ((selection.right - imageRect.left) * scale));
			int bottom = Math.min(source.getHeight(), (int) ((selection.bottom - imageRect.top) * scale));
			if (right - left < 1 || bottom - top < 1)
				return null;
			return new Rect(left, top, right, bottom);
		}
	}
}
