package com.DB.android.wifi.CellicaLibrary;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;

import com.DB.android.wifi.CellicaDatabase.CellicaDatabase;
import com.DB.android.wifi.CellicaDatabase.homeScreen;
import com.DB.android.wifi.CellicaDatabase.logHandler;
import com.DB.android.wifi.Common.JavaCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DatabaseHandler {

	/**
	 * Placeholder only: initialize overwrites it from the context's database path. It must keep
	 * its trailing separator because DB_NAME is appended to it directly.
	 */
	public static String DB_PATH = "/data/data/com.DB.android.wifi.CellicaDatabase/databases/";
	/**
	 * Replaced with the platform's external storage directory whenever storage is mounted. It has
	 * no trailing separator, so File.separator is inserted before DB_NAME.
	 */
	public static String DB_PATH_SD = "/sdcard/CellDBWiFi";
	/**
	 * One name serves three roles: the asset that is copied, the main database file, and the file
	 * on external storage.
	 */
	public static String DB_NAME = "DBVPWF";
	
		
	/**
	 * Main database, returned for Destination 0. After a failed reopen it can still hold the old
	 * closed object.
	 */
	SQLiteDatabase dbm;
	/**
	 * External storage database, used for any nonzero Destination. It is only meaningful while
	 * isSDDBAvailable is true.
	 */
	SQLiteDatabase dbs;
	
	/**
	 * Number of getDatabase calls after which resetDatabaseConnections closes and reopens both
	 * databases.
	 */
	private static final short MAX_DBACCESS_LIMIT=500;
	/**
	 * Once true it stays cached. isSDDatabaseAvailable then stops checking the mount state, and
	 * only initialize can set it back to false.
	 */
	private boolean isSDDBAvailable=false;
	/**
	 * Reset to 0 in initialize and whenever it reaches the limit, so it stays far below the range
	 * of a short.
	 */
	private short DBAccessCounter=0; 
	
	
	/**
	 * Cleared by both release methods, so the next getInstance builds a fresh object unless
	 * releasedForever is set.
	 */
	private static DatabaseHandler handler = null;
	/**
	 * Once set by releaseDBHandler, nothing in this class clears it again. From then on
	 * getInstance only logs and returns null.
	 */
	public static boolean releasedForever=false;

	private DatabaseHandler() {
		initialize();
	}
		
	/**
	 * Returns null after releaseDBHandler has run, so callers reached after shutdown get no
	 * handler.
	 */
	public static DatabaseHandler getInstance() {

		DatabaseHandler dbh = null;

		if (releasedForever) {
			logHandler.getInstance().appendLogEntryFast("DBH#SHUTDOWN");
		} else {

			// The check is repeated inside the lock so two threads that both saw null build only
			// one handler.
			if (handler == null) {
				synchronized (DatabaseHandler.class) {
					if (handler == null) {
						logHandler.getInstance().appendLogEntry("Getting new database instance");
						handler = new DatabaseHandler();
					}
				}
			}
			dbh = handler;
		}

		return dbh;
	}
	
	/**
	 * Picks dbm or dbs by Destination and counts the access. It returns null when the chosen
	 * database is inside a transaction, or when Destination is nonzero and external storage is
	 * unavailable. Callers then fail on the null, and most of them catch that failure.
	 */
	private SQLiteDatabase getDatabase(int Destination)
	{
		SQLiteDatabase db=null;
		
		DBAccessCounter++;
		
		if(DBAccessCounter>=MAX_DBACCESS_LIMIT)
		{
			// The limit is checked again inside the lock so only one thread resets. For example,
			// at the 500th call the counter goes back to 0 and both connections are reopened
			// before the selection below.
			synchronized(handler)
			{
				if(DBAccessCounter>=MAX_DBACCESS_LIMIT)
				{	
					DBAccessCounter=0;
					resetDatabaseConnections();
				}
			}
		}
		
		// Only exactly 0 selects the main database; 1, -1 or any other value goes to the external
		// one.
		if(Destination==0)
		{
			if(dbm.inTransaction())
			{
				logHandler.getInstance().appendLogEntry("<DBH.GD> M Ret Null - in Trnx");
			}else{
				db=dbm;
			}
		}else if(isSDDatabaseAvailable()){
			if(dbs.inTransaction())
			{
				logHandler.getInstance().appendLogEntry("<DBH.GD> S Ret Null - in Trnx");
			}else{
				db=dbs;
			}
		}
				
		return db;
	}
	
	/**
	 * Selects a database the same way as getDatabase but skips the counter and the transaction
	 * check. It therefore never triggers a reset and may hand out a database that is
	 * mid-transaction.
	 */
	public SQLiteDatabase getDatabaseForMRA(int Destination)
	{
		SQLiteDatabase db=null;
		
		if(Destination==0)
		{
			db=dbm;
		}else if(isSDDatabaseAvailable())
		{
			db=dbs;
		}
		
		return db;
	}

	/**
	 * Opens the SD card database if it is not open yet.
	 * 
	 * @return true if the SD card database is available
	 */
	public boolean isSDDatabaseAvailable() {
		// After the first success it returns the cached true without touching storage. While still
		// false it retries on every call, so storage mounted later is opened by the next call.
		boolean status;
		try {
			if (isSDDBAvailable) {
				status = isSDDBAvailable;
			} else {
				String state = Environment.getExternalStorageState();

				if (state.equals(Environment.MEDIA_MOUNTED)) {
					DB_PATH_SD=Environment.getExternalStorageDirectory().getAbsolutePath()+"/CellDBWiFi";
					File myDirectory = new File(DB_PATH_SD);
					myDirectory.mkdirs();

					// Unlike the main database, nothing here copies the asset into this file; it
					// is opened directly at the external path.
					dbs = SQLiteDatabase.openDatabase(DB_PATH_SD + File.separator + DB_NAME, null,268435456);
					// The flag is set only after openDatabase returns, so an exception while
					// opening leaves it false and the catch returns false.
					isSDDBAvailable = true;
				} else {
					isSDDBAvailable = false;
				}
				status = isSDDBAvailable;
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<DH.ISDDBA>" + e.toString());
			status = isSDDBAvailable;
		}

		return status;
	}

	/**
	 * Called by the constructor and by resetDatabaseConnections. It returns true only when the
	 * main database opens; an external-storage failure just clears isSDDBAvailable and does not
	 * change the result.
	 */
	private boolean initialize() {
		DBAccessCounter=0;
		// DB_PATH must be set before createDataBase, because checkDataBase and copyDataBase both
		// build the file path from it.
		DB_PATH = CellicaDatabase.contextForLog.getDatabasePath(DB_NAME).getParent() + File.separator;
		boolean isdbm = false;
		// Runs before the open below so that a missing or unreadable file is first replaced by the
		// asset copy.
		createDataBase();
		try {
			dbm = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null,SQLiteDatabase.OPEN_READWRITE);
			isdbm = true;

			// A successful open clears the failure count that checkDataBase uses to decide between
			// restarting and recopying.
			SyncSettings.getInstance().setDBOpenFailCount(0);
		} catch (Exception e) {
			// On failure dbm keeps its earlier value: null on first construction, or the closed
			// object after a reset.
			logHandler.getInstance().appendLogEntry("<MDP.CC1>" + e.toString());
		}

		try {
			// Same open sequence as isSDDatabaseAvailable, but here any failure also forces the
			// flag back to false.
			String state = android.os.Environment.getExternalStorageState();

			if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
				DB_PATH_SD=android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/CellDBWiFi";
				File myDirectory = new File(DB_PATH_SD);
				myDirectory.mkdirs();
				
				dbs = SQLiteDatabase.openDatabase(DB_PATH_SD + File.separator + DB_NAME, null,268435456);
				isSDDBAvailable = true;
				
			} else {
				isSDDBAvailable = false;
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<MDP.CC2>" + e.toString());
			isSDDBAvailable = false;
		}

		return isdbm;
	}
	
	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() {
		// checkDataBase is true whenever dbm is already set, so a reset never recopies the asset
		// over the live database.
		boolean dbExist = checkDataBase();

		if (!dbExist) {

			logHandler.getInstance().appendLogEntry("CDB Returned false");
			
			try {

				// Creating and closing the database first makes the platform create the database
				// directory and file, so the FileOutputStream in copyDataBase has a path to write
				// to.
				SQLiteDatabase tt = CellicaDatabase.contextForLog
						.openOrCreateDatabase(DB_NAME,
								2, null);
				
				tt.close();
				// The copy overwrites the just-created empty file while no connection holds it
				// open.
				copyDataBase();
				
				extractImages();
				
				// Reopened only after the copy, so makeSampleFormEntry works on the tables that
				// came from the asset.
				tt = CellicaDatabase.contextForLog.openOrCreateDatabase(DB_NAME, 2, null);
				
				makeSampleFormEntry(tt);
				
				tt.close();

				logHandler.getInstance().appendLogEntry("Application database created successfully.");
				// copyDataBase and extractImages catch their own errors, so this line is also
				// reached when either of them failed.
				SyncSettings.getInstance().setDefaultSyncModeToManual();
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry("<1><metaDataProfile.createDatabase>:" + e.toString());
			}
		}
	}
	
	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() {

		InputStream myInput = null;
		OutputStream myOutput = null;
		// Streams the asset byte for byte over DB_PATH + DB_NAME in 2048-byte chunks, replacing
		// whatever the file held.
		try {
			// Open your local db as the input stream
			myInput = CellicaDatabase.contextForLog.getAssets().open(DB_NAME);

			// Path to the just created empty db
			String outFileName = DB_PATH + DB_NAME;

			// Open the empty db as the output stream
			myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[2048];
			int length;
			// read returns -1 at the end of the asset, which ends the loop.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch (Exception e) {
			// Failures are only logged; createDataBase cannot tell that the copy did not complete.
			logHandler.getInstance().appendLogEntry("<metaDataProfile:copyDataBase><"+DB_NAME+">:" + e.toString());
		} finally {
			try {
				// The streams may already be closed by the try block; closing them again here
				// covers the case where an exception skipped those lines.
				if (myOutput != null) myOutput.close();
			} catch (IOException e) {
			}
			try {
				if (myInput != null) myInput.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Replaces the sample form entries on large Android 3.x screens.
	 * @param db - DB to make new entry for SampleOrders
	 */
	public void makeSampleFormEntry(SQLiteDatabase db)
	{
		// Collects one letter per finished step so the failure log shows how far the method got.
		// For example, "<abcef>" means the FormInfo insert succeeded and the FormDetails delete
		// then failed.
		String tempStr="";
		try
		{
			tempStr=tempStr+"a";
			// Only Android releases whose version string starts with "3." get the replacement
			// form.
			if(Build.VERSION.RELEASE.startsWith("3."))
			{
				tempStr=tempStr+"b";
				// && binds tighter than ||, so either orientation qualifies: 1280x800 and 800x1280
				// both pass, while 1024x768 does not.
				if(homeScreen.screen_width>=1280 && homeScreen.screen_height>=800 || homeScreen.screen_height>=1280 && homeScreen.screen_width>=800)
				{
					tempStr=tempStr+"c";
					// Removes every row of FormInfo, not only form 1, before the fixed row is
					// inserted.
					String query = "delete from [FormInfo]";
					db.execSQL(query);
					
					tempStr=tempStr+"e";
					// The two encoded strings are stored as they are. getFormStartUpInfo later
					// turns GroupInfo and UnmapInfo back into Vectors through StringToObject.
					query = "INSERT INTO [FormInfo] (ProfileID, FormID, FormTitle, FormHeight, FormWidth, FontSize, FormBackground, NoOfTabs, FormOrientation, GroupInfo, UnmapInfo, MailPermission) VALUES('1', '1', 'SampleOrders_Form', '760', '500', '15', '-1447447', '1', '0', 'rO0ABXNyABBqYXZhLnV0aWwuVmVjdG9y2Zd9W4A7rwEDAANJABFjYXBhY2l0eUluY3JlbWVudEkADGVsZW1lbnRDb3VudFsAC2VsZW1lbnREYXRhdAATW0xqYXZhL2xhbmcvT2JqZWN0O3hwAAAAAAAAAAF1cgATW0xqYXZhLmxhbmcuT2JqZWN0O5DOWJ8QcylsAgAAeHAAAAAKc3IAL2NvbS5EQi5hbmRyb2lkLndpZmkuQ2VsbGljYUxpYnJhcnkuTmV3R3JvdXBJbmZvAAAAAAAAAAECAARaAAlBbGxvd051bGxMABFDb25kaXRpb25hbFNjcmlwdHQAEkxqYXZhL2xhbmcvU3RyaW5nO0wACkRhdGFDb2x1bW5xAH4ABkwACUdyb3VwTmFtZXEAfgAGeHABdAAAdAAHU2hpcFZpYXQADUdyb3VwX1NoaXBWaWFwcHBwcHBwcHB4', 'rO0ABXNyABBqYXZhLnV0aWwuVmVjdG9y2Zd9W4A7rwEDAANJABFjYXBhY2l0eUluY3JlbWVudEkADGVsZW1lbnRDb3VudFsAC2VsZW1lbnREYXRhdAATW0xqYXZhL2xhbmcvT2JqZWN0O3hwAAAAAAAAAAJ1cgATW0xqYXZhLmxhbmcuT2JqZWN0O5DOWJ8QcylsAgAAeHAAAAAKc3EAfgAAAAAAAAAAAAJ1cQB+AAMAAAAKdAAKU2hpcFJlZ2lvbnQADlNoaXBQb3N0YWxDb2RlcHBwcHBwcHB4c3EAfgAAAAAAAAAAAAJ1cQB+AAMAAAAKdAAAdAAAcHBwcHBwcHB4cHBwcHBwcHB4', '1')";
					db.execSQL(query);
					
					tempStr=tempStr+"f";
					query = "delete from [FormDetails]";
					db.execSQL(query);
					
					tempStr=tempStr+"g";
					// No column list is given, so the values must match the column order of
					// FormDetails.
					query = "INSERT INTO [FormDetails] VALUES('1', '0', 'Orders', 'rO0ABXNyACpjb20uREIuYW5kcm9pZC53aWZpLkNlbGxpY2FMaWJyYXJ5LlRhYkluZm8AAAAAAAAAAQIAAkkADG5vT2ZDb250cm9sc0wACENvbnRyb2xzdAASTGphdmEvdXRpbC9WZWN0b3I7eHAAAAAmc3IAEGphdmEudXRpbC5WZWN0b3LZl31bgDuvAQMAA0kAEWNhcGFjaXR5SW5jcmVtZW50SQAMZWxlbWVudENvdW50WwALZWxlbWVudERhdGF0ABNbTGphdmEvbGFuZy9PYmplY3Q7eHAAAAAAAAAAJnVyABNbTGphdmEubGFuZy5PYmplY3Q7kM5YnxBzKWwCAAB4cAAAAChzcgAuY29tLkRCLmFuZHJvaWQud2lmaS5DZWxsaWNhTGlicmFyeS5UZXh0Qm94SW5mbwAAAAAAAAABAgAEUwALQ29udGVudFR5cGVaAAppc1JlYWRPbmx5TAAKRGF0YUNvbHVtbnQAEkxqYXZhL2xhbmcvU3RyaW5nO0wADERlZmF1bHRWYWx1ZXEAfgAJeHIALmNvbS5EQi5hbmRyb2lkLndpZmkuQ2VsbGljYUxpYnJhcnkuQ29udHJvbEluZm8AAAAAAAAAAQIAD1oACUFsbG93TnVsbEkAC0NvbnRyb2xUeXBlUwAMRm9udEZhY2VUeXBlSQAIRm9udFNpemVJAAlGb250U3R5bGVJAAZIZWlnaHRJAAVJbmRleFoAC09DQWxsb3dOdWxsSQAJVGV4dENvbG9ySQAFV2lkdGhJAAFYSQABWVoACWlzVmlzaWJsZUwAEUNvbmRpdGlvbmFsU2NyaXB0cQB+AAlMAAlDb250cm9sSURxAH4ACXhwAQAAAAIAAAAAAA8AAAAAAAAAHgAAAAAA/wAAAAAAANcAAABtAAAABQF0AAB0AAxUeHRfQ3VzdG9tZXIAAAB0AAhDdXN0b21lcnQAAHNyACxjb20uREIuYW5kcm9pZC53aWZpLkNlbGxpY2FMaWJyYXJ5LkxhYmVsSW5mbwAAAAAAAAABAgACUwAJQWxpZ25tZW50TAAHQ2FwdGlvbnEAfgAJeHEAfgAKAQAAAAEAAAAAAA8AAAAAAAAAHgAAAAAA/wAAAAAAAFUAAAAPAAAABQF0AAB0AApMYmxfQmlsbFRvAAJ0AAdCaWxsIFRvc3EAfgAQAQAAAAEAAAAAAA8AAAAAAAAAHgAAAAAA/wAAAAAAAFUAAAAPAAAAKAF0AAB0AApMYmxfU2hpcFRvAAJ0AAdTaGlwIFRvc3EAfgAIAQAAAAIAAAAAAA8AAAAAAAAAHgAAAAAA/wAAAAAAANcAAABtAAAAVQF0AAB0AA9UeHRfU2hpcEFkZHJlc3MAAAB0AAtTaGlwQWRkcmVzc3QAAHNxAH4ACAEAAAACAAAAAAAPAAAAAAAAAB4AAAAAAP8AAAAAAABVAAAAbQAAAH0BdAAAdAAMVHh0X1NoaXBDaXR5AAAAdAAIU2hpcENpdHl0AABzcQB+AAgBAAAAAgAAAAAADwAAAAAAAAAeAAAAAAD/AAAAAAAA1wAAAG0AAAAtAXQAAHQADFR4dF9TaGlwTmFtZQAAAHQACFNoaXBOYW1ldAAAc3EAfgAIAQAAAAIAAAAAAA8AAAAAAAAAHgAAAAAA/wAAAAAAAHgAAADMAAAAfQF0AAB0AA9UeHRfU2hpcENvdW50cnkAAAB0AAtTaGlwQ291bnRyeXQAAHNxAH4AEAEAAAABAAAAAAAPAAAAAAAAAB4AAAAAAP8AAAAAAABVAAAAEAAAAJEBdAAAdAAPTGJsX1NhbGVzUGVyc29uAAJ0AAxTYWxlcyBQZXJzb25zcgAuY29tLkRCLmFuZHJvaWQud2lmaS5DZWxsaWNhTGlicmFyeS5TdWJGb3JtSW5mbwAAAAAAAAABAgAJSQAPQmFja2dyb3VuZENvbG9ySQAOQ2hpbGRQcm9maWxlSURMAAhDb250cm9sc3EAfgABTAAORGVmYXVsdENvbHVtbnNxAH4AAUwADURlZmF1bHRWYWx1ZXNxAH4AAUwABUdyb3VwcQB+AAFbAAhJbmRleGNlc3QAAltJTAAJbGlua0NoaWxkcQB+AAFMAApsaW5rTWFzdGVycQB+AAF4cQB+AAoBAAAACgAAAAAADwAAAAAAAAEbAAAAAAD/AAAAAAABwQAAABsAAAEOAXQAAHQADE9yZGVyRGV0YWlscv/XxqIAAAACc3EAfgADAAAAAAAAAAV1cQB+AAYAAAAKc3IAK2NvbS5EQi5hbmRyb2lkLndpZmkuQ2VsbGljYUxpYnJhcnkuR3JpZEluZm8AAAAAAAAAAQIAB0kABkZvcm1JREkACUdyaWRJbmRleFoADmlzTWFpbkZvcm1HcmlkUwALbm9PZkNvbHVtbnNMAAxDb2x1bW5XaWR0aHNxAH4AAUwAB0NvbHVtbnNxAH4AAUwAB0hlYWRlcnNxAH4AAXhxAH4ACgEAAAALAAAAAAAPAAAAAAAAAOEAAAAAAP8AAAAAAAGfAAAAEQAAAAoBdAAAdAARR3JpZF9PcmRlckRldGFpbHMAAAAHAAAAAAAABHNxAH4AAwAAAAAAAAAEdXEAfgAGAAAACnNyABFqYXZhLmxhbmcuSW50ZWdlchLioKT3gYc4AgABSQAFdmFsdWV4cgAQamF2YS5sYW5nLk51bWJlcoaslR0LlOCLAgAAeHAAAAAyc3EAfgA+AAAAMnNxAH4APgAAADJzcQB+AD4AAAAycHBwcHBweHNxAH4AAwAAAAAAAAAEdXEAfgAGAAAACnQAC1Byb2R1Y3ROYW1ldAAJVW5pdFByaWNldAAIUXVhbnRpdHl0AAhEaXNjb3VudHBwcHBwcHhzcQB+AAMAAAAAAAAABHVxAH4ABgAAAAp0AAtQcm9kdWN0TmFtZXQACVVuaXRQcmljZXQACFF1YW50aXR5dAAIRGlzY291bnRwcHBwcHB4c3IALWNvbS5EQi5hbmRyb2lkLndpZmkuQ2VsbGljYUxpYnJhcnkuQnV0dG9uSW5mbwAAAAAAAAABAgAOSQAPQmFja2dyb3VuZENvbG9ySQAGSW5kZXgxSQAGSW5kZXgySQAGSW5kZXgzWgAKaXNEaXNhYmxlZFMACm5vR29Ub0Zvcm1MAAZBY3Rpb25xAH4ACUwAB0NhcHRpb25xAH4ACUwACkRhdGFDb2x1bW5xAH4ACUwADkxhdGl0dWRlQ29sdW1ucQB+AAlMAA9Mb25naXR1ZGVDb2x1bW5xAH4ACVsADmRlc3RDb2x1bW5OYW1ldAATW0xqYXZhL2xhbmcvU3RyaW5nO1sADGRlc3RGb3JtTmFtZXEAfgBRWwAQc291cmNlQ29sdW1uTmFtZXEAfgBReHEAfgAKAQAAAAUAAAAAAA8AAAAAAAAAHgAAAAAA/wAAAAAAAEYAAAARAAAA9QF0AAB0AAdCdG5fTmV3/8SjeQAAAAAAAAAAAAAAAAAAAHQAA05ld3QAA05ld3BwcHBwcHNxAH4AUAEAAAAFAAAAAAAPAAAAAAAAAB4AAAAAAP8AAAAAAABGAAAAsAAAAPUBdAAAdAAIQnRuX0VkaXT/xKN5AAAAAAAAAAAAAAAAAAAAdAAERWRpdHQABEVkaXRwcHBwcHBzcQB+AFABAAAABQAAAAAADwAAAAAAAAAeAAAAAAD/AAAAAAAARgAAAWgAAAD1AXQAAHQACkJ0bl9EZWxldGX/xKN5AAAAAAAAAAAAAAAAAAAAdAAGRGVsZXRldAAGRGVsZXRlcHBwcHBwc3IALmNvbS5EQi5hbmRyb2lkLndpZmkuQ2VsbGljYUxpYnJhcnkuRm9ybXVsYUluZm8AAAAAAAAAAQIABFoADGlzRGF0YUNvbHVtbloACmlzUmVhZE9ubHlMAApEYXRhQ29sdW1ucQB+AAlMAAdGb3JtdWxhcQB+AAl4cQB+AAoBAAAACAAAAAAADwAAAAAAAAAUAAAAAAD/AAAAAAAARgAAAQoAAAD6AHQAAHQAFUZvcm11bGFfT3JkZXJTdWJUb3RhbAAAdAAAdAAzU1VNKCAoJFVuaXRQcmljZSokUXVhbnRpdHkqKDEtJERpc2NvdW50KS8xMDApKjEwMCApcHBwcHB4c3EAfgADAAAAAAAAAAB1cQB+AAYAAAAKcHBwcHBwcHBwcHhzcQB+AAMAAAAAAAAAAHVxAH4ABgAAAApwcHBwcHBwcHBweHNxAH4AAwAAAAAAAAAAdXEAfgAGAAAACnBwcHBwcHBwcHB4cHNxAH4AAwAAAAAAAAABdXEAfgAGAAAACnQAB09yZGVySURwcHBwcHBwcHB4c3EAfgADAAAAAAAAAAF1cQB+AAYAAAAKdAAHT3JkZXJJRHBwcHBwcHBwcHhzcQB+ABABAAAAAQAAAAAADwAAAAAAAAAeAAAAAAD/AAAAAAAAVQAAABAAAADIAXQAAHQAC0xibF9PcmRlcklEAAJ0AAdPcmRlcklEc3EAfgAIAQAAAAIAAAAAAA8AAAAAAAAAHgAAAAAA/wAAAAAAAIwAAABtAAAAyAF0AAB0AAtUeHRfT3JkZXJJRAAAAHQAB09yZGVySUR0AABzcQB+ABABAAAAAQAAAAAADwAAAAAAAAAeAAAAAAD/AAAAAAAASwAAAPwAAADNAXQAAHQADUxibF9PcmRlckRhdGUAAnQACk9yZGVyIERhdGVzcgAvY29tLkRCLmFuZHJvaWQud2lmaS5DZWxsaWNhTGlicmFyeS5EYXRlVGltZUluZm8AAAAAAAAAAQIABFMADkRhdGVUaW1lRm9ybWF0WgAKaXNEaXNhYmxlZEwACkRhdGFDb2x1bW5xAH4ACUwADERlZmF1bHRWYWx1ZXEAfgAJeHEAfgAKAQAAAAYAAAAAAA8AAAAAAAAAHgAAAAAA/wAAAAAAAIwAAAFQAAAAyAF0AAB0AA5EYXRlVGltZV9PcmRlcgABAHQACU9yZGVyRGF0ZXQAA05vd3NxAH4AUAEAAAAFAAAAAAAPAAAAAAAAAB4AAAAAAP////8AAABkAAAAEQAAApkBdAAAdAAJQnRuX0ZpcnN0/4CAgAAAAAAAAAAAAAAAAAAAAHQABUZpcnN0dAAFRmlyc3RwcHBwcHBzcQB+AFABAAAABQAAAAAADwAAAAAAAAAeAAAAAAD/////AAAAZAAAAIYAAAKZAXQAAHQADEJ0bl9QcmV2aW91c/+AgIAAAAAAAAAAAAAAAAAAAAB0AAhQcmV2aW91c3QACFByZXZpb3VzcHBwcHBwc3EAfgBQAQAAAAUAAAAAAA8AAAAAAAAAHgAAAAAA/////wAAAGQAAAD/AAACmQF0AAB0AAhCdG5fTmV4dP+AgIAAAAAAAAAAAAAAAAAAAAB0AAROZXh0dAAETmV4dHBwcHBwcHNxAH4AUAEAAAAFAAAAAAAPAAAAAAAAAB4AAAAAAP////8AAABkAAABdgAAApkBdAAAdAAIQnRuX0xhc3T/gICAAAAAAAAAAAAAAAAAAAAAdAAETGFzdHQABExhc3RwcHBwcHBzcQB+AFABAAAABQAAAAAADwAAAAAAAAAeAAAAAAD/////AAAAZAAAABEAAAK8AXQAAHQAB0J0bl9OZXf/gICAAAAAAAAAAAAAAAAAAAAAdAADTmV3dAADTmV3cHBwcHBwc3EAfgBQAQAAAAUAAAAAAA8AAAAAAAAAHgAAAAAA/////wAAAGQAAACGAAACvAF0AAB0AAhCdG5fRWRpdP+AgIAAAAAAAAAAAAAAAAAAAAB0AARFZGl0dAAERWRpdHBwcHBwcHNxAH4AUAEAAAAFAAAAAAAPAAAAAAAAAB4AAAAAAP////8AAABkAAAA/wAAArwBdAAAdAAKQnRuX0RlbGV0Zf+AgIAAAAAAAAAAAAAAAAAAAAB0AAZEZWxldGV0AAZEZWxldGVwcHBwcHBzcQB+AFABAAAABQAAAAAADwAAAAAAAAAeAAAAAAD/////AAAAZAAAAXYAAAK8AXQAAHQACEJ0bl9GaW5k/4CAgAAAAAAAAAAAAAAAAAAAAHQABEZpbmR0AARGaW5kcHBwcHBwc3EAfgBhAQAAAAgAAAAAAA8AAAAAAAAAHgAAAAAA/wAAAAAAAHgAAAFiAAACMAF0AAB0ABBGb3JtdWxhX1N1YlRvdGFsAAFxAH4AZXQAJFtPcmRlckRldGFpbHMuRm9ybXVsYV9PcmRlclN1YlRvdGFsXXNxAH4AEAEAAAABAAAAAAAPAAAAAAAAAB4AAAAAAP8AAAAAAABGAAABDAAAAjABdAAAdAAMTGJsX1N1YlRvdGFsAAJ0AAhTdWJUb3RhbHNxAH4ACAEAAAACAAAAAAAPAAAAAAAAAB4AAAAAAP8AAAAAAAB4AAABYwAAAlMBdAAAdAALVHh0X0ZyZWlnaHQAAAB0AAdGcmVpZ2h0dAAAc3EAfgAQAQAAAAEAAAAAAA8AAAAAAAAAHgAAAAAA/wAAAAAAAEYAAAEMAAACUwF0AAB0AAtMYmxfRnJlaWdodAACdAAHRnJlaWdodHNxAH4AYQEAAAAIAAAAAAAPAAAAAAAAAB4AAAAAAP8AAAAAAAB4AAABYwAAAnYBdAAAdAANRm9ybXVsYV9Ub3RhbAABcQB+AGV0ABtbRm9ybXVsYV9TdWJUb3RhbF0rJEZyZWlnaHRzcQB+ABABAAAAAQAAAAAADwAAAAAAAAAeAAAAAAD/AAAAAAAARgAAAQwAAAJ2AXQAAHQACUxibF9Ub3RhbAACdAAFVG90YWxzcQB+AIABAAAABgAAAAAADwAAAAAAAAAeAAAAAAD/AAAAAAAAjAAAAG0AAADrAXQAAHQAEURhdGVUaW1lX1JlcXVpcmVkAAEAdAAMUmVxdWlyZWREYXRldAADTm93c3EAfgCAAQAAAAYAAAAAAA8AAAAAAAAAHgAAAAAA/wAAAAAAAIwAAAFQAAAA6wF0AAB0ABBEYXRlVGltZV9TaGlwcGVkAAEAdAALU2hpcHBlZERhdGV0AANOb3dzcQB+ABABAAAAAQAAAAAADwAAAAAAAAAeAAAAAAD/AAAAAAAASwAAAPwAAADrAXQAAHQAD0xibF9TaGlwcGVkRGF0ZQACdAAHU2hpcHBlZHNxAH4AEAEAAAABAAAAAAAPAAAAAAAAAB4AAAAAAP8AAAAAAABVAAAADwAAAOsBdAAAdAAQTGJsX1JlcXVpcmVkRGF0ZQACdAAIUmVxdWlyZWRzcQB+ABABAAAAAQAAAAAADwAAAAAAAAAeAAAAAAD/AAAAAAAANwAAABYAAAIwAXQAAHQAC0xibF9TaGlwVmlhAAB0AAhTaGlwIFZpYXNyADJjb20uREIuYW5kcm9pZC53aWZpLkNlbGxpY2FMaWJyYXJ5LlJhZGlvQnV0dG9uSW5mbwAAAAAAAAABAgAHWgAFU3RhdGVaAAppc0Rpc2FibGVkSQAJbWFya0R3b3JkSQAJcmVjdER3b3JkTAAHQ2FwdGlvbnEAfgAJTAAKRGF0YUNvbHVtbnEAfgAJTAAJR3JvdXBOYW1lcQB+AAl4cQB+AAoBAAAABwAAAAAADwAAAAAAAAAeAAAAAAD/EQqaAAAAjAAAAGUAAAIwAXQAAHQADFJkQnRuX1NwZWVkeQEAAAAABAAAAAB0AA5TcGVlZHkgRXhwcmVzc3B0AA1Hcm91cF9TaGlwVmlhc3EAfgDdAQAAAAcAAAAAAA8AAAAAAAAAHgAAAAAA/xEKmgAAAIwAAABkAAACUwF0AAB0AAxSZEJ0bl9Vbml0ZWQAAAAAAAQAAAAAdAAOVW5pdGVkIFBhY2thZ2VwdAANR3JvdXBfU2hpcFZpYXNxAH4A3QEAAAAHAAAAAAAPAAAAAAAAAB4AAAAAAP8RCpoAAACMAAAAZAAAAnYBdAAAdAANUmRCdG5fRmVkZXJhbAAAAAAABAAAAAB0ABBGZWRlcmFsIFNoaXBwaW5ncHQADUdyb3VwX1NoaXBWaWFzcgAvY29tLkRCLmFuZHJvaWQud2lmaS5DZWxsaWNhTGlicmFyeS5Db21ib0JveEluZm8AAAAAAAAAAQIACkkAD0xvb2t1cFByb2ZpbGVJRFMAClNvdXJjZVR5cGVaAA9pc0FsbG93SXRlbUVkaXRaAAppc0Rpc2FibGVkSQAIbm9PZkl0ZW1MAApEYXRhQ29sdW1ucQB+AAlMAAxEZWZhdWx0VmFsdWVxAH4ACVsABUl0ZW1zcQB+AFFMAAxMb29rdXBDb2x1bW5xAH4ACUwAClZpZXdDb2x1bW5xAH4ACXhxAH4ACgEAAAAEAAAAAAAPAAAAAAAAAB4AAAAAAP8AAAAAAADXAAAAbQAAAKEBdAAAdAAQQ21ieF9TYWxlc1BlcnNvbgAAAAAAAQAAAAAAAHQACEVtcGxveWVldAAAdXIAE1tMamF2YS5sYW5nLlN0cmluZzut0lbn6R17RwIAAHhwAAAAAHBwc3IAMGNvbS5EQi5hbmRyb2lkLndpZmkuQ2VsbGljYUxpYnJhcnkuQ29udGFpbmVySW5mbwAAAAAAAAABAgACUwALQ29udGVudFR5cGVMAApEYXRhQ29sdW1ucQB+AAl4cQB+AAoBAAAADgAAAAAADwAAAAAAAACMAAAAAAD/AAAAAAAAjAAAAVAAAAAGAXQAAHQADkltYWdlU2lnbmF0dXJlAAF0AA1FbXBsb3llZVBob3Rvc3EAfgD1AQAAAA4AAAAAAA8AAAAAAAAALQAAAAAA/wAAAAAAAIwAAAFQAAAAmAF0AAB0AA9JbWFnZVNpZ25hdHVyZTEAAnQAEUVtcGxveWVlU2lnbmF0dXJlcHB4')";
					db.execSQL(query);
					
					tempStr=tempStr+"h";
					logHandler.getInstance().appendLogEntry("Sample form replaced.");
				}
			}
		}catch (Exception e) {
			// Only the step letters are logged here, not the exception text.
			logHandler.getInstance().appendLogEntry("<"+tempStr+">Failed to make sample form entry");
		}
	}
	
	/**
	 * Extracts the sample gallery images from the C0 asset when the
	 * database is created for the first time.
	 */
	public static void extractImages() {
		
		// Unzips the asset C0 into the app's files directory under SampleOrders/C0, one entry at a
		// time.
		int BUFFER_SIZE= 2048;
		ZipInputStream zip = null;
			try {
			zip = new ZipInputStream(new BufferedInputStream(CellicaDatabase.contextForLog.getAssets().open("C0")));
	            
			ZipEntry zipEntry;
			int count;
			byte datar[] = new byte[BUFFER_SIZE];
			FileOutputStream fileOP = null;
			BufferedOutputStream buffer = null;
			File destinationDir = new File(CellicaDatabase.contextForLog.getFilesDir().getAbsolutePath()+File.separator+"SampleOrders"+File.separator+"C0"+File.separator+"C0");
			// mkdirs on the deeper C0/C0 path also creates SampleOrders/C0. The next line then
			// points destinationDir at that parent, which is where entries are resolved.
			destinationDir.mkdirs();
			destinationDir=new File(CellicaDatabase.contextForLog.getFilesDir().getAbsolutePath()+File.separator+"SampleOrders"+File.separator+"C0");
			
			while((zipEntry = zip.getNextEntry()) != null) {
				File f  = null;
				String entryName = zipEntry.getName();
				
				f = new File(destinationDir, entryName);
				// Anything already on disk is skipped, so running this again does not overwrite
				// earlier files.
				if(!f.exists()){    //avoid extraction of files if files exist
					if(zipEntry.isDirectory()) f.mkdirs();
				
				
					else{
					 datar = new byte[BUFFER_SIZE];
					 fileOP= new FileOutputStream(f);
					 buffer = new BufferedOutputStream(fileOP , BUFFER_SIZE);
					try {
					
					// zip.read returns -1 at the end of the current entry rather than the whole
					// archive, so this loop copies exactly one entry.
					while((count = zip.read(datar, 0, BUFFER_SIZE)) != -1) {
						buffer.write(datar , 0, count);
					}
					
					buffer.flush();
					// Closing the buffered stream also closes fileOP beneath it.
					buffer.close();
					} catch (IOException e) {
						try {
							// On a write error the partial file is closed and deleted, then the
							// error is rethrown. The outer catch then stops the remaining entries
							// from being extracted.
							fileOP.close();
						} catch (IOException ce) {
						}
						f.delete();
						throw e;
					}
					}
				}
				
			} 
			
			}catch (Exception e) {
				// Goes to standard error only, not to the app log.
				e.printStackTrace();
			}
			finally{
				try{
					if(zip != null)zip.close();
				}catch (IOException e) {
				}
				
			}
		}

	/**
	 * Checks if database are available or not
	 */
	private boolean checkDataBase() {

		// Returns true at once when dbm is set. Otherwise it tries a read-only open, and if that
		// fails it inspects the file. If the file exists and the fail count is 0, the count
		// becomes 1 and the process is killed. On the next launch with the same failure the count
		// is 1, so false is returned and createDataBase copies the asset over the file. initialize
		// sets the count back to 0 after a good open.
		boolean isdbm = true;

		if (dbm == null) {
			isdbm = false;
			try {
				SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(DB_PATH
						+ DB_NAME, null, SQLiteDatabase.OPEN_READONLY);

				// Reaching this line means the read-only open succeeded, so the existing file is
				// kept.
				if (checkDB != null) {
					checkDB.close();
					return true;
				}
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry("Unable to open database. " + e.toString());
				logHandler.getInstance().appendLogEntry(""+CSSUtilities.stackTraceToString(e));
				// database does't exist yet.
			}

			try {
				String outFileName = DB_PATH + DB_NAME;
				// This local File shadows the dbm field for the rest of the block.
				File dbm = new File(outFileName);

				if (dbm.exists()) {
					logHandler.getInstance().appendLogEntry("<" + CSSUtilities.getTimeString() + ">Database file present. Size = " + dbm.length() + " LastModified = " + new Date(dbm.lastModified()).toString());

					int cnt = SyncSettings.getInstance().getDBOpenFailCount();

					if (cnt == 0) {
						SyncSettings.getInstance().setDBOpenFailCount(1);
						logHandler.getInstance().appendLogEntryFast("Exiting app.");
						// Ends the process here; nothing after this line runs on this path.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				} else {
					logHandler.getInstance().appendLogEntry("<" + CSSUtilities.getTimeString() + ">Database file absent.");
				}
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry("Error while checking DB file : " + e.toString());
			}
		}

		return isdbm;
	}

	/**
	 * An IllegalStateException triggers resetDatabaseConnections and one retry.
	 * resetDatabaseConnections also returns true when it skips the reset because of a transaction,
	 * in which case the retry uses the same connections. Other exceptions, including the one from
	 * a null getDatabase result, give false.
	 */
	public boolean execSQL(String Query, int Destination) {

		boolean status = true;

		try {
			getDatabase(Destination).execSQL(Query);
		} catch(IllegalStateException ise){
			logHandler.getInstance().appendLogEntry("<DH.ESQL>" + ise.toString());
			status = resetDatabaseConnections();
			if (status) {
				try {
					getDatabase(Destination).execSQL(Query);
				} catch (Exception e) {
					logHandler.getInstance().appendLogEntry("<DH.ESQL>" + e.toString());
					status = false;
				}
			}
		}catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<DH.ESQL>" + e.toString());
			status = false;
		}

		return status;
	}
	
	/**
	 * Runs once with no reset or retry. It returns 1 on success, -2 when the error text contains
	 * "no such table", and -1 for any other error. For example, an insert into a dropped table
	 * gives -2.
	 */
	public int execSQLForRetry(String Query, int Destination) {

		int status = 1;

		try {
			getDatabase(Destination).execSQL(Query);
		} catch (Exception e) {
			String TempStr = e.toString();
			logHandler.getInstance().appendLogEntry("<DH.ESFR><" + Query + ">" + TempStr);

			if (TempStr.contains("no such table")) {
				status= -2;
			} else {
				status = -1;
			}
		}

		return status;
	}


	public String getSingleValue(String Query, int Destination) {

		// Reads column 0 of the first row as a string. It returns null both for an empty result
		// and for any error, which it logs with the query and destination.
		String value;
		Cursor tempCur1 = null;
		try {
			tempCur1 = getDatabase(Destination).rawQuery(Query, null);

			if (tempCur1.getCount() == 0) {
				value = null;

			} else {
				tempCur1.moveToFirst();
				value = tempCur1.getString(0);
				tempCur1.close();
			}

		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<DH.GSQ><" + Query + "><" + Destination + ">" + e.toString());
			value = null;
		} finally {
			if (tempCur1 != null) tempCur1.close();
		}

		return value;

	}
	
	
	/**
	 * No rows gives null. An error is not logged but returned as text starting with "ERROR:", so
	 * callers tell errors apart by that prefix.
	 */
	public String executeQueryForContentType(String Query, int Destination) {

		String value=null;
		Cursor tempCur1 = null;
		
		try {
			tempCur1 = getDatabase(Destination).rawQuery(Query, null);

			if (tempCur1.getCount() != 0) {
				tempCur1.moveToFirst();
				value = tempCur1.getString(0);
				tempCur1.close();
			}

		} catch (Exception e) {
			value = "ERROR:"+e.toString();
		} finally {
			if (tempCur1 != null) tempCur1.close();
		}

		return value;

	}

	/**
	 * Position is zero-based, so 2 reads column 0 of the third row. A position past the last row
	 * makes getString throw, and that ends in a logged null.
	 */
	public String getSingleValue(String Query, int Destination,int Position) {

		String value;
		Cursor tempCur1 = null;

		try {
			tempCur1 = getDatabase(Destination).rawQuery(Query, null);

			if (tempCur1.getCount() == 0) {
				value = null;

			} else {
				tempCur1.moveToPosition(Position);
				value = tempCur1.getString(0);
				tempCur1.close();
			}

		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<DH.GSQ><" + Query + "><" + Destination + ">" + e.toString());
			value = null;
		} finally {
			if (tempCur1 != null) tempCur1.close();
		}

		return value;

	}


	/**
	 * Same as the two-argument getSingleValue, except that errors are not logged.
	 */
	public String getSingleValueSilent(String Query, int Destination) {

		String value;
		Cursor tempCur1 = null;
		try {
			tempCur1 = getDatabase(Destination).rawQuery(Query, null);

			if (tempCur1.getCount() == 0) {
				value = null;

			} else {
				tempCur1.moveToFirst();
				value = tempCur1.getString(0);
				tempCur1.close();
			}

		} catch (Exception e) {
			value = null;
		} finally {
			if (tempCur1 != null) tempCur1.close();
		}

		return value;
	}

	/**
	 * Avoid using this api for update, insert, delete operation
	 * */
	public byte[] getSingleBlob(String Query, int Destination) {

		// Same pattern as getSingleValue, but column 0 is read as raw bytes.
		byte[] value;
		Cursor tempCur1 = null;
		try {
			tempCur1 = getDatabase(Destination).rawQuery(Query, null);

			if (tempCur1.getCount() == 0) {
				value = null;

			} else {
				tempCur1.moveToFirst();
				value = tempCur1.getBlob(0);
				tempCur1.close();
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<DH.GSB><" + Query + "><" + Destination + ">" + e.toString());
			value = null;
		} finally {
			if (tempCur1 != null) tempCur1.close();
		}

		return value;
	}

	/**
	 * Avoid use of this function for insert, update, delete operation
	 * */
	public Cursor rawQuery(String Query, int Destination) {

		// The returned cursor stays open and the caller must close it. It returns null after any
		// logged failure other than IllegalStateException. That case resets the connections and
		// retries once outside the try, so an error in the retry propagates to the caller.
		Cursor tempCur1 = null;
		try {
			tempCur1 = getDatabase(Destination).rawQuery(Query, null);

		} catch (IllegalStateException ise) {
			logHandler.getInstance().appendLogEntry("<DH.RQ><1>" + ise.toString());
			if (resetDatabaseConnections()) {
				tempCur1 = getDatabase(Destination).rawQuery(Query, null);
			}

		} catch (Exception e) {

			logHandler.getInstance().appendLogEntry("<DH.RQ><" + Query + "><" + Destination + ">" + e.toString());
		}

		return tempCur1;
	}

	/**
	 * Fills the caller's Info rather than a new object. isok is cleared first and set only at the
	 * end, so a failure at any step leaves it false, and the log shows step letters such as
	 * "<aci>".
	 */
	public ProfileInfo getProfileInfo(ProfileInfo Info, int PID) {

		String tt = "";

		try {
			tt = tt + "a";

			Info.isok = false;
			Info.ProfileID = PID;
			Info.TotalImageColumns = 0;

			// Destination 0: profile metadata always lives in the main database, while the
			// profile's own table is read from Info.destination below.
			Cursor tempCur1 = rawQuery("select profileName, profileType from DBVPSysTable where profileID = " + Info.ProfileID, 0);

			tempCur1.moveToFirst();
			Info.ProfileName = tempCur1.getString(0);
			Info.destination = tempCur1.getInt(1);
			tempCur1.close();

			tt = tt + "c";

			tt = tt + "i";

			tempCur1 = getInstance().rawQuery("PRAGMA table_info('" + Info.ProfileName + "')", Info.destination);

			Info.ColumnNames = new String[tempCur1.getCount()];
			String [] DataType = new String[tempCur1.getCount()];

			int i = 0;

			tempCur1.moveToFirst();
			while (!tempCur1.isAfterLast()) {
				Info.ColumnNames[i] = tempCur1.getString(1);
				DataType[i] = tempCur1.getString(2);
				
				i++;
				tempCur1.moveToNext();
			}
			tempCur1.close();

			tt = tt + "j";
			
			Info.columnType = DBProfileHandler.getColumnTypeInShort(DataType);
			
			// count the image columns of the profile
			for(int t=0; t<Info.columnType.length ;t++){
				
				// Columns whose converted type is -2 are the ones counted as image columns.
				if(Info.columnType[t] == -2){
					Info.TotalImageColumns ++;
				}
			}

			tt = tt + "k";
			Info.isok = true;
		} catch (Exception e) {

			logHandler.getInstance().appendLogEntry("<DH.PInfo><" + tt + ">" + e);
		}
		return Info;

	}


	/**
	 * Returns 0 for an unknown profile or any error, which is the same value as the main
	 * destination, so such a profile resolves to the main database.
	 */
	public int getProfileDest(String ProfileName) {

		int value = 0;
		try {
			Cursor dest = rawQuery("select profileType from DBVPSysTable where profileName = '" + ProfileName + "'", 0);
			dest.moveToFirst();
			String TempStr = dest.getString(0);
			dest.close();
			value = Integer.parseInt(TempStr);

		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<DH.GPD1><" + ProfileName + ">" + e.toString());
		}

		return value;
	}

	/**
	 * Same lookup by ID, reading profileType directly as an int; any error also gives 0.
	 */
	public int getProfileDest(int ProfileID) {

		int value;
		try {

			Cursor dest = rawQuery("select profileType from DBVPSysTable where profileId =" + ProfileID, 0);

			dest.moveToFirst();
			value = dest.getInt(0);
			dest.close();
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<DH.GPD2><" + ProfileID + ">" + e.toString());
			value = 0;
		}

		return value;
	}

	public boolean InsertRowSilent(String ProfileName, ContentValues rowValues, int Destination) {

		// insertOrThrow normally throws instead of returning -1. On a negative id this logs the
		// row and every key and value; the catch logs only the row values, not the exception.
		boolean status = false;
		try {
			long temp = getDatabase(Destination).insertOrThrow(ProfileName, null, rowValues);

			if (temp < 0) {
				logHandler.getInstance().appendLogEntry("<DH.IR><" + ProfileName + ">:" + rowValues.toString());
				printContentValues(ProfileName, rowValues);
			} else {
				status = true;
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<DH.IRS><" + ProfileName + ">:" + rowValues.toString());
		}

		return status;
	}


	public boolean InsertRow(String ProfileName, ContentValues rowValues, int Destination) {

		// Same insert as InsertRowSilent, but the catch logs the exception text instead of the row
		// values.
		boolean status = false;
		try {
			long temp = getDatabase(Destination).insertOrThrow(ProfileName, null, rowValues);

			if (temp < 0) {
				logHandler.getInstance().appendLogEntry("<DH.IR><" + ProfileName + ">:" + rowValues.toString());
			} else {
				status = true;
			}

		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<DH.IR>" + e.toString());
		}

		return status;
	}

	public boolean InsertRowForADD(String ProfileName, ContentValues rowValues, int Destination) {

		// On a constraint violation, the stored record with the same wdbvpSource and wdbvpRecID is
		// deleted with all its side records, and the insert is tried once more. For example,
		// source 2 with record 15 replaces the old 2/15 row.
		boolean status = false;
		try {

			long temp = getDatabase(Destination).insertOrThrow(ProfileName, null, rowValues);

			if (temp < 0) {
				logHandler.getInstance().appendLogEntry("<DH.IRFADD><" + ProfileName + ">:" + rowValues.toString());
			} else {
				status = true;
			}
		} catch (SQLiteConstraintException sqce) {

			// Remove the conflicting record and add the row again
			try {
				logHandler.getInstance().appendLogEntry("<01><DH.IRFADD><REMOVE&ADD_AGAIN>" + sqce.toString());
				
				// getAsInteger returns null when the key is absent; unboxing that null throws,
				// which the inner catch logs and leaves status false.
				int recordsource=rowValues.getAsInteger("wdbvpSource");
				
				int recordID=rowValues.getAsInteger("wdbvpRecID");
				
				// res is false only when deleteRecordFromDB threw. Its execSQL calls report
				// failure by return value, and deleteRecordFromDB does not check those values.
				boolean res=deleteRecordFromDB(ProfileName, recordsource, recordID, Destination);
				if(res){
				long temp = getDatabase(Destination).insertOrThrow(ProfileName, null, rowValues);

				if (temp < 0) {
					logHandler.getInstance().appendLogEntry("<02><DH.IRFADD><" + ProfileName + ">:" + rowValues.toString());
				} else {
					status = true;
				}
				}
				else
				{
					status=false;
				}
					
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry("<03><DH.IRFADD>" + sqce.toString());
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<DH.IRFADD>" + e.toString());
		}

		return status;
	}
	
	/**
	 * Deletes a record from its profile table in dest and from ackRemainTable and resendRecordsTab
	 * in the main database. It then asks DBProfileHandler and BackupHandler to drop the record's
	 * blob and backup. It returns true whenever none of these steps threw.
	 */
	public static boolean deleteRecordFromDB(String profileName,int recordSource,int recID,int dest){
		boolean deleteStatus =false;
		try {
			String deleteTempOrderDetails = "delete from '" + profileName +"' where wdbvpSource =" + recordSource
					+ " AND wdbvpRecID =" + recID ;

			DatabaseHandler.getInstance().execSQL(deleteTempOrderDetails, dest);

			DatabaseHandler.getInstance()
					.execSQL(
							"delete from ackRemainTable where profileName ='"
									+ profileName + "' AND wdbvpRecID ="
									+ recID + " AND wdbvpSource ="
									+ recordSource, 0);

			DatabaseHandler.getInstance().execSQL(
					"delete from resendRecordsTab where profileName ='"
							+ profileName + "' AND wdbvpRecId =" + recID
							+ " AND wdbvpSource =" + recordSource, 0);

			DBProfileHandler.deleteBlob(profileName, recordSource, recID, dest);
			BackupHandler.removeRecord(profileName, dest,
					recordSource, recID);

			deleteStatus=true;
					
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry(
					"DBHandlr.DEL_REC_FRM_DB : " + e.toString());
		}
		return deleteStatus;
	}
	/**
	 * Avoid using this api for update, insert and delete operation
	 */
	public short getNoOfAutoColumn(String profileName) {

		// Returns 0 when the profile has no row or the query fails.
		short cnt = 0;

		try {
			Cursor tempCur1 = rawQuery("select noOfAutoNumberCols from DBVPSysTable where profileName = '" + profileName + "'", 0);

			tempCur1.moveToFirst();
			cnt = tempCur1.getShort(0);
			tempCur1.close();
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<DH.GNOAC>" + e.toString());
			cnt = 0;
		}

		return cnt;
	}

	/**
	 * Closes and reopens both databases unless one of them is in a transaction.
	 */
	private synchronized boolean resetDatabaseConnections() {
		// Both transaction checks run before anything is closed, so a transaction on either
		// database cancels the whole reset and leaves both connections open. That skip still
		// returns true.
		boolean status = true;
		try {
			if (dbm != null && dbm.isOpen()) {
				if (dbm.inTransaction()) {
					logHandler.getInstance().appendLogEntryFast("DBR skipped : main in trasaction");
					return status;
				}
				if (dbs != null && dbs.isOpen() && dbs.inTransaction()) {
					logHandler.getInstance().appendLogEntryFast("DBR skipped : sd in trasaction");
					return status;
				}
				dbm.close();
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<DH.RDC><M>" + e.toString());
		}

		try {
			// Covers the case where dbm was null or already closed and the checks above did not
			// look at dbs.
			if (dbs != null && dbs.isOpen()) {
				if (dbs.inTransaction()) {
					logHandler.getInstance().appendLogEntryFast("DBR skipped : sd in trasaction");
					return status;
				}
				dbs.close();
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<DH.RDC><S>" + e.toString());
		}

		// Reopens both databases. checkDataBase sees the non-null closed dbm and returns true, so
		// the asset is not copied again.
		status = initialize();
		return status;
	}


	/**
	 * Avoid using this api for update, insert and delete operation
	 */
	public int getFormID(String FormTitle) {
		// A missing form makes getSingleValue return null, and parseInt(null) throws; the catch
		// turns that into 0.
		int FormID = 0;
		try {
			FormID = Integer.parseInt(getInstance().getSingleValue("select FormID from FormInfo where FormTitle = '" + FormTitle + "'", 0));
		} catch (Exception e) {
			System.out.println("FormHandler.getFormID : Exception : " + e);
		}
		return FormID;
	}

	public FormStartupInfo getFormStartUpInfo(String FormTitle) {

		// Builds the full startup description of a form from its title. It reads the FormInfo row,
		// the profile name and destination, every tab of FormDetails in query order, the primary
		// key columns and the column names and types. logStr is "" on success or the step letters
		// on failure, and isok is set only when everything succeeds.
		FormStartupInfo Info = new FormStartupInfo();

		String tt = "";

		try {
			Vector BigVector;
			Vector GroupInfo;

			tt = tt + "a";

			// These empty Vectors remain only if a failure happens before the UnmapInfo column is
			// decoded.
			Info.UnmappedcolumnNames = new Vector();
			Info.Unmappedcolumnvalues = new Vector();

			Cursor tempCur1 = rawQuery("select FormID, NoOfTabs, ProfileID, FormOrientation, FormBackground, FormHeight, FormWidth, GroupInfo, UnmapInfo, MailPermission from FormInfo where FormTitle = '" + FormTitle + "'", 0);

			tempCur1.moveToFirst();
			Info.FormId = tempCur1.getInt(0);
			Info.noOfTab = tempCur1.getInt(1);
			Info.ProfileID = tempCur1.getInt(2);
			Info.Orientation = tempCur1.getInt(3);
			Info.FormColor = tempCur1.getInt(4);
			Info.FormHeight = tempCur1.getInt(5);
			Info.FormWidth = tempCur1.getInt(6);

			GroupInfo = (Vector) CSSUtilities.getInstance().StringToObject(tempCur1.getString(7));

			// An empty group Vector is stored as null rather than as an empty array.
			if (GroupInfo.size() == 0) {
				Info.GroupInfo = null;
			} else {
				int i = 0;
				int j = GroupInfo.size();
				Info.GroupInfo = new NewGroupInfo[j];
				for (i = 0; i < j; i++) {
					Info.GroupInfo[i] = (NewGroupInfo) GroupInfo.elementAt(i);
				}
			}

			BigVector = (Vector) CSSUtilities.getInstance().StringToObject(tempCur1.getString(8));

			// Element 0 of the stored Vector holds the unmapped column names and element 1 holds
			// their values.
			Info.UnmappedcolumnNames = (Vector) BigVector.elementAt(0);
			Info.Unmappedcolumnvalues = (Vector) BigVector.elementAt(1);

			Info.MailPermission = tempCur1.getInt(9);

			tempCur1.close();

			Info.ProfileName = getSingleValue("select profileName from DBVPSysTable where profileID = " + Info.ProfileID, 0);

			Info.destination = getProfileDest(Info.ProfileName);

			tt = tt + "c";

			tempCur1 = rawQuery("select TabTitle , TabFormInfo from FormDetails where FormID = " + Info.FormId, 0);
			// Both arrays take their size from the cursor row count, so each tab row fills one
			// slot of each in the same order.
			Info.tabInfo = new TabInfo[tempCur1.getCount()];
			Info.TabTitle = new String[tempCur1.getCount()];

			int i = 0;

			tempCur1.moveToFirst();

			while (!tempCur1.isAfterLast()) {
				Info.TabTitle[i] = tempCur1.getString(0);
				Info.tabInfo[i] = (TabInfo) CSSUtilities.getInstance().StringToObject(tempCur1.getString(1));
				i++;
				tempCur1.moveToNext();
			}
			tempCur1.close();

			tt = tt + "d";

			// getSingleValue returns null for a missing profile, and parseInt then throws into the
			// catch with tt ending in "d".
			int NoOfPrimaryKeys =Integer.parseInt(getSingleValue("select noOfPrimaryKeyCols from DBVPSysTable where profileName ='" + Info.ProfileName + "'",0));
			
			tempCur1 = rawQuery("select primaryKeyColInfo from DBVPSysTable where profileName ='" + Info.ProfileName + "'", 0);
			tempCur1.moveToFirst();
			String PriStr = tempCur1.getString(0);
			tempCur1.close();

			if (NoOfPrimaryKeys != 0) {
				Info.primaryColumns = new short[NoOfPrimaryKeys];
				int PrimCount = NoOfPrimaryKeys;
				int TotalLen = 0;
				int pos = 0;

				i = 0;
				// PriStr is a comma-separated list of NoOfPrimaryKeys numbers. With 3 and "2,5,7",
				// the loop reads "2" and "5", and the lines after it read "7", giving [2,5,7].
				// With 1 and "4", the loop is skipped and the result is [4].
				while (PrimCount > 1) {
					pos = PriStr.indexOf(',', i);
					Info.primaryColumns[TotalLen] = Short.parseShort(PriStr.substring(i, pos));
					i = pos + 1;
					PrimCount--;
					TotalLen++;
				}
				// The last value does not have a delimiter.
				pos = PriStr.length();
				Info.primaryColumns[TotalLen] = Short.parseShort(PriStr.substring(i, pos));
			}

			tt = tt + "h";

			// i is reused from the tab loop and must start again at 0 for the column rows.
			i = 0;

			tt = tt + "i";

			tempCur1 = getInstance().rawQuery("PRAGMA table_info('" + Info.ProfileName + "')", Info.destination);

			Info.ColumnNames = new String[tempCur1.getCount()];
			String [] DataType = new String[tempCur1.getCount()];

			tempCur1.moveToFirst();

			while (!tempCur1.isAfterLast()) {
				Info.ColumnNames[i] = tempCur1.getString(1);
				DataType[i] = tempCur1.getString(2);
				
				i++;
				tempCur1.moveToNext();
			}
			tempCur1.close();
			tt = tt + "j";
			Info.columnType = DBProfileHandler.getColumnTypeInShort(DataType);

			tt = tt + "k";
			Info.logStr = "";
			Info.isok = true;
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<FH.getStartUpInfo><" + tt + ">" + e);
			Info.logStr = tt;
		}

		return Info;

	}

	/**
	 * Builds the same structure as getFormStartUpInfo for a child profile, but without FormInfo or
	 * tab data. Primary keys are parsed only when CheckPrimayKey is set. Failures log under the
	 * same <FH.getStartUpInfo> tag as the form version.
	 */
	public FormStartupInfo getSubFormStartUpInfo(int ChildPID, boolean CheckPrimayKey) {

		String tt = "";
		FormStartupInfo Info = new FormStartupInfo();
		try {

			
			tt = tt + "a";

			Info.ProfileID = ChildPID;
			Info.ProfileName = getSingleValue("select profileName from DBVPSysTable where profileID = " + ChildPID, 0);
			Info.destination = getProfileDest(Info.ProfileName);

			if (CheckPrimayKey) {
				tt = tt + "c";

				// Same comma parsing as in getFormStartUpInfo, with both values read through
				// getSingleValue.
				int NoOfPrimaryKeys = Integer.parseInt(getSingleValue("select noOfPrimaryKeyCols from DBVPSysTable where profileName ='" + Info.ProfileName + "'",0));
				String PriStr = getSingleValue("select primaryKeyColInfo from DBVPSysTable where profileName ='" + Info.ProfileName + "'",0);

				if (NoOfPrimaryKeys != 0) {
					int i = 0;
					Info.primaryColumns = new short[NoOfPrimaryKeys];
					int PrimCount = NoOfPrimaryKeys;
					int TotalLen = 0;
					int pos = 0;

					while (PrimCount > 1) {
						pos = PriStr.indexOf(',', i);
						Info.primaryColumns[TotalLen] = Short.parseShort(PriStr.substring(i, pos));
						i = pos + 1;
						PrimCount--;
						TotalLen++;
					}
					// The last value does not have a delimiter.
					pos = PriStr.length();
					Info.primaryColumns[TotalLen] = Short.parseShort(PriStr.substring(i, pos));
				}
			}

			tt = tt + "h";

			int i = 0;
			HashMap<String,Short> columnMetadata = SyncSettings.getInstance().getColumnTypesOfProfile(Info.ProfileID);

			// Without cached column types, read them from the table schema
			if (JavaCompat.hasNull(columnMetadata)) {
				tt = tt + "i";

				Cursor tempCur1 = rawQuery("PRAGMA table_info('" + Info.ProfileName + "')", Info.destination);

				Info.ColumnNames = new String[tempCur1.getCount()];
				String [] DataType = new String[tempCur1.getCount()];

				tempCur1.moveToFirst();

				while (!tempCur1.isAfterLast()) {
					Info.ColumnNames[i] = tempCur1.getString(1);
					DataType[i] = tempCur1.getString(2);

					i++;
					tempCur1.moveToNext();
				}
				tempCur1.close();
				tt = tt + "j";
				Info.columnType = DBProfileHandler.getColumnTypeInShort(DataType);
				tt = tt + "k";
			} else {
				// Names come from a SELECT * cursor, and each type is looked up by name in the
				// cache. A name missing from the map makes get return null and shortValue throw,
				// which leaves isok false with logStr ending in "h".
				Info.ColumnNames = getColumnNames(Info.ProfileName, Info.destination);
				Info.columnType = new short[Info.ColumnNames.length];
				HashMap<String,Short> columnMD = SyncSettings.getInstance().getColumnTypesOfProfile(Info.ProfileID);
				for(int j=0;j < Info.ColumnNames.length;j++)
				{
					short TempType = columnMD.get(Info.ColumnNames[j]).shortValue();
					Info.columnType[j] = TempType;
				}
			}

			Info.logStr = "";
			Info.isok = true;
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<FH.getStartUpInfo><" + tt + ">" + e);
			Info.logStr = tt;
		}

		return Info;

	}

	/**
	 * Gets column names of passed profile name.
	 * @param profileName
	 * @param destType
	 * @return
	 */
	private String[] getColumnNames(String profileName, int destType){
		// Column names come from the statement itself, so an empty table still yields its names.
		// The cursor is closed before returning.
		Cursor tempCur = rawQuery("Select * From [" + profileName + "]",destType);
		tempCur.moveToFirst();
		String [] colNames = tempCur.getColumnNames();
		tempCur.close();
		return colNames;
	}

	public boolean UpdateRow(String ProfileName, ContentValues rowValues, String whereClause, int Destination) {

		boolean status = false;
		try {
			// update returns the number of affected rows, so a where clause matching nothing still
			// gives true. Only an exception gives false.
			long temp = getDatabase(Destination).update(ProfileName, rowValues, whereClause, null);

			if (temp < 0) {
				logHandler.getInstance().appendLogEntry("<1><DH.UR><" + ProfileName + ">" + rowValues.toString());
			} else {
				status = true;
			}

		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<2><DH.UR><" + ProfileName + ">" + rowValues.toString());
		}

		return status;
	}

	public boolean createProfileTable(String CreateQuery, String ProfileName, int Destination) {

		boolean status = true;
		// Fetched once outside the try; a null result fails on the first execSQL, whose text lacks
		// "already exists", so the method returns false.
		SQLiteDatabase myDatabase = getDatabase(Destination);
		try {
			myDatabase.execSQL(CreateQuery);

		} catch (Exception e) {
			String str = e.toString();

			String test = "1";
			test = test + "2";

			// An existing table is dropped with all its rows and created again from CreateQuery.
			// test records the progress ("12345" means the drop worked but the new create failed).
			if (str.contains("already exists")) {
				test = test + "3";
				try {
					String DeleteQuery = "drop table [" + ProfileName + "]";
					test = test + "4";
					myDatabase.execSQL(DeleteQuery);
					test = test + "5";
					myDatabase.execSQL(CreateQuery);
					test = test + "6";
					logHandler.getInstance().appendLogEntry("<3><MDP.createProfileTable>Table " + ProfileName + "was already present.");

				} catch (Exception e1) {
					logHandler.getInstance().appendLogEntry("<1><MDP.createProfileTable><" + test + ">" + e.toString());
					status = false;
				}

			} else {
				logHandler.getInstance().appendLogEntry("<0><MDP.createProfileTable><" + CreateQuery + ">" + str);
				status = false;
			}

		}

		return status;

	}

	public boolean isFormExist(int FormId) {
		boolean status=false;
		try {
			String value = getSingleValue("select FormTitle from FormInfo where FormID = " + FormId, 0);
			// A null title throws into the catch, so a missing form and an empty title both give
			// false.
			if (value.length() > 0) {
				status = true;
			} else {
				status = false;
			}
		} catch (Exception e) {
			status = false;
		}
		return status;
	}

	/**
	 * Will be used when database is closed
	 */
	public static void releaseDBHandler() {

		// Set before the connections close so that getInstance stops handing out the handler from
		// this point on.
		releasedForever = true;

		if (handler == null) {
			logHandler.getInstance().appendLogEntryFast("DBH instance was null");
		} else {
			handler.releaseDatabaseInstanceForever();
		}
	}

	public boolean releaseDatabaseInstance() {
		// Any open transaction is ended without being marked successful, which rolls it back, and
		// then each database is closed. Clearing handler lets the next getInstance build a new
		// instance; the method always returns true.
		boolean status = true;
		try {
			if (dbm != null) {
				if (dbm.isOpen()) {

					if (dbm.inTransaction()) {
						dbm.endTransaction();
					}

					dbm.close();
				}
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<DH.RDC><M>" + e.toString());
		}

		try {
			if (dbs != null) {
				if (dbs.isOpen()) {

					if (dbs.inTransaction()) {
						dbs.endTransaction();
					}

					dbs.close();
				}
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<DH.RDC><S>" + e.toString());
		}

		handler = null;

		return status;
	}

	public synchronized boolean releaseDatabaseInstanceForever() {
		// Same close sequence as releaseDatabaseInstance, but synchronized on this instance and
		// logged through the fast entry calls. It is reached from releaseDBHandler after
		// releasedForever is set.
		boolean status = true;
		try {
			if (dbm != null) {
				if (dbm.isOpen()) {

					if (dbm.inTransaction()) {
						dbm.endTransaction();
					}

					dbm.close();
				}
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntryFast("<DH.RDCFE><M>" + e.toString());
		}

		try {
			if (dbs != null) {
				if (dbs.isOpen()) {

					if (dbs.inTransaction()) {
						dbs.endTransaction();
					}

					dbs.close();
				}
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntryFast("<DH.RDCFE><S>" + e.toString());
		}

		logHandler.getInstance().appendLogEntryFast("DBH Released FE");
		handler = null;

		return status;
	}

	public void printContentValues(String profileName, ContentValues vals){
		try{
		// Writes one log line with the entry count and one with every pair. For example, Name="A"
		// and Qty=null produce "<Key:Name><Val:A><Key:Qty><Val:null>", in whatever order valueSet
		// iterates.
		Set<Map.Entry<String, Object>> entrySet = vals.valueSet();
		Iterator itr=entrySet.iterator();
		
		
		logHandler.getInstance().appendLogEntry("<S"+"I"+"Z"+"E"+":"+" "+vals.size()+">");
		
		String msg = "";
		
		
		while(itr.hasNext()){
			Map.Entry me = (Map.Entry)itr.next();
			String key = me.getKey().toString();
			Object value = me.getValue();
			
			msg = msg + "<Key:"+key+">";
			if(value == null){
				msg=msg+"<V"+"a"+"l"+":"+"n"+"u"+"l"+"l"+">";
			}
			else{
				msg=msg+"<V"+"a"+"l"+":"+value.toString()+">";
			}
		}
		logHandler.getInstance().appendLogEntry(msg);
		}catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<MRA.PCV>"+e.toString());
		}
	}

}
