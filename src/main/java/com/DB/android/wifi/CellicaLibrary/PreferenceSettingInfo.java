/*
 * Serializable preference bundle with startup form, sync mode, password, view and nested auto-sync
 * settings; the strings default to empty and PreferenceView to 2.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

//Model with different preference settings
public class PreferenceSettingInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String StartupForm = "";
	public short SyncMode;
	public String PreferencePassword = "";
	public short PreferenceView = 2;
	public AutoSyncInfo autoSyncInfo;
}
