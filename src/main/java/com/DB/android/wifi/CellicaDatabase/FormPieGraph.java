/*
 * Renders a pie chart of one text column against one numeric column from a profile's table, using
 * the profile's where clause, and lets the user pick a slice by tapping it. refreshData shows a
 * progress dialog and starts ThreadForData, which posts "Refresh" and then "finish" to
 * StartupHandler. On "Refresh", initialize loads the rows and geometry, and viewToBitmap draws the
 * chart once into a cached bitmap. Later draws copy that bitmap unless isFirst asks for a full
 * redraw. Taps map the pixel's blue channel back to a slice index, which is then shown in the
 * centre circle.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.GraphInfo;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

class FormPieGraph extends View {
	private float width;
	private float height;

	/**
	 * Bounds of the largest square centred in the view, inset by 3 px, so the pie stays round
	 * whatever the aspect ratio.
	 */
	private float top, left, right, bottom;
	private float centerX;
	private float centerY;
	private int radius;
	private Bitmap bitmap;
	/**
	 * Sum of the numeric column as reported by the database for the current filter; it is the
	 * pie's 100% and can exceed the sum of the loaded slices.
	 */
	private double totalTableRow;
	private int blue = 0;
	/**
	 * Selected slice from the last tap; -1 means none, and the centre then shows the total.
	 */
	private int index = -1;
	private int[] color;
	private GestureDetector gestureScanner;

	private String profileName;
	private String strColName;
	private String numColName;
	/**
	 * Ten slots: up to nine database rows plus one synthetic "Other" slice in slot 9.
	 */
	private double[] value = new double[10];
	public String WhereClause = "";
	private float shortRadius;
	private int nRecords;
	private String[] label = new String[10];
	/**
	 * Report settings: in ReportMode 0 or 1 only the row window starting at leftReportIdx is
	 * charted; any other mode uses the plain filter.
	 */
	boolean isReport;
	int ReportMode = 2;
	int leftReportIdx;
	int nReportCount;
	/**
	 * True asks draw to render the chart from data; false makes it copy the cached bitmap instead.
	 */
	boolean isFirst = true;
	private String[] percent = new String[10];
	public Context context;
	private Paint mBgPaints, mLinePaints, smallCirclePaint;
	private int dest;
	private ProgressDialog progressBar;
	private ThreadForData thForData;
	private String logStr;

	/**
	 * Posts "Refresh" and then "finish" to StartupHandler after a short delay; both go to the same
	 * handler queue, so loading always finishes before the dialog is dismissed.
	 */
	class ThreadForData extends Thread {
		public void run() {
			try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			android.os.Message msg = new android.os.Message();
			Bundle bd = new Bundle();
			bd.putString("msg", "Refresh");
			msg.setData(bd);
			StartupHandler.sendMessage(msg);

			android.os.Message msg1 = new android.os.Message();
			Bundle bd1 = new Bundle();
			bd1.putString("msg", "finish");
			msg1.setData(bd1);
			StartupHandler.sendMessage(msg1);
		}
	};

	public GraphInfo gInfo;
	public int tabId;

	public FormPieGraph(Context context, String pfName, GraphInfo info,
			float width, float height, int TabID) {
		super(context);
		this.context = context;
		this.width = width;
		this.height = height;
		this.gInfo = info;
		this.profileName = pfName;
		this.strColName = gInfo.xColumn;
		this.numColName = gInfo.yColumn;
		tabId = TabID;
		dest = DBProfileHandler.getProfileDest(profileName);
		float tempHeight = height / 2;
		float tempWidth = width / 2;

		// Example: width 400, height 300 gives top 3, left 53, right 347, bottom 297, which is a
		// 294 px square centred horizontally.
		if (height < width) {
			top = 3;
			left = tempWidth - tempHeight + (3);
			right = tempWidth + tempHeight - 3;
			bottom = height - 3;
		} else {
			top = tempHeight - tempWidth + 3;
			left = 3;
			right = width - 3;
			bottom = tempHeight + tempWidth - 3;
		}
		try {
			mBgPaints = new Paint();
			mBgPaints.setAntiAlias(true);
			mBgPaints.setStyle(Paint.Style.FILL);
			mBgPaints.setTextSize(CSSUtilities.dpToPx(20));// For Center Text
			mBgPaints.setFilterBitmap(true);
			mLinePaints = new Paint();
			mLinePaints.setAntiAlias(true);
			mLinePaints.setStyle(Paint.Style.STROKE);
			mLinePaints.setTextAlign(Paint.Align.CENTER);
			mLinePaints.setTextSize(CSSUtilities.dpToPx(12));
			smallCirclePaint = new Paint();
			smallCirclePaint.setAntiAlias(true);
			smallCirclePaint.setColor(Color.argb(210, 255, 255, 255));
			smallCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			setColor();
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<FPG>" + e.toString());
		}

		gestureScanner = new GestureDetector(new PieGraphGestureDetector());
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureScanner.onTouchEvent(event);
				return true;
			}
		});
	}

	/**
	 * PNG bytes of the cached chart, or null if the bitmap has not been built or compression
	 * fails.
	 */
	public byte[] getBitmapOfGraph() {
		byte[] byteArray = null;
		try {
			Bitmap bmp = this.bitmap;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.flush();
			byteArray = stream.toByteArray();
			stream.close();

		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry(
					"<FBG.GBOG>" + e.toString());
		}
		return byteArray;
	}

	/**
	 * Needs viewToBitmap to have run first, since bitmap is only created there.
	 */
	public float getBitmapWidth() {
		return bitmap.getWidth();
	}

	public float getBitmapHeight() {
		return bitmap.getHeight();
	}

	/**
	 * Draws the chart synchronously into a new bitmap the size of the view; draw must see isFirst
	 * true here, otherwise it would copy the old bitmap. Both hit-testing and export read this
	 * bitmap.
	 */
	public void viewToBitmap() {
		try {

			bitmap = Bitmap.createBitmap((int) width, (int) height,
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			this.draw(c);
			BitmapDrawable TileMe = new BitmapDrawable(bitmap);
			TileMe.setTileModeX(Shader.TileMode.CLAMP);
			TileMe.setTileModeY(Shader.TileMode.CLAMP);

		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry(
					"<FPG.VTB>" + e.toString());
		}
	}

	// For Control refresh
	public void onRefreshSubFormData(String whrCls, boolean isChangeFound) {
		// Adds the " Where " prefix only when the clause is non-empty and lacks it; the check is
		// case-sensitive.
		if ((whrCls.length() > 0) && (!whrCls.contains(" Where ")))
			WhereClause = " Where " + whrCls;
		else
			WhereClause = whrCls;

		if (isChangeFound)
			refreshData();
	}

	/**
	 * Must run on the UI thread, because it shows a dialog that the "finish" message later
	 * dismisses.
	 */
	public void refreshData() {
		progressBar = new ProgressDialog(context);
		progressBar.setCancelable(false);
		progressBar.setMessage("Loading ..");
		progressBar.show();
		thForData = new ThreadForData();
		thForData.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		int action = me.getAction();
		if (action == MotionEvent.ACTION_UP) {
			getPixelColor((int) me.getX(), (int) me.getY());
			isFirst = true;
			invalidate();
		}
		return true;
	}

	/**
	 * Example with the 294 px square: radius = (int)(294 * 0.35) = 102 and shortRadius = 112.2.
	 * That puts percentage labels about halfway between the centre circle and the 147 px outer
	 * edge.
	 */
	void initialize() {
		try {
			logStr = "a";
			centerX = (left + right) / 2;
			centerY = (bottom + top) / 2;
			setRecordData();
			float mRadius = Math.min(Math.abs(right - left),
					Math.abs(bottom - top));
			radius = (int) ((mRadius) * .35);

			shortRadius = radius * 1.1f;
			logStr = "c";
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry(
					"<FPG.init>" + logStr + ": " + e.toString());

		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	@SuppressLint("ParserError")
	public void draw(Canvas canvas) {
		super.draw(canvas);
		try {
			// The data render resets isFirst, so the next framework draw copies the bitmap unless
			// a tap sets isFirst again.
			if (isFirst) {
				isFirst = false;
				centerX = (left + right) / 2;
				centerY = (bottom + top) / 2;

				Paint rectPaint = new Paint();

				rectPaint.setAntiAlias(true);
				rectPaint.setStyle(Paint.Style.STROKE);
				rectPaint.setColor(Color.rgb(100, 100, 100));
				rectPaint.setStrokeWidth(3);
				rectPaint.setMaskFilter(new BlurMaskFilter(3,
						BlurMaskFilter.Blur.NORMAL));

				canvas.drawCircle(centerX, centerY, (right - centerX),
						rectPaint);

				mBgPaints.setColor(Color.WHITE);

				canvas.drawCircle(centerX, centerY, (right - centerX) - 1,
						mBgPaints);

				RectF outerRect = new RectF(left, top, right, bottom);
				mLinePaints.setColor(Color.WHITE);
				// current arc
				float currentAngle = 0f;
				for (int i = 0; i < nRecords; i++) {
					// Slice sweep in degrees; for example, value 25 of a total of 100 gives 90.
					float angle = (float) ((360 * (value[i] / totalTableRow)));
					// Mid-slice angle converted so that x uses sin and y uses cos of (90 - a).
					// This equals cos a and sin a, matching drawArc's clockwise angles from the 3
					// o'clock position.
					double rAngle = Math
							.toRadians(90 - (currentAngle + (angle / 2)));
					double sinValue = Math.sin(rAngle);
					double cosValue = Math.cos(rAngle);
					float x1 = Math.round(centerX
							+ (float) ((shortRadius) * sinValue));
					float y1 = Math.round(centerY
							+ (float) ((shortRadius) * cosValue));

					mBgPaints.setColor(color[i]);

					int[] c = { Color.WHITE, color[i] };
					mBgPaints.setShader(new RadialGradient(centerX, centerY,
							CSSUtilities.dpToPx(65), c, null,
							Shader.TileMode.CLAMP));
					// Sweep is shortened by 0.1 degrees, leaving a hairline gap between
					// neighbouring slices.
					canvas.drawArc(outerRect, currentAngle,
							(float) (angle - .1), true, mBgPaints);
					mLinePaints.setStyle(Paint.Style.FILL);

					// Percentages are drawn only on slices wider than 11 degrees, about 3% of the
					// total, so they do not overlap on thin slices.
					if (angle > 11) {
						canvas.drawText(percent[i], x1, y1, mLinePaints);

					}
					mLinePaints.setStyle(Paint.Style.STROKE);
					currentAngle += angle;
				}

				DecimalFormat df = new DecimalFormat();
				df.setMaximumFractionDigits(2);
				df.setMinimumFractionDigits(0);
				mLinePaints.setStyle(Paint.Style.FILL);

				// Out-of-range or missing selection falls back to the total; otherwise the
				// selected label and its value are drawn in the slice's own colour.
				if (index == -1 || index >= nRecords || nRecords == 0) {
					canvas.drawCircle(centerX, centerY, CSSUtilities.dpToPx(50),
							smallCirclePaint);
					mLinePaints.setColor(Color.BLACK);
					canvas.drawText("Total", centerX, centerY
							- (CSSUtilities.dpToPx(5)), mLinePaints);
					canvas.drawText(df.format(totalTableRow), centerX, centerY
							+ (CSSUtilities.dpToPx(15)), mLinePaints);
				} else {
					canvas.drawCircle(centerX, centerY, CSSUtilities.dpToPx(50),
							smallCirclePaint);
					mLinePaints.setColor(color[index]);
					canvas.drawText(label[index], width / 2, centerY
							- (CSSUtilities.dpToPx(5)), mLinePaints);
					canvas.drawText(df.format(value[index]), centerX, centerY
							+ (CSSUtilities.dpToPx(15)), mLinePaints);
				}
				mLinePaints.setStyle(Paint.Style.STROKE);
			} else {
				// Needs bitmap from a previous viewToBitmap; a null bitmap throws, the exception
				// is swallowed, and nothing is drawn.
				canvas.drawBitmap(bitmap, 0, 0, mBgPaints);
			}
		} catch (Exception e) {

		}
	}

	public void setRecordData() {
		try {
			Cursor cursor = null;
			if ((WhereClause.length() > 0)
					&& (!WhereClause.contains(" Where ")))
				WhereClause = " Where " + WhereClause;
			if (isReport) {

				// Window size; for example, leftReportIdx 10 and nReportCount 19 give 10 rows,
				// taken from offset 10 by "Limit 10,10".
				int tempLimit = Math.abs(nReportCount - leftReportIdx) + 1;

				// Selects rows whose numeric value appears among the window's values, so rows
				// outside the window with equal values are included too. Results are sorted by
				// value in descending order.
				if (ReportMode == 0 || ReportMode == 1) {
					// the row window is taken from the records the report's condition selects
					String rangeWhere = WhereClause;
					String colWhere = WhereClause;
					if (WhereClause.length() > 0)
						colWhere += " AND [" + numColName + "]";
					else
						colWhere += "where [" + numColName + "]";

					totalTableRow = DBProfileHandler.getRowSumValue(numColName,
							profileName, dest, colWhere + " in "
									+ "(Select  [" + numColName + "] from ["

									+ profileName + "]" + rangeWhere + " Limit "
									+ leftReportIdx + "," + tempLimit + ")");
					cursor = DatabaseHandler.getInstance().rawQuery(
							"select [wdbvpRecID], [" + strColName + "], ["
									+ numColName + "] from [" + profileName
									+ "] " + colWhere + " in "
									+ "(Select  [" + numColName + "] from ["

									+ profileName + "]" + rangeWhere + " Limit "
									+ leftReportIdx + "," + tempLimit + ")"
									+ " order by [" + numColName + "] desc",
									dest);
				} else {
					totalTableRow = DBProfileHandler.getRowSumValue(numColName,
							profileName, dest, WhereClause);

					cursor = DBProfileHandler.getRecordCursorForPieChart(
							strColName, numColName, profileName, dest,
							WhereClause);
				}

			} else {
				totalTableRow = DBProfileHandler.getRowSumValue(numColName,
						profileName, dest, WhereClause);
				cursor = DBProfileHandler.getRecordCursorForPieChart(
						strColName, numColName, profileName, dest, WhereClause);
			}
			// At most nine rows are read, so the arrays cannot overflow.
			nRecords = cursor.getCount();
			if (nRecords > 9) {
				nRecords = 9;
			}
			cursor.moveToFirst();
			for (int i = 0; i < nRecords; i++) {
				label[i] = cursor.getString(1);
				value[i] = cursor.getDouble(2);
				// Negative amounts are drawn as empty slices; totalTableRow still comes from the
				// database sum.
				if (value[i] < 0) {
					value[i] = 0;
				}
				cursor.moveToNext();
			}

			if (cursor != null) {
				cursor.close();
			}
			// Only when nine rows were read: slot 9 becomes "Other" = total minus those nine. For
			// example, a total of 1000 with nine rows summing to 850 gives Other = 150.
			// Percentages below are truncated, so 25.7% shows as "25%".
			if (nRecords > 8) {
				double subTotal = 0;
				for (int i = 0; i < nRecords; i++) {
					subTotal = subTotal + value[i];
				}
				value[9] = totalTableRow - subTotal;
				label[9] = "Other";
				nRecords = nRecords + 1;
			}

			// Set the slice percentage in graph
			for (int i = 0; i < nRecords; i++)
				percent[i] = String.valueOf(((int) ((value[i] / totalTableRow) * 100)))
						+ "%";
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry(
					"<FPG.SRD>" + e.toString());
		}
	}

	public void setColor() {

		// Each blue channel here is distinct (109, 30, 87, 93, 221, 69, 197, 150, 76, 211);
		// checkColor depends on that to find the slice from a pixel.
		color = new int[10];
		color[0] = Color.rgb(109, 109, 109);
		color[1] = Color.rgb(255, 157, 30);
		color[2] = Color.rgb(255, 44, 87);
		color[3] = Color.rgb(50, 221, 93);
		color[4] = Color.rgb(54, 194, 221);
		color[5] = Color.rgb(231, 225, 69);
		color[6] = Color.rgb(164, 115, 197);
		color[7] = Color.rgb(231, 115, 150);
		color[8] = Color.rgb(145, 201, 76);
		color[9] = Color.rgb(97, 113, 211);

	}

	// get the Blue Color from the bitmap which is created by component
	public void getPixelColor(int x, int y) {
		try {
			if (bitmap != null) {
				int color;
				// Coordinates outside the bitmap throw, and the catch then clears the selection to
				// -1.
				color = bitmap.getPixel(x, y);
				blue = Color.blue(color);
				index = checkColor(blue);
			}
		} catch (Exception e) {
			index = -1;
		}
	}

	// Map a blue channel value to the index of its slice color
	public int checkColor(int blue) {
		// Inverse of setColor by blue channel; for example, 221 is color[4] = rgb(54,194,221),
		// giving 4. Unmatched values, such as white or background, give -1.
		switch (blue) {
		case 109:
			blue = 0;
			break;
		case 30:
			blue = 1;
			break;
		case 87:
			blue = 2;
			break;
		case 93:
			blue = 3;
			break;
		case 221:
			blue = 4;
			break;
		case 69:
			blue = 5;
			break;
		case 197:
			blue = 6;
			break;
		case 150:
			blue = 7;
			break;
		case 76:
			blue = 8;
			break;
		case 211:
			blue = 9;
			break;
		default:
			blue = -1;
		}
		return blue;
	}

	public void showMessage(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	class PieGraphGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Selects the tapped slice and forces a full redraw so the centre text shows it.
		 */
		public boolean onSingleTapUp(MotionEvent me) {
			getPixelColor((int) me.getX(), (int) me.getY());
			isFirst = true;
			invalidate();
			return true;
		}

		/**
		 * Opens PieGraphActivity with the same profile, columns and current where clause.
		 */
		public boolean onDoubleTap(MotionEvent e) {
			Intent intent = new Intent(context, PieGraphActivity.class);
			Bundle b = new Bundle();
			b.putString("profile", profileName);
			b.putString("strColumnName", strColName);
			b.putString("numColumnName", numColName);
			b.putString("WhereClause", WhereClause);
			intent.putExtras(b);
			context.startActivity(intent);
			return true;
		}

		/**
		 * Offers a single "Refresh Data" menu item that reloads the data through refreshData.
		 */
		public void onLongPress(MotionEvent e) {
			try {
				final CharSequence[] items = { "Refresh Data" };
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Cellica Database");
				builder.setIcon(R.drawable.wdbvpo);

				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							refreshData();
						}
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception ev) {
				logHandler.getInstance().appendLogEntry(
						"<PGFD.OLP>" + ev.toString());
			}
		}
	}

	/**
	 * Created with the default Looper, which is the constructing thread's (the UI thread's), so
	 * initialize and drawing run there and not on ThreadForData.
	 */
	Handler StartupHandler = new Handler() {
		public void handleMessage(Message msg) {
			String str = msg.getData().getString("msg");
			// Reloads data and rebuilds the cached bitmap immediately; the pending invalidate then
			// redraws from that bitmap because viewToBitmap resets isFirst.
			if (str.equalsIgnoreCase("Refresh")) {
				initialize();
				isFirst = true;
				invalidate();
				isFirst = true;
				viewToBitmap();
			} else {
				// Any message other than "Refresh" is treated as "finish"; progressBar must
				// already exist from refreshData.
				progressBar.dismiss();
			}

		}
	};
}
