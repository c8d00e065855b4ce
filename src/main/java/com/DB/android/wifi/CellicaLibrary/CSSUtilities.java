package com.DB.android.wifi.CellicaLibrary;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DB.android.wifi.CellicaDatabase.AutoSyncReceiver;
import com.DB.android.wifi.CellicaDatabase.CellicaDatabase;
import com.DB.android.wifi.CellicaDatabase.DirectionHandler;
import com.DB.android.wifi.CellicaDatabase.GridScreen;
import com.DB.android.wifi.CellicaDatabase.ImageDetails;
import com.DB.android.wifi.CellicaDatabase.R;
import com.DB.android.wifi.CellicaDatabase.homeScreen;
import com.DB.android.wifi.CellicaDatabase.logHandler;
import com.DB.android.wifi.CellicaSynchronization.SyncChannel;
import com.DB.android.wifi.CellicaSynchronization.SyncHandler;
import com.DB.android.wifi.Common.BmpScalingUtils;
import com.pdfjet.Font;
import com.rec.photoeditor.utils.BitmapScalingUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.apache.commons.codec.binary.Base64;

public class CSSUtilities 
{
	/**
	 * Empty result returned by the formula and date helpers whenever a value cannot be produced,
	 * so callers can test for it instead of catching exceptions.
	 */
	private static String BLANK = "";
	/**
	 * The value -1 means not measured yet; dpToPx fills it once from the display metrics and
	 * reuses it on every later call.
	 */
	private static float deviceDensity = -1.0F;
	/**
	 * Created lazily by getInstance; that shared instance carries the FindBundle, RID and CID
	 * values set through the instance setters further down.
	 */
	private static CSSUtilities cssUtilities = null;
	/**
	 * Instance state with plain setters and getters, kept on the shared instance so one screen can
	 * hand a bundle and a record/column pair to another.
	 */
	Bundle FindBundle;
	int RID = 0;
	int CID = 0;

	 public static String getBuild()
	 {
		 return "240816A";
	 }
		
	 /**
	  * Resolves a device identifier in three steps: the UDID value in default preferences, then
	  * the telephony device ID, then the Wi-Fi MAC address. Whichever fallback succeeds is written
	  * back under UDID, so later calls normally stop at the first step. The result feeds desktop
	  * naming, the service type and every encryption key in this class.
	  */
	 public static String getDeviceID()
	 {		 
		 String deviceID = "";
		 try
		 {
			 SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(CellicaDatabase.contextForLog);
			 
			 // A missing UDID key yields the same sentinel text the catch block sets, so an absent
			 // preference and an unreadable one both lead into the fallback below.
			 deviceID = sPrefs.getString("UDID", "try other way");			 
		 }
		 catch(Exception ex)
		 {
			 logHandler.getInstance().appendLogEntry("<CSSU.GUDID>Unable to retrive value. Trying to get it dynamically.");
			 deviceID = "try other way";			 
		 }
		 
		 // A stored empty value is also turned into the sentinel so it cannot be returned as an
		 // ID.
		 if(deviceID.length() == 0)
		 {
			 deviceID = "try other way";
		 }
		 
		 String dummyDeviceID = "00000000000000000000";
		 // contains() is true for any ID made only of zeros, up to twenty of them, so such an ID
		 // is treated as no ID and forces the lookup below.
		 if(dummyDeviceID.contains(deviceID))
		 {
			 deviceID = "try other way";
		 }
		 
		 if(deviceID.equalsIgnoreCase("try other way"))
		 {
			// Reset to null so that a failing telephony lookup leaves null behind, which the
			// checks that follow turn into an empty string.
			deviceID = null;     
	        
	        try
	        {
	        	TelephonyManager mTelephonyMgr = (TelephonyManager)CellicaDatabase.contextForLog.getSystemService(Context.TELEPHONY_SERVICE);
	        	// getDeviceId can throw without the phone-state permission or return null on
	        	// devices without a modem; both cases end in the MAC fallback.
	        	deviceID = mTelephonyMgr.getDeviceId();
	        }
	        catch(Exception ex)
	        {
	        	logHandler.getInstance().appendLogEntry("CSSUtilities.getDeviceID() : " + ex.toString());
	        	logHandler.getInstance().appendLogEntry("Device IMEI/MEID Not Present");
	        }   
	        
	        if(deviceID == null)
	        	deviceID = "";
	        
	        // The text "null" is handled the same way as a null reference.
	        if(deviceID.equalsIgnoreCase("null"))
	        	deviceID = "";
	        
	        if(deviceID.length() == 0)
	        {
	        	// no IMEI/MEID available, fall back to the Wi-Fi MAC address
	        	try
		        {		           		           
			        WifiManager wm = (WifiManager)CellicaDatabase.contextForLog.getSystemService(Context.WIFI_SERVICE);         
			        String m_wlanMacAddress = wm.getConnectionInfo().getMacAddress();
			        
			        if(m_wlanMacAddress != null)
			        {
			        	String newAddStr,myStr = "";
			        	// Separators are stripped so the ID is pure hex, for example
			        	// "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF" after the dot filter and
			        	// upper-casing.
			        	m_wlanMacAddress = m_wlanMacAddress.replaceAll(":", "");
			        	m_wlanMacAddress = m_wlanMacAddress.replaceAll("-", "");
			        			        	
			        	for(int i = 0, count = m_wlanMacAddress.length(); i < count; i++)
			        	{
			        		if(m_wlanMacAddress.charAt(i) != '.')
			        			myStr += m_wlanMacAddress.charAt(i);
			        	}
			        	newAddStr = myStr; 
			            deviceID = newAddStr.toUpperCase();
			            
			            // Storing the MAC-based ID under UDID means the next call returns it from
			            // preferences without asking the Wi-Fi service again.
			            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(CellicaDatabase.contextForLog);
			            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();   			            
			            sharedPrefsEditor.putString("UDID", deviceID);
			            sharedPrefsEditor.commit();
			        }
			        else
			        {
			        	// If the MAC is also unavailable the ID stays empty and nothing is stored,
			        	// so the next call repeats the whole fallback.
			        	logHandler.getInstance().appendLogEntry("<123>Device MAC Address Not Present");
			        }		            
		        }
		        catch(Exception nex)
		        {
		        	logHandler.getInstance().appendLogEntry("CSSUtilities.getDeviceID() : " + nex.toString());
		        	logHandler.getInstance().appendLogEntry("Device MAC Address Not Present");
		        }		         
	        }
	        else
	        {   
	        	// A telephony ID is upper-cased before being saved, so the stored and returned
	        	// forms match.
	        	deviceID = deviceID.toUpperCase();
	        	
	        	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(CellicaDatabase.contextForLog);
	            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();   
	            
	            
	            sharedPrefsEditor.putString("UDID", deviceID);
	            sharedPrefsEditor.commit();
	        }
	        
	        // After the fallback the result is an empty string rather than null when every source
	        // failed; a value read straight from preferences skips this step and is returned as
	        // stored.
	        if(deviceID != null)
        		deviceID = deviceID.toUpperCase();
		 }
		 
		 return deviceID;
	 }
	 
	 /**
	  * Serializes obj with Java serialization and Base64-encodes the bytes into a String, the form
	  * in which salts, IVs and info objects are kept in SyncSettings. StringToObject reverses it.
	  * Returns null, after logging, when the object or anything it references is not serializable.
	  */
	 public static String ObjectToString(Object obj)
	    {
	    	ByteArrayOutputStream bos ;
	    	String ObjStr;
	    	try
	    	{
		    	bos = new ByteArrayOutputStream();
		    	ObjectOutputStream oos = new ObjectOutputStream(bos);
		    	oos.writeObject(obj);
		    	oos.flush();
		    	oos.close();
		    	bos.close();
		    	// Base64 keeps the serialized bytes printable so they survive storage as a string
		    	// setting and can be decoded exactly by StringToObject.
		    	byte[] data = Base64.encodeBase64(bos.toByteArray());
		    	ObjStr = new String(data);
	    	}
	    	catch(Exception Ex)
	    	{	    		
	    		ObjStr = null;
		    	logHandler.getInstance().appendLogEntry("<CSSUTIL.TOBA>" + Ex.toString());
	    	}
	    	return ObjStr;
	    }
	 
	 /**
	  * Keeps only digits and dots from the input and puts a leading minus back if the input
	  * started with one. Example: "-$1,234.5x" gives "-1234.5". An empty input gives "0", but a
	  * non-empty input with no digits gives an empty string. A null input throws
	  * NullPointerException, since length() is called first.
	  */
	 public static String extractNumberFromString(String orgString)
	    {
	    	String strNumber;
	    	int count,len;
	    	if(orgString.length() >= 1)
	    	{
	    		strNumber = "";
	    		len = orgString.length();
	    		for(count=0;count<len;count++)
	    		{
	    			if(orgString.charAt(count)=='.')
	    				strNumber = strNumber + orgString.charAt(count);
	    			else if((orgString.charAt(count)>=(char)48) && (orgString.charAt(count)<=(char)57))
	    				strNumber = strNumber + orgString.charAt(count);
	    		}
	    		// Only a minus in the first position counts; "12-3" gives "123", not a negative
	    		// number.
	    		if(orgString.startsWith("-"))
	    			strNumber = "-" + strNumber;
	    	}
	    	else
	    		strNumber = "0";
	    	
	    	return strNumber;
	    }
	 
	 /**
	  * Loads one record and its column names and opens a chooser with a plain-text mail whose body
	  * lists "column : value" pairs and whose subject names the profile. Nothing happens when the
	  * record is not found, and any exception is swallowed, so the caller gets no signal of
	  * failure.
	  */
	 public static void sendRecordAsEmail(String ProfileName,int RS, int RID,Context ctx)
	 {
		 try
		 {
			String[] RecordData;
			String[] columnNames;
			RecordData = DBProfileHandler.getRecordData(RS,RID, ProfileName); 
			columnNames = DBProfileHandler.getColumnNames(ProfileName);
			if(RecordData != null)
	        {			
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				int totalColumn = RecordData.length;
					String body = "";
					for(int i=4;i<totalColumn;i++)  //the first four columns are skipped
					{
						// columnNames and RecordData are paired by index, so both arrays must
						// describe the same column order; a shorter columnNames array throws and
						// aborts the mail.
						body += columnNames[i] + " : " + RecordData[i] +"\n";
					}			
					sendIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Profile : " + ProfileName);
					ctx.startActivity(Intent.createChooser(sendIntent, "Pick your preferred email application."));
			}
		}
		catch(Exception Ex)
		{
		}	 
	 }

	/**
	 * Registers a listener with minimum time 0 and minimum distance 0 on GPS when enabled,
	 * otherwise on the network provider, so the provider starts producing fixes that later
	 * getLastKnownLocation calls in getCurrentLocation can pick up. The listener callbacks do
	 * nothing with the locations themselves.
	 */
	public static void UpdateLocation() 
	{
		try
		{
    		LocationManager lm = (LocationManager)CellicaDatabase.contextForLog.getSystemService(Context.LOCATION_SERVICE);
    		if (lm.isProviderEnabled(lm.GPS_PROVIDER))
    		{
    			lm.requestLocationUpdates(lm.GPS_PROVIDER, 0, 0, new LocationListener() 
    			{
    				public void onLocationChanged(Location location)
    				{
    				}
    				public void onStatusChanged(String provider, int status, Bundle extras){}

    				public void onProviderEnabled(String provider){}
    				public void onProviderDisabled(String provider){}
    			});
    		}
    		else
    		{
    			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, new LocationListener() 
    			{
    				public void onLocationChanged(Location location)
    				{
    				}
    				public void onStatusChanged(String provider, int status, Bundle extras){}

    				public void onProviderEnabled(String provider){}
    				public void onProviderDisabled(String provider){}
    			});
    		}
    		
		}
		catch(Exception ex)
		{}
		
	}

	/**
	 * Builds the .dat file path for one image column of one record and creates its folders. The
	 * layout is base/Profile/C<first>/C<second>/Column_RS_RID.dat, where Slice = 500 /
	 * TotalImageColumns, second = RID / Slice and first = second / 500. Example: 4 image columns
	 * give Slice 125, so RID 1000 lands in C0/C8 as Photo_1_1000.dat; each second-level folder
	 * therefore holds about 500 files. Returns an empty string on failure.
	 */
	public static String getFilePath(String ProfileName,String ColumnName,int RS, int RID,int Destination,int TotalImageColumns)
	{
		String Path = "";	
		// Each step appends a letter to logStr, so the log line written on failure shows how far
		// the method got.
		String logStr = "";
		try
		{
			logStr += "a";
			// Destination 0 selects the app files directory; any other value selects the folder on
			// external storage.
			if(Destination == 0)
			{
				logStr += "b";
				Path = CSSUtilities.getFilesDirectoryPath();
			}
			else
			{
				logStr += "c";
				Path = CSSUtilities.getSDCardDirectoryPath();
			}
			// A bracketed column name such as "[Photo]" is reduced to "Photo" so the brackets
			// never appear in the file name. An empty ColumnName throws here and the method
			// returns an empty string.
			if(ColumnName.charAt(0)=='[')
			{
				logStr += "d";
				ColumnName = ColumnName.substring(1);
				ColumnName = ColumnName.substring(0, ColumnName.length()-1);
			}
			logStr += "e";
			Path = Path + ProfileName + File.separator;
			logStr += "f";
			// Zero image columns throws ArithmeticException here, outside the inner try blocks, so
			// the outer catch logs and returns an empty string.
			int Slice = 500/TotalImageColumns;
			logStr += "g";
			int SLSD = 0;
			try
			{
				logStr += "h";
				// With more than 500 image columns Slice is 0; the division throws, is caught, and
				// SLSD stays 0, which puts every record in folder C0.
				SLSD = RID/Slice;
			}
			catch(Exception Ex)
			{
				logStr += "i";
			}
			int FLSD = 0;
			try
			{
				logStr += "j";
				FLSD = SLSD / 500;
			}
			catch(Exception Ex)
			{
				logStr += "k";
			}
			Path = Path +"C"+FLSD+File.separator+"C"+SLSD+File.separator;
			
			logStr += "l";
			File dirToMake = new File(Path);
		    // mkdirs runs on every call, so even a caller that only wants to read a path gets the
		    // folders created; an existing folder is left as is.
		    dirToMake.mkdirs();
		    logStr += "m";
		    Path = Path + ColumnName  +"_"+RS+"_"+  RID+".dat";
		    logStr += "n";
		}
		catch(Exception Ex)
		{
			// All inputs go into the log line so a failing path can be rebuilt from the log alone.
			logHandler.getInstance().appendLogEntry("<CSU.GFP>"+logStr + "|" + Path + "|" + ProfileName + "|" + ColumnName + "|" + RS + "|" + RID + "|" + Destination + "|" + TotalImageColumns + "|"+Ex.toString());
			Path = "";
		}
		return Path;
	 
	}
	
	/**
	 * Same layout and arithmetic as getFilePath, but rooted under a Backup_Folder directory and
	 * logged with its own tag; both methods must keep the same folder scheme so a record's backup
	 * and primary files can be matched by RS and RID.
	 */
	public static String getBackupFilePath(String ProfileName,String ColumnName,int RS, int RID,int Destination,int TotalImageColumns)
	{
		String Path = "";	
		String logStr = "";
		try
		{
			logStr += "a";
			if(Destination == 0)
			{
				logStr += "b";
				Path = CSSUtilities.getFilesDirectoryPath() + "Backup_Folder" + File.separator;
			}
			else
			{
				logStr += "c";
				Path = CSSUtilities.getSDCardDirectoryPath() + "Backup_Folder" + File.separator;
			}
			if(ColumnName.charAt(0)=='[')
			{
				logStr += "d";
				ColumnName = ColumnName.substring(1);
				ColumnName = ColumnName.substring(0, ColumnName.length()-1);
			}
			logStr += "e";
			Path = Path + ProfileName + File.separator;
			logStr += "f";
			int Slice = 500/TotalImageColumns;
			logStr += "g";
			int SLSD = 0;
			try
			{
				logStr += "h";
				SLSD = RID/Slice;
			}
			catch(Exception Ex)
			{
				logStr += "i";
			}
			int FLSD = 0;
			try
			{
				logStr += "j";
				FLSD = SLSD / 500;
			}
			catch(Exception Ex)
			{
				logStr += "k";
			}
			Path = Path +"C"+FLSD+File.separator+"C"+SLSD+File.separator;
			
			logStr += "l";
			File dirToMake = new File(Path);
		    dirToMake.mkdirs();
		    logStr += "m";
		    Path = Path + ColumnName  +"_"+RS+"_"+  RID+".dat";
		    logStr += "n";
		}
		catch(Exception Ex)
		{
			logHandler.getInstance().appendLogEntry("<CSU.GBFP>"+logStr + "|" + Path + "|" + ProfileName + "|" + ColumnName + "|" + RS + "|" + RID + "|" + Destination + "|" + TotalImageColumns + "|"+Ex.toString());
			Path = "";
		}
		return Path;
	 
	}
	
	 /**
	  * Returns one location field as text, chosen by format: 0 latitude, 1 longitude, 2 both, 3
	  * bearing, 5 altitude, 6 accuracy, 8 sensor direction; 4 and 7 return "0.0". The GPS
	  * last-known fix is preferred and the network fix is used when GPS is off or has no fix. Any
	  * other format, or no fix at all, gives an empty string.
	  */
	 public static String getCurrentLocation(int format)
	    {        
	        String ReturnValue;
	        try
	        {        
	        	ReturnValue="";       
	            // Starts true so that a disabled GPS provider falls straight through to the
	            // network provider.
	            boolean tryForNetworkProvider = true;
	            LocationManager lm = (LocationManager)CellicaDatabase.contextForLog.getSystemService(Context.LOCATION_SERVICE);
	            switch (format)
	            {
                    case 0: //Latitude(Decimal)
                    {
	                	
	            		if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
        				{
	                		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	                		if(location != null)
	                		{
	                			tryForNetworkProvider = false;
	                			ReturnValue = ReturnValue + String.valueOf(location.getLatitude());
	                		}
	                		else
	                		{
	                			tryForNetworkProvider = true;
	                		}
	                	}
	            		if(tryForNetworkProvider)
                		{
                			// The network provider is read without checking that it is enabled; a
                			// null fix just leaves the result empty.
                			Location location = lm.getLastKnownLocation(lm.NETWORK_PROVIDER);
                			if(location != null)
	                		{
	                			ReturnValue = ReturnValue + String.valueOf(location.getLatitude());
	                		}
                		}
                    }    
                    break;

	                case 1: //Longitude(Decimal)
	                {	                	
	                	if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
        				{
	                		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	                		if(location != null)
	                		{
	                			tryForNetworkProvider = false;
	                			ReturnValue = ReturnValue + String.valueOf(location.getLongitude());
	                		}
	                		else
	                		{
	                			tryForNetworkProvider = true;
	                		}
	                	}
	                	if(tryForNetworkProvider)
                		{
                			Location location = lm.getLastKnownLocation(lm.NETWORK_PROVIDER);
                			if(location != null)
	                		{
	                			ReturnValue = ReturnValue + String.valueOf(location.getLongitude());
	                		}
                		}	
	                }
	                break;

	                case 2: //Latitude,Longitude
	                {	                	
	                	if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
        				{
	                		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	                		if(location != null)
	                		{
	                			tryForNetworkProvider = false;
	                			// The GPS branch joins the pair with "," while the network branch
	                			// below uses ", ", so callers parsing the value must accept both
	                			// separators.
	                			ReturnValue = ReturnValue + String.valueOf(location.getLatitude())+","+String.valueOf(location.getLongitude());
	                		}
	                		else
	                		{
	                			tryForNetworkProvider = true;
	                		}
	                	}
	                	if(tryForNetworkProvider)
                		{
                			Location location = lm.getLastKnownLocation(lm.NETWORK_PROVIDER);
                			if(location != null)
	                		{
	                			ReturnValue = ReturnValue + String.valueOf(location.getLatitude())+", "+String.valueOf(location.getLongitude());
	                		}
                		}
	                }
	                break;

	                case 3: //Direction
	                {
	                	// Bearing, altitude and accuracy are read only while GPS is enabled; with
	                	// GPS off these formats return an empty string. When GPS has no fix and
	                	// the network fix is also missing, the exception is caught below and the
	                	// result is an empty string.
	                	if (lm.isProviderEnabled(lm.GPS_PROVIDER))
        				{
	                		Location location = lm.getLastKnownLocation(lm.GPS_PROVIDER);
		            		if(location != null)
		            		{
		            			ReturnValue = String.valueOf(location.getBearing());
		            		}
		            		else
		            		{
		            			location = lm.getLastKnownLocation(lm.NETWORK_PROVIDER);
		            			ReturnValue = String.valueOf(location.getBearing());
		            		}
    							
        				}
	                	
	                }
	                break;

	                case 4: //Report Generation Number
	                {
	                	// Report generation number is not derived from location data; the fixed
	                	// "0.0" is returned and the call is logged.
	                	ReturnValue = String.valueOf("0.0");
	                	logHandler.getInstance().appendLogEntry("LC.RGN");
	                }
	                break;
	                

	                case 5: //Altitude
	                {
	                	if (lm.isProviderEnabled(lm.GPS_PROVIDER))
        				{
	                		Location location = lm.getLastKnownLocation(lm.GPS_PROVIDER);
		            		if(location != null)
		            		{
		                		ReturnValue = String.valueOf(location.getAltitude());
		            		}
		            		else
		            		{
		            			location = lm.getLastKnownLocation(lm.NETWORK_PROVIDER);
		            			ReturnValue = String.valueOf(location.getAltitude());
		            		}
    							
        				}
	                }
	                break;
	                
	                case 6: //Accuracy
	                {
	                	if (lm.isProviderEnabled(lm.GPS_PROVIDER))
        				{
	                		Location location = lm.getLastKnownLocation(lm.GPS_PROVIDER);
		            		if(location != null)
		            		{
		                		ReturnValue = String.valueOf(location.getAccuracy());
		            		}
		            		else
		            		{
		            			location = lm.getLastKnownLocation(lm.NETWORK_PROVIDER);
		            			ReturnValue = String.valueOf(location.getAccuracy());
		            		}
    							
        				}	  
	                }
	                break;
	                
	                case 7: //Vertical Accuracy
                    {
                    	ReturnValue = String.valueOf("0.0");
                    	logHandler.getInstance().appendLogEntry("LC.VA");
                    }
                    break;

                    case 8: //Direction as string
                    {
                    	// Direction as text comes from DirectionHandler, independent of the
                    	// LocationManager lookups above.
                    	ReturnValue = DirectionHandler.getSensorDirection();
                    }
                    break;
	                default:
	                	break;
	            }   
	        }
	        catch(Exception e)
	        {
	        	// Any failure, including a missing location service, yields an empty string rather
	        	// than a partial value.
	        	ReturnValue = "";
	        }
	        return ReturnValue;
	    }

	/**
	 * Shows a modal dialog titled with the app name, carrying msg and a single Ok button that only
	 * dismisses it.
	 */
	public static void showMessage(String msg,Context context) 
	{
		new AlertDialog.Builder(context)
		.setTitle(CellicaDatabase.app_name)
		.setIcon(R.drawable.wdbvpo)
		.setMessage(msg)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener(){			
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		})
		.show();
	}

	/**
	 * Maps a form control object to its numeric control type by looking for a marker in the fully
	 * qualified class name. The first matching test wins, so the order of the checks decides
	 * ambiguous names. NewGroupInfo shares code 7 with radio buttons. Unknown classes give -1,
	 * returned as the byte 0xFF.
	 */
	public static byte getControlType(Object obj)
	    {
	    	int CT = -1;
	    	try
	    	{
	    		// getName includes the package, so a marker appearing in the package path would
	    		// also match.
	    		String cn = obj.getClass().getName();
	    		if(cn.contains("FormLabel"))
	    			CT = 1;//Label
	    		else if(cn.contains("FormTextBox") || cn.contains("FormWebView") || cn.contains("FormWebView"))
	    			CT = 2;//TextBox
	    		else if(cn.contains("FormComboBox"))
	    			CT = 4;//ComboBox
	    		else if(cn.contains("FormCheckBox"))
	    			CT = 3;//CheckBox
	    		else if(cn.contains("FormRadioButton"))
	    			CT = 7;//RadioButton
	    		else if(cn.contains("FormButton"))
	    			CT = 5;//Button
	    		else if(cn.contains("FormDateTime"))
	    			CT = 6;//DateTime
	    		else if(cn.contains("FormFormula"))
	    			CT = 8;//Formula Box
	    		else if(cn.contains("FormLocation"))
	    			CT = 12;//Location Box
	    		else if(cn.contains("FormConditional"))
	    			CT = 9;//Conditional Button
	    		else if(cn.contains("FormImage"))
	    			CT = 13;//Image Box
	    		else if(cn.contains("FormContainer"))
	    			CT = 14;//Container
	    		else if(cn.contains("GridView"))
	    			CT = 11;//Grid
	    		else if(cn.contains("SubForm"))
	    			CT = 10;//Subform
	    		else if(cn.contains("FormListBox"))
	    			CT = 18;//List Box
	    		else if(cn.contains("NewGroupInfo"))
	    			CT = 7;//Special Radio Button
	    	}
	    	catch(Exception Ex)
	    	{
	    		// A null obj throws inside the try and also ends as -1.
	    		CT = -1;
	    	}
	    	return (byte)CT;
	    }
	 

	 /**
	  * Application type 1 uses this device's own ID as the desktop name; every other type uses the
	  * desktop name stored in SyncSettings.
	  */
	 public static String getDesktopName()
	 {
		 String desktopName = "";
		    if(SyncSettings.getInstance().getAppType() == 1)
		    	desktopName = getDeviceID();
		    else
		    	desktopName = SyncSettings.getInstance().getDesktopName();
		    
		    return desktopName;
	 }

	private static SimpleDateFormat dateFormat;
	/**
	 * Formats the current time as "dd MMM yy HH:mm:ss:S" for log entries; the last field is
	 * milliseconds without zero padding, so 5 ms prints as ":5". On failure the returned text
	 * carries the exception instead of a time.
	 */
	public static String getTimeString()
	{
		String timeStr;
		try
		{
			// The formatter is created once and kept in the static field, so later calls reuse the
			// same pattern.
			if(dateFormat == null)
	        {
	            dateFormat = new SimpleDateFormat("dd MMM yy HH:mm:ss:S");
	        }
	        Calendar cal = Calendar.getInstance();
	        timeStr = dateFormat.format(cal.getTime());
		}
		catch(Exception ex)
		{
			timeStr = "Time not available : " + ex.toString();
		}
		return timeStr;
	}
	
	 /**
	  * Sends a prepared back-sync file to the desktop and keeps sending while the ongoing back
	  * sync reports another pending batch, pausing three seconds between rounds. Success sets
	  * back-sync message type 1 and failure type 2, which getSyncMessage turns into the
	  * user-facing result line. Returns whether the last transfer succeeded.
	  */
	 public static boolean SendDataToDesktop(File appFileDirectory)
     {
         boolean FileTransferred = false;

         try
         {
        	 logHandler.getInstance().appendLogEntry("<BStart>" + getTimeString());
        	 
        	 // Registers appFileDirectory as the ongoing back sync; the loop below asks that
        	 // object whether another batch is waiting.
        	 SyncHandler.CreateOngoingBackSync(appFileDirectory);
        	 SyncChannel networkChannel = SyncChannel.getInstance();

        	 // The message is cleared first and then set to the text that getSyncMessage checks
        	 // with startsWith to decide whether to append result lines.
        	 SyncSettings.getInstance().setMessageString("");        	
        	 SyncSettings.getInstance().setMessageString("Syncing Finished.");
        	 // Set to success up front; the catch block overwrites it with 2 when any round fails.
        	 SyncSettings.getInstance().setBackSyncMessageType(1);
             while (true)
             {

                 // Each round sends one file; a false result is turned into an exception below so
                 // the failure path runs in one place.
                 FileTransferred= networkChannel.PerformBackSync();
                 
	             if(FileTransferred)
	             {
	                 if (!SyncHandler.getOngoingBackSync().isAnotherBSync())
	                 {
	                     break;
	                 }
	                 else
	                 {
	                	 try
	                	 {
	                		 // A three-second pause before the next round; an interrupted sleep is
	                		 // only logged and the loop goes on.
	                		 Thread.sleep(3000);
	                	 }
	                	 catch(Exception ex)
	                	 {
	                		 logHandler.getInstance().appendLogEntry("<CSSUtil.SleepThread> : " + ex.toString());	                	
	                	 }
	                 }
	             }
	             else
	                 throw new Exception("Back Sync Failed : " + getTimeString());
             }
             // Released here on success and again in finally, so the release also happens when a
             // round fails.
             SyncHandler.ReleaseOngoingBackSync();

        	 logHandler.getInstance().appendLogEntry("<BFinish>" + getTimeString());
         }	         
         catch(Exception ex)
         {
        	 FileTransferred = false;
        	 logHandler.getInstance().appendLogEntry("Exception : " + ex);
             SyncSettings.getInstance().setBackSyncMessageType(2);
         }	
         finally
         {
        	 // Runs on both paths, so no ongoing back sync is left registered after this method
        	 // returns.
        	 SyncHandler.ReleaseOngoingBackSync();
         }	         

         return FileTransferred;
     }

	public String GetSyncAppName()
	{
		return "TESTING_APP";
	}

	public String GetSyncAppVersion()
	{
		return "TESTING_APP_VERSION";
	}

	/**
	 * Returns the 32-byte SHA-256 digest of the whole array; a null argument throws
	 * NullPointerException to the caller.
	 */
	public static byte [] SHA256(byte [] dataToEncrypt) throws Exception
    {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(dataToEncrypt, 0, dataToEncrypt.length);
            byte [] encrypted = sha.digest();
            return encrypted;
    }

	/**
	 * Reads the whole file InputImage.bmp from the root of external storage into one array sized
	 * by the file length. Returns null when the file is missing or unreadable.
	 */
	public static byte [] GetImageData()
	{
		try
		{
			 File root = Environment.getExternalStorageDirectory();
		     File gpxfile = new File(root, "InputImage.bmp");
		     FileInputStream fin = new FileInputStream(gpxfile);
		   
		    long ImageLen = gpxfile.length();
		   
		    byte b[] = new byte[(int)ImageLen];
		    fin.read(b,0,(int)ImageLen);
		    fin.close();
		    
			return b;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		
	}

	// HMAC-SHA256 with the outer and inner key pads written out; the message is
	// copied in right after the 64-byte inner pad.
	public static byte[] SHA256HMAC(byte[] InputBuffer) throws Exception {
		// One digest object serves both passes because digest() resets it, so the inner hash
		// cannot leak into the outer one.
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		byte[] OKeyPad = {
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c,
				0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c };
		byte[] IKeyMsg = {
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36 };
		// The inner buffer has a fixed size, so InputBuffer must fit after offset 64 or arraycopy
		// throws; the whole buffer, including any bytes after the message, is hashed.
		System.arraycopy(InputBuffer, 0, IKeyMsg, 64, InputBuffer.length);
		byte[] HashIKeyMsg = sha.digest(IKeyMsg);
		// The outer input is the 64-byte outer pad followed by the 32-byte inner digest, and its
		// SHA-256 is the 32-byte result.
		byte[] OPadHashIKeyMsg = new byte[OKeyPad.length + HashIKeyMsg.length];
		System.arraycopy(OKeyPad, 0, OPadHashIKeyMsg, 0, OKeyPad.length);
		System.arraycopy(HashIKeyMsg, 0, OPadHashIKeyMsg, OKeyPad.length, HashIKeyMsg.length);
		return sha.digest(OPadHashIKeyMsg);
	}

    /**
     * Big-endian encoding, most significant byte first: 0x01020304 gives {1, 2, 3, 4}. Every int
     * in the sync file headers built in this class goes through this method.
     */
    public static final byte[] intToByteArray(int value) {
        return new byte[] {
            (byte)(value >> 24),
            (byte)(value >> 16),
            (byte)(value >> 8),
            (byte)value};
    }
	/**
	 * Same big-endian layout as intToByteArray: 258 gives {0, 0, 1, 2}.
	 */
	public static byte[] intToBytes(final int myInteger){
		return new byte[] {
			(byte)(myInteger >> 24),
			(byte)(myInteger >> 16),
			(byte)(myInteger >> 8),
			(byte)myInteger};
	}
    
    /**
     * reverse true reads big-endian and false reads little-endian. Example for {0, 0, 1, 0}: true
     * gives 256, false gives 65536. Only the first four bytes are read; a shorter array throws.
     */
    public static int GetInt(byte[] array, boolean reverse)
    {
        if(true == reverse)
            return (array[3] & 0xff) | ((array[2] & 0xff) << 8) | ((array[1] & 0xff) << 16) | ((array[0] & 0xff) << 24);
        else
            return (array[0] & 0xff) | ((array[1] & 0xff) << 8) | ((array[2] & 0xff) << 16) | ((array[3] & 0xff) << 24);
    }

    /**
     * Reads the first eight bytes as a big-endian long; the 0xffL masks keep sign bits of negative
     * bytes out of the higher positions.
     */
    public static long GetLongBE(byte[] array)
    {
        return (array[7] & 0xffL) | ((array[6] & 0xffL) << 8) | ((array[5] & 0xffL) << 16) | ((array[4] & 0xffL) << 24)
               | ((array[3] & 0xffL) << 32) | ((array[2] & 0xffL) << 40) | ((array[1] & 0xffL) << 48) | ((array[0] & 0xffL) << 56);
    }

    /**
     * reverse true reads big-endian: {0x01, 0x02} gives 258, false gives 513. DecryptData uses
     * true to match writeShort in encryptData.
     */
    public static short GetShort(byte[] array, boolean reverse)
    {
        if(true == reverse)
            return (short)((array[1] & 0xff) | ((array[0] & 0xff) << 8));
        else
            return (short)((array[0] & 0xff) | ((array[1] & 0xff) << 8));
    }

	/**
	 * Gzips the bytes in memory. A null input still yields a valid gzip stream of no data, not
	 * null; null is returned only when an IOException occurs.
	 */
	public static byte[] ZipData(byte[] ActualData)
	{
		byte[] ReturnValue = null;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gzos = new GZIPOutputStream(baos);

			// Skipping the write for null keeps the stream valid, so close() still writes the gzip
			// trailer.
			if(ActualData != null)
				gzos.write(ActualData);

			gzos.flush();
			gzos.close();

			ReturnValue = baos.toByteArray();
			baos.close();
		}
		catch(IOException ieo)
		{
			ieo.printStackTrace();
		}

		return ReturnValue;
	}

	/**
	 * Gzips the given file into a fixed b_sync file and deletes the source. With encryption flag 0
	 * the output is b_sync_final.dat and begins with two zero bytes before the gzip data;
	 * otherwise it is b_sync_2.dat with no prefix. The file goes to the folder on external storage
	 * when mounted, else to the app files directory. Returns the output file, or null when it
	 * could not even be named.
	 */
	public static File ZipData(File file) {
		
		File outFile = null;
		
		try{
			FileInputStream fin = new FileInputStream(file);
			
			FileOutputStream fout = null;

			if(isSDCardAvailable())
			{
				if(SyncSettings.getInstance().getEncryptionFlag() == 0) {
					outFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/CellDBWiFi/b_sync_final.dat");
					
					// The old output is deleted and recreated so a shorter new payload never
					// leaves stale bytes from an earlier run.
					outFile.delete();
					outFile.createNewFile();
					fout=new FileOutputStream(outFile);

					// The two zero bytes come before the gzip header only in the unencrypted
					// variant; a reader must skip them before decompressing.
					fout.write((CSSUtilities.shortToByteArray((short)0)));
				}
				else {
					outFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/CellDBWiFi/b_sync_2.dat");
					
					outFile.delete();
					outFile.createNewFile();
					fout=new FileOutputStream(outFile);
				}
			}
			else {
				if(SyncSettings.getInstance().getEncryptionFlag() == 0) {

					outFile = new File(getFilesDirectoryPath() + "b_sync_final.dat");
					
					outFile.delete();
					outFile.createNewFile();
					fout=new FileOutputStream(outFile);

					fout.write((CSSUtilities.shortToByteArray((short)0)));
				}
				else {
					outFile = new File(getFilesDirectoryPath() + "b_sync_2.dat");
					
					outFile.delete();
					outFile.createNewFile();
					fout=new FileOutputStream(outFile);
				}
				
			}			
			
			// The gzip stream wraps the same file stream that may already hold the two-byte
			// prefix, so the compressed data starts right after it.
			GZIPOutputStream gzos=new GZIPOutputStream(fout);
			byte[] buffer = new byte[2048];
			int bytecount;

			while((bytecount = fin.read(buffer)) != -1)
			{
				gzos.write(buffer, 0, bytecount);
			}
			gzos.flush();
			gzos.close();
			fout.close();
			
			fin.close();
			// The source is deleted only after every stream is closed; if an IOException occurs
			// first, the source is kept.
			file.delete();
		} 
		catch (IOException ieo){

			ieo.printStackTrace();   
		}
		
		return outFile;
	}

	/**
	 * Extracts a PDF that may be wrapped in a container: finds the "%PDF-1" marker in the first
	 * 3024-byte block of filepath, or else in the second, and copies everything from that offset
	 * to gpxfile. Example: a marker at 512 in the first block skips 512 bytes. Returns true only
	 * when a marker was found and the copy finished.
	 */
	public static boolean DecodePDF(String filepath, File gpxfile) {
		
		boolean result = false;
		int readfile , isPDF=-1;
		try
		{
			if(filepath != null && filepath.length() > 0){
				FileInputStream in = new FileInputStream(filepath);
				byte[] buffer = new byte[3024];

				if((in.read(buffer)) != -1){
					// StripOleHeader returns -1 when the block has no marker, which sends the
					// search on to the next block.
					isPDF = StripOleHeader(buffer);
					if(isPDF < 0){
						if((in.read(buffer)) != -1){
							isPDF = StripOleHeader(buffer);
							// A hit in the second block is shifted by the 3024 bytes of the first
							// block so it becomes an offset from the start of the file.
							if(isPDF > 0)
								isPDF = isPDF + 3024;
						}
					}
				}
				in.close();
				// With no marker in either block nothing is written and false is returned.
				if(isPDF >= 0){
					FileOutputStream out = new FileOutputStream(gpxfile); 
					FileInputStream inStream = new FileInputStream(filepath);
					byte[] copyBuffer = new byte[8024];

					// skip the bytes in front of the PDF header
					inStream.read(copyBuffer, 0, isPDF);
					// Copies the rest of the file in 8024-byte chunks, starting right after the
					// skipped prefix.
					while((readfile = inStream.read(copyBuffer )) != -1){
						out.write(copyBuffer , 0, readfile);
					}
					inStream.close();
					out.flush();
					out.close();
					result = true;
				}
			}	
		}
		catch (Exception e){
			result = false;
		}
		
		return result;
	}

	/**
	 * Returns the position of "%PDF-1" in the block as decoded text, or -1 when it is absent or
	 * the charset cannot be loaded. DecodePDF uses the returned character position as a byte
	 * offset.
	 */
	public static int StripOleHeader(byte[] fileData){
		String START_BLOCK = "%PDF-1";
		int startPos=-1;
		String strEncoding = "";
		try {
			// Decodes with the charset named "UTF7"; if it is unsupported the text stays empty and
			// indexOf reports no marker.
			strEncoding = new String(fileData,"UTF7");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 if(strEncoding.indexOf(START_BLOCK) != -1)
			 startPos = strEncoding.indexOf(START_BLOCK);

		return startPos;
	}
	
	/**
	 * Decodes a bitmap from bytes. When the whole array does not decode, it scans the data for
	 * each "BM" bitmap signature and tries to decode from that position, giving up past
	 * CSSConstants.MAX_BM_SEARCH_LIMIT. Returns null when nothing decodes or the input is null.
	 */
	public static Bitmap DecodeImage(byte[] bytedata) {
		Bitmap img = null;
		try
		{
			if(bytedata != null)
			{
				int _offset = 0;
				img = BitmapFactory.decodeByteArray(bytedata, _offset, bytedata.length - _offset);
				if(img == null)
				{
					// look for a bitmap header further into the data
					String sByteData = new String(bytedata, "UTF7");
					// The text view is used only to locate "BM"; the decode itself always works on
					// the original byte array from that offset.
					while(sByteData.indexOf("BM") != -1) {
						_offset = sByteData.indexOf("BM");
						img = BitmapFactory.decodeByteArray(bytedata, _offset, bytedata.length - _offset);
						// Stops at the first successful decode, or once a signature lies beyond
						// the search limit, so large files are not scanned to the end.
						if(img != null || _offset > CSSConstants.MAX_BM_SEARCH_LIMIT)
							break;
						// Replacing the first "BM" moves indexOf on to the next occurrence in the
						// following round.
						sByteData = sByteData.replaceFirst("BM", "AC");
					}
				}
			}
		}
		catch (Exception e){
			img = null;
		}
		return img;
	}

	/**
	 * Decodes an image file with a sample size chosen from its length, then falls back to scanning
	 * for an embedded "BM" bitmap. Files under 524288 bytes are read whole and scanned; files
	 * under 7291456 bytes are scanned in their first 2048 bytes only and decoded as a stream with
	 * sample size 4. When nothing decodes, the no_preview drawable is returned instead of null.
	 */
	public static Bitmap DecodeImage(String filepath) {
		Bitmap img = null;
		try {
			if (filepath != null && filepath.length() > 0) {
				int _offset = 0;
				File tempFile = new File(filepath);
				BitmapFactory.Options options = new BitmapFactory.Options();
				Long fileLength = tempFile.length();
				// Larger files are subsampled more: over 1048576 bytes use 6, over 512000 use 4,
				// over 102400 use 2; smaller files decode at full size.
				if (fileLength > 1048576) {
					options = new BitmapFactory.Options();
					options.inSampleSize = 6;
				} else if (fileLength > 512000) {
					options = new BitmapFactory.Options();
					options.inSampleSize = 4;
				} else if (fileLength > 102400) {
					options = new BitmapFactory.Options();
					options.inSampleSize = 2;
				}
				// The direct decode handles ordinary image files; the scans below only run when it
				// fails.
				img = BitmapFactory.decodeFile(filepath, options);
				if(img != null)
					return img;

				// Small files are scanned in memory the same way as DecodeImage(byte[]).
				if(fileLength < 524288){
					int len = (int) tempFile.length();
					if(len > 3){
						ByteArrayOutputStream bout = new ByteArrayOutputStream();
						FileInputStream fin = new FileInputStream(tempFile);
						byte[] bufferRead = new byte[2048];
						int byteCount;
						while((byteCount = fin.read(bufferRead))!=-1){
							bout.write(bufferRead,0,byteCount);
						}
						byte[] bytedata = bout.toByteArray();
						bout.close();
						String sByteData=new String( bytedata,"UTF7");
						while(sByteData . indexOf ("BM")!=-1) {
							_offset = sByteData.indexOf("BM");
							img = BitmapFactory.decodeByteArray(bytedata, _offset, bytedata.length - _offset);
							if (img != null)
								break;
							if (_offset > CSSConstants.MAX_BM_SEARCH_LIMIT)
								break;
							sByteData = sByteData.replaceFirst("BM", "AC");
						}
					}
				} else if(fileLength < 7291456){
					int len = (int) tempFile.length();
					if(len > 3){
						FileInputStream fin = new FileInputStream(tempFile);
						byte[] buff = new byte[2048];
							if(fin.read(buff)!=-1){
								String sByteData=new String( buff,"UTF7");
								while(sByteData . indexOf ("BM")!=-1) {
									_offset = _offset + sByteData . indexOf("BM");
									FileInputStream fins = new FileInputStream(tempFile);
									// Each attempt opens a fresh stream and skips to the signature
									// offset, so the decoder starts exactly at the bitmap header.
									fins.skip(_offset);
									BitmapFactory.Options option = new BitmapFactory.Options();
									option.inSampleSize = 4;
									img = BitmapFactory.decodeStream(fins, null, option);
									if(img != null)
										return img;
									fins.close();
									sByteData = sByteData.replaceFirst("BM", "AC");
								}
							}
					}
				}
            }
		}
		catch (Exception e){
		}
		// The placeholder drawable keeps callers from handling null for unreadable or empty image
		// files.
		if(img == null)
        	return BitmapFactory.decodeResource(CellicaDatabase.contextForLog.getResources(),R.drawable.no_preview);
		else
			return img;
	}

	/**
	 * Like DecodeImage(String) with different size thresholds: no subsampling up to 102400 bytes,
	 * 2 above that, 4 above 512000, and 6 above 7048576 bytes. Only files under 524288 bytes get
	 * the in-memory "BM" scan. Returns the no_preview drawable when nothing decodes.
	 */
	public static Bitmap DecodeSaveImage(String TPVFile) {
		Bitmap img = null;
		int _offset;
		try {
			if (TPVFile != null && TPVFile.length() > 0) {
				File tempFile = new File(TPVFile);
				// options stays null for files of 102400 bytes or less, and decodeFile with null
				// options decodes at full size.
				BitmapFactory.Options options = null;
				Long fileLength = tempFile.length();
				if(fileLength > 11548576){
					options = new BitmapFactory.Options();
					options.inSampleSize = 8;
				}
				if(fileLength > 7048576){
					options = new BitmapFactory.Options();
					options.inSampleSize = 6;
				} else if (fileLength > 512000) {
					options = new BitmapFactory.Options();
					options.inSampleSize = 4;
				} else if (fileLength > 102400) {
					options = new BitmapFactory.Options();
					options.inSampleSize = 2;
				}
				img = BitmapFactory.decodeFile(TPVFile, options);
				if (img != null)
					return img;
				if(fileLength < 524288){
            		int len = (int) tempFile.length();
            		if(len > 3){
            			ByteArrayOutputStream bout = new ByteArrayOutputStream();
            			FileInputStream fin = new FileInputStream(tempFile);
						byte[] bufferRead = new byte[2048];
						int byteCount;
						while ((byteCount = fin.read(bufferRead)) != -1) {
							bout.write(bufferRead, 0, byteCount);
						}
						byte[] bytedata = bout.toByteArray();
						bout.close();
						String sByteData = new String(bytedata, "UTF7");
            			while(sByteData.indexOf("BM") != -1) {
                  			_offset = sByteData.indexOf("BM") ;
                  			img = BitmapFactory.decodeByteArray(bytedata, _offset, bytedata.length - _offset);
                  			if(img != null)
                  				break;
                  			if(_offset > CSSConstants.MAX_BM_SEARCH_LIMIT)
                  				break;
                  			sByteData = sByteData.replaceFirst("BM", "AC");
            			}
            		}
            	}
            }
		} catch (Exception e){
			img = null;
        }
        // Any failure, including an exception in the scan, ends with the placeholder rather than
        // null.
        if(img == null)
        	img = BitmapFactory.decodeResource(CellicaDatabase.contextForLog.getResources(),R.drawable.no_preview);

		return img;
	}

	/**
	 * Decodes a thumbnail near 100x100. A bounds-only pass reads the size, the larger deviation
	 * from 100 picks the dimension to scale by, and the ratio is rounded down to a power of two.
	 * Example: 1600x1200 scales by width, 1600/100 = 16, so the sample size is 16; 640x480 gives
	 * 6, rounded down to 4. The real decode reopens raw.dat from the app files, so the given
	 * stream must have come from that file.
	 */
	public static Bitmap DecodeImage(FileInputStream is) {
		Bitmap bmp = null;
		try {
			if (is != null) {

				short TARGET_WIDTH = 100, TARGET_HEIGHT = 100;

				BitmapFactory.Options options = new BitmapFactory.Options();
				// The bounds pass only fills outWidth and outHeight; it returns no bitmap but
				// still consumes the stream, which is why a new stream is opened below.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, options);
				Boolean scaleByHeight = Math.abs(options.outHeight - TARGET_HEIGHT) >= Math
						.abs(options.outWidth - TARGET_WIDTH);

				// Images below 40000 pixels, under 80000 bytes at two bytes per pixel, are decoded
				// at full size without subsampling.
				if (options.outHeight * options.outWidth * 2 >= 80000) {
					int newSize;
					if (scaleByHeight)
						newSize = (options.outHeight / TARGET_HEIGHT);
					else
						newSize = (options.outWidth / TARGET_WIDTH);

					// largest power of two not above the scale factor
					newSize = (int) Math.pow(2, Math.floor(Math.log(newSize) / Math.log(2)));
					options.inSampleSize = newSize;
				}
				options.inJustDecodeBounds = false;
				// The stream given by the caller is closed here, so callers must not reuse it.
				is.close();
				is = CellicaDatabase.contextForLog.openFileInput("raw.dat");
				bmp = BitmapFactory.decodeStream(is,null,options);
				is.close();
			}
		}
		catch (Exception e){
			bmp = null;
		}
		return bmp;
	}
	
	/**
	 * With acceptedClasses given, only those classes may be read back; anything else in the data
	 * fails to read and null is returned.
	 */
	public static Object StringToObject(String objStr, final String... acceptedClasses)
	{
		Object obj = null;
		if(objStr == null){
			
			logHandler.getInstance().appendLogEntry("<CSSUTIL.STRTOOBJ> Null received");
			
			return null;
		}
		
		// An empty string is answered with null without being logged, unlike a null input.
		if (objStr.length() ==0)
			return null;
		
		byte[] retval = null;
		
		try {
			// The string must be Base64 of Java serialization bytes, as written by ObjectToString.
			retval = org.apache.commons.codec.binary.Base64.decodeBase64(objStr.getBytes());
			ByteArrayInputStream bis = new ByteArrayInputStream(retval);
			ObjectInputStream ois = new  ObjectInputStream(bis) {
				// resolveClass runs for every class in the serialized graph, including arrays
				// ("[B" for byte[]), element types and superclasses, so an accepted list must name
				// all of them; with no names given every class is resolved.
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (acceptedClasses.length > 0 && !Arrays.asList(acceptedClasses).contains(desc.getName()))
						throw new InvalidClassException(desc.getName(), "not accepted");
					return super.resolveClass(desc);
				}
			};
			// Callers cast the result; a wrong cast throws in the caller, not here.
			obj = ois.readObject();
		} catch (Exception ex) {
			logHandler.getInstance().appendLogEntry("<CSSUTIL.STRTOOBJ>" + ex.toString());
		}
		
		return obj;
	}
	
	public void setFindBundle(Bundle b){
		FindBundle = b;
	}
 public Bundle getFindBundle(){
		return FindBundle;
	}
	
	public void setRID(int i) {
		RID = i;
		
	}
	
	public void setCID(int i){
		
		CID = i;
		
	}
	
	public int getRID() {
		return RID;
	}
	
	public int getCID() {
		return CID;
	}
	
	/**
	 * Lazily creates one shared instance on first use and returns it on every later call.
	 */
	public static CSSUtilities getInstance(){
		
		if(cssUtilities == null){
			
			cssUtilities = new CSSUtilities();
		}
		
		return cssUtilities;
	}
	
	// Stream layout: 32-byte salt, 2-byte key offset, 16-byte IV, then the AES/CBC data.
	public static synchronized CipherInputStream DecryptData(int StartIndex, InputStream baiss) {
		
		CipherInputStream DecryptedStream;
		
		try {
			byte[] RandomSalt = new byte[32];
			byte[] InitVector = new byte[16];
			byte[] Key = new byte[16];
			short StartIndexRecieved;
			// Header fields are read in the order encryptData wrote them: 32 salt bytes, the
			// 2-byte start index, then the 16-byte IV.
			baiss.read(RandomSalt, 0, 32);
			byte[] data = new byte[2];
			baiss.read(data, 0, 2);
			// Read big-endian to match the DataOutputStream.writeShort used by encryptData.
			StartIndexRecieved = CSSUtilities.GetShort(data, true);

			baiss.read(InitVector, 0, 16);
			// The key depends on this device's ID, so data encrypted under a different ID cannot
			// be decrypted here.
			String strDevID = getDeviceID();
			byte[] DeviceIDBytes = strDevID.getBytes();
			byte[] DeviceBytes = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
					0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

			// The key material is a SHA-256 chain over the device ID, a fixed 32-byte array and
			// the salt from the header, giving 32 bytes.
			byte[] KeyData = SHA(XOR(SHA(XOR(SHA(DeviceIDBytes), DeviceBytes)), RandomSalt));
			// 16 bytes are taken from the start index; an index above 16 would run past the
			// 32-byte digest and throw.
			System.arraycopy(KeyData, StartIndexRecieved, Key, 0, 16);
			IvParameterSpec ivSpec = new IvParameterSpec(InitVector);
			SecretKey skeySpec = new SecretKeySpec(Key, "AES");
			// No padding: the writer pads with '0' characters to a 16-byte multiple and stores the
			// real length at the front of the plain text, so readers strip the padding themselves.
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
			// The returned stream is positioned after the header and decrypts the rest of baiss as
			// it is read; it is null when any step failed.
			DecryptedStream = new CipherInputStream(baiss, cipher);
		} catch (Exception exe) {
			System.out.println("<00> in CSSUtilities.DecryptData Exception on Decryption. =" + exe.toString());
			logHandler.getInstance().appendLogEntry("<02> CSSUtitlities.DecryptData() : " + exe.toString());
			DecryptedStream = null;
		}
		return DecryptedStream;
	}

	/**
	 * SHA-256 of the whole array; returns null instead of throwing, and a null input also ends as
	 * null.
	 */
	private static synchronized byte[] SHA(byte[] Source) {

		byte[] retval;
		try {
			MessageDigest KeyDigest = MessageDigest.getInstance("SHA-256");
			KeyDigest.update(Source, 0, Source.length);
			retval = KeyDigest.digest();
		} catch (Exception e) {
			retval = null;
		}
		return retval;
	}
	
	/**
	 * Always produces 32 bytes: inputs longer than 32 bytes are cut, shorter ones are extended as
	 * the inline comment says. Example: a 32-byte digest and a 32-byte salt are combined byte by
	 * byte. A null input ends as null.
	 */
	private static synchronized byte[] XOR(byte[] FirstArray, byte[] SecondArray) {

		byte[] xoredarray;
		try {
			xoredarray = new byte[32];
			for (int i = 0; i < 32; i++) {
				xoredarray[i] = (byte) ((i < FirstArray.length ? FirstArray[i] : 0) ^ (i < SecondArray.length ? SecondArray[i] : 0)); // missing bytes count as zero
			}
			return xoredarray;
		} catch (Exception e) {
			
		}
		return null;
	}

	
	/**
	 * Encrypts a byte payload for the desktop and returns 32 salt bytes, the 2-byte key start
	 * index, 16 IV bytes and the AES output from AESEncryption, in that order. DecryptData(byte[])
	 * parses exactly this layout, taking the cipher text from offset 50. Returns null when any
	 * step fails.
	 */
	public byte[] encryptData(byte[] dataToEncrypt) {
		byte[] DataToSend = null;
		
		try
		{
			String strDevID = CSSUtilities.getDeviceID();
			// The device ID is encoded as US-ASCII before hashing; for an ASCII ID this gives the
			// same bytes as the default charset used on the decrypting side.
			byte[] DeviceIdBytes = strDevID.getBytes("US-ASCII");
		
			//Generating Random Salt value
			byte[] RandomSalt = new SecureRandom().generateSeed(32);
			
			//Generating AES Key
			byte[] keyData = SHA(XOR(SHA(XOR(SHA(DeviceIdBytes), new byte[]{})), RandomSalt));
			
			// This first index is replaced by a second draw further down; the value written to the
			// header is that second draw, in 0..14.
			int StartIndexInt = new SecureRandom().nextInt(15);
			String StartIndexStr = new Integer(StartIndexInt).toString();
			
			//We will always take a positive integer value for finding the start index
			if(StartIndexStr.startsWith("-"))
			{
				StartIndexInt = StartIndexInt * (-1);
			}
			
			short StartIndex = (short)StartIndexInt;
		
			//Generating start index value between 0 and 14 for AES Key
			StartIndex = (short)new SecureRandom().nextInt(15);
			
			//Generating Init Vector
			byte[] IV = new SecureRandom().generateSeed(16);
		
			// The header is built in memory, so nothing is written anywhere unless the whole
			// payload is produced.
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
				// Takes 16 consecutive bytes from the 32-byte digest starting at StartIndex; with
				// StartIndex at most 14 the last index read is 29.
				Key[cntr] = keyData[ii];
				cntr++;
			}
			
			//Encrypted data
			int len = dataToEncrypt.length;
			byte[] CipherText = new byte[len];
			// AESEncryption prefixes the 4-byte length and pads, so the cipher text is longer than
			// dataToEncrypt.
			byte[] outs = AESEncryption(Key, IV, dataToEncrypt, CipherText, len);
		
			//Add encrypted data
			len = outs.length;
			dos.write(outs);
		
			// The array holds the header followed by the cipher text, ready to be sent as one
			// block.
			DataToSend= baos.toByteArray();
	}
	catch (Exception exe) {
		logHandler.getInstance().appendLogEntry("<05> CSSUtilities.encryptData() : " + exe.toString());
		}
		
		return DataToSend;
	}
	
	/**
	 * Encrypts a whole file into an output file: a 2-byte version 1, the salt, the 2-byte start
	 * index and the IV, followed by AES/CBC without padding over a 4-byte length, the file bytes
	 * and '0' padding up to a multiple of 16. Example: a 100-byte file gives 104 plain bytes,
	 * padded by 8 to 112. The source file is deleted afterwards. Returns the output file.
	 */
	public File encryptData(File file) {
		File outFile = null;
		
		try
		{
			String strDevID = CSSUtilities.getDeviceID();
			byte[] DeviceIdBytes = strDevID.getBytes("US-ASCII");
		
			//Generating Random Salt value
			byte[] RandomSalt = new SecureRandom().generateSeed(32);
			
			byte[] keyData = SHA(XOR(SHA(XOR(SHA(DeviceIdBytes), new byte[]{})), RandomSalt));
			
			int StartIndexInt = new SecureRandom().nextInt(15);
			String StartIndexStr = new Integer(StartIndexInt).toString();
			
			//We will always take a positive integer value for finding the start index
			if(StartIndexStr.startsWith("-"))
			{
				StartIndexInt = StartIndexInt * (-1);
			}
			
			short StartIndex = (short)StartIndexInt;
			
			//Generating start index value between 0 and 14 for AES Key
			StartIndex = (short)new SecureRandom().nextInt(15);
			
			//Generating Init Vector
			byte[] IV = new SecureRandom().generateSeed(16);
		
			//Creating first byte aligned sub-array of 16 bytes
			int cntr = 0;
			byte[] Key = new byte[16];
				
			//Extract the first 16 bytes starting from (n)th byte
			for(int ii = StartIndex; ii < (StartIndex + 16); ii++)
			{
				Key[cntr] = keyData[ii];
				cntr++;
			}
			
			// Key and IV come from the same derivation and slicing as in encryptData(byte[]).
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
			// The output stream is opened on the chosen path before anything is encrypted, so an
			// unwritable path fails before the source is touched.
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
			// NoPadding means the cipher accepts only whole 16-byte blocks; the manual padding
			// below guarantees that.
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			
			// Wrap the output stream
			CipherOutputStream cout = new CipherOutputStream(fout, cipher);
			
			//Adding the length of data to be encrypted at start of plain text
		 	int DataLength = (int)file.length();
		 	
		 	// The real length goes in front of the data so the receiver can drop the padding after
		 	// decrypting.
		 	cout.write(CSSUtilities.intToByteArray(DataLength));
		 	DataLength += 4;
		    	
		 	String strToPad = new String("0000000000000000");
		    // Padding is counted over length plus 4 because the length prefix is encrypted too.
		    int NoOfBytesToPad = DataLength % 16;
		    boolean PaddingFlag = false;
		    byte[] BytesToPad = null;
		    
		    if(NoOfBytesToPad != 0)
		    {
		    	NoOfBytesToPad = 16 - NoOfBytesToPad;		    	
		    	BytesToPad = (strToPad.substring(0, NoOfBytesToPad)).getBytes();
		    	PaddingFlag = true;
		    }
			
			// The source is streamed in 2048-byte chunks, so large files are never held in memory
			// whole.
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
			// The source is deleted only after all streams are closed; on an exception the method
			// returns before this point and the source stays.
			file.delete();
		}
		catch(Exception exe)
		{
			logHandler.getInstance().appendLogEntry("<05> CSSUtilities.encryptData() : " + exe.toString());
		}
		
		return outFile;
	}
	
	/**
	 * Encrypts plainText with AES/CBC and no padding after prefixing its length as a 4-byte
	 * big-endian int and padding with ASCII '0' bytes to a multiple of 16. Example: 20 bytes
	 * become 24 with the prefix and 32 after padding. cipherText is not written to; the result is
	 * returned. Callers in this class pass dataLength equal to plainText.length, so the prefix
	 * matches the bytes written.
	 */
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
	     		
	    		// writeInt is big-endian, which is the order DecryptData(byte[]) uses to read the
	    		// length back.
	    		dos1.writeInt(OLength);
	    		dos1.write(plainText, 0, dataLength);
	    		
	         plainText=baos1.toByteArray();
	     	
	         //Calculating number of padding bytes to be filled in byte array
			int newByteArrayLength = plainText.length;
	         
		    String strToPad = new String("0000000000000000");
		    // A length already on a 16-byte boundary gets no padding at all, not a full extra
		    // block.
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
	        // CipherOutputStream buffers partial blocks; close() below calls doFinal, which emits
	        // the last block.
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

	/**
	 * Swaps each pair of neighbouring bytes, which turns UTF-16BE text into UTF-16LE: "AB" as 00
	 * 41 00 42 becomes 41 00 42 00. size is expected to be even and no larger than Data.length.
	 */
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
		
	/**
	 * Big-endian two-byte form of a short, 0x0102 giving {1, 2}; used for message types, start
	 * indexes and the two-byte terminator in the sync files.
	 */
	public static byte[] shortToByteArray(short value) {

		
		byte[] returnByteArray = new byte [] {

		(byte)((value >> 8) & 0xff), 
		
		(byte)(value & 0xff), 
		
				
		};
		
		return returnByteArray;
		
		
	}
	
	/**
	 * Same pair swap as BE_TO_LE; swapping twice restores the input, so one routine serves both
	 * directions.
	 */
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
	
	/**
	 * Reverses the byte order of an int: 0x01020304 becomes 0x04030201.
	 */
	public final int IntToInt(int value)
	{
		byte[] tempInt = {(byte)(value >>> 24), (byte)(value >>> 16), (byte)(value >>> 8), (byte)value};
		int temp = (tempInt[0] & 0xFF) | (tempInt[1] & 0xFF)<<8 | (tempInt[2] & 0xFF)<<16 | (tempInt[3] & 0xFF)<<24;
		return temp;
	}
	
	/**
	 * Swaps the two bytes of a short: 0x0102 becomes 0x0201.
	 */
	public static final short ShortToShort(short value)
	{
		byte[] data = {(byte)(value >>> 8), (byte)value};
		short newValue = (short)((data[0] & 0xFF) | (data[1] & 0xFF) << 8);
		return newValue;
	}

	/**
	 * For int fields that hold a 16-bit value: swaps the two low bytes, so 0x0300 gives 3.
	 */
	public static final int ShortToShort(int value)
	{
		// The cast drops the upper 16 bits before the swap, so 0x12340300 also gives 3.
		return ShortToShort((short) value);
	}
	
	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal: O'Neil becomes
	 * O''Neil. null stays null and is then concatenated as the text null.
	 */
	private static String sqlQuote(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
		
	/**
	 * Handles a record that has to be deleted during resend. For sync status -4 or -1 the record
	 * is removed only locally: its profile row, its ackRemainTable and resendRecordsTab rows and
	 * its blob. For any other status a delete message is appended to b_sync instead. Returns true
	 * when either path completed; false after a failed file write, which resendRecord treats as a
	 * full file to flush.
	 */
	public static boolean deleteRecordForResend(int recordSource, int recID, String profileName, int dest, File b_sync)
	{
		FileOutputStream baos;
		int profileID;
		short msgType = 0x05;
		short status = 0;
		boolean returnval = false;
		try 
		{
			// The status decides whether the desktop still has to be told about the deletion or a
			// purely local delete is enough.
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
					// Opened in append mode, so the message joins any records already collected in
					// the batch.
					baos = new FileOutputStream(b_sync,true);
					
					//Add {short} Message Type
					baos.write(CSSUtilities.shortToByteArray(msgType));
					
					//Add {int} ProfileID
					profileID = DBProfileHandler.getProfileID(profileName);
					// Profile ID, record source and record ID follow the message type as
					// big-endian ints, the same order createRecordDataForResend uses for its
					// header.
					baos.write(CSSUtilities.intToByteArray(profileID));
					
					//Add {int} Record Source
					baos.write(CSSUtilities.intToByteArray(recordSource));
					
					//Add {int} Record ID
					baos.write(CSSUtilities.intToByteArray(recID));
		
					baos.close();
					
					// No terminator is written here; DoResend appends it when the batch is sent.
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
		
	/**
	 * Printing is refused on OS releases starting with "1." or "2.0", so "2.0.1" gives false while
	 * "2.1" gives true; "10" does not start with "1." and also gives true. A failure to read the
	 * release leaves the default true.
	 */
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
					
	/**
	 * Deletes a record on user request. For sync status -4 or -1 the record and its related rows,
	 * blob and backup copy are removed locally. For any other status the record is marked -6 with
	 * an explanatory recordInfo and queued for resend, and, when record sync is on and no sync is
	 * running, a delete message is sent to the desktop right away. Returns true for a local
	 * delete, and otherwise whether the immediate send succeeded.
	 */
	public static boolean deleteRecord(int recordSource, int recID, String profileName, int dest)
	{
		String recInfo = "";
		short msgType = 0x05;
		short status = 0;
		boolean returnval = false;
		try 
		{
			status = DBProfileHandler.getSyncStatusInSyncProfile(profileName, recordSource, recID, dest);
			
			// Any other status goes through the desktop first, because the desktop has to learn of
			// the deletion before the row can go.
			if(status != -4 && status != -1)
			{
				boolean sent = false;
				try
				{
					//Send the delete message only when record sync is on and no sync is running
					if(SyncSettings.getInstance().isSyncRecord() && !SyncSettings.getInstance().getSyncingInProgressFlag())
					{
						recInfo = "Record has been deleted on device side but not send to Desktop database, Please sync again to resend the record.";
						
						// The row is marked -6 before sending so that, if the app stops during the
						// send, the record still shows as a pending deletion.
						String deleteQuery = "UPDATE '"+ sqlQuote(profileName) +"' SET recordStatus = -6, recordInfo ='"+recInfo+"' where wdbvpSource ="+recordSource+" AND wdbvpRecID ="+recID;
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
						
						// A two-byte zero terminator closes the message, as DoResend does for
						// batches.
						baos.write(CSSUtilities.shortToByteArray((short)0));
						baos.close();
						
						logHandler.getInstance().appendLogEntry("<BSync>" + profileID + "|" + recID + "|" + recordSource + "|" + (int)msgType);
						
						// The immediate send reads b_sync_1.dat from the app files directory.
						sent = SendDataToDesktop(new File(getFilesDirectoryPath() + "b_sync_1.dat"));
					}
					
					//Not sent: keep the record for resending on the next sync
					if(!sent)
					{
						recInfo = "Record has been deleted on device side but not send to Desktop database, Please sync again to resend the record.";
						
						String deleteQuery = "UPDATE '"+ sqlQuote(profileName) +"' SET recordStatus = -6, recordInfo ='"+recInfo+"' where wdbvpSource ="+recordSource+" AND wdbvpRecID ="+recID;
						DatabaseHandler.getInstance().execSQL(deleteQuery, dest);
						
						DBProfileHandler.addResendRecordEntry(profileName, recordSource, recID);
					}
					
					// A failed or skipped send returns false even though the record has been
					// queued for a later resend.
					returnval = sent;
				}
				catch (Exception e) 
				{
					logHandler.getInstance().appendLogEntry(e.toString() + "");
				}
			}
			else
			{
				// The local path also removes the record from the backup database, which the
				// resend path leaves alone.
				String deleteQuery = "delete from '"+ sqlQuote(profileName) +"' where wdbvpSource ="+recordSource+" AND wdbvpRecID ="+recID;
				DatabaseHandler.getInstance().execSQL(deleteQuery, dest);
				
				deleteQuery = "delete from ackRemainTable where profileName ='"+ sqlQuote(profileName) +"' AND wdbvpRecID ="+recID+" AND wdbvpSource ="+recordSource;
				DatabaseHandler.getInstance().execSQL(deleteQuery, 0);
				
				deleteQuery = "delete from resendRecordsTab where profileName ='"+ sqlQuote(profileName) +"' AND wdbvpRecID ="+recID+" AND wdbvpSource ="+recordSource;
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
		       	 // A null line number is taken as no usable phone line, and no call is started.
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
								
			// Settings 1 treats the argument as message text with no recipient; any other value
			// treats it as the recipient number with an empty body.
			if (settings == 1)
			{
				msgBody = phNo;
			}
			else
			{
				number = phNo;
			}

			// ACTION_VIEW on an sms: URI opens the messaging app for the user to send; nothing is
			// sent from here.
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
			// An empty string means the browser was started; otherwise the exception text is
			// returned for display.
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
			// The whole path is lower-cased and backslashes become slashes, so a Windows-style
			// path such as "\\server\share\file.pdf" can be used as an SMB path.
			String lanPath = strURL.toLowerCase().replace('\\', '/');
			String httpURL = "";
			
			if(strIP.length() > 0)
				httpURL += strIP + "/";
			httpURL += lanPath;
			
			try
			{
				// Domain, user and password are used for NTLM authentication against the share.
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
	            
	            // Success returns null here, unlike goToHttpURL which returns an empty string;
	            // callers must treat both null and the empty string as success.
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
			// Path and name are joined without a separator, so strSrcPath must end with one.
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
			
			// Settings 1 moves the text into the body and clears the recipient; otherwise the
			// argument is the recipient and the body is empty.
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
		
		// Same release test as isPrintAllowed, but without a try block.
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
			// getNetworkInfo can return null where there is no Wi-Fi hardware; the
			// NullPointerException is caught and the result stays false.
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


	/**
	 * Turns the two characters backslash and n into a real line break, so text stored with escaped
	 * newlines such as "a\nb" displays on two lines. A null input comes back as null.
	 */
	public static String unescape(String description) {
		try {
			// In the replacement string the backslash escapes the newline that follows it, so only
			// a newline is inserted.
			description=description.replaceAll("\\\\n", "\\\n");
		} catch (Exception e) {
		}
		return description;
	}

	/**
	 * Application type 1 shows the plain app name, type 2 appends " Enterprise", and every other
	 * type is marked unregistered.
	 */
	public String getAppName(){
		if(SyncSettings.getInstance().getAppType()== 1)
			return CellicaDatabase.app_name;
		else if(SyncSettings.getInstance().getAppType()== 2)
			return CellicaDatabase.app_name+" Enterprise";
		else	
			return CellicaDatabase.app_name+"(Unregistered)";
	}

	/**
	 * Builds the intent for GridScreen with the selected record index, column index and profile
	 * name in its extras. On any failure it returns an intent for the home screen, so the caller
	 * always gets something it can start.
	 */
	public Intent getMultiRecordScreen(Context cxt, int selectedRecordIndex,int selectedColumnIndex,String Profile){

		Intent nextScreen=null;
		try{

			Bundle bd=new Bundle();
			bd.putInt("selectedRecordIndex", selectedRecordIndex);
			bd.putInt("selectedColumnIndex", selectedColumnIndex);
			bd.putString("profileName", Profile);

			// The static flag is set before the intent is returned, so GridScreen sees a
			// first-time open when it next starts.
			GridScreen.isFirstTime=true;
			nextScreen=new Intent(cxt,com.DB.android.wifi.CellicaDatabase.GridScreen.class);
			// CLEAR_TOP closes activities above an existing GridScreen instead of stacking a
			// second one.
			nextScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			nextScreen.putExtras(bd);


		}
		catch(Exception e){
			logHandler.getInstance().appendLogEntry("<CSSUtil.GMRS><"+selectedRecordIndex+"><"+selectedColumnIndex+"><"+Profile+">"+e.toString());
			nextScreen =new Intent(cxt,com.DB.android.wifi.CellicaDatabase.homeScreen.class);
		}			 
		return nextScreen;
	}

	/**
	 * Reads versionName of this package; "Not Found" is returned when the package manager cannot
	 * find it.
	 */
	public static String getApplicationVersion()	{
		String version="Not Found"; 
		PackageManager packageManager = CellicaDatabase.contextForLog.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(CellicaDatabase.contextForLog.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * Replaces the form's password row: the delete followed by the insert leaves at most one row
	 * per FormID. Quotes are doubled so the password can sit in the SQL literal.
	 */
	public void SetFormPassword(int formID,String aUserPwd){
		try{
			DatabaseHandler.getInstance().execSQL("delete from FormPassword Where FormID = " + formID,0);
			DatabaseHandler.getInstance().execSQL("Insert Into FormPassword Values(" + formID + ",'" + (aUserPwd == null ? null : aUserPwd.replace("'", "''")) + "')",0);
		}
		catch(Exception e){
			logHandler.getInstance().appendLogEntry("CSSUtilities.SetFormPassword() : "+e.toString());
		}
	}

	/**
	 * Returns the stored form password, or an empty string when there is no row or the query
	 * fails, so "no password" and "read error" look the same to callers.
	 */
	public String GetFormPassword(int formID){
		String pass ="";
		try{
			pass=DatabaseHandler.getInstance().getSingleValue("Select FormPassword From FormPassword Where formId = " + formID,0) ;
			if(pass == null)
				pass="";
		}
		catch(Exception e){			
		}
		return pass;
	}

	public void resetFormPassword(int formID) {
		try{
			DatabaseHandler.getInstance().execSQL("delete from FormPassword Where FormID = "+formID,0);
		}
		catch(Exception e){
			logHandler.getInstance().appendLogEntry("CSSUtilities.resetFormPassword() : "+e.toString());
		}
	}

	/**
	 * Same delete-then-insert pattern as SetFormPassword, keyed by profile ID.
	 */
	public void SetProfilePassword(int profileID,String aUserPwd){
		try{
			DatabaseHandler.getInstance().execSQL("delete from ProfilePassword Where profileId = " + profileID,0);
			DatabaseHandler.getInstance().execSQL("Insert Into ProfilePassword Values(" + profileID + ",'" + (aUserPwd == null ? null : aUserPwd.replace("'", "''")) + "')",0);
		}
		catch(Exception e){
			logHandler.getInstance().appendLogEntry("CSSUtilities.SetProfilePassword() : "+e.toString());
		}
	}

	/**
	 * Empty string when no profile password is stored or the query fails.
	 */
	public String GetProfilePassword(int profileID) {
		String pass ="";
		try{
			pass=DatabaseHandler.getInstance().getSingleValue("Select profilePassword From ProfilePassword Where profileId = " + profileID,0) ;
			if(pass == null)
				pass="";
		}
		catch(Exception e){			
		}
		return pass;
	}

	public void resetProfilePassword(int profileID){
		try{
			DatabaseHandler.getInstance().execSQL("delete from ProfilePassword Where profileId = "+profileID,0);
		}
		catch(Exception e){
			logHandler.getInstance().appendLogEntry("CSSUtilities.resetProfilePassword() : "+e.toString());
		}
	}

	/**
	 * The password is cached in SyncSettings first and then persisted; UserPassword keeps a single
	 * row because every row is deleted before the insert.
	 */
	public void SetUserPassword(String aUserPwd)
	{
		try {
			SyncSettings.getInstance().setUserPassword(aUserPwd);
			DatabaseHandler.getInstance().execSQL("delete from UserPassword",0);
			DatabaseHandler.getInstance().execSQL("Insert Into UserPassword Values('" + (aUserPwd == null ? null : aUserPwd.replace("'", "''")) + "')",0);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("CSSUtilities.SetUserPassword() : "+e.toString());
		}
	}

	public String GetUserPassword() {
		String pass ="";
		try
		{
			pass=DatabaseHandler.getInstance().getSingleValue("Select userPassword From UserPassword",0) ;
			if(pass == null)
				pass="";
		}
		catch(Exception e){			
		}
		return pass;
	}

	/**
	 * Clears only the table; the copy cached in SyncSettings by SetUserPassword is left as is.
	 */
	public void resetUserPassword() {
		try{	
			DatabaseHandler.getInstance().execSQL("delete from UserPassword",0);
		}
		catch(Exception e){
			logHandler.getInstance().appendLogEntry("CSSUtilities.resetUserPassword() : "+e.toString());
		}
	}

	/**
	 * Returns true when any running service has exactly this fully qualified class name; a short
	 * class name never matches.
	 */
	public static boolean getIsServiceRunning(String serviceToStop) {
		boolean flag=false;
		try{			 
			ActivityManager am = (ActivityManager)CellicaDatabase.contextForLog.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
			if (serviceList.size()>0) {
				for (int i = 0, size = serviceList.size(); i < size; i++) {
					if (serviceList.get(i).service.getClassName().equals(serviceToStop)) {
						flag=true;
					}
				}
			}	
		}
		catch(Exception e){
			logHandler.getInstance().appendLogEntry("<CSSUtil.getIsServiceRunning><"+serviceToStop+">"+e.toString());
		}
		return flag;
	}

	/**
	 * Keeps digits and the characters ( ) + , - from the input. Example: "+1 (555) 010-9999 ext."
	 * gives "+1(555)010-9999". A null input throws.
	 */
	public static String extractPhoneNumber(String orgString){
		String number="";
		int len=orgString.length();
		for(int count=0;count<len;count++)	{
			if(orgString.charAt(count)=='(' || orgString.charAt(count)==')' ||  orgString.charAt(count)=='+' || orgString.charAt(count)==',' || orgString.charAt(count)=='-')	{
				number=number+orgString.charAt(count);	
			}
			else if(orgString.charAt(count)>=48 && orgString.charAt(count)<=57){ 
				number=number+orgString.charAt(count);
			}
		}
		return number;
	}
	
	/**
	 * Resends every record queued in resendRecordsTab. Each pass rebuilds b_sync_1.dat, writes one
	 * delete or data message per record, and flushes the file through DoResend after 50 successful
	 * writes, after the last record, or when a write fails. Passes repeat until the table is
	 * empty; when a pass does not reduce the count, one more pass is allowed and the next one ends
	 * the loop.
	 */
	public static void resendRecord(){
		try{
			int ResendRecordCount=0;
			int ResendRecord=0;
			int TotalProcessedRecordInLastCall=0;
			int TestResend=0;
			int recordSource = -1;
			int recordID = -1;
			int destination = 0;
			while(true) {
				// Rows with an empty profile, record ID or source are removed first so they cannot
				// block progress and never count as work.
				DatabaseHandler.getInstance().execSQL("delete from resendRecordsTab where profileName = '' OR wdbvpRecID = '' OR wdbvpSource = ''",0);
				
				ResendRecordCount=DBProfileHandler.getResendRemainCount();
				if(ResendRecordCount == 0)
					break;
				else if(ResendRecordCount >= TotalProcessedRecordInLastCall && TotalProcessedRecordInLastCall != 0){
					if(TestResend != 0){
						logHandler.getInstance().appendLogEntry("Resend Stoped.");
						break; 
					}
					logHandler.getInstance().appendLogEntry("Resend Retry.");
					TestResend++;
				}
				TotalProcessedRecordInLastCall=ResendRecordCount;
				SyncSettings.getInstance().setCurrentSyncMessage("RESEND RECORD(S) "+ResendRecordCount);
				logHandler.getInstance().appendLogEntry("Records still to send " + ResendRecordCount);
				String Profile = "";
				// Each row is copied as profile name, record ID and record source, which is the
				// column order used for the parsing below.
				String resendRecordInfo[][] = new String[ResendRecordCount][3];   

				Cursor resendTabCur=DatabaseHandler.getInstance().rawQuery("select * from resendRecordsTab", 0);				 
				resendTabCur.moveToFirst();
				int requiredInfo = 0;
				while(resendTabCur.isAfterLast()==false){
					for(int col = 0 ; col < 3 ; col++){
						resendRecordInfo[requiredInfo][col]=resendTabCur.getString(col);
					}
					requiredInfo++;	
					resendTabCur.moveToNext();
				}  
				resendTabCur.close();

				File b_sync=null;
				// The batch file sits on external storage when it is mounted, else in the app
				// files directory, and starts empty on every pass.
				if(isSDCardAvailable())
					b_sync=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/CellDBWiFi/b_sync_1.dat");
				else
					b_sync=new File(getFilesDirectoryPath() + "b_sync_1.dat");
				if(b_sync.exists())
					b_sync.delete();
				b_sync.createNewFile();

				ResendRecord=0;

				for(int record = 0 ; record < ResendRecordCount ; record++){
					try {
						// A row whose source or ID is not a number is skipped and stays in the
						// table.
						recordSource=Integer.parseInt(resendRecordInfo[record][2]);
					}
					catch(Exception e) {
						logHandler.getInstance().appendLogEntry("#1 "+e.toString());
						continue;
					}
					try {
						recordID = Integer.parseInt(resendRecordInfo[record][1]);
					}
					catch(Exception e) {
						logHandler.getInstance().appendLogEntry("#2 "+e.toString());
						continue;
					}
					Profile = resendRecordInfo[record][0];
					String[] colDataToSend = DBProfileHandler.getRecordData(recordSource,recordID,Profile);

					// Delete Record From Table; the missing data is then also reported and removed below
					if(colDataToSend == null)
					{
						String deleteRecordQry= "delete from resendRecordsTab where profileName = '"+(Profile == null ? null : Profile.replace("'", "''"))+"' AND " +
									  					"wdbvpRecID = "+recordID+" AND " +
										  				"wdbvpSource = "+recordSource+"" ;  
						DatabaseHandler.getInstance().execSQL(deleteRecordQry,0);
					}

					short msgType;
					int recordStatus=0;
					/**
					 * A missing record makes colDataToSend null, so this parse throws and the
					 * entry is removed through removedResendRecordEntry before moving on.
					 */
					try { recordStatus = Integer.parseInt(colDataToSend[2]); }
					catch(Exception e) { 
						logHandler.getInstance().appendLogEntry("#3 "+e.toString());
						logHandler.getInstance().appendLogEntry("<CSSU.RR><RemoveNullEntry><PID:"+Profile+"><Id:"+recordID+"><RS:"+recordSource+">");
						DBProfileHandler.removedResendRecordEntry(Profile,recordSource,recordID);
						continue;
					}
					/**
					 * Statuses -6 and 3 become message type 5, -5 and 2 become 4, -4 and 1 become
					 * 3, and anything else is sent as 4.
					 */
					switch(recordStatus) {
					case -6:
					case 3:
						msgType=5;
					break;
					case -5:
					case 2:
						msgType=4;
					break;
					case -4:
					case 1:
						msgType=3;
					break;
					default:
						msgType=4;
					}

					boolean resendResult;
					/**
					 * Type 5 messages carry only the record's identity; every other type carries
					 * the column data.
					 */
					if(msgType==5)
					{
						destination = DBProfileHandler.getProfileDest(Profile);
						resendResult=deleteRecordForResend(recordSource,recordID,Profile,destination,b_sync );
					}
					else{
						destination = DBProfileHandler.getProfileDest(Profile);
						resendResult=createRecordDataForResend(Profile,recordSource,recordID,destination,b_sync);
					}
					String msgLog="<BSync>"+Profile+"|"+recordID+"|"+recordSource+"|"+msgType;
					logHandler.getInstance().appendLogEntry(msgLog);

					if(resendResult){
						ResendRecord++;
						// The last record of the pass flushes whatever is still pending in the
						// file.
						if(record == (ResendRecordCount-1)){
							ResendRecord=0;
							DoResend(b_sync);
						}
					}
					else{
						// The file is full: send it and retry this record
						ResendRecord=0;
						// Stepping back by one makes the loop retry the same record after the
						// flush; the first record has no earlier index to step back to.
						if(record > 0)
							record=record-1;
						DoResend(b_sync);
					}

					/**
					 * Caps a batch at 50 records so a single send stays bounded.
					 */
					if(ResendRecord >= 50){
						ResendRecord=0;
						DoResend(b_sync);
					}
				}
				SyncSettings.getInstance().setCurrentSyncMessage("RESEND COMPLETE");
			}
		}
		catch(Exception e){
			logHandler.getInstance().appendLogEntry("<2><autoResendHandler.resendRecord>"+e.toString());
			System.out.println("\t Error In Resend Record "+e.toString());
		}
	}
	
	/**
	 * Closes a batch by appending the two-byte zero terminator and hands the file to
	 * SendDataToDesktop. Errors are swallowed, so callers learn nothing about a failed send from
	 * here.
	 */
	public static void DoResend(File b_sync){
		try{
			FileOutputStream fout = new FileOutputStream(b_sync,true);
			fout.write(shortToByteArray((short) 0));
			fout.close();
			SendDataToDesktop(b_sync);
		}
		catch(Exception e){
		}
	}

	/**
	 * Both folder helpers end with a separator so callers can append file names directly.
	 */
	public static String getFilesDirectoryPath(){
		return CellicaDatabase.contextForLog.getFilesDir().getAbsolutePath()+ File.separator; 
	}

	public static String getSDCardDirectoryPath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"CellDBWiFi/"; 
	}
	
	/**
	 * Appends one record to b_sync in the binary layout the desktop reads: a 2-byte message type,
	 * profile ID, source, record ID, total length and a reserved 0, then one 4-byte offset per
	 * column, then each column value. Returns false, before writing anything, when the addition
	 * would push the file over 51904512 bytes; the resend loops take that as the signal to flush
	 * and retry. No terminator is written; DoResend adds it.
	 */
	public static boolean createRecordDataForResend(String profileName, int recordSource, int recID,int destination, File b_sync){
	
		boolean retBool=false;
		String[] recordData = DBProfileHandler.getRecordDataForSend(recordSource, recID, profileName);
	
		short msgType;
		// Field 2 of the record data holds the sync status; it picks the message type the same way
		// resendRecord does.
		int sp_recordStatus=Integer.parseInt(recordData[2]);
		switch(sp_recordStatus) {
		case -6:
		case 3:
			msgType=5;
		sp_recordStatus=-6;
		break;
		case -5:
		case 2:
			msgType=4;
		sp_recordStatus=-5;
		break;
		case -4:
		case 1:
			msgType=3;
		sp_recordStatus=-4;
		break;
		default:
			msgType=4;
		sp_recordStatus=-5;
		}

		// Re-derives the type from the normalized status so the two always agree.
		if(sp_recordStatus==-4) 
			msgType=3;
		else if(sp_recordStatus==-5)
			msgType=4;
		else if(sp_recordStatus==-6)
			msgType=5;
	
		// The first four fields of the record data are not sent; shiftValue holds the user
		// columns, and its length must equal columnNames.length - 4.
		String []shiftValue=new String[recordData.length-4];
		int recCol = 4;
		int TotalImageColumns = 0;
		for (int i = 0; recCol < recordData.length; i++,recCol++) {
			shiftValue[i] = recordData[recCol];
		}

		String[] columnNames = DBProfileHandler.getColumnNames(profileName);
		short[] columnDataType = DBProfileHandler.getColumnType(profileName,destination);
		// Counts image columns, type -2; the count feeds the blob lookups, which use it to find
		// the image files.
		for(int TC =0;TC<columnDataType.length;TC++){
			if(columnDataType[TC] ==(short) -2)
				TotalImageColumns++;
		}
		 	
	
		try {
			int dataStartPos=0;
			int recordDataPos=0;
			int noOfRecords=columnNames.length-4;
			int[] ColumnContentPos=new int[noOfRecords];
			
			// Offsets are measured from the start of the offset table, so the first column starts
			// right after N four-byte entries.
			dataStartPos=(ColumnContentPos.length*4);
			recordDataPos=dataStartPos;
			
			// Compute each column's offset and the total data length
			for(int col=0;col<noOfRecords;col++) {
				ColumnContentPos[col]=recordDataPos;
				int size=0;
				// Newer desktop versions get a 2-byte null flag before every value, so each column
				// grows by 2.
				if(SyncSettings.getInstance().getDesktopSyncVersion()>0)
					size=2;
				switch (columnDataType[(short)col+4]) {
				case -7:
						size++;
						break;
				case -6:
						size++;
						break;
				case -2:
				{
					// Image size comes from the blob file; a missing or tiny image still takes 2
					// bytes for the two zero bytes written in its place.
					int datalength=DBProfileHandler.getBlobDataLength(profileName ,destination,recID,recordSource,columnNames[col+4],TotalImageColumns);
					if(datalength<2)
						datalength=2;
					size=size+datalength;
					break;
				}
				case -1:
				case 1:
				case 12:
				case 2:
				case 3:
						// Text takes two bytes per UTF-16 unit plus a 2-byte terminator. Example
						// without null flags: columns "Hi" and an int give offsets 8 and 14 and a
						// total of 18 + 4 = 22.
						size=size+(shiftValue[col].length()+1)*2;
						break;
				case 4:
				       size=size+4;
				       break;
				case 5:
						size=size+2;
						break;
				case 6:
				case 7:
						size=size+4;
						break;
				case 8:
						size=size+8;
						break;
				case 9:
				case 10:
				case 11:
				case 15:
				case 93:
						size=size+16;
						break;
				}
				recordDataPos=recordDataPos+size;
			}
			 
			// Four bytes are added to the total after the column data.
			recordDataPos=recordDataPos+4;
			
			// The limit is checked against the file's current size, so it bounds the whole batch,
			// not just this record.
			if((b_sync.length()+recordDataPos)>51904512L)
				return false;
			
			FileOutputStream fout = new FileOutputStream(b_sync,true);
			DataOutputStream dos =  new DataOutputStream(fout);
			// Header fields are written big-endian through shortToByteArray and intToByteArray.
			dos.write(shortToByteArray(msgType));
			dos.write(intToByteArray(DBProfileHandler.getProfileID(profileName)));
			dos.write(intToByteArray(recordSource));
			dos.write(intToByteArray(recID));
			// The total length written here must match the bytes written below; every size rule
			// above mirrors a write rule in the second loop.
			dos.write(intToByteArray(recordDataPos));
			dos.write(intToByteArray(0));
			
			for(int col=0;col<noOfRecords;col++) {
				dos.write(intToByteArray(ColumnContentPos[col]));
			}
			
			for(int i=0;i<noOfRecords;i++) {
			short columnDataTypeInShort = columnDataType[(short)i+4];

			// The null flag is 1 for an empty value; for image columns it is recomputed from the
			// blob file instead.
			if(SyncSettings.getInstance().getDesktopSyncVersion()>0) {
				short shIsNull=isEmptyData(shiftValue[i],columnDataTypeInShort);
					
				if (columnDataTypeInShort == -2){
	                  int i1 = i+4;
	                  try {
	                       String filePath = DBProfileHandler.getBlobData(profileName ,destination,recID,recordSource,columnNames[i1],TotalImageColumns);
	                       File tempFile = new File(filePath);
	                       // A missing or one-byte image file counts as null, matching the two
	                       // zero bytes written for it below.
	                       if (!tempFile.exists() || tempFile.length() <= 1)
	                    	   shIsNull=1;
	                  } catch (Exception e) {
	                	  shIsNull=0;
	                  }
	        	}
				dos.writeShort(shIsNull);
			}
			
	        switch (columnDataTypeInShort) {
	        case -7:
	            // Booleans become one byte: "1" or "true" give 1 and every other value gives 0.
	            if (shiftValue[i].equals("1") || shiftValue[i].equals("true")) {
	                dos.writeByte(1);
	            } else {
	                dos.writeByte(0);
	            }
	        	break;
	        case -6:
	        	{	
	        		int value;
	            try {
	                value = Integer.parseInt(shiftValue[i]);
                }
                catch (NumberFormatException e) {
	            	// Non-numeric values are sent as 0 so the record still fits its precomputed
	            	// layout.
	            	value=0;
                }
                dos.writeByte(value);
	        	}
	        	break;
	        case -2:
	              String castedString = ""; 
	              try{
	                 	castedString = castedString+"a";
	                    String filePath=DBProfileHandler.getBlobData(profileName ,destination,recID,recordSource,columnNames[i+4],TotalImageColumns);
	                    castedString = castedString+"b";
		                File tempFile = new File(filePath);
			        	  if(tempFile.exists() && tempFile.length()>1) {	
			        	  FileInputStream fin = new FileInputStream(filePath);
		                  castedString = castedString+"c";
			              byte[] buffer = new byte[2048];
			              int byteCount;
					      castedString = castedString+"d";
			              while( (byteCount = fin.read(buffer)) != -1 ) {
			                  dos.write(buffer, 0, byteCount);
			              }
				     	  castedString = castedString+"e";
			              fin.close();
			        	  }
			        	  else {
			        		  // Two zero bytes stand in for a missing image, which is why the size
			        		  // pass reserves at least 2 bytes.
			        		  dos.write(0x0);
			        		  dos.write(0x0);
			        	  }
				     	  castedString = castedString+"f";
	              }
	              catch (Exception e) {
	            	  logHandler.getInstance().appendLogEntry("Error wihile writing image data : "+castedString);
	              }
	            break;
	        case -1:
	        case 1:
	        case 12:
	        case 2:
	        case 3:
	        	// Null-terminated UTF-16 little-endian text
	        	String strFieldVal = shiftValue[i];
	            // The text is encoded big-endian, terminated with two zero bytes and pair-swapped
	            // into little-endian, so "Hi" is sent as 48 00 69 00 00 00.
	            byte[] tempByteData=strFieldVal.getBytes("UTF-16BE");
				byte[] byteData = new byte[tempByteData.length+2];
				System.arraycopy(tempByteData,0,byteData,0,tempByteData.length);
	            int len = byteData.length;
	            byteData[len-2] = 0;
	            byteData[len-1] = 0;
	            len = byteData.length;
	            byteData=BE_TO_LE(byteData,len);
	            dos.write(byteData, 0, len);
	         break;
	        case 4:
	        {
	            int tInt;
	            try {
	                tInt = Integer.parseInt(shiftValue[i]);
                } catch (NumberFormatException e) {
	                tInt=0;
                }
	            dos.writeInt(tInt);
	        	break;
	        }
	        case 5:
	        {
	            String s = shiftValue[i];
	            short value;
	            try {
	                value = Short.parseShort(s);
                } catch (NumberFormatException localNumberFormatException) {
	                value=0;
                }
	            dos.writeShort(value);
	        	break;
	        }
	        case 6:
	        case 7:
	        {
	            float t;
	            try {
	            	t = Float.parseFloat(shiftValue[i]);
                } catch (NumberFormatException e) {
	               t=0;
                }
	            dos.writeFloat(t);
	        	break;
	        }
	        case 8:
	        	{
	        	double t;
	              try {
	            	  t = Double.parseDouble(shiftValue[i]);
	              } catch (NumberFormatException e) {
	            	  t=0;
	              }
	              dos.writeDouble(t);
	        	}
	        	break;
	        case 9:
	        case 10:
	        case 11:
	        case 15:
	        case 93:
      	{
      		String strFieldVal2 = shiftValue[i];
			// Date/time values take 16 bytes: six shorts from the TimeStamp array and a zero int,
			// matching the 16 reserved in the size pass.
			TimeStamp tsTimeStamp = new TimeStamp(strFieldVal2);
            dos.writeShort(tsTimeStamp.array[0]);
            dos.writeShort(tsTimeStamp.array[1]);
            dos.writeShort(tsTimeStamp.array[2]);
            dos.writeShort(tsTimeStamp.array[3]);
            dos.writeShort(tsTimeStamp.array[4]);
            dos.writeShort(tsTimeStamp.array[5]);
            dos.writeInt(0);
	    	  }
	      	  break;
	        }
		}
			
			dos.close();
			fout.close();
			retBool=true;
		}
		catch(Exception e) {
			String LogMsg="<CSSUtil.createRecordData><0>Exception :"+e;
			logHandler.getInstance().appendLogEntry(LogMsg);
			retBool=false;
		}
		return retBool;
		
	}

	
	/**
	 * Posts a status-bar notification for an incoming message, showing the sender in the title and
	 * the message as text, with sound and auto-cancel. Failures are swallowed.
	 */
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
	    	
	        // The notification ID is the message time cut to an int, so a second message with the
	        // same value replaces the first instead of adding another.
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
				b_sync = new File(getFilesDirectoryPath() + "b_sync_1.dat");
			}
			
			// The message file is recreated on every call, so it never carries data from an
			// earlier message.
			b_sync.delete();
			b_sync.createNewFile();
			
			FileOutputStream fout = new FileOutputStream(b_sync);
			
			DataOutputStream	dos = new DataOutputStream(fout);
			
			int Count;
			int len;
			// Message type 30 marks a user message rather than a record.
			short Type = 30;
			
			dos.writeShort(Type);
			
			// Java strings count UTF-16 units, so length() * 2 is exactly the byte count of the
			// UTF-16BE encoding. Example: "Hi" gives 4 and is written as 48 00 69 00.
			len = mInfo.Message.length()*2;						//To calculate exact no of bytes required		
			dos.writeShort(len);
			dos.write(BE_TO_LE(mInfo.Message.getBytes("UTF-16BE"), len));
			
			len = mInfo.DateTimeString.length()*2;
			dos.writeShort(len);	
			dos.write(BE_TO_LE(mInfo.DateTimeString.getBytes("UTF-16BE"), len));
			
			// Priority and the numeric time follow the two strings, as a short and an 8-byte
			// big-endian long.
			dos.writeShort(mInfo.Priority);
			
						
			dos.writeLong(mInfo.DateTime);
			
			Count = 0x00;
			// A trailing short 0 ends the message.
			dos.writeShort(Count);
			
			dos.close();
			fout.close();
			
		}
		catch (Exception e) {
			// null tells the caller that nothing usable was written.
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
		
		// Same status-to-type normalization as createRecordDataForResend; the message type decides
		// how the desktop applies the record.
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
		
		// Re-derives the mode from the normalized status so the two always agree.
		if(recordStatus == -4)
			actualRecordMode = 3;
		else if(recordStatus == -5)
			actualRecordMode = 4;
		else if(recordStatus == -6)
			actualRecordMode = 5;
		
		
		// Drops the first four fields of the record data; only user columns are sent.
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
			
			// One offset per user column; the offsets start after the offset table, as in the
			// resend variant.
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

				// p advances in step with i, so colTypes[p+4] is the type of the same column as
				// dataToSend[i].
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
				
				// Adds this column's size to the running total; after the loop the total equals
				// the final dataOffset.
				columnValuesLen += dataOffset - Offsets[i];	
				p++;
			}
			// Four extra bytes, as in createRecordDataForResend, so both writers report the same
			// total for the same record.
			columnValuesLen += 4;
		
			/* ***********************************
			 * Adding Data to File
			 * ***********************************
			 */
			if(isSDCardAvailable()){
				b_sync = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/CellDBWiFi/b_sync_1.dat");
			}
			else{
				b_sync = new File(getFilesDirectoryPath() + "b_sync_1.dat");
			}

			// Unlike the resend variant, this file holds exactly one record and is recreated on
			// every call.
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
					// j and i index the same column here; the image check below then overrides the
					// flag from the blob file.
					short isNull = isEmptyData(dataToSend[i], colTypep4);
					
					/** Check for NULL in image column **/
					if(colTypep4 == -2)
					{
						
						try
						{
							String fileLocation = DBProfileHandler.getBlobData(profileName, destination, recordID, recordSource, colName[j+4], TotalImageColumns);
							File temp = new File(fileLocation);
							// A missing or one-byte image file counts as null, matching the two
							// zero bytes written for it below.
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
			
			// Unlike the resend variant, this file is closed with its own two-byte terminator
			// because it holds a single message.
			dos.close();
			fout.close();

		}
		catch(Exception e)
		{
			String LogMsg = "<CSSUtil.createRecordData><0>Exception :" + e;
			logHandler.getInstance().appendLogEntry(LogMsg);
		}
		
		
		
		// The file is returned even when an exception stopped the writing, so a caller may receive
		// a truncated message; null comes back only when the failure happened before the file was
		// chosen.
		return b_sync;
	}
	
	
	
	
	/*
	 * Opens a map app at the specified address.
	 * If the map cannot be opened, the address is logged.
	 */
	public void goToMap(String address)	{
		
	    if(address != null){
	    	try{
		    	// The geo: URI centres on 0,0 at zoom 15 and passes the address as a search query,
		    	// leaving the map app to resolve it.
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
	
	
	/**
	 * Schedules AutoSyncReceiver every 60000 ms on elapsed real time with wakeup, first one period
	 * after the call, so it also fires while the device sleeps.
	 */
	public static void startAutoSyncAlarm()
	{
		 
		 long Period = 60000;
		 try
		 {
		     Intent intent = new Intent(CellicaDatabase.contextForLog, AutoSyncReceiver.class);
		     // Request code 0 with the same intent makes this PendingIntent match the ones built
		     // in stopAutoSyncAlarm and isAutoSyncAlarmSet, and setting it again replaces the
		     // previous schedule.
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
	
	
	
	/**
	 * Cancels the repeating alarm by rebuilding the matching PendingIntent.
	 */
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

	
	/**
	 * Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as unavailable.
	 */
	public static boolean isSDCardAvailable() {
		boolean isMounted = false;
		try {
			isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		}
		catch (Exception e) {
			
		}
		return isMounted;
	}
	
	
	/**
	 * Every broadcast helper below sends the same action and tells the receiver what happened
	 * through the short Action extra: 22 form delete, 21 form add, 2 profile delete, 1 profile
	 * add, 26 form password, 12 profile password, 25 user data, 11 user password, 0xFE sync
	 * finished, 0xFF storage unavailable.
	 */
	public static void broadcastFormDelete(int form_id)
	{
		try
		{
			Intent tempIntent = new Intent("com.DB.android.wifi.CellicaDatabase.SYNC_START");
			// Action is put as a short, so the receiver must read it with getShortExtra;
			// getIntExtra would return its default.
			tempIntent.putExtra("Action", (short)22);
			tempIntent.putExtra("FormID", form_id);
			CellicaDatabase.contextForLog.sendBroadcast(tempIntent );
		}
		catch (Exception e)
		{
			 logHandler.getInstance().appendLogEntry("<CU.BFD>" + e.toString());
		}
	}	
	
	/**
	 * 0xFE, 254 as a short, reports the end of a sync.
	 */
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
	
	/**
	 * 0xFF, 255 as a short, reports that external storage cannot be used.
	 */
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
			tempIntent.putExtra("FormID", form_id);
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
			tempIntent.putExtra("ProfileID", profile_id);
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
			tempIntent.putExtra("ProfileID", profile_id);
			CellicaDatabase.contextForLog.sendBroadcast(tempIntent );
		}
		catch (Exception e)
		{
			 logHandler.getInstance().appendLogEntry("<CU.BPA>" + e.toString());
		}
	}
	
	/**
	 * Mode is put as a byte and tells the receiver whether a password was added or removed.
	 */
	public static void broadcastFormPassword(int form_id, byte modeAddOrDelete)
	{
		try
		{
			Intent tempIntent = new Intent("com.DB.android.wifi.CellicaDatabase.SYNC_START");
			tempIntent.putExtra("Action", (short)26);
			tempIntent.putExtra("FormID", form_id);
			tempIntent.putExtra("Mode", modeAddOrDelete);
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
			tempIntent.putExtra("ProfileID", profile_id);
			tempIntent.putExtra("Mode", modeAddOrDelete);
			CellicaDatabase.contextForLog.sendBroadcast(tempIntent );
		}
		catch (Exception e)
		{
			 logHandler.getInstance().appendLogEntry("<CU.BPP>" + e.toString());
		}
	}
	
	/**
	 * The home screen view choice travels in the Mode extra as a byte.
	 */
	public static void broadcastUserData(byte homeScrenView)
	{
		try
		{
			Intent tempIntent = new Intent("com.DB.android.wifi.CellicaDatabase.SYNC_START");
			tempIntent.putExtra("Action", (short)25);
			tempIntent.putExtra("Mode", homeScrenView);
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
			tempIntent.putExtra("Mode", modeAddOrDelete);
			CellicaDatabase.contextForLog.sendBroadcast(tempIntent );
		}
		catch (Exception e)
		{
			 logHandler.getInstance().appendLogEntry("<CU.BUP>" + e.toString());
		}
	}
	
	/**
	 * FLAG_NO_CREATE returns null when no matching PendingIntent exists, so the check creates
	 * nothing.
	 */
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


    
    /**
     * Compresses and then encrypts both database copies, the one under DB_PATH_SD and the one
     * under DB_PATH. The salt, IV and start index are saved in SyncSettings first so
     * zipDecryptDatabase can rebuild the key. Each plain copy is deleted after its gzip file is
     * written, and each gzip file after its encrypted file, leaving a "_" file per copy. The
     * encrypt flag is set only after both copies are done.
     */
    public static synchronized void zipEncryptDatabase() {
        logHandler.getInstance().appendLogEntry("ZEncryption start " + getTimeString());
        String strLog = "";
        try {
           
            String strDevID = getDeviceID();
            byte[] deviceId = strDevID.getBytes("US-ASCII");
            byte[] seed = new SecureRandom().generateSeed(32);
            // The key material hashes the device ID and a fresh 32-byte salt, so a new key is made
            // on every encryption.
            byte[] pseudoRandomKey = SHA(XOR(SHA(XOR(SHA(deviceId), new byte[] {  })), seed));
            int intStartIndex = new SecureRandom().nextInt(15); /* Start index to pick 16 byte key value*/
            strLog += "";
            if (intStartIndex < 0)
            {
                intStartIndex *= -1;
            }
            
            short startIndex = (short) intStartIndex;
            startIndex = (short) new SecureRandom().nextInt(15);
            byte[] initParm = new SecureRandom().generateSeed(16);
            
            // Salt and IV are stored as Base64 strings through ObjectToString; decryption reads
            // them back with StringToObject and casts them to byte[].
            SyncSettings.getInstance().setRandomSalt(ObjectToString(seed));
            SyncSettings.getInstance().setInitialVector(ObjectToString(initParm));
            SyncSettings.getInstance().setStartIndex(startIndex);
            /* Take 16 bytes of the derived key data from the start index */
            byte[] key = new byte[16];
            // A 16-byte AES key is taken from the 32-byte digest at the saved start index.
            System.arraycopy(pseudoRandomKey, (int) startIndex, key, 0, 16);
            SecretKey skeySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(initParm);
            // PKCS5 padding, unlike the sync paths, so the decrypting cipher removes padding
            // itself.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
          
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            strLog += "";
            String newFilePath = "";
            File outFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "" + File.separator + "__" +
                                    DatabaseHandler.DB_NAME);
            outFile.delete();
            outFile.createNewFile();
            /* Creating a new compressed database file in SD */
            FileOutputStream fos = new FileOutputStream(outFile);
            GZIPOutputStream zos = new GZIPOutputStream(fos);
            /* Release the database instance then only, We can take file handle */
            DatabaseHandler.getInstance().releaseDatabaseInstance();
            /* Opening the file to compress */
            newFilePath = DatabaseHandler.DB_PATH_SD + File.separator + DatabaseHandler.DB_NAME;
            // The database instance was released just before this, so the file is no longer held
            // open while it is read and deleted.
            File fileFr = new File(newFilePath);
            /* Creating a compressed file from simple database file */
            FileInputStream sourceDB = new FileInputStream(fileFr);
            byte[] buff = new byte[2048];
            int size;
            while ((size = sourceDB.read(buff)) != -1)
            {
                zos.write(buff, 0, size);
            }
            /* Flush, close files */
            zos.flush();
            zos.close();
            fos.close();
            sourceDB.close();
            /* Delete the simple database file */
            fileFr.delete();
            /* Encrypting the compressed file in sdcard */
            strLog += "";
            /*  Open a file handle to encrypt zip database */
            /* And also open the file to save result in db */
            File fileEncrypt = new File(
                            Environment.getExternalStorageDirectory().getAbsolutePath() + "" + File.separator + "_" + DatabaseHandler.DB_NAME);
            fileEncrypt.delete();
            fileEncrypt.createNewFile();
            /* Open a file to store encrypted database */
            FileOutputStream fos1 = new FileOutputStream(fileEncrypt);
            // Closing the cipher stream runs doFinal, which resets the cipher to its initial key
            // and IV, so the second copy below is encrypted with the same key and IV.
            CipherOutputStream cipherOS1 = new CipherOutputStream(fos1, cipher);
            /* Opening the database that contains zip db to do encryption */
            /* Copy byte values from zip db to encrypted file */
            FileInputStream fis1 = new FileInputStream(outFile);
            buff = new byte[2048];
            int read;
            while ((read = fis1.read(buff)) != -1)
            {
                cipherOS1.write(buff, 0, read);
            }
            cipherOS1.close();
            fos1.close();
            fis1.close();
            // delete the compressed file
            outFile.delete();
            /* Step 2:: compress the original db and then encrypt the same */
            strLog += "";
            /* Opening the file to compress */
            newFilePath = DatabaseHandler.DB_PATH + DatabaseHandler.DB_NAME;
            File srcDB = new File(newFilePath);
            sourceDB = new FileInputStream(srcDB);
            newFilePath = DatabaseHandler.DB_PATH + "__" + DatabaseHandler.DB_NAME;
            File newFileZCZDB = new File(newFilePath);
            newFileZCZDB.delete();
            newFileZCZDB.createNewFile();
    
            /* Creating a compressed file from simple database file */
            fos = new FileOutputStream(newFileZCZDB);
            zos = new GZIPOutputStream(fos);
           
            buff = new byte[2048];
            while ((size = sourceDB.read(buff)) != -1)
            {
                zos.write(buff, 0, size);
            }
            /* Flush, close files */
            zos.flush();
            zos.close();
            fos.close();
            sourceDB.close();
            /* Delete the simple database file */
            srcDB.delete();
            /* Encrypting the compressed file in the database folder */
            strLog += "";
            /*  Open a file handle to encrypt zip database */
            /* And also open the file to save result in db */
            newFilePath = DatabaseHandler.DB_PATH + "_" + DatabaseHandler.DB_NAME;
            File dbPathFile = new File(newFilePath);
            dbPathFile.delete();
            dbPathFile.createNewFile();
            /* Open a file to store byte values in db */
            FileOutputStream fos2 = new FileOutputStream(dbPathFile);
            // The same cipher is reused for the application copy; zipDecryptDatabase decrypts both
            // files with one cipher in the same way.
            CipherOutputStream cipherOS2 = new CipherOutputStream(fos2, cipher);
            /* Opening the database that contains zip db to do encryption */
            /* Copy byte values from zip db to encrypted file */
            FileInputStream fis2 = new FileInputStream(newFileZCZDB);
            buff = new byte[2048];
            int read2;
            while ((read2 = fis2.read(buff)) != -1)
            {
                cipherOS2.write(buff, 0, read2);
            }
            /* Close the all streams */
            cipherOS2.close();
            fos2.close();
            fis2.close();
            /* Delete the __(db) file , which we gets from normal db by ziping */
            newFileZCZDB.delete();
            strLog += "";
            /* Set the flag to identify the DB encryption and its sync approach */
            SyncSettings.getInstance().setDatabaseEncryptFlag(true);
            // On an exception the flag is never set and the files are left in whatever stage the
            // failing step reached.
            logHandler.getInstance().appendLogEntry("ZEncryption end " + getTimeString());
        }
        catch (Exception exe)
        {
            logHandler.getInstance().appendLogEntry("<CSSU.ZEDB><" + strLog + ">" + exe.toString());
        }
    }

    
    /**
     * Encrypts both database copies in place without compressing them: each plain file is
     * encrypted to a "_" file beside it and then deleted. Salt, IV and start index are saved in
     * SyncSettings for normalDecryptDatabase, and the encrypt flag is set at the end.
     */
    public static synchronized void normalEncryptDatabase() {
        String strLog = "";
        logHandler.getInstance().appendLogEntry("NEncryption start " + getTimeString());
        try
        {
            String strDevID = getDeviceID();
            byte[] deviceId = strDevID.getBytes("US-ASCII");
            byte[] seed = new SecureRandom().generateSeed(32);
            byte[] pseudoRandomKey = SHA(XOR(SHA(XOR(SHA(deviceId), new byte[] {  })), seed));
            int intStartIndex = new SecureRandom().nextInt(15); /* Start index to pick 16 byte key value*/
            strLog += "";
            if (intStartIndex < 0)
            {
                intStartIndex *= -1;
            }
            
            short startIndex = (short) intStartIndex;
            startIndex = (short) new SecureRandom().nextInt(15);
            byte[] initParm = new SecureRandom().generateSeed(16);
            
            SyncSettings.getInstance().setRandomSalt(ObjectToString(seed));
            SyncSettings.getInstance().setInitialVector(ObjectToString(initParm));
            SyncSettings.getInstance().setStartIndex(startIndex);
            /* Take 16 bytes of the derived key data from the start index */
            byte[] key = new byte[16];
            System.arraycopy(pseudoRandomKey, (int) startIndex, key, 0, 16);
            SecretKey skeySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(initParm);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            /* Encrypting the file in sdcard */
            strLog += "";
            /*  Open a file handle to encrypt origin database */
            /* And also open the file to save result in db */
            String newFilePath = DatabaseHandler.DB_PATH_SD + File.separator + "_"
                                 + DatabaseHandler.DB_NAME;
            File tFile = new File(newFilePath);
            tFile.delete();
            tFile.createNewFile();
            /* Creating a new encrypted database file in SD */
            FileOutputStream fos = new FileOutputStream(tFile);
            // The output stream is opened before the database is released, but nothing is read
            // until after the release.
            CipherOutputStream cos = new CipherOutputStream(fos, cipher);
            /* Release the database instance then only, We can take file handle */
            DatabaseHandler.getInstance().releaseDatabaseInstance();
            /* Opening the file to encrypt */
            newFilePath = DatabaseHandler.DB_PATH_SD + File.separator + DatabaseHandler.DB_NAME;
            File fileFr = new File(newFilePath);
            /* Encrypting original database file from simple database file */
            FileInputStream sourceDB = new FileInputStream(fileFr);
            byte[] buff = new byte[2048];
            int size;
            while ((size = sourceDB.read(buff)) != -1)
            {
                cos.write(buff, 0, size);
            }
            /* Close original db file handle */
            sourceDB.close();
            /* closing encryption database file handle */
            cos.close();
            fos.close();
            /* Deleting original database file */
            fileFr.delete();
            strLog += "";
            /* Step 2 :: Application data base encrypt and store in db folder */
            /* Opening the file to encrypt */
            newFilePath = DatabaseHandler.DB_PATH + DatabaseHandler.DB_NAME;
            File srcFile = new File(newFilePath);
            sourceDB = new FileInputStream(srcFile);
            newFilePath = DatabaseHandler.DB_PATH + "_" + DatabaseHandler.DB_NAME;
            fos = new FileOutputStream(newFilePath);
            // A new cipher stream on the same cipher works because closing the first stream reset
            // it to its initial state.
            cos = new CipherOutputStream(fos, cipher);
            /* Encrypting original database file from simple database file */
            while ((size = sourceDB.read(buff)) != -1)
            {
                cos.write(buff, 0, size);
            }
            /* Close original db file handle */
            sourceDB.close();
            /* closing encryption database file handle */
            cos.close();
            fos.close();
            /* Deleting original database file */
            srcFile.delete();
            strLog += "";
            /* Set the flag to identify the DB encryption */
            SyncSettings.getInstance().setDatabaseEncryptFlag(true);
            logHandler.getInstance().appendLogEntry("NEncryption end " + getTimeString());
        }
        catch (Exception exe)
        {
           
            logHandler.getInstance().appendLogEntry("<CSSU.NEDB><" + strLog + ">" + exe.toString());
        }
    }

   
    /**
     * Reverses zipEncryptDatabase: rebuilds the key from the stored salt, IV and start index,
     * decrypts each "_" file to a "__" gzip file, gunzips it back to the database name, and
     * deletes the intermediate files. The encrypt flag is cleared only after both copies are
     * restored.
     */
    public static synchronized void zipDecryptDatabase() {
        logHandler.getInstance().appendLogEntry("ZDecryption start " + getTimeString());
        String strLog = "";
        try
        {
            
            // A missing or unreadable stored salt makes this null, which fails the key derivation
            // and ends in the catch block.
            byte[] seed = (byte[]) StringToObject(SyncSettings.getInstance().getRandomSalt());
            byte[] initParm = (byte[]) StringToObject(SyncSettings.getInstance().getInitialVector());
            byte[] key = new byte[16];
            short startIndexReceived = SyncSettings.getInstance().getStartIndex();
            String strDevID = getDeviceID();
            byte[] deviceId = strDevID.getBytes();
            // Same derivation as zipEncryptDatabase; a device ID that changed since encryption
            // gives a different key, and decryption then fails on padding.
            byte[] pseudoRandomKey = SHA(XOR(SHA(XOR(SHA(deviceId), new byte[] {  })), seed));
            strLog += "";
            System.arraycopy(pseudoRandomKey, (int) startIndexReceived, key, 0, 16);
            IvParameterSpec iv = new IvParameterSpec(initParm);
            SecretKey skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // One cipher decrypts both files; each stream reaching its end runs doFinal, which
            // resets it for the next file.
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            String strFilePath = "";
            strLog += "";
            /* Open the encrypted db file for decryption */
            strFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "" + File.separator + "_" + DatabaseHandler.DB_NAME;
            File newFile = new File(strFilePath);
            FileInputStream fis = new FileInputStream(newFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
            // The SD-side encrypted file is read from the root of external storage, where
            // zipEncryptDatabase wrote it.
            CipherInputStream cis = new CipherInputStream(bis, cipher);
            
            strFilePath = (Environment.getExternalStorageDirectory().getAbsolutePath() + "" + File.separator + "__" + DatabaseHandler.DB_NAME);
            File outFile = new File(strFilePath);
            FileOutputStream fos = new FileOutputStream(outFile);
            byte[] buff = new byte[2048];
            int size;
            while ((size = cis.read(buff)) != -1)
            {
                fos.write(buff, 0, size);
                
            }
            cis.close();
            bis.close();
            fis.close();
            fos.close();
            /* Delete the encrypted db file in sd card */
            newFile.delete();
            strLog += "";
            /* UnZip file */
            /* Creating the output data base file for zip file */
            fos = new FileOutputStream(DatabaseHandler.DB_PATH_SD + File.separator
                                       + DatabaseHandler.DB_NAME);
            /* Opening the compressed file */
            FileInputStream zis = new FileInputStream(outFile);
            // Decompression writes the restored database into DB_PATH_SD, its original location.
            GZIPInputStream fis2 = new GZIPInputStream(zis);
            while ((size = fis2.read(buff)) != -1)
            {
                fos.write(buff, 0, size);
            }
            fos.close();
            fis2.close();
            zis.close();
            /* Deleting the zip file */
            outFile.delete();
            strLog += "";
            /* Step 2 Start:: Decrypting original database, then unzip it */
            /* Opening the encrypted file */
            strFilePath = (DatabaseHandler.DB_PATH + "_" + DatabaseHandler.DB_NAME);
            newFile = new File(strFilePath);
            zis = new FileInputStream(newFile);
            bis = new BufferedInputStream(zis);
            // The cipher stream here wraps the file stream directly; bis is only closed
            // afterwards.
            cis = new CipherInputStream(zis, cipher);
            strFilePath = (DatabaseHandler.DB_PATH + "__" + DatabaseHandler.DB_NAME);
            fos = new FileOutputStream(strFilePath);
            while ((size = cis.read(buff)) != -1)
            {
                fos.write(buff, 0, size);
                
            }
            cis.close();
            bis.close();
            zis.close();
            fos.close();
            /* Delete the encrypted db file in the database folder */
            newFile.delete();
            strLog += "";
            /* Creating the output data base file for zip file */
            fos = new FileOutputStream(DatabaseHandler.DB_PATH + DatabaseHandler.DB_NAME);
            /* Opening the compressed file */
            newFile = new File(strFilePath);
            zis = new FileInputStream(newFile);
            fis2 = new GZIPInputStream(zis);
            while ((size = fis2.read(buff)) != -1)
            {
                fos.write(buff, 0, size);
            }
            fos.close();
            fis2.close();
            zis.close();
            /* Deleting the zip file */
            newFile.delete();
            strLog += "";
            // Clearing the flag tells later code that the database files are plain again.
            SyncSettings.getInstance().setDatabaseEncryptFlag(false);
            logHandler.getInstance().appendLogEntry("ZDecryption end " + getTimeString());
        }
        catch (Exception exe)
        {

            logHandler.getInstance().appendLogEntry("" + strLog + ">" + exe.toString());
        }
    }

	/**
	 * Decrypts both "_" database files back to their plain names with the key rebuilt from the
	 * stored salt, IV and start index, deleting each encrypted file once it is copied. The encrypt
	 * flag is cleared at the end. Failures are logged with the progress letters in logStr.
	 */
	public static synchronized void normalDecryptDatabase(){

		String logStr = "";

		logHandler.getInstance().appendLogEntry("NDecryption start "+getTimeString());

		try{
			// Salt and IV come back from the Base64 strings written by normalEncryptDatabase.
			byte [] RandomSalt = (byte [])CSSUtilities.StringToObject(SyncSettings.getInstance().getRandomSalt());
			byte [] InitVector = (byte [])CSSUtilities.StringToObject(SyncSettings.getInstance().getInitialVector());
			byte [] Key = new byte[16];
			short StartIndexRecieved = SyncSettings.getInstance().getStartIndex();
			String strDevID = CSSUtilities.getDeviceID();

			// Key derivation: SHA(XOR(SHA(XOR(SHA(deviceID), the key material normalEncryptDatabase uses)), random salt))
			byte [] DeviceIDBytes = strDevID.getBytes();

			DeviceIDBytes = SHA(DeviceIDBytes);

			byte[] AddedBytes = new byte[] {  };

			DeviceIDBytes = XOR(DeviceIDBytes, AddedBytes);

			DeviceIDBytes = SHA(DeviceIDBytes);

			DeviceIDBytes = XOR(DeviceIDBytes, RandomSalt);

			DeviceIDBytes = SHA(DeviceIDBytes);

			logStr += "a";

			// The start index picks the 16 key bytes from the 32-byte digest, as at encryption
			// time.
			System.arraycopy(DeviceIDBytes, StartIndexRecieved, Key, 0, 16);

			IvParameterSpec ivSpec = new IvParameterSpec(InitVector);

			SecretKey key = new SecretKeySpec(Key,"AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);

			logStr += "b";

			String DB_PATH_SD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CellDBWiFi" +File.separator+"_" + DatabaseHandler.DB_NAME;

			File file = new File(DB_PATH_SD);
			FileInputStream fin = new FileInputStream(file);
			BufferedInputStream bin = new BufferedInputStream(fin);
			// Streams the SD copy through the cipher in 2048-byte chunks into the plain database
			// file.
			CipherInputStream cin = new CipherInputStream(bin,cipher);
			FileOutputStream fout = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CellDBWiFi" +File.separator + DatabaseHandler.DB_NAME);			      
			byte[] buffer = new byte[2048];
			int byteCount;
			while((byteCount = cin.read(buffer)) != -1){
				fout.write(buffer, 0, byteCount); 
			}
			bin.close();
			cin.close();
			fin.close();
			fout.close();
			file.delete();

			logStr += "c";

			// Decrypt the copy in the database folder the same way.
			File efile = new File(DatabaseHandler.DB_PATH + "_" + DatabaseHandler.DB_NAME);
			FileInputStream efin = new FileInputStream(efile);
			BufferedInputStream ebin = new BufferedInputStream(efin);
			// The same cipher is reused for the application copy after the first stream reached
			// its end.
			CipherInputStream ecin = new CipherInputStream(ebin,cipher);
			FileOutputStream efout = new FileOutputStream(DatabaseHandler.DB_PATH + DatabaseHandler.DB_NAME);			      
			while((byteCount = ecin.read(buffer)) != -1){
				efout.write(buffer, 0, byteCount); 
			}
			ebin.close();
			ecin.close();
			efin.close();
			efout.close();
			efile.delete();

			logStr += "d";

			// The flag is cleared only when both copies are restored.
			SyncSettings.getInstance().setDatabaseEncryptFlag(false);

			logHandler.getInstance().appendLogEntry("NDecryption end "+getTimeString());

			return;
		}
		catch(Exception exe)
		{
			logHandler.getInstance().appendLogEntry("<CSSU.NDDB><"+logStr+">"+exe.toString());
			return;
		}
	}

	/**
	 * Decrypt the database. <br>
	 * Uses the compressed or the plain variant depending on the settings.
	 */
	public static synchronized void DecryptDatabase(){

		try{
			// The compression setting must be the same as when the database was encrypted, because
			// the two variants write different file sets.
			if(SyncSettings.getInstance().isCompressDatabase())
				zipDecryptDatabase();
			else
				normalDecryptDatabase();
		}
		catch(Exception exe)
		{
			logHandler.getInstance().appendLogEntry("<05>CSSU.DDB:"+exe.toString());
		}
	}

	/**
	 * Remove all temporary .dat files from the app files folder and the SD card folder,
	 * unless syncing is in progress.
	 */
	public static void removeAllTempFiles(){

		try{
			// Skipped entirely while a sync runs, because the sync may still be writing or sending
			// its .dat files.
			if(!SyncSettings.getInstance().getSyncingInProgressFlag()){

				String ext = ".dat";
				String path = "/data/data/com.DB.android.wifi.CellicaDatabase/files";
				String [] list;
				File fileorfolder = new File(path);
				if(fileorfolder.exists()){

					list = fileorfolder.list();
					if(list != null){
						for(int i = 0; i < list.length; i++){
							if(list[i].endsWith(ext))
								new File(fileorfolder, list[i]).delete();
						}
					}
					// The folder is deleted only when it is empty; File.delete leaves a directory
					// that still holds other files.
					fileorfolder.delete();
				}
				path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CellDBWiFi";

				fileorfolder = new File(path);
				if(fileorfolder.exists()){

					list = fileorfolder.list();
					if(list != null){
						for(int i = 0; i < list.length; i++){
							if(list[i].endsWith(ext))
								new File(fileorfolder, list[i]).delete();
						}
					}
					fileorfolder.delete();
				}
			}
		}
		catch(Exception e){
			logHandler.getInstance().appendLogEntry("<CSSU.RATF>"+e.toString());
		}
	}

	/**
	 * Encrypt the database. <br>
	 * Uses the compressed or the plain variant depending on the settings.
	 */
	public static synchronized void encryptDatabase(){

		try{
			// Chooses the variant by the same setting DecryptDatabase reads, so both sides agree
			// as long as the setting is not changed in between.
			if(SyncSettings.getInstance().isCompressDatabase())
				zipEncryptDatabase();
			else
				normalEncryptDatabase();
		}
		catch(Exception exe)
		{
			logHandler.getInstance().appendLogEntry("<05>CSSU.EDB:"+exe.toString());
		}
	}


	/**
	 * Builds a network service type from this device's ID, or from the desktop name for
	 * application type 2, cut to 14 characters. Example: ID "AABBCCDDEEFF0011" gives
	 * "_AABBCCDDEEFF00._tcp.local.". An empty name, or any failure, gives the unknown type.
	 */
	public static String getServiceType(){

		String s1 = "_UNKNOWN._tcp.local.";

		try{
			String deviceid = CSSUtilities.getDeviceID();

			if(SyncSettings.getInstance().getAppType() == 2)
				deviceid = SyncSettings.getInstance().getDesktopName();

			if(deviceid.length() == 0)
				s1 = "_UNKNOWN._tcp.local.";
			else{

				// Only the first 14 characters are kept, so two IDs that differ only after that
				// share a type.
				if(deviceid.length() > 14)
					deviceid = deviceid.substring(0, 14);

				s1 = "_"+deviceid+"._tcp.local.";
			}
		}
		catch(Exception ex){
		}
		return s1;
	}


	/**
	 * Upper-case hex, two digits per byte: {0x0A, 0xFF} gives "0AFF".
	 */
	public static String toHexString(byte[] bytes) {
		char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

		char[] hexChars = new char[bytes.length * 2];
		int v;
		for ( int j = 0; j < bytes.length; j++ ) {
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}


	/**
	 * Looks up this device's user by its device ID in the desktop user list; returns null when the
	 * list is missing or empty, or when the device has no entry.
	 */
	public static String getUserName(){
		String name = null;

		try{

			HashMap<String, UserInfo> DesktopUser = SyncSettings.getInstance().getUserList();
			if(DesktopUser == null){
				return name;
			}

			int iSize1 = DesktopUser.size();
			if(iSize1 == 0){
				return name;
			}

			// A missing entry makes temp null; the NullPointerException is caught and the name
			// stays null.
			UserInfo temp = DesktopUser.get(CSSUtilities.getDeviceID());
			name = temp.UserName;
		}
		catch(Exception ex){
		}

		return name;
	}

	public static boolean isUserListAvailable(){

		HashMap<String, UserInfo> DesktopUser = SyncSettings.getInstance().getUserList();
		return DesktopUser != null;
	}

	/**
	 * Returns "Select All" and "Desktop" followed by the names of every other user. The array has
	 * size + 1 slots: two fixed entries plus every user except this device. It fits when the list
	 * contains an entry whose UserID matches this device's ID. Returns null for a missing or empty
	 * list or on any failure.
	 */
	public static String[] getUserNamesList(){

		String temp1 [] = null; 

		try{

			HashMap<String, UserInfo> DesktopUser = SyncSettings.getInstance().getUserList();
			if(DesktopUser == null)
				return temp1;

			int iSize = DesktopUser.size();
			if(iSize == 0)
				return temp1;

			temp1 = new String[iSize+1];

			temp1[0] = "Select All";
			temp1[1] = "Desktop";

			int counter = 2;
			String DeviceID = CSSUtilities.getDeviceID();

			for (UserInfo temp : DesktopUser.values()) {

				// The device's own entry is left out, case-insensitively, so the user cannot pick
				// themselves.
				if(temp.UserID.equalsIgnoreCase(DeviceID) == false){

					temp1[counter] = temp.UserName;
					counter++;
				}    		
			}       	
		}
		catch(Exception ex){
			temp1 = null;
		}
		return temp1;
	}

	/**
	 * Sending runs on its own thread so the caller is not blocked by network work.
	 */
	public static void sendMessage(MessageInfo mInfo){

		try{
			SendMessageThread mSend = new SendMessageThread(mInfo);
			mSend.start();
		}
		catch(Exception exe)
		{
		}
	}

	/**
	 * Pads the index to three digits: 7 gives ...#007, 42 gives ...#042, and 123 or more is used
	 * as is.
	 */
	public static String getColumnNameLiteralForIndex(int index)
	{
		if(index < 10)
			return "CELLDBCOL#00"+index;
		else if(index < 100)
			return "CELLDBCOL#0"+index;
		else
			return "CELLDBCOL#"+index;
	}

	/**
	 * Undoes addTokens for one value. When the value starts with the invert marker every marker is
	 * removed; otherwise a value starting with a quote loses its first and last character. The
	 * comma placeholder is then turned back into commas.
	 */
	public static String removeTokens(String string){ 
		String newString = string;
		try{

			if(string.startsWith("@CeLLInVrt@")){
				newString = string.replace("@CeLLInVrt@", "");
			}
			else if(string.startsWith("\"")){
				newString = string.substring(1, string.length() - 1);
			}

			newString = newString.replaceAll("@CeLLCoMMa@", ",");
		}
		catch(Exception ex){
		}
		return newString;
	}

	/**
	 * Removes every invert marker and restores commas, whatever the value starts with.
	 */
	public static String removeAllTokens(String string){
		String newString = string;

		try{
			newString = string.replaceAll("@CeLLInVrt@", "");
			newString = newString.replaceAll("@CeLLCoMMa@", ",");
		}
		catch(Exception ex){
		}
		return newString;

	}

	/**
	 * Wraps a value in invert markers and replaces its commas with the placeholder. This protects
	 * the commas from the split(",") in DateCalculation: "a,b" becomes one token instead of two
	 * arguments.
	 */
	public static String addTokens(String string){
		try{
			String newString = string.replaceAll(",", "@CeLLCoMMa@");
			string = "@CeLLInVrt@"+newString+"@CeLLInVrt@";
			return string;		
		}
		catch(Exception ex){
		}
		return string;    
	}

	//adds tokens to strings, dropping surrounding quotes.
	public static String addTokensToString(String string){
		try{
			String newString = string.replaceAll(",", "@CeLLCoMMa@");

			// Surrounding quotes are dropped only when both ends carry one.
			if(newString.startsWith("\"") && newString.endsWith("\""))
				newString = newString.substring(1, newString.length() - 1);

			string = "@CeLLInVrt@"+newString+"@CeLLInVrt@";
			return string;
		}
		catch(Exception ex){
		}
		return string;    
	}

	/**
	 * Evaluates one formula function on its argument text and returns the result, string results
	 * wrapped by addTokens. A first chain handles the string functions and a second chain the date
	 * and time functions; both run, so a name matching in both ends with the second chain's
	 * result. Names are matched with indexOf, which is why longer names such as DAYOFYEAR,
	 * MONTHNAME and STRINGTODATETIME are tested before the shorter names they contain. Any failure
	 * is logged and gives BLANK.
	 */
	public static String DateCalculation(String strFunction, String subFormula){

		String res = subFormula;

		try{

			// Arguments are "date,flag,format"; the last value selects how the date is parsed, and
			// the result is milliseconds as text.
			if(strFunction.indexOf("CONVERTTONUMBER") != -1){

				int index = subFormula.indexOf(",");
				String strDate = res.substring(0, index);
				res = res.substring(index + 1).trim();

				index = res.indexOf(",");
				int flag = Integer.parseInt(res.substring(0, index));
				int arg = Integer.parseInt(res.substring(index + 1).trim());
				res = getMillis(strDate, arg);
			}
			else if(strFunction.indexOf("CONVERTTOSTRING") != -1){
				res = addTokensToString(subFormula);
			}
			else if(strFunction.indexOf("CONCATE") != -1){

				// Arguments are split on raw commas, so commas inside a value must already be
				// tokenized by addTokens.
				String[] strings = subFormula.split(","); // spliting string on comma
				res = addTokens(removeTokens(strings[0])+removeTokens(strings[1]));
			}
			else if(strFunction.indexOf("SUBSTRING") != -1){
				String newString = BLANK;
				String[] strings = subFormula.split(",");
				String string = removeTokens(strings[0]);
				// The start is 1-based and the third argument is a length. Example: "Hello",2,3
				// gives "ell".
				int start = Integer.valueOf(strings[1]) - 1; // start 0 based
				int end = Integer.valueOf(strings[2]);
				newString = string.substring(start);
				res = addTokens(newString.substring(0, end));
			}
			else if(strFunction.indexOf("REPLACE") != -1){
				String[] strings = subFormula.split(",");
				String string = removeTokens(strings[0]);
				String searchString = removeTokens(strings[1]);
				String replaceString = removeTokens(strings[2]);
				res = addTokens(string.replaceAll(Pattern.quote(searchString), replaceString));
			}
			else if(strFunction.indexOf("INSERT") != -1){
				String[] strings = subFormula.split(",");
				String string = removeTokens(strings[0]);
				int start = Integer.valueOf(strings[1]) - 1; // start 0 based
				int end = Integer.valueOf(strings[2]);
				String insertString = removeTokens(strings[3]);
				// The third argument is the number of characters to replace. Example:
				// "Hello",2,3,"XY" keeps "H", inserts "XY" and keeps "o", giving "HXYo".
				res = addTokens(string.substring(0, start) + insertString + string.substring(start + end,
						string.length()));
			}
			else if(strFunction.indexOf("LEFT") != -1){
				String[] strings = subFormula.split(",");
				String string = removeTokens(strings[0]);
				int nCount = Integer.valueOf(strings[1]);
				// LEFT "Hello",2 gives "He"; a count above the length throws and the result
				// becomes BLANK.
				res = addTokens(string.subSequence(0, nCount).toString());
			}
			else if(strFunction.indexOf("RIGHT") != -1){
				String[] strings = subFormula.split(",");
				int nCount = Integer.valueOf(strings[1]);
				String string = removeTokens(strings[0]);
				// RIGHT "Hello",2 gives "lo".
				res = addTokens(string.subSequence(string.length() - nCount, string.length()).toString());
			}
			else if(strFunction.indexOf("REPEAT") != -1){
				String[] strings = subFormula.split(",");
				String string = removeTokens(strings[0]);
				String search_String = removeTokens(strings[0]);
				int cnt = 0;
				if (string.contains(search_String)) {
					cnt++;
					string.replace(search_String, "");
				}
				res = addTokens(String.valueOf(cnt));
			}
			else if(strFunction.indexOf("LCASE") != -1){
				res = addTokens(removeTokens(res).toLowerCase());
			}
			else if(strFunction.indexOf("UCASE") != -1){
				res = addTokens(removeTokens(res).toUpperCase());
			}
			else if(strFunction.indexOf("LTRIM") != -1){
				res = addTokens(removeTokens(res).replaceAll("^\\s+", ""));
			}
			else if(strFunction.indexOf("RTRIM") != -1){
				res = addTokens(removeTokens(res).replaceAll("\\s+$", ""));
			}
			else if(strFunction.indexOf("LENGTH") != -1){
				res = addTokens(String.valueOf(removeTokens(res).length()));
			}
			else if(strFunction.indexOf("LOCATE") != -1){
				// Arguments are the search text, the text and a 1-based start.
				String[] strings = subFormula.split(",");
				String searchString = removeTokens(strings[0]);
				String string = removeTokens(strings[1]);
				int start = Integer.valueOf(strings[2]) - 1; // start index 0 based.
				String value = string.substring(start);
				int index = value.indexOf(searchString);
				// The result is 1-based and counted from the start position: "l","Hello",4 gives
				// 1, and a missing match gives 0.
				res = addTokens(String.valueOf(index + 1)); // add + 1 as index also start witd 0
			}

			// The second chain works on the raw subFormula, so a match here overrides anything the
			// first chain produced.
			if(strFunction.indexOf("STRINGTODATETIME") != -1){

				res = BLANK;
				if(DateType(subFormula) == 2)
					res = subFormula;
			}
			else if(strFunction.indexOf("STRINGTOTIME") != -1){

				res = BLANK;
				if(DateType(subFormula) == 1)
					res = subFormula;
				else if(DateType(subFormula) == 2){

					// Takes the eight characters "HH:mm:ss" after the first space of a date-time
					// value.
					int strIndex = subFormula.indexOf(" ");
					res = subFormula.substring(strIndex + 1, strIndex + 9);
				}
			}
			else if(strFunction.indexOf("STRINGTODATE") != -1){

				res = BLANK;
				if(DateType(subFormula) == 0)
					res = subFormula;
				else if(DateType(subFormula) == 2){

					// Takes the ten characters "yyyy-MM-dd" in front of the first space.
					int strIndex = subFormula.indexOf(" ");
					res = subFormula.substring(strIndex - 10, strIndex);
				}
			}
			else if(strFunction.indexOf("NOW") != -1){
				// The argument selects the format: 1 time, 2 date and time, any other number the
				// date.
				res = getCurrentDate(res.trim());
			}
			else if(strFunction.indexOf("COMPAREDATE") != -1){

				// The result is "1" when the first date is earlier, "-1" when it is later and "0"
				// when they are equal.
				int index = subFormula.indexOf(",");
				String strDate1 = res.substring(0, index);
				String strDate2 = res.substring(index + 1);
				res = CompareDate(strDate1, strDate2);
			}
			else if(strFunction.indexOf("ADDDATE") != -1){

				// Arguments are "date,unit,count" with unit 0 days, 1 months, 2 years; the result
				// keeps the input's type.
				int index = subFormula.indexOf(",");
				String strDate = res.substring(0, index);
				strDate = removeTokens(strDate);
				res = res.substring(index + 1).trim();

				index = res.indexOf(",");
				int flag = Integer.parseInt(res.substring(0, index));
				int arg = Integer.parseInt(res.substring(index + 1).trim());
				res = AddDate(strDate, DateType(strDate), flag, arg);
			}
			else if(strFunction.indexOf("SUBSTRACTDATE") != -1){

				int index = subFormula.indexOf(",");
				String strDate = res.substring(0, index);
				strDate = removeTokens(strDate);
				res = res.substring(index + 1).trim();

				index = res.indexOf(",");
				int flag = Integer.parseInt(res.substring(0, index));
				int arg = Integer.parseInt(res.substring(index + 1).trim());
				res = SubstractDate(strDate, DateType(strDate), flag, arg);
			}
			else if(strFunction.indexOf("DATEDIFF") != -1){

				// The result is the absolute number of whole days between the two values.
				int index = subFormula.indexOf(",");
				String strDate1 = res.substring(0, index);
				strDate1 = removeTokens(strDate1);

				String strDate2 = res.substring(index + 1).trim();
				strDate2 = removeTokens(strDate2);

				res = DateDiff(strDate1, strDate2, DateType(strDate1));
			}
			else if(strFunction.indexOf("DAYOFYEAR") != -1){
				// DAYOFYEAR has to be tested before YEAR because indexOf would find YEAR inside
				// it.
				res = DayOfWMY(res.trim(), 2, -1);
			}
			else if(strFunction.indexOf("YEAR") != -1){
				res = getDMYFromDate(res.trim(), 2, -1);
			}
			else if(strFunction.indexOf("DAYOFMONTH") != -1){
				res = DayOfWMY(res.trim(), 1, 0);
			}
			else if(strFunction.indexOf("MONTHNAME") != -1){
				res = getDMYFromDate(res.trim(), 1, 1);
			}
			else if(strFunction.indexOf("MONTH") != -1){
				res = getDMYFromDate(res.trim(), 1, 0);
			}
			else if(strFunction.indexOf("DAYOFWEEK") != -1){
				res = DayOfWMY(res.trim(), 0, 0);
			}
			else if(strFunction.indexOf("DAYNAMEOFWEEK") != -1){
				res = DayOfWMY(res.trim(), 0, 1);
			}
			else if(strFunction.indexOf("CONVERTTOTIMESTRING") != -1){

				// Arguments are "unit,number" with unit 0 milliseconds, 1 seconds, 2 minutes; the
				// result is "HH:mm:ss".
				int index = subFormula.indexOf(",");
				int flag = Integer.parseInt(res.substring(0, index));
				long arg = Long.parseLong(res.substring(index + 1).trim());
				res = ConvertToTimeString(flag, arg);
			}
			else if(strFunction.indexOf("TIMEDIFF") != -1){

				// The result is the absolute difference in milliseconds.
				int index = subFormula.indexOf(",");
				String strDate1 = res.substring(0, index);
				strDate1 = removeTokens(strDate1);

				String strDate2 = res.substring(index + 1).trim();
				strDate2 = removeTokens(strDate2);

				res = TimeDiff(strDate1, strDate2);
			}
			else if(strFunction.indexOf("ADDTIME") != -1){

				// Arguments are "time,unit,count" with unit 0 hours, 1 minutes, 2 seconds; the
				// result is time only.
				int index = subFormula.indexOf(",");
				String strDate = res.substring(0, index);
				res = res.substring(index + 1).trim();

				index = res.indexOf(",");
				int flag = Integer.parseInt(res.substring(0, index));
				int arg = Integer.parseInt(res.substring(index + 1).trim());
				res = AddTime(strDate, flag, arg);
			}
			else if(strFunction.indexOf("SUBSTRACTTIME") != -1){

				int index = subFormula.indexOf(",");
				String strDate = res.substring(0, index);
				res = res.substring(index + 1).trim();

				index = res.indexOf(",");
				int flag = Integer.parseInt(res.substring(0, index));
				int arg = Integer.parseInt(res.substring(index + 1).trim());
				res = SubstractTime(strDate, flag, arg);
			}
			else if(strFunction.indexOf("HOUR") != -1){	
				// HOUR, MINUTE and SECOND return 24-hour clock fields as plain numbers without
				// padding.
				res = getHMS(res.trim(), 0);
			}
			else if(strFunction.indexOf("MINUTE") != -1){	
				res = getHMS(res.trim(), 1);
			}
			else if(strFunction.indexOf("SECOND") != -1){	
				res = getHMS(res.trim(), 2);
			}
		}
		catch(Exception ex){
			logHandler.getInstance().appendLogEntry("<CSU.DC><FU:"+strFunction+"><FR:"+subFormula+">"+ex.toString());
			res = BLANK;
		}

		return res;
	}

	/**
	 * Classifies a value by its separators: no '-' means time (1), '-' together with ':' means
	 * date-time (2), '-' alone means date (0). A null value ends as 2.
	 */
	private static int DateType(String strDate){

		int dtType = 0; // default is date

		try{

			if (!strDate.contains("-"))
				dtType = 1; //time
			else
				if(strDate.contains(":"))
					dtType = 2;	
		}
		catch(Exception dtExp){			
			dtType = 2;
		}
		return dtType;
	}

	/**
	 * Formats now as date, time or date-time; a non-numeric argument fails in parseInt before the
	 * switch and returns an empty string.
	 */
	public static String getCurrentDate(String arg){    

		Calendar c = Calendar.getInstance();
		String strDate = "";

		try{
			int flag = Integer.parseInt(arg);
			SimpleDateFormat dateFormat;

			switch (flag) {
			default:
				dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				strDate = dateFormat.format(c.getTime());
				break;
			case 1:
				dateFormat = new SimpleDateFormat("HH:mm:ss");
				strDate = dateFormat.format(c.getTime());
				break;

			case 2:
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				strDate = dateFormat.format(c.getTime());
				break;
			}				}
		catch(Exception dtExp){
			logHandler.getInstance().appendLogEntry("<CSU.GCD><DT:"+arg+">"+dtExp.toString());
		}
		return strDate;
	}   

	/**
	 * Parses both values by their own type and returns the absolute difference in whole days,
	 * truncated: 36 hours apart gives "1". "0" on failure.
	 */
	public static String DateDiff(String date1, String date2, int dtType){//Difference of two dates in days		

		String days = "0";

		try{

			GregorianCalendar g1 = new GregorianCalendar();
			g1.setTime(StringToDate(date1, DateType(date1)));

			GregorianCalendar g2 = new GregorianCalendar();
			g2.setTime(StringToDate(date2, DateType(date2)));

			long diff = g1.getTime().getTime() - g2.getTime().getTime();
			// 24 * 60 * 60 * 1000 = 86400000 milliseconds per day; integer division drops partial
			// days.
			long diffDays = diff / (24 * 60 * 60 * 1000);
			days = String.valueOf(Math.abs(diffDays));
		}
		catch(Exception dtExp){
			logHandler.getInstance().appendLogEntry("<CSU.DD><D1:"+date1+"><D2:"+date2+">"+dtExp.toString());
		}
		return days;
	}

	
	/**
	 * Parses strDate by its detected type, adds data days, months or years according to flag, and
	 * formats the result with dtType. An unknown flag returns the date unchanged; an unparseable
	 * date gives BLANK.
	 */
	public static String AddDate(final String strDate, final int dtType, final int flag, final int data)
	{
		try
		{
			int iDateType = DateType(strDate);
			Date d = StringToDate(strDate,iDateType);
			if (d == null)
				return BLANK;
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			switch(flag)
			{
			// Calendar.add clamps the day of month, so adding a month to the 31st lands on the
			// last day of a shorter month.
			case 0:
				cal.add(Calendar.DATE, data);
				break;
			case 1:
				cal.add(Calendar.MONTH, data);
				break;
			case 2:
				cal.add(Calendar.YEAR, data);
				break;
			}

			return DateToString(cal.getTime(),dtType);
		}
		catch(Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<CSU.AD><DT:" + strDate + "><F:" + flag + "><ARG:" + data + ">" + ex.toString());
		}
		return BLANK;
	}

	/**
	 * Mirror of AddDate with the amount negated.
	 */
	public static String SubstractDate(final String strDate, final int dtType, final int flag, final int data)
	{
		try
		{
			int iDateType = DateType(strDate);
			Date d = StringToDate(strDate,iDateType);
			if (d == null)
				return BLANK;
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			switch(flag)
			{
			case 0:
				cal.add(Calendar.DATE, -data);
				break;
			case 1:
				cal.add(Calendar.MONTH, -data);
				break;
			case 2:
				cal.add(Calendar.YEAR, -data);
				break;
			}

			return DateToString(cal.getTime(),dtType);
		}
		catch(Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<CSU.SD><DT:" + strDate + "><F:" + flag + "><ARG:" + data + ">" + ex.toString());
		}
		return BLANK;
	}

	/**
	 * Returns the day of month for inDMY 0, the year for 2, and for 1 the month number when
	 * dayOfMonth is 0 or the English month name otherwise. BLANK when the date cannot be parsed,
	 * "0" for an unknown inDMY or on failure.
	 */
	public static String getDMYFromDate(final String strDate, final int inDMY, final int dayOfMonth)
	{
		try
		{
			int iDateType = DateType(strDate);
			Date d = StringToDate(strDate,iDateType);
			if (d == null)
				return BLANK;
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			switch(inDMY)
			{
			case 0:
				return String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
			case 1:
				int month = cal.get(Calendar.MONTH) + 1;
				// Calendar months are 0-based, so 1 is added before the value is returned or
				// named.
				if(dayOfMonth == 0)
					return String.valueOf(month);
				
				switch(month)
				{
				case 1: return "January";
				case 2: return "February";
				case 3: return "March";
				case 4: return "April";
				case 5: return "May";
				case 6: return "June";
				case 7: return "July";
				case 8: return "August";
				case 9: return "September";
				case 10: return "October";
				case 11: return "November";
				case 12: return "December";
				}
				return String.valueOf(month);
			case 2:
				return String.valueOf(cal.get(Calendar.YEAR));
			}
		}
		catch(Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<CSU.GDFD><DT: " + strDate + ">" + ex.toString());
		}
		return "0";
	}

	/**
	 * Parses a value with the pattern for its type: 0 date, 2 date-time, and for 1 a full
	 * date-time value is reduced to its time part before parsing. The instant that the inline
	 * comment describes as an empty date becomes null. Returns null on failure after logging.
	 */
	private static Date StringToDate(String strDate, final int dtType)
	{
		SimpleDateFormat dateFormat = null;
		Date d = null;
		try
		{
			if(strDate != null && !strDate.isEmpty())
			{
				switch(dtType)
				{
				case 0:
					dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					break;
				case 1:
					// Only a date-time value gets a formatter here; it is parsed, reformatted as
					// time only, and parsed again below with the time-only pattern.
					if(DateType(strDate) == 2)
						dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					d = dateFormat.parse(strDate);
					dateFormat = new SimpleDateFormat("HH:mm:ss");
	    			strDate = dateFormat.format(d);
					break;
				case 2:
					dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					break;
				}
				d = dateFormat.parse(strDate);
				// This instant is treated as an empty date
				if(d.getTime() == Long.parseLong("-62170176600000"))
					d = null;
			}
		}
		catch(Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<FS.STD><DT:" + strDate + ">" + ex.toString());
		}
		return d;
	}

	/**
	 * Formats by type: 0 date, 1 time, 2 date-time; any other type gives BLANK.
	 */
	private static String DateToString(Date dt, final int dtType) 
	{
		try
		{switch(dtType)
		{
		case 0:
			return new SimpleDateFormat("yyyy-MM-dd").format(dt);
		case 1:
			return new SimpleDateFormat("HH:mm:ss").format(dt);
		case 2:
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dt);
		}
		}
		catch(Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<FS.DTS><DT:" + dt.toString() + ">" + ex.toString());
		}
		return BLANK;
	}


	/**
	 * flag 0 returns the day of week (1 is Sunday, as Calendar counts), as a number when
	 * dayofMonth is 0 or as a name otherwise; flag 1 returns the day of month and 2 the day of
	 * year. BLANK when the value cannot be parsed, "0" on other failures.
	 */
	public static String DayOfWMY(final String strDate, final int flag, final int dayofMonth)
	{
		try
		{
			int iDateType = DateType(strDate);
			Date d = StringToDate(strDate, iDateType);
			if(d == null)
				return BLANK;

			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			switch(flag)
			{
			case 0:
				// Calendar numbers the week from Sunday as 1 to Saturday as 7, which the name
				// table follows.
				int day = cal.get(Calendar.DAY_OF_WEEK);
				if(dayofMonth == 0)
					return String.valueOf(day);
				
				switch(day)
				{
				case 1: return "Sunday";
				case 2: return "Monday";
				case 3: return "Thuesday";
				case 4: return "Wednesday";
				case 5: return "Thursday";
				case 6: return "Friday";
				case 7: return "Saturday";
				}
				return String.valueOf(day);
			case 1:
				return String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
			case 2:
				return String.valueOf(cal.get(Calendar.DAY_OF_YEAR));
			}
		}
		catch (Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<FS.DOWMY><D:" + strDate + "><F:" + flag + ">" + ex.toString());
		}
		return "0";
	}


	/**
	 * Absolute difference in milliseconds; when the second value cannot be parsed the exception is
	 * caught and "0" is returned.
	 */
	public static String TimeDiff(final String strTime1, final String strTime2)
	{
		try
		{
			int dateType = DateType(strTime1);
			Date d1 = StringToDate(strTime1, dateType);
			if(d1 == null)
				return BLANK;

			Date d2 = StringToDate(strTime2, DateType(strTime2));
			long diffInMillis = Math.abs(d1.getTime() - d2.getTime());
			return String.valueOf(diffInMillis);
		}
		catch (Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<FS.DOWMY><T1:" + strTime1 + "><T2:" + strTime2 + ">" + ex.toString());
		}
		return "0";
	}

	/**
	 * Adds hours, minutes or seconds and always returns a time-only string, so any date part is
	 * dropped and the result wraps at midnight: adding 2 hours to 23:00:00 gives 01:00:00.
	 */
	public static String AddTime(final String strTime, final int flag, final int data)
	{
		try
		{
			int iTimeType = DateType(strTime);
			Date t = StringToDate(strTime,iTimeType);
			if (t == null)
				return BLANK;
			Calendar cal = Calendar.getInstance();
			cal.setTime(t);
			switch(flag)
			{
			case 0:
				cal.add(Calendar.HOUR, data);
				break;
			case 1:
				cal.add(Calendar.MINUTE, data);
				break;
			case 2:
				cal.add(Calendar.SECOND, data);
				break;
			}

			// Type 1 is passed regardless of the input's type, which is what drops the date.
			return DateToString(cal.getTime(),1);
		}
		catch(Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<CSU.AT><DT:" + strTime + "><F:" + flag + "><ARG:" + data + ">" + ex.toString());
		}
		return BLANK;
	}

	/**
	 * Mirror of AddTime with the amount negated; also wraps at midnight.
	 */
	public static String SubstractTime(final String strTime, final int flag, final int data)
	{
		try
		{
			int iTimeType = DateType(strTime);
			Date t = StringToDate(strTime,iTimeType);
			if (t == null)
				return BLANK;
			Calendar cal = Calendar.getInstance();
			cal.setTime(t);
			switch(flag)
			{
			case 0:
				cal.add(Calendar.HOUR, -data);
				break;
			case 1:
				cal.add(Calendar.MINUTE, -data);
				break;
			case 2:
				cal.add(Calendar.SECOND, -data);
				break;
			}

			return DateToString(cal.getTime(),1);
		}
		catch(Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<CSU.ST><DT:" + strTime + "><F:" + flag + "><ARG:" + data + ">" + ex.toString());
		}
		return BLANK;
	}

	/**
	 * Returns hour of day, minute or second for flag 0, 1 or 2.
	 */
	public static String getHMS(final String strTime,final int flag)
	{
		try
		{
			int iDateType = DateType(strTime);
			Date d = StringToDate(strTime,iDateType);
			if(d == null)
				return BLANK;

			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			switch(flag)
			{
			case 0:
				return String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
			case 1:
				return String.valueOf(cal.get(Calendar.MINUTE));
			case 2:
				return String.valueOf(cal.get(Calendar.SECOND));
			}
		} 
		catch(Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<CSU.GHMS><T:" + strTime + "><F:" + flag + ">" + ex.toString());
		}
		return "0";
	}

	/**
	 * Converts a duration into "HH:mm:ss". Example for unit 1: 3725 seconds gives 1 hour, 125
	 * seconds left, 2 minutes and 5 seconds, so "01:02:05". Because the fields pass through a
	 * Date, 24 hours or more wrap: 90000 seconds gives "01:00:00".
	 */
	public static String ConvertToTimeString(final int flag,long number)
	{
		try
		{
			long seconds = 0;

			switch(flag)
			{
			case 0:
				seconds = TimeUnit.MILLISECONDS.toSeconds(number);
				break;
			case 1:
				seconds = TimeUnit.SECONDS.toSeconds(number);
				break;
			case 2:
				seconds = TimeUnit.MINUTES.toSeconds(number);
				break;
			}
			// Hours are taken first and the rest is split into minutes and seconds below.
			long hours = TimeUnit.SECONDS.toHours(seconds);
			long tempSec = seconds - TimeUnit.HOURS.toSeconds(hours);
			long minutes = TimeUnit.SECONDS.toMinutes(tempSec);
			// Example: 3720 seconds leave exactly 120 after the hour, so the else branch gives 0
			// seconds and the result is "01:02:00".
			if( tempSec > TimeUnit.MINUTES.toSeconds(minutes))
			{
				tempSec = tempSec - TimeUnit.MINUTES.toSeconds(minutes);
			}
			else
			{
				tempSec =  TimeUnit.MINUTES.toSeconds(minutes) - tempSec;
			}
			seconds = TimeUnit.SECONDS.toSeconds(tempSec);
			Date dt = new Date();
			// setHours with 24 or more rolls the Date into the next day, which is why only the
			// hour of day survives.
			dt.setHours((int)hours);
			dt.setMinutes((int)minutes);
			dt.setSeconds((int)seconds);
			String strHour = "";
			if(dt.getHours() < 10)
				strHour = "0"+ dt.getHours();
			else
				strHour = "" +  dt.getHours();

			String strMinute = "";
			if(dt.getMinutes() < 10)
				strMinute = "0"+ dt.getMinutes();
			else
				strMinute = "" +  dt.getMinutes();

			String strSecond = "";
			if(dt.getSeconds() < 10)
				strSecond = "0"+ dt.getSeconds();
			else
				strSecond = "" +  dt.getSeconds();
			return strHour + ":" + strMinute + ":" + strSecond;
		}
		catch(Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<CSU.CTTS><F:" + flag + "><N:" + number + ">" + ex.toString());
		}
		return BLANK;
	}

	/**
	 * "1" when the first value is earlier, "-1" when later, "0" when equal; BLANK when the first
	 * cannot be parsed.
	 */
	public static String CompareDate(String strDate1, String strDate2)
	{
		try
		{
			int iDateType = DateType(strDate1);
			Date d1 = StringToDate(strDate1,iDateType);
			if (d1 == null)
				return BLANK;
			Date d2 = StringToDate(strDate2, DateType(strDate2));
			int ans = 0;
			if (d1.before(d2))
				ans = 1;
			else if (d1.after(d2))
				ans = -1;
			return String.valueOf(ans);
		}
		catch(Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<CSU.CD><D1:" + strDate1 + "><D2:" + strDate2 + ">" + ex.toString());
		}
		return BLANK;
	}

	/**
	 * Keeps digits and only the first dot; "0" when nothing remains. Example: "a1.2.3" gives
	 * "1.23" and "-5" gives "5".
	 */
	public static String removeSpecialChar( final String orgString)
	{
		String phoneNumber = "";
		boolean isfirst = true;
		int len = orgString.length();
		for (int count = 0; count < len; count++)
		{
			if( isfirst == true && orgString.charAt(count) == '.')
			{
				phoneNumber += orgString.charAt(count);
				isfirst = false;
				continue;
			}
			if (orgString.charAt(count) >= '0' && orgString.charAt(count) <= '9')
			{
				phoneNumber += orgString.charAt(count);
			}
		}
		if(phoneNumber.length() == 0)
			phoneNumber = "0";
		return phoneNumber;
	}

	/**
	 * Opens filePath for viewing: type 1 as PDF, 2 as any application type, 3 as an image; other
	 * types do nothing.
	 */
	public static void showBroadcast(int type, String filePath)
	{
		File gpxfile = new File(filePath);
		try
		{
			switch(type)
			{
			case 1:
				Uri uriUrl = Uri.fromFile(gpxfile);
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				launchBrowser.setDataAndType(uriUrl, "application/pdf");
				launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				CellicaDatabase.contextForLog.startActivity(launchBrowser);
				break;
			case 2:
				uriUrl = Uri.fromFile(gpxfile);
				launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				launchBrowser.setDataAndType(uriUrl, "application/*");
				launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				CellicaDatabase.contextForLog.startActivity(launchBrowser);
				break;
			case 3:
				uriUrl = Uri.fromFile(gpxfile);
				launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				launchBrowser.setDataAndType(uriUrl, "image/*");
				launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				CellicaDatabase.contextForLog.startActivity(launchBrowser);
				break;
			}
		} 
		catch (Exception e)
		{
			logHandler.getInstance().appendLogEntry("CSSUtitlities.SB : " + e.toString());
		}
	}

	/**
	 * Copies len bytes from dis into HelpFile_<formID>.<extension> on external storage when
	 * mounted, else in the app files directory. The target must resolve inside that folder;
	 * otherwise BLANK is returned without reading. Returns the path, which is also returned when
	 * the copy fails after the path was built.
	 */
	public static String ConvertToHelpFile(int formID, CSSInputStream dis, short type, String fileExtension, int len)
	{
		byte[] tempBuffer = new byte[4096];
		FileOutputStream fout = null;
		String tempPath = "";
		try
		{

			// Uses the same folder choice as getFilesDirectoryPath and getSDCardDirectoryPath.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
				tempPath = getFilesDirectoryPath();
			}
			else
			{
				tempPath = getSDCardDirectoryPath();
			}
			File helpDir = new File(tempPath);
			tempPath += "HelpFile_" + (formID) + "." + fileExtension;
			// An extension containing ".." or separators could point outside the folder; the
			// canonical-path check refuses any such name.
			if (!isInsideDirectory(helpDir, new File(tempPath)))
			{
				logHandler.getInstance().appendLogEntry("CSSUtitlities.CTHF : invalid file name " + fileExtension);
				return BLANK;
			}

			fout = new FileOutputStream(tempPath);
			// byteCount runs one buffer ahead so the loop leaves at most one buffer for the final read
			int byteCount = tempBuffer.length;
			int byteRead = 0;
			while(byteCount < len)
			{
				byteRead = dis.read(tempBuffer);
				fout.write(tempBuffer, 0, byteRead);
				byteCount += byteRead;
			}
			// Example with full reads: len 10000 with a 4096 buffer reads 4096 twice, ends with
			// byteCount 12288, and reads the last 10000 - 8192 = 1808 bytes here. With len up to
			// 4096 the loop is skipped and everything is read here.
			byteRead = len - (byteCount - tempBuffer.length);
			byteRead = dis.read(tempBuffer, 0, byteRead);
			fout.write(tempBuffer, 0, byteRead);
			fout.close();
		}
		catch (Exception e)
		{
			logHandler.getInstance().appendLogEntry("CSSUtitlities.CTHF : " + e.toString());
		}
		return tempPath;
	}

	/**
	 * Writes a logo from dis into the Logo folder under the storage folder, records its path in
	 * logoInfo and registers it through DBProfileHandler.addLogoInfo. The file is written only
	 * when the registration succeeds. Returns true when the file was written; false when the name
	 * resolves outside the Logo folder, the registration fails, or an exception occurs.
	 */
	public static boolean createLogoFile(CSSInputStream dis, LogoInfo logoInfo, int logoFileLen)
	{
		byte[] tempBuffer = new byte[4096];
		FileOutputStream fout = null;
		String tempPath = "";
		boolean created = false;
		try
		{
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
				tempPath = getFilesDirectoryPath();
			}
			else
			{
				tempPath = getSDCardDirectoryPath();
			}
			// Add Logo Path To Directory And Then Create If Not Created
			tempPath += "Logo";
			File logoDir = new File(tempPath);
			if(!logoDir.isDirectory())
			{
				logoDir.mkdirs();
			}
			tempPath += File.separator + logoInfo.LogoName + "." + logoInfo.LogoExtension;
			// Name and extension come from the logo data, so the resolved path is checked to stay
			// inside the Logo folder.
			if (!isInsideDirectory(logoDir, new File(tempPath)))
			{
				logHandler.getInstance().appendLogEntry("<CSSUT.CrtLogoFls> invalid file name " + logoInfo.LogoName + "." + logoInfo.LogoExtension);
				return created;
			}
			// The path is stored on logoInfo before registration so the saved record points at the
			// file written next.
			logoInfo.AbsoluteLogoPath = tempPath;

			if(DBProfileHandler.addLogoInfo(logoInfo.LogoID, logoInfo.LogoName, logoInfo))
			{
				fout = new FileOutputStream(tempPath);
				// byteCount runs one buffer ahead so the loop leaves at most one buffer for the final read
				int byteCount = tempBuffer.length;
				int byteRead = 0;
				while(byteCount < logoFileLen)
				{
					byteRead = dis.read(tempBuffer);
					fout.write(tempBuffer, 0, byteRead);
					byteCount += byteRead;
				}
				// Same one-buffer-ahead arithmetic as ConvertToHelpFile: the final read takes the
				// bytes not yet counted.
				byteRead = logoFileLen - (byteCount - tempBuffer.length);
				byteRead = dis.read(tempBuffer, 0, byteRead);
				fout.write(tempBuffer, 0, byteRead);
				fout.close();
				created = true;
			}
		}
		catch (Exception e)
		{
			logHandler.getInstance().appendLogEntry("<CSSUT.CrtLogoFls>" + e.toString());
		}
		return created;
	}

	/**
	 * True when file resolves, after "..", "." and symbolic links are resolved, to a path under
	 * dir. Errors while resolving are thrown to the caller.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException
	{
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling with a longer name from passing: base /a/Logo
		// does not accept /a/Logo2/x.
		if (!base.endsWith(File.separator))
			base += File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	public static void deleteLogoFile(String logoFilePath)
	{
		try
		{
			File logoFile = new File(logoFilePath);
			logoFile.delete();
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<CSSUT.DLF>" + e.toString());
		}
	}

	/**
	 * Java serialization to a byte array without Base64; null after logging when the object cannot
	 * be serialized.
	 */
	public static byte[] ObjectToByteArray(Object obj)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush(); 
			oos.close(); 
			bos.close();
			return bos.toByteArray();
		}
		catch(Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<CSSUTIL.OTBA>" + ex.toString());
		}
		return null;
	}
	
	/**
	 * Reverse of ObjectToByteArray with no class filter; null for a null input or when reading
	 * fails.
	 */
	public static Object ByteArrayToObject(byte[] bytes) 
	{
		Object o = null;
		if(bytes == null)
		{
			logHandler.getInstance().appendLogEntry("<CSSUTIL.STRTOOBJ> Null received");
			return null;
		}
		try 
	      {
	         ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
	         ObjectInputStream ois = new ObjectInputStream(bis);
	         o = ois.readObject();
	      }
	      catch (Exception ex) 
	      {
	    	  logHandler.getInstance().appendLogEntry("<CSSUTIL.STRTOOBJ>" + ex.toString());
	      }
			return o;
	}

	/**
	 * Report changes use the same action with codes 50 delete, 51 add and 53 password, and the
	 * report ID in ReportID.
	 */
	public static void broadcastReportDelete(int report_id)
	{
		try
		{
			Intent tempIntent = new Intent("com.DB.android.wifi.CellicaDatabase.SYNC_START");	
			tempIntent.putExtra("Action", (short) 50);
			tempIntent.putExtra("ReportID", report_id);
			CellicaDatabase.contextForLog.sendBroadcast(tempIntent);
		}
		catch (Exception e)
		{
			logHandler.getInstance().appendLogEntry("<CU.BFD>" + e.toString());
		}
	}

	public static void broadcastReportAdd(int report_id)
	{
		try
		{
			Intent tempIntent = new Intent("com.DB.android.wifi.CellicaDatabase.SYNC_START");
			tempIntent.putExtra("Action", (short) 51);
			tempIntent.putExtra("ReportID", report_id);
			CellicaDatabase.contextForLog.sendBroadcast(tempIntent);
		}
		catch (Exception e)
		{
			logHandler.getInstance().appendLogEntry("<CU.BRA>" + e.toString());
		}
	}


	public static void broadcastReportPassword(int form_id , byte modeAddOrDelete)
	{
		try
		{
			Intent tempIntent = new Intent("com.DB.android.wifi.CellicaDatabase.SYNC_START");
			tempIntent.putExtra("Action", (short) 53);
			tempIntent.putExtra("ReportID", form_id);
			tempIntent.putExtra("Mode", modeAddOrDelete);
			CellicaDatabase.contextForLog.sendBroadcast(tempIntent);
		}
		catch (Exception e)
		{
			logHandler.getInstance().appendLogEntry("<CU.BFP>" + e.toString());
		}
	}


	/**
	 * Deletes the help file whose path is stored in the form's HelpInfo; does nothing when none is
	 * stored.
	 */
	public static void removeHelpFile(int formID)
	{
		try
		{
			String object = SyncSettings.getInstance().gethelpInfo(formID);
			HelpInfo helpInfo = (HelpInfo)StringToObject(object);
			if(helpInfo != null)
			{
				File file = new File(helpInfo.path);
				file.delete();
			}
		}
		catch (Exception e)
		{
			logHandler.getInstance().appendLogEntry("CSSUtitlities.RHF : " + e.toString());
		}
	}

	/**
	 * Word-wraps text for a PDF box using the font's string widths. Words go on the current line
	 * while the space, the line width so far and the word fit inside width minus both margins; a
	 * word wider than the whole line is split letter by letter, and any other word starts a new
	 * line. Height grows by body height plus lineGap per line, starting from body height plus both
	 * margins. Once the height is exceeded nothing more is added, and with fonts above 22 the text
	 * is returned early.
	 */
	public static String wrapText(String text, Font font, float width,
			float height, float lineGap,float textMargin) {

		if (text == null)
			return "";

		String regex1 = "\\s+";
		String regex2 = "\n";

		float fontSize = font.getSize();
		StringBuilder wrappedText = new StringBuilder();

		// Initialize for each line
		float bodyHeight = font.getBodyHeight();
		// Example: width 100 and textMargin 5 leave 90 units for text.
		float textAreaWidth = width-(2*textMargin);
		float textLineWidth = 0f;
		float wrapHeight = bodyHeight + (2*textMargin);

		text = text.replaceAll("(\\r\\n)", "\n");
		// Replace meaningless whitespaces
		text = text.replaceAll("[\\r\\f\\x0B]", "\n");
		// Replace meaningless tabs
		text = text.replaceAll("\\t", " ");

		// Splits on any whitespace run, so runs of spaces collapse to single spaces in the output.
		String s_tokens[] = text.split(regex1);
		boolean isNewLine = true;
		for (int i = 0; i < s_tokens.length; i++) 
		{

			String[] n_tokens = s_tokens[i].split(regex2);

			// Scroll through the line-separated parts of the token
			for (int j = 0; j < n_tokens.length; j++) 
			{

				if (n_tokens[j].length() > 0) 
				{

					// Height exceeded: Exit the loop

					if (wrapHeight > height)
						break;

					// Words are measured one at a time; once wrapHeight exceeds height, every
					// later word hits the break above, so nothing more is appended.
					float tokenWidth = font.stringWidth(n_tokens[j]);

					// New object name fits into the line
					if (spaceWidth(isNewLine,font) + textLineWidth + tokenWidth < textAreaWidth) 
					{

						if (!isNewLine) 
						{
							// Add a space after the last object name
							wrappedText.append(" ");
						}
						// Add next object name
						wrappedText.append(n_tokens[j]);
						textLineWidth += spaceWidth(isNewLine,font) + tokenWidth;					
						// Following tokens on this line need a leading space
						isNewLine = false;
					}
					// Token is wider than the whole line: wrap it letter by letter
					else if (tokenWidth > textAreaWidth)
					{
						// Each letter is placed while it fits; a letter that does not fit starts a
						// new line with that letter.
						char chars[] = n_tokens[j].toCharArray();
						for (int k = 0; k < chars.length; k++) 
						{
							boolean needSpace;

							if (k == 0 && !isNewLine) 
							{ 
								needSpace = true;
							// first letter of
							// the object name
							} 
							else
							{
								needSpace = false;
							}

							float charWidth = font.stringWidth(String.valueOf(chars[k]));

							// letter fits into the line
							if (spaceWidth(needSpace, font) + textLineWidth + charWidth < textAreaWidth) 
							{

								if (needSpace) 
								{
									wrappedText.append(" ");

								}
								wrappedText.append(chars[k]);
								textLineWidth += charWidth;

								isNewLine = false;

							} 
							// letter does not fit
							else 
							{
								// Each forced break costs one more line of height.
								wrapHeight += bodyHeight
										+ lineGap;

								// Only fonts above 22 stop early here; smaller fonts keep wrapping
								// and rely on the check at the top of the word loop.
								if (wrapHeight > height
										&& fontSize > 22) 
								{
									return wrappedText.toString();
								}

								wrappedText.append("\n");
								wrappedText.append(chars[k]);
								textLineWidth = charWidth;
								isNewLine = true;
							}
						}

					}
					else 
					{
						// Break line
						wrapHeight += bodyHeight + lineGap;

						// Paragraph: No spaces should be appended to the first
						// object name
						wrappedText.append("\n");
						// The word starts the new line without a leading space, and the line width
						// restarts at its width.
						wrappedText.append(n_tokens[j]);

						textLineWidth = tokenWidth;
						isNewLine = false;
					}
				}

				// A newline inside a token is kept as a hard break that also costs one line of
				// height.
				if (j < n_tokens.length - 1) 
				{

					wrapHeight += bodyHeight + lineGap;

					if (wrapHeight > height && fontSize > 22) 
					{
						return wrappedText.toString();
					}

					wrappedText.append("\n");

					// Initialize for each new row
					textLineWidth = 0f;
					isNewLine = true;

				}

			}
		}
		
		return wrappedText.toString();
	}
    
    /**
     * Return the width of a space in the current font
     * 
     * @param isNewLine
     *      if true, returns 0 otherwise the width of a space
     * @return
     *      A space width
     */
	private static float spaceWidth(boolean isNewLine,  Font font) 
	{
		return isNewLine ? 0f : font.stringWidth(" ");
	}
    
	
	
	/**
	 * Stores which profiles a form syncs: the main profile plus every lookup profile mapped by its
	 * controls, including the child profile of a subform and its controls. The list is rebuilt
	 * only when nothing is stored or the stored list belongs to another form. Duplicates are
	 * dropped keeping first-seen order, and the list is saved as a Base64 object in SyncSettings.
	 */
	public static void AddSyncSpecificProfileIDs(int formID, int mainProfID, TabInfo[] tabInfo)
	{
		String strSyncSpecificProfileInfo = SyncSettings.getInstance().getSyncSpecificProfileInfo();
		SyncSpecificProfileInfo spProfInfo = (SyncSpecificProfileInfo)StringToObject(strSyncSpecificProfileInfo);
		// A stored list for the same form is kept as is, so calling this again for that form does
		// no work.
		if (spProfInfo == null || spProfInfo.FormID != formID) {
			Vector<Integer> profileIDs = new Vector<Integer>();

			try {
				profileIDs.add(mainProfID);

				for (int TabID = 0; TabID < tabInfo.length; TabID++) {
					try {
						for (int i = 0; i < tabInfo[TabID].noOfControls; i++) {
							ControlInfo tempCtrl = tabInfo[TabID].Controls
									.elementAt(i);
							// Type codes match getControlType: 2 text box, 6 date-time, 4 combo
							// box, 3 check box, 8 formula, 12 location, 10 subform.
							switch (tempCtrl.ControlType) {
							case 2: {
								TextBoxInfo dummy = (TextBoxInfo) tempCtrl;
								if (dummy.isLFieldMapped)
									profileIDs.add(dummy.LProfileID);
								break;
							}
							case 6: {
								DateTimeInfo dummy = (DateTimeInfo) tempCtrl;
								if (dummy.isLFieldMapped)
									profileIDs.add(dummy.LProfileID);
								break;
							}
							case 4: {
								ComboBoxInfo dummy = (ComboBoxInfo) tempCtrl;
								if (dummy.isLFieldMapped)
									profileIDs.add(dummy.LProfileID);
								// A combo box with source type 2 also needs its lookup profile,
								// even when no field is mapped.
								if (dummy.SourceType == 2)
									profileIDs.add(dummy.LookupProfileID);
								break;
							}
							case 3: {
								CheckBoxInfo dummy = (CheckBoxInfo) tempCtrl;
								if (dummy.isLFieldMapped)
									profileIDs.add(dummy.LProfileID);
								break;
							}
							case 8: {
								FormulaInfo dummy = (FormulaInfo) tempCtrl;
								if (dummy.isLFieldMapped)
									profileIDs.add(dummy.LProfileID);
								break;
							}
							case 12: {
								LocationInfo dummy = (LocationInfo) tempCtrl;
								if (dummy.isLFieldMapped)
									profileIDs.add(dummy.LProfileID);
								break;
							}
							case 10: {
								// A subform contributes its child profile unconditionally and then
								// the mapped profiles of its own controls.
								SubFormInfo subformDummy = (SubFormInfo) tempCtrl;
								profileIDs.add(subformDummy.ChildProfileID);
								int size = subformDummy.Controls.size();
								for (int j = 0; j < size; j++) {

									ControlInfo tempCtrls = subformDummy.Controls
											.elementAt(j);
									switch (tempCtrls.ControlType) {
									case 2: {
										TextBoxInfo dummy = (TextBoxInfo) tempCtrls;
										if (dummy.isLFieldMapped)
											profileIDs.add(dummy.LProfileID);
										break;
									}
									case 6: {
										DateTimeInfo dummy = (DateTimeInfo) tempCtrls;
										if (dummy.isLFieldMapped)
											profileIDs.add(dummy.LProfileID);
										break;
									}
									case 4: {
										ComboBoxInfo dummy = (ComboBoxInfo) tempCtrls;
										if (dummy.isLFieldMapped)
											profileIDs.add(dummy.LProfileID);
										if (dummy.SourceType == 2)
											profileIDs
													.add(dummy.LookupProfileID);
										break;
									}
									case 3: {
										CheckBoxInfo dummy = (CheckBoxInfo) tempCtrls;
										if (dummy.isLFieldMapped)
											profileIDs.add(dummy.LProfileID);
										break;
									}
									case 8: {
										FormulaInfo dummy = (FormulaInfo) tempCtrls;
										if (dummy.isLFieldMapped)
											profileIDs.add(dummy.LProfileID);
										break;
									}
									case 12: {
										LocationInfo dummy = (LocationInfo) tempCtrls;
										if (dummy.isLFieldMapped)
											profileIDs.add(dummy.LProfileID);
										break;
									}
									default:
										break;

									}

								}

								break;
							}
							default:
								break;

							}

						}
					} catch (Exception e) {
						// A failure inside one tab is logged and the remaining tabs are still
						// processed.
						logHandler.getInstance().appendLogEntry(
								"CSSUtitlities.ASSPIDs : " + e.toString());
					}
				}
				if (profileIDs.size() > 0) {

					// LinkedHashSet removes repeated IDs while keeping the order they were found
					// in.
					Vector<Integer> profileIDs1 = new Vector<Integer>(
							new LinkedHashSet<Integer>(profileIDs));

					SyncSpecificProfileInfo syncSpProfileInfo = new SyncSpecificProfileInfo();
					syncSpProfileInfo.FormID = formID;
					syncSpProfileInfo.SyncSpProfileIds = profileIDs1;

					String strSyncProf = ObjectToString(syncSpProfileInfo);
					SyncSettings.getInstance()
							.setSyncSpecificProfileInfo(strSyncProf);

				}

			}

			catch (Exception e) {
				logHandler.getInstance().appendLogEntry(
						"CSSUtitlities.ASSPIDs1 : " + e.toString());
			}
		}
	}

	/**
	 * Returns the stored profile list, or an empty vector when none is stored; null only when
	 * reading the setting throws.
	 */
	public static Vector<Integer> getSyncSpecificProfileIDs()
	{
		Vector<Integer> profileIDs = null;
		try
		{
			String strSyncSpecificProfileInfo = SyncSettings.getInstance().getSyncSpecificProfileInfo();
			SyncSpecificProfileInfo spProfInfo = (SyncSpecificProfileInfo)StringToObject(strSyncSpecificProfileInfo);
			
			if (spProfInfo != null) {
				profileIDs = spProfInfo.SyncSpProfileIds;
			} else {
				profileIDs = new Vector<Integer>();
			}  
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("CSSUtitlities.GSSPIDs : "+e.toString());
		}
		
		return profileIDs;
	}
	
	/**
	 * Clears the stored list and sets form sync mode 0, so the next sync no longer limits itself
	 * to one form's profiles.
	 */
	public static void deleteSyncSpecificProfileIDs(){
		try
		{
			SyncSettings.getInstance().setSyncSpecificProfileInfo("");
			SyncSettings.getInstance().setFormSyncMode(0);
			
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("CSSUtitlities.DSSPIDs : "+e.toString());
		}
	}
	
	public static String getRandomUUID()
	{
		String strUUID = "";
		try
		{
			strUUID = UUID.randomUUID().toString().toUpperCase();
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<CSSUtil.gRndUUID>" + e.toString());
		}
		
		return strUUID;
	}
	
	/**
	 * Resets both message types so getSyncMessage starts from "no updates" for the next sync.
	 */
	public static void resetSyncMessage(){
        SyncSettings.getInstance().setBackSyncMessageType(0);
        SyncSettings.getInstance().setTrackSyncMessageType(0);
	}
	
	/**
	 * Builds the text shown after a sync from the stored sync message; the argument is overwritten
	 * and not used. After "Syncing Finished." it appends the upgrade notice or the back-sync
	 * result (1 success, 2 problem), then the result from the desktop side (1 updates received, 0
	 * or 2 none). Other messages get only the upgrade notice when one is required.
	 */
	public static String getSyncMessage(String msg){
		try{
			  msg = "";
			  msg = SyncSettings.getInstance().getSyncMessage();
	           
	           if(msg.startsWith("Syncing Finished."))
	           {
	        	   
	        	   // The upgrade notice takes the place of the back-sync result line, not added
	        	   // next to it.
	        	   if(SyncSettings.getInstance().isUpgradeRequired()){
	        		   msg += "\n Please upgrade your device application. \n";
	        	   }
	        	   else if(SyncSettings.getInstance().getBackSyncMessageType() == 1)
		  	           	msg += "\nRecords submitted to desktop successfully.";
		  	           
	        	   else if(SyncSettings.getInstance().getBackSyncMessageType() == 2)
		  	           	  msg += "\nProblem occurred to some records while submitting to desktop.";
		  	           
		  	       // Track-sync type 0 and 2 produce the same text.
		  	       if(SyncSettings.getInstance().getTrackSyncMessageType() == 1)
		  	           	  msg += "\nUpdates received from desktop.";
		  	           
		  	       else if(SyncSettings.getInstance().getTrackSyncMessageType() == 0)
		  	           	  msg += "\nNo new updates available from desktop.";
		  	           
		  	       else if(SyncSettings.getInstance().getTrackSyncMessageType() == 2)
		  	           	  msg += "\nNo new updates available from desktop.";
	           }
	           else
	           {
	        	   if(SyncSettings.getInstance().isUpgradeRequired()){
	        		   msg += "\n Please upgrade your device application. \n";
	        	   }
	           }
			
		} catch (Exception e) {
	}
	return msg;
	}
	
	/**
	 * Reads the form's extra info from slot 1 of the per-form settings; null when nothing is
	 * stored or it cannot be read.
	 */
	public static ExtraFormInfo getExtraFormInfo(int formId){
		ExtraFormInfo eFormInfo = null;
		try{
			String strInfo = SyncSettings.getInstance().getInfo(formId, 1);
			
			eFormInfo = (ExtraFormInfo)StringToObject(strInfo);
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<CSSU.GEFI>"+e.toString());
		}
		return eFormInfo;
	}
	
	/**
	 * Writes the form's extra info as a Base64 object into the same slot getExtraFormInfo reads.
	 */
	public static void setExtraFormInfo(int formId, ExtraFormInfo eFormInfo){
		try{
			String strInfo = ObjectToString(eFormInfo);
			
			 SyncSettings.getInstance().setInfo(formId, 1, strInfo);
			
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<CSSU.SEFI>"+e.toString());
		}
	}
	
	/**
	 * On a background thread, writes the record to Record.txt at the root of external storage and
	 * opens a mail chooser with the file attached. Recipient, CC and subject come from the button
	 * settings; a default subject naming the profile is used when none is set. Failures are only
	 * logged.
	 */
	public static void sendRecordToEmail(final String profileName, final Vector<String> columnName, final String[] recordData, final ButtonInfo btnInfo,final Context context){
	
		new Thread() {
			public void run() {
				try {
					File root = Environment.getExternalStorageDirectory();
					File gpxfile = new File(root, "Record.txt");
					gpxfile.delete();
					gpxfile.createNewFile();

					FileOutputStream fOut = new FileOutputStream(gpxfile);
					OutputStreamWriter osw = new OutputStreamWriter(fOut);
					osw.append("Profile Name: " + profileName + "\r\n");
					// Lines are numbered from 1 starting at field 4, so the first user column
					// appears as "1) Name: value".
					for (int i = 4; i < recordData.length; i++) {

						osw.append((i - 3) + ") "
								+ columnName.elementAt(i) + ": "
								+ recordData[i] + "\r\n");

					}

					osw.flush();
					fOut.close();

					final Intent sendIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					sendIntent.setType("text/plain");

					// EmailIdForSendRecord is the To address, String_Arg_2 the CC address and
					// String_Arg_1 the subject.
					if (btnInfo.EmailIdForSendRecord != null) {
						String to[] = { btnInfo.EmailIdForSendRecord };
						sendIntent.putExtra(Intent.EXTRA_EMAIL, to);

					}

					if (btnInfo.String_Arg_2 != null) {
						String cc[] = { btnInfo.String_Arg_2 };
						sendIntent.putExtra(Intent.EXTRA_CC, cc);
					}

					if (btnInfo.String_Arg_1 != null) {
						sendIntent.putExtra(Intent.EXTRA_SUBJECT,
								btnInfo.String_Arg_1);
					} else {
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Emailed "
								+ profileName + " record.");
					}

					Uri uri = Uri.fromFile(gpxfile);
					sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
					context.startActivity(Intent.createChooser(sendIntent,
							"Please pick your preferred email application."));
				} catch (Exception e) {
					logHandler.getInstance().appendLogEntry(
							"<CSSU.SRTE>" + e.toString());
				}

			}
		}.start();

	}
	
	
	
	/**
	 * Same decoding strategy as DecodeImage(String), returned in an ImageDetails. When nothing
	 * decodes, the bitmap is the no_preview drawable and isImageEmpty is true, so callers can tell
	 * the placeholder from a real image.
	 */
	public static ImageDetails DecodeImages(String filepath) {

		ImageDetails bitmapInfo = new ImageDetails();
		BitmapFactory.Options option = null;

		try {

			if (filepath != null && filepath.length() > 0) {

				FileInputStream fin = null;
				int _offset = 0;
				File tempFile = new File(filepath);
				Long fileLength = tempFile.length();
				if (fileLength > 1048576) {
					option = new BitmapFactory.Options();
					option.inSampleSize = 6;
				} else if (fileLength > 512000) {
					option = new BitmapFactory.Options();
					option.inSampleSize = 4;
				} else if (fileLength > 102400) {
					option = new BitmapFactory.Options();
					option.inSampleSize = 2;
				}

				// option stays null for files of 102400 bytes or less, which decodes them at full
				// size.
				bitmapInfo.bitmap = BitmapFactory.decodeFile(filepath, option);

				if (bitmapInfo.bitmap != null)
					return bitmapInfo;
				else if (fileLength < 524288) {
					int length = (int) tempFile.length();
					if (length > 3) {

						byte[] buffer;
						ByteArrayOutputStream bout = new ByteArrayOutputStream();
						fin = new FileInputStream(tempFile);
						buffer = new byte[2048];
						int byteCount;

						while ((byteCount = fin.read(buffer)) != -1) {
							bout.write(buffer, 0, byteCount);
						}

						byte[] bytedata = bout.toByteArray();
						bout.close();

						String sByteData = new String(bytedata, "UTF7");

						// Look for an embedded bitmap header and try decoding from there
						while (sByteData.indexOf("BM") != -1) {

							_offset = sByteData.indexOf("BM");

							bitmapInfo.bitmap = BitmapFactory.decodeByteArray(
									bytedata, _offset,
									bytedata.length - _offset);

							if (bitmapInfo.bitmap != null)
								return bitmapInfo;
							else if (_offset <= CSSConstants.MAX_BM_SEARCH_LIMIT) {
								sByteData = sByteData.replaceFirst("BM", "AC");
							} else
								break;
						}
					}
				} else if (fileLength < 7291456) {
					int length = (int) tempFile.length();
					if (length > 3) {
						fin = new FileInputStream(tempFile);

						byte[] buffer = new byte[2048];
						if (fin.read(buffer) != -1) {
							String sByteData = new String(buffer, "UTF7");

							while (sByteData.indexOf("BM") != -1) {

								_offset += sByteData.indexOf("BM");

								fin = new FileInputStream(tempFile);
								fin.skip(_offset);

								option = new BitmapFactory.Options();
								option.inSampleSize = 4;

								bitmapInfo.bitmap = BitmapFactory.decodeStream(
										fin, null, option);

								if (bitmapInfo.bitmap != null) {
									return bitmapInfo;
								}
								fin.close();
								sByteData = sByteData.replaceFirst("BM", "AC");
							}

						}
					}
				}
			}

		} catch (Exception ex) {
		}

		// Reached both on failure and after an unsuccessful scan; a successful decode has already
		// returned.
		bitmapInfo.bitmap = BitmapFactory.decodeResource(CellicaDatabase.contextForLog.getResources(),R.drawable.no_preview);
		bitmapInfo.isImageEmpty = true;
		return bitmapInfo;
	}
	
	
	/**
	 * Clears the profile's number format, column scale, currency and stored column types. Returns
	 * false in every case, so the result carries no success information.
	 */
	public static boolean removeExtraProfileInfo(int profileId)
	{
	    try
	    {
	        SyncSettings.getInstance().removeNumberFormat(profileId);
	        SyncSettings.getInstance().setProfileColumnScale(profileId, "");
	        SyncSettings.getInstance().setCurrency(profileId, "");
	        SyncSettings.getInstance().removeColumnTypesOfProfile(profileId);
	    }
	    catch(Exception e)
	    {
	    	logHandler.getInstance().appendLogEntry("<CSSU.RemExtraPInfo>"+ e.toString());
	    }
	    return false;
	}
	
	/**
	 * Clears everything stored per form: macro, extra info, help file and its info, sync-specific
	 * profiles, visibility, advanced search, sort order and grid settings; the list-box column
	 * property is cleared for all forms. Returns false in every case.
	 */
	public static boolean removeExtraFormInfo(int formId)
	{
	    try
	    {
	        SyncSettings.getInstance().setFormMacro(formId, "");
	        SyncSettings.getInstance().setInfo(formId, 1, "");
	        removeHelpFile(formId);
	        deleteSyncSpecificProfileIDs();
	        SyncSettings.getInstance().removeInvisibleFormId(formId);
	        
	        SyncSettings.getInstance().sethelpInfo(formId, "");
	        SyncSettings.getInstance().removeAdvanceSearchInfo(formId);
	        SyncSettings.getInstance().removeFormSortById(formId);
	        SyncSettings.getInstance().setListBoxColumnProperty(null);
	        
	        GridSetting.removeGridSetting(formId);
	    }
	    catch(Exception e)
	    {
	    	logHandler.getInstance().appendLogEntry("<CSSU.RemExtraFInfo><FID:"+ formId +">"+ e.toString());
	    }
	    return false;
	}

	
	/**
	 * Resends queued records after a macro ran, like resendRecord but counting only rows whose
	 * profile belongs to the stored sync-specific list. The back-syncing-from-macro flag is set
	 * for the whole run, and each flush sets the syncing-in-progress flag while DoResend sends, so
	 * deleteRecord and removeAllTempFiles hold off meanwhile. Both flags are cleared on failure
	 * too.
	 */
	public static void syncRecordAfterMacroExecution()
	{	
		try
		{			
			SyncSettings.getInstance().setBackSyncingFromMacro(true);
			int hasSend = 0;
			int PevSend = 0;
			
			Vector<Integer> mSyncProfileID = getSyncSpecificProfileIDs();
			Vector<String> lDownloadedProfiles = new Vector<String>();
			// Profile IDs are turned into names because resendRecordsTab stores profile names.
			for(int pId : mSyncProfileID)
			{
				lDownloadedProfiles.add(DBProfileHandler.getProfileName(pId));
			}

			while(true) // if resend count not change in two serial check then stop resend
			{
				DatabaseHandler.getInstance().execSQL("delete from resendRecordsTab where profileName = '' OR wdbvpRecID = '' OR wdbvpSource = ''",0);
				Cursor c = DatabaseHandler.getInstance().rawQuery("select * from resendRecordsTab",0);
				
				int cnt = 0;
				
				c.moveToFirst();
				while(!c.isAfterLast())
				{
					int idx = lDownloadedProfiles.indexOf(c.getString(0));
					if(idx != -1)
						cnt++;
					
					c.moveToNext();
				}
				
				if(cnt == 0)
				{
					break;
				}
				// The same stall rule as resendRecord: one retry when the count does not drop,
				// then stop.
				if(cnt >= PevSend && PevSend != 0)	// if resend count not change in two serial check then stop resend
				{
					if(hasSend == 0)
					{
						logHandler.getInstance().appendLogEntry("Resend Retry.");
						hasSend = 1;
					}
					else
					{
						logHandler.getInstance().appendLogEntry("Resend Stoped.");
						break;
					}
				}
				PevSend = cnt;
				
				SyncSettings.getInstance().setCurrentSyncMessage("RESEND RECORD(S) "+cnt);
				
				logHandler.getInstance().appendLogEntry("Records still to send "+cnt);
				
				String[][] sTableData = new String[cnt][3];
				
				c = DatabaseHandler.getInstance().rawQuery("select * from resendRecordsTab",0);
				
				int j = 0;
				byte Update_Count = 0;
				c.moveToFirst();
				while(!c.isAfterLast())
				{
					for(int i=0;i<3;i++)
						sTableData[j][i] = c.getString(i);
					j++;
					c.moveToNext();
				}
				c.close();
				
				File b_sync;
				
				if(isSDCardAvailable())
					b_sync = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/CellDBWiFi/b_sync_1.dat");
				else
					b_sync = new File(getFilesDirectoryPath() + "b_sync_1.dat");
				
				if (b_sync.exists())
					b_sync.delete();
			
				b_sync.createNewFile();
			
				boolean Result;
				
				for(int idx=0;idx<cnt;idx++)
				{
					int m_Source = 0;
					int m_ID = 0;
					
					try
					{
						m_Source = Integer.parseInt(sTableData[idx][2]);
					}
					catch(Exception e)
					{
						logHandler.getInstance().appendLogEntry("#1 "+e.toString());
						continue;
					}
					try
					{
						m_ID = Integer.parseInt(sTableData[idx][1]);
					}
					catch(Exception e)
					{
						logHandler.getInstance().appendLogEntry("#2 "+e.toString());
						continue;
					}
					
					String prsname = sTableData[idx][0];
					
					String[] rdata = DBProfileHandler.getRecordData(m_Source ,m_ID, prsname);
					
					if(rdata == null)
					{
						String qry = "delete from resendRecordsTab where profileName = '"+(prsname == null ? null : prsname.replace("'", "''"))+"' AND wdbvpRecID = "+m_ID+" AND wdbvpSource = "+m_Source;
						DatabaseHandler.getInstance().execSQL(qry,0);
					}
					
					int recType = 0;
					try
					{
						recType = Integer.parseInt(rdata[2]);
					}
					catch(Exception e)
					{
						logHandler.getInstance().appendLogEntry("#3 "+e.toString());
						continue;
					}
					
					byte MessageType = 0;
					switch (recType)
					{
						case -4:
						case 1:
							MessageType = 3;
							break;
					
						case -5:
						case 2:
							MessageType = 4;
							break;
					
						case -6:
						case 3:
							MessageType = 5;
							break;
						
						default:
							MessageType = 4;
					}
					
					if(MessageType == 5)
					{
						Result = deleteRecordForResend(m_Source ,m_ID, prsname, DBProfileHandler.getProfileDest(prsname),b_sync);
					}
					else
					{
						int mKDS_Destination = DBProfileHandler.getProfileDest(prsname);
						
						Result = createRecordDataForResend(prsname,m_Source,m_ID,mKDS_Destination,b_sync);
					}
					
					if(!Result)
					{
						Update_Count = 0;
						if(idx > 0)
							idx--;
						// The in-progress flag brackets only the send, so it is false again before
						// the next record is written.
						SyncSettings.getInstance().setSyncingInProgressFlag(true);
						logHandler.getInstance().appendLogEntry("<BStartM>");
						DoResend(b_sync);
						logHandler.getInstance().appendLogEntry("<BStopM>");
						SyncSettings.getInstance().setSyncingInProgressFlag(false);
					}
					else
					{
						Update_Count++;
						if(idx==(cnt-1))
						{
							Update_Count = 0;
							SyncSettings.getInstance().setSyncingInProgressFlag(true);
							logHandler.getInstance().appendLogEntry("<BStartM>");
							DoResend(b_sync);
							logHandler.getInstance().appendLogEntry("<BStopM>");
							SyncSettings.getInstance().setSyncingInProgressFlag(false);
						}
					}
						
					// Batches are capped at 50 records, as in resendRecord.
					if(Update_Count >= 50)
					{					
						Update_Count = 0;
						SyncSettings.getInstance().setSyncingInProgressFlag(true);
						logHandler.getInstance().appendLogEntry("<BStartM>");
						DoResend(b_sync);
						logHandler.getInstance().appendLogEntry("<BStopM>");
						SyncSettings.getInstance().setSyncingInProgressFlag(false);
					}
					
				}
				
				SyncSettings.getInstance().setCurrentSyncMessage("RESEND COMPLETE");
			}
			
			SyncSettings.getInstance().setBackSyncingFromMacro(false);
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<2><CSSU.RsndRecForMacro>"+e.toString());
			System.out.println("\t Error In Resend Record "+e.toString());
    		SyncSettings.getInstance().setSyncingInProgressFlag(false);
    		SyncSettings.getInstance().setBackSyncingFromMacro(false);
		}
	}
	
	/**
	 * Converts dp to pixels with the horizontal physical dpi over 160 rather than the density
	 * bucket, rounded to the nearest pixel. Example: xdpi 320 gives a factor of 2, so 10 dp become
	 * 20 px. The factor is measured once and cached.
	 */
	public static int dpToPx(int dp) 
	{
		if (deviceDensity == -1)
		{
			DisplayMetrics displayMetrics = CellicaDatabase.contextForLog.getResources().getDisplayMetrics();
			deviceDensity = displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;
		}
		return Math.round(dp * deviceDensity);
	}

	/**
	 * True from API level 11 on.
	 */
	public static boolean isHoneycombOrAboveDevice()
	{
		boolean bDeviceStatus = false;
		try
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				bDeviceStatus = true;
		}
		catch(Exception e)
		{
			
		}
		return bDeviceStatus;
	}

	/**
	 * Opens a bitmap from a file path with the photo editor's scaler and falls back to
	 * BmpScalingUtils when that returns null. A missing file returns null without logging; other
	 * errors are logged with the progress markers in flag.
	 */
	public static Bitmap getBitmap(Context context, String dstPath)
	{
		Log.i("Photo Editor", "Open Bitmap");
		Bitmap bmp = null;
		String flag = "<Start>";
        try
        { 	
        	bmp = BitmapScalingUtil.bitmapFromUri(context,Uri.fromFile(new File(dstPath)));
        	flag += "a|";
        	if (bmp != null)
        	{
        		Log.i("REC Photo Editor", "Opened Bitmap Size: " + bmp.getWidth()+ " " + bmp.getHeight());
        		flag += "NN|";
        	}

        	if (bmp == null)
        	{
        		// The second decoder is tried only when the first produced nothing, not when it
        		// threw.
        		bmp = BmpScalingUtils.getBMPImage(context, Uri.fromFile(new File(dstPath)));
        	}
        	flag += "c|";
        }
        catch(FileNotFoundException e)
        {
        	bmp = null;
        }
        catch(Exception e)
        {
        	logHandler.getInstance().appendLogEntry("<IEA.OpnBtMp><Img:"+dstPath+"><"+flag+">"+e.toString());
        	bmp = null;
        }
		return bmp;
	}
	
	public static Bitmap getNoPreviewBitmap()
	{
		Bitmap mBmp = null;
		try
    	{
			mBmp = BitmapFactory.decodeResource(CellicaDatabase.contextForLog.getResources(),R.drawable.no_preview);
    	}
    	catch(Exception e)
    	{
    	}
		return mBmp;
	}

	/**
	 * Returns 1 for an empty string and 0 for any other value, including null, whose exception is
	 * caught; the type argument does not affect the result.
	 */
	public static short isEmptyData(String str, int b)
	{
		short ret = 0;
		try
		{
			if(str.length() < 1)
				ret = 1;
		}
		catch(Exception e)
		{ }
		return ret;
	}

	/**
	 * Copies src to dst in 1 KB chunks, overwriting dst; false after logging when anything fails.
	 */
	public static boolean copyFile(File src, File dst)
	{
		boolean result = false;

		try
		{
			FileInputStream in = new FileInputStream(src);
	        FileOutputStream out = new FileOutputStream(dst);
			
			byte[] buf = new byte[1024];
			int len;
		
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
		
			in.close();
			out.close();
			result = true;			
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<CSSU.CF>"+e.toString());
		}
		
		return result;
	}
	/**
	 * Removes the grid sort entries that belong to the given profile.
	 * */
	public static void removeGridSortRelatedToProfile(int profileID)
	{
		try
		{
			StoreGridSort sGridSort = SyncSettings.getInstance().getGridSortInfo();
			if(sGridSort!=null)
			{
				// IDs are collected first and removed afterwards, because removing keys while
				// iterating keySet would throw ConcurrentModificationException.
				Vector<Integer> lRemoveId = new Vector<Integer>();
				for(Object ColId : sGridSort.formGridSort.keySet())
				{
					int cId = Integer.parseInt(ColId.toString());
					// Keys are parsed back to int and boxed for the lookup, so the map must be
					// keyed by Integer.
					GridSort objGrdSort = sGridSort.formGridSort.get(cId);
					if(objGrdSort!=null)
					{
						if(objGrdSort.ProfileId == profileID)
						{
							lRemoveId.add(cId);
						}
					}
				}
				for(int vRemoveIds : lRemoveId)
				{
					sGridSort.formGridSort.remove(Integer.valueOf(vRemoveIds));
				}
				SyncSettings.getInstance().setGridSortInfo(sGridSort);
			}
			
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<CSSU.RmSortPro>"+e.toString());
		}
	}
	
	/**
	 * Sets a one-shot RTC wakeup alarm CSSConstants.MAX_RESYNC_INTERVAL ms from now; the fixed
	 * request code makes a new call replace the pending alarm.
	 */
	public static void startResyncAlarm(Context contex)
	{
		try
		{
			AlarmManager alarmMgr = (AlarmManager)contex.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent("com.DB.android.wifi.Wait_In_Syncing");
			PendingIntent alarmIntent = PendingIntent.getBroadcast(contex, CSSConstants.ALARM_ID, intent, 0);
			alarmMgr.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + CSSConstants.MAX_RESYNC_INTERVAL, alarmIntent);
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<CSSU.setRsyncAlarm>"+e.toString());
		}
	}


	/**
	 * Image Details
	 * */
	
	public static void showImageDetail(Context mContext, String dstPath, String strDiamension)
	{
		try
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			final LinearLayout gridItemLayout = (LinearLayout) inflater.inflate(R.layout.layout_image_detail, null);
						
			TextView txtDiamension = (TextView) gridItemLayout.findViewById(R.id.txt_image_diamension);
			txtDiamension.setText(strDiamension);
			
			TextView txtSize = (TextView) gridItemLayout.findViewById(R.id.txt_image_size);
			File file = new File(dstPath);
			// The file size is shown through getPostFix.
			txtSize.setText(getPostFix(file.length()));
			AlertDialog.Builder advSearchDialog = new AlertDialog.Builder(mContext);			
			advSearchDialog.setTitle("Image Detail");
			advSearchDialog.setView(gridItemLayout);
			// Set the Positive Button
			advSearchDialog.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
	        AlertDialog alert = advSearchDialog.create();
	        alert.show();
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<CSS.showImgDetail>"+e.toString());
		}
	}	
	
	/**
	 * get File SIze with Post Fix
	 * */
	private static String getPostFix(long size)
	{
		String strFinalSize = "";
		try
		{
			// Integer division in both steps: 1536 bytes show as "1 KB", and 5000000 bytes are
			// 4882 KB, above 1024, so "4 MB". Exactly 1024 KB stays "1024 KB".
			long kbSize = size/1024;
			
			if(kbSize > 1024)
			{
				strFinalSize = (kbSize / 1024) + " MB";
			}
			else
			{
				strFinalSize = kbSize + " KB";
			}
		}
		catch(Exception e)
		{
			
		}
		return strFinalSize;
		
	}
	
	/**
	 * Opens url in a browser. Returns an empty string on success, "Activity Not Found" when no app
	 * can handle it, or the exception text on other failures.
	 */
	public static String goToURL(boolean temp,String url)
	{
		String result = "Activity Not Found";
        try
        {
            Uri uriUrl = Uri.parse(url);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW,uriUrl);
            // With temp true the intent is tied to one browser package; if that package is
            // missing, the ActivityNotFoundException path answers.
            if(temp)
            {
        		launchBrowser.setPackage("com.android.chrome"); 
            }
            launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CellicaDatabase.contextForLog.startActivity(launchBrowser);
            result = "";
        }
        catch(ActivityNotFoundException e)
        {
        }
        catch(Exception e)
        {
        	logHandler.getInstance().appendLogEntry("<CSSU.goToURL>"+e.toString());
        	result = e.toString();
        }
        return result;
    }
	
	/**
	 * Wraps a name in square brackets, as SQL column names are quoted: "Name" gives "[Name]"; null
	 * gives an empty string.
	 */
	public static String appendBracket(String str)
	{
		String result = "";
		try
		{
			result = (str != null)?("[" + str + "]"):"";
		}
		catch(Exception e)
		{
			
		}
		return result;
	}

	/**
	 * get Color of Record Status On Grid
	 * */
	public static int getColorOfRecStatus(int recStatus)
	{
		int cellColor = Color.WHITE;
		switch (recStatus)
		{
			case 1 :
			case 2 :
			case 3 :
				cellColor = Color.CYAN;
				break;
	
			case -1 :
			case -2 :
			case -3 :
			case -4 :
			case -5 :
			case -6 :
				cellColor = Color.RED;
				break;
	
			case -7 :
				cellColor = Color.YELLOW;
				break;
	
			default :
				break;
		}
		return cellColor;
	}
	
	/**
	 * Same two-step decoding as getBitmap(Context, String), for a URI.
	 */
	public static Bitmap getBitmap(Context context, Uri dstPath)
	{
		Log.i("Photo Editor", "Open Bitmap");
		Bitmap bmp = null;
		String flag = "<Start>";
        try
        {
        	bmp = BitmapScalingUtil.bitmapFromUri(context,dstPath);
        	flag += "a|";
        	if (bmp != null)
        	{
        		Log.i("REC Photo Editor", "Opened Bitmap Size: " + bmp.getWidth()+ " " + bmp.getHeight());
        		flag += "NN|";
        	}
        		
        	if (bmp == null)
        	{
        		bmp = BmpScalingUtils.getBMPImage(context, dstPath);
        	}
        	
        	flag += "c|";
        }
        catch(FileNotFoundException e)
        {
        	bmp = null;
        }
        catch(Exception e)
        {
        	logHandler.getInstance().appendLogEntry("<IEA.OpnBtMp><Img:"+dstPath.toString()+"><"+flag+">"+e.toString());
        	bmp = null;
        }
		return bmp;
	}
	
	/**
	 * Layout of rawData: 32 bytes salt, 2 bytes key start index, 16 bytes IV, then the cipher text.
	 * The plain text starts with the 4 byte length of the original data.
	 * */
	public static synchronized byte[] DecryptData(byte[] rawData)
	{
		byte[] sDecryptedData_In_Bytes = null;
		try
		{
			String strNext = "";
			byte[] RandomSalt = new byte[32];
			byte[] InitVector = new byte[16];
			byte[] Key = new byte[16];
			
			int indx = 0;
			System.arraycopy(rawData, indx, RandomSalt, 0, 32); indx += 32;
			
			byte[] SAdd_Start_In_Bytes = new byte[4];
			System.arraycopy(rawData, indx, SAdd_Start_In_Bytes, 0, 2); indx += 2;
			// The two index bytes are read big-endian, as writeShort stored them in encryptData.
			short StartIndexRecieved = (short)((SAdd_Start_In_Bytes[1] & 0xFF) |((SAdd_Start_In_Bytes[0] & 0xFF) << 8));
			
			System.arraycopy(rawData, indx, InitVector, 0, 16); indx += 16;
			
			strNext = getDeviceID();
		
			byte[] DeviceIDBytes = strNext.getBytes();

			byte[] IV1 = SHA(DeviceIDBytes);
			byte[] IV2 = XOR(IV1, "KEY_SEED_PLACEHOLDER".getBytes());
			byte[] IV3 = SHA(IV2);
			byte[] IV4 = XOR(IV3, RandomSalt);
			
			byte[] sKeyStream = SHA(IV4);
			
			System.arraycopy(sKeyStream, StartIndexRecieved, Key, 0, 16);	
	
			// Cipher text starts after 32 salt bytes, 2 index bytes and 16 IV bytes, 50 in all.
			int RawDataStart_Index = 50;
			
			byte[] Output_Bytes = new byte[rawData.length - RawDataStart_Index];
			System.arraycopy(rawData, indx, Output_Bytes, 0, Output_Bytes.length);

			byte[] OutputBytesInPlainText = new byte[Output_Bytes.length];
			
			IvParameterSpec ivSpec = new IvParameterSpec(InitVector);
			SecretKey key = new SecretKeySpec(Key, "AES");
	
	        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
	        
			int tot_len = (OutputBytesInPlainText).length;
		    // NoPadding requires the cipher text to be a multiple of 16 bytes, which AESEncryption
		    // guarantees on the sending side.
		    cipher.doFinal(Output_Bytes, 0, tot_len, OutputBytesInPlainText);
	
			byte[] sTwoBytes = new byte[4];
			System.arraycopy(OutputBytesInPlainText, 0, sTwoBytes, 0, 4);
			// The first four plain bytes hold the original length; only that many bytes after them
			// are returned, dropping the '0' padding. Example: 20 data bytes arrive as 32 cipher
			// bytes and come back as bytes 4 to 23.
			int Original_Data_Length = (sTwoBytes[3] & 0xFF) |((sTwoBytes[2] & 0xFF) << 8) |((sTwoBytes[1] & 0xFF) << 16) |((sTwoBytes[0] & 0xFF) << 24);
	
			sDecryptedData_In_Bytes = new byte[Original_Data_Length];
			
			System.arraycopy(OutputBytesInPlainText, 4, sDecryptedData_In_Bytes, 0, Original_Data_Length);
		}
		catch(Exception exe)
		{
			logHandler.getInstance().appendLogEntry("<02> CSSUtitlities.DecryptData() : " + exe.toString());
			sDecryptedData_In_Bytes = null;
		}
	    return sDecryptedData_In_Bytes;
	}
	
	/**
	 * Asks the launcher to add a home-screen shortcut that opens homeScreen with the app name and
	 * icon; the launcher decides whether to honour it.
	 */
	public void addApplicationShortcut()
	{
		try
		{
			
			Intent shortcutIntent = new Intent(CellicaDatabase.contextForLog, homeScreen.class);
			shortcutIntent.setAction(Intent.ACTION_MAIN);
	
			Intent addIntent = new Intent();
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, CellicaDatabase.contextForLog.getString(R.string.app_name));
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(CellicaDatabase.contextForLog, R.drawable.wdbvpo));
	
			// Sent as a broadcast because the launcher, not this app, creates the shortcut.
			addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			CellicaDatabase.contextForLog.sendBroadcast(addIntent);
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendErrorLog("CSU_ADD | Shortcut",e);
		}
	}
	
	/**
	 * Returns the parsed value as epoch milliseconds in text, or "0" when it cannot be parsed.
	 */
	private static String getMillis(String strDate,int dFormat)
	{
		String strMills = "0";
		try
		{
			Date mDate = StringToDate(strDate, dFormat);
			strMills = (mDate.getTime())+"";
		}
		catch(Exception e)
		{
			
		}
		return strMills;
	}
}
