/*
 * Rotates the image in quarter turns. The buttons add or subtract 90 from angle, and the preview
 * is rebuilt from the source each time, never from an earlier rotated copy. The accepted bitmap is
 * that same rotation of the source.
 */
package com.DB.android.wifi.ImageEditor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Rotates the shared bitmap in quarter turns.
 */
public class ImageRotateActivity extends ImageEditStepActivity {

	private ImageView imageView;
	private int angle = 0;

	@Override
	protected View createEditView() {
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(source);
		return imageView;
	}

	@Override
	protected void addControls(LinearLayout bar) {
		addButton(bar, "Rotate Left", new View.OnClickListener() {
			public void onClick(View v) {
				rotate(-90);
			}
		});
		addButton(bar, "Rotate Right", new View.OnClickListener() {
			public void onClick(View v) {
				rotate(90);
			}
		});
	}

	private void rotate(int degrees) {
		// Adding 360 keeps the result non-negative. From 0, Rotate Left gives (0 - 90 + 360) % 360
		// = 270.
		angle = (angle + degrees + 360) % 360;
		imageView.setImageBitmap(getEditedBitmap());
	}

	@Override
	protected Bitmap getEditedBitmap() {
		if (angle == 0)
			return source;
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// At 90 or 270 degrees the new bitmap's width and height are swapped. The true argument
		// filters the pixels during the transform.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
}
