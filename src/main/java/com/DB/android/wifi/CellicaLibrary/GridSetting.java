package com.DB.android.wifi.CellicaLibrary;

import com.DB.android.wifi.CellicaDatabase.logHandler;

import java.io.Serializable;
import java.util.Vector;

/**
 * Column widths, alignment indices (0 left, 1 centre, 2 right, 3 none chosen) and text colours of
 * one form grid, one entry per grid column. Settings are kept serialised in the table FormGridInfo
 * (DBProfileHandler.storeFormGridInfo), one row per form ID, subform flag and grid key.
 */
public class GridSetting implements Serializable
{
	private static final long serialVersionUID = 1L;

	public Vector<Integer> ColumnWidths;
	public Vector<Integer> ColumnAlignments;
	public Vector<Integer> ColumnTextColors;

	public static GridSetting prepare(Vector<Integer> columnWidths, Vector<Integer> columnAlignments, Vector<Integer> columnTextColors)
	{
		GridSetting setting = new GridSetting();
		setting.ColumnWidths = columnWidths;
		setting.ColumnAlignments = columnAlignments;
		setting.ColumnTextColors = columnTextColors;
		return setting;
	}

	/**
	 * True when all three lists are present, not empty and of one size. A grid synced without
	 * per-column alignment and colour (form version 20 or lower) has none.
	 */
	public boolean hasCompactible()
	{
		if(ColumnWidths == null || ColumnAlignments == null || ColumnTextColors == null)
			return false;
		int size = ColumnWidths.size();
		return size > 0 && ColumnAlignments.size() == size && ColumnTextColors.size() == size;
	}

	/**
	 * Never returns null: with nothing stored, or on an error, an empty setting comes back and
	 * hasCompactible is false.
	 */
	public static GridSetting getGridSetting(int formId, boolean isSubform, String key)
	{
		Object setting = CSSUtilities.StringToObject(DBProfileHandler.getFormGridInfoString(getGridName(isSubform, key), formId));
		if(setting instanceof GridSetting)
			return (GridSetting) setting;
		return new GridSetting();
	}

	/**
	 * Replaces whatever is stored under the same form ID, subform flag and key.
	 */
	public static void updateGridSetting(int formId, boolean isSubform, String key, GridSetting setting)
	{
		DBProfileHandler.storeFormGridInfo(getGridName(isSubform, key), formId, CSSUtilities.ObjectToString(setting));
	}

	/**
	 * Drops the settings of every grid of the form.
	 */
	public static void removeGridSetting(int formId)
	{
		try
		{
			DatabaseHandler.getInstance().getDatabaseForMRA(0).delete("FormGridInfo", "FormID = ?", new String[]{ String.valueOf(formId) });
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<GS.RGS>" + e.toString());
		}
	}

	/** The FormGridInfo name of a grid's setting, apart from the names of saved report grids. */
	private static String getGridName(boolean isSubform, String key)
	{
		return "GridSetting:" + (isSubform ? "1:" : "0:") + key;
	}
}
