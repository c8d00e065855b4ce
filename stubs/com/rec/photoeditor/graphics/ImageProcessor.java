// Stand-in for com.rec.photoeditor.graphics.ImageProcessor (an outside photo-editor library that no
// registry serves): holds the bitmap being edited, shared by the editor screens.
package com.rec.photoeditor.graphics;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageProcessor {

	private static ImageProcessor instance;

	private Context applicationContext;
	private Bitmap bitmap;
	private boolean modified;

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

	/** Keeps the current bitmap as an accepted edit: the image now differs from the one stored. */
	public void save() {
		modified = true;
	}

	/** @return whether an edit was accepted since the image was last written to storage */
	public boolean isModified() {
		return modified;
	}

	/** Called once the image has been written to storage. */
	public void resetModificationFlag() {
		modified = false;
	}
}
