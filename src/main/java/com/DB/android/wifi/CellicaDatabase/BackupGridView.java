package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.DB.android.wifi.CellicaLibrary.BackupHandler;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;

import java.util.Vector;

/**
 * Grid over a backup table, built from BKGridCell cells like GridView is from GridCell cells.
 * Row 0 holds the column names and column 0 is a narrow row marker; the data cells start at
 * Cells[1][1]. A page shows as many records and columns as fit; swipes and focus moves at the
 * edges page through records (up/down) and columns (left/right). In SEARCHED mode only the
 * records matching the BackupSearchSettings are shown.
 */
@SuppressWarnings("deprecation")
class BackupGridView extends AbsoluteLayout implements BKSwipListener {

	/** Column index of the first data column; 0 to 3 are source, record id, status and info. */
	private static final int FIRST_DATA_COLUMN = 4;
	private static final byte NORMAL = 0;
	private static final byte SEARCHED = 1;

	public boolean lock = false;
	BKGridCell focusedCell;
	int totNoOfRecords = 0;

	private final Context ctx;
	private final BackupGridScreen host;
	private final String profileName;
	private final int destination;
	private byte mode;
	private final BackupSearchSettings searchSettings;
	private GridActionListener gridActionListener;

	private String[] columnNames = new String[0];
	private short[] columnTypes = new short[0];
	private String selectQuery = "";
	private String searchedQuery = "";
	private boolean caseSensitive = false;

	private final int viewWidth;
	private final int viewHeight;
	private final int rowHeight = CSSUtilities.dpToPx(35);
	private final int colWidth;
	private final int maxRows;
	private final int maxCols;
	private BKGridCell[][] Cells;
	/** First record of the current page, counted from 0. */
	private int startRID = 0;
	/** Index in columnNames of the column shown in grid column 1. */
	private int startCID = FIRST_DATA_COLUMN;
	/** Record source and id of every row on the page; index 0 is unused. */
	private int[] rowSource;
	private int[] rowRecId;

	/**
	 * unused is not read (the screen passes null).
	 */
	BackupGridView(Context context, String profileName, int x, int y, int w, int h, Object unused, int destination,
			byte mode, BackupSearchSettings settings, BackupGridScreen host) {
		super(context);
		this.ctx = context;
		this.profileName = profileName;
		this.destination = destination;
		this.mode = mode;
		this.searchSettings = settings;
		this.host = host;
		this.viewWidth = Math.max(1, w);
		this.viewHeight = Math.max(1, h);
		setBackgroundColor(Color.GRAY);

		colWidth = Math.max(CSSUtilities.dpToPx(100), viewWidth / 3);
		maxRows = Math.max(2, viewHeight / rowHeight);
		maxCols = Math.max(2, (viewWidth - 10) / colWidth + 1);
		rowSource = new int[maxRows];
		rowRecId = new int[maxRows];

		try {
			columnNames = BackupHandler.getColumnNames(profileName, destination);
			columnTypes = BackupHandler.getColumnType(profileName, destination);
			buildSelectQuery();
			if (this.mode == SEARCHED && settings != null) {
				caseSensitive = settings.CaseSensitive;
				searchedQuery = buildSearchQuery(settings, columnNames, columnTypes);
				totNoOfRecords = BackupHandler.getRecordCountForFind(searchedQuery, caseSensitive, profileName, destination);
				if (totNoOfRecords == 0) {
					Toast.makeText(context, "No matching record found.", Toast.LENGTH_LONG).show();
					this.mode = NORMAL;
					searchedQuery = "";
					if (host != null)
						host.openAsNomralMode();
				}
			}
			if (this.mode == NORMAL)
				totNoOfRecords = BackupHandler.getRecordCount(profileName, destination);
			createCells();
			loadPage();
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<BKGV>" + e.toString());
		}
	}

	private void buildSelectQuery() {
		StringBuilder q = new StringBuilder("SELECT ");
		for (int i = 0; i < columnNames.length; i++) {
			if (i > 0)
				q.append(", ");
			// image columns are replaced by a placeholder text
			if (i < columnTypes.length && columnTypes[i] == -2)
				q.append("'<Image>' as [").append(columnNames[i]).append("]");
			else
				q.append("[").append(columnNames[i]).append("]");
		}
		q.append(" FROM [").append(profileName).append("]");
		selectQuery = q.toString();
	}

	/**
	 * Builds " Where (...)" for the search settings. The searched columns are the selected ones, or
	 * every non-image data column when all fields are searched. Each word (all words together
	 * unless MultipleWordSearch splits them) must match some searched column: anywhere in the
	 * value, at its start (FieldBeginsWith or a date search) or as a whole word (WholeWordOnly).
	 * The query is handed on as text to BackupHandler and the screen, so the search words are
	 * written as escaped SQL literals. FormScreen's Find uses it for the form's profile too.
	 */
	static String buildSearchQuery(BackupSearchSettings s, String[] columnNames, short[] columnTypes) {
		Vector<String> cols = new Vector<String>();
		if (s.SearchAllFields || s.SelectedColumns == null) {
			for (int i = FIRST_DATA_COLUMN; i < columnNames.length; i++)
				if (i >= columnTypes.length || columnTypes[i] != -2)
					cols.add(columnNames[i]);
		} else {
			for (String c : s.SelectedColumns)
				cols.add(c);
		}
		String text = s.SearchString == null ? "" : s.SearchString.trim();
		String[] words = s.MultipleWordSearch ? text.split("\\s+") : new String[] { text };

		StringBuilder where = new StringBuilder();
		for (String word : words) {
			if (word.length() == 0)
				continue;
			StringBuilder any = new StringBuilder();
			for (String col : cols) {
				if (any.length() > 0)
					any.append(" OR ");
				String c = "[" + col + "]";
				if (s.WholeWordOnly && !s.datesearchFlag) {
					any.append("(").append(c).append(" LIKE ").append(lit(word))
							.append(" OR ").append(c).append(" LIKE ").append(lit(word + " %"))
							.append(" OR ").append(c).append(" LIKE ").append(lit("% " + word))
							.append(" OR ").append(c).append(" LIKE ").append(lit("% " + word + " %")).append(")");
				} else if (s.FieldBeginsWith || s.datesearchFlag) {
					any.append(c).append(" LIKE ").append(lit(word + "%"));
				} else {
					any.append(c).append(" LIKE ").append(lit("%" + word + "%"));
				}
			}
			if (any.length() == 0)
				continue;
			if (where.length() > 0)
				where.append(" AND ");
			where.append("(").append(any).append(")");
		}
		if (where.length() == 0)
			return " ";
		return " Where (" + where + ") ";
	}

	private static String lit(String value) {
		return DatabaseUtils.sqlEscapeString(value);
	}

	private void createCells() {
		Cells = new BKGridCell[maxRows][maxCols];
		for (int i = 0; i < maxRows; i++) {
			int left = 0;
			for (int j = 0; j < maxCols; j++) {
				int cellColor = i == 0 ? Color.DKGRAY : (i % 2 == 0 ? 0xfff5f5f5 : Color.WHITE);
				BKGridCell cell = new BKGridCell(ctx, cellColor, i, j, this, viewWidth, viewHeight, 0);
				if (i == 0) {
					cell.setFocusableInTouchMode(false);
					cell.SetTextColor(Color.WHITE);
				}
				if (j == 0) {
					// Column 0 is a narrow strip beside each row.
					addView(cell, new LayoutParams(9, rowHeight - 1, 0, i * rowHeight));
					left = 10;
				} else {
					addView(cell, new LayoutParams(colWidth - 1, rowHeight - 1, left, i * rowHeight));
					left += colWidth;
				}
				Cells[i][j] = cell;
			}
		}
	}

	/** Fills the cells with the page starting at startRID and the columns starting at startCID. */
	private void loadPage() {
		Cursor c = null;
		try {
			int limit = maxRows - 1;
			if (mode == SEARCHED)
				c = BackupHandler.getCurrentProfileFindDataByRows(selectQuery + searchedQuery, caseSensitive, startRID, limit,
						profileName, destination);
			else
				c = BackupHandler.getCurrentProfileDataByRows(profileName, selectQuery, startRID, limit, destination);

			for (int j = 1; j < maxCols; j++) {
				int col = startCID + j - 1;
				Cells[0][j].setText(col < columnNames.length ? columnNames[col] : "");
				Cells[0][j].setVisibility(col < columnNames.length ? View.VISIBLE : View.INVISIBLE);
			}
			boolean hasRow = c != null && c.moveToFirst();
			for (int i = 1; i < maxRows; i++) {
				for (int j = 0; j < maxCols; j++) {
					BKGridCell cell = Cells[i][j];
					int col = startCID + j - 1;
					if (!hasRow || (j > 0 && col >= columnNames.length)) {
						cell.setText("");
						cell.setVisibility(View.INVISIBLE);
						continue;
					}
					cell.setVisibility(View.VISIBLE);
					cell.setRecordInfo(c.getInt(0), c.getInt(1));
					if (j == 0) {
						cell.setText("");
					} else {
						String value = c.getString(col);
						cell.setText(value == null ? "" : value);
						cell.tempColor = Color.WHITE;
					}
				}
				if (hasRow) {
					rowSource[i] = c.getInt(0);
					rowRecId[i] = c.getInt(1);
					hasRow = c.moveToNext();
				}
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<BKGV.LP>" + e.toString());
		} finally {
			if (c != null)
				c.close();
		}
	}

	public void setActionListener(GridActionListener listener) {
		gridActionListener = listener;
	}

	public String getSearchedQuery() {
		return searchedQuery;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	/** Row (1-based, on the page) of the focused cell, or 1 when no data cell has focus. */
	private int focusedRow() {
		if (focusedCell != null && focusedCell.rowIndex > 0)
			return focusedCell.rowIndex;
		return 1;
	}

	/** Index of the focused record among all records (or all search results). */
	public int getCellRecordIndex() {
		return startRID + focusedRow() - 1;
	}

	/** wdbvpRecID of the focused record. */
	public int getRecordIndex() {
		return rowRecId[focusedRow()];
	}

	/** wdbvpSource of the focused record. */
	public int getRecordSoruce() {
		return rowSource[focusedRow()];
	}

	/**
	 * Shows the page holding recordIndex and focuses its cell in the given column (an index into
	 * the table's columns; the bookkeeping columns 0 to 3 mean the first data column).
	 */
	public void setFocus(int recordIndex, int column) {
		try {
			if (totNoOfRecords <= 0)
				return;
			recordIndex = Math.max(0, Math.min(totNoOfRecords - 1, recordIndex));
			int rows = maxRows - 1;
			startRID = (recordIndex / rows) * rows;
			if (column < FIRST_DATA_COLUMN)
				column = FIRST_DATA_COLUMN;
			int cols = maxCols - 1;
			if (column < startCID || column >= startCID + cols)
				startCID = column;
			loadPage();
			int row = recordIndex - startRID + 1;
			BKGridCell cell = Cells[row][column - startCID + 1];
			// Remembered even when the view is not attached yet and cannot take focus.
			focusedCell = cell;
			lock = true;
			cell.requestFocus();
			lock = false;
			reportPosition();
		} catch (Exception e) {
			lock = false;
			logHandler.getInstance().appendLogEntry("<BKGV.SF>" + e.toString());
		}
	}

	private void reportPosition() {
		if (gridActionListener != null && totNoOfRecords > 0)
			gridActionListener.gridAction(1, null, "[" + (getCellRecordIndex() + 1) + "/" + totNoOfRecords + "]", null);
	}

	private boolean pageUp() {
		if (startRID <= 0)
			return false;
		startRID = Math.max(0, startRID - (maxRows - 1));
		loadPage();
		return true;
	}

	private boolean pageDown() {
		if (startRID + (maxRows - 1) >= totNoOfRecords)
			return false;
		startRID += maxRows - 1;
		loadPage();
		return true;
	}

	private boolean pageLeft() {
		if (startCID <= FIRST_DATA_COLUMN)
			return false;
		startCID = Math.max(FIRST_DATA_COLUMN, startCID - (maxCols - 1));
		loadPage();
		return true;
	}

	private boolean pageRight() {
		if (startCID + (maxCols - 1) >= columnNames.length)
			return false;
		startCID += maxCols - 1;
		loadPage();
		return true;
	}

	/** Focuses the cell at row/column of the page, or the nearest visible one above/left of it. */
	private void focusCell(int row, int col) {
		row = Math.max(1, Math.min(maxRows - 1, row));
		col = Math.max(1, Math.min(maxCols - 1, col));
		while (row > 1 && Cells[row][col].getVisibility() != View.VISIBLE)
			row--;
		while (col > 1 && Cells[row][col].getVisibility() != View.VISIBLE)
			col--;
		Cells[row][col].requestFocus();
	}

	@Override
	public void swip(int direction, BKGridCell cell) {
		try {
			int row = cell.rowIndex > 0 ? cell.rowIndex : 1;
			int col = cell.colIndex > 0 ? cell.colIndex : 1;
			switch (direction) {
			case UP:
				if (pageUp())
					focusCell(row, col);
				break;
			case DOWN:
				if (pageDown())
					focusCell(row, col);
				break;
			case LEFT:
				if (pageLeft())
					focusCell(row, col);
				break;
			case RIGHT:
				if (pageRight())
					focusCell(row, 1);
				break;
			case DOUBLE_TAP:
			case SHOW_DETAILS:
				if (cell.rowIndex > 0)
					showDetails(cell);
				break;
			}
			reportPosition();
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<BKGV.SWP>" + e.toString());
		} finally {
			lock = false;
		}
	}

	/**
	 * Focus reached an edge cell: the marker column or the header row moves focus into the data,
	 * a cell past the right or bottom edge pages on. NORMAL_FOCUS reports the position.
	 */
	@Override
	public void gotFocus(int direction, BKGridCell cell) {
		try {
			switch (direction) {
			case LEFT:
				if (!pageLeft())
					Cells[Math.max(1, (int) cell.rowIndex)][1].requestFocus();
				else
					focusCell(cell.rowIndex, maxCols - 1);
				break;
			case UP:
				if (pageUp())
					focusCell(maxRows - 1, cell.colIndex);
				else
					focusCell(1, cell.colIndex);
				break;
			case RIGHT:
				if (pageRight())
					focusCell(cell.rowIndex, 1);
				else
					focusCell(cell.rowIndex, cell.colIndex - 1);
				break;
			case DOWN:
				if (pageDown())
					focusCell(1, cell.colIndex);
				else
					focusCell(cell.rowIndex - 1, cell.colIndex);
				break;
			case NORMAL_FOCUS:
				reportPosition();
				break;
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<BKGV.GF>" + e.toString());
		} finally {
			lock = false;
		}
	}

	/** Shows every column of the cell's record. */
	private void showDetails(BKGridCell cell) {
		try {
			String[] values = BackupHandler.getRecordData(cell.recordSource, cell.recordIndex, profileName, destination);
			StringBuilder sb = new StringBuilder();
			for (int i = FIRST_DATA_COLUMN; i < columnNames.length; i++) {
				String v = (values != null && i < values.length && values[i] != null) ? values[i] : "";
				sb.append(columnNames[i]).append(" : ").append(v).append("\n");
			}
			TextView tv = new TextView(ctx);
			tv.setText(sb.toString());
			tv.setTextIsSelectable(true);
			tv.setEllipsize(TruncateAt.END);
			int pad = CSSUtilities.dpToPx(10);
			tv.setPadding(pad, pad, pad, pad);
			ScrollView sv = new ScrollView(ctx);
			sv.addView(tv);
			new AlertDialog.Builder(ctx).setTitle(profileName).setView(sv)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<BKGV.SD>" + e.toString());
		}
	}
}
