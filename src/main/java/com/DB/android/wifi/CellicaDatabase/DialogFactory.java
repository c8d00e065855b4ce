/*
 * Builds the dialog chosen by the "dialogId" argument: id 1 gives the column-width editor, and any
 * other id gives the single-choice list. The list and the listener are plain fields set after
 * newInstance, not arguments. setList must come before the dialog is created, since the items are
 * read then. The listener is read only when a button or item is tapped, and a null listener just
 * skips the report.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.ListboxColumnPropertyInfo;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

/**
 * Dialogs shown as support fragments.
 * <ul>
 * <li>Dialog 1 edits the list-box column widths (percent) of the control named in its Bundle
 * (FormId, ControlId, column_names); OK stores them and reports onPoisitiveClick(1).</li>
 * <li>Dialog 2 is a single-choice list set with setList; a tap reports the position through
 * onPoisitiveClick and closes the dialog; Cancel reports onNegativeClick(-1).</li>
 * </ul>
 */
public class DialogFactory extends DialogFragment {

	public interface OnClickListener {
		void onPoisitiveClick(int i);

		void onNegativeClick(int i);
	}

	private static final int DLG_COLUMN_WIDTH = 1;

	private OnClickListener onClickListener;
	/**
	 * Starts empty so the builder never gets a null item array.
	 */
	private String[] list = new String[0];

	public static DialogFactory newInstance(int id) {
		Bundle bdl = new Bundle();
		bdl.putInt("dialogId", id);
		return newInstance(bdl);
	}

	public static DialogFactory newInstance(Bundle bdl) {
		DialogFactory fragment = new DialogFactory();
		fragment.setArguments(bdl);
		return fragment;
	}

	public void setList(String[] items) {
		list = items == null ? new String[0] : items;
	}

	public void setOnClickListener(OnClickListener listener) {
		onClickListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// With no arguments the id reads as 0, which opens the list dialog.
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		switch (args.getInt("dialogId")) {
		case DLG_COLUMN_WIDTH:
			return createColumnWidthDialog(args);
		default:
			return createListDialog();
		}
	}

	private Dialog createListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(CellicaDatabase.app_name);
		builder.setItems(list, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before the listener hears of the tap.
				dialog.dismiss();
				if (onClickListener != null)
					onClickListener.onPoisitiveClick(which);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (onClickListener != null)
					onClickListener.onNegativeClick(-1);
			}
		});
		return builder.create();
	}

	private Dialog createColumnWidthDialog(Bundle args) {
		final int formId = args.getInt("FormId");
		final String controlId = args.getString("ControlId");
		String[] names = args.getStringArray("column_names");
		// A missing name array gives no inputs, and OK then stores an empty width array.
		final String[] columns = names == null ? new String[0] : names;

		final ListboxColumnPropertyInfo property = SyncSettings.getInstance().getListBoxColumnProperty();
		// current[i] is read for each column, so this must return at least columns.length widths.
		int[] current = property.getColumnWidth(formId, controlId, columns.length);
		final EditText[] inputs = new EditText[columns.length];

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = CSSUtilities.dpToPx(10);
		layout.setPadding(pad, pad, pad, pad);

		for (int i = 0; i < columns.length; i++) {
			TextView label = new TextView(getActivity());
			label.setText(columns[i] + " (%)");
			layout.addView(label);

			EditText input = new EditText(getActivity());
			// A number keyboard, so only digits can be typed.
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setSingleLine();
			input.setText(String.valueOf(current[i]));
			inputs[i] = input;
			layout.addView(input);
		}

		ScrollView sv = new ScrollView(getActivity());
		sv.addView(layout);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Column Width");
		builder.setView(sv);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					int[] widths = new int[columns.length];
					for (int i = 0; i < columns.length; i++) {
						int w;
						try {
							w = Integer.parseInt(inputs[i].getText().toString().trim());
						} catch (NumberFormatException e) {
							// Empty or unparsable text, including a number too big for an int,
							// takes an even share; with 3 columns that is 33.
							w = 100 / Math.max(1, columns.length);
						}
						// A column keeps at least 1% so it never vanishes.
						widths[i] = Math.max(1, Math.min(100, w));
					}
					// Each width is clamped on its own, so 150 becomes 100 and 0 becomes 1, and
					// the widths need not add up to 100.
					property.setColumnWidth(formId, controlId, widths);
					SyncSettings.getInstance().setListBoxColumnProperty(property);
					if (onClickListener != null)
						onClickListener.onPoisitiveClick(DLG_COLUMN_WIDTH);
				} catch (Exception e) {
					// A failed store is logged and the listener is not told; the dialog still
					// closes.
					logHandler.getInstance().appendLogEntry("<DF.CW>" + e.toString());
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (onClickListener != null)
					onClickListener.onNegativeClick(DLG_COLUMN_WIDTH);
				dialog.dismiss();
			}
		});
		return builder.create();
	}
}
