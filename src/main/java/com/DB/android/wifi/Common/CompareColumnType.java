/*
 * Holds one shared lookup from a form's column names to their data types. initColumnList fills it
 * from the form's DB profile, and getColumnType reads it.
 */
package com.DB.android.wifi.Common;

import com.DB.android.wifi.CellicaDatabase.FormUtility;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;

import java.util.Collections;
import java.util.Vector;

public class CompareColumnType {
	
	public static CompareColumnType compareColumnType;
	private Vector<String> columnNames;
	private short[] columnType;

	CompareColumnType () {
	}
	
	/**
	 * Creates the shared instance lazily on the first call; later calls return that same object.
	 */
	public static CompareColumnType getInstance(){
		if(compareColumnType == null){
			compareColumnType = new CompareColumnType();
		}
		return compareColumnType;
	}
	
	/**
	 * Errors are swallowed, so after an exception both lists keep their previous contents.
	 */
	public void initColumnList(String formName){
		try {
			String profileName = DBProfileHandler.getProfileName(formName);
			int destination = DBProfileHandler.getProfileDest(profileName);
			
			Vector<String> names = new Vector<String>();
			Collections.addAll(names,DBProfileHandler.getColumnNames(profileName));
			short[] types = DBProfileHandler.getColumnType(profileName,destination);
			// Both fields are assigned only after both lookups succeed, so names and types always
			// come from the same profile.
			columnNames = names;
			columnType = types;
		}catch(Exception e){}
	}
	
	/**
	 * Finds the name's index in columnNames and converts the type at that index; for names [ID,
	 * Name], looking up Name uses columnType[1]. It returns 0 for an unknown name, before any
	 * successful initColumnList, or when the type array is shorter.
	 */
	public byte getColumnType(String columnName) {
		try {
			int colIdx = columnNames.indexOf(columnName);
			if(colIdx != -1) {
				return FormUtility.getDataType(columnType[colIdx]);
			}
		} catch (Exception e) {
			
		}
		return 0;
	}
	
}
