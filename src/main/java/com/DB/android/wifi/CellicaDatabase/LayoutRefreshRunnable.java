/*
 * Requests a layout pass on the screen's v1 view, then invalidates the screen's UI.
 */
package com.DB.android.wifi.CellicaDatabase;

class LayoutRefreshRunnable implements Runnable {
	public void run() {

		screen.v1.requestLayout();
		screen.invalidateUI();

	}

	final FormScreen screen;

	LayoutRefreshRunnable(FormScreen screen) {
		super();
		this.screen = screen;
	}
}
