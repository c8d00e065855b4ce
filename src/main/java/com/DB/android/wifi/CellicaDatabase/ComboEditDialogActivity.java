/*
 * Shows a list dialog for the combo box held in the static combo field, which must be set before
 * the activity starts because onCreate reads it at once. The list starts with the combo's own
 * adapter, and the filter text narrows an ArrayAdapter or SimpleCursorAdapter once the filter has
 * been tapped. A lookup-mapping combo opens in mapping mode, where a pick or OK loads the lookup
 * adapter for the chosen value and writes back at once if at most one record matches. In lookup
 * mode a pick or OK writes into the combo, clears the filter and finishes. onDestroy drops the
 * list adapter and the static combo.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class ComboEditDialogActivity extends Activity {

	private EditText filter;
	private ListView list;
	/**
	 * True when a selection writes into the combo and closes; false while the mapping list is
	 * shown, where a selection loads the lookup list instead.
	 */
	private boolean isLookupMode = true;
	
	/**
	 * Static and read throughout; onDestroy sets it to null, so each new dialog needs it set again
	 * before starting.
	 */
	public static FormComboBox combo;
	/**
	 * Text of the clicked row in mapping mode, or of any click on a non-mapping combo; passed as
	 * the second argument of setTextString for SourceType 2.
	 */
	private String storedViewValue ="";

	/**
	 * Stays false until the first tap on the filter, so setText calls made before that do not
	 * filter the list.
	 */
	private boolean isFirstTimeClick = false;
	private BaseAdapter adapter;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
 		setContentView(R.layout.combo_dialog);
 		
 		try {
 			
 			// The keyboard stays hidden at start; the filter's click listener switches it to
 			// always visible.
 			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
 				
			filter = (EditText) findViewById(R.id.editText1);
	        filter.setSingleLine(true);
			filter.addTextChangedListener(new TextWatcher() { 
	
			    @Override
			    public void onTextChanged(CharSequence s, int start, 
			                              int before, int count) {
			         
			    }
			    @Override
			    public void beforeTextChanged(CharSequence s, int start, 
			                                  int count, int after){
			    }
			    @Override
			    public void afterTextChanged(Editable constraint) {
			    	
			    	
			    	try {
			    		if(isFirstTimeClick)
			    		{
					    	String filterText =  constraint.toString();
							//if created adapter is ArrayAdapter or simplecursoradapter
						    ListAdapter adp = list.getAdapter();
							String cName = adp.getClass().getName();
						    // The adapter kind is picked by class-name suffix, and any other
						    // adapter is left unfiltered; errors here are silently ignored.
						    if(cName.endsWith("ArrayAdapter")) {
								((ArrayAdapter<?>) adp).getFilter().filter(filterText);
						    }
						    else if(cName.endsWith("SimpleCursorAdapter")) {
						    	((SimpleCursorAdapter) adp).getFilter().filter(filterText);
						    }
			    		}
			    	}catch(Exception e){
					}
			}
			
			});
			
			// Numeric combos get the phone keypad.
			if(combo.isNumeric)
				filter.setInputType(InputType.TYPE_CLASS_PHONE);
			
			filter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					// The first tap applies the filter text already present, such as the combo
					// text set for editable combos.
					if(!isFirstTimeClick)
					{
						isFirstTimeClick = true;
						
						//if created adapter is ArrayAdapter or simplecursoradapter
					    ListAdapter adp = list.getAdapter();
						String cName = adp.getClass().getName();
					    if(cName.endsWith("ArrayAdapter")) {
							((ArrayAdapter<?>) adp).getFilter().filter(filter.getText().toString());
					    }
					    else if(cName.endsWith("SimpleCursorAdapter")) {
					    	((SimpleCursorAdapter) adp).getFilter().filter(filter.getText().toString());
					    }
						
					}
				}
			});
			
	        Button cancel_button =	(Button) findViewById(R.id.combo_cancel_button);
	       	cancel_button.setOnClickListener(new View.OnClickListener()
	       	{
				public void onClick(View view)
				{
					// cleanUP runs before finish so the combo's input type is reset and the
					// adapter filter cleared.
					cleanUP();
					finish();
				} 
	       	});    
	       	
	         list = (ListView) findViewById(R.id.combolist);
	         list.setTextFilterEnabled(true);
	         
	        adapter = combo.getAdapter();
	         
	         // With a null adapter the list stays empty, and later getAdapter() calls throw inside
	         // their try blocks.
	         if(adapter != null) {
	        	 list.setAdapter(adapter);
	         }
	    
	         
				// We attach an event listener to handle list item selection.
				AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
	
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try
						{
							String txtRecordData = ((TextView)view).getText().toString();							
							
							// By precedence this reads (SourceType 2 and mapping mode) or not a
							// lookup-mapping combo.
							if((combo.Info.SourceType == 2 && !isLookupMode || !combo.isLookupMapping())) {
								storedViewValue = txtRecordData;
							}
							
							// For a non-editable mapping combo in lookup mode, the value sent on
							// is the filter text that changeMode set, not the clicked row's text.
							if(!combo.Info.isAllowItemEdit && combo.isLookupMapping() && isLookupMode) { //update profile text come from lookupprofile text field.
								
								//set text as per combo lookup view column
								txtRecordData = filter.getText().toString();
							}
							
							changeMode(txtRecordData, position);
							
						}catch(Exception e){
							Log("<CED.Lst.OnClk>" + e.toString());
						}
					}
				};
		        list.setOnItemClickListener(listener);
	         
		   // Must run after the adapter is set: it picks the starting mode and sets the label,
		   // which may disable the filter.
		   changesForLookupMappingMode();
		   
		   
		  if(combo.Info.isAllowItemEdit){
				// editable combo: show the current combo text and drop the images of the edit text
				
					filter.setText(combo.getText());
					
					filter.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					filter.setHint("type here");
					
					visibleOkButton();
		  }
		  
		   // Resets the adapter filter to empty so the list starts unfiltered whatever text the
		   // filter box holds.
		   clearTextFirstTime();
			
		}catch(Exception e){
			Log("<CED.onCrt>" + e.toString());
		}
	}
	
	
	private void clearTextFirstTime(){
		try{
			
		    ListAdapter adp = list.getAdapter();
			String cName = adp.getClass().getName();
		    if(cName.endsWith("ArrayAdapter")) {
				((ArrayAdapter<?>) adp).getFilter().filter("");
		    }
		    else if(cName.endsWith("SimpleCursorAdapter")) {
		    	((SimpleCursorAdapter) adp).getFilter().filter("");
		    }
		    
		}catch(Exception e){
		}
	}
	
	/**
	 * Called again after each switch to lookup mode, replacing the OK listener with a new one.
	 */
	private void visibleOkButton(){
		try{
			Button ok_button =(Button) findViewById(R.id.combo_ok_button);
	   		ok_button.setOnClickListener(new View.OnClickListener()
	       	{
				public void onClick(View view)
				{
															
					// Here the list adapter is cast to SimpleCursorAdapter; exactly one row counts
					// as picking row 0, e.g. typed "A" with count 1 gives changeMode("A", 0),
					// otherwise -1 means no row was chosen.
					if(combo.Info.SourceType == 2 || (isLookupMode && combo.isLookupMapping()))
					{
					
						Cursor tempCursor =((SimpleCursorAdapter) list.getAdapter()).getCursor(); // here we verify only one record found or not if found then change mode.
						if(tempCursor.getCount() == 1)
						{
							changeMode(filter.getText().toString(),0); //record found then automatically change mode.
							return;
						}
					}
					
					changeMode(filter.getText().toString(),-1);
				} 
	       	});
   		 
		   	ok_button.setVisibility(View.VISIBLE);
		   	
		}catch(Exception e){
			Log("<CED.VOB>" + e.toString());
		}
	}
	
	private void changesForLookupMappingMode() {
		try{
			
			// A mapping combo starts with the mapping list, so the first pick goes through the
			// mode switch in changeMode.
			if(combo.isLookupMapping()){ //for lookup mapping, start with the mapping list
				isLookupMode = false;
				
			}else{
				isLookupMode = true;
			}
			
			setLabel();
			
		}catch(Exception e){
			Log("<CED.CFLM>" + e.toString());
		}
	}	
	
	
	@SuppressLint("NewApi")
	private void setLabel() {
		try {

			TextView txtEditItem = (TextView) findViewById(R.id.combo_label1);

			// SourceType 1 shows the data column; other types show lookup profile and lookup
			// column, replaced below in a mapping combo's lookup mode.
			if (combo.Info.SourceType == 1) {// for calculation profile text
												// at top

				txtEditItem.setText(combo.Info.DataColumn);

			} else {
				// otherwise show (lookup profile.lookup column)
				// text at top

				txtEditItem.setText(combo.lookupProfileName + "."+ combo.Info.LookupColumn); // lookup profile name. lookup column
				
			}

			
			if (combo.isLookupMapping() && isLookupMode) {

				// animate() needs API 12, so older devices only get the text change.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					
					txtEditItem.animate().rotationXBy(360).setDuration(600);

				}
				txtEditItem.setText(combo.Info.LProfile + "."+ combo.Info.LVColumn);

				// In that mode the list is narrowed by changeMode's query, not by typing.
				if (!combo.Info.isAllowItemEdit)
					filter.setEnabled(false);

			}
		} catch (Exception e) {
			Log("<CED.SL>" + e.toString());
		}
	}
	
	/**
	 * Reads LookupColumn from the cursor's current row, so callers must move the cursor first;
	 * returns "" when the column is missing or on any error.
	 */
	private String getLookupColumnValue() {
		
		try {
			Cursor c = ((SimpleCursorAdapter) list.getAdapter()).getCursor();
			int idx = c.getColumnIndex(combo.Info.LookupColumn);
			if(idx >= 0)
			{
				return ((SimpleCursorAdapter) list.getAdapter()).getCursor().getString(idx); //lookup column value of the current row.
			}	
		} catch (Exception e) {
			Log("<CED.gLookupColVal>" + e.toString());
		}
		
		return "";
	}
	
/**
 * position is the picked row, or -1 when OK was pressed without a single match; in mapping mode it
 * switches to lookup mode, otherwise it writes the value and closes.
 */
private void changeMode(String returnTxt, int position) {
		try{
			if(isLookupMode)
			{						
					if (combo.Info.SourceType == 2) {
						if(position >= 0)
							((SimpleCursorAdapter) list.getAdapter()).getCursor().moveToPosition(position);
						combo.setTextString(getLookupColumnValue(),storedViewValue);
					
					} else {
						combo.setText(returnTxt,false);
					}
					
					// With -1 no record was picked, so the lookup-data event is skipped.
					if(combo.isLookupMapping() && position != -1){
						
						//Call onChangeData event on lookup combo passing selected record
						combo.onChangeLookupData(((SimpleCursorAdapter)list.getAdapter()).getCursor(),position);
					}
				

				cleanUP();
				finish();
			} else {
			
				isLookupMode = true;
				String dataValue = returnTxt; 
				// For SourceType 2 the lookup list is queried by the row's LookupColumn value
				// rather than its displayed text.
				if(combo.Info.SourceType == 2 && combo.isLookupMapping())
				{
					Cursor c = ((SimpleCursorAdapter) list.getAdapter()).getCursor();
					if(position >= 0)
						c.moveToPosition(position);
					int idx = c.getColumnIndex(combo.Info.LookupColumn);
					if(idx >= 0)
					{
						//used to filter by record value of lookup column.
						dataValue = ((SimpleCursorAdapter) list.getAdapter()).getCursor().getString(idx);
					}
				}
				
				// This fires afterTextChanged, which filters the current adapter only after the
				// first tap on the filter.
				filter.setText(dataValue);
				
				if(combo != null) {
		        	 adapter = combo.getLookupAdapter(dataValue);
		         }
				
				//first show all columns ,if found only one record automatically change mode and set data.
				int count = ((SimpleCursorAdapter)adapter).getCursor().getCount();
				// Zero or one matching record writes the value and closes at once; e.g. count 1
				// sets the text, passes cursor row 0 to onChangeLookupData and returns before
				// setLabel.
				if(combo.isLookupMapping() && count <= 1 )
				{
					if(combo.Info.SourceType == 2){
						
						combo.setTextString(getLookupColumnValue(),storedViewValue);
						
					}else{
						combo.setText(dataValue,false);
					}
					
					combo.onChangeLookupData(((SimpleCursorAdapter)adapter).getCursor(),0); //current only 1 record
						
					cleanUP();
					finish();
					
					return;
				}
				
				((SimpleCursorAdapter) adapter).setFilterQueryProvider(new FilterQueryProvider()
		    	{
					@Override
					public Cursor runQuery(CharSequence constraint) {
						Cursor cursor = null;
						try
						{
							// The constraint argument is not used: each query takes the current
							// filter text against LVColumn, and a failing query yields a null
							// cursor.
							cursor = combo.getLookupMappingCursor(combo.Info.LVColumn, filter.getText().toString(), false);
						}catch(Exception ex){
						}					
						return cursor;
					}
		    	 });
		    	 	
		    	 	if(adapter != null) {
						list.setAdapter(adapter);
					}
				
				visibleOkButton();
			}
			
			// Refreshes the label for the new mode, adding the flip animation when lookup mode
			// starts.
			setLabel();
			
		}catch(Exception e){
			Log("<CED.CM>" + e.toString());
		}
	}

	public void showToast(String message) {
		Toast.makeText(ComboEditDialogActivity.this, message, Toast.LENGTH_SHORT).show();
	}	
	
	private void cleanUP(){
	
		try{
			// Input type becomes TYPE_NULL, so no keyboard opens on the combo after the dialog
			// closes.
			combo.setInputType(InputType.TYPE_NULL);
			
			//clear last stored value 
		    ListAdapter adp = list.getAdapter();
			String cName = adp.getClass().getName();
		    if(cName.endsWith("ArrayAdapter")) {
				((ArrayAdapter<?>) adp).getFilter().filter("");
		    }
		    else if(cName.endsWith("SimpleCursorAdapter")) {
		    	((SimpleCursorAdapter) adp).getFilter().filter("");
		    }
					    
		}catch(Exception e){
			Log("<CED.CU>" + e.toString());
		}
	}
	
  @Override
  protected void onDestroy() {
		// The combo's adapter is detached from this list before the combo reference is dropped.
		list.setAdapter(null);
		
		combo = null;
		
		super.onDestroy();
	}

/**
 * All errors from this dialog go to the shared logHandler with a short tag naming the method.
 */
private void Log(String message)
{	
	logHandler.getInstance().appendLogEntry(message);
}
	
}
