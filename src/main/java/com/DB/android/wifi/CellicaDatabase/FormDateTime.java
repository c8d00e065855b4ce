/*
 * Shows a date, a time or both on a button and keeps the value in a TimeStamp that the platform
 * date and time pickers fill. Touch events drive the flow: a tap opens the date picker, the time
 * picker, or the date picker followed by the time picker; in navigation mode it instead starts
 * DateDialogActivity. Each picked value goes back through setDate, which formats the shown text
 * and may run the lost-focus macro. When the field is mapped to a lookup profile, text changes,
 * setData and clearControlData run SQL against that profile and pass the matching rows to the
 * search listener, which fills other controls. The combo listener supplies the current mode,
 * profile name and where clause that most branches depend on.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;
import android.widget.TimePicker;

import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.DateTimeInfo;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.CellicaLibrary.TimeStamp;

import java.util.Calendar;
import java.util.Date;

/**
 * Implements the date, time and touch callbacks itself, so each picker it opens reports back to
 * this same instance and updates the shared CurrentDate.
 */
class FormDateTime extends Button implements DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener,View.OnTouchListener{
    /**
     * Per-control settings read throughout: format, version, lookup mapping, macros and style.
     * cleanUp sets this to null, so the control should not be used after cleanUp.
     */
    public DateTimeInfo Info;
    /**
     * Set true on each ACTION_DOWN and false by a long press, so the ACTION_UP that ends a long
     * press does not also open a picker.
     */
    private boolean isFireActionUp = true;
    /**
     * Cleared on each ACTION_UP that handles a tap and set by the first onDateSet or onTimeSet, so
     * only the first callback after a tap changes the value.
     */
    private boolean isDateAgainFired;
    private boolean isTimeAgainFired;
    private MacroEventListener macroEventListener;
    private SearchTextListener searchTextListener;
    ComboBoxActionListener dateListener;
    /**
     * Holds the current value; getText and getValue read this rather than the button text, so it
     * is the source of the stored string.
     */
    private TimeStamp CurrentDate;
    public int tabID;

    /**
     * Row index the user picked in the lookup selection list; getData passes it to getViewValue
     * and then resets it to 0.
     */
    private int pos;

    /**
     * Applies style, visibility, the arrow drawable, touch and long-press handling and a text
     * watcher from info; the value starts empty.
     */
    FormDateTime(Context ctx,DateTimeInfo info,int TabID)
    {
        super(ctx);
        try
        {
            this.Info=info;
            tabID=TabID;
            // An empty TimeStamp is created up front, so the pickers and setDate(String) always
            // have an instance to write into until cleanUp or setDate(TimeStamp) replaces it.
            CurrentDate=new TimeStamp("");
            this.setTextSize(this.Info.FontSize);
            this.setSingleLine(true);
            this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            this.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            this.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            this.setTextColor(Info.TextColor);
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            if(!Info.isVisible)
                this.setVisibility(View.INVISIBLE);
            this.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.combo_arrow,0);
            this.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
            // Taps are handled in onTouch rather than a click listener, so ACTION_DOWN and
            // ACTION_UP can be treated differently.
            this.setOnTouchListener(this);
            this.setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
            this.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // With a search listener, every text change runs a lookup on the trimmed
                    // storage string; handleLookup itself skips the query in navigation mode or
                    // when no lookup is mapped.
                    if(searchTextListener!=null)
                    {
                        handleLookup(getText().toString().trim());
                    }
                    // The change-value macro runs only while the control is enabled and both a
                    // macro listener and a ChangeValueMacro are set.
                    if (isEnabled()) {
                        if (macroEventListener != null) {
                            if (Info.ChangeValueMacro != null)
                                macroEventListener.executeMacro(Info.ChangeValueMacro);
                        }
                    }
                }
            });
            this.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Outside navigation mode a long press shows the Clear menu and disarms the
                    // following ACTION_UP so no picker opens; true is returned in both cases to
                    // consume the press.
                    if(!isNavigationMode())
                    {
                        contextMenuForControl();
                        isFireActionUp=false;
                    }
                    return true;
                }
            });
            // When a lookup is mapped but no view column is set, the key column LColumn also
            // serves as the view column, so handleLookup and getData query a real column.
            if(Info.isLFieldMapped)
            {
                if ((Info.LVColumn == null || Info.LVColumn.length() <= 0))
                    Info.LVColumn = Info.LColumn;
            }
        }
        catch(Exception e)
        {
            // Errors are logged under the CTR_DTM tag and the constructor still returns.
            logHandler.getInstance().appendLogEntry("<CTR_DTM> " + e.toString());
        }
    }

    /**
     * Doubles single quotes so a value can be placed inside a quoted SQL literal.
     */
    private static String escapeSql(String value)
    {
        // For it's the result is it''s; a null value passes through as null.
        return value==null?null:value.replace("'","''");
    }

    /**
     * Casts one object to all three listener types, so it must implement SearchTextListener,
     * MacroEventListener and ComboBoxActionListener or a ClassCastException is thrown here.
     */
    public void setGlobalListener(Object objListener)
    {
        searchTextListener = (SearchTextListener)objListener;
        macroEventListener = (MacroEventListener)objListener;
        dateListener = (ComboBoxActionListener)objListener;
    }

    /**
     * errType 0 reports an empty field by ControlID; any other value reports an invalid value by
     * DataColumn. The error appears on the button and focus moves to it.
     */
    public void showErrorMessage(int errType)
    {
        String message;
        if(errType==0)
            message=this.Info.ControlID+" field should not be empty";
        else
            message=this.Info.DataColumn+" is not valid";
        this.setError(message);
        this.requestFocus();
    }

    /**
     * Every new text also clears any error left by showErrorMessage.
     */
    public void setText(String text)
    {
        super.setText(text);
        setError(null);
    }

    /**
     * A control marked isDisabled is disabled through the superclass; otherwise only focusability
     * changes and the enabled state stays as it was.
     */
    public void setEnabled(boolean Enable)
    {
        if(Info.isDisabled)
            super.setEnabled(false);
        else if(Enable)
        {
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
        }
        else
        {
            this.setFocusable(false);
            this.setFocusableInTouchMode(false);
        }
    }

    public void setComboListener(ComboBoxActionListener dateListener)
    {
        this.dateListener=dateListener;
    }

    public void setSearchTextListener(SearchTextListener searchTextListener)
    {
        this.searchTextListener=searchTextListener;
    }

    /**
     * Drops the value, the macro listener and the settings; the search and combo listeners remain
     * set.
     */
    public void cleanUp()
    {
        this.CurrentDate=null;
        this.macroEventListener = null;
        Info=null;
    }

    /**
     * @return true when the form is in navigation mode (mode 1) and the control has an index
     */
    public boolean isNavigationMode()
    {
        boolean isNavigation=true;
        try
        {
            // Mode 1 with a real index means navigation; a missing combo listener or settings
            // throws and the catch reports not navigating.
            if(dateListener.getCurrentMode()!=1 || Info.Index==-1)
            {
                isNavigation=false;
            }
        }
        catch(Exception e)
        {
            isNavigation=false;
        }
        return isNavigation;
    }

    public void setMacroEventListener(MacroEventListener macroEventListener)
    {
        this.macroEventListener=macroEventListener;
    }
    /**
     * Returns the storage form of the current value, or an empty string when the value is null or
     * formatting throws.
     */
    public String getValue(){
        String Value="";
        try{
            Value=CurrentDate==null?"":CurrentDate.getDateTimeStringForStorage();
        }
        catch (Exception e){

        }
        return Value;
    }
    /**
     * Shows the context menu of the control.
     * There is only the Clear item, which clears the current date from the control.
     */
    private void contextMenuForControl()
    {
        try
        {
            AlertDialog.Builder actionDialog = new AlertDialog.Builder(this.getContext());
            actionDialog.setTitle("Select action");
            // Picking Clear passes an empty string to setDate(String), which resets the TimeStamp
            // through setDateWithClear and refreshes the text.
            CharSequence[] items = {"Clear"};
            actionDialog.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setDate("");                //Clear Control
                }
            });
            actionDialog.show();
        }
        catch (Exception e)
        {

        }
    }
    /**
     * Builds a one-column list adapter over DataColumn values from the combo listener's profile,
     * limited by its current where clause; returns null when the query gives no cursor, no rows or
     * throws.
     */
    public SimpleCursorAdapter getAdapter()
    {
        SimpleCursorAdapter dataAdapter;
        try
        {
            String DataColumn=Info.DataColumn;
            Cursor cur= DBProfileHandler.getColumnDataForCombo(dateListener.getProfileName(), DBProfileHandler.getProfileDest(dateListener.getProfileName()),Info.DataColumn,dateListener.getWhereClause(false));
            if(cur==null)
                dataAdapter=null;
            else if(cur.getCount()==0)
            {
                // An empty cursor is closed here because no adapter will own it.
                cur.close();
                dataAdapter=null;
            }
            else
            {
                String[] fromCol = new String[] { DataColumn };
                int[] to = new int[] { android.R.id.text1 };
                dataAdapter = new SimpleCursorAdapter(this.getContext(), android.R.layout.simple_list_item_1, cur, fromCol, to);
                // The string for a chosen row is read from cursor column index 1.
                dataAdapter.setStringConversionColumn(1);
                dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
                    @Override
                    public Cursor runQuery(CharSequence constraint) {
                        // Each filter request adds a LIKE on DataColumn to the current clause, or
                        // starts a WHERE when the clause is empty. For constraint ab and clause
                        // WHERE x=1 the result is WHERE x=1 AND [col] LIKE '%ab%'.
                        String where=dateListener.getWhereClause(false);
                        if(where.length()>0)
                            where+=" AND ["+Info.DataColumn+"] LIKE '%"+escapeSql(constraint.toString())+"%'";
                        else
                            where=" WHERE ["+Info.DataColumn+"] LIKE '%"+escapeSql(constraint.toString())+"%'";
                        return DBProfileHandler.getColumnDataForCombo(dateListener.getProfileName(), DBProfileHandler.getProfileDest(dateListener.getProfileName()),Info.DataColumn,where);
                    }
                });
            }
        }
        catch(Exception e)
        {
            // Any failure, including a missing combo listener, yields no adapter.
            dataAdapter=null;
        }
        return dataAdapter;
    }
    /*
     * following function is used for clearing data of control.If control is mapped with Lookup control
     * it will find record in database and put data in it.
     */
    public void clearControlData(String LookupValueOfCurrentControl)
    {
        try
        {
            if(Info.isLFieldMapped)
            {
                String Query = "";
                // An empty or null value selects every row of the lookup profile; otherwise only
                // rows whose key column equals the escaped value.
                if(LookupValueOfCurrentControl==null || LookupValueOfCurrentControl.length()<1)
                {
                    Query = Info.LQuery
                            + " FROM ["
                            + Info.LProfile + "]";
                }
                else
                {
                    Query = Info.LQuery
                            + " FROM ["
                            + Info.LProfile
                            + "] WHERE [" + Info.LColumn + "] = '"
                            + escapeSql(LookupValueOfCurrentControl) + "'";
                }
                Cursor autoCompleteCursor = DatabaseHandler.getInstance().rawQuery(Query, Info.LProfileDest);
                if (autoCompleteCursor != null)
                {
                    // The cursor is moved to its first row before the count check, so the row
                    // reads that follow start at row 0.
                    autoCompleteCursor.moveToFirst();
                    if (autoCompleteCursor.getCount() > 0)
                    {
                        // nVal is passed as 3, or as 4 when Info.version is above 8; with the
                        // higher version the shown value is taken from cursor column 3 of the
                        // matched row instead of from the argument.
                        int nVal = 3;
                        if(Info.version>8)
                        {
                            nVal=4;
                            setDate(autoCompleteCursor.getString(3));
                        }
                        else
                        {
                            setDate(LookupValueOfCurrentControl);
                        }
                        // The search listener receives the open cursor and row 0; this method
                        // closes the cursor only when it has no rows.
                        searchTextListener.mapLookupData(autoCompleteCursor, Info.LTargetControl, 0,nVal);
                    }
                    else
                        autoCompleteCursor.close();
                }
            }
            else
            {
                // Without a lookup mapping the value is shown as given.
                setDate(LookupValueOfCurrentControl);
            }
        }
        catch(Exception e)
        {
            logHandler.getInstance().appendLogEntry("<FTB.SD>" + e.toString());
        }
    }
    /**
     * Runs a prefix search on the view column with the typed text: one match is mapped to the
     * target controls at once, several open a Select Record list, none closes the cursor. For data
     * 12 the clause is WHERE [LVColumn]  Like '12%'.
     */
    public void handleLookup(String data)
    {
        try
        {
            if(Info.isLFieldMapped && !isNavigationMode())
            {
                String Query=Info.LQuery+" FROM ["+Info.LProfile+"] WHERE ["+Info.LVColumn+"]  Like '"+escapeSql(data)+"%'";
                // Declared final so the list's click handler can still read this cursor after the
                // method has returned.
                final Cursor autoCompleteCursor = DatabaseHandler.getInstance().rawQuery(Query, Info.LProfileDest);
                if(autoCompleteCursor!=null)
                {
                    autoCompleteCursor.moveToFirst();
                    if(autoCompleteCursor.getCount()>0)
                    {
                        if(autoCompleteCursor.getCount()==1)
                        {
                            int nVal=3;
                            if(Info.version>8)
                            {
                                nVal=4;
                            }
                            searchTextListener.mapLookupData(autoCompleteCursor,Info.LTargetControl,0,nVal);
                        }
                        else
                        {
                            AlertDialog.Builder bldr=new AlertDialog.Builder(this.getContext());
                            bldr.setIcon(R.drawable.wdbvpo);
                            bldr.setTitle("Select Record");
                            bldr.setAdapter(new LookupCursorAdapter(this.getContext(),autoCompleteCursor),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The list closes first; the picked row is then kept in pos
                                    // for getData and mapped to the target controls with the same
                                    // 3 or 4 nVal rule.
                                    dialog.dismiss();
                                    try
                                    {
                                        pos=which;
                                        int nVal=3;
                                        if(Info.version>8)
                                        {
                                            nVal=4;
                                        }
                                        searchTextListener.mapLookupData(autoCompleteCursor, Info.LTargetControl, which,nVal);
                                    }
                                    catch(Exception e)
                                    {
                                    }
                                }
                            });
                            // OK only closes the list, leaving the target controls unchanged.
                            bldr.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            bldr.show();
                        }
                    }
                    else
                        autoCompleteCursor.close();
                }
            }
        }
        catch(Exception e)
        {
            logHandler.getInstance().appendLogEntry("<FD.HL>" + e.toString());
        }
    }
    /**
     * Returns the value to save. With a lookup mapping the shown value is turned back into the key
     * column value through getViewValue, using the picked row pos; otherwise the storage string is
     * returned as is.
     */
    public String getData()
    {
        String value="";
        try
        {
            if(Info.isLFieldMapped)
            {
                if(isNavigationMode())
                {
                    // In navigation mode the first matching row is used, and when key and view
                    // columns are the same the value needs no query.
                    pos=0;//for first record
                    if(Info.LColumn.equals(Info.LVColumn))
                        value=getText().toString();
                    else
                        value=DBProfileHandler.getViewValue(Info.LProfile,Info.LVColumn,getText().toString(),Info.LColumn,Info.LProfileDest,pos);
                }
                else
                {
                    value=DBProfileHandler.getViewValue(Info.LProfile,Info.LVColumn,getText().toString(),Info.LColumn,Info.LProfileDest,pos);//take pos into consideration
                    // Outside navigation mode a null lookup result falls back to the storage
                    // string, and pos is reset so a later read without a new pick uses the first
                    // row.
                    if(value==null)
                        value=getText().toString();
                    pos=0;
                }
            }
            else
                value=getText().toString();
        }
        catch(Exception e)
        {
            logHandler.getInstance().appendLogEntry("<FL.GD>" + e.toString());
            // Errors give an empty string rather than a partial value.
            value="";
        }
        return value;
    }
    /*
     * following function is used for setting data of control.If control is mapped with Lookup control
     * it will find record in database and put data in it.
     */
    public void setData(String Data)
    {
        try
        {
            // Without a search listener, or with a listener but no lookup mapping, the value is
            // shown as given.
            if(searchTextListener!=null)
            {
                if(Info.isLFieldMapped)
                {
                    // A mapped control outside navigation mode is left unchanged by this method.
                    if(isNavigationMode())
                    {
                        // Looks up the row whose key column equals Data; on a match the target
                        // controls are filled for navigation and the method returns early.
                        String Query = Info.LQuery
                                + " FROM ["
                                + Info.LProfile
                                + "] WHERE [" + Info.LColumn + "] = '"
                                + escapeSql(Data) + "'";
                        Cursor autoCompleteCursor = DatabaseHandler.getInstance().rawQuery(Query, Info.LProfileDest);
                        if (autoCompleteCursor != null)
                        {
                            autoCompleteCursor.moveToFirst();
                            if (autoCompleteCursor.getCount() > 0)
                            {
                                int nVal = 3;
                                if(Info.version>8)
                                {
                                    nVal=4;
                                    setDate(autoCompleteCursor.getString(3));
                                }
                                else
                                {
                                    setDate(Data);
                                }
                                searchTextListener.mapLookupDataAtNavigation(autoCompleteCursor,Info.LTargetControl,nVal);
                                return ;
                            }
                            else
                            {
                                // no lookup record found: blank the mapped controls
                                searchTextListener.setEmptyLookupAtNavigation(Info.LTargetControl);
                                autoCompleteCursor.close();
                            }
                        }
                        // Reached when the query gave no cursor or no row: with Info.version above
                        // 8 the value is cleared, otherwise Data is shown as is.
                        if(Info.version>8)
                            setDate("");
                        else
                            setDate(Data);
                    }
                }
                else
                {
                    setDate(Data);
                }
        }
        else
        {
            setDate(Data);
        }
        }
        catch(Exception e)
        {
            logHandler.getInstance().appendLogEntry("<FD.SD>" + e.toString());
        }
    }
    public String getControlID() {
        return this.Info.ControlID;
    }

    /**
     * Replaces CurrentDate with t itself, so later picker edits write into t. The text follows
     * DateTimeFormat: 1 shows the date, 2 the time, 3 both.
     */
    public void setDate(TimeStamp t)
    {
        CurrentDate = t;
        try
        {
            // Above version 17 the date parts use Info.ViewingDateFormat; the time part never
            // takes a format. A DateTimeFormat outside 1 to 3 leaves the text as it was.
            if(Info.version>17)
            {
                switch (Info.DateTimeFormat)
                {
                    case 1:
                        setText(t.getDateStringByPreference(Info.ViewingDateFormat));
                        break;
                    case 2:
                        setText(t.getTimeStringByPreference());
                        break;
                    case 3:
                        setText(t.getDateTimeStringByPreference(Info.ViewingDateFormat));
                        break;
                }
            }
            else
            {
                switch (Info.DateTimeFormat)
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
            }
            /**
             * For Lost Focus Macro
             */
            if(Info.LostFocusMacro!=null)
            {
                if(macroEventListener!=null)
                {
                    // Focus is cleared before the lost-focus macro runs, and the macro runs only
                    // while the control is enabled.
                    if(isEnabled())
                    {
                        clearFocus();
                        macroEventListener.executeMacro(Info.LostFocusMacro);
                    }
                }
            }
        }
        catch(Exception e)
        {

        }
    }
    /**
     * Stores the picked date, shifting the picker's 0-based month to 1-based: June arrives as 5
     * and is stored as 6. For format 3 the time picker then opens.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // Guards against handling onDateSet more than once per touch.
        if(!isDateAgainFired)
        {
            isDateAgainFired=!isDateAgainFired;
            CurrentDate.set_YEAR_MONTH_DAY(year,monthOfYear+1,dayOfMonth);
            setDate(CurrentDate);
            if(Info.DateTimeFormat==3)
            {
                boolean is24 = false;
                // Time format setting 0 selects a 24-hour picker.
                if (SyncSettings.getInstance().getTimeFormat() == 0)
                {
                    is24 = true;
                }
                int Hour,Minute;
                // When the stored hour and minute are both 0 the picker opens at the current time
                // instead of midnight.
                if(CurrentDate.array[3]==0 && CurrentDate.array[4]==0 && CurrentDate.array[4]==0)
                {
                    Calendar cal=Calendar.getInstance();
                    cal.setTime(new Date());
                    Hour=cal.get(Calendar.HOUR_OF_DAY);
                    Minute=cal.get(Calendar.MINUTE);
                }
                else
                {
                    Hour=CurrentDate.array[3];
                    Minute=CurrentDate.array[4];
                }
                TimePickerDialog timedlg=new TimePickerDialog(this.getContext(),this,Hour,Minute,is24);
                timedlg.show();
            }
        }
    }
    /**
     * Writes the hour and minute into CurrentDate only for the first callback after a tap, then
     * refreshes the text.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        if(!isTimeAgainFired)
        {
            isTimeAgainFired=!isTimeAgainFired;
            CurrentDate.set_HOUR_MINUTE(hourOfDay, minute);
            setDate(CurrentDate);
        }
    }
    /**
     * Returns true except in navigation mode when DateDialogActivity is not started, so in most
     * cases the button's own click handling does not run. ACTION_DOWN takes focus and may run the
     * got-focus macro; ACTION_UP opens a picker.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean isProcess = false;
        try
        {
            /**
             * For Got Focus Macro
             */
            if(event.getAction()==MotionEvent.ACTION_DOWN)
            {
                requestFocus();
                if(Info.GotFocusMacro!=null)
                {
                    if(macroEventListener!=null)
                    {
                        // The got-focus macro runs only while the control is enabled and a macro
                        // listener is set.
                        if(isEnabled())
                            macroEventListener.executeMacro(Info.GotFocusMacro);
                    }
                }
                // Re-arms the ACTION_UP handling that a long press turns off.
                isFireActionUp=true;
            }
            else if(event.getAction()==MotionEvent.ACTION_UP)
            {
                if(isFireActionUp)
                {
                    // Re-arms both picker callbacks for this tap.
                    isDateAgainFired=false;
                    isTimeAgainFired=false;
                    if(isNavigationMode())
                    {
                        // In navigation mode a tap opens DateDialogActivity, but only when
                        // Info.Navingation is set and no subform is being edited; this control is
                        // handed over through the static DateDialogActivity.date field.
                        if(Info.Navingation && !dateListener.isSubFormInEditMode())
                        {
                            DateDialogActivity.date=this;
                            getContext().startActivity(new Intent(getContext(),DateDialogActivity.class));
                            isProcess=true;
                        }
                        return isProcess;
                    }
                    else
                    {
                        switch(Info.DateTimeFormat)
                        {
                            case 1:
                            case 3:
                                DatePickerDialog datedlg;
                                // The date picker opens at the stored date, turning the 1-based
                                // month back into the picker's 0-based month, or at today when no
                                // date is set.
                                if(CurrentDate.isDateAvailable())
                                    datedlg=new DatePickerDialog(this.getContext(),this,CurrentDate.array[0],CurrentDate.array[1]-1,CurrentDate.array[2]);
                                else
                                {
                                    Calendar cal=Calendar.getInstance();
                                    cal.setTime(new Date());
                                    datedlg=new DatePickerDialog(this.getContext(),this,cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
                                }
                                datedlg.show();
                                break;
                            case 2:
                                // Format 2 opens only the time picker, with the same 24-hour and
                                // current-time rules as onDateSet.
                                boolean is24=false;
                                if(SyncSettings.getInstance().getTimeFormat()==0)
                                {
                                    is24=true;
                                }
                                int Hour,Minute;
                                if(CurrentDate.array[3]==0 && CurrentDate.array[4]==0 && CurrentDate.array[4]==0)
                                {
                                    Calendar cal=Calendar.getInstance();
                                    cal.setTime(new Date());
                                    Hour=cal.get(Calendar.HOUR_OF_DAY);
                                    Minute=cal.get(Calendar.MINUTE);
                                }
                                else
                                {
                                    Hour=CurrentDate.array[3];
                                    Minute=CurrentDate.array[4];
                                }
                                TimePickerDialog timedlg=new TimePickerDialog(this.getContext(),this,Hour,Minute,is24);
                                timedlg.show();
                                break;
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {

        }
        return true;
    }
    /**
     * Copies D into the existing CurrentDate, then formats the text and runs the lost-focus macro
     * the same way as setDate(TimeStamp).
     */
    public void setDate(Date D)
    {
        CurrentDate.setDate(D);
        if(CurrentDate==null)
            setText("");
        else
        {
            if(Info.version>17)
            {
                switch (Info.DateTimeFormat)
                {
                    case 1:
                        setText(CurrentDate.getDateStringByPreference(Info.ViewingDateFormat));
                        break;
                    case 2:
                        setText(CurrentDate.getTimeStringByPreference());
                        break;
                    case 3:
                        setText(CurrentDate.getDateTimeStringByPreference(Info.ViewingDateFormat));
                        break;
                }
            }
            else
            {
                switch (Info.DateTimeFormat)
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
            try
            {
                /**
                 * For Control Lost Focus Macro
                 */
                if(Info.LostFocusMacro!=null)
                {
                    if(macroEventListener!=null)
                    {
                        if(isEnabled())
                        {
                            clearFocus();
                            macroEventListener.executeMacro(Info.LostFocusMacro);
                        }
                    }
                }
            }
            catch(Exception e)
            {

            }
        }
    }
    /*
     * following functions are used for Navigation of records
     */
    public void Reset(boolean WithData,int Mode)
    {
        Info.AllowNull=Info.OCAllowNull;//In any case reset the AllowNull property
        if(WithData)
            setDate(new Date());
        this.setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
        this.setTextSize(Info.FontSize);
        this.setTextColor(Info.TextColor);

        if(Info.isVisible)
            this.setVisibility(View.VISIBLE);
        else
            this.setVisibility(View.INVISIBLE);
        // In mode 1 the enabled state is left as it is.
        if(Mode!=1)
        {
            if(Info.isDisabled)
                this.setEnabled(false);
            else
                this.setEnabled(true);
        }
    }
    /**
     * Mode 2 loads the current date and time and ignores Data; other modes show Data. Style,
     * visibility and enabled state follow the same rules as the other Reset.
     */
    public void Reset(int Mode,String Data)
    {
        Info.AllowNull=Info.OCAllowNull;//In any case reset the AllowNull property
        if(Mode==2)
            setDate(new Date());
        else
            setDate(Data);
        this.setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
        this.setTextSize(Info.FontSize);
        this.setTextColor(Info.TextColor);

        if(Info.isVisible)
            this.setVisibility(View.VISIBLE);
        else
            this.setVisibility(View.INVISIBLE);
        if(Mode!=1)
        {
            if(Info.isDisabled)
                this.setEnabled(false);
            else
                this.setEnabled(true);
        }
    }
    /**
     * Returns the storage string of CurrentDate, not the formatted text shown, so the text
     * watcher, handleLookup and getData all work on the stored form.
     */
    public CharSequence getText()
    {
        String Value="";
        try{
            Value=CurrentDate==null?"":CurrentDate.getDateTimeStringForStorage();
        }
        catch (Exception e){

        }
        return Value;
    }

    /**
     * Formats the given value according to the control's date/time format.
     * @param value
     * @return the formatted value, or an empty string for an unknown format
     */
    public String getDateByPref(String value)
    {
        String result="";
        // Uses static TimeStamp helpers, so CurrentDate is neither read nor changed; a format
        // outside 1 to 3 gives an empty string.
        switch (Info.DateTimeFormat)
        {
            case 1:
                result=TimeStamp.getDateByPreference(value);
                break;
            case 2:
                result=TimeStamp.getTimeByPreference(value);
                break;
            case 3:
                result=TimeStamp.getDateTimeByPreference(value);
                break;
        }
        return  result;
    }

    /**
     * Loads the string into CurrentDate through setDateWithClear and refreshes the text; unlike
     * the other setDate overloads it runs no lost-focus macro.
     */
    public void setDate(String date)
    {
        try
        {
            CurrentDate.setDateWithClear(date);
            if(Info.version>17)
            {
                switch (Info.DateTimeFormat)
                {
                    case 1:
                        setText(CurrentDate.getDateStringByPreference(Info.ViewingDateFormat));
                        break;
                    case 2:
                        setText(CurrentDate.getTimeStringByPreference());
                        break;
                    case 3:
                        setText(CurrentDate.getDateTimeStringByPreference(Info.ViewingDateFormat));
                        break;
                }
            }
            else
            {
                switch (Info.DateTimeFormat)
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
        catch(Exception e)
        {
            // Errors are printed to the stack trace rather than written to the log, and the text
            // keeps its previous value.
            e.printStackTrace();
        }
    }
}
