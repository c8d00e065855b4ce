/*
 * Collects the numeric codes and fixed strings used by the sync, login, form and macro code:
 * message types exchanged with the desktop, per-record sync states, status flags, sub-menu and
 * macro action ids, hashing and key sizes, and user-facing result messages. Interface fields are
 * implicitly public static final. Codes are not unique across groups, and some repeat within a
 * group, so a value only has meaning together with the field where it is read.
 */
package com.DB.android.wifi.CellicaLibrary;

import android.content.Intent;

public interface CSSConstants {

	int SYNC_COMMAND = 37;

	short NEW_REPORT_TAB = 52;
	short NEW_FORM_TAB = 23;

	// different type of sync from desktop
	byte DESKTOP = 0;
	byte DEVICE = 1;

	short HEADERSIZE = 112;

	short NEW_PROFILE_REC = 6;
	// code for login system
	short USER_PWD = 11;
	byte PROFILE_PWD = 12;
	byte ADD_PASSWORD = 1;
	byte EDIT_PASSWORD = 2;
	byte DELETE_PASSWORD = 3;
	byte REPORT_PWD = 53;

	byte FORM_PWD = 26;//view/hide form for user

	byte USER_DATA = 25;

	int SYNC_VERSION = 3;
	byte FORMMACRO = 31;
	byte GLOBAL_VARIABLE = 55;
	/**
	 * Same value as GLOBAL_VARIABLE, so comparing a byte against either constant matches both; the
	 * surrounding message decides which meaning applies.
	 */
	byte IP_PORT_CHANGED = 55;

	// For Sync Getting it from Desktop;
	byte NEW_TSYNC = 1;
	byte PART_TSYNC = 2;
	int ALARM_ID = 123456;
	byte PREFERENCE_ADD = 56;


	// push notification handling
	byte PUSH_MSG = 28;

	// Status Flag for All Profiles
	short PROFILE_DELETE_FINISH = -2;
	short PROFILE_DELETE = 2;
	short PROFILE_ADD = 1;

	short REPORT_DELETE = 50;
	short REPORT_ADD = 51;

	short RECORD_UPDATE = 4;
	short RECORD_DELETE = 5;
	short RECORD_ADD = 3;
	short RECORD_ACK = 7;

	// Control Flag
	short NO_BACKSYNC = 0;


	//*****SYNC CONFLICT HANDLING*************//
	byte SYNCED = 0;
	byte SYNCING_IN_PROGRESS_NEWREC = 1;
	byte SYNCING_IN_PROGRESS_UPDATED = 2;
	byte SYNCING_IN_PROGRESS_DELETED = 3;
	byte ERROR_IN_SYNCING_NEWREC = -1;
	byte ERROR_IN_SYNCING_UPDATED = -2;
	byte ERROR_IN_SYNCING_DELETED = -3;

	byte ERROR_ON_SENDDATAFROMDEVICE_NEWREC = -4;
	byte ERROR_ON_SENDDATAFROMDEVICE_UPDATED = -5;
	byte ERROR_ON_SENDDATAFROMDEVICE_DELETED = -6;

	byte UPDATE_UPDATE_CONFLICT = -7;
	/**
	 * Read as a packed ARGB int, -256 is 0xFFFFFF00: alpha, red and green at 255 and blue at 0.
	 */
	int CONFLICT_COLOR = -256;

	String SUCCESS_AUTOBACKSYNC = "Record submitted to desktop successfully.";
	String ERROR_ATUOBACKSYNC = "Problem occurred to record while submitting to desktop.";
	String RECEIVED_UPDATE = "\nUpdates received from desktop.";
	String RECEIVED_NO_UPDATE = "\nNo new updates available from desktop.";
	int MAX_RESYNC_INTERVAL = 15000; // in milliseconds

	String UPGRADE_DEVICE_MSG = "\n Please upgrade your device application. \n";
	String REC_DATA_UPDATED_AT_DESKTOP = "Record is already updated in desktop database, therefore device updates are ignored.";
	String PRF_WLD_BE_DELETED = "Profile is removed/edited from desktop by Administrator therefore device updates are ignored.";
	String RECEIVED_BACKSYNC_UPDATE = "\nRecords submitted to desktop successfully.";
	String RECEIVED_BACKSYNC_UPDATE_ERROR = "\nProblem occurred to some records while submitting to desktop.";

	// *** Apps Authentication Status
	short APP_EXPIRED = 15;
	short APP_REGISTERED = 16;
	short DISABLE = 17;
	short APP_EVAL = 18;

	//** User Info Flag For device Info
	byte USER_INFO_TYPE = 29;
	byte Application_Info = 1;
	byte Profile_Info = 2;

	short LOGO_INFO = 54;

	short SEND_MESSAGE = 30;

	/**
	 * The leading and trailing spaces let it be concatenated straight into SQL, as in "Name = ?" +
	 * CASE_INSENSITIVE; SQLite's NOCASE folds only ASCII letters.
	 */
	String CASE_INSENSITIVE = " COLLATE NOCASE ";
	short ALL = 7;
	int syncingDialog = 1;
	/**
	 * Interface fields are final, so this field and Device_ID below are always null and cannot be
	 * assigned at runtime.
	 */
	Intent gridScreen = null;
	String MYPREFS = "syncSettingsPreferences";
	String Device_ID = null;


	// appSetting Sync support
	byte APP_SETTING = 27;

	int ASSIGN = 4;
	int FOCUS = 3;
	int CAPTION = 1;
	int BACKCOLOR = 7;

	// Sync Related Value
	short MAX_RECORDS = 2000;
	/**
	 * 51904512 is 49.5 × 1048576, that is, 49.5 MiB.
	 */
	int MAX_BSYNC_LIMIT = 51904512; // 49.5 MB processed at a time
	short MAX_BM_SEARCH_LIMIT = 1024;
	int MAX_BSYNC_UPDATES = 50;

	short CALL_AGAIN_FLAG = 1;
	short NO_CALL_AGAIN_FLAG = 0;
	short MAX_FILES_PER_DIR = 500;


	//******STATUS FLAG VALUE*******//
		short NO_DESKTOP_FOUND = 5;
		short SD_CARD_UNAVAILABLE = (short)255;
		short ERROR_RID_FAILED = 4;

	// For Sync Value get from Desktop
	short CHANGED = 3;
	short CONTENT_TYPE_DEVICEID = 1;
	short START_INDEX = -1;

	short CONTENT_TYPE_TEXT = 0;
	short CONTENT_TYPE_QRCODE = 2;
	short CONTENT_TYPE_HIDE_TEXT = 3;
	short CONTENT_TYPE_NFC = 4;
	short CONTENT_TYPE_NFC_HIDE_TEXT = 5;
	short CONTENT_TYPE_NFC_LOOKUP = 6;
	short CONTENT_TYPE_URL = 7;


	// ** SUB_MENUS CONSTANTS VALUES ***
	int SKIP = 20;
	int SHOWBORDER = 11;
	int READONLY = 2;
	int RECORD_FIRST = 9;
	int RECORD_LAST = 12;
	int RECORD_NEXT = 11;
	int RECORD_PREV = 10;
	int RECORD_MDELETE = 14;
	int RECORD_MDUPLICATE = 15;
	int RECORD_MEDIT = 24;
	int RECORD_MINSERT = 13;
	int RECORD_MCLOSE = 18;
	int RECORD_MSAVE = 17;
	int RECORD_MSEARCH = 16;
	int PROPERTY = 1;
	int LIST = 2;
	int ISVISIBLE = 3;
	int FONTNAME = 4;
	int FONTSIZE = 5;
	int FORECOLOR = 6;
	int MCROSTLABEL = 5;
	int MANDOTARY = 8;
	int NAVIGAION = 10;
	int MESSAGE = 21;
	int SELECTEDTAB = 19;
	int RESTORE = 23;
	int RUNFORM = 22;
	int RUNMACRO = 6;
	int STOPMACRO = 7;
	int RTNFROMMACRO = 8;
	int REFRESH = 30;
	int OPENFORM_WITHCONDTION = 32;
	int SHPAGE = 25;
	int SETDEVICE = 26;
	int SETLOCATION = 27;
	int AUTOUPDATE = 9;

	byte EndMarker = 0;
	/**
	 * A SHA-256 digest is 32 bytes, and the hash works on 64-byte blocks.
	 */
	int SHA256_DIGEST_SIZE = 32;
	int SHA256_BLOCK_SIZE = 64;

	int SHA_DIGEST_LENGTH = 32;

	int IV_LENGTH = 16;
	int KEY_LENGTH = 16;

	short RANDOM_SALT_LENGTH = 32;

	byte ACK_FROM_DESKTOP_SYNCED = 1;
	short GET_DATA = 1;
	short NO_DATA = 2;
	int DefaultColumnWidth=33;

	int MINIMUM_INTERVAL=15;
	int GET_CURRENT_RECORD = 28;
	int GO_TO_RECORD = 29;
	int GET_TOTAL_RECORD = 34;
	int GET_SELECTED_TAB_INDEX = 35;
	int MD5 = 33;

	// gridview paging
	short ADD = 1;
	short EDIT = 2;
	short DELETE = 4;
	short ADD_EDIT = 3;
	short ADD_DELETE = 5;
	short EDIT_DELETE = 6;
	short SEND_DATA = 3;
	short SEND_ACK_RESPONSE = 2;
	short SYNC_FINISH = (short)254;
	short SERVER_PORT = (short)8989;
	int SUBACTIVITY_RESULTCODE_CHAINCLOSE = 1010;
	short APP_INFO = 24;
	short GETAPPINFO = 4;
	// for First time Sync
	short FIRST_TIME_CONNECT = 7;
	short TSYNC = 1;
	short TSYNC_FINISHED = 2;
	short BSYNC = 3;
	short BSYNC_FINISHED = 4;

	// for sync id
	short TEXTUUID = 9;
	short ERROR_ACK_FAILED = 3;
	// for Ack handling Sync
	short MESSAGE_ACK = 8;

	short DELETE_ALL_PROFILES = 10;
	short ERROR_GET_DESK_NAME = 6;
	short EVAL_RECORD_COUNT = 7;

	short GOTFOCUS = 1;
	short LOSTFOCUS = 2;

		short FORM_ADD = 21;
		short FORM_DELETE = 22;
}
