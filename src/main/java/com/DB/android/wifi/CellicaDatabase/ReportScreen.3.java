package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.CSSConstants;
import com.DB.android.wifi.CellicaLibrary.FormHandler;
import com.DB.android.wifi.CellicaLibrary.InputParameterInfo;
import com.DB.android.wifi.CellicaLibrary.ReportInfo;
import com.DB.android.wifi.CellicaLibrary.TimeStamp;
import com.pdfjet.PDF;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ReportScreen extends TabActivity 
					implements DialogInterface.OnDismissListener, ValueChangeListener, SubFormListener, CSSConstants,
					GridActionListener{
 
	Cursor cursorForTableData;
	
	private String[] columnNames;
	private short[] columnDataType;
	public Bundle bundle;
	public Context contextForForm;
	
	
	GridView[] Vector4Grid;
	SubForm[] Vector4SubForm;
	
	/** array list to store runtime input parameter field values. */
	ArrayList<String> RuntimeIPValues;
	
	private String ReportTitle;
	private int PrintOrSaveMode, PrintAppMode, recordType;
	private String ReportMode;
	private String pdfPath, WhereClause;
	private int from, to;
	ReportInfo rInfo;
	private PDF pdf;

	private boolean interruptReport = false;
	private int CurrentRecordIndex = 0;

	protected boolean proceed, isLast, isSubReportNextRecordMove;
	
	Thread theadForCapturePage = null;

    private TimeStamp CurrentDate;

    private IntentFilter mIntentFilter =
		new IntentFilter("com.DB.android.wifi.CellicaDatabase.SYNC_START");

    /** returns operator as string */
	private String getOperatorString(short operator) {
		// Codes outside 1 to 7 fall back to "=".
		switch(operator) {
			case 1:
					return "=";
			case 2:
					return "<>";
			case 3:
					return "<";
			case 4:
					return ">";
			case 5:
					return "<=";
			case 6:
					return ">=";
			case 7:
					return "BETWEEN";
		}
		return "=";
	}
	
	/** get input parameters at runtime */
	private void getRuntimeInputParameters(ArrayList<String> oldIPValues)
	{
		try {
			if (rInfo == null) return;

			final boolean recallScreen = (oldIPValues == null) ? true : false;
			ArrayList<String> vParam = null;
			if(recallScreen)
			{
				vParam = new ArrayList<String>(rInfo.NumOfRuntimeInputParam);
			}

			LinearLayout mainLayout = new LinearLayout(this);
			mainLayout.setPadding(10, 5, 10, 5);
			mainLayout.setOrientation(LinearLayout.VERTICAL);

			byte dateFlag = -1;

			final ArrayList<EditText> ETArrayList = new ArrayList<EditText>();

	  		LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
	  				LinearLayout.LayoutParams.FILL_PARENT,
	  				LinearLayout.LayoutParams.WRAP_CONTENT);


			// ETArrayList gets one field per non-constant value, in parameter order. For BETWEEN
			// the lower bound comes before the upper. The values read back from it are matched by
			// position, so this order must hold.
			for(InputParameterInfo ipInfo : rInfo.InputParameters)
			{
				dateFlag = -1;

				switch(ipInfo.Operator)
				{
					case 7: // BETWEEN
						// The scan starts at column 4, so the first four columns never mark a
						// parameter as date or time. If the name matches more than once, the last
						// match sets dateFlag.
						for(int i = 4; i < columnNames.length; i++)
						{
							if(ipInfo.FieldName.equals(columnNames[i]))
							{
								switch(columnDataType[i])
								{
									case 9:	//dateType
										dateFlag = 1;
										break;
									case 10://timeType
										dateFlag = 2;
										break;
									case 11://dateTimeType
									case 15:
									case 93:
										dateFlag = 3;
										break;
								}
							}
						}

						boolean firstParameterTypeNotValue = false;

						// BETWEEN expects two entries in Values. A constant side gets no field,
						// and its value is shown in the label of the other side instead.
						if(ipInfo.Values.get(0).ValueType == 1)//not Constants
						{
							firstParameterTypeNotValue = true;

							if(dateFlag > 0)
							{
								EditDateTime ed = new EditDateTime(this);
								ed.setLayoutParams(lParam);
								ETArrayList.add(ed);
								TextView tv = new TextView(this);
								tv.setLayoutParams(lParam);
								tv.setTextSize(18);
								tv.setEllipsize(TextUtils.TruncateAt.END);
								tv.setText(ipInfo.FieldName + " BETWEEN");
								mainLayout.addView(tv);
								mainLayout.addView(ed);
							} else {
								EditText ed = new EditText(this);
								ed.setLayoutParams(lParam);
								ETArrayList.add(ed);
								TextView tv = new TextView(this);
								tv.setLayoutParams(lParam);
								tv.setTextSize(18);
								tv.setEllipsize(TextUtils.TruncateAt.END);
								tv.setText(ipInfo.FieldName + " BETWEEN");
								mainLayout.addView(tv);
								mainLayout.addView(ed);
							}
						}

						if(ipInfo.Values.get(1).ValueType == 1)//not Constants
						{
							if(dateFlag > 0)
							{
								EditDateTime ed = new EditDateTime(this);
								ed.setLayoutParams(lParam);
								ETArrayList.add(ed);
								TextView tv = new TextView(this);
								tv.setLayoutParams(lParam);
								tv.setTextSize(18);
								tv.setEllipsize(TextUtils.TruncateAt.END);
								if(firstParameterTypeNotValue)
									tv.setText("AND");
								else
									tv.setText(ipInfo.FieldName + " BETWEEN " + ipInfo.Values.get(0).Value + " AND");
								mainLayout.addView(tv);
								mainLayout.addView(ed);
							} else {
								EditText ed = new EditText(this);
								ed.setLayoutParams(lParam);
								ETArrayList.add(ed);
								TextView tv = new TextView(this);
								tv.setLayoutParams(lParam);
								tv.setTextSize(18);
								tv.setEllipsize(TextUtils.TruncateAt.END);
								if(firstParameterTypeNotValue)
									tv.setText("AND");
								else
									tv.setText(ipInfo.FieldName + " BETWEEN " + ipInfo.Values.get(0).Value + " AND");
								mainLayout.addView(tv);
								mainLayout.addView(ed);
							}
						}
						break;

					default:
						for(int i = 4; i < columnNames.length; i++)
						{
							if(ipInfo.FieldName.equals(columnNames[i]))
							{
								switch(columnDataType[i])
								{
									case 9:	//dateType
										dateFlag = 1;
										break;
									case 10://timeType
										dateFlag = 2;
										break;
									case 11://dateTimeType
									case 15:
									case 93:
										dateFlag = 3;
										break;
								}
							}
						}

						if(ipInfo.Values.get(0).ValueType == 1)//not Constants
						{
							if(dateFlag > 0)
							{
								EditDateTime ed = new EditDateTime(this);
								// Mode takes dateFlag: 1 for date, 2 for time, 3 for date and
								// time.
								ed.Mode = dateFlag;
								ed.setLayoutParams(lParam);
								ETArrayList.add(ed);
								TextView tv = new TextView(this);
								tv.setLayoutParams(lParam);
								tv.setTextSize(18);
								tv.setEllipsize(TextUtils.TruncateAt.END);
								tv.setText(ipInfo.FieldName + " " + getOperatorString(ipInfo.Operator));
								mainLayout.addView(tv);
								mainLayout.addView(ed);
							} else {
								EditText ed = new EditText(this);
								ed.setLayoutParams(lParam);
								ETArrayList.add(ed);
								TextView tv = new TextView(this);
								tv.setLayoutParams(lParam);
								tv.setTextSize(18);
								tv.setEllipsize(TextUtils.TruncateAt.END);
								tv.setText(ipInfo.FieldName + " " + getOperatorString(ipInfo.Operator));
								mainLayout.addView(tv);
								mainLayout.addView(ed);
							}
						}
						break;
				}
			}//End for
			mainLayout.setBackgroundColor(Color.WHITE);
			// The dialog is not cancelable, so it closes only through OK, which continues the
			// report, or Cancel, which leaves it.
			new AlertDialog.Builder(this).setTitle("Enter input parameters")							
								.setIcon(R.drawable.wdbvpo)											  
								.setView(mainLayout)
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										try {
											// A blank or whitespace-only field shows an error,
											// then reopens the dialog with the entered values
											// passed as oldIPValues.
											if(validateInputParameters(ETArrayList))
											{
												RuntimeIPValues = getInputParameterArray(ETArrayList);
												Bundle bd = new Bundle();
												bd.putString("msg", "finish");
												Message msg = new Message();
												msg.setData(bd);
												StartupHandler.sendMessage(msg);
											} else {
												
												new AlertDialog.Builder(ReportScreen.this)
														.setTitle(CellicaDatabase.app_name)
														.setIcon(R.drawable.wdbvpo)											  
														.setMessage("Input parameters can not be empty. Please enter valid input parameters.")	
														.setPositiveButton("OK", new DialogInterface.OnClickListener(){
															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
																getRuntimeInputParameters(getInputParameterArray(ETArrayList));
															}
														}).show();
											}
										} catch(Exception ex){}
									}
								})
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										exitReport();
									}
								})
								.show();
		} catch(Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<RS.GRIP>" + ex.toString());
		}
	}
	
	/** get run time input parameter values*/
	private ArrayList<String> getInputParameterArray(ArrayList<EditText> ETArray)
	{
		// Values come back in the same order as the fields, or null on error.
		try {
			int numOfIP = ETArray.size();
			ArrayList<String> vData = new ArrayList<String>();
			for(int i = 0; i < numOfIP; i++) {
				vData.add(((EditText)(ETArray.get(i))).getText().toString());
			}
			return vData;
		} catch(Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<RS.GIPA>" + ex.toString());
		}
		return null;
	}
	
	
	/** checks that no runtime input parameter is empty */
	private boolean validateInputParameters(ArrayList<EditText> ETArray)
	{
		try {
			int numOfIP = ETArray.size();
			for(int i = 0; i < numOfIP; i++) {
				// Whitespace-only input counts as empty, and any exception makes validation fail.
				if(ETArray.get(i).getText().toString().trim().length() <= 0)
				{
					return false;
				}
			}
			return true;
		} catch(Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<RS.VIP>" + ex.toString());
		}
		return false;
	}


	/** This method checks if there is datetime column or not*/
	public boolean isDateColumnPresent()
	{
		try {
			
			// Unlike the parameter scan, this checks every column, including the first four. A
			// null columnDataType throws and is reported as false.
			for(short type : columnDataType)
			{
				switch(type)
				{
					case 9:	//dateType
					case 10://timeType
					case 11://dateTimeType
					case 15:
					case 93:
						return true;
				}
			}
		} catch(Exception ex){}
		return false;
	}

	/** Resume Call back method. It overrides this event to register broadcast rec.*/
	@Override
	protected void onResume() {
		// Registered here and unregistered in onPause, so the sync broadcast is received only
		// while the screen is in the foreground.
		registerReceiver(mIntentReceiver, mIntentFilter);
		super.onResume();
	}

	/** Pause call back method. It overrides this event to unregister broadcast rec.*/
	@Override
	protected void onPause() {
		unregisterReceiver(mIntentReceiver);
		super.onPause();
	}


	/** shows alert*/
	public void showExitMessage(String msg) {
		
		new AlertDialog.Builder(this).setMessage(msg)
		.setTitle(CellicaDatabase.app_name)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			// OK and back-cancel do the same thing: clear jump info, open the home screen and
			// close this one.
			public void onClick(DialogInterface dialog, int whichButton) {
				FormHandler.clearJumpInfo();
				Intent homeScreen = new Intent(ReportScreen.this, com.DB.android.wifi.CellicaDatabase.homeScreen.class);
				startActivity(homeScreen);
				finish();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
		
			@Override
			public void onCancel(DialogInterface dialog) {
				FormHandler.clearJumpInfo();
				Intent homeScreen = new Intent(ReportScreen.this, com.DB.android.wifi.CellicaDatabase.homeScreen.class);
				startActivity(homeScreen);
				finish();
			}
		})
		.show();
	}

	public int getPrintOrSaveMode()
	{
		// The result is 1 with neither grids nor subforms, 2 with grids only, and 3 whenever
		// subforms exist, whether or not grids do.
		int mode = -1;
		try {
			if(Vector4SubForm == null)
			{
				if(Vector4Grid == null)
				{
					mode = 1;
				} else {
					mode = 2;
				}
			} else {
				mode = 3; 
			}
		} catch(Exception ex){}
		return mode;
	}

	/** Prints report
	 */
	public void Print() {
		try {
			// When the report was interrupted, no PDF is written and the screen closes.
			if(interruptReport)
			{
				cleanUp();
				finish();
			} else {
				// Any existing file at pdfPath is replaced, not appended to.
				File gpxfile = new File(pdfPath);
				if(gpxfile.exists())
					gpxfile.delete();
				gpxfile.createNewFile();
				FileOutputStream fout = new FileOutputStream(gpxfile);

				pdf = new PDF(new BufferedOutputStream(fout), 1);

				// The mode is computed once here so every moveFirst and moveNext message carries
				// the same value.
				final int PrintOrSaveMode = getPrintOrSaveMode();
				isLast = false; isSubReportNextRecordMove = false;
				// The worker thread drives the report one step at a time. It posts a message to
				// StartupHandler, then polls proceed every 20 ms until the handler side sets it
				// back to true. Clearing proceed before each post keeps a stale true from letting
				// the loop run ahead.
				new Thread() {
					@Override
					public void run() {
						try {
							initFont();
							proceed = false;
							Bundle bd = new Bundle();
							bd.putString("msg", "moveFirst");
							bd.putInt("PrintOrSaveMode", PrintOrSaveMode);
							Message msg = new Message();
							msg.setData(bd);
							StartupHandler.sendMessage(msg);

							while(!proceed) {
								Thread.sleep(20);
							}

							// Each pass captures the current record's page and then moves to the
							// next record. The check for isLast or interruptReport comes after the
							// capture, so the last record is captured before the loop stops.
							while (true) //for all records
							{
								proceed = false;
								Bundle bd1 = new Bundle();
								bd1.putString("msg", "capturepage");
								Message msg1 = new Message();
								msg1.setData(bd1);
								StartupHandler.sendMessage(msg1); // capture page
								while (!proceed) {
									Thread.sleep(20);
								}
								try {
									theadForCapturePage.stop();
								} catch (Exception ex) {
								}

								if (isLast || interruptReport)
									break;

								proceed = false;
								Bundle bd2 = new Bundle();
								bd2.putString("msg", "moveNext");
								bd2.putInt("PrintOrSaveMode", PrintOrSaveMode);
								Message msg2 = new Message();
								msg2.setData(bd2);
								StartupHandler.sendMessage(msg2); // move next record

								while (!proceed) {
									Thread.sleep(20);
								}
							}
						} catch (Exception ex) {
							logHandler.getInstance().appendLogEntry("<RS.R>"
									+ ex.toString());
						}

						// This is sent even when the loop threw, so the handler always receives
						// print_finish once the thread ends.
						Bundle bd = new Bundle();
						bd.putString("msg", "print_finish");
						Message msg = new Message();
						msg.setData(bd);
						StartupHandler.sendMessage(msg);
					}
				}.start();
			}
		} catch (Exception ex) {
			logHandler.getInstance().appendLogEntry("<RS.PRNT>" + ex.toString());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A managed cursor would be deactivated on stop and requeried on restart. Releasing it
		// here leaves cursorForTableData to this class alone.
		stopManagingCursor(cursorForTableData);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contextForForm = this;

		try {
			bundle = getIntent().getExtras();
			// startInfo must hold at least nine entries, and index 1 is not read. A missing extra
			// or a non-numeric entry is logged, and the parse message is then not sent.
			String[] startInfo = bundle.getStringArray("ReportInfo");

			ReportTitle = startInfo[0];
			ReportMode = "Normal";
			PrintOrSaveMode = Integer.parseInt(startInfo[2]);
			PrintAppMode = Integer.parseInt(startInfo[3]);
			pdfPath = startInfo[4];
			recordType = Integer.parseInt(startInfo[5]);

			WhereClause = startInfo[6];
			// The current record starts at the first index of the requested range.
			CurrentRecordIndex = from = Integer.parseInt(startInfo[7]);
			to = Integer.parseInt(startInfo[8]);

            CurrentDate = new TimeStamp("");

			setTitle(ReportTitle);

			Initialize();
			Message msg = new Message();
			Bundle bd = new Bundle();
			bd.putString("msg", "parse");
			msg.setData(bd);
			StartupHandler.sendMessage(msg);
		} catch (Exception ex) {
			logHandler.getInstance().appendLogEntry("<RS.onCreate>" + ex.toString());
		}
	}

 	public void showMessage(String msg) {
		new AlertDialog.Builder(this)
		.setTitle(CellicaDatabase.app_name)
		.setIcon(R.drawable.wdbvpo)											  
		.setMessage(msg)	
		.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.show();
	}
  
 	public boolean isSubFormGridPresent()
 	{
 		try {
 		if(Vector4SubForm != null)
 		{
 			for(int i = 0; i < Vector4SubForm.length; i++)
 			{
 				// This returns true as soon as any subform has a grid control.
 				if(Vector4SubForm[i].hasGridControl())
 				return true;
 			}
 		}
 		} catch(Exception ex){}
 		return false;
 	}

 }
