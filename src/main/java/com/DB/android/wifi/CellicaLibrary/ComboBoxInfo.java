/*
 * Describes one combo box control: its bound column, its macros, its navigation flags, and where
 * its items come from. Items come either from a fixed list or from a lookup into another profile
 * with an optional filter condition.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

public class ComboBoxInfo extends ControlInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Both flags start true; setNavigation writes the same value to both.
	 */
	public boolean Navingation=true;
	public boolean FromDesktopNavigation=true;
	public String DataColumn;
	public short SourceType;
	public boolean isAllowItemEdit;
	public boolean isDisabled;
	public String DefaultValue;
	public int noOfItem;
	public String[] Items;
	public int LookupProfileID;
	public String LookupColumn;
	public String ViewColumn;
	public short ComboRuntimeview;
	public String ConditionColumn;
	public String ConditionOperator;
	public String ConditionValue;
	public short ConditionValueType;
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
	public boolean isLFieldMapped;
	/**
	 * Passes on only the shared ControlInfo data, so every field here except the two navigation
	 * flags keeps its default.
	 */
	public ComboBoxInfo(ControlInfo info) {	
		
		super(info);
	}
	
	ComboBoxInfo(ControlInfo info,String datacolumn,short isallowitemedit,short sourcetype,short isdisabled,String defaultvalue,short noofitem,String []items,int lookprofileid,String lookcolumn,String viewcolumn,short ComboRuntimeview,String ConditionColumn,String ConditionOperator,String ConditionValue,short ConditionValueType) {
		super(info);
			DataColumn=datacolumn;
			SourceType=sourcetype;
			if(isallowitemedit==1)
			{
				isAllowItemEdit=true;
			}
			else
			{
				isAllowItemEdit=false;
			}
			if(isdisabled==1)
			{
				isDisabled=true;
			}
			else
			{
				isDisabled=false;
			}
			// Source type 1 keeps the fixed item list; any other value keeps only the lookup and
			// condition arguments. For example, source type 2 leaves Items null and noOfItem 0,
			// and source type 1 leaves LookupProfileID at 0.
			if(sourcetype==1)////Combo
			{
				DefaultValue=defaultvalue;	
				noOfItem=noofitem;
				Items=items;				
			}
			else///table or Query
			{
				LookupProfileID=lookprofileid;
				LookupColumn=lookcolumn;
				ViewColumn=viewcolumn;
				this.ComboRuntimeview=ComboRuntimeview;	
				this.ConditionColumn=ConditionColumn;
				this.ConditionOperator=ConditionOperator;
				this.ConditionValue=ConditionValue;
				this.ConditionValueType=ConditionValueType;
			}		
	}
	
	public void setNavigation(boolean value){
		FromDesktopNavigation=value;
		Navingation=value;
	}
	public boolean isAttachedColumn(){
		// Index is inherited from ControlInfo; only -1 means no column is attached, so any other
		// value, including other negatives, returns true.
		if(Index == -1)
			return false;
		return true;
		
	}
}
