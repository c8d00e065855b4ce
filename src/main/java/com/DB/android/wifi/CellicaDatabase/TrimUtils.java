package com.DB.android.wifi.CellicaDatabase;

/**
 * Trimming for the text box trim options. Like String.trim, every character up to and including
 * the space (' ') counts as blank. Null comes back as null.
 */
public class TrimUtils
{
	public static String trim(String text)
	{
		if(text == null)
			return null;
		return text.trim();
	}

	public static String trimLeft(String text)
	{
		if(text == null)
			return null;
		int start = 0;
		while(start < text.length() && text.charAt(start) <= ' ')
			start++;
		return text.substring(start);
	}

	public static String trimRight(String text)
	{
		if(text == null)
			return null;
		int end = text.length();
		while(end > 0 && text.charAt(end - 1) <= ' ')
			end--;
		return text.substring(0, end);
	}
}
