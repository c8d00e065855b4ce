/*
 * Checks text typed into a field against an integer data-type code. CheckValidations treats a
 * value that CSSUtilities reports as empty as valid. For numeric codes it rejects a lone "-",
 * parses the text and compares it with the type's bounds. Any parse failure is logged and gives
 * false. isValidateField only checks that non-empty text parses as the number family of the code.
 */
package com.DB.android.wifi.CellicaDatabase;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;

public class CheckDataTypeValidation 
{
	// Here we have to check for negative value
	public static boolean CheckValidations(String value , int DataType)
	{
		boolean retVal = true;
		// The length is read before the try block, so a null value throws NullPointerException out
		// of the method instead of returning false.
		int Length = value.length();
		try
		{
			// An empty value for this type is accepted before any parsing or range check.
			if(CSSUtilities.isEmptyData(value , DataType) == 1){
				return true;
			}
			switch(DataType){
			case -1:
				retVal = true;
				break;
			case 0:
				retVal = true;
				break;
			case 1:
				retVal = true;
				break;
			case 2:
				retVal = true;
				break;
			case 3:
				if(value.startsWith("-") && value.length() == 1)
					retVal = false;
				else
					retVal = true;
				break;
			case 4:
				int intMaxVal = Integer.MAX_VALUE;
				int intMinVal = Integer.MIN_VALUE;
				
				// The text is parsed as a long so that a value just past the int range, such as
				// 2147483648, parses and then fails the bound test instead of throwing. Text that
				// isn't an integer, such as "1.5", throws, and the catch returns false.
				long OriginalIntVal = Long.parseLong(value);
				if(OriginalIntVal < intMinVal || OriginalIntVal > intMaxVal || (value.charAt(0) == '-' && Length == 1)){
					retVal = false;
				}
				if(value.startsWith("-") && value.length() == 1)
					retVal = false;
				break;
			case -6:
				int byteMaxVal = Byte.MAX_VALUE;
				int byteMinVal = Byte.MIN_VALUE;
				
				// "200" parses but is above 127, so it fails. "3000000000" overflows int and is
				// rejected through the catch.
				int OriginalByteVal = Integer.parseInt(value);
				
				if( OriginalByteVal < byteMinVal || OriginalByteVal > byteMaxVal || (value.charAt(0) == '-' && Length == 1)){
					retVal = false;
				}
				if(value.startsWith("-") && value.length() == 1)
					retVal = false;
				break;
			case 5:
				long originallongVal = Long.parseLong(value);
				// The bounds are the 16-bit short range, -32768 to 32767.
				if( originallongVal < -32768 || originallongVal > 32767 || (value.charAt(0) == '-' && Length == 1)){
					retVal = false;
				}
				if(value.startsWith("-") && value.length() == 1)
					retVal = false;
				break;
			case 6:
				float floatMaxVal = Float.MAX_VALUE;
				// In float arithmetic, -MAX_VALUE minus 1 rounds back to -MAX_VALUE. Parsing as a
				// double lets a value like 1e39 exceed the float maximum and fail.
				float floatMinVal = (-1.0f * floatMaxVal) - 1.0f;
				
				double originalFloatVal = Double.parseDouble(value);
				
				if(originalFloatVal > floatMaxVal || originalFloatVal < floatMinVal || (value.charAt(0) == '-' && Length == 1)){
					retVal = false;
				}
				if(value.startsWith("-") && value.length() == 1)
					retVal = false;
				
				break;
			case 7:
				
				if(value.startsWith("-") && value.length() == 1)
					retVal = false;
				else
					retVal = true;
				break;
			case 8:
				
				double doubleMaxVal = Double.MAX_VALUE;
				double doubleMinVal = (-1.0 * doubleMaxVal) - 1.0;
				// Text such as "1e400" parses to Infinity, which is greater than Double.MAX_VALUE,
				// so it fails.
				double originalDoubleVal = Double.parseDouble(value);
				
				if(originalDoubleVal > doubleMaxVal || originalDoubleVal < doubleMinVal || (value.charAt(0) == '-' && Length == 1)){
					retVal = false;
				}
				if(value.startsWith("-") && value.length() == 1)
					retVal = false;
				break;
			case 12:
				retVal = true;
				break;
				
			// Codes that aren't listed keep the initial true.
			default :
				break;
			}
		}
		catch(Exception e){
			retVal = false;
			logHandler.getInstance().appendLogEntry("CDTV.CV");
		}
		return retVal;
	}
	
	public static boolean isValidateField(String oneFieldText, int dataType){
		boolean isValid = true;
		try {
			// Empty text is valid for every data type.
			if(oneFieldText.length() >= 1){
				switch(dataType){
					case 0:
						break;
					case 1:		
						break;
					case 2:										
					case 3:
						try{
							Double val = Double.parseDouble(oneFieldText);
							val.toString(val);
						}catch(NumberFormatException nex){
							isValid = false;
						}
						break;
					case 4:										
					case 5:
					case -6:
						// Decimal text is truncated first, so "12.7" becomes "12" and passes. No
						// range check follows: "200" is accepted even for code -6.
						if(oneFieldText.contains(".")){
							try{
								oneFieldText = "" + new Double(oneFieldText).intValue();
							}catch(Exception e){}
						}
						try{
							Integer val = Integer.parseInt(oneFieldText);
							val.toString(val);
						}catch(NumberFormatException nex){
							isValid = false;
						}
						break;
					case 6:										
					case 7:
					case 8:
						try{
							Double d = Double.parseDouble(oneFieldText);
							d.toString(d);
						}catch(NumberFormatException nex){
							isValid = false;
						}
						break;
					default:
						break;
				}
			}
		}
		catch(Exception e){
			isValid = false;
		}
		
		
		return isValid;
	}
}
