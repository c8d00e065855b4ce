package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.DB.android.wifi.CellicaLibrary.ButtonInfo;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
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
 * Embedded sub-form: holds the records of the child profile whose link-child columns equal the
 * master record's link-master values (Map). A report pages through them with moveNext/isLast and
 * draws the current record with writeSubformToPDF; the view itself is never shown (the report
 * hides sv). On a form screen setCordinates builds its labels, grids, buttons and formulas in sv:
 * the grids list the linked records, the buttons add, edit and delete them through EditDialog, and
 * the form evaluates the formulas over them.
 */
class SubForm extends RelativeLayout implements View.OnClickListener {

	public SubFormInfo Info;
	public boolean isReportExists = false;
	/** Scroll view of the sub-form's controls; reports hide it. */
	public ScrollView sv;

	private String childProfile;
	private int childDest;
	private String[] columnNames = new String[0];
	private final Vector<String[]> records = new Vector<String[]>();
	private int current = 0;
	private final SubFormListener listener;
	private final int tabId;
	private Vector<String> masterValues = new Vector<String>();
	/** Condition of the linked, not deleted child records, without "where". */
	private String linkCondition = FormScreen.LIVE_RECORDS;
	/** Grids and formulas built on a form screen. */
	final Vector<GridView> grids = new Vector<GridView>();
	final Vector<FormFormula> formulas = new Vector<FormFormula>();

	SubForm(Context ctx, SubFormInfo info, int tabId, SubFormListener listener, OnImageClickListener imgClickListener) {
		super(ctx);
		this.Info = info;
		this.listener = listener;
		this.tabId = tabId;
		sv = new ScrollView(ctx);

		try {
			childProfile = DBProfileHandler.getProfileName(info.ChildProfileID);
			childDest = DBProfileHandler.getProfileDest(info.ChildProfileID);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<SF.SF>" + e.toString());
		}
	}

	/**
	 * Place and scale of the sub-form on screen (a value v shows as v + v * perW). A report lays
	 * nothing out: it draws the sub-form with writeSubformToPDF, which gets the page scale factors
	 * itself. On a form screen the sub-form's controls are built into sv, scaled like the form's.
	 */
	public void setCordinates(int x, int y, int w, int h, float perW, float perH) {
		if (isReportExists || Info.Controls == null)
			return;
		SubFormPanel panel = new SubFormPanel(getContext(), Info.BackgroundColor);
		for (ControlInfo c : Info.Controls) {
			try {
				FormScreen.scaleControl(c, 1 + perW);
				View view = createControl(c);
				if (view == null)
					continue;
				if (view instanceof FormButton || view instanceof FormLabel)
					FormScreen.padText(view, 1 + perW);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(c.Width, c.Height);
				lp.leftMargin = c.X;
				lp.topMargin = c.Y;
				panel.addView(view, lp);
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry("<SF.SC><" + c.ControlID + ">" + e.toString());
			}
		}
		panel.setCordinates(w, h);
		sv.addView(panel);
		addView(sv, new RelativeLayout.LayoutParams(w, h));
	}

	/** The labels, grids, buttons and formulas of a sub-form on a form screen; null for other types. */
	private View createControl(ControlInfo c) {
		if (c instanceof LabelInfo)
			return new FormLabel(getContext(), (LabelInfo) c, tabId);
		if (c instanceof GridInfo) {
			GridInfo gi = (GridInfo) c;
			GridView gv = new GridView(getContext(), childProfile, 0, 0, c.Width, c.Height, true, gi.Columns, gi.Headers, gi,
					childDest, Info.ControlID, true, Info.ControlID);
			grids.add(gv);
			return gv;
		}
		if (c instanceof ButtonInfo) {
			FormButton b = new FormButton(getContext(), (ButtonInfo) c, tabId, Info.BackgroundColor);
			b.setOnClickListener(this);
			return b;
		}
		if (c instanceof FormulaInfo) {
			FormFormula f = new FormFormula(getContext(), (FormulaInfo) c, tabId);
			f.setEnabled(false);
			formulas.add(f);
			return f;
		}
		logHandler.getInstance().appendLogEntry("<SF.CC> control type " + c.ControlType + " is not shown in a sub form");
		return null;
	}

	public String getChildProfile() {
		return childProfile;
	}

	public int getChildDest() {
		return childDest;
	}

	/** " where " and the condition of the linked, not deleted child records. */
	public String getLinkWhere() {
		return " where " + linkCondition;
	}

	/** New, Edit and Delete of a sub-form button act on the linked child records. */
	public void onClick(View v) {
		FormButton b = (FormButton) v;
		GridView grid = grids.isEmpty() ? null : grids.firstElement();
		boolean isNew = b.isAction("New");
		if (!isNew && !b.isAction("Edit") && !b.isAction("Delete")) {
			logHandler.getInstance().appendLogEntry("<SF.OC> action " + b.getAction() + " is not run in a sub form");
			return;
		}
		if (!isNew && (grid == null || grid.getRecordIndex() < 0)) {
			Toast.makeText(getContext(), "Please select a record.", Toast.LENGTH_SHORT).show();
			return;
		}
		final int rs = isNew ? 0 : grid.getRecordSoruce();
		final int rid = isNew ? 0 : grid.getRecordIndex();
		if (b.isAction("Delete")) {
			FormScreen.askDelete(getContext(), new Runnable() {
				public void run() {
					CSSUtilities.deleteRecord(rs, rid, childProfile, childDest);
					refresh();
				}
			});
			return;
		}
		Vector<String> fields = new Vector<String>();
		String[] names = DBProfileHandler.getColumnNames(childProfile, childDest);
		short[] types = DBProfileHandler.getColumnType(childProfile, childDest);
		for (int i = 4; i < names.length; i++)
			if (types[i] != -2)
				fields.add(names[i]);
		EditDialog.getInstance(getContext(), childProfile, isNew ? (byte) 0 : (byte) 1, (int) FormScreen.ScreenWidth, rs, rid,
				new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						refresh();
					}
				}, new Vector<String>(), new Vector<String>(), fields, fields, Info.linkChild, masterValues, listener.getImageSelectListener(),
				(GlobalActionListener) listener).show();
	}

	/** Reloads the linked records and has the form evaluate its formulas again. */
	void refresh() {
		Map(masterValues, "");
		listener.subFormAction(SubFormListener.REFRESH_FORM, Info.ControlID);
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
		this.masterValues = masterValues == null ? new Vector<String>() : masterValues;
		Cursor c = null;
		try {
			StringBuilder q = new StringBuilder("SELECT * FROM [").append(childProfile).append("]");
			StringBuilder link = new StringBuilder(FormScreen.LIVE_RECORDS);
			int n = Math.min(Info.linkChild == null ? 0 : Info.linkChild.size(), masterValues == null ? 0 : masterValues.size());
			String[] args = new String[n];
			for (int i = 0; i < n; i++) {
				q.append(i == 0 ? " WHERE [" : " AND [").append(Info.linkChild.elementAt(i)).append("] = ?");
				args[i] = masterValues.elementAt(i) == null ? "" : masterValues.elementAt(i);
				// the grids get the condition as text (GridView.formQuery), so the value is an escaped literal
				link.append(" AND [").append(Info.linkChild.elementAt(i)).append("] = ").append(DatabaseUtils.sqlEscapeString(args[i]));
			}
			linkCondition = link.toString();
			for (GridView g : grids) {
				g.formQuery = linkCondition;
				g.map();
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
