/*
 * Serializable set of search options: match-mode flags, the search string, the advanced-search
 * operator and data-type mode, and a value array. Uninitialised booleans default to false and
 * AdvanceSearchDataTypeMode to 0.
 */
package com.DB.android.wifi.Common;

import java.io.Serializable;

public class SearchInfo implements Serializable{

	public static final long serialVersionUID = 1L;
	
	public boolean FieldBeginsWith=false;
	public boolean SearchAllFields;
	public boolean datesearchFlag=false;
	public boolean CaseSensitive=false;
	public boolean WholeWordOnly = false;
	public String SearchString;
	public boolean MultipleWordSearch = false;
	public boolean isShowUnSyncRecord;
	public boolean AdvanceSearch = false;
	public int AdvanceSearchDataTypeMode = 0;
	public String AdvanceSearchOperator;
	public String[] JumpValue_1;

}
