package com.DB.android.wifi.CellicaDatabase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.pdfjet.A4;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.PDF;
import com.pdfjet.Page;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The multi-record grid of a profile. Extras: "profileName", "selectedRecordIndex" and
 * "selectedColumnIndex" (the record and column that get the focus). With the extras of a find
 * ("query", "isCase", "findWhat", "findFlags", "profilename", "columnnames", "recordindex") it
 * shows only the matching records, as findResultInMultirecord.
 */
public class GridScreen extends RecordScreen implements GridActionListener {

	/**
	 * Set by the screens that return to the grid (CSSUtilities.getMultiRecordScreen); onCreate
	 * focuses the record it is given either way.
	 */
	public static boolean isFirstTime = true;
	/** Record focused when the last find started; Back from the find results returns to it. */
	static int findStartIndex = 0;

	private final int mnuDetailView = 1;
	private final int mnuFind = 2;
	private final int mnuGoto = 3;
	private final int mnuSendCSV = 4;
	private final int mnuSendPDF = 5;
	private final int mnuEdit = 6;
	private final int mnuAdd = 7;
	private final int mnuDelete = 8;
	private final int mnuSort = 9;
	private final int mnuExit = 10;

	private int selectedRecordIndex;
	private int selectedColumnIndex;
	GridView grid;
	/** The find this screen shows the results of, or null for all records. */
	Bundle findInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle.getString("query") != null) {
				findInfo = bundle;
				profileName = bundle.getString("profilename");
				selectedRecordIndex = bundle.getInt("recordindex");
			} else {
				profileName = bundle.getString("profileName");
				selectedRecordIndex = bundle.getInt("selectedRecordIndex");
				selectedColumnIndex = bundle.getInt("selectedColumnIndex");
			}
			Destination = DBProfileHandler.getProfileDest(profileName);
			columnNames = DBProfileHandler.getColumnNames(profileName, Destination);
			columnDataTypes = DBProfileHandler.getColumnType(profileName, Destination);
			setTitle(profileName);
			setContentView(R.layout.gridview);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// As BackupGridScreen: the grid takes the screen height less the title height homeScreen stored.
			SharedPreferences pref = getSharedPreferences("HomeScreen", MODE_PRIVATE);
			grid = new GridView(this, profileName, 0, 0, dm.widthPixels, dm.heightPixels - pref.getInt("TitleHeight", 25), false,
					null, null, null, Destination, "", false, "");
			grid.setActionListener(this);
			if (findInfo != null) {
				grid.findInfo = findInfo;
				grid.Refresh();
				if (grid.totNoOfRecords == 0) {
					Toast.makeText(this, "No matching record found.", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
			}

			AbsoluteLayout layout = (AbsoluteLayout) findViewById(R.id.layMultiRec);
			layout.addView(grid, new AbsoluteLayout.LayoutParams(dm.widthPixels, dm.heightPixels, 0, 0));
			// The column index counts the data columns; the grid counts the four record header columns too.
			grid.setFocus(selectedRecordIndex, selectedColumnIndex + 4);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<GS.OC>" + e.toString());
		}
	}

	/** Index of the focused record among all the grid shows. */
	int getFocusedRecordIndex() {
		if (grid.focusedCell == null || grid.focusedCell.rowIndex < 1)
			return grid.startRID;
		return grid.startRID + grid.focusedCell.rowIndex - 1;
	}

	@Override
	public void gridAction(int Action, GridCell cell, String data, int[] intdata) {
		switch (Action) {
		// Action 1 reports the focused record as "[n/total]", shown after the profile name.
		case 1:
			setTitle(profileName + " " + data);
			break;
		// A double tap edits the record.
		case 2:
			openEditDialog((byte) 1, grid.getRecordSoruce(cell), grid.getRecordIndex(cell));
			break;
		// Search from a cell: the records with the cell's value in its column. (Actions 4 and 5 come
		// from form grids; a sort re-reads this grid itself.)
		case 3:
			BackupSearchSettings bkSrchSettings = new BackupSearchSettings();
			bkSrchSettings.SearchString = cell.getText().toString();
			bkSrchSettings.SelectedColumns = new String[] { grid.getColumnHeader(cell) };
			bkSrchSettings.JumpColumnName = bkSrchSettings.SelectedColumns;
			showSearchResult(bkSrchSettings);
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.removeGroup(0);
		if (grid != null && grid.totNoOfRecords > 0) {
			menu.add(0, mnuDetailView, 0, "Detail View").setIcon(android.R.drawable.ic_menu_zoom);
			// Find and Send As CSV are offered only outside find results.
			if (findInfo == null) {
				menu.add(0, mnuFind, 1, "Find").setIcon(android.R.drawable.ic_menu_search);
				menu.add(0, mnuSendCSV, 3, "Send As CSV").setIcon(android.R.drawable.ic_menu_send);
			}
			menu.add(0, mnuGoto, 2, "Goto Record").setIcon(android.R.drawable.ic_menu_view);
			menu.add(0, mnuSendPDF, 4, "Send As PDF").setIcon(android.R.drawable.ic_menu_send);
			menu.add(0, mnuEdit, 5, "Edit Record").setIcon(android.R.drawable.ic_menu_edit);
			menu.add(0, mnuDelete, 7, "Delete Record").setIcon(android.R.drawable.ic_menu_delete);
			menu.add(0, mnuSort, 8, "Sort").setIcon(android.R.drawable.ic_menu_sort_by_size);
		}
		menu.add(0, mnuAdd, 6, "Add Record").setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, mnuExit, 9, "Exit").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case mnuDetailView:
			if (grid.focusedCell != null)
				grid.showDetails(grid.focusedCell);
			break;
		case mnuFind:
			search();
			break;
		case mnuGoto:
			GotoRecord();
			break;
		case mnuSendCSV:
			export(profileName, Destination);
			break;
		case mnuSendPDF:
			sendAsPDF();
			break;
		case mnuEdit:
			openEditDialog((byte) 1, grid.getRecordSoruce(), grid.getRecordIndex());
			break;
		case mnuAdd:
			openEditDialog((byte) 0, 0, 0);
			break;
		case mnuDelete:
			deleteRecord(grid.getRecordSoruce(), grid.getRecordIndex());
			break;
		case mnuSort:
			grid.sortGrid();
			break;
		case mnuExit:
			returnHome();
			break;
		}
		return true;
	}

	@Override
	int getTotalRecords() {
		return grid.totNoOfRecords;
	}

	@Override
	void gotoRecord(int index) {
		grid.setFocus(index, 4);
	}

	@Override
	void showSearchResult(BackupSearchSettings bkSrchSettings) {
		findStartIndex = getFocusedRecordIndex();
		startActivity(new Intent(this, findResultInMultirecord.class).putExtras(getFindInfo(bkSrchSettings)));
	}

	@Override
	void refreshRecords() {
		int index = getFocusedRecordIndex();
		grid.Refresh();
		grid.setFocus(Math.max(0, Math.min(index, grid.totNoOfRecords - 1)), grid.startCID);
	}

	/**
	 * Writes the grid to <profile>.PDF, one page of the PDF for each page of records, with the
	 * columns the grid shows as GridView.getPdfTable lays them out, and offers it by e-mail.
	 */
	void sendAsPDF() {
		int start = grid.startRID;
		FileOutputStream fout = null;
		try {
			File outFile = new File(Environment.getExternalStorageDirectory(), profileName + ".PDF");
			fout = new FileOutputStream(outFile);
			PDF pdf = new PDF(new BufferedOutputStream(fout), 1);
			Font cellFont = new Font(pdf, CoreFont.HELVETICA);
			cellFont.setSize(7);
			Font headerFont = new Font(pdf, CoreFont.HELVETICA);
			headerFont.setSize(9);
			for (int i = 0; i < grid.totNoOfRecords; i += grid.maxRows - 1) {
				grid.startRID = i;
				grid.getDataInCursor();
				Page page = new Page(pdf, A4.PORTRAIT);
				grid.getPdfTable(cellFont, headerFont, 30, 30, page.getWidth() - 60).drawOn(page);
			}
			pdf.flush();
			fout.close();
			sendFile(outFile);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<GS.PDF>" + e.toString());
			try {
				if (fout != null)
					fout.close();
			} catch (Exception ex) {
			}
		}
		grid.startRID = start;
		grid.Refresh();
	}

	@Override
	protected void onDestroy() {
		try {
			if (grid != null)
				grid.cleanUP();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
