package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

/**
 * Tells the image screen what to open: profile, destination, column and content type.
 */
public class ImageOpenInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String profileName;
	public int destination;
	public String ImageColumnName;
	public int TotalImageColumn;
	public int ContentType;
	public int Version;
	public boolean isUsedControl;
	/**
	 * Empty, not null, when the image is not inside a subform.
	 */
	public String SubformControlName = "";
}
