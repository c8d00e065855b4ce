package com.DB.android.wifi.CellicaLibrary;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import com.DB.android.wifi.CellicaDatabase.CellicaDatabase;
import com.DB.android.wifi.CellicaDatabase.logHandler;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public class CSSUtilities
{
	
	public byte[] encryptData(byte[] dataToEncrypt) {
		byte[] DataToSend = null;
		
		try
		{
			String strDevID = CSSUtilities.getDeviceID();
			byte[] DeviceIdBytes = strDevID.getBytes("US-ASCII");
		
			//Generating Random Salt value
			byte[] RandomSalt = SecureRandom.getInstance("").generateSeed(32);
			
			//Generating AES Key
			byte[] keyData = SHA(XOR(SHA(XOR(SHA(DeviceIdBytes), new byte[]{})), RandomSalt));
			
			int StartIndexInt = SecureRandom.getInstance("").nextInt(15);
			String StartIndexStr = new Integer(StartIndexInt).toString();
			
			//We will always take a positive integer value for finding the start index
			if(StartIndexStr.startsWith("-"))
			{
				StartIndexInt = StartIndexInt * (-1);
			}
			
			short StartIndex = (short)StartIndexInt;
		
			//Generating start index value between 0 and 14 for AES Key
			StartIndex = (short)SecureRandom.getInstance("").nextInt(15);
			
			//Generating Init Vector
			byte[] IV = SecureRandom.getInstance("").generateSeed(16);
		
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			//Add (32-byte) Random Salt
			dos.write(RandomSalt, 0, 32);
			
			//Add (16-bit) Sub-Index Offset
			dos.writeShort(StartIndex);
			
			//Add (16-byte) Init Vector
			dos.write(IV, 0, 16);
			
			//Creating first byte aligned sub-array of 16 bytes from the hashed value.
			int cntr = 0;
			byte[] Key = new byte[16];
				
			//Extract the first 16 bytes starting from (n)th byte
			for(int ii = StartIndex; ii < (StartIndex + 16); ii++)
			{
				Key[cntr] = keyData[ii];
				cntr++;
			}
			
			//Encrypted data
			int len = dataToEncrypt.length;
			byte[] CipherText = new byte[len];
			byte[] outs = AESEncryption(Key, IV, dataToEncrypt, CipherText, len);
		
			//Add encrypted data
			len = outs.length;
			dos.write(outs);
		
			DataToSend= baos.toByteArray();
	}
	catch (Exception exe) {
		logHandler.getInstance().appendLogEntry("<05> CSSUtilities.encryptData() : " + exe.toString());
		}
		
		return DataToSend;
	}
	
	public File encryptData(File file) {
		File outFile = null;
		
		try
		{
			String strDevID = CSSUtilities.getDeviceID();
			byte[] DeviceIdBytes = strDevID.getBytes("US-ASCII");
		
			//Generating Random Salt value
			byte[] RandomSalt = SecureRandom.getInstance("").generateSeed(32);
			
			byte[] keyData = SHA(XOR(SHA(XOR(SHA(DeviceIdBytes), new byte[]{})), RandomSalt));
			
			int StartIndexInt = SecureRandom.getInstance("").nextInt(15);
			String StartIndexStr = new Integer(StartIndexInt).toString();
			
			//We will always take a positive integer value for finding the start index
			if(StartIndexStr.startsWith("-"))
			{
				StartIndexInt = StartIndexInt * (-1);
			}
			
			short StartIndex = (short)StartIndexInt;
			
			//Generating start index value between 0 and 14 for AES Key
			StartIndex = (short)SecureRandom.getInstance("").nextInt(15);
			
			//Generating Init Vector
			byte[] IV = SecureRandom.getInstance("").generateSeed(16);
		
			//Creating first byte aligned sub-array of 16 bytes
			int cntr = 0;
			byte[] Key = new byte[16];
				
			//Extract the first 16 bytes starting from (n)th byte
			for(int ii = StartIndex; ii < (StartIndex + 16); ii++)
			{
				Key[cntr] = keyData[ii];
				cntr++;
			}
			
			SecretKey key = new SecretKeySpec(Key, "AES");
			IvParameterSpec iv = new IvParameterSpec(IV);
		
			FileOutputStream fout = null;
			
			if(isSDCardAvailable())
			{
				outFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"");
			}
			else
			{
				outFile = new File("/data/data/com.DB.android.wifi.CellicaDatabase/files/b_sync_final.dat");
			}
			fout = new FileOutputStream(outFile);
			
			//Add (16-bit) version
			fout.write(CSSUtilities.shortToByteArray((short)1));
			
			//Add (32-byte) Random Salt
			fout.write(RandomSalt, 0, 32);
			
			//Add (16-bit) Sub-Index Offset
			//Convert start index from 'short' to 'byte[]'
			fout.write(CSSUtilities.shortToByteArray(StartIndex));
			
			//Add (16-byte) Init Vector
			fout.write(IV, 0, 16);
			
			// Create Cipher
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			
			// Wrap the output stream
			CipherOutputStream cout = new CipherOutputStream(fout, cipher);
			
			//Adding the length of data to be encrypted at start of plain text
		 	int DataLength = (int)file.length();
		 	
		 	cout.write(CSSUtilities.intToByteArray(DataLength));
		 	DataLength += 4;
		    	
		 	String strToPad = new String("0000000000000000");
		    int NoOfBytesToPad = DataLength % 16;
		    boolean PaddingFlag = false;
		    byte[] BytesToPad = null;
		    
		    if(NoOfBytesToPad != 0)
		    {
		    	NoOfBytesToPad = 16 - NoOfBytesToPad;		    	
		    	BytesToPad = (strToPad.substring(0, NoOfBytesToPad)).getBytes();
		    	PaddingFlag = true;
		    }
			
			FileInputStream fin = new FileInputStream(file);
			byte [] buffer = new byte[2048];
			
			while(true)
			{
				int byteCount = fin.read(buffer);
				if(byteCount == -1)
					break;
				
				cout.write(buffer, 0, byteCount);
			}
			
			if(PaddingFlag == true)
				cout.write(BytesToPad, 0, NoOfBytesToPad);
			
			fin.close();
			cout.close();
			fout.close();
			file.delete();
		}
		catch(Exception exe)
		{
			logHandler.getInstance().appendLogEntry("<05> CSSUtilities.encryptData() : " + exe.toString());
		}
		
		return outFile;
	}
	
	public byte[] AESEncryption(byte[] secretKey, byte[] initVector, byte[] plainText, byte[] cipherText, int dataLength) throws IOException
    {
		ByteArrayOutputStream out = null;
		int OLength;
		DataOutputStream dos1 = null;
		byte[] BytesToPad;
	    boolean PaddingFlag;
	    int NoOfBytesToPad;
		try
		{
			//Creating secret key
			SecretKey key = new SecretKeySpec(secretKey, "AES");
			IvParameterSpec iv = new IvParameterSpec(initVector);

			// buffers, ciphers for encryption, output stream
	        out = new ByteArrayOutputStream();
	        
	        //Adding the length of data to be encrypted at start of plain text
	    	 	OLength = plainText.length;
	    	 	ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
	    	 	
	    		dos1 = new DataOutputStream(baos1);
	     		
	    		dos1.writeInt(OLength);
	    		dos1.write(plainText, 0, dataLength);
	    		
	         plainText=baos1.toByteArray();
	     	
	         //Calculating number of padding bytes to be filled in byte array
			int newByteArrayLength = plainText.length;
	         
		    String strToPad = new String("0000000000000000");
		    NoOfBytesToPad = newByteArrayLength % 16;
		    PaddingFlag = false;
		    BytesToPad = null;
		    
		    if(NoOfBytesToPad != 0)
		    {
		    	NoOfBytesToPad = 16 - NoOfBytesToPad;		    	
		    	BytesToPad = (strToPad.substring(0, NoOfBytesToPad)).getBytes();
		    	PaddingFlag = true;
		    }
	    	        
		    // create ciphers with given keys
	        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");		
	        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
	
	        // create CipherOutputStreams
	        CipherOutputStream cipherOutputStream = new CipherOutputStream(out, cipher);
	        cipherOutputStream.write(plainText, 0, newByteArrayLength);
	        
	        if(PaddingFlag == true)
				cipherOutputStream.write(BytesToPad, 0, NoOfBytesToPad);
	        
	        // flush the last cipher block into the output
	        cipherOutputStream.close();
		}
		catch (Exception e)
        {
	        System.out.println("<00> 2-Exception on Encryption in DBProfileHandler.AESEncryption() = "+e.toString());
	        logHandler.getInstance().appendLogEntry("<06> CSSUtilities.AESEncryption() : " + e.toString());
        }
          return out.toByteArray();  
    }

	public static byte[] BE_TO_LE(byte[] Data, int size)
	{
		byte[] newByteData = new byte[size];
		
		for(int i = 0; i < size ; i++)
		{
			newByteData[i] = Data[i+1];
			newByteData[++i] = Data[i-1];
		}
				
		return newByteData;
	}
		
	public static byte[] shortToByteArray(short value) {

		
		byte[] returnByteArray = new byte [] {

		(byte)((value >> 8) & 0xff), 
		
		(byte)(value & 0xff), 
		
				
		};
		
		return returnByteArray;
		
		
	}
	
	public byte[] LE_TO_BE(byte[] Data, int size)
	{
		byte[] newByteData = new byte[size];
		
		for(int i = 0; i < size ; i++)
		{
			newByteData[i] = Data[i + 1];
			newByteData[++i] = Data[i - 1];
		}
				
		return newByteData;
	}
	
	public final int IntToInt(int value)
	{
		byte[] tempInt = {(byte)(value >>> 24), (byte)(value >>> 16), (byte)(value >>> 8), (byte)value};
		int temp = (tempInt[0] & 0xFF) | (tempInt[1] & 0xFF)<<8 | (tempInt[2] & 0xFF)<<16 | (tempInt[3] & 0xFF)<<24;
		return temp;
	}
	
	public static final short ShortToShort(short value)
	{
		byte[] data = {(byte)(value >>> 8), (byte)value};
		short newValue = (short)((data[0] & 0xFF) | (data[1] & 0xFF) << 8);
		return newValue;
	}
	
	private static String sqlQuote(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
		
	public static boolean deleteRecordForResend(int recordSource, int recID, String profileName, int dest, File b_sync)
	{
		FileOutputStream baos;
		int profileID;
		short msgType = 0x05;
		short status = 0;
		boolean returnval = false;
		try 
		{
			status = DBProfileHandler.getSyncStatusInSyncProfile(profileName, recordSource, recID, dest);
			
			if(status == -4 || status == -1)
			{
					String deleteQuery = "delete from '"+ sqlQuote(profileName) +"' where wdbvpSource ="+recordSource+""+recID;
					DatabaseHandler.getInstance().execSQL(deleteQuery, dest);
					
					deleteQuery = "delete from ackRemainTable where profileName ='"+ sqlQuote(profileName) +""+recID+" AND wdbvpSource ="+recordSource;
					DatabaseHandler.getInstance().execSQL(deleteQuery, 0);
					
					deleteQuery = "delete from resendRecordsTab where profileName ='"+ sqlQuote(profileName) +""+recID+" AND wdbvpSource ="+recordSource;
					DatabaseHandler.getInstance().execSQL(deleteQuery, 0);
					
					DBProfileHandler.deleteBlob(profileName, recordSource, recID, dest);
					
					returnval = true;
			} 
			else
			{
				//Append the delete message to the sync file
				try
				{
					baos = new FileOutputStream(b_sync,true);
					
					//Add {short} Message Type
					baos.write(CSSUtilities.shortToByteArray(msgType));
					
					//Add {int} ProfileID
					profileID = DBProfileHandler.getProfileID(profileName);
					baos.write(CSSUtilities.intToByteArray(profileID));
					
					//Add {int} Record Source
					baos.write(CSSUtilities.intToByteArray(recordSource));
					
					//Add {int} Record ID
					baos.write(CSSUtilities.intToByteArray(recID));
		
					baos.close();
					
					returnval = true;
				} catch (Exception e) {
					logHandler.getInstance().appendLogEntry(e.toString() + "");
				}
				
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<02> MultiRecScr.deleteRecord() Error in Record delete : " + e.toString());
		}
		
		return returnval;
	}
		
	public static boolean isPrintAllowed()
	{
		boolean bRetValue = true;
		
		try 
		{
			String osVersion = Build.VERSION.RELEASE;

			if (osVersion.startsWith("1.") || osVersion.startsWith("2.0"))	
			{
				bRetValue = false;
			}
				
		} 
		catch (Exception e) 
		{}
		
		return bRetValue;
	}
					
	public static boolean deleteRecord(int recordSource, int recID, String profileName, int dest)
	{
		String recInfo = "";
		short msgType = 0x05;
		short status = 0;
		boolean returnval = false;
		try 
		{
			status = DBProfileHandler.getSyncStatusInSyncProfile(profileName, recordSource, recID, dest);
			
			if(status != -4 && status != -1)
			{
				boolean sent = false;
				try
				{
					//Send the delete message only when record sync is on and no sync is running
					if(SyncSettings.getInstance().isSyncRecord() && !SyncSettings.getInstance().getSyncingInProgressFlag())
					{
						recInfo = "Record has been deleted on device side but not send to Desktop database, Please sync again to resend the record.";
						
						String deleteQuery = "UPDATE '"+ sqlQuote(profileName) +"' SET recordStatus = -6, recordInfo ='"+recInfo+"' where wdbvpSource ="+recordSource+""+recID;
						DatabaseHandler.getInstance().execSQL(deleteQuery, dest);
						
						DBProfileHandler.addResendRecordEntry(profileName, recordSource, recID);
						
						CellicaDatabase.contextForLog.deleteFile("");
						FileOutputStream baos = CellicaDatabase.contextForLog.openFileOutput("", Context.MODE_WORLD_WRITEABLE);
						
						//Add {short} Message Type
						baos.write(CSSUtilities.shortToByteArray(msgType));
						
						//Add {int} ProfileID
						int profileID = DBProfileHandler.getProfileID(profileName);
						baos.write(CSSUtilities.intToByteArray(profileID));
						
						//Add {int} Record Source
						baos.write(CSSUtilities.intToByteArray(recordSource));
						
						//Add {int} Record ID
						baos.write(CSSUtilities.intToByteArray(recID));
						
						baos.write(CSSUtilities.shortToByteArray((short)0));
						baos.close();
						
						logHandler.getInstance().appendLogEntry("<BSync>" + profileID + "|" + recID + "|" + recordSource + "|" + (int)msgType);
						
						sent = SendDataToDesktop(new File("/data/data/com.DB.android.wifi.CellicaDatabase/files/b_sync_1.dat"));
					}
					
					//Not sent: keep the record for resending on the next sync
					if(!sent)
					{
						recInfo = "Record has been deleted on device side but not send to Desktop database, Please sync again to resend the record.";
						
						String deleteQuery = "UPDATE '"+ sqlQuote(profileName) +"' SET recordStatus = -6, recordInfo ='"+recInfo+"' where wdbvpSource ="+recordSource+""+recID;
						DatabaseHandler.getInstance().execSQL(deleteQuery, dest);
						
						DBProfileHandler.addResendRecordEntry(profileName, recordSource, recID);
					}
					
					returnval = sent;
				}
				catch (Exception e) 
				{
					logHandler.getInstance().appendLogEntry(e.toString() + "");
				}
			}
			else
			{
				String deleteQuery = "delete from '"+ sqlQuote(profileName) +"' where wdbvpSource ="+recordSource+""+recID;
				DatabaseHandler.getInstance().execSQL(deleteQuery, dest);
				
				deleteQuery = "delete from ackRemainTable where profileName ='"+ sqlQuote(profileName) +""+recID+" AND wdbvpSource ="+recordSource;
				DatabaseHandler.getInstance().execSQL(deleteQuery, 0);
				
				deleteQuery = "delete from resendRecordsTab where profileName ='"+ sqlQuote(profileName) +""+recID+" AND wdbvpSource ="+recordSource;
				DatabaseHandler.getInstance().execSQL(deleteQuery, 0);
				
				DBProfileHandler.deleteBlob(profileName, recordSource, recID, dest);
				
				//delete record from backup db
				BackupHandler.removeRecord(profileName, dest, recordSource, recID);
				
				returnval = true;
			}
		} 
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<02> MultiRecScr.deleteRecord() Error in Record delete : " + e.toString());
		}
		
		return returnval;
	}
	
	/**
	 * Starts a phone call to the given number if the device has a line number.
	 * @param phNo
	 */
	public boolean makePhoneCall(String phNo)
	{	
		boolean bRetValue = true;
	     	 
		try
		{
			 TelephonyManager mTelephonyMgr;
		       
			 mTelephonyMgr = (TelephonyManager)
		         CellicaDatabase.contextForLog.getSystemService(Context.TELEPHONY_SERVICE);
		       	 boolean simAvailable = (mTelephonyMgr.getLine1Number() != null);
		         
		         if(!simAvailable)
		        	bRetValue = false;
		         else
		         {
		        	 Uri uri = Uri.fromParts("", phNo, null);
		        	 Intent intent = new Intent(Intent.ACTION_CALL, uri);
		        	 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		        	 CellicaDatabase.contextForLog.startActivity(intent);
		             
		             bRetValue = true;
		         }
		} 
		catch (Exception e) 
		{
			bRetValue = false;
		}
		
		return bRetValue;
	}	
	
	/**
	 * Opens the SMS app; with settings 1 the given text is the message body.
	 * @param phNo
	 * @param settings
	 */
	public boolean sendSMS(String phNo, int settings)
	{
		boolean bRetValue = true;
		
		try 
		{
			String number = "";
			String msgBody= "";
								
			if (settings == 1)
			{
				msgBody = phNo;
			}
			else
			{
				number = phNo;
			}

			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + number)); 
			i.putExtra("sms_body", msgBody);	
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CellicaDatabase.contextForLog.startActivity(i);
		} 
		catch (Exception e) 
		{
			bRetValue = false;
		}
		
		return bRetValue;
	}
	
	/**
	 * This method launches http URL
	 * @param strURL
	 */
	public String goToHttpURL(String strURL)
	{
		String strRetVal = "";		
	
		try 
		{
			Uri uriUrl = Uri.parse(strURL);
	    	Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
	    	launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
	    	CellicaDatabase.contextForLog.startActivity(launchBrowser);
		}
		catch (Exception e)
		{
			strRetVal = e.toString();
		}
		
		return strRetVal;
	}	
	
	/**
	 * This method launches LAN URL
	 * @param strURL
	 * @param strDomain
	 * @param strIP
	 * @param strUser
	 * @param strPass
	 */
	public String goToLanURL(String strURL, String strDomain, String strIP, String strUser, String strPass)
	{
		String strRetVal = "";
		
		try 
		{
			String lanPath = strURL.toLowerCase().replace('\\', '/');
			String httpURL = "";
			
			if(strIP.length() > 0)
				httpURL += strIP + "/";
			httpURL += lanPath;
			
			try
			{
				NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(strDomain, strUser, strPass);
	            SmbFile file = new SmbFile(httpURL, auth);
	            SmbFileInputStream in = new SmbFileInputStream(file);
	            
	            File root = Environment.getExternalStorageDirectory();
			    //Create output file
	            File gpxfile = new File(root, file.getName());
			    gpxfile.delete();
			    gpxfile.createNewFile();
				    
	            // Open the same file for output
	            FileOutputStream out = new FileOutputStream(gpxfile);
	
	            byte[] b = new byte[8192];
	            int n;
	            
	            while ((n = in.read(b)) > 0)
	            	out.write(b, 0, n);
	
	            out.close();
	            in.close();
	            
	            // Download completed, launch the pdf viewer using intent
	            Uri uriUrl = Uri.fromFile(gpxfile);
	            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
	            launchBrowser.setDataAndType(uriUrl, "application/pdf");
	            launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
	            CellicaDatabase.contextForLog.startActivity(launchBrowser);
	            
	            strRetVal = null;
			}
			catch(Exception e)
			{
				logHandler.getInstance().appendLogEntry(e.toString() + "");
				strRetVal = e.toString();
			}
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry(e.toString() + "");
			strRetVal = e.toString();
		}	
		return strRetVal;
	}

	
	/**
	 * Opens the local file Path + FileName in a pdf viewer.
	 * @param strFileName
	 * @param strSrcPath
	 */
	public String goToLocalURL(String strFileName, String strSrcPath)
	{	
		String strRetVal = "";
		
		try
		{
			File file = new File(strSrcPath+strFileName);
			
			if(!file.exists())
			{
				strRetVal = "File '" + strSrcPath +  strFileName + "' not found.";
			}
			else
			{
				Uri uriUrl = Uri.fromFile(file);
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				launchBrowser.setDataAndType(uriUrl, "application/pdf");
            	launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
            	CellicaDatabase.contextForLog.startActivity(launchBrowser);
			}
		}
		catch(Exception e)
		{
			strRetVal = e.toString();
		}

		return strRetVal;
	}
	
	/**
	 * Returns the stack trace of the exception, one element per line.
	 * @param e
	 */
	public static String stackTraceToString(Exception e) 
	{
		StringBuilder sb = new StringBuilder();
		
		for (StackTraceElement element : e.getStackTrace()) 
		{
			sb.append(element.toString());
			sb.append("\n");
		}
		
		return sb.toString();
	}
	
	/**
	 * Method that sends email
	 */
	public boolean sendEmail(String strEmailID, int settings)
	{
		boolean bRetValue = true;
	
		try 
		{
			String strMsgToSend = "";
			String strEmailText = "";
			
			if(settings == 1)
			{//the given text goes into the mail body
				strMsgToSend = strEmailID;
				strEmailID = "";
			}
			
			strEmailText = strMsgToSend;			
			
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{strEmailID});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,strEmailText);
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CellicaDatabase.contextForLog.startActivity(emailIntent);
		} 
		catch (Exception e)
		{
			bRetValue = false;
		}
		
		return bRetValue;
	}
	
	/**
	 * This function returns true/false based on the current OS version.
	 * @return
	 */
	public static boolean isBonjourSupported()
	{
		boolean isSupported = false;
		
		String osVersion = Build.VERSION.RELEASE;
		
		if (!osVersion.startsWith("1.") && !osVersion.startsWith("2.0"))	
		{
			isSupported = true;
		}
		
		return isSupported;
	}
	
	/**
	 * Returns the IP address of the current WiFi connection, or 0.
	 */
	public static int getDeviceIP()
	{
		WifiManager wimanager = null;
		WifiInfo info = null;
		int ipInstance = 0;
		try 
		{	
			wimanager = (WifiManager) CellicaDatabase.contextForLog.getSystemService(Context.WIFI_SERVICE);
			info = wimanager.getConnectionInfo();
			ipInstance = info.getIpAddress();
		}
		catch(Exception e)
		{
		}
		
		return ipInstance;
	}
	
	/**
	 * Returns true if a WiFi connection is active.
	 */
	public static boolean isActiveWiFiConnectionAvailable()
	{
		ConnectivityManager connManager = null;
		boolean isConnected = false;
		
		try
		{
			connManager = (ConnectivityManager) CellicaDatabase.contextForLog.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			if (mWifi.isConnected()) 
			{
				isConnected = true;
			}		
		}
		catch(Exception e)
		{
		}
		
		return isConnected;
	}
}
