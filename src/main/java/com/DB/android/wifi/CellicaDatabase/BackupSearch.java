/*
 * Single-method callback that implementers use to switch back to normal mode.
 */
package com.DB.android.wifi.CellicaDatabase;

interface BackupSearch 
{
	public void openAsNomralMode();
}
