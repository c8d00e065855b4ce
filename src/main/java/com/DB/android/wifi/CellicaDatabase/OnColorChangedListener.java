/*
 * Callback that receives a newly chosen color as an int.
 */
package com.DB.android.wifi.CellicaDatabase;

public interface OnColorChangedListener
{
	void colorChanged(int Color);
}
