package com.DB.android.wifi.CellicaDatabase;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.CellicaLibrary.TimeStamp;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * One record of the current profile (SyncSettings) at a time: every column with its caption and
 * value in a scrolling list (dates, times and numbers in the preferred formats), with
 * First/Previous/Next/Last below. Extra: "selectedRecordIndex" (from 0). With the
 * extras of a find ("query", "isCase", "findWhat", "findFlags", "profilename", "columnnames",
 * "recordindex") it steps through the matching records only, as findResultInSingleRecord.
 */
public class singleRecordScreenWithScroll extends RecordScreen {

	/** Record shown when the last find started; Back from the find results returns to it. */
	static int findStartIndex = 0;

	private final int mnuEdit = 1;
	private final int mnuAdd = 2;
	private final int mnuDelete = 3;
	private final int mnuFind = 4;
	private final int mnuGoto = 5;
	private final int mnuExit = 6;

	/** The find this screen shows the results of, or null for all records. */
	Bundle findInfo;
	int CurrentRecordIndex;
	int totalRecords;
	int recordSource;
	int recordID;
	/** Decimal places of each column (the profile's column scale), -1 for no limit. */
	private int[] decimals;
	private LinearLayout recordLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle.getString("query") != null) {
				findInfo = bundle;
				profileName = bundle.getString("profilename");
				CurrentRecordIndex = bundle.getInt("recordindex");
			} else {
				profileName = SyncSettings.getInstance().getCurrentProfileName();
				CurrentRecordIndex = bundle.getInt("selectedRecordIndex");
			}
			Destination = DBProfileHandler.getProfileDest(profileName);
			columnNames = DBProfileHandler.getColumnNames(profileName, Destination);
			columnDataTypes = DBProfileHandler.getColumnType(profileName, Destination);
			decimals = SyncSettings.getInstance().getNumberFormat(DBProfileHandler.getProfileID(profileName), columnNames.length);

			LinearLayout mainLayout = new LinearLayout(this);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setBackgroundColor(Color.WHITE);
			recordLayout = new LinearLayout(this);
			recordLayout.setOrientation(LinearLayout.VERTICAL);
			int pad = CSSUtilities.dpToPx(10);
			recordLayout.setPadding(pad, 0, pad, pad);
			ScrollView sv = new ScrollView(this);
			sv.addView(recordLayout);
			mainLayout.addView(sv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			LinearLayout bar = new LinearLayout(this);
			int[] images = { R.drawable.first, R.drawable.prev, R.drawable.next, R.drawable.last };
			for (int i = 0; i < images.length; i++) {
				ImageButton button = new ImageButton(this);
				button.setImageResource(images[i]);
				final int step = i;
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// First, previous, next, last; showRecord keeps the index in range.
						int[] targets = { 0, CurrentRecordIndex - 1, CurrentRecordIndex + 1, totalRecords - 1 };
						showRecord(targets[step]);
					}
				});
				bar.addView(button, new LinearLayout.LayoutParams(0, CSSUtilities.dpToPx(44), 1));
			}
			mainLayout.addView(bar);
			setContentView(mainLayout);

			showRecord(CurrentRecordIndex);
			if (findInfo != null && totalRecords == 0) {
				Toast.makeText(this, "No matching record found.", Toast.LENGTH_LONG).show();
				finish();
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<SRS.OC>" + e.toString());
		}
	}

	/**
	 * Shows the record at index (from 0, kept within the records): each data column's name and its
	 * value, dates, times and numbers in the preferred formats. Unregistered, only the first 7
	 * records can be shown, as in the grid.
	 */
	void showRecord(int index) {
		Cursor c = null;
		try {
			String query = "select * from [" + profileName + "]";
			if (findInfo == null)
				totalRecords = DBProfileHandler.getRecordCountFromCurrentProfile(profileName, Destination);
			else
				totalRecords = DBProfileHandler.getRecordCountForFind(findInfo.getString("query"), profileName, findInfo.getBoolean("isCase"), Destination);
			if (!SyncSettings.getInstance().isAppRegistered() && totalRecords > 7)
				totalRecords = 7;
			CurrentRecordIndex = Math.max(0, Math.min(totalRecords - 1, index));
			recordLayout.removeAllViews();
			setTitle(profileName + " [" + (CurrentRecordIndex + 1) + "/" + totalRecords + "]");
			if (totalRecords == 0)
				return;
			if (findInfo == null)
				c = DBProfileHandler.getCurrentProfileDataByRows(profileName, query, CurrentRecordIndex, 1, Destination);
			else
				c = DBProfileHandler.getCurrentProfileDataForFindResult(findInfo.getString("query"), findInfo.getBoolean("isCase"), profileName, CurrentRecordIndex, 1, Destination);
			c.moveToFirst();
			recordSource = c.getInt(0);
			recordID = c.getInt(1);
			for (int i = 4; i < columnNames.length; i++) {
				TextView caption = new TextView(this);
				caption.setText(columnNames[i]);
				caption.setTextColor(Color.GRAY);
				caption.setTextSize(14);
				caption.setPadding(0, CSSUtilities.dpToPx(8), 0, 0);
				recordLayout.addView(caption);
				TextView value = new TextView(this);
				value.setTextColor(Color.BLACK);
				value.setTextSize(18);
				String text = c.isNull(i) || columnDataTypes[i] == -2 ? "" : c.getString(i);
				switch (columnDataTypes[i]) {
				case -2:
					text = "<Image>";
					final int column = i;
					value.setTextColor(Color.BLUE);
					value.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							showImage(column);
						}
					});
					break;
				case 2:
				case 3:
				case 6:
				case 7:
				case 8:
					// Numbers as the grid shows them: to the column's scale, else up to 15 decimals.
					if (text.length() > 0) {
						DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
						format.setMaximumFractionDigits(decimals[i] > -1 ? decimals[i] : 15);
						text = format.format(c.getDouble(i));
					}
					break;
				case 9:
					text = TimeStamp.getDateByPreference(text);
					break;
				case 10:
					text = TimeStamp.getTimeByPreference(text);
					break;
				case 11:
				case 15:
				case 93:
					text = TimeStamp.getDateTimeByPreference(text);
					break;
				}
				value.setText(text);
				recordLayout.addView(value);
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<SRS.SR>" + e.toString());
		} finally {
			if (c != null)
				c.close();
		}
	}

	/** Opens the image of the column in ImageGridActivity, which comes back to this screen. */
	void showImage(int column) {
		int imageColumns = 0;
		for (short type : columnDataTypes)
			if (type == -2)
				imageColumns++;
		Bundle bundle = new Bundle();
		bundle.putString("Mode", "Normal");
		if (findInfo != null) {
			bundle.putAll(findInfo);
			bundle.putString("Mode", "Searched");
			bundle.putStringArray("FindColumnNames", findInfo.getStringArray("columnnames"));
		}
		bundle.putString("callingScreen", "SingleRecord");
		// ImageGridActivity counts the records from 1.
		bundle.putInt("selectedRecordIndex", CurrentRecordIndex + 1);
		bundle.putInt("selectedColumnIndex", column - 4);
		bundle.putString("ColumnName", columnNames[column]);
		bundle.putString("profileName", profileName);
		bundle.putInt("TotalImageColumn", imageColumns);
		startActivity(new Intent(this, ImageGridActivity.class).putExtras(bundle));
		finish();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.removeGroup(0);
		if (totalRecords > 0) {
			menu.add(0, mnuEdit, 0, "Edit Record").setIcon(android.R.drawable.ic_menu_edit);
			menu.add(0, mnuDelete, 2, "Delete Record").setIcon(android.R.drawable.ic_menu_delete);
			// Find is offered only outside find results.
			if (findInfo == null)
				menu.add(0, mnuFind, 3, "Find").setIcon(android.R.drawable.ic_menu_search);
			menu.add(0, mnuGoto, 4, "Goto Record").setIcon(android.R.drawable.ic_menu_view);
		}
		menu.add(0, mnuAdd, 1, "Add Record").setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, mnuExit, 5, "Exit").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case mnuEdit:
			openEditDialog((byte) 1, recordSource, recordID);
			break;
		case mnuAdd:
			openEditDialog((byte) 0, 0, 0);
			break;
		case mnuDelete:
			deleteRecord(recordSource, recordID);
			break;
		case mnuFind:
			search();
			break;
		case mnuGoto:
			GotoRecord();
			break;
		case mnuExit:
			returnHome();
			break;
		}
		return true;
	}

	@Override
	int getTotalRecords() {
		return totalRecords;
	}

	@Override
	void gotoRecord(int index) {
		showRecord(index);
	}

	@Override
	void showSearchResult(BackupSearchSettings bkSrchSettings) {
		findStartIndex = CurrentRecordIndex;
		startActivity(new Intent(this, findResultInSingleRecord.class).putExtras(getFindInfo(bkSrchSettings)));
	}

	@Override
	void refreshRecords() {
		showRecord(CurrentRecordIndex);
	}
}
