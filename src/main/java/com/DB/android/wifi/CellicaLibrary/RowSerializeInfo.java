/*
 * Serializable container tying a control ID and its lookup condition query to a list box width and
 * a vector of RowInfo rows.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

public class RowSerializeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int listboxWidth;
	public String controlId;
	public String lookupConditionQuery;
	public Vector<RowInfo> rowInfo;
}
