/*
 * Message receiver whose byte constants 0 to 5 name the ids passed to Message.
 */
package com.DB.android.wifi.CellicaDatabase;

interface ControlListener {

	
	public static byte MAP = 0; 
	public static byte ENABLE = 1;
	public static byte DISABLE = 2;
	public static byte SUBMIT = 3;
	public static byte CLEANUP = 4;
	public static byte EMPTY = 5;
	
	public void Message(byte messageId);

}
