package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

/**
 * A form-level global variable received by sync. VariableValue starts equal to VariableInitValue.
 */
public class GlobalVariableInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int VariableId;
	public String VariableName;
	public short VariableDataType;
	public String VariableInitValue;
	public String VariableValue;
	public String VaraibleFormName;
}
