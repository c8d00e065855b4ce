package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Column widths of list boxes, in percent of the list width, per form and control. The whole
 * object is stored as one preference value.
 */
public class ListboxColumnPropertyInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private HashMap<String, int[]> columnWidths = new HashMap<String, int[]>();

	/**
	 * The stored widths when they cover exactly nColumns columns; otherwise an equal split, e.g.
	 * 3 columns give 33 each.
	 */
	public int[] getColumnWidth(int formId, String controlId, int nColumns)
	{
		int[] widths = columnWidths.get(getKey(formId, controlId));
		if(widths != null && widths.length == nColumns)
			return widths;

		widths = new int[nColumns];
		for(int i = 0; i < nColumns; i++)
			widths[i] = 100 / nColumns;
		return widths;
	}

	/**
	 * Stores the widths chosen by the user; null removes them.
	 */
	public void setColumnWidth(int formId, String controlId, int[] widths)
	{
		if(widths == null)
			columnWidths.remove(getKey(formId, controlId));
		else
			columnWidths.put(getKey(formId, controlId), widths);
	}

	private static String getKey(int formId, String controlId)
	{
		return formId + "#" + controlId;
	}
}
