/*
 * Starts downloading and decoding a bitmap from a URL on an AsyncTask as soon as it is
 * constructed. Callers poll the flag and read the bitmap later. isCompleteDownload returns the
 * in-progress flag, which is true from onPreExecute until a failure or onPostExecute clears it.
 * The bitmap field stays null until onPostExecute runs, and it also stays null if the download or
 * decoding fails.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

class RawImageDownloader {

	private boolean isDownloadInProgress = false;
	Bitmap bitmap = null;

	public boolean isCompleteDownload() {
		return isDownloadInProgress;
	}

	public RawImageDownloader(String strURL) {
		new DownloadImage().execute(strURL);

	}

	public Bitmap getRawImageStream() {
		return bitmap;

	}

	private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			isDownloadInProgress = true;
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			String imageURL = urls[0];

			// This local bitmap shadows the outer field; only onPostExecute copies the result into
			// the field.
			Bitmap bitmap = null;
			InputStream input = null;
			try {
				// Download Image from URL
				input = new URL(imageURL).openStream();
				// Decode Bitmap
				bitmap = BitmapFactory.decodeStream(input);
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry(
						"<RS.RU.dwlnImg.doBack><" + imageURL + ">"
								+ e.toString());
				// A failure clears the flag early, and onPostExecute still runs afterwards,
				// receiving a null result.
				isDownloadInProgress = false;
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (Exception e) {
					}
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			isDownloadInProgress = false;
			bitmap = result;

		}
	}
}
