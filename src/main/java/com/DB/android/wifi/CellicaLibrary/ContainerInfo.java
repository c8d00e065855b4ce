/*
 * Describes a container control: the common ControlInfo attributes plus content type, data column,
 * version, event list, and border and image settings, all serializable.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

public class ContainerInfo extends ControlInfo implements Serializable {

	private static final long serialVersionUID = 1L;

public ContainerInfo(ControlInfo _Parent){
	super(_Parent);
}

/**
 * Sets only ContentType and DataColumn; eventInfo stays null until assigned.
 */
public ContainerInfo(ControlInfo _Parent, short _Container_ContentType, String _Container_DColumnName){
	super(_Parent);

	ContentType = _Container_ContentType;
	DataColumn   = _Container_DColumnName;

}

public short ContentType;
public String DataColumn;
public int Version;
public Vector<ContainerEventInfo> eventInfo;

public boolean showBorder = true;
public short ImageSourceType = 0;
public boolean imageCompressionMode = false;
}
