package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

/**
 * Formula control settings. isDataColumn, isReadOnly, DataColumn and Formula are part of stored
 * form blobs, so their names and types must stay as they are.
 */
public class FormulaInfo extends ControlInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public boolean isDataColumn;
	public boolean isReadOnly;
	public String DataColumn;
	public String Formula;
	public String GotFocusMacro;
	public String LostFocusMacro;
	public byte version;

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
	public FormulaInfo(ControlInfo info)
	{
		super(info);
	}

	/**
	 * Only isdatacolumn == 1 sets isDataColumn. DataColumn is stored either way.
	 */
	public FormulaInfo(ControlInfo info, String formula, short isdatacolumn, String datacolumn, boolean readonly)
	{
		super(info);
		Formula = formula;
		if(isdatacolumn == 1)
			isDataColumn = true;
		else
			isDataColumn = false;
		DataColumn = datacolumn;
		isReadOnly = readonly;
	}
}
