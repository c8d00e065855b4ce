/*
 * Serializable description of a control group bound to a data column, with its conditional script
 * and focus and change macros. The constructor stores allowNull twice so that Reset can put
 * AllowNull back to its constructed value after callers change the public field.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

public class NewGroupInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String GroupName;
	public String DataColumn;
	public String ConditionalScript;
	public boolean AllowNull;
	/**
	 * Private copy of the constructed AllowNull, read only by Reset.
	 */
	private boolean OCAllowNull;
	public String GotFocusMacro;
	public String LostFocusMacro;
	public String ChangeValueMacro;
	
	NewGroupInfo(String groupname,String datacolumn,String Script,String GotFocusMacro, String LostFocusMacro,String ChangeValueMacro, boolean allowNull)
	{
		GroupName = groupname;
		DataColumn = datacolumn;
		ConditionalScript = Script;
		AllowNull = allowNull;
		OCAllowNull = allowNull;
		this.GotFocusMacro=GotFocusMacro;
		this.LostFocusMacro=LostFocusMacro;
		this.ChangeValueMacro=ChangeValueMacro;
	}
	public void Reset()
	{
		AllowNull = OCAllowNull;
	}
}
