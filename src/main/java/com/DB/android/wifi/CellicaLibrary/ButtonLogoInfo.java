package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

/**
 * Logo settings of an image button, stored inside ButtonInfo.
 */
public class ButtonLogoInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public byte ImageQuality;
	public byte ImagePosition;
	public String LogoName;
}
