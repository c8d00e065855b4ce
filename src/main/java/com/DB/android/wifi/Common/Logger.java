/*
 * Static shortcuts that forward error and message logging to the logHandler singleton; l and el
 * both append a plain entry.
 */
package com.DB.android.wifi.Common;

import com.DB.android.wifi.CellicaDatabase.logHandler;

public class Logger {
	
	public static void e(String error , Exception e) {
		logHandler.getInstance().appendErrorLog(error, e);
	}
	
	public static void l(String msg) {
		logHandler.getInstance().appendLogEntry(msg);
	}
	
	public static void el(String msg) {
		logHandler.getInstance().appendLogEntry(msg);
	}
}
