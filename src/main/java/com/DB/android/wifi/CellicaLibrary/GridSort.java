package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Sort order of a grid over one profile: columns in order of precedence, true for ascending.
 */
public class GridSort implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int ProfileId;
	LinkedHashMap<String, Boolean> columnAndSort = new LinkedHashMap<String, Boolean>();

	public GridSort(int profileId)
	{
		ProfileId = profileId;
	}

	public void addSort(String column, boolean asc)
	{
		columnAndSort.put(column, asc);
	}
}
