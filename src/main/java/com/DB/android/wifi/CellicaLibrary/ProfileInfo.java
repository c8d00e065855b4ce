/*
 * Plain holder for a profile's ID, name, destination, and its column names and types.
 */
package com.DB.android.wifi.CellicaLibrary;

public class ProfileInfo
{
	public boolean isok;
	public int destination;
	public int ProfileID;
	public String ProfileName;
	public int TotalImageColumns;
	public short[] columnType;
	public String[] ColumnNames;
}
