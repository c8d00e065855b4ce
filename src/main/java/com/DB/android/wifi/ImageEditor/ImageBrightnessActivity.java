/*
 * Makes the image lighter or darker with a live preview. The slider runs from 0 to 200. Each move
 * builds a colour matrix from its position and sets it as a filter on the ImageView, so the source
 * bitmap stays untouched while the user drags. On accept, getEditedBitmap draws the source through
 * the same matrix into a new bitmap.
 */
package com.DB.android.wifi.ImageEditor;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Makes the shared bitmap lighter or darker: the slider's middle leaves it unchanged, its ends
 * add or take away up to 255 on each colour channel.
 */
public class ImageBrightnessActivity extends ImageEditStepActivity {

	private static final int MIDDLE = 100;
	private ImageView imageView;
	private SeekBar seekBar;

	@Override
	protected View createEditView() {
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(source);
		return imageView;
	}

	@Override
	protected void addControls(LinearLayout bar) {
		seekBar = new SeekBar(this);
		// The middle position, 100, gives an offset of zero.
		seekBar.setMax(2 * MIDDLE);
		seekBar.setProgress(MIDDLE);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
				// Only the view's filter changes here; no bitmap is copied until accept.
				imageView.setColorFilter(new ColorMatrixColorFilter(getMatrix()));
			}

			public void onStartTrackingTouch(SeekBar s) {
			}

			public void onStopTrackingTouch(SeekBar s) {
			}
		});
		bar.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private ColorMatrix getMatrix() {
		// Worked example: progress 150 gives (150-100)*255/100 = 127.5 added to red, green and
		// blue, and progress 0 gives -255. The alpha row gets no offset.
		float offset = (seekBar.getProgress() - MIDDLE) * 255f / MIDDLE;
		return new ColorMatrix(new float[] {
				1, 0, 0, 0, offset,
				0, 1, 0, 0, offset,
				0, 0, 1, 0, offset,
				0, 0, 0, 1, 0 });
	}

	@Override
	protected Bitmap getEditedBitmap() {
		// With the slider untouched, the step skips the full-size copy.
		if (seekBar.getProgress() == MIDDLE)
			return source;
		return applyColorMatrix(source, getMatrix());
	}
}
