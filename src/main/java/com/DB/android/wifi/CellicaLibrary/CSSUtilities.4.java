package com.DB.android.wifi.CellicaLibrary;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import com.DB.android.wifi.CellicaDatabase.CellicaDatabase;
import com.DB.android.wifi.CellicaDatabase.GridScreen;
import com.DB.android.wifi.CellicaDatabase.logHandler;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class CSSUtilities {

	public static String unescape(String description) {
		try {
			// Turns a literal backslash followed by n into a real newline. A null input returns
			// null.
			description=description.replaceAll("\\\\n", "\\\n");
		} catch (Exception e) {
		}
		return description;
	}

	public String getAppName(){
		// Type 1 is the plain name, 2 adds " Enterprise", any other value marks it unregistered.
		if(SyncSettings.getInstance().getAppType()== 1)
			return CellicaDatabase.app_name;
		else if(SyncSettings.getInstance().getAppType()== 2)
			return CellicaDatabase.app_name+" Enterprise";
		else	
			return CellicaDatabase.app_name+"(Unregistered)";
	}

	public Intent getMultiRecordScreen(Context cxt, int selectedRecordIndex,int selectedColumnIndex,String Profile){

		Intent nextScreen=null;
		try{

			Bundle bd=new Bundle();
			bd.putInt("selectedRecordIndex", selectedRecordIndex);
			bd.putInt("selectedColumnIndex", selectedColumnIndex);
			bd.putString("profileName", Profile);

			// Set before the intent is built so the grid screen treats this as a fresh start;
			// CLEAR_TOP brings back an existing grid screen instead of stacking another.
			GridScreen.isFirstTime=true;
			nextScreen=new Intent(cxt,com.DB.android.wifi.CellicaDatabase.GridScreen.class);
			nextScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			nextScreen.putExtras(bd);


		}
		catch(Exception e){
			logHandler.getInstance().appendLogEntry("<CSSUtil.GMRS><"+selectedRecordIndex+"><"+selectedColumnIndex+"><"+Profile+">"+e.toString());
			// On any failure the caller still gets an intent, pointing at the home screen.
			nextScreen =new Intent(cxt,com.DB.android.wifi.CellicaDatabase.homeScreen.class);
		}			 
		return nextScreen;
	}

	public static String getApplicationVersion()	{
		// Returned unchanged when the package cannot be looked up.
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

	public void SetFormPassword(int formID,String aUserPwd){
		try{
			// Delete then insert keeps one row per form; single quotes are doubled for the SQL
			// literal, and a null password is stored as the text null.
			DatabaseHandler.getInstance().execSQL("delete from FormPassword Where FormID = " + formID,0);
			DatabaseHandler.getInstance().execSQL("Insert Into FormPassword Values(" + formID + ",'" + (aUserPwd == null ? null : aUserPwd.replace("'", "''")) + "')",0);
		}
		catch(Exception e){
			logHandler.getInstance().appendLogEntry("CSSUtilities.SetFormPassword() : "+e.toString());
		}
	}

	public String GetFormPassword(int formID){
		String pass ="";
		try{
			pass=DatabaseHandler.getInstance().getSingleValue("Select FormPassword From FormPassword Where formId = " + formID,0) ;
			// An empty result means either no password is set or the lookup failed.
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

	public void SetProfilePassword(int profileID,String aUserPwd){
		try{
			DatabaseHandler.getInstance().execSQL("delete from ProfilePassword Where profileId = " + profileID,0);
			DatabaseHandler.getInstance().execSQL("Insert Into ProfilePassword Values(" + profileID + ",'" + (aUserPwd == null ? null : aUserPwd.replace("'", "''")) + "')",0);
		}
		catch(Exception e){
			logHandler.getInstance().appendLogEntry("CSSUtilities.SetProfilePassword() : "+e.toString());
		}
	}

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

	public void SetUserPassword(String aUserPwd)
	{
		try {
			// The in-memory setting is updated first, so it changes even if the table write fails.
			SyncSettings.getInstance().setUserPassword(aUserPwd);
			// The table holds at most one row.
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

	public void resetUserPassword() {
		try{	
			DatabaseHandler.getInstance().execSQL("delete from UserPassword",0);
		}
		catch(Exception e){
			logHandler.getInstance().appendLogEntry("CSSUtilities.resetUserPassword() : "+e.toString());
		}
	}

	public static boolean getIsServiceRunning(String serviceToStop) {
		boolean flag=false;
		try{			 
			ActivityManager am = (ActivityManager)CellicaDatabase.contextForLog.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
			if (serviceList.size()>0) {
				for (int i = 0, size = serviceList.size(); i < size; i++) {
					// Compares the full class name of each running service.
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
	 * Keeps digits and the characters ( ) + , - only: "+1 (55) 12-34" gives "+1(55)12-34". A null
	 * argument throws.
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
				// Rows with an empty key cannot be parsed, so they are purged before counting.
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
				// The array is sized from the count, so the count must cover every row the cursor
				// returns; columns are read as profile name, record ID and source.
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
				if(isSDCardAvailable())
					b_sync=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/CellDBWiFi/b_sync_1.dat");
				else
					b_sync=new File("/data/data/com.DB.android.wifi.CellicaDatabase/files/b_sync_1.dat");
				if(b_sync.exists())
					b_sync.delete();
				// The batch file starts empty on every pass.
				b_sync.createNewFile();

				ResendRecord=0;

				// A batch is flushed after every 50 written records, after the last record, and
				// whenever a record does not fit.
				for(int record = 0 ; record < ResendRecordCount ; record++){
					try {
						// Rows whose source or ID is not numeric are skipped and stay in the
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
					try { recordStatus = Integer.parseInt(colDataToSend[2]); }
					catch(Exception e) { 
						logHandler.getInstance().appendLogEntry("#3 "+e.toString());
						logHandler.getInstance().appendLogEntry("<CSSU.RR><RemoveNullEntry><PID:"+Profile+"><Id:"+recordID+"><RS:"+recordSource+">");
						DBProfileHandler.removedResendRecordEntry(Profile,recordSource,recordID);
						continue;
					}
					/**
					 * Statuses 3 and -6 become deletes (type 5), 1 and -4 type 3, everything else
					 * type 4.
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
						if(record == (ResendRecordCount-1)){
							ResendRecord=0;
							DoResend(b_sync);
						}
					}
					else{
						// The file is full: send it and retry this record
						ResendRecord=0;
						if(record > 0)
							record=record-1;
						DoResend(b_sync);
					}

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
	 * A zero short is appended as the batch terminator before the file is sent; any failure here
	 * is ignored.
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

	public static String getFilesDirectoryPath(){
		return CellicaDatabase.contextForLog.getFilesDir().getAbsolutePath()+ File.separator; 
	}

	public static String getSDCardDirectoryPath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"CellDBWiFi/"; 
	}
	
	public static boolean createRecordDataForResend(String profileName, int recordSource, int recID,int destination, File b_sync){
	
		boolean retBool=false;
		String[] recordData = DBProfileHandler.getRecordDataForSend(recordSource, recID, profileName);
	
		short msgType;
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

		if(sp_recordStatus==-4) 
			msgType=3;
		else if(sp_recordStatus==-5)
			msgType=4;
		else if(sp_recordStatus==-6)
			msgType=5;
	
		String []shiftValue=new String[recordData.length-4];
		int recCol = 4;
		int TotalImageColumns = 0;
		for (int i = 0; recCol < recordData.length; i++,recCol++) {
			shiftValue[i] = recordData[recCol];
		}

		String[] columnNames = DBProfileHandler.getColumnNames(profileName);
		short[] columnDataType = DBProfileHandler.getColumnType(profileName,destination);
		for(int TC =0;TC<columnDataType.length;TC++){
			if(columnDataType[TC] ==(short) -2)
				TotalImageColumns++;
		}
		 	
	
		try {
			int dataStartPos=0;
			int recordDataPos=0;
			int noOfRecords=columnNames.length-4;
			int[] ColumnContentPos=new int[noOfRecords];
			
			// Column offsets start after the offset table itself, so they are measured from its
			// first byte. With two columns, an int and a short, and sync version above 0: offsets
			// 8 and 14, data ends at 18, and 22 is written as the length.
			dataStartPos=(ColumnContentPos.length*4);
			recordDataPos=dataStartPos;
			
			// Compute each column's offset and the total data length
			for(int col=0;col<noOfRecords;col++) {
				ColumnContentPos[col]=recordDataPos;
				int size=0;
				// From sync version 1 on, every column starts with a two-byte null flag, which
				// must be counted here to match what the write loop emits.
				if(SyncSettings.getInstance().getDesktopSyncVersion()>0)
					size=2;
				// Column types, names and record values all carry four leading entries that are
				// not sent as columns, hence the +4 offset; shiftValue already has them removed.
				switch (columnDataType[(short)col+4]) {
				case -7:
						size++;
						break;
				case -6:
						size++;
						break;
				case -2:
				{
					int datalength=DBProfileHandler.getBlobDataLength(profileName ,destination,recID,recordSource,columnNames[col+4],TotalImageColumns);
					// A missing or tiny blob is written as two zero bytes, so at least 2 bytes are
					// reserved.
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
						// Each character takes two bytes, plus a two-byte terminator, so "abc"
						// needs 8 bytes.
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
						// Six shorts plus one int, as written for timestamp columns below.
						size=size+16;
						break;
				}
				recordDataPos=recordDataPos+size;
			}
			 
			// The length written in the header is the offset table plus all column data plus four
			// more bytes.
			recordDataPos=recordDataPos+4;
			
			// Refuses to append once the file would pass 51904512 bytes (49.5 MiB); returning
			// false leaves the file untouched so the caller can flush it and try this record
			// again.
			if((b_sync.length()+recordDataPos)>51904512L)
				return false;
			
			FileOutputStream fout = new FileOutputStream(b_sync,true);
			DataOutputStream dos =  new DataOutputStream(fout);
			dos.write(shortToByteArray(msgType));
			dos.write(intToByteArray(DBProfileHandler.getProfileID(profileName)));
			dos.write(intToByteArray(recordSource));
			dos.write(intToByteArray(recID));
			dos.write(intToByteArray(recordDataPos));
			dos.write(intToByteArray(0));
			
			for(int col=0;col<noOfRecords;col++) {
				dos.write(intToByteArray(ColumnContentPos[col]));
			}
			
			for(int i=0;i<noOfRecords;i++) {
			short columnDataTypeInShort = columnDataType[(short)i+4];

			if(SyncSettings.getInstance().getDesktopSyncVersion()>0) {
				short shIsNull=isEmptyData(shiftValue[i],columnDataTypeInShort);
					
				// Blob columns are flagged null when the file is missing or at most one byte long,
				// matching the two zero bytes written for them later.
				if (columnDataTypeInShort == -2){
	                  int i1 = i+4;
	                  try {
	                       String filePath = DBProfileHandler.getBlobData(profileName ,destination,recID,recordSource,columnNames[i1],TotalImageColumns);
	                       File tempFile = new File(filePath);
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
	            // Only the exact text "1" or "true" counts as set.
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
	            	value=0;
                }
                // writeByte keeps only the low 8 bits, so 300 is sent as 44.
                dos.writeByte(value);
	        	}
	        	break;
	        case -2:
	              String castedString = ""; 
	              try{
	                 	// The letters record how far the copy got, so the log shows the failing
	                 	// step.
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
	                // Values that do not parse as numbers are sent as 0 here and in the other
	                // numeric cases.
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

}
