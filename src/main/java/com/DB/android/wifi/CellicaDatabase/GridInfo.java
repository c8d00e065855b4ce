package com.DB.android.wifi.CellicaDatabase;

import java.io.Serializable;

/**
 * Column widths, alignments and text colours of a grid as the user left them, saved per profile
 * or per form grid. The three arrays are index-aligned over all grid columns.
 */
public class GridInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int[] columnWidths;
	public int[] Alignments;
	public int[] ColumnTextColors;

	public GridInfo(int[] columnWidths, int[] alignments, int[] columnTextColors)
	{
		this.columnWidths = columnWidths;
		this.Alignments = alignments;
		this.ColumnTextColors = columnTextColors;
	}
}
