/*
 * Offers four looks for the image, each a ColorMatrix. A button stores its matrix in filter and
 * shows it as a preview filter on the ImageView. Each choice replaces the last instead of stacking
 * on it, and accept draws the source once through whichever matrix is current.
 */
package com.DB.android.wifi.ImageEditor;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Applies a colour filter to the shared bitmap: original, grayscale, sepia or negative.
 */
public class ImageFilterActivity extends ImageEditStepActivity {

	private ImageView imageView;
	/** null = original */
	private ColorMatrix filter;

	@Override
	protected View createEditView() {
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(source);
		return imageView;
	}

	@Override
	protected void addControls(LinearLayout bar) {
		addButton(bar, "Original", new View.OnClickListener() {
			public void onClick(View v) {
				setFilter(null);
			}
		});
		addButton(bar, "Gray", new View.OnClickListener() {
			public void onClick(View v) {
				ColorMatrix cm = new ColorMatrix();
				// Saturation 0 turns each pixel into a weighted gray.
				cm.setSaturation(0);
				setFilter(cm);
			}
		});
		addButton(bar, "Sepia", new View.OnClickListener() {
			public void onClick(View v) {
				ColorMatrix cm = new ColorMatrix();
				cm.setSaturation(0);
				ColorMatrix tint = new ColorMatrix();
				// postConcat applies this scale after the gray. For example, a gray of 200 becomes
				// (200, 190, 164), a warm brown tint.
				tint.setScale(1f, 0.95f, 0.82f, 1f);
				cm.postConcat(tint);
				setFilter(cm);
			}
		});
		addButton(bar, "Negative", new View.OnClickListener() {
			public void onClick(View v) {
				// Each colour channel becomes 255 minus its value, for example 30 becomes 225.
				// Alpha passes through unchanged.
				setFilter(new ColorMatrix(new float[] {
						-1, 0, 0, 0, 255,
						0, -1, 0, 0, 255,
						0, 0, -1, 0, 255,
						0, 0, 0, 1, 0 }));
			}
		});
	}

	private void setFilter(ColorMatrix cm) {
		filter = cm;
		if (cm == null)
			imageView.clearColorFilter();
		else
			imageView.setColorFilter(new ColorMatrixColorFilter(cm));
	}

	@Override
	protected Bitmap getEditedBitmap() {
		// Original, or no choice at all, hands back the unchanged source.
		if (filter == null)
			return source;
		return applyColorMatrix(source, filter);
	}
}
