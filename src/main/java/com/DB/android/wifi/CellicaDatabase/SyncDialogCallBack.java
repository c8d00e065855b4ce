/*
 * Single callback that SyncDialog invokes when it closes its progress dialog.
 */
package com.DB.android.wifi.CellicaDatabase;

interface SyncDialogCallBack {
	void onSyncFinish();
}
