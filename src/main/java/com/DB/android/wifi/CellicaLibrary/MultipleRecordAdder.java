/*
 * Turns a stream of binary records received during a sync into rows of one profile's table, and
 * writes columns of type -2 out as files instead of storing them in the row. initialize loads the
 * profile's column names and types from DatabaseHandler and sets up the per-record state that
 * addRecord relies on: the offsets array, the scratch buffers and the image folder. Each record
 * starts with a big-endian header holding the source, the ID, the data length and one offset per
 * data column, followed by the column values; a record whose source is 0 ends the stream.
 * addRecord(dis) either builds each record into rowValues and inserts it through DatabaseHandler,
 * or passes the stream to the overload that binds a compiled INSERT inside one transaction.
 * Failures set ErrorCode, write a tagged log entry and make addRecord return false.
 */
package com.DB.android.wifi.CellicaLibrary;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.DB.android.wifi.CellicaDatabase.logHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MultipleRecordAdder
{
    /**
     * Profile whose table and column layout initialize loads; it changes only through the
     * constructor or reset.
     */
    public int profileID;
    String ProfileName;
    /**
     * Column names wrapped in square brackets by initialize; indexes 0 to 3 are the header
     * columns, which get RecSource, RecID, 0 and an empty string.
     */
    String[] columnNames;
    /**
     * Type code for each column, parallel to columnNames; the record readers switch on the entries
     * from index 4 onward to decide how many bytes to read and how to store them.
     */
    short[] columnType;
    /**
     * Number of data columns after the four header columns; it sizes offsets and the placeholder
     * list of the INSERT.
     */
    int columnCount;
    /**
     * Per-record offsets of the data columns as read from the header; the difference between
     * neighbouring offsets gives a variable-length column's size, and the last column is measured
     * against RecordDataLen.
     */
    int[] offsets;
    /**
     * Four-byte scratch buffer reused for every big-endian int read from the header.
     */
    byte[] data;
    /**
     * Reused map of bracketed column name to value for the row-by-row insert path.
     */
    ContentValues rowValues;
    int RecSource;
    int RecID;
    /**
     * Byte length the header declares for the current record; it sizes the last column and the
     * skip over a failed record.
     */
    int RecordDataLen;
    
    byte[] strByteData;
    ByteArrayOutputStream baos;
    DataInputStream dis;
    /**
     * 4 KB chunk buffer for copying -2 columns to files; it is allocated only when the profile has
     * such a column.
     */
    byte[] tempBuffer;
    /**
     * Running count of records shown in the sync message; only initialize resets it, so it keeps
     * growing across addRecord calls.
     */
    int counter = 0;    
    /**
     * The profile's image folder with a trailing separator; it is set only when an image column
     * exists.
     */
    String path;
    /**
     * True only after initialize completes every step without an exception.
     */
    public boolean isOK = false;
    public int TotalImageColumns;
    public static final byte GeneralError = 1;
    public static final byte MemoryFullError = 2;
    /**
     * Holds 0, GeneralError or MemoryFullError after the last failing step, so callers can tell a
     * full disk from other errors.
     */
    public byte ErrorCode;
    /**
     * Database from getDatabaseForMRA; only the binding overload assigns it, and the field keeps
     * the reference after that call returns.
     */
    SQLiteDatabase db;
    /**
     * 0 selects the app files directory for images and the phone-memory message; any other value
     * selects the SD card.
     */
    int profileType;
    long time;
    
    /**
     * Loads the profile layout at once; check isOK afterwards, because initialize catches its own
     * exceptions.
     */
    public MultipleRecordAdder(int profileID)
    {        
        this.profileID = profileID;
        initialize();        
    }

    /**
     * Rebuilds all per-profile state from the startup info; isOK is cleared first and set only at
     * the end, so any exception, such as a null startup info, leaves it false with ErrorCode set
     * to GeneralError.
     */
    public void initialize()
    {
        try
        {
            if(profileID >= 19)
            {
                System.out.print("E");
            }
            isOK = false;
            FormStartupInfo startInfo = DatabaseHandler.getInstance().getSubFormStartUpInfo(profileID, false);
            // destination chooses both the database addRecord opens and the storage root for image
            // files.
            this.profileType = startInfo.destination;
            this.ProfileName = startInfo.ProfileName;
            columnNames = startInfo.ColumnNames;
            columnType = startInfo.columnType;
            // The first four columns are the record header columns
            columnCount = columnNames.length - 4;            
            rowValues = new ContentValues();
            // One offset per data column; the header columns have none.
            offsets = new int[columnCount];
            data = new byte[4];
            strByteData = null;
            counter = 0;
            ErrorCode = 0;
            boolean isImageColumnPresent = false;
            this.TotalImageColumns = 0;
            for (int i = 0; i < columnNames.length; i++)
            {
                // Every column, header columns included, gets brackets, so ContentValues keys and
                // getFilePath receive the bracketed form.
                columnNames[i] = "[" + columnNames[i] + "]";
                // Each column of type -2 adds one to TotalImageColumns, which getFilePath receives
                // when it names image files.
                if (columnType[i] == -2)
                {                    
                    isImageColumnPresent = true;
                    TotalImageColumns++;
                }
            }
            if (isImageColumnPresent == true)
            {                
                // Images go under the app files directory for destination 0 and under the SD card
                // directory otherwise, in a folder named after the profile.
                if(profileType == 0)
                {
                    path = CSSUtilities.getFilesDirectoryPath() + ProfileName;
                    File folder = new File(path);
                    folder.mkdirs();
                }
                else
                {
                    path = CSSUtilities.getSDCardDirectoryPath() + ProfileName;
                    File folder = new File(path);
                    folder.mkdirs();
                }
                path = path + File.separator;                
                // The only place tempBuffer is allocated; the -2 readers can rely on it because
                // the same type check set the flag that leads here.
                tempBuffer = new byte[1024 * 4];
            }           
            isOK = true;
        }
        catch (Exception ex)
        {
            ErrorCode = GeneralError;
            logHandler.getInstance().appendLogEntry("<MRA.INIT>"+ ex.toString());
        }
    }

    /**
     * Switches this adder to another profile: clears the layout references and runs initialize
     * again, which also resets counter and ErrorCode.
     */
    public void reset(int profileID)
    {
        release();
        this.profileID = profileID;
        initialize();
    }

    /**
     * Drops the layout arrays and rowValues; until initialize runs again, addRecord fails on the
     * null references and returns false.
     */
    public void release()
    {
        offsets = null;
        rowValues = null;
        ProfileName = null;
        columnNames = null;
        columnType = null;
    }
    
    /**
     * Reads records until it meets a source of 0 and inserts each one through a single compiled
     * INSERT, all inside one transaction that is committed only at the end marker. A failure while
     * reading a header, writing an image or skipping a bad record ends the transaction without
     * marking it successful, so SQLite rolls back every row of this call, and the method returns
     * false.
     */
    public boolean addRecord(CSSInputStream dis, boolean isUseNewerFunction)
    {
        int recCounter = 0;
        try
        {            
            data = new byte[4];
            
            // The database depends on profileType; when none is returned, nothing is read from the
            // stream.
            db = DatabaseHandler.getInstance().getDatabaseForMRA(profileType);
            if (db == null)
                return false;
            
            // Scratch for the 16-byte date values, reused across records.
            byte[] datetime = new byte[16];
            // A positional insert, so the values must follow the table's column order: four header
            // columns, then columnCount data columns.
            String str = "INSERT INTO [" + ProfileName + "] VALUES ("+ getQuestionText(this.columnCount) + ");";            
            SQLiteStatement pStmt = db.compileStatement(str);    
            // One transaction covers every record of the call; it ends either at the end marker or
            // early, without success, on a fatal error.
            db.beginTransaction();
            // Read once per call; above 0, every data column is preceded by a two-byte null flag,
            // and the column's offset span includes those two bytes.
            int currentVersionOfDesktop = SyncSettings.getInstance().getDesktopSyncVersion();
            while(true)
            {
                // Record header: source, ID, data length and column offsets
                try
                {
                    dis.read(data, 0, 4);
                    // Big-endian assembly, e.g. bytes 00 00 01 02 give 258; a source of 0 is the
                    // end marker, so a real record cannot carry source 0.
                    RecSource = (data[3] & 0xFF)
                             | (data[2] & 0xFF) << 8
                             | (data[1] & 0xFF) << 16
                             | (data[0] & 0xFF) << 24;
                    if(RecSource==0)
                        break;
                    // Counts the records started in this call; it appears only in log entries.
                    ++recCounter;
        
                    dis.read(data, 0, 4);
                    RecID = (data[3] & 0xFF)
                            | (data[2] & 0xFF) << 8
                            | (data[1] & 0xFF) << 16
                            | (data[0] & 0xFF) << 24;
        
                    dis.read(data, 0, 4);
                    RecordDataLen = (data[3] & 0xFF)
                            | (data[2] & 0xFF) << 8
                            | (data[1] & 0xFF) << 16
                            | (data[0] & 0xFF) << 24;
        
                    dis.read(data, 0, 4);
                    // offsets[0] is read separately so that the loop fills indexes 1 to
                    // columnCount - 1; with columnCount 3 the loop reads two more ints.
                    offsets[0] = (data[3] & 0xFF)
                            | (data[2] & 0xFF) << 8
                            | (data[1] & 0xFF) << 16
                            | (data[0] & 0xFF) << 24;
                    
                    for (short i = 0; i < columnCount - 1; i++)
                    {
                        dis.read(data, 0, 4);
                        offsets[i + 1] = (data[3] & 0xFF)
                                | (data[2] & 0xFF) << 8
                                | (data[1] & 0xFF) << 16
                                | (data[0] & 0xFF) << 24;
                    }
                    // Clears values left from the previous record, including a failed one, before
                    // binding the four header positions.
                    pStmt.clearBindings();
                    pStmt.bindLong(1,RecSource);
                    pStmt.bindLong(2,RecID);
                    pStmt.bindLong(3,0);
                    pStmt.bindString(4,"");
                }
                catch(Exception exp)
                {
                    logHandler.getInstance().appendLogEntry("<NEW_REC><2><"+ recCounter +">"+ exp.toString());
                    // After a header failure the stream position is unknown, so the whole call
                    // stops and the transaction ends without success.
                    db.endTransaction();
                    return false;
                }
    
                // Remaining columns; a failure skips the rest of the record
                dis.mark(RecordDataLen);
                try
                {
                    for (short columnCounter = 0; columnCounter < columnCount; columnCounter++)
                    {
                        boolean isNullData = false;
                        if (currentVersionOfDesktop > 0)
                        {
                            // A flag of 1 marks the column as null; the value bytes are still read
                            // below so the stream stays aligned.
                            if(dis.ReadShortBE() == 1)
                                isNullData = true;
                            else                        
                                isNullData = false;                        
                        }
                       
                        // Data columns start at index 4 of columnType, and the bind index adds one
                        // more because SQLite parameters start at 1, e.g. columnCounter 0 binds
                        // position 5.
                        switch (columnType[columnCounter + 4])
                        {
                            case 5:
                            {
                                pStmt.bindLong((columnCounter + 4 + 1), dis.ReadShortBE());
                                break;
                            }
                            case -7:
                            {
                                // Stored as the text form of the boolean, true or false.
                                pStmt.bindString((columnCounter + 4 + 1), (dis.ReadBoolean() +""));
                                break;
                            }
                            case -6:
                            {
                                // A single byte, read as an int and bound as a long.
                                pStmt.bindLong((columnCounter + 4 + 1), dis.read());
                                break;
                            }
                            case 4:
                            {
                                pStmt.bindLong((columnCounter + 4 + 1), dis.ReadIntBE());
                                break;
                            }
                            case 1:
                            case 12:
                            case -1:
                            {
                                int len = 0;
                                try
                                {
                                    // The length is the gap to the next column's offset, e.g.
                                    // offsets 20 and 60 give 40; for the last column the index is
                                    // out of range, the exception is caught, and RecordDataLen
                                    // minus its offset is used.
                                    len = offsets[columnCounter + 1] - offsets[columnCounter];
                                }
                                catch(Exception ex)
                                {
                                    len = RecordDataLen - offsets[columnCounter];
                                }
                                // Removes the two null-flag bytes already consumed, so 40 becomes
                                // 38.
                                if (currentVersionOfDesktop > 0)
                                    len -= 2;
                                String strColumnData = dis.ReadString(len);                            
                                // The last character of the decoded text is dropped; an empty
                                // result makes substring throw, which sends the record to the skip
                                // path below.
                                pStmt.bindString((columnCounter + 4 + 1), strColumnData.substring(0, strColumnData.length() - 1));
                                break;
                            }
            
                            case 3:
                            case 2:
                            {
                                int len = 0;
                                try
                                {
                                    len = offsets[columnCounter + 1] - offsets[columnCounter];
                                }
                                catch(Exception ex)
                                {
                                    len = RecordDataLen - offsets[columnCounter];                                
                                }
                                if (currentVersionOfDesktop > 0)
                                    len -= 2;
                                String strColumnData = dis.ReadString(len);
                                strColumnData = strColumnData.substring(0, strColumnData.length() - 1);
                                try
                                {                                
                                    // The number arrives as text; text that does not parse binds
                                    // 0.0 instead of failing the record.
                                    pStmt.bindDouble((columnCounter + 4 + 1), Double.parseDouble(strColumnData));
                                }
                                catch (Exception ex)
                                {
                                    pStmt.bindDouble((columnCounter + 4 + 1), 0.0);
                                }                                 
                                break;
                            }
            
                            case 7:
                            case 6:
                            {
                                // Read as a float and widened to double for binding.
                                pStmt.bindDouble((columnCounter + 4 + 1), dis.ReadFloat());
                                break;
                            }
            
                            case 8:
                            {
                                pStmt.bindDouble((columnCounter + 4 + 1), dis.ReadDouble());
                                break;
                            }
            
                            case 9:
                            case 10:
                            case 11:
                            case 15:
                            case 93:
                            {
                                // Sixteen bytes are consumed: the first twelve are six big-endian
                                // shorts for year, month, day, hour, minute and second, and the
                                // last four are skipped.
                                dis.read(datetime, 0, 16);
                                short yyyy = (short)((datetime[1]&0xFF)| ((datetime[0]&0xFF) << 8));
                                short mm = (short)((datetime[3]&0xFF)| ((datetime[2]&0xFF) << 8));
                                short dd = (short)((datetime[5]&0xFF)| ((datetime[4]&0xFF) << 8));
                                short hh = (short)((datetime[7]&0xFF)| ((datetime[6]&0xFF) << 8));
                                short mi = (short)((datetime[9]&0xFF)| ((datetime[8]&0xFF) << 8));
                                short ss = (short)((datetime[11]&0xFF)| ((datetime[10]&0xFF) << 8));
            
                                // Builds yyyy-MM-dd HH:mm:ss, padding parts below 10 with a zero,
                                // e.g. month 3 becomes 03 while 12 stays 12.
                                String strColumnData = yyyy + "-"
                                +((mm<10)?("0"+mm):mm)+"-"
                                +((dd<10)?("0"+dd):dd)+" "
                                +((hh<10)?("0"+hh):hh)+":"
                                +((mi<10)?("0"+mi):mi)+":"
                                +((ss<10)?("0"+ss):ss);
                                pStmt.bindString((columnCounter + 4 + 1), strColumnData);
                                break;
            
                            }
            
                            case -2:
                            {
                                int len = 0;
                                try
                                {
                                    len = offsets[columnCounter + 1] - offsets[columnCounter];
                                }
                                catch(Exception ex)
                                {
                                    len = RecordDataLen - offsets[columnCounter];
                                }
                                if (currentVersionOfDesktop > 0)
                                    len = len - 2;
            
                                String tempPath="", logStr="";                            
                                try
                                {                                
                                    logStr += "a";                        
                                    // getFilePath builds the target file for this record and
                                    // column; logStr gains a letter at each stage so the log shows
                                    // how far the copy got.
                                    tempPath = CSSUtilities.getFilePath(ProfileName, columnNames[columnCounter + 4], RecSource, RecID, profileType, this.TotalImageColumns);
                                                            
                                    logStr += "b";                        
                                    
                                    // Only payloads longer than two bytes are written to a file;
                                    // shorter ones are read and discarded so the next column
                                    // starts at the right byte.
                                    if (len > 2)
                                    {
                                        FileOutputStream fout = new FileOutputStream(tempPath);                                 
                                        
                                        int readCounter = 0;                            
                                        // temp starts one buffer ahead, so the loop copies full
                                        // chunks only while more bytes remain beyond the chunk
                                        // being read.
                                        int temp = tempBuffer.length;
                                        
                                        logStr += "c";                                    
                                        // E.g. len 10000 with full 4096-byte reads: temp goes
                                        // 4096, 8192, 12288, so two chunks are copied.
                                        while (temp < len)
                                        {
                                            readCounter = dis.read(tempBuffer);                                        
                                            fout.write(tempBuffer,0,readCounter);
                                            temp += readCounter;                                        
                                        }
                                        
                                        logStr += "d";
                                        // temp - tempBuffer.length is the number of bytes copied
                                        // so far, so temp becomes the remainder, 10000 - 8192 =
                                        // 1808; when len is at most 4096 the loop is skipped and
                                        // all of len is read here.
                                        temp = len - (temp - tempBuffer.length);                                    
                                        readCounter = dis.read(tempBuffer, 0, temp);
                                         
                                        fout.write(tempBuffer,0,readCounter);
                                        fout.close();
                                    }
                                    else
                                    {
                                        int readCounter = 0;                            
                                        int temp = tempBuffer.length;
                                        
                                        logStr += "c";
                                        // Same arithmetic as the file branch with nothing written,
                                        // so the stream still moves forward by len bytes.
                                        while (temp < len)
                                        {
                                            readCounter = dis.read(tempBuffer);                                        
                                            temp += readCounter;
                                        }
                                        
                                        logStr += "d";
                                        
                                        temp = len - (temp - tempBuffer.length);
                                        dis.read(tempBuffer, 0, temp);                            
                                    }
                                    logStr += "e";
                                }                            
                                catch (Exception ex)
                                {
                                    logHandler.getInstance().appendLogEntry("Trace<" + logStr + "><"+ tempPath +"><" + RecSource + "><" + RecID + "><" + TotalImageColumns + ">" + ex.toString());
                                    // A full disk is recognised from the exception text; it sets
                                    // MemoryFullError and a message naming phone memory for
                                    // profileType 0 or the SD card otherwise.
                                    if (ex.toString().contains("No space left"))
                                    {
                                        ErrorCode = MemoryFullError;                                    
                                        if (this.profileType == 0)
                                        {
                                            SyncSettings.getInstance().setMessageString("No space left on phone memory.");
                                        }
                                        else
                                        {
                                            SyncSettings.getInstance().setMessageString("No space left on SD card.");
                                        }                                    
                                    }
                                    else
                                        ErrorCode = GeneralError;                                
                                    // An image failure stops the whole call and rolls back the
                                    // transaction, while other column errors skip only their
                                    // record.
                                    db.endTransaction();
                                    return false;
                                }                            
                                break;
                            }
                            default:
                            {
                                // Ignore for now
                            }
                        }
                        // A null flag replaces whatever was bound for this column with an empty
                        // string; type -7 columns keep the value that was read.
                        if (isNullData == true)
                        {
                            if(columnType[columnCounter + 4]!=-7)
                            {
                                pStmt.bindString((columnCounter + 4 + 1), "");
                            }
                        }
                    }
                    
                    try
                    {
                        // An insert failure is only logged; the record still counts in counter.
                        pStmt.executeInsert();
                    }               
                    catch (Exception ex)
                    {
                        logHandler.getInstance().appendLogEntry("<NEW_REC><1><"+ recCounter +">"+ ex.toString());
                    }
                    ++counter;
                    //Send Report Back to Mobile Screen
                    SyncSettings.getInstance().setCurrentSyncMessage(counter + " Records");
                }
                catch(Exception exp)
                {
                    // Any other failure in the column values skips just this record.
                    logHandler.getInstance().appendLogEntry("<NEW_REC><2><"+ recCounter +">"+ exp.toString());
                    try
                    {
                        // Returns to the position marked before the first column, then reads past
                        // RecordDataLen - offsets[0] bytes, e.g. 120 - 20 = 100, to reach the next
                        // header.
                        dis.reset();
                        readColumnBytes(dis, RecordDataLen - offsets[0]);
                    }
                    catch(Exception ex)
                    {
                        // If the stream cannot be moved past the bad record, the call stops and
                        // the transaction ends without success.
                        db.endTransaction();
                        return false;
                    }
                }
            }
        }        
        catch (Exception ex)
        {
            // Errors outside the per-record handlers, such as compiling the statement, are logged
            // with tag 3 and return false.
            logHandler.getInstance().appendLogEntry("<NEW_REC><3>"+ ex.toString());
            return false;
        }
        
        try
        {           
            if(db!=null)
            {        
                // Reached only after the end marker; marking the transaction successful commits
                // every inserted row at once.
                db.setTransactionSuccessful();
                db.endTransaction();
            }            
            logHandler.getInstance().appendLogEntry("<NEW_REC><END><" + recCounter + "> "+  CSSUtilities.getTimeString());                    
            return true;
        }
        catch (Exception ex)
        {
            logHandler.getInstance().appendLogEntry("<NEW_REC><3>"+ ex.toString());
            return false;
        }
    }
    
    
    /**
     * Entry point for a record stream. Unless the sync mode is 1 or the sync is manual, rows are
     * built in rowValues and inserted one by one through InsertRowSilent, so rows already inserted
     * stay when a later record fails; otherwise the work goes to the transactional overload.
     */
    public boolean addRecord(CSSInputStream dis)
    {        
        byte[] datetime = new byte[16];
        data = new byte[4];
        int recCounter = 0;
        int syncmode = SyncSettings.getInstance().getSyncMode();
        
        logHandler.getInstance().appendLogEntry("<NEW_REC><START> "+  CSSUtilities.getTimeString());
        boolean isSyncingInManualMode = SyncSettings.getInstance().isSyncingInManualMode();
        // Sync mode 1 or a manual sync skips this block and falls through to the
        // compiled-statement overload at the end.
        if (syncmode != 1 && isSyncingInManualMode == false)
        {
            // Each row is collected in rowValues and inserted on its own
            while(true)
            {
                // Every path out of this block returns, so the outer loop body runs once; the
                // inner loop runs until the end marker.
                try
                {
                    while(true)
                    {
                        // Record header: source, ID, data length and column offsets
                        dis.read(data, 0, 4);
                        RecSource = (data[3] & 0xFF)
                                 | (data[2] & 0xFF) << 8
                                 | (data[1] & 0xFF) << 16
                                 | (data[0] & 0xFF) << 24;
                        if(RecSource==0)
                            break;
                        ++recCounter;
            
                        dis.read(data, 0, 4);
                        RecID = (data[3] & 0xFF)
                                | (data[2] & 0xFF) << 8
                                | (data[1] & 0xFF) << 16
                                | (data[0] & 0xFF) << 24;
            
                        dis.read(data, 0, 4);
                        RecordDataLen = (data[3] & 0xFF)
                                | (data[2] & 0xFF) << 8
                                | (data[1] & 0xFF) << 16
                                | (data[0] & 0xFF) << 24;
            
                        dis.read(data, 0, 4);
                        offsets[0] = (data[3] & 0xFF)
                                | (data[2] & 0xFF) << 8
                                | (data[1] & 0xFF) << 16
                                | (data[0] & 0xFF) << 24;
                        
                        for (short i = 0; i < columnCount - 1; i++)
                        {
                            dis.read(data, 0, 4);
                            offsets[i + 1] = (data[3] & 0xFF)
                                    | (data[2] & 0xFF) << 8
                                    | (data[1] & 0xFF) << 16
                                    | (data[0] & 0xFF) << 24;
                        }
                        // rowValues is reused, so it is cleared before each record; the keys are
                        // the bracketed names from initialize.
                        rowValues.clear();
                        rowValues.put(columnNames[0], Integer.valueOf(RecSource));
                        rowValues.put(columnNames[1], Integer.valueOf(RecID));
                        rowValues.put(columnNames[2], Integer.valueOf(0));
                        rowValues.put(columnNames[3], "");
            
                        // Remaining columns
                        for (short columnCounter = 0; columnCounter < columnCount; columnCounter++)
                        {
                            short shIsNullData = 0;
                            // The desktop version is read again for each column; above 0 a
                            // two-byte flag precedes each value, and a flag of 1 marks null.
                            if (SyncSettings.getInstance().getDesktopSyncVersion() > 0)
                            {
                                byte[] shortdata = new byte[2];
                                dis.read(shortdata, 0, 2);
                                shIsNullData = CSSUtilities.GetShort(shortdata,true);
                            }
                            switch (columnType[columnCounter + 4])
                            {
                                case 5:
                                {
                                    byte[] shortdata = new byte[2];
                                    dis.read(shortdata, 0, 2);
                                    rowValues.put(columnNames[columnCounter + 4], Short.valueOf(CSSUtilities.GetShort(shortdata,true)));
                                    break;
                                }
                                case -7:
                                {
                                    rowValues.put(columnNames[columnCounter + 4], dis.ReadBoolean() + "");
                                    break;
                                }
                                case -6:
                                {
                                    rowValues.put(columnNames[columnCounter + 4], Integer.valueOf(dis.read()));
                                    break;
                                }
                                case 4:
                                {
                                    dis.read(data, 0, 4);
                                    // Reuses the header buffer for the four-byte int.
                                    rowValues.put(columnNames[columnCounter + 4], Integer.valueOf(CSSUtilities.GetInt(data,true)));
                                    break;
                                }
                                case 1:
                                case 12:
                                case -1:
                                {
                                    int len = 0;
                                    try
                                    {
                                        len = offsets[columnCounter + 1] - offsets[columnCounter];
                                    }
                                    catch(Exception ex)
                                    {
                                        len = RecordDataLen - offsets[columnCounter];
                                    }
                                    if (SyncSettings.getInstance().getDesktopSyncVersion() > 0)
                                        len -= 2;
                                    // readColumnBytes returns fewer than len bytes only when the
                                    // stream ends, so a short read gives shortened text rather
                                    // than an exception.
                                    strByteData = readColumnBytes(dis, len);
                                    // The text is UTF-16LE, two bytes per character, so a 38-byte
                                    // span gives 19 characters; the last one is dropped below, and
                                    // an empty span makes substring throw and abort the call.
                                    String strColumnData = new String(strByteData, "UTF-16LE");
                                    strByteData = null;
                                    rowValues.put(columnNames[columnCounter + 4], strColumnData.substring(0, strColumnData.length() - 1));
                                    break;
                                }
                
                                case 3:
                                case 2:
                                {
                                    int len = 0;
                                    try
                                    {
                                        len = offsets[columnCounter + 1] - offsets[columnCounter];
                                    }
                                    catch(Exception ex)
                                    {
                                        len = RecordDataLen - offsets[columnCounter];                                
                                    }
                                    if (SyncSettings.getInstance().getDesktopSyncVersion() > 0)
                                        len -= 2;
                                    strByteData = readColumnBytes(dis, len);
                                    String strColumnData = new String(strByteData, "UTF-16LE");
                                    strByteData = null;
                                    strColumnData = strColumnData.substring(0, strColumnData.length() - 1);
                                    try
                                    {                                
                                        // Unparseable text is stored as 0.0 instead of failing the
                                        // record.
                                        rowValues.put(columnNames[columnCounter + 4], Double.valueOf(Double.parseDouble(strColumnData)));
                                    }
                                    catch (Exception ex)
                                    {
                                        rowValues.put(columnNames[columnCounter + 4], Double.valueOf(0.0));
                                    }                                 
                                    break;
                                }
                
                                case 7:
                                case 6:
                                {
                                    rowValues.put(columnNames[columnCounter + 4], Float.valueOf(dis.ReadFloat()));
                                    break;
                                }
                
                                case 8:
                                {
                                    rowValues.put(columnNames[columnCounter + 4], Double.valueOf(dis.ReadDouble()));
                                    break;
                                }
                
                                case 9:
                                case 10:
                                case 11:
                                case 15:
                                case 93:
                                {
                                    // Same layout as in the other overload: six big-endian shorts
                                    // in the first twelve bytes, and four more bytes skipped.
                                    dis.read(datetime, 0, 16);
                                    short yyyy = (short)((datetime[1]&0xFF)| ((datetime[0]&0xFF) << 8));
                                    short mm = (short)((datetime[3]&0xFF)| ((datetime[2]&0xFF) << 8));
                                    short dd = (short)((datetime[5]&0xFF)| ((datetime[4]&0xFF) << 8));
                                    short hh = (short)((datetime[7]&0xFF)| ((datetime[6]&0xFF) << 8));
                                    short mi = (short)((datetime[9]&0xFF)| ((datetime[8]&0xFF) << 8));
                                    short ss = (short)((datetime[11]&0xFF)| ((datetime[10]&0xFF) << 8));
                
                                    String strColumnData = yyyy + "-"
                                    +((mm<10)?("0"+mm):mm)+"-"
                                    +((dd<10)?("0"+dd):dd)+" "
                                    +((hh<10)?("0"+hh):hh)+":"
                                    +((mi<10)?("0"+mi):mi)+":"
                                    +((ss<10)?("0"+ss):ss);
                                    rowValues.put(columnNames[columnCounter+4], strColumnData);
                                    break;
                
                                }
                
                                case -2:
                                {
                                    // Image columns are handled as in the other overload, but a
                                    // failure returns false at once with no transaction to undo,
                                    // and rows already inserted stay.
                                    int len = 0;
                                    try
                                    {
                                        len = offsets[columnCounter + 1] - offsets[columnCounter];
                                    }
                                    catch(Exception ex)
                                    {
                                        len = RecordDataLen - offsets[columnCounter];
                                    }
                                    if (SyncSettings.getInstance().getDesktopSyncVersion() > 0)
                                        len = len - 2;
                
                                    String tempPath="", logStr="";                            
                                    try
                                    {                                
                                        logStr += "a";                        
                                        tempPath = CSSUtilities.getFilePath(ProfileName, columnNames[columnCounter + 4], RecSource, RecID, profileType, this.TotalImageColumns);
                                                                
                                        logStr += "b";                        
                                        
                                        if (len > 2)
                                        {
                                            FileOutputStream fout = new FileOutputStream(tempPath);                                 
                                            
                                            int readCounter = 0;                            
                                            int temp = tempBuffer.length;
                                            
                                            logStr += "c";                                    
                                            // Chunked copy with the same remainder arithmetic as
                                            // the transactional overload, e.g. len 10000 copies
                                            // 4096, 4096, then 1808.
                                            while (temp < len)
                                            {
                                                readCounter = dis.read(tempBuffer);                                        
                                                fout.write(tempBuffer,0,readCounter);
                                                temp += readCounter;                                        
                                            }
                                            
                                            logStr += "d";
                                            temp = len - (temp - tempBuffer.length);                                    
                                            readCounter = dis.read(tempBuffer, 0, temp);
                                             
                                            fout.write(tempBuffer,0,readCounter);
                                            fout.close();
                                        }
                                        else
                                        {
                                            int readCounter = 0;                            
                                            int temp = tempBuffer.length;
                                            
                                            logStr += "c";
                                            while (temp < len)
                                            {
                                                readCounter = dis.read(tempBuffer);                                        
                                                temp += readCounter;
                                            }
                                            
                                            logStr += "d";
                                            
                                            temp = len - (temp - tempBuffer.length);
                                            dis.read(tempBuffer, 0, temp);                            
                                        }
                                        logStr += "e";
                                    }                            
                                    catch (Exception ex)
                                    {
                                        logHandler.getInstance().appendLogEntry("Trace<" + logStr + "><"+ tempPath +"><" + RecSource + "><" + RecID + "><" + TotalImageColumns + ">" + ex.toString());
                                        if (ex.toString().contains("No space left"))
                                        {
                                            ErrorCode = MemoryFullError;                                    
                                            if (this.profileType == 0)
                                            {
                                                SyncSettings.getInstance().setMessageString("No space left on phone memory.");
                                            }
                                            else
                                            {
                                                SyncSettings.getInstance().setMessageString("No space left on SD card.");
                                            }                                    
                                        }
                                        else
                                            ErrorCode = GeneralError;                                
                                        // This return leaves ErrorCode set for the caller; the
                                        // generic catch below leaves it unchanged.
                                        return false;
                                    }                            
                                    break;
                                }
                                default:
                                {
                                    // Ignore for now
                                }
                            }
                            // Null columns other than type -7 are stored as an empty string
                            // instead of the value that was read.
                            if (shIsNullData == 1 && columnType[columnCounter + 4] != -7)
                            {
                                rowValues.remove(columnNames[columnCounter + 4]);
                                rowValues.put(columnNames[columnCounter + 4], "");
                            }
                        }
                        
                        try
                        {
                            // Each row is inserted into the bracketed table name on its own; a
                            // failure is logged and the record still counts.
                            DatabaseHandler.getInstance().InsertRowSilent("[" + this.ProfileName + "]", rowValues, profileType);                
                        }
                        catch (Exception ex)
                        {
                            logHandler.getInstance().appendLogEntry("<NEW_REC><1><"+ recCounter +">"+ ex.toString());
                        }
                        ++counter;
                        SyncSettings.getInstance().setCurrentSyncMessage(counter + " Records");
                    }
                }
                catch (Exception exp)
                {
                    // Any read or decode error aborts the whole call here; the records before it
                    // have already been inserted.
                    logHandler.getInstance().appendLogEntry("<NEW_REC><2><"+ recCounter +">"+ exp.toString());
                    return false;
                }
                // Only the other overload assigns db, so this acts only on a connection left from
                // an earlier call; both steps ignore their own exceptions.
                if(db!=null)
                {
                    try
                    {
                        db.setTransactionSuccessful();
                    }
                    catch(Exception exp)
                    {                    
                    }
                    try
                    {
                        db.endTransaction();
                    }
                    catch(Exception exp)
                    {                     
                    }
                }
                
                logHandler.getInstance().appendLogEntry("<NEW_REC><" + recCounter + "><END> "+  CSSUtilities.getTimeString());                    
                return true;
            }
        }
        
        // Manual syncs are logged before being handed to the transactional overload.
        if (isSyncingInManualMode == true)
        {
            logHandler.getInstance().appendLogEntry("<NEW_REC><Sync as a manual>");
        }
        return addRecord(dis, true);
    }

    /**
     * Writes a ContentValues to the log: first its size, then every key with its value joined into
     * one entry, with null values printed as null; count appears only in the error entry.
     */
    public void printContentValues(int pid, String profileName, ContentValues vals, int count)
    {
        try
        {
            Set<Map.Entry<String,Object>> s=vals.valueSet();
            Iterator<Map.Entry<String,Object>> itr = s.iterator();
            logHandler.getInstance().appendLogEntry("<SIZE: " + vals.size() + ">");
            String values = "";
            while(itr.hasNext())
            {    
                Map.Entry me = itr.next();
                String key = me.getKey().toString();
                Object value=me.getValue();
                values += "<Key:" + key + "><Val:" + (value==null?null:value.toString())+ ">";        
            }
            logHandler.getInstance().appendLogEntry(values);
        }
        catch(Exception exp)
        {
            logHandler.getInstance().appendLogEntry("<MRA.PCV><"+ count +">"+ exp.toString());
        }
    }
    
    /**
     * Reads up to len bytes in chunks of at most 4 KB and returns what was read; a negative len
     * throws, a len of 0 returns an empty array, and the end of the stream stops early with a
     * shorter array. Example: len 10000 reads 4096, 4096 and 1808.
     */
    private byte[] readColumnBytes(CSSInputStream in, int len) throws Exception
    {
        if (len < 0)
            throw new java.io.IOException("Invalid column length: " + len);
        int chunkSize = Math.min(len, 1024 * 4);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] buf = new byte[chunkSize];
        int remaining = len;
        while (remaining > 0)
        {
            int n = in.read(buf, 0, Math.min(buf.length, remaining));
            // A read of 0 or less is treated as the end of the stream, so the loop cannot spin
            // forever.
            if (n <= 0)
                break;
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Builds the placeholder list, four for the header columns plus columnCount for the data, e.g.
     * columnCount 3 gives seven question marks; with columnCount 0 the trailing ? still makes
     * five.
     */
    public String getQuestionText(int columnCount)
    {
        String questionText = "?,?,?,?,";
        for(int i=0;i<columnCount-1;i++)
        {
            questionText += "?,";
        }
        questionText += "?";
        return questionText;
    }
}
