/*
 * Holds one term of a lookup filter: a column, an operator and a value with its type, plus a join
 * operator and a function number. CheckBoxInfo and ComboBoxInfo keep lists of these.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

public class ComboRuntimeInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String ConditionColumn;
	public String ConditionOperator;
	public int FunctionNo;
	public String JoinOperator;
	public String ConditionValue;
	public int ConditionValueType;
	public ComboRuntimeInfo(){
		
	}
	public ComboRuntimeInfo(String ConditionValue,int ConditionValueType){
		this.ConditionValue=ConditionValue;
		this.ConditionValueType=ConditionValueType;
	}
}
