/*
 * Serializable print layout with page size, resolution and tag list; the constructor creates an
 * empty tag vector, so callers can add to pTagInfo without a null check.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

public class PrinterInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public float PageWidth;
	public float PageHeight;
	public int NoOfTags;
	public int Dpi;
	public Vector<PrinterTagInfo> pTagInfo;
	
	public PrinterInfo()
	{
		pTagInfo = new Vector<PrinterTagInfo>();
	}
}
