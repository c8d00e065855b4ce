package com.DB.android.wifi.CellicaDatabase;

/**
 * Arguments of GlobalActionListener.ExecuteAction: an action code and general-purpose slots
 * whose meaning depends on the action.
 */
public class GlobalEventArgs
{
	public int action;
	public byte GP_Byte_1;
	public int GP_Int_1;
	public int GP_Int_2;
	public String GP_Str_1;
	public String GP_Str_2;
	public Object GP_Obj_1;
}
