// Stand-in for com.rec.photoeditor.utils.BitmapScalingUtil (an outside photo-editor library that no
// registry serves): decodes an image from a Uri, scaled down so that its longer side is at most
// MAX_SIZE pixels.
package com.rec.photoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapScalingUtil {

	private static final int MAX_SIZE = 1024;

	/**
	 * @return the decoded bitmap, or null when the data is no image Android can decode
	 * @throws FileNotFoundException when uri cannot be opened
	 */
	public static Bitmap bitmapFromUri(Context context, Uri uri) throws FileNotFoundException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		decode(context, uri, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
			return null;

		int longer = Math.max(bounds.outWidth, bounds.outHeight);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (longer / (options.inSampleSize * 2) >= MAX_SIZE)
			options.inSampleSize *= 2;
		Bitmap bmp = decode(context, uri, options);
		if (bmp == null)
			return null;

		longer = Math.max(bmp.getWidth(), bmp.getHeight());
		if (longer > MAX_SIZE) {
			float scale = (float) MAX_SIZE / longer;
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
					Math.max(1, Math.round(bmp.getHeight() * scale)), true);
			if (scaled != bmp)
				bmp.recycle();
			bmp = scaled;
		}
		return bmp;
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
