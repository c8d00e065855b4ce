package com.DB.android.wifi.CellicaDatabase;

import com.DB.android.wifi.CellicaLibrary.NewGroupInfo;

/** Contains utility routines for form controls data processing. */
public class FormUtility {

	public static final byte TEXT   = 0;
	public static final byte NUM    = 1;
	public static final byte DATE   = 2;
	public static final byte TIME   = 3;
	public static final byte DATE_TIME = 4;
	
	/** Check if the given sq datatype is numeric or not*/
	public static boolean IsNumericDataType(short DataType)
	{
		switch (DataType)
		{
		case java.sql.Types.TINYINT:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.FLOAT:
		case java.sql.Types.INTEGER:
		case java.sql.Types.NUMERIC:
		case java.sql.Types.REAL:
		case java.sql.Types.SMALLINT:
			return true;
		default:
			return false;
		}
	}

	/** Checks if the specified datatype is boolean or not. */
	public static boolean IsBoolean(short DataType)
	{
		switch (DataType)
		{
		case java.sql.Types.BIT:
			return true;
		default:
			return false;
		}
	}

	/** Checks if the specified datatype is Integer or not. */
	public static boolean isInteger(int sqlType) {
        switch (sqlType) {
            case java.sql.Types.SMALLINT:
            case java.sql.Types.INTEGER:
            case java.sql.Types.TINYINT:
                return true;
        }
        return false;
    }

	/** Checks if the specified datatype is decimal or not. */
	public static boolean isDecimal(int sqlType)
	{
		switch (sqlType)
		{
		case java.sql.Types.DECIMAL:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.FLOAT:
		case java.sql.Types.NUMERIC:
		case java.sql.Types.REAL:
			return true;
		}
		return false;
	}

	/** Gets the sq datatype from the sq type */
	public static byte getDataType(int sqlType)
	{
		switch (sqlType)
		{
		case 11:
		case 15:
		case java.sql.Types.TIMESTAMP:
			return FormUtility.DATE_TIME;
		case 9:
			return FormUtility.DATE;
		case 10:
			return FormUtility.TIME;
		case java.sql.Types.DOUBLE:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.NUMERIC:
		case java.sql.Types.REAL:
		case java.sql.Types.FLOAT:
		case java.sql.Types.INTEGER:
		case java.sql.Types.SMALLINT:
		case java.sql.Types.TINYINT:
			return FormUtility.NUM;
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
		case -15:/*Nchar*/
			return FormUtility.TEXT;
		default:
			return FormUtility.TEXT;
		}

	}
	
	/** Gets the Sync Type ID associated with the given control*/
	public static byte getControlType(Object Control)
	{
		byte retVal = 0;
		try
		{
			if (Control instanceof FormLabel)
				return 1;
			else if (Control instanceof FormTextBox)
				return 2;
			else if (Control instanceof FormButton)
				return 5;
			else if (Control instanceof FormComboBox)
				return 4;
			else if (Control instanceof FormDateTime)
				return 6;
			else if (Control instanceof FormFormula)
				return 8;
			else if (Control instanceof FormRadioButton)
				return 7;
			else if (Control instanceof FormCheckBox)
				return 3;
			else if (Control instanceof FormImage)
				return 13;
			else if (Control instanceof FormContainer)
				return 14;
			else if (Control instanceof FormListBox)
				return 18;
			else if (Control instanceof SubForm)
				return 10;
			else if (Control instanceof FormLocation)
				return 12;
			else if (Control instanceof GridView)
				return 11;
            else if (Control instanceof NewGroupInfo)
                return 7;
			else if (Control instanceof FormWebView)
				return -1;
		}
		catch (Exception ex)
		{
		}
		return retVal;
	}
}
