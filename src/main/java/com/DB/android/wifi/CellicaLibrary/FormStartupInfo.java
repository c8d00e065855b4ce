/*
 * Plain holder of a form's startup data, covering profile, tabs, groups, columns, size and
 * orientation, plus isok, which starts false.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.util.Vector;

public class FormStartupInfo
{
	public boolean isok=false;
	public int ProfileID;
	public String ProfileName;
	public int noOfTab;
	public int FormId;
	public int MailPermission;
	public TabInfo [] tabInfo;
	public NewGroupInfo [] GroupInfo;
	public Vector<String> UnmappedcolumnNames;
	public Vector<String> Unmappedcolumnvalues;
	public short [] primaryColumns;
	public String [] ColumnNames;
	public short [] columnType;
	public String [] TabTitle;
	public int FormColor;
	public int FormWidth;
	public int FormHeight;
	public String logStr;
	public int Orientation;
	public int destination;	

	/**
	 * Package-private, so only classes in this package can create instances.
	 */
	FormStartupInfo() {}
}
