/*
 * Serializable pair of an event id and the macro name bound to it.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

public class ContainerEventInfo implements Serializable{

	private static final long serialVersionUID = 1L;
public int EventId;
public String MacroName;

}
