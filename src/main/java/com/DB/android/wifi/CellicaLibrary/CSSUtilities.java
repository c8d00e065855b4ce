package com.DB.android.wifi.CellicaLibrary;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import com.DB.android.wifi.CellicaDatabase.CellicaDatabase;
import com.DB.android.wifi.CellicaDatabase.DirectionHandler;
import com.DB.android.wifi.CellicaDatabase.R;
import com.DB.android.wifi.CellicaDatabase.logHandler;
import com.DB.android.wifi.CellicaSynchronization.SyncChannel;
import com.DB.android.wifi.CellicaSynchronization.SyncHandler;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.codec.binary.Base64;

public class CSSUtilities 
{
	private static String BLANK = "";
	private static float deviceDensity = -1.0F;
	private static CSSUtilities cssUtilities = null;
	Bundle FindBundle;
	int RID = 0;
	int CID = 0;

	 public static String getBuild()
	 {
		 return "240816A";
	 }
		
	 /**
	  * Returns the stored "UDID" as is if it is usable. Otherwise it tries the telephony device
	  * id, then the Wi-Fi MAC address, and stores whichever one it finds. It returns "" if neither
	  * is available.
	  */
	 public static String getDeviceID()
	 {		 
		 String deviceID = "";
		 try
		 {
			 SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(CellicaDatabase.contextForLog);
			 
			 // "try other way" is a marker string meaning "no usable stored id". A missing key, a
			 // failed read and an empty value all end up as this marker.
			 deviceID = sPrefs.getString("UDID", "try other way");			 
		 }
		 catch(Exception ex)
		 {
			 logHandler.getInstance().appendLogEntry("<CSSU.GUDID>Unable to retrive value. Trying to get it dynamically.");
			 deviceID = "try other way";			 
		 }
		 
		 if(deviceID.length() == 0)
		 {
			 deviceID = "try other way";
		 }
		 
		 // contains() rejects any stored id made only of zeros, up to twenty of them. For example
		 // "0" and "000000" both count as dummies and force a new lookup.
		 String dummyDeviceID = "00000000000000000000";
		 if(dummyDeviceID.contains(deviceID))
		 {
			 deviceID = "try other way";
		 }
		 
		 if(deviceID.equalsIgnoreCase("try other way"))
		 {
			// Only ids found on this path are uppercased. An id read back from preferences is
			// returned exactly as it was stored.
			deviceID = null;     
	        
	        try
	        {
	        	TelephonyManager mTelephonyMgr = (TelephonyManager)CellicaDatabase.contextForLog.getSystemService(Context.TELEPHONY_SERVICE);
	        	deviceID = mTelephonyMgr.getDeviceId();
	        }
	        catch(Exception ex)
	        {
	        	logHandler.getInstance().appendLogEntry("CSSUtilities.getDeviceID() : " + ex.toString());
	        	logHandler.getInstance().appendLogEntry("Device IMEI/MEID Not Present");
	        }   
	        
	        if(deviceID == null)
	        	deviceID = "";
	        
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
			        	m_wlanMacAddress = m_wlanMacAddress.replaceAll(":", "");
			        	m_wlanMacAddress = m_wlanMacAddress.replaceAll("-", "");
			        			        	
			        	for(int i = 0, count = m_wlanMacAddress.length(); i < count; i++)
			        	{
			        		if(m_wlanMacAddress.charAt(i) != '.')
			        			myStr += m_wlanMacAddress.charAt(i);
			        	}
			        	newAddStr = myStr; 
			            deviceID = newAddStr.toUpperCase();
			            
			            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(CellicaDatabase.contextForLog);
			            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();   			            
			            sharedPrefsEditor.putString("UDID", deviceID);
			            sharedPrefsEditor.commit();
			        }
			        else
			        {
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
	        	deviceID = deviceID.toUpperCase();
	        	
	        	// Storing the telephony id means later calls skip both system lookups.
	        	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(CellicaDatabase.contextForLog);
	            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();   
	            
	            
	            sharedPrefsEditor.putString("UDID", deviceID);
	            sharedPrefsEditor.commit();
	        }
	        
	        if(deviceID != null)
        		deviceID = deviceID.toUpperCase();
		 }
		 
		 return deviceID;
	 }
	 
	 /**
	  * Uses Java serialization and then Base64. Returns null if the object cannot be serialized,
	  * for example when it does not implement Serializable. Base64 output is ASCII, so new
	  * String() does not depend on the charset.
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
	  * Keeps only digits and dots, and adds a leading "-" only when the input starts with one. For
	  * example "-12.5 kg" gives "-12.5". "abc" gives "", while an empty string gives "0". A null
	  * input throws.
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
	    		if(orgString.startsWith("-"))
	    			strNumber = "-" + strNumber;
	    	}
	    	else
	    		strNumber = "0";
	    	
	    	return strNumber;
	    }
	 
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
					// columnNames must have at least as many entries as RecordData. Any exception,
					// including a shortfall here, is swallowed and no chooser is shown.
					for(int i=4;i<totalColumn;i++)  //the first four columns are skipped
					{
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
	 * Requests updates with 0 ms and 0 m thresholds on GPS if it is enabled, otherwise on the
	 * network provider. The anonymous listener keeps no reference, so each call adds a listener
	 * that cannot be removed.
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
	 * Lays files out as <base><ProfileName>/C<FLSD>/C<SLSD>/<Column>_<RS>_<RID>.dat. The base path
	 * is concatenated directly, so it must end with a separator. For example, with
	 * TotalImageColumns 4, Slice is 125. RID 1000 then gives SLSD 8 and FLSD 0, which is C0/C8.
	 */
	public static String getFilePath(String ProfileName,String ColumnName,int RS, int RID,int Destination,int TotalImageColumns)
	{
		String Path = "";	
		String logStr = "";
		try
		{
			logStr += "a";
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
			// Square brackets around the column name are removed, so "[Photo]" becomes "Photo". An
			// empty ColumnName throws here, and the method returns "".
			if(ColumnName.charAt(0)=='[')
			{
				logStr += "d";
				ColumnName = ColumnName.substring(1);
				ColumnName = ColumnName.substring(0, ColumnName.length()-1);
			}
			logStr += "e";
			Path = Path + ProfileName + File.separator;
			logStr += "f";
			// TotalImageColumns of 0 throws to the outer catch and yields "". A value above 500
			// makes Slice 0. The inner catch then leaves SLSD at 0, so every RID shares C0/C0.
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
				// Each first-level folder groups 500 consecutive second-level folders. For
				// example, SLSD 1234 goes under C2.
				FLSD = SLSD / 500;
			}
			catch(Exception Ex)
			{
				logStr += "k";
			}
			Path = Path +"C"+FLSD+File.separator+"C"+SLSD+File.separator;
			
			logStr += "l";
			File dirToMake = new File(Path);
		    // The result of mkdirs() is not checked, so the path is returned even if the folders
		    // could not be created.
		    dirToMake.mkdirs();
		    logStr += "m";
		    Path = Path + ColumnName  +"_"+RS+"_"+  RID+".dat";
		    logStr += "n";
		}
		catch(Exception Ex)
		{
			// logStr records each letter step passed, which shows how far the method got before
			// the exception.
			logHandler.getInstance().appendLogEntry("<CSU.GFP>"+logStr + "|" + Path + "|" + ProfileName + "|" + ColumnName + "|" + RS + "|" + RID + "|" + Destination + "|" + TotalImageColumns + "|"+Ex.toString());
			Path = "";
		}
		return Path;
	 
	}
	
	/**
	 * Must keep the same folder layout as getFilePath, rooted under Backup_Folder, so that backup
	 * and live paths line up.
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
	  * format selects one of: 0 latitude, 1 longitude, 2 both, 3 bearing, 4 report number, 5
	  * altitude, 6 accuracy, 7 vertical accuracy, 8 sensor direction. An unknown format, or any
	  * exception such as a missing location permission, returns "".
	  */
	 public static String getCurrentLocation(int format)
	    {        
	        String ReturnValue;
	        try
	        {        
	        	ReturnValue="";       
	            boolean tryForNetworkProvider = true;
	            LocationManager lm = (LocationManager)CellicaDatabase.contextForLog.getSystemService(Context.LOCATION_SERVICE);
	            switch (format)
	            {
                    case 0: //Latitude(Decimal)
                    {
	                	
	            		// The last GPS fix is preferred. The network provider is used when GPS is
	            		// disabled or has no cached fix. The result is "" if both are empty.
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
	                			// The GPS branch joins with "," and the network branch with ", ".
	                			// Callers that parse this value must accept both forms.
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
	                	// Bearing, altitude and accuracy are read only while GPS is enabled, and
	                	// return "" otherwise. A null network fix in the fallback throws, and the
	                	// method also returns "".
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
	                	// Formats 4 and 7 always return "0.0" and only write a log marker.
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
                    	ReturnValue = DirectionHandler.getSensorDirection();
                    }
                    break;
	                default:
	                	break;
	            }   
	        }
	        catch(Exception e)
	        {
	        	ReturnValue = "";
	        }
	        return ReturnValue;
	    }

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
	 * The first match in this order wins, so a class name containing two keys gets the earlier
	 * code. A null obj, or a name with no match, returns -1. Codes 7 are shared by radio buttons
	 * and NewGroupInfo.
	 */
	public static byte getControlType(Object obj)
	    {
	    	int CT = -1;
	    	try
	    	{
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
	    		CT = -1;
	    	}
	    	return (byte)CT;
	    }
	 

	 public static String getDesktopName()
	 {
		 String desktopName = "";
		    // For app type 1, the device id is used as the desktop name.
		    if(SyncSettings.getInstance().getAppType() == 1)
		    	desktopName = getDeviceID();
		    else
		    	desktopName = SyncSettings.getInstance().getDesktopName();
		    
		    return desktopName;
	 }

	private static SimpleDateFormat dateFormat;
	/**
	 * The formatter is created on first use and then reused. The "S" field is not zero-padded, so
	 * 45 ms prints as ":45".
	 */
	public static String getTimeString()
	{
		String timeStr;
		try
		{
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
	  * Runs back syncs until one transfers and no further back sync is pending, waiting 3 s
	  * between rounds. A failed transfer jumps to the catch.
	  */
	 public static boolean SendDataToDesktop(File appFileDirectory)
     {
         boolean FileTransferred = false;

         try
         {
        	 logHandler.getInstance().appendLogEntry("<BStart>" + getTimeString());
        	 
        	 SyncHandler.CreateOngoingBackSync(appFileDirectory);
        	 SyncChannel networkChannel = SyncChannel.getInstance();

        	 // The success text and message type 1 are set before syncing starts. Only the catch
        	 // changes the type, to 2.
        	 SyncSettings.getInstance().setMessageString("");        	
        	 SyncSettings.getInstance().setMessageString("Syncing Finished.");
        	 SyncSettings.getInstance().setBackSyncMessageType(1);
             while (true)
             {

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
             // The finally block releases again, so a successful run calls ReleaseOngoingBackSync
             // twice.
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
	 * Returns the 32-byte SHA-256 digest of the whole array. This is a one-way hash, not
	 * encryption. A null array throws.
	 */
	public static byte [] SHA256(byte [] dataToEncrypt) throws Exception
    {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(dataToEncrypt, 0, dataToEncrypt.length);
            byte [] encrypted = sha.digest();
            return encrypted;
    }

	/**
	 * Reads InputImage.bmp from the external storage root. Returns null if the file is missing or
	 * cannot be read.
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


	
}
