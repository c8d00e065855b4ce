package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

/**
 * Grid control settings. FormID, GridIndex, isMainFormGrid, noOfColumns, ColumnWidths, Columns
 * and Headers are part of stored form blobs, so their names and types must stay as they are.
 * Columns, Headers and the per-column lists are index-aligned.
 */
public class GridInfo extends ControlInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * The form ID for a form grid, the report ID for a report grid.
	 */
	public int FormID;
	public int GridIndex;
	public boolean isMainFormGrid;
	public short noOfColumns;
	public Vector<Integer> ColumnWidths;
	public Vector<String> Columns;
	public Vector<String> Headers;
	public Vector<Integer> ColumnAlignments;
	public Vector<Integer> ColumnTextColors;
	public Vector<String> UncheckedValue;
	public Vector<String> CheckedValue;
	public boolean IsShowIndex;
	public String OnRecordSelection;

	/**
	 * Starts with every list empty, ready to be filled column by column.
	 */
	public GridInfo(ControlInfo info, int formId)
	{
		super(info);
		FormID = formId;
		ColumnWidths = new Vector<Integer>();
		Columns = new Vector<String>();
		Headers = new Vector<String>();
		ColumnAlignments = new Vector<Integer>();
		ColumnTextColors = new Vector<Integer>();
		UncheckedValue = new Vector<String>();
		CheckedValue = new Vector<String>();
	}

	/**
	 * Report grid: the given lists are kept; the other lists start empty.
	 */
	public GridInfo(ControlInfo info, short noOfColumns, Vector<String> columns, Vector<String> headers, Vector<Integer> columnWidths, int reportId)
	{
		this(info, reportId);
		this.noOfColumns = noOfColumns;
		Columns = columns;
		Headers = headers;
		ColumnWidths = columnWidths;
	}
}
