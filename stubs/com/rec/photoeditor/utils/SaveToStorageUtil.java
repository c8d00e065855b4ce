// Stand-in for com.rec.photoeditor.utils.SaveToStorageUtil (an outside photo-editor library that no
// registry serves): writes the edited image to the file FILE_NAME in the app's internal storage.
package com.rec.photoeditor.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.rec.photoeditor.graphics.ImageProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveToStorageUtil {

	/** The file, in the app's files folder, that holds the last image saved (its callers read it there). */
	public static final String FILE_NAME = "edited_image";

	/**
	 * Writes bmp as PNG when compressionMode is set (lossless, quality unused), else as JPEG at
	 * quality (0-100). Uses the context set through ImageProcessor.setApplicationCotnext.
	 */
	public static void save(Bitmap bmp, int quality, boolean compressionMode) {
		File file = new File(ImageProcessor.getInstance().getApplicationContext().getFilesDir(), FILE_NAME);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (compressionMode)
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			else
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			Log.e("SaveToStorageUtil", "save", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
