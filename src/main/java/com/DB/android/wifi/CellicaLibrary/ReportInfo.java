/*
 * Serializable report definition that groups its tabs, subform IDs and input parameters with page,
 * font and security settings. NoOfTabs and the parameter counts are plain fields set apart from
 * the vectors they count. IsUsePdfSize starts false, alongside explicit PdfWidth and PdfHeight
 * fields.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

//Model with all properties of Report
public class ReportInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int ReportID;
	public Vector<TabInfo> Tabs;
	public int Width;
	public int Height;
	public String Title;
	public String Password;
	public int ProfileID;
	public int Version;
	public int Background;
	public Vector<String> SubformID;
	public int NoOfTabs;
	public Vector<InputParameterInfo> InputParameters;
	public int NumOfInputParam;
	public int NumOfRuntimeInputParam;
	public int MailPermission;
	public int FontSize;
	public int Orientation;
	public int PageSize;
	public boolean IsUsePdfSize=false;
	public float PdfWidth;
	public float PdfHeight;
	
}
