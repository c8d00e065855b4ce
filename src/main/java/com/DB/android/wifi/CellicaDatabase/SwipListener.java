/*
 * Integer direction and mode constants, plus two callbacks that each receive a mode and a
 * GridCell.
 */
package com.DB.android.wifi.CellicaDatabase;

interface SwipListener {	
	/**Direction Constants*/
	int UP=1,DOWN=2,LEFT=3,RIGHT=4;	
	/**Swip mode constants*/ 
	int RESIZE=5,NORMAL_FOCUS=6,SEARCH_PHONE=7,SEARCH=8,CALL=9,EMAIL=10,DOUBLE_TAP=11,SHOW_DETAILS=12;
	void swip(int gcMode,GridCell gc);
	void gotFocus(int gcMode,GridCell gc);
}
