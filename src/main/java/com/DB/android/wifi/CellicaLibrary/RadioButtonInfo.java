/*
 * Radio button control extending ControlInfo with caption, group, checked state, macros, data
 * column and internal rect and mark values.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

public class RadioButtonInfo extends ControlInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String Caption;
	public String GroupName;
	public boolean State;
	public String GotFocusMacro;
	public String LostFocusMacro;
	public String ChangeValueMacro;
	//Internal Use
	public int rectDword;
	public int markDword;
	public boolean isDisabled;
	public String DataColumn;

	/**
	 * The caller passes short flags and only 1 maps to true: state 1 checks the button and any
	 * other value leaves it unchecked, and isdisabled works the same way.
	 */
	RadioButtonInfo(ControlInfo info,String caption,String groupname,short state,short isdisabled,int rectdword,int markdword)
	{
		super(info);
		Caption = caption;
		GroupName = groupname;
		if(state == 1)
			State = true;
		else
			State = false;
		if(isdisabled == 1)
			isDisabled = true;
		else
			isDisabled = false;
		
		rectDword = rectdword;
		markDword = markdword;
	}
	/**
	 * Copies only the base ControlInfo; every radio button field keeps its Java default.
	 */
	public RadioButtonInfo(ControlInfo info) {
		super(info);
	}
}
