/*
 * Describes a control whose value comes from a formula, optionally bound to a data column and
 * optionally read-only.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

public class ConditionalInfo extends ControlInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String Formula;
	public boolean isDataColumn;
	public String DataColumn;
	public boolean isReadOnly;
	
	ConditionalInfo(ControlInfo info,String formula,short isdatacolumn,String datacolumn,boolean readonly) {
		super(info);
			Formula=formula;
			// Only exactly 1 marks the control as bound to a column.
			if(isdatacolumn==1)
			{
				isDataColumn=true;
			}
			else
			{
				isDataColumn=false;
			}
			DataColumn=datacolumn;
			isReadOnly=readonly;
	}

}
