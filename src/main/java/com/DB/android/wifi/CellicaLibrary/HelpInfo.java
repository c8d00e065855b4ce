package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

/**
 * The help document of a form received by sync: its type, file extension and stored path.
 */
public class HelpInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public short helpType;
	public String extension;
	public String path;
}
