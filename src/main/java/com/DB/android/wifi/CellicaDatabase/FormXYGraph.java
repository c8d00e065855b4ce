package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.GraphInfo;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Common part of the report charts with an x axis (bar, line, stacked and clustered bar). The
 * x column gives the category labels and each value column one series. Like FormPieGraph, the
 * chart is rendered into a bitmap that is handed to the PDF writer (the report shows no view);
 * on a form the view draws the chart.
 * <p>
 * In report mode 0 or 1 (a record range) the chart covers the records from the first one shown up
 * to toRecord, or to the last record when toRecord is not set; other modes cover every record the
 * report's condition selects. At most MAX_POINTS categories are drawn. The category of the
 * current record is shaded.
 */
abstract class FormXYGraph extends View {

	static final int MAX_POINTS = 50;

	/** Series colours, the same palette FormPieGraph uses. */
	static final int[] SERIES_COLORS = { Color.rgb(54, 194, 221), Color.rgb(255, 157, 30),
			Color.rgb(255, 44, 87), Color.rgb(50, 221, 93), Color.rgb(164, 115, 197),
			Color.rgb(231, 225, 69), Color.rgb(109, 109, 109), Color.rgb(231, 115, 150),
			Color.rgb(145, 201, 76), Color.rgb(97, 113, 211) };

	public GraphInfo gInfo;
	public boolean isReport;
	public int ReportMode = 2;
	/** The report condition (the text after "where"), or "" for every record. */
	public String sampleQuery = "";
	/** Last record index of the report range, used in report modes 0 and 1. */
	public int toRecord = -1;

	protected final String profileName;
	protected final float width;
	protected final float height;
	protected final int dest;

	/** Names of the value columns, one per series. */
	protected String[] series = new String[0];
	protected String[] labels = new String[0];
	protected int[] recordIds = new int[0];
	/** values[series][category] */
	protected double[][] values = new double[0][0];
	protected int currentRecordId = -1;

	private Bitmap bitmap;
	protected final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final DecimalFormat df = new DecimalFormat();

	FormXYGraph(Context context, String pfName, GraphInfo info, float width, float height, int TabID) {
		super(context);
		this.profileName = pfName;
		this.gInfo = info;
		this.width = Math.max(1, width);
		this.height = Math.max(1, height);
		int d = 0;
		try {
			d = DBProfileHandler.getProfileDest(pfName);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<FXY.dest>" + e.toString());
		}
		dest = d;

		axisPaint.setColor(Color.rgb(100, 100, 100));
		axisPaint.setStrokeWidth(1);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(CSSUtilities.dpToPx(10));
		fillPaint.setStyle(Paint.Style.FILL);
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(0);
		series = getSeriesColumns();
	}

	/**
	 * Value columns of the chart: the y column and the compare column(s). "`None`" and empty names
	 * are left out, as are repeats.
	 */
	protected String[] getSeriesColumns() {
		Vector<String> cols = new Vector<String>();
		addColumn(cols, gInfo.yColumn);
		addColumn(cols, gInfo.cmprColumn);
		if (gInfo.cmprColumns != null)
			for (String c : gInfo.cmprColumns)
				addColumn(cols, c);
		return cols.toArray(new String[0]);
	}

	private static void addColumn(Vector<String> cols, String c) {
		if (c == null || c.trim().length() == 0 || c.equalsIgnoreCase("`None`"))
			return;
		for (String s : cols)
			if (s.equalsIgnoreCase(c))
				return;
		cols.add(c);
	}

	/**
	 * Called by the report for every record it maps. The data is read on the first record, as
	 * FormPieGraph does; the chart is then rendered again so the current record is shaded.
	 */
	public void onNextRecordData(int currentRecordIndex, int totalRecords, int recordID, boolean firstTime) {
		try {
			currentRecordId = recordID;
			if (firstTime || values.length == 0)
				loadData(currentRecordIndex, totalRecords);
			viewToBitmap();
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<FXY.ONRD>" + e.toString());
		}
	}

	protected void loadData(int currentRecordIndex, int totalRecords) {
		Cursor cursor = null;
		try {
			int start = 0;
			int count = MAX_POINTS;
			if (isReport && (ReportMode == 0 || ReportMode == 1)) {
				start = Math.max(0, currentRecordIndex);
				int last = toRecord >= start ? toRecord : totalRecords - 1;
				count = Math.max(1, Math.min(MAX_POINTS, last - start + 1));
			}
			StringBuilder q = new StringBuilder("select [wdbvpRecID], [").append(gInfo.xColumn).append("]");
			for (String s : series)
				q.append(", [").append(s).append("]");
			q.append(" from [").append(profileName).append("]");
			if (sampleQuery != null && sampleQuery.trim().length() > 0)
				q.append(" where ").append(sampleQuery);
			q.append(" limit ").append(start).append(",").append(count);

			cursor = DatabaseHandler.getInstance().rawQuery(q.toString(), dest);
			int n = cursor == null ? 0 : cursor.getCount();
			String[] l = new String[n];
			int[] ids = new int[n];
			double[][] v = new double[series.length][n];
			if (n > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < n; i++) {
					ids[i] = cursor.getInt(0);
					l[i] = cursor.getString(1);
					if (l[i] == null)
						l[i] = "";
					for (int s = 0; s < series.length; s++)
						v[s][i] = cursor.getDouble(2 + s);
					cursor.moveToNext();
				}
			}
			labels = l;
			recordIds = ids;
			values = v;
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<FXY.LD>" + e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * PNG of the last rendered chart; it is rendered now if it never was. Null when encoding
	 * fails.
	 */
	public byte[] getBitmapOfGraph() {
		byte[] byteArray = null;
		try {
			if (bitmap == null)
				viewToBitmap();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.flush();
			byteArray = stream.toByteArray();
			stream.close();
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<FXY.GBOG>" + e.toString());
		}
		return byteArray;
	}

	public int getBitmapWidth() {
		return bitmap == null ? (int) width : bitmap.getWidth();
	}

	public int getBitmapHeight() {
		return bitmap == null ? (int) height : bitmap.getHeight();
	}

	public void viewToBitmap() {
		try {
			Bitmap b = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			drawChart(c, width, height);
			bitmap = b;
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<FXY.VTB>" + e.toString());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawChart(canvas, width, height);
	}

	/** Smallest and largest value the axis must show (the baseline 0 is always included). */
	protected double[] getRange() {
		double min = 0, max = 0;
		for (double[] s : values)
			for (double d : s) {
				min = Math.min(min, d);
				max = Math.max(max, d);
			}
		return new double[] { min, max };
	}

	/** Rounds a span up to 1, 2 or 5 times a power of ten, e.g. 730 becomes 1000, 0.34 becomes 0.5. */
	static double niceStep(double span, int steps) {
		if (span <= 0)
			return 1;
		double raw = span / steps;
		double mag = Math.pow(10, Math.floor(Math.log10(raw)));
		double r = raw / mag;
		double nice = r <= 1 ? 1 : r <= 2 ? 2 : r <= 5 ? 5 : 10;
		return nice * mag;
	}

	/**
	 * Draws background, axes, value grid, category labels, the current-record shading and the
	 * legend, then lets the subclass draw the data into the plot area.
	 */
	protected void drawChart(Canvas canvas, float w, float h) {
		canvas.drawColor(Color.WHITE);
		float textSize = textPaint.getTextSize();
		float legendH = series.length > 1 ? textSize + 6 : 0;
		float left = textPaint.measureText("-00000.0") + 6;
		float top = 6 + legendH;
		float right = w - 6;
		float bottom = h - textSize - 8;
		if (right - left < 10 || bottom - top < 10)
			return;
		RectF plot = new RectF(left, top, right, bottom);

		int n = labels.length;
		if (n == 0 || series.length == 0) {
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("No data", w / 2, h / 2, textPaint);
			textPaint.setTextAlign(Paint.Align.LEFT);
			return;
		}

		double[] range = getRange();
		double step = niceStep(range[1] - range[0], 4);
		double min = Math.floor(range[0] / step) * step;
		double max = Math.ceil(range[1] / step) * step;
		if (max <= min)
			max = min + step;

		// value grid and its labels
		textPaint.setTextAlign(Paint.Align.RIGHT);
		axisPaint.setColor(Color.rgb(220, 220, 220));
		for (double v = min; v <= max + step / 2; v += step) {
			float y = valueToY(v, min, max, plot);
			canvas.drawLine(plot.left, y, plot.right, y, axisPaint);
			canvas.drawText(df.format(v), plot.left - 3, y + textSize / 3, textPaint);
		}

		// shading of the current record's category
		float slot = plot.width() / n;
		for (int i = 0; i < n; i++) {
			if (recordIds[i] == currentRecordId && isReport) {
				fillPaint.setColor(Color.rgb(235, 235, 250));
				canvas.drawRect(plot.left + i * slot, plot.top, plot.left + (i + 1) * slot, plot.bottom, fillPaint);
			}
		}

		drawData(canvas, plot, min, max);

		// axes
		axisPaint.setColor(Color.rgb(100, 100, 100));
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, axisPaint);
		float zeroY = valueToY(0, min, max, plot);
		canvas.drawLine(plot.left, zeroY, plot.right, zeroY, axisPaint);

		// category labels, thinned out so they do not overlap
		textPaint.setTextAlign(Paint.Align.CENTER);
		float labelW = textPaint.measureText("WWWWWW");
		int every = Math.max(1, (int) Math.ceil(labelW / slot));
		for (int i = 0; i < n; i += every) {
			String text = labels[i];
			float maxW = slot * every - 2;
			while (text.length() > 1 && textPaint.measureText(text) > maxW)
				text = text.substring(0, text.length() - 1);
			canvas.drawText(text, plot.left + (i + 0.5f) * slot, h - 4, textPaint);
		}

		// legend
		if (series.length > 1) {
			textPaint.setTextAlign(Paint.Align.LEFT);
			float x = plot.left;
			for (int s = 0; s < series.length; s++) {
				fillPaint.setColor(seriesColor(s));
				canvas.drawRect(x, 4, x + textSize, 4 + textSize, fillPaint);
				x += textSize + 3;
				canvas.drawText(series[s], x, 3 + textSize, textPaint);
				x += textPaint.measureText(series[s]) + 10;
			}
		}
		textPaint.setTextAlign(Paint.Align.LEFT);
	}

	static int seriesColor(int s) {
		return SERIES_COLORS[s % SERIES_COLORS.length];
	}

	static float valueToY(double v, double min, double max, RectF plot) {
		return (float) (plot.bottom - (v - min) / (max - min) * plot.height());
	}

	/** Draws the series into the plot area; min and max are the axis limits. */
	protected abstract void drawData(Canvas canvas, RectF plot, double min, double max);
}
