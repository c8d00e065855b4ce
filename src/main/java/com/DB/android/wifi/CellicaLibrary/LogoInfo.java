package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

/**
 * A logo file received by sync. AbsoluteLogoPath is filled once the file's place is known.
 */
public class LogoInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public short AppLogoType;
	public int LogoID;
	public String LogoName;
	public short LogoFileType;
	public String LogoExtension;
	public String AbsoluteLogoPath;
}
