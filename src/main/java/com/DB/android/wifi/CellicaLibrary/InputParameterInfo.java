package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

/**
 * One input parameter (filter) of a report: field, operator, join operator and values. Operator 7
 * carries two values, every other operator one. A value of "?" is asked for at run time.
 */
public class InputParameterInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public short JOP;
	public String FieldName;
	public short Operator;
	public Vector<IPValueInfo> Values;
}
