/*
 * Static helpers that turn strings into numbers only when they match a plain signed decimal
 * pattern, returning 0 instead of throwing when the string does not match.
 */
package com.DB.android.wifi.CellicaLibrary;

public class NumericParser {
	
	public static boolean isNumeric(String inputData)  
	{  
	    //Here's a regEx way:  
	    if (inputData.matches("[-+]?\\d+(\\.\\d+)?")) //match a number with optional sign and decimal.  
	        return true;  
	    else  
	        return false;  
	}
	
	public static int parseInt(String inputData) {
        try {
	        if (isNumeric(inputData)) {
	            // The value is parsed as a double and then narrowed: "-3.9" becomes -3, and values
	            // beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE.
	            double myNum = new Double(inputData);
	            return (int)myNum;
	        } else {
	            return 0;
	        }
        }catch(Exception e){
        	return 0;
        }
    }
	
	public static float parseFloat(String inputData) {
		try{
			if (isNumeric(inputData)) {
	            double myNum = new Double(inputData);
	            
	            return (float)myNum;
	        } else {
	            return 0;
	        }
		}catch(Exception e){
			return 0;
		}
    }
	
	public static double parseDouble(String inputData) {
		try{
	        if (isNumeric(inputData)) {
	            double myNum = new Double(inputData);
	            
	            return myNum;
	        } else {
	            return 0;
	        }
		}catch(Exception e){
			return 0;
		}
    }
}
