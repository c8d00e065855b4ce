// Stand-in for com.rec.photoeditor.graphics.ImageProcessor (an outside photo-editor library that no
// registry serves): holds the bitmap being edited, shared by the editor screens.
package com.rec.photoeditor.graphics;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageProcessor {

	private static ImageProcessor instance;

	private Context applicationContext;
	private Bitmap bitmap;

	private ImageProcessor() {
	}

	public static synchronized ImageProcessor getInstance() {
		if (instance == null)
			instance = new ImageProcessor();
		return instance;
	}

	public void setApplicationCotnext(Context context) {
		applicationContext = context.getApplicationContext();
	}

	/** The context set by the editor; SaveToStorageUtil writes into its storage. */
	public Context getApplicationContext() {
		return applicationContext;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** Makes bmp the bitmap being edited (an opened image or the result of an edit). */
	public void setBitmap(Bitmap bmp) {
		bitmap = bmp;
	}

	/** Accepts the current bitmap as the edit; it is already the one setBitmap was given. */
	public void save() {
	}

	/** Called once the image has been written to storage; nothing is tracked here. */
	public void resetModificationFlag() {
	}
}
