/*
 * Lists backup tables and lets the user open one in a grid, export it to a CSV file on external
 * storage, or delete it, after asking for the profile password when one is set. onCreate posts an
 * "init" message to StartupHandler, which shows a loading dialog, fetches the table list and
 * builds the ListView on a worker thread, then handles "finish" to attach the list and its click
 * listeners. Export, delete and refresh also run on worker threads and post "finish_*" messages
 * back to StartupHandler, which replaces profileNamesWithType, notifies the adapter and closes the
 * progress dialog. A broadcast receiver, registered only between onResume and onPause, posts
 * "refresh" for two action codes.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.BackupHandler;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

public class BackupScreen extends CSSActionBarActivity {

    LinearLayout panel;
    /**
     * Rows from BackupHandler.getTableList: index 0 is the table name, index 1 the destination as
     * text (parsed with Integer.parseInt, "0" shown as main memory), index 2 the record count
     * text. The adapter reads this field on each call, so the handler can swap the whole array and
     * then notify the adapter.
     */
    String[][] profileNamesWithType;
    ListView TableList;
    BKPListAdapter TableAdapter;
    /**
     * Menu item ids; the same values are the switch cases in onOptionsItemSelected and in the
     * password dialog, so both dispatch paths stay in step.
     */
    private static final int mnuExport = Menu.FIRST; 	
    private static final int mnuDelete = Menu.FIRST + 1;
    Thread bgThread;
    /**
     * Holds the dialog most recently built by onCreateDialog, so each finish branch of the handler
     * can dismiss it directly before calling dismissDialog by id.
     */
    ProgressDialog myProgressDialog;
    /**
     * onCreateDialog switches on the literals 98 to 101, so these ids must keep those values.
     */
    final int loading_dialog_id = 98;
    final int exporting_dialog_id = 99;
    final int deleting_dialog_id = 100;
    final int refreshing_dialog_id = 101;
    private IntentFilter mIntentFilter = new IntentFilter("com.DB.android.wifi.CellicaDatabase.SYNC_START");
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
   		public void onReceive(Context context, Intent intent) {
   			try{
   				// A missing "Action" extra reads as -999 and matches no case; only actions 1 and
   				// -2 trigger a refresh, which is posted to StartupHandler instead of being done
   				// inside onReceive.
   				switch (intent.getShortExtra("Action", (short)-999)) {
   				case 1:
   				case -2:
   					Bundle bd=new Bundle();
   			        bd.putString("msg", "refresh");
   			        Message msg=new Message();
   			        msg.setData(bd);
   			        StartupHandler.sendMessage(msg);
   					break;
   				}
   			}
   			catch(Exception e){
   				e.printStackTrace();
   			}
   		}
   	};
	@Override
	protected void onResume() {
		// Registered here and unregistered in onPause, so refresh broadcasts are only handled
		// while the screen is in the foreground, and every register has its matching unregister.
		registerReceiver(mIntentReceiver, mIntentFilter); 
		super.onResume();
	}
	@Override
	protected void onPause() {
		unregisterReceiver(mIntentReceiver);
		super.onPause();
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Backup Manager");

        // Left empty until the "finish" message adds the table list to it.
        panel=new LinearLayout(this);
        setContentView(panel);
        
        // The table list is loaded asynchronously; this message starts that chain through
        // StartupHandler.
        Message msg=new Message();
        Bundle bd=new Bundle();
        bd.putString("msg", "init");
        msg.setData(bd);
        StartupHandler.sendMessage(msg);
 
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean handled = super.onCreateOptionsMenu(menu);
        int menuCounter = 0;
        // Export and Delete are only offered when the table list is non-empty at the time the menu
        // is built.
        if (profileNamesWithType != null && profileNamesWithType.length > 0)
        {
        	menu.add(0, mnuExport, menuCounter++, "Export").setIcon(android.R.drawable.ic_menu_share);
        	menu.add(0, mnuDelete, menuCounter++, "Delete").setIcon(android.R.drawable.ic_menu_delete);
        }
        return handled;
    }
    
  //--- This method is called when ever a menu item from option menu is clicked 
  					  @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if (profileNamesWithType != null && profileNamesWithType.length != 0)
    	{
    		// Returns -1 when no row holds the selection, which the next check turns into a prompt
    		// instead of an index error.
    		final int Index = TableList.getSelectedItemPosition();
    		if (Index == -1)
    			showMessage("Please select table and try again.");
    		else
    		{
    			final String TableName = profileNamesWithType[Index][0];
    			// The destination column holds digits, e.g. "0" becomes 0, and is passed on
    			// unchanged to export or delete.
    			final int Destination = Integer.parseInt(profileNamesWithType[Index][1]);
    			final int profileID = DBProfileHandler.getProfileID(TableName);
    			final String profilePwdStr = CSSUtilities.getInstance().GetProfilePassword(profileID);
    			// An empty stored password means the profile is unprotected, so the chosen action
    			// runs at once; otherwise it runs only after the password dialog matches.
    			if(profilePwdStr.length() > 0 )
    			{
    				askProfilePassword(item, profilePwdStr, TableName, Destination);
    			}
    			else
    			{
		    		switch (item.getItemId())
		    		{
			    		case mnuExport: 
			    			export(TableName, Destination);
			    			break;
			        	case mnuDelete:
			    			dropTable(TableName, Destination);
			    			break;
		    		}
    			}
    		}
    	}
    	return true;
	}
	
	/**
	 * Shows a masked password field with a toggle; on OK, a non-empty input that equals profPwdStr
	 * exactly (case-sensitive) runs the export or delete chosen by item, and any other input only
	 * shows an error.
	 */
	public void askProfilePassword(final MenuItem item, final String profPwdStr, final String TableName, final int Destination )
    {
		final EditText txtProfilePwdInput = new EditText(this);
		txtProfilePwdInput.setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance());
		CheckBox displayPassword = new CheckBox(this); 
		displayPassword.setText("Display Password"); 
		displayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
		  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
		   try{ 
		    // A null transformation shows the text as typed; unchecking restores the masking.
		    if(isChecked){ 
		    	txtProfilePwdInput.setTransformationMethod(null); 
		    } 
		    else{ 
		    	txtProfilePwdInput.setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance()); 
		    } 
		   } 
		   catch(Exception e) 
		   { 
		   } 
		  } 
		}); 
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 5, 10, 5);
		layout.addView(txtProfilePwdInput, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(displayPassword, 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		AlertDialog.Builder bldr = new AlertDialog.Builder(this);
		bldr.setIcon(R.drawable.wdbvpo);
		bldr.setTitle("Enter profile password");
		bldr.setView(layout);
		bldr.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
    	
			public void onClick(DialogInterface dialog, int which) 
			{
				String profileInputPwdStr = txtProfilePwdInput.getText().toString();
				if(profileInputPwdStr != null && profileInputPwdStr.length() > 0 )
				{
					if( profileInputPwdStr.equals(profPwdStr) )
					{
						switch (item.getItemId())
			    		{
				    		case mnuExport: 
				    			export(TableName, Destination);
				    			break;
				        	case mnuDelete:
				    			dropTable(TableName, Destination);
				    			break;
			    		}
					}
					else
					{
						showMessage("Incorrect password!", "Cellica Database");
					}
				}
				else
				{
					showMessage("Incorrect password!", "Cellica Database");
				}
			}
		});
		bldr.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		bldr.show();
	}
	
	/**
	 * The title is set only when non-empty, so passing "" gives an untitled dialog.
	 */
	public void showMessage(String message,String title)
	   {
		AlertDialog.Builder bldr = new AlertDialog.Builder(this);
		bldr.setIcon(R.drawable.wdbvpo);
		bldr.setMessage(message);
		if(title.length()>0)
		    bldr.setTitle(title);
		bldr.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		   {
		   	public void onClick(DialogInterface dialog, int which)
		   	{
		   		dialog.dismiss();
		   	}
		   });
		bldr.show();
	   }

    public void showMessage(String msg) 
    {
  	  new AlertDialog.Builder(this)
  	  .setTitle("Cellica Database")
  	  .setIcon(R.drawable.wdbvpo)
  	  .setMessage(msg)
  	  .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
            	  dialog.dismiss();
              }
          })
  	  .show();
  	 
    }
    
    /**
     * Back opens homeScreen and finishes this activity instead of the default back navigation;
     * every other key falls through to the superclass.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent homeScreen = new Intent(BackupScreen.this,homeScreen.class);
			startActivity(homeScreen);
			BackupScreen.this.finish();
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
    /**
     * Each known id builds a non-cancelable progress dialog with its own text and also stores it
     * in the field so the handler can dismiss it; unknown ids go to the superclass. The local
     * variable shares the field's name, so the field is reached through this.
     */
    protected Dialog onCreateDialog(int id) {
    	Dialog myProgressDialog=null;
    	switch (id){
    	case 98:
        	this.myProgressDialog = new ProgressDialog(this);
			// Non-cancelable, so the dialog stays up until the handler's finish branch dismisses
			// it.
			this.myProgressDialog.setCancelable(false);
			this.myProgressDialog.setIndeterminate(false);
			this.myProgressDialog.setMessage("Loading...");
			myProgressDialog = this.myProgressDialog;
        	break;
    	case 99:
        	this.myProgressDialog = new ProgressDialog(this);
			this.myProgressDialog.setCancelable(false);
			this.myProgressDialog.setIndeterminate(false);
			this.myProgressDialog.setMessage("Exporting...");
			myProgressDialog = this.myProgressDialog;
        	break;
    	case 100:
        	this.myProgressDialog = new ProgressDialog(this);
			this.myProgressDialog.setCancelable(false);
			this.myProgressDialog.setIndeterminate(false);
			this.myProgressDialog.setMessage("Deleting...");
			myProgressDialog = this.myProgressDialog;
        	break;
    	case 101:
        	this.myProgressDialog = new ProgressDialog(this);
			this.myProgressDialog.setCancelable(false);
			this.myProgressDialog.setIndeterminate(false);
			this.myProgressDialog.setMessage("Refreshing...");
			myProgressDialog = this.myProgressDialog;
        	break;
    	default:
    		myProgressDialog = super.onCreateDialog(id);
    	}
        return myProgressDialog;
    }
    /**
     * Shows the deleting dialog, drops the table on a worker thread and posts "finish_deleting"
     * with the result. A fresh table list is fetched only on success; after a failure msg.obj
     * stays null and the handler keeps the old list.
     */
    private void startDeleting(final String TableName, final int Destination) {
    	try {
    		showDialog(deleting_dialog_id);
    		new Thread() {
    			public void run() {
    				boolean result = BackupHandler.dropTable(TableName, Destination);
    				String[][] tables = null;
    				if (result)
    					tables = BackupHandler.getTableList();
    				Bundle bd=new Bundle();
    		        bd.putString("msg", "finish_deleting");
    		        bd.putBoolean("result", result);
    		        bd.putString("TableName", TableName);
    		        Message msg=new Message();
    		        msg.obj = tables;
    		        msg.setData(bd);
    		        StartupHandler.sendMessage(msg);    				
    			}
    		}.start();    		
    	}
    	catch(Exception ex) {
    		logHandler.getInstance().appendLogEntry("BS.STE:" + TableName + "|" + Destination + "|" + ex.toString());
    	}
    }
    /**
     * Shows the exporting dialog and runs exportAsCSV on a worker thread; the thread always posts
     * "finish_exporting" because exportAsCSV catches its own exceptions.
     */
    private void startExporting(final String TableName, final int Destination, final File outFile) {
    	try {
    		showDialog(exporting_dialog_id);
    		new Thread() {
    			public void run() {									
					boolean exported = exportAsCSV(TableName, Destination, outFile);
					Bundle bd=new Bundle();
			        bd.putString("msg", "finish_exporting");
			        bd.putBoolean("result", exported);
			        bd.putString("TableName", TableName);
			        Message msg=new Message();
			        msg.setData(bd);
			        StartupHandler.sendMessage(msg);
    			}
    		}.start();
    	}
    	catch(Exception ex) {
    		logHandler.getInstance().appendLogEntry("BS.STE:" + TableName + "|" + Destination + "|" + ex.toString());
    	}    	
    }
    /**
     * Writes the table to outFile as CSV, one page of records at a time. Each cursor starts at the
     * running offset, and the loop ends when the handler returns null or an empty page. Any
     * exception is logged with the table and destination and does not escape, so the export thread
     * still posts its finish message; false tells it that the export failed.
     */
    private boolean exportAsCSV(String TableName, int Destination, File outFile) {
    	FileWriter writer = null;
    	Cursor c = null;
    	try {
    		// Offset passed to each page request, advanced by the row count of each page. For
    		// example, a 5-row table returned as pages of 3 and 2 rows is requested at offsets 0,
    		// 3 and 5, and the empty page at 5 ends the loop.
    		int InitialPossition = 0;
    		writer = new FileWriter(outFile);
    		StringBuffer buffer = new StringBuffer();
    		int rowCount, ColumnCount, i, j;
    		boolean isHeaderWritten = false;
    		// Indexed by the same column positions as the cursor; -2 columns are written as a file
    		// path, and types 6 to 8 as fixed four-decimal numbers.
    		int[] ColumnTypes = BackupHandler.getColumnDataType(TableName, Destination);
    		String[] Headers = null;
    		// Counts the -2 columns while the header is written; it is passed to getBackupFilePath
    		// for every row, so the header must be built before any data row.
    		int TotalImageColumns = 0;
    		    		
    		while ((c = BackupHandler.getRecordsInCursor(TableName, Destination, InitialPossition)) != null) {

    			rowCount = c.getCount();    			
    			InitialPossition += rowCount;
    			if (rowCount == 0)
    				break;
    			c.moveToFirst();
    			ColumnCount = c.getColumnCount();

    			for (i=0; i<rowCount; i++) {
    				// The header is built once, from the column names of the first page, before
    				// its first data row.
    				if (!isHeaderWritten) {
    					buffer.setLength(0);
    					
    					Headers = c.getColumnNames();
    					// the first four columns are internal and are not exported
    					for (j=4; j<ColumnCount; j++) {
    						// Every field is wrapped in double quotes with embedded quotes
    						// doubled, so a header a"b is written as "a""b".
    						buffer.append(new StringBuilder()
    								.append('"')
    								.append(Headers[j].replace("\"", "\"\""))
    								.append('"').toString());
    						if (ColumnTypes[j] == -2)
    							TotalImageColumns += 1;
    						// A comma goes between fields but not after the last, so each line has
    						// one field per exported column.
    						if (j < ColumnCount - 1)
    							buffer.append(',');
    					}
    					writer.append(new StringBuilder()
								.append(buffer.toString())
								.append('\n').toString());
    					isHeaderWritten = true;
    				}
					buffer.setLength(0);
					
    				for (j=4; j<ColumnCount; j++) {
    					switch (ColumnTypes[j]) {
						case -2:
							// The path is derived from the table, the column name, the integers in
							// columns 0 and 1 of the current row, the destination and the image
							// column count.
							String path = CSSUtilities.getBackupFilePath(TableName, Headers[j], c.getInt(0), c.getInt(1), Destination, TotalImageColumns);
							buffer.append(new StringBuilder()
	    							.append('"')
	    							.append(path.replace("\"", "\"\""))
	    							.append('"').toString());
							break;
						case 6:
						case 7:
						case 8:
							buffer.append(new StringBuilder()
	    							.append('"')
	    							.append(String.format(Locale.US,"%.4f", c.getDouble(j)).replace("\"", "\"\""))
	    							.append('"').toString());
							break;
			    		default:
							buffer.append(new StringBuilder()
	    							.append('"')
	    							.append((c.isNull(j) ? "" : c.getString(j)).replace("\"", "\"\""))
	    							.append('"').toString());
    						break;
    					}
    					if (j < ColumnCount - 1)
    						buffer.append(',');
    				}
    				writer.append(new StringBuilder()
					.append(buffer.toString())
					.append('\n').toString());
    				c.moveToNext();
    			}
    			c.close();
    		}    		
    		writer.flush();
    		writer.close();
    	}
    	catch(Exception ex) {
    		logHandler.getInstance().appendLogEntry("BS.EACSV:" + TableName + "|" + Destination + "|" + ex.toString());
    		// The finally block still runs after this return and closes the cursor and writer.
    		return false;
    	}
    	finally {
    		if (c != null)
    			c.close();
    		if (writer != null) {
    			try {
    				writer.close();
    			}
    			catch (Exception e) {}
    		}
    	}
    	return true;
    }
    
    /**
     * Asks for confirmation first; only Yes starts the background delete, and No just closes the
     * dialog.
     */
    public void dropTable(final String TableName, final int Destination) {
		try {
    		new AlertDialog.Builder(this)
    	    .setMessage("Do you want to delete table '" + TableName + "' ?")
    	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int which) {
    	        	startDeleting(TableName, Destination);
    	        }
    	    })
    	    .setNegativeButton("No", new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int which) { 
    	        	dialog.dismiss();
    	        }
    	    })
    	    .show();
    	}
    	catch(Exception ex) {
    		logHandler.getInstance().appendLogEntry("BS.DT:" + TableName + "|" + Destination + "|" + ex.toString());
    	}
    }    
    
    public void export(final String TableName, final int Destination){ 
 	   // A count of zero or less shows a message and no file-name dialog.
 	   int count = BackupHandler.getRecordCount(TableName, Destination);
 	   if (count <= 0)
 		   showMessage("Table '" + TableName + "' is empty.");
 	   else {
	 	   final EditText txtGotoInput = new EditText(this);
		   LinearLayout layout = new LinearLayout(this);
		   layout.setPadding(10, 5, 10, 5);
		   // The suggested name is the table name with ".CSV" appended.
		   txtGotoInput.setText(new StringBuilder().append(TableName).append(".CSV").toString());
		   txtGotoInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		   layout.addView(txtGotoInput);
		   new AlertDialog.Builder(this)
		           .setTitle("Enter file name")
		           .setView(layout)
		           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
		        	   		if(txtGotoInput.getText().toString().length() < 1) {
		        	   			showMessage("Invalid filename.");
		        	   		}
		        	   		else {
			        	   		try {
			        	   			File root = Environment.getExternalStorageDirectory();
			        	   			String fileName = txtGotoInput.getText().toString();
			        	   			// The check ignores case, so "data.csv" is kept as it is while
			        	   			// "data" becomes "data.CSV".
			        	   			if (!fileName.toUpperCase().endsWith(".CSV"))
			        	   				fileName = new StringBuilder().append(fileName).append(".CSV").toString();
			        	   			// The file is placed directly in the external storage root.
			        	   			final File imagefile = new File(root, fileName);
			        	   			// For an existing file, the positive OK button only closes the
			        	   			// prompt; the negative button labelled Replace deletes and
			        	   			// recreates the file, then exports.
			        	   			if (imagefile.exists()) {
				        	    		   new AlertDialog.Builder(BackupScreen.this)
					                	    	.setTitle("Cellica Database")
					                	    	.setIcon(R.drawable.wdbvpo)
					                		   	.setMessage("File already exists.")
					                		 	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					                		 		public void onClick(DialogInterface dialog, int which) {
					                		 			dialog.dismiss();
					                		 		};
					                		 	}).setNegativeButton("Replace", new DialogInterface.OnClickListener() {
					                		 		public void onClick(DialogInterface dialog, int which) {
					                		 			try {
					                		 				imagefile.delete();
					                		 				imagefile.createNewFile();
					                		 				startExporting(TableName, Destination, imagefile);
					                		 			}
					                		 			catch (Exception ex) {
					                		 				ex.printStackTrace();
					                		 				showMessage("Could not create file '" + imagefile.getName() + "'.");
					                		 			}
					                		 		};
					                		 	})
					                		 	.show();
			                		 }
			        	   			else {
			        	   				try {
			        	   					// Deleting first makes createNewFile start from an
			        	   					// empty file; for a new name the delete has no effect.
			        	   					// An IOException from createNewFile is reported as a
			        	   					// file that could not be created.
			        	   					imagefile.delete();
			        	   					imagefile.createNewFile();
			        	   					startExporting(TableName, Destination, imagefile);
			        	   				}
			        	   				catch (Exception ex) {
			        	   					ex.printStackTrace();
			        	   					showMessage("Could not create file '" + imagefile.getName() + "'.");
			        	   				}
			        	   			}
			        	   		}
				        	   	catch (Exception ex) {
				        	   		// Catches failures while building the path, such as getting
				        	   		// the storage directory, and reports them as an invalid
				        	   		// filename.
				        	   		showMessage("Invalid filename.");       	   		
				        	   	}
		        	   		}		        	   		
				        }
		           }).show(); 
 	   }
   }
   
   /**
    * The item index matches the array order: 0 exports, 1 deletes. Any exception while building
    * the dialog is swallowed.
    */
   public void ViewBackupDlg(final String TableName, final int Destination)
   {
   	try {
       AlertDialog.Builder dlg = new AlertDialog.Builder(this);
       dlg.setTitle("Select Option");
       dlg.setItems(new String[]{ "Export as CSV", "Delete Table"}, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                  switch (which) {
                      case 0: 
                    	  export(TableName, Destination);
                    	  break;
                      case 1: 
                    	  dropTable(TableName, Destination);
                    	  break;
                  }
              }
          });
      dlg.show();
   	   }
   	catch(Exception e)
   	   {
   	   	
   	   }
   }
	
	private class BKPListAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;

	    public BKPListAdapter(Context context) {
	        mInflater = LayoutInflater.from(context);
	    }

	    public int getCount() {
	    	// A null table list throws inside the try, so the count stays 0 and the list shows no
	    	// rows.
	    	int count = 0;
	    	try {
	    		count = profileNamesWithType.length;
	    	}
	    	catch (Exception ex) {}
	        return count;
	    }

	    public Object getItem(int position) {
	        // Item and id are both the row position, which callers use as an index into
	        // profileNamesWithType.
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        try {
	        	View v=convertView;
		        // A recycled row view is reused, and the layout is inflated only when none is
		        // given.
		        if (v == null)
		        	v = mInflater.inflate(R.layout.row, null);	    
		        if (profileNamesWithType != null && profileNamesWithType.length > 0) {
			        TextView tt = (TextView) v.findViewById(R.id.toptext);
			        final TextView mt = (TextView) v.findViewById(R.id.middletext);
			        final TextView bt = (TextView) v.findViewById(R.id.bottomtext);
			        final ImageView icon = (ImageView) v.findViewById(R.id.icon);
			        tt.setTypeface(CellicaDatabase.getTypeFace(6));
			        bt.setTypeface(CellicaDatabase.getTypeFace(6));
					mt.setTypeface(CellicaDatabase.getTypeFace(6));
		            v.setBackgroundColor(Color.WHITE);
		        	final String[] profileInfo = profileNamesWithType[position];
		        	tt.setText(profileInfo[0]);
		        	// "0" means main memory; any other destination value is shown as SD card.
		        	if (profileInfo[1].equalsIgnoreCase("0")) {
		        		bt.setText("Location : Main Memory");
		        		icon.setImageResource(R.drawable.memdb);
		        	}
		        	else {
		        		bt.setText("Location : SD Card");
		        		icon.setImageResource(R.drawable.sddb);
		        	}
		        	mt.setText("Backup Records : " + profileInfo[2]);
		        }
		        return v;
	        }
	        catch (Exception ex) {
	        	return convertView;
	        }   
	    }

	}
	/**
	 * Dispatches on the "msg" string of each message, ignoring case. Worker threads send their
	 * results here, and this handler swaps the table array, notifies the adapter and closes the
	 * matching progress dialog.
	 */
	Handler StartupHandler = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
		    Bundle cBundle = msg.getData();
		    final String msgs = cBundle.getString("msg");
		    if (msgs.equalsIgnoreCase("refresh")) {
		    	// Shows the refreshing dialog, then reloads the table list on a worker thread that
		    	// posts "finish_refreshing" with the new array in obj.
		    	showDialog(refreshing_dialog_id);
		    	new Thread() {
					public void run() {									
						String[][] tables = BackupHandler.getTableList();
						Bundle bd=new Bundle();
				        bd.putString("msg", "finish_refreshing");
				        Message msg1=new Message();
				        msg1.obj = tables;
				        msg1.setData(bd);
				        StartupHandler.sendMessage(msg1);				        

					}
				}.start();
				
			  }
		    else if (msgs.equalsIgnoreCase("finish_refreshing")) {
		    	// The array is replaced even when the list came back null; the adapter then
		    	// reports 0 rows.
		    	profileNamesWithType = (String[][]) msg.obj;
		    	
		    	TableAdapter.notifyDataSetChanged();
		    	TableAdapter.notifyDataSetInvalidated();
		    	
		    	// The stored dialog is dismissed directly, then also by id; dismissDialog throws
		    	// when no dialog with that id was shown, hence the try.
		    	if(myProgressDialog != null && myProgressDialog.isShowing()){
					myProgressDialog.dismiss();				
				}
				try{
					dismissDialog(refreshing_dialog_id);
				}
				catch(Exception e){
					e.printStackTrace();
				}
		    }
		    else if (msgs.equalsIgnoreCase("finish_deleting")) {
		    	// Only a successful delete carries a fresh list in obj; on failure the previous
		    	// array is kept.
		    	if (cBundle.getBoolean("result"))
		    		profileNamesWithType = (String[][]) msg.obj;
		    	TableAdapter.notifyDataSetChanged();
		    	TableAdapter.notifyDataSetInvalidated();
		    	if(myProgressDialog != null && myProgressDialog.isShowing()){
					myProgressDialog.dismiss();				
				}
		    	try{
					dismissDialog(deleting_dialog_id);
				}
				catch(Exception e){
					e.printStackTrace();
				}
		    	boolean result = cBundle.getBoolean("result");
		    	String TableName = cBundle.getString("TableName");
		    	if (result)
		    		showMessage("Table '" + TableName + "' deleted successfully.");
		    	else
		    		showMessage("Problem occured while deleting table '" + TableName + "'.");
		    }
		    else if (msgs.equalsIgnoreCase("finish_exporting")) {
		    	if(myProgressDialog != null && myProgressDialog.isShowing()){
					myProgressDialog.dismiss();				
				}
		    	try{
					dismissDialog(exporting_dialog_id);
				}
				catch(Exception e){
					e.printStackTrace();
				}
		    	// A missing result defaults to true, so only an explicit false shows an error; a
		    	// successful export shows no message.
		    	if (!cBundle.getBoolean("result", true))
		    		showMessage("Problem occured while exporting table '" + cBundle.getString("TableName") + "'.");
		    }
		    else if(msgs.equalsIgnoreCase("finish")){
		    	
		    	// TableList is null when the init thread failed before creating it; the list is
		    	// then not attached, but the loading dialog is still closed below.
		    	if (TableList != null) {
		    		panel.addView(TableList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			        // A short click opens the table's records in the grid screen; a long click
			        // opens the export/delete options.
			        TableList.setOnItemClickListener(new TableItemClickListener());
			        TableList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			        	// Export/Delete of the pressed table, after its profile password when one is set.
			        	public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long arg3) {
			        		String TableName = profileNamesWithType[position][0];
			        		int Destination = Integer.parseInt(profileNamesWithType[position][1]);
			        		String profilePwdStr = CSSUtilities.getInstance().GetProfilePassword(DBProfileHandler.getProfileID(TableName));
			        		if (profilePwdStr.length() > 0)
			        			askProfilePassword(profilePwdStr, TableName, Destination);
			        		else
			        			ViewBackupDlg(TableName, Destination);
			        		return true;
			        	}
			        });
		    	}
		        
			
				// Clears the reference to the finished init thread.
				bgThread = null;
		      	if(myProgressDialog != null && myProgressDialog.isShowing()){
					myProgressDialog.dismiss();				
				}
				try{
					dismissDialog(loading_dialog_id);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}		    
		    else if (msgs.equalsIgnoreCase("init")) {
		    	showDialog(loading_dialog_id);
		    	bgThread=new Thread(){
					// Interrupting the init thread also clears bgThread first.
					public void interrupt() {
						bgThread=null;
						super.interrupt();
					}

					public void run() {
						try {
							profileNamesWithType = BackupHandler.getTableList();
							TableList=new ListView(BackupScreen.this);
							TableAdapter = new BKPListAdapter(BackupScreen.this);
							TableList.setAdapter(TableAdapter);
							TableList.setDivider(new ColorDrawable(0xFFe1e1e1));
							TableList.setDividerHeight(1);
							TableList.setDrawSelectorOnTop(true);
							TableList.setSelector(new ColorDrawable(0x44E1E1E1));
							TableList.setBackgroundColor(0xFFe1e1e1);						
						}
						catch (Exception ex){							
							ex.printStackTrace();
						}
						// "finish" is posted even after an exception, so the loading dialog is
						// always closed.
						bgThread = null;
	                    
	                    Bundle bd=new Bundle();
				        bd.putString("msg", "finish");
				        Message msg1=new Message();
				        msg1.setData(bd);
				        StartupHandler.sendMessage(msg1);
					}
				};
				bgThread.start();
		      }
		    }
	};
    /**
     * Opens the grid screen for the clicked row's table name and destination.
     */
    class TableItemClickListener implements AdapterView.OnItemClickListener{

		public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) 
		{
			String TableName = profileNamesWithType[position][0];
			int Destination = Integer.parseInt(profileNamesWithType[position][1]);
			openRecords(TableName, Destination);
		}
    }
    /**
     * Unlike the menu variant, a matching password opens the option list in ViewBackupDlg instead
     * of running one action directly.
     */
    public void askProfilePassword( final String profPwdStr, final String TableName, final int Destination )
    {
		final EditText txtProfilePwdInput = new EditText(this);
		txtProfilePwdInput.setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance());
		CheckBox displayPassword = new CheckBox(this); 
		displayPassword.setText("Display Password"); 
		displayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
		  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
		   try{ 
		    if(isChecked){ 
		    	txtProfilePwdInput.setTransformationMethod(null); 
		    } 
		    else{ 
		    	txtProfilePwdInput.setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance()); 
		    } 
		   } 
		   catch(Exception e) 
		   { 
		   } 
		  } 
		}); 
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 5, 10, 5);
		layout.addView(txtProfilePwdInput, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(displayPassword, 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		AlertDialog.Builder bldr = new AlertDialog.Builder(this);
		bldr.setIcon(R.drawable.wdbvpo);
		bldr.setTitle("Enter Backup profile password");
		bldr.setView(layout);
		bldr.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
    	
			public void onClick(DialogInterface dialog, int which) 
			{
				String profileInputPwdStr = txtProfilePwdInput.getText().toString();
				if(profileInputPwdStr != null && profileInputPwdStr.length() > 0 )
				{
					if( profileInputPwdStr.equals(profPwdStr) )
					{
						ViewBackupDlg(TableName, Destination);
					}
					else
					{
						showMessage("Incorrect password!", "Cellica Database");
					}
				}
				else
				{
					showMessage("Incorrect password!", "Cellica Database");
				}
			}
		});
		bldr.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		bldr.show();
	}
    // Opens the backup records of the profile in a grid.
	public void openRecords(String profileName,int destination)
	{
		try{	
			// BackupGridScreen receives the table under the "profileName" key and its location
			// under "Destination".
			Intent bkGrid = new Intent(BackupScreen.this,BackupGridScreen.class);
			Bundle bkBdl = new Bundle();
			bkBdl.putString("profileName", profileName);
			bkBdl.putInt("Destination", destination);
			bkGrid.putExtras(bkBdl);
			startActivity(bkGrid);
			// This screen finishes after starting the grid, so it does not stay on the back stack.
			BackupScreen.this.finish();
		}  	
		catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<BkScrn.OpnRecInGrid>"
					+ e.toString());
		}
	}
}
