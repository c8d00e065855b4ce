/*
 * Callback contract between grid cells and their owner: swip carries a gesture or action code, and
 * gotFocus carries an edge direction or NORMAL_FOCUS, using the constants below.
 */
package com.DB.android.wifi.CellicaDatabase;

interface BKSwipListener 
{
	public static final int UP = 1;
	public static final int DOWN = 2;
	public static final int LEFT = 3;
	public static final int RIGHT = 4;
	public static final int RESIZE = 5;
	public static final int NORMAL_FOCUS = 6;
	public static final int SEARCH_PHONE = 7;
	public static final int SEARCH = 8;
	public static final int CALL =9;
	public static final int EMAIL =10;
	public static final int DOUBLE_TAP = 11;
	public static final int SHOW_DETAILS = 12;
	
	public void swip(int direction,BKGridCell cell);
	public void gotFocus(int direction,BKGridCell cell);
}
