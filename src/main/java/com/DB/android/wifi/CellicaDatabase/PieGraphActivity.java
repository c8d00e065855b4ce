/*
 * Shows a chart built by ChartLayout from the profile, column names and where clause passed in the
 * launching intent's extras, and offers menu actions over it. onCreateOptionsMenu adds items whose
 * ids onOptionsItemSelected switches on: record details or a search list depending on the chart's
 * selected index, a top-nine list, and two actions that render the chart's drawing cache to a PNG
 * on external storage. One of those shares the image through a send chooser; the other saves it
 * under a user-chosen name and adds it to the media store. Screen orientation is locked on
 * creation and again on every configuration change the activity receives.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PieGraphActivity extends CSSActionBarActivity {

	/**
	 * Assigned only in onCreate; every menu action and snapshot reads it, so if setup throws
	 * before the assignment it stays null.
	 */
	ChartLayout mainLayout;
	String profile;
	boolean isFirst=true;

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the lock after each configuration change the activity handles itself, so the
		// chart is not rebuilt in a new orientation.
		mLockScreenRotation();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			Bundle getBDL = new Bundle();
			// The empty Bundle is replaced at once by the intent extras; without extras this is
			// null and the first getString throws, which the catch below only logs.
			getBDL = getIntent().getExtras();
			profile = getBDL.getString("profile");
			String xColName = getBDL.getString("strColumnName");
			String yColName = getBDL.getString("numColumnName");
			String WhereClause = getBDL.getString("WhereClause");
			setTitle("X : " + xColName + "  Y : " + yColName);

			// The orientation is locked before the chart layout is built.
			mLockScreenRotation();
			mainLayout = new ChartLayout(this, profile, xColName, yColName,
					WhereClause);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			setContentView(mainLayout);
		} catch (Exception e) {
			// Any failure during setup is only logged with the "<PGA:CD>" tag, and no content view
			// is set.
			logHandler.getInstance().appendLogEntry(
					"<PGA:CD>" + e.toString());
		}
	}

	/**
	 * Acts only when the current orientation is landscape. Displays at most 800 pixels wide get
	 * NOSENSOR. Wider ones first request reverse landscape and then NOSENSOR, and the last request
	 * is the one left in place.
	 */
	private void mLockScreenRotation() {
		// Stop the screen orientation changing during an event
		switch (this.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			if (getWindowManager().getDefaultDisplay().getWidth() <= 800) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			}
			break;
		}
	}
	public void setOrientaion(){
		// Forces portrait only on displays wider than 800 pixels; narrower ones keep whatever
		// orientation was requested before.
		if(getWindowManager().getDefaultDisplay().getWidth() > 800){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	/**
	 * Writes the chart to the fixed name tempImage.png at the external storage root, overwriting
	 * the previous copy each time. It then offers that file to any app that accepts image/png. Any
	 * failure is logged and shown as a toast.
	 */
	private void sendEmail() {
		try {
			File root = Environment.getExternalStorageDirectory();

			File imagefile = new File(root, "tempImage.png");
			FileOutputStream out = new FileOutputStream(imagefile);
			try {
				// The drawing cache must be enabled before getDrawingCache for the layout to
				// produce a bitmap of what it currently shows. The quality value 100 has no effect
				// because PNG is lossless.
				mainLayout.setDrawingCacheEnabled(true);
				Bitmap bitmap = mainLayout.getDrawingCache();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				// Closed in finally so the file handle is released even if compress throws.
				out.close();
			}

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("image/png");

			// Points at the same file that was just written above.
			Uri uri = Uri.fromFile(new File(root, "tempImage.png"));
			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(emailIntent, "Send mail...."));
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry(
					"<PGA.SE>" + e.toString());
			showMessage("Sorry! Unable to send the image.");
		}

	}

	/**
	 * Only shows the name dialog; the file is written in the Ok handler, after this method has
	 * returned.
	 */
	public void saveToSDCard() throws IOException {
		final EditText txtInput = new EditText(this);
		LinearLayout layout1 = new LinearLayout(this);
		txtInput.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		txtInput.setHint("Enter the file name");
		layout1.addView(txtInput);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Save Snapshot");
		builder.setIcon(R.drawable.wdbvpo);
		builder.setView(layout1);
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {
						try {
							File root = Environment
									.getExternalStorageDirectory();

							// The typed name is used as given: "sales" becomes sales.png at the
							// storage root, an existing file of that name is overwritten, and an
							// empty entry yields ".png".
							File imagefile = new File(root,txtInput.getText().toString() +".png");
							FileOutputStream out = new FileOutputStream(imagefile);
							try {
							
							mainLayout
									.setDrawingCacheEnabled(true);
							
							Bitmap bitmap = mainLayout
									.getDrawingCache();
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.flush();
							} finally {
								out.close();
							}
							// Copies the saved file into the media store, using the file name as
							// both title and description. A failure here or while writing shows
							// only the generic failure toast.
							MediaStore.Images.Media.insertImage(getContentResolver(), imagefile.getAbsolutePath(), imagefile.getName(), imagefile.getName());
							showMessage("File Saved Successfully");
						} catch (Exception e) {
							showMessage("Problem in saved file");
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showDetailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Detail ..");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage("Profile : " + profile);
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void recordDetailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The profile name is the dialog's title, and the dialog has no message body.
		builder.setTitle(profile);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The case values are the item ids given in onCreateOptionsMenu: 1 Detail, 2 Top 9, 12
		// Email, 13 SnapShot.
		switch (item.getItemId()) {
		case 1:
			// An mIndex above 8 opens the search list with the chart's own query parameters. An
			// index from 0 to 8 opens that record, so mIndex 3 sends rIndex = recordIdx[3]. A
			// negative index does nothing.
			if(mainLayout.mIndex>8){
			Intent intent = new Intent(this, SearchListActivity.class);
			Bundle b1=new Bundle();
			b1.putString("profile", mainLayout.profileName);
			b1.putString("strColumnName", mainLayout.strColumnName);
			b1.putString("numColumnName", mainLayout.numColumnName);
			b1.putString("WhereClause", mainLayout.WhereClause);
			intent.putExtras(b1);
			startActivity(intent);
			} else if(mainLayout.mIndex>=0){
				Intent intent = new Intent(this, RecordDetails.class);
				Bundle bdl=new Bundle();
				bdl.putInt("rIndex", mainLayout.recordIdx[mainLayout.mIndex]);
				bdl.putString("profile", mainLayout.profileName);
				intent.putExtras(bdl);
	            startActivity(intent);
			}
			break;

		case 12:
			sendEmail();
			break;

		case 13:
			try {

				saveToSDCard();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			// Hands the chart's names and the percentages from its base to the top-list dialog.
			ShowTopListData ds=new ShowTopListData(this, mainLayout.strName,mainLayout.base.percent);
			ds.show();
		break;
		case 3:
			recordDetailDialog();
			
			break;	

		}
		// Returns true for every id, including ones with no case, so each selection counts as
		// handled.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Arguments are group, item id, order and title; each id must match a case in
		// onOptionsItemSelected.
		MenuItem menuItem = menu.add(1, 1, 1, "Detail");
		// Setting a custom icon
		menuItem.setIcon(android.R.drawable.ic_menu_info_details);
		
		menuItem = menu.add(1, 2, 2, "Top 9");
		menuItem.setIcon(android.R.drawable.ic_menu_view);

		// The submenu id 11 has no case of its own; choosing it only opens the submenu holding ids
		// 12 and 13.
		SubMenu more = menu.addSubMenu(1, 11, 3, "More");
		more.setIcon(android.R.drawable.ic_menu_more);

		more.add(3, 12, 1, "Email");

		more.add(3, 13, 2, "SnapShot");

		return super.onCreateOptionsMenu(menu);
	}
}
