/*
 * Serializable holder for one tab's controls that stores the given vector and count as passed,
 * without checking the count against the vector's size.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

public class TabInfo implements Serializable
{

	private static final long serialVersionUID = 1L;
	public Vector<ControlInfo> Controls;
	public int noOfControls;
	public int TabID;
	public String Title;

	TabInfo(int no,Vector<ControlInfo> controls)
	{
		this.noOfControls = no;
		Controls =controls;
	}
	
	
}
