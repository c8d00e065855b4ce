/*
 * A form text field built on an auto-complete widget, styled and configured from a TextBoxInfo. It
 * can mask its text, start a barcode scan when tapped, and trim or reformat values as date and
 * time. When Info.isLFieldMapped is set, it offers suggestions from a lookup query and maps the
 * chosen row to target controls through the search listener. The form shows and saves values
 * through setData and getData, which move between a displayed column and a key column. Focus
 * changes run macros and conditional scripts, each text change is reported to the value-change
 * listener, and isEnable gates the interactive features.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.MapHandler;
import com.DB.android.wifi.CellicaLibrary.TextBoxInfo;
import com.DB.android.wifi.CellicaLibrary.TimeStamp;

class FormTextBox extends AutoCompleteTextView implements ControlListener{

	/**
	 * Tab index given to the constructor; it is stored but not read anywhere in this class.
	 */
	public int tabID;
	public TextBoxInfo Info;
	/**
	 * Input class that setEnabled(true) ORs into the input type of unmasked fields; when it equals
	 * TYPE_CLASS_PHONE, the context menu leaves out both map items.
	 */
	public int InputTypeValidation = InputType.TYPE_CLASS_TEXT;
	/**
	 * Mirrors the last setEnabled value, which View.isEnabled alone does not track here; it gates
	 * macros, scanning and the editing items of the context menu.
	 */
	private boolean isEnable = true;
	private SimpleCursorAdapter listAdapter;
	private MacroEventListener macroEventListener;
	private Context ctx;
	private SearchTextListener searchTextListener;
	private ConditionalScriptExecuter conditionallistener;
	private ValueChangeListener formulalistener;
	/**
	 * Row position passed to DBProfileHandler.getViewValue; every path resets it to 0.
	 */
	private int pos = 0;
	/**
	 * True when the displayed lookup column equals the key column, so the shown text is already
	 * the stored value and no translation is needed.
	 */
	private boolean lookupMode;
	private BarcodeScanListener barcodeScanListener;
	
	public void setGlobalListener(Object objListener){
		// The same object is cast to both interfaces, so it must implement both or a
		// ClassCastException is thrown.
		searchTextListener = (SearchTextListener)objListener;
		macroEventListener = (MacroEventListener)objListener;
	}
	FormTextBox(Context ctx, TextBoxInfo Info, int TabID, BarcodeScanListener barcodeScanListener){
		super(ctx);
		// The whole setup is in one try, so an exception stops configuration partway and is only
		// logged, leaving the control half set up.
		try{
			this.ctx = ctx;
			this.Info = Info;
			this.tabID=TabID;
			this.barcodeScanListener = barcodeScanListener;
			this.setTextColor(Info.TextColor);
			this.setTextSize(Info.FontSize);
			this.setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
			setSingleLine(false);
			int alignment;
			setGravity(Gravity.CENTER_VERTICAL);
			setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			if(!Info.isVisible)
				setVisibility(View.INVISIBLE);
			
			// Returning false lets the widget's default editor-action handling run.
			setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
					return false;
				}
	        });
			setHorizontallyScrolling(false);
			setVerticalScrollBarEnabled(true);
			setMaxLines(500);
			
			// Horizontal alignment 1 is centre and 2 is right, with anything else left; for
			// version above 16, vertical 0 is top, 1 is centre and any other value is bottom. For
			// example, Alignment 2 with VerticalAlignment 0 on version 17 gives RIGHT|TOP.
			alignment = android.view.Gravity.LEFT;
			if(Info.Alignment == 1)
				alignment = android.view.Gravity.CENTER_HORIZONTAL;
			else if(Info.Alignment == 2)
				alignment = android.view.Gravity.RIGHT;
			if(Info.version > 16){
				if( Info.VerticalAlignment == 0)
					alignment |= android.view.Gravity.TOP;
				else if(Info.VerticalAlignment == 1)
					alignment |=  android.view.Gravity.CENTER_VERTICAL;
				else
					alignment |=  android.view.Gravity.BOTTOM;
			}else{
				alignment |= android.view.Gravity.CENTER_VERTICAL;
			}
			setGravity(alignment);
			
			setImeOptions(getImeOptions()|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			
			// Content type 2 starts a scan on a plain tap with the same mode arguments (2, 3) as
			// the Auto Detect menu item; types 3 and 5, and type 6 with isHideText, are masked as
			// passwords.
			if(Info.ContentType == 2){
				setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						try{
							if(isEnable){
								FormScreen.SelectedView = FormTextBox.this;
								barcodeScanListener.startScan(FormTextBox.this, 2, 3);
							}
								
							
						}catch(Exception e){
							showMessage("<#1>Scanner application not found.");
						}
					}
				  });
			}else if(Info.ContentType == 3 || Info.ContentType == 5 || (Info.ContentType == 6 && Info.isHideText)){
				setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			
			setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					// Macros run only when a listener is attached and the field is enabled; the
					// conditional script runs only when focus is lost.
					if (macroEventListener != null && isEnable) {
						if (!hasFocus) {
							
							// On lost focus event
							if (Info.LostFocusMacro != null)
								macroEventListener.executeMacro(Info.LostFocusMacro);
						} else {
							// on got focus event
							if (Info.GotFocusMacro != null)
								macroEventListener.executeMacro(Info.GotFocusMacro);
						}
					}
					if (conditionallistener != null && !hasFocus && isEnable) {
						conditionallistener.executeScript(Info.ConditionalScript);
					}
				}
			});
			addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
					// Fires on every edit, including programmatic setText calls, and reports the
					// full current text with the field's Index and ControlID.
					if (formulalistener != null)
						formulalistener.valueChanged(FormTextBox.this.getText().toString(), Info.Index,
								Info.ControlID);
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
			});
			if(Info.isLFieldMapped){

				// An empty display column falls back to the key column, and that case is what
				// turns on lookupMode.
				if(Info.LVColumn==null || Info.LVColumn.length()<=0)
					Info.LVColumn=Info.LColumn;
				lookupMode = false;
				if(Info.LVColumn.equals(Info.LColumn))
					lookupMode = true;
				
				// A threshold of 0, together with enoughToFilter always returning true, lets the
				// dropdown filter even when the field is empty.
				setThreshold(0);			
			
				setOnTouchListener(new OnTouchListener(){

					public boolean onTouch(View v, MotionEvent event) {
						try{
							// Each touch refilters on the current text; returning false lets the
							// touch go on to normal handling.
							performFiltering(getText().toString(), 0);
						}catch(Exception e){
							logHandler.getInstance().appendLogEntry("<FTB.oTCH> "+e.toString());
						}
						return false;
					}
				});
				// getAdapter is overridden to build a fresh adapter and item-click listener on
				// each call.
				setAdapter(getAdapter());
			}
		}catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<CTR_TXT> " + e.toString());
		}
	}
	
	public void setText(String text){
		// Content type 10 parses the value with TimeStamp, and Arg_Short_1 picks the date, time or
		// date-time format; any other Arg_Short_1 leaves the displayed text unchanged.
		if(Info.ContentType==10){
			TimeStamp currentDate = new TimeStamp("");
			currentDate.setDateWithClear(text);
			switch(Info.Arg_Short_1){
				case 1:	
					 super.setText(currentDate.getDateStringByPreference());
					break;
				case 2:
					super.setText(currentDate.getTimeStringByPreference());
					break;
				case 3:
					super.setText(currentDate.getDateTimeStringByPreference());
					break;
			}
		}else{
			// The finally block still shows the value if trimming throws, but untrimmed, and the
			// exception then propagates. Arg_Int_1 outside 1 to 3 shows the text as given.
			try{
				switch(Info.Arg_Int_1){
					case 1:	
						text = TrimUtils.trimLeft(text);
						break;
					case 2:
						text = TrimUtils.trimRight(text);
						break;
					case 3:
						 text = TrimUtils.trim(text);
						break;
				}
			}finally{
				super.setText(text);
			}
		}
	}
	
	public String getTextString(){
		String strData;
		try{
			// Applies the same Arg_Int_1 trim mode on read that setText applies on write; any
			// other mode, or an exception (which is logged), returns the raw text.
			switch(Info.Arg_Int_1){
				case 1:	
					strData = super.getText().toString();
					return TrimUtils.trimLeft(strData);
				case 2:
					strData = super.getText().toString();
					 return TrimUtils.trimRight(strData);
				case 3:
					strData = super.getText().toString();
					 return TrimUtils.trim(strData);
			}
		}catch(Exception e){
			logHandler.getInstance().appendLogEntry("<FC.TXT.gTxt>"+e.toString());
		}
		return super.getText().toString();	
	}
	public void showErrorMessage(int errorType){
		String str;
		// Type 0 reports an empty field by ControlID, and any other type reports an invalid value
		// by DataColumn. Focus is requested so the error popup is shown.
		if(errorType == 0){
			str = String.valueOf(Info.ControlID)+ " field should not be empty";
			
		}else{
			str = Info.DataColumn + " is not valid";
		}
		setError(str);
		requestFocus();
	}

	// Doubles single quotes so the value can be placed inside a quoted SQL literal
	private static String escapeSqlLiteral(String value) {
		// Null passes through unchanged; for example O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Looks up the row whose key column matches data. On a match it shows the fourth column and
	 * returns the still-open cursor, which the caller then owns; with no match the cursor is
	 * closed and null is returned; a null cursor clears the text.
	 */
	public ReportLookuMappingParam handleReportLookup(String data) {

		try {
			String Query = Info.LQuery + " FROM [" + Info.LProfile + "] WHERE [" + Info.LColumn + "] = '" + escapeSqlLiteral(data) + "' COLLATE NOCASE";
			Cursor autoCompleteCursor = DatabaseHandler.getInstance().rawQuery(Query, Info.LProfileDest);
			if (autoCompleteCursor != null) {
				autoCompleteCursor.moveToFirst();
				if (autoCompleteCursor.getCount() > 0) {
					int nVal = 4;
					setText(autoCompleteCursor.getString(3));
					return new ReportLookuMappingParam(autoCompleteCursor, Info.LTargetControl, nVal);
				}
				autoCompleteCursor.close();
				
			}else{
				setText("");
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<FTB.hndlLookupReport>" + e.toString());
		}
		return null;
	}
	public boolean isValueChangeListenerAttached(){
		return formulalistener != null;
	}
	
	/**
	 * Required by ControlListener; messages are ignored.
	 */
	@Override
	public void Message(byte msg) {
		
		
	}
	public void setMacroEventListener(MacroEventListener listener){
		macroEventListener = listener;
	}
	public void setSearchTextListener(SearchTextListener searchTextListener){
		this.searchTextListener = searchTextListener;
	}
	
	public void setConditionalListener(ConditionalScriptExecuter conditionallistener) {
		this.conditionallistener = conditionallistener;
	
	}

	/**
	 * Drops the listener and adapter references so a torn-down form is not kept alive through this
	 * control; the barcode listener is left set.
	 */
	public void cleanUp() {
		formulalistener = null;
		conditionallistener = null;
		macroEventListener = null;
		searchTextListener = null;
		listAdapter = null;
		
	}

	/**
	 * Replaces all existing input filters with a single length filter. On a lookup-mapped field, a
	 * length of 0 or less leaves the filters as they are.
	 */
	public void setMaxLength(int maxLength){
		try{
				if(maxLength > 0 || !Info.isLFieldMapped){
					InputFilter[] FilterArray = new InputFilter[1];
					FilterArray[0] = new InputFilter.LengthFilter(maxLength);
					setFilters(FilterArray);
				}
		}catch(Exception e){}
	}

	@Override
	public boolean enoughToFilter() {
		// Overrides the character-count check so filtering runs for any typed length, including
		// none.
		return true;
	}

	public void clearControlData(String data) {
		try{
			setText(data);
		}catch(Exception e){
			logHandler.getInstance().appendLogEntry("<FTB.SD>"+e.toString());
		}
	}


	/**
	 * Validates typed text against the lookup outside navigation mode, using only rows whose
	 * recordStatus is neither -6 nor 3. Empty text first clears the target controls. Exceptions
	 * are swallowed without logging.
	 */
	public void maplookupNonNavigationMode() {
		try{
			if(Info.isLFieldMapped){
				
				String Query = "";
				String data = getText().toString();
				if(data != null && data.length()>0){
					Query = Info.LQuery + " FROM [" + Info.LProfile + "] WHERE ["+Info.LColumn+"] = '"+escapeSqlLiteral(data)+"' AND (recordStatus != '-6' AND recordStatus != '3' ) COLLATE NOCASE";
				}else{
					//if text is empty, clear the lookup target controls
					searchTextListener.mapLookupData(Info.LTargetControl);
				}
				Cursor autoCompleteCursor = DatabaseHandler.getInstance().rawQuery(Query,Info.LProfileDest);
				int nVal = 3;
				if(autoCompleteCursor!=null)
				{
					autoCompleteCursor.moveToFirst();
					if(autoCompleteCursor.getCount()>0)
					{
						// For version above 8 the shown text becomes the fourth column and the
						// mapping count passed is 4; older versions keep the typed text and pass
						// 3. The matched cursor goes to the listener at row 0 and is not closed
						// here.
						if(Info.version > 8){
							nVal = 4;
							setText(autoCompleteCursor.getString(3));
						}else
							setText(data);
						searchTextListener.mapLookupData(autoCompleteCursor,Info.LTargetControl,0,nVal);
					}else{
						autoCompleteCursor.close();
					}
				}
			}
		}catch(Exception e){
		}
	}
	
	
	@Override
	public SimpleCursorAdapter getAdapter(){
		
		try{
			
			// Each row shows the display column; the conversion column (3 for version above 8,
			// else 2) is the value placed in the field when a suggestion is chosen.
			String[] from = new String[]{Info.LVColumn};
			int[] to = new int[]{ android.R.id.text1};
			listAdapter = new SimpleCursorAdapter(ctx, android.R.layout.simple_list_item_1, null, from, to);
			if(Info.version > 8)
				listAdapter.setStringConversionColumn(3);
			else
				listAdapter.setStringConversionColumn(2);
			listAdapter.setFilterQueryProvider(new FilterQueryProvider(){

				public Cursor runQuery(CharSequence constraint) {
					
					try{
						
						// No suggestions are offered in navigation mode. The query uses the
						// widget's current text rather than the constraint. For example, text "ab"
						// matches display values containing "ab" in any case; empty text returns
						// all rows that are not excluded.
						if(!isNavigationMode()){
							String Query = "";
							String RecordText = FormTextBox.this.getText().toString();
							
							if(RecordText.length() == 0){
								Query = Info.LQuery + " FROM [" + Info.LProfile + "] WHERE recordStatus != '-6' AND recordStatus != '3' ";
							}else{					
								Query = Info.LQuery + " FROM [" + Info.LProfile + "] WHERE ["+Info.LVColumn+"] LIKE '%"+escapeSqlLiteral(RecordText)+"%' AND (recordStatus != '-6' AND recordStatus != '3') COLLATE NOCASE";
							}
							return DatabaseHandler.getInstance().rawQuery(Query,Info.LProfileDest);
						}else{
							return null;
						}	
						
					}catch(Exception e){
						logHandler.getInstance().appendLogEntry("<FTB.RQ>"+e.toString());
					}
					return null;
				}
			});
			setOnItemClickListener(new AdapterView.OnItemClickListener() {

				
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					// The clicked position arg2 selects the row in the adapter's current cursor,
					// which the listener maps to the target controls with a count of 3, or 4 for
					// version above 8.
					pos = 0;
					int nVal= 3;
					if(Info.version > 8)
						nVal = 4;
					searchTextListener.mapLookupData(listAdapter.getCursor(),Info.LTargetControl,arg2,nVal);
				}
			  });
			return listAdapter;
		}catch(Exception e){
			logHandler.getInstance().appendLogEntry("<FTB.GA>"+e.toString());
		}
		return null;
	}

	/**
	 * Converts a value between its key and display forms using getViewValue. In navigation mode,
	 * data goes through getViewValue unless lookupMode is set; otherwise lookupMode returns the
	 * trimmed shown text, and a null result from getViewValue also falls back to it. An exception
	 * gives an empty string.
	 */
	public String getData(String data) {
		try{
			if(Info.isLFieldMapped){
				if(isNavigationMode()){
					pos = 0;
					if(!lookupMode)
						data = DBProfileHandler.getViewValue(Info.LProfile, Info.LVColumn,data, Info.LColumn,Info.LProfileDest,pos);
						
				}else{
					if(lookupMode){
						//shown text is already the lookup value
						data = getTextString().toString();
					}else{
						String str = DBProfileHandler.getViewValue(Info.LProfile, Info.LVColumn,data, Info.LColumn,Info.LProfileDest,pos);
						if(str==null)
							str = getTextString().toString();
						pos=0;
						data = str;
					}
				}
			}
		}catch(Exception e){
			logHandler.getInstance().appendLogEntry("<FTB.GD>"+e.toString());
			data = "";
		}
		return data;
	}
	
	private boolean isLookupMode(){
		// Both a search listener and a lookup mapping are required.
		if(searchTextListener!=null){
			if(Info.isLFieldMapped) return true;
		}
		return false;
	}
	private boolean isNavigationMode(){
		// Dereferences searchTextListener, so callers must have set it; navigation means listener
		// mode 1 on a field with an Index other than -1.
		return searchTextListener.getMode()==1 && Info.Index!=-1;
	}

	public void setData(String data) {
		
		try{
			// In navigation mode the stored key is translated to its display value. A match is
			// shown, its cursor is handed to the listener, and the method returns. No match closes
			// the cursor and clears the targets.
			if(isLookupMode()){
					if(isNavigationMode()){
					//select the LVColumn value selecting by LColumn and data
					String Query = Info.LQuery + " FROM [" + Info.LProfile + "] WHERE ["+Info.LColumn+"] = '"	+ escapeSqlLiteral(data) + "' AND(recordStatus != '-6' AND recordStatus != '3' ) COLLATE NOCASE";
					Cursor autoCompleteCursor = DatabaseHandler.getInstance().rawQuery(Query,Info.LProfileDest);
					int nVal = 3;
					if(autoCompleteCursor!=null)
					{
						autoCompleteCursor.moveToFirst();
						if(autoCompleteCursor.getCount()>0)
						{
							if(Info.version > 8){
								nVal = 4;
								setText(autoCompleteCursor.getString(3));
							}else
								setText(data);
							searchTextListener.mapLookupDataAtNavigation(autoCompleteCursor,Info.LTargetControl,nVal);
							return;
						}else{
							autoCompleteCursor.close();
							searchTextListener.setEmptyLookupAtNavigation(Info.LTargetControl);
						}
					}
					// Reached when there is no match or no cursor. For version above 8 with
					// separate display and key columns the field is cleared, since the raw key is
					// not a display value; otherwise the raw data is shown. A lookup field outside
					// navigation mode is left unchanged.
					if(Info.version > 8 && !lookupMode)
						 setText("");
					else{
						 setText(data);
					}
					}
				
			}else{
					setText(data);
			}
			
			
		}catch(Exception e){
			logHandler.getInstance().appendLogEntry("<FTB.SD>"+e.toString());
		}
		
	}
	
	public void showMessage(String msg){
		// Shows a simple one-button dialog with the app name and icon.
		new AlertDialog.Builder(getContext()).setTitle(CellicaDatabase.app_name).setIcon(R.drawable.wdbvpo)
		   .setMessage(msg)
	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	               dialog.dismiss();
	           }
	     }).show();
	}
	
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		
		super.onCreateContextMenu(menu);
		ContextMenu menu1 = menu.setHeaderIcon(R.drawable.ic_dialog_menu_generic);
		
		// Copy is omitted for content types 3 and 5.
		if(Info.ContentType != 3 && Info.ContentType != 5){
			MenuItem copy = menu1.add("Copy");
			copy.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
	
				public boolean onMenuItemClick(MenuItem item) {
					
					if(item.getTitle().equals("Copy")){
						String body = FormTextBox.this.getText().toString();
						if(body!=null){
							ClipboardManager cm = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
							cm.setText(body);				
						}
						return true;					
					}
					return false;
				}
			});
		}
			// The read-only map item is offered even on disabled fields; every item after this
			// requires the field to be enabled.
			if(InputTypeValidation != InputType.TYPE_CLASS_PHONE){
				final MenuItem showOnMap = menu1.add("Show on map");
				showOnMap.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						MapHandler.requestOpenMap(ctx, FormTextBox.this,MapHandler.READ_ONLY);
						return true;
					}
				});
			}
		if(isEnable){
			MenuItem tmi = menu1.add("Clear");
			tmi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
	
				public boolean onMenuItemClick(MenuItem item) {
					
					if(item.getTitle().equals("Clear")){
						FormTextBox.this.setText("");
						return true;					
					}
					return false;
				}
			});
			ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if(cm.hasText()){
				MenuItem copy = menu1.add("Paste");
				copy.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
		
					public boolean onMenuItemClick(MenuItem item) {
						
						if(item.getTitle().equals("Paste")){
							try{
								
								ClipboardManager cm = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
								String textToInsert = cm.getText().toString();
								
								int start = getSelectionStart();
								int end = getSelectionEnd();
								// min and max keep the range ordered when a selection was made
								// backwards, so start can be greater than end; with no selection,
								// both are the cursor position and the text is inserted there.
								getText().replace(Math.min(start, end), Math.max(start, end),textToInsert, 0, textToInsert.length());
							}catch(Exception e){}
						}
						return true;
						
					}
					
				});
			}
			// The second startScan argument is 2 for every item; the third picks the mode, with QR
			// as 1, product as 2 and auto detect as 3.
			SubMenu scanbarcode = menu1.addSubMenu("Scan Barcode");
			MenuItem scanqr = scanbarcode.add("Scan QR Code");
			scanqr.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

				public boolean onMenuItemClick(MenuItem item) {
					
					try{
						FormScreen.SelectedView = FormTextBox.this;
						barcodeScanListener.startScan(FormTextBox.this, 2, 1);
					}catch(Exception e){
						showMessage("Scanner application not found.");
					}
					return true;				
				}
			});
			MenuItem barcode = scanbarcode.add("Scan Product");
			barcode.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
				public boolean onMenuItemClick(MenuItem item) {
					
					try{
						FormScreen.SelectedView = FormTextBox.this;
						barcodeScanListener.startScan(FormTextBox.this, 2, 2);
					}catch(Exception e){
						showMessage("Scanner application not found.");
					}
					return true;				
				}
			});
			MenuItem anything = scanbarcode.add("Auto Detect");
			anything.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
				public boolean onMenuItemClick(MenuItem item) {
					try{
						FormScreen.SelectedView = FormTextBox.this;
						barcodeScanListener.startScan(FormTextBox.this, 2, 3);
					}catch(Exception e){
						showMessage("Scanner application not found.");
					}
					return true;
				}
			});
			if(InputTypeValidation != InputType.TYPE_CLASS_PHONE){
				MenuItem getLoc = menu1.add("Get location from map");
				getLoc.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						MapHandler.requestOpenMap(ctx, FormTextBox.this,MapHandler.EDITABLE);
						return true;
					}
				});
			}
		}
		
	}
	
	/**
	 * Restores style and the original AllowNull value, and the default text only when withData is
	 * true. Mode 1 leaves the enabled state untouched; any other mode applies isReadOnly.
	 */
	public void Reset(boolean withData, int Mode) {
		
		this.setTextColor(Info.TextColor);
		this.setTextSize(Info.FontSize);
		this.setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
		Info.AllowNull = Info.OCAllowNull;
		if (withData) {
			setText(Info.DefaultValue);
		}
		if (Info.isVisible)
			setVisibility(View.VISIBLE);
		else
			setVisibility(View.INVISIBLE);
		if(Mode != 1){
			if (Info.isReadOnly)
				setEnabled(false);
			else
				setEnabled(true);
		}
		
	}
	
	/**
	 * Mode 2 shows the default value and any other mode shows Data; as in the other overload, mode
	 * 1 keeps the current enabled state.
	 */
	public void Reset(int Mode, String Data) {
		//Reset TextColor size and font face type 
		this.setTextColor(Info.TextColor);
		this.setTextSize(Info.FontSize);
		this.setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
		Info.AllowNull = Info.OCAllowNull;
		
		//Reset Text with data as per screen mode
		if(Mode == 2)
			setText(Info.DefaultValue);
		else
			setText(Data);	
		
		//Reset Visibility
		if(Info.isVisible)
			setVisibility(View.VISIBLE);
		else
			setVisibility(View.INVISIBLE);
		
		//Reset Control Status
		if(Mode != 1){
			if(Info.isReadOnly)
				setEnabled(false);
			else
				setEnabled(true);
		}
	}
	public void setValueChangeListener(ValueChangeListener listener) {
		formulalistener = listener;
	}
	
	//Keyboard options common for all edittext
	
	
	@Override
	public void setEnabled(boolean enabled){
		
		// Enabled unmasked fields merge InputTypeValidation into the input type, while disabled
		// ones drop it. Masked types keep the password variation in both states. Toggling
		// focusability stops a disabled field from taking focus or showing the keyboard.
		isEnable = enabled;
		
		if(enabled){
			if(Info.ContentType == 3 || Info.ContentType == 5 || (Info.ContentType == 6 && Info.isHideText)){
				setTransformationMethod(PasswordTransformationMethod.getInstance());
				setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			}else{
				setInputType(InputTypeValidation|InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			}
			setFocusable(true);
			setFocusableInTouchMode(true);
		}else{
			if(Info.ContentType == 3 || Info.ContentType == 5 || (Info.ContentType == 6 && Info.isHideText)){
				setTransformationMethod(PasswordTransformationMethod.getInstance());
				setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			}else{
				setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			}
			setFocusable(false);
			setFocusableInTouchMode(false);
		}
	}
	
}
