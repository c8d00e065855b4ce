package com.DB.android.wifi.CellicaLibrary;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;

import com.DB.android.wifi.CellicaDatabase.AutoSyncReceiver;
import com.DB.android.wifi.CellicaDatabase.CellicaDatabase;
import com.DB.android.wifi.CellicaDatabase.R;
import com.DB.android.wifi.CellicaDatabase.logHandler;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CSSUtilities  {
	
	public static void notifyMessageReceived(MessageInfo mInfo)
	{
		try
		{
			/** Empty intent used as the notification's click action **/
	        Intent NotifyIntent = new Intent();
	
	        PendingIntent contentIntent = PendingIntent.getActivity(CellicaDatabase.contextForLog, 0, NotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
	        // receive the NotificationManager system service 
	        NotificationManager notificationManager = (NotificationManager)CellicaDatabase.contextForLog.getSystemService(Context.NOTIFICATION_SERVICE);
	
	        // reference to the notification itself 
	        CharSequence NotificationTicket = "New Message Received";
	        CharSequence NotificationTitle  = "Message from " + mInfo.From;
	        CharSequence NotificationContent = mInfo.Message;
	
	        long when = mInfo.receivedDateTime;
	        
	        Notification notification = new Notification(R.drawable.wdbvpo, NotificationTicket, when);
	
	        notification.iconLevel = 4;
	        
	        // Create a sound to tell the user
	        notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;    
	
	        // Dismiss the notification when it is clicked
	        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
	        notification.setLatestEventInfo(CellicaDatabase.contextForLog, NotificationTitle, NotificationContent, contentIntent);
	    	
	        notificationManager.notify((int) mInfo.DateTime, notification);
		}
		catch (Exception e) {
			
		}
	}
	
	/*
	 * Writes the message data to the sync file and returns that file,
	 * or null if it could not be written.
	 */
	public static File createMessageData(MessageInfo mInfo)	{
		
		File b_sync = null;
		
		try
		{
			if(isSDCardAvailable()){
				b_sync = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/CellDBWiFi/b_sync_1.dat");
			}
			else{
				b_sync = new File("/data/data/com.DB.android.wifi.CellicaDatabase/files/b_sync_1.dat");
			}
			
			b_sync.delete();
			b_sync.createNewFile();
			
			FileOutputStream fout = new FileOutputStream(b_sync);
			
			DataOutputStream	dos = new DataOutputStream(fout);
			
			int Count;
			int len;
			short Type = 30;
			
			dos.writeShort(Type);
			
			len = mInfo.Message.length()*2;						//To calculate exact no of bytes required		
			dos.writeShort(len);
			dos.write(BE_TO_LE(mInfo.Message.getBytes("UTF-16BE"), len));
			
			len = mInfo.DateTimeString.length()*2;
			dos.writeShort(len);	
			dos.write(BE_TO_LE(mInfo.DateTimeString.getBytes("UTF-16BE"), len));
			
			dos.writeShort(mInfo.Priority);
			
						
			dos.writeLong(mInfo.DateTime);
			
			Count = 0x00;
			dos.writeShort(Count);
			
			dos.close();
			fout.close();
			
		}
		catch (Exception e) {
			b_sync = null;
		}
		
		return b_sync;
	}
	
	/*
	 * Writes the record data to the sync file and returns that file.
	 */
	public static File createRecordData(String profileName, int recordSource, int recordID, int destination)
	{
		File b_sync = null;
		String recordData[] = DBProfileHandler.getRecordDataForSend(recordSource, recordID, profileName); 
		
		int recordStatus = Integer.parseInt(recordData[2]);
		short actualRecordMode;
		switch(recordStatus)
		{
			case 3:
			case -6:
				actualRecordMode = 5;
				recordStatus = -6;
				break;
			
			
			case 2:
			case -5:
				actualRecordMode = 4;
				recordStatus = -5;
				break;
				
			case 1:
			case -4:
				actualRecordMode = 3;
				recordStatus = -4;
				break;
				
			default:
				actualRecordMode = 4;
				recordStatus = -5;
				break;
			
				
		}
		
		if(recordStatus == -4)
			actualRecordMode = 3;
		else if(recordStatus == -5)
			actualRecordMode = 4;
		else if(recordStatus == -6)
			actualRecordMode = 5;
		
		
		String dataToSend[] = new String[recordData.length-4];
		
		for(int i = 4, ii = 0; i < recordData.length; i++, ii++)
		{
			dataToSend[ii] = recordData[i];
		}
		
		String colName[] = DBProfileHandler.getColumnNames(profileName);
		short colTypes[] = DBProfileHandler.getColumnType(profileName,destination);
		
		int TotalImageColumns = 0;
			
		for(int i = 0; i < colTypes.length; i ++)
			if(colTypes[i] == -2)
				TotalImageColumns++;
		

		byte[] tempByteData;
	
		try
		{
			
			int columnValuesLen = 0;
			int dataOffset = 0;
			
			int Offsets[] = new int[colName.length-4];
			columnValuesLen = (Offsets.length * 4);
			dataOffset 	+= (Offsets.length * 4);
			int p = 0;
			for(int i = 0; i < Offsets.length; i++)
			{
				Offsets[i] = dataOffset;
				
				/** Increment offset against the "Long" check bytes present for this field (newer desktop sync only) **/
				if(SyncSettings.getInstance().getDesktopSyncVersion() > 0)
				{
					dataOffset += 2;
				}

				switch(colTypes[p+4])
				{
					case 1:
					case 12:
					case -1:		/** String	**/
							dataOffset += 2 * (dataToSend[i].length() + 1);
							break;
					
					case 2:		/** String **/
							dataOffset += 2 * (dataToSend[i].length() + 1);
							break;
							
					case 3:		/** String **/
							dataOffset += 2 * (dataToSend[i].length() + 1);
							break;
					case 4:		/** Integer **/
							dataOffset += Integer.SIZE/8;
							break;
					case 5:		/** Short	**/
							dataOffset += Short.SIZE/8;
							break;
					case 6:		/** Float		**/
							dataOffset += Float.SIZE/8;
							break;
					case 7:		/** Float		**/
							dataOffset += Float.SIZE/8;
							break;
					case 8:		/** Double	**/
							dataOffset += Double.SIZE/8;
							break;
					case 9:		/** Date/time: six shorts and one int **/
					case 10:
					case 11:
							dataOffset += 16;
							break;
					case 15:	/** Date/time **/
							dataOffset += 16;
							break;
					case 93:	/** Date/time **/
							dataOffset += 16;
							break;		
					case -7:	/** Boolean	**/
						dataOffset += Byte.SIZE/8;
						break;
					case -6:	/** Byte	**/
						dataOffset += Byte.SIZE/8;
						break;
						
					case -2:	/** Image	**/
						
						int blogDataLength = DBProfileHandler.getBlobDataLength(profileName, destination, recordID, recordSource, colName[i+4], TotalImageColumns);
						
						if(blogDataLength < 2) blogDataLength = 2;
						
						dataOffset += blogDataLength;
						break;
						
					default : 
						break;
				}
				
				columnValuesLen += dataOffset - Offsets[i];	
				p++;
			}
			columnValuesLen += 4;
		
			/* ***********************************
			 * Adding Data to File
			 * ***********************************
			 */
			if(isSDCardAvailable()){
				b_sync = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/CellDBWiFi/b_sync_1.dat");
			}
			else{
				b_sync = new File("/data/data/com.DB.android.wifi.CellicaDatabase/files/b_sync_1.dat");
			}

			b_sync.delete();
			b_sync.createNewFile();
			
			FileOutputStream fout = new FileOutputStream(b_sync);
			
			DataOutputStream	dos = new DataOutputStream(fout);
			
			
			/**
			 * Header block:
			 * 		Message type
			 * 		Profile ID
			 * 		Record source
			 * 		Record ID
			 * 		Total data length
			 * 		Reserved (0)
			 *===================================================================
			 */
			dos.write(shortToByteArray(actualRecordMode));						//Message type
			
			dos.write(intToByteArray(DBProfileHandler.getProfileID(profileName)));		//Profile Id
			dos.write(intToByteArray(recordSource));						//Record source
			dos.write(intToByteArray(recordID));								//Record ID
			dos.write(intToByteArray(columnValuesLen));												//Total data length
			dos.write(intToByteArray(0));
			
			/**
			 * Iterate through each Offset and write them 
			 *===================================================================
			 */
			for(int i=0; i<Offsets.length; i++)
			{
				dos.write(intToByteArray(Offsets[i]));
			}
			
			/**
			 * Write each field value
			 *===================================================================
			 */
			int i=0;
			for (short j=0; j<colName.length-4; j++) 	
			{
				
				/** Descriminate between "NULL" and "EMPTY" fields on newer desktop sync **/
				
				short colTypep4 = colTypes[j+4];
				
				if(SyncSettings.getInstance().getDesktopSyncVersion() > 0)	//NEW SYNC VERSION
				{
					short isNull = isEmptyData(dataToSend[i], colTypep4);
					
					/** Check for NULL in image column **/
					if(colTypep4 == -2)
					{
						
						try
						{
							String fileLocation = DBProfileHandler.getBlobData(profileName, destination, recordID, recordSource, colName[j+4], TotalImageColumns);
							File temp = new File(fileLocation);
							if (!temp.exists() || temp.length() <= 1)
							{
								isNull = 1;	
							}
						}
						catch (Exception e)
						{
							isNull = 0;
						}
					}
					
					
					dos.writeShort(isNull);			//Is Null flag
				}
				
				
				byte[] byteData;
				int len;
				
				switch(colTypep4)	{
					case -1:		/** standard procedure for sending string	**/
					case 1:		//String
				    case 12:	//String
						tempByteData = dataToSend[i].getBytes("UTF-16BE");
						byteData = new byte[tempByteData.length+2];
						System.arraycopy(tempByteData, 0, byteData, 0, tempByteData.length);
						len = byteData.length;
						byteData[len-2] = 0x00;									//To set Null terminator in String
						byteData[len-1] = 0x00;
						byteData = BE_TO_LE(byteData, len);
						dos.write(byteData, 0, len);							// 2Bytes set for null terminator of string
						break;
					case 2:		//String
						tempByteData = dataToSend[i].getBytes("UTF-16BE");
						byteData = new byte[tempByteData.length+2];
						System.arraycopy(tempByteData, 0, byteData, 0, tempByteData.length);
						len = byteData.length;
						byteData[len-2] = 0x00;									//To set Null terminator in String
						byteData[len-1] = 0x00;
						byteData = BE_TO_LE(byteData, len);
						dos.write(byteData, 0, len);							// 2Bytes set for null terminator of string
						break;	
					case 3:		//String

						tempByteData = dataToSend[i].getBytes("UTF-16BE");
						byteData = new byte[tempByteData.length+2];
						System.arraycopy(tempByteData, 0, byteData, 0, tempByteData.length);
						len = byteData.length;
						byteData[len-2] = 0x00;									//To set Null terminator in String
						byteData[len-1] = 0x00;
						byteData = BE_TO_LE(byteData, len);
						dos.write(byteData, 0, len);							// 2Bytes set for null terminator of string
						break;
					
					case 4:		// Interger
						int intData = 0;
						try	{ intData = Integer.parseInt(dataToSend[i]);	}
						catch(NumberFormatException	e) {}
						dos.writeInt(intData);
						break;
					case 5:		// Short
						short shortData = 0;
						try	{ shortData = Short.parseShort(dataToSend[i]);	}
						catch(NumberFormatException e) {}
						dos.writeShort(shortData);
						break;
					case 6:		// Float
						float floatData = (float) 0.0;
						try { floatData = Float.parseFloat(dataToSend[i]);
						}
						catch(NumberFormatException e) {}
						dos.writeFloat(floatData);
						break;
					case 7:		// Float
						float moneyData = (float) 0.0;
						try { moneyData = Float.parseFloat(dataToSend[i]); }
						catch(NumberFormatException e) {}
						dos.writeFloat(moneyData);
						break;
					case 8:		// Double
						double doubleData = 0.0;
						try { doubleData = Double.parseDouble(dataToSend[i]); }
						catch(NumberFormatException e) {}
						dos.writeDouble(doubleData);
						break;
					case 9:		// Date Time
					case 10:
					case 11:
						String strFieldVal = dataToSend[i];
						TimeStamp t = new TimeStamp(strFieldVal);
						dos.writeShort(t.array[0]);		//Year
						dos.writeShort(t.array[1]);		//Month
						dos.writeShort(t.array[2]);		//DAY
						dos.writeShort(t.array[3]);		//Hour
						dos.writeShort(t.array[4]);		//Min
						dos.writeShort(t.array[5]);		//Second
						dos.writeInt(0);	
						
						break;
					case 15:	/** Date Time **/
					case 93:
						String strFieldVal1 = dataToSend[i];
						TimeStamp t1 = new TimeStamp(strFieldVal1);
						dos.writeShort(t1.array[0]);		//Year
						dos.writeShort(t1.array[1]);		//Month
						dos.writeShort(t1.array[2]);		//DAY
						dos.writeShort(t1.array[3]);		//Hour
						dos.writeShort(t1.array[4]);		//Min
						dos.writeShort(t1.array[5]);		//Second
						dos.writeInt(0);						
						break;	
					
					case -7:		// Bool
						
						byte book_byte = 0;
						if (dataToSend[i].equals("true") || dataToSend[i].equals("1"))
						{
							book_byte = 1;
							dos.writeByte(book_byte);
						}
						else
						{
							book_byte = 0;
							dos.writeByte(book_byte);
						}
						
						break;
							
					case -6:		// Byte
						int byteToWrite = 0;
						try	{ byteToWrite = Integer.parseInt(dataToSend[i]);	}
						catch(NumberFormatException e) {}
						dos.writeByte(byteToWrite);
						break;
						
						
					case -2:	/** Byte Data	**/
						
						/** Progress markers, logged if writing the image fails **/
						String logStr = "";
						try
						{
							logStr += "a";
							String fileLocation = DBProfileHandler.getBlobData(profileName, destination, recordID, recordSource, colName[i+4], TotalImageColumns);
							logStr += "b";
							File temp = new File(fileLocation);
							if (temp.exists() && temp.length() > 1)
							{
								FileInputStream fin = new FileInputStream(fileLocation);
								logStr += "c";
								byte[] buffer = new byte[2048];
								logStr += "d";
								while(true){
									int byteCount = 0;
									if((byteCount = fin.read(buffer))==-1)
											break;
									dos.write(buffer, 0, byteCount);
								}
								logStr += "e";
								fin.close();
							}	
							else
							{
								dos.write(0);	/* Only Writing Terminators rather than empty values */
								dos.write(0);
							}
						}
						catch (Exception e)
						{
							logHandler.getInstance().appendLogEntry("Error wihile writing image data : " + logStr);
						}
						
						break;
				}
				
				i++;
			}
			
			/**
			 * Terminating two empty bytes
			 *===================================================================
			 */
			dos.write(shortToByteArray((short)0));
			
			dos.close();
			fout.close();

		}
		catch(Exception e)
		{
			String LogMsg = "<CSSUtil.createRecordData><0>Exception :" + e;
			logHandler.getInstance().appendLogEntry(LogMsg);
		}
		
		
		
		return b_sync;
	}
	
	
	
	
	/*
	 * Opens a map app at the specified address.
	 * If the map cannot be opened, the address is logged.
	 */
	public void goToMap(String address)	{
		
	    if(address != null){
	    	try{
		    	Uri uri = Uri.parse("geo:0,0?z=15&q=" + address);
		    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		      	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		      	CellicaDatabase.contextForLog.startActivity(intent);
	    	}
	    	catch(Exception e)
	    	{
	    		logHandler.getInstance().appendLogEntry("<GOTOMAP>ADD=" + address);
	    	}
	    }	
	}
	
	
	public static void startAutoSyncAlarm()
	{
		 
		 long Period = 60000;
		 try
		 {
		     Intent intent = new Intent(CellicaDatabase.contextForLog, AutoSyncReceiver.class);
		     PendingIntent sender = PendingIntent.getBroadcast(CellicaDatabase.contextForLog, 0, intent, 0);
	         AlarmManager am = (AlarmManager)CellicaDatabase.contextForLog.getSystemService(Context.ALARM_SERVICE);
		     // Schedule the alarm!
	         am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + Period, Period, sender );
		 }
		 catch (Exception e)
		 {
			 logHandler.getInstance().appendLogEntry("<CU.SRASA>" + e.toString());
		 }
	}
	
	
	
	public static void stopAutoSyncAlarm()
	{
		 try
		 {
			 Intent intent = new Intent(CellicaDatabase.contextForLog, AutoSyncReceiver.class);
			 PendingIntent sender = PendingIntent.getBroadcast(CellicaDatabase.contextForLog, 0, intent, 0);
			 AlarmManager am = (AlarmManager)CellicaDatabase.contextForLog.getSystemService(Context.ALARM_SERVICE);
			 am.cancel(sender);
		 }
		 catch (Exception e)
		 {
			 logHandler.getInstance().appendLogEntry("<CU.SOASA>" + e.toString());
		 }
	}

	
	public static boolean isSDCardAvailable() {
		boolean isMounted = false;
		try {
			isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		}
		catch (Exception e) {
			
		}
		return isMounted;
	}
	
	
	public static void broadcastFormDelete(int form_id)
	{
		try
		{
			Intent tempIntent = new Intent("com.DB.android.wifi.CellicaDatabase.SYNC_START");
			tempIntent.putExtra("Action", (short)22);
			tempIntent.putExtra("FormID", (int)form_id);
			CellicaDatabase.contextForLog.sendBroadcast(tempIntent );
		}
		catch (Exception e)
		{
			 logHandler.getInstance().appendLogEntry("<CU.BFD>" + e.toString());
		}
	}	
	
	public static void broadcastSyncFinish()
	{
		try
		{
			Intent tempIntent = new Intent("com.DB.android.wifi.CellicaDatabase.SYNC_START");
			tempIntent.putExtra("Action", (short)0xFE);
			CellicaDatabase.contextForLog.sendBroadcast(tempIntent );
		}
		catch (Exception e)
		{
			 logHandler.getInstance().appendLogEntry("<CU.BFD>" + e.toString());
		}
	}	
	
	public static void broadcastSDCardUnavailable()
	{
		try
		{
			Intent tempIntent = new Intent("com.DB.android.wifi.CellicaDatabase.SYNC_START");
			tempIntent.putExtra("Action", (short)0xFF);
			CellicaDatabase.contextForLog.sendBroadcast(tempIntent );
		}
		catch (Exception e)
		{
			 logHandler.getInstance().appendLogEntry("<CU.BFD>" + e.toString());
		}
	}
	
	public static void broadcastFormAdd(int form_id)
	{
		try
		{
			Intent tempIntent = new Intent("com.DB.android.wifi.CellicaDatabase.SYNC_START");
			tempIntent.putExtra("Action", (short)21);
			tempIntent.putExtra("FormID", (int)form_id);
			CellicaDatabase.contextForLog.sendBroadcast(tempIntent );
		}
		catch (Exception e)
		{
			 logHandler.getInstance().appendLogEntry("<CU.BFA>" + e.toString());
		}
	}
	
	public static void broadcastProfileDelete(int profile_id)
	{
		try
		{
			Intent tempIntent = new Intent("com.DB.android.wifi.CellicaDatabase.SYNC_START");
			tempIntent.putExtra("Action", (short)2);
			tempIntent.putExtra("ProfileID", (int)profile_id);
			CellicaDatabase.contextForLog.sendBroadcast(tempIntent );
		}
		catch (Exception e)
		{
			 logHandler.getInstance().appendLogEntry("<CU.BPD>" + e.toString());
		}
	}
	
	public static void broadcastProfileAdd(int profile_id)
	{
		try
		{
			Intent tempIntent = new Intent("com.DB.android.wifi.CellicaDatabase.SYNC_START");
			tempIntent.putExtra("Action", (short)1);
			tempIntent.putExtra("ProfileID", (int)profile_id);
			CellicaDatabase.contextForLog.sendBroadcast(tempIntent );
		}
		catch (Exception e)
		{
			 logHandler.getInstance().appendLogEntry("<CU.BPA>" + e.toString());
		}
	}
	
	public static void broadcastFormPassword(int form_id, byte modeAddOrDelete)
	{
		try
		{
			Intent tempIntent = new Intent("com.DB.android.wifi.CellicaDatabase.SYNC_START");
			tempIntent.putExtra("Action", (short)26);
			tempIntent.putExtra("FormID", (int)form_id);
			tempIntent.putExtra("Mode", (byte)modeAddOrDelete);
			CellicaDatabase.contextForLog.sendBroadcast(tempIntent );
		}
		catch (Exception e)
		{
			 logHandler.getInstance().appendLogEntry("<CU.BFP>" + e.toString());
		}
	}
	
	public static void broadcastProfilePassword(int profile_id, byte modeAddOrDelete)
	{
		try
		{
			Intent tempIntent = new Intent("com.DB.android.wifi.CellicaDatabase.SYNC_START");
			tempIntent.putExtra("Action", (short)12);
			tempIntent.putExtra("ProfileID", (int)profile_id);
			tempIntent.putExtra("Mode", (byte)modeAddOrDelete);
			CellicaDatabase.contextForLog.sendBroadcast(tempIntent );
		}
		catch (Exception e)
		{
			 logHandler.getInstance().appendLogEntry("<CU.BPP>" + e.toString());
		}
	}
	
	public static void broadcastUserData(byte homeScrenView)
	{
		try
		{
			Intent tempIntent = new Intent("com.DB.android.wifi.CellicaDatabase.SYNC_START");
			tempIntent.putExtra("Action", (short)25);
			tempIntent.putExtra("Mode", (byte)homeScrenView);
			CellicaDatabase.contextForLog.sendBroadcast(tempIntent );
		}
		catch (Exception e)
		{
			 logHandler.getInstance().appendLogEntry("<CU.BUP>" + e.toString());
		}
	}
	
	public static void broadcastUserPassword(byte modeAddOrDelete)
	{
		try
		{
			Intent tempIntent = new Intent("com.DB.android.wifi.CellicaDatabase.SYNC_START");
			tempIntent.putExtra("Action", (short)11);
			tempIntent.putExtra("Mode", (byte)modeAddOrDelete);
			CellicaDatabase.contextForLog.sendBroadcast(tempIntent );
		}
		catch (Exception e)
		{
			 logHandler.getInstance().appendLogEntry("<CU.BUP>" + e.toString());
		}
	}
	
	public static boolean isAutoSyncAlarmSet()
	{
		boolean isSet = false;
		try
		{
			Intent intent = new Intent(CellicaDatabase.contextForLog, AutoSyncReceiver.class);
		    isSet = (PendingIntent.getBroadcast(CellicaDatabase.contextForLog, 0, intent, PendingIntent.FLAG_NO_CREATE) != null);
		}
		catch (Exception e)
		{
			logHandler.getInstance().appendLogEntry("<CU.IASAS>" + e.toString());
			isSet = false;
		}
		
		return isSet; 
	}
}
