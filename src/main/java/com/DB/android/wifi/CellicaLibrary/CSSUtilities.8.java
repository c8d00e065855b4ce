package com.DB.android.wifi.CellicaLibrary;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import com.DB.android.wifi.CellicaDatabase.CellicaDatabase;
import com.DB.android.wifi.CellicaDatabase.logHandler;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers that take and return strings. Date types are 0 for yyyy-MM-dd, 1 for HH:mm:ss and
 * 2 for yyyy-MM-dd HH:mm:ss. Errors are logged and returned as BLANK or "0", never thrown.
 */
public class CSSUtilities {

	private static String BLANK = "";
	private static SimpleDateFormat dateFormat;
	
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
			// Flag 0 adds days, 1 months and 2 years. Any other flag returns the date unchanged,
			// reformatted as dtType.
			switch(flag)
			{
			case 0:
				cal.add(Calendar.DATE, data);
				break;
			case 1:
				// Calendar clamps to the end of a shorter month: "2023-01-31" plus 1 month gives
				// "2023-02-28". The input is parsed in its own detected type, while the output
				// uses dtType.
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
			// inDMY 0 gives the day and 2 the year. For 1, Calendar.MONTH counts from 0, so one is
			// added. dayOfMonth 0 gives the number; any other value gives the English name. An
			// unknown inDMY gives "0".
			switch(inDMY)
			{
			case 0:
				return String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
			case 1:
				int month = cal.get(Calendar.MONTH) + 1;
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

	private static Date StringToDate(String strDate, final int dtType)
	{
		SimpleDateFormat dateFormat = null;
		Date d = null;
		try
		{
			// Null or empty input returns null with no log entry. Parse failures are logged and
			// also return null.
			if(strDate != null && !strDate.isEmpty())
			{
				switch(dtType)
				{
				case 0:
					dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					break;
				case 1:
					// A date-time string is cut to its time of day and parsed again, so the result
					// holds only the time on 1 January 1970, local time.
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
			// Flag 0 gives the day of the week, 1 for Sunday to 7 for Saturday, or its name when
			// dayofMonth is not 0. Flag 1 gives the day of the month and flag 2 the day of the
			// year, both counted from 1.
			switch(flag)
			{
			case 0:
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


	public static String TimeDiff(final String strTime1, final String strTime2)
	{
		try
		{
			int dateType = DateType(strTime1);
			Date d1 = StringToDate(strTime1, dateType);
			if(d1 == null)
				return BLANK;

			Date d2 = StringToDate(strTime2, DateType(strTime2));
			// abs makes the argument order irrelevant: "2024-01-01 10:00:00" and "2024-01-01
			// 09:30:15" give "1785000".
			long diffInMillis = Math.abs(d1.getTime() - d2.getTime());
			return String.valueOf(diffInMillis);
		}
		catch (Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<FS.DOWMY><T1:" + strTime1 + "><T2:" + strTime2 + ">" + ex.toString());
		}
		return "0";
	}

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
				// The result is formatted as HH:mm:ss only, so a day rollover is dropped:
				// "23:30:00" plus 1 hour gives "00:30:00".
				cal.add(Calendar.HOUR, data);
				break;
			case 1:
				cal.add(Calendar.MINUTE, data);
				break;
			case 2:
				cal.add(Calendar.SECOND, data);
				break;
			}

			return DateToString(cal.getTime(),1);
		}
		catch(Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<CSU.AT><DT:" + strTime + "><F:" + flag + "><ARG:" + data + ">" + ex.toString());
		}
		return BLANK;
	}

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
				// HOUR_OF_DAY gives 0 to 23, not a 12-hour value.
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
			long hours = TimeUnit.SECONDS.toHours(seconds);
			long tempSec = seconds - TimeUnit.HOURS.toSeconds(hours);
			long minutes = TimeUnit.SECONDS.toMinutes(tempSec);
			// tempSec is never below minutes * 60, so the else branch runs only when they are
			// equal and yields 0. Example: 3725000 ms gives 3725 s, then 1 h, 2 min and 5 s, which
			// is "01:02:05".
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
			// Date rolls 24 hours or more into the next day, so 90000 seconds (25 h) prints as
			// "01:00:00".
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
			// The sign is the reverse of compareTo: "1" when the first date is earlier, "-1" when
			// it is later, "0" when equal. An unparsable second date ends in the catch and gives
			// BLANK.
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
	 * Keeps the digits and the first '.' only: "$1,234.56.7" gives "1234.567" and "-5" gives "5".
	 * Null input throws, since nothing catches here.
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
		// Returns "0" when no digit or dot was found.
		if(phoneNumber.length() == 0)
			phoneNumber = "0";
		return phoneNumber;
	}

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
				// NEW_TASK lets startActivity run from a context that is not an Activity.
				// setDataAndType is used because setData and setType each clear the other.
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

	public static String ConvertToHelpFile(int formID, CSSInputStream dis, short type, String fileExtension, int len)
	{
		byte[] tempBuffer = new byte[4096];
		FileOutputStream fout = null;
		String tempPath = "";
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
			File helpDir = new File(tempPath);
			tempPath += "HelpFile_" + (formID) + "." + fileExtension;
			// The directory is taken before the file name is appended, so an extension holding
			// separators or ".." fails this check. Callers get BLANK only here; once the check
			// passes, the path is returned whether or not the copy finished.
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
			// Worked example with len 10000: reads of 4096 take byteCount to 8192 and then 12288,
			// so 10000 - (12288 - 4096) = 1808 bytes are left for this read. With len 100 the loop
			// never runs and this asks for exactly 100.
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
			if (!isInsideDirectory(logoDir, new File(tempPath)))
			{
				logHandler.getInstance().appendLogEntry("<CSSUT.CrtLogoFls> invalid file name " + logoInfo.LogoName + "." + logoInfo.LogoExtension);
				return created;
			}
			logoInfo.AbsoluteLogoPath = tempPath;

			// The path is set just before this call so the stored record carries it. The file is
			// written only after the record is accepted, and created turns true only after close.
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
				// Same arithmetic as the help file: logoFileLen 5000 leaves the loop at byteCount
				// 8192 after one read, so 5000 - 4096 = 904 bytes remain.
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

	private static boolean isInsideDirectory(File dir, File file) throws IOException
	{
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as "/x/Logo2/a" from matching the base
		// "/x/Logo". Canonical paths resolve ".." and links before the prefix test.
		if (!base.endsWith(File.separator))
			base += File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	public static void deleteLogoFile(String logoFilePath)
	{
		try
		{
			File logoFile = new File(logoFilePath);
			// The delete result is ignored, so a missing file does nothing.
			logoFile.delete();
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<CSSUT.DLF>" + e.toString());
		}
	}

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
			// Closing a ByteArrayOutputStream does not discard its bytes, so reading them after
			// close still works. A non-serializable obj ends in the catch and returns null.
			return bos.toByteArray();
		}
		catch(Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<CSSUTIL.OTBA>" + ex.toString());
		}
		return null;
	}
	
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
	 * Action 50 is delete, 51 add and 53 password. The password broadcast also uses the ReportID
	 * key, but for a form id.
	 */
	public static void broadcastReportDelete(int report_id)
	{
		try
		{
			Intent tempIntent = new Intent("com.DB.android.wifi.CellicaDatabase.SYNC_START");	
			// The casts select the short and byte putExtra overloads, so the receiver has to read
			// Action with getShortExtra and Mode with getByteExtra.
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


}
