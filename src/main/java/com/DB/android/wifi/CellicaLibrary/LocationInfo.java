package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

/**
 * GPS location control settings. Location_Field picks which part of the location the control
 * holds.
 */
public class LocationInfo extends ControlInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String DataColumn;
	public boolean isReadOnly;
	public short Location_Field;
	/**
	 * AutoUpdate can change at run time; FromDesktopAutoUpdate keeps the value the form was
	 * synced with, so a reset can restore it.
	 */
	public short AutoUpdate;
	public short FromDesktopAutoUpdate;
	public String GotFocusMacro;
	public String LostFocusMacro;
	public byte version;

	public boolean isLFieldMapped;
	public int LProfileID;
	public String LProfile;
	public int LProfileDest;
	public String LColumn;
	public String LVColumn;
	public String LQuery;
	public int LNoOfMapingField;
	public Vector<String> LSourceColumn;
	public Vector<String> LTargetControl;

	/**
	 * Fills only the ControlInfo part.
	 */
	public LocationInfo(ControlInfo info)
	{
		super(info);
	}

	public LocationInfo(ControlInfo info, String datacolumn, short locationField, boolean readonly)
	{
		super(info);
		DataColumn = datacolumn;
		Location_Field = locationField;
		isReadOnly = readonly;
	}

	/**
	 * Sets both the current and the synced auto-update value.
	 */
	public void setAutoUpdate(short autoUpdate)
	{
		FromDesktopAutoUpdate = autoUpdate;
		AutoUpdate = autoUpdate;
	}
}
