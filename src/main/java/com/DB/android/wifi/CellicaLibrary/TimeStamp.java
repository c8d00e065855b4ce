package com.DB.android.wifi.CellicaLibrary;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A date and time as stored in the database ("yyyy-MM-dd HH:mm:ss"), formatted for display by the
 * user's date and time format settings. A stamp whose six parts are all 0 is empty, e.g. after
 * new TimeStamp("") or setDate("0000-00-00 00:00:00").
 */
public class TimeStamp
{
	/**
	 * Year, month (1 to 12), day, hour, minute, second.
	 */
	public int[] array = new int[6];

	/**
	 * Display patterns by date format setting, in the order of the settings list (0 YYYY-MM-DD to
	 * 8 DD-MM-YY).
	 */
	private static final String[] DATE_PATTERNS = {"yyyy-MM-dd", "MM-dd-yyyy", "dd-MM-yyyy", "dd-MMM-yyyy",
		"yy-MM-dd", "MM.dd.yyyy", "MM.dd.yy", "dd-MMM-yy", "dd-MM-yy"};

	/**
	 * Time format setting 0 is 24-hour, 1 is 12-hour with AM/PM.
	 */
	private static final String[] TIME_PATTERNS = {"HH:mm:ss", "hh:mm:ss a"};

	/**
	 * A date, a time, or both: "2024-03-05 14:30:00", "2024-03-05", "14:30:00" or "14:30". Years
	 * may have fewer than four digits, as synced values such as "0-00-00 10:30:00" do.
	 */
	private static final Pattern STORAGE = Pattern.compile(
			"^\\s*(?:(\\d{1,4})-(\\d{1,2})-(\\d{1,2}))?\\s*(?:(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?(?:\\.\\d*)?)?\\s*$");

	public TimeStamp(String value)
	{
		setDate(value);
	}

	public TimeStamp(Date date)
	{
		setDate(date);
	}

	/**
	 * Null or blank text empties the stamp. Text that is not a stored date or time leaves the
	 * stamp unchanged.
	 */
	public void setDate(String value)
	{
		parse(value);
	}

	/**
	 * Like setDate(String), but text that cannot be read empties the stamp.
	 */
	public void setDateWithClear(String value)
	{
		if(!parse(value))
			clear();
	}

	/**
	 * Null empties the stamp.
	 */
	public void setDate(Date date)
	{
		if(date == null)
		{
			clear();
			return;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		array[0] = cal.get(Calendar.YEAR);
		array[1] = cal.get(Calendar.MONTH) + 1;
		array[2] = cal.get(Calendar.DAY_OF_MONTH);
		array[3] = cal.get(Calendar.HOUR_OF_DAY);
		array[4] = cal.get(Calendar.MINUTE);
		array[5] = cal.get(Calendar.SECOND);
	}

	/**
	 * month runs from 1 to 12. The time is kept.
	 */
	public void set_YEAR_MONTH_DAY(int year, int month, int day)
	{
		array[0] = year;
		array[1] = month;
		array[2] = day;
	}

	/**
	 * Seconds become 0. The date is kept.
	 */
	public void set_HOUR_MINUTE(int hour, int minute)
	{
		array[3] = hour;
		array[4] = minute;
		array[5] = 0;
	}

	/**
	 * True when year, month and day are all set.
	 */
	public boolean isDateAvailable()
	{
		return array[0] > 0 && array[1] > 0 && array[2] > 0;
	}

	public String getDateStringByPreference()
	{
		return getDateStringByPreference((short) SyncSettings.getInstance().getDateFormat());
	}

	/**
	 * format is a date format setting (0 to 8); any other value gives "yyyy-MM-dd". Without a date
	 * the result is "".
	 */
	public String getDateStringByPreference(short format)
	{
		if(!isDateAvailable())
			return "";
		String pattern = DATE_PATTERNS[0];
		if(format >= 0 && format < DATE_PATTERNS.length)
			pattern = DATE_PATTERNS[format];
		return new SimpleDateFormat(pattern, Locale.US).format(toCalendar().getTime());
	}

	/**
	 * "" only for an empty stamp; a date without a time gives midnight.
	 */
	public String getTimeStringByPreference()
	{
		if(isEmpty())
			return "";
		String pattern = TIME_PATTERNS[0];
		if(SyncSettings.getInstance().getTimeFormat() == 1)
			pattern = TIME_PATTERNS[1];
		Calendar cal = new GregorianCalendar(2000, 0, 1, array[3], array[4], array[5]);
		return new SimpleDateFormat(pattern, Locale.US).format(cal.getTime());
	}

	public String getDateTimeStringByPreference()
	{
		return getDateTimeStringByPreference((short) SyncSettings.getInstance().getDateFormat());
	}

	/**
	 * Date and time separated by a space; without a date only the time.
	 */
	public String getDateTimeStringByPreference(short format)
	{
		if(!isDateAvailable())
			return getTimeStringByPreference();
		return getDateStringByPreference(format) + " " + getTimeStringByPreference();
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss", e.g. "2024-03-05 14:30:00"; "" for an empty stamp.
	 */
	public String getDateTimeStringForStorage()
	{
		if(isEmpty())
			return "";
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", array[0], array[1], array[2], array[3], array[4], array[5]);
	}

	/**
	 * Milliseconds since 1970 in local time; 0 without a date.
	 */
	public long toLong()
	{
		if(!isDateAvailable())
			return 0;
		return toCalendar().getTimeInMillis();
	}

	/**
	 * Stored text shown as a date by the user's setting. Text that is not a stored date or time is
	 * returned as it is; null gives "".
	 */
	public static String getDateByPreference(String value)
	{
		TimeStamp t = new TimeStamp("");
		if(!t.parse(value))
			return value;
		return t.getDateStringByPreference();
	}

	/**
	 * As getDateByPreference, for the time.
	 */
	public static String getTimeByPreference(String value)
	{
		TimeStamp t = new TimeStamp("");
		if(!t.parse(value))
			return value;
		return t.getTimeStringByPreference();
	}

	/**
	 * As getDateByPreference, for date and time.
	 */
	public static String getDateTimeByPreference(String value)
	{
		TimeStamp t = new TimeStamp("");
		if(!t.parse(value))
			return value;
		return t.getDateTimeStringByPreference();
	}

	/**
	 * Returns false, changing nothing, when value cannot be read. Parts missing from value become
	 * 0.
	 */
	private boolean parse(String value)
	{
		if(value == null || value.trim().length() == 0)
		{
			clear();
			return true;
		}
		Matcher m = STORAGE.matcher(value);
		if(!m.matches() || (m.group(1) == null && m.group(4) == null))
			return false;
		int[] parts = new int[6];
		for(int i = 0; i < 6; i++)
		{
			String part = m.group(i + 1);
			parts[i] = part == null ? 0 : Integer.parseInt(part);
		}
		array = parts;
		return true;
	}

	private void clear()
	{
		array = new int[6];
	}

	private boolean isEmpty()
	{
		for(int part : array)
		{
			if(part != 0)
				return false;
		}
		return true;
	}

	private Calendar toCalendar()
	{
		return new GregorianCalendar(array[0], array[1] - 1, array[2], array[3], array[4], array[5]);
	}
}
