package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

/**
 * All macros of one form: the macro list with its names, the radio-group macros, and the names of
 * the form-level event macros.
 */
public class Macro implements Serializable
{
	private static final long serialVersionUID = 1L;
	public Vector<MacroInfo> macroInfo;
	public Vector<String> MacroNames;
	public Vector<MacroGroupInfo> mGroupInfo;
	public boolean isExistLocationMacro;
	public String onRecordDisplay;
	public String onLeaveRecord;
	public String onStartup;
	public String onRotate;
}
