package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

/**
 * Advanced-search settings of a form, stored per form ID.
 */
public class AdvanceSearchInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
}
