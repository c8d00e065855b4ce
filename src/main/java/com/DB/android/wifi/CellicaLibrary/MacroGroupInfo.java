package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

/**
 * The macros attached to one radio group.
 */
public class MacroGroupInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String GroupName;
	public String GotFocusMacro;
	public String LostFocusMacro;
	public String ChangeValueMacro;
}
