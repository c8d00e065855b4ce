/*
 * Serializable row reference pairing RID and RS with an optional lookup value and a selection flag
 * that starts false. The three constructors set nothing, the two ints, or all three values.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

public class RowInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int RID;
	public int RS;
	public String lookupValue;
	public boolean isSelected = false;
	
	public RowInfo(){
		
	}
	
	public RowInfo(int rId, int rSrc)
	{
		RID = rId;
		RS = rSrc;
	}
	
	public RowInfo(int rId, int rSrc, String lookupValue)
	{
		RID = rId;
		RS = rSrc;
		this.lookupValue = lookupValue;
	}
}
