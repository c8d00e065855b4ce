/*
 * Plain holder for image bytes together with a float width and height.
 */
package com.DB.android.wifi.CellicaDatabase;

class BitmapInfo 
{

	byte[] containerData;
	float height;
	float width;
	
	public BitmapInfo() 
	{
	}
}
