/*
 * Marks every row in a profile's table for resending, in the background, with a progress dialog
 * during the work and an alert afterwards. execute takes a form title, which doInBackground passes
 * to resetRecordStatus. That method turns the title into a profile name and reads wdbvpSource and
 * wdbvpRecID from each row. For each row it calls updateRecordStatus with status -5 and a fixed
 * message, then DBProfileHandler.updateResendRecordEntry. mProgressDialog is shared state:
 * onPreExecute creates it and onPostExecute dismisses it.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;

import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;

public class TaskUpdateAllRecordStatus extends AsyncTask<String, Integer, Boolean> {
	/**
	 * Null if construction failed in onPreExecute; the dismiss call then throws and is caught by
	 * the log handler.
	 */
	ProgressDialog mProgressDialog;
	Context ctx;

	public TaskUpdateAllRecordStatus(Context context) {
		ctx = context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Needs at least one argument, the form title; any further arguments are ignored.
		return resetRecordStatus(params[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		try {
			mProgressDialog.dismiss();
			// The message depends on whether resetRecordStatus completed without an error.
			showMessage(Boolean.TRUE.equals(result) ? "Records status changed successfully. Please sync again on device."
					: "Records status could not be changed. Please try again.");
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<TRRS.onPost>" + e.toString());
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			mProgressDialog = new ProgressDialog(ctx);
			mProgressDialog.setMessage("Reseting Record Status..");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<TRRS.onPre>" + e.toString());
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	public static boolean updateRecordStatus(String ProfileName, int destination, int recordSource, int recordID,
			int status, String recordInfo) {
		boolean isUpdated = false;
		try {
			// Each single quote is doubled so the SQL literal stays intact, e.g. O'Brien becomes
			// O''Brien; a null recordInfo throws and is logged.
			if (recordInfo.contains("'")) {
				recordInfo = recordInfo.replaceAll("'", "''");
			}
			// Returns execSQL's result; any exception leaves it false.
			isUpdated = DatabaseHandler.getInstance().execSQL(
					"UPDATE [" + ProfileName + "] SET recordStatus = " + status + ", recordInfo = '" + recordInfo
							+ "' where wdbvpSource = " + recordSource + " AND wdbvpRecID = " + recordID, destination);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry(
					"<TRRS.URS><" + ProfileName + "," + recordSource + "," + recordID + "," + status + "," + recordInfo
							+ ">" + e.toString());
		}
		return isUpdated;
	}

	public void showMessage(String msg) {
		new AlertDialog.Builder(ctx).setTitle(CellicaDatabase.app_name).setIcon(R.drawable.wdbvpo).setMessage(msg)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	public String appendBracket(String name) {
		String placeHolder = "";
		try {
			// Wraps the name in square brackets, e.g. Orders gives [Orders]; null gives an empty
			// string.
			placeHolder = name == null ? "" : "[" + name + "]";
		} catch (Exception e) {
			placeHolder = "";
		}
		return placeHolder;
	}

	public boolean resetRecordStatus(String formTitle) {
		Cursor resultSet = null;
		try {
			String profileName = DBProfileHandler.getProfileName(formTitle);
			String query = "Select wdbvpSource, wdbvpRecID From " + appendBracket(profileName);
			resultSet = DatabaseHandler.getInstance().rawQuery(query, 0);
			// When there are no rows, nothing is updated and the method still returns true.
			if (resultSet != null && resultSet.getCount() > 0) {
				resultSet.moveToFirst();
				while (!resultSet.isAfterLast()) {
					// Its return value is ignored, so the loop moves on even when a row is not
					// updated.
					updateRecordStatus(
							profileName,
							0,
							resultSet.getInt(0),
							resultSet.getInt(1),
							-5,
							"New record has been updated on device side but not send to Desktop database, Please sync again to resend the record.");
					// Uses the current row's source and record ID, read again from the cursor.
					DBProfileHandler.updateResendRecordEntry(profileName, resultSet.getInt(0), resultSet.getInt(1));
					resultSet.moveToNext();
				}
				resultSet.close();
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<TRRS.RRS>" + e.toString());
			return false;
		} finally {
			// Closes the cursor only when an exception kept the try block from closing it.
			if (resultSet != null && !resultSet.isClosed()) {
				resultSet.close();
			}
		}
		// True unless the lookup or an update throws.
		return true;
	}

}
