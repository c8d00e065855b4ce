package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.ContainerInfo;

import java.io.ByteArrayOutputStream;

/**
 * File container of a report (image, signature or PDF). setInitialData takes the stored file path
 * of the current record ("Not Available" when there is none); getImageBitmap hands an image or
 * signature to the PDF writer as PNG bytes scaled to the control size.
 */
class ReportContainer extends LinearLayout {

	ContainerInfo Info;
	private ImageView imageView;
	private String path = "Not Available";
	private final int width;
	private final int height;
	private final int color;

	// content types of the container
	private static final short IMAGE = 1;
	private static final short SIGNATURE = 2;
	private static final short PDF = 3;

	ReportContainer(Context context, int w, int h, ContainerInfo info, int color) {
		super(context);
		this.Info = info;
		this.width = w;
		this.height = h;
		this.color = color;
		if (!info.isVisible)
			setVisibility(INVISIBLE);
		setBackgroundColor(info.showBorder ? Color.DKGRAY : color);
		// The padding is the visible width of the border colour.
		setPadding(2, 2, 2, 2);

		imageView = new ImageView(context);
		imageView.setScaleType(ScaleType.FIT_XY);
		addView(imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setInitialData(String filePath) {
		path = filePath == null ? "Not Available" : filePath;
		try {
			switch (Info.ContentType) {
			case IMAGE:
			case SIGNATURE:
				Bitmap b = CSSUtilities.getBitmap(getContext(), path);
				if (b == null)
					b = CSSUtilities.getNoPreviewBitmap();
				imageView.setScaleType(ScaleType.FIT_XY);
				imageView.setImageBitmap(b);
				break;
			case PDF:
				imageView.setScaleType(ScaleType.CENTER);
				imageView.setBackgroundColor(Color.WHITE);
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pdficon));
				break;
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<RC.SID>" + e.toString());
		}
	}

	/**
	 * Only images and signatures give data; without a readable file containerData stays null and
	 * the report draws just the border.
	 */
	public BitmapInfo getImageBitmap() {
		BitmapInfo bitInfo = new BitmapInfo();
		try {
			if ((Info.ContentType == IMAGE || Info.ContentType == SIGNATURE) && !"Not Available".equals(path)) {
				Bitmap bmp = CSSUtilities.DecodeImage(path);
				if (bmp != null) {
					int w = width > 0 ? width : Info.Width;
					int h = height > 0 ? height : Info.Height;
					bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, w), Math.max(1, h), true);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					bitInfo.containerData = out.toByteArray();
					out.close();
					bitInfo.width = bmp.getWidth();
					bitInfo.height = bmp.getHeight();
				}
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<RC.GIB>" + e.toString());
		}
		return bitInfo;
	}

	public void cleanUp() {
		try {
			imageView.setImageBitmap(null);
			removeAllViews();
			Info = null;
			destroyDrawingCache();
		} catch (Exception e) {
		}
	}
}
