package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

/**
 * Auto-sync interval and options received with the preference settings.
 */
public class AutoSyncInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public short Days;
	public short Hours;
	public short Minutes;
	public boolean InstantSyncOption;
	public boolean IsRefreshAutoNumberColumn;
}
