package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

/**
 * Several fields change meaning with LineType or the barcode case, so read them together with
 * those.
 */
public class PrinterTagInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public short TagID;
	public short TextValueType;
	public String Text;
	public int TextValueLen;
	public short CharWidth;
	public short CharHeight;
	public boolean IsBold;
	public boolean IsUnderLine;
	public boolean IsItalic;
	public short LineType; //Lines or circle or label
	public short LineStyle;
	public short LineThickNess;
	public short LineWidth; //LineX value if its line else it is Radius 
	public short MarginValue;//LineY Calue
	public short PT_short_1; //FontBold If Barcode 
	public boolean PT_bool_1; //IsChecksum If Barcode
}
