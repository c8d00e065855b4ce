/*
 * Extends the common control attributes with a date/time field's data column, disabled state,
 * format codes, default value, lookup mapping settings and macro names.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

public class DateTimeInfo extends ControlInfo implements Serializable{

	private static final long serialVersionUID = 1L;

DateTimeInfo(ControlInfo _DefaultAttri){
	super(_DefaultAttri);
}

DateTimeInfo(ControlInfo _DefaultAttri, String _DateF_DColumnName, short _DateF_isDisabled, short _DateF_DateFormat, String _DateF_DfltValue){
	super(_DefaultAttri);

	this.DataColumn    = _DateF_DColumnName;
	
	// isDisabled is true only for the value 1.
	if(_DateF_isDisabled==1)
		this.isDisabled = true;
	else
		this.isDisabled = false;

	this.DateTimeFormat = _DateF_DateFormat;
	this.DefaultValue   = _DateF_DfltValue; 
}

/**
 * Maps a format index from 0 to 8 through a fixed table, so 0 gives 5 and 8 gives 4; any other
 * index returns 1.
 */
public short getNewDateFormat(int _Format)
{
	short EditFormat = 1;
	try{
		short DataTimeFormat[] = {5,6,3,7,8,2,0,1,4};
		
		if(_Format >= 0 && _Format <=8)
			EditFormat = DataTimeFormat[_Format];
				
	}catch(Exception e){
		
	}
	return EditFormat;
}	

public String  DataColumn;
public boolean isDisabled;
public short  DateTimeFormat;
public short  ViewingDateFormat;
public String DefaultValue;
public boolean Navingation;

public boolean isLFieldMapped;
public String LProfile;
public int    LProfileID,version;
public String LQuery;
public Vector<String> LSourceColumn;
public Vector<String> LTargetControl;
public String LColumn;
public String LVColumn;
public int LNoOfMapingField;
public int LProfileDest;
public String ChangeValueMacro,GotFocusMacro,LostFocusMacro;
                  

}
