/*
 * Lists the form templates from DBProfileHandler.getFormNames in a ListView, one row each with
 * title, profile and page count. A tap passes the row's title to homeScreen.showFormDetails. A
 * long-press opens a dialog with one Delete item, which calls deleteTemplate. The adapter and both
 * listeners read the shared formNames array by list position. deleteTemplate therefore reloads the
 * array and then calls notifyDataSetChanged, so the rows and the indexes stay in step.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.FormHandler;

/**
 * Target of the Template Manager entries of homeScreen's menu and drawer (no extras): lists the
 * templates, the form definitions the desktop sends, with their profile and number of pages. A tap
 * shows a template's details; a long-press offers Delete, which removes the form definition as the
 * sync's form-delete message does. Back returns to homeScreen.
 */
public class TemplateManagerScreen extends HomeReturningActivity {

	/**
	 * Rows of title, profile and page count at indexes 0, 1 and 2; list positions index it
	 * directly.
	 */
	String[][] formNames;
	ListView TemplateList;
	TemplateListAdapter TemplateAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Template Manager");

		// Loaded before the adapter is attached, so getCount sees the templates at the first
		// layout.
		formNames = DBProfileHandler.getFormNames();
		TemplateList = new ListView(this);
		TemplateAdapter = new TemplateListAdapter(this);
		TemplateList.setAdapter(TemplateAdapter);
		TemplateList.setDivider(new ColorDrawable(0xFFe1e1e1));
		TemplateList.setDividerHeight(1);
		TemplateList.setSelector(new ColorDrawable(0x44E1E1E1));
		TemplateList.setBackgroundColor(0xFFe1e1e1);
		TemplateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				homeScreen.showFormDetails(TemplateManagerScreen.this, formNames[position][0]);
			}
		});
		TemplateList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Captured as final so the dialog's listener, run later, deletes the title that
				// was pressed even if formNames changes meanwhile.
				final String FormTitle = formNames[position][0];
				new AlertDialog.Builder(TemplateManagerScreen.this).setTitle(FormTitle).setIcon(R.drawable.form)
						.setItems(new String[] { "Delete" }, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteTemplate(FormTitle);
							}
						}).show();
				// Returning true consumes the long-press, so the item-click listener does not also
				// open the details.
				return true;
			}
		});
		setContentView(TemplateList);
	}

	/** Removes the form definition and tells the home lists (SYNC_START, Action 22). */
	public void deleteTemplate(String FormTitle) {
		// The ID is looked up by title, then deleted and broadcast; the reload comes after the
		// delete so the removed row disappears. If any step throws, the exception is logged under
		// "<TMS.DT>" and the remaining steps, including the refresh, are skipped.
		try {
			int FormID = FormHandler.getFormID(FormTitle);
			FormHandler.deleteForm(FormID);
			CSSUtilities.broadcastFormDelete(FormID);
			formNames = DBProfileHandler.getFormNames();
			TemplateAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<TMS.DT>" + e.toString());
		}
	}

	/** One row per template: title, profile, number of pages. */
	private class TemplateListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public TemplateListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// A null array shows an empty list instead of throwing.
			return formNames == null ? 0 : formNames.length;
		}

		public Object getItem(int position) {
			// The item is just its position; rows read formNames directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused; only a missing one is inflated.
			if (v == null)
				v = mInflater.inflate(R.layout.row, null);
			TextView tt = (TextView) v.findViewById(R.id.toptext);
			TextView mt = (TextView) v.findViewById(R.id.middletext);
			TextView bt = (TextView) v.findViewById(R.id.bottomtext);
			// Every row is restyled, since a recycled view may come from any position.
			tt.setTypeface(CellicaDatabase.getTypeFace(6));
			mt.setTypeface(CellicaDatabase.getTypeFace(6));
			bt.setTypeface(CellicaDatabase.getTypeFace(6));
			v.setBackgroundColor(Color.WHITE);
			((ImageView) v.findViewById(R.id.icon)).setImageResource(R.drawable.form);
			tt.setText(formNames[position][0]);
			mt.setText("Profile : " + formNames[position][1]);
			bt.setText("Page(s) : " + formNames[position][2]);
			return v;
		}
	}
}
