package com.DB.android.wifi.CellicaLibrary;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.DB.android.wifi.CellicaDatabase.logHandler;

import java.io.Serializable;
import java.util.Vector;

/**
 * Column widths, alignment indices (0 left, 1 centre, 2 right, 3 none chosen) and text colours of
 * one form grid, one entry per grid column. Settings are kept in the main database, table
 * FormGridSetting, one row per form ID, subform flag and grid key.
 */
public class GridSetting implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TABLE = "FormGridSetting";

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
		GridSetting setting = null;
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = getDatabase();
			cursor = db.rawQuery("SELECT Setting FROM " + TABLE + " WHERE FormID = ? AND IsSubform = ? AND GridKey = ?",
					new String[]{ String.valueOf(formId), isSubform ? "1" : "0", key });
			if(cursor.moveToFirst())
				setting = (GridSetting) CSSUtilities.StringToObject(cursor.getString(0));
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<GS.GGS>" + e.toString());
		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}
		if(setting == null)
			setting = new GridSetting();
		return setting;
	}

	/**
	 * Replaces whatever is stored under the same form ID, subform flag and key.
	 */
	public static void updateGridSetting(int formId, boolean isSubform, String key, GridSetting setting)
	{
		try
		{
			SQLiteDatabase db = getDatabase();
			String[] args = new String[]{ String.valueOf(formId), isSubform ? "1" : "0", key };
			db.delete(TABLE, "FormID = ? AND IsSubform = ? AND GridKey = ?", args);
			ContentValues values = new ContentValues();
			values.put("FormID", formId);
			values.put("IsSubform", isSubform ? 1 : 0);
			values.put("GridKey", key);
			values.put("Setting", CSSUtilities.ObjectToString(setting));
			db.insert(TABLE, null, values);
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<GS.UGS>" + e.toString());
		}
	}

	/**
	 * Drops the settings of every grid of the form.
	 */
	public static void removeGridSetting(int formId)
	{
		try
		{
			getDatabase().delete(TABLE, "FormID = ?", new String[]{ String.valueOf(formId) });
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<GS.RGS>" + e.toString());
		}
	}

	private static SQLiteDatabase getDatabase()
	{
		SQLiteDatabase db = DatabaseHandler.getInstance().getDatabaseForMRA(0);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (FormID INTEGER, IsSubform INTEGER, GridKey TEXT, Setting TEXT)");
		return db;
	}
}
