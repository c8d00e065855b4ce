package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;

import com.DB.android.wifi.CellicaLibrary.CSSConstants;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.FormStartupInfo;
import com.DB.android.wifi.CellicaLibrary.InputParameterInfo;
import com.DB.android.wifi.CellicaLibrary.ReportHandler;
import com.DB.android.wifi.CellicaLibrary.ReportInfo;
import com.DB.android.wifi.CellicaLibrary.TabInfo;
import com.DB.android.wifi.CellicaLibrary.TimeStamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class ReportScreen extends TabActivity implements DialogInterface.OnDismissListener,
		ValueChangeListener, SubFormListener, CSSConstants,
		GridActionListener {
	
	private int FormID;
	public String[] FormulaColumnNames;
	public Vector<String> ColumnNamesVector;
	private String WhereClause, ReportTitle, ReportMode;
	public static int ProfileID;
	private String profileName;
	
	private String[] columnNames;
	private String[] recordValues;
	private short[] columnDataType;
	private int recordType;
	private int orientation;
	private boolean firstTimeShow = true;
	private int destination = 0;
	private TabInfo[] tabInfo;

	private float formwidth;
	private float formheight;

	private int FormColor = Color.WHITE;

	FormTextBox[] Vector4TextBox;
	FormFormula[] Vector4Formula;
	FormLocation[] Vector4Location;
	ReportContainer[] Vector4Container;
	GridView[] Vector4Grid;
	SubForm[] Vector4SubForm;

	private int TotalImageColumns = 0;
	DecimalFormat dFormat;

	Cursor cursorForTableData;
	private String sampleQuery;
	
	private int totalTableRows;
	ReportInfo rInfo;

	ArrayList<String> RuntimeIPValues;

	/**
	 * Doubling each single quote keeps the value inside one SQL string literal, so it''s stays one
	 * value (it's becomes it''s). Null becomes the text "null".
	 */
	private static String escapeLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Appends one condition per input parameter to Query. With bAddHeader the " where " is added
	 * and the first condition gets no AND/OR connector. Runtime values are used in order, one per
	 * runtime slot, and BETWEEN can use two. Any exception is logged and the query built so far is
	 * returned.
	 */
	private String insertInputParameters(String Query, boolean bAddHeader) {
		boolean skipJOP = false;
		InputParameterInfo ipInfo;
		int RuntimeIPCounter = 0;
		try {
			if (rInfo.NumOfInputParam > 0) {
				if (bAddHeader == true) {
					Query = Query + " where ";
					skipJOP = true;
				}
				for (int i = 0; i < rInfo.NumOfInputParam; i++) {
					ipInfo = rInfo.InputParameters.elementAt(i);
					if (skipJOP == false) {
						if (ipInfo.JOP == 0)
							Query = Query + " AND ";
						else
							Query = Query + " OR ";
					}
					Query = Query + "[" + ipInfo.FieldName + "] ";
					// ValueType 0 uses the stored value; otherwise the next runtime input value is taken
					switch (ipInfo.Operator) {
					case 1:
						if (ipInfo.Values.get(0).ValueType == 0) {
							Query = Query + " = '" + escapeLiteral(ipInfo.Values.get(0).Value)
									+ "'";
						} else {
							Query = Query + " = '"
									+ escapeLiteral(RuntimeIPValues.get(RuntimeIPCounter))
									+ "'";
							RuntimeIPCounter++;
						}
						break;
					case 2:
						if (ipInfo.Values.get(0).ValueType == 0) {
							Query = Query + " <> '" + escapeLiteral(ipInfo.Values.get(0).Value)
									+ "'";
						} else {
							Query = Query + " <> '"
									+ escapeLiteral(RuntimeIPValues.get(RuntimeIPCounter))
									+ "'";
							RuntimeIPCounter++;
						}
						break;
					case 3:
						if (ipInfo.Values.get(0).ValueType == 0) {
							Query = Query + " < '" + escapeLiteral(ipInfo.Values.get(0).Value)
									+ "'";
						} else {
							Query = Query + " < '"
									+ escapeLiteral(RuntimeIPValues.get(RuntimeIPCounter))
									+ "'";
							RuntimeIPCounter++;
						}
						break;
					case 4:
						if (ipInfo.Values.get(0).ValueType == 0) {
							Query = Query + " > '" + escapeLiteral(ipInfo.Values.get(0).Value)
									+ "'";
						} else {
							Query = Query + " > '"
									+ escapeLiteral(RuntimeIPValues.get(RuntimeIPCounter))
									+ "'";
							RuntimeIPCounter++;
						}
						break;
					case 5:
						if (ipInfo.Values.get(0).ValueType == 0) {
							Query = Query + " <= '" + escapeLiteral(ipInfo.Values.get(0).Value)
									+ "'";
						} else {
							Query = Query + " <= '"
									+ escapeLiteral(RuntimeIPValues.get(RuntimeIPCounter))
									+ "'";
							RuntimeIPCounter++;
						}
						break;
					case 6:
						if (ipInfo.Values.get(0).ValueType == 0) {
							Query = Query + " >= '" + escapeLiteral(ipInfo.Values.get(0).Value)
									+ "'";
						} else {
							Query = Query + " >= '"
									+ escapeLiteral(RuntimeIPValues.get(RuntimeIPCounter))
									+ "'";
							RuntimeIPCounter++;
						}
						break;
					case 7:
						Query = Query + " BETWEEN ";
						if (ipInfo.Values.get(0).ValueType == 0) {
							Query = Query + "'" + escapeLiteral(ipInfo.Values.get(0).Value)
									+ "' AND ";
						} else {
							Query = Query + "'"
									+ escapeLiteral(RuntimeIPValues.get(RuntimeIPCounter))
									+ "' AND ";
							RuntimeIPCounter++;
						}
						// The upper bound is read separately from Values[1], so it can be stored
						// while the lower bound is a runtime value, or the other way round.
						if (ipInfo.Values.get(1).ValueType == 0) {
							Query = Query + "'" + escapeLiteral(ipInfo.Values.get(1).Value)
									+ "' ";
						} else {
							Query = Query + "'"
									+ escapeLiteral(RuntimeIPValues.get(RuntimeIPCounter))
									+ "' ";
							RuntimeIPCounter++;
						}
						break;
					}
					// Only the first condition after the header goes without a connector; every
					// later one gets AND (JOP 0) or OR.
					skipJOP = false;
				}
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("RS.IIP" + e.toString());
		}
		return Query;
	}

	/**
	 * Only "Normal" mode queries data. It leaves a cursor holding at most the one row at
	 * RowNumber, in the same column order as columnNames.
	 */
	public void getRecordInCursor(int RowNumber) {
		int i;
		try {
			if (ReportMode.equals("Normal")) {
				String Query = "select ";
				sampleQuery = "";
				for (i = 0; i < columnNames.length; i++) {
					// image columns are replaced by a placeholder text
					if (columnDataType[i] != -2)
						Query = Query + " [" + columnNames[i] + "],";
					else
						Query = Query + "'<Image>' as [" + columnNames[i]
								+ "],";
				}
				// Drops the trailing comma left by the column loop.
				Query = Query.substring(0, Query.length() - 1);
				Query = Query + " from [" + profileName + "] ";
				if (recordType == 3) {
					Query = insertInputParameters(Query, true);
				} else if (WhereClause.length() > 0)
					Query = Query + " where " + WhereClause;
				try{
				if(Query.contains(" where ")){
				// 7 is the length of " where ", so sampleQuery holds only the condition text, e.g.
				// "x = '1'" from "... where x = '1'".
				sampleQuery = Query.substring(Query.indexOf(" where ")+7);
				}
				}catch (Exception e) {
					
				}
				// The previous cursor is closed before it is replaced, so only one stays open.
				if (cursorForTableData != null) {
					cursorForTableData.close();
					cursorForTableData = null;
				}
				totalTableRows = DBProfileHandler.getRecordCountForFind(Query,
						profileName, false, destination);
				// Clamps to the last row. With zero rows this gives -1.
				if(RowNumber>=totalTableRows){
					RowNumber = totalTableRows - 1;
				}
				if(firstTimeShow){
					logHandler.getInstance().appendLogEntry("<Report><Title:"+rInfo.Title+"><PID"+ProfileID+"><TOT:"+totalTableRows+">");
				}
				cursorForTableData = DBProfileHandler.getCurrentProfileDataByRows(
						profileName, Query, RowNumber, 1, destination);
				cursorForTableData.moveToFirst();
			}
			if(firstTimeShow){
				logHandler.getInstance().appendLogEntry("<RS.Map><RprtNm:"+ReportTitle+"><PrfNm:"+profileName+"><Mode:"+ReportMode+"><Tot:"+totalTableRows+">");
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<RS.GRIC>" + e.toString());
		}
	}
	
	/**
	 * Re-queries the row every call and closes the cursor afterwards. Returns null if anything
	 * fails. Positions in columnDataType match cursor columns because the select lists columnNames
	 * in order.
	 */
	public String[] getRecordData(int RowNumber){
		try {
			getRecordInCursor(RowNumber);
			String temp;
			int colCount,ii;
			dFormat.setMaximumFractionDigits(15);
			colCount = cursorForTableData.getColumnCount();
			String[] recData = new String[cursorForTableData.getColumnCount()];
			cursorForTableData.moveToPosition(0);
			for (ii = 0; ii < colCount; ii++) {
				switch (columnDataType[ii]) {
				case 2:
				case 3:
				case 6:
				case 7:
				case 8:
					// the first four columns are read as stored text
					if(ii<4){
					recData[ii] = cursorForTableData.getString(ii);
					break;
					}
					temp = dFormat.format(cursorForTableData.getDouble(ii));
					recData[ii] = temp;
					break;
				case 9:
				case 10:
				case 11:
				case 15:
				case 93:
					temp = cursorForTableData.getString(ii);
					temp = TimeStamp.getDateTimeByPreference(temp);
					recData[ii] = temp;
					break;
				default:
					recData[ii] = cursorForTableData.getString(ii);
				}
			}
			cursorForTableData.close();
			cursorForTableData = null;
			return recData;
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<RS.GRD>" + e.toString());
		}
		return null;
	}


	/**
	 * Loads report and profile settings. Returns false when the report is not found or any step
	 * throws. ProfileID is static, so the last initialized report sets it for every instance.
	 */
	public boolean Initialize() {
		try {
			rInfo = ReportHandler.getReportInfo(ReportTitle);
			if (rInfo != null) {
				FormID = rInfo.ReportID;
				FormColor = rInfo.Background;
				ProfileID = rInfo.ProfileID;
				formwidth = rInfo.Width;
				formheight = rInfo.Height;
				orientation = rInfo.Orientation;
				int TabCount = rInfo.Tabs.size();
				tabInfo = new TabInfo[TabCount];
				for (int i = 0; i < TabCount; i++) {
					tabInfo[i] = rInfo.Tabs.elementAt(i);
				}
				FormStartupInfo startInfo = (DatabaseHandler.getInstance())
						.getSubFormStartUpInfo(ProfileID, false);
				destination = startInfo.destination;
				profileName = startInfo.ProfileName;
				columnNames = startInfo.ColumnNames;
				columnDataType = startInfo.columnType;
				logHandler.getInstance().appendLogEntry("<RS.Init><RprtID:"+rInfo.ReportID+"><RprtNm:"+ReportTitle+"><PrfID:"+ProfileID+">");
				ColumnNamesVector = new Vector<String>();
				for (int i = 0; i < columnNames.length; i++) {
					ColumnNamesVector.add(columnNames[i]);
					if (columnDataType[i] == -2)
						TotalImageColumns++;
				}
				// the first four columns keep their place, the rest follow in descending order
				String[] TempColumnNames = new String[columnNames.length - 4];
				System.arraycopy(columnNames, 4, TempColumnNames, 0,
						TempColumnNames.length);
				Arrays.sort(TempColumnNames);
				FormulaColumnNames = new String[columnNames.length];
				System.arraycopy(columnNames, 0, FormulaColumnNames, 0,
						4);
				// Arrays.sort gives ascending order, so copying from the end yields descending
				// order.
				for (int i = 0, j = TempColumnNames.length - 1; i < TempColumnNames.length; i++, j--) {
					FormulaColumnNames[i + 4] = TempColumnNames[j];
				}
				return true;
			} else {
				logHandler.getInstance().appendLogEntry("<RS.INIT Unable to initialize report><" + ReportTitle+">");
				return false;
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<RS.Init>" + e.toString());
		}
		return false;
	}

	/**
	 * Queues one "addControl" message per control of every tab, then a single "finish" message
	 * after all of them. An exception stops only the rest of that tab; the letters in logStr show
	 * how far it got.
	 */
	public void parseNewTabInfo() {
		Message msg;
		Bundle bd;
		String logStr = "";
		for(int TabID = 0;TabID<tabInfo.length;TabID++){
			logStr+="a";
		try {
			logStr+="b";
			for (int i = 0; i < tabInfo[TabID].noOfControls; i++) {
				bd = new Bundle();
				bd.putString("msg", "addControl");
				bd.putInt("Index", i);
				bd.putInt("TabID", TabID);
				msg = new Message();
				msg.setData(bd);
				StartupHandler.sendMessage(msg);
			}
			logStr+="z";
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry("<RS.ParseTI><"+logStr+">"+ e.toString());
			}
		}
		bd = new Bundle();
		bd.putString("msg", "finish");
		msg = new Message();
		msg.setData(bd);
		StartupHandler.sendMessage(msg);

		
	}

	

	/**
	 * Returns the text of the first formula control bound to DataColumn, or "" if none matches.
	 */
	public String getColumnDataForFormula(String DataColumn) {
		String recordValues = "";
		try {
			if (Vector4Formula != null) {
				for (int i = 0; i < Vector4Formula.length; i++) {
					if (Vector4Formula[i].getDataColumn().equals(DataColumn)) {
						recordValues = Vector4Formula[i].getText().toString();
						break;
					}
				}
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<RS.GCD>" + e.toString());
		}
		return recordValues;
	}

	/**
	 * A formula control bound to DataColumn takes precedence over the record values. An empty
	 * required field shows a message but its empty text is still returned. Returns "" when nothing
	 * matches.
	 */
	public String getColumnData(String DataColumn) {
		String recordValues = "";
		try {
			if (Vector4Formula != null) {
				for (int i = 0; i < Vector4Formula.length; i++) {
					if (Vector4Formula[i].getDataColumn().equals(DataColumn)) {
						recordValues = Vector4Formula[i].getText().toString();
						if (recordValues.length() == 0
								&& Vector4Formula[i].Info.AllowNull == false)
							showMessage(Vector4Formula[i].Info.ControlID
									+ " field should not be empty. Please enter the data for it.");
						return recordValues;
					}
				}
			}
			for (int k = 0; k < columnNames.length; k++) {
				if (columnNames[k].equals(DataColumn)) {
					recordValues = this.recordValues[k];
					break;
				}
			}

		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<RS.GCD>" + e.toString());
		}
		return recordValues;
	}

	public void cleanUp() {
		try {

			if (Vector4TextBox != null) {
				for (int i = 0; i < Vector4TextBox.length; i++) {
					Vector4TextBox[i].cleanUp();
					Vector4TextBox[i] = null;
				}
				Vector4TextBox = null;
			}

			if (Vector4Formula != null) {
				for (int i = 0; i < Vector4Formula.length; i++) {
					Vector4Formula[i].cleanUp();
					Vector4Formula[i] = null;
				}
				Vector4Formula = null;
			}

			if (Vector4Location != null) {
				for (int i = 0; i < Vector4Location.length; i++) {
					Vector4Location[i].cleanUp();
					Vector4Location[i] = null;
				}
				Vector4Location = null;
			}
			if (Vector4Container != null) {
				for (int i = 0; i < Vector4Container.length; i++) {
					Vector4Container[i].cleanUp();
					Vector4Container[i] = null;
				}
				Vector4Container = null;
			}

			if (Vector4Grid != null) {
				for (int i = 0; i < Vector4Grid.length; i++) {
					// grid layout is saved before the grid is released
					String gridinfo = Vector4Grid[i].getGridInfoString();
					DBProfileHandler.storeFormGridInfo(
							ReportTitle + "#" + i, Vector4Grid[i].Info.FormID,
							gridinfo);
					Vector4Grid[i].cleanUP();
					Vector4Grid[i] = null;
				}
				Vector4Grid = null;
			}
			if (Vector4SubForm != null) {
				for (int i = 0; i < Vector4SubForm.length; i++) {
					Vector4SubForm[i].cleanUp();
					Vector4SubForm[i] = null;
				}
				Vector4SubForm = null;
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<RS.EAC>" + e.toString());
		}
	}

	@Override
	public void onDestroy() {
		// Errors here are ignored so super.onDestroy always runs.
		try {
			
			EditDialog.getInstance().clear();
			EditDialog.empty();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	public void inform(String str) {
		(new AlertDialog.Builder(this))
				.setTitle(CellicaDatabase.app_name)
				.setIcon(R.drawable.wdbvpo)
				.setMessage(str)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
}
