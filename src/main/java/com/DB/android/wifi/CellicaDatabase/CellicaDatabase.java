/*
 * Sets up process-wide state when the app starts: it keeps the application context for logging,
 * logs a start entry with the process id, turns off manual sync mode and loads nine typefaces from
 * assets into a shared static array. The static lookups then return those typefaces by display
 * name or by array index. onTerminate clears the shared statics, so a later lookup hits a null
 * array and returns null through its caught exception.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.DB.android.wifi.CellicaLibrary.SyncSettings;

public class CellicaDatabase extends Application 
{
	public static boolean flag = false;
	public static Context contextForLog = null;
	public static String app_name = "Cellica DB WiFi";
	public static Typeface[] fonts;
	public static boolean isContinue = false;
	
	public void onCreate() 
	{
		super.onCreate();
		contextForLog = getApplicationContext();
		app_name = "Cellica DB WiFi";
		logHandler.getInstance().appendLogEntry("<APP_START>W|" + android.os.Process.myPid());
		// The slot order is fixed: lookups by index depend on it, and getTypeFaceForControl relies
		// on slot 6 being Roboto Light and slot 8 Roboto Regular.
		fonts = new Typeface[9];
		AssetManager mgr = contextForLog.getAssets();
		SyncSettings.getInstance().setSyncingInManualMode(false);
		fonts[0] =  Typeface.createFromAsset(mgr,"fonts/verdana.ttf");
		fonts[1] =  Typeface.createFromAsset(mgr,"fonts/times.ttf");
		fonts[2] =  Typeface.createFromAsset(mgr,"fonts/tahoma.ttf");
		fonts[3] =  Typeface.createFromAsset(mgr,"fonts/arial.ttf");
		fonts[4] =  Typeface.createFromAsset(mgr,"fonts/century.ttf");
		fonts[5] =  Typeface.createFromAsset(mgr,"fonts/micross.ttf");
		fonts[6] =  Typeface.createFromAsset(mgr,"fonts/Roboto-Light.ttf");
		fonts[7] =  Typeface.createFromAsset(mgr,"fonts/drawer_font.ttf");
		fonts[8] =  Typeface.createFromAsset(mgr, "fonts/Roboto-Regular.ttf");
	}
	
	public void onTerminate()
	{
		contextForLog = null;
		app_name = null;
		fonts = null;
		logHandler.getInstance().appendLogEntry("<APP_TERM>");
		super.onTerminate();
	}
	
	public void onLowMemory()
	{
		logHandler.getInstance().appendLogEntry("Devece Running Low Memory");
	}
	
	/**
	 * Names are matched ignoring case and only map to slots 0 to 5; slots 6 to 8 are reachable
	 * only by index. An unknown name gives null, and so does a null name or a cleared array,
	 * through the catch.
	 */
	public static Typeface getTypeFace(String FontName)
	{
		Typeface font = null;
		try
		{
			if(FontName.equalsIgnoreCase("verdana")){
				font = fonts[0];
			} else if(FontName.equalsIgnoreCase("Times New Roman")){
				font = fonts[1];
			} else if(FontName.equalsIgnoreCase("Tahoma")){
				font = fonts[2];
			} else if(FontName.equalsIgnoreCase("Arial")){
				font = fonts[3];
			} else if (FontName.equalsIgnoreCase("Century")){
				font = fonts[4];
			} else if(FontName.equalsIgnoreCase("Microsoft Sans Serif")){
				font = fonts[5];
			}
		}
		catch(Exception e){
			font = null;
		}
		return font;
	}

	/**
	 * An index outside 0 to 8, such as 9 or -1, throws ArrayIndexOutOfBoundsException, which is
	 * swallowed, so the result is null.
	 */
	public static Typeface getTypeFace(int FontType)
	{
		Typeface typeface = null;
		try
		{
			typeface = fonts[FontType];
		}
		catch(Exception e){}
		return typeface;
	}

	/**
	 * Behaves like getTypeFace(int) for every index except 6, which is served from slot 8.
	 */
	public static Typeface getTypeFaceForControl(int FontType)
	{
		Typeface typeface = null;
		try
		{
			// controls use the regular Roboto face instead of the light one
			if(FontType == 6)
				FontType = 8;
			typeface = fonts[FontType];
		}
		catch(Exception e){}
		return typeface;
	}

}
