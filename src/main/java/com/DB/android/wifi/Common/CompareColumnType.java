package com.DB.android.wifi.Common;

import com.DB.android.wifi.CellicaDatabase.FormUtility;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;

import java.util.Collections;
import java.util.Vector;

/**
 * Lazily created singleton holding one form profile's column names and type codes. Creation is not
 * synchronized.
 */
public class CompareColumnType {
	
	public static CompareColumnType compareColumnType;
	private Vector<String> columnNames;
	private short[] columnType;

	CompareColumnType () {
	}
	
	public static CompareColumnType getInstance(){
		if(compareColumnType == null){
			compareColumnType = new CompareColumnType();
		}
		return compareColumnType;
	}
	
	/**
	 * Errors are swallowed, so after an exception the lists stay as far as they got.
	 */
	public void initColumnList(String formName){
		try {
			String profileName = DBProfileHandler.getProfileName(formName);
			int destination = DBProfileHandler.getProfileDest(profileName);
			
			columnNames = new Vector<String>();
			Collections.addAll(columnNames,DBProfileHandler.getColumnNames(profileName));
			columnType = DBProfileHandler.getColumnType(profileName,destination);
		}catch(Exception e){}
	}
	
	/**
	 * The type is looked up by the same index as the name. Returns 0 for an unknown column or
	 * before initColumnList has run.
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
