package com.DB.android.wifi.CellicaLibrary;
import android.os.Environment;
import com.DB.android.wifi.CellicaDatabase.logHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CSSUtilities {

	private static SimpleDateFormat dateFormat = null;
	private static String BLANK = "";

	public static synchronized void normalDecryptDatabase(){

		String logStr = "";

		logHandler.getInstance().appendLogEntry("NDecryption start "+getTimeString());

		try{
			byte [] RandomSalt = (byte [])CSSUtilities.StringToObject(SyncSettings.getInstance().getRandomSalt());
			byte [] InitVector = (byte [])CSSUtilities.StringToObject(SyncSettings.getInstance().getInitialVector());
			byte [] Key = new byte[16];
			short StartIndexRecieved = SyncSettings.getInstance().getStartIndex();
			String strDevID = CSSUtilities.getDeviceID();

			// Key derivation: SHA(XOR(SHA(XOR(SHA(deviceID), fixed key material)), random salt))
			byte [] DeviceIDBytes = strDevID.getBytes();

			DeviceIDBytes = SHA(DeviceIDBytes);

			byte[] AddedBytes = "KEY_MATERIAL_PLACEHOLDER".getBytes();

			DeviceIDBytes = XOR(DeviceIDBytes, AddedBytes);

			DeviceIDBytes = SHA(DeviceIDBytes);

			DeviceIDBytes = XOR(DeviceIDBytes, RandomSalt);

			DeviceIDBytes = SHA(DeviceIDBytes);

			logStr += "a";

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


	public static String getServiceType(){

		String s1 = "_UNKNOWN._tcp.local.";

		try{
			String deviceid = CSSUtilities.getDeviceID();

			if(SyncSettings.getInstance().getAppType() == 2)
				deviceid = SyncSettings.getInstance().getDesktopName();

			if(deviceid.length() == 0)
				s1 = "_UNKNOWN._tcp.local.";
			else{

				if(deviceid.length() > 14)
					deviceid = deviceid.substring(0, 14);

				s1 = "_"+deviceid+"._tcp.local.";
			}
		}
		catch(Exception ex){
		}
		return s1;
	}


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

	public static void sendMessage(MessageInfo mInfo){

		try{
			SendMessageThread mSend = new SendMessageThread(mInfo);
			mSend.start();
		}
		catch(Exception exe)
		{
		}
	}

	public static String getColumnNameLiteralForIndex(int index)
	{
		if(index < 10)
			return "CELLDBCOL#00"+index;
		else if(index < 100)
			return "CELLDBCOL#0"+index;
		else
			return "CELLDBCOL#"+index;
	}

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

			if(newString.startsWith("\"") && newString.endsWith("\""))
				newString = newString.substring(1, newString.length() - 1);

			string = "@CeLLInVrt@"+newString+"@CeLLInVrt@";
			return string;
		}
		catch(Exception ex){
		}
		return string;    
	}

	public static String DateCalculation(String strFunction, String subFormula){

		String res = subFormula;

		try{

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

				String[] strings = subFormula.split(","); // spliting string on comma
				res = addTokens(removeTokens(strings[0])+removeTokens(strings[1]));
			}
			else if(strFunction.indexOf("SUBSTRING") != -1){
				String newString = BLANK;
				String[] strings = subFormula.split(",");
				String string = removeTokens(strings[0]);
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
				res = addTokens(string.substring(0, start) + insertString + string.substring(start + end,
						string.length()));
			}
			else if(strFunction.indexOf("LEFT") != -1){
				String[] strings = subFormula.split(",");
				String string = removeTokens(strings[0]);
				int nCount = Integer.valueOf(strings[1]);
				res = addTokens(string.subSequence(0, nCount).toString());
			}
			else if(strFunction.indexOf("RIGHT") != -1){
				String[] strings = subFormula.split(",");
				int nCount = Integer.valueOf(strings[1]);
				String string = removeTokens(strings[0]);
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
				String[] strings = subFormula.split(",");
				String searchString = removeTokens(strings[0]);
				String string = removeTokens(strings[1]);
				int start = Integer.valueOf(strings[2]) - 1; // start index 0 based.
				String value = string.substring(start);
				int index = value.indexOf(searchString);
				res = addTokens(String.valueOf(index + 1)); // add + 1 as index also start witd 0
			}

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

					int strIndex = subFormula.indexOf(" ");
					res = subFormula.substring(strIndex + 1, strIndex + 9);
				}
			}
			else if(strFunction.indexOf("STRINGTODATE") != -1){

				res = BLANK;
				if(DateType(subFormula) == 0)
					res = subFormula;
				else if(DateType(subFormula) == 2){

					int strIndex = subFormula.indexOf(" ");
					res = subFormula.substring(strIndex - 10, strIndex);
				}
			}
			else if(strFunction.indexOf("NOW") != -1){
				res = getCurrentDate(res.trim());
			}
			else if(strFunction.indexOf("COMPAREDATE") != -1){

				int index = subFormula.indexOf(",");
				String strDate1 = res.substring(0, index);
				String strDate2 = res.substring(index + 1);
				res = CompareDate(strDate1, strDate2);
			}
			else if(strFunction.indexOf("ADDDATE") != -1){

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

				int index = subFormula.indexOf(",");
				String strDate1 = res.substring(0, index);
				strDate1 = removeTokens(strDate1);

				String strDate2 = res.substring(index + 1).trim();
				strDate2 = removeTokens(strDate2);

				res = DateDiff(strDate1, strDate2, DateType(strDate1));
			}
			else if(strFunction.indexOf("DAYOFYEAR") != -1){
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

				int index = subFormula.indexOf(",");
				int flag = Integer.parseInt(res.substring(0, index));
				long arg = Long.parseLong(res.substring(index + 1).trim());
				res = ConvertToTimeString(flag, arg);
			}
			else if(strFunction.indexOf("TIMEDIFF") != -1){

				int index = subFormula.indexOf(",");
				String strDate1 = res.substring(0, index);
				strDate1 = removeTokens(strDate1);

				String strDate2 = res.substring(index + 1).trim();
				strDate2 = removeTokens(strDate2);

				res = TimeDiff(strDate1, strDate2);
			}
			else if(strFunction.indexOf("ADDTIME") != -1){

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

	public static String DateDiff(String date1, String date2, int dtType){//Difference of two dates in days		

		String days = "0";

		try{

			GregorianCalendar g1 = new GregorianCalendar();
			g1.setTime(StringToDate(date1, DateType(date1)));

			GregorianCalendar g2 = new GregorianCalendar();
			g2.setTime(StringToDate(date2, DateType(date2)));

			long diff = g1.getTime().getTime() - g2.getTime().getTime();
			long diffDays = diff / (24 * 60 * 60 * 1000);
			days = String.valueOf(Math.abs(diffDays));
		}
		catch(Exception dtExp){
			logHandler.getInstance().appendLogEntry("<CSU.DD><D1:"+date1+"><D2:"+date2+">"+dtExp.toString());
		}
		return days;
	}
}
