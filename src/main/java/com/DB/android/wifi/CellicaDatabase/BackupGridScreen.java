/*
 * Shows the rows of one backup table in a grid and lets the user search, jump to a record, export,
 * delete the table, or restore records into a profile. onCreate reads profileName and Destination
 * from the intent and builds the grid through openGridView. A search rebuilds the grid in SEARCHED
 * mode after storing the current record index in BackupHandler's search information, and the Back
 * key reads that information to return to the full grid. Restoring runs startRestoring, then a
 * profile choice, then restoreRecords, which checks that column types match and copies each backup
 * row on a worker thread. Mode, isCurrentRecordRestore, skipSameNameProfile and count carry state
 * between these steps.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.DB.android.wifi.CellicaLibrary.BackupHandler;
import com.DB.android.wifi.CellicaLibrary.CSSConstants;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Vector;

public class BackupGridScreen extends RecordScreen implements CSSConstants, GridActionListener, BackupSearch
{
	/**
	 * Screen size in pixels, captured in onCreate and used to size the grid view and its layout in
	 * openGridView.
	 */
	public int screenHeigth = 0;
	public int screenWidth = 0;
	
	/**
	 * Replaced each time openGridView runs; it holds the focused cell, the record count and the
	 * search query that the menu and restore code read. Being static, the reference stays after an
	 * activity instance is destroyed.
	 */
	static BackupGridView gscw;
	private Bundle bundle;
	
	
	AbsoluteLayout lea;
	public GestureDetector gestureScanner;
	
	/**
	 * Item ids used both when building the menu in onPrepareOptionsMenu and when dispatching in
	 * onOptionsItemSelected, so each value must stay distinct.
	 */
	private final int mnuDetailView = 1;
	private final int mnuFind = 2;
	private final int mnuGoto = 3;
	private final int mnuSendCSV = 4;
	private final int mnuDeleteTable = 5;
	private final int mnuRestoreAllRec = 6;
	private final int mnuRestoreRec = 7;
	private final int mnuExit = 8;
	
	
	private final byte NORMAL = 0;
	private final byte SEARCHED = 1;
	
	/**
	 * NORMAL shows the whole backup table; SEARCHED shows search results, hides Find and Send As
	 * CSV, and makes restore read rows through the search query.
	 */
	private byte Mode;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String strLog = "";
		
		try 
		{
			// The extras must hold profileName and Destination; if they are missing the exception
			// is caught and logged and no grid is built.
			bundle = getIntent().getExtras();
			setContentView(R.layout.gridview);
			
			DisplayMetrics dm = new DisplayMetrics();
	      	getWindowManager().getDefaultDisplay().getMetrics(dm);
	      	screenHeigth = dm.heightPixels;
	      	screenWidth = dm.widthPixels;
			
	    
	      	profileName = bundle.getString("profileName");
	    	Destination = bundle.getInt("Destination");
			// columnDataTypes is read again in restoreRecords to count the columns of type -2.
			columnNames = BackupHandler.getColumnNames(profileName,Destination);
			columnDataTypes = BackupHandler.getColumnType(profileName, Destination);
			Mode = NORMAL;
			// The first grid shows the full table (no search settings) with focus on record 0.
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
			// The grid may be missing or its focused child may not be a BKGridCell; the exception
			// is swallowed and cell stays null, so Enter then does nothing.
			cell = ((BKGridCell) gscw.getFocusedChild());
		}
		catch (Exception e){}
		
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_SEARCH:
				search();
				val = true;
			break;
			// When search information is stored, the grid is showing search results: Back rebuilds
			// the full grid focused on the saved record index and clears the information.
			// Otherwise Back returns to BackupScreen.
			case KeyEvent.KEYCODE_BACK:
			{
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
				// Keys not handled here go to the superclass handler.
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
				// Clears the lock flag on the static grid view, since its reference outlives this
				// activity instance.
				gscw.lock = false;
			}
			// lea is null if openGridView failed; the exception is caught and logged.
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
			// Same lookup as in onKeyDown: a failed cast or a missing grid leaves the cell null.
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
				// Goto Record is ignored when the grid has no records.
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
				// isCurrentRecordRestore tells restoreRecords whether to copy every record or only
				// the focused one, matched by its source and record id.
				isCurrentRecordRestore = false;
				startRestoring(profileName,Destination);
				break;
			}
			case mnuRestoreRec:
			{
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
		// The menu is rebuilt each time it is about to show; removing group 0 first keeps items
		// from being added twice.
		menu.removeGroup(0);
		int TotalRecords = 0;
		if(gscw != null)
			TotalRecords = gscw.totNoOfRecords;
		
		// With records, the full menu is shown, minus Find and Send As CSV while in SEARCHED mode;
		// with none, only Delete Table is offered, as an action-bar item when there is room.
		if(TotalRecords>0)
		{	
			 menu.add(0, mnuDetailView, 0, "Detail View").setIcon(android.R.drawable.ic_menu_zoom);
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

	/**
	 * Failures while opening the detail view are swallowed.
	 */
	public void showDetailsView(BKGridCell cell) 
	{
		try 
		{
			cell.detailedView();
		} 
		catch (Exception e) {}
	}

	/**
	 * Shown when the column types do not match. "Try another profile" sets skipSameNameProfile so
	 * startRestoring shows the profile picker even if a profile with the table's name exists.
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
						skipSameNameProfile = true;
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

	/**
	 * Callback from the grid; only action 1 is handled, setting the title to the profile name
	 * followed by data.
	 */
	@Override
	public void gridAction(int Action, GridCell cell, String data,int[] intdata) 
	{
		switch (Action) 
		{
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
			// The screen leaves for BackupScreen only when the drop reports success; on false it
			// stays on the grid.
			boolean result = BackupHandler.dropTable(TableName,Destination);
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
	
	public void dropTable(final String TableName, final int Destination)
	{
		try 
		{
			// The table is deleted only after the user answers Yes.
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
	
	/**
	 * Builds a new grid for the current Mode and search settings (null means the whole table),
	 * focuses recordId, and puts the grid in the layout in place of any earlier one.
	 */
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
			
			// The stored TitleHeight, 25 by default, is taken off the screen height, and Android
			// 3.x releases take 40 more. Example: on an 800-pixel screen with nothing stored, the
			// grid is 775 high, or 735 on 3.x.
			SharedPreferences pref = CellicaDatabase.contextForLog.getSharedPreferences("HomeScreen",MODE_WORLD_READABLE);
					
			if(Build.VERSION.RELEASE.startsWith("3."))
			{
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
			
			
			// Removing the old views first leaves only the new grid in the layout.
			lea.removeAllViews();
			lea.addView(gscw, 0, new AbsoluteLayout.LayoutParams(screenWidth, screenHeigth,0,0));	
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<BKGrdSrc.OpnSrchRec>"+e.toString());
		}
	}
	
	@Override
	public void openAsNomralMode()
	{
		// Resets the mode and clears the saved search information, so a later Back goes to
		// BackupScreen. The grid itself is not rebuilt here.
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
	
	/**
	 * These overrides route the generic record-screen hooks to BackupHandler and the backup file
	 * paths, so shared screen code reads backup tables.
	 */
	@Override
	boolean isBackup()
	{
		return true;
	}
	
	@Override
	int getTotalRecords()
	{
		return gscw.totNoOfRecords;
	}
	
	@Override
	void gotoRecord(int index)
	{
		gscw.setFocus(index,4);
	}
	
	@Override
	int getRecordCount(String TableName, int Destination)
	{
		return BackupHandler.getRecordCount(TableName,Destination);
	}
	
	@Override
	int[] getColumnDataType(String TableName, int Destination)
	{
		return BackupHandler.getColumnDataType(TableName,Destination);
	}
	
	@Override
	Cursor getRecordsInCursor(String TableName, int Destination, int InitialPossition)
	{
		return BackupHandler.getRecordsInCursor(TableName,Destination,InitialPossition);
	}
	
	@Override
	String getImagePath(String TableName, String ColumnName, int RS, int RID, int Destination, int TotalImageColumns)
	{
		return CSSUtilities.getBackupFilePath(TableName, ColumnName, RS, RID, Destination, TotalImageColumns);
	}
	
	/**
	 * Saves the current record index so Back can return from the results to this record in the
	 * full grid, then shows the matching records.
	 */
	@Override
	void showSearchResult(BackupSearchSettings bkSrchSettings)
	{
		Bundle jumpbackinfo = new Bundle();
		jumpbackinfo.putString("Title", profileName);
		jumpbackinfo.putByte("Mode", SEARCHED);
		// Of the stored values, only RecordIndex is read back in this file, by the Back key
		// handler.
		jumpbackinfo.putInt("RecordIndex",gscw.getCellRecordIndex());
		BackupHandler.setSearchInformation(jumpbackinfo);
		Mode = SEARCHED;
		openGridView(bkSrchSettings, 0);
	}
	
	/**
	 * Set by the menu before startRestoring; cleared inside the restore loop after its first use.
	 */
	private boolean isCurrentRecordRestore = false;
	private boolean skipSameNameProfile = false;
	/**
	 * Number of records to restore. startRestoring sets it, then restoreRecords uses it as the
	 * loop bound and for the progress step. In SEARCHED mode only matching records are counted.
	 */
	private int count;
	
	public void startRestoring(String profileName, int Destination)
	{
		try 
		{
			// The flag is copied and reset at once, so a "Try another profile" choice affects only
			// this call.
			boolean skipSameName = skipSameNameProfile;
			skipSameNameProfile = false;
			if(Mode == SEARCHED){
				count = BackupHandler.getRecordCountForFind(gscw.getSearchedQuery(),gscw.isCaseSensitive(), profileName, Destination);	
			}
			else{
				count = BackupHandler.getRecordCount(profileName, Destination);
			}
			
		if(count>0)
		{
		logHandler.getInstance().appendLogEntry("Restoring:"+profileName+"|"+Destination+"|"+count);
		// Each row holds a profile name at [0] and its destination as a number string at [1].
		final String[][] profileList = DBProfileHandler.getProfileNamesWithType();
		String[] pList= new String[profileList.length];
		for(int i=0;i<profileList.length;i++)
		{
			pList[i] = profileList[i][0];
			// A profile with the same name as the backup table is restored into directly, without
			// showing the picker, unless the user asked to try another profile.
			if(!skipSameName && pList[i].equals(BackupGridScreen.this.profileName))
			{
				restoreRecords(BackupGridScreen.this.profileName, Integer.parseInt(profileList[i][1]));
				return;
			}
		}

		// The picker lists every profile name; the index chosen selects the same row of
		// profileList for the restore.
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
			// Nothing is restored from a table, or a search, with no records.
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
			
			// Arrays.equals needs the same length and the same type at each position, so the
			// column order must match too; otherwise the user is asked to try another profile.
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
				// Progress per record. Example: with count 200 each record adds 0.5, so record i =
				// 100 sets progress 50. Progress uses i before the record is counted, and the
				// dialog is dismissed after the loop.
				final float percent = 100f/count; 
				
				// The copy runs off the UI thread; messages shown from here go through
				// showCompleteMessage, which posts to the layout.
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
							
							// The number of columns of type -2 is passed to every file-path helper
							// below.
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
								
								
								// In SEARCHED mode each record is read by its index within the
								// search query. A single-record restore adds source and record id
								// filters and sets count to 1, so the loop runs once.
								if( Mode == SEARCHED){
									
									if(isCurrentRecordRestore)
									{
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
								// Cleared after use, so the next restore covers all records unless
								// the menu sets it again.
								isCurrentRecordRestore = false;
								// Cursor columns 0 to 2 hold source, record id and status, column
								// 3 receives the message text, and data columns start at index 4.
								RS = c.getInt(0);
								RI = c.getInt(1);
								Status = c.getShort(2);
								
								logStr = logStr + RS + "|"+ RI + "|"+Status + "|";
								
								boolean isAddrecord = true;
								
								// Primary-key check: each key column index is shifted by 4 to
								// reach its cursor column (key index 0 reads cursor column 4). If
								// the profile already has a row with those values and the status
								// is not -5, 2 or -2, the record is skipped.
								short[] pkColumnNameInShort = DBProfileHandler.getPrimaryColumns(ProfileName);
								if(pkColumnNameInShort != null)
								{
									String pkColumnNames[] = new String[pkColumnNameInShort.length];
									String pkColumnValues[] = new String[pkColumnNameInShort.length];
									Vector<Short> autoNumberColumn = DBProfileHandler.getAutoNoInfo(ProfileName);
									
									for(int pkI= 0;pkI<pkColumnNameInShort.length;pkI++)
									{
										// Auto-number key columns are left out, which leaves null
										// entries at those positions in both arrays.
										if(!autoNumberColumn.contains((short)(pkColumnNameInShort[pkI]+4)))
										{
											pkColumnNames[pkI] = c.getColumnName(pkColumnNameInShort[pkI]+4);
											pkColumnValues[pkI] = c.getString(pkColumnNameInShort[pkI]+4);
										}
									}
									boolean isAlreadyExist =	DBProfileHandler.isRecordExitsForGivenPK(ProfileName,pkColumnNames,pkColumnValues);
									if(isAlreadyExist){
										if((Status != -5) && (Status != 2) && (Status != -2) ){
											isAddrecord = false;
											Status =  -1;
											logStr = logStr + "|PKey_Error";
										}
									}
								}

								// A row is updated, not inserted, only when restoring into the
								// profile of the same name and a row with the same source and
								// record id exists there. If either test fails, isAddrecord stays
								// as it was.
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
											
											short msgType = -5;
											
											String recInfo = "Record has been updated on device side but not send to Desktop database, Please sync again to resend the record.";
										
											
											// The status column is written as -5, with a message
											// asking for another sync, so the row is sent again.
											rowValues.put("["+columnNames[2]+"]", msgType);
											rowValues.put("["+columnNames[3]+"]", recInfo);
											
											// Columns of type -2 get the profile's file path, and
											// the matching backup file path is queued for copying.
											// Types 6 and 7 are read as float, 8 as double, and
											// all others as string.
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
											// After a successful update, files are copied in
											// column order: the k-th column of type -2 takes the
											// k-th queued backup path.
											if(retVal){
												int blobCounter = 0;
												for(int iCol = 0 ; iCol < columnCount; iCol++){
													if(columnDataTypes[iCol] == -2){
														copyBitmap(bkImagePath.elementAt(blobCounter++),rowValues.getAsString("["+columnNames[iCol]+"]"));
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
									} 		
								}
								
								if(isAddrecord)
								{
									logStr = logStr +"|Add";
									
									ContentValues rowValues = new ContentValues();
									int columnCount = c.getColumnCount();
									
									String[] columnNames = c.getColumnNames();
									
									// Inserted rows get status -4 and a new record id from
									// getNextRecordId for the same source. tempRI keeps the old id
									// to find the backup row and its files.
									short msgType = -4;
									int tempRI = RI;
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
												rowValues.put(columnName, CSSUtilities.getFilePath(ProfileName, columnNames[j], RS, RI,ProfileDestination,TotalImageColumns));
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
										
										// Updates the backup row's status from the values just
										// written. When that allows it, each backup file is
										// renamed from the old record id to the new one, so the
										// paths follow the inserted row.
										boolean allowRenameImages = BackupHandler.updateRecordStatus(profileName, Destination,rowValues,RS,tempRI);
										if(allowRenameImages){
											for(int k = 0; k<backupDataTypes.length;k++){
												if(backupDataTypes[k] == -2)
												{						
													renameBitmap(CSSUtilities.getBackupFilePath(profileName, columnNames[k],RS,tempRI,Destination,TotalImageColumns),CSSUtilities.getBackupFilePath(profileName, columnNames[k],RS,RI,Destination,TotalImageColumns));
												}
											}
										}
										// Both the update and insert paths add a resend entry for
										// the written row.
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

								c.close();
								mProgressDialog.setProgress(Math.round(i*percent));
								
								logHandler.getInstance().appendLogEntry(logStr);
							}
							logHandler.getInstance().appendLogEntry("TC : "+count+"| SC : "+Success_Count+" | FC : "+Fail_Count);
							mProgressDialog.dismiss();
							
							// A success message appears only when every record succeeded; partial
							// results are only logged.
							if(count == Success_Count)
							{
								showCompleteMessage("Restored Record Successfully!");
							}
							
							
						}
						catch (Exception e) 
						{
							logHandler.getInstance().appendLogEntry("<BKGrdSrc.rstoreRec>"+e.toString());
							mProgressDialog.dismiss();
							showCompleteMessage("Restoring records failed.");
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
		// Posted to the layout's thread because restoreRecords calls this from its worker thread;
		// lea must already be set by openGridView.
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
	 * Nothing happens if the source file is missing. Otherwise the destination is deleted,
	 * recreated and filled in 1024-byte chunks, and both streams are closed in finally. Errors are
	 * only logged.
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
			 	 FileOutputStream destBmp = null;
			 	 try
			 	 {
			 	 destBmp = new FileOutputStream(destinationPath);
			 	 
			 	 byte[] buffer=new byte[1024];
			 	 int read;
			 	 while((read = sourceBmp.read(buffer)) != -1){
			 		 destBmp.write(buffer,0,read);
			 	 }
	             destBmp.flush();
			 	 }
			 	 finally
			 	 {
			 	 	 try { sourceBmp.close(); } finally { if(destBmp != null) destBmp.close(); }
			 	 }
			 }
	     }
		 catch (Exception e) 
		 {
			 logHandler.getInstance().appendLogEntry("<BKGrdSrc.CpyBmp>"+e.toString());
		 }
	}
	
	/**
	 * The result of renameTo is ignored, so a failed rename is not reported, and a missing old
	 * file is skipped.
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
}
