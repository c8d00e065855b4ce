package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.widget.LinearLayout;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.ContainerInfo;

/**
 * File container of a report (image, signature or PDF). setInitialData takes the stored file path
 * of the current record ("Not Available" when there is none); getImageBitmap hands an image or
 * signature to the PDF writer as PNG bytes scaled to the control size. The report draws the border
 * itself.
 */
class ReportContainer extends LinearLayout {

	ContainerInfo Info;
	private String path = "Not Available";
	private final int width;
	private final int height;

	// content types of the container that give a picture
	private static final short IMAGE = 1;
	private static final short SIGNATURE = 2;

	ReportContainer(Context context, int w, int h, ContainerInfo info, int color) {
		super(context);
		this.Info = info;
		this.width = w;
		this.height = h;
	}

	public void setInitialData(String filePath) {
		path = filePath == null ? "Not Available" : filePath;
	}

	/**
	 * Only images and signatures give data; without a readable file containerData stays null and
	 * the report draws just the border.
	 */
	public BitmapInfo getImageBitmap() {
		if ((Info.ContentType == IMAGE || Info.ContentType == SIGNATURE) && !"Not Available".equals(path))
			return ReportImage.toBitmapInfo(CSSUtilities.DecodeImage(path), width > 0 ? width : Info.Width,
					height > 0 ? height : Info.Height);
		return new BitmapInfo();
	}

	public void cleanUp() {
		Info = null;
	}
}
