/*
 * Holds shared integer constants for two bitmap restore modes and a search limit of 1024.
 */
package com.DB.android.wifi.ImageEditor;

public class EditorSaveConstants {
	
	public static final int RESTORE_SAVED_BITMAP = 0;
	public static final int RESTORE_PREVIEW_BITMAP = 1;
	public static final short MAX_BM_SEARCH_LIMIT = 1024;

}
