/*
 * Callback to start a scan for one button on one form.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.view.View;

interface BarcodeScanListener 
{
	public void startScan(View btn, int formID, int btnID);
}
