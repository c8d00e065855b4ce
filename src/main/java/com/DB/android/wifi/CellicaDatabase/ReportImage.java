package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.ImageInfo;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

import java.io.ByteArrayOutputStream;

/**
 * Image or logo control of a report. A logo (ContentType 1) is built once by createLogoBitmap; a
 * record image (ContentType 0) is reloaded by setData for every record. getImageBitmap hands the
 * current picture to the PDF writer as PNG bytes; the report draws the border itself.
 */
class ReportImage extends ImageView {

	ImageInfo Info;
	private Bitmap bitmap;
	private final int width;
	private final int height;

	ReportImage(Context ctx, int w, int h, ImageInfo info, int color) {
		super(ctx);
		this.Info = info;
		this.width = w;
		this.height = h;
	}

	/**
	 * Loads the logo: from its file when the logo is named (Version above 9, enterprise app type),
	 * else from the logo stored for the control.
	 */
	public void createLogoBitmap() {
		try {
			if (Info.Version > 9 && SyncSettings.getInstance().getAppType() == 2
					&& Info.logoName != null && !Info.logoName.equalsIgnoreCase("`None`"))
				bitmap = CSSUtilities.getBitmap(getContext(), DBProfileHandler.getLogoPath(Info.logoName));
			else
				bitmap = DBProfileHandler.getLogo(ReportScreen.ProfileID, Info.ControlID);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<RI.CLB>" + e.toString());
		}
	}

	/**
	 * Loads the image of the given record from the image column.
	 */
	public void setData(int profileId, int recordId, int recordSource) {
		try {
			bitmap = DBProfileHandler.getImage(profileId, recordId, recordSource, Info.DataColumn);
		} catch (Exception e) {
			bitmap = null;
			logHandler.getInstance().appendLogEntry("<RI.SD>" + e.toString());
		}
	}

	public BitmapInfo getImageBitmap() {
		return toBitmapInfo(bitmap, width > 0 ? width : Info.Width, height > 0 ? height : Info.Height);
	}

	/**
	 * The bitmap scaled to w x h as PNG; with no bitmap containerData stays null, so the report
	 * draws only the border. Also used by ReportContainer.
	 */
	static BitmapInfo toBitmapInfo(Bitmap bitmap, int w, int h) {
		BitmapInfo bitInfo = new BitmapInfo();
		try {
			if (bitmap != null) {
				Bitmap bmp = Bitmap.createScaledBitmap(bitmap, Math.max(1, w), Math.max(1, h), true);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				bitInfo.containerData = out.toByteArray();
				out.close();
				bitInfo.width = bmp.getWidth();
				bitInfo.height = bmp.getHeight();
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<RI.GIB>" + e.toString());
		}
		return bitInfo;
	}
}
