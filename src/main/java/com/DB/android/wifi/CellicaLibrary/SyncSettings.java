/*
 * Keeps the app's sync, display, security and device settings in one private SharedPreferences
 * file, reached through a single lazily created instance whose constructor needs
 * CellicaDatabase.contextForLog to be set. Most methods are paired getters and setters over fixed
 * keys or keys prefixed with a form or profile id. Each preference setter writes through the one
 * shared editor and commits at once. Two values live only in memory: the final sync message and a
 * five-line window of progress messages, which setSyncingInProgressFlag clears when a sync starts
 * and fills with a default when it ends. Structured values are stored as strings through
 * CSSUtilities serialization. Two static methods use multicast DNS on the Wi-Fi address to find an
 * advertised service and store its IP and port as the relay server.
 */
package com.DB.android.wifi.CellicaLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.DB.android.wifi.CellicaDatabase.CellicaDatabase;
import com.DB.android.wifi.CellicaDatabase.logHandler;
import com.DB.android.wifi.Common.AESHelper;
import com.DB.android.wifi.Common.JavaCompat;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class SyncSettings  {
	
	/**
	 * Lazily created single instance; getInstance creates it on first use, and getStartupForm
	 * refers to it directly rather than through this.
	 */
	private static SyncSettings syncSettings = null;
	/**
	 * Final sync message, held in memory only and never written to preferences; null means unset
	 * and is replaced with a default by getSyncMessage or when a sync ends.
	 */
	private String msg = "";
	/**
	 * Rolling window of recent progress lines; null until the first setCurrentSyncMessage, and
	 * reset to null when a sync starts.
	 */
	private Vector<String> current_msg;
	public SharedPreferences syncSettingsPreferences;
	/**
	 * One editor shared by every preference setter; each setter puts its value and calls commit
	 * straight away, so every write is synchronous and none waits for a batch.
	 */
	SharedPreferences.Editor editor;
	/**
	 * MODE_PRIVATE keeps the preferences file readable only by this app.
	 */
	int mode=Context.MODE_PRIVATE;
	/**
	 * CellicaDatabase.contextForLog must be set before the first getInstance; if opening the file
	 * throws, the error is logged and both preference fields stay null, so every later read or
	 * write fails.
	 */
	private SyncSettings(){
		
		try{
			syncSettingsPreferences = CellicaDatabase.contextForLog. getSharedPreferences("syncSettingsPreferences" , mode);
			editor = syncSettingsPreferences.edit();
		}catch(Exception e){
			logHandler.getInstance().appendLogEntry("<SSet.SS><>" + e.toString()) ;
		}
	}

	/**
	 * Creates the instance on the first call and returns the same one on every later call.
	 */
	public static SyncSettings getInstance(){
		if(syncSettings==null){
			syncSettings = new SyncSettings();
		}
		return syncSettings;
	}
	
	/**
	 * Reads per-column values stored as a semicolon list under "<profileID>_Currency". The result
	 * always has size entries, -1 wherever nothing was parsed; a missing token or a bad number
	 * ends parsing silently and keeps what was already read. Example: stored "2;0;" with size 3
	 * gives {2, 0, -1}.
	 */
	public int[] getCurrency(int profileID, int size) {
		String columnScales = syncSettingsPreferences.getString(profileID+"_Currency", "");
		int[] savedList = new int[size];
		Arrays.fill(savedList, -1);
		try{
			if(columnScales.length() == 0){
				//Set no selection format for all columns
			}else{
				StringTokenizer st = new StringTokenizer(columnScales,";");
				for (int i = 0; i < size; i++) {
					savedList[i] = Integer.parseInt(st.nextToken());
				}
			}
		}catch(Exception e){
		}
		return savedList;
	}
	
	/**
	 * Writes each value followed by a semicolon, so {2, 0} becomes "2;0;", the form getCurrency
	 * tokenizes; an empty array stores an empty string, which reads back as all -1.
	 */
	public void setCurrency(int profileID, int[] DecimalPlaces) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < DecimalPlaces.length; i++) {
			builder.append(DecimalPlaces[i]).append(";");
		}

		editor.putString(profileID+"_Currency", builder.toString());
		editor.commit();
	}
	
	/**
	 * Macro text is kept per form under "<formID>_MacroInfo"; getFormMacro returns an empty string
	 * when none was saved.
	 */
	public void setFormMacro(int formID, String macroInfo){
		editor.putString(formID+"_MacroInfo", macroInfo);
		editor.commit();
	}

	public String getFormMacro(int formID){
		String formMacros = syncSettingsPreferences.getString(formID+"_MacroInfo", "");
		return formMacros;
	}
	
	/**
	 * A failure while writing is logged instead of thrown.
	 */
	public void setRequestID(int requestid){
		try{
			editor.putInt("requestID", requestid);
			editor.commit();
		}catch(Exception e){
			logHandler.getInstance().appendLogEntry("<HCT.SRID>" + e.toString()) ;
		}
	}
	/**
	 * Returns -1 both when nothing is stored and when the read throws.
	 */
	public int getRequestID(){
		int i = -1;
		try{
			i = syncSettingsPreferences.getInt("requestID", -1);
		}catch(Exception e){
			logHandler.getInstance().appendLogEntry("<HCT.GRID>" + e.toString()) ;
		}
		return i ;
	}

	/**
	 * Returns the stored startup form only if it matches, ignoring case, the first column of some
	 * row from DBProfileHandler.getFormNames(); otherwise it clears the stored value and returns
	 * an empty string. If the lookup itself throws, the stored value is returned without being
	 * checked.
	 */
	public String getStartupForm(){
		String startupForm = "";
		try{
			startupForm =  syncSettingsPreferences.getString("StartupForm", "");
			if(startupForm.length()!= 0){ // Validate the startup form
				String[][] formNames = DBProfileHandler.getFormNames();
				for(int i=0; i < formNames.length ;i++){
					if(formNames[i][0].equalsIgnoreCase(startupForm)){
						return startupForm;
					}
				}
				startupForm = "";
				// Clearing the setting here means later calls skip the form lookup, because an
				// empty stored value is returned at once.
				syncSettings.setStartupForm("");
			}
		}catch(Exception e){
		}
		return startupForm;
	}

	public void setStartupForm(String StartupForm){
		editor.putString("StartupForm", StartupForm);
		editor.commit();
	}
	
	
	/**
	 * True when an IP is stored and the port is non-zero. The port defaults to 8585, so only a
	 * missing IP or an explicitly stored port of 0 makes this false.
	 */
	public boolean isIPandPortExists(){
		boolean flag = false;
		try{
			String ip = getRelayServerIP();
			int port = getRelayServerPort();
			
			if(ip == null){
				ip = "";
			}
			
			if(ip.length()!= 0 && port != 0){
				flag = true;
			}
		}catch(Exception e){
		}
		return flag;
	}
	
	/**
	 * Stored under the key spelled "ElaspedTime"; the getter returns 0 when unset.
	 */
	public void setElaspedTime(int val){
		editor.putInt("ElaspedTime",val);
		editor.commit();
	}
	
	public int getElaspedTime(){
		int elapsedTime =  syncSettingsPreferences.getInt("ElaspedTime", 0);
		return elapsedTime;
	}
	
	public String getRelayServerIP(){
		String relayServerIP =  syncSettingsPreferences.getString("RelayServerIP", "");
		return relayServerIP;
	}

	public void setRelayServerIP(String RelayServerIP){
		editor.putString("RelayServerIP",RelayServerIP);
		editor.commit();
	}
	
	/**
	 * Defaults to 8585 until setRelayServerPort or resolveIPandPort stores a port.
	 */
	public int getRelayServerPort(){
		int port = syncSettingsPreferences.getInt("RelayServerPort", 8585);
		return port;
	}
	
	public void setDontAskConfirmation(boolean val){
		editor.putBoolean("DontAskConfirmation", val);
		editor.commit();
	}
	public boolean getDontAskConfirmation(){
		boolean dontAsk = syncSettingsPreferences.getBoolean("DontAskConfirmation", false);

		return dontAsk;
	}
	
	
	public void setDesktopName(String DesktopName){
		editor.putString("DesktopName", DesktopName);
		editor.commit();
	}
	
	public String getDesktopName(){
		String desktopName = syncSettingsPreferences.getString("DesktopName", "");
		return desktopName;
	}
	
	public void setRelayServerPort(int RelayServerPort){
		editor.putInt("RelayServerPort",RelayServerPort);
		editor.commit();
	}

	public void setServiceID(int serviceid){
		editor.putInt("serviceID", serviceid);
		editor.commit();
	}
	
	/**
	 * Defaults to 1 when never set.
	 */
	public int getServiceID(){
		int serviceID = syncSettingsPreferences.getInt("serviceID", 1);
		return serviceID;
	}
	
	/**
	 * Serializes the map to a string through CSSUtilities.ObjectToString; any failure is swallowed
	 * and the previously stored list stays in place.
	 */
	public void setUserList(HashMap<String, UserInfo> list){
		try{
			editor.putString("UserList",CSSUtilities.ObjectToString(list));
			editor.commit();
		}catch(Exception e){
		}
	}
	
	/**
	 * Deserializes the stored list; returns null if reading or casting throws, and otherwise
	 * whatever StringToObject returns for the stored string.
	 */
	public HashMap<String, UserInfo> getUserList(){
		String userListJson = "";
		HashMap<String, UserInfo> map = null;
		try{
			userListJson = syncSettingsPreferences.getString("UserList", "");
			map = (HashMap<String, UserInfo>)CSSUtilities.StringToObject(userListJson);
		}catch(Exception e){
		}
		return map;
	}
	
	/**
	 * Keeps the given text as the final sync message; null becomes an empty string, which
	 * getSyncMessage later replaces with a default.
	 */
	public void setMessageString(String str){
		msg =str;
		if(msg == null){
			msg = "";
			return;
		}
		if(str.startsWith("Problem with network,") || str.startsWith("Please enter or")|| str.startsWith("IMEI/MEID/MAC Address of your") || 
				str.startsWith("Did you install Cellica") || str.startsWith("No space left")){
			msg = str;
		}
	}
	
	/**
	 * Acts only when the flag actually changes. Starting a sync clears both the final message and
	 * the progress window; ending one fills an empty final message with a default chosen by
	 * isSyncOneTime.
	 */
	public void setSyncingInProgressFlag(boolean isSyncing){
		if(getSyncingInProgressFlag() == isSyncing){
			//do nothing
		}else{
			editor.putBoolean("isSyncInProgress",isSyncing);
			editor.commit();
			
			// A new sync drops the messages of the previous one so they are not shown again.
			if(isSyncing){
				msg= null;
				current_msg = null;
			}
			
			if(!isSyncing){
				if(msg == null){
					msg = "";
				}
				if(msg.length() == 0){
					// isSyncOneTime resets its flag while reading, so only the first check after a
					// one-time sync reports "Syncing Finished."; a later empty message gets the
					// no-updates text. Example: flag true and msg empty at sync end gives "Syncing
					// Finished." with track type 0, and the flag is then false.
					if(isSyncOneTime()){
						msg = "Syncing Finished.";
						setTrackSyncMessageType(0);
					}else{
						msg = "No new updates available from desktop.";
					}
				}
			}
			
		}
	}
	
	/**
	 * Applies the same fallback as the end of a sync, at read time; once filled, msg keeps that
	 * text until it is set again, so repeated calls return the same string.
	 */
	public String getSyncMessage(){
		if(msg == null){
			msg = "";
		}

		if(msg.length() == 0){
			if(isSyncOneTime()){
				msg = "Syncing Finished.";
				setTrackSyncMessageType(0);
			}else{
				msg = "No new updates available from desktop.";
			}
		}
			
		return msg;
	}
	/**
	 * Persisted, so the flag survives a restart and stays true if the process ends while it is
	 * set.
	 */
	public boolean getSyncingInProgressFlag(){
		boolean syncing = syncSettingsPreferences.getBoolean("isSyncInProgress", false);
		return syncing;
	}
	
	public void setIntervalChangeStatus(boolean syncStatus){
		editor.putBoolean("intervalChangeStatus",syncStatus);
		editor.commit();
	}
	
	public boolean getIntervalChangeStatus(){
		boolean status = syncSettingsPreferences.getBoolean("intervalChangeStatus", false);
		return status;
	}
	
	public void setIsAppStartFlag(boolean isAppStart){
		editor.putBoolean("isAppStart",isAppStart);
		editor.commit();
	}
	
	/**
	 * Defaults to true, so a fresh install reads as an app start until false is stored.
	 */
	public boolean getIsAppStartFlag(){
		boolean isAppStart = syncSettingsPreferences.getBoolean("isAppStart", true);
		return isAppStart;
	}

	public void setDisplayMessagesFlag(boolean displayMessages){
		editor.putBoolean("DisplayMessagesFlag",displayMessages);
		editor.commit();
	}
	
	public boolean getDisplayMessagesFlag(){
		boolean displayMessages = syncSettingsPreferences.getBoolean("DisplayMessagesFlag", false);
		return displayMessages;
	}
	/**
	 * Uses the caller's string directly as the key, so it shares the key space with every other
	 * setting in this file; returns 0 when the key is missing.
	 */
	public void setRecordIDForProfile(String keyProfile,int recID){
		editor.putInt(keyProfile,recID);
		editor.commit();
	}
	
	public int getRecordIDForProfile(String keyProfile){
		int recordID = syncSettingsPreferences.getInt(keyProfile, 0);
		return recordID;
	}
	
	public void setRefreshFlag(boolean flag){
		editor.putBoolean("isRefreshFlag",flag);
		editor.commit();
	}
	
	public boolean getRefreshFlag(){
		boolean refresh = syncSettingsPreferences.getBoolean("isRefreshFlag", false);
		return refresh;
	}
	public void setAckRequestID(int requestID){
		editor.putInt("ackRequestID",requestID);
		editor.commit();
	}
	
	/**
	 * Returns -1 when no acknowledgement id has been stored.
	 */
	public int getAckRequestID(){
		int ackRequestID = syncSettingsPreferences.getInt("ackRequestID", -1);
		return ackRequestID;
	}
	
	public void setEncryptionFlag(int encryptionFlag){
		editor.putInt("EncryptionFlag",encryptionFlag);
		editor.commit();
	}
	
	/**
	 * Stored as int and narrowed to short, so values outside the short range wrap, e.g. 65537
	 * reads back as 1; defaults to 1.
	 */
	public short getEncryptionFlag(){
		int encryptionFlag = syncSettingsPreferences.getInt("EncryptionFlag", 1);
		return (short)encryptionFlag;
	}
	
	public void setCurrentProfileName(String profileName){
		editor.putString("currentProfile", profileName);
		editor.commit();
	}
	
	public String getCurrentProfileName(){
		String profileName = syncSettingsPreferences.getString("currentProfile", "");
		return profileName;
	}

	public void setCurrentProfileDest(int dest){
		editor.putInt("profileDest", dest);
		editor.commit();
	}
	
	public int getCurrentProfileDest(){
		int dest =  syncSettingsPreferences.getInt("profileDest", 0);
		return dest;
	}
	
	/**
	 * Shares the "<profileID>_NUMBERFORMATS" key with setNumberFormat and removeNumberFormat, so
	 * whichever writes last wins.
	 */
	public void setProfileColumnScale(int profileID, String columnScales) {
		editor.putString(profileID+"_NUMBERFORMATS", columnScales);
		editor.commit();
	}

	public String getProfileColumnScale(int profileID) {
		String columnScales = syncSettingsPreferences.getString(profileID+"_NUMBERFORMATS", "");
		return columnScales;
	}
	
	/**
	 * Same parsing as getCurrency but with no try block: a non-number or fewer than size tokens
	 * throws to the caller. Example: stored "1;3;" with size 2 gives {1, 3}; with size 3 it throws
	 * NoSuchElementException.
	 */
	public int[] getNumberFormat(int profileID, int size) {
		String columnScales = syncSettingsPreferences.getString(profileID+"_NUMBERFORMATS", "");
		int[] savedList = new int[size];
		Arrays.fill(savedList, -1);
		if(columnScales.length() == 0){
			//Set no selection format for all columns
		}else{
			StringTokenizer st = new StringTokenizer(columnScales,";");
			for (int i = 0; i < size; i++) {
				savedList[i] = Integer.parseInt(st.nextToken());
			}
		}
		return savedList;
	}
	
	public void setNumberFormat(int profileID, int[] DecimalPlaces) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < DecimalPlaces.length; i++) {
			builder.append(DecimalPlaces[i]).append(";");
		}
	
		editor.putString(profileID+"_NUMBERFORMATS", builder.toString());
		editor.commit();
	}
	
	/**
	 * Stores an empty string rather than removing the key; getNumberFormat reads that as all -1.
	 */
	public void removeNumberFormat(int profileId) {
		editor.putString(profileId+"_NUMBERFORMATS", "");
		editor.commit();
	}
	
	public void setSortOrder(int sortOrder){
		editor.putInt("SortOrder", sortOrder);
		editor.commit();
	}
	
	public int getSortOrder(){
		int sortOrder = syncSettingsPreferences.getInt("SortOrder", 0);
		return sortOrder;
	}
	
	public void setSyncMode(int mode){
		editor.putInt("syncMode",mode);
		editor.commit();
	}
	
	/**
	 * With no stored mode, falls back to getDefaultSyncMode, which is 0 until
	 * setDefaultSyncModeToManual writes 1.
	 */
	public int getSyncMode(){
		int syncMode = syncSettingsPreferences.getInt("syncMode",getDefaultSyncMode());
		return syncMode;
	}
	
	public void setRequestAppSettingFlag(int mode){
		editor.putInt("RequestAppSettings",mode);
		editor.commit();
	}
	
	/**
	 * Narrowed to short like getEncryptionFlag; defaults to 1.
	 */
	public short getRequestAppSettingFlag(){
		int requestAppSettingFlag = syncSettingsPreferences.getInt("RequestAppSettings", 1);
		return (short)requestAppSettingFlag;
		
	}
	
	public void setCurrentProfileID(int ID){
		editor.putInt("profileID", ID);
		editor.commit();
	}
	
	public int getCurrentProfileID(){
		int profileID =  syncSettingsPreferences.getInt("profileID", 0);
		return  profileID;
	}
	
	public void setRecordNumber (int recNumber){
		editor.putInt("recordNumber", recNumber);
		editor.commit();
	}
	
	public int getRecordNumber(){
		int recordNumber = syncSettingsPreferences.getInt("recordNumber", 0);
		return recordNumber;
	}
	
	public void setColumnNumber (int recNumber){
		editor.putInt("columnNumber", recNumber);
		editor.commit();
	}
	
	public int getColumnNumber(){
		int columnNumber = syncSettingsPreferences.getInt("columnNumber", 0);
		return columnNumber;
	}
	
	/**
	 * The short is widened to int for storage; getAppType returns it as an int, default 1.
	 */
	public void setAppType(short appType){
		editor.putInt("appType", appType);
		editor.commit();
	}
	
	public int getAppType(){
		int appType = syncSettingsPreferences.getInt("appType", 1) ;
		return appType;
	}
	
	public void setDeviceSource(int deviceSource){
		editor.putInt("deviceSource", deviceSource);
		editor.commit();
	}
	
	public int getDeviceSource(){
		int deviceSource = syncSettingsPreferences.getInt("deviceSource", 0) ;
		return deviceSource;
	}
	
	public void setPrevFlag(boolean flag){
		editor.putBoolean("prFlag", flag);
		editor.commit();
	}
	
	public boolean getPrevFlag(){
		boolean prevFlag = syncSettingsPreferences.getBoolean("prFlag", false) ;
		return prevFlag;
	}
	
	
	/**
	 * This class only stores and returns the count, 0 when unset; callers do the counting.
	 */
	public int getDBOpenFailCount(){
		int count = syncSettingsPreferences.getInt("DBOpenFailCount",0);
		return count ;
	}
	
	public void setDBOpenFailCount(int val){
		editor.putInt("DBOpenFailCount", val);
		editor.commit();
	}
	
	public void setAppMode(int app_mode){
		editor.putInt("getCellicaAppMode", app_mode);
		editor.commit();
	}
	
	/**
	 * Defaults to 4 when no mode is stored.
	 */
	public int getAppMode(){
		int appMode = syncSettingsPreferences.getInt("getCellicaAppMode", 4) ;
		return appMode;
	}
	
	public void setAppRegistered(boolean reg){
		editor.putBoolean("getCellicaAppRegistration", reg);
		editor.commit();
	}
	
	public int getImageQuality(){
		int quality = syncSettingsPreferences.getInt("ImageQuality",50) ;
		return quality;
	}
	
	public void setImageQuality(int quality){
		editor.putInt("ImageQuality", quality);
		editor.commit();
	}
	
	
	/**
	 * Defaults to true, so the app reads as registered until setAppRegistered(false) is stored.
	 */
	public boolean isAppRegistered(){
		boolean registered = syncSettingsPreferences.getBoolean("getCellicaAppRegistration", true) ;
		return registered;
	}
	
	public int getRecordView(){
		int recordView = syncSettingsPreferences.getInt("recordview", 1) ;
		return recordView;
	}
	
	public void setRecordView(int val){
		editor.putInt("recordview", val);
		editor.commit();
	}
	
	public int getHomeScreenView(){
		int homeScreenView= syncSettingsPreferences.getInt("homeScreenview",0);
		return homeScreenView;
	}
	
	public void setHomeScreenView(int val){
		editor.putInt("homeScreenview", val);
		editor.commit();
	}
	
	
	public int getDateFormat(){
		int dateFormat = syncSettingsPreferences.getInt("dateformat",1);
		return dateFormat;
	}
	
	public void setDateFormat(int val){
		editor.putInt("dateformat", val);
		editor.commit();
	}
	
	public int getTimeFormat(){
		int timeFormat = syncSettingsPreferences.getInt("timeformat",1);
		return timeFormat;
	}
	
	public void setTimeFormat(int val){
		editor.putInt("timeformat", val);
		editor.commit();
	}
	/**
	 * Defaults to 15 when unset.
	 */
	public int getAutoSyncInterval(){
		int interval= syncSettingsPreferences.getInt("syncInterval",15);
		return interval;
	}
	public void setAutoSyncInterval(int val){
		editor.putInt("syncInterval", val);
		editor.commit();
	}
	
	public void setIsNoDesktopFound(boolean isNoDeskTop){
		editor.putBoolean("isNoDesktop", isNoDeskTop);
		editor.commit();
	}
	
	public boolean getIsNoDesktopFound(){
		boolean isNoDesktop= syncSettingsPreferences.getBoolean("isNoDesktop",false);
		return isNoDesktop;
	}
	
	/**
	 * Appends a progress line and keeps only the five most recent: adding a sixth drops the
	 * oldest. Example: after lines a to f are added, the window holds b to f.
	 */
	public void setCurrentSyncMessage(String msg){

		if(current_msg == null){
			current_msg = new Vector<String>();
		}
		current_msg.add(msg);
		if(current_msg.size() == 6 ){
			current_msg.remove(0);
		}
	}
	
	public void setEmptyToCurrentSyncMessages(){
		current_msg = null;
	}
	
	/**
	 * Joins the window in order, each line followed by a newline, so lines a and b give "a\nb\n";
	 * returns an empty string when nothing is held.
	 */
	public String getCurrentSyncMessage(){
		
		if(current_msg!=null){
			String s = "";
			int size = current_msg.size();
			for(int i = 0; i < size; i++){
				s += current_msg.elementAt(i) + "\n";	
			}
			return s;
		}
		return "";
	}

	/**
	 * Returns a cached device identifier and looks one up on first use: first the telephony device
	 * id, then the Wi-Fi MAC address with separators removed and upper-cased. A found value is
	 * stored under "UDID" so later calls skip the lookup; when both sources fail it returns an
	 * empty string and stores nothing, so the next call tries again.
	 */
	public String getDeviceID(){
		// The text "try other way" marks a missing cached id; a missing key, an empty value or a
		// stored value equal to that text all lead to the lookup.
		String imei =  syncSettingsPreferences.getString("UDID", "try other way");
		if(imei == null){
			imei = "try other way";
		}else if(imei.length() == 0){
			imei = "try other way";
		}
		
		if(imei.equalsIgnoreCase("try other way")){
			imei = null;
			TelephonyManager mTelephonyMgr;
			try{
				mTelephonyMgr = (TelephonyManager) CellicaDatabase.contextForLog.getSystemService(Context.TELEPHONY_SERVICE);
				imei = mTelephonyMgr.getDeviceId();
			}catch(Exception e){
				logHandler.getInstance().appendLogEntry("CSSUtilities.getDeviceID() : " + e.toString());
				logHandler.getInstance().appendLogEntry("Device IMEI/MEID Not Present");
			}
			// A null result or a literal "null" string from the telephony service both count as no
			// id, so the MAC fallback is tried.
			if(imei == null){
				imei = "";
			}else if(imei.equalsIgnoreCase("null")){
				imei = "";
			}
			if(imei.length()==0){
				try{
					WifiManager wm = (WifiManager) CellicaDatabase.contextForLog.getSystemService(Context.WIFI_SERVICE);
				    String mac = wm.getConnectionInfo().getMacAddress();
				    if(mac != null){
				    	// Example: "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF"; dashes and dots are
				    	// stripped the same way.
				    	mac = mac.replaceAll(":", "");
				    	mac = mac.replaceAll("-", "");
				    	mac = mac.replace(".", "");
				    	mac  = mac.toUpperCase();
				    	imei  = mac;
				    	editor.putString("UDID",imei);
				    	editor.commit();
				    }
			    	else{
			    		logHandler.getInstance().appendLogEntry("<123>Device MAC Address Not Present");
			    	}
				}catch(Exception e){
					logHandler.getInstance().appendLogEntry("CSSUtilities.getDeviceID() : " + e.toString());
					logHandler.getInstance().appendLogEntry("Unable to get MAC Address");
				}
			}else{
				editor.putString("UDID",imei);
				editor.commit();
			}
		}
		return imei;
	}
	
	/**
	 * Salt and initial vector are stored exactly as given, with no processing here; each reads
	 * back as an empty string when unset.
	 */
	public void setRandomSalt(String RandomSalt){
		editor.putString("RandomSalt",RandomSalt);
		editor.commit();
	}
	public String getRandomSalt(){
		String RandomSalt  = syncSettingsPreferences.getString("RandomSalt", "");
		return RandomSalt;
	}
	
	public void setInitialVector(String InitialVector){
		editor.putString("InitialVector",InitialVector);
		editor.commit();
	}
	public String getInitialVector(){
		String InitialVector  = syncSettingsPreferences.getString("InitialVector", "");
		return InitialVector;
	}
	/**
	 * Narrowed from int to short on read; 0 when unset.
	 */
	public short getStartIndex(){
		short startIndex  = (short)syncSettingsPreferences.getInt("StartIndex",0);
		return startIndex;
	}
	
	public void setStartIndex(int StartIndex){
		editor.putInt("StartIndex",StartIndex);
		editor.commit();
	}
	
	/**
	 * Writes the "DatabaseDecryptionFlag" key that isDBEncrypted reads, which is separate from the
	 * "DatabaseSecurity" key.
	 */
	public void setDatabaseEncryptFlag(boolean flag){
		editor.putBoolean("DatabaseDecryptionFlag", flag);
		editor.commit();
	}

	public boolean isDBEncrypted(){
		boolean encrypted = syncSettingsPreferences.getBoolean("DatabaseDecryptionFlag", false);
		return encrypted;
	}
	
	/**
	 * Making True When User will enabled the Database Security From Settings
	 * @param flag
	 */
	public void enableDatabaseSecurity(boolean flag){
		editor.putBoolean("DatabaseSecurity", flag);
		editor.commit();
	}

	
	/**
	 * Checking Whether Encryption enabled for database or not by read this value from app settings
	 * @return
	 */
	public boolean isDatabaseSecurityEnabled(){
		boolean enabled = syncSettingsPreferences.getBoolean("DatabaseSecurity", false);
		return enabled;
	}
	
	/**
	 * Stored as given in the preferences file, while the push credentials below go through
	 * AESHelper.
	 */
	public void setUserPassword(String pwd){
		editor.putString("UserPassword", pwd);
		editor.commit();
	}
	
	public String getUserPassword(){
		String pwd =  syncSettingsPreferences.getString("UserPassword", "");
		return pwd;
	}
	
	public void setCompressDatabase(boolean flag){
		editor.putBoolean("CompressDatabase", flag);
		editor.commit();
	}
	
	public boolean isCompressDatabase(){
		boolean compress = syncSettingsPreferences.getBoolean("CompressDatabase", false) ;
		return compress;
	}
	
	/**
	 * The Samba connection fields are stored as given, and each reads back as an empty string when
	 * unset.
	 */
	public void setSambaPassword(String pwd){
		editor.putString("SambaPassword", pwd);
		editor.commit();
	}
	
	public String getSambaPassword(){
		String pwd =  syncSettingsPreferences.getString("SambaPassword", "");
		return pwd;
	}
	public void setSambaIP(String ip){
		editor.putString("SambaIP", ip);
		editor.commit();
	}
	
	public String getSambaIP(){
		String ip =  syncSettingsPreferences.getString("SambaIP", "");
		return ip;
	}

	public void setSambaUsername(String username){
		editor.putString("SambaUsername", username);
		editor.commit();
	}
	
	public String getSambaUsername(){
		String username =  syncSettingsPreferences.getString("SambaUsername", "");
		return username;
	}
	public void setSambaDomain(String domain){
		editor.putString("SambaDomain", domain);
		editor.commit();
	}
	
	public String getSambaDomain(){
		String domain =  syncSettingsPreferences.getString("SambaDomain", "");
		return domain;
	}
	
	/**
	 * Defaults to 2 when unset.
	 */
	public int getSearchSettings(){
		int searchSettings = syncSettingsPreferences.getInt("SearchSettings", 2);
		return  searchSettings ;
	}
	
	public void setSearchSettings(int val){
		editor.putInt("SearchSettings", val);
		editor.commit();
	}
	
	public int getMessageServiceSetting(){
		int messageServiceSetting = syncSettingsPreferences.getInt("MessageServiceSetting", 0);
		return  messageServiceSetting ;
	}
	
	public void setMessageServiceSetting(int val){
		editor.putInt("MessageServiceSetting", val);
		editor.commit();
	}
	
	/**
	 * Looks up services of CSSUtilities.getServiceType() by multicast DNS on the Wi-Fi address and
	 * stores the first match's IP and port as the relay server. Returns at once when
	 * CSSUtilities.isBonjourSupported() is false; every failure is logged or swallowed and leaves
	 * the stored values unchanged.
	 */
	public static void resolveIPandPort(){
		if(!CSSUtilities.isBonjourSupported()){
			return ;
		}
		// Locks on the class, as getServiceInfoList does, so only one discovery at a time holds
		// the multicast lock and a JmDNS instance.
		synchronized (SyncSettings.class) {
			String service_type = CSSUtilities.getServiceType();
			JmDNS jmdns = null;
			WifiManager.MulticastLock lock = null;
			boolean flag = false;
			InetAddress addr = null;
			try{
				WifiManager wifi = (WifiManager)CellicaDatabase.contextForLog.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiinfo = wifi.getConnectionInfo();
				// An address of 0 means no Wi-Fi address; then no lock is taken and no discovery
				// runs.
				int intaddr = wifiinfo.getIpAddress();
				
				if(intaddr !=0){
					// The address is stored with its first octet in the lowest byte
					byte[] byteaddr = {(byte)(intaddr & 0xff), (byte)(intaddr >> 8 & 0xff),
							(byte)(intaddr >> 16 & 0xff), (byte)(intaddr >> 24 & 0xff)};
					// Example: intaddr 0x0101A8C0 gives the bytes C0, A8, 01, 01, that is
					// 192.168.1.1.
					addr = InetAddress.getByAddress(byteaddr);
					
					// Android drops incoming multicast packets unless a multicast lock is held;
					// this one is released in the inner finally after the lookup.
					lock = wifi.createMulticastLock("CellicaDBWiFi");
					lock.setReferenceCounted(true);
					lock.acquire();
					flag = true;
				}
			}catch(Exception e){
				logHandler.getInstance().appendLogEntry("SH.RUN #1 " + e.toString());
			}finally{
				// Discovery runs inside the finally block, but only when the address and lock were
				// both obtained, which flag records.
				if(flag){
					try{
						jmdns = JmDNS.create(addr, CellicaDatabase.app_name);
						ServiceInfo[] info_app = jmdns.list(service_type);
						// Only the first listed service is used, and only if its type equals the
						// requested one ignoring case.
						if(info_app != null && info_app.length > 0 && info_app[0].getType().equalsIgnoreCase(service_type)){
							String str = info_app[0].getName();
							logHandler.getInstance().appendLogEntry("Bonjour Response : " + str);
							String[] str1;
							StringTokenizer tokenizer = new StringTokenizer(str, ":"); 
							String ip = tokenizer.nextToken();
							String pass = tokenizer.nextToken();
							String port = tokenizer.nextToken();
							str1 = new String[3];
							str1[0] = ip;
							str1[1] = pass;
							str1[2] = port;
							
							SyncSettings.getInstance().setRelayServerIP(str1[0]);
							SyncSettings.getInstance().setRelayServerPort(Integer.parseInt(str1[2]));
						}
					}catch(Exception e){
					}finally{
						// Releasing the lock and closing JmDNS happen even when the lookup throws.
						if(lock != null){
							lock.release();
						}
						if(jmdns != null){
							try {
								jmdns.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Same discovery as resolveIPandPort, but returns every listed service and stores nothing; the
	 * list is empty when discovery is unsupported, no Wi-Fi address exists, or the lookup fails.
	 */
	public static ArrayList<ServiceInfo> getServiceInfoList(){
		ArrayList<ServiceInfo> list = new ArrayList<ServiceInfo>();
		if(!CSSUtilities.isBonjourSupported()){
			return list;
		}
		synchronized (SyncSettings.class) {
			String service_type = CSSUtilities.getServiceType();
			JmDNS jmdns = null;
			WifiManager.MulticastLock lock = null;
			boolean flag = false;
			InetAddress addr = null;
			try{
				WifiManager wifi = (WifiManager) CellicaDatabase.contextForLog.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiinfo = wifi.getConnectionInfo();
				int intaddr = wifiinfo.getIpAddress();

				if (intaddr != 0) {
					// The address is stored with its first octet in the lowest byte
					byte[] byteaddr = {(byte)(intaddr & 0xff), (byte)(intaddr >> 8 & 0xff),
							(byte)(intaddr >> 16 & 0xff), (byte)(intaddr >> 24 & 0xff)};
					addr = InetAddress.getByAddress(byteaddr);

					lock = wifi.createMulticastLock("CellicaDBWiFi");
					lock.setReferenceCounted(true);
					lock.acquire();
					flag = true;
				}

			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry("SH.RUN #1 "+ e.toString());
			} finally {
				if (flag) {
					try {
						jmdns = JmDNS.create(addr, CellicaDatabase.app_name);
						ServiceInfo[] info_app = jmdns.list(service_type);
						
						// If list returns null, the loop throws, the catch swallows it, and the
						// returned list stays empty.
						for(ServiceInfo serviceInfo : info_app){
							list.add(serviceInfo);
						}
						
					} catch (Exception e) {
					} finally {
						if (lock != null) {
							lock.release();
						}
						if (jmdns != null) {
							try {
								jmdns.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
		}
		return list;
	}

	//search using QRCode
	public void setSearchUsingQRCode(boolean isSearchUsingQRCode) {
		editor.putBoolean("SearchUsingQRCode", isSearchUsingQRCode);
		editor.commit();
	}

	public boolean getSearchUsingQRCode() {
		boolean isSearchUsingQRCode = syncSettingsPreferences.getBoolean(
				"SearchUsingQRCode", false);
		return isSearchUsingQRCode;
	}

	public void setFitToScreen(boolean isFitToScreen) {
		editor.putBoolean("FitToScreen", isFitToScreen);
		editor.commit();
	}

	public boolean getFitToScreen() {
		boolean isFitToScreen = syncSettingsPreferences.getBoolean("FitToScreen",
				false);
		return isFitToScreen;
	}
	
	/**
	 * The "StForm" key is separate from "StartupForm" and, unlike getStartupForm, is never checked
	 * against the form names.
	 */
	public String getStForm(){
		String stForm =  syncSettingsPreferences.getString("StForm", "");
		return stForm;
	}
	public void setStForm(String StartupForm){
		editor.putString("StForm", StartupForm);
		editor.commit();
	}
	
	/**
	 * Reads the "setFirstTimeOpen" entry.
	 */
	public String getFirstTimeOpen(){
		String firstTimeOpen =  syncSettingsPreferences.getString("setFirstTimeOpen", "");
		return firstTimeOpen;
	}
	/**
	 * Writes the "setFirstTimeOpen" entry.
	 */
	public void setFirstTimeOpen(String firstTimeOpen){
		editor.putString("setFirstTimeOpen", firstTimeOpen);
		editor.commit();
	}
	
	/**
	 * Help text is kept per form under "<formID>_HelpInfo"; empty when unset.
	 */
	public String gethelpInfo(int formID){
		String helpInfo =  syncSettingsPreferences.getString(formID+"_HelpInfo", "");
		return helpInfo ;
	}
	public void sethelpInfo(int formID, String helpInfo){
		editor.putString(formID+"_HelpInfo", helpInfo);
		editor.commit();
	}
	
	
	/**
	 * Stored and returned as given; empty when unset.
	 */
	public String getSyncSpecificProfileInfo(){
		String syncSpecificProfileInfo =  syncSettingsPreferences.getString("SyncSpecificProfileInfo", "");
		return syncSpecificProfileInfo;
	}
	public void setSyncSpecificProfileInfo(String syncSpecificProfileInfo){
		editor.putString("SyncSpecificProfileInfo", syncSpecificProfileInfo);
		editor.commit();
	}
	
	/**
	 * Set the form sync mode
	 * @param syncMode
	 */
	public void setFormSyncMode(int syncMode){
		// A failure while writing is logged instead of thrown.
		try{
			editor.putInt("FormSyncMode", syncMode);
			editor.commit();
		}catch(Exception e){
			logHandler.getInstance().appendLogEntry("<HCT.SFSM>" + e.toString()) ;
		}
	}
	
	/**
	 * Get the current form sync mode
	 * @return
	 */
	public int getFormSyncMode(){
		// Returns 0 both when unset and when the read throws, which is logged.
		int i = 0;
		try{
			i = syncSettingsPreferences.getInt("FormSyncMode", 0);
		}catch(Exception e){
			logHandler.getInstance().appendLogEntry("<HCT.GFSM>" + e.toString()) ;
		}
		return i ;
	}
	
	/**
	 * Type 0 writes the gallery key and any other value writes the camera key, while
	 * getImageRotation reads the camera key only for type 1. Errors are logged.
	 */
	public void setImageRotation(int type, int angle){
		try{
			if(type == 0){
				editor.putInt("GallaryImageRotation", angle);
			}else{
				editor.putInt("CameraImageRotation", angle);
			}
			editor.commit();
		}catch(Exception e){
			logHandler.getInstance().appendLogEntry("<HCT.SIR>" + e.toString()) ;
		}
	}
	
	/**
	 * Returns 0 for an unset key and for any type other than 0 or 1.
	 */
	public int getImageRotation(int type){
		int i = 0;
		try{
			if(type == 0){
				i = syncSettingsPreferences.getInt("GallaryImageRotation", 0) ;
			}else if(type == 1){
				i = syncSettingsPreferences.getInt("CameraImageRotation", 0) ;
			}
		}catch(Exception e){
			logHandler.getInstance().appendLogEntry("<HCT.GIR>" + e.toString()) ;
		}
		return i ;
	}
	
	
	/**
	 * Replaces the whole stored list with the ids, each followed by a semicolon, e.g. [3, 7]
	 * becomes "3;7;"; an empty vector stores an empty string.
	 */
	public void addInvisibleFormIds(Vector<Integer> vector4Id){
		try{
			String strId = "";
			for (Integer _Id : vector4Id) {
				strId += _Id+";";
			}
			editor.putString("InvisibleFormId", strId);
			editor.commit();
		}catch(Exception e){
			logHandler.getInstance().appendLogEntry("<SSetting.aInVFrmId>" + e.toString()) ;
		}
	}
		
	/**
	 * Reads, appends and rewrites the list; an id that is already present is added again, so it
	 * then appears twice.
	 */
	public void addInvisibleFormId(int _Id){
		try{
			Vector<Integer> vector4Id = getInvisibleIds();
			vector4Id.add(_Id);
			addInvisibleFormIds(vector4Id);
		}catch(Exception e){
			logHandler.getInstance().appendLogEntry("<SSetting.aInVFrmId1>" + e.toString()) ;
		}
	}
	
	/**
	 * Removes one occurrence only, so after a double add the id stays listed once.
	 */
	public void removeInvisibleFormId(int _Id){
		try{
			Vector<Integer> vector4Id = getInvisibleIds();
			if(vector4Id.contains(_Id)){
				// The cast selects Vector.remove(Object); without it the int would be taken as an
				// index.
				vector4Id.remove((Integer)_Id);
			}
			addInvisibleFormIds(vector4Id);
		}catch(Exception e){
			logHandler.getInstance().appendLogEntry("<SSetting.rInVFrmId>" + e.toString()) ;
		}
	}

	public void removeAllInvisibleFormId(){
		try{
			editor.putString("InvisibleFormId", "");
			editor.commit();
		}catch(Exception e){
			logHandler.getInstance().appendLogEntry("<SSetting.rInVFrmId>" + e.toString()) ;
		}
		
	}
	/**
	 * Parses the semicolon list back into ids; a token that is not a number stops parsing, the
	 * error is logged, and the ids read before it are returned.
	 */
	public Vector<Integer> getInvisibleIds(){
		Vector<Integer> vector4Id = new Vector<Integer>();
		try{
			
			String strId =syncSettingsPreferences.getString("InvisibleFormId", "");
			StringTokenizer strTokens = new StringTokenizer(strId, ";");
			while (strTokens.hasMoreTokens()) {
				vector4Id.add(Integer.parseInt(strTokens.nextToken()));
			}			
		}catch(Exception e){
			logHandler.getInstance().appendLogEntry("<SSetting.gInVFrmId>" + e.toString()) ;
		}
		return vector4Id;		
	}
	
	public void setInstantBarCodeSearch(boolean isCheck){
		editor.putBoolean("InstantBarCodeSearch", isCheck);
		editor.commit();
	}
	
	public boolean getInstantBarCodeSearch(){
		boolean isCheck = syncSettingsPreferences.getBoolean("InstantBarCodeSearch", false);
		return isCheck;
	}
	
	/*For Back syncing messages type*/
	public void setBackSyncMessageType(int value){
		editor.putInt("SyncMessageExtraType", value);
		editor.commit();
	}
	
	public int getBackSyncMessageType(){
		// Defaults to 0 when unset.
		int value = syncSettingsPreferences.getInt("SyncMessageExtraType",0);
		return value;
	}
	
	/*Track sync message type*/
	public void setTrackSyncMessageType(int intData) {
		// setSyncingInProgressFlag and getSyncMessage write 0 here after a one-time sync finishes.
		editor.putInt("TrackSyncMessageType", intData);
		editor.commit();
	}
	
	/**
	 * Get Sync Message type.
	 * @return
	 */
	public int getTrackSyncMessageType() {
		int intData = syncSettingsPreferences.getInt("TrackSyncMessageType", 0);
		return intData ;
	}
	
	
	/**
	 * The key is the form id followed by the suffix from getStoreId, e.g. form 7 with store 1
	 * gives "7_ExtraFormInfo".
	 */
	public void setInfo(int formId ,int storeId ,String strInfo){
		editor.putString(formId+getStoreId(storeId), strInfo);
		editor.commit();
	}
	
	public String getInfo(int formId ,int storeId ){
		String strInfo = syncSettingsPreferences.getString(formId+getStoreId(storeId), "");
		return strInfo;
	}
	
	/**
	 * Index 0 and 1 pick their own suffix; any larger index falls back to "_ExtraData", and a
	 * negative index passes the bound check and throws ArrayIndexOutOfBoundsException.
	 */
	public String getStoreId(int storeId){
		String[] strId ={"_ExtraData","_ExtraFormInfo"};
		return ((storeId < strId.length) ?strId[storeId]:strId[0]);
	}
	
	/**
	 * Stores the string as given under the key the array form uses, so it must already be
	 * semicolon-separated for getCurrency to parse it.
	 */
	public void setCurrency(int profileID, String DecimalPlaces){
		editor.putString(profileID+"_Currency", DecimalPlaces);
		editor.commit();
	}
	
	public void setSyncOneTime(boolean isSync){
		editor.putBoolean("IsSyncOneTime", isSync);
		editor.commit();
	}
	
	/**
	 * Reading consumes the flag: it is reset to false before returning, so a second call returns
	 * false. getSyncMessage and setSyncingInProgressFlag rely on this.
	 */
	public boolean isSyncOneTime(){
		boolean isSync = syncSettingsPreferences.getBoolean("IsSyncOneTime", false);
		setSyncOneTime(false);
		return isSync;
	}
	
	public void setGridRefresh(boolean isRefresh){
		editor.putBoolean("IsGridRefresh",isRefresh);
		editor.commit();
	}
	
	public boolean isGridRefresh(){
		boolean isRefresh = syncSettingsPreferences.getBoolean("IsGridRefresh", false); 
		return isRefresh;	
	}
	
	public void setInstantSync(boolean isInstantSync){
		editor.putBoolean("isInstantSync", isInstantSync);
		editor.commit();
	}
	
	/**
	 * Defaults to true when unset.
	 */
	public boolean isInstantSync(){
		return syncSettingsPreferences.getBoolean("isInstantSync", true);
	}
	
	/**
	 * True only in sync mode 0 with instant sync on; with nothing stored it is true, since both
	 * defaults meet the condition.
	 */
	public boolean isSyncRecord(){
		boolean isFlag = false;
		if(getSyncMode() == 0){
			isFlag = syncSettingsPreferences.getBoolean("isInstantSync", true);
		}
		return isFlag;		
	}
	
	public boolean isAllowPushMessage(){
		return syncSettingsPreferences.getBoolean("isAllowPushMessage", false);
	}
	
	public void setAllowPushMessage(boolean isAllow){
		editor.putBoolean("isAllowPushMessage", isAllow);
		editor.commit();
	}
	
	public int getSyncAuthenticationMode(){
		return syncSettingsPreferences.getInt("AuthenticationMode", 0);
	}
	
	public void setSyncAuthenticationMode(int AuthenticationMode){
		editor.putInt("AuthenticationMode", AuthenticationMode);
		editor.commit();
	}
	
	public void setSyncAllowAfterMacro(boolean isAllow){
		editor.putBoolean("SyncAllowAfterMacro", isAllow);
		editor.commit();
	}
	/**
	 * Needs isSyncRecord to be true as well, so outside sync mode 0 this is always false.
	 */
	public boolean isSyncAllowAfterMacro(){
		boolean isFlag = false;
		if(isSyncRecord()){
			isFlag = syncSettingsPreferences.getBoolean("SyncAllowAfterMacro", false);	
		}
		return isFlag;
	}

	public void setGpsOffAtBackground(boolean isOffAtBackGround){
		editor.putBoolean("GpsOffAtBackground",isOffAtBackGround);
		editor.commit();
	}
	
	public boolean isGpsOffAtBackground(){
		return syncSettingsPreferences.getBoolean("GpsOffAtBackground",false);
	}
	
	public void setBackSyncingFromMacro(boolean isBackSyncingFromMacro){
		editor.putBoolean("isBackSyncingFromMacro", isBackSyncingFromMacro);
		editor.commit();
	}
	public boolean isBackSyncingFromMacro(){
		return syncSettingsPreferences.getBoolean("isBackSyncingFromMacro", false);
	}
	public void setDesktopSyncVersion(int desktopSyncVersion){
		editor.putInt("DesktopSyncVersion", desktopSyncVersion);
		editor.commit();
	}
	
	public int getDesktopSyncVersion(){
		// Returns 0 until a version is stored.
		return syncSettingsPreferences.getInt("DesktopSyncVersion", 0);
	}
	
	/**
	 * Serialized per form under "<formID>_AdvanceSearchInfo"; removeAdvanceSearchInfo stores an
	 * empty string in its place.
	 */
	public void setAdvanceSearchInfo(int formID,AdvanceSearchInfo advSrchIfo ){
		
		String strSrchInfo =  CSSUtilities.ObjectToString(advSrchIfo);		
		editor.putString(formID+"_AdvanceSearchInfo" , strSrchInfo);
		editor.commit();
		
	}
	/**
	 * No try block: whatever StringToObject returns or throws for the stored string reaches the
	 * caller.
	 */
	public AdvanceSearchInfo getAdvanceSearchInfo(int formID){
		
		String strSrchInfo = syncSettingsPreferences.getString(formID+"_AdvanceSearchInfo", "");
		AdvanceSearchInfo advSInfo = (AdvanceSearchInfo)CSSUtilities.StringToObject(strSrchInfo);	
				
		return advSInfo;
		
	}
	
	public void removeAdvanceSearchInfo(int formID){
		
		editor.putString(formID+"_AdvanceSearchInfo" , "");
		editor.commit();
		
	}
	
	/**
	 * One object is kept for the whole app under "PreferenceSettingInfo", and a new save replaces
	 * it.
	 */
	public void setPreferenceSettingsInfo(PreferenceSettingInfo prefSettingsInfo ){
		
		String strPrefSettingsInfo =  CSSUtilities.ObjectToString(prefSettingsInfo);		
		editor.putString("PreferenceSettingInfo" , strPrefSettingsInfo);
		editor.commit();
		
	}
	public PreferenceSettingInfo  getPreferenceSettingsInfo(){
		
		String strPrefSettingsInfo = syncSettingsPreferences.getString("PreferenceSettingInfo", "");
		PreferenceSettingInfo prefSettingsInfo = (PreferenceSettingInfo)CSSUtilities.StringToObject(strPrefSettingsInfo);	
				
		return prefSettingsInfo;
		
	}
	public void removePreferenceSettingsInfo(){
		
		editor.putString("PreferenceSettingInfo","");
		editor.commit();
		
	}
	
	public void setRefreshAutoNumber(boolean isRefresh){
		editor.putBoolean("IsRefreshAutoNumber", isRefresh);
		editor.commit();
	}
	
	public boolean isRefreshAutoNumber(){
		boolean isRefresh = syncSettingsPreferences.getBoolean("IsRefreshAutoNumber", false);
		return isRefresh;
	}
	
	public void setPreferencePassword(String prefPassword){
		editor.putString("PreferencePassword", prefPassword);
		editor.commit();
	}

	public String getPreferencePassword(){
		return syncSettingsPreferences.getString("PreferencePassword", "");
	}
	
	/**
	 * Save the preference view type like List, Tab and Routes view in preference settings
	 * @param nViewType
	 */
	public void setPreferenceView(int nViewType){
		editor.putInt("PreferenceView", nViewType);
		editor.commit();
	}
	
	/**
	 * Get the preference view type like List, Tab and Routes view in preference settings
	 */
	public int getPreferenceView(){
		// Defaults to 2 when unset.
		return syncSettingsPreferences.getInt("PreferenceView", 2);
	}
	
	public void setGridSortInfo(StoreGridSort storeGridSort ){
		
		String strPrefSettingsInfo =  CSSUtilities.ObjectToString(storeGridSort);		
		editor.putString("GridSortSetting" , strPrefSettingsInfo);
		editor.commit();
		
	}
	/**
	 * Never returns null: when StringToObject gives null, a new StoreGridSort is returned instead.
	 */
	public StoreGridSort  getGridSortInfo(){
		
		String strPrefSettingsInfo = syncSettingsPreferences.getString("GridSortSetting", "");
		StoreGridSort storeGridSort = (StoreGridSort)CSSUtilities.StringToObject(strPrefSettingsInfo);	
		
		if(storeGridSort == null){
			storeGridSort = new StoreGridSort();
		}
				
		return storeGridSort;
		
	}
	public void removeGridSort(){
		
		editor.putString("GridSortSetting","");
		editor.commit();
		
	}
	/**
	 * Loads the stored sort, removes the entry for id from formGridSort and saves it back; when
	 * nothing is stored, or any step throws, the setting stays as it was.
	 */
	public void removeFormSortById(int id){
		
		try{
			String strPrefSettingsInfo = syncSettingsPreferences.getString("GridSortSetting", "");
			StoreGridSort storeGridSort = (StoreGridSort)CSSUtilities.StringToObject(strPrefSettingsInfo);	
			if(storeGridSort !=  null){
				storeGridSort.formGridSort.remove(Integer.valueOf(id));
				setGridSortInfo(storeGridSort);
			}
		}catch(Exception e){
			
		}
		
	}
	
	/**
	 * A counter of 1 or more also clears the resync flag, so getReSyncCounter then returns 2
	 * whatever was stored. Example: setting 3 reads back as 2; setting 0 keeps the flag, and if it
	 * is true the read gives 0.
	 */
	public void setReSyncCounter(int _counter){
		if(_counter >= 1){
			setIsResyncDevice(false);
		}
		editor.putInt("ResyncCounter", _counter);
		editor.commit();
	}
	
	public int getReSyncCounter(){
		// Returns the stored counter only while isResyncDevice is true; otherwise 2, which is also
		// the default for a missing key.
		return ((isResyncDevice())?syncSettingsPreferences.getInt("ResyncCounter", 2):2);
	}
	
	public void setIsResyncDevice(boolean _isResyncDevice){
		editor.putBoolean("IsReSyncDevice", _isResyncDevice);
		editor.commit();
	}
	
	public boolean isResyncDevice(){
		return syncSettingsPreferences.getBoolean("IsReSyncDevice", false);
	}
	
	/**
	 * @return get default value for sync mode and if returning value is 1 then Sync mode is Manual and if 0 then Auto mode
	 */
	public int getDefaultSyncMode(){
		int defaultValue = syncSettingsPreferences.getInt("DefaultSyncMode", 0);
		return defaultValue;
	}
	
	/**
	 * Save the Default Sync Mode as Manual and stop the auto sync alarm
	 */
	public void setDefaultSyncModeToManual(){
		// Writes both the default and the current sync mode, then stops the auto sync alarm
		// through CSSUtilities, so auto syncing ends at once and later reads of the mode stay
		// manual.
		editor.putInt("DefaultSyncMode", 1);
		editor.commit();
		
		setSyncMode(1);
		CSSUtilities.stopAutoSyncAlarm();
		
	}
	
	public int getMinimumDeviceSyncVersion(){
		int minimumSyncVersion = syncSettingsPreferences.getInt("MinimumDeviceSyncVersion", 0);
		return minimumSyncVersion ;
		
	}
	
	public boolean isUpgradeRequired(){
		boolean isUpgradeRequired = syncSettingsPreferences.getBoolean("IsUpgradeRequired", false);
		// Needs both the stored flag and a minimum version above 3. Example: (true, 3) gives false
		// and (true, 4) gives true.
		return isUpgradeRequired && getMinimumDeviceSyncVersion()> 3;
	}
	
	public void setMinimumDeviceSyncVersion(boolean isUpgradeRequired ,int minimumSyncVersion){
		// Both values go out in a single commit.
		editor.putInt("MinimumDeviceSyncVersion", minimumSyncVersion);
		editor.putBoolean("IsUpgradeRequired", isUpgradeRequired);
		editor.commit();
		
	}
	
	/**
	 * Make sync to disable on click on yes button to the User will not able to open another Cellica Application
	 * @param isSyncDisable
	 */
	public void setSyncDisableApplication(boolean isSyncDisable){
		editor.putBoolean("SyncDisableApplication", isSyncDisable);
		editor.commit();
	}
	
	/**
	 * Getting value that the sync is to disable on click on yes button to the User will not able to open another Cellica Application
	 */
	public boolean isSyncDisableApplication(){
		return syncSettingsPreferences.getBoolean("SyncDisableApplication", false);
	}
	
	/**
	 * Save Ack Message Object
	 * @param objAckMessage
	 */
	public void setAckMessage(AckErrorMessage objAckMessage){
		// Only one acknowledgement is kept; saving a new one replaces the old.
		String strObj = CSSUtilities.ObjectToString(objAckMessage);
		editor.putString("AckMessage", strObj);
		editor.commit();
	}
	
	/**
	 * Void Ack message object by make it to empty
	 */
	public void emptyAckMessage(){
		editor.putString("AckMessage", "");
		editor.commit();
	}
	
	/**
	 * Get Ack Error Id, if matches the record id and source and then return the value other wise return -1
	 * @param recId RecordId need to be match
	 * @param recSrc RecordResource need to be match
	 * @return Error id if matches the Record id and source id
	 */
	public int getAckErrorId(int recId, int recSrc){
		// Example: with record 10, source 2 and error 5 stored, getAckErrorId(10, 2) returns 5 and
		// getAckErrorId(10, 3) returns -1. Read or cast failures also give -1.
		int errId = -1;
		try{
			String strObj = syncSettingsPreferences.getString("AckMessage", "");
			AckErrorMessage objAckMessage = (AckErrorMessage)CSSUtilities.StringToObject(strObj);
			if(objAckMessage != null && recId == objAckMessage.recordId
					&& recSrc == objAckMessage.recordSource){
				errId = objAckMessage.errorId;
			}
		}catch(Exception e){
			
		}

		return errId;
	}
	
	/**
	 * Delete all Current Sync Message
	 */
	public void deleteAllCurrentSyncMessage(){
		// Has the same effect as setEmptyToCurrentSyncMessages.
		this.current_msg = null;
	}
	
	/**
	 * For tracking the Syncing in Manuel mode
	 * @param isSyncInManual
	 */
	public void setSyncingInManualMode(boolean isSyncInManual){
		editor.putBoolean("IsSyncingInManual", isSyncInManual);
		editor.commit();
	}
	
	/**
	 * Get Syncing in Manual mode condition
	 * @return is Syncing in Manual mode
	 */
	public boolean isSyncingInManualMode(){
		return syncSettingsPreferences.getBoolean("IsSyncingInManual", false);
	}
	
	/**
	 * Save Selected Encoding Type
	 * @param isSecond
	 */
	public void setSelectedPrinterEncodingType(boolean isSecond){
		editor.putBoolean("SelectedPrinterEncodingType", isSecond);
		editor.commit();
	}
	
	/**
	 * Get Selected Encoding type
	 */
	public boolean getSelectedPrinterEncodingType(){
		return syncSettingsPreferences.getBoolean("SelectedPrinterEncodingType", false);
	}
	
	/**
	 * Saved Crop view properties column wise like real column count and hidden pattern 
	 * @param lstColProperty Listbox property info which user want to save
	 */
	
	public void setListBoxColumnProperty(ListboxColumnPropertyInfo lstColProperty){
		// Only one property object is kept for the app, and a new save replaces it.
		String objString = CSSUtilities.ObjectToString(lstColProperty);
		editor.putString("ListBoxColumnProperty", objString);
		editor.commit();
	}
	
	/**
	 * Saved Crop view properties column wise like real column count and hidden pattern 
	 * @return object of ListboxColumnPropertyInfo which has been saved
	 */
	public ListboxColumnPropertyInfo getListBoxColumnProperty(){
		ListboxColumnPropertyInfo lstColProperty = null;
		try {
			String objString = syncSettingsPreferences.getString("ListBoxColumnProperty", "");
			lstColProperty = (ListboxColumnPropertyInfo) CSSUtilities.StringToObject(objString);
		} catch (Exception e) {
		}		
		// Never returns null: a failed read or a null result yields a new
		// ListboxColumnPropertyInfo.
		if(lstColProperty == null)
			lstColProperty = new ListboxColumnPropertyInfo();
		return lstColProperty;
	}
    /**
     * Save PushCredit  object  
     * @param type
     * @param splCredit used to encrypt text
     */
    public void savePushCredit(int type,String splCredit){
    	try {
    		// Type 1 selects the "PushSCredit" key and any other value "PushCredit"; the key name
    		// is also the seed passed to AESHelper.encrypt. Failures are logged and leave the
    		// stored value unchanged.
    		String seed = "PushCredit";
    		if(type == 1)
    			seed = "PushSCredit";
			String cText = AESHelper.encrypt(seed, splCredit);
			editor.putString(seed, cText);
			editor.commit();
		} catch (Exception e) {
			logHandler.getInstance().appendErrorLog("SET_SPC",e);
		}
    }
	
    /**
     * Read PushCredit object
     * @param type
     * @return String PushCredit
     */
    public String getPushCredit(int type){
    	String splCredit = "";
    	try {
    		// Must use the same type as the save so that key and seed match; on any failure,
    		// including AESHelper rejecting the stored text, the error is logged and an empty
    		// string is returned.
    		String seed = "PushCredit";
    		if(type == 1)
    			seed = "PushSCredit";
			String cText = syncSettingsPreferences.getString(seed, "");
			splCredit = AESHelper.decrypt(seed, cText);
		} catch (Exception e) {
			logHandler.getInstance().appendErrorLog("SET_GPC", e);
		}
    	return splCredit;
    }
	
	public void setPushNotificationEnable(boolean isEnable){
		editor.putBoolean("isPushNotificationEnable", isEnable);
		editor.commit();
	}
	
	public boolean isPushNotificationEnable(){
		return syncSettingsPreferences.getBoolean("isPushNotificationEnable", false);
	}
	
	/**
	 * Where the notification web service (PushNotificationHandler.getSecInfo) is reached: the
	 * address the code gives, unless a setting points it elsewhere (this machine's stand-in).
	 */
	public String getPushServiceURL(String givenURL){
		// A stored value wins, even an empty one; givenURL is returned only when the key was never
		// written.
		return syncSettingsPreferences.getString("PushServiceURL", givenURL);
	}

	public void setPushServiceURL(String url){
		editor.putString("PushServiceURL", url);
		editor.commit();
	}

	/** The Amazon SNS endpoint (AmazonSNSHandler.checkSNSAuth), the same way. */
	public String getSNSEndpoint(String givenEndpoint){
		// Same rule: a stored endpoint, once the key exists, replaces givenEndpoint.
		return syncSettingsPreferences.getString("SNSEndpoint", givenEndpoint);
	}

	public void setSNSEndpoint(String endpoint){
		editor.putString("SNSEndpoint", endpoint);
		editor.commit();
	}

	public void setPushNotificationRegistrationFlag(boolean isRegister){
		editor.putBoolean("PushNotificationRegistration", isRegister);
		editor.commit();
	}
	
	public boolean isRegisterPushNotification(){
		return syncSettingsPreferences.getBoolean("PushNotificationRegistration", false);
	}
	
	public void setFormSwipeMode(int mode){
		editor.putInt("FormSwipeMode", mode);
		editor.commit();
	}
	
	public int getFormSwipeMode(){
		return syncSettingsPreferences.getInt("FormSwipeMode", 0);
	}
	
	public void setNfcRequirement(boolean isRequired){
		editor.putBoolean("NfcEnabled", isRequired);
		editor.commit();
	}
	
	public boolean isNfcRequired(){
		return syncSettingsPreferences.getBoolean("NfcEnabled", false);
	}
	
	/**
	 * Serialized per profile under "PRF_<profileId>"; removeColumnTypesOfProfile writes an empty
	 * string, which the getter turns into null.
	 */
	public void saveColumnTypesOfProfile(int profileId, HashMap<String, Short> columns){
		String strObj = CSSUtilities.ObjectToString(columns);
		editor.putString("PRF_" + profileId, strObj);
		editor.commit();
	}
	
	/**
	 * Read the saved column types of a profile
	 * @return null when nothing usable is saved
	 */
	public HashMap<String, Short> getColumnTypesOfProfile(int profileId){
		String strObj = syncSettingsPreferences.getString("PRF_" + profileId, "");
		HashMap<String, Short> columnMd = null;
		// An empty stored string skips deserialization altogether; otherwise JavaCompat.hasNull or
		// an empty map also end in null.
		if(!TextUtils.isEmpty(strObj)){
			columnMd = (HashMap<String, Short>)CSSUtilities.StringToObject(strObj);
			if(JavaCompat.hasNull(columnMd) || columnMd.isEmpty()){
				columnMd = null;
			}
		}
		return columnMd;
	}
	
	public void removeColumnTypesOfProfile(int profileId){
		editor.putString("PRF_" + profileId, "");
		editor.commit();
	}
	
}
