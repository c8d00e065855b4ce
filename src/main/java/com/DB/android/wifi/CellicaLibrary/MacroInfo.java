package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

/**
 * One macro: its name and steps.
 */
public class MacroInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String MacroName;
	public short NoOfSteps;
	public Vector<CommandInfo> cmdInfo;
}
