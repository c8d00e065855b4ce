/*
 * Holds the settings of one checkbox control on top of the shared ControlInfo data, and is
 * Serializable along with it. The constructor fills the caption, bound column, default, checked
 * and unchecked values, disabled flag and two int words. The macro, lookup and version fields keep
 * their Java defaults after construction.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

public class CheckBoxInfo extends ControlInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	public String Caption;
	public String DataColumn;
	public String DefaultValue;
	public String CheckedValue;
	public String UncheckedValue;

	public boolean isDisabled;
	public int rectDword;
	public int markDword;
	public boolean isLFieldMapped;
	public String GotFocusMacro;
	public String LostFocusMacro;
	public String ChangeValueMacro;
	public int LProfileID;
	public String LProfile;
	public int LProfileDest;
	public String LColumn;
	public String LQuery;
	public int LNoOfMapingField;
	public String LVColumn;
	public Vector<String> LSourceColumn;
	public Vector<String> LTargetControl;
	public Vector<ComboRuntimeInfo> LookupConditionInfo;
	public int version;	

	CheckBoxInfo(ControlInfo info,String datacolumn,String Caption,String defaultvalue,String checkedvalue,String uncheckedvalue,short isdisabled,int rectdword,int markdword) {
		super(info);
		this.Caption=Caption;
		DataColumn=datacolumn;		
		DefaultValue=defaultvalue;
		CheckedValue=checkedvalue;
		UncheckedValue=uncheckedvalue;
		// Only exactly 1 disables the box; 0, 2 or -1 leave it enabled.
		if(isdisabled==1)
		{
			isDisabled=true;
		}
		else
		{
			isDisabled=false;
		}
		rectDword=rectdword;
		markDword=markdword;		

	}

}
