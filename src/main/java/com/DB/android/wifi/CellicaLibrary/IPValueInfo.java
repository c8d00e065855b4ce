package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

/**
 * One value of a report input parameter.
 */
public class IPValueInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public short ValueType;
	public String Value;
}
