/*
 * Decodes an image from a content URI even when the image data does not begin at byte 0. It reads
 * the first 2 KB, searches them for each marker in imgFormats, and reopens the stream to decode
 * from every match until BitmapFactory returns a bitmap. It returns null if nothing decodes or any
 * error occurs.
 */
package com.DB.android.wifi.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class BmpScalingUtils {
	
	public static Bitmap getBMPImage(Context context, Uri photoUri) {
		
		Bitmap bitmap = null;
		String[] imgFormats = new String[] {"BM", "PNG", "GIF", "\u00ff\u00d8"} ;
		
		try {
			
			InputStream fin = context.getContentResolver().openInputStream(photoUri);
			String sByteData;
			byte[] buffer = new byte[2048]; // read 2KB data
			
			int _read;
			try {
				_read = fin.read(buffer);
			} finally {
				fin.close();
			}
			
			if(_read != -1){
				
				for(String imgFormat : imgFormats) {
					
					int _offset = 0;
					
					// ISO-8859-1 maps each byte to one char, so string offsets equal the byte
					// counts passed to skip.
					sByteData = new String(buffer,"ISO-8859-1");
					
					while(sByteData.indexOf(imgFormat) != -1){
						_offset = sByteData.indexOf(imgFormat);
						InputStream fins = context.getContentResolver().openInputStream(photoUri);
						try {
							// For the PNG marker, decoding starts one byte before the match.
							fins.skip( (imgFormat.equalsIgnoreCase("PNG")) ? _offset-1 : _offset);
							BitmapFactory.Options option = new BitmapFactory.Options();
							
							bitmap = BitmapFactory.decodeStream(fins, null, option);
						} finally {
							fins.close();
						}
						
						if(bitmap != null) {
							return bitmap;
						}
						// Overwrites the match just tried, so the next indexOf finds a later
						// occurrence.
						sByteData = sByteData.replaceFirst(imgFormat, imgFormat.length() == 3 ? "ACC" : "AC");
					}
				}
			}
			
		} catch (Exception e) {
			Logger.e("BMP_PRS", e);
		}
		return null;
	}
}
