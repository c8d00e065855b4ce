/*
 * Callback invoked to show an image for the given object.
 */
package com.DB.android.wifi.CellicaDatabase;

interface OnImageClickListener {
	void onShowImage(Object colObj);
}
