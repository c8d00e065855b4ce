/*
 * Subform control extending ControlInfo that holds its own control and group lists and links to a
 * child profile through parallel master and child column vectors, plus vectors of default columns
 * and values. The constructor keeps the vectors it is given by reference. linkMasterFieldType,
 * Indexces and the remaining flags are left for callers to fill in.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

public class SubFormInfo extends ControlInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public boolean showBorder=false;
	public int BackgroundColor;
	public int ChildProfileID;
	public short BGTransparency;

	public Vector<NewGroupInfo> Group;
	public Vector<ControlInfo> Controls;

	public Vector<String> linkChild; // list of link child
	public Vector<String> linkMaster;// list of link master
	public Vector<Short> linkMasterFieldType; // master field type where mapping
	public Vector<String> DefaultColumns; // Default column from master table
	public Vector<String> DefaultValues;// Default Value
	
	public boolean isOneToOneRecord;
	public int Version;
	public int[] Indexces;
	public boolean SubReportPrintMode;

	SubFormInfo(ControlInfo info, int childprofileid,
			Vector<String> linkmaster, Vector<String> linkchild,
			Vector<String> defaultcolumns, Vector<String> defaultvalues,
			Vector<NewGroupInfo> group, Vector<ControlInfo> controls,int BackgroundColor) {
		super(info);
		
		this.BackgroundColor = BackgroundColor;
		ChildProfileID = childprofileid;
		linkMaster = linkmaster;
		linkChild = linkchild;
		DefaultColumns = defaultcolumns;
		DefaultValues = defaultvalues;
		Group = group;
		Controls = controls;

	}

	public String getLinkMasterColumn(int position) {
		// linkMaster must be non-null and position must be within its size, or Vector.get throws.
		return linkMaster.get(position);
	}

	public boolean isLinkProper()
	{
		// The link counts as proper only when linkMasterFieldType is non-null and non-empty; the
		// constructor never sets it, so a newly built subform returns false until a caller fills
		// it.
		if(linkMasterFieldType != null && linkMasterFieldType.size() > 0){
			return true;
		}
		return false; 
	}
}
