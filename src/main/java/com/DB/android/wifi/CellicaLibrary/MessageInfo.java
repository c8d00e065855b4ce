/*
 * Serializable message record holding the text, sender, recipients with a delivery flag for each,
 * priority and UTC timestamps, plus helpers that render these as display strings. MessageID also
 * acts as a location marker through the negative STATE constants. The recipient helpers walk To
 * and status in step, and the recipient and date helpers catch every exception and fall back to an
 * empty string or "Not Available".
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Date;

public class MessageInfo implements  Serializable {
	private static final long serialVersionUID = 1L;
	public String Message;
	public String From;
	public int MessageID;
	public long DateTime;//in UTC
	public long receivedDateTime; //in UTC
	public Short Priority;
	public String DateTimeString;
	public String[] To;
	/**
	 * Parallel to To: status[i] is true once recipient To[i] has the message.
	 */
	public boolean[] status;
	public boolean IsShow;
	public byte SenderDeviceType; 
	//Using nagative values for message location  
	public final static byte STATE_OUTBOX	= -1;
	/**
	 * Stored into MessageID once every recipient flag is true.
	 */
	public final static byte STATE_SENT	= -2;
	public final static byte STATE_RECEIVED	= 0;
	
	public String getPriorityText(){
		String strReturn="Normal";
		// Priority must be non-null because the switch unboxes it; any value other than 2 or 3
		// yields Normal.
		switch (Priority) {
		case 1:
			strReturn="Normal";
			break;
		case 2:
			strReturn="Urgent";
			break;
		case 3:
			strReturn="Critical";
			break;
		default:
			break;
		}		
		return strReturn;
	}
	public String getReceipientString(){
		String strReturn="";
		try{
			StringBuffer buffer=new StringBuffer();
			// Each recipient is wrapped in angle brackets and followed by ", ", including the
			// last, so To={"a","b"} gives "<a>, <b>, "; a null To is caught and returns "".
			for (int i=0;i<To.length;i++)
			{
				buffer.append("<"+To[i]+">, ");
			}
			strReturn=buffer.toString();
		}catch(Exception e){}
		
		return strReturn;
	}
	public String getSuccessfulReceipientString(){
		String strReturn="";
		try{
			StringBuffer buffer=new StringBuffer();
			for (int i=0;i<To.length;i++)
			{
				// status is indexed by the same i as To, so a shorter status array throws, and the
				// catch returns "" rather than a partial list.
				if(status[i]){
				buffer.append("<"+To[i]+">, ");
				}
			}
			strReturn=buffer.toString();
		}catch(Exception e){}
		
		return strReturn;
	}
	public String getFailedReceipientString(){
		String strReturn="";
		try{
			StringBuffer buffer=new StringBuffer();
			for (int i=0;i<To.length;i++)
			{
				if(!status[i]){
				buffer.append("<"+To[i]+">, ");
				}
			}
			strReturn=buffer.toString();
		}catch(Exception e){}
		
		return strReturn;
	}
	public String getCreationDate(){
		String strReturn="Not Available";
		try{
			// DateTime is read as epoch milliseconds; any formatting failure leaves "Not
			// Available".
			strReturn=new TimeStamp(new Date(DateTime)).getDateTimeStringByPreference();
		}catch (Exception e){}
		return strReturn;
	}
	public String getReceivedDate(){
		String strReturn="Not Available";
		try{
			strReturn=new TimeStamp(new Date(receivedDateTime)).getDateTimeStringByPreference();
		}catch (Exception e){}
		return strReturn;
	}
	
}
