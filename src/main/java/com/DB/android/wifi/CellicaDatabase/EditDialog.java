package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.DB.android.wifi.CellicaLibrary.BackupHandler;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.ContainerInfo;
import com.DB.android.wifi.CellicaLibrary.ControlInfo;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.CellicaLibrary.TimeStamp;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class EditDialog
    {
	/**
	 * Primary-key values of the record as it was loaded, in pkColumns order, filled by
	 * takeBackupOfInitialPKValues; validateField compares them with the entered key to decide
	 * whether a duplicate-key lookup is needed for a record whose add had failed.
	 */
	private String[] initialpkValues;
        String profileName;
        /**
         * Table column names from the profile; indexes 0 to 3 are the system columns that
         * saveRecord fills with source, record ID, status code and status text, and field data
         * starts at index 4.
         */
        String[] columnNames;
        /**
         * Raw field values in table-column order starting at column 4, rebuilt by
         * collectRecordValues on every save and read only by validateField.
         */
        Vector<Object> collectedValues;
        /**
         * Destination code of the profile from DBProfileHandler.getProfileDest; it is passed to
         * the row insert, update, SQL, image and backup calls so they all target the same store.
         */
        int Destination = 0;//Profile Destination
        int noOfColumns;
        /**
         * Count of columns with type code -2 across the whole column list, system columns
         * included; it is passed along with each image path, blob and backup call.
         */
        int TotalImageColumns = 0;
        /**
         * The AlertDialog built by a constructor; it stays null if construction threw, since those
         * errors are only logged.
         */
        AlertDialog dlg;
        Context context;
        /**
         * Has two layouts. After the editing constructor loads a record it is the full stored row
         * indexed by table column, system columns included; validateField replaces it with a
         * shorter array where index 0 is table column 4, which is the layout saveRecord reads.
         */
        String[] recordValues;
        /**
         * Full stored row, system columns first; validateField does not shorten it.
         */
        private String[] storedRowValues;
        /**
         * In the editing constructor, holds an EditControl for each displayed field at the same
         * index as that field in OrignaleFields, which is how collectRecordValues, saveBinaryData,
         * ExecuteAction and getValue find a control from a column name. The read-only constructor
         * stores the bare widgets instead.
         */
        Vector<Object> Controls;
        /**
         * Type code per table column, parallel to columnNames; the switches here treat -7 as bit,
         * -6, 4 and 5 as integer, -2 as image, -1, 0, 1 and 12 as text, 2, 3, 6, 7 and 8 as
         * numeric, 9 as date, 10 as time and 11, 15 and 93 as date-time.
         */
        short[] columnDataType;
        /**
         * Formatter with US symbols, no grouping and up to 15 fraction digits, so a stored 1234.5
         * shows as "1234.5" and 3.0 as "3" whatever the device locale.
         */
        DecimalFormat dFormat;
        EditScreen.NewImageView imageView;
        /**
         * 0 adds a record and 1 edits one. The constructor also accepts 2, a new record copied
         * from an existing one, but switches it to 1 while building controls and to 0 afterwards,
         * so once built the dialog is in mode 0 or 1.
         */
        byte mode;
        /**
         * Names of the displayed fields in display order; the same index selects the header in
         * HeaderNames and the control in Controls.
         */
        Vector OrignaleFields;
        Vector HeaderNames;
        /**
         * Parallel lists of field names and values; in add mode collectRecordValues takes a listed
         * field's value from here, or from the linked lists, and ASSIGN can overwrite an entry in
         * place.
         */
        Vector UnmappedFields;
        Vector UnmappedValues;
        /**
         * Parallel field and value lists, null when there are none; a linked field's value is used
         * ahead of UnmappedValues, stored values and type defaults when the field has no control
         * or is unmapped in add mode.
         */
        Vector LinkedFields;
        Vector LinkedValues;
        /**
         * Static, like recordID below, so the value is shared by all instances and belongs to the
         * dialog constructed last; isProperRecordIndex and getRecordStatus read it that way.
         */
        static int recordSource;
        public GlobalActionListener globeActions;
        /**
         * Handed to each image FormContainer the editing constructor builds.
         */
        ImageSelectListener listener;
        String toastMessage;
        /**
         * Primary-key positions counted from the first data column, so key position k is
         * columnNames[k + 4]; null when the profile has no key.
         */
        short[] pkColumns;
        /**
         * Auto-number columns as Short values in table-column numbering, matched against
         * columnIndex while building controls; after an add its size goes to action 11.
         */
        Vector<String> Vector4AutoNumber;
        /**
         * Status code read from column 2 of the loaded row; -1 and -4 are treated as an add that
         * failed, which unlocks key fields, forces the duplicate-key check and keeps the update
         * reported as an add. In add mode it stays 0.
         */
        private short prevMsgType = 0;
        /**
         * Set when an image control is built; saveRecord calls saveBinaryData only when this is
         * true.
         */
        boolean isBlobColumnPresent = false;
        
        /**
         * Starts true, becomes false once a save passes validation, and is set back to true by
         * Cancel; isCancelled() exposes it.
         */
        boolean isCancelled = true;
        /**
         * Set by the SAVE_RECORD macro command; while true, inform logs messages instead of
         * showing them and saveHandler skips the post-add action 11.
         */
        private boolean isCallMacro = false;
        
        /**
         * When non-empty, pressing Save passes this as GP_Str_1 in action 7 before the record is
         * written.
         */
        String onSaveMacro;
                
        /**
         * Background save used by the SAVE_RECORD macro command: it reads the controls, validates
         * and saves with isCallFromMacro true, so no immediate desktop send is tried. The Boolean
         * result is not inspected; onPostExecute closes the dialog either way.
         */
        class Task4SaveEditedRecord extends
        AsyncTask<String[], Integer, Boolean> 
        {
            @Override
            protected Boolean doInBackground(String[]... params) 
            {
                            
                // collectRecordValues must run before validateField, which reads only
                // collectedValues.
                collectRecordValues();
                boolean isValid = validateField();
                Boolean b = false;
                if (isValid)
                {
                    // Marked not cancelled before the write, so it stays false even if saveRecord
                    // then fails.
                    isCancelled = false;
                    b = saveRecord(true);
                }
                return b;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                // AsyncTask runs this on the main thread, where the dialog can be dismissed; it
                // closes whether or not the save succeeded.
                super.onPostExecute(result);
                if (dlg != null && dlg.isShowing())
                dlg.dismiss();
            }    
        }
        
        
        /**
         * Created with the no-argument Handler constructor, so messages are handled on the looper
         * of the thread that constructs the dialog; the Save button's worker thread posts a Bundle
         * with the key "isok" here.
         */
        Handler saveHandler = new Handler() {
            @Override
        public void handleMessage(Message msg)
        {
            try
            {
                // Only a successful save triggers follow-up actions; a false result is dropped
                // without a message.
                boolean res = msg.getData().getBoolean("isok");
                if(res)
                {
                    // Action 8 goes to the global listener after every successful save from the
                    // Save button, add or edit.
                    GlobalEventArgs gArg = new GlobalEventArgs();
                    gArg.action = 8;
                    globeActions.ExecuteAction(this, gArg);
                    
                    // In add mode and outside macros, action 11 follows with the number of
                    // auto-number columns in GP_Int_1, 0 when the profile has none.
                    if(mode == 0&&!isCallMacro)
                    {
                        GlobalEventArgs gArg1 = new GlobalEventArgs();
                        gArg1.action = 11;
                        gArg1.GP_Int_1 = 0;
                        if (Vector4AutoNumber != null)
                            gArg1.GP_Int_1 = Vector4AutoNumber.size();
                        globeActions.ExecuteAction(this, gArg1);
                    }
                }
            }
            catch(Exception e)
            {
                logHandler.getInstance().appendLogEntry("<ED.SH>"+e.toString());
            }
        }
        };
        
        
        
        /**
         * Looks up the status text for the static recordSource and recordID, so it describes the
         * record of the last-constructed dialog; any failure returns an empty string.
         */
        public String getRecordStatus()
        {
        	String s = "";
        	try
        	{
        		s = DBProfileHandler.getRecordStatusMessage(profileName, recordSource, recordID);
        	}
        	catch(Exception e)
        	{
        		
        	}
        	return s;
        }
        
        /**
         * The cast throws ClassCastException for any other type. Validation, saving and
         * saveHandler all call globeActions, so it must be set before Save is used; getInstance
         * does this right after construction.
         */
        public void setAction(Object objAction)
        {
            globeActions = (GlobalActionListener)objAction;
        }
        
       /**
        * Always builds a new dialog, replaces the static instance and wires the listener. The
        * private constructor takes the record ID before the record source, the reverse of this
        * method's parameter order, and the call keeps that mapping.
        */
       public static EditDialog getInstance(Context context, String ProfileName, byte Mode, int DialogWidth,
                    int RecordSource, int RecordID, DialogInterface.OnDismissListener Listener, Vector Unmapped_Fields,
                    Vector Unmapped_Values, Vector allFields, Vector headerNames, Vector linkedChild, Vector linkedValues,
                    ImageSelectListener imageListener , GlobalActionListener globeActions)
        {
            if (editDialog != null)
                editDialog = null;
            editDialog = new EditDialog(context, ProfileName, Mode,
                    DialogWidth, RecordID, RecordSource, Listener,
                    Unmapped_Fields, Unmapped_Values, allFields, headerNames, linkedChild, linkedValues, imageListener);
            editDialog.setAction(globeActions);    
            return editDialog;
        }
        
        /**
         * Does nothing when construction failed before dlg was created.
         */
        public void show()
        {
            if (dlg != null)
            {
                dlg.show();
            }
        }
        
        /**
         * The record ID of the dialog constructed last, shared by all instances; in add and copy
         * mode it is the newly allocated ID, not the source record's.
         */
        static int recordID;
        /**
         * Returns the dialog from the last getInstance call, or null before any call or after
         * empty().
         */
        public static EditDialog getInstance()
        {
            return editDialog;
        }
        static EditDialog editDialog;
        /**
         * Drops only the static reference; the dialog is neither dismissed nor cleared.
         */
        public static void empty()
        {
            editDialog = null;
        }
        
        /**
         * True only when the cell's recordIndex and recordSource both equal the static values of
         * the last-constructed dialog; a null cell or any error gives false.
         */
        public static boolean isProperRecordIndex(GridCell focusedCell)
        {
            try
            {
                if (focusedCell != null)
                {
                    if (focusedCell.recordIndex == recordID&&focusedCell.recordSource==recordSource)
                        return true;
                }
            }
            catch(Exception e)
            {
            }
            return false;
        }
        /**
         * Releases the form's views and data and dismisses it. All steps share one try block, so
         * if Controls or dlg is already null, as on a second call, the remaining steps are skipped
         * without error.
         */
        public void clear()
        {
            try
            {
            context = null;
            Controls.removeAllElements();
            Controls = null;
            dlg.dismiss();
            dlg = null;
            OrignaleFields = null;
            HeaderNames = null;
            collectedValues = null;
            recordValues = null;
            columnDataType = null;
            columnNames = null;
            }
            catch(Exception e)
            {}
        }
       
        
        public boolean isCancelled()
        {
            return isCancelled;
        }
        
        /***
         * This method will check if previous is having status error in adding new record
         */
        private boolean isErrorInAddingNewRecordStatus()
        {
          // prevMsgType stays 0 in add mode, so this is false for a fresh record.
          return  (prevMsgType == -1 || prevMsgType == -4);
        }
        
        /***
         * This method will check passes column is part of PK or not
         */
        public boolean isThisColumnIsPartOfPK(short colIndex)
        {
            boolean found = false;
            // A record whose add failed reports no key columns, so the constructor leaves its key
            // fields editable.
            if(isErrorInAddingNewRecordStatus()||pkColumns == null)
                return found;
            for(int i=0;i<pkColumns.length;i++)
            {
                // colIndex is a table-column index while pkColumns count data columns; for example
                // pkColumns {0} matches colIndex 4.
                if(pkColumns[i]+4 == colIndex)
                    return true;
            }
            return found;
        }
        
        /**
         * Copies the key values out of the full loaded row, system columns included, hence the +4;
         * with pkColumns {1} it stores values[5]. An error such as a short row leaves
         * initialpkValues partly filled or unset.
         */
        private void takeBackupOfInitialPKValues(String[] values)
        {
            try
            {
                if(pkColumns!= null)
                {
                    initialpkValues = new String[pkColumns.length];
                    for (int pkIndex = 0; pkIndex < pkColumns.length; pkIndex++) 
                    {
                        int colIndex = pkColumns[pkIndex];
                        initialpkValues[pkIndex] = values[colIndex+4];
                    }
                }
            }
            catch(Exception e)
            {
                
            }
        }
        
        /**
         * Compares position by position with equals; any difference returns false, and an
         * exception from a null array, a null element or a shorter newValues also returns false,
         * which makes validateField run the duplicate lookup.
         */
        private boolean isInitialAndNewPKValuesAreSame(String[] initValues, String[] newValues)
        {
            boolean same = false;
            try
            {
                for (int i = 0; i < initValues.length; i++) 
                {
                    if(!initValues[i].equals(newValues[i]))
                        return same;
                }
                return true;
            }
            catch(Exception e)
            {
                
            }
            return same;
        }
        
        
        /**
         * Writes recordValues to the local table, as an insert in mode 0 and an update otherwise.
         * It then saves image data, records a backup, and may send the row to the desktop side.
         * isCallFromMacro suppresses the immediate send. A failed local write is logged and
         * returns false, as does an exception that escapes.
         */
        public boolean saveRecord(boolean isCallFromMacro) {

        	
        	try {
                // Stays null for an insert; only the update branch sets it.
                String WhereCauseForUpdate = null;
                ContentValues Values = new ContentValues();

                // Ends as 3 for a save reported as an add and 4 for one reported as an update; on
                // the update path it first holds the status -4 or -5 written into column 2.
                short msgType = 0;
                String recInfo = "";        
                // A profile ID of zero or less is the case the code labels same device: the row
                // gets status 0 and empty text and nothing is sent.
                int profileID = DBProfileHandler.getProfileID(profileName);
                
                
                if (mode == 0) {
                    if (profileID <= 0) //Same device
                    {

                        // System columns first, in this order: source, record ID, status code,
                        // status text.
                        Values.put(columnNames[0], recordSource);
                        Values.put(columnNames[1], recordID);
                        Values.put(columnNames[2], (byte) 0);
                        Values.put(columnNames[3], "");
                    } else 
                    {
                        Values.put(columnNames[0], recordSource);
                        Values.put(columnNames[1], recordID);
                        // A new row of a desktop-linked profile starts as status -4 with the
                        // resend message; saveRecord itself only rewrites that status when the
                        // send below does not succeed.
                        Values.put(columnNames[2], (byte) -4);
                        Values.put(columnNames[3], "New record has been added on device side but not send to Desktop database, Please sync again to resend the record.");
                    }
                    CSSUtilities.getInstance().setRID(9999999);
                    // i walks table columns from 4 while valueIndex walks recordValues, which
                    // validateField built without the system columns; for example column 6 reads
                    // recordValues[2].
                    for (short i = 4, valueIndex = 0; i < columnNames.length; i++, valueIndex++)
                    {
                        // Square brackets quote the name as an SQLite identifier, so names with
                        // spaces or reserved words still work.
                        String colName =   "["+columnNames[i]+"]";

                        
                        switch (columnDataType[i]) {
                        case -7: //Bool
                        	// validateField already reduced bits to "1" or "0"; they are stored as
                        	// the text "true" or "false", which is the form the editing
                        	// constructor checks when it loads a row.
                        	if (recordValues[valueIndex].equals("1"))
                                Values.put(colName, "true");
                            else
                                Values.put(colName, "false");
                            break;
                        case -6:
                        case 4:
                        case 5: //Integer
                            // An empty or unparsable integer is stored as an empty string, not as
                            // null or 0.
                            try {
                                if (recordValues[valueIndex].length() > 0)
                                    Values.put(colName, Integer.parseInt(recordValues[valueIndex]));
                                else
                                    Values.put(colName, "");
                            } catch (NumberFormatException ex) {
                                Values.put(colName, "");
                            }
                            break;
                        case -2: //Image
                        {
                            // The column receives the file path from CSSUtilities.getFilePath
                            // encoded as UTF-16BE bytes, not the picture; recordValues has no
                            // entry for image columns, and the image controls' saveData runs later
                            // through saveBinaryData.
                            String path = CSSUtilities.getFilePath(profileName, colName, recordSource, recordID , Destination, TotalImageColumns);
                            Values.put(colName,path.getBytes("UTF-16BE"));
                            break;
                        }
                        case -1:
                        case 0:
                        case 1:
                        case 12: //String
                            Values.put(colName, recordValues[valueIndex]);
                            break;
                        case 2:
                        case 3: //Decimal 
                            // On insert a decimal that fails to parse becomes 0, while the update
                            // branch stores an empty string for the same input.
                            if (recordValues[valueIndex].length() > 0)
                            {
                                try
                                {
                                    Values.put(colName, Double.parseDouble(recordValues[valueIndex]));
                                }
                                catch (Exception e)
                                {
                                    Values.put(colName, 0);

                                }
                            }
                            else
                                Values.put(colName, "");
                            break;
                        case 6: //Single
                            try {
                                if (recordValues[valueIndex].length() > 0)
                                    Values.put(colName, Float.parseFloat(recordValues[valueIndex]));
                                else
                                    Values.put(colName, "");
                            } catch (NumberFormatException ex) {
                                Values.put(colName, "");
                            }
                            break;
                        case 7:
                        case 8: //Double
                            try {
                                if (recordValues[valueIndex].length() > 0)
                                    Values.put(colName, Double.parseDouble(recordValues[valueIndex]));
                                else
                                    Values.put(colName, "");
                            } catch (NumberFormatException ex) {
                                Values.put(colName, "");
                            }
                            break;
                        case 9:
                        case 11:
                        case 15:
                        case 93: //Date, date time
                        	// Date and time values are stored exactly as collected, which for
                        	// shown controls is the storage string from DateTime.getText.
                        	Values.put(colName, recordValues[valueIndex]);
                            break;
                        case 10: //Time
                            Values.put(colName, recordValues[valueIndex]);
                            break;
                        }
                    }
                    // 3 marks this save as an add for the log line and for the status chosen when
                    // the desktop send does not happen.
                    msgType = 3;
                } else {
                    // A record whose add had failed (-1 or -4) keeps status -4 and the new-record
                    // text; any other record becomes -5, updated but not sent.
                    if (prevMsgType != -1
                            && prevMsgType != -4) {
                        msgType = -5;
                        recInfo = "Record has been updated on device side but not send to Desktop database, Please sync again to resend the record.";
                    } else {
                        msgType = -4;
                        recInfo = "New record has been added on device side but not send to Desktop database, Please sync again to resend the record.";
                    }
                    // Same-device rows get status 0 and empty text; others get the pending status
                    // chosen above.
                    if (profileID <= 0) //Same device
                    {
                        Values.put(columnNames[2], (byte) 0);
                        Values.put(columnNames[3], "");
                    } else {
                        Values.put(columnNames[2], msgType);
                        Values.put(columnNames[3], recInfo);
                    }
                    
                    String[] tempColumnNames =  columnNames;
                    for (short i = 4, valueIndex = 0; i < tempColumnNames.length; i++, valueIndex++) {
                        String colName =   "["+columnNames[i]+"]";
                        switch (columnDataType[i]) {
                        case -7: //Bool
                            if (recordValues[valueIndex].equals("1"))
                                Values.put(colName, "true");
                            else
                                Values.put(colName, "false");
                            break;
                        case -6:
                        case 4:
                        case 5: //Integer
                            try {
                                if (recordValues[valueIndex].length() > 0)
                                    Values.put(colName, Integer.parseInt(recordValues[valueIndex]));
                                else
                                    Values.put(colName, "");
                            } catch (NumberFormatException ex) {
                                Values.put(colName, "");
                            }
                            break;
                        case -2: //Image
                        {
                            String path = CSSUtilities.getFilePath(profileName, colName, recordSource, recordID , Destination, TotalImageColumns);
                            Values.put(colName, path.getBytes("UTF-16BE"));
                            break;
                        }
                        case -1:
                        case 0:
                        case 1:
                        case 12: //String
                            Values.put(colName, recordValues[valueIndex]);
                            break;
                        case 2:
                        case 3: //Decimal 
                            if (recordValues[valueIndex].length() > 0)
                                try
                                {
                                    Values.put(colName, Double.parseDouble(recordValues[valueIndex]));
                                }
                                catch (Exception e)
                                {
                                    Values.put(colName, "");

                                }
                            else
                                Values.put(colName, "");
                            break;
                        case 6: //Single
                            try {
                                if (recordValues[valueIndex].length() > 0)
                                    Values.put(colName, Float.parseFloat(recordValues[valueIndex]));
                                else
                                    Values.put(colName, "");
                            } catch (NumberFormatException ex) {
                                Values.put(colName, "");
                            }
                            break;
                        case 7:
                        case 8: //Double
                            try {
                                if (recordValues[valueIndex].length() > 0)
                                    Values.put(colName, Double.parseDouble(recordValues[valueIndex]));
                                else
                                    Values.put(colName, "");
                            } catch (NumberFormatException ex) {
                                Values.put(colName, "");
                            }
                            break;
                        case 9:
                        case 11:
                        case 15:
                        case 93: //Date, date time
                        	Values.put(colName, recordValues[valueIndex]);
                            break;
                        case 10: //Time
                            Values.put(colName, recordValues[valueIndex]);
                            break;
                        }
                    }
                    // The row is matched by its source and record-ID system columns, which the
                    // update values above leave unchanged.
                    WhereCauseForUpdate = " wdbvpSource = " + recordSource + " AND wdbvpRecID = " + recordID;
                   // A stored status of 1, -1 or -4 makes this edit count as an add (3), any other
                   // as an update (4); for example a row loaded with status -5 gives 4.
                   if (prevMsgType != -1
                            && prevMsgType != -4
                            && prevMsgType != 1) {
                        msgType = 4;
                    } else {
                        msgType = 3;
                    }

                }

                boolean isAddRecord = false;
                int currentProfileDest = Destination;
                boolean retVal;
                // Mode alone decides insert or update; isAddRecord is passed on to the image
                // controls' saveData.
                if (mode == 0){
                    retVal = DatabaseHandler.getInstance().InsertRow("[" + profileName + "]", Values,currentProfileDest);
                    isAddRecord = true;
                }
                else{
                	retVal = DatabaseHandler.getInstance().UpdateRow("[" + profileName+ "]", Values,WhereCauseForUpdate,currentProfileDest);
                }
                boolean result = true;
                if (retVal)
                {// Records added successfully in device database
                    // A successful local write always registers the record for resending, before
                    // any send is attempted.
                    DBProfileHandler.addResendRecordEntry(profileName,recordSource, recordID);
                    
                    // Image data is written only after the row write succeeded, and only if the
                    // form has an image control.
                    if(isBlobColumnPresent)
                        saveBinaryData(isAddRecord);
                    
                    // The backup receives the same Values map that was written to the table.
                    if (mode == 0){
                        BackupHandler.addRecord(profileName, currentProfileDest, Values,recordSource,recordID ,
                                                columnNames,columnDataType,isBlobColumnPresent,TotalImageColumns);
                    }
                    else{
                        BackupHandler.updateRecord(profileName, currentProfileDest, Values,recordSource,recordID ,
                                columnNames,columnDataType,isBlobColumnPresent,TotalImageColumns);
                    }
                    
                    // Same-device profiles only log the save, with msgType 3 or 4 choosing the
                    // text, and return true.
                    if (profileID <= 0)
                    {
                        if (msgType == 3)
                            logHandler.getInstance().appendLogEntry("Record Added in " + profileName);
                        else if (msgType == 4)
                            logHandler.getInstance().appendLogEntry("Record Updated in " + profileName);
                        result = true;
                    } else
                    {
                        boolean retval = false;
                        boolean isAutoSyncingInProgess = false;
                        // An immediate send needs record syncing switched on in SyncSettings and a
                        // save that is not from a macro; otherwise the record waits for a later
                        // resend.
                        if (SyncSettings.getInstance().isSyncRecord() && !isCallFromMacro ) // Check Non Macro and call sync
                        {
                            // While another sync is running no send is attempted, and the running
                            // sync's flag is left untouched below.
                            if(SyncSettings.getInstance().getSyncingInProgressFlag())
                            {
                                isAutoSyncingInProgess = true;
                            }
                            else
                            {
                            	logHandler.getInstance().appendLogEntry("<BSync>"+profileID+"|"+recordID+"|"+recordSource+"|"+msgType);
                                // The send data is built from the table by source and ID, so it
                                // reflects the row written just above.
                                retval = CSSUtilities.SendDataToDesktop(CSSUtilities.createRecordData(profileName, recordSource, recordID , Destination));
                                try
                                {
                                    GlobalEventArgs arg = new GlobalEventArgs();
                                    // Action 3 reports the send result to the listener with the
                                    // record ID and source; GP_Byte_1 is 0 on success and 1 on
                                    // failure. Listener errors are logged and do not change the
                                    // save result.
                                    arg.action = 3;
                                    arg.GP_Int_1 = recordID;
                                    arg.GP_Int_2 = recordSource;
                                    if(retval)
                                        arg.GP_Byte_1 = 0;
                                    else
                                        arg.GP_Byte_1 = 1;    
                                    globeActions.ExecuteAction(this, arg);
                                }
                                catch(Exception e1)
                                {
                                    Log("<ED.BSKMSG>"+e1.toString());
                                }                               
                            }   
                        }

                        // retval is also false when no send was attempted, so the status is
                        // rewritten in those cases too.
                        if (!retval)
                        {
                            if (!isAutoSyncingInProgess)
                            {
                                // Clears the syncing flag unless it belongs to a sync that was
                                // already running.
                                SyncSettings.getInstance().setSyncingInProgressFlag(false);
                            }
                            // The stored status becomes -4 for a save counted as an add and -5 for
                            // an update; for example an edited -5 row that is not sent keeps -5.
                            int recStat;
                            if (msgType == 3)
                            {
                                recStat = -4;
                                recInfo = "New record has been added on device side but not send to Desktop database, Please sync again to resend the record.";
                            }
                            else
                            {
                                recStat = -5;
                                recInfo = "Record has been updated on device side but not send to Desktop database, Please sync again to resend the record.";
                            }
                            
                            // The status text is placed inside a quoted SQL literal, so these
                            // texts must not contain single quotes.
                            DatabaseHandler.getInstance().execSQL("UPDATE [" + profileName + "] SET recordStatus =" + recStat + " ,recordInfo ='" + recInfo + "' where wdbvpSource =" + recordSource + " AND wdbvpRecID =" + recordID,currentProfileDest);
                            DBProfileHandler.addResendRecordEntry(profileName,recordSource, recordID);
                            // A successful local write returns true whether or not the desktop
                            // send happened.
                            result = true;
                        } else
                            result = true;
                    }
                } else//Not saved in local sqlite
                {
                    // A failed local write skips resend registration, image data and backup and
                    // returns false.
                    logHandler.getInstance().appendLogEntry("<EDTSCN.SVREC> Problem in Add/Update record");
                    result = false;
                }
                return result;
            } catch (Exception e) {
                logHandler.getInstance().appendLogEntry("EdtScr.Error in record save " + e.toString());
                // Any exception also clears the syncing flag, even one thrown before a send was
                // attempted.
                SyncSettings.getInstance().setSyncingInProgressFlag(false);
                return false;
            }

        }
        
        /**
         * For each image column from index 4, finds the displayed control by column name and calls
         * its saveData with the record's identity; columns without a control are skipped, and a
         * failure on one column is printed without stopping the others.
         */
        private void saveBinaryData(Boolean isAddRecord)
        {
            try
            {
                for (int i = 4; i < columnDataType.length; i++)
                {
                    if (columnDataType[i] == -2)
                    {
                        try
                        {
                        // Controls are ordered like the displayed fields, not like the table columns
                        int controlIndex = OrignaleFields.indexOf(columnNames[i]);
                        if (controlIndex < 0)
                            continue;
                        // Image controls are FormContainer instances wrapped in EditControl by the
                        // editing constructor.
                        FormContainer temp = (FormContainer)((EditControl)Controls.get(controlIndex)).control;
                        temp.saveData(isAddRecord,profileName,recordSource,recordID,Destination,TotalImageColumns);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                
            }
        }
    /**
     * Scroll container used by the read-only view.
     */
    class GridScroll extends ScrollView
    {
        GridScroll(Context ctx)
        {
            super(ctx);
        }
        
        /**
         * Lays the view out at the origin with the given size and also gives it matching
         * LinearLayout parameters.
         */
        public void setCordinates(int w, int h)
        {
            layout(0, 0, w, h);
            this.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        }
        
        /**
         * Returning false means the scroll view never intercepts touches, so events go on to the
         * child views first and it only handles what they leave unconsumed.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev)
        {
            
            return false;
        }
    }
    
    /**
     * Rebuilds collectedValues in table-column order from column 4, so entry k belongs to column k
     * + 4, the order validateField and saveRecord assume. Each column's value comes from exactly
     * one source, chosen as below.
     */
    public void collectRecordValues()
    {
         int size = columnNames.length;
        collectedValues = new Vector<Object>();
        for (int i = 4; i < size; i++)
        {
            // In add mode a field on the unmapped list takes its linked value if linked, otherwise
            // its UnmappedValues entry, even when a control is shown for it.
            if (UnmappedFields.contains(columnNames[i])&&mode==0)
            {
                if (LinkedFields != null && LinkedFields.contains(columnNames[i]))
                    collectedValues.add(LinkedValues.elementAt(LinkedFields.indexOf(columnNames[i])).toString());
                else
                    collectedValues.add(UnmappedValues.elementAt(UnmappedFields.indexOf(columnNames[i])).toString());
            } else
            {
                // A field without a control takes its linked value first; otherwise in edit mode
                // the stored row value, so hidden columns keep what was loaded, and in add mode a
                // default for its type.
                int Index = OrignaleFields.indexOf(columnNames[i]);
                if(Index<0)
                {
                    if (LinkedFields != null && LinkedFields.contains(columnNames[i]))
                        collectedValues.add(LinkedValues.elementAt(LinkedFields.indexOf(columnNames[i])).toString());
                    else if(mode==1)
                       collectedValues.add(storedRowValues[i]);
                    else
                    {
                        switch (columnDataType[i])
                        {
                            // Defaults for a new row: "0" for bits, a newline byte array for
                            // images and an empty string for the other listed types.
                            case -7://BIT
                                collectedValues.add("0");
                                break;
                            case -6:
                            case 4:
                            case 5://INT
                                collectedValues.add("");
                                break;
                            case -2://IMAGE
                                collectedValues.add("\n".getBytes());
                                break;
                            case -1:
                            case 1:
                            case 12://CHAR
                                collectedValues.add("");
                                break;
                            case 2:
                            case 3:
                            case 6:
                            case 7:
                            case 8://NUMERIC
                                collectedValues.add("");
                                break;
                            case 9://DATE
                                collectedValues.add("");
                                break;
                            case 10://TIME
                                collectedValues.add("");
                                break;
                            case 11:
                            case 15:
                            case 93://DATETIME
                                collectedValues.add("");
                                break;
                        }
                    }
                }
                else
                {
                    // OrignaleFields and Controls share indexes, so the control at Index is this
                    // column's.
                    EditControl editControl = (EditControl) Controls.elementAt(Index);
                    switch (columnDataType[i])
                    {
                        case -7://BIT
                        {
                            NewCheckBox cb = (NewCheckBox) editControl.control;
                            if (cb.isChecked())
                                collectedValues.add("1");
                            else
                                collectedValues.add("0");
                            break;
                        }
                        case -6:
                        case 4:
                        case 5://INT
                        {
                            NewEditText ed = (NewEditText) editControl.control;
                            String fieldText = ed.getText().toString();
                            collectedValues.add(fieldText);
                            break;
                        }
                        case -2://IMAGE
                        {
                            FormContainer image = (FormContainer) editControl.control;
                            // Image controls contribute whatever getData returns; validateField
                            // has no image case, so this value is not used when the row is
                            // written.
                            collectedValues.add(image.getData());
                            break;
                        }
                        case -1:
                        case 1:
                        case 12://CHAR
                        {
                            NewEditText ed = (NewEditText) editControl.control;
                            collectedValues.add(ed.getText().toString());
                            break;
                        }
                        case 2:
                        case 3:
                        case 6:
                        case 7:
                        case 8://NUMERIC
                        {
                            NewEditText ed = (NewEditText) editControl.control;
                            String fieldText = ed.getText().toString();
                            collectedValues.add(fieldText);
                            break;
                        }
                        case 9://DATE
                        {
                            // DateTime.getText returns the storage string kept in CurrentDate
                            // rather than the text on the button, so dates are collected in stored
                            // form whatever the display preference.
                            DateTime dt = (DateTime) editControl.control;
                            collectedValues.add(dt.getText().toString());
                            break;
                        }
                        case 10://TIME
                        {
                            DateTime dt = (DateTime) editControl.control;
                            collectedValues.add(dt.getText().toString());
                            break;
                        }
                        case 11:
                        case 15:
                        case 93://DATETIME
                        {
                            DateTime dt = (DateTime) editControl.control;
                            collectedValues.add(dt.getText().toString());
                            break;
                        }
                    }
                }
            }

        }
    }
    
    
    
    /**
     * Range and sign check for one value by type code: tinyint -128..127, smallint -32768..32767,
     * int within Java's int range, float and double within plus or minus their MAX_VALUE. Codes
     * -1, 0, 1, 2 and 12 always pass, as do codes with no case; a parse failure returns false and
     * is logged.
     */
    private boolean CheckValidations(String value, int DataType)
    {
        int length = value.length();
        boolean retVal = true;
        try
        {
            switch (DataType)
            {
                case -6: //tinyint
                    // Parsing comes first, so "128" parses and then fails the range test, while
                    // "", "-" or "1.5" throw and reach the catch.
                    int Originalval = Integer.parseInt(value);
                    
                    if (Originalval < -128 || Originalval > 127)
                        retVal = false;

                    if ((value.charAt(0) == '-' && length == 1))
                        retVal = false;
                    // Values such as "-0" or "-05" parse but are rejected by this prefix rule.
                    if (value.startsWith("-0"))
                        retVal = false;
                    if (value.startsWith("-") && value.length() == 1)
                        retVal = false;
                    break;

                case -1:
                case 0:
                case 1:
                case 2:
                case 12:
                    break;

                case 3:
                case 7:
                    // Codes 3 and 7 are not parsed here, so only the sign rules apply: "-0.5" and
                    // a lone "-" fail, while "" and "abc" pass.
                    if (value.startsWith("-0"))
                        retVal = false;
                    if (value.startsWith("-") && value.length() == 1)
                        retVal = false;
                    break;

                case 4: //int
                    // Parsed as long, so a value just past the int range such as "2147483648"
                    // fails the comparison instead of the parse.
                    long originalLongVal = Long.parseLong(value);
                    int intMaxVal = Integer.MAX_VALUE;
                    int intMinVal = Integer.MIN_VALUE;
                    if (originalLongVal < intMinVal || originalLongVal > intMaxVal)
                        retVal = false;

                    if ((value.charAt(0) == '-' && length == 1))
                        retVal = false;
                    if (value.startsWith("-0"))
                        retVal = false;
                    if (value.startsWith("-") && value.length() == 1)
                        retVal = false;

                    break;

                case 5: //smallint
                    originalLongVal = Long.parseLong(value);
                    
                    if (originalLongVal < -32768L || originalLongVal > 32767L)
                        retVal = false;

                    if ((value.charAt(0) == '-' && length == 1))
                        retVal = false;
                    if (value.startsWith("-0"))
                        retVal = false;
                    if (value.startsWith("-") && value.length() == 1)
                        retVal = false;
                    break;

                case 6: //float
                    float floatMaxVal = Float.MAX_VALUE;
                    // In float arithmetic -MAX_VALUE - 1 rounds back to -MAX_VALUE; the value is
                    // parsed as a double, so "1e39" exceeds the float limit and fails.
                    float floatMinVal = -1 * floatMaxVal - 1;
                    double originalFloatVal = Double.parseDouble(value);
                    if (originalFloatVal > floatMaxVal || originalFloatVal < floatMinVal)
                        retVal = false;

                    if ((value.charAt(0) == '-' && length == 1))
                        retVal = false;
                    if (value.startsWith("-0"))
                        retVal = false;
                    if (value.startsWith("-") && value.length() == 1)
                        retVal = false;
                    break;
                case 8: //double
                    double doubleMaxVal = Double.MAX_VALUE;
                    // A double too large to represent parses as Infinity, which is above this
                    // bound; for example "1e400" fails.
                    double doubleMinVal = -1 * doubleMaxVal - 1;

                    double originalDoubleVal = Double.parseDouble(value);
                    if (originalDoubleVal > doubleMaxVal || originalDoubleVal < doubleMinVal)
                        retVal = false;

                    if ((value.charAt(0) == '-' && length == 1))
                        retVal = false;
                    if (value.startsWith("-0"))
                        retVal = false;
                    if (value.startsWith("-") && value.length() == 1)
                        retVal = false;
                    break;
            }
        } catch (Exception ex)
        {
            retVal = false;
            String LogMsg = "<EditScn.CheckValidations><0>Exception :" + ex;
            logHandler.getInstance().appendLogEntry(LogMsg);
        }
        return retVal;
    }
    
    /**
     * While isCallMacro is set the message only goes to the log; otherwise it is shown in an
     * OK-only alert on the dialog's context.
     */
    public void inform(String message)
    {
        if(isCallMacro)
        {
            logHandler.getInstance().appendLogEntry("<ED>"+message);
        }
        else
        {
        new AlertDialog.Builder(context).setMessage(message).setTitle(CellicaDatabase.app_name).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }).show();
        }

    }
    
    /**
     * Converts collectedValues into recordValues, one string per data column, and stops with a
     * message at the first bad number. It then lets the global listener veto the save and, for new
     * records or records whose add failed, checks the primary key for duplicates. Returns true
     * only when every step passes; an unexpected exception shows a generic message and returns
     * false.
     */
    boolean validateField()
    {
        try
            {
                // recordValues switches to the shortened layout here, index 0 being table column
                // 4; image columns have no case below, so their entries stay null.
                recordValues = new String[columnNames.length - 4];
                for (short i = 4, valueIndex = 0; i < columnNames.length; i++, valueIndex++)
                {
                    String oneFieldText;
                    switch (columnDataType[i])
                    {
                        case -7: //Bool

                            oneFieldText = collectedValues.elementAt(valueIndex).toString();
                            // A bit is set only for "true" or "1"; anything else, including
                            // "false" or "", becomes "0".
                            if (oneFieldText.equals("true") || oneFieldText.equals("1"))
                                recordValues[valueIndex] = "1";
                            else
                                recordValues[valueIndex] = "0";
                            break;
                        case -6:
                        case 4:
                        case 5:

                            oneFieldText = collectedValues.elementAt(valueIndex).toString();
                            try
                            {
                                // A decimal in an integer field is rounded up: "2.1" becomes "3"
                                // and "-2.5" becomes "-2". If the double parse fails the text is
                                // kept and the int parse below rejects it.
                                if (oneFieldText.contains("."))
                                {
                                    try
                                    {
                                        oneFieldText = (int) Math.ceil(Double.parseDouble(oneFieldText)) + "";
                                    } catch (Exception ex)
                                    {
                                        // ignore
                                    }
                                }
                                // Empty stays empty; otherwise the int round trip normalises the
                                // text, so "007" becomes "7", while "3000000000" is outside int
                                // range and fails. The narrower tinyint and smallint ranges are
                                // not checked here.
                                if (oneFieldText.length() > 0)
                                {
                                    
                                    int tempVal = Integer.parseInt(oneFieldText);
                                    oneFieldText = Integer.toString(tempVal);
                                }
                            } catch (NumberFormatException ex)
                            {
                                Log("<FS.VF.NF><0><" + oneFieldText + ">" + ex.toString());
                                inform("Please enter valid value in \"" + columnNames[i] + "\" field.");
                                return false;
                            }
                            recordValues[valueIndex] = oneFieldText;
                            break;
                        case -1:
                        case 0:
                        case 1:
                        case 12: //string

                            oneFieldText = collectedValues.elementAt(valueIndex).toString();
                            recordValues[valueIndex] = oneFieldText;
                            break;
                        case 2:
                        case 3: //Decimal
                            oneFieldText = collectedValues.elementAt(valueIndex).toString();
                            try
                            {
                                if (oneFieldText.length() > 0)
                                {
                                    // Decimals are rewritten in Double.toString form: "5" becomes
                                    // "5.0" and "1e3" becomes "1000.0".
                                    double tempVal = Double.parseDouble(oneFieldText);
                                    oneFieldText = Double.toString(tempVal);
                                }
                            } catch (NumberFormatException ex)
                            {
                                Log("<FS.VF.NF><2><" + oneFieldText + ">" + ex.toString());
                                inform("Please enter valid value in \"" + columnNames[i] + "\" field.");
                                return false;
                            }
                            recordValues[valueIndex] = oneFieldText;
                            break;
                        case 6:
                        case 7:
                        case 8:
                            oneFieldText = collectedValues.elementAt(valueIndex).toString();
                            try
                            {

                                if (oneFieldText.length() > 0)
                                {
                                    double tempVal = Double.parseDouble(oneFieldText);
                                    oneFieldText = Double.toString(tempVal);
                                }
                            } catch (NumberFormatException ex)
                            {
                                Log("<FS.VF.NF><2><" + oneFieldText + ">" + ex.toString());
                                inform("Please enter valid value in \"" + columnNames[i] + "\" field.");
                                return false;
                            }
                            recordValues[valueIndex] = oneFieldText;
                            break;
                        case 9:
                        case 10:
                        case 11:
                        case 15:
                        case 93: //Date, time, date time
                            // Dates and times pass through unchecked, in the form
                            // collectRecordValues gathered.
                            recordValues[valueIndex] =  collectedValues.elementAt(valueIndex).toString();
                            break;

                    }
                }
                // Action 6 with GP_Int_1 1 lets the listener refuse the save: a non-empty returned
                // message is shown and false returned. A null return throws on length() and ends
                // in the generic error below.
                GlobalEventArgs args = new GlobalEventArgs();
                args.action = 6;
                args.GP_Int_1 = 1;
                String message = (String)globeActions.ExecuteAction(this, args); 
                if(message.length()>0)
            {
                inform(message);
                return false;
                
            }
            boolean isErrInAddNewRecStatus =  isErrorInAddingNewRecordStatus();
            
           if((mode == 0 || isErrInAddNewRecStatus )&& pkColumns!= null)
            {
             // Check for duplicate PK values when adding, or when editing a record whose addition failed.
             // If the PK of such a record is unchanged, there is no need to check for duplication.
               String [] pkColumnsInString = new String[pkColumns.length];
               String [] pkColumnValues = new String[pkColumns.length];
               for (int pkIdx = 0; pkIdx < pkColumns.length; pkIdx++) 
               {
                   // pkColumns count data columns, so the column name needs +4 while the
                   // already-shortened recordValues does not; key position 2 reads columnNames[6]
                   // and recordValues[2].
                   int colIndex = pkColumns[pkIdx];
                   pkColumnsInString[pkIdx] = columnNames[colIndex+4];
                   pkColumnValues[pkIdx] = recordValues[colIndex];
               }
               
               boolean isExist;
               // The early true return works because the key check is the last step of validation;
               // any step added after it would be skipped for records whose key is unchanged.
               if(isErrInAddNewRecStatus)
               {
                   if(!isInitialAndNewPKValuesAreSame(initialpkValues,pkColumnValues))
                       isExist = DBProfileHandler.isRecordExitsForGivenPK(profileName, pkColumnsInString, pkColumnValues);   
                   else // No need to check for same values which user started with.
                       return true;
               }
               else
               {
                   isExist = DBProfileHandler.isRecordExitsForGivenPK(profileName, pkColumnsInString, pkColumnValues);
               }
               // A duplicate key is reported through its own alert rather than inform, so
               // isCallMacro does not turn it into a log entry.
               if(isExist)
               {
                   new AlertDialog.Builder(context).setIcon(R.drawable.wdbvpo).setTitle(CellicaDatabase.app_name).setMessage("This data will create duplicate value in table, Please insert data with proper values.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which)
                       {
                           dialog.dismiss();

                       }
                   }).show();
                   
                   return false;
               }
            }
            }catch (Exception ex)
            {
                String LogMsg = "<EditScn.validateField><6>Exception" + ex;
                logHandler.getInstance().appendLogEntry(LogMsg);
                inform("Entered values are not proper, please enter proper values.");
                return false;

            }
        
        return true;
    }

    /**
     * Sub-command codes read from GP_Byte_1 when ExecuteAction receives action 7.
     */
    static class CommandOnEditDialog
        {
            public static final byte SAVE_RECORD = 1;
            public static final byte ASSIGN = 2;
            public static final byte GET_VALUE = 3;
            public static final byte REC_CLOSE = 4;
        }
        /**
         * Pairs an input widget with a control-type code from the constants below and its display
         * index; ExecuteAction and getValue switch on controlType to cast control. The editing
         * constructor passes the field's initial text, not a column name, as the value stored in
         * columnName.
         */
        class EditControl
        {
            public static final byte BLOB = 1;
            public static final byte BIT = 2;
            public static final byte CHAR = 3;
            public static final byte INT = 4;
            public static final byte NUMERIC = 5;
            public static final byte DATETIME = 6;
            public static final byte DATE = 7;
            public static final byte TIME = 8;
            int controlId;
            byte controlType;
            Object control;
            String columnName;

            public EditControl(int controlId, byte controlType, String columnName, Object control)
            {
            this.controlId = controlId;
            this.controlType = controlType;
            this.control = control;
            this.columnName = columnName;

            }
        }

        /**
         * Centered checkbox whose id holds its display index; setDate writes the date's toString
         * text as its label.
         */
        class NewCheckBox extends CheckBox
        {
            public Date date;
            public int id;

            public NewCheckBox(Context context)
            {
                super(context);
                this.setGravity(Gravity.CENTER);
            }

            public void setDate(Date dt)
            {
                this.date = dt;
                this.setText(date.toString());
            }
        }

        /**
         * EditText whose id holds the display index of its field.
         */
        class NewEditText extends EditText
        {
        public int id;

        public NewEditText(Context context)
        {
            super(context);
            }
        }

        /**
         * Button that shows a date, time or date-time in the user's preferred format and opens
         * pickers when tapped; the value lives in CurrentDate, and getText is overridden to return
         * CurrentDate's storage string instead of the shown text.
         */
        class DateTime extends Button implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener, View.OnLongClickListener
        {
        /**
         * Make each picker's callback apply its value once per tap; onClick resets both.
         */
        private boolean isDateAgainFired, isTimeAgainFired;
        public int id;
        public byte Mode;    // 1 for date, 2 for time, 3 for date and time
        TimeStamp CurrentDate;

        public DateTime(Context context)
        {
            super(context);
            // Multiplying by white tints the button background; the button listens to its own
            // click and long click.
            this.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            this.setOnClickListener(this);
            this.setOnLongClickListener(this);
            CurrentDate = new TimeStamp("");

            }

        /**
         * Marquee lets the full text scroll while the button has focus; otherwise long text is cut
         * with an ellipsis at the end.
         */
        @Override
            protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
            {
                if (focused)
                    this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                else
                    this.setEllipsize(TextUtils.TruncateAt.END);
            }

        /**
         * Parses the text into CurrentDate, then shows it by Mode: 1 date, 2 time, 3 date-time.
         * Any other Mode leaves the label unchanged, and parse errors are only printed.
         */
        public void setDate(String dateText)
        {
            try
            {
                CurrentDate.setDate(dateText);
                switch (Mode)
                {
                        case 1:
                            setText(CurrentDate.getDateStringByPreference());
                                break;
                        case 2:
                            setText(CurrentDate.getTimeStringByPreference());
                                break;
                        case 3:
                            setText(CurrentDate.getDateTimeStringByPreference());
                                break;
                }
            } 
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Returns the storage string from CurrentDate, or "" on error; collectRecordValues and
         * getValue read this, so they get the stored form while setText still decides what the
         * user sees.
         */
        @Override
        public CharSequence getText()
            {
            String s = "";
            try
            {
                s = CurrentDate == null ? "" : CurrentDate.getDateTimeStringForStorage();
                }
                catch (Exception e)
            {
            }
            return s;
        }

        /**
         * Updates only the label from t, leaving CurrentDate as it is; the picker callbacks here
         * pass CurrentDate itself after changing it.
         */
        public void setDate(TimeStamp t)
        {
            try
            {
                switch (Mode)
                {
                        case 1:
                            setText(t.getDateStringByPreference());
                                break;
                        case 2:
                            setText(t.getTimeStringByPreference());
                                break;
                        case 3:
                            setText(t.getDateTimeStringByPreference());
                                break;
                }
            } catch (Exception e)
            {
            }
        }

        /**
         * Stores the date into CurrentDate and shows it by Mode; the editing constructor calls
         * this with new Date() so new records start at the current moment.
         */
        public void setDate(Date date)
        {
            CurrentDate.setDate(date);

            if (CurrentDate == null)
            {
                setText("");
            } else
            {
                switch (Mode)
                {
                    case 1:
                        setText(CurrentDate.getDateStringByPreference());
                            break;
                    case 2:
                        setText(CurrentDate.getTimeStringByPreference());
                            break;
                    case 3:
                        setText(CurrentDate.getDateTimeStringByPreference());
                            break;
                }
            }

        }

        /**
         * Stores the picked date, adding 1 because DatePicker months are 0-based, and in date-time
         * mode opens a time picker next.
         */
        @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
            {
                if (this.isDateAgainFired == false)
                {
                    this.isDateAgainFired = !this.isDateAgainFired;
                    CurrentDate.set_YEAR_MONTH_DAY(year, month + 1, dayOfMonth);
                    setDate(CurrentDate);

                    if (Mode == 3)
                    {
                        boolean is24Hour = false;
                        // Time format 0 selects a 24-hour picker.
                        if (SyncSettings.getInstance().getTimeFormat() == 0)
                            is24Hour = true;
                        int Hour;
                        int Minute;
                        // Hour and minute both zero are treated as no time set, so the picker
                        // opens at the current time; a stored 00:00 also opens at now.
                        if (CurrentDate.array[3] == 0 && CurrentDate.array[4] == 0 && CurrentDate.array[4] == 0)
                        {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(new Date());

                            Hour = cal.get(Calendar.HOUR_OF_DAY);
                            Minute = cal.get(Calendar.MINUTE);
                        } else
                        {
                            Hour = CurrentDate.array[3];
                            Minute = CurrentDate.array[4];
                        }

                        TimePickerDialog timedlg = new TimePickerDialog(getContext(), this, Hour, Minute, is24Hour);
                        timedlg.show();
                    }
                }
            }

        @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
                if (this.isTimeAgainFired == false)
                {
                this.isTimeAgainFired = !this.isTimeAgainFired;
                    CurrentDate.set_HOUR_MINUTE(hourOfDay, minute);
                    setDate(CurrentDate);
                }
            }

        /**
         * Resets the once-only guards, then opens a date picker for modes 1 and 3 or a time picker
         * for mode 2; the date picker starts at the stored date or today.
         */
        @Override
            public void onClick(View v)
            {
                this.isDateAgainFired = false;
                this.isTimeAgainFired = false;
                DatePickerDialog datedlg;

                switch (Mode)
                {
                case 1:
                case 3:
                        if (CurrentDate.isDateAvailable())
                        {
                            // As used here, array holds year, 1-based month, day, hour and minute;
                            // the month goes back to 0-based for the picker.
                            datedlg = new DatePickerDialog(getContext(), this, CurrentDate.array[0], CurrentDate.array[1] - 1, CurrentDate.array[2]);
                        } else
                        {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(new Date());
                            datedlg = new DatePickerDialog(getContext(), this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        }
                        datedlg.show();
                        break;
                case 2:
                        boolean is24Hour = false;
                        if (SyncSettings.getInstance().getTimeFormat() == 0)
                            is24Hour = true;
                        int Hour;
                        int Minute;

                        if (CurrentDate.array[3] == 0 && CurrentDate.array[4] == 0 && CurrentDate.array[4] == 0)
                        {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(new Date());
                            Hour = cal.get(Calendar.HOUR_OF_DAY);
                            Minute = cal.get(Calendar.MINUTE);
                        } else
                        {
                        Hour = CurrentDate.array[3];
                            Minute = CurrentDate.array[4];
                        }

                        TimePickerDialog timedlg = new TimePickerDialog(getContext(), this, Hour, Minute, is24Hour);
                        timedlg.show();

                    break;
                    default:
                }

            }

        /**
         * Offers a single Clear option, which resets the value by passing an all-zero date-time
         * string to setDate; returning true consumes the long press so no click follows it.
         */
        @Override
            public boolean onLongClick(View v)
            {
                final String[] options = { "Clear" };
                new AlertDialog.Builder(getContext()).setIcon(R.drawable.wdbvpo).setTitle("Select Option").setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        switch (which)
                        {
                            case 0:
                                setDate("0000-00-00 00:00:00");
                                break;
                            default:
                        }
                    }
                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).show();
                return true;
        }
    }
    
    /**
     * Editing constructor: stores the inputs, loads column names, types, key and auto-number
     * information, fixes the record identity for the mode, builds a label row and a control row
     * per displayed field and wraps them in an AlertDialog with Save and Cancel. Any exception is
     * only logged, which can leave dlg null and fields partly set.
     */
    private EditDialog(Context context, String ProfileName, byte Mode, int dialogWidth,
            int RecordIndex, int RecordSource, DialogInterface.OnDismissListener OnDismissListener, Vector unmap_Fields,
            Vector unmap_Values, Vector allFields, Vector headerNames, Vector linkedChild, Vector LinkedObjs ,ImageSelectListener imageListener)
        {
        try
        {
            listener = imageListener;
            this.context = context;
            mode = Mode;
            recordID = RecordIndex;
            recordSource = RecordSource;
            profileName = ProfileName;
            OrignaleFields = allFields;
            HeaderNames = headerNames;
            UnmappedFields = unmap_Fields;
            UnmappedValues = unmap_Values;
            LinkedFields = linkedChild;
            LinkedValues = LinkedObjs;
            Destination = DBProfileHandler.getProfileDest(ProfileName);
            columnNames = DBProfileHandler.getColumnNames(profileName,Destination);
            noOfColumns = columnNames.length;
            Controls = new Vector<Object>();

            columnDataType = DBProfileHandler.getColumnType(ProfileName, Destination);
            dFormat = new DecimalFormat();
            DecimalFormatSymbols fmtSymbols = new DecimalFormatSymbols(Locale.US);
            dFormat.setDecimalFormatSymbols(fmtSymbols);
            dFormat.setMaximumFractionDigits(15);
            dFormat.setMinimumFractionDigits(0);
            dFormat.setGroupingUsed(false);

            for(int i=0;i<columnDataType.length;i++)
            {
                if(columnDataType[i]==-2)
                    TotalImageColumns = TotalImageColumns+1;
            }
            pkColumns = DBProfileHandler.getPrimaryColumns(ProfileName);
            Vector AutoNumber = DBProfileHandler.getAutoNoInfo(ProfileName);
            Vector4AutoNumber = AutoNumber;
            // A new record gets a fresh ID within its source: app type 1 uses source 0, app type 2
            // the device's own source, and any other value keeps 0.
            if (mode == 0)
            {
                recordSource = 0;
                if(SyncSettings.getInstance().getAppType()==1)
                    recordSource = 0;
                else if(SyncSettings.getInstance().getAppType()==2)
                    recordSource = SyncSettings.getInstance().getDeviceSource();
                recordID = DBProfileHandler.getNextRecordId(profileName,recordSource);
                if(linkedChild==null)
                    LinkedObjs = null;
            } else if (mode == 1||mode == 2)
            {
                // The loaded row is in full layout with system columns; storedRowValues keeps a
                // reference so hidden columns can still be read after validateField replaces
                // recordValues.
                recordValues =DBProfileHandler.getRecordDataForSend(recordSource, recordID, ProfileName);
                storedRowValues = recordValues;
                // A copy keeps the loaded values for the form but takes a new source and ID, so
                // saving it inserts a new row.
                if(mode == 2)
                {
                    // Adding a new record prefilled from an existing one
                    recordSource = 0;
                    if(SyncSettings.getInstance().getAppType()==1)
                        recordSource = 0;
                    else if(SyncSettings.getInstance().getAppType()==2)
                        recordSource = SyncSettings.getInstance().getDeviceSource();
                    recordID = DBProfileHandler.getNextRecordId(profileName,recordSource);
                    if(linkedChild==null)
                        LinkedObjs = null;
                }
                // Column 2 of the stored row is its status code; it feeds key-field locking
                // through isThisColumnIsPartOfPK and the status logic in saveRecord.
                prevMsgType = Short.parseShort(recordValues[2]);
                takeBackupOfInitialPKValues(recordValues);
                
            }
            TableLayout base = new TableLayout(context);
            base.setStretchAllColumns(true);
            base.setShrinkAllColumns(true);
            base.setBackgroundColor(Color.WHITE);
            base.setPadding(CSSUtilities.dpToPx(10), 10, CSSUtilities.dpToPx(10), 10);
            // Width left for labels and fields, 50 raw pixels less than the dialog width.
            int contentWidth = dialogWidth - 50;
            int size = OrignaleFields.size();
            SyncSettings.getInstance().getNumberFormat(DBProfileHandler.getProfileID(profileName),columnNames.length);
            boolean resetMode = false;
            // While building, a copy uses the edit-mode branches so the fields show the source
            // record's values; the Mode parameter still marks copies, keeping key fields enabled
            // and giving auto-number fields a new number.
            if (mode == 2) {
                // Show the copied values like in edit mode while building the controls
                mode = 1;
                resetMode = true;
            }
            int labelWidth = CSSUtilities.dpToPx(30);
            int editTextWidth = CSSUtilities.dpToPx(40);
            for (int i = 0; i < size; i++)
            {
                TableRow row = new TableRow(context);
                TextView lb = new TextView(context);
                lb.setWidth(contentWidth);
                lb.setTextColor(Color.GRAY);
                lb.setHeight(labelWidth);
                lb.setGravity(Gravity.BOTTOM);
                lb.setEllipsize(TextUtils.TruncateAt.END);
                lb.setText(HeaderNames.elementAt(i).toString());
                lb.setTextSize(18);
                row.addView(lb);
                base.addView(row);
                row = new TableRow(context);
                row.setGravity(Gravity.CENTER);

                int columnIndex;
                // Finds the table column of this displayed field by exact name, skipping the
                // system columns; a name not found falls back to the last column, whose type and
                // value are then used.
                for (columnIndex = 4; columnIndex < this.columnNames.length; columnIndex++)
                {
                    if (this.columnNames[columnIndex].equals(OrignaleFields.elementAt(i).toString()))
                        break;
                }

                if (columnIndex >= columnNames.length)
                    columnIndex = columnNames.length - 1;

                switch (this.columnDataType[columnIndex])
                {
                case -7: // boolean
                {
                    NewCheckBox cb = new NewCheckBox(context);
                    cb.setHeight(labelWidth);
                    cb.id = i;
                    if (mode == 1)
                    {
                        // Booleans are stored as the text "true" or "false", compared without
                        // case; any other stored text leaves the box unchecked.
                        if (recordValues[columnIndex].equalsIgnoreCase("true"))
                            cb.setChecked(true);

                        // Key fields of an existing record are locked, except in copies and in
                        // records whose add failed.
                        if(Mode != 2 && isThisColumnIsPartOfPK((short)columnIndex))
                            cb.setEnabled(false);

                    }
                    row.addView(cb);
                    String text = "";
                    if (mode == 1)
                        text = this.recordValues[columnIndex];
                    Controls.addElement(new EditControl(i, EditControl.BIT, text, cb));
                    break;
                }
                case -6:
                case 4:
                case 5: // integer
                {
                    boolean isAutoNumber = false;
                    // Auto-number columns are held as boxed Short table-column indexes, so the
                    // lookup boxes columnIndex the same way.
                    if(Vector4AutoNumber != null && Vector4AutoNumber.contains(new Short((short)columnIndex)))
                    {
                        isAutoNumber = true;
                    }
                    NewEditText ed = new NewEditText(context);
                    ed.id = i;
                    ed.setWidth(contentWidth);
                    ed.setHeight(editTextWidth);
                    ed.setTextSize(18);
                    // A copy gets the next auto-number instead of the source value; an edited
                    // record shows its stored value, locked unless its add failed; a new record
                    // gets the next number, or the linked value when the field is linked and not
                    // auto-numbered.
                    if(isAutoNumber&&Mode==2)
                    {
                        ed.setText("" + DBProfileHandler.getNextAutoNumber(Destination, ProfileName, columnNames[columnIndex]));
                    }
                    else if (mode == 1)
                    {
                        ed.setText(this.recordValues[columnIndex]);
                        if(isAutoNumber)
                        {
                            if(!isErrorInAddingNewRecordStatus())
                                ed.setEnabled(false);
                        }else if(Mode != 2 && isThisColumnIsPartOfPK((short)columnIndex))
                            ed.setEnabled(false);
                    }
                    else
                    {
                        if(isAutoNumber)
                        {
                            ed.setText("" + DBProfileHandler.getNextAutoNumber(Destination, ProfileName, columnNames[columnIndex]));
                        }
                        else 
                        {
                        if(linkedChild != null && linkedChild.contains(columnNames[columnIndex]))
                            ed.setText(LinkedObjs.elementAt(linkedChild.indexOf(columnNames[columnIndex])).toString());
                        
                        }    
                    }

                    
                        // Integer fields use the phone keypad input type.
                        ed.setInputType(InputType.TYPE_CLASS_PHONE);
                    row.addView(ed);
                    String text = "";
                    if (mode == 1)
                        text = this.recordValues[columnIndex];
                    Controls.addElement(new EditControl(i, EditControl.INT, text, ed));
                    break;
                }
                case -2: // image
                {
                    isBlobColumnPresent = true;
                    // Edits and copies load the stored image using the constructor's RecordIndex
                    // and RecordSource, so a copy shows the source record's image; new records
                    // start with the text "Not Available".
                    ControlInfo info = new ControlInfo(0, 0, 0, 0, 0, 0, 0, (short) 0, (short) 0, 14, i + "", true, "");
                    ContainerInfo tempinfo = new ContainerInfo(info, (short) 1, HeaderNames.elementAt(i).toString());
                    FormContainer cb1;
                    if (mode == 1)
                        cb1 = new FormContainer(context, tempinfo, i, listener,DBProfileHandler.getBlobData(ProfileName,
                                Destination,  RecordIndex,  RecordSource, columnNames[columnIndex],TotalImageColumns),Color.DKGRAY,null);
                    else
                        cb1 = new FormContainer(context, tempinfo, i, listener,"Not Available",Color.DKGRAY,null);
                    // Full row width and a fixed height of 50 pixels.
                    row.addView(cb1, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 50));
                    Controls.addElement(new EditControl(i, EditControl.BLOB, "", cb1));
                    break;
                }
                case -1:
                case 1:
                case 12: // String
                {
                    NewEditText ed = new NewEditText(context);
                    ed.id = i;
                    ed.setWidth(contentWidth);
                    ed.setHeight(editTextWidth);
                    ed.setTextSize(18);
                    if (mode == 1)
                    {
                        ed.setText(this.recordValues[columnIndex]);
                        if(Mode != 2 && isThisColumnIsPartOfPK((short)columnIndex))
                            ed.setEnabled(false);
                        
                    }
                    else
                    {
                        if(linkedChild != null && linkedChild.contains(columnNames[columnIndex]))
                            ed.setText(LinkedObjs.elementAt(linkedChild.indexOf(columnNames[columnIndex])).toString());
                    }
                    ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    row.addView(ed);
                    String text = "";
                    if (mode == 1)
                        text = this.recordValues[columnIndex];
                    Controls.addElement(new EditControl(i, EditControl.CHAR, text, ed));
                    break;
                }
                case 2:
                case 3:
                case 6:
                case 7:
                case 8: // numeric
                {
                    NewEditText ed = new NewEditText(context);
                    ed.id = i;
                    ed.setWidth(contentWidth);
                    ed.setHeight(editTextWidth);
                    ed.setTextSize(18);
                    if (mode == 1)
                    {
                        // Stored numbers are reformatted through dFormat for display, so "1.0E3"
                        // shows as "1000"; an empty value stays empty.
                        if (this.recordValues[columnIndex].length() < 1)
                            ed.setText("");
                        else
                            ed.setText(dFormat.format(Double.parseDouble(this.recordValues[columnIndex])));
                    }
                    else
                    {
                        // The linked value goes to DecimalFormat.format as an Object, which
                        // accepts only a Number.
                        if(linkedChild != null && linkedChild.contains(columnNames[columnIndex]))
                            ed.setText(dFormat.format(LinkedObjs.elementAt(linkedChild.indexOf(columnNames[columnIndex]))));
                    }
                    ed.setInputType(InputType.TYPE_CLASS_PHONE);
                    row.addView(ed);
                    String text = "";
                    if (mode == 1)
                        text = this.recordValues[columnIndex];
                    Controls.addElement(new EditControl(i, EditControl.NUMERIC, text, ed));
                    break;
                }
                case 9: // Date
                {
                    DateTime ed1 = new DateTime(context);
                    ed1.id = i;
                    ed1.Mode = 1;
                    ed1.setWidth(contentWidth);
                    ed1.setHeight(editTextWidth);
                    ed1.setTextSize(18);
                     // Edits show the stored date; new records start at today.
                     if (mode == 1)
                     {
                         ed1.setDate(this.recordValues[columnIndex]);
                         if(Mode != 2 && isThisColumnIsPartOfPK((short)columnIndex))
                             ed1.setEnabled(false);
                     }
                     else
                     {
                         ed1.setDate(new Date());
                     }
                    row.addView(ed1);
                    String text = "";
                    if (mode == 1)
                        text = this.recordValues[columnIndex];
                    Controls.addElement(new EditControl(i, EditControl.DATE, text, ed1));
                    break;
                }
                case 10: // Time
                {
                    DateTime ed4 = new DateTime(context);
                    ed4.id = i;
                    ed4.Mode = 2;
                    ed4.setWidth(contentWidth);
                    ed4.setHeight(editTextWidth);
                    ed4.setTextSize(18);
                    if (mode == 1)
                    {
                        ed4.setDate(recordValues[columnIndex]);
                        if(Mode != 2 && isThisColumnIsPartOfPK((short)columnIndex))
                            ed4.setEnabled(false);
                    } else
                    {
                        ed4.setDate(new Date());
                    }
                    row.addView(ed4);
                    String text = "";
                    if (mode == 1)
                        text = recordValues[columnIndex];
                    Controls.addElement(new EditControl(i, EditControl.TIME, text, ed4));
                    break;
                }
                case 11:
                case 15:
                case 93: // Date Time
                {
                    DateTime ed3 = new DateTime(context);
                    ed3.id = i;
                    ed3.Mode = 3;
                    ed3.setWidth(contentWidth);
                    ed3.setHeight(editTextWidth);
                    ed3.setTextSize(18);
                    if (mode == 1)
                    {
                        ed3.setDate(this.recordValues[columnIndex]);
                    if(Mode != 2 && isThisColumnIsPartOfPK((short)columnIndex))
                        ed3.setEnabled(false);
                        
                    }
                    else
                    {
                        ed3.setDate(new Date());
                    }
                    row.addView(ed3);
                    String text = "";
                    if (mode == 1)
                        text = this.recordValues[columnIndex];
                    Controls.addElement(new EditControl(i, EditControl.DATETIME, text, ed3));
                    break;
                }
                }
                base.addView(row);
            }
            // Back to add mode, so saving a copy inserts a row and the title reads Add Record.
            if (resetMode)
                mode = 0;
            ScrollView sv = new ScrollView(context);
            sv.addView(base);

            String Title = "";
            if (mode == 0)
                Title = "Add Record";
            else
                Title = "Edit Record";

            
            // Save shows a non-cancelable progress dialog, collects and validates on the main
            // thread, starts any on-save macro, then writes the record on a new thread and reports
            // through saveHandler; when validation fails only the progress dialog is closed.
            dlg = new AlertDialog.Builder(context).setTitle(Title).setView(sv).setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        final ProgressDialog progressDlg = new ProgressDialog(EditDialog.this.context);
                        progressDlg.setCancelable(false);
                        progressDlg.setMessage("Please Wait...");
                        progressDlg.show();
                        
                        collectRecordValues();
                       boolean isValid =  validateField();
                        if (isValid)
                        {
                            isCancelled = false;
                            
                            // The on-save macro is started before the save thread, with GP_Byte_1
                            // 0.
                            if(isOnSaveMacroExist())
                            {
                                GlobalEventArgs gArg = new GlobalEventArgs();
                                gArg.action = 7;
                                gArg.GP_Str_1 = onSaveMacro;
                                gArg.GP_Byte_1 = 0;
                                globeActions.ExecuteAction(this, gArg);
                            }
                            
                            Thread t = new Thread(new Runnable() {

                              public void run() {
                                  
                                  try
                                  {
                                      // false: this save may send the record to the desktop at
                                      // once.
                                      boolean isok = saveRecord(false);
                                      if(dlg!=null&&dlg.isShowing())
                                      dlg.dismiss();
                                      Message msg = new Message();
                                      Bundle bdl = new Bundle();
                                      bdl.putBoolean("isok", isok);
                                      msg.setData(bdl);
                                      // The follow-up actions run in saveHandler on the handler's
                                      // thread rather than here on the worker thread.
                                      saveHandler.sendMessage(msg);
                                      
                                  }
                                  catch(Exception e)
                                  {
                                      logHandler.getInstance().appendLogEntry("<ED.SV.RUN>"+e.toString());

                                  }

                                  // The progress dialog is closed from the worker thread once the
                                  // save finishes, whether it succeeded, failed or threw.
                                  if (progressDlg != null && progressDlg.isShowing())
                                      progressDlg.dismiss();

                                  
                              }
                            });
                            t.start();     
                        }
                        else
                        {
                            if (progressDlg != null && progressDlg.isShowing())
                                progressDlg.dismiss();
                        }
                        
                    } catch (Exception e)
                    {
                        logHandler.getInstance().appendLogEntry("<ED.Save>" + e.toString());
                    }
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
                {
                // Cancel marks the dialog cancelled before closing it.
                isCancelled = true;
                    dialog.dismiss();
                }
            }).create();
            // The caller's dismiss listener is attached to the built dialog.
            dlg.setOnDismissListener(OnDismissListener);
            
        }
            catch (Exception e)
            {
                logHandler.getInstance().appendLogEntry("<Edit_Dialog>"+e.toString());
            }
        }
    
    /**
     * Read-only viewer for one stored record: fields are disabled or not focusable, Controls holds
     * the bare widgets and the dialog has only Cancel. currencyIds and decimalPlaces are indexed
     * by display position plus 4, not by table column.
     */
    public EditDialog(Context context, String ProfileName, int dialogWidth,
            int RecordIndex, int RecordSource, Vector allFields, Vector headerNames,int[] currencyIds,int[] decimalPlaces)
        {
            try
            {
            this.context = context;
            recordID = RecordIndex;
            recordSource = RecordSource;
            profileName = ProfileName;
            OrignaleFields = allFields;
            HeaderNames = headerNames;
            Destination = DBProfileHandler.getProfileDest(ProfileName);
            columnNames = DBProfileHandler.getColumnNames(ProfileName , Destination);
            noOfColumns = columnNames.length;
            Controls = new Vector<Object>();

            columnDataType = DBProfileHandler.getColumnType(ProfileName, Destination);
            dFormat = new DecimalFormat();
            DecimalFormatSymbols fmtSymbols = new DecimalFormatSymbols(Locale.US);
            dFormat.setDecimalFormatSymbols(fmtSymbols);
            dFormat.setMaximumFractionDigits(15);
            dFormat.setMinimumFractionDigits(0);
            dFormat.setGroupingUsed(false);

            for(int i=0;i<columnDataType.length;i++)
            {
                if(columnDataType[i]==-2)
                    TotalImageColumns = TotalImageColumns+1;
            }
                recordValues =DBProfileHandler.getRecordDataForSend(recordSource, recordID, ProfileName);
                storedRowValues = recordValues;
            TableLayout base = new TableLayout(context);
            base.setStretchAllColumns(true);
            base.setShrinkAllColumns(true);
            base.setBackgroundColor(Color.WHITE);
            base.setPadding(CSSUtilities.dpToPx(10), 10, CSSUtilities.dpToPx(10), 10);
            // Here the 50 is converted from dp, unlike the raw pixels in the editing constructor.
            int contentWidth = dialogWidth - CSSUtilities.dpToPx(50);
            int size = OrignaleFields.size();
            int labelWidth = CSSUtilities.dpToPx(30);
            int editTextWidth = CSSUtilities.dpToPx(40);
            for (int i = 0; i < size; i++)
            {
                TableRow row = new TableRow(context);
                TextView lb = new TextView(context);
                lb.setWidth(contentWidth);
                lb.setTextColor(Color.GRAY);
                lb.setHeight(labelWidth);
                lb.setGravity(Gravity.BOTTOM);
                lb.setEllipsize(TextUtils.TruncateAt.END);
                lb.setText(HeaderNames.elementAt(i).toString());
                lb.setTextSize(18);
                row.addView(lb);
                base.addView(row);
                row = new TableRow(context);
                row.setGravity(Gravity.CENTER);

                // Index into the per-column format settings
                int formatIndex = i + 4;
                int columnIndex;
                for (columnIndex = 4; columnIndex < this.columnNames.length; columnIndex++)
                {
                    if (this.columnNames[columnIndex].equals(OrignaleFields.elementAt(i).toString()))
                        break;
                }

                if (columnIndex >= columnNames.length)
                    columnIndex = columnNames.length - 1;

                switch (this.columnDataType[columnIndex])
                {
                case -7: // boolean
                {
                    NewCheckBox cb = new NewCheckBox(context);
                    cb.setHeight(labelWidth);
                    cb.id = i;
                    cb.setEnabled(false);
                    row.addView(cb);
                    Controls.addElement(cb);
                    break;
                }
                case -6:
                case 4:
                case 5: // integer
                {
                        String text;
                        // Integer display: decimalPlaces 1 uses the locale's currency format and 2
                        // its number format, both from the device locale; any other value shows
                        // the stored text, and an empty value shows nothing.
                        if (recordValues[columnIndex].length() <= 0)
                        {
                            text = "";
                        } else if(decimalPlaces[formatIndex]==1)
                        {
                            NumberFormat nf = NumberFormat.getCurrencyInstance();
                            text = nf.format(Double.parseDouble(recordValues[columnIndex]));
                        }
                        else if(decimalPlaces[formatIndex]==2)
                        {
                            NumberFormat nf = NumberFormat.getNumberInstance();
                            text = nf.format(Double.parseDouble(recordValues[columnIndex]));
                        }
                        else
                        {
                            text = this.recordValues[columnIndex];
                        }
                    NewEditText ed = new NewEditText(context);
                    ed.id = i;
                    ed.setWidth(contentWidth);
                    ed.setHeight(editTextWidth);
                    ed.setTextSize(18);
                        ed.setFocusable(false);
                        ed.setFocusableInTouchMode(false);
                        ed.setText(text);
                    row.addView(ed);
                    Controls.addElement(ed);
                    break;
                }
                case -1:
                case 1:
                case 12: // String
                {
                    NewEditText ed = new NewEditText(context);
                    ed.id = i;
                    ed.setWidth(contentWidth);
                    ed.setMinimumHeight(editTextWidth);
                    ed.setTextSize(18);
                        ed.setFocusable(false);
                        ed.setFocusableInTouchMode(false);
                        ed.setSingleLine(false);
                        ed.setHintTextColor(Color.BLACK);
                        ed.setMaxLines(5);
                        ed.setText(this.recordValues[columnIndex]);
                    row.addView(ed);
                    Controls.addElement(ed);
                    break;
                }
                case 2:
                case 3:
                case 6:
                case 7:
                case 8: // numeric
                {
                    String text;
                    // currencyIds 1 and 2 use the locale currency or number format, capped at
                    // decimalPlaces fraction digits when that is not negative; other ids except 0
                    // and -1 use dFormat with 15 digits. Without a currency id, decimalPlaces caps
                    // dFormat: 1234.5678 with 2 shows "1234.57".
                    if (recordValues[columnIndex].length() <= 0)
                    {
                        text = "";
                    }
                    else if (currencyIds[formatIndex] != 0 && currencyIds[formatIndex] != -1)
                    {
                        if (currencyIds[formatIndex] == 1)
                        {
                            NumberFormat nf = NumberFormat.getCurrencyInstance();
                            if (decimalPlaces[formatIndex] > -1)
                                nf.setMaximumFractionDigits(decimalPlaces[formatIndex]);
                            text = nf.format(Double.parseDouble(recordValues[columnIndex]));
                        }
                        else if (currencyIds[formatIndex] == 2)
                        {
                            NumberFormat nf = NumberFormat.getNumberInstance();
                            if (decimalPlaces[formatIndex] > -1)
                                nf.setMaximumFractionDigits(decimalPlaces[formatIndex]);
                            text = nf.format(Double.parseDouble(recordValues[columnIndex]));
                        }
                        else
                        {
                            // dFormat is shared across fields, so its fraction limit is set before
                            // each use; otherwise a limit of 2 from one field would carry over to
                            // the next.
                            dFormat.setMaximumFractionDigits(15);
                            text = dFormat.format(Double.parseDouble(recordValues[columnIndex]));
                        }
                    }
                    else if (decimalPlaces[formatIndex] > -1)
                    {
                        dFormat.setMaximumFractionDigits(decimalPlaces[formatIndex]);
                        text = dFormat.format(Double.parseDouble(recordValues[columnIndex]));
                    }
                    else
                    {
                        dFormat.setMaximumFractionDigits(15);
                        text = dFormat.format(Double.parseDouble(recordValues[columnIndex]));
                    }
                    NewEditText ed = new NewEditText(context);
                    ed.id = i;
                    ed.setWidth(contentWidth);
                    ed.setHeight(editTextWidth);
                    ed.setTextSize(18);
                    ed.setFocusable(false);
                    ed.setFocusableInTouchMode(false);
                    ed.setText(text);
                    row.addView(ed);
                    Controls.addElement(ed);
                    break;
                }
                case 9:
                case 10:
                case 11:
                case 15:
                case 93: // Date, time, date time
                {
                    DateTime ed1 = new DateTime(context);
                    ed1.id = i;
                    // Every date, time and date-time type is shown as date-time in this view.
                    ed1.Mode = 3;
                    ed1.setWidth(contentWidth);
                    ed1.setHeight(editTextWidth);
                    ed1.setTextSize(18);
                    
                    ed1.setFocusable(false);
                    ed1.setFocusableInTouchMode(false);
                        ed1.setDate(recordValues[columnIndex]);
                    row.addView(ed1);
                    Controls.addElement(ed1);
                    break;
                }
                } 
                base.addView(row);
            }

            GridScroll sv = new GridScroll(context);
            sv.addView(base);

            dlg = new AlertDialog.Builder(context).setTitle(ProfileName)
            .setView(sv)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).create();
        }
        catch (Exception e)
            {
                logHandler.getInstance().appendLogEntry("<ED.ED1>" + e.toString());
            }
        }

    /**
     * True only for a non-null, non-empty onSaveMacro.
     */
    private boolean isOnSaveMacroExist()
    {
        if(onSaveMacro!=null&&onSaveMacro.length()>0)
            return true;
        return false;
    }
    
    /**
     * Always false for this dialog.
     */
    public boolean isNavigationMode()
    {
        return false;
    }
    
    /**
     * Handles macro requests; only action 7 is recognised, with the sub-command in GP_Byte_1.
     * Every path returns null except GET_VALUE, and errors are logged.
     */
    public Object ExecuteAction(Object sender, GlobalEventArgs arg)
    {
        try
        {
            switch (arg.action)
            {
                case 7:
                    switch(arg.GP_Byte_1)
                    { 
                        case CommandOnEditDialog.SAVE_RECORD:
                        {
                            // isCallMacro is not cleared here, so later messages from this dialog
                            // are logged instead of shown and saveHandler keeps skipping action
                            // 11.
                            isCallMacro = true;
                            Task4SaveEditedRecord task4SaveEditedRecord = new Task4SaveEditedRecord();
                            task4SaveEditedRecord.execute(new String[][] { new String[0] });
                            // get() blocks the calling thread until doInBackground has returned;
                            // the sync-after-macro flag is set whether or not the save succeeded.
                            task4SaveEditedRecord.get();
                            SyncSettings.getInstance().setSyncAllowAfterMacro(true);
                            break;
                        }
                        
                        case CommandOnEditDialog.ASSIGN:
                            // GP_Str_1 names the field and GP_Obj_1 carries the value, which must
                            // be a String.
                            int idx = OrignaleFields.indexOf(arg.GP_Str_1);
                            String value = (String)arg.GP_Obj_1;
                            if (idx >= 0)
                            {
                                EditControl edControl = (EditControl) Controls.elementAt(idx);
                                switch (edControl.controlType)
                                {
                                    case EditControl.BIT:   
                                        CheckBox cb = (CheckBox) edControl.control;
                                        // Only "1" checks the box; image controls have no case
                                        // below and are left unchanged.
                                        if(value.equals("1"))
                                            cb.setChecked(true);
                                        else
                                            cb.setChecked(false);
                                        
                                        break;
                                    case EditControl.CHAR:
                                    case EditControl.INT:
                                    case EditControl.NUMERIC:
                                        NewEditText edText = (NewEditText) edControl.control;
                                        edText.setText(value);
                                        break;
                                    case EditControl.DATETIME:
                                    case EditControl.DATE:
                                    case EditControl.TIME:    
                                            DateTime dt = (DateTime) edControl.control;
                                        // The value is parsed as date text by
                                        // DateTime.setDate(String) and shown by the control's
                                        // Mode.
                                        dt.setDate(value);
                                        break;
                                }
                            }
                            else
                            {
                                // A field without a control: in edit mode each stored-row column
                                // with that name is overwritten, and collectRecordValues later
                                // saves it; in add mode the matching UnmappedValues entry is
                                // replaced.
                                if(mode==1)
                                {
                                    for(int i=0;i<columnNames.length;i++)
                                    {
                                        if (arg.GP_Str_1.equals(columnNames[i]))
                                        storedRowValues[i] = value;
                            }
                                }
                                else
                                {
                                int colIdx = UnmappedFields.indexOf(arg.GP_Str_1);
                                if(colIdx>=0)
                                {
                                    // Removing and reinserting at the same index keeps
                                    // UnmappedValues aligned with UnmappedFields.
                                    UnmappedValues.remove(colIdx);
                                    UnmappedValues.add(colIdx, value);
                                }
                            }
                            }
                            break;
                        
                        case CommandOnEditDialog.GET_VALUE:
                           // Returns the current value as a string, or "" when it cannot be read.
                           return this.getValue(arg.GP_Str_1);
                           
                        
                        case CommandOnEditDialog.REC_CLOSE:
                            if(dlg.isShowing())
                                   dlg.dismiss();
                            
                            break;
                    }
                    break;
            }
        }
        catch(Exception e)
        {
            logHandler.getInstance().appendLogEntry("<ED.EA>"+e.toString());
        }
        
        return null;
    }
    
    public void ExecuteGlobalAction(View obj, int nAction, String ID, String Extra)
    {
    }

    /**
     * Reads a field as a string: from its control when displayed, with bits as "1" or "0" and
     * dates in storage form, otherwise from the stored row by column name. Image controls and
     * unknown names give ""; in add mode there is no stored row, so a hidden column's lookup
     * throws, is logged and gives "".
     */
    public String getValue(String columnName)
    {
        try
        {
            int idx = OrignaleFields.indexOf(columnName);
            if (idx < 0)
            {    
                for (int i = 0; i < columnNames.length; i++)
                {
                    if (columnName.equals(columnNames[i]))
                    {
                        return storedRowValues[i];
                    }
                }
            }
        else
            {
            EditControl edControl = (EditControl) Controls.elementAt(idx);
            switch (edControl.controlType)
            {
                case EditControl.BIT:
                    CheckBox cb = (CheckBox) edControl.control;
                    return  cb.isChecked() ? "1" : "0";
                case EditControl.CHAR:
                case EditControl.INT:
                case EditControl.NUMERIC:
                    NewEditText edText = (NewEditText) edControl.control;
                    return edText.getText().toString();
                case EditControl.DATETIME:
                case EditControl.DATE:
                case EditControl.TIME:    
                    DateTime dt = (DateTime) edControl.control;
                        return dt.getText().toString();
                }
            }
        }
        catch(Exception e)
        {
            logHandler.getInstance().appendLogEntry("<ED.gValue>"+e.toString());
        }
        return "";
            }
        
        /**
         * Appends the message to the shared log.
         */
        private void Log(String message)
        {
            logHandler.getInstance().appendLogEntry(message);
        }
}
