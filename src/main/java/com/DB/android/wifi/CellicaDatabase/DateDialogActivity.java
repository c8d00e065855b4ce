package com.DB.android.wifi.CellicaDatabase;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * The date/time list of a FormDateTime in navigation mode: the values of its data column, a tap
 * moves the form to the record of the value (the FormDateTime counterpart of ComboDialogActivity).
 */
public class DateDialogActivity extends Activity
{
	private EditText filter;
	private ListView list;
	/**
	 * onCreate reads this, so it must be assigned before the activity starts. onDestroy clears it.
	 */
	public static FormDateTime date;
	private String filterText;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.combo_dialog);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		filter = (EditText) findViewById(R.id.editText1);
		filter.setSingleLine(true);
		filter.setHint("Enter filter text");

		filter.addTextChangedListener(new TextWatcher(){

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable constraint)
			{
				try
				{
					filterText = constraint.toString();
					SimpleCursorAdapter adp = (SimpleCursorAdapter) list.getAdapter();
					if(adp != null)
						adp.getFilter().filter(filterText);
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
		cancel_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				cleanUP();
				finish();
			}
		});

		list = (ListView) findViewById(R.id.combolist);
		list.setTextFilterEnabled(true);

		SimpleCursorAdapter adapter = null;
		if(date != null)
		{
			adapter = date.getAdapter();
		}
		if(adapter != null)
		{
			list.setAdapter(adapter);
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				try
				{
					// FormDateTime opens this list only in navigation mode.
					if(filterText == null)
						filterText = "";

					// Unfiltered, the click position is the row of the form's record set.
					if(filterText.length() == 0)
					{
						date.dateListener.itemSelected(arg2);
					}
					else
					{
						// filtered list: the row ids come from the cursor, as in ComboDialogActivity
						Cursor c = ((SimpleCursorAdapter) list.getAdapter()).getCursor();
						c.moveToPosition(arg2);
						int RI = c.getInt(0);
						int RS = c.getInt(1);
						date.dateListener.itemSelected(RS, RI);
					}
				}
				catch(Exception e)
				{
					logHandler.getInstance().appendLogEntry("<DDA.OIC>" + e.toString());
				}
				finally
				{
					cleanUP();
					finish();
				}
			}
		});
	}

	private void cleanUP()
	{
		try
		{
			SimpleCursorAdapter adp = (SimpleCursorAdapter) list.getAdapter();
			list.setAdapter(null);
			if(adp != null && adp.getCursor() != null)
				adp.getCursor().close();
		}
		catch(Exception e){}
	}

	protected void onDestroy()
	{
		cleanUP();
		date = null;
		super.onDestroy();
	}
}
