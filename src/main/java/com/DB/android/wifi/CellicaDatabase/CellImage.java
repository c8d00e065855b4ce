/*
 * A serializable wrapper that stores a bitmap as JPEG bytes, at the image quality from
 * SyncSettings, and decodes them back on request. A null bitmap leaves bytedata null, and
 * getBitmap then returns null, as it does when decoding fails.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.DB.android.wifi.CellicaLibrary.SyncSettings;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public class CellImage implements Serializable  
{
	private static final long serialVersionUID = 1L;
	public byte[] bytedata;

	public CellImage(Bitmap bmp) 
	{
		if ( bmp != null )
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG,SyncSettings.getInstance().getImageQuality(), out);
			bytedata = out.toByteArray();
		}
	}
	
	public Bitmap getBitmap() 
	{
		Bitmap bitmap = null;
		if ( bytedata != null )
		{
			try 
			{
				bitmap =BitmapFactory.decodeByteArray(bytedata,0,bytedata.length);
			}
			catch (Exception e2) 
			{}
		}
		return bitmap;
	}
}
