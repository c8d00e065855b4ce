package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

/**
 * List box control settings. SourceType 1 takes the fixed Items; 2 takes a lookup profile with
 * its view columns and optional conditions.
 */
public class ListBoxInfo extends ControlInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String DataColumn;
	public boolean isDisabled;
	public short SourceType;
	public boolean IsSingleChoise;
	/**
	 * Separates the chosen values of a multi-choice list.
	 */
	public String Delimiter;
	public String DefaultValue;
	public Vector<String> Items;
	public int LookupProfileID;
	public String LookupColumn;
	public short nViewColumn;
	public Vector<String> ViewColumn;
	public boolean IsLookupCondition;
	public String ConditionColumn;
	public String ConditionOperator;
	public short ConditionValueType;
	public String ConditionValue;
	public short ComboRuntimeview;
	public Vector<ComboRuntimeInfo> LookupConditionInfo;
	public String GotFocusMacro;
	public String LostFocusMacro;
	public String ChangeValueMacro;
	public byte version;
	public byte VersionCode;

	public boolean isLFieldMapped;
	public int LProfileID;
	public String LProfile;
	public int LProfileDest;
	public String LColumn;
	public String LVColumn;
	public String LQuery;
	public int LNoOfMapingField;
	public Vector<String> LSourceColumn;
	public Vector<String> LTargetControl;

	/**
	 * Fills only the ControlInfo part.
	 */
	public ListBoxInfo(ControlInfo info)
	{
		super(info);
	}
}
