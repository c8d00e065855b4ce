/*
 * Location entry field built on an autocomplete text view. When enabled, touching an empty field
 * fills it from the last known device location, choosing the value by Info.Location_Field, and a
 * click replaces the text with CSSUtilities.getCurrentLocation. When Info.isLFieldMapped is set it
 * also works as a lookup: the adapter filters the lookup profile by prefix, and a picked row,
 * setData or clearControlData hands a cursor to searchTextListener for the target controls.
 * getData maps the shown text back through DBProfileHandler. Focus changes run macros and the
 * conditional script, and every text change, programmatic ones included, reaches the value change
 * listener.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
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

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.LocationInfo;
import com.DB.android.wifi.CellicaLibrary.MapHandler;

class FormLocation extends AutoCompleteTextView
{
/**
 * Applied only by setEnabled(true), so a new value takes effect on the next enable call.
 */
public int InputTypeValidation = 1;//control data type e.g text,number,float etc
/**
 * Row position passed to DBProfileHandler.getViewValue; the shown code only ever assigns 0, so
 * lookups always use the first match.
 */
private int pos;
/**
 * True when the display column and the stored lookup column are the same, so getData in navigation
 * mode can return the text as is.
 */
private boolean lookupMode;
private SearchTextListener searchTextListener;
private ValueChangeListener formulalistener;
private ConditionalScriptExecuter conditionallistener;
private SimpleCursorAdapter listAdapter;
private MacroEventListener macroEventListener;
public LocationInfo Info;
/**
 * Editable state kept apart from View's own enabled flag; isEnabled and setEnabled below read and
 * write only this field.
 */
private boolean isEnable=true;
public int tabID;
private Context ctx;
FormLocation(Context ctx, LocationInfo info,int TabID)
{
	super(ctx);	
	try
	{
		// ctx must be set before setAdapter(getAdapter()) further down, because getAdapter builds
		// the SimpleCursorAdapter with it.
		this.ctx=ctx;
		// Zero is used both as the dropdown threshold and as the filtering key code, so
		// suggestions can appear before any character is typed.
		final int flag=0;
		Info=info;
		tabID=TabID;
		setTextColor(Info.TextColor);
		setTextSize(Info.FontSize);
		setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));				
				setSingleLine(false);
				setGravity(Info.getTextAlignment(Info.version));
		if(!Info.isVisible)
			{
			setVisibility(TextView.INVISIBLE);
			}
		// Returning false leaves the default handling of the keyboard action in place.
		setOnEditorActionListener(new OnEditorActionListener()
		{
				
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) 
				{
					
					return false;
				}
		});
		// Stops the full-screen extract editor from covering the form when the keyboard opens in
		// landscape.
		setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		setOnFocusChangeListener(new OnFocusChangeListener() 
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(macroEventListener != null)
				{
					// Macros run only while the control is editable; with no macro listener set,
					// the focus macros are skipped entirely.
					if(isEnabled())
					{
						if(hasFocus)
						{
							if(Info.GotFocusMacro != null)
							{
								macroEventListener.executeMacro(Info.GotFocusMacro);
							}
						}
						else
						{
							if(Info.LostFocusMacro != null)
							{
								macroEventListener.executeMacro(Info.LostFocusMacro);
							}
						}
					}
				}
				// Runs separately from the macro branch, so the conditional script still runs on
				// focus loss when no macro listener is set.
				if(conditionallistener != null)
				{
					if(!hasFocus)
					{
						if(isEnabled())
						{
							conditionallistener.executeScript(Info.ConditionalScript);
						}
					}
				}
			}
		});
		setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try
				{
					// Unlike the touch handler, this replaces existing text, not just an empty
					// field.
					if(isEnabled())
						setText(CSSUtilities.getCurrentLocation(Info.Location_Field));
				}
				catch(Exception e)
				{
					logHandler.getInstance().appendLogEntry("####"+e.toString());
				}
				
			}
		});
		addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				// setText calls from lookups, resets and location fills all pass through here, so
				// the listener sees programmatic changes too.
				if(formulalistener!=null)
				{
					formulalistener.valueChanged(getText().toString(), Info.Index, Info.ControlID);
				}
			}
		});
		if(Info.isLFieldMapped)
		{
				// An empty display column falls back to the stored column, which then makes
				// lookupMode true.
				if(Info.LVColumn==null || Info.LVColumn.length()<=0)
			{
				Info.LVColumn=Info.LColumn;
			}
			lookupMode = false;
			if(Info.LVColumn.equals(Info.LColumn))
			{
				lookupMode = true;
			}
		setThreshold(flag);
		// Touching the field runs filtering on the current text, so the suggestion list opens
		// without typing. Returning false lets onTouchEvent below still handle the touch.
		setOnTouchListener(new OnTouchListener()
		{	
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				try
				{
					performFiltering(getText().toString(),flag);
				}
				catch(Exception e)
				{
					logHandler.getInstance().appendLogEntry("<FTB.oTCH> "+e.toString());				
				}
				return false;
			}
		});
		// getAdapter builds a new adapter each time it is called and also installs the item click
		// listener, so this call wires up the whole lookup list.
		setAdapter(getAdapter());
		}
	
	}
	catch (Exception e)
	{
		logHandler.getInstance().appendLogEntry("<CTR_TXT> "+e.toString());
	}
}

// doubles single quotes so the value can be placed inside a quoted SQL literal
private static String escapeSql(String value)
{
	// Null stays null, so a null value is concatenated into the query as the text null.
	if(value == null)
		return null;
	// For example O'Neil becomes O''Neil, which keeps the single-quoted literal in the lookup
	// queries intact.
	return value.replace("'", "''");
}

public void setGlobalListener(Object objListener) {
	// Both casts run on the same object, so it must implement both interfaces or a
	// ClassCastException is thrown to the caller.
	searchTextListener = (SearchTextListener)objListener;
	macroEventListener =  (MacroEventListener)objListener;
	}

public void showErrorMessage(int errorType)
{
	String str;
	// Only 0 selects the empty-field message; any other value reports the data column as invalid.
	if(errorType==0) 
		str = Info.ControlID +" field should not be empty";
	else 
		str = Info.DataColumn +" is not valid";
	setError(str);
	requestFocus();
}

public void setText(String text)
{
	super.setText(text);
	// Any text set through this method, including lookups and resets, also removes a message shown
	// by showErrorMessage.
	setError(null);
}

public ReportLookuMappingParam handleReportLookup(String data)
{
	int nVal;
	try
	{
		// Info.LQuery supplies the SELECT part; the match on LColumn ignores case, so "abc" also
		// finds "ABC".
		String Query = Info.LQuery +" FROM ["+Info.LProfile+"] WHERE ["+Info.LColumn+"] = '"+escapeSql(data)+"' COLLATE NOCASE";
		Cursor autoCompleteCursor = DatabaseHandler.getInstance().rawQuery(Query, Info.LProfileDest);
		if(autoCompleteCursor != null)
		{
			// On a match, column 3 supplies the shown text and the open cursor goes to the
			// returned object. With no match the cursor is closed and null is returned, and with
			// no cursor at all the text is cleared first.
			autoCompleteCursor.moveToFirst();
			if(autoCompleteCursor.getCount() > 0)
			{
				nVal = 4;
				setText(autoCompleteCursor.getString(3));
				return new ReportLookuMappingParam(autoCompleteCursor, Info.LTargetControl, nVal);
			}
			autoCompleteCursor.close();
		}
		else
		{		
			setText("");
		}
	}
	catch (Exception e)
	{
		logHandler.getInstance().appendLogEntry("<FTB.hndlLookupReport>"+e.toString());

	}
	return null;
}

public void cleanUp()
{
	// Info is cleared too, so methods that read it will fail after this call; it should be the
	// last call on the control.
	formulalistener = null;
	conditionallistener = null;
	macroEventListener = null;
	Info = null;
	searchTextListener = null;
	listAdapter = null;
}
public void setMacroEventListener(MacroEventListener macroListener)
{
	macroEventListener = macroListener;
}
public void setSearchTextListener(SearchTextListener listener)
	{
		searchTextListener = listener;
	}
public boolean enoughToFilter()
	{
		// Always true, so a filter runs for any text, including an empty field.
		return true;
	}
public void clearControlData(String data)
{
	try
	{
		int nVal;
		if(Info.isLFieldMapped)
		{
			String Query;
			// Non-empty data is looked up by exact, case-insensitive match on LColumn.
			if(data != null && data.length()>=1)
			{
				Query = Info.LQuery +" FROM ["+Info.LProfile+"] WHERE ["+Info.LColumn+"] = '"+escapeSql(data)+"' COLLATE NOCASE";
			}
			else
			{
				// with no data, the field and the lookup target controls are cleared
				setText(data);
				searchTextListener.mapLookupData(Info.LTargetControl);
				return;
			}
			Cursor autoCompleteCursor = DatabaseHandler.getInstance().rawQuery(Query, Info.LProfileDest);
			if(autoCompleteCursor != null)
			{
				autoCompleteCursor.moveToFirst();
				// With no matching row the cursor is closed and the current text is left as it
				// was.
				if(autoCompleteCursor.getCount() > 0)
				{
					nVal = 3;
					// Above version 8 the shown text comes from column 3 of the row, and nVal 4 is
					// passed on; otherwise the given data is shown and nVal is 3.
					if(Info.version > 8)
					{
						nVal = 4;
						setText(autoCompleteCursor.getString(3));
					}
					else
						setText(data);
					searchTextListener.mapLookupData(autoCompleteCursor, Info.LTargetControl, 0, nVal);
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
private boolean isNavigationMode()
{
	// Dereferences searchTextListener, so a listener must be set before any lookup path runs;
	// otherwise the exception is caught and logged by the caller.
	return ((searchTextListener.getMode()==1  && Info.Index!=-1));
}
@Override
public   SimpleCursorAdapter getAdapter()
{
	try
	{		
		String[] from = {Info.LVColumn};    
		int[] to = { android.R.id.text1};

		    // The cursor starts as null; rows arrive only through the filter query provider below.
		    listAdapter = new SimpleCursorAdapter(ctx, android.R.layout.simple_list_item_1, null, from, to);
		// The conversion column sets the text put into the field when a suggestion is picked:
		// column 3 above version 8, otherwise column 2.
		if(Info.version > 8)
		{
			listAdapter.setStringConversionColumn(3);
		}
		else
				 listAdapter.setStringConversionColumn(2);
		
		listAdapter.setFilterQueryProvider(new FilterQueryProvider()
		{
			@Override
			public  Cursor runQuery(CharSequence constraint)
			{
				Cursor cursor = null;
				try
				{
					// In navigation mode no query runs and a null cursor is returned, so no
					// suggestions appear.
					if(!isNavigationMode())
					{
						String RecordText = getText().toString();
						String Query;
						// Uses the field's text, not the constraint argument. Empty text lists
						// every row; "ab" matches display values starting with ab in any case.
						if(RecordText.length() == 0)
							Query =Info.LQuery +" FROM ["+Info.LProfile+"]";
						else
							Query =Info.LQuery +" FROM ["+Info.LProfile+"] WHERE ["+Info.LVColumn+"] LIKE '"+escapeSql(RecordText)+"%' COLLATE NOCASE";
						cursor = DatabaseHandler.getInstance().rawQuery(Query, Info.LProfileDest);
					}					
				}
				catch (Exception e)
				{
					logHandler.getInstance().appendLogEntry("<FTB.RQ>"+e.toString());

				}
				return cursor;
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener()  
		{
			public void onItemClick(AdapterView<?> aView, View arg1, int position, long arg3)
			{
					 	FormLocation.this.pos = 0;
					 	int nVal = 3;
					 	if(Info.version > 8)
						{
							nVal = 4;
						}
					// Hands the adapter's current cursor and the picked row position to the
					// listener, which fills the target controls.
					searchTextListener.mapLookupData(listAdapter.getCursor(), Info.LTargetControl, position, nVal);
				}
			});
		return listAdapter;
	}
	catch(Exception e)
	{
		logHandler.getInstance().appendLogEntry("<FTB.GA>"+e.toString());
	}
return null;
}

public String getData()
{
	String s;
	try {
		if (Info.isLFieldMapped)
		{
			// In navigation mode with matching columns the shown text is the stored value;
			// otherwise it is translated from the display column to LColumn.
			if (isNavigationMode()) 
			{
				pos = 0;
				if (lookupMode) 
				{
					s = getText().toString();
				} 
				else
					s = DBProfileHandler.getViewValue(Info.LProfile,
							Info.LVColumn, getText().toString(),
							Info.LColumn, Info.LProfileDest, pos);
			} 
			else 
			{
				s = DBProfileHandler.getViewValue(Info.LProfile,
						Info.LVColumn, getText().toString(), Info.LColumn,
						Info.LProfileDest, pos);
				// When the translation finds nothing, the typed text is returned as is.
				if (s == null)
					s = getText().toString();

				pos = 0;
			}
		} 
		else
			s = getText().toString();
	} catch (Exception e) 
	{
		logHandler.getInstance().appendLogEntry("<FL.GD>"+e.toString());
		// Any failure, including a cleared Info, yields an empty string.
		s = "";
	}

	return s;
}
public void setData(String data)
{
	try
	{
		
			// Without a listener, or for a plain field, the data is shown directly. A mapped field
			// outside navigation mode leaves its text unchanged.
			if (searchTextListener != null && Info.isLFieldMapped)
			{
					if (isNavigationMode())
					{
						String Query = Info.LQuery + " FROM ["
								+ Info.LProfile + "] WHERE [" + Info.LColumn
								+ "] = '" + escapeSql(data) + "' COLLATE NOCASE";
						Cursor autoCompleteCursor = DatabaseHandler
								.getInstance().rawQuery(Query,
										Info.LProfileDest);
						if (autoCompleteCursor != null) {
							autoCompleteCursor.moveToFirst();
							if (autoCompleteCursor.getCount() > 0)
							{
								int nVal = 3;
								if (Info.version > 8)
								{
									nVal = 4;
									setText(autoCompleteCursor.getString(3));
								} else
									setText(data);
								searchTextListener.mapLookupDataAtNavigation(
										autoCompleteCursor, Info.LTargetControl,
										nVal);
								// Returning here skips the fallback below, which handles both a
								// missing cursor and a query with no rows.
								return;
							} else
							{
								// Only a query that returned no rows clears the targets this way;
								// a null cursor goes straight to the fallback text.
								searchTextListener
										.setEmptyLookupAtNavigation(Info.LTargetControl);
								autoCompleteCursor.close();
							}

						}
						// After a failed lookup, version 9 and above shows an empty field, while
						// older versions keep the raw data.
						if (Info.version > 8)
						{
							setText("");
						} else
						{
							setText(data);
						}

					}
			} else
			{
				setText(data);
			}
		}
	catch (Exception e)
	{
		logHandler.getInstance().appendLogEntry("<FL.SD>"+e.toString());
	}
}
protected void onCreateContextMenu(ContextMenu menu) {
    super.onCreateContextMenu(menu);
    
    menu.setHeaderIcon(R.drawable.ic_dialog_menu_generic)
        .setHeaderTitle("Select action");
    // Copy and Show on map are offered even when the control is not editable.
    MenuItem copyItem = menu.add("Copy");
    copyItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getTitle().equals("Copy"))
            {
            	try
            	{
                    String body = getText().toString();
                    if (body != null) 
                    {
                    	android.text.ClipboardManager cm = (android.text.ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(body);
                    }
            	}
            	catch(Exception e)
            	{
            		
            	}
            }
            return true;
        }

    });
    MenuItem mapItem = menu.add("Show on map");
    mapItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
        	MapHandler.requestOpenMap(ctx, FormLocation.this, MapHandler.READ_ONLY);
        	return true;
        }
        
    });
    // paste and map picking are only offered while the control is editable
    if(isEnabled()==true)
    {
	    android.text.ClipboardManager cm = (android.text.ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
	    if(cm.hasText()) {
	    	MenuItem pasteItem = menu.add("Paste");;
		    pasteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		        public boolean onMenuItemClick(MenuItem item) {
		            if (item.getTitle().equals("Paste"))
		            {
		            	try {
			            	android.text.ClipboardManager cm = (android.text.ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			    	    	String textToInsert = cm.getText().toString();
			    	    	int start = getSelectionStart();
			    			int end = getSelectionEnd();
			           
		            		if(start != end )
		                        getText().replace(Math.min(start, end),Math.max(start, end),textToInsert ,0, textToInsert.length());
		                    else
		                        getText().insert(start, textToInsert);
		            	} catch (Exception e) {
		            	}
		            }
		            return true;
		        }
		    });
	    }
    
	    MenuItem getFromMapItem = menu.add("Get location from map");
	    getFromMapItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	        public boolean onMenuItemClick(MenuItem item) {
	        	MapHandler.requestOpenMap(ctx, FormLocation.this, MapHandler.EDITABLE);
	        	return true;
	        }
	    });
    }
}

public void Reset(boolean withData, int Mode)
{
	// Restores the original null rule; Mode 1 leaves the enabled state as it is, otherwise
	// isReadOnly decides it.
	Info.AllowNull=Info.OCAllowNull;
	if(withData)
	{
		setText("");
	}
	setTextColor(Info.TextColor);
	setTextSize(Info.FontSize);
	setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));

	if(Info.isVisible)
	{
		setVisibility(TextView.VISIBLE);
	}
	else
	{
		setVisibility(TextView.INVISIBLE);
	}
	if(Mode!=1)
	{
		if(Info.isReadOnly)
		{
			setEnabled(false);
		}
		else
		{
		
			setEnabled(true);
		}

	}
}
public void Reset(int Mode, String Value)
{
	// Like the other Reset, but always sets the given value and also restores AutoUpdate from
	// FromDesktopAutoUpdate.
	Info.AllowNull = Info.OCAllowNull;
	setText(Value);
	setTextColor(Info.TextColor);
	setTextSize(Info.FontSize);
	setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
	Info.AutoUpdate = Info.FromDesktopAutoUpdate;

	if (Info.isVisible)
	{
		setVisibility(TextView.VISIBLE);
	} else
	{
		setVisibility(TextView.INVISIBLE);
	}
	if (Mode != 1)
	{
		if (Info.isReadOnly)
		{
			setEnabled(false);
		} else
		{

			setEnabled(true);
		}

	}
}
public void setValueChangeListener(ValueChangeListener listener)
	{
		formulalistener=listener;
	}
public void setConditionalListener(ConditionalScriptExecuter listener)
	{
		conditionallistener=listener;
	}
public boolean isEnabled()
	{
		return isEnable;
	}

/**
 * Editability comes from input type and focusability only; the View's own enabled state is not
 * changed, so clicks and touches still arrive and the handlers check isEnabled themselves.
 */
public void setEnabled(boolean enabled)
	{
		isEnable = enabled;
		if (isEnabled())
		{
			setInputType(InputTypeValidation);
				setFocusable(true);
				setFocusableInTouchMode(true);
		}
		else
		{
			setInputType(InputType.TYPE_NULL);
			setFocusable(false);
			setFocusableInTouchMode(false);
		}
	}

@Override
public boolean onTouchEvent(MotionEvent event) 
{	
	// Default handling runs first and its result is returned, so the location fill below only adds
	// to normal touch behaviour.
	boolean retval = super.onTouchEvent(event);
	int action = event.getAction();             
    switch (action) {
    case MotionEvent.ACTION_UP: 
    	break;
    case MotionEvent.ACTION_DOWN:
    	try
		{
    		if(isEnabled())
    		{
    			// Fills only an empty field, so existing text is never overwritten by a touch.
    			if(getText().toString().length()==0)
				{
					LocationManager lm = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
					boolean tryForNetworkProvider =true;
					switch(Info.Location_Field)
					{
						// For latitude, longitude and both, GPS is tried first; when GPS is off or
						// has no last fix, the network provider's last fix is used, and if that is
						// also missing the text stays empty.
						case 1:
							if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
							{
								Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								if(location!=null)
								{
									tryForNetworkProvider =false;
									setText(""+location.getLongitude());
								}
								else
								{
									tryForNetworkProvider =true;
								}
							}
							if(tryForNetworkProvider)
							{
								Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
								if(location!=null)
								{
									setText(""+location.getLongitude());
								}
							}
						break;
						case 0:
							if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
							{
								Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								if(location!=null)
								{
									tryForNetworkProvider =false;
									setText(""+location.getLatitude());
								}
								else
								{
									tryForNetworkProvider =true;
								}
							}
							if(tryForNetworkProvider)
							{
								Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
								if(location!=null)
								{
									setText(""+location.getLatitude());
								}
							}
							break;
						case 2:
							if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
							{
								Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								if(location!=null)
								{
									tryForNetworkProvider =false;
									// The numbers are joined by string concatenation, so latitude
									// 12.5 and longitude 77.25 become "12.5,77.25".
									setText(location.getLatitude()+","+location.getLongitude());
								}
								else
								{
									tryForNetworkProvider =true;
								}
							}
							if(tryForNetworkProvider)
							{
								Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
								if(location!=null)
								{
									setText(location.getLatitude()+", "+location.getLongitude());
								}
							}
							break;
						case 3://get from gps provider
							// Bearing, altitude and accuracy are read only when GPS is enabled;
							// with GPS off the field stays empty.
							if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
							{
								Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								if(location!=null)
								{
									setText(""+location.getBearing());
								}
								else
								{
									location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
									setText(""+location.getBearing());
								}
							}
							break;
						case 5:
							if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
							{
								Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								if(location!=null)
								{
									setText(""+location.getAltitude());
								}
								else
								{
									location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
									setText(""+location.getAltitude());
								}
							}
							break;
						case 6:
							if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
							{
								Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								if(location!=null)
								{
									setText(""+location.getAccuracy());
								}
								else
								{
									location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
									setText(""+location.getAccuracy());
								}
							}
							break;
						case 8:
							// Direction comes from DirectionHandler and not from LocationManager,
							// so it does not depend on either provider.
							setText(DirectionHandler.getSensorDirection());
							break;
						// These two choices write a fixed "0.0" and add a log entry.
						case 4:
							setText("0.0");
							logHandler.getInstance().appendLogEntry("LC.RGN");
							break;
						case 7:
							setText("0.0");
							logHandler.getInstance().appendLogEntry("LC.VA");
							break;
					}
			    }
    		}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("####"+e.toString());
		}
		break;
    }
    return retval;  
}


}
