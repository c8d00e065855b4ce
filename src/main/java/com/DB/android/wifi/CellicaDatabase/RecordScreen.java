/*
 * Gives each screen that shows one table's records its shared tools: a Find dialog whose options
 * are read from and stored back to a per-profile search configuration, barcode scans that either
 * fill the search field or search at once, Goto Record, Send As CSV, and add, edit and delete
 * through EditDialog. Subclasses supply the record count, navigation and result display through
 * the abstract methods, and can override the table-access hooks the CSV export calls. Scanner and
 * picture-editor results come back through onActivityResult, keyed by request code, with
 * selectedView and imageContainer holding the field each result belongs to. While a profile screen
 * is resumed, a broadcast receiver refreshes it after a sync, and the sync refresh flag covers
 * syncs that finished while it was paused.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.SearchConfiguration;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Base of the screens that show the records of one table: the Find dialog with its search settings,
 * date search and barcode scan, Goto Record, and Send As CSV. It serves a profile's own table
 * (GridScreen, singleRecordScreenWithScroll), whose records it also adds, edits and deletes through
 * EditDialog and refreshes after a sync; BackupGridScreen overrides the table access for a backup
 * table.
 */
public abstract class RecordScreen extends HomeReturningActivity implements GlobalActionListener, ImageSelectListener
{
	/**
	 * Column types of the table, indexed like the cursor columns; -2 marks an image column.
	 */
	short[] columnDataTypes;
	/**
	 * Store the table lives in, handed to every DBProfileHandler and CSSUtilities call; the
	 * subclass sets it, as GridScreen does from DBProfileHandler.getProfileDest, before the
	 * export, edit or delete paths use it.
	 */
	int Destination;
	/**
	 * Name of the profile; it is also the table name in the find query and the key of the search
	 * configuration id.
	 */
	String profileName;
	/**
	 * Text field that a scan started with request code SCAN_QRCODE writes its result into;
	 * onActivityResult clears it after a result or a cancel.
	 */
	View selectedView;
	/**
	 * Request codes of the scanner. startScan passes its Mode argument through as the request
	 * code, so a Mode of 2 runs a search with the scanned text and a Mode of 1 only fills
	 * selectedView.
	 */
	public static final byte SEARCH_FROM_QRCODE = 2;
	public static final byte SCAN_QRCODE = 1;
	/**
	 * Current Find dialog; the search field's focus and editor listeners reach it through this
	 * field, so it must be set before the dialog is shown.
	 */
	Dialog findDialog;
	/**
	 * Cursor column names; the first four are record header columns, so every data-column loop
	 * here starts at index 4.
	 */
	String[] columnNames;
	/**
	 * Progress dialog shown while a CSV export runs on its own thread.
	 */
	ProgressDialog myProgressDialog;

	/** Number of records Goto Record can reach. */
	abstract int getTotalRecords();

	/** Shows the record at index (from 0). */
	abstract void gotoRecord(int index);

	/** Shows the records the search settings match. */
	abstract void showSearchResult(BackupSearchSettings bkSrchSettings);

	/** Backup tables keep their search settings apart from the profile's own. */
	boolean isBackup()
	{
		// Profile screens return false, which keeps the sync receiver registered and the search
		// configuration under the plain profile id.
		return false;
	}

	/** Search settings are stored per profile, for a backup table under the profile id plus 1000. */
	int getSearchConfigID()
	{
		// Example: a profile with id 5 keeps its own search settings under 5 and those of its
		// backup table under 1005.
		return DBProfileHandler.getProfileID(profileName) + (isBackup() ? 1000 : 0);
	}

	/**
	 * Checked by export before it asks for a file name; zero or less shows an empty-table message
	 * instead.
	 */
	int getRecordCount(String TableName, int Destination)
	{
		return DBProfileHandler.getRecordCountFromCurrentProfile(TableName, Destination);
	}

	/**
	 * Widens the short column types to ints for exportAsCSV, keeping the cursor column order.
	 */
	int[] getColumnDataType(String TableName, int Destination)
	{
		short[] types = DBProfileHandler.getColumnType(TableName, Destination);
		int[] result = new int[types.length];
		for (int i = 0; i < types.length; i++)
			result[i] = types[i];
		return result;
	}

	/** The records from InitialPossition on, a page at a time; unregistered, no more than the seven the grid shows. */
	Cursor getRecordsInCursor(String TableName, int Destination, int InitialPossition)
	{
		// Example: registered, every page asks for 50 rows; unregistered, the first call asks for
		// min(50, 7 - 0) = 7 rows and the call from position 7 asks for 0, so an export then
		// covers no more than seven records.
		int rows = SyncSettings.getInstance().isAppRegistered() ? 50 : Math.max(0, Math.min(50, 7 - InitialPossition));
		// The table name is bracketed in the SQL so names with spaces still form a valid
		// statement; InitialPossition is the offset of the page's first row.
		return DBProfileHandler.getCurrentProfileDataByRows(TableName, "SELECT * FROM [" + TableName + "]", InitialPossition, rows, Destination);
	}

	String getImagePath(String TableName, String ColumnName, int RS, int RID, int Destination, int TotalImageColumns)
	{
		// Passes its arguments straight to CSSUtilities.getFilePath; a subclass can override it
		// for a different table.
		return CSSUtilities.getFilePath(TableName, ColumnName, RS, RID, Destination, TotalImageColumns);
	}

	/** Shows the records again after they changed (a save, a delete, a sync). */
	void refreshRecords()
	{
	}

	/**
	 * The extras of the find result screens, as ImageGridActivity hands them back, for a search of
	 * this profile: the query of the matching records and what was searched for.
	 */
	Bundle getFindInfo(BackupSearchSettings bkSrchSettings)
	{
		// The keys match what GridScreen.onCreate reads for a find: a non-null "query" switches it
		// into find-result mode.
		Bundle findbdl = new Bundle();
		// The where clause is built from the search settings together with the column names and
		// types, so both arrays must be loaded before this runs.
		findbdl.putString("query", "select * from [" + profileName + "]" + bkSrchSettings.getWhereClause(columnNames, columnDataTypes));
		findbdl.putBoolean("isCase", bkSrchSettings.CaseSensitive);
		findbdl.putString("findWhat", bkSrchSettings.SearchString);
		// The flag order is fixed and read by position: multiple words, field begins with, whole
		// word.
		findbdl.putBooleanArray("findFlags", new boolean[] { bkSrchSettings.MultipleWordSearch, bkSrchSettings.FieldBeginsWith, bkSrchSettings.WholeWordOnly });
		findbdl.putString("profilename", profileName);
		findbdl.putStringArray("columnnames", bkSrchSettings.JumpColumnName);
		// The result screen starts at its first matching record.
		findbdl.putInt("recordindex", 0);
		return findbdl;
	}

	/**
	 * Opens the record in EditDialog: mode 0 adds a record, 1 edits the given one. Every data
	 * column is shown under its own name; the save stores the row, queues it for the next sync and
	 * keeps a backup copy, then ExecuteAction refreshes this screen.
	 */
	void openEditDialog(byte mode, int RS, int RID)
	{
		// Skips the four header columns: a table with seven columns gives three fields. The same
		// vector is passed for both field lists.
		Vector<String> fields = new Vector<String>(Arrays.asList(columnNames).subList(4, columnNames.length));
		// The dialog is as wide as the display; this screen is passed as both the action listener
		// and the image-select listener, so ExecuteAction and the picture methods below answer the
		// dialog.
		EditDialog.getInstance(this, profileName, mode, getWindowManager().getDefaultDisplay().getWidth(), RS, RID, null,
				new Vector<String>(), new Vector<String>(), fields, fields, new Vector<String>(), new Vector<String>(), this, this).show();
	}

	/**
	 * Deletes the record as CSSUtilities.deleteRecord does (a record the desktop has is marked for
	 * deletion and queued for the next sync), after a confirmation unless "Don't Ask Confirmation"
	 * is set.
	 */
	void deleteRecord(final int RS, final int RID)
	{
		// askDelete runs the Runnable once the delete goes ahead; the refresh follows the delete
		// so the screen no longer shows the record.
		FormScreen.askDelete(this, new Runnable()
		{
			public void run()
			{
				CSSUtilities.deleteRecord(RS, RID, profileName, Destination);
				refreshRecords();
			}
		});
	}

	/**
	 * EditDialog's actions: 6 asks for extra field checks (none here), 8 reports a finished save.
	 */
	public Object ExecuteAction(Object Info, GlobalEventArgs args)
	{
		// The returned object is EditDialog's answer; action 8 and any unknown action both answer
		// null.
		switch(args.action)
		{
			case 6:
				return "";
			case 8:
				refreshRecords();
				break;
		}
		return null;
	}

	/**
	 * Record screens report that they are not in navigation mode.
	 */
	public boolean isNavigationMode()
	{
		return false;
	}

	/**
	 * No global actions apply to a record screen, so the call is ignored.
	 */
	public void ExecuteGlobalAction(View ctrl, int Action, String Value, String Info, GlobalParameter GlobParam)
	{
	}

	/**
	 * A finished sync refreshes the records; a deleted profile returns to homeScreen.
	 */
	private BroadcastReceiver syncReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				// A missing "Action" extra reads as -999, which matches no case, so other
				// broadcasts on this action are ignored.
				switch (intent.getShortExtra("Action", (short) -999))
				{
					case 2:
						// A negative profile id means the profile no longer exists, so the screen
						// goes back to homeScreen instead of showing its table.
						if(DBProfileHandler.getProfileID(profileName) < 0)
							returnHome();
						break;
					case 254:
						// The flag is cleared before refreshing so onResume does not refresh for
						// the same sync a second time.
						SyncSettings.getInstance().setRefreshFlag(false);
						refreshRecords();
						break;
				}
			}
			catch (Exception e)
			{
				// Errors are logged and never thrown out of the receiver.
				logHandler.getInstance().appendLogEntry("<RS.SR>"+e.toString());
			}
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		// Backup screens neither register here nor unregister in onPause; the two checks must stay
		// alike, since unregistering a receiver that was never registered throws.
		if(isBackup())
			return;
		// Registered only while resumed, so a sync that finishes while paused is picked up through
		// the refresh flag below.
		registerReceiver(syncReceiver, new IntentFilter("com.DB.android.wifi.CellicaDatabase.SYNC_START"));
		// Records a sync changed while this screen was away.
		if(SyncSettings.getInstance().getRefreshFlag())
		{
			SyncSettings.getInstance().setRefreshFlag(false);
			refreshRecords();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if(!isBackup())
			unregisterReceiver(syncReceiver);
	}

	/** Offers the file for sending by e-mail. */
	void sendFile(File outFile)
	{
		// Uses ACTION_SEND through a chooser, so the user picks the app that sends it; the file
		// goes as a stream URI.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The MIME type is text/html for both the CSV and the PDF that GridScreen sends.
		emailIntent.setType("text/html");
		Uri uri = Uri.fromFile(outFile);
		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	/**
	 * Asks for a 1-based record number and hands gotoRecord the 0-based index, clamped to the
	 * records there are.
	 */
	public void GotoRecord() 
	{
		final EditText txtGotoInput = new EditText(this);
		// Number input limits the keyboard to digits.
		txtGotoInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		txtGotoInput.setSingleLine();
		LinearLayout lLayout = new LinearLayout(this);
		lLayout.setOrientation(LinearLayout.VERTICAL);
		lLayout.setPadding(10, 10, 10, 10);
		lLayout.addView(txtGotoInput);

		new AlertDialog.Builder(this).setTitle("Goto Record...")
				.setView(lLayout)
				.setPositiveButton("Ok",new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						// An empty entry just closes the dialog without moving.
						if (txtGotoInput.getText().toString().length() >= 1) 
						{
							try 
							{
								dialog.dismiss();
								
								// A number too large for an int throws here, which shows the error
								// dialog below.
								int gotoRecordIndex = Integer.parseInt(txtGotoInput.getText().toString());
								gotoRecordIndex--;
								
								// Example: with 20 records, 25 becomes 24 and is clamped to 19,
								// and 0 becomes -1 and is clamped to 0; with no records the upper
								// clamp gives -1 and the lower one then 0.
								if(gotoRecordIndex > getTotalRecords() -1)
								{
									gotoRecordIndex = getTotalRecords() -1;
								}
								
								if(gotoRecordIndex < 0)
								{
									gotoRecordIndex = 0;
								}
								
								gotoRecord(gotoRecordIndex);
								
							} 
							catch (Exception e) 
							{
								// After a bad number, the error dialog's OK opens Goto Record
								// again.
								new AlertDialog.Builder(RecordScreen.this)
										.setTitle("Goto Record...")
										.setMessage("Please enter proper record number")
										.setPositiveButton("OK",new DialogInterface.OnClickListener() 
										{
											public void onClick(DialogInterface dialog, int which) 
											{
												dialog.dismiss();
												GotoRecord();
											}
										}).show();
							}
						}
					}
				}).setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				}).show();
	}

	public void showMessage(String message) 
	{
		// Plain message box with the app icon and name; its OK only closes it.
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.wdbvpo)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,int which) {}
				}).show();
	}
	
	private void startExporting(final String TableName,final int Destination,final File outFile)
	{
		try 
		{
			// Not cancelable, so the user waits until the export thread dismisses it.
			myProgressDialog = new ProgressDialog(this);
			myProgressDialog.setTitle("Cellica Database");
			myProgressDialog.setIcon(R.drawable.wdbvpo);
			myProgressDialog.setIndeterminate(false);
			myProgressDialog.setCancelable(false);
			myProgressDialog.setMessage("Exporting...");
			myProgressDialog.show();


			// The export runs off the UI thread so writing the file does not block the screen.
			Thread t = new Thread() 
			{
				public void run() 
				{
					exportAsCSV(TableName,Destination,outFile);
					// Dismissed whether or not exportAsCSV succeeded, since it catches its own
					// errors.
					myProgressDialog.dismiss();
				}
			};t.start();
				
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("BKGrdScrn.StrExp: "+TableName+"|"+Destination+"|"+e.toString());
		}
	}
	
	
	/**
	 * Writes the table as CSV, page by page through getRecordsInCursor, with one header line of
	 * data-column names and one line per record, then offers the file for sending.
	 */
	private void exportAsCSV(String TableName, int Destination,File outFile)
	{
		FileWriter writer = null;
		Cursor c = null;
		try
		{
			// Offset of the next page; it grows by each page's row count.
			int InitialPossition = 0;
			writer = new FileWriter(outFile);
			int rowCount = 0;
			int ColumnCount = 0;
			StringBuffer buffer = new StringBuffer();
			boolean isHeaderWritten = false;
			int ColumnTypes[] = getColumnDataType(TableName,Destination);
			String[] Headers = null;
			// Counted while the header is written and passed to getImagePath for each image value.
			int TotalImageColumns = 0;
			
			while(true)
			{
				// Paging goes on until a query comes back null or with no rows.
				c = getRecordsInCursor(TableName,Destination,InitialPossition);
				if(c == null){
					break;
				}
				rowCount = c.getCount();
				InitialPossition += rowCount;
				
				if(rowCount == 0)
					break;
				
				// Each page's cursor is walked from its first row, with moveToNext after each
				// record.
				c.moveToFirst();
				ColumnCount = c.getColumnCount();
				
				for (int i = 0; i < rowCount; i++) 
				{
					// The header comes from the first page only; later pages reuse the same
					// Headers array for image paths.
					if(!isHeaderWritten)
					{
						buffer.setLength(0);
						Headers = c.getColumnNames();
						for (int j=4; j < ColumnCount; j++)
						{
							// Every field is quoted and inner quotes doubled: a value He said "hi"
							// is written as "He said ""hi""".
							buffer.append(new StringBuilder().append('"').append((Headers[j]).replace("\"", "\"\"")).append('"').toString());
							// -2 marks an image column
							if(ColumnTypes[j] == -2){
								TotalImageColumns += 1;
							}
							// No comma after the last column, so each line has exactly one field
							// per data column.
							if (j < ColumnCount - 1)
							{
								buffer.append(',');
							}
						}
						writer.append(new StringBuilder().append(buffer.toString()).append('\n').toString());
						isHeaderWritten = true;
						
					}
					
					buffer.setLength(0);
					
					// Columns 0 to 3 are record header columns and are left out of the CSV.
					for (int j=4; j < ColumnCount; j++)
					{
						switch (ColumnTypes[j])
						{
							case -2:
							{
								// Image columns are exported as the path of the image file,
								// not the image data. Columns 0 and 1 supply the source and record
								// id for that path.
								String path = getImagePath(TableName, Headers[j],c.getInt(0),c.getInt(1),Destination,TotalImageColumns);
								buffer.append(new StringBuilder().append('"').append(path.replace("\"", "\"\"")).append('"').toString());
							}
							break;
						
							case 6: case 7: case 8: 
							{
								// Types 6, 7 and 8 are written with four decimals in US form
								// whatever the device locale, so 3.5 becomes 3.5000 with a point
								// as the decimal mark.
								buffer.append(new StringBuilder().append('"').append(String.format(Locale.US, "%.4f",c.getDouble(j)).replace("\"", "\"\"")).append('"').toString());
							}
							break;
							
							default:
							{
								// A null value is written as an empty quoted field.
								buffer.append(new StringBuilder().append('"').append((c.isNull(j) ? "" : c.getString(j)).replace("\"", "\"\"")).append('"').toString());
							}
							break;
						}
						
						if (j < ColumnCount - 1)
						{
							buffer.append(',');
						}
					}
					writer.append(new StringBuilder().append(buffer.toString()).append('\n').toString());
					c.moveToNext();
				}
				
				// Each page's cursor is closed before the next page is read.
				c.close();
			}
			
			// The writer is closed before sending so the whole file is on storage.
			writer.flush();
			writer.close();
			if (outFile.exists()) 
			{
				sendFile(outFile);
			}
		}
		catch (Exception e) 
		{
			// On failure the cursor and writer are closed and the file is not offered for sending.
			logHandler.getInstance().appendLogEntry("BKGrdScrn.EACSV:"+TableName+"|"+Destination+"|"+e.toString());
			try
			{
				if(c != null && !c.isClosed())
					c.close();
			}
			catch (Exception ex) {}
			try
			{
				if(writer != null)
					writer.close();
			}
			catch (Exception ex) {}
		}
	}
	
	
	public void export(final String TableName, final int Destination)
	{
		// Checked first so an empty table never reaches the file-name dialog.
		int count = getRecordCount(TableName,Destination);
		if(count<=0)
		{
			showMessage("Table '"+TableName+"' is empty.");
		}
		else
		{
			final EditText txtGotoInput = new EditText(this);
	       
	       LinearLayout layout = new LinearLayout(this);
	       layout.setPadding(10, 5, 10, 5);
			 			 
			 // The default file name is the table name with .CSV.
			 txtGotoInput.setText(TableName+".CSV");
			 txtGotoInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			 layout.addView(txtGotoInput);
			 			 
			 new AlertDialog.Builder(this)
				 .setTitle("Enter file name")
				 .setView(layout)
			 .setPositiveButton("OK", new DialogInterface.OnClickListener() 
			 {
				 public void onClick(DialogInterface dialog, int which)
				 {
					 if (txtGotoInput.getText().toString().length() >= 1)
					 {
						 File root;
						 try 
						 {
							 root = Environment.getExternalStorageDirectory();
							 String fileName = txtGotoInput.getText().toString();
							 // The extension test ignores case: "orders" becomes "orders.CSV",
							 // while "orders.csv" stays as typed.
							 if(!fileName.toUpperCase().endsWith(".CSV"))
							 {
								 fileName = fileName+".CSV";
							 }
							 // The file goes to the root of external storage.
							 final File imagefile =  new File(root,fileName);
							 // An existing file is kept unless the user picks Replace, the
							 // dialog's negative button.
							 if(imagefile.exists())
							 {
								 new AlertDialog.Builder(RecordScreen.this)
									.setTitle("Cellica Database")
									.setIcon(R.drawable.wdbvpo)
									.setMessage("File already exists.")
									.setPositiveButton("OK", new DialogInterface.OnClickListener() 
									{
								   		public void onClick(DialogInterface dialog, int which) 
								   		{
								   			dialog.dismiss();
								   		}
								   	}).setNegativeButton("Replace", new DialogInterface.OnClickListener() 
									{
								   		public void onClick(DialogInterface dialog, int which) 
								   		{
								   			try 
								   			{
								   				// Deleting and then creating the file leaves an
								   				// empty file for the export to write.
								   				imagefile.delete();
								   				imagefile.createNewFile();
								   				startExporting(TableName,Destination,imagefile);
								   			} 
								   			catch (Exception e) 
								   			{
												e.printStackTrace();
												showMessage("Unable to create file.");
											}
								   		}
								   	}).show();
							 }
							 else
							 {
								 try 
								 {
									 // The file did not exist at the check, so the delete has
									 // nothing to remove; createNewFile throws if the file cannot
									 // be made, which shows the message below.
									 imagefile.delete();
									 imagefile.createNewFile();
								 	 startExporting(TableName,Destination,imagefile);
								 } 
								 catch (Exception e) 
								 {
										e.printStackTrace();
										showMessage("Unable to create file.");
								 }
							 }
							 
						 } 
						 catch (Exception e) 
						 {
							 // Any other error while building the path reports an invalid
							 // filename.
							 showMessage("Invalid filename.");
						 }
					 }
					else
					{
						// An empty name is refused the same way.
						showMessage("Invalid filename.");
					}
				 }
			 }).show();
		 }
	}

	/**
	 * Shown when no app answers the scan intent; Install It opens the scanner's store page and
	 * Later just closes.
	 */
	public void handleScannerNotFound()
	{
		try 
		{
			 new AlertDialog.Builder(this)
			 .setTitle(CellicaDatabase.app_name)
			 .setIcon(R.drawable.wdbvpo)
			 .setMessage("The scanner application is missing. You will need this application to use this feature.")
			 .setPositiveButton("Install It", new DialogInterface.OnClickListener() 
			 {
				 public void onClick(DialogInterface dialog, int which)
				 {
					 dialog.dismiss();
					 Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.google.zxing.client.android"));
					 startActivity(goToMarket);
				 }
			 }).setNegativeButton("Later", new DialogInterface.OnClickListener() 
			 {
				 public void onClick(DialogInterface dialog, int which)
				 {
					 dialog.dismiss();
				 }
			 })
			 .show();
		} 
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<FS.SNF>"+e.toString());
		}
	}
	/**
	 * Mode becomes the request code, so onActivityResult decides by it what to do with the result;
	 * Type 1 asks for QR codes, 2 for product codes, and any other type, such as the 3 the Find
	 * dialog passes, sets no scan mode.
	 */
	public void startScan(View view, int Mode, int Type) 
	{
		try
		{
			// Remembered so a SCAN_QRCODE result can be written into this view.
			selectedView = view;
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			switch(Type)
			{
				case 1:
				{
					intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				}
				break;
				case 2:
				{
					intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
				}
				break;
			}
			
			startActivityForResult(intent, Mode);
		}
		catch (ActivityNotFoundException e) 
		{
			// No app answers the scan intent: offer to install the scanner.
			handleScannerNotFound();
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FS.SS><123>"+e.toString());
		}
	}
	
	/**
	 * Scans with no scan mode and request code SEARCH_FROM_QRCODE, so the result searches at once.
	 */
	public void startScanForFindRecord() 
	{
		try
		{
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			startActivityForResult(intent, SEARCH_FROM_QRCODE);
		}
		catch (ActivityNotFoundException e) 
		{
			handleScannerNotFound();
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FS.SSFFR>"+e.toString());
		}
	}
	
	public void search() 
	{
		// With barcode search and instant search both on, the dialog is skipped: the scan result
		// searches directly.
		if(SyncSettings.getInstance().getSearchUsingQRCode() && SyncSettings.getInstance().getInstantBarCodeSearch())
			startScanForFindRecord();
		else
		{
			// The read here and StoreSearchConfiguration below use the same key.
			final int profileId = getSearchConfigID();
			// SearchSettingFlag decides how much of the stored search comes back: 0 starts from
			// defaults, 1 keeps the options but clears the text, any other value keeps everything.
			SearchConfiguration obj = DBProfileHandler.getSearchConfiguration(profileId,isBackup());
			int SearchSettingFlag = SyncSettings.getInstance().getSearchSettings();
			final BackupSearchSettings bkSrchSettings = new BackupSearchSettings();
			
			if(obj != null)
			{
				if(SearchSettingFlag == 0)
				{
					obj = new SearchConfiguration();
				}
				else if(SearchSettingFlag == 1)
				{
					obj.SearchString = "";
				}
				
				bkSrchSettings.SearchAllFields  = obj.SearchAllFields; 
				bkSrchSettings.SearchString = obj.SearchString; 				
				bkSrchSettings.FieldBeginsWith = obj.FieldBeginWith;
				bkSrchSettings.datesearchFlag = obj.DateSearch;
				bkSrchSettings.WholeWordOnly = obj.WholeWord;
				bkSrchSettings.CaseSensitive = obj.CaseSensitive;
				bkSrchSettings.MultipleWordSearch = obj.MultipleWord;
			}
			else
			{
				// With nothing stored, only SearchAllFields is taken from a new configuration; the
				// other options keep BackupSearchSettings' own starting values.
				obj = new SearchConfiguration();
				bkSrchSettings.SearchAllFields = obj.SearchAllFields;
			}
				
			// config is the object the dialog writes the final options into before storing; it is
			// final so the listeners can reach it.
			final SearchConfiguration config = obj;
			
			// DateTime
			final DateTime datetime = new DateTime(this);
			datetime.setVisibility(View.GONE);
			// Mode 1 makes the date button pick and show a date only.
			datetime.Mode = 1;
			
			final EditText ed = new EditText(this); 
			ed.setText(bkSrchSettings.SearchString);
			ed.setSingleLine();
			ed.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			ed.setId(12345);
			// Lets a long press on the field open this activity's context menu.
			registerForContextMenu(ed);
	
			ed.setOnFocusChangeListener(new View.OnFocusChangeListener() 
			{
				public void onFocusChange(View v, boolean hasFocus) 
				{
					// With barcode search on, focusing the field hides the keyboard and starts a
					// scan with request code 1, SCAN_QRCODE, whose result is written into the
					// field; otherwise the keyboard is forced visible.
					if(hasFocus)
					{
						if(findDialog != null)
						{
							if(SyncSettings.getInstance().getSearchUsingQRCode())
							{
								findDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								try 
								{
									startScan(ed,1,3);
								}
								catch (Exception e) 
								{
									logHandler.getInstance().appendLogEntry("Scanner Not Present "+e.toString());
									handleScannerNotFound();
								}
								
								
							}
							else
							{
								findDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							}
						}
					}
				}
			});
	
			ed.setOnEditorActionListener(new TextView.OnEditorActionListener() 
			{
			    public boolean onEditorAction(TextView v, int actionId,KeyEvent event) 
			    {
			    	try 
				    {
				    	// The keyboard's Search key does the same as the dialog's OK button; any
				    	// other editor action returns false and is handled as usual.
				    	if(actionId==EditorInfo.IME_ACTION_SEARCH)
				    	{
				    		findDialog.dismiss();
				    		if(bkSrchSettings.datesearchFlag)
				    		{
				    			// In date search the text comes from the date button's getText,
				    			// which gives the fixed form of its mode, not the displayed
				    			// format.
				    			bkSrchSettings.SearchString = datetime.getText().toString().trim();				    			
				    		}
				    		else
				    		{
				    			bkSrchSettings.SearchString = ed.getText().toString().trim();
				    		}
				    		
				    		// common part
				    		
				    		config.SearchAllFields = bkSrchSettings.SearchAllFields;
							config.SearchString = bkSrchSettings.SearchString; 				
							config.FieldBeginWith = bkSrchSettings.FieldBeginsWith;
							config.DateSearch = bkSrchSettings.datesearchFlag;
							config.WholeWord = bkSrchSettings.WholeWordOnly;
							config.CaseSensitive = bkSrchSettings.CaseSensitive;
							config.MultipleWord = bkSrchSettings.MultipleWordSearch;
				    		
				    		// An empty search text or no selected column shows a message and
				    		// stores nothing.
				    		if(bkSrchSettings.SearchString.length() == 0)
				    		{
				    			new AlertDialog.Builder(RecordScreen.this)
					   	   			.setTitle("Search")
									.setMessage("No text entered.")
									.setPositiveButton("OK", new DialogInterface.OnClickListener() 
									{
								   		public void onClick(DialogInterface dialog, int which) 
								   		{
								   			dialog.dismiss();
								   		}
								   	}).show();
				    		}
				    		else
				    		{
				    			if(bkSrchSettings.SelectedColumns == null)
				    			{
				    				new AlertDialog.Builder(RecordScreen.this)
						   	   			.setTitle("Search String")
										.setMessage("No column selected.")
										.setPositiveButton("OK", new DialogInterface.OnClickListener() 
										{
									   		public void onClick(DialogInterface dialog, int which) 
									   		{
									   			dialog.dismiss();
									   		}
									   	}).show();
				    			}
				    			else
				    			{
				    				// The selected columns replace the stored list, in selection
				    				// order.
				    				config.Columns = new Vector<String>();
									for(int i=0;i<bkSrchSettings.SelectedColumns.length;i++)
									{
										config.Columns.add(bkSrchSettings.SelectedColumns[i]);
									}
				    				SearchConfiguration configToStore;
									// Same SearchSettingFlag rule as on loading: 0 stores a new
									// default configuration, 1 stores the options with the text
									// cleared, any other value stores them all.
									if(SearchSettingFlag == 0)
									{
										configToStore = new SearchConfiguration();	
									}
									else if(SearchSettingFlag == 1)
									{
										configToStore  = new SearchConfiguration(config);
										configToStore.SearchString = "";
									}
									else
									{
										configToStore  = new SearchConfiguration(config);
									}
									
									DBProfileHandler.StoreSearchConfiguration(configToStore, isBackup(), profileId);
									
									// Each selected column gets the search text as its jump value,
									// so one text is matched in every selected column.
									bkSrchSettings.JumpValue = new String[bkSrchSettings.SelectedColumns.length];
									Arrays.fill(bkSrchSettings.JumpValue, bkSrchSettings.SearchString);				
									bkSrchSettings.JumpColumnName = bkSrchSettings.SelectedColumns;
									showSearchResult(bkSrchSettings);
				    			}
				    		}
				    		
				    		// True tells the editor the Search key was handled.
				    		return true;
				    	}  	
				    }
				    catch (Exception e) {}
			    	// Exceptions inside are swallowed and the key is reported unhandled.
			    	return false;
			    }
			});
	
			TableLayout layout = new TableLayout(this);
			
			// Before Honeycomb the dialog content gets a white background.
			if(!CSSUtilities.isHoneycombOrAboveDevice())
			{
				layout.setBackgroundColor(Color.WHITE);
			}
			
			int cWidth;
			// Widgets use the shorter display side less 70 dp, so the dialog keeps its width in
			// either orientation; a 480 by 800 display gives 480 px less 70 dp.
			if(this.getWindowManager().getDefaultDisplay().getWidth() < this.getWindowManager().getDefaultDisplay().getHeight())
				cWidth = this.getWindowManager().getDefaultDisplay().getWidth();
			else
				cWidth = this.getWindowManager().getDefaultDisplay().getHeight();
			
			int removeWidth = CSSUtilities.dpToPx(70);
			int removeHeight = CSSUtilities.dpToPx(40);
			datetime.setWidth(cWidth-removeWidth);
			datetime.setHeight(removeHeight);
			
			ed.setWidth(cWidth-removeWidth);
			ed.setHeight(removeHeight);
			
			TableRow row = new TableRow(this);
			row.setPadding(10, 0, 10, 0);
			row.setGravity(Gravity.CENTER);
			row.addView(ed);
			// The text field and the date button share one row; only one of them is visible at a
			// time.
			row.addView(datetime);
			
			layout.addView(row);
			
			Button scan = new Button(this);
			scan.setWidth(cWidth-removeWidth);
			scan.setHeight(removeHeight);
			scan.setText("Scan Barcode");
			scan.setEllipsize(TruncateAt.MARQUEE);
			scan.setTextSize(18);
			scan.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					try 
					{
						// This button uses request code 2, SEARCH_FROM_QRCODE, so its result runs
						// a search at once instead of filling the field.
						startScan(ed,2,3);
					}
					catch (Exception e) 
					{
						logHandler.getInstance().appendLogEntry("Scanner Not Present "+e.toString());
						handleScannerNotFound();
					}
				}
			});
			
			TableRow row1 = new TableRow(this);
			row1.setGravity(Gravity.CENTER);
			row1.setPadding(10,0, 10, 0);
			row1.addView(scan);
	
			layout.addView(row1);
			
			
			
			final CheckBox searchFields = new CheckBox(this);
			final TextView showSearchColumns = new TextView(this);
			final CheckBox chkCaseSensitive = new CheckBox(this);
			final CheckBox chkFieldBeginsWith = new CheckBox(this);
			final CheckBox chkWholeWordOnly = new CheckBox(this);
			final CheckBox chkMultipleWordSearch = new CheckBox(this);
			final CheckBox chkDateSearch = new CheckBox(this);
			
		    searchFields.setWidth(cWidth-removeWidth);
		    searchFields.setHeight(removeHeight);
		    searchFields.setText("Search all fields");	
		    // The state comes from the loaded settings; the checked-change listener is set later,
		    // so this does not fire it.
		    searchFields.setChecked(bkSrchSettings.SearchAllFields);	
		    searchFields.setEllipsize(TruncateAt.MARQUEE);
		    searchFields.setTextSize(18);
		    
		    // A click on "Search all fields" opens the column picker; the click has already
		    // toggled the box, and every way out of the picker sets it back to SearchAllFields.
		    searchFields.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					ScrollView sv = new ScrollView(RecordScreen.this);
					TableLayout layout = new TableLayout(RecordScreen.this);
					layout.setPadding(CSSUtilities.dpToPx(10),10,CSSUtilities.dpToPx(10),10);
					sv.setBackgroundColor(Color.WHITE);
					sv.addView(layout);
					
					// One box per data column, so cont[i] stands for column i + 4.
					final CheckBox[] cont = new CheckBox[columnNames.length-4];
					
					final CheckBox all = new CheckBox(RecordScreen.this);
					all.setText("Select All");
					all.setSelectAllOnFocus(true);
					all.setTextSize(18);
					all.setEllipsize(TruncateAt.MARQUEE);
					all.setWidth(cWidth-removeWidth);
					all.setHeight(removeHeight);
					all.setChecked(bkSrchSettings.SearchAllFields);
					
					all.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
					{
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
						{
							// When a column box is unchecked, it disables "Select All" while
							// unchecking it; this test then skips the loop, so only that one
							// column goes off.
							if(all.isEnabled())
							{
								if(isChecked)
								{
									for(int i=0;i<cont.length;i++)
									{
										cont[i].setChecked(true);
									}
								}
								else
								{
									for(int i=0;i<cont.length;i++)
									{
										cont[i].setChecked(false);
									}
								}
								bkSrchSettings.SearchAllFields = isChecked;
							}	
						}
					});
					
					TableRow row = new TableRow(RecordScreen.this);
					row.setGravity(Gravity.CENTER);
					row.addView(all);
					layout.addView(row);
				
					for(int i=4;i<columnNames.length;i++)
					{
						final CheckBox ed = new CheckBox(RecordScreen.this);
						ed.setText(columnNames[i]);		
						ed.setTextSize(18);
						// Boxes start checked for every column when searching all fields, else for
						// the columns of the stored configuration.
						if(bkSrchSettings.SearchAllFields)
						{
							ed.setChecked(true);
						}
						else
						{
							if(config.Columns.contains(columnNames[i]))
							{
								ed.setChecked(true);
							}
							else
							{
								ed.setChecked(false);
							}
						}
						ed.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
						{
							public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
							{
								if(!isChecked)
								{
									try 
									{
										bkSrchSettings.SearchAllFields = false;
										all.setEnabled(false);
										all.setChecked(false);
										all.setEnabled(true);
									}
									catch (Exception e) 
									{
										e.printStackTrace();
									}
								}
							}
						});
						ed.setSelectAllOnFocus(true);
						ed.setEllipsize(TruncateAt.MARQUEE);
						ed.setWidth(cWidth-removeWidth);
						ed.setHeight(removeHeight);
		
						TableRow row1 = new TableRow(RecordScreen.this);	
						row1.setGravity(Gravity.CENTER);
						row1.addView(ed);
						layout.addView(row1);
						
						cont[i-4] = ed;
						boolean isDateColumn = false;
						
						// column types treated as dates
						switch(columnDataTypes[i])
						{
							// Same date type codes as isDateColumnPresent.
							case 9:
							case 10:
							case 11:
							case 15:
							case 93:
								isDateColumn = true;
							break;
						}
						
						// In date search only date columns can be picked: the others are hidden
						// and unchecked, and OK collects only visible checked boxes.
						if(bkSrchSettings.datesearchFlag && !isDateColumn)
						{
							ed.setVisibility(View.GONE);
							ed.setChecked(false);
						}
					}
					
					new AlertDialog.Builder(RecordScreen.this)
					.setTitle("Select Columns")
					.setView(sv)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
							
							// Rebuilt from the boxes; if none is checked it stays null, which the
							// search later reports as no column selected.
							bkSrchSettings.SelectedColumns = null;
							
							for(int i=0;i<cont.length;i++)
							{
								if(cont[i].isChecked() && cont[i].getVisibility() == View.VISIBLE)
								{
									if(bkSrchSettings.SelectedColumns == null)
									{
										bkSrchSettings.SelectedColumns = new String[1];
										bkSrchSettings.SelectedColumns[0] = cont[i].getText().toString();
									}
									else
									{
										// The array grows by one for each checked box, keeping
										// column order.
										String[] tempArray = new String[bkSrchSettings.SelectedColumns.length+1];
										System.arraycopy(bkSrchSettings.SelectedColumns, 0, tempArray, 0,bkSrchSettings.SelectedColumns.length);
										tempArray[bkSrchSettings.SelectedColumns.length]  = cont[i].getText().toString();
										bkSrchSettings.SelectedColumns = tempArray;
									}
								}
							}
							
							// Lists the picked columns, as " [A] [B]", only when not searching all
							// fields.
							if(!bkSrchSettings.SearchAllFields)
							{
								String selectedColumn ="";
								if(bkSrchSettings.SelectedColumns != null)
								{
									
									for(int i=0;i<bkSrchSettings.SelectedColumns.length;i++)
									{
										selectedColumn += " ["+bkSrchSettings.SelectedColumns[i] +"]";
									}
								}
								
								showSearchColumns.setText("Search in :" +selectedColumn);
								showSearchColumns.setVisibility(View.VISIBLE);
							}
							
							// Sets the outer box to the picker's result, undoing the toggle the
							// click made.
							searchFields.setChecked(bkSrchSettings.SearchAllFields);
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							searchFields.setChecked(bkSrchSettings.SearchAllFields);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() 
					{
						
						public void onCancel(DialogInterface dialog) 
						{
							searchFields.setChecked(bkSrchSettings.SearchAllFields);
						}
					}).show();
				}
			});
		    
		    searchFields.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
			{	
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
				{
					// The column list shows only when not searching every field.
					if(isChecked)
					{
						showSearchColumns.setVisibility(View.GONE);
					}
					else
					{
						showSearchColumns.setVisibility(View.VISIBLE);
					}	
				}
			});
			
			TableRow row2 = new TableRow(this);
			row2.setGravity(Gravity.CENTER);
			row2.setPadding(10, 0, 10, 0);
			row2.addView(searchFields);
			layout.addView(row2);
			
			String selectedColumn ="";

			showSearchColumns.setWidth(cWidth-removeWidth);
			showSearchColumns.setEllipsize(TruncateAt.MARQUEE);
			showSearchColumns.setTextSize(14);
			showSearchColumns.setVisibility(View.GONE);
			
			TableRow row3 = new TableRow(this);
			row3.setGravity(Gravity.CENTER);
			row3.setPadding(10,0, 10, 0);
			row3.addView(showSearchColumns);
			layout.addView(row3);
			
			// Initial columns: the stored list when not searching all fields, else every data
			// column; an empty stored list shows "Search in :" with no columns.
			if(!bkSrchSettings.SearchAllFields)
			{
				if(obj.Columns.size()>0)
				{
					bkSrchSettings.SelectedColumns = new String[obj.Columns.size()];
					for(int i=0;i<obj.Columns.size();i++)
					{
						selectedColumn += " ["+obj.Columns.elementAt(i) +"]";
						bkSrchSettings.SelectedColumns[i] = obj.Columns.elementAt(i);
					}
				}
				
				showSearchColumns.setText("Search in :" +selectedColumn);
				showSearchColumns.setVisibility(View.VISIBLE);
			}
			else
			{
				// Example: a table with seven columns gives three entries, taken from indexes 4 to
				// 6.
				bkSrchSettings.SelectedColumns = new String[columnNames.length-4];
				for(int i=4;i<columnNames.length;i++)
				{
					bkSrchSettings.SelectedColumns[i-4] = columnNames[i];
				}
			}
			
			// Case sensitive
		    chkCaseSensitive.setWidth(cWidth-removeWidth);
		    chkCaseSensitive.setHeight(removeHeight);
		    chkCaseSensitive.setText("Case sensitive");	
		    chkCaseSensitive.setChecked(bkSrchSettings.CaseSensitive);	
		    chkCaseSensitive.setEllipsize(TruncateAt.MARQUEE);
		    chkCaseSensitive.setTextSize(18);
		    // This box only mirrors its state into the settings; turning date search on unchecks
		    // it.
		    chkCaseSensitive.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
			{
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
				{
					bkSrchSettings.CaseSensitive = isChecked;	
				}
			});
		    
		    TableRow row4 = new TableRow(this);
		    row4.setGravity(Gravity.CENTER);
		    row4.setPadding(10, 0, 10, 0);
		    row4.addView(chkCaseSensitive);
			layout.addView(row4);
		    
			// Field begins with
		    chkFieldBeginsWith.setWidth(cWidth-removeWidth);
		    chkFieldBeginsWith.setHeight(removeHeight);
		    chkFieldBeginsWith.setText("Field begins with");	
		    chkFieldBeginsWith.setChecked(bkSrchSettings.FieldBeginsWith);
			
		    chkFieldBeginsWith.setEllipsize(TruncateAt.MARQUEE);
		    chkFieldBeginsWith.setTextSize(18);
		    chkFieldBeginsWith.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
			{
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
				{
					bkSrchSettings.FieldBeginsWith = isChecked;
					// Begins-with, whole word and multiple words exclude each other: checking one
					// unchecks the other two, and with date search on a prompt follows where No
					// unchecks this box and Yes turns date search off.
					if(isChecked)
					{
						chkWholeWordOnly.setChecked(false);
						chkMultipleWordSearch.setChecked(false);
						
						if(bkSrchSettings.datesearchFlag)
						{
							new AlertDialog.Builder(RecordScreen.this)
							.setTitle("Cellica Database")
							.setIcon(R.drawable.wdbvpo)
							.setMessage("'Field begins with' can not be used with 'Date Search'. Do you want to disable 'Date Search'?")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{	
									chkDateSearch.setChecked(false);
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									chkFieldBeginsWith.setChecked(false);
								}
							}).show();
						}
					}	
				}
			});
		    
		    TableRow row5 = new TableRow(this);
		    row5.setGravity(Gravity.CENTER);
		    row5.setPadding(10, 0, 10, 0);
		    row5.addView(chkFieldBeginsWith);
			layout.addView(row5);
			    
		    // Whole word only
		    chkWholeWordOnly.setWidth(cWidth-removeWidth);
		    chkWholeWordOnly.setHeight(removeHeight);
		    chkWholeWordOnly.setText("Whole word only");	
		    chkWholeWordOnly.setChecked(bkSrchSettings.WholeWordOnly);
		    	
		    chkWholeWordOnly.setEllipsize(TruncateAt.MARQUEE);
		    chkWholeWordOnly.setTextSize(18);
		    chkWholeWordOnly.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
			{
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) 
				{
					bkSrchSettings.WholeWordOnly = isChecked;
					if(isChecked)
					{
						chkFieldBeginsWith.setChecked(false);
						chkMultipleWordSearch.setChecked(false);
						
						if(bkSrchSettings.datesearchFlag)
						{
						new AlertDialog.Builder(RecordScreen.this)
						.setTitle("Cellica Database")
						.setIcon(R.drawable.wdbvpo)
						.setMessage("'Whole word only' can not be used with 'Date Search'. Do you want to disable 'Date Search'?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{	
								chkDateSearch.setChecked(false);
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								chkWholeWordOnly.setChecked(false);
							}
						}).show();
						}
					}	
				}
			});
		    
		    TableRow row6 = new TableRow(this);
		    row6.setGravity(Gravity.CENTER);
		    row6.setPadding(10, 0, 10, 0);
		    row6.addView(chkWholeWordOnly);
			layout.addView(row6);
	
			// Multiple word search
			
			chkMultipleWordSearch.setWidth(cWidth-removeWidth);
			chkMultipleWordSearch.setHeight(removeHeight);
		    chkMultipleWordSearch.setText("Multiple word search");	
		    chkMultipleWordSearch.setChecked(bkSrchSettings.MultipleWordSearch);
		    	
		    chkMultipleWordSearch.setEllipsize(TruncateAt.MARQUEE);
		    chkMultipleWordSearch.setTextSize(18);
		    chkMultipleWordSearch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
			{
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) 
				{
					bkSrchSettings.MultipleWordSearch = isChecked;
					if(isChecked)
					{
						chkFieldBeginsWith.setChecked(false);
						chkWholeWordOnly.setChecked(false);
						
						if(bkSrchSettings.datesearchFlag)
						{
							new AlertDialog.Builder(RecordScreen.this)
							.setTitle("Cellica Database")
							.setIcon(R.drawable.wdbvpo)
							.setMessage("'Multiple word search' can not be used with 'Date Search'. Do you want to disable 'Date Search'?")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{	
									chkDateSearch.setChecked(false);
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									chkMultipleWordSearch.setChecked(false);
								}
							}).show();
						}
					}	
				}
			});
		    
		    TableRow row7 = new TableRow(this);
		    row7.setGravity(Gravity.CENTER);
		    row7.setPadding(10, 0, 10, 0);
		    row7.addView(chkMultipleWordSearch);
			layout.addView(row7);
	
			// Date Search
			
			
			chkDateSearch.setWidth(cWidth-removeWidth);
			chkDateSearch.setHeight(removeHeight);
			chkDateSearch.setText("Date search");	
			chkDateSearch.setChecked(bkSrchSettings.datesearchFlag);
		    	
			chkDateSearch.setEllipsize(TruncateAt.MARQUEE);
			chkDateSearch.setTextSize(18);
	
			chkDateSearch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
			{
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) 
				{
					if(isChecked)
					{
						// Date search is refused when the table has no date column: the box
						// unchecks itself.
						if(isDateColumnPresent())
						{
							// Date search turns off case sensitivity and the three word options,
							// swaps the text field for the date button, and starts it at today.
							chkCaseSensitive.setChecked(false);
							chkFieldBeginsWith.setChecked(false);
							chkWholeWordOnly.setChecked(false);
							chkMultipleWordSearch.setChecked(false);
							bkSrchSettings.datesearchFlag = true;
							ed.setVisibility(View.GONE);
							datetime.setVisibility(View.VISIBLE);
							
							datetime.setDate(new Date());
						}
						else
						{
							chkDateSearch.setChecked(false);
							bkSrchSettings.datesearchFlag = false;
						}
					}
					else
					{
						bkSrchSettings.datesearchFlag = false;
						ed.setVisibility(View.VISIBLE);
						datetime.setVisibility(View.GONE);
					}
				}
			});
	
			TableRow row8 = new TableRow(this);
			row8.setGravity(Gravity.CENTER);
			row8.setPadding(10, 0, 10, 0);
			row8.addView(chkDateSearch);
			layout.addView(row8);
			
			// The date search box is hidden on tables without a date column.
			if(!isDateColumnPresent())
			{
				chkDateSearch.setVisibility(View.GONE);
			}
			// The date box was checked before its listener was set, so the swap to the date button
			// is done here; the stored text is parsed as a date in Mode 1, and after flag 1
			// cleared the text the button stays blank.
			if(config.DateSearch)
			{
				bkSrchSettings.datesearchFlag = true;
				ed.setVisibility(View.GONE);
				datetime.setVisibility(View.VISIBLE);
				datetime.setDate(config.SearchString);
			}
				
			// Create Dialog
			
			ScrollView sv = new ScrollView(this);
			// The scroll view keeps every option reachable on short screens.
			sv.addView(layout);
			
			 // Built with create so findDialog holds the dialog before show; the field listeners
			 // use it.
			 findDialog = new AlertDialog.Builder(this)
				 .setTitle("Search")
				 .setView(sv)
			 .setPositiveButton("OK", new DialogInterface.OnClickListener() 
			 {
					public void onClick(DialogInterface dialog, int which) 
			        {
						findDialog.dismiss();
						// OK runs the same steps as the keyboard's Search key above; a change to
						// one must be made in both.
						if(bkSrchSettings.datesearchFlag)
				    	{
				    		bkSrchSettings.SearchString = datetime.getText().toString().trim();				    			
				    	}
				    	else
				    	{
				    		bkSrchSettings.SearchString = ed.getText().toString().trim();
				    	}
						
						// common part
			    		
			    		config.SearchAllFields = bkSrchSettings.SearchAllFields;
						config.SearchString = bkSrchSettings.SearchString; 				
						config.FieldBeginWith = bkSrchSettings.FieldBeginsWith;
						config.DateSearch = bkSrchSettings.datesearchFlag;
						config.WholeWord = bkSrchSettings.WholeWordOnly;
						config.CaseSensitive = bkSrchSettings.CaseSensitive;
						config.MultipleWord = bkSrchSettings.MultipleWordSearch;
			    		
			    		if(bkSrchSettings.SearchString.length() == 0)
			    		{
			    			new AlertDialog.Builder(RecordScreen.this)
				   	   			.setTitle("Search")
								.setMessage("No text entered.")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() 
								{
							   		public void onClick(DialogInterface dialog, int which) 
							   		{
							   			dialog.dismiss();
							   		}
							   	}).show();
			    		}
			    		else
			    		{
			    			if(bkSrchSettings.SelectedColumns == null)
			    			{
			    				new AlertDialog.Builder(RecordScreen.this)
					   	   			.setTitle("Search String")
									.setMessage("No column selected.")
									.setPositiveButton("OK", new DialogInterface.OnClickListener() 
									{
								   		public void onClick(DialogInterface dialog, int which) 
								   		{
								   			dialog.dismiss();
								   		}
								   	}).show();
			    			}
			    			else
			    			{
			    				config.Columns = new Vector<String>();
								for(int i=0;i<bkSrchSettings.SelectedColumns.length;i++)
								{
									config.Columns.add(bkSrchSettings.SelectedColumns[i]);
								}
			    				SearchConfiguration configToStore;
								if(SearchSettingFlag == 0)
								{
									configToStore = new SearchConfiguration();	
								}
								else if(SearchSettingFlag == 1)
								{
									configToStore  = new SearchConfiguration(config);
									configToStore.SearchString = "";
								}
								else
								{
									configToStore  = new SearchConfiguration(config);
								}
								
								DBProfileHandler.StoreSearchConfiguration(configToStore, isBackup(), profileId);
								bkSrchSettings.JumpValue = new String[bkSrchSettings.SelectedColumns.length];
								Arrays.fill(bkSrchSettings.JumpValue, bkSrchSettings.SearchString);				
								bkSrchSettings.JumpColumnName = bkSrchSettings.SelectedColumns;
								showSearchResult(bkSrchSettings);
								
			    			}
			    		}
			        }
			 }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			 {
			    	public void onClick(DialogInterface dialog, int which) 
			    	{
			    		dialog.dismiss();
			    	}
			 }).create();
		    findDialog.show();
		}
	}
	
/**
 * True when any column, header columns included, has date type code 9, 10, 11, 15 or 93; any
 * exception, such as types not yet loaded, yields false.
 */
public boolean isDateColumnPresent()
{
	boolean val = false;
	try 
	{
		for(int i=0;i<columnDataTypes.length;i++)
		{
			switch(columnDataTypes[i])
			{
			case 9:
			case 10:
			case 11:
			case 15:
			case 93:
				return true;
			}
		}
	}
	catch (Exception e) 
	{
	}
	// val is never set, so reaching the end always returns false.
	return val;
}
	
	/** The picture field of EditDialog that ImageEditorActivity answers for. */
	private FormContainer imageContainer;

	/** A picture field of EditDialog shows its picture with its options (change, delete, send, save, quality). */
	public void handleImage(FormContainer fContainerControl)
	{
		// The picture field handles this itself through its handleAudio method.
		fContainerControl.handleAudio();
	}

	/** Change or select the picture of the field in ImageEditorActivity, as a form's container does. */
	public void selectImage(View view, int imageIndex)
	{
		// Kept so onActivityResult knows which field the edited picture belongs to.
		imageContainer = (FormContainer) view;
		FormScreen.editPicture(this, imageContainer, FormScreen.EDIT_MODE);
	}

	public void selectAudio(View view)
	{
		// Audio and video fields go to the same picture editor, with index 0.
		selectImage(view, 0);
	}

	public void selectVideo(View view)
	{
		selectImage(view, 0);
	}

	/** EditDialog's fields hold pictures, no signatures. */
	public void getNewSignature(View view)
	{
	}

	/** EditDialog has no image controls. */
	public void deleteImage(FormImage fImageMain)
	{
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		try 
		{
			// The editor's result is applied only on success and while a field is remembered.
			if (requestCode == FormScreen.IMAGE_EDITOR_REQUEST && resultCode == RESULT_OK && imageContainer != null)
				FormScreen.setEditedPicture(this, imageContainer, data);
			else if (requestCode == SEARCH_FROM_QRCODE) 
			{
				if (resultCode == RESULT_OK) 
				{ 
						String contents = data.getStringExtra("SCAN_RESULT");
						if(contents != null)
						{
							// An empty scan result is ignored.
							if(contents.length() ==0)
							{
								
							}
							else
							{
								searchFromQRCode(contents);
							}
						}
				}
			}
			else if (requestCode == SCAN_QRCODE) 
			{ 
				if (resultCode == RESULT_OK) 
				{
					String contents = data.getStringExtra("SCAN_RESULT");	
					if(selectedView != null)
					{
						// The remembered view is cast to EditText, as the Find dialog's field is;
						// it is cleared after use so a later result is not written into it.
						EditText temp=(EditText)selectedView;
						temp.setText(contents);
						selectedView=null;
					}	
				}
				else if (resultCode == RESULT_CANCELED) 
				{
					// A cancelled scan only forgets the view.
					if(selectedView != null)
					{
						selectedView=null;
					}	
				}
			}
		} 
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<BKGrdSrc.OnActivReslt>"+e.toString());
		}
	}
	
	/**
	 * Loads the search options the same way as search(), with the same setting rules, and
	 * searches for the scanned text.
	 */
	private void searchFromQRCode(String contents) 
	{
		try 
		{
			SearchConfiguration obj = DBProfileHandler.getSearchConfiguration(getSearchConfigID(),isBackup());
			int SearchSettingFlag = SyncSettings.getInstance().getSearchSettings();
			final BackupSearchSettings bkSrchSettings = new BackupSearchSettings();
			// Starts from empty and false options before the stored configuration is applied.
			bkSrchSettings.SearchString = "";
			bkSrchSettings.SelectedColumns = null;
			bkSrchSettings.FieldBeginsWith = false;
			bkSrchSettings.datesearchFlag = false;
			bkSrchSettings.SearchAllFields = false;
			
			if(obj != null)
			{
				if(SearchSettingFlag == 0)
				{
					obj = new SearchConfiguration();
				}
				else if(SearchSettingFlag == 1)
				{
					obj.SearchString = "";
				}
				bkSrchSettings.SearchAllFields  = obj.SearchAllFields; 
				bkSrchSettings.SearchString = obj.SearchString; 				
				bkSrchSettings.FieldBeginsWith = obj.FieldBeginWith;
				bkSrchSettings.datesearchFlag = obj.DateSearch;
				
				bkSrchSettings.WholeWordOnly = obj.WholeWord;
				bkSrchSettings.CaseSensitive = obj.CaseSensitive;
				bkSrchSettings.MultipleWordSearch = obj.MultipleWord;
			}
			else
			{
				obj = new SearchConfiguration();
				bkSrchSettings.SearchAllFields = obj.SearchAllFields;
			}
			// The scanned text is searched for in the stored columns, or in all of them.
			bkSrchSettings.SearchString = contents;
			// Date search is turned off whatever was stored, so the scanned text is matched as
			// plain text.
			bkSrchSettings.datesearchFlag = false;
			Vector<String> columns = obj.Columns;
			// Example: stored columns [Name] with all fields off search only Name; with all fields
			// on, or an empty stored list, every data column is searched.
			if(bkSrchSettings.SearchAllFields || columns.size() == 0)
				columns = new Vector<String>(Arrays.asList(columnNames).subList(4, columnNames.length));
			bkSrchSettings.SelectedColumns = columns.toArray(new String[columns.size()]);
			bkSrchSettings.JumpValue = new String[bkSrchSettings.SelectedColumns.length];
			Arrays.fill(bkSrchSettings.JumpValue, contents);
			bkSrchSettings.JumpColumnName = bkSrchSettings.SelectedColumns;
			// Unlike the dialog, this path stores nothing back to the search configuration.
			showSearchResult(bkSrchSettings);
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<BKGrdSrc.SrchFrmQrCode>"+e.toString());
		}
		
	}
	
	/**
	 * Button that holds a Date and shows it in the user's date and time format: Mode 1 is date, 2
	 * time, 3 date and time, and a long press opens a menu that changes the mode. getText gives a
	 * fixed form, so what search reads differs from what is shown.
	 */
	@SuppressLint("SimpleDateFormat")
	class DateTime extends Button implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener 
	{
		/**
		 * Null means no value; the button then shows empty text.
		 */
		public Date CurrentDate;
		public int id;
		public byte Mode;

		public DateTime(Context context) 
		{
			super(context);
			
			// Tints the button's background white.
			getBackground().setColorFilter(Color.WHITE,PorterDuff.Mode.MULTIPLY);
			setOnClickListener(this);
			setTextSize(18);
			setOnLongClickListener(new View.OnLongClickListener() 
			{		
				public boolean onLongClick(View v) 
				{
					// A long press opens the mode menu built in onCreateContextMenu.
					showContextMenu();
					return true;
				}
			});
		}

		@Override
		protected void onCreateContextMenu(ContextMenu menu) 
		{
			super.onCreateContextMenu(menu);

			try {
				MenuItem.OnMenuItemClickListener menuHandler = new MenuItem.OnMenuItemClickListener() 
				{
					public boolean onMenuItemClick(MenuItem item) 
					{
						try 
						{
							// Items are told apart by title, so the titles added below must match
							// these strings.
							String menuName = item.getTitle().toString();
							if (menuName.equals("Date")) {
								Mode = 1;
							} else if (menuName.equals("Time")) {
								Mode = 2;
							} else if (menuName.equals("DateTime")) {
								Mode = 3;
							}
							// Shows the same value again in the new mode.
							setDate(CurrentDate);
						}
						catch (Exception e) {
							logHandler.getInstance().appendLogEntry("<DT.onMenuItemClicked>"+e.toString());
						}
						
						return true;
					}
				};
				
				MenuItem item = menu.add("Date");
				item.setOnMenuItemClickListener(menuHandler);
				item = menu.add("Time");
				item.setOnMenuItemClickListener(menuHandler);
				item = menu.add("DateTime");
				item.setOnMenuItemClickListener(menuHandler);
				menu.setHeaderIcon(R.drawable.wdbvpo);
				menu.setHeaderTitle("Select Action");
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry("<DT.onCreateContextMenu>"+e.toString());
			}
		}

		@Override
		protected void onFocusChanged(boolean focused, int direction,Rect previouslyFocusedRect) 
		{
			// Long text scrolls as a marquee while focused and ends with an ellipsis otherwise.
			if (focused)
			{
				setEllipsize(TruncateAt.MARQUEE);
			}
			else
			{
				setEllipsize(TruncateAt.END);
			}
		}

		public void setDate(String text) 
		{
			try 
			{		
				// Null and empty both clear the value.
				if (text == null)
					text = "";
				if (text.length() == 0) 
				{
					CurrentDate = null;
					setText("");
				} 
				else
				{
					SimpleDateFormat dateFormat;
					// Parses by Mode: 1 a date, 2 a full date and time, 3 a full value when longer
					// than ten characters, else a date only. A parse error leaves CurrentDate and
					// the text unchanged; an unknown Mode keeps CurrentDate and shows it again.
					switch (Mode) 
					{
						case 1:
							dateFormat = new SimpleDateFormat("yyyy-MM-dd");
							CurrentDate = dateFormat.parse(text);
							break;

						case 2:
							dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							CurrentDate = dateFormat.parse(text);
							break;
							
						case 3:
							// Example: a ten-character date-only text uses the date pattern; a
							// nineteen-character text with the time uses the full pattern.
							if (text.length() > 10)
								dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							else 
								dateFormat = new SimpleDateFormat("yyyy-MM-dd");
							CurrentDate = dateFormat.parse(text);
							break;
					}
					setDate(CurrentDate);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		@SuppressLint("SimpleDateFormat")
		public CharSequence getText() 
		{
			// Overrides TextView.getText so readers get a form independent of the display
			// settings: yyyy-MM-dd in Mode 1, HH:mm:ss in Mode 2, otherwise yyyy-MM-dd HH:mm:ss,
			// and empty when there is no value.
			String s = "";
			try 
			{
				if (CurrentDate == null) {
					s = "";
				} else {
					SimpleDateFormat dateFormat;
					switch (Mode)
					{
						case 1:
							dateFormat = new SimpleDateFormat("yyyy-MM-dd");
							s = dateFormat.format(CurrentDate);
							break;

						case 2:
							dateFormat = new SimpleDateFormat("HH:mm:ss");
							s = dateFormat.format(CurrentDate);
							break;
							
						case 3:
							dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							s = dateFormat.format(CurrentDate);
							break;
							
						default:
							dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							s = dateFormat.format(CurrentDate);
					}
				}
			} 
			catch (Exception e) {
			}
			return s;
		}

		@SuppressLint("SimpleDateFormat")
		public void setDate(Date date)
		{
			// Stores the value and shows it in the format the settings choose.
			CurrentDate = date;
			if (CurrentDate == null) 
			{
				setText("");
			} 
			else
			{
				SimpleDateFormat dateFormat;
				String datestr = "";
				switch (Mode) 
				{
					case 1:
						
						// Date formats 0 to 3; any other value shows empty text.
						switch(SyncSettings.getInstance().getDateFormat())
						{
							case 0:
								dateFormat = new SimpleDateFormat("yyyy-MM-dd");
								datestr = dateFormat.format(CurrentDate);
								break;
							
							case 1:
								dateFormat = new SimpleDateFormat("MM-dd-yyyy");
								datestr = dateFormat.format(CurrentDate);
								break;
							
							case 2:
								dateFormat = new SimpleDateFormat("dd-MM-yyyy");
								datestr = dateFormat.format(CurrentDate);
								break;
							
							case 3:
								dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
								datestr = dateFormat.format(CurrentDate);
								break;
						}					
						setText(datestr);
						break;
						
					case 2:
						
						// Time format 0 is 24-hour and 1 is 12-hour with AM/PM; any other value
						// shows empty text.
						switch(SyncSettings.getInstance().getTimeFormat())
						{
							case 0:
								dateFormat = new SimpleDateFormat("HH:mm");
								datestr = dateFormat.format(CurrentDate);
								break;
								
							case 1:
								dateFormat = new SimpleDateFormat("hh:mm a");
								datestr = dateFormat.format(CurrentDate);
								break;
						}
						setText(datestr);
						break;
						
					case 3:
						// Mode 3 joins the date pattern and the time pattern with a space:
						// dd-MM-yyyy plus hh:mm a gives dd-MM-yyyy hh:mm a.
						switch(SyncSettings.getInstance().getDateFormat())
						{
							case 0:
								datestr = "yyyy-MM-dd";
							break;
						
							case 1:
								datestr = "MM-dd-yyyy";
							break;
						
							case 2:
								datestr = "dd-MM-yyyy";
							break;
						
							case 3:
								datestr = "dd-MMM-yyyy";
							break;
						}
						
						switch(SyncSettings.getInstance().getTimeFormat())
						{
							case 0:
								datestr += " HH:mm";
							break;
							
							case 1:
								datestr += " hh:mm a";
							break;
						}
						dateFormat = new SimpleDateFormat(datestr);
						datestr = dateFormat.format(CurrentDate);
						setText(datestr);
						break;
					}
				}
			}

			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
			{
				// Keeps the time of day of the current value, or of now when there is none, and
				// replaces year, month and day; monthOfYear is 0-based, as Calendar uses it.
				Calendar cal = Calendar.getInstance();
				if (CurrentDate != null)
					cal.setTime(CurrentDate);
				cal.set(year, monthOfYear, dayOfMonth);
				CurrentDate = cal.getTime();
				setDate(CurrentDate);
				// In Mode 3 the date pick is followed by a 24-hour time picker.
				if (Mode == 3) 
				{
					TimePickerDialog timedlg = new TimePickerDialog(getContext(),this, cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE), true);
					timedlg.show();
				}
			}

			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				Calendar cal = Calendar.getInstance();
				if (CurrentDate != null)
					cal.setTime(CurrentDate);
				// Keeps the date and seconds of the current value, or of now when there is none,
				// replacing only hour and minute.
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);
				CurrentDate = cal.getTime();
				setDate(CurrentDate);
			}
			
			public void onClick(View v) 
			{
				// Opens the picker at the current value, or at now when there is none.
				Date dt;
				if (CurrentDate == null)
				{
					dt = new Date();
				} 
				else 
				{
					dt = CurrentDate;
				}
					
				Calendar cal = Calendar.getInstance();
				cal.setTime(dt);
				switch (Mode) 
				{
					case 1:
						DatePickerDialog datedlg = new DatePickerDialog(getContext(), this, cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
						datedlg.show();
					break;
					
					case 2:
						TimePickerDialog timedlg = new TimePickerDialog(getContext(), this, cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE), true);
						timedlg.show();
					break;
						
					// Mode 3 starts with the date picker; onDateSet then opens the time picker.
					case 3:
						new DatePickerDialog(getContext(), this, cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show(); 
					break;
				}
			}
		}
	}
