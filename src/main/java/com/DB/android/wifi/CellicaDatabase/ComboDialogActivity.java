/*
 * Shows a combo box's choices as a filterable list. The combo to show is passed in through the
 * static field combo, which must be set before the activity starts and is cleared in onDestroy.
 * Typing in the filter field filters the combo's own adapter. Picking a row either reports the row
 * to the combo's listener or copies the row text into the combo. After that, cleanUP detaches the
 * adapter and resets its filter before the activity finishes.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.Activity;
import android.database.Cursor;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class ComboDialogActivity extends Activity 
{
	private EditText filter;
	private ListView list;
	/**
	 * A static handoff from the caller. Every method dereferences it without a null check, so a
	 * missing combo only surfaces as caught exceptions.
	 */
	public static FormComboBox combo;
	private String filterText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.combo_dialog);
		
		setLabel();
		// The keyboard stays hidden until the filter field is tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		filter = (EditText) findViewById(R.id.editText1);
		filter.setSingleLine(true);
		filter.setHint("Enter filter text");
		
		filter.addTextChangedListener(new TextWatcher(){

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}

			public void afterTextChanged(Editable constraint) 
			{
				try
				{
					filterText = constraint.toString();
					ListAdapter adp = list.getAdapter();
					// The adapter kind is decided by the suffix of its class name. An adapter of
					// any other class is left unfiltered.
					String cName = adp.getClass().getName();
					
					if(cName.endsWith("ArrayAdapter"))
					{
						((ArrayAdapter<String>)adp).getFilter().filter(filterText);
					}
					else if(cName.endsWith("SimpleCursorAdapter"))
					{
						((SimpleCursorAdapter)adp).getFilter().filter(filterText);
					}
				}
				catch(Exception e){}
			}
		});

		filter.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});

		Button cancel_button = (Button) findViewById(R.id.combo_cancel_button);
		cancel_button.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				cleanUP();
				finish();
			}
		});

		list = (ListView) findViewById(R.id.combolist);
		list.setTextFilterEnabled(true);

		BaseAdapter adapter = null;
		
		if(combo != null)
		{
			adapter = combo.getAdapter();
		}
		
		if(adapter != null)
		{
			list.setAdapter(adapter);
			// Seeding the field fires afterTextChanged, so filterText and the adapter filter start
			// in step with the list.
			filter.setText(list.getTextFilter());
		}
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				try
				{
					if(combo.isNavigationMode() && combo.Info.Index != -1)
					{
						if(filterText == null)
							filterText = "";
						
						// With no filter text, the clicked position is the combo's own row index
						// and is passed on unchanged.
						if(filterText.length() == 0)
						{
							combo.comboListener.itemSelected(arg2);
						}
						else
						{
							// filtered list: take the row ids from the cursor
							SimpleCursorAdapter adp = (SimpleCursorAdapter) list.getAdapter();
							// Column 0 is read as RI and column 1 as RS, and they are reported as
							// itemSelected(RS, RI). If the adapter isn't a SimpleCursorAdapter,
							// the cast throws; the exception is printed and the dialog still
							// closes.
							Cursor c = adp.getCursor();
							c.moveToPosition(arg2);
							int RI = c.getInt(0);
							int RS = c.getInt(1);
							combo.comboListener.itemSelected(RS , RI);
						}
					}
					else
					{
						// Outside navigation mode, the row view is taken to be a TextView, and its
						// text becomes the combo's value.
						TextView tv = (TextView) arg1;
						combo.setText(tv.getText().toString());
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally 
				{
					// Run in finally so the dialog resets the filter and closes even when the
					// selection throws.
					cleanUP();
					finish();
				}
				return;
			}
		});
	}

	private void setLabel()
	{
		
	}
	
	private void cleanUP()
	{
		try
		{
			// Outside navigation mode, the combo's input type is set to TYPE_NULL.
			if(combo.isNavigationMode() == false)
			{
				combo.setInputType(InputType.TYPE_NULL);
			}
			
			ListAdapter adp = list.getAdapter();
			// The list lets go of the combo's adapter, and clearing its filter with "" restores
			// the full contents for the next time it is shown.
			list.setAdapter(null); 
			String cName = adp.getClass().getName();
			
			if(cName.endsWith("ArrayAdapter"))
			{
				((ArrayAdapter<String>)adp).getFilter().filter("");
			}
			else if(cName.endsWith("SimpleCursorAdapter"))
			{
				((SimpleCursorAdapter)adp).getFilter().filter("");
			}
		}
		catch(Exception e){}
	}

	protected void onDestroy() 
	{
		// Drops the static reference so a finished dialog does not keep the combo reachable. The
		// next launch must set it again.
		combo = null;
		super.onDestroy();
	}
}
