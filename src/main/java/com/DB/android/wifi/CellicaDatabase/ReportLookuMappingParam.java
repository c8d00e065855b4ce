package com.DB.android.wifi.CellicaDatabase;

import android.database.Cursor;

import java.util.Vector;

/**
 * Lookup result handed from a control to the report: target control i takes cursor column
 * nVal + i.
 */
public class ReportLookuMappingParam
{
	public Cursor lookupCursor;
	public Vector<String> targetControls;
	public int nVal;

	public ReportLookuMappingParam(Cursor lookupCursor, Vector<String> targetControls, int nVal)
	{
		this.lookupCursor = lookupCursor;
		this.targetControls = targetControls;
		this.nVal = nVal;
	}
}
