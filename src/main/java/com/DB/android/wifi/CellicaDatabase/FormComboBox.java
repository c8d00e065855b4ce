/*
 * A form control drawn as a button that shows one value and opens a chooser dialog when tapped. It
 * keeps the stored value in mText and displays a separate string: in mode 1 that string is looked
 * up from another profile's view column, and otherwise it may be number-formatted. Choices come
 * from one of four adapters: a fixed string array, a cursor over a lookup profile, a query built
 * from runtime conditions, or, in navigation mode, a query over the main profile's own column.
 * Text changes, focus changes and taps raise macro events and value-change callbacks. Lookup
 * mapping sends rows from a mapped profile to target controls. The listeners for these paths must
 * be supplied through setListeners before any of them run.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.ComboBoxInfo;
import com.DB.android.wifi.CellicaLibrary.ComboRuntimeInfo;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;

import java.text.NumberFormat;
import java.util.Locale;

class FormComboBox extends Button implements View.OnTouchListener {
	
	public String mainProfileName;
	public int mainProfileDest;
	public int tabID;

	private Context ctx;
	public ComboBoxInfo Info;
	protected BaseAdapter adapter;
	protected BaseAdapter backup_adapter;
	/**
	 * Raw stored value, kept apart from the displayed text; in mode 1 the display is a looked-up
	 * view value, so callers read this field through getTextString.
	 */
	protected String mText;
	private boolean mEnabled = true;
	private ValueChangeListener formulalistener;
	private MacroEventListener macroEventListener;
	protected SearchTextListener lookupMappingListener;
	protected ComboBoxActionListener comboListener;
	public ConversionFormat nFormatType;
	
	private final int VALUE_LIST = 1;
	private final int ANOTHER_PROFILE = 2;
	
	/**
	 * Set to 0 by the first constructor and 1 by the second; in mode 1 setText translates the
	 * value through the lookup profile and formatting is skipped.
	 */
	private int mode;
	
	private final int GOT_FOCUS = 0;
	private final int LOST_FOCUS = 1;
	private final int CHANGE = 2;
	
	public String lookupProfileName;
	public int lookupProfileDest;
	
	private SimpleCursorAdapter listAdapter;
	/**
	 * Starts at 3 and becomes 4 in lookupMappingSettings when mapping is on and Info.version > 8;
	 * it is passed to the mapping listener, and one less is used as the string conversion column.
	 */
	private int lookupColumnIndex = 3;
	/**
	 * Condition text built by getLookupConditionCursor and reused by the runtime-view filter in
	 * getAdapter, so it must be built before that filter runs.
	 */
	private String runTimeviewQuery;
	/**
	 * Items saved so the first Reset overload can restore Info.Items.
	 */
	public String[] backup_Items;
	
	public boolean isSubformControl = false;
	
	protected boolean isNumeric = false;
	
	FormComboBox(Context ctx, ComboBoxInfo vInfo,int vTabID, String mainProfileName, int mainProfileDest, ConversionFormat vnFormatType) 
	{
		super(ctx);
		try{
			this.ctx = ctx;
			this.mainProfileName = mainProfileName;
			this.mainProfileDest = mainProfileDest;
			mode = 0;
			this.Info = vInfo;
			this.tabID = vTabID;
			this.nFormatType = vnFormatType;

			// SourceType 2 takes choices from a lookup profile; any other value uses the fixed
			// Info.Items array.
			if(this.Info.SourceType == 2)
			{
				lookupProfileName = DBProfileHandler.getProfileName(vInfo.LookupProfileID);
				lookupProfileDest = DBProfileHandler.getProfileDest(vInfo.LookupProfileID);
				// With a runtime view the adapter stays null here, because getAdapter builds it on
				// each call from the current condition values.
				if (!isComboRuntimeView())
					adapter = createAdapterForNonNavigationMode();
			}else{
				backup_Items = vInfo.Items;
				adapter = new ArrayAdapter<String>(ctx,android.R.layout.simple_list_item_1,vInfo.Items);	
			}
		
			// Saved so both Reset overloads can restore the original adapter after getAdapter or
			// other code replaces it.
			backup_adapter = adapter;
			commonSettings();
			
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FCB.FCB><1>" + e.toString());
		}
	}
	
	FormComboBox(Context ctx, ComboBoxInfo vInfo, String[] vItems,int vTabID, String mainProfileName, int mainProfileDest, ConversionFormat vnFormatType) 
	{
		super(ctx);
		try
		{
			this.ctx = ctx;
			this.mainProfileName = mainProfileName;
			this.mainProfileDest = mainProfileDest;
			// This constructor always reads the lookup profile, whatever SourceType is, and puts
			// the control in mode 1 so displayed values are translated.
			mode = 1;
			this.Info = vInfo;
			this.tabID = vTabID;
			this.nFormatType = vnFormatType;

				lookupProfileName = DBProfileHandler.getProfileName(vInfo.LookupProfileID);
				lookupProfileDest = DBProfileHandler.getProfileDest(vInfo.LookupProfileID);
				if (!isComboRuntimeView()) {
					adapter = createAdapterForNonNavigationMode();
					backup_adapter = adapter;
				}

			commonSettings();
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FCB.FCB><2>" + e.toString());
		}
	}
		
	public void showErrorMessage(int flag)
	{
		String msg = null;
		
		// Flag 0 reports an empty field by ControlID; any other flag reports an invalid value by
		// DataColumn. Focus is requested so the error marker becomes visible.
		if(flag == 0)
			msg = Info.ControlID + " field should not be empty";
		else
			msg = Info.DataColumn + " is not valid";
		
		setError(msg);
		requestFocus();
	}

	/**
	 * The casts run in order, and the first failing cast stops the rest. For example, an object
	 * that implements only MacroEventListener leaves lookupMappingListener and comboListener null,
	 * and the exception is only logged.
	 */
	protected void setListeners(Object obj){
		//if the obj doesnt implement the lookupMapping listener...
		//an exception encountered!!!!
		try
		{
			macroEventListener = (MacroEventListener) obj;
			lookupMappingListener = (SearchTextListener)obj;
			comboListener = (ComboBoxActionListener)obj;
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FCB.setListnr>" + e.toString());
		}
	}
	
	public void onChangeLookupData(Cursor vRows, int lookupSearch){
		try
		{
			mapLookupData(vRows, lookupSearch);
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FCB.onChLkpDt>" + e.toString());
		}
	}
	
	public void setText(String text) {
		setText(text,true);
	}
	
	public void setText(String text,boolean isFormattingEnabled) 
	{
		try
		{
			// The raw value is stored before it is translated and formatted, so the stored value
			// is never the display string.
			mText = text;
			if(mode == 1)
				 text = DBProfileHandler.getViewValue(lookupProfileName,lookupProfileDest,Info.LookupColumn, text, Info.ViewColumn);
			if(isFormattingEnabled)
				text = getFormattedText(text);
			setTextString(mText, text);	
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FC.sTxt>" + e.toString());
		}
	}
	
	public void setTextString(String Text, String Displayedtext) {
		try
		{
			mText = Text;
			// Each value change clears any error marker left by showErrorMessage.
			setError(null);
			super.setText(Displayedtext);
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FC.sTxtStr>" + e.toString());
		}
		
	}
	public String getTextString() {
		return mText!=null?mText:"";
	}
	
	/**
	 * Returns true only when there is no lookup mapping, the text is non-empty and the mode is not
	 * 1. An exception, such as a null Info, counts as false.
	 */
	private boolean isFormatText(String text){
		
		try{
			if(isLookupMapping()!=true && text != null && text.isEmpty()!=true && mode != 1 )
				return true;
		}
		catch(Exception e)
		{
			;
		}
		return false;
	}
	
	/**
	 * Types 1 and 2 parse an integer, so "12.5" throws. The exception is logged and the text comes
	 * back unchanged, because text is reassigned only after format succeeds. Types 3 to 5 parse a
	 * double and cap the fraction digits when decimalPlaces >= 0. For example, type 3 with 2
	 * places turns "1234.567" into "1,234.57". Any other type returns the text as given.
	 */
	private String getFormattedText(String text) {
		
		try
		{
			if(isFormatText(text) == true){
				switch (nFormatType.nFormatType) {
				case 1:
					NumberFormat nFormat1 = NumberFormat.getCurrencyInstance( );
					text = nFormat1.format(Integer.parseInt(text));
				break;

				case 2:
					NumberFormat nFormat2 = NumberFormat.getNumberInstance( );
					text = nFormat2.format(Integer.parseInt(text));
				break;

				case 3:
					NumberFormat nFormat3 = NumberFormat.getNumberInstance(Locale.US);
					if( nFormatType.decimalPlaces >= 0 )
					nFormat3.setMaximumFractionDigits( nFormatType.decimalPlaces );
					text = nFormat3.format(Double.parseDouble(text));
				break;

				case 4:
					NumberFormat nFormat4 = NumberFormat.getCurrencyInstance();
					if( nFormatType.decimalPlaces >= 0 )
					nFormat4.setMaximumFractionDigits( nFormatType.decimalPlaces );
					text = nFormat4.format(Double.parseDouble(text));
				break;
					
				case 5:
					NumberFormat nFormat5 = NumberFormat.getNumberInstance( );
					if( nFormatType.decimalPlaces >= 0 )
					nFormat5.setMaximumFractionDigits( nFormatType.decimalPlaces );
					text = nFormat5.format(Double.parseDouble(text));
				break;

				default:
				break;
				}
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FCB.gFrmtTxt>" + e.toString());
		}
		return text;
	}

	public void commonSettings() 
	{
		// Runs before the TextWatcher below is attached, so this initial clear raises neither
		// value-change callbacks nor macros.
		setText("");
		setTextColor(Info.TextColor);
		setTextSize(Info.FontSize);
		setOnTouchListener(this);
		setSingleLine(true);
		setFocusable(true); 
		setFocusable(true);
		setFocusableInTouchMode(true);
		setGravity(Info.getTextAlignment(Info.version));
		setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.combo_arrow, 0);
		setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				return false;
			}
		});
		setImeOptions( EditorInfo.IME_FLAG_NO_EXTRACT_UI );
		
		setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
		
		if(!Info.isVisible)
			setVisibility(View.INVISIBLE);	
		
		lookupMappingSettings();
		
		// A focus listener is installed only when a focus macro exists; otherwise focus changes
		// raise nothing.
		if(Info.LostFocusMacro!=null || Info.GotFocusMacro!=null)
			allowMacroEvent();

		addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,int count) {
		
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
			}
			
			// Every text change calls the formula listener first, then the change macro, then the
			// lost-focus macro.
			public void afterTextChanged(Editable s) {
				if(isValueChangeListenerAttached())
					formulalistener.valueChanged(getText().toString(),Info.Index,Info.ControlID);
				onExecuteMacroEvent(CHANGE);
				onExecuteMacroEvent(LOST_FOCUS);
			}
		});
	}
	
	/**
	 * Loads view and lookup columns from the lookup profile, leaving out rows with recordStatus -6
	 * or 3. The filter reruns that query with a LIKE on the view column and doubled quotes, so
	 * typing O'B matches LIKE '%O''B%'. A failing filter query yields a null cursor.
	 */
	private BaseAdapter createAdapterForNonNavigationMode() {
		SimpleCursorAdapter adapter = null;
		try
		{
			Cursor vRows = DBProfileHandler.getColumnDataForCombo(lookupProfileName, lookupProfileDest, Info.ViewColumn, Info.LookupColumn, " WHERE recordStatus != '-6' AND recordStatus != '3' ");
			adapter = getSimpleCursorAdapter(vRows,Info.ViewColumn);
			adapter.setFilterQueryProvider(new FilterQueryProvider() {
				
				public Cursor runQuery(CharSequence constraint) {
					Cursor mCursor = null;
					try{
						String whereClause = " WHERE ["+Info.ViewColumn+"] LIKE '%"+escapeSqlValue(constraint.toString())+"%' AND "+
								"(recordStatus != '-6' AND recordStatus != '3')";
						mCursor = DBProfileHandler.getColumnDataForCombo(lookupProfileName, lookupProfileDest, Info.ViewColumn, Info.LookupColumn, whereClause);
					}
					catch(Exception e)
					{;}
					return mCursor;
				}
			});
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FCB.CrtAFNMode><2>" + e.toString());
			adapter = null;
		}
		return adapter;
	}
	public void lookupMappingSettings() {	
		try
		{
			if(isLookupMapping() == true){
				// The display column falls back to the mapping column when none is configured.
				if(Info.LVColumn == null) 
					Info.LVColumn = Info.LColumn;
			if(Info.version > 8) lookupColumnIndex++;
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FCB.InitLkp>" + e.toString());
		}
	}

	/**
	 * Goes through setText, so the default value is translated and formatted like any other value.
	 */
	public void clearControlData(String mDefaultValue) {
		
		setText(mDefaultValue);
	}

	/**
	 * Looks up the row whose mapping column equals the current text and hands it to the listener.
	 * The cursor is closed right afterwards, so the listener must read it during the call. An
	 * empty text instead calls the listener's one-argument mapLookupData for the target control.
	 */
	public void maplookupNonNavigationMode() {
		
		try
		{
			String strEnteredValue = getText().toString();

			if(isLookupMapping() == true)
			{
				if(strEnteredValue != null && strEnteredValue.length() > 0)
				{
					Cursor vRows = getLookupMappingCursor(Info.LColumn, strEnteredValue,false);
					mapLookupData(vRows, 0);
					if(vRows != null)
						vRows.close();
				}
				else
				{
					lookupMappingListener.mapLookupData(Info.LTargetControl);
				}
			}
		}
		catch(Exception e)
		{
			;
		}
	}
	
	/**
	 * Only non-empty cursors are forwarded; an empty or null cursor does nothing and is not closed
	 * here.
	 */
	private synchronized void mapLookupData(Cursor vRows, int lookupSearch) 
	{
		try
		{
			if(vRows != null && vRows.getCount() > 0)
				lookupMappingListener.mapLookupData(vRows,Info.LTargetControl,lookupSearch,lookupColumnIndex);
		}
		catch(Exception e)
		{
			;
		}
		
	}

	/**
	 * In navigation mode a fresh adapter over the main profile is built on every call. It uses
	 * DataColumn for SourceType 1 and the joined view column otherwise, and it is limited by the
	 * listener's where clause. If that query returns no rows, the cursor is closed and the stored
	 * adapter is returned. A runtime view rebuilds and stores its adapter on each call. Any
	 * exception returns null.
	 */
	public BaseAdapter getAdapter() 
	{
		BaseAdapter resultAdapter;
		try
		{
			if(isNavigationMode())
			{
				String ReqColumn = "" ;
				Cursor vRows = null;
				if(Info.SourceType ==1)
				{
					if(Info.Index == -1)
						return adapter;
					ReqColumn = Info.DataColumn;
					vRows = DBProfileHandler.getColumnDataForCombo(mainProfileName, mainProfileDest, Info.DataColumn, comboListener.getWhereClause(false));
				}
				else
				{
					ReqColumn = Info.ViewColumn;
					vRows = DBProfileHandler.getColumnDataForComboLookupCase(mainProfileName, mainProfileDest, lookupProfileName, lookupProfileDest, Info.DataColumn, Info.LookupColumn, Info.ViewColumn, comboListener.getWhereClause(true));
				}

				if(vRows.getCount() > 0)
				{ 	
					SimpleCursorAdapter navigationAdapter = getSimpleCursorAdapter(vRows,ReqColumn);
					navigationAdapter.setFilterQueryProvider(new FilterQueryProvider() {
						
						public Cursor runQuery(CharSequence constraint) {
							return getLookupCursor(constraint.toString());
						}
					});
					return navigationAdapter;
				}
				vRows.close();
			}
			else if (isComboRuntimeView()){
				Cursor vRows = getLookupConditionCursor();
				SimpleCursorAdapter tempAdapter = getSimpleCursorAdapter(vRows, Info.ViewColumn);
				tempAdapter.setFilterQueryProvider(new FilterQueryProvider() {
					
					public Cursor runQuery(CharSequence constraint) {
						Cursor mCursor = DBProfileHandler.getLookupConditionData(lookupProfileName, lookupProfileDest, Info.ViewColumn, Info.LookupColumn, constraint.toString(), runTimeviewQuery);
						return mCursor;
					}
				});
				adapter = tempAdapter;
				backup_adapter = adapter;
			}
			resultAdapter = adapter;
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FCB.gAdp>" + e.toString());
			resultAdapter = null;
		}
		return resultAdapter;
	}

	/**
	 * Starts with no cursor and fills it through filtering. The filter ignores its constraint and
	 * matches the control's current text with LIKE on the mapping column. In navigation mode the
	 * filter returns null.
	 */
	public SimpleCursorAdapter createAndSetListenerToAdapter() {
		
		try
		{
			listAdapter = getSimpleCursorAdapter(null, Info.LVColumn);
			listAdapter.setStringConversionColumn(lookupColumnIndex-1);
			listAdapter.setFilterQueryProvider(new FilterQueryProvider() {
				
				public Cursor runQuery(CharSequence constraint) {
					Cursor mCursor = null;
					try
					{
						if(!isNavigationMode())
							mCursor = getLookupMappingCursor(Info.LColumn, getText().toString(), true);
					}
					catch(Exception e)
					{
						logHandler.getInstance().appendLogEntry("<FCB.RQ>" + e.toString());
					}
					return mCursor;
				}
			});
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FCB.SetLkpListnr>" + e.toString());
		}
		return listAdapter;
	}

	/**
	 * Runs only when mapping is on and the listener reports mode 1. A non-empty cursor is passed
	 * to the listener unclosed; an empty one is closed here and the target is cleared.
	 */
	public void handleLookupAtNavigation(String value) {
		try
		{
			if(isLookupMappingInNavigation() == true)
			{
				Cursor vRows = getLookupMappingCursor(Info.LColumn, value,true);

				if(vRows.getCount() > 0)
					lookupMappingListener.mapLookupDataAtNavigation(vRows,Info.LTargetControl,lookupColumnIndex);
				else
				{
					vRows.close();
					lookupMappingListener.setEmptyLookupAtNavigation(Info.LTargetControl);
				}
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FCB.HndlLkpAtNav>" + e.toString());
		}
	}

	private void allowMacroEvent() {
		
		try
		{
			setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				public void onFocusChange(View v, boolean hasFocus) {
					
					if(hasFocus == false)
					{
						onExecuteMacroEvent(LOST_FOCUS);
					}
					else
					{
						onExecuteMacroEvent(GOT_FOCUS);
					}
				}
			});
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FCB.AMacro>" + e.toString());
		}
		
	}

	/**
	 * Uses an exact match on the display column, unlike the LIKE match used while filtering.
	 */
	public BaseAdapter getLookupAdapter(String text) {
		
		SimpleCursorAdapter adapter = null;
		try
		{
			Cursor vRows = getLookupMappingCursor(Info.LVColumn, text, false);           
			adapter = getCursorForLookupMapping(vRows,Info.LVColumn);
		}
		catch(Exception e)
		{
			;
		}
		return adapter;
	}
	
	/**
	 * Same as getSimpleCursorAdapter except that the string conversion column is lookupColumnIndex
	 * - 1 (2 or 3) rather than the fixed 1.
	 */
	public SimpleCursorAdapter getCursorForLookupMapping(Cursor c, String displayColumn){
		SimpleCursorAdapter simpleCursorAdapter = null;
		try
		{
			String[] from = new String[]{displayColumn} ;
			int[] to = new int[]{android.R.id.text1};
			simpleCursorAdapter = new SimpleCursorAdapter(this.getContext(), android.R.layout.simple_list_item_1, c, from, to);
			simpleCursorAdapter.setStringConversionColumn(lookupColumnIndex-1);
		}
		catch(Exception e)
		{;}
		return simpleCursorAdapter;
	}

	/**
	 * Builds the query from Info.LQuery and the mapped profile. For example, likeKey true with
	 * "ab" adds LIKE '%ab%', and false adds = 'ab'. An empty value adds no WHERE and no
	 * recordStatus filter, so every row is returned. A null value throws, which is logged, and
	 * null is returned.
	 */
	Cursor getLookupMappingCursor(String mLColumn, String strEnteredValue, boolean likeKey) 
	{
		try
		{
			String query = Info.LQuery + " FROM ["+Info.LProfile+"]";
			
			if(strEnteredValue.length() > 0){
				if(likeKey)
					query += "WHERE ["+mLColumn+"] LIKE '%"+escapeSqlValue(strEnteredValue)+"%' ";
				else
					query += "WHERE ["+mLColumn+"] = '"+escapeSqlValue(strEnteredValue)+"'";
					
			query += " AND recordStatus != '-6' AND recordStatus != '3'  COLLATE NOCASE ";
			}
			
			Cursor vRows = DatabaseHandler.getInstance().rawQuery(query, Info.LProfileDest);
			return vRows;
		}catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FCB.gLkUpMapCursor>" + e.toString());
		}
		return null;
	}

	/**
	 * Adds a LIKE on the typed text to the listener's where clause. For example, " WHERE x=1" with
	 * "a" becomes " WHERE x=1 AND [Col] LIKE '%a%'"; with no clause, a new WHERE is started. In
	 * the lookup case the column is qualified with the LOOKP alias.
	 */
	private Cursor getLookupCursor(String text)
	{
		Cursor vRows = null;
		try
		{
			String ids = "";
			if(Info.SourceType ==1)
			{
				ids = comboListener.getWhereClause(false);
				if(ids.length() > 0)
					ids += " AND ["+Info.DataColumn +"] LIKE '%" + escapeSqlValue(text) + "%'";
				else
					ids = " WHERE ["+Info.DataColumn +"] LIKE '%" + escapeSqlValue(text) + "%'";
		
				vRows = DBProfileHandler.getColumnDataForCombo(mainProfileName, mainProfileDest, Info.DataColumn, ids);
			
			}
			else
			{
				ids = comboListener.getWhereClause(true);
				
				if(ids.length() > 0)
					ids += " AND LOOKP.["+Info.ViewColumn +"] LIKE '%" + escapeSqlValue(text) + "%'";
				else
					ids = " WHERE LOOKP.["+Info.ViewColumn+"] LIKE '%"+escapeSqlValue(text)+"%'";
				
				// Outside navigation, empty text drops the whole clause, including the listener's
				// part, so every joined row is returned.
				if(!isNavigationMode() && (text == null || text.isEmpty()))
					ids = "";

				vRows = DBProfileHandler.getColumnDataForComboLookupCase(mainProfileName, mainProfileDest, lookupProfileName, lookupProfileDest,
						Info.DataColumn, Info.LookupColumn, Info.ViewColumn, ids);
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FCB.gLkUpCursor>" + e.toString());
		}
		return vRows;
	}

	// Doubles single quotes so the value can be placed inside a SQL string literal
	private static String escapeSqlValue(String value)
	{
		if(value == null)
			return null;
		return value.replace("'", "''");
	}
	
	/**
	 * Type 1 reads another control's value, type 2 a column value, type 3 a global value. Type 4
	 * maps the keywords date, deviceid, now and time; any other keyword is kept as written. The
	 * result is always quoted with inner quotes doubled, and after an exception it is the empty
	 * literal ''.
	 */
	private String getLookupConditionValue(int conditionType,String vConditionValue){
		try
		{
			switch (conditionType) {
				case 1:	
					vConditionValue = comboListener.getValueFromControlId(vConditionValue);
					break;
					
				case 2:	
					vConditionValue = comboListener.getValueFromColumnName(vConditionValue);
					break;
					
				case 3:	
					vConditionValue = DBProfileHandler.getGlobalValue(vConditionValue);
					break;
					
				case 4:	
					if(vConditionValue.equalsIgnoreCase("date")){
						vConditionValue = CSSUtilities.getCurrentDate("0");
					}
					else if(vConditionValue.equalsIgnoreCase("deviceid")){
						vConditionValue = CSSUtilities.getDeviceID();
					}
					else if(vConditionValue.equalsIgnoreCase("now")){
						vConditionValue = CSSUtilities.getCurrentDate("2");
					}
					else if(vConditionValue.equalsIgnoreCase("time")){
						vConditionValue = CSSUtilities.getCurrentDate("1");
					}
					break;

				default:
					break;
				}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FCB.gLkUpCondVal>" + e.toString());
			vConditionValue = "";
		}
		return "'"+escapeSqlValue(vConditionValue)+"'";
	}
	
	/**
	 * Versions above 14 join every listed condition. Each condition, including the first, is
	 * prefixed by its own JoinOperator. Older versions build a single condition with no join
	 * operator. The result is kept in runTimeviewQuery for later filtering.
	 */
	private Cursor getLookupConditionCursor()
	{
		Cursor vRows = null;
		
		try
		{
			runTimeviewQuery = "";
			if(Info.version > 14){
				int loopEnd = Info.LookupConditionInfo.size();
				for (int iVal = 0; iVal < loopEnd; iVal++) {
					ComboRuntimeInfo vLookupCondition = Info.LookupConditionInfo.elementAt(iVal);
					
					runTimeviewQuery += " "+vLookupCondition.JoinOperator+" ";
					
					String dateOrTime = "";
					if(vLookupCondition.ConditionValueType == 4){
						if(vLookupCondition.ConditionValue.equalsIgnoreCase("date")){
							dateOrTime = "DATE";
						}
						else if(vLookupCondition.ConditionValue.equalsIgnoreCase("time")){
							dateOrTime = "TIME";
						}
					}
					// A date or time keyword wraps both sides. For example, column Due, operator =
					// and value date give DATE([Due]) =DATE('...'), so only the date part is
					// compared.
					if(dateOrTime.length() > 0)
						runTimeviewQuery += dateOrTime+"([" + vLookupCondition.ConditionColumn + "]) " + vLookupCondition.ConditionOperator + dateOrTime + "("+ getLookupConditionValue(vLookupCondition.ConditionValueType,vLookupCondition.ConditionValue)+")";
					else
						runTimeviewQuery += "[" + vLookupCondition.ConditionColumn + "] " + vLookupCondition.ConditionOperator + getLookupConditionValue(vLookupCondition.ConditionValueType,vLookupCondition.ConditionValue);
				}
			}
			else
				runTimeviewQuery = "[" + Info.ConditionColumn + "] " + Info.ConditionOperator + getLookupConditionValue(Info.ConditionValueType, Info.ConditionValue);
			
			vRows = DBProfileHandler.getLookupConditionData(lookupProfileName, lookupProfileDest, Info.ViewColumn, Info.LookupColumn, "", runTimeviewQuery);
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FCB.gLkUpCondCursor>" + e.toString());
		}
		return vRows;
	}

	/**
	 * A disabled Info always wins and disables the view itself. Otherwise only focusability and
	 * mEnabled change, and onTouch reads mEnabled to decide whether taps do anything.
	 */
	public void setEnabled(boolean enabled) {
		if(Info.isDisabled){
			super.setEnabled(false);
			mEnabled = false;
		}
		else
		{
			setFocusable(enabled); 
			setFocusableInTouchMode(enabled);
			mEnabled = enabled;
		}
	}
	
	public void forceToFocus(boolean value)
	{
		try
		{
			// Focus is never changed for subform controls or on forms that contain a grid. A null
			// comboListener throws, which is swallowed.
			if(isSubformControl || comboListener.isFormContainGrid())
				return;
			
			setFocusable(value); 
			setFocusableInTouchMode(value);
		}
		catch(Exception e)
		{
			;
		}
		return;
	}

	public boolean enoughToFilter() {
		return true;
	}

	/**
	 * Binds displayColumn to text1 of the platform's simple list row. The string conversion column
	 * is fixed at cursor index 1.
	 */
	public SimpleCursorAdapter getSimpleCursorAdapter(Cursor c, String displayColumn){
		SimpleCursorAdapter simpleCursorAdapter = null;
		try
		{
			String[] from = new String[]{displayColumn} ;
			int[] to = new int[]{android.R.id.text1};
			simpleCursorAdapter = new SimpleCursorAdapter(this.getContext(), android.R.layout.simple_list_item_1, c, from, to);
			simpleCursorAdapter.setStringConversionColumn(1);
		}
		catch(Exception e)
		{;}
		return simpleCursorAdapter;
	}

	/**
	 * Restores the null and navigation flags from their originals and the adapter and items from
	 * their backups. The value returns to the default only when isChangeMode is set. The parameter
	 * mode hides the field, and mode 1 leaves the enabled state untouched.
	 */
	public void Reset(boolean isChangeMode, int mode) {
		Info.AllowNull = Info.OCAllowNull;
		Info.Navingation = Info.FromDesktopNavigation;
		adapter = backup_adapter;
		Info.Items = backup_Items;
		if(isChangeMode)
			setText(Info.DefaultValue);
		
		setTextColor(Info.TextColor);
		setTextSize(Info.FontSize);
		setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
		if(Info.isVisible)
			setVisibility(View.VISIBLE);
		else
			setVisibility(View.INVISIBLE);
		
		if(mode != 1){
			if(Info.isDisabled) 
				setEnabled(false);
			else 
				setEnabled(true);
		}
	}

	/**
	 * Mode 2 restores the default value and any other mode shows the given value. Unlike the other
	 * overload, it does not restore Info.Items.
	 */
	public void Reset(int mode, String value) {
		Info.AllowNull = Info.OCAllowNull;
		adapter = backup_adapter;
		if(mode == 2)
			setText(Info.DefaultValue);
		else
			setText(value);	
		setTextColor(Info.TextColor);
		setTextSize(Info.FontSize);
		setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
		Info.Navingation = Info.FromDesktopNavigation;
		if(Info.isVisible)
			setVisibility(View.VISIBLE);
		else
			setVisibility(View.INVISIBLE);
		
		if(mode != 1){
			if(Info.isDisabled) 
				setEnabled(false);
			else 
				setEnabled(true);
		}
	}
	public void setValueChangeListener(ValueChangeListener listener) {
		formulalistener = listener;
	}

	public boolean onTouch(View v, MotionEvent event) {
		
		try
		{
			// The else-if below pairs with the inner if, so a disabled control ignores every touch
			// and returns false.
			if(mEnabled)
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// A press only raises the got-focus macro, outside navigation mode, and
					// returns false so normal handling continues.
					if(!isNavigationMode())
						onExecuteMacroEvent(GOT_FOCUS);
					return false;
				}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(isNavigationMode())
				{
					// On release in navigation mode, the dialog opens only when navigation is
					// allowed. The control is placed in the dialog's static field before the
					// activity starts, so the dialog can reach it.
					if(Info.Navingation == false)
						return false;
					ComboDialogActivity.combo = this;
					getContext().startActivity(new Intent(getContext(),ComboDialogActivity.class));
				}
				else{
					ComboEditDialogActivity.combo = this;
					getContext().startActivity(new Intent(getContext(),ComboEditDialogActivity.class));
				}
				return true;
			}
		}
		catch(Exception e)
		{
			;
		}
		return false;
	}

	/**
	 * Drops references to the adapters, listeners and Info; Info is read throughout, so the
	 * control should not be used after this.
	 */
	public void cleanUp() {
		adapter = null;
		backup_adapter = null;
		formulalistener = null;
		comboListener = null;
		Info = null;
		macroEventListener = null;
		listAdapter = null;
	}

	public boolean isNavigationMode() 
	{
		try
		{
			// True only when the listener's current mode is 1 and Index is not -1. Any exception,
			// such as a missing listener, gives false.
			if(comboListener.getCurrentMode() == 1 && Info.Index != -1)
				return true;
		}
		catch(Exception e)
		{
			return false;
		}
		return false;
	}
	
	public boolean isValueChangeListenerAttached() {
		return !(formulalistener == null); 
	}
	
	public boolean isComboRuntimeView() {
		return (Info.ComboRuntimeview == 1);
	}
	
	public boolean isLookupMapping() {	
		return Info.isLFieldMapped;
	}
	
	private boolean isLookupMappingInNavigation() {	
		// Needs lookupMappingListener; a null listener throws to the caller when mapping is on.
		return (Info.isLFieldMapped && lookupMappingListener.getMode() == 1);
	}

	private void onExecuteMacroEvent(int type){
		try
		{
			// The chosen macro name is passed even when it is null. Failures, including a missing
			// listener, are logged.
			switch (type) {
			case GOT_FOCUS:
				macroEventListener.executeMacro(Info.GotFocusMacro);
				break;
			case LOST_FOCUS:				
				macroEventListener.executeMacro(Info.LostFocusMacro);
				break;
			case CHANGE:				
				macroEventListener.executeMacro(Info.ChangeValueMacro);
				break;
			
			default:
				break;
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FCB.ExChngEvnt>" + e.toString());
		}
	}
}
