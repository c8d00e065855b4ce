package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

/**
 * Chart control settings. graphType 1 bar, 2 pie, 3 line, 4 line with points, 5 stacked bar,
 * 6 clustered bar. Types 1, 3 and 4 compare one column (cmprColumn), 5 and 6 several
 * (cmprColumns).
 */
public class GraphInfo extends ControlInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public short graphType;
	public String xColumn;
	public String yColumn;
	public String cmprColumn;
	public Vector<String> cmprColumns = new Vector<String>();

	/**
	 * Fills only the ControlInfo part; cmprColumns starts empty.
	 */
	public GraphInfo(ControlInfo info)
	{
		super(info);
	}

	/**
	 * Called once every compare column of a type 5 or 6 chart has been read; cmprColumns is then
	 * complete as it stands, so there is nothing left to do.
	 */
	public void RecComplete()
	{
	}
}
