package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

/**
 * Caption control settings. Alignment and Caption are part of stored form blobs, so their names
 * and types must stay as they are.
 */
public class LabelInfo extends ControlInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public short Alignment;
	public String Caption;
	public short VerticalAlignment;
	/**
	 * 0 (transparent) unless the control's extension block carries a colour.
	 */
	public int BackgroundColor;
	/**
	 * Report labels only; 3 means the label shows StrTimeStamp.
	 */
	public short ContentType;
	public String StrTimeStamp;
	public byte Version;

	public LabelInfo(ControlInfo info, short alignment, String caption)
	{
		super(info);
		this.Alignment = alignment;
		this.Caption = caption;
	}
}
