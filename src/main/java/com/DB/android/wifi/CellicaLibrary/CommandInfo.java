/*
 * Describes one form or macro command: CommandID selects the kind, and the remaining fields carry
 * its arguments, such as a target control, property, value source, form to open, where clause or
 * conditions.
 */
package com.DB.android.wifi.CellicaLibrary;

import android.widget.BaseAdapter;

import java.io.Serializable;
import java.util.Vector;

public class CommandInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final short OPEN_FORM_FIXED =0;
	public static final short OPEN_FORM_CONTROL =1;
	public static final short OPEN_FORM_COLUMN =2;
	public static final short OPEN_FORM_GLOBAL =3;
	public int CommandID;
	public String ControlID;
	public int IntValue;
	/**
	 * BaseAdapter does not implement Serializable, so serializing this object throws
	 * NotSerializableException unless this field is null.
	 */
	public BaseAdapter adapter;
	// fixed value, control value ,database value
	public short SourceValueType;
	public String Value;
	public short PropertyID;
	public boolean BoolValue;	
	public int index;	// layout (absolutelayout) or  Routine/macro (list index)
	public String DestinationName;
	// Open FORM Values
	public short ListType;
	public String WhereClause="";
	public short DestinationType;
	public String[] List;
	/**
	 * Starts empty rather than null, so conditions can be added without a null check.
	 */
	public Vector<ConditionInfo> conditionInfo=new Vector<ConditionInfo>();
	public String Condition;	
	public String truePartValue;
	public String falsePartValue;
	public boolean isSkip;
	public short SkipType;
	// For Expression
	public short exprType;
}
