/*
 * Message type codes and key strings, plus a mutable holder for a received message's type and
 * text; isWork starts as true.
 */
package com.DB.android.wifi.Common;

public class MessageSNS {
	
	public static final byte CUSTOM_MESSAGE = 1;
	public static final byte START_AUTO_SYNC = 2;
	public static final byte START_MANUAL_SYNC = 3;
	public static final byte UPDATE_DEVICE = 4;
	
	public static final String MESSAGE_TYPE = "messagetype";
	public static final String DEVICE_SOURCE = "devicesource";
	public static final String TXTMESSAGE = "message";
	
	public int messageType;
	public String txtMessage;
	public boolean isWork = true;
}
