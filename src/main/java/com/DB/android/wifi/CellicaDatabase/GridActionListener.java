package com.DB.android.wifi.CellicaDatabase;

/**
 * Grid actions passed from a GridView to its host. cell and intdata may be null.
 */
public interface GridActionListener
{
	void gridAction(int Action, GridCell cell, String data, int[] intdata);
}
