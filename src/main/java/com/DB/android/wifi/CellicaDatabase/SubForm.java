package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
 * Embedded sub-form: shows the records of the child profile whose link-child columns equal the
 * master record's link-master values (Map). The controls of the sub-form (labels and data
 * controls) show the current child record; a grid control lists every linked record. The
 * records are paged with the arrow buttons, or by the report with moveNext/isLast, and the
 * report draws the current record with writeSubformToPDF.
 */
class SubForm extends RelativeLayout {

	public SubFormInfo Info;
	public boolean isReportExists = false;
	/** Scroll view holding the controls; reports hide it. */
	public ScrollView sv;
	public int tabId;

	private final SubFormListener listener;
	private final OnImageClickListener imgClickListener;
	private final SubFormPanel panel;
	private final TextView position;
	private String childProfile;
	private int childDest;
	private String[] columnNames = new String[0];
	private final Vector<String[]> records = new Vector<String[]>();
	private int current = 0;
	private float perW, perH;

	SubForm(Context ctx, SubFormInfo info, int tabId, SubFormListener listener, OnImageClickListener imgClickListener) {
		super(ctx);
		this.Info = info;
		this.tabId = tabId;
		this.listener = listener;
		this.imgClickListener = imgClickListener;
		setBackgroundColor(info.showBorder ? Color.DKGRAY : Color.TRANSPARENT);
		setPadding(2, 2, 2, 2);
		if (!info.isVisible)
			setVisibility(INVISIBLE);

		try {
			childProfile = DBProfileHandler.getProfileName(info.ChildProfileID);
			childDest = DBProfileHandler.getProfileDest(info.ChildProfileID);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<SF.SF>" + e.toString());
		}

		LinearLayout body = new LinearLayout(ctx);
		body.setOrientation(LinearLayout.VERTICAL);

		panel = new SubFormPanel(ctx, 0xFF000000 | info.BackgroundColor);
		sv = new ScrollView(ctx);
		sv.addView(panel);
		body.addView(sv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout nav = new LinearLayout(ctx);
		nav.setOrientation(LinearLayout.HORIZONTAL);
		nav.setGravity(Gravity.CENTER_VERTICAL);
		Button prev = new Button(ctx);
		prev.setText("<");
		prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				movePrevious();
			}
		});
		Button next = new Button(ctx);
		next.setText(">");
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveNext();
			}
		});
		position = new TextView(ctx);
		position.setGravity(Gravity.CENTER);
		nav.addView(prev);
		nav.addView(position, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		nav.addView(next);
		body.addView(nav, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		addView(body, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Size of the sub-form on screen (already scaled; the host places it at x, y) and the screen
	 * scale factors that its own controls use.
	 */
	public void setCordinates(int x, int y, int w, int h, float perW, float perH) {
		this.perW = perW;
		this.perH = perH;
		setMinimumWidth(w);
		setMinimumHeight(h);
		// The panel sits in a scroll view, so it only gets a minimum height.
		panel.setMinimumHeight(h);
		showRecord();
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
	 * order) and shows the first.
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
		showRecord();
	}

	/** True when there is no record after the current one. */
	public boolean isLast() {
		return current >= records.size() - 1;
	}

	public void moveNext() {
		if (!isLast()) {
			current++;
			showRecord();
		}
	}

	private void movePrevious() {
		if (current > 0) {
			current--;
			showRecord();
		}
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

	/** Rebuilds the controls for the current record. */
	private void showRecord() {
		try {
			position.setText(records.size() == 0 ? "0/0" : (current + 1) + "/" + records.size());
			panel.removeAllViews();
			if (Info.Controls == null)
				return;
			for (ControlInfo c : Info.Controls) {
				if (!c.isVisible)
					continue;
				String text;
				if (c instanceof GridInfo)
					text = records.size() + " record(s)";
				else
					text = getControlText(c);
				if (text == null)
					continue;
				TextView tv = new TextView(getContext());
				tv.setText(text);
				tv.setTextColor(0xFF000000 | c.TextColor);
				if (c.FontSize > 0)
					tv.setTextSize(c.FontSize);
				tv.setSingleLine(!(c instanceof GridInfo));
				if (!(c instanceof LabelInfo))
					tv.setBackgroundColor(Color.WHITE);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						c.Width + (int) (c.Width * perW), c.Height + (int) (c.Height * perH));
				lp.leftMargin = c.X + (int) (c.X * perW);
				lp.topMargin = c.Y + (int) (c.Y * perH);
				panel.addView(tv, lp);
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<SF.SR>" + e.toString());
		}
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
		try {
			records.clear();
			panel.removeAllViews();
			removeAllViews();
		} catch (Exception e) {
		}
	}
}
