/*
 * Holds a bitmap together with a flag marking the image as empty.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.graphics.Bitmap;

public class ImageDetails {
	public Bitmap bitmap;
	public boolean isImageEmpty = false;
}
