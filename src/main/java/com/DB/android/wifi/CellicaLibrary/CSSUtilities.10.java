package com.DB.android.wifi.CellicaLibrary;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.DB.android.wifi.CellicaDatabase.CellicaDatabase;
import com.DB.android.wifi.CellicaDatabase.R;
import com.DB.android.wifi.CellicaDatabase.homeScreen;
import com.DB.android.wifi.CellicaDatabase.logHandler;
import com.DB.android.wifi.Common.BmpScalingUtils;
import com.rec.photoeditor.utils.BitmapScalingUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CSSUtilities
{
	private static float deviceDensity = -1;
	
	public static void syncRecordAfterMacroExecution()
	{	
		try
		{			
			SyncSettings.getInstance().setBackSyncingFromMacro(true);
			int hasSend = 0;
			int PevSend = 0;
			
			Vector<Integer> mSyncProfileID = getSyncSpecificProfileIDs();
			Vector<String> lDownloadedProfiles = new Vector<String>();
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
					b_sync = new File("/data/data/com.DB.android.wifi.CellicaDatabase/files/b_sync_1.dat");
				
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
	
	public static int dpToPx(int dp) 
	{
		if (deviceDensity == -1)
		{
			DisplayMetrics displayMetrics = CellicaDatabase.contextForLog.getResources().getDisplayMetrics();
			deviceDensity = displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;
		}
		return Math.round(dp * deviceDensity);
	}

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
				Vector<Integer> lRemoveId = new Vector<Integer>();
				for(Object ColId : sGridSort.formGridSort.keySet())
				{
					int cId = Integer.parseInt(ColId.toString());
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
	
	public static void startResyncAlarm(Context contex)
	{
		try
		{
			AlarmManager alarmMgr = (AlarmManager)contex.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent("com.DB.android.wifi.Wait_In_Syncing");
			PendingIntent alarmIntent = PendingIntent.getBroadcast(contex, 123456, intent, 0);
			alarmMgr.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + (15000), alarmIntent);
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
	
	public static String goToURL(boolean temp,String url)
	{
		String result = "Activity Not Found";
        try
        {
            Uri uriUrl = Uri.parse(url);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW,uriUrl);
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
	
			int RawDataStart_Index = 50;
			
			byte[] Output_Bytes = new byte[rawData.length - RawDataStart_Index];
			System.arraycopy(rawData, indx, Output_Bytes, 0, Output_Bytes.length);

			byte[] OutputBytesInPlainText = new byte[Output_Bytes.length];
			
			IvParameterSpec ivSpec = new IvParameterSpec(InitVector);
			SecretKey key = new SecretKeySpec(Key, "AES");
	
	        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
	        
			int tot_len = (OutputBytesInPlainText).length;
		    cipher.doFinal(Output_Bytes, 0, tot_len, OutputBytesInPlainText);
	
			byte[] sTwoBytes = new byte[4];
			System.arraycopy(OutputBytesInPlainText, 0, sTwoBytes, 0, 4);
			int Original_Data_Length = (int)((sTwoBytes[3] & 0xFF) |((sTwoBytes[2] & 0xFF) << 8) |((sTwoBytes[1] & 0xFF) << 16) |((sTwoBytes[0] & 0xFF) << 24));
	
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
	
			addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			CellicaDatabase.contextForLog.sendBroadcast(addIntent);
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendErrorLog("CSU_ADD | Shortcut",e);
		}
	}
	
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
