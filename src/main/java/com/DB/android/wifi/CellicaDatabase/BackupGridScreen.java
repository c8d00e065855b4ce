package com.DB.android.wifi.CellicaDatabase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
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

import com.DB.android.wifi.CellicaLibrary.BackupHandler;
import com.DB.android.wifi.CellicaLibrary.CSSConstants;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.SearchConfiguration;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Shows a backup table in a grid, with search, goto, CSV export, table deletion and restore of
 * records into a profile.
 */
public class BackupGridScreen extends CSSActionBarActivity implements CSSConstants, GridActionListener, BackupSearch
{
	/**
	 * Column types of the backup table, indexed like the cursor columns; -2 marks an image column.
	 */
	private short[] columnDataTypes;
	public int screenHeigth = 0;
	public int screenWidth = 0;
	
	private int Destination;
	static BackupGridView gscw;
	private Bundle bundle;
	
	private String profileName;
	View selectedView;
	/**
	 * Request codes for scanner results.
	 */
	public static final byte SEARCH_FROM_QRCODE = 2;
	public static final byte SCAN_QRCODE = 1;
	
	AbsoluteLayout lea;
	public GestureDetector gestureScanner;
	
	private final int mnuDetailView = 1;
	private final int mnuFind = 2;
	private final int mnuGoto = 3;
	private final int mnuSendCSV = 4;
	private final int mnuDeleteTable = 5;
	private final int mnuRestoreAllRec = 6;
	private final int mnuRestoreRec = 7;
	private final int mnuExit = 8;
	
	
	/**
	 * NORMAL shows all records and SEARCHED shows only search results.
	 */
	private final byte NORMAL = 0;
	private final byte SEARCHED = 1;
	
	private byte Mode;
	private Dialog findDialog;
	private String[] columnNames;
	ProgressDialog myProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String strLog = "";
		
		try 
		{
			bundle = getIntent().getExtras();
			setContentView(R.layout.gridview);
			
			DisplayMetrics dm = new DisplayMetrics();
	      	getWindowManager().getDefaultDisplay().getMetrics(dm);
	      	screenHeigth = dm.heightPixels;
	      	screenWidth = dm.widthPixels;
			
	    
	      	profileName = bundle.getString("profileName");
	    	Destination = bundle.getInt("Destination");
			columnNames = BackupHandler.getColumnNames(profileName,Destination);
			columnDataTypes = BackupHandler.getColumnType(profileName, Destination);
			Mode = NORMAL;
			openGridView(null, 0);
			
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<BKGrdSrc.onCreate><"+strLog+">"+e.toString());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean val = false;
		BKGridCell cell = null;
		try 
		{
			// The focused child may be missing or not a BKGridCell. Then cell stays null and the
			// keys that need it do nothing.
			cell = ((BKGridCell) gscw.getFocusedChild());
		}
		catch (Exception e){}
		
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_SEARCH:
				search();
				val = true;
			break;
			case KeyEvent.KEYCODE_BACK:
			{
				// Back from search results reopens the full grid at the record saved when the
				// search started, then clears that info. With no saved search it returns to
				// BackupScreen.
				Mode = NORMAL;
				Bundle bkInfo = BackupHandler.getSearchInformation();
				if(bkInfo != null)
				{
					openGridView(null, bkInfo.getInt("RecordIndex"));
					BackupHandler.setSearchInformation(null);
				}
				else
				{
					Intent homeScreen = new Intent(this, BackupScreen.class);
					startActivity(homeScreen);
					finish();
				}
				val = true;
			}
			break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			{
				if (cell != null) 
				{
					try 
					{
						showDetailsView(cell);
					} 
					catch (Exception e) 
					{
					}
				}
				val = true;
			}
			break;
			default:
				val = super.onKeyDown(keyCode, event);
		}
		
		return val;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try 
		{
			if (gscw != null) 
			{
				// gscw is static and can outlive this activity, so its lock is cleared here.
				gscw.lock = false;
			}
			lea.removeAllViews();
		}
	    catch (Exception e) 
	    {
			logHandler.getInstance().appendLogEntry("<BKGrdSrc.OD>"+e.toString());
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		BKGridCell tempcell = null;
		try 
		{
			tempcell = ((BKGridCell) gscw.getFocusedChild());
		}
		catch (Exception e) {}
		BKGridCell cell = tempcell;
		switch (item.getItemId()) 
		{
			case mnuDetailView:
			{
				if (cell != null) 
				{
					showDetailsView(cell);
				}
				break;
			}
			case mnuFind:
			{
				search();
				break;
			}
			case mnuGoto:
			{
				if(gscw.totNoOfRecords>0)
				{
					GotoRecord();
				}
				break;
			}
			case mnuSendCSV:
			{
				export(profileName,Destination);
				break;
			}
			case mnuDeleteTable:
			{
				dropTable(profileName,Destination);
				break;
			}
			case mnuRestoreAllRec:
			{
				startRestoring(profileName,Destination);
				break;
			}
			case mnuRestoreRec:
			{
				// Marks a single-record restore. restoreRecords reads this flag and clears it.
				isCurrentRecordRestore = true;
				startRestoring(profileName,Destination);
				break;
			}
			case mnuExit:
			{
				Intent homeScreen = new Intent(this, BackupScreen.class);
				startActivity(homeScreen);
				finish();
				break;
			}
			
		}
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// The menu is rebuilt on every open. Removing group 0 first keeps items from being added
		// twice.
		menu.removeGroup(0);
		int TotalRecords = 0;
		if(gscw != null)
			TotalRecords = gscw.totNoOfRecords;
		
		// With no records only Delete Table is shown, as an action bar item.
		if(TotalRecords>0)
		{	
			 menu.add(0, mnuDetailView, 0, "Detail View").setIcon(android.R.drawable.ic_menu_zoom);
			// Find and Send As CSV are offered only outside search results.
			if (Mode == NORMAL) 
			{
				 menu.add(0, mnuFind, 1, "Find").setIcon(android.R.drawable.ic_menu_search);
				 menu.add(0, mnuSendCSV, 3, "Send As CSV").setIcon(android.R.drawable.ic_menu_send);
			}
			menu.add(0, mnuGoto, 2, "Goto Record").setIcon(android.R.drawable.ic_menu_view);
			menu.add(0, mnuRestoreRec, 4, "Restore Record").setIcon(android.R.drawable.ic_menu_revert);
			menu.add(0, mnuRestoreAllRec, 5, "Restore All Records").setIcon(android.R.drawable.ic_menu_revert);
			menu.add(0, mnuDeleteTable, 6, "Delete Table").setIcon(android.R.drawable.ic_menu_delete);
			menu.add(0, mnuExit, 7, "Exit").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		}
		else
		{
			// Delete Button
			MenuItemCompat.setShowAsAction(menu.add(0, mnuDeleteTable, 0, "Delete Table").setIcon(R.drawable.ic_action_discard), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		}
		
		return true;
	}

	public void GotoRecord() 
	{
		final EditText txtGotoInput = new EditText(this);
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
						// Empty input just closes the dialog.
						if (txtGotoInput.getText().toString().length() >= 1) 
						{
							try 
							{
								dialog.dismiss();
								
								// Input is 1-based and clamped into range. With 10 records, 25
								// goes to index 9 and 0 goes to index 0. A value that does not
								// parse, such as one too large for int, shows an error and reopens
								// this dialog.
								int gotoRecordIndex = Integer.parseInt(txtGotoInput.getText().toString());
								gotoRecordIndex--;
								
								if(gotoRecordIndex > gscw.totNoOfRecords -1)
								{
									gotoRecordIndex = gscw.totNoOfRecords -1;
								}
								
								if(gotoRecordIndex < 0)
								{
									gotoRecordIndex = 0;
								}
								
								gscw.setFocus(gotoRecordIndex,4);
								
							} 
							catch (Exception e) 
							{
								new AlertDialog.Builder(BackupGridScreen.this)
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

	public void showDetailsView(BKGridCell cell) 
	{
		try 
		{
			cell.detailedView();
		} 
		catch (Exception e) {}
	}

	public void showMessage(String message) 
	{
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.wdbvpo)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,int which) {}
				}).show();
	}
	
	/**
	 * "Try another profile" reopens profile selection.
	 */
	public void showRestoreMessage(String message) 
	{
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.wdbvpo)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton("Try another profile", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,int which) 
					{
						dialog.dismiss();
						startRestoring(profileName,Destination);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,int which) 
					{
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void gridAction(int Action, GridCell cell, String data,int[] intdata) 
	{
		switch (Action) 
		{
			// Action 1 puts data after the profile name in the title. Other actions are ignored.
			case 1: 
			{
				setTitle(profileName + " " + data);
				break;
			}
		}
	}
	
	private void startDeleting(String TableName, int Destination)
	{
		try 
		{
			boolean result = BackupHandler.dropTable(TableName,Destination);
			// The screen is left only when the drop succeeds.
			if(result)
			{
				Intent homeScreen = new Intent(BackupGridScreen.this, BackupScreen.class);
				startActivity(homeScreen);
				finish();
			}
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("BKGrdScrn.StrDel:"+TableName+"|"+Destination+"|"+e.toString());
		}
	}
	
	private void startExporting(final String TableName,final int Destination,final File outFile)
	{
		try 
		{
			myProgressDialog = new ProgressDialog(this);
			myProgressDialog.setTitle("Cellica Database");
			myProgressDialog.setIcon(R.drawable.wdbvpo);
			myProgressDialog.setIndeterminate(false);
			myProgressDialog.setCancelable(false);
			myProgressDialog.setMessage("Exporting...");
			myProgressDialog.show();


			// The export runs off the UI thread. The progress dialog cannot be cancelled and
			// closes when exportAsCSV returns, even after a failure, because exportAsCSV catches
			// its own exceptions.
			Thread t = new Thread() 
			{
				public void run() 
				{
					exportAsCSV(TableName,Destination,outFile);
					myProgressDialog.dismiss();
				}
			};t.start();
				
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("BKGrdScrn.StrExp: "+TableName+"|"+Destination+"|"+e.toString());
		}
	}
	
	
	private void exportAsCSV(String TableName, int Destination,File outFile)
	{
		try
		{
			int InitialPossition = 0;
			FileWriter writer = new FileWriter(outFile);
			int rowCount = 0;
			int ColumnCount = 0;
			StringBuffer buffer = new StringBuffer();
			boolean isHeaderWritten = false;
			int ColumnTypes[] = BackupHandler.getColumnDataType(TableName,Destination);
			String[] Headers = null;
			int TotalImageColumns = 0;
			
			// Records are read in pages. Each cursor starts at the number of rows read so far, and
			// the loop stops on a null cursor or an empty page.
			while(true)
			{
				Cursor c = BackupHandler.getRecordsInCursor(TableName,Destination,InitialPossition);
				if(c == null){
					break;
				}
				rowCount = c.getCount();
				InitialPossition += rowCount;
				
				if(rowCount == 0)
					break;
				
				c.moveToFirst();
				ColumnCount = c.getColumnCount();
				
				for (int i = 0; i < rowCount; i++) 
				{
					// The header is written once, from the first page, before the first data row.
					// This way TotalImageColumns is known before any image path is built.
					if(!isHeaderWritten)
					{
						buffer.setLength(0);
						Headers = c.getColumnNames();
						for (int j=4; j < ColumnCount; j++)
						{
							// Every field is quoted and inner quotes are doubled, so ab"c is
							// written as "ab""c".
							buffer.append(new StringBuilder().append('"').append((Headers[j]).replace("\"", "\"\"")).append('"').toString());
							// -2 marks an image column
							if(ColumnTypes[j] == -2){
								TotalImageColumns += 1;
							}
							if (j < ColumnCount - 1)
							{
								buffer.append(',');
							}
						}
						writer.append(new StringBuilder().append(buffer.toString()).append('\n').toString());
						isHeaderWritten = true;
						
					}
					
					buffer.setLength(0);
					
					for (int j=4; j < ColumnCount; j++)
					{
						switch (ColumnTypes[j])
						{
							case -2:
							{
								// Image columns are exported as the path of the backup image file,
								// not the image data. Columns 0 and 1 supply the source and record
								// id for that path.
								String path = CSSUtilities.getBackupFilePath(TableName, Headers[j],c.getInt(0),c.getInt(1),Destination,TotalImageColumns);
								buffer.append(new StringBuilder().append('"').append(path.replace("\"", "\"\"")).append('"').toString());
							}
							break;
						
							case 6: case 7: case 8: 
							{
								// Types 6, 7 and 8 are written with four decimals in the US
								// locale, so the decimal mark is always a dot. 3.14159 becomes
								// "3.1416".
								buffer.append(new StringBuilder().append('"').append(String.format(Locale.US, "%.4f",c.getDouble(j)).replace("\"", "\"\"")).append('"').toString());
							}
							break;
							
							default:
							{
								buffer.append(new StringBuilder().append('"').append((c.getString(j)).replace("\"", "\"\"")).append('"').toString());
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
				
				c.close();
			}
			
			writer.flush();
			writer.close();
			// The file is offered for sending only after the writer is closed.
			if (outFile.exists()) 
			{
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/html");
				Uri uri = Uri.fromFile(outFile);
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("BKGrdScrn.EACSV:"+TableName+"|"+Destination+"|"+e.toString());
		}
	}
	
	
	public void dropTable(final String TableName, final int Destination)
	{
		try 
		{
			new AlertDialog.Builder(this)
					.setMessage("Do you want to delete backup table '"+TableName+"' ?")
					.setPositiveButton("Yes",new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,int which) 
						{
							startDeleting(TableName,Destination);
						}
					}).setNegativeButton("No",new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,int which) 
						{
							dialog.dismiss();
						}
					}).show();
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<BKGrdScrn.DT><"+TableName+"|"+Destination+">"+e.toString());
		}
	}
	
	public void export(final String TableName, final int Destination)
	{
		// An empty table shows a message instead of the file name prompt.
		int count = BackupHandler.getRecordCount(TableName,Destination);
		if(count<=0)
		{
			showMessage("Table '"+TableName+"' is empty.");
		}
		else
		{
			final EditText txtGotoInput = new EditText(this);
	       
	       LinearLayout layout = new LinearLayout(this);
	       layout.setPadding(10, 5, 10, 5);
			 			 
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
							 // The extension check ignores case: "data" becomes "data.CSV", while
							 // "data.csv" is kept as is.
							 if(!fileName.toUpperCase().endsWith(".CSV"))
							 {
								 fileName = fileName+".CSV";
							 }
							 // The file goes in the root of external storage.
							 final File imagefile =  new File(root,fileName);
							 if(imagefile.exists())
							 {
								 // For an existing file the positive "OK" button leaves it alone.
								 // Only "Replace" overwrites it.
								 new AlertDialog.Builder(BackupGridScreen.this)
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
								   				imagefile.delete();
								   				imagefile.createNewFile();
								   				startExporting(TableName,Destination,imagefile);
								   			} 
								   			catch (Exception e) 
								   			{
												e.printStackTrace();
											}
								   		}
								   	}).show();
							 }
							 else
							 {
								 try 
								 {
									 imagefile.delete();
									 imagefile.createNewFile();
								 	 startExporting(TableName,Destination,imagefile);
								 } 
								 catch (Exception e) 
								 {
										e.printStackTrace();
								 }
							 }
							 
						 } 
						 catch (Exception e) 
						 {
							 showMessage("Invalid filename.");
						 }
					 }
					else
					{
						showMessage("Invalid filename.");
					}
				 }
			 }).show();
		 }
	}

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
	 * Mode is used as the request code: SCAN_QRCODE fills the remembered view and
	 * SEARCH_FROM_QRCODE runs searchFromQRCode. Type 1 asks for QR codes, 2 for product codes, and
	 * any other value leaves the scanner's default.
	 */
	public void startScan(View view, int Mode, int Type) 
	{
		try
		{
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
			handleScannerNotFound();
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FS.SS><123>"+e.toString());
		}
	}
	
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
		// With both barcode options on, Find goes straight to the scanner and skips the dialog.
		if(SyncSettings.getInstance().getSearchUsingQRCode() && SyncSettings.getInstance().getInstantBarCodeSearch())
			startScanForFindRecord();
		else
		{
			int profileId = DBProfileHandler.getProfileID(profileName);
			// Backup search settings are kept under the profile id plus 1000. The read here and
			// StoreSearchConfiguration below use the same key.
			SearchConfiguration obj = DBProfileHandler.getSearchConfiguration(profileId+1000,true);
			int SearchSettingFlag = SyncSettings.getInstance().getSearchSettings();
			final BackupSearchSettings bkSrchSettings = new BackupSearchSettings();
			
			if(obj != null)
			{
				// Search setting 0 starts from a fresh configuration each time, 1 keeps the
				// options but clears the text, and any other value keeps everything.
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
				
			final SearchConfiguration config = obj;
			
			// DateTime
			final DateTime datetime = new DateTime(this);
			datetime.setVisibility(View.GONE);
			// DateTime mode 1 is date only, so a stored string is parsed as yyyy-MM-dd.
			datetime.Mode = 1;
			
			final EditText ed = new EditText(this); 
			ed.setText(bkSrchSettings.SearchString);
			ed.setSingleLine();
			ed.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			ed.setId(12345);
			registerForContextMenu(ed);
	
			ed.setOnFocusChangeListener(new View.OnFocusChangeListener() 
			{
				public void onFocusChange(View v, boolean hasFocus) 
				{
					if(hasFocus)
					{
						if(findDialog != null)
						{
							if(SyncSettings.getInstance().getSearchUsingQRCode())
							{
								findDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								try 
								{
									// Request code 1 is SCAN_QRCODE, so the scan result is written
									// into ed. Type 3 matches no SCAN_MODE case, so the scanner
									// runs in its default mode.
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
				    	if(actionId==EditorInfo.IME_ACTION_SEARCH)
				    	{
				    		// The IME search action runs the same steps as the dialog's OK button.
				    		findDialog.dismiss();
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
				    		
				    		// Empty text and an empty column selection are both rejected before
				    		// anything is stored or the grid is reopened.
				    		if(bkSrchSettings.SearchString.length() == 0)
				    		{
				    			new AlertDialog.Builder(BackupGridScreen.this)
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
				    				new AlertDialog.Builder(BackupGridScreen.this)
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
									// The stored copy follows the same setting rules as the read:
									// 0 stores defaults and 1 drops the text.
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
									
									DBProfileHandler.StoreSearchConfiguration(configToStore, true, profileId+1000);
									
									// Saves the current record index so Back can return from the
									// results to this record in the full grid.
									Bundle jumpbackinfo = new Bundle();
									
									jumpbackinfo.putString("Title", profileName);
									jumpbackinfo.putByte("Mode", SEARCHED);
									jumpbackinfo.putInt("RecordIndex",gscw.getCellRecordIndex());
									BackupHandler.setSearchInformation(jumpbackinfo);
									// Every selected column is searched for the same string.
									bkSrchSettings.JumpValue = new String[bkSrchSettings.SelectedColumns.length];
									Arrays.fill(bkSrchSettings.JumpValue, bkSrchSettings.SearchString);				
									bkSrchSettings.JumpColumnName = bkSrchSettings.SelectedColumns;
									Mode = SEARCHED;
									openGridView(bkSrchSettings, 0);
				    			}
				    		}
				    		
				    		return true;
				    	}  	
				    }
				    catch (Exception e) {}
			    	return false;
			    }
			});
	
			TableLayout layout = new TableLayout(this);
			
			if(!CSSUtilities.isHoneycombOrAboveDevice())
			{
				layout.setBackgroundColor(Color.WHITE);
			}
			
			int cWidth;
			// The smaller screen side is used so the controls fit in both orientations. Each
			// control is 70dp narrower than that side and 40dp tall.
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
						// Request code 2 is SEARCH_FROM_QRCODE, so the result goes to
						// searchFromQRCode instead of filling ed.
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
		    searchFields.setChecked(bkSrchSettings.SearchAllFields);	
		    searchFields.setEllipsize(TruncateAt.MARQUEE);
		    searchFields.setTextSize(18);
		    
		    searchFields.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					ScrollView sv = new ScrollView(BackupGridScreen.this);
					TableLayout layout = new TableLayout(BackupGridScreen.this);
					layout.setPadding(CSSUtilities.dpToPx(10),10,CSSUtilities.dpToPx(10),10);
					sv.setBackgroundColor(Color.WHITE);
					sv.addView(layout);
					
					// One checkbox per user column. Bookkeeping columns 0 to 3 are not offered.
					final CheckBox[] cont = new CheckBox[columnNames.length-4];
					
					final CheckBox all = new CheckBox(BackupGridScreen.this);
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
							// The isEnabled guard lets a single column uncheck "Select All"
							// without clearing every other column.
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
					
					TableRow row = new TableRow(BackupGridScreen.this);
					row.setGravity(Gravity.CENTER);
					row.addView(all);
					layout.addView(row);
				
					for(int i=4;i<columnNames.length;i++)
					{
						final CheckBox ed = new CheckBox(BackupGridScreen.this);
						ed.setText(columnNames[i]);		
						ed.setTextSize(18);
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
										// Unchecking any column turns off all fields. The disable,
										// uncheck, enable order keeps the Select All listener from
										// unchecking the rest.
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
		
						TableRow row1 = new TableRow(BackupGridScreen.this);	
						row1.setGravity(Gravity.CENTER);
						row1.addView(ed);
						layout.addView(row1);
						
						cont[i-4] = ed;
						boolean isDateColumn = false;
						
						// column types treated as dates
						switch(columnDataTypes[i])
						{
							case 9:
							case 10:
							case 11:
							case 15:
							case 93:
								isDateColumn = true;
							break;
						}
						
						// In date search only date columns can be chosen. The others are hidden
						// and unchecked.
						if(bkSrchSettings.datesearchFlag && !isDateColumn)
						{
							ed.setVisibility(View.GONE);
							ed.setChecked(false);
						}
					}
					
					new AlertDialog.Builder(BackupGridScreen.this)
					.setTitle("Select Columns")
					.setView(sv)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
							
							if(!bkSrchSettings.SearchAllFields)
								bkSrchSettings.SelectedColumns = null;
							
							for(int i=0;i<cont.length;i++)
							{
								// Only checked boxes that are visible are taken, so hidden
								// non-date columns never enter the selection.
								if(cont[i].isChecked() && cont[i].getVisibility() == View.VISIBLE)
								{
									if(bkSrchSettings.SelectedColumns == null)
									{
										bkSrchSettings.SelectedColumns = new String[1];
										bkSrchSettings.SelectedColumns[0] = cont[i].getText().toString();
									}
									else
									{
										String[] tempArray = new String[bkSrchSettings.SelectedColumns.length+1];
										System.arraycopy(bkSrchSettings.SelectedColumns, 0, tempArray, 0,bkSrchSettings.SelectedColumns.length);
										tempArray[bkSrchSettings.SelectedColumns.length]  = cont[i].getText().toString();
										bkSrchSettings.SelectedColumns = tempArray;
									}
								}
							}
							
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
			
			// Seeds the selection from the saved column list, or with every user column when all
			// fields are searched.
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
					// Field begins with, Whole word only and Multiple word search exclude each
					// other, so checking one unchecks the other two. None of them can be combined
					// with date search; the prompt either turns date search off or unchecks this
					// option.
					bkSrchSettings.FieldBeginsWith = isChecked;
					if(isChecked)
					{
						chkWholeWordOnly.setChecked(false);
						chkMultipleWordSearch.setChecked(false);
						
						if(bkSrchSettings.datesearchFlag)
						{
							new AlertDialog.Builder(BackupGridScreen.this)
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
						new AlertDialog.Builder(BackupGridScreen.this)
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
							new AlertDialog.Builder(BackupGridScreen.this)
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
						if(isDateColumnPresent())
						{
							// Date search turns off all four text options and swaps the text field
							// for the date picker, starting at the current date.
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
							// Without a date column the box reverts at once.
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
			
			// Date search is hidden when the table has no date column.
			if(!isDateColumnPresent())
			{
				chkDateSearch.setVisibility(View.GONE);
			}
			// A saved date search reopens with the picker showing the saved value.
			if(config.DateSearch)
			{
				bkSrchSettings.datesearchFlag = true;
				ed.setVisibility(View.GONE);
				datetime.setVisibility(View.VISIBLE);
				datetime.setDate(config.SearchString);
			}
				
			// Create Dialog
			
			ScrollView sv = new ScrollView(this);
			sv.addView(layout);
			
			 findDialog = new AlertDialog.Builder(this)
				 .setTitle("Search")
				 .setView(sv)
			 .setPositiveButton("OK", new DialogInterface.OnClickListener() 
			 {
					public void onClick(DialogInterface dialog, int which) 
			        {
						findDialog.dismiss();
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
			    			new AlertDialog.Builder(BackupGridScreen.this)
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
			    				new AlertDialog.Builder(BackupGridScreen.this)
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
								
								Bundle jumpbackinfo = new Bundle();
								
								jumpbackinfo.putString("Title", profileName);
								jumpbackinfo.putByte("Mode", SEARCHED);
								jumpbackinfo.putInt("RecordIndex",gscw.getCellRecordIndex());
								BackupHandler.setSearchInformation(jumpbackinfo);
								bkSrchSettings.JumpValue = new String[bkSrchSettings.SelectedColumns.length];
								Arrays.fill(bkSrchSettings.JumpValue, bkSrchSettings.SearchString);				
								bkSrchSettings.JumpColumnName = bkSrchSettings.SelectedColumns;
								Mode = SEARCHED;
								openGridView(bkSrchSettings, 0);
								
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
 * True when any column, bookkeeping columns included, has a date type. Any exception, such as
 * types not yet loaded, gives false.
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
	return val;
}
	
	public void openGridView(BackupSearchSettings bkSearchSettings, int recordId)
	{
		try 
		{
			int rid = 0;
			int cnt = BackupHandler.getRecordCount(profileName, Destination);
			if (rid > cnt) 
			{
				rid = cnt;
			}
			
			SharedPreferences pref = CellicaDatabase.contextForLog.getSharedPreferences("HomeScreen",MODE_WORLD_READABLE);
					
			if(Build.VERSION.RELEASE.startsWith("3."))
			{
				// Grid height is the screen height minus the stored title height (25 when none is
				// stored), minus 40 more on 3.x releases. On an 800px screen that gives 775, or
				// 735 on 3.x.
				gscw = new BackupGridView(this,profileName, 0, 0, screenWidth, screenHeigth-(pref.getInt("TitleHeight", 25)+40),null, Destination, Mode,bkSearchSettings,this);
			}
			else
			{
				gscw = new BackupGridView(this,profileName, 0, 0, screenWidth, screenHeigth-(pref.getInt("TitleHeight", 25)),null, Destination, Mode,bkSearchSettings,this);
			}
			
			gscw.setActionListener(this);
			gscw.setFocus(recordId,0);
			
			lea =  (AbsoluteLayout)findViewById(R.id.layMultiRec);
			lea.layout(0, 0, screenWidth, screenHeigth);
			
			
			// Old grid views are removed before the new one is added, so only one grid is shown.
			lea.removeAllViews();
			lea.addView(gscw, 0, new AbsoluteLayout.LayoutParams(screenWidth, screenHeigth,0,0));	
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<BKGrdSrc.OpnSrchRec>"+e.toString());
		}
	}
	
	/**
	 * Leaves search mode and drops the saved return info, so Back then goes to BackupScreen.
	 */
	@Override
	public void openAsNomralMode()
	{
		try 
		{
			Mode = NORMAL;
			BackupHandler.setSearchInformation(null);
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<BKGrdSrc.OpenNrmMode>"+e.toString());
		}
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		try 
		{
			if (requestCode == SEARCH_FROM_QRCODE) 
			{
				if (resultCode == RESULT_OK) 
				{ 
						String contents = data.getStringExtra("SCAN_RESULT");
						if(contents != null)
						{
							// Empty scan results are ignored.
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
						// The view is taken to be an EditText. It is forgotten after one result,
						// and also on cancel.
						EditText temp=(EditText)selectedView;
						temp.setText(contents);
						selectedView=null;
					}	
				}
				else if (resultCode == RESULT_CANCELED) 
				{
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
	 * Loads backup search options the same way as search(), with the same setting rules, and shows
	 * the records that match the scanned text.
	 */
	private void searchFromQRCode(String contents) 
	{
		try 
		{
			int profileId = DBProfileHandler.getProfileID(profileName);
			SearchConfiguration obj = DBProfileHandler.getSearchConfiguration(profileId+1000,true);
			int SearchSettingFlag = SyncSettings.getInstance().getSearchSettings();
			final BackupSearchSettings bkSrchSettings = new BackupSearchSettings();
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
				SearchConfiguration obj1 = new SearchConfiguration();
				bkSrchSettings.SearchAllFields = obj1.SearchAllFields;
			}
			// The scanned text is searched with these settings, as the Find dialog's OK does.
			bkSrchSettings.SearchString = contents;
			if(obj != null && !bkSrchSettings.SearchAllFields)
				bkSrchSettings.SelectedColumns = obj.Columns.toArray(new String[0]);
			if(findDialog != null)
				findDialog.dismiss();
			Bundle jumpbackinfo = new Bundle();
			jumpbackinfo.putInt("RecordIndex",gscw.getCellRecordIndex());
			BackupHandler.setSearchInformation(jumpbackinfo);
			Mode = SEARCHED;
			openGridView(bkSrchSettings, 0);
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<BKGrdSrc.SrchFrmQrCode>"+e.toString());
		}
		
	}
	private boolean isCurrentRecordRestore = false;
	private int count;
	
	public void startRestoring(String profileName, int Destination)
	{
		try 
		{
			// In search mode only the records matching the active search are counted and restored.
			if(Mode == SEARCHED){
				count = BackupHandler.getRecordCountForFind(gscw.getSearchedQuery(),gscw.isCaseSensitive(), profileName, Destination);	
			}
			else{
				count = BackupHandler.getRecordCount(profileName, Destination);
			}
			
		if(count>0)
		{
		logHandler.getInstance().appendLogEntry("Restoring:"+profileName+"|"+Destination+"|"+count);
		final String[][] profileList = DBProfileHandler.getProfileNamesWithType();
		String[] pList= new String[profileList.length];
		for(int i=0;i<profileList.length;i++)
		{
			pList[i] = profileList[i][0];
			// A profile with the same name as the backup table is restored into directly, without
			// showing the picker.
			if(pList[i].equals(BackupGridScreen.this.profileName))
			{
				restoreRecords(BackupGridScreen.this.profileName, Integer.parseInt(profileList[i][1]));
				return;
			}
		}

		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("Select Profile");
		dlg.setItems(pList, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				try 
				{
					dialog.dismiss();
					restoreRecords(profileList[which][0], Integer.parseInt(profileList[which][1]));
				} 
				catch (Exception e) 
				{
				}
			}
		});
		
		dlg.show();
		}
		else
		{
			showMessage("Table '"+profileName+"' is empty.");
		}
		
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<BKGrdSrc.Str_Rest><"+profileName+"|"+Destination+">"+e.toString());
		}
	}
	
	public void restoreRecords(final String ProfileName, final int ProfileDestination)
	{
		try 
		{	
			short[] backupDataTypes = BackupHandler.getColumnType(profileName, Destination);
			short[] profileDataTypes = DBProfileHandler.getColumnTypeInShortArray(ProfileName, ProfileDestination);
			
			// Restore needs identical column type arrays, with the same length and the same type
			// at every position. On a mismatch the user can pick another profile.
			boolean isEquals = Arrays.equals(backupDataTypes, profileDataTypes);			
			
			if(isEquals)
			{
				final ProgressDialog mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage("Restoring Records ..");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setProgress(0);
				mProgressDialog.setMax(100);
				mProgressDialog.setCancelable(false);

				mProgressDialog.show();
				// Progress step per record on the 0 to 100 scale. With count 40 each record adds
				// 2.5, so record i shows round(i*2.5) and the last record shows 98 before the
				// dialog closes. count is above zero here because startRestoring only reaches this
				// point when it is.
				final float percent = 100f/count; 
				
				Thread t = new Thread() 
				{
					public void run() 
					{
						try 
						{
							int Fail_Count = 0;
							int Success_Count = 0;
							
							int RS = 0;
							int RI = 0;
							short Status = 0;
							short TotalImageColumns=0;
							String query = "";
							
							// Counts image columns (type -2). The count is part of every image
							// file path built below.
							for(short columnType: columnDataTypes)
							{
								if(columnType == -2)
									TotalImageColumns++;
							}
							
							
							for(int i=0;i<count;i++)
							{	
								String logStr = "";
								final Vector<String> bkImagePath = new Vector<String>();
								Cursor c;
								
								
								if( Mode == SEARCHED){
									
									// A single-record restore forces count to 1 so the loop runs
									// once. The flag is cleared right after the cursor is fetched,
									// so the next restore covers all records again. The final
									// success check then compares against 1.
									if(isCurrentRecordRestore)
									{
										// Search mode narrows the saved search query to the
										// focused record by source and record id. Normal mode
										// builds its own WHERE clause for the same pair.
										query = gscw.getSearchedQuery()+" AND [wdbvpSource] = "+gscw.getRecordSoruce()+" AND [wdbvpRecID] = "+gscw.getRecordIndex()+" ";
										count = 1;
									}
									else 
									{
										query = gscw.getSearchedQuery();
									}
									
									c =	BackupHandler.getRecordCursorForFind(query,profileName, gscw.isCaseSensitive(),Destination,i);
									c.moveToFirst();
								}
								else
								{
									if(isCurrentRecordRestore)
									{
										query = " Where wdbvpSource = "+gscw.getRecordSoruce()+" AND wdbvpRecID = "+gscw.getRecordIndex()+" ";
										c =	BackupHandler.getRecordCursorForFind(query,profileName, gscw.isCaseSensitive(),Destination,i);
										c.moveToFirst();
										count = 1;
									}
									else
									{
										 c =  BackupHandler.getRecordsInCursor(profileName,Destination,i);
									}
								}
								isCurrentRecordRestore = false;
								// Columns 0 to 3 of every backup row are bookkeeping: source id,
								// record id, status and a message. User data starts at column 4,
								// which is why the column loops start at 4 and primary key offsets
								// add 4.
								RS = c.getInt(0);
								RI = c.getInt(1);
								Status = c.getShort(2);
								
								logStr = logStr + RS + "|"+ RI + "|"+Status + "|";
								
								boolean isAddrecord = true;
								
								// Primary key columns are numbered from the first user column.
								// Auto number key columns are left out, so their slots stay null
								// in both arrays passed to the existence check.
								short[] pkColumnNameInShort = DBProfileHandler.getPrimaryColumns(ProfileName);
								if(pkColumnNameInShort != null)
								{
									String pkColumnNames[] = new String[pkColumnNameInShort.length];
									String pkColumnValues[] = new String[pkColumnNameInShort.length];
									Vector<Short> autoNumberColumn = DBProfileHandler.getAutoNoInfo(ProfileName);
									
									for(int pkI= 0;pkI<pkColumnNameInShort.length;pkI++)
									{
										if(!autoNumberColumn.contains((short)(pkColumnNameInShort[pkI]+4)))
										{
											pkColumnNames[pkI] = c.getColumnName(pkColumnNameInShort[pkI]+4);
											pkColumnValues[pkI] = c.getString(pkColumnNameInShort[pkI]+4);
										}
									}
									boolean isAlreadyExist =	DBProfileHandler.isRecordExitsForGivenPK(profileName,pkColumnNames,pkColumnValues);
									// A key clash blocks the add only for statuses other than -5,
									// 2 and -2, which go on to the update path below. Setting
									// Status to -1 keeps the blocked row off that path.
									if(isAlreadyExist){
										if((Status != -5) && (Status != 2) && (Status != -2) ){
											isAddrecord = false;
											Status =  -1;
											logStr = logStr + "|PKey_Error";
										}
									}
								}

								// The update path applies only when restoring into the profile of
								// the same name and a row with the same source and record id
								// already exists there. In every other case isAddrecord stays true
								// and the row is inserted as new.
								if((Status == -5) || (Status == 2) || (Status == -2) ) 	
								{
									if(ProfileName.equals(profileName))
									{
										if(DBProfileHandler.isRecordExists(RS, RI, ProfileName, ProfileDestination))
										{
											isAddrecord = false;
											logStr = logStr + "|Updt";
											
											ContentValues rowValues = new ContentValues();
											
											int columnCount = c.getColumnCount();
											
											String[] columnNames = c.getColumnNames();
											
											// Updated rows are marked -5 with a message asking the
											// user to sync again. Added rows use -4.
											short msgType = -5;
											
											String recInfo = "Record has been updated on device side but not send to Desktop database, Please sync again to resend the record.";
										
											
											rowValues.put("["+columnNames[2]+"]", msgType);
											rowValues.put("["+columnNames[3]+"]", recInfo);
											
											for(int j=4;j<columnCount;j++)
											{
												String columnName = "["+columnNames[j]+"]";
												
												switch (backupDataTypes[j]) 
												{
													case -2:
													{
														rowValues.put(columnName, CSSUtilities.getFilePath(ProfileName, columnNames[j], RS, RI,ProfileDestination,TotalImageColumns));
														bkImagePath.add(CSSUtilities.getBackupFilePath(profileName, columnNames[j],RS,RI,Destination,TotalImageColumns));
													}
													break;
													
													case 6:
		
													case 7:
														rowValues.put(columnName, c.getFloat(j));
													break;
													
													case 8:
														rowValues.put(columnName, c.getDouble(j));
													break;
		
													default: 
														rowValues.put(columnName, c.getString(j));
													break;
												}
											}		
											
											query = " wdbvpSource = "+RS+" AND wdbvpRecID = "+RI;
									
											boolean retVal = DatabaseHandler.getInstance().UpdateRow("["+ProfileName+"]",rowValues,query,ProfileDestination);						
											// Image files are copied only after the row is
											// written. bkImagePath was filled in column order
											// above and is consumed here in the same order.
											// columnDataTypes and backupDataTypes come from the
											// same BackupHandler.getColumnType call, so their -2
											// positions line up.
											if(retVal){
												int blobCounter = 0;
												for(int iCol = 0 ; iCol < columnCount; iCol++){
													if(columnDataTypes[iCol] == -2){
														copyBitmap(bkImagePath.elementAt(blobCounter++),rowValues.getAsString("["+columnNames[iCol]+"]"));
													}
												}
												// Registers the record to be resent on the next
												// sync.
												DBProfileHandler.addResendRecordEntry(ProfileName, RS,RI);
												Success_Count++;
												logStr = logStr + "|SC";
											}
											else
											{
												Fail_Count++;
												logStr = logStr + "|FL";
											}
										}
									} 		
								}
								
								if(isAddrecord)
								{
									logStr = logStr +"|Add";
									
									ContentValues rowValues = new ContentValues();
									int columnCount = c.getColumnCount();
									
									String[] columnNames = c.getColumnNames();
									
									short msgType = -4;
									int tempRI = RI;
									// The target profile supplies a new record id. tempRI keeps
									// the backup's own id, because the backup image files are
									// named with it.
									RI = DBProfileHandler.getNextRecordId(ProfileName, RS);
									
									String recInfo = "New record has been added on device side but not send to Desktop database, Please sync again to resend the record.";
									
									rowValues.put("["+columnNames[0]+"]", RS);
									rowValues.put("["+columnNames[1]+"]", RI);
									rowValues.put("["+columnNames[2]+"]", msgType);
									rowValues.put("["+columnNames[3]+"]", recInfo);
									
									for(int j=4;j<columnCount;j++)
									{
										String columnName = "["+columnNames[j]+"]";
										switch (backupDataTypes[j]) 
										{
											case -2:
											{
												// The target image path uses the new id and the
												// backup source path uses the old one, so the copy
												// below reads the existing backup file.
												rowValues.put(columnName, CSSUtilities.getFilePath(ProfileName, columnNames[j], RS, RI,Destination,TotalImageColumns));
												bkImagePath.add(CSSUtilities.getBackupFilePath(profileName, columnNames[j],RS,tempRI,Destination,TotalImageColumns));
											}
											break;
											
											case 6:
											case 7:
												rowValues.put(columnName, c.getFloat(j));
											break;
											
											case 8:
												rowValues.put(columnName, c.getDouble(j));
											break;
		
											default: 
												rowValues.put(columnName, c.getString(j));
											break;
										}	
									}
										
									boolean retVal = DatabaseHandler.getInstance().InsertRow("["+ProfileName+"]",rowValues,ProfileDestination);						
									
									if(retVal)
									{
										int blobCounter = 0;
										for(int iCol = 0 ; iCol < columnCount; iCol++){
											if(columnDataTypes[iCol] == -2){
												copyBitmap(bkImagePath.elementAt(blobCounter++),rowValues.getAsString("["+columnNames[iCol]+"]"));
											}
										}
										
										// If the backup row's status is updated, its image files
										// are renamed from the old id to the new one. This must
										// run after copyBitmap, which still reads the files under
										// the old id.
										boolean allowRenameImages = BackupHandler.updateRecordStatus(profileName, Destination,rowValues,RS,tempRI);
										if(allowRenameImages){
											for(int k = 0; k<backupDataTypes.length;k++){
												if(backupDataTypes[k] == -2)
												{						
													renameBitmap(CSSUtilities.getBackupFilePath(profileName, columnNames[k],RS,tempRI,Destination,TotalImageColumns),CSSUtilities.getBackupFilePath(profileName, columnNames[k],RS,RI,Destination,TotalImageColumns));
												}
											}
										}
										DBProfileHandler.addResendRecordEntry(ProfileName, RS,RI);
										Success_Count++;
										logStr = logStr + "|SC";
									}
									else
									{
										Fail_Count++;
										logStr = logStr + "|FL";
									}
								}

								mProgressDialog.setProgress(Math.round(i*percent));
								
								logHandler.getInstance().appendLogEntry(logStr);
							}
							logHandler.getInstance().appendLogEntry("TC : "+count+"| SC : "+Success_Count+" | FC : "+Fail_Count);
							mProgressDialog.dismiss();
							
							if(count == Success_Count)
							{
								showCompleteMessage("Restored Record Successfully!");
							}
							
							
						}
						catch (Exception e) 
						{
							logHandler.getInstance().appendLogEntry("<BKGrdSrc.rstoreRec>"+e.toString());
						}
					};
				};t.start();
				
				
	   		}
	   		else
	   		{
	   			showRestoreMessage("Table structure of profile '"+ProfileName+"' does not match with backup table '"+profileName+"'.");
	   		}
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<BKGrdSrc.rstoreRec1><"+profileName+"|"+Destination+">"+e.toString());
		}
	}
	
	@SuppressLint("ShowToast")
	public void showCompleteMessage(final String msg) 
	{
		// Restore finishes on a worker thread. Posting through the layout runs the dialog on the
		// UI thread.
		this.lea.post(new Runnable() 
		{
			public void run()
			{
				new AlertDialog.Builder(BackupGridScreen.this)
				.setTitle(CellicaDatabase.app_name)
				.setIcon(R.drawable.wdbvpo)
				.setMessage(msg)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				}).show();
			}
		});
		
	}
	
	/**
	 * Copies in 1KB blocks and replaces any existing destination. A missing source does nothing;
	 * errors are logged.
	 */
	public void copyBitmap(String sourcePath,String destinationPath){
		 try       
		 {
			 File sourceFile = new File(sourcePath);
			 if(sourceFile.exists())
			 {
				 File destFile = new File(destinationPath);
				 destFile.delete();		 
				 destFile.createNewFile();
				  
			 	 FileInputStream sourceBmp = new FileInputStream(sourcePath);
			 	 FileOutputStream destBmp = new FileOutputStream(destinationPath);
			 	 
			 	 byte[] buffer=new byte[1024];
			 	 int read;
			 	 while((read = sourceBmp.read(buffer)) != -1){
			 		 destBmp.write(buffer,0,read);
			 	 }
	             sourceBmp.close();
	             destBmp.flush();
	             destBmp.close();
			 }
	     }
		 catch (Exception e) 
		 {
			 logHandler.getInstance().appendLogEntry("<BKGrdSrc.CpyBmp>"+e.toString());
		 }
	}
	
	/**
	 * Renames only when the old file exists.
	 */
	public void renameBitmap(String oldPath,String newPath){
		try 
		{
			File oldFile = new File(oldPath); 
			if(oldFile.exists())
			{
			   	File newFile = new File(newPath); 
			    oldFile.renameTo(newFile);
			}
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<BKGrdSrc.Rnm_Bit>"+e.toString());
		}
	} 
	
	@SuppressLint("SimpleDateFormat")
	class DateTime extends Button implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener 
	{
		public Date CurrentDate;
		public int id;
		public byte Mode;

		public DateTime(Context context) 
		{
			super(context);
			
			getBackground().setColorFilter(Color.WHITE,PorterDuff.Mode.MULTIPLY);
			setOnClickListener(this);
			setTextSize(18);
			setOnLongClickListener(new View.OnLongClickListener() 
			{		
				public boolean onLongClick(View v) 
				{
					// Long press opens the Date/Time/DateTime menu, which changes Mode and
					// redisplays the value.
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
							String menuName = item.getTitle().toString();
							if (menuName.equals("Date")) {
								Mode = 1;
							} else if (menuName.equals("Time")) {
								Mode = 2;
							} else if (menuName.equals("DateTime")) {
								Mode = 3;
							}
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
			// The text scrolls as a marquee only while focused; otherwise it is cut with an
			// ellipsis.
			if (focused)
			{
				setEllipsize(TruncateAt.MARQUEE);
			}
			else
			{
				setEllipsize(TruncateAt.END);
			}
		}

		/**
		 * Parses stored values; null or empty clears the value. In mode 3 a string longer than 10
		 * characters, the length of yyyy-MM-dd, is parsed with a time part. On a parse failure the
		 * previous date stays.
		 */
		public void setDate(String text) 
		{
			try 
			{		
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

		/**
		 * Returns the value in fixed storage patterns, not the displayed text, so searches do not
		 * depend on the display format settings.
		 */
		@Override
		@SuppressLint("SimpleDateFormat")
		public CharSequence getText() 
		{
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

		/**
		 * Display follows the SyncSettings date format (0 to 3) and time format (0 to 1). An
		 * unknown setting leaves the text empty in modes 1 and 2.
		 */
		@SuppressLint("SimpleDateFormat")
		public void setDate(Date date)
		{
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
						
						switch(SyncSettings.getInstance().getTimeFormat())
						{
							case 0:
								dateFormat = new SimpleDateFormat("HH:mm");
								datestr = dateFormat.format(CurrentDate);
								break;
								
							case 1:
								dateFormat = new SimpleDateFormat("HH:mm a");
								datestr = dateFormat.format(CurrentDate);
								break;
						}
						setText(datestr);
						break;
						
					case 3:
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
								datestr += " HH:mm a";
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
				Calendar cal = Calendar.getInstance();
				if (CurrentDate != null)
					cal.setTime(CurrentDate);
				// Only year, month and day change, so any time already set is kept. In mode 3 a
				// time picker follows.
				cal.set(year, monthOfYear, dayOfMonth);
				CurrentDate = cal.getTime();
				setDate(CurrentDate);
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
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);
				CurrentDate = cal.getTime();
				setDate(CurrentDate);
			}
			
			public void onClick(View v) 
			{
				Date dt;
				// The picker opens at the current value, or at now when there is none.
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
						
					case 3:
						new DatePickerDialog(getContext(), this, cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show(); 
					break;
				}
			}
		}
	
}
