package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

//Model with property for events on tab
public class TabEventInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Both macros stay null until assigned, as no constructor sets them.
	 */
	public String OpenMacro;
	public String CloseMacro;
}
