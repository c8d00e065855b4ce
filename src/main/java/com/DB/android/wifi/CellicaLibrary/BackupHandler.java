/*
 * Keeps backup copies of profile rows in a separate SQLite database named BACKUP, which is either
 * in the app's database directory (destination 0) or on external storage (any other destination).
 * Each row is keyed by its wdbvpSource and wdbvpRecID values, and image columns are mirrored as
 * .dat files under a per-table Backup_Folder directory. Every operation opens its own handle
 * through getDB and, except for the methods that return a cursor, closes it before returning.
 * Write paths first make sure the backup table exists, creating it through importTable from the
 * structure DBProfileHandler supplies. Errors are logged through logHandler rather than thrown, so
 * callers see only false, 0, null or empty results.
 */
package com.DB.android.wifi.CellicaLibrary;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;

import com.DB.android.wifi.CellicaDatabase.CellicaDatabase;
import com.DB.android.wifi.CellicaDatabase.logHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

/**
 * All members are static, and most public methods are synchronized on the class, so backup reads
 * and writes from different threads run one at a time.
 */
public class BackupHandler {

	/**
	 * Search parameters shared between screens through setSearchInformation and
	 * getSearchInformation; the accessors are not synchronized.
	 */
	public static Bundle searchInfo;
	/**
	 * Stores rowValues as the backup row for (RS, RID), replacing any earlier copy, and then
	 * copies each image column's live file to its backup path. rowValues must already carry the
	 * key columns, because this method does not add them. It returns false only when the
	 * delete/insert step or some later step throws; if the table check or creation fails, that is
	 * logged and true is returned.
	 */
	public static synchronized boolean addRecord(String TableName, int Destination, ContentValues rowValues, int RS, int RID, String[] columns, short[] types, boolean isImageColumnPresent, int TotalImageColumns)
	{
		try
		{
			// A missing table is created on first use, so callers do not need to call
			// createProfileStructure before adding records.
			Boolean result = true;
			if(!isTableExist(TableName, Destination))
				result = importTable(TableName, Destination);
			if(result)
			{
				int i;
				boolean updateResult = false;
				SQLiteDatabase db = BackupHandler.getDB(Destination);
				db.beginTransaction();
				try
				{
					// The delete and the insert run in one transaction, so the pair acts as an
					// upsert on (wdbvpSource, wdbvpRecID). If insertOrThrow fails, the transaction
					// is not marked successful and endTransaction rolls back the delete, leaving
					// the old backup row in place.
					db.execSQL("DELETE FROM [" + TableName + "] WHERE wdbvpSource = " + RS + " AND wdbvpRecID = " + RID);
					db.insertOrThrow(TableName, null, rowValues);
					db.setTransactionSuccessful();
					updateResult = true;
				}
				catch(Exception xcptn)
				{logHandler.getInstance().appendLogEntry("BCP.AR:#2|" + TableName + "|" + Destination + "|" + xcptn.toString());}
				db.endTransaction();
				db.close();
				if(updateResult)
				{
					// The scan starts at index 4, so the first four entries of columns and types
					// are never treated as images. A column counts as an image column when
					// types[i] is -2, the code getColumnTypeInShort gives to BLOB.
					for(i=4; i<columns.length; i++)
					{
						if(types[i] == -2)
						{
							// The live path and the backup path are both built from the same
							// table, column, RS, RID, destination and TotalImageColumns, so the
							// copy lands in the slot that removeRecord later deletes from.
							String path = CSSUtilities.getFilePath(TableName, columns[i], RS, RID, Destination, TotalImageColumns);
							File file = new File(path);
							if(file.exists())
							{
								String bkp_path = CSSUtilities.getBackupFilePath(TableName, columns[i], RS, RID, Destination, TotalImageColumns);
								File bkp_file = new File(bkp_path);
								// Deleting and recreating the backup file makes each copy a full
								// overwrite rather than an append to an older copy. An image whose
								// live file is absent keeps whatever backup file it already had.
								bkp_file.delete();
								bkp_file.createNewFile();
								FileInputStream fin = new FileInputStream(file);
								FileOutputStream fout = new FileOutputStream(bkp_file);
								int bytes;
								byte[] buffer = new byte[2048];
								while((bytes = fin.read(buffer, 0, buffer.length)) != -1 )
									fout.write(buffer, 0, bytes);
								fin.close();
								fout.flush();
							    fout.close();
							}
						}
					}
				}
				else
					return false;
			}
			else
				logHandler.getInstance().appendLogEntry("BCP.AR:#1|" + TableName + "|" + Destination);
		}
		catch(Exception xcptn)
		{
			logHandler.getInstance().appendLogEntry("BCP.AR:" + TableName + "|" + Destination + "|" + xcptn.toString());
			return false;
		}
		return true;
	}

	/**
	 * Has the same effect as addRecord, except that it first puts RS and RID into rowValues when
	 * wdbvpSource is absent. The caller's ContentValues is changed in place, and the key columns
	 * stay in it after the call.
	 */
	public static synchronized boolean updateRecord(String TableName, int Destination, ContentValues rowValues, int RS, int RID, String[] columns, short[] types, boolean isImageColumnPresent, int TotalImageColumns)
	{
		try
		{
			Boolean result = true;
			if(!isTableExist(TableName, Destination))
				result = importTable(TableName, Destination);
			if(result)
			{
				int i;
				boolean updateResult = false;
				// Only wdbvpSource is tested; if it is present, an existing wdbvpRecID is kept as
				// is, and the DELETE still uses the RS and RID arguments.
				if(!rowValues.containsKey("wdbvpSource"))
				{
					rowValues.put("wdbvpSource", RS);
					rowValues.put("wdbvpRecID", RID);
				}
				SQLiteDatabase db = BackupHandler.getDB(Destination);
				db.beginTransaction();
				try
				{
					db.execSQL("DELETE FROM [" + TableName + "] WHERE wdbvpSource = " + RS + " AND wdbvpRecID = " + RID);
					db.insertOrThrow(TableName, null, rowValues);
					db.setTransactionSuccessful();
					updateResult = true;
				}
				catch(Exception xcptn)
				{logHandler.getInstance().appendLogEntry("BCP.AR:#2|" + TableName + "|" + Destination + "|" + xcptn.toString());}
				db.endTransaction();
				db.close();
				if(updateResult)
				{
					for(i=4; i<columns.length; i++)
					{
						if(types[i] == -2)
						{
							String path = CSSUtilities.getFilePath(TableName, columns[i], RS, RID, Destination, TotalImageColumns);
							File file = new File(path);
							if(file.exists())
							{
								String bkp_path = CSSUtilities.getBackupFilePath(TableName, columns[i], RS, RID, Destination, TotalImageColumns);
								File bkp_file = new File(bkp_path);
								bkp_file.delete();
								bkp_file.createNewFile();
								FileInputStream fin = new FileInputStream(file);
								FileOutputStream fout = new FileOutputStream(bkp_file);
								int bytes;
								byte[] buffer = new byte[2048];
								while((bytes = fin.read(buffer, 0, buffer.length)) != -1 )
									fout.write(buffer, 0, bytes);
								fin.close();
								fout.flush();
							    fout.close();
							}
						}
					}
				}
				else
					return false;
			}
			else
				logHandler.getInstance().appendLogEntry("BCP.AR:#1|" + TableName + "|" + Destination);
		}
		catch(Exception xcptn)
		{
			logHandler.getInstance().appendLogEntry("BCP.AR:" + TableName + "|" + Destination + "|" + xcptn.toString());
			return false;
		}
		return true;
	}

	/**
	 * Deletes the backup row for (RS, RID) and the backup image file of each BLOB column in the
	 * table. A missing table counts as success, and in that case no image files are touched.
	 */
	public static synchronized boolean removeRecord(String TableName, int Destination, int RS, int RID)
	{
		try
		{
			// The early return skips the file cleanup further down, so image backups whose table
			// no longer exists stay on disk.
			if(!isTableExist(TableName, Destination))
			{
				logHandler.getInstance().appendLogEntry("BCP.RR:#1|" + TableName + "|" + Destination);
				return true;
			}
			else
			{
				SQLiteDatabase db = BackupHandler.getDB(Destination);
				db.beginTransaction();
				try
				{
					db.execSQL("DELETE FROM [" + TableName + "] WHERE wdbvpSource = " + RS + " AND wdbvpRecID = " + RID);
					db.setTransactionSuccessful();
				}
				catch(Exception xcptn)
				{logHandler.getInstance().appendLogEntry("BCP.AR:#2|" + TableName + "|" + Destination + "|" + xcptn.toString());}
				db.endTransaction();
				db.close();
			}
			// Image columns are read from the table's declared types instead of being passed in,
			// and their count stands in for TotalImageColumns. For the slice directory to match
			// the one addRecord wrote to, that count must equal the TotalImageColumns used when
			// the record was added.
			Vector<String> v = getBlogColumnNames(TableName, Destination);
			if(v == null)
				return true;
			int size = v.size();
			if(size > 0)
			{
				for(int i=0; i<size; i++)
				{
					try
					{
						// Each file deletion is tried on its own, and failures are ignored, so one
						// bad path does not stop the remaining columns from being cleaned.
						String path = CSSUtilities.getBackupFilePath(TableName, v.elementAt(i), RS, RID, Destination, size);
						File file = new File(path);
						file.delete();
					}
					catch(Exception non)
					{}
				}
			}
		}
		catch(Exception xcptn)
		{
			logHandler.getInstance().appendLogEntry("BCP.RR:" + TableName + "|" + Destination + "|" + xcptn.toString());
			return false;
		}
		return true;
	}

	/**
	 * Returns the names of columns whose declared type starts with "BLOB", in table order. It
	 * never returns null; a failed query leaves the cursor null, the loop throws, the error is
	 * logged, and an empty vector comes back.
	 */
	public synchronized static Vector<String> getBlogColumnNames(String TableName, int Destination)
	{
		Vector<String> columnNames = new Vector<String>();
		Cursor cursorForTable = null;
		try
		{
			SQLiteDatabase db = BackupHandler.getDB(Destination);
			try
			{
				cursorForTable = db.rawQuery("PRAGMA table_info([" + TableName + "])", null);
				cursorForTable.moveToFirst();
			}
			catch(Exception xcptn)
			{}
			finally
			{
				db.close();				
			}
			while(cursorForTable.isAfterLast() == false)
			{
				if(cursorForTable.getString(2).startsWith("BLOB"))
				{
					columnNames.add(cursorForTable.getString(1));
				}
				cursorForTable.moveToNext();
			}
			cursorForTable.close();
		}
		catch (Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<09> DBProfHandlr.getColumnNames() : " + ex.toString());
		}
		finally
		{
			if(cursorForTable != null)
				cursorForTable.close();
		}
		return columnNames;
	}

	/**
	 * Opens, or creates, the BACKUP database for a destination, and the caller owns the returned
	 * handle and must close it. The value is null when both open attempts fail, and callers then
	 * throw inside their own try blocks, which log the error.
	 */
	private static SQLiteDatabase getDB(int Destination) 
	{
		SQLiteDatabase db = null;
		String dbpath;
		boolean success = false;
		// Only 0 selects the app's private database directory; 1, -1 or any other value selects
		// the CellDBWiFi folder on external storage, matching getBackupDirectoryPath.
		if (Destination == 0)
		{
			dbpath = CellicaDatabase.contextForLog.getDatabasePath("BACKUP").getPath();
		}
		else
		{
			dbpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CellDBWiFi/BACKUP";
		}
		try
		{
			db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
			success = true;
		}
		catch(Exception xcptn)
		{logHandler.getInstance().appendLogEntry("BCP.GD:" + Destination + "|" + xcptn.toString());}
		// On the second attempt the old file has already been deleted, so a successful retry
		// yields an empty database, and every backup table must then be recreated through
		// importTable.
		if(!success)
		{
			// Opening failed: discard the existing file and try once more
			File file = new File(dbpath);
			if(file.exists())
			{
				logHandler.getInstance().appendLogEntry("<" + Calendar.getInstance().getTime().toString() + ">Backup Database file present. Size = " + file.length() + " LastModified = " + (new Date(file.lastModified()).toString()));
				file.delete();
			}
			else
			{
				logHandler.getInstance().appendLogEntry("<" + Calendar.getInstance().getTime().toString() + ">Backup Database file absent.");
			}		
			try
			{
				db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
				success = true;
			}
			catch(Exception xcptn)
			{logHandler.getInstance().appendLogEntry("BCP.GD:" + Destination + "|" + xcptn.toString());}
		}
		return db;
	}

	/**
	 * Checks whether a table of exactly this name exists, querying sqlite_master with a bound
	 * parameter. Any failure is treated as the table being absent.
	 */
	private static boolean isTableExist(String TableName, int Destination) 
	{
		try
		{
			SQLiteDatabase db = BackupHandler.getDB(Destination);
			int count = 0;
			try
			{
				Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name = ?", new String[] { TableName });
				count = c.getCount();
				c.close();
			}
			catch(Exception xcptn)
			{logHandler.getInstance().appendLogEntry("BCP.ISE:#1|" + TableName + "|" + Destination + "|" + xcptn.toString());}
			db.close();
			if(count > 0)
				return true;
			else
				return false;
		}
		catch(Exception xcptn)
		{
			logHandler.getInstance().appendLogEntry("BCP.ISE:" + TableName + "|" + Destination + "|" + xcptn.toString());
			return false;
		}
	}

	/**
	 * Counts all rows in the table; a missing table or any other error is logged and gives 0, so 0
	 * alone does not tell an empty table from a failure.
	 */
	public static synchronized int getRecordCount(String TableName, int Destination) 
	{
		try
		{
			SQLiteDatabase db = BackupHandler.getDB(Destination);
			int count = 0;
			try
			{
				Cursor c = db.rawQuery("SELECT COUNT(*) FROM [" + TableName + "]", null);
				c.moveToFirst();
				count = c.getInt(0);
				c.close();
			}
			catch(Exception xcptn)
			{logHandler.getInstance().appendLogEntry("BCP.GRC:#1|" + TableName + "|" + Destination + "|" + xcptn.toString());}
			db.close();
			return count;
		}
		catch(Exception xcptn)
		{
			logHandler.getInstance().appendLogEntry("BCP.GRC:" + TableName + "|" + Destination + "|" + xcptn.toString());
			return 0;
		}

	}

	public static synchronized int[] getColumnDataType(String TableName, int Destination)
	{
		int[] column_type = null;
		try
		{
			SQLiteDatabase db = getDB(Destination);
			int i = 0;
			try
			{
				Cursor c = db.rawQuery("PRAGMA table_info('" + TableName + "')", null);
				c.moveToFirst();
				column_type = new int[c.getCount()];
				while(c.isAfterLast() == false)
				{
					column_type[i] = getColumnTypeInShort(c.getString(2));
					i++;
					c.moveToNext();
				}
				c.close();
			}
			catch (Exception xcptn)
			{logHandler.getInstance().appendLogEntry("BCP.GCDT:#1|" + TableName + "|" + Destination + "|" + xcptn.toString());}
			db.close();
			return column_type;
		}
		catch(Exception xcptn)
		{
			logHandler.getInstance().appendLogEntry("BCP.GCDT:" + TableName + "|" + Destination + "|" + xcptn.toString());
			return column_type;
		}
	}

	/**
	 * Turns a declared SQLite column type into a numeric code by prefix match, and returns 1 when
	 * no prefix matches.
	 */
	private static short getColumnTypeInShort(String colTypes)
	{
		// The order of tests matters, because each one is a prefix match: TIMESTAMP is tested
		// before TIME, and DATETIME before DATE. Otherwise "TIMESTAMP" would get 10 and "DATETIME"
		// would get 9. Lower-case names match only for "text"; for example, "integer" falls
		// through to the default 1.
		short column_type_in_int = 1;
		if(colTypes.startsWith("BIT"))
			column_type_in_int = -7;
		else if(colTypes.startsWith("CHAR"))
			column_type_in_int = 1;
		else if(colTypes.startsWith("VARCHAR") || colTypes.startsWith("TEXT") || colTypes.startsWith("text"))
			column_type_in_int = 12;
		else if(colTypes.startsWith("LONGVARCHAR"))
			column_type_in_int = -1;
		else if(colTypes.startsWith("TINYINT"))
			column_type_in_int = -6;
		else if(colTypes.startsWith("INTEGER"))
			column_type_in_int = 4;
		else if(colTypes.startsWith("SMALLINT"))
			column_type_in_int = 5;
		else if(colTypes.startsWith("FLOAT"))
			column_type_in_int = 6;
		else if(colTypes.startsWith("REAL"))
			column_type_in_int = 7;
		else if(colTypes.startsWith("DOUBLE"))
			column_type_in_int = 8;
		else if(colTypes.startsWith("NUMERIC"))
			column_type_in_int = 2;
		else if(colTypes.startsWith("DECIMAL"))
			column_type_in_int = 3;
		else if(colTypes.startsWith("TIMESTAMP"))
			column_type_in_int = 93;
		else if(colTypes.startsWith("TIME"))
			column_type_in_int = 10;
		else if(colTypes.startsWith("DATETIME"))
			column_type_in_int = 11;
		else if(colTypes.startsWith("DATE"))
			column_type_in_int = 9;
		else if(colTypes.startsWith("BLOB"))
			column_type_in_int = -2;
		return column_type_in_int;
	}

	/**
	 * Creates the backup table from the column definitions DBProfileHandler supplies, joined by
	 * commas. For example, {"a INTEGER", "b TEXT"} gives CREATE TABLE [T] (a INTEGER, b TEXT). If
	 * execSQL fails, for instance because the table already exists, the error is logged and the
	 * method still returns true. It returns false only when fetching the structure or opening the
	 * database throws.
	 */
	private static boolean importTable(String TableName, int Destination)
	{
		try
		{
			String[] colDetail = DBProfileHandler.getTableStructureForBackup(TableName, Destination);
			String query = "CREATE TABLE [" + TableName + "] (";
			for(int j=0; j<colDetail.length; j++)
			{
				query += colDetail[j];
				if(j < (colDetail.length - 1))
				{
					query += ", ";
				}
			}
			query += ")";
			SQLiteDatabase db = BackupHandler.getDB(Destination);
			db.beginTransaction();
			try
			{
				db.execSQL(query);
				db.setTransactionSuccessful();
			}
			catch(Exception xcptn)
			{logHandler.getInstance().appendLogEntry("BCP.IMPT:#1|" + TableName + "|" + Destination + "|" + xcptn.toString());}
			finally
			{
				db.endTransaction();
			}
			db.close();
		}
		catch(Exception xcptn)
		{
			logHandler.getInstance().appendLogEntry("BCP.IMPT:" + TableName + "|" + Destination + "|" + xcptn.toString());
			return false;
		}
		return true;
	}

	/**
	 * Moves an existing backup table aside under a unique name instead of dropping it, and renames
	 * its image directory to match. The directory is renamed only after the SQL rename has
	 * committed, so a failed rename leaves the table and its files paired under the old name.
	 */
	private static boolean renameTable(String TableName, int Destination)
	{
		try
		{
			// The suffix is "__PDT" followed by the current time in milliseconds; for example,
			// Orders becomes Orders__PDT plus that number. Two renames of the same table therefore
			// get distinct names unless they happen within the same millisecond.
			String NewTableName = TableName + "__PDT" + Calendar.getInstance().getTimeInMillis();
			String query = "ALTER TABLE [" + TableName + "] RENAME TO [" + NewTableName + "]";
			boolean updateResult = false;
			SQLiteDatabase db = BackupHandler.getDB(Destination);
			db.beginTransaction();
			try
			{
				db.execSQL(query);
				db.setTransactionSuccessful();
				updateResult = true;
				logHandler.getInstance().appendLogEntryFast("BKP.RENAME:" + TableName + "|" + NewTableName + "|" + Destination);
			}
			catch(Exception xcptn)
			{
				logHandler.getInstance().appendLogEntryFast("BCP.RENT:#1|" + TableName + "|" + Destination + "|" + xcptn.toString());				
			}
			finally
			{
				db.endTransaction();
			}
			db.close();
			if(updateResult)
			{
				String path = BackupHandler.getBackupDirectoryPath(TableName, Destination);
				File file = new File(path);
				if(file.exists() && file.isDirectory())
				{
					path = BackupHandler.getBackupDirectoryPath(NewTableName, Destination);
					File newFile = new File(path);
					file.renameTo(newFile);
				}
			}
		}
		catch(Exception xcptn)
		{
			logHandler.getInstance().appendLogEntryFast("BCP.RENT:" + TableName + "|" + Destination + "|" + xcptn.toString());
			return false;
		}
		return true;
	}

	/**
	 * Gives the directory that holds a table's backup image files; destination 0 uses the app
	 * files directory, and any other value uses the SD card directory.
	 */
	public static String getBackupDirectoryPath(String TableName, int Destination)
	{
		if(Destination == 0)
			return CSSUtilities.getFilesDirectoryPath() + "Backup_Folder" + File.separator + TableName;
		else
			return CSSUtilities.getSDCardDirectoryPath() + "Backup_Folder" + File.separator + TableName;
	}

	/**
	 * Prepares an empty backup table: an existing one is renamed so its rows are kept, and then a
	 * fresh table is created. The results of renameTable and importTable are not checked, so true
	 * means only that nothing threw here.
	 */
	public static synchronized boolean createProfileStructure(String TableName, int Destination) 
	{
		try
		{
			if(isTableExist(TableName, Destination))
				renameTable(TableName, Destination);
			importTable(TableName, Destination);
			return true;
		}
		catch(Exception xcptn)
		{
			logHandler.getInstance().appendLogEntry("BCP.CPS:" + TableName + "|" + Destination + "|" + xcptn.toString());
			return false;
		}
	}

	/**
	 * Frees the table name in one of two ways. An empty table is dropped and its image directory
	 * is cleared, and a table with rows is renamed aside through renameTable. A missing table
	 * counts as success.
	 */
	public static synchronized boolean dropTableIfEmpty(String TableName, int Destination) 
	{
		try
		{
			if(!isTableExist(TableName, Destination))
				return true;
			SQLiteDatabase db = BackupHandler.getDB(Destination);
			Cursor c = db.rawQuery("SELECT COUNT(*) FROM [" + TableName + "]", null);
			c.moveToFirst();
			int Count = c.getInt(0); 
			c.close();
			// A count of 0 takes the drop path, and logs "Backup:D|0"; a count of, say, 12 logs
			// "Backup:R|12" and leads to the rename below.
			if(Count <= 0)
			{
				boolean updateResult = false;
				db.beginTransaction();
				try
				{
					db.execSQL("DROP TABLE [" + TableName + "]");
					db.setTransactionSuccessful();
					updateResult = true;
					logHandler.getInstance().appendLogEntryFast("Backup:D|" + Count);
				}
				catch(Exception xcptn)
				{logHandler.getInstance().appendLogEntry("BCP.DTIE:#1|" + TableName + "|" + Destination + "|" + xcptn.toString());}
				finally
				{
					db.endTransaction();
				}
				if(updateResult)
				{
					String path = BackupHandler.getBackupDirectoryPath(TableName, Destination);
					File file = new File(path);
					if(file.exists())
						DBProfileHandler.ClearDirectory(file);
				}
			}
			else
			{
				logHandler.getInstance().appendLogEntryFast("Backup:R|" + Count);
			}
			db.close();
			// The rename runs only after this handle has been closed, because renameTable opens
			// its own handle through getDB.
			if(Count > 0)
				renameTable(TableName, Destination);
		}
		catch(Exception xcptn)
		{
			logHandler.getInstance().appendLogEntry("BCP.DTIE:" + TableName + "|" + Destination + "|" + xcptn.toString());
			return false;
		}
		return true;
	}

	/**
	 * Drops the backup table and clears its image directory, but only when the table exists and
	 * the drop committed. A missing table returns true without touching any files.
	 */
	public static synchronized boolean dropTable(String TableName, int Destination) 
	{
		try
		{
			if(isTableExist(TableName, Destination))
			{
				boolean updateResult = false;
				SQLiteDatabase db = BackupHandler.getDB(Destination);
				db.beginTransaction();
				try
				{
					db.execSQL("DROP TABLE [" + TableName + "]");
					db.setTransactionSuccessful();
					updateResult = true;
				}
				catch(Exception xcptn)
				{logHandler.getInstance().appendLogEntry("BCP.DT:#1|" + TableName + "|" + Destination + "|" + xcptn.toString());}
				finally
				{
					db.endTransaction();
				}
				db.close();
				if(updateResult)
				{
					String path = BackupHandler.getBackupDirectoryPath(TableName, Destination);
					File file = new File(path);
					if(file.exists())
						DBProfileHandler.ClearDirectory(file);
				}
			}
		}
		catch(Exception xcptn)
		{
			logHandler.getInstance().appendLogEntry("BCP.DT:" + TableName + "|" + Destination + "|" + xcptn.toString());
			return false;
		}
		return true;
	}

	/**
	 * Lists every backup table in both databases, internal ones first and then external ones, as
	 * rows of {name, destination "0" or "1", row count as text}. It returns null when neither
	 * database has a table, or when an error escapes the per-database try blocks.
	 */
	public static synchronized String[][] getTableList() 
	{
		try
		{
			ArrayList<String> TableNames = new ArrayList<String>();
			ArrayList<Integer> Destinations = new ArrayList<Integer>();
			ArrayList<String> RecordsCount = new ArrayList<String>();
			String[][] table_list_array = null;
			SQLiteDatabase db = BackupHandler.getDB(0);
			int i = 0;
			int count = 0;
			try
			{
				// android_metadata is the table Android adds to every database it opens, so it is
				// left out of the list.
				Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name <> 'android_metadata'", null);
				c.moveToFirst();
				count = c.getCount();
				String Table_Name;
				for(i=0; i<count; i++)
				{
					Table_Name = c.getString(0);
					TableNames.add(Table_Name);
					Destinations.add(new Integer(0));
					Cursor countCursor = db.rawQuery("SELECT COUNT(*) FROM [" + Table_Name + "]", null);
					if(countCursor == null)
					{
						RecordsCount.add("0");
					}
					else
					{
						countCursor.moveToFirst();
						RecordsCount.add(countCursor.getString(0));
						countCursor.close();
					}
					c.moveToNext();
				}
				c.close();
			}
			catch(Exception xcptn)
			{logHandler.getInstance().appendLogEntry("BCP.GTL:#1|" + xcptn.toString());}
			db.close();
			// The external database is scanned with the same steps; a failure there is logged
			// under #2 and does not discard the internal tables already collected.
			db = BackupHandler.getDB(1);
			try
			{
				Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name <> 'android_metadata'", null);
				c.moveToFirst();
				count = c.getCount();
				String Table_Name;
				for(i=0; i<count; i++)
				{
					Table_Name = c.getString(0);
					TableNames.add(Table_Name);
					Destinations.add(new Integer(1));
					Cursor countCursor = db.rawQuery("SELECT COUNT(*) FROM [" + Table_Name + "]", null);
					if(countCursor == null)
					{
						RecordsCount.add("0");
					}
					else
					{
						countCursor.moveToFirst();
						RecordsCount.add(countCursor.getString(0));
						countCursor.close();
					}
					c.moveToNext();
				}
				c.close();
			}
			catch(Exception xcptn)
			{logHandler.getInstance().appendLogEntry("BCP.GTL:#2|" + xcptn.toString());}
			if(db != null) db.close();
			count = TableNames.size();
			// The array is allocated only when at least one table was found, so with zero tables
			// the loop is skipped and null is returned.
			if(count > 0)
				table_list_array = new String[count][3];
			for(i=0; i<count; i++)
			{
				table_list_array[i][0] = TableNames.get(i).toString();
				table_list_array[i][1] = Destinations.get(i).toString();
				table_list_array[i][2] = RecordsCount.get(i).toString();
			}
			return table_list_array;
		}
		catch(Exception xcptn)
		{
			logHandler.getInstance().appendLogEntry("BCP.GTL:" + xcptn.toString());
			return null;
		}
	}

	/**
	 * Returns one page of up to 50 rows, starting at the zero-based offset InitialPossition. For
	 * example, an offset of 100 gives rows 101 to 150. It returns null when the query throws.
	 */
	public static synchronized Cursor getRecordsInCursor(String TableName, int Destination, int InitialPossition) 
	{
		try
		{
			Cursor c = null;
			SQLiteDatabase db = BackupHandler.getDB(Destination);
			try
			{
				// Rows are paged with SQLite's "LIMIT offset, count" form, and the page size of 50
				// is fixed here.
				c = db.rawQuery("SELECT * FROM [" + TableName + "] LIMIT " + InitialPossition + ", 50", null);
				c.moveToFirst();
			}
			catch(Exception xcptn)
			{logHandler.getInstance().appendLogEntry("BCP.GRIC:#1|" + xcptn.toString());}
			db.close();
			return c;
		}
		catch(Exception xcptn)
		{
			logHandler.getInstance().appendLogEntry("BCP.GRIC:" + xcptn.toString());
			return null;
		}
	}

	public synchronized static String[] getColumnNames(String tableName, int destination)
	{
		Vector<String> columnNames = new Vector<String>();
		Cursor cursorForTable = null;
		SQLiteDatabase db = null;
		try
		{
			db = BackupHandler.getDB(destination);
			cursorForTable = db.rawQuery("PRAGMA table_info('" + tableName + "')", null);
			cursorForTable.moveToFirst();
			while(cursorForTable.isAfterLast() == false)
			{
				columnNames.add(cursorForTable.getString(1));
				cursorForTable.moveToNext();
			}
		}
		catch (Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<09> BKHndlr.GCol_Nms : " + ex.toString());
		}
		finally
		{
			if(cursorForTable != null)
				cursorForTable.close();
			if(db != null)
				db.close();
		}
		return columnNames.toArray(new String[0]);
	}

	/**
	 * Unlike getColumnTypeInShort, a declared type that matches no prefix leaves 0 in its slot
	 * here, and BLOB is tested first. For instance, "integer" in lower case yields 0 here but 1
	 * there.
	 */
	public synchronized static short[] getColumnType(String tableName, int Destination)
	{
		// Maps the declared column types of the given table to SQL type codes
		short[] column_type = null;
		try
		{
			short i = 0;
			SQLiteDatabase db = BackupHandler.getDB(Destination);
			String pragma = "PRAGMA table_info('" + tableName + "')";
			Cursor cursorForTable = db.rawQuery(pragma, null);
			column_type = new short[cursorForTable.getCount()];
			cursorForTable.moveToFirst();
			while(cursorForTable.isAfterLast() == false)
			{
				String dataTypeInText = cursorForTable.getString(2);
				if(dataTypeInText.startsWith("BLOB"))
					column_type[i] = -2;
				else if(dataTypeInText.startsWith("BIT"))
					column_type[i] = -7;
				else if(dataTypeInText.startsWith("CHAR"))
					column_type[i] = 1;
				else if(dataTypeInText.startsWith("VARCHAR") || dataTypeInText.startsWith("TEXT") || dataTypeInText.startsWith("text"))
					column_type[i] = 12;
				else if(dataTypeInText.startsWith("LONGVARCHAR"))
					column_type[i] = -1;
				else if(dataTypeInText.startsWith("TINYINT"))
					column_type[i] = -6;
				else if(dataTypeInText.startsWith("INTEGER"))
					column_type[i] = 4;
				else if(dataTypeInText.startsWith("SMALLINT"))
					column_type[i] = 5;
				else if(dataTypeInText.startsWith("FLOAT"))
					column_type[i] = 6;
				else if(dataTypeInText.startsWith("REAL"))
					column_type[i] = 7;
				else if(dataTypeInText.startsWith("DOUBLE"))
					column_type[i] = 8;
				else if(dataTypeInText.startsWith("NUMERIC"))
					column_type[i] = 2;
				else if(dataTypeInText.startsWith("DECIMAL"))
					column_type[i] = 3;
				else if(dataTypeInText.startsWith("TIMESTAMP"))
					column_type[i] = 93;
				else if(dataTypeInText.startsWith("TIME"))
					column_type[i] = 10;
				else if(dataTypeInText.startsWith("DATETIME"))
					column_type[i] = 11;
				else if(dataTypeInText.startsWith("DATE"))
					column_type[i] = 9;
				i++;
				cursorForTable.moveToNext();
			}
			cursorForTable.close();
			db.close();
		}
		catch(Exception xcptn)
		{logHandler.getInstance().appendLogEntry("<DBProfHandlr.getColumnType(" + tableName + ")>: " + xcptn.toString());}
		return column_type;
	}

	/**
	 * Runs a find query against a profile table and returns one page of up to 50 rows, or null
	 * when the destination is -1 or the query fails. The database handle is left open, because the
	 * returned cursor reads from it.
	 */
	public synchronized static Cursor getRecordCursorForFind(String query, String profileName, boolean isCase, int destination, int InitialPossition)
	{
		Cursor results = null;
		Cursor c = null;
		try
		{
			if(destination == -1)
			{
				logHandler.getInstance().appendLogEntry("<DBPH:getRecordCountForFind> Invalid Profile Destination");
				return results;
			}
			SQLiteDatabase db = BackupHandler.getDB(destination);
			// case_sensitive_like controls whether LIKE in the query compares letter case, and it
			// applies to this connection only. That is why it is set again on each freshly opened
			// handle.
			if(isCase)
				db.execSQL("PRAGMA case_sensitive_like=ON");
			else
				db.execSQL("PRAGMA case_sensitive_like=OFF");
			// query is pasted directly after the table name and immediately before "LIMIT", so it
			// needs a leading space and a trailing space. For example, " WHERE a LIKE 'x%' " gives
			// Select * From [P] WHERE a LIKE 'x%' LIMIT 0, 50.
			c = db.rawQuery("Select * From [" + profileName + "]" + query + "LIMIT " + InitialPossition + ", 50", null);
		}
		catch(Exception xcptn)
		{logHandler.getInstance().appendLogEntry("<DBProfHandlr.getRecordCountForFind(" + query + "," + profileName + ")>:" + xcptn.toString());}
		results = c;
		return results;
	}

	/**
	 * Counts the rows returned by a complete SQL statement, where type is the destination and
	 * profileName is used only in the log line. A destination of -1 or any failure gives 0.
	 */
	public synchronized static int getRecordCountForFind(String query, String profileName, boolean isCase, int type)
	{
		int results = 0;
		try
		{
			if(type == -1)
			{
				logHandler.getInstance().appendLogEntry("<DBPH:getRecordCountForFind> Invalid Profile Destination");
				return results;
			}
			SQLiteDatabase db = BackupHandler.getDB(type);
			if(isCase)
				db.execSQL("PRAGMA case_sensitive_like=ON");
			else
				db.execSQL("PRAGMA case_sensitive_like=OFF");
			// The whole result set is built just to be counted, so the cost of this call grows
			// with the number of matching rows.
			Cursor c = db.rawQuery(query, null);
			if(c != null)
			{
				results = c.getCount();
				c.close();
			}
			db.close();
		}
		catch(Exception xcptn)
		{logHandler.getInstance().appendLogEntry("<DBProfHandlr.getRecordCountForFind(" + query + "," + profileName + ")>:" + xcptn.toString());}
		return results;
	}

	/**
	 * Appends "limit startIndex,limit" to a complete query and returns the cursor, leaving the
	 * handle open for it; ProfileName is not used in the SQL.
	 */
	public synchronized static Cursor getCurrentProfileDataByRowsForForm(String ProfileName, String sampleQuery, int startIndex, int limit, int destination)
	{
		Cursor results = null;
		String query = "";
		try
		{
			SQLiteDatabase db = BackupHandler.getDB(destination);
			query += sampleQuery + " limit " + startIndex + "," + limit;
			results = db.rawQuery(query, null);
			// Calling getCount makes the cursor run the query here, so a bad statement fails
			// inside this try and is logged, and the method then returns null.
			results.getCount();
		}
		catch(Exception xcptn)
		{logHandler.getInstance().appendLogEntry("<DBProfHandlr.getCurrentProfileDataByRows()><" + sampleQuery + "><" + startIndex + "><" + limit  + ">:" + xcptn.toString());}
		return results;
	}

	/**
	 * Has the same behavior as getCurrentProfileDataByRowsForForm, except that getCount is not
	 * called, so errors in the query may only show up when the caller first reads the cursor.
	 */
	public synchronized static Cursor getCurrentProfileDataByRows(String ProfileName, String sampleQuery, int startIndex, int limit, int destination)
	{
		Cursor results = null;
		try
		{
			SQLiteDatabase db = BackupHandler.getDB(destination);
			String query = sampleQuery + " limit " + startIndex + "," + limit;
			results = db.rawQuery(query, null);
		}
		catch(Exception xcptn)
		{logHandler.getInstance().appendLogEntry("<DBPH.getCurrentProfileDataByRows()><" + sampleQuery + "><" + startIndex + "><" + limit  + ">:" + xcptn.toString());}
		return results; 
	}

	/**
	 * Returns one backup record as text, with one string per column in table order and image
	 * columns shown as "<Image>". It returns null when reading the structure or running the query
	 * throws before the array is created.
	 */
	public synchronized static String[] getRecordData(int recordSource, int recordID, String profileName, int destination)
	{
		String[] record_data = null;
		// Floating-point columns are formatted with US symbols, no grouping and at most 15 decimal
		// places, so 1234.5 gives "1234.5" and 2.0 gives "2".
		DecimalFormat dFormat = new DecimalFormat();
		dFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
		dFormat.setMaximumFractionDigits(15);
		dFormat.setMinimumFractionDigits(0);
		dFormat.setGroupingUsed(false);
		try
		{			
			String[] columnNames = BackupHandler.getColumnNames(profileName, destination);
			short[] columnType = BackupHandler.getColumnType(profileName, destination);
			String query = "SELECT ";
			int size = columnNames.length;
			for(int i=0; i<size; i++)
			{
				// Selecting a literal in place of each BLOB column keeps image bytes out of the
				// cursor, while leaving the column count and positions unchanged for the loop
				// below.
				if(columnType[i] == -2) // BLOB = -2
				{
					query += "'<Image>' as [" + columnNames[i] + "] ";
				}
				else
				{
					query += "[" + columnNames[i] + "] ";
				}
				if(i < (size-1))
					query += ",";
			}
			// If no row matches the key, moveToFirst finds nothing and each read below throws.
			// Those exceptions are swallowed, and every entry stays null.
			query += "from [" + profileName + "] where " + "wdbvpSource = " + recordSource + " AND wdbvpRecID = " + recordID;
			SQLiteDatabase db = BackupHandler.getDB(destination);
			Cursor cursorForTable = db.rawQuery(query, null);
			record_data = new String[cursorForTable.getColumnCount()];
			cursorForTable.moveToFirst();
			for(int i=0; i<cursorForTable.getColumnCount(); i++)
			{
				try
				{					
					switch(columnType[i])
					{
					case 6: // FLOAT
					case 7: // REAL
					case 8: // DOUBLE
						record_data[i] = dFormat.format(cursorForTable.getDouble(i));
						break;
					default:
						record_data[i] = cursorForTable.getString(i);
					}
				}
				catch(Exception xcptn)
				{}
			}
			cursorForTable.close();
			db.close();
		}
		catch (Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<BKHndlr.gRec_Data>" + ex.toString());
		}
		return record_data;
	}

	/**
	 * Counts the rows of a profile table that match a WHERE fragment, which is appended directly
	 * after the table name and so needs a leading space. Any failure gives 0.
	 */
	public static synchronized int getRecordCountForFind(String query, boolean isCase, String profileName, int destination)
	{
		int results = 0;
		try
		{
			SQLiteDatabase db = BackupHandler.getDB(destination);
			// LIKE becomes case-sensitive only when isCase is true; otherwise the new connection
			// keeps SQLite's default of case-insensitive ASCII matching.
			if(isCase)
				db.execSQL("PRAGMA case_sensitive_like=ON");
			Cursor c = db.rawQuery("SELECT [wdbvpRecID] FROM [" + profileName + "]" + query, null);
			if(c != null)
			{
				c.moveToFirst();
				results = c.getCount();
				c.close();
			}
			db.close();
		}
		catch(Exception xcptn)
		{logHandler.getInstance().appendLogEntry("<BKHndlr.gRec_Cnt_For_Fnd>" + xcptn.toString());}
		return results;
	}

	/**
	 * Runs a complete find query with "limit startIndex,limit" added and returns the cursor,
	 * leaving the handle open for it; profileName is not used in the SQL.
	 */
	public synchronized static Cursor getCurrentProfileFindDataByRows(String query, boolean isCase, int startIndex, int limit, String profileName, int destination)
	{
		Cursor results = null;
		try
		{
			SQLiteDatabase db = BackupHandler.getDB(destination);
			if(isCase)
				db.execSQL("PRAGMA case_sensitive_like=ON");
			results = db.rawQuery(query + " limit " + startIndex + "," + limit, null);
		}
		catch(Exception xcptn)
		{logHandler.getInstance().appendLogEntry("<BKHndlr.G_Rec_Cnt_For_Fnd>" + xcptn.toString());}
		return results;
	}

	public static String getFilePath(String ProfileName, String ColumnName, int RS, int RID, int Destination, int TotalImageColumns)
	{
		String Path = "";
		String logStr = "";
		try
		{
			// logStr records one letter per step reached, so the log line shows how far the method
			// got before an exception.
			logStr += "a";
			if(Destination == 0)
			{
				logStr += "b";
				Path =  CSSUtilities.getFilesDirectoryPath();
			}
			else
			{
				logStr += "c";
				Path = CSSUtilities.getSDCardDirectoryPath();
			}
			// A column name wrapped in square brackets has both ends removed, so "[Photo]" becomes
			// "Photo". The last character is dropped without checking that it is a closing
			// bracket.
			if(ColumnName.charAt(0) == '[')
			{
				logStr += "d";
				ColumnName = ColumnName.substring(1);
				ColumnName = ColumnName.substring(0, ColumnName.length()-1);
			}
			logStr += "e";
			Path += ProfileName + File.separator;
			logStr += "f";
			// Each second-level directory holds Slice record IDs, which keeps about 500 files per
			// directory across all image columns. With 2 image columns, Slice is 250, so RID 1234
			// gives SLSD = 4 and FLSD = 4 / 500 = 0, and the file goes to C0/C4/.
			int Slice = 500 / TotalImageColumns;
			logStr += "g";
			int SLSD = 0;
			try
			{
				logStr += "h";
				// When TotalImageColumns is more than 500, Slice is 0 and this division throws;
				// the inner catch then keeps SLSD at 0, so every record of that table shares
				// C0/C0/.
				SLSD = RID / Slice;
			}
			catch(Exception xcptn)
			{
				logStr += "i";
			}
			int FLSD = 0;
			try
			{
				logStr += "j";
				FLSD = SLSD / 500;
			}
			catch(Exception xcptn)
			{
				logStr += "k";
			}
			Path += "C" + FLSD + File.separator + "C" + SLSD + File.separator;
			logStr += "l";
			File file = new File(Path);
			// mkdirs creates the whole directory chain and returns false without throwing when the
			// chain already exists, so calling it on every lookup is harmless.
			file.mkdirs();
			logStr += "m";
			Path += ColumnName + "_" + RS + "_" + RID + ".dat";
			logStr += "n";
		}
		catch(Exception xcptn)
		{
			logHandler.getInstance().appendLogEntry("<CSU.GFP>" + logStr + "|" + Path + "|" + ProfileName + "|" + ColumnName + "|" + RS + "|" + RID + "|" + Destination + "|" + TotalImageColumns + "|" + xcptn.toString());
			Path = "";
		}
		return Path;
	}

	/**
	 * Changes only the supplied columns of the existing row for (RS, RI), in place, without the
	 * delete/insert or the image copying that updateRecord does. A missing table is created first,
	 * and a key that matches no row still returns true.
	 */
	public static synchronized boolean updateRecordStatus(String TableName, int Destination, ContentValues rowValues, int RS, int RI) 
	{
		try
		{
			Boolean result = true;
			if(!isTableExist(TableName, Destination))
				result = importTable(TableName, Destination);
			if(result)
			{
				Boolean updateResult = false;
				SQLiteDatabase db = BackupHandler.getDB(Destination);
				db.beginTransaction();
				try
				{
					String where = " wdbvpSource = " + RS + " AND wdbvpRecID = " + RI;
					// The WHERE clause is built from the integer keys, so no selection arguments
					// are passed.
					int affected_row = db.update(TableName, rowValues, where, null);
					db.setTransactionSuccessful();
					updateResult = (affected_row == -1)? false:true;
				}
				catch(Exception xcptn)
				{logHandler.getInstance().appendLogEntry("<BKHndlr.Updt_Rec_Stat: " + TableName + "|" + Destination + ">" + xcptn.toString());}
				db.endTransaction();
				db.close();
			}
			else
				logHandler.getInstance().appendLogEntry("BCP.AR:#1|" + TableName + "|" + Destination);
		}
		catch(Exception xcptn)
		{
			logHandler.getInstance().appendLogEntry("<BKHndlr.Updt_Rec_Stat_1: " + TableName + "|" + Destination + ">" + xcptn.toString());
			return false;
		}
		return true;
	}

	/**
	 * Replaces the shared search Bundle; passing null clears it.
	 */
	public static void setSearchInformation(Bundle bld)
	{
		try
		{
			searchInfo = bld;
		}
		catch(Exception non)
		{}
	}

	/**
	 * Returns the Bundle set last, or null if none has been set, without copying it.
	 */
	public static Bundle getSearchInformation()
	{
		return searchInfo;
	}
}
