/*
 * An auto-complete text field for a form. When the field is lookup-mapped, it fills its drop-down
 * from a lookup table and passes the matched row to target controls through a SearchTextListener.
 * The constructor styles the control from the FormulaInfo and sends focus changes to the macro and
 * conditional-script listeners. It sends every text edit to the ValueChangeListener, and only for
 * lookup-mapped fields installs the touch filter and cursor adapter. Lookup queries append a
 * FROM/WHERE clause on Info.LProfile to Info.LQuery and run through DatabaseHandler against
 * Info.LProfileDest. Info.version above 8 makes column 3 of a matched row the shown text and
 * raises the nVal passed on from 3 to 4.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.database.Cursor;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.FormulaInfo;

class FormFormula extends AutoCompleteTextView{

	private SearchTextListener searchTextListener;
	private SimpleCursorAdapter listAdapter;
	/**
	 * Index of the matched row, passed to DBProfileHandler.getViewValue; this file only ever sets
	 * it to 0, after each read and on each item click.
	 */
	private int pos;
	/**
	 * Backs the isEnabled override and is written by setEnabled; focus macros and the conditional
	 * script run only while it is true.
	 */
	public boolean isEnable = true;
	private Context ctx;
	private ConditionalScriptExecuter conditionallistener;
	private ValueChangeListener formulalistener;
	private MacroEventListener macroEventListener;
	public FormulaInfo Info = null;
	public int tabID;
	public int InputTypeValidation;
	/**
	 * True when the view column and key column are the same, so getData in navigation mode returns
	 * the shown text without a second lookup.
	 */
	private boolean lookupMode;
	
	FormFormula(Context ctx, FormulaInfo _Info,int TabID)
	{
		super(ctx);
		try 
		{

		  this.ctx=ctx;
		  Info=_Info;
		  tabID=TabID;
          setSingleLine(true);
          setTextColor(Info.TextColor);
          setTextSize(Info.FontSize);
          setGravity(_Info.getTextAlignment(_Info.version));
    	  if(!Info.isVisible)
		    	setVisibility(View.INVISIBLE);

          setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
          // Returning false leaves the editor action to the default handling.
          setOnEditorActionListener(new OnEditorActionListener() 
          {
        	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
        	    {
        	    	return false;
         
        	    }
          });
    
         setImeOptions(getImeOptions()|EditorInfo.IME_FLAG_NO_EXTRACT_UI);// no full-screen extract UI in landscape mode
        	  
          // Gaining focus runs GotFocusMacro; losing it runs LostFocusMacro and then the
          // conditional script; nothing runs while the control is disabled.
          setOnFocusChangeListener( new OnFocusChangeListener()
		  {
			public void onFocusChange(View v, boolean hasFocus) 
		    {
				if(macroEventListener != null && FormFormula.this.isEnabled())
				{
					if(hasFocus)
					{
						if(Info.GotFocusMacro!=null)
			      		macroEventListener.executeMacro(Info.GotFocusMacro);	
					}
					else
					{
						if(Info.LostFocusMacro!=null)
			      		macroEventListener.executeMacro(Info.LostFocusMacro);
					}
				}
				 if(conditionallistener!=null && hasFocus==false && FormFormula.this.isEnabled())
				 {
					 conditionallistener.executeScript(Info.ConditionalScript);
				 }
		    }
		  });
                  
          this.addTextChangedListener(new TextWatcher(){

              public void onTextChanged(CharSequence s, int start, int before,int count) 
              {
              
              }
              
              public void beforeTextChanged(CharSequence s, int start, int count,int after) {
              }
              
              // Fires for programmatic setText as well as typing, reporting the whole text with
              // Info.Index and ControlID.
              public void afterTextChanged(Editable s) 
              {
      		    if(formulalistener!=null)
		    	{
		    		formulalistener.valueChanged(getText().toString(),FormFormula.this.Info.Index,FormFormula.this.Info.ControlID);
		    	}
              }
          });
          // Fields with no lookup mapping stop here and get no adapter, threshold or touch filter.
          if(!_Info.isLFieldMapped)
        	  return;
        // An empty view column falls back to the key column, e.g. LColumn "Code" with LVColumn ""
        // gives "Code" for both, which also turns lookupMode on below.
        if(Info.LVColumn==null || Info.LVColumn.length()<=0)
        	Info.LVColumn = Info.LColumn;
        lookupMode = false;
        if(Info.LVColumn.equals(Info.LColumn))
        	lookupMode = true;
      	// show the drop-down list items when the control is touched
      	setThreshold(0);
      	// Touching re-filters with the current text so the list opens even when it is empty;
      	// returning false lets the touch reach normal handling.
      	setOnTouchListener(new OnTouchListener() 
      	{
          	public boolean onTouch(View v, MotionEvent event) 
          	{
          		try 
          		{
	                FormFormula.this.performFiltering(FormFormula.this.getText().toString(), 0);
          		}
          		catch(Exception e)
          		{
          			logHandler.getInstance().appendLogEntry("<FF.oTCH> "+e.toString());
          		}
 
              	return false;
          	}
    	  });
          // getAdapter builds a new adapter and item-click listener on every call, so calling it
          // again replaces listAdapter rather than reading it.
          setAdapter(getAdapter());  
	    	
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<CTR_MUL> "+e.toString());
		}
	}
	
	/**
	 * The object must implement both SearchTextListener and MacroEventListener, or a cast throws.
	 */
	public void setGlobalListener(Object objListener)
	{
		searchTextListener=(SearchTextListener)objListener;
		macroEventListener=(MacroEventListener)objListener;
	}
	public void showErrorMessage(int errorType)
	{	  
		String message;
		// Type 0 reports an empty field by ControlID; any other value reports an invalid value by
		// DataColumn.
		if(errorType == 0)
			message = Info.ControlID+" field should not be empty";
		else
			message = Info.DataColumn + " is not valid";
		setError(message);
	  	requestFocus();
	}
	/**
	 * Setting text also clears any error shown by showErrorMessage.
	 */
	public void setText(String text)
	{
		super.setText(text);
		setError(null);
	}
	
	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeQuotes(String value)
	{
		if(value == null)
			return null;
		return value.replace("'", "''");
	}
	
	/**
	 * Looks up the exact key, ignoring case. On a hit it shows column 3 and returns the still-open
	 * cursor with nVal 4 for the caller to consume. On no rows it closes the cursor and returns
	 * null, and a null cursor clears the text.
	 */
	public ReportLookuMappingParam handleReportLookup(String data)
	{
		try 
		{
			// Single quotes are doubled, e.g. data O'Neil becomes WHERE [col] = 'O''Neil' COLLATE
			// NOCASE.
			String Query = Info.LQuery +" FROM ["+ Info.LProfile +"] WHERE ["+ Info.LColumn +  "] = '" + escapeQuotes(data) + "' COLLATE NOCASE";
			Cursor autoCompleteCursor = DatabaseHandler.getInstance().rawQuery(Query, Info.LProfileDest);
		
			if(autoCompleteCursor!=null)
			{
				autoCompleteCursor.moveToFirst(); 
				if(autoCompleteCursor.getCount() > 0)
				{
					int nVal = 4;
					setText(autoCompleteCursor.getString(3));
					return new ReportLookuMappingParam(autoCompleteCursor,Info.LTargetControl,nVal);
				}
				else
					autoCompleteCursor.close();
			}
			else
			{
				setText("");
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FF.hndlLookupReport>"+e.toString());
		}
		return null;
	}
	
	  /**
	   * Info is nulled here, so this has to be the last call; methods that read Info afterwards
	   * meet a null reference.
	   */
	  public void cleanUp()
	  {
		  formulalistener=null;
		  conditionallistener=null;
		  macroEventListener=null;
		  Info=null;
		  searchTextListener=null;
		  listAdapter=null;
	  }
	  
      public void setSearchTextListener(SearchTextListener searchTextListener)
      {
    	  this.searchTextListener=searchTextListener;
      }

      @Override
      public boolean isEnabled()
      {
    	return isEnable;
      }
      public boolean isValueChangeListenerAttached()
      {
    	  return formulalistener!=null;
      }
      /**
       * Always true, so with threshold 0 an empty box still runs the filter and lists every row.
       */
      @Override
      public boolean enoughToFilter()
      {
    	  return true;
      }
      
      /**
       * With version above 8, column 3 of the matched row becomes the text and nVal is 4.
       * Otherwise the raw data is shown and nVal is 3. Without a searchTextListener the matched
       * row is not mapped.
       */
      public void clearControlData( String data)
      {
		// When a listener exists, the open cursor goes to mapLookupData with row 0 and is not
		// closed here; otherwise it is closed once the text is set.
		try 
		{
			if(Info.isLFieldMapped)
			{
				String Query =  Info.LQuery +" FROM ["+ Info.LProfile +"] WHERE ["+ Info.LColumn +  "] = '" + escapeQuotes(data) + "' COLLATE NOCASE";
				
				Cursor autoCompleteCursor = DatabaseHandler.getInstance().rawQuery(Query, Info.LProfileDest);
					
				if(autoCompleteCursor!=null)
				{
					autoCompleteCursor.moveToFirst(); 
					if(autoCompleteCursor.getCount() > 0)
					{
						int nVal = 3;
						if(Info.version > 8)
						{
							nVal = 4;
							setText(autoCompleteCursor.getString(3));
						}
						else
							setText(data);
						if(searchTextListener != null)
							searchTextListener.mapLookupData(autoCompleteCursor, Info.LTargetControl, 0,nVal);
						else
							autoCompleteCursor.close();
					}
					else
						autoCompleteCursor.close();
				}
			}
			else
			{
				setText(data);
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FTB.SD>"+e.toString());
		}
      }
      /**
       * Requires searchTextListener; without one this throws, which the callers' catch blocks turn
       * into an empty value or a null cursor.
       */
      private boolean isNavigationMode()
      {
    	  int mode = searchTextListener.getMode();
    	  // mode 1 is navigation mode
    	  if(mode == 1 && Info.Index != -1)
    		  return true;
    	  return false;
      }
      
      /**
       * The adapter starts with no cursor and shows the view column in text1; runQuery supplies
       * cursors as the user filters.
       */
      @Override
      public SimpleCursorAdapter getAdapter()
      {
    	  try 
    	  {
	    	  String[] from = { Info.LVColumn};
		      int[] to = { android.R.id.text1 };
	
		      
		      listAdapter = new SimpleCursorAdapter(ctx,android.R.layout.simple_list_item_1, null, from, to);
		      
		      // The conversion column sets which column of a chosen row is written into the box: 2
		      // up to version 8, 3 above.
		      int viewColNo = 2;
		      if(Info.version > 8)
		    	  viewColNo = 3;
		      listAdapter.setStringConversionColumn(viewColNo);
	
		 	  listAdapter.setFilterQueryProvider(new FilterQueryProvider() 
		 	  {
		 		// Filters on the control's current text rather than the constraint. Empty text
		 		// lists all rows; text "ab" gives LIKE 'ab%'. Navigation mode returns null, so no
		 		// suggestions appear.
		 		public Cursor runQuery(CharSequence constraint) 
				{
		 			Cursor myCursor = null;
		 			try 
		 			{
		 				if(!isNavigationMode())
		 				{
		 					String RecordText = FormFormula.this.getText().toString();
		 					String Query;
		 					if (RecordText.length()==0)
		 						Query = Info.LQuery +" FROM ["+ Info.LProfile +"]";
		 					else
		 						Query = Info.LQuery +" FROM ["+ Info.LProfile +"] WHERE ["+ Info.LVColumn +  "] LIKE '" + escapeQuotes(RecordText)+ "%' COLLATE NOCASE";

		 						myCursor= DatabaseHandler.getInstance().rawQuery(Query, Info.LProfileDest);

		 				}
		 			}
		 			catch(Exception e)
		 			{
		 				logHandler.getInstance().appendLogEntry("<FTB.RQ>"+e.toString());
		 				myCursor = null;
		 			}
		 			return myCursor;
				}
	
		 	  	});
		 	  // on selecting an item, map the lookup data to the target controls
		 	  setOnItemClickListener(new AdapterView.OnItemClickListener() 
		 	  {
				// Maps the clicked row (arg2 is its position in the adapter's cursor) with nVal 3,
				// or 4 above version 8; searchTextListener must be set.
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3)
				{
					pos = 0;
					int nVal = 3;
					if(Info.version > 8)
						nVal = 4;
					searchTextListener.mapLookupData(listAdapter.getCursor(), Info.LTargetControl, arg2,nVal);
				}
			});
			return listAdapter;
		    } 
			catch (Exception e) 
			{
				logHandler.getInstance().appendLogEntry("<FTB.GA>"+e.toString());
				return null;
		    }
      }
      
      /**
       * For mapped fields, sends the shown text, view and key columns and pos to
       * DBProfileHandler.getViewValue. Outside navigation mode a null result falls back to the raw
       * text. In navigation mode with lookupMode the text is returned unchanged. Any exception
       * yields "".
       */
      public String getData()
      {
    	  String value = "";
    	  try {
			if(Info.isLFieldMapped)
			  {
				if(isNavigationMode())
				{
					pos = 0;
					if(lookupMode)
						value = getText().toString();
					else
						value = DBProfileHandler.getViewValue(Info.LProfile,Info.LVColumn,getText().toString(), Info.LColumn,Info.LProfileDest,pos);
				}
				else
				{
					value = DBProfileHandler.getViewValue(Info.LProfile,Info.LVColumn,getText().toString(), Info.LColumn,Info.LProfileDest,pos);
					if(value == null)
						value = getText().toString();
					pos=0;
					
				}
			  }
			else
			  {
				value = getText().toString();
			  }
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<FF.GD>"+e.toString());
			value = "";
		}
        return value;
      }
      
      /**
       * Only a mapped field with a listener in navigation mode runs a lookup. A hit sets the text
       * and hands the open cursor to mapLookupDataAtNavigation. No rows clears the targets and
       * closes the cursor. A mapped field with a listener outside navigation mode keeps its
       * current text.
       */
      public void setData(String data)
      {
		try 
		{
			if(searchTextListener != null && Info.isLFieldMapped)
			{
				if(isNavigationMode())
				{
					String Query = Info.LQuery+" FROM ["+Info.LProfile +"] WHERE [" + Info.LColumn + "] = '" + escapeQuotes(data) + "' COLLATE NOCASE";
					Cursor autoCompleteCursor = DatabaseHandler.getInstance().rawQuery(Query, Info.LProfileDest);
					
					if(autoCompleteCursor!=null)
					{
						autoCompleteCursor.moveToFirst(); 
						if(autoCompleteCursor.getCount() > 0)
						{
							int nVal = 3;
		    	    		if(Info.version > 8)
		    	    		{
		    	    			nVal = 4;
		    	    			setText(autoCompleteCursor.getString(3));
		    	    		}
							else
								setText(data);
							searchTextListener.mapLookupDataAtNavigation(autoCompleteCursor,Info.LTargetControl,nVal);
							return;
						}
						else
						{
							searchTextListener.setEmptyLookupAtNavigation(Info.LTargetControl);
							autoCompleteCursor.close();
						}
					}
					
	    	    	// Reached on no rows or a null cursor: clears the box above version 8,
	    	    	// otherwise shows the raw data.
	    	    	if(Info.version > 8)
	    	    		setText("");
					else
						setText(data);
				}
			}
			else
			{
				setText(data);
			}
    	}
    catch(Exception e)
    {
    		logHandler.getInstance().appendLogEntry("<FF.SD>"+e.toString());
    }
      }
      /**
       * Copy is always offered; Paste only while enabled and the clipboard holds text.
       */
      @Override
      protected void onCreateContextMenu(ContextMenu contextmenu) 
      {
			super.onCreateContextMenu(contextmenu);
		    contextmenu.setHeaderIcon(R.drawable.ic_dialog_menu_generic).setHeaderTitle("Select action");

			MenuItem menuItem = contextmenu.add("Copy");
	
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
	 	    {
				public boolean onMenuItemClick(MenuItem item) 
				{
					boolean handled = false;
			      
					if (item.getTitle().equals("Copy"))
			      	{
						String body = FormFormula.this.getText().toString();
						if(body != null) 
						{  
					        // perform actual copy  
					        ClipboardManager cm=(ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);  
					        cm.setText(body);  
					    }
						handled = true;
					}
				  
				  	return handled;
				}
			});
			
			if(isEnabled())
			{
				ClipboardManager cm=(ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE); // offer paste only when the clipboard has text
				if(cm.hasText()) 
				{
				    menuItem = contextmenu.add("Paste");
				    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() 
					{
					   public boolean onMenuItemClick(MenuItem item) 
					   {
						  if (item.getTitle().equals("Paste")) 
						  {
							   try 
							   {
							   	// perform actual paste operation  
							    ClipboardManager cm=(ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);  
							    String textToInsert = cm.getText().toString();
							    int start = getSelectionStart();
						        int end = getSelectionEnd();
						        // min/max handle a selection made backwards; with no selection
						        // start equals end, so the text is inserted at the cursor.
						        getText().replace(Math.min(start, end), Math.max(start, end),
						                textToInsert, 0, textToInsert.length());
							}
							catch(Exception e) {}
						}
					return true;
				   }
			  });
			}
	   }
      }
	/**
	 * Restores AllowNull and styling, and clears the text only when withData is set. Mode 1 leaves
	 * the enabled state as it is; other modes re-derive it from isReadOnly.
	 */
	public void Reset(boolean withData,int Mode)
	{
		Info.AllowNull = Info.OCAllowNull;
		if(withData)
			setText("");
		setTextColor(Info.TextColor);
        setTextSize(Info.FontSize);
        setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
        
        if(Info.isVisible)
    		setVisibility(View.VISIBLE);
    	else
    		setVisibility(View.INVISIBLE);
        
        if(Mode!=1)
        {
	        if(Info.isReadOnly)
	    		setEnabled(false);
	    	else
	    		setEnabled(true);
        }
	}
  
    /**
     * Same as the other Reset but always replaces the text with Data.
     */
    public void Reset(int Mode,String Data)
	{
		Info.AllowNull = Info.OCAllowNull;
		setText(Data);
		setTextColor(Info.TextColor);
		setTextSize(Info.FontSize);
		setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
		if(Info.isVisible)
    		setVisibility(View.VISIBLE);
    	else
    		setVisibility(View.INVISIBLE);
		
		if(Mode!=1)
		{
			if(Info.isReadOnly)
				setEnabled(false);
			else
				setEnabled(true);
		}
	}
    
    public String getControlID()
	{
		return Info.ControlID;
	}
    public void setMacroEventListener(MacroEventListener eventListener)
	{
		this.macroEventListener = eventListener;
	}
	public void setValueChangeListener(ValueChangeListener formListener)
	  {
		  formulalistener=formListener;
	  }
	  public void setConditionalListener(ConditionalScriptExecuter listener)
	  {
		  this.conditionallistener=listener;
	  }
    

      public String getDataColumn()
      {
    	  return Info.DataColumn;
      }
    
      public String getFormula()
      {
    	  return Info.Formula;
      }

      
      public boolean isDataColumn()
      {
    	  return Info.isDataColumn;
      }

      /**
       * Does not call super.setEnabled. Enabling sets plain text input and makes the view
       * focusable; disabling only blocks typing with TYPE_NULL and leaves focusability unchanged.
       */
      @Override
      public void setEnabled(boolean enabled)
      {
    	  isEnable = enabled;
    	if(enabled)
	  {
	    	setInputType(InputType.TYPE_CLASS_TEXT);
	    	setFocusable(true); 
	    	setFocusableInTouchMode(true);
	  }
    	else
    	{
    		setInputType(InputType.TYPE_NULL);
    	}
      }

}
