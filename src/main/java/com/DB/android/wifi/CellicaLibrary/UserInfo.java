/*
 * Serializable record of a user's name, ID, IP, designation and device type.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

public class UserInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public short DeviceType;
	public String UserName;
	public String UserID;
	public String IP;
	public String Designation;

}
