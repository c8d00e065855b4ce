package com.DB.android.wifi.CellicaDatabase;

import android.database.Cursor;

import java.util.Vector;

/**
 * Callbacks from form controls to the form: lookup mapping into the target controls, and the
 * form's mode (1 is navigation).
 */
public interface SearchTextListener
{
	int getMode();

	String getValueFromRecordData(int index);

	/**
	 * Maps row position of lookupCursor into targetControls, target i taking column nVal + i.
	 */
	void mapLookupData(Cursor lookupCursor, Vector<String> targetControls, int position, int nVal);

	/**
	 * Clears targetControls; used when the lookup text is empty.
	 */
	void mapLookupData(Vector<String> targetControls);

	void mapLookupDataAtNavigation(Cursor lookupCursor, Vector<String> targetControls, int nVal);

	void setEmptyLookupAtNavigation(Vector<String> targetControls);
}
