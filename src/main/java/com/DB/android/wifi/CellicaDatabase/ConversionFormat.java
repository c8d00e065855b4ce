/*
 * Holds a number format, a type from the byte constants that defaults to GENRAL, and decimal
 * places that default to -1.
 */
package com.DB.android.wifi.CellicaDatabase;

public class ConversionFormat {

	public final static boolean UNFORMATED = false;
	public final static boolean FORMATED = true;

	public final static byte GENRAL = 0;
	public final static byte CURRENCY = 1;
	public final static byte STANDARD = 2;
	public final static byte DECIMAL = 3;
	public final static byte DECIMALPLUSCURRENCY = 4;
	public final static byte DECIMALPLUSSTANDARD = 5;

	public int decimalPlaces = -1;
	public byte nFormatType = GENRAL;

}
