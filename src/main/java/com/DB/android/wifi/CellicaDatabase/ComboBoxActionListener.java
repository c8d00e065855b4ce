/*
 * Contract through which a combo box reaches its host: row selection, where-clause and value
 * lookups, form state and the current mode.
 */
package com.DB.android.wifi.CellicaDatabase;

interface ComboBoxActionListener
{
	void  itemSelected(int Row);
	String getWhereClause(boolean isForFilter);
	String getValueFromColumnName(String columnName);
	String getValueFromControlId(String controlId);
	boolean isFormContainGrid();
	boolean isSubFormInEditMode();
	String getProfileName();
	void itemSelected(int Row, int RI);
	byte getCurrentMode();
}
