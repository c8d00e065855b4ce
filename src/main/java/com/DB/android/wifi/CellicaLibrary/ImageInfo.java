package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

/**
 * Image control settings. ContentType 1 shows a logo (logoName) instead of column data.
 */
public class ImageInfo extends ControlInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String DataColumn;
	public byte ContentType;
	public String logoName;
	public boolean showBorder;
	public byte Version;

	/**
	 * Fills only the ControlInfo part.
	 */
	public ImageInfo(ControlInfo info)
	{
		super(info);
	}

	/**
	 * The report stream carries the content type as a short; only its low byte is kept.
	 */
	public ImageInfo(ControlInfo info, String dataColumn, short contentType)
	{
		super(info);
		DataColumn = dataColumn;
		ContentType = (byte) contentType;
	}
}
