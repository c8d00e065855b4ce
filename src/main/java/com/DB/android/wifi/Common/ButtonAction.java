/*
 * String labels naming the sync and tab-navigation button actions.
 */
package com.DB.android.wifi.Common;

public interface ButtonAction {
	String SYNC = "Sync";
	String NEXT_TAB = "Next Tab";
	String PREV_TAB = "Previous Tab";
	String FIRST_TAB = "First Tab";
	String LAST_TAB = "Last Tab";
}
