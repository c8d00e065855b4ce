package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.DB.android.wifi.CellicaLibrary.CheckBoxInfo;
import com.DB.android.wifi.CellicaLibrary.ComboBoxInfo;
import com.DB.android.wifi.CellicaLibrary.ControlInfo;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.DateTimeInfo;
import com.DB.android.wifi.CellicaLibrary.FormulaInfo;
import com.DB.android.wifi.CellicaLibrary.GridInfo;
import com.DB.android.wifi.CellicaLibrary.LabelInfo;
import com.DB.android.wifi.CellicaLibrary.LocationInfo;
import com.DB.android.wifi.CellicaLibrary.SubFormInfo;
import com.DB.android.wifi.CellicaLibrary.TextBoxInfo;
import com.pdfjet.Cell;
import com.pdfjet.Font;
import com.pdfjet.Page;
import com.pdfjet.PDF;
import com.pdfjet.Table;
import com.pdfjet.TextBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Embedded sub-form of a report: holds the records of the child profile whose link-child columns
 * equal the master record's link-master values (Map). The report pages through them with
 * moveNext/isLast and draws the current record with writeSubformToPDF; the view itself is never
 * shown (the report hides sv).
 */
class SubForm extends RelativeLayout {

	public SubFormInfo Info;
	public boolean isReportExists = false;
	/** Scroll view of the sub-form's controls; reports hide it. */
	public ScrollView sv;

	private String childProfile;
	private int childDest;
	private String[] columnNames = new String[0];
	private final Vector<String[]> records = new Vector<String[]>();
	private int current = 0;

	SubForm(Context ctx, SubFormInfo info, int tabId, SubFormListener listener, OnImageClickListener imgClickListener) {
		super(ctx);
		this.Info = info;
		sv = new ScrollView(ctx);

		try {
			childProfile = DBProfileHandler.getProfileName(info.ChildProfileID);
			childDest = DBProfileHandler.getProfileDest(info.ChildProfileID);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<SF.SF>" + e.toString());
		}
	}

	/**
	 * Place and scale of the sub-form on screen. Nothing is laid out: the report draws the
	 * sub-form with writeSubformToPDF, which gets the page scale factors itself.
	 */
	public void setCordinates(int x, int y, int w, int h, float perW, float perH) {
	}

	public boolean hasGridControl() {
		if (Info == null || Info.Controls == null)
			return false;
		for (ControlInfo c : Info.Controls)
			if (c instanceof GridInfo)
				return true;
		return false;
	}

	/**
	 * Loads the child records linked to the master values (one per link-master column, in
	 * order); the first becomes the current one.
	 */
	public void Map(Vector<String> masterValues, String selectedTab) {
		records.clear();
		current = 0;
		Cursor c = null;
		try {
			StringBuilder q = new StringBuilder("SELECT * FROM [").append(childProfile).append("]");
			int n = Math.min(Info.linkChild == null ? 0 : Info.linkChild.size(), masterValues == null ? 0 : masterValues.size());
			String[] args = new String[n];
			for (int i = 0; i < n; i++) {
				q.append(i == 0 ? " WHERE [" : " AND [").append(Info.linkChild.elementAt(i)).append("] = ?");
				args[i] = masterValues.elementAt(i) == null ? "" : masterValues.elementAt(i);
			}
			c = DatabaseHandler.getInstance().getDatabaseForMRA(childDest).rawQuery(q.toString(), args);
			columnNames = c.getColumnNames();
			if (c.moveToFirst()) {
				do {
					String[] row = new String[columnNames.length];
					for (int i = 0; i < row.length; i++) {
						try {
							row[i] = c.getString(i);
						} catch (Exception e) {
							// blobs cannot be read as text
							row[i] = "<Image>";
						}
						if (row[i] == null)
							row[i] = "";
					}
					records.add(row);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<SF.Map>" + e.toString());
		} finally {
			if (c != null)
				c.close();
		}
	}

	/** True when there is no record after the current one. */
	public boolean isLast() {
		return current >= records.size() - 1;
	}

	public void moveNext() {
		if (!isLast())
			current++;
	}

	/** Value of a child column in the current record; "" when either is missing. */
	private String getValue(String column) {
		if (column == null || current >= records.size())
			return "";
		for (int i = 0; i < columnNames.length; i++)
			if (columnNames[i].equalsIgnoreCase(column))
				return records.elementAt(current)[i];
		return "";
	}

	/** Caption of a label, or the current value of a data control; null for other controls. */
	private String getControlText(ControlInfo c) {
		if (c instanceof LabelInfo)
			return ((LabelInfo) c).Caption;
		if (c instanceof TextBoxInfo)
			return getValue(((TextBoxInfo) c).DataColumn);
		if (c instanceof CheckBoxInfo)
			return getValue(((CheckBoxInfo) c).DataColumn);
		if (c instanceof DateTimeInfo)
			return getValue(((DateTimeInfo) c).DataColumn);
		if (c instanceof ComboBoxInfo)
			return getValue(((ComboBoxInfo) c).DataColumn);
		if (c instanceof LocationInfo)
			return getValue(((LocationInfo) c).DataColumn);
		if (c instanceof FormulaInfo && ((FormulaInfo) c).isDataColumn)
			return getValue(((FormulaInfo) c).DataColumn);
		return null;
	}

	/**
	 * Draws the sub-form for the current record on the page: its border, every label and data
	 * control at its place inside the sub-form, and each grid as a table of all linked records.
	 * perW and perH are the page scale factors of the report.
	 */
	public void writeSubformToPDF(PDF pdf, Page page, int counter, Font[] fonts, float perW, float perH) throws Exception {
		float sx = Info.X + Info.X * perW;
		float sy = Info.Y + Info.Y * perH;
		float sw = Info.Width + Info.Width * perW;
		float sh = Info.Height + Info.Height * perH;
		if (Info.showBorder || Info.nShowBorder > 0) {
			page.setPenWidth(0.5);
			page.setPenColor(Color.GRAY);
			page.drawRect(sx, sy, sw, sh);
		}
		if (Info.Controls == null)
			return;
		for (ControlInfo c : Info.Controls) {
			try {
				if (!c.isVisible)
					continue;
				float cx = sx + c.X + c.X * perW;
				float cy = sy + c.Y + c.Y * perH;
				float cw = c.Width + c.Width * perW;
				float ch = c.Height + c.Height * perH;
				Font font = fonts[Math.max(0, Math.min(fonts.length - 1, c.FontFaceType))];
				if (c instanceof GridInfo) {
					writeGrid(page, (GridInfo) c, font, cx, cy, cw);
					continue;
				}
				String text = getControlText(c);
				if (text == null)
					continue;
				// Design sizes are reduced by 5 for the page, as for the report's own controls.
				font.setSize(Math.max(4, c.FontSize - 5));
				TextBox textBox = new TextBox(font, text, cw, ch);
				textBox.setPosition(cx, cy);
				textBox.setNoBorders();
				textBox.setMargin(2f);
				textBox.setFgColor(c.TextColor);
				textBox.setHeight(ch);
				textBox.drawOn(page);
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry("<SF.PDF><" + c.ControlID + ">" + e.toString());
			}
		}
	}

	private void writeGrid(Page page, GridInfo grid, Font font, float gx, float gy, float gw) throws Exception {
		if (grid.Columns == null || grid.Columns.size() == 0)
			return;
		font.setSize(7);
		List<List<Cell>> data = new ArrayList<List<Cell>>();
		List<Cell> header = new ArrayList<Cell>();
		for (int i = 0; i < grid.Columns.size(); i++) {
			String title = (grid.Headers != null && i < grid.Headers.size()) ? grid.Headers.elementAt(i) : grid.Columns.elementAt(i);
			header.add(new Cell(font, title));
		}
		data.add(header);
		int saved = current;
		for (current = 0; current < records.size(); current++) {
			List<Cell> row = new ArrayList<Cell>();
			for (String col : grid.Columns)
				row.add(new Cell(font, getValue(col)));
			data.add(row);
		}
		current = saved;
		Table table = new Table();
		table.setData(data, 1);
		table.setPosition(gx, gy);
		table.setCellBordersColor(Color.LTGRAY);
		table.autoAdjustColumnWidths();
		float colW = gw / grid.Columns.size();
		for (int i = 0; i < grid.Columns.size(); i++)
			table.setColumnWidth(i, colW);
		table.drawOn(page);
	}

	public void cleanUp() {
		records.clear();
	}
}
