/*
 * Picks an ISO-8859 charset name from the device's default locale by finding the locale's English
 * language name in a lazily built static list, whose order decides the charset group; unlisted
 * languages and failures fall back to UTF-8. A separate instance method lists every charset name
 * the runtime reports.
 */
package com.DB.android.wifi.CellicaLibrary;

import com.DB.android.wifi.CellicaDatabase.logHandler;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.Vector;

public class EncodeLanguageList
{
	/**
	 * Stays null until the first getCharsetName call fills it; the position of each entry decides
	 * the charset, so inserting or reordering entries shifts every range below.
	 */
	public static Vector<String> lanugage=null;
	
	/**
	 * Assumes lanugage is already non-null, so call it only through getCharsetName, which creates
	 * the vector first.
	 */
	public static void initLanguageList(){
		lanugage.add("albanian");
		
		lanugage.add("catalan");
		lanugage.add("danish");
		lanugage.add("dutch");
		lanugage.add("english");
		lanugage.add("finnish");
		
		lanugage.add("french");
		lanugage.add("german");
		lanugage.add("irish");
		lanugage.add("icelandic");
		lanugage.add("italian");
		
		lanugage.add("norwegian");
		lanugage.add("portuguese");
		lanugage.add("spanish");
		lanugage.add("swedish");
		lanugage.add("czech");
		lanugage.add("german");
		lanugage.add("hungarian");
		lanugage.add("polish");
		lanugage.add("croatian");

		lanugage.add("slovak");
		lanugage.add("esperanto");
		lanugage.add("turkish");
		lanugage.add("estonian");
		lanugage.add("latvian");
		lanugage.add("lithuanian");
		
		lanugage.add("bulgarian");
		lanugage.add("russian");
		lanugage.add("serbian");
		lanugage.add("ukrainian");
		
		lanugage.add("arabic");
		lanugage.add("greek");
		lanugage.add("hebrew");
		lanugage.add("turkish");
	}
	public static String getCharsetName() {
		try {
			int index=-1;
			if(lanugage==null){
				lanugage=new Vector<String>();
				initLanguageList();
			}
			String strLanguage =Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
			
			strLanguage=strLanguage.toLowerCase();
			
			// indexOf returns the first match, so "german" resolves to 7 and "turkish" to 22; for
			// example, a French locale gives "french" at 6, hence ISO-8859-1, and Russian gives
			// 27, hence ISO-8859-5.
			index=lanugage.indexOf(strLanguage);

			// Map the language's position in the list to its ISO-8859 charset
			if (index>=0 && index<=14)return "ISO-8859-1";
			if (index>=15 && index<=20)return "ISO-8859-2";
			if (index>=21 && index<=22)return "ISO-8859-3";
			if (index>=23 && index<=25)return "ISO-8859-4";
			if (index>=26 && index<=29)return "ISO-8859-5";
			if (index==30)return "ISO-8859-6";
			if (index==31)return "ISO-8859-7";
			if (index==32)return "ISO-8859-8";
			if (index==33)return "ISO-8859-9";
			
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<ELL.gCSN>"+e.toString());
		}
		// Reached when the language is not in the list (index -1) or an exception was logged.
		return "UTF-8";	
	}
	/**
	 * Logs and collects each key of Charset.availableCharsets in its sorted order; if iteration
	 * fails, the names gathered so far are still returned.
	 */
	public Vector<String> availableCharsets() {
		Vector<String> availableSet=new Vector<String>();
		try {
			SortedMap<String, Charset> charSet = Charset.availableCharsets();
			Iterator iterator = charSet.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Charset> entry = (Map.Entry<String, Charset>) iterator.next();
				logHandler.getInstance().appendLogEntry(entry.getKey());
				availableSet.add(entry.getKey());
			}
			
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<ELL.availChar>"+e.toString());
		}	
		return availableSet;
	}

}
