/*
 * Serializable description of a form: its identifiers, its tab, group and unmapped-field
 * collections with separate count fields, its display size, colour and orientation, and its search
 * settings; it has no behaviour of its own.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

public class FormInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    public AdvanceSearchInfo AdvanceSrchInfo;
	public int FormID;
	public int ProfileID;
	public int NoOfTabs;
	public int NoOfGrups;
	public int NoOfUnmappedFields;
	public int MailPermission;
	public Vector<TabInfo> Tabs;
	public Vector<NewGroupInfo> Groups;
	public Vector<String> UnmappedFieldNames;
	public Vector<String> UnmappedFieldValues;
	public String Title;
	public int FontSize;
	public int Background;
	public int Width;
	public int Height;
	public int Orientation;
	public SearchConfiguration searchConfiguration;
}
