package com.DB.android.wifi.CellicaDatabase;

import android.view.View;

interface GlobalActionListener {
	public static final int SHOWRICHTEXT=1;	
	/** Interface to perform global action. 
	 * @param args     - GlobalEventArgs
	 */
	Object ExecuteAction(Object Info,GlobalEventArgs args);
	boolean isNavigationMode();
	void ExecuteGlobalAction(View ctrl	,int Action, String Value, String Info, GlobalParameter GlobParam);
}
