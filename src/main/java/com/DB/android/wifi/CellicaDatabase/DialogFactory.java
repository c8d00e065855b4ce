package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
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

	public static final int DLG_COLUMN_WIDTH = 1;
	public static final int DLG_LIST = 2;

	private OnClickListener onClickListener;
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
		final String[] columns = names == null ? new String[0] : names;

		final ListboxColumnPropertyInfo property = SyncSettings.getInstance().getListBoxColumnProperty();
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

			LinearLayout row = new LinearLayout(getActivity());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);

			final SeekBar bar = new SeekBar(getActivity());
			bar.setMax(100);
			bar.setProgress(current[i]);
			final EditText input = new EditText(getActivity());
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setSingleLine();
			input.setText(String.valueOf(current[i]));
			inputs[i] = input;

			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser)
						input.setText(String.valueOf(progress));
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});

			row.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			row.addView(input, new LinearLayout.LayoutParams(CSSUtilities.dpToPx(64), ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.addView(row);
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
							w = 100 / Math.max(1, columns.length);
						}
						// A column keeps at least 1% so it never vanishes.
						widths[i] = Math.max(1, Math.min(100, w));
					}
					property.setColumnWidth(formId, controlId, widths);
					SyncSettings.getInstance().setListBoxColumnProperty(property);
					if (onClickListener != null)
						onClickListener.onPoisitiveClick(DLG_COLUMN_WIDTH);
				} catch (Exception e) {
					logHandler.getInstance().appendLogEntry("<DF.CW>" + e.toString());
				}
				dialog.dismiss();
			}
		});
		builder.setNeutralButton("Reset", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				property.setColumnWidth(formId, controlId, null);
				SyncSettings.getInstance().setListBoxColumnProperty(property);
				if (onClickListener != null)
					onClickListener.onPoisitiveClick(DLG_COLUMN_WIDTH);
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
