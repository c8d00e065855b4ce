/*
 * Serializable description of a text box control that adds to the shared ControlInfo data its data
 * column, content type, alignment, lookup-profile mapping, focus macros and query settings. Every
 * field except serialVersionUID is public and meant to be filled directly, and the constructors
 * set only a few of them.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

public class TextBoxInfo extends ControlInfo implements Serializable
{

	private static final long serialVersionUID = 1L;
	public String DataColumn;
	public short ContentType;
	public String DefaultValue;
	public boolean isReadOnly;
	public short Alignment;
	public short VerticalAlignment;
	public String Prefix;
	public Vector<String> mainProfileControlIDs;
	public Vector<String> lookupProfileFields;
	public int LookupProfileID;
	public int LProfileID;
	public int LNoOfMapingField;
	public String LookupProfile;
	public String LProfile;
	public int LookupProfileDestination;
	public int LProfileDest;
	public String LookupField;
	public boolean isRecordPWD;
	public String RecordPWDFieldName;
	public String GotFocusMacro;
	public String LostFocusMacro;

	public Vector<String> LSourceColumn;
	public Vector<String> LTargetControl;
	public String LQuery;
	public String LColumn;
	public boolean isLFieldMapped;
	public String LVColumn;
	public boolean isHideText;
	public String LookupQuery;
	public String Query;
	public short StorageLocation;
	public String EventList;
	public boolean isSubFormControl;
	public int version;
	public Object subform;
	public int Arg_Int_1;
	public short Arg_Short_1;


	/**
	 * Copies only the ControlInfo part through the superclass constructor, so every text-box field
	 * keeps its Java default (null, 0 or false) until it is assigned.
	 */
	TextBoxInfo(ControlInfo info)
	{
		super(info);
	}

	TextBoxInfo(ControlInfo info,String datacolumn,String defaultvalue, short isreadonly, short contentType,short alignment)
	{
		super(info);
		this.DataColumn =datacolumn;
		this.DefaultValue = defaultvalue;
		// Only the value 1 marks the box read-only, so 0, 2 or -1 all leave it editable.
		// VerticalAlignment and the lookup fields are not set here.
		if(isreadonly == 1)
			this.isReadOnly =true;
		else
			this.isReadOnly =false;
		this.ContentType = contentType;
		this.Alignment =alignment;
	}
}
