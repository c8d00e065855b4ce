package com.DB.android.wifi.CellicaDatabase;

import android.os.Bundle;

// Creates the form's controls off the UI thread and waits until the form signals it may proceed.
class ControlsLoadThread extends Thread
{
	public void run() {
		try {
			// Cleared before createControls so an earlier true cannot skip the wait.
			screen.proceed = false;
			screen.createControls();

			while (screen.proceed == false) {
				sleep(12);
			}

		} catch (Exception e) {
			screen.Log("<FS.PRS_THRD>" + e.toString());
		}

		// we send the message that the data loading finished from here.
		android.os.Message msg = new android.os.Message();

		Bundle bd = new Bundle();

		bd.putString("msg", "finish");

		msg.setData(bd);

		screen.StartupHandler.sendMessage(msg);
	}

	final FormScreen screen;

	ControlsLoadThread(FormScreen screen) {
		super();
		this.screen = screen;
	}
}
