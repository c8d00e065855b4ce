package com.DB.android.wifi.ImageEditor;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

/**
 * Finds the photo a picker or camera returned to onActivityResult. Older pickers give it as the
 * Intent data, newer ones may give it only as the first ClipData item; either Uri can be opened
 * through the ContentResolver.
 */
public class PhotoUriCompat {

	/**
	 * @return the photo Uri, or null when the Intent carries none
	 */
	public static Uri getParsedUri(Activity activity, Intent data) {
		if (data == null)
			return null;
		Uri uri = data.getData();
		if (uri == null) {
			ClipData clip = data.getClipData();
			if (clip != null && clip.getItemCount() > 0)
				uri = clip.getItemAt(0).getUri();
		}
		return uri;
	}

	/**
	 * @return the photo Uri as a string for Uri.parse, or null when the Intent carries none
	 */
	public static String getUriPath(Activity activity, Intent data) {
		Uri uri = getParsedUri(activity, data);
		return uri == null ? null : uri.toString();
	}
}
