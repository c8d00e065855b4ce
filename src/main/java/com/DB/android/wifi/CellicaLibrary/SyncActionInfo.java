package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

//Model with property for predefined and used defined action for sync server properties
public class SyncActionInfo implements  Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 until assigned, as no constructor sets it.
	 */
	public int SyncOptionType;
}
