/*
 * Serializable pairing of a form ID with the vector of profile IDs listed for it.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

public class SyncSpecificProfileInfo implements  Serializable {
	private static final long serialVersionUID = 1L;
	public int FormID;
	public Vector<Integer> SyncSpProfileIds;
}
