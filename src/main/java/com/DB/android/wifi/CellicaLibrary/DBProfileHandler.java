package com.DB.android.wifi.CellicaLibrary;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.DB.android.wifi.CellicaDatabase.logHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Vector;

/**
 * Static data layer over DatabaseHandler for profiles, records, the sync bookkeeping, messages,
 * images, logos, global variables, search configurations and grid settings.
 *
 * A profile is one table [profileName] in the main memory database (destination 0) or in the SD
 * card database (destination 1). Its first four columns are wdbvpSource, wdbvpRecID, recordStatus
 * and recordInfo; the data columns follow. One row of DBVPSysTable (main database) describes it.
 * Every other table used here lives in the main database; the schema is src/main/sql/DBVPWF.sql.
 */
public final class DBProfileHandler {

	private static final String HEADER_COLUMNS = "wdbvpSource INTEGER NOT NULL, wdbvpRecID INTEGER NOT NULL, recordStatus INTEGER NOT NULL DEFAULT 0, recordInfo TEXT";

	/** Grid settings stored per profile use this form id in FormGridInfo. */
	private static final int PROFILE_GRID_FORM_ID = -1;

	/** Status handed to updateRecordAckInSyncProfile when there is no new status. */
	private static final short NO_NEW_STATUS = -1000;

	private DBProfileHandler() {
	}

	// ------------------------------------------------------------------------------------------
	// Helpers
	// ------------------------------------------------------------------------------------------

	private static void Log(String msg) {
		logHandler.getInstance().appendLogEntry(msg);
	}

	private static SQLiteDatabase getDB(int Destination) {
		DatabaseHandler dbh = DatabaseHandler.getInstance();
		if (dbh == null)
			return null;
		return dbh.getDatabaseForMRA(Destination);
	}

	private static String[] args(Object... values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = String.valueOf(values[i]);
		return result;
	}

	private static String bracket(String name) {
		return "[" + name + "]";
	}

	private static Cursor query(String sql, String[] selectionArgs, int Destination) {
		try {
			SQLiteDatabase db = getDB(Destination);
			if (db == null)
				return null;
			return db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			Log("<DBPH.Q><" + sql + "><" + Destination + ">" + e.toString());
			return null;
		}
	}

	/** First column of the first row, or null. */
	private static String getValue(String sql, String[] selectionArgs, int Destination) {
		String value = null;
		Cursor c = query(sql, selectionArgs, Destination);
		if (c == null)
			return null;
		try {
			if (c.moveToFirst() && !c.isNull(0))
				value = c.getString(0);
		} catch (Exception e) {
			Log("<DBPH.GV><" + sql + ">" + e.toString());
		} finally {
			c.close();
		}
		return value;
	}

	private static int getInt(String sql, String[] selectionArgs, int Destination, int defaultValue) {
		try {
			String value = getValue(sql, selectionArgs, Destination);
			if (value == null)
				return defaultValue;
			return (int) Double.parseDouble(value);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	private static boolean exec(String sql, Object[] bindArgs, int Destination) {
		try {
			SQLiteDatabase db = getDB(Destination);
			if (db == null)
				return false;
			db.execSQL(sql, bindArgs);
			return true;
		} catch (Exception e) {
			Log("<DBPH.E><" + sql + "><" + Destination + ">" + e.toString());
			return false;
		}
	}

	private static int update(String table, ContentValues values, String whereClause, String[] whereArgs, int Destination) {
		try {
			SQLiteDatabase db = getDB(Destination);
			if (db == null)
				return -1;
			return db.update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
			Log("<DBPH.U><" + table + ">" + e.toString());
			return -1;
		}
	}

	private static int delete(String table, String whereClause, String[] whereArgs, int Destination) {
		try {
			SQLiteDatabase db = getDB(Destination);
			if (db == null)
				return -1;
			return db.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			Log("<DBPH.D><" + table + ">" + e.toString());
			return -1;
		}
	}

	private static boolean hasOrderBy(String sql) {
		return sql.toLowerCase().contains("order by");
	}

	private static void setCaseSensitiveLike(boolean isCase, int Destination) {
		if (isCase)
			DatabaseHandler.getInstance().execSQL("PRAGMA case_sensitive_like = 1", Destination);
	}

	private static void resetCaseSensitiveLike(boolean isCase, int Destination) {
		if (isCase)
			DatabaseHandler.getInstance().execSQL("PRAGMA case_sensitive_like = 0", Destination);
	}

	/** Runs a query, making LIKE case sensitive for it when isCase is set. */
	private static Cursor queryWithCase(String sql, boolean isCase, int Destination) {
		setCaseSensitiveLike(isCase, Destination);
		Cursor c = query(sql, null, Destination);
		try {
			if (c != null)
				c.getCount(); // fills the first window while the pragma is in force
		} catch (Exception e) {
			Log("<DBPH.QWC>" + e.toString());
		}
		resetCaseSensitiveLike(isCase, Destination);
		return c;
	}

	private static int countQuery(String sql, boolean isCase, int Destination) {
		int count = 0;
		Cursor c = queryWithCase("SELECT COUNT(*) FROM (" + sql + ")", isCase, Destination);
		if (c == null)
			return 0;
		try {
			if (c.moveToFirst())
				count = c.getInt(0);
		} catch (Exception e) {
			Log("<DBPH.CQ><" + sql + ">" + e.toString());
		} finally {
			c.close();
		}
		return count;
	}

	/** The query with the profile's sort order (unless it sorts itself) and a row window. */
	private static String windowQuery(String profileName, String sql, String gridSort, int start, int count) {
		String q = sql;
		if (!hasOrderBy(sql))
			q = q + getSortQuery(profileName) + (gridSort == null ? "" : gridSort);
		if (start < 0)
			start = 0;
		return q + " LIMIT " + count + " OFFSET " + start;
	}

	/** Rows of PRAGMA table_info: [0] = names, [1] = declared types. */
	private static String[][] getTableInfo(String profileName, int Destination) {
		Cursor c = DatabaseHandler.getInstance().rawQuery("PRAGMA table_info(" + bracket(profileName) + ")", Destination);
		if (c == null)
			return new String[][] { new String[0], new String[0] };
		String[][] info = new String[2][c.getCount()];
		try {
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				info[0][i] = c.getString(1);
				info[1][i] = c.getString(2);
				i++;
				c.moveToNext();
			}
		} catch (Exception e) {
			Log("<DBPH.GTI><" + profileName + ">" + e.toString());
		} finally {
			c.close();
		}
		return info;
	}

	private static String getSysValue(String column, String profileName) {
		return getValue("SELECT " + column + " FROM DBVPSysTable WHERE profileName = ?", args(profileName), 0);
	}

	// ------------------------------------------------------------------------------------------
	// Profiles and metadata
	// ------------------------------------------------------------------------------------------

	/** Size of the profile header carried by sync message 1. */
	private static final int PROFILE_HEADER_SIZE = 112;
	/** Bytes of the profile name field in the profile header (52 UTF-16 characters). */
	private static final int PROFILE_NAME_FIELD_SIZE = 104;

	/**
	 * Creates the profile that sync message 1 (PROFILE_ADD) describes.
	 *
	 * <pre>
	 * Profile header, exactly 112 bytes, integers big-endian:
	 *   offset  0  i16  destination: 0 = main memory database, 1 = SD card database
	 *   offset  2  i16  N, the number of data columns (the 4 record header columns not counted)
	 *   offset  4  i16  L, the byte length of the profile name (even, 2..104)
	 *   offset  6  104  the profile name, UTF-16LE, L bytes used, the rest zero
	 *   offset 110 i16  reserved, 0
	 *
	 * Record metadata (the m bytes after the header's i16 m), N column descriptors in table order:
	 *   i16  column type code: -7 BIT, 1 CHAR, 12 VARCHAR, -1 LONGVARCHAR, -6 TINYINT,
	 *        4 INTEGER, 5 SMALLINT, 6 FLOAT, 7 REAL, 8 DOUBLE, 2 NUMERIC, 3 DECIMAL,
	 *        93 TIMESTAMP, 10 TIME, 11 DATETIME, 9 DATE, -2 BLOB (image)
	 *   i16  K, the byte length of the column name (even, 2..)
	 *   K    the column name, UTF-16LE, no terminator
	 *   so m = sum over the columns of (4 + K).
	 *
	 * The whole body of message 1 as OngoingTrackSyncInfo reads it (after i16 type 1):
	 *   i16 0, i32 profile id, the 112-byte header, i16 m, the m bytes of record metadata,
	 *   i16 0, i16 nSort, nSort x (i16 byte length, column name UTF-16LE with a 00 00 terminator,
	 *   i16 1 = descending / else ascending, i16 0), i16 nAuto, nAuto x i16 auto-number column,
	 *   i16 nKey, nKey x i16 primary key column, [i16 permission, only when the app type is 2],
	 *   i32 number of records.
	 * Handed in as arguments:
	 *   sortQuery     " Order by [col] COLLATE NOCASE ASC|DESC , ..." or ""
	 *   autoNoCols    auto-number columns, 0-based indexes among the N data columns
	 *   pkInfo        primary key columns, 0-based indexes among the data columns, "0,2"
	 *   permission, nRecords  not stored (nothing reads them)
	 * </pre>
	 *
	 * The table gets the 4 record header columns, then the data columns with the SQL type names
	 * above (getColumnTypeInShort maps them back), and the key (wdbvpSource, wdbvpRecID).
	 *
	 * @return 0 created; -1 the definition is malformed; -2 the profile id exists already; -3 the
	 *         name belongs to another profile; -4 the table or its DBVPSysTable row could not be
	 *         written; -9999 the destination database is not available (the sync stops)
	 */
	public static int createNewProfile(int ProfileID, byte[] ProfileHeader, byte[] RecordMetaData, String sortQuery, int nRecords,
			short nAutoNo, Vector<Short> autoNoColumns, short nPrimaryKey, String primaryKeyInfo, short permission) {
		String logStr = "";
		try {
			logStr += "a";
			if (ProfileHeader == null || ProfileHeader.length < PROFILE_HEADER_SIZE || RecordMetaData == null)
				return -1;
			ByteBuffer header = ByteBuffer.wrap(ProfileHeader, 0, PROFILE_HEADER_SIZE).order(ByteOrder.BIG_ENDIAN);
			int destination = header.getShort(0);
			int noOfColumns = header.getShort(2);
			int nameLength = header.getShort(4);
			if ((destination != 0 && destination != 1) || noOfColumns < 1 || nameLength < 2 || nameLength > PROFILE_NAME_FIELD_SIZE
					|| (nameLength % 2) != 0)
				return -1;
			String profileName = new String(ProfileHeader, 6, nameLength, "UTF-16LE");
			if (profileName.trim().length() == 0 || profileName.contains("]") || profileName.contains("/"))
				return -1;

			logStr += "b";
			ByteBuffer meta = ByteBuffer.wrap(RecordMetaData).order(ByteOrder.BIG_ENDIAN);
			String[] columnNames = new String[noOfColumns];
			short[] columnTypes = new short[noOfColumns];
			for (int i = 0; i < noOfColumns; i++) {
				if (meta.remaining() < 4)
					return -1;
				columnTypes[i] = meta.getShort();
				int len = meta.getShort();
				if (len < 2 || (len % 2) != 0 || meta.remaining() < len)
					return -1;
				columnNames[i] = new String(RecordMetaData, meta.position(), len, "UTF-16LE");
				meta.position(meta.position() + len);
				if (getSQLTypeName(columnTypes[i]) == null || columnNames[i].contains("]"))
					return -1;
			}

			logStr += "c";
			if (isProfileAlreadyExist(ProfileID))
				return -2;
			if (getValue("SELECT profileID FROM DBVPSysTable WHERE profileName = ?", args(profileName), 0) != null)
				return -3;

			logStr += "d";
			if (destination == 1 && !CSSUtilities.isSDCardAvailable()) {
				CSSUtilities.broadcastSDCardUnavailable();
				return -9999;
			}
			if (getDB(destination) == null)
				return -9999;

			logStr += "e";
			StringBuilder create = new StringBuilder("CREATE TABLE " + bracket(profileName) + " (" + HEADER_COLUMNS);
			HashMap<String, Short> columnMetadata = new HashMap<String, Short>();
			columnMetadata.put("wdbvpSource", (short) 4);
			columnMetadata.put("wdbvpRecID", (short) 4);
			columnMetadata.put("recordStatus", (short) 4);
			columnMetadata.put("recordInfo", (short) 12);
			for (int i = 0; i < noOfColumns; i++) {
				create.append(", ").append(bracket(columnNames[i])).append(' ').append(getSQLTypeName(columnTypes[i]));
				columnMetadata.put(columnNames[i], columnTypes[i]);
			}
			create.append(", PRIMARY KEY (wdbvpSource, wdbvpRecID))");
			if (!DatabaseHandler.getInstance().createProfileTable(create.toString(), profileName, destination))
				return -4;

			logStr += "f";
			String autoNoInfo = "";
			if (autoNoColumns != null) {
				for (int i = 0; i < autoNoColumns.size(); i++)
					autoNoInfo += (i > 0 ? "," : "") + autoNoColumns.elementAt(i);
			}
			ContentValues row = new ContentValues();
			row.put("profileID", ProfileID);
			row.put("profileName", profileName);
			row.put("profileType", destination);
			row.put("noOfAutoNumberCols", autoNoColumns == null ? 0 : autoNoColumns.size());
			row.put("autoNumberColInfo", autoNoInfo);
			row.put("noOfPrimaryKeyCols", (int) nPrimaryKey);
			row.put("primaryKeyColInfo", primaryKeyInfo == null ? "" : primaryKeyInfo);
			row.put("sortQuery", sortQuery == null ? "" : sortQuery);
			if (!DatabaseHandler.getInstance().InsertRow("DBVPSysTable", row, 0)) {
				DatabaseHandler.getInstance().execSQL("DROP TABLE IF EXISTS " + bracket(profileName), destination);
				return -4;
			}

			logStr += "g";
			SyncSettings.getInstance().saveColumnTypesOfProfile(ProfileID, columnMetadata);
			return 0;
		} catch (Exception e) {
			Log("<DBPH.CNP><" + logStr + "><" + ProfileID + ">" + e.toString());
			return -4;
		}
	}

	/** SQL type name for a column type code, null for an unknown code. */
	private static String getSQLTypeName(short type) {
		switch (type) {
		case -7: return "BIT";
		case 1: return "CHAR";
		case 12: return "VARCHAR";
		case -1: return "LONGVARCHAR";
		case -6: return "TINYINT";
		case 4: return "INTEGER";
		case 5: return "SMALLINT";
		case 6: return "FLOAT";
		case 7: return "REAL";
		case 8: return "DOUBLE";
		case 2: return "NUMERIC";
		case 3: return "DECIMAL";
		case 93: return "TIMESTAMP";
		case 10: return "TIME";
		case 11: return "DATETIME";
		case 9: return "DATE";
		case -2: return "BLOB";
		default: return null;
		}
	}

	public static boolean isProfileAlreadyExist(int ProfileID) {
		return getValue("SELECT profileName FROM DBVPSysTable WHERE profileID = ?", args(ProfileID), 0) != null;
	}

	/**
	 * Drops the profile's table, its DBVPSysTable row, its resend/ack entries, stored images and
	 * image files, and its backup table when that is empty.
	 * @return 0 when the profile was removed, -1 when it is unknown or its row stays
	 */
	public static int deleteProfile(int ProfileID) {
		try {
			String profileName = getProfileName(ProfileID);
			if (profileName == null)
				return -1;
			int destination = getProfileDest(ProfileID);

			DatabaseHandler.getInstance().execSQL("DROP TABLE IF EXISTS " + bracket(profileName), destination);
			int removed = delete("DBVPSysTable", "profileID = ?", args(ProfileID), 0);
			delete("resendRecordsTab", "profileName = ?", args(profileName), 0);
			delete("ackRemainTable", "profileName = ?", args(profileName), 0);
			delete("ImageTable", "profileID = ?", args(ProfileID), 0);
			delete("LogoTable", "profileID = ?", args(ProfileID), 0);

			if (profileName.length() > 0 && !profileName.contains("/") && !profileName.contains("..")) {
				String base = destination == 0 ? CSSUtilities.getFilesDirectoryPath() : CSSUtilities.getSDCardDirectoryPath();
				File folder = new File(base + profileName);
				if (folder.isDirectory())
					ClearDirectory(folder);
			}
			BackupHandler.dropTableIfEmpty(profileName, destination);
			return removed > 0 ? 0 : -1;
		} catch (Exception e) {
			Log("<DBPH.DP><" + ProfileID + ">" + e.toString());
			return -1;
		}
	}

	public static boolean removeAllProfiles() {
		boolean status = true;
		try {
			Vector<Integer> ids = new Vector<Integer>();
			Cursor c = query("SELECT profileID FROM DBVPSysTable", null, 0);
			if (c == null)
				return false;
			try {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					ids.add(c.getInt(0));
					c.moveToNext();
				}
			} finally {
				c.close();
			}
			for (int i = 0; i < ids.size(); i++) {
				if (deleteProfile(ids.elementAt(i)) != 0)
					status = false;
			}
		} catch (Exception e) {
			Log("<DBPH.RAP>" + e.toString());
			status = false;
		}
		return status;
	}

	/** The profile name of the form with this title, or null. */
	public static String getProfileName(String FormTitle) {
		return getValue("SELECT s.profileName FROM FormInfo f JOIN DBVPSysTable s ON s.profileID = f.ProfileID WHERE f.FormTitle = ?",
				args(FormTitle), 0);
	}

	public static String getProfileName(int ProfileID) {
		return getValue("SELECT profileName FROM DBVPSysTable WHERE profileID = ?", args(ProfileID), 0);
	}

	/** The profile id, or -1 for a name that is not a profile. */
	public static int getProfileID(String ProfileName) {
		return getInt("SELECT profileID FROM DBVPSysTable WHERE profileName = ?", args(ProfileName), 0, -1);
	}

	/** 0 main memory, 1 SD card. */
	public static int getProfileDest(String ProfileName) {
		return DatabaseHandler.getInstance().getProfileDest(ProfileName);
	}

	public static int getProfileDest(int ProfileID) {
		return DatabaseHandler.getInstance().getProfileDest(ProfileID);
	}

	/**
	 * ORDER BY of the home screen's lists for SyncSettings' sort order: 0 the order the rows were
	 * stored or changed in, 1 names A-Z, 2 names Z-A.
	 */
	private static String listOrder(String rowid, String name) {
		switch (SyncSettings.getInstance().getSortOrder()) {
		case 1:
			return " ORDER BY " + name + " COLLATE NOCASE ASC";
		case 2:
			return " ORDER BY " + name + " COLLATE NOCASE DESC";
		default:
			return " ORDER BY " + rowid;
		}
	}

	/**
	 * One row per profile: [0] name, [1] destination ("0"/"1"), [2] number of records that are not
	 * synced (recordStatus other than 0).
	 */
	public static String[][] getProfileNamesWithType() {
		Vector<String[]> rows = new Vector<String[]>();
		Cursor c = query("SELECT profileName, profileType FROM DBVPSysTable" + listOrder("rowid", "profileName"), null, 0);
		if (c != null) {
			try {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					rows.add(new String[] { c.getString(0), String.valueOf(c.getInt(1)), "0" });
					c.moveToNext();
				}
			} catch (Exception e) {
				Log("<DBPH.GPNWT>" + e.toString());
			} finally {
				c.close();
			}
		}
		for (String[] row : rows) {
			int dest = Integer.parseInt(row[1]);
			if (dest == 0 || CSSUtilities.isSDCardAvailable())
				row[2] = String.valueOf(getInt("SELECT COUNT(*) FROM " + bracket(row[0]) + " WHERE recordStatus <> 0", null, dest, 0));
		}
		return rows.toArray(new String[rows.size()][]);
	}

	/** All column names of the profile table, the 4 record header columns first. */
	public static String[] getColumnNames(String ProfileName) {
		return getColumnNames(ProfileName, getProfileDest(ProfileName));
	}

	public static String[] getColumnNames(String ProfileName, int Destination) {
		return getTableInfo(ProfileName, Destination)[0];
	}

	/** Column type codes of all columns, the 4 record header columns first. */
	public static short[] getColumnType(String ProfileName, int Destination) {
		return getColumnTypeInShort(getTableInfo(ProfileName, Destination)[1]);
	}

	public static short[] getColumnTypeInShortArray(String ProfileName, int Destination) {
		return getColumnType(ProfileName, Destination);
	}

	/** Maps declared SQL types to column type codes, as BackupHandler does. */
	public static short[] getColumnTypeInShort(String[] DataTypes) {
		short[] types = new short[DataTypes.length];
		for (int i = 0; i < DataTypes.length; i++) {
			String colTypes = DataTypes[i] == null ? "" : DataTypes[i];
			short type = 1;
			if (colTypes.startsWith("BIT"))
				type = -7;
			else if (colTypes.startsWith("CHAR"))
				type = 1;
			else if (colTypes.startsWith("VARCHAR") || colTypes.startsWith("TEXT") || colTypes.startsWith("text"))
				type = 12;
			else if (colTypes.startsWith("LONGVARCHAR"))
				type = -1;
			else if (colTypes.startsWith("TINYINT"))
				type = -6;
			else if (colTypes.startsWith("INTEGER"))
				type = 4;
			else if (colTypes.startsWith("SMALLINT"))
				type = 5;
			else if (colTypes.startsWith("FLOAT"))
				type = 6;
			else if (colTypes.startsWith("REAL"))
				type = 7;
			else if (colTypes.startsWith("DOUBLE"))
				type = 8;
			else if (colTypes.startsWith("NUMERIC"))
				type = 2;
			else if (colTypes.startsWith("DECIMAL"))
				type = 3;
			else if (colTypes.startsWith("TIMESTAMP"))
				type = 93;
			else if (colTypes.startsWith("TIME"))
				type = 10;
			else if (colTypes.startsWith("DATETIME"))
				type = 11;
			else if (colTypes.startsWith("DATE"))
				type = 9;
			else if (colTypes.startsWith("BLOB"))
				type = -2;
			types[i] = type;
		}
		return types;
	}

	/** Primary key columns as 0-based indexes among the data columns, or null when there is none. */
	public static short[] getPrimaryColumns(String ProfileName) {
		try {
			String info = getSysValue("primaryKeyColInfo", ProfileName);
			if (info == null || info.trim().length() == 0)
				return null;
			String[] parts = info.split(",");
			short[] columns = new short[parts.length];
			for (int i = 0; i < parts.length; i++)
				columns[i] = Short.parseShort(parts[i].trim());
			return columns;
		} catch (Exception e) {
			Log("<DBPH.GPC><" + ProfileName + ">" + e.toString());
			return null;
		}
	}

	/** Auto-number columns as indexes over the full row (the 4 record header columns counted). */
	public static Vector<Short> getAutoNoInfo(String ProfileName) {
		Vector<Short> columns = new Vector<Short>();
		try {
			String info = getSysValue("autoNumberColInfo", ProfileName);
			if (info != null && info.trim().length() > 0) {
				String[] parts = info.split(",");
				for (int i = 0; i < parts.length; i++)
					columns.add((short) (Short.parseShort(parts[i].trim()) + 4));
			}
		} catch (Exception e) {
			Log("<DBPH.GANI><" + ProfileName + ">" + e.toString());
		}
		return columns;
	}

	/** "Column : TYPE" for each data column, for display. */
	public static String[] getTableStructure(String ProfileName, int Destination) {
		String[][] info = getTableInfo(ProfileName, Destination);
		int n = Math.max(0, info[0].length - 4);
		String[] structure = new String[n];
		for (int i = 0; i < n; i++)
			structure[i] = info[0][i + 4] + " : " + info[1][i + 4];
		return structure;
	}

	/** Column definitions "[Column] TYPE" of all columns, for the backup table. */
	public static String[] getTableStructureForBackup(String TableName, int Destination) {
		String[][] info = getTableInfo(TableName, Destination);
		String[] structure = new String[info[0].length];
		for (int i = 0; i < info[0].length; i++)
			structure[i] = bracket(info[0][i]) + " " + info[1][i];
		return structure;
	}

	/** One row per visible form: [0] form title, [1] its profile name (null when it has none), [2] its number of tabs. */
	public static String[][] getFormNames() {
		Vector<String[]> rows = new Vector<String[]>();
		Vector<Integer> invisible = SyncSettings.getInstance().getInvisibleIds();
		Cursor c = query("SELECT f.FormTitle, s.profileName, f.FormID, f.NoOfTabs FROM FormInfo f LEFT JOIN DBVPSysTable s ON s.profileID = f.ProfileID"
				+ listOrder("f.rowid", "f.FormTitle"), null, 0);
		if (c != null) {
			try {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					if (invisible == null || !invisible.contains(c.getInt(2)))
						rows.add(new String[] { c.getString(0), c.isNull(1) ? null : c.getString(1), c.getString(3) });
					c.moveToNext();
				}
			} catch (Exception e) {
				Log("<DBPH.GFN>" + e.toString());
			} finally {
				c.close();
			}
		}
		return rows.toArray(new String[rows.size()][]);
	}

	public static String[] getFormNamesForStartup() {
		String[][] forms = getFormNames();
		String[] names = new String[forms.length];
		for (int i = 0; i < forms.length; i++)
			names[i] = forms[i][0];
		return names;
	}

	// ------------------------------------------------------------------------------------------
	// Records
	// ------------------------------------------------------------------------------------------

	private static String[] readRow(int RS, int RID, String ProfileName, boolean nullAsEmpty) {
		Cursor c = query("SELECT * FROM " + bracket(ProfileName) + " WHERE wdbvpSource = ? AND wdbvpRecID = ?", args(RS, RID),
				getProfileDest(ProfileName));
		if (c == null)
			return null;
		try {
			if (!c.moveToFirst())
				return null;
			String[] row = new String[c.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				if (c.getType(i) == Cursor.FIELD_TYPE_BLOB || c.isNull(i))
					row[i] = nullAsEmpty ? "" : null;
				else
					row[i] = c.getString(i);
			}
			return row;
		} catch (Exception e) {
			Log("<DBPH.RR><" + ProfileName + ">" + e.toString());
			return null;
		} finally {
			c.close();
		}
	}

	/** The full row (header columns first, [2] = recordStatus), or null when there is none. */
	public static String[] getRecordData(int RS, int RID, String ProfileName) {
		return readRow(RS, RID, ProfileName, false);
	}

	/** As getRecordData, with empty strings in place of NULL values. */
	public static String[] getRecordDataForSend(int RS, int RID, String ProfileName) {
		return readRow(RS, RID, ProfileName, true);
	}

	/** Row number recordNo of the query (in the profile's sort order). */
	public static Cursor getRecordCursor(String Query, int recordNo, String ProfileName, int Destination) {
		return query(windowQuery(ProfileName, Query, null, recordNo, 1), null, Destination);
	}

	public static int getRecordCount(String Query, int Destination) {
		return countQuery(Query, false, Destination);
	}

	public static int getRecordCountFromCurrentProfile(String ProfileName, int Destination) {
		return getInt("SELECT COUNT(*) FROM " + bracket(ProfileName), null, Destination, 0);
	}

	public static int getRecordCountForFind(String Query, String ProfileName, boolean isCase, int Destination) {
		return countQuery(Query, isCase, Destination);
	}

	/** Rows of the query inside the window [start, start + limit). */
	public static int getRecordCountForReport(String Query, String ProfileName, int start, int limit, boolean isCase, int Destination) {
		return countQuery(windowQuery(ProfileName, Query, null, start, limit), isCase, Destination);
	}

	public static Cursor getCurrentProfileDataByRows(String ProfileName, String Query, int start, int count, int Destination) {
		return query(windowQuery(ProfileName, Query, null, start, count), null, Destination);
	}

	public static Cursor getCurrentProfileDataByRowsForForm(String ProfileName, String Query, int start, int count, int Destination) {
		return query(windowQuery(ProfileName, Query, null, start, count), null, Destination);
	}

	/** gridSort continues the profile's sort (" , ...") or starts one (" Order By ..."), as GridView builds it. */
	public static Cursor getCurrentProfileDataByRowsForForm(String ProfileName, String Query, int start, int count, int Destination,
			String gridSort) {
		return query(windowQuery(ProfileName, Query, gridSort, start, count), null, Destination);
	}

	public static Cursor getCurrentProfileDataForFindResult(String Query, boolean isCase, String ProfileName, int start, int count,
			int Destination) {
		return queryWithCase(windowQuery(ProfileName, Query, null, start, count), isCase, Destination);
	}

	/** wdbvpRecID, label column, value column, largest value first. */
	public static Cursor getRecordCursorForPieChart(String LabelColumn, String ValueColumn, String ProfileName, int Destination,
			String WhereClause) {
		return query("SELECT [wdbvpRecID], " + bracket(LabelColumn) + ", " + bracket(ValueColumn) + " FROM " + bracket(ProfileName) + " "
				+ (WhereClause == null ? "" : WhereClause) + " ORDER BY " + bracket(ValueColumn) + " DESC", null, Destination);
	}

	public static double getRowSumValue(String ValueColumn, String ProfileName, int Destination, String WhereClause) {
		try {
			String value = getValue("SELECT TOTAL(" + bracket(ValueColumn) + ") FROM " + bracket(ProfileName) + " "
					+ (WhereClause == null ? "" : WhereClause), null, Destination);
			return value == null ? 0 : Double.parseDouble(value);
		} catch (Exception e) {
			Log("<DBPH.GRSV>" + e.toString());
			return 0;
		}
	}

	/** The single value of an aggregate query; 0 when it has none. */
	public static Double ExecuteAggregateQuery(String Query, int Destination) {
		try {
			String value = getValue(Query, null, Destination);
			return value == null ? Double.valueOf(0) : Double.valueOf(value);
		} catch (Exception e) {
			Log("<DBPH.EAQ><" + Query + ">" + e.toString());
			return Double.valueOf(0);
		}
	}

	/** The profile's sort clause (" Order by [..] COLLATE NOCASE ASC , ...") or "". */
	public static String getSortQuery(String ProfileName) {
		String sort = getSysValue("sortQuery", ProfileName);
		return sort == null ? "" : sort;
	}

	/** One more than the largest record id of this record source. */
	public static int getNextRecordId(String ProfileName, int RS) {
		return getInt("SELECT IFNULL(MAX(wdbvpRecID), 0) + 1 FROM " + bracket(ProfileName) + " WHERE wdbvpSource = ?", args(RS),
				getProfileDest(ProfileName), 1);
	}

	/** One more than the largest value of the auto-number column. */
	public static int getNextAutoNumber(int Destination, String ProfileName, String ColumnName) {
		return getInt("SELECT IFNULL(MAX(CAST(" + bracket(ColumnName) + " AS INTEGER)), 0) + 1 FROM " + bracket(ProfileName), null,
				Destination, 1);
	}

	public static boolean isRecordExists(int RS, int RID, String ProfileName, int Destination) {
		return getInt("SELECT COUNT(*) FROM " + bracket(ProfileName) + " WHERE wdbvpSource = ? AND wdbvpRecID = ?", args(RS, RID),
				Destination, 0) > 0;
	}

	/** True when a row has these values in these columns; null column entries are skipped. */
	public static boolean isRecordExitsForGivenPK(String ProfileName, String[] ColumnNames, String[] Values) {
		String where = "";
		Vector<String> whereArgs = new Vector<String>();
		for (int i = 0; i < ColumnNames.length; i++) {
			if (ColumnNames[i] == null)
				continue;
			where += (where.length() > 0 ? " AND " : "") + bracket(ColumnNames[i]) + " = ?";
			whereArgs.add(Values[i] == null ? "" : Values[i]);
		}
		if (where.length() == 0)
			return false;
		return getInt("SELECT COUNT(*) FROM " + bracket(ProfileName) + " WHERE " + where, whereArgs.toArray(new String[whereArgs.size()]),
				getProfileDest(ProfileName), 0) > 0;
	}

	/** The record's recordInfo text, "" when there is none. */
	public static String getRecordStatusMessage(String ProfileName, int RS, int RID) {
		String info = getValue("SELECT recordInfo FROM " + bracket(ProfileName) + " WHERE wdbvpSource = ? AND wdbvpRecID = ?", args(RS, RID),
				getProfileDest(ProfileName));
		return info == null ? "" : info;
	}

	/**
	 * Lookup mapping: the value of ResultColumn in row number pos (0 = first) of the rows whose
	 * SearchColumn equals Value, or null when there is no such row.
	 */
	public static String getViewValue(String ProfileName, String SearchColumn, String Value, String ResultColumn, int Destination, int pos) {
		if (Value == null)
			return null;
		return getValue("SELECT " + bracket(ResultColumn) + " FROM " + bracket(ProfileName) + " WHERE " + bracket(SearchColumn)
				+ " = ? LIMIT 1 OFFSET " + Math.max(0, pos), args(Value), Destination);
	}

	/**
	 * Combo lookup: the ViewColumn value of the first row whose LookupColumn equals Value; Value
	 * itself when there is none.
	 */
	public static String getViewValue(String ProfileName, int Destination, String LookupColumn, String Value, String ViewColumn) {
		if (Value == null || ProfileName == null)
			return Value;
		String view = getViewValue(ProfileName, LookupColumn, Value, ViewColumn, Destination, 0);
		return view == null ? Value : view;
	}

	/**
	 * Cursors for combo lists: column 0 "_id" = wdbvpRecID, column 1 = wdbvpSource, then the
	 * requested columns, one row per record in record order (rowid). WhereClause is "" or starts
	 * with WHERE.
	 */
	public static Cursor getColumnDataForCombo(String ProfileName, int Destination, String Column, String WhereClause) {
		return query("SELECT wdbvpRecID AS _id, wdbvpSource, " + bracket(Column) + " FROM " + bracket(ProfileName) + " "
				+ (WhereClause == null ? "" : WhereClause) + orderByRowId(WhereClause, "rowid"), null, Destination);
	}

	public static Cursor getColumnDataForCombo(String ProfileName, int Destination, String ViewColumn, String LookupColumn, String WhereClause) {
		return query("SELECT wdbvpRecID AS _id, wdbvpSource, " + bracket(ViewColumn) + ", " + bracket(LookupColumn) + " FROM "
				+ bracket(ProfileName) + " " + (WhereClause == null ? "" : WhereClause) + orderByRowId(WhereClause, "rowid"), null, Destination);
	}

	private static String orderByRowId(String WhereClause, String rowIdColumn) {
		if (WhereClause != null && hasOrderBy(WhereClause))
			return "";
		return " ORDER BY " + rowIdColumn;
	}

	/**
	 * Combo in navigation mode over a lookup: one row per main-profile record with the lookup row
	 * its DataColumn points to. The main profile is MAINP (record header columns and DataColumn),
	 * the lookup profile LOOKP (ViewColumn and LookupColumn, deleted rows left out); unqualified
	 * header columns in WhereClause are those of MAINP. Both profiles must share a database; the
	 * main profile's is used.
	 */
	public static Cursor getColumnDataForComboLookupCase(String MainProfile, int MainDestination, String LookupProfile, int LookupDestination,
			String DataColumn, String LookupColumn, String ViewColumn, String WhereClause) {
		if (MainDestination != LookupDestination)
			Log("<DBPH.GCDFCLC> lookup profile " + LookupProfile + " is not in the database of " + MainProfile);
		String lookupColumns = bracket(ViewColumn) + (ViewColumn.equals(LookupColumn) ? "" : ", " + bracket(LookupColumn));
		String sql = "SELECT MAINP.wdbvpRecID AS _id, MAINP.wdbvpSource, LOOKP." + bracket(ViewColumn) + " AS " + bracket(ViewColumn)
				+ (ViewColumn.equals(LookupColumn) ? "" : ", LOOKP." + bracket(LookupColumn) + " AS " + bracket(LookupColumn))
				+ " FROM (SELECT rowid AS mainRowId, wdbvpSource, wdbvpRecID, recordStatus, recordInfo, " + bracket(DataColumn) + " FROM "
				+ bracket(MainProfile) + ") MAINP LEFT JOIN (SELECT " + lookupColumns + " FROM " + bracket(LookupProfile)
				+ " WHERE recordStatus != '-6' AND recordStatus != '3' GROUP BY " + bracket(LookupColumn) + ") LOOKP ON MAINP."
				+ bracket(DataColumn) + " = LOOKP." + bracket(LookupColumn) + " " + (WhereClause == null ? "" : WhereClause)
				+ orderByRowId(WhereClause, "MAINP.mainRowId");
		return query(sql, null, MainDestination);
	}

	/**
	 * Lookup rows that meet the run-time view condition (an SQL condition) and whose ViewColumn
	 * contains Constraint; deleted rows are left out.
	 */
	public static Cursor getLookupConditionData(String LookupProfile, int Destination, String ViewColumn, String LookupColumn,
			String Constraint, String Condition) {
		String where = " WHERE recordStatus != '-6' AND recordStatus != '3'";
		if (Condition != null && Condition.trim().length() > 0)
			where += " AND (" + Condition + ")";
		String[] selectionArgs = null;
		if (Constraint != null && Constraint.length() > 0) {
			where += " AND " + bracket(ViewColumn) + " LIKE ?";
			selectionArgs = args("%" + Constraint + "%");
		}
		return query("SELECT wdbvpRecID AS _id, wdbvpSource, " + bracket(ViewColumn) + ", " + bracket(LookupColumn) + " FROM "
				+ bracket(LookupProfile) + where + " ORDER BY rowid", selectionArgs, Destination);
	}

	/** The current value of the global variable with this name, "" when there is none. */
	public static String getGlobalValue(String VariableName) {
		String value = getValue("SELECT VariableValue FROM GlobalVariableTable WHERE VariableName = ?", args(VariableName), 0);
		return value == null ? "" : value;
	}

	// ------------------------------------------------------------------------------------------
	// Sync: records from the desktop, acknowledgements, resend queue
	// ------------------------------------------------------------------------------------------

	/** Reads exactly len bytes, or returns null when the stream ends first. */
	private static byte[] readRecordBytes(CSSInputStream dis, int len) throws IOException {
		if (len < 0)
			return null;
		byte[] data = new byte[len];
		int offset = 0;
		while (offset < len) {
			int n = dis.read(data, offset, len - offset);
			if (n <= 0)
				return null;
			offset += n;
		}
		return data;
	}

	/**
	 * Decodes record data (the layout of message 6 without RS/RID/end offset): N i32 offsets
	 * measured from the first offset byte (offset[0] = 4N), then the N column values as
	 * MultipleRecordAdder reads them. Image columns go to images[col] (null when empty).
	 * @return the column values (keys bracketed), or null when the data is malformed
	 */
	private static ContentValues decodeRecord(ProfileInfo pInfo, byte[] data, byte[][] images) throws IOException {
		int n = pInfo.ColumnNames.length - 4;
		if (n < 1 || data.length < 4 * n)
			return null;
		ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
		int[] offsets = new int[n + 1];
		for (int i = 0; i < n; i++)
			offsets[i] = buffer.getInt(4 * i);
		offsets[n] = data.length;
		boolean hasNullFlag = SyncSettings.getInstance().getDesktopSyncVersion() > 0;

		ContentValues values = new ContentValues();
		for (int i = 0; i < n; i++) {
			int start = offsets[i];
			int end = offsets[i + 1];
			if (start < 4 * n || end < start || end > data.length)
				return null;
			short type = pInfo.columnType[i + 4];
			String key = bracket(pInfo.ColumnNames[i + 4]);
			boolean isNull = false;
			if (hasNullFlag && end - start >= 2) {
				isNull = buffer.getShort(start) == 1;
				start += 2;
			}
			int len = end - start;
			if (isNull && type != -7) {
				if (type != -2)
					values.put(key, "");
				continue;
			}
			try {
				decodeValue(values, key, type, buffer, data, start, len, images, i + 4);
			} catch (IndexOutOfBoundsException e) {
				return null;
			}
		}
		return values;
	}

	private static void decodeValue(ContentValues values, String key, short type, ByteBuffer buffer, byte[] data, int start, int len,
			byte[][] images, int column) throws IOException {
		switch (type) {
		case 5:
			values.put(key, Short.valueOf(buffer.getShort(start)));
			break;
		case -7:
			values.put(key, (len > 0 && data[start] != 0) + "");
			break;
		case -6:
			values.put(key, Integer.valueOf(data[start] & 0xFF));
			break;
		case 4:
			values.put(key, Integer.valueOf(buffer.getInt(start)));
			break;
		case 1:
		case 12:
		case -1: {
			String s = new String(data, start, len, "UTF-16LE");
			values.put(key, s.length() > 0 ? s.substring(0, s.length() - 1) : "");
			break;
		}
		case 2:
		case 3: {
			String s = new String(data, start, len, "UTF-16LE");
			s = s.length() > 0 ? s.substring(0, s.length() - 1) : "";
			double d = 0.0;
			try {
				d = Double.parseDouble(s);
			} catch (Exception ex) {
			}
			values.put(key, Double.valueOf(d));
			break;
		}
		case 6:
		case 7:
			values.put(key, Float.valueOf(buffer.getFloat(start)));
			break;
		case 8:
			values.put(key, Double.valueOf(buffer.getDouble(start)));
			break;
		case 9:
		case 10:
		case 11:
		case 15:
		case 93: {
			short yyyy = buffer.getShort(start);
			short mm = buffer.getShort(start + 2);
			short dd = buffer.getShort(start + 4);
			short hh = buffer.getShort(start + 6);
			short mi = buffer.getShort(start + 8);
			short ss = buffer.getShort(start + 10);
			values.put(key, yyyy + "-" + ((mm < 10) ? ("0" + mm) : mm) + "-" + ((dd < 10) ? ("0" + dd) : dd) + " "
					+ ((hh < 10) ? ("0" + hh) : hh) + ":" + ((mi < 10) ? ("0" + mi) : mi) + ":" + ((ss < 10) ? ("0" + ss) : ss));
			break;
		}
		case -2: {
			if (len > 2) {
				images[column] = new byte[len];
				System.arraycopy(data, start, images[column], 0, len);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Writes or removes the image files of a record's image columns.
	 * @return 1, or -9999 when the storage is full
	 */
	private static int writeImages(ProfileInfo pInfo, int RS, int RID, byte[][] images) {
		for (int i = 4; i < pInfo.ColumnNames.length; i++) {
			if (pInfo.columnType[i] != -2)
				continue;
			String path = CSSUtilities.getFilePath(pInfo.ProfileName, pInfo.ColumnNames[i], RS, RID, pInfo.destination, pInfo.TotalImageColumns);
			if (path.length() == 0)
				continue;
			File file = new File(path);
			if (images[i] == null) {
				if (file.exists())
					file.delete();
				continue;
			}
			try {
				FileOutputStream fout = new FileOutputStream(file);
				try {
					fout.write(images[i]);
				} finally {
					fout.close();
				}
			} catch (Exception e) {
				Log("<DBPH.WI><" + path + ">" + e.toString());
				if (e.toString().contains("No space left")) {
					SyncSettings.getInstance().setMessageString(pInfo.destination == 0 ? "No space left on phone memory." : "No space left on SD card.");
					return -9999;
				}
			}
		}
		return 1;
	}

	/**
	 * Adds a record sent by the desktop (sync message 3: i32 profile id, i32 len + 12, i32 RS,
	 * i32 RID, i32 end offset = len, then len bytes). The len bytes of record data are N i32 column
	 * offsets (offset[0] = 4N, measured from the first offset byte) and the column values, as in
	 * message 6; all len bytes are consumed. A row with the same RS/RID is replaced.
	 * @return 1 added; 0 not added; -9999 the stream or the storage failed (the sync stops)
	 */
	public static int recordAddInSyncProfile(ProfileInfo pInfo, CSSInputStream dis, int RS, int RID, int len) {
		return saveSyncRecord(pInfo, dis, RS, RID, len, false);
	}

	/**
	 * Updates a record from the desktop (sync message 4); the data is as for recordAddInSyncProfile.
	 * A record that is not there is added.
	 * @return 1 updated; 0 not updated; -9999 the stream or the storage failed (the sync stops)
	 */
	public static int recordUpdateInSyncProfile(ProfileInfo pInfo, int RS, int RID, CSSInputStream dis, int len) {
		return saveSyncRecord(pInfo, dis, RS, RID, len, true);
	}

	private static int saveSyncRecord(ProfileInfo pInfo, CSSInputStream dis, int RS, int RID, int len, boolean isUpdate) {
		try {
			byte[] data = readRecordBytes(dis, len);
			if (data == null) {
				Log("<DBPH.SSR> record data ended early <" + RS + "|" + RID + "|" + len + ">");
				return -9999;
			}
			if (pInfo == null || !pInfo.isok)
				return 0;
			if (getDB(pInfo.destination) == null)
				return -9999;
			byte[][] images = new byte[pInfo.ColumnNames.length][];
			ContentValues values = decodeRecord(pInfo, data, images);
			if (values == null) {
				Log("<DBPH.SSR> malformed record <" + pInfo.ProfileName + "|" + RS + "|" + RID + ">");
				return 0;
			}
			values.put("recordStatus", 0);
			values.put("recordInfo", "");
			String table = bracket(pInfo.ProfileName);
			String[] key = args(RS, RID);
			int rows = 0;
			if (isUpdate)
				rows = update(table, values, "wdbvpSource = ? AND wdbvpRecID = ?", key, pInfo.destination);
			if (rows <= 0) {
				delete(table, "wdbvpSource = ? AND wdbvpRecID = ?", key, pInfo.destination);
				values.put("wdbvpSource", RS);
				values.put("wdbvpRecID", RID);
				if (!DatabaseHandler.getInstance().InsertRow(table, values, pInfo.destination))
					return 0;
			}
			return writeImages(pInfo, RS, RID, images);
		} catch (Exception e) {
			Log("<DBPH.SSR><" + RS + "|" + RID + ">" + e.toString());
			return 0;
		}
	}

	/**
	 * Removes a record with its image files, resend/ack entries and backup copy.
	 * @return 1 removed; 0 not removed
	 */
	public static int recordRemoveInSyncProfile(ProfileInfo pInfo, int RS, int RID) {
		if (pInfo == null || !pInfo.isok)
			return 0;
		return DatabaseHandler.deleteRecordFromDB(pInfo.ProfileName, RS, RID, pInfo.destination) ? 1 : 0;
	}

	public static int recordRemoveInSyncProfile(int ProfileID, int RS, int RID) {
		String profileName = getProfileName(ProfileID);
		if (profileName == null)
			return 0;
		return DatabaseHandler.deleteRecordFromDB(profileName, RS, RID, getProfileDest(ProfileID)) ? 1 : 0;
	}

	/** The record's recordStatus, or -1000 when there is no such record. */
	public static short getSyncStatusInSyncProfile(String ProfileName, int RS, int RID) {
		return getSyncStatusInSyncProfile(ProfileName, RS, RID, getProfileDest(ProfileName));
	}

	public static short getSyncStatusInSyncProfile(String ProfileName, int RS, int RID, int Destination) {
		return (short) getInt("SELECT recordStatus FROM " + bracket(ProfileName) + " WHERE wdbvpSource = ? AND wdbvpRecID = ?", args(RS, RID),
				Destination, NO_NEW_STATUS);
	}

	/**
	 * Stores the desktop's answer for a record: the new status and the info text. Status -1000
	 * (no new status) keeps the record's status and stores the text only.
	 * @return 1 when the record was updated, 0 otherwise
	 */
	public static int updateRecordAckInSyncProfile(String ProfileName, int RS, int RID, short Status, String Info) {
		ContentValues values = new ContentValues();
		if (Status != NO_NEW_STATUS)
			values.put("recordStatus", (int) Status);
		values.put("recordInfo", Info == null ? "" : Info);
		int rows = update(bracket(ProfileName), values, "wdbvpSource = ? AND wdbvpRecID = ?", args(RS, RID), getProfileDest(ProfileName));
		return rows > 0 ? 1 : 0;
	}

	public static void removeEntryFromSendAckRemain(int ProfileID, int RS, int RID) {
		String profileName = getProfileName(ProfileID);
		if (profileName != null)
			delete("ackRemainTable", "profileName = ? AND wdbvpSource = ? AND wdbvpRecID = ?", args(profileName, RS, RID), 0);
	}

	public static void resetAckTable() {
		delete("ackRemainTable", null, null, 0);
	}

	public static void resetResendTable() {
		delete("resendRecordsTab", null, null, 0);
	}

	/** Queues the record for resending; a record is queued once. */
	public static void addResendRecordEntry(String ProfileName, int RS, int RID) {
		exec("INSERT INTO resendRecordsTab (profileName, wdbvpRecID, wdbvpSource) SELECT ?, ?, ? WHERE NOT EXISTS "
				+ "(SELECT 1 FROM resendRecordsTab WHERE profileName = ? AND wdbvpRecID = ? AND wdbvpSource = ?)",
				new Object[] { ProfileName, RID, RS, ProfileName, RID, RS }, 0);
	}

	public static void updateResendRecordEntry(String ProfileName, int RS, int RID) {
		addResendRecordEntry(ProfileName, RS, RID);
	}

	public static void removedResendRecordEntry(String ProfileName, int RS, int RID) {
		delete("resendRecordsTab", "profileName = ? AND wdbvpRecID = ? AND wdbvpSource = ?", args(ProfileName, RID, RS), 0);
	}

	public static int getResendRemainCount() {
		return getInt("SELECT COUNT(*) FROM resendRecordsTab", null, 0, 0);
	}

	/** Swaps each byte pair (UTF-16LE to UTF-16BE). */
	public static byte[] LE_TO_BE(byte[] Data, short size) {
		return CSSUtilities.getInstance().LE_TO_BE(Data, size);
	}

	// ------------------------------------------------------------------------------------------
	// Blobs, images, logos
	// ------------------------------------------------------------------------------------------

	/** Path of the file holding the image of a record's image column (it may not exist). */
	public static String getBlobData(String ProfileName, int Destination, int RID, int RS, String ColumnName, int TotalImageColumns) {
		return CSSUtilities.getFilePath(ProfileName, ColumnName, RS, RID, Destination, TotalImageColumns);
	}

	/** Size of that file, 0 when there is none. */
	public static int getBlobDataLength(String ProfileName, int Destination, int RID, int RS, String ColumnName, int TotalImageColumns) {
		String path = getBlobData(ProfileName, Destination, RID, RS, ColumnName, TotalImageColumns);
		if (path == null || path.length() == 0)
			return 0;
		File file = new File(path);
		return file.exists() ? (int) file.length() : 0;
	}

	/** Deletes the image files of all image columns of a record. */
	public static void deleteBlob(String ProfileName, int RS, int RID, int Destination) {
		try {
			ProfileInfo pInfo = DatabaseHandler.getInstance().getProfileInfo(new ProfileInfo(), getProfileID(ProfileName));
			if (!pInfo.isok)
				return;
			for (int i = 4; i < pInfo.columnType.length; i++) {
				if (pInfo.columnType[i] != -2)
					continue;
				String path = CSSUtilities.getFilePath(ProfileName, pInfo.ColumnNames[i], RS, RID, Destination, pInfo.TotalImageColumns);
				if (path.length() > 0)
					new File(path).delete();
			}
		} catch (Exception e) {
			Log("<DBPH.DB><" + ProfileName + ">" + e.toString());
		}
	}

	private static byte[] toPNG(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}

	private static byte[] getBlob(String sql, String[] selectionArgs) {
		byte[] data = null;
		Cursor c = query(sql, selectionArgs, 0);
		if (c == null)
			return null;
		try {
			if (c.moveToFirst() && !c.isNull(0))
				data = c.getBlob(0);
		} catch (Exception e) {
			Log("<DBPH.GB>" + e.toString());
		} finally {
			c.close();
		}
		return data;
	}

	/** The image stored for a record's image control, or null. */
	public static Bitmap getImage(int ProfileID, int RID, int RS, String ColumnName) {
		return CSSUtilities.DecodeImage(getBlob("SELECT imageData FROM ImageTable WHERE profileID = ? AND wdbvpRecID = ? AND wdbvpSource = ? AND columnName = ?",
				args(ProfileID, RID, RS, ColumnName)));
	}

	public static void storeImage(int ProfileID, int RID, int RS, String ColumnName, Bitmap bitmap) {
		if (bitmap == null)
			return;
		exec("INSERT OR REPLACE INTO ImageTable (profileID, wdbvpRecID, wdbvpSource, columnName, imageData) VALUES (?, ?, ?, ?, ?)",
				new Object[] { ProfileID, RID, RS, ColumnName, toPNG(bitmap) }, 0);
	}

	/** Deletes the stored images of all image controls of a record. */
	public static void deleteImage(int ProfileID, int RID, int RS) {
		delete("ImageTable", "profileID = ? AND wdbvpRecID = ? AND wdbvpSource = ?", args(ProfileID, RID, RS), 0);
	}

	public static void deleteImage(int ProfileID, int RID, int RS, String ColumnName) {
		delete("ImageTable", "profileID = ? AND wdbvpRecID = ? AND wdbvpSource = ? AND columnName = ?", args(ProfileID, RID, RS, ColumnName), 0);
	}

	/** The logo stored for an image control of a profile (the same for every record), or null. */
	public static Bitmap getLogo(int ProfileID, String ColumnName) {
		return CSSUtilities.DecodeImage(getBlob("SELECT logoData FROM LogoTable WHERE profileID = ? AND columnName = ?", args(ProfileID, ColumnName)));
	}

	public static void storeLogo(int ProfileID, String ColumnName, Bitmap bitmap) {
		if (bitmap == null)
			return;
		exec("INSERT OR REPLACE INTO LogoTable (profileID, columnName, logoData) VALUES (?, ?, ?)", new Object[] { ProfileID, ColumnName,
				toPNG(bitmap) }, 0);
	}

	public static void deleteLogo(int ProfileID, String ColumnName) {
		delete("LogoTable", "profileID = ? AND columnName = ?", args(ProfileID, ColumnName), 0);
	}

	/** File of the logo sent by the desktop under this name (with or without extension), or "". */
	public static String getLogoPath(String LogoName) {
		String path = getValue("SELECT LogoPath FROM LogoInfoTable WHERE LogoName = ? OR (LogoName || '.' || LogoExtension) = ?",
				args(LogoName, LogoName), 0);
		return path == null ? "" : path;
	}

	/** Records a logo sent by the desktop (sync message 54); its file is written by the caller. */
	public static boolean addLogoInfo(int LogoID, String LogoName, LogoInfo info) {
		return exec("INSERT OR REPLACE INTO LogoInfoTable (LogoID, LogoName, LogoExtension, LogoPath) VALUES (?, ?, ?, ?)",
				new Object[] { LogoID, LogoName, info.LogoExtension == null ? "" : info.LogoExtension,
						info.AbsoluteLogoPath == null ? "" : info.AbsoluteLogoPath }, 0);
	}

	/** Removes a desktop logo and its file. */
	public static void deleteLogoInfo(int LogoID) {
		String path = getValue("SELECT LogoPath FROM LogoInfoTable WHERE LogoID = ?", args(LogoID), 0);
		if (path != null && path.length() > 0)
			new File(path).delete();
		delete("LogoInfoTable", "LogoID = ?", args(LogoID), 0);
	}

	/** Deletes a directory with everything in it (or a single file). */
	public static void ClearDirectory(File file) {
		try {
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				if (children != null) {
					for (File child : children)
						ClearDirectory(child);
				}
			}
			file.delete();
		} catch (Exception e) {
			Log("<DBPH.CD>" + e.toString());
		}
	}

	// ------------------------------------------------------------------------------------------
	// Messages. MessageID tells the box: >= 0 received (inbox), -1 outbox, -2 sent. A message from
	// the desktop is known by its MessageID, any other message by its DateTime and whether it is the
	// sender's copy (MessageID < 0) or a received one: a message to this device's own user has both.
	// ------------------------------------------------------------------------------------------

	private static boolean isDesktopMessage(MessageInfo info) {
		return "Desktop".equals(info.From) && info.MessageID >= 0;
	}

	private static ContentValues messageValues(MessageInfo info) {
		ContentValues values = new ContentValues();
		values.put("MessageID", info.MessageID);
		values.put("MessageFrom", info.From);
		values.put("DateTime", info.DateTime);
		values.put("ReceivedDateTime", info.receivedDateTime);
		values.put("IsShow", info.IsShow ? 1 : 0);
		values.put("MessageObject", CSSUtilities.ObjectToString(info));
		return values;
	}

	private static int changeMessage(MessageInfo info, ContentValues values) {
		if (isDesktopMessage(info)) {
			if (values == null)
				return delete("MessageInfoTable", "MessageFrom = 'Desktop' AND MessageID = ?", args(info.MessageID), 0);
			return update("MessageInfoTable", values, "MessageFrom = 'Desktop' AND MessageID = ?", args(info.MessageID), 0);
		}
		String where = "DateTime = ? AND MessageID " + (info.MessageID < 0 ? "< 0" : ">= 0");
		if (values == null)
			return delete("MessageInfoTable", where, args(info.DateTime), 0);
		return update("MessageInfoTable", values, where, args(info.DateTime), 0);
	}

	private static MessageInfo[] getMessages(String where, String[] whereArgs, String order) {
		Vector<MessageInfo> messages = new Vector<MessageInfo>();
		Cursor c = query("SELECT MessageObject FROM MessageInfoTable WHERE " + where + " ORDER BY " + order, whereArgs, 0);
		if (c != null) {
			try {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					Object obj = CSSUtilities.StringToObject(c.getString(0));
					if (obj instanceof MessageInfo)
						messages.add((MessageInfo) obj);
					c.moveToNext();
				}
			} catch (Exception e) {
				Log("<DBPH.GM>" + e.toString());
			} finally {
				c.close();
			}
		}
		return messages.toArray(new MessageInfo[messages.size()]);
	}

	public static boolean AddMessageInfo(MessageInfo info) {
		try {
			return DatabaseHandler.getInstance().InsertRow("MessageInfoTable", messageValues(info), 0);
		} catch (Exception e) {
			Log("<DBPH.AMI>" + e.toString());
			return false;
		}
	}

	public static boolean UpdateMessageInfo(MessageInfo info) {
		try {
			return changeMessage(info, messageValues(info)) > 0;
		} catch (Exception e) {
			Log("<DBPH.UMI>" + e.toString());
			return false;
		}
	}

	public static void DeleteMessageInfo(MessageInfo info) {
		changeMessage(info, null);
	}

	/** Deletes the desktop message with this id. */
	public static boolean DeleteMessageInfo(int MessageID) {
		return delete("MessageInfoTable", "MessageFrom = 'Desktop' AND MessageID = ?", args(MessageID), 0) > 0;
	}

	public static void DeleteAllMessageInfo() {
		delete("MessageInfoTable", null, null, 0);
	}

	/** The sender's copy of the message with this creation time, or null. */
	public static MessageInfo getMessageInfo(long DateTime) {
		MessageInfo[] messages = getMessages("DateTime = ? AND MessageID < 0", args(DateTime), "MessageKey DESC");
		return messages.length > 0 ? messages[0] : null;
	}

	/** Received messages still to be shown at start, oldest first. */
	public static MessageInfo[] getMessagesForDisplay() {
		return getMessages("MessageID >= 0 AND IsShow = 1", null, "ReceivedDateTime, MessageKey");
	}

	public static MessageInfo[] getInboxMessages() {
		return getMessages("MessageID >= 0", null, "ReceivedDateTime DESC, MessageKey DESC");
	}

	public static MessageInfo[] getOutboxMessages() {
		return getMessages("MessageID = ?", args(MessageInfo.STATE_OUTBOX), "DateTime DESC, MessageKey DESC");
	}

	public static MessageInfo[] getSentboxMessages() {
		return getMessages("MessageID = ?", args(MessageInfo.STATE_SENT), "DateTime DESC, MessageKey DESC");
	}

	public static int getOutboxMessageCount() {
		return getInt("SELECT COUNT(*) FROM MessageInfoTable WHERE MessageID = ?", args(MessageInfo.STATE_OUTBOX), 0, 0);
	}

	// ------------------------------------------------------------------------------------------
	// Forms, reports, grids, search, global variables
	// ------------------------------------------------------------------------------------------

	public static boolean isTabExistInForm(int FormID, int TabID) {
		return getInt("SELECT COUNT(*) FROM FormDetails WHERE FormID = ? AND TabID = ?", args(FormID, TabID), 0, 0) > 0;
	}

	public static void createReportInfoTableIfNotExist() {
		DatabaseHandler.getInstance().execSQL(
				"CREATE TABLE IF NOT EXISTS ReportInfo (ReportID INTEGER, ReportTitle TEXT, ReportInfoObject BLOB, ProfileID INTEGER)", 0);
	}

	/** Stores the serialised settings of a form grid under its key. */
	public static void storeFormGridInfo(String GridName, int FormID, String GridInfo) {
		if (GridInfo == null)
			return;
		delete("FormGridInfo", "FormID = ? AND GridName = ?", args(FormID, GridName), 0);
		exec("INSERT INTO FormGridInfo (FormID, GridName, GridInfo) VALUES (?, ?, ?)", new Object[] { FormID, GridName, GridInfo }, 0);
	}

	/** The serialised settings of a form grid, or null. */
	public static String getFormGridInfoString(String GridName, int FormID) {
		return getValue("SELECT GridInfo FROM FormGridInfo WHERE FormID = ? AND GridName = ?", args(FormID, GridName), 0);
	}

	/** The serialised grid settings of a profile's own grid, or null. */
	public static String getGridInfoString(String ProfileName) {
		return getFormGridInfoString(ProfileName, PROFILE_GRID_FORM_ID);
	}

	public static void storeGridInfoString(String ProfileName, String GridInfo) {
		storeFormGridInfo(ProfileName, PROFILE_GRID_FORM_ID, GridInfo);
	}

	public static SearchConfiguration getSearchConfiguration(int ConfigID, boolean isBackup) {
		String value = getValue("SELECT Configuration FROM SearchConfigTable WHERE ConfigID = ? AND IsBackup = ?", args(ConfigID, isBackup ? 1 : 0), 0);
		if (value == null)
			return null;
		Object obj = CSSUtilities.StringToObject(value);
		return obj instanceof SearchConfiguration ? (SearchConfiguration) obj : null;
	}

	public static void StoreSearchConfiguration(SearchConfiguration config, boolean isBackup, int ConfigID) {
		if (config == null)
			return;
		exec("INSERT OR REPLACE INTO SearchConfigTable (ConfigID, IsBackup, Configuration) VALUES (?, ?, ?)", new Object[] { ConfigID,
				isBackup ? 1 : 0, CSSUtilities.ObjectToString(config) }, 0);
	}

	public static void addGlobalVariableInfo(GlobalVariableInfo info) {
		exec("INSERT OR REPLACE INTO GlobalVariableTable (VariableId, VariableName, VariableValue) VALUES (?, ?, ?)",
				new Object[] { info.VariableId, info.VariableName, info.VariableValue }, 0);
	}

	public static void deleteGlobalVariableInfo(int VariableId) {
		delete("GlobalVariableTable", "VariableId = ?", args(VariableId), 0);
	}
}
