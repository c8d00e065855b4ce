/*
 * Shows a form field as a scrollable list in one of two ways: a value list with checkboxes, or
 * rows from another lookup profile under column headers. setText(Mode, data) builds a cursor for
 * the current source type, either an in-memory MatrixCursor or a database query, and hands it to
 * updateAdapter, which binds it to ListCursorAdapter. Value-list selection lives in checkedId,
 * colorId and strAllData, lookup selection lives in _anotherLookupId, and getText joins either
 * back into one delimited string. setListeners must run before macros or lookup mapping can fire,
 * and Mode 1 (navigation) hides the search box and disables selection.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.ComboRuntimeInfo;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.ListBoxInfo;
import com.DB.android.wifi.CellicaLibrary.ListboxColumnPropertyInfo;
import com.DB.android.wifi.CellicaLibrary.RowInfo;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

@SuppressWarnings("deprecation")
class FormListBox extends HorizontalScrollView {

	Context ctx;
	ListBoxInfo Info;
	Vector<String> Items;
	/**
	 * Mode 1 is navigation, where clicks, search filtering and selection are all skipped; any
	 * other value allows editing.
	 */
	protected byte Mode;
	int temp = 0;

	private static final int MAX_VIEW_COLUMN_LIMIT = 10;

	private LinearLayout listLayout;
	private int fontSize;

	/**
	 * Row _ids whose checkbox is ticked; bindView and newView read it to restore the check state
	 * of recycled rows.
	 */
	private Vector<Integer> checkedId;
	/**
	 * Row _ids whose text is not one of Items; these rows are drawn in red instead of tempColor.
	 */
	private Vector<Integer> colorId;
	/**
	 * Selected values keyed by row _id, kept in insertion order so getText returns them in the
	 * order they were added.
	 */
	private LinkedHashMap<Integer, String> strAllData;

	/**
	 * Unfiltered copy of the last value-list cursor, which the search FilterQueryProvider scans on
	 * every keystroke.
	 */
	private MatrixCursor backup_MatrixCursor;
	private MacroEventListener macroEventListener;
	/** Listener for lookup mapping search event */
	protected SearchTextListener lookupMappingListener;
	/** Listener for combo/listbox action */
	protected ComboBoxActionListener comboListener;
	/** Listener for cursor action of combo/listbox */
	private GlobalActionListener globalActionListener;

	private EditText txtSearch;
	private ListView listView;
	/** Font face type */
	private int fontFace;
	/** List text color */
	private int tempColor;
	/** To check whether adapter needs to be initialized or not */
	private boolean occurFirstTime = true;

	private ListCursorAdapter lCAdapter;
	/**
	 * Records matched for the current lookup value; a non-empty vector means a record is already
	 * selected, so touches on the list are consumed.
	 */
	protected Vector<RowInfo> _anotherLookupId;

	private String lookupProfile;
	private int lookupDestination;
	/**
	 * Values of Info.SourceType: 2 loads rows from another lookup profile, 1 uses the fixed Items
	 * list.
	 */
	private static final int ANOTHER_LOOKUP = 2;
	private static final int VALUE_LIST = 1;

	/**
	 * Width given to the constructor; getColumnWidth converts stored percentages into pixels
	 * against it.
	 */
	private int maxWidth;
	/**
	 * Per-column width percentages for this form and control, read once here; later edits only
	 * take effect when the form is rebuilt.
	 */
	int[] columnWidth;

	@SuppressLint("UseSparseArrays")
	public FormListBox(Context ctx,
			GlobalActionListener globalActionListener, ListBoxInfo info,
			int tabID, int w, int h) {
		super(ctx);

		// Any exception while building the view is logged and leaves the control partly
		// constructed.
		try {

			this.ctx = ctx;
			this.globalActionListener = globalActionListener;
			Info = info;
			tempColor = Info.TextColor;
			fontFace = Info.FontFaceType;
			fontSize = Info.FontSize;

			Items = this.Info.Items;
			maxWidth = w;

			if (!Info.isVisible) {
				setVisibility(View.INVISIBLE);
			}

			setLayoutParams(new FrameLayout.LayoutParams(w, h));
			setPadding(1, 1, 1, 1);
			setBackgroundColor(Color.GRAY);
			setFillViewport(true);
			setEnabled(!Info.isDisabled);
			// This call comes after the INVISIBLE case above and overrides it, so a hidden list
			// ends up GONE and takes no layout space.
			setVisibility(this.Info.isVisible ? View.VISIBLE : View.GONE);

			listLayout = new LinearLayout(ctx);
			listLayout.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			listLayout.setOrientation(LinearLayout.VERTICAL);

			ListboxColumnPropertyInfo columnInfo = SyncSettings.getInstance()
					.getListBoxColumnProperty();
			// Falls back to one column when no view columns are configured, so the width lookup
			// still returns an array.
			int nColumn = 1;

			if (Info.ViewColumn != null) {
				nColumn = Info.ViewColumn.size();
			}

			// The control key includes the subform prefix when there is one, so the same control
			// in different subforms keeps separate widths.
			columnWidth = columnInfo.getColumnWidth(FormScreen.FormID,
					getControlIdForColumnProperty(), nColumn);

			// Only lookup lists get the header row; value lists start directly with the search
			// box.
			if (info.SourceType == ANOTHER_LOOKUP) {

				_anotherLookupId = new Vector<RowInfo>();

				// Creating list headers
				int[] listHeaderId = { R.id.formlist_header_col1,
						R.id.formlist_header_col2, R.id.formlist_header_col3,
						R.id.formlist_header_col4, R.id.formlist_header_col5,
						R.id.formlist_header_col6, R.id.formlist_header_col7,
						R.id.formlist_header_col8, R.id.formlist_header_col9,
						R.id.formlist_header_col10 };
				
				LayoutInflater inflater = LayoutInflater.from(ctx);

				// With a non-null root, inflate attaches the header layout to myRoot and returns
				// myRoot, so itemView is that wrapper and findViewById searches the inflated
				// headers.
				LinearLayout myRoot = new LinearLayout(ctx);
				View itemView = inflater.inflate(R.layout.header_layout,
						myRoot);

				// The profile name and destination are kept for the queries setText builds and for
				// the detail dialog.
				lookupProfile = DBProfileHandler.getProfileName(Info.LookupProfileID);
				lookupDestination = DBProfileHandler.getProfileDest(Info.LookupProfileID);
				int i = 0;
				
				// putting columns header
				if (Info.ViewColumn.size() != 1) {
					// Each header gets its own percent-based width; i counts the header slots
					// used, so the loop below knows where the unused ones start.
					int index = 0;
					for (String viewColumn : Info.ViewColumn) 
					{

						TextView txtHeader = (TextView) itemView
								.findViewById(listHeaderId[i++]);
						txtHeader.setLayoutParams(new LinearLayout.LayoutParams(
								getColumnWidth(index),
								CSSUtilities.dpToPx(25)));

						txtHeader.setWidth(getColumnWidth(index++));

						txtHeader.setText(viewColumn);
						// Stops at ten headers because listHeaderId has only ten slots; extra view
						// columns get no header.
						if (i >= MAX_VIEW_COLUMN_LIMIT) {
							break;
						}
					}
				} else {
					// A single column gets one centered header spanning the full control width
					// instead of a percentage width.
					TextView txtHeader = (TextView) itemView
							.findViewById(listHeaderId[i]);
					txtHeader.setLayoutParams(new LinearLayout.LayoutParams(
							w, CSSUtilities.dpToPx(25)));
					txtHeader.setText(Info.ViewColumn.elementAt(0));
					txtHeader.setGravity(Gravity.CENTER_HORIZONTAL);
					i++;
				}

				// hiding column header which are not used
				for (int j = i; j < MAX_VIEW_COLUMN_LIMIT; j++) { 
					TextView txtHeader = (TextView) itemView.findViewById(listHeaderId[j]);
					txtHeader.setVisibility(View.GONE); 
				} 
				listLayout.addView(itemView); 

			}

			// Creation of Search Box
			txtSearch = new EditText(ctx);
			txtSearch.setSingleLine();
			txtSearch.setBackgroundColor(-1);
			txtSearch.setVisibility(View.GONE);
			// The tag records whether the search box is currently shown; setMode and setText(Mode,
			// data) read it to decide whether to hide and clear it.
			txtSearch.setTag(false);
			txtSearch.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(
							android.R.drawable.ic_menu_search), null);
			txtSearch.setTextColor(Color.BLACK);
			LinearLayout.LayoutParams lm = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, CSSUtilities.dpToPx(45));

			lm.setMargins(-3, -1, -3, -5);
			// Add Listener to catch the input from the text box
			txtSearch.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				// Typing filters the adapter through the FilterQueryProvider set in updateAdapter;
				// in navigation mode the filter is skipped, so clearing the box there leaves the
				// rows unchanged.
				public void afterTextChanged(Editable arg0) {

					// Mode 1: navigation
					if (Mode != 1) {
						lCAdapter.getFilter().filter(arg0);
					}
				}
			});

			listLayout.addView(txtSearch, lm);

			// Creating a horizontal line which separating search box and list
			// view.
			View v = new View(ctx);
			v.setBackgroundColor(Color.GRAY);

			// Creating list view
			listView = new ListView(ctx);
			listView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT ,1));
			listView.setHorizontalScrollBarEnabled(true);

			listView.setVerticalScrollBarEnabled(true);

			listView.setDivider(null);
			listView.setDividerHeight(1);
			listView.setBackgroundColor(Color.GRAY);

			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setLongClickable(true);
			listView.setDrawSelectorOnTop(true);

			// Semi-transparent grey gradient for the selector, darker at top and bottom (alpha
			// 150) than in the middle (alpha 40).
			int[] colors2 = {
					Color.argb(150, 0xbc, 0xbc, 0xbc),
					Color.argb(40, 0xbc, 0xbc, 0xbc),
					Color.argb(150, 0xbc, 0xbc, 0xbc) };

			listView.setSelector(new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, colors2));

			listLayout.addView(listView);

			checkedId = new Vector<Integer>();
			colorId = new Vector<Integer>();
			strAllData = new LinkedHashMap<Integer, String>();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					try {
						// Click selection applies only to value lists outside navigation; lookup
						// lists use the touch and long-press handlers instead.
						if (Mode != 1 && Info.SourceType == VALUE_LIST) {
							// got focus
							handleEvent(1);

							CheckBox cBox = (CheckBox) arg1
									.findViewById(R.id.formlist_checkbox);


							cBox.toggle();

							TextView txtBox = (TextView) arg1
									.findViewById(R.id.formlist_column1);

							// The checkbox has already been toggled, so addCheckedValue reads its
							// new state and the row _id stored in its tag by bindView.
							lCAdapter.addCheckedValue(cBox, txtBox);
							// check if any lookup setting of this item is
							// assigned to any field in Lookup Mapping mode
							if (Info.isLFieldMapped && Mode != 1) {
								// Lookup mapping uses the joined selection after this click; then
								// the value-change and lost-focus macros run in that order, after
								// the got-focus macro fired above.
								handleLookup(getText());

							}

							// value changed, then lost focus
							handleEvent(3);
							handleEvent(2);
						}
					} catch (Exception e) {
						logHandler.getInstance().appendLogEntry(
								"<FLB.LV.onItemClick>" + e.toString());
					}
				}

			});
			listView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					try {
						// Handling for Another Lookup Type / with record
						// selection
						if (Mode != 1 && Info.SourceType == ANOTHER_LOOKUP) 
						{							
							// Only the finger-up of a touch acts, so a single tap sends one
							// request rather than one per motion event.
							if (event.getAction() == MotionEvent.ACTION_UP) 
							{

								// For record selection = Yes
								if (_anotherLookupId != null && _anotherLookupId.size() >= 1) {
									// A record is already selected, so the touch is consumed and
									// no new record request is raised.
									return true;
								}

								// For record selection = No, retrieving the
								// record in current mode
								GlobalEventArgs gArg = new GlobalEventArgs();
								// Action 5 asks the host to let the user pick a lookup record,
								// passing the condition filter as GP_Str_1 (only when a condition
								// is set) and the column-width key as GP_Str_2.
								gArg.action = 5;

								if (Info.IsLookupCondition) {
									gArg.GP_Str_1 = getLookupConditionQuery();
								}
								gArg.GP_Str_2 = getControlIdForColumnProperty();
								globalActionListener.ExecuteAction(FormListBox.this, gArg);
								return true;
							}
						} 
						else if (Info.SourceType == ANOTHER_LOOKUP) 
						{
							// In navigation mode an empty lookup list offers the column-width
							// dialog on tap, since there are no rows to long-press.
							if (event.getAction() == MotionEvent.ACTION_UP	&& listView.getAdapter().getCount() <= 0) 
							{
								showColumnPropertyDialog();
								return true;
							}
						}
					} catch (Exception e) 
					{
						logHandler.getInstance().appendLogEntry("<FLB.onTouch>" + e.toString());
					}
					return false;
				}
			});

			listView.setTextFilterEnabled(true);

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					// Handling for Another Lookup Type / with record selection
					if (Mode != 1 && Info.SourceType == ANOTHER_LOOKUP) 
					{

						// Outside navigation a long press raises the same record-selection request
						// as a tap; it returns false, so the press is not reported as consumed.
						GlobalEventArgs gArg = new GlobalEventArgs();
						gArg.action = 5;

						if (Info.IsLookupCondition) 
						{
							gArg.GP_Str_1 = getLookupConditionQuery();
						}
						gArg.GP_Str_2 = getControlIdForColumnProperty();
						globalActionListener.ExecuteAction(FormListBox.this,
								gArg);

					} else if (Info.SourceType == ANOTHER_LOOKUP) 
					{
						// In navigation the row's RowInfo, tagged in bindView or newView, feeds
						// the detail/column-width menu.
						onLongPressed((RowInfo) arg1.getTag());
					}
					return false;
				}
			});
			addView(listLayout);

		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<FLB.FLB>" + e.toString());
		}

	}

	/**
	 * The single listener object must implement all three interfaces; the casts run in order, so
	 * if one fails the fields assigned before it keep the new object and the rest keep their old
	 * values.
	 */
	protected void setListeners(Object listener) {
		try {
			this.macroEventListener = (MacroEventListener) listener;
			this.lookupMappingListener = (SearchTextListener) listener;
			this.comboListener = (ComboBoxActionListener) listener;
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry(
					"<FLB.setListnr>" + e.toString());
		}
	}

	private int getColumnWidth(int index) {
		try {
			// maxWidth is divided by 100 before multiplying, so with maxWidth 450 and a 30% column
			// the result is 30 * 4 = 120 px; any exception, such as an index past the array, falls
			// back to 40% (4 * 40 = 160 px).
			return columnWidth[index] * (maxWidth / 100);
		} catch (Exception e) {
			return (maxWidth / 100) * 40;
		}
	}

	private String getControlIdForColumnProperty() {

		try {
			GlobalEventArgs arg = new GlobalEventArgs();
			// request the current subform id
			arg.action = 12;
			// Action 12 asks the host for the current subform id; with subform 3 and ControlID
			// "L1" the key becomes "3.L1", and a null reply or any failure yields plain "L1".
			Object objId = globalActionListener.ExecuteAction(this, arg);

			String subformId = objId == null ? null : String.valueOf(objId);

			return subformId == null ? Info.ControlID : (new StringBuilder(
					String.valueOf(subformId))).append(".")
					.append(Info.ControlID).toString();

		} catch (Exception e) {
			return Info.ControlID;
		}
	}

	/**
	 * Opens dialog id 1 of DialogFactory with the view column names; ctx must be a
	 * CSSActionBarActivity, otherwise the cast fails and the error is logged.
	 */
	public void showColumnPropertyDialog() {
		try {
			Bundle bdl = new Bundle();
			bdl.putInt("dialogId", 1);
			bdl.putInt("FormId", FormScreen.FormID);
			bdl.putString("ControlId", getControlIdForColumnProperty());
			bdl.putStringArray("column_names",
					Info.ViewColumn.toArray(new String[0]));

			DialogFactory newFragment = DialogFactory.newInstance(bdl);
			newFragment.show(
					((CSSActionBarActivity) ctx).getSupportFragmentManager(),
					"DLG_1");

			newFragment
					.setOnClickListener(new DialogFactory.OnClickListener() {
						@Override
						public void onPoisitiveClick(int i) {
							// Widths are read only in the constructor, so the user is told to
							// reopen the form.
							Toast.makeText(ctx,
									"Please close and open form again to reflect updated column width", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onNegativeClick(int i) {

						}
					});
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<FS.SD" + e.toString());
		}
	}

	/**
	 * Two-item menu for a lookup row: index 0 opens the record detail, any other choice opens the
	 * column-width dialog, and the dialog closes after either.
	 */
	private void onLongPressed(final RowInfo rowInfo) 
	{
		try 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

			builder.setSingleChoiceItems(new String[] { "Detail View",
					"Column Width" }, 0, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) 
				{

					if (which == 0) {
						showDetail(rowInfo);
					} else {
						showColumnPropertyDialog();
					}
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry(
					"<FLIST.OnLong>" + e.toString());
		}
	}

	/**
	 * casts condition value as per its type
	 * 
	 * @param conditionValueType
	 *            type of value
	 * @param conditionValue
	 *            condition value used in lookup condition
	 * @return returns casted condition value
	 */
	private String getLookupConditionValue(int conditionValueType,
			String conditionValue) {

		// Type 1 reads another control's value, 2 a column value, 3 a global, and 4 replaces the
		// keywords date, deviceid, now and time. Other types keep the raw text, and a failed
		// lookup gives an empty string. The result is wrapped in quotes with inner quotes doubled,
		// so O'Neil becomes 'O''Neil'.
		switch (conditionValueType) {

		case 1:
			try {
				conditionValue = comboListener
								.getValueFromControlId(conditionValue);
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry("<FCB.gLkUpCondVal>"+ e.toString());
				conditionValue = "";
			}
			break;

		case 2:
			try {
				conditionValue = comboListener
									.getValueFromColumnName(conditionValue);
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry("<FCB.gLkUpCondVal>"+ e.toString());
				conditionValue = "";
			}
			break;

		case 3:
			try {
				conditionValue = DBProfileHandler.getGlobalValue(conditionValue);
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry(
						"<FCB.gLkUpCondVal>" + e.toString());
				conditionValue = "";
			}

			break;
		case 4:
			try {

				// Keywords are matched case-insensitively; an unrecognised type-4 keyword passes
				// through unchanged.
				if (conditionValue.equalsIgnoreCase("date")) {
					conditionValue = CSSUtilities
							.getCurrentDate("0");
				} else if (conditionValue
						.equalsIgnoreCase("deviceid")) {
					conditionValue = CSSUtilities.getDeviceID();

				} else if (conditionValue.equalsIgnoreCase("now")) {
					conditionValue = CSSUtilities
							.getCurrentDate("2");
				} else if (conditionValue.equalsIgnoreCase("time")) {
					conditionValue = CSSUtilities
							.getCurrentDate("1");
				}
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry("<FCB.gLkUpCondVal>"+ e.toString());
				conditionValue = "";
			}
			break;
		}

		// escape quotes so the value stays inside the SQL literal
		return "'" + String.valueOf(conditionValue).replace("'", "''") + "'";
	}

	/**
	 * generates the query for lookup condition
	 * 
	 * @return Lookup condition query
	 */
	private String getLookupConditionQuery() {
		try {

			String runTimeviewQuery = "";

			// Definitions above version 16 hold a list of conditions, while older ones hold a
			// single condition in Info fields.
			if (Info.version > 16) 
			{

				int lookupConditionSize = Info.LookupConditionInfo.size();
				for (int i = 0; i < lookupConditionSize; i++) 
				{
					ComboRuntimeInfo vLookupCondition = Info.LookupConditionInfo.elementAt(i);

					// Every condition, the first included, is prefixed with its JoinOperator, so
					// with "AND" the text starts " AND ..." and the host is expected to append it
					// after an existing clause.
					runTimeviewQuery += " "+ vLookupCondition.JoinOperator+ " ";

					String dateOrTimeText = "";

					// Date and time conditions wrap both sides in SQL DATE() or TIME(), e.g. " AND
					// DATE([Due]) =DATE('<current date>')", so only the date or time part is
					// compared.
					if (vLookupCondition.ConditionValueType == 4) 
					{
						if (vLookupCondition.ConditionValue
								.equalsIgnoreCase("date")) {
							dateOrTimeText = "DATE";

						} else if (vLookupCondition.ConditionValue
								.equalsIgnoreCase("time")) {
							dateOrTimeText = "TIME";

						}
					}

					if (dateOrTimeText.length() > 0) {
						runTimeviewQuery += dateOrTimeText + "([" + vLookupCondition.ConditionColumn+ "]) "
								+ vLookupCondition.ConditionOperator
								+ dateOrTimeText+ "("+ getLookupConditionValue(vLookupCondition.ConditionValueType,	vLookupCondition.ConditionValue) + ")";
					} else {
						runTimeviewQuery += "[" + vLookupCondition.ConditionColumn + "] "+ vLookupCondition.ConditionOperator
								+ getLookupConditionValue(vLookupCondition.ConditionValueType, vLookupCondition.ConditionValue);
					}
				}

			} else {

				// The legacy single condition has no join operator, e.g. "[Status] ='Open'".
				runTimeviewQuery += "["+ Info.ConditionColumn + "] " + Info.ConditionOperator+ getLookupConditionValue(Info.ConditionValueType,Info.ConditionValue);
			}

			return runTimeviewQuery;
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry(
					"<FCB.gLkUpCondCursor>" + e.toString());
			return null;
		}
	}

	public void showDetail(RowInfo rowInfo) {

		try {
			// The detail dialog is sized to the full default display width and opened for the
			// row's RID and RS.
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display mDisplay = wm.getDefaultDisplay();

			new DetailDialog(getContext(), Info, lookupProfile,
					mDisplay.getWidth(), rowInfo.RID, rowInfo.RS);
		} catch (Exception e) {
			System.out.println("De" + e.toString());
		}
	}

	/**
	 * Executes the macro of an event: 1 got focus, 2 lost focus, 3 value
	 * change.
	 */
	public void handleEvent(int _eId) {
		try {

			// Before setListeners has run there is no listener, so every macro event is silently
			// ignored.
			if (macroEventListener == null) {
				return;
			}

			switch (_eId) {
			case 1:

				if (Info.GotFocusMacro != null)
					macroEventListener.executeMacro(Info.GotFocusMacro);

				break;
			case 2:

				if (Info.LostFocusMacro != null)
					macroEventListener.executeMacro(Info.LostFocusMacro);

				break;
			case 3:

				if (Info.ChangeValueMacro != null)
					macroEventListener.executeMacro(Info.ChangeValueMacro);
				break;
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry(
					"<FLB.hnldEvnt>" + e.toString());
		}
	}

	/**
	 * The color is read when rows bind, so notifying the adapter repaints them; lCAdapter must
	 * exist, which happens after the first updateAdapter.
	 */
	public void setTextColor(int color) {
		tempColor = color;
		lCAdapter.notifyDataSetChanged();
	}

	/**
	 * Font size is applied only in newView, so the adapter is set again to force every row view to
	 * be recreated.
	 */
	public void setTextSize(int size) {
		this.fontSize = size;
		listView.setAdapter(lCAdapter);
	}

	public void setTypeface(int _id) {
		this.fontFace = _id;
		listView.setAdapter(lCAdapter);
	}

	/**
	 * Removes all the value from vectors (checkedId, colorId, strAllData and
	 * _anotherLookupId).
	 */
	public void clearVectors() {
		checkedId.clear();
		colorId.clear();
		strAllData.clear();
		// clearing values of _anotherLookupId
		if (_anotherLookupId != null) {
			_anotherLookupId.clear();
		}
	}

	public void setMode(byte Mode) {

		this.Mode = Mode;
		// Leaving for navigation hides the search box only when it is shown. Mode is stored first,
		// so clearing the text triggers afterTextChanged with Mode 1 and no filter runs.
		if (Mode == 1 && (Boolean) txtSearch.getTag()) {
			txtSearch.setVisibility(View.GONE);
			txtSearch.setTag(false);

			if (txtSearch.length() > 0) {
				txtSearch.setText("");
			}
		}
	}

	/**
	 * Shows the given delimited value as rows without marking any as checked, and colors red every
	 * value that is not one of Items. For example Items {A, B} and "A;C" with delimiter ";" give
	 * rows 0:A and 1:C, with colorId {1}.
	 */
	public void setText(String strData) {

		try {
			clearVectors();
			String[] columnNames = { "_id", "text" };

			MatrixCursor cursor = new MatrixCursor(columnNames);
			int id = 0;
			String[] temp = new String[2];
			String[] items = null;

			if (strData.length() > 0) {

				if (Info.IsSingleChoise) {
					items = new String[] { strData };
				} else {
					try {

						StringTokenizer strSepToken = new StringTokenizer(
								strData, Info.Delimiter);
						items = new String[strSepToken.countTokens()];
						for (int iT = 0; strSepToken.hasMoreTokens(); iT++) {
							items[iT] = strSepToken.nextToken();
						}

					} catch (Exception e) {
						logHandler.getInstance().appendLogEntry(
								"<FLB.sText.Delim><Delim:" + Info.Delimiter
										+ "><Data:" + strData + ">"
										+ e.toString());

					}
				}

				// Row ids follow token order starting at 0, and the same ids are what colorId and
				// checkedId store.
				for (String item : items) {

					if (!Items.contains(item)) {
						colorId.add(id);
					}
					temp[0] = Integer.toString(id++);
					temp[1] = item;
					cursor.addRow(temp);
				}

			}

			updateAdapter(cursor);
		} catch (Exception e) {

			logHandler.getInstance().appendLogEntry("<FLB.sText>" + e.toString());
		}
	}

	/**
	 * bind to list new data
	 * 
	 * @param items
	 *            list of data to bind
	 * @param isAssign
	 *            should assign to items field or not
	 */
	public void setItemList(Vector<String> items, boolean isAssign) {
		// With isAssign false the current Items are rebound, which gives a plain list of all items
		// with nothing checked or red.
		try {
			clearVectors();
			if (isAssign) {
				Items = items;
			}

			String[] columnNames = { "_id", "text" };

			MatrixCursor cursor = new MatrixCursor(columnNames);
			int id = 0;
			String[] temp = new String[2];

			// Row ids are the positions in Items, so id 0 is the first item.
			for (String item : Items) {
				temp[0] = Integer.toString(id++);
				temp[1] = item;
				cursor.addRow(temp);
			}
			updateAdapter(cursor);

		} catch (Exception e) {

			logHandler.getInstance().appendLogEntry(
					"<FLB.sIText>" + e.toString());
		}
	}

	/**
	 * set data item/s to list
	 * 
	 * @param items
	 *            Array of items
	 */
	public void setItemList(String[] items) {
		try {
			clearVectors();
			// Items usually refers to Info.Items (assigned in the constructor and in Reset), so
			// clearing it here also replaces the contents of Info.Items.
			Items.clear();
			Items.addAll(Arrays.asList(items));
			setItemList(Items, false);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry(
					"<FLB.sIText1>" + e.toString());
		}
	}

	public void setText(int Mode, String strData) {

		try {
			// Mode is stored first because the click, touch and search handlers read it.
			this.Mode = (byte) Mode;
			boolean isExistDefaultValue = false;
			clearVectors();

			switch (Info.SourceType) {
			case VALUE_LIST: {
				
				String[] columnNames = { "_id", "text" };
				MatrixCursor cursor = new MatrixCursor(columnNames);
				int id = 0;
				String[] temp = new String[2];
				String[] items = null;

				// Any mode other than navigation: show search box and all items
				if (Mode != 1) 
				{
					// Outside navigation the full Items list is shown with the search box, and
					// stored values are checked among them.
					txtSearch.setVisibility(View.VISIBLE);
					txtSearch.setTag(true);
					Vector<String> strList = new Vector<String>();

					// Add default value unless mode is 3
					if (Info.DefaultValue.length() > 0 && Mode != 3) {
						// A default value is checked only if it is one of Items, yet any non-empty
						// default blocks a single-choice strData from being added, except in mode
						// 3.
						if (Items.contains(Info.DefaultValue)) {
							strList.add(Info.DefaultValue);
						}
						isExistDefaultValue = true;
					}

					// Multi-choice data is split on Info.Delimiter, and every token, including
					// duplicates, becomes a value to check.
					if (Info.IsSingleChoise) 
					{
						if (!isExistDefaultValue && strData.length() > 0) 
						{
							strList.add(strData);
						}
					} else {
						StringTokenizer strSepToken = new StringTokenizer(strData, Info.Delimiter);
						while (strSepToken.hasMoreTokens()) 
						{
							strList.add(strSepToken.nextToken());
						}
					}
					// Maps each Items text that should be checked to its row id, so the next loop
					// can tell known values from extra ones.
					HashMap<String, Integer> tempDeleted = new HashMap<String, Integer>();

					for (String item : Items) 
					{
						if (strList.contains(item)) {
							checkedId.add(id);
							tempDeleted.put(item, id);
						}
						temp[0] = Integer.toString(id++);
						temp[1] = item;
						cursor.addRow(temp);
					}

					// Values not in Items are added after the Items rows, checked and red. For
					// example Items {Red, Blue} with "Blue;Pink" gives rows 0 Red, 1 Blue, 2 Pink,
					// checkedId {1,2}, colorId {2}, and getText returns "Blue;Pink".
					for (String item : strList) 
					{
						if (!tempDeleted.containsKey(item)) 
						{
							checkedId.add(id);
							colorId.add(id);
							AddData(id, item);
							temp[0] = Integer.toString(id++);
							temp[1] = item;
							cursor.addRow(temp);
						} else {
							AddData(tempDeleted.get(item), item);
						}
					}
				}
				else {
					// In navigation only the stored values are listed, each checked, with those
					// not in Items in red.
					if ((Boolean) txtSearch.getTag()) 
					{
						txtSearch.setVisibility(View.GONE);
						txtSearch.setTag(false);
						if (txtSearch.length() > 0) 
						{
							txtSearch.setText("");
						}
					}

					if (strData.length() > 0) {

						if (Info.IsSingleChoise) {
							items = new String[] { strData };
						} else {
							try 
							{
								StringTokenizer strSepToken = new StringTokenizer(strData, Info.Delimiter);
								items = new String[strSepToken.countTokens()];
								for (int iT = 0; strSepToken.hasMoreTokens(); iT++) 
								{
									items[iT] = strSepToken.nextToken();
								}

							} catch (Exception e) 
							{
								logHandler.getInstance().appendLogEntry(	"<FLB.sText.Delim><Delim:"	+ Info.Delimiter+ "><Data:" + strData + ">"+ e.toString());
							}
						}

						// Unlike the single-argument setText, these rows are also checked and
						// stored in strAllData, so getText can rebuild the value.
						for (String item : items) 
						{
							
							if (!Items.contains(item)) {
								colorId.add(id);
							}
							checkedId.add(id);
							AddData(id, item);
							temp[0] = Integer.toString(id++);
							temp[1] = item;
							cursor.addRow(temp);
						}
					}
				}

				updateAdapter(cursor);
				break;
			}
			case ANOTHER_LOOKUP: {
				
				// An empty value leaves the lookup list empty and _anotherLookupId cleared by
				// clearVectors.
				if (strData.length() > 0) 
				{

					// Column order matters: 0 record id, 1 source, 2 lookup value, then the view
					// columns from index 3, which RowInfo and the adapter's offset of 2 depend on.
					String query = "Select wdbvpRecID as _id, wdbvpSource ,["+ Info.LookupColumn + "]";
					
					for (String viewColumn : Info.ViewColumn) 
					{
						query += ", [" + viewColumn + "]";
					}

					String[] items = null;
					if (Info.IsSingleChoise) 
					{
						items = new String[] { strData };
					} else {
						try {
							StringTokenizer strSepToken = new StringTokenizer(strData, Info.Delimiter);
							items = new String[strSepToken.countTokens()];
							for (int iT = 0; strSepToken.hasMoreTokens(); iT++) 
							{
								items[iT] = strSepToken.nextToken();
							}
						} catch (Exception e) 
						{
							logHandler.getInstance().appendLogEntry(	"<FLB.sText.Delim><Delim:" + Info.Delimiter	+ "><Data:" + strData + ">"+ e.toString());

						}
					}
					if (items != null) 
					{
						// Each token becomes an equality test joined by OR, with quotes doubled,
						// e.g. " [Code] = 'A' OR [Code] = 'B' OR".
						query += " From [" + lookupProfile + "] Where ";
						for (String item : items)
							query += " [" + Info.LookupColumn + "] = '"+ item.replace("'", "''") + "' OR";
						
						// Cuts the final "OR", leaving a trailing space before any Limit clause.
						query = query.substring(0, query.length() - 2);
						if (Info.IsSingleChoise) 
						{
							// Single choice returns at most the first matching row.
							query += " Limit 0, 1";
						}
						
						Cursor cursor = DatabaseHandler.getInstance().rawQuery(query, lookupDestination);
						
						if (cursor != null) 
						{
							// Each matched row is stored as RowInfo (id, source, lookup value) for
							// getText and the touch handler, then the cursor is rewound for
							// binding.
							cursor.moveToFirst();
							int count = cursor.getCount();
							for (int i = 0; i < count; i++) 
							{
								_anotherLookupId.add(new RowInfo(cursor.getInt(0), cursor.getInt(1), cursor.getString(2)));
								cursor.moveToNext();
							}
							cursor.moveToFirst();
						}
						
						int nCol = Info.ViewColumn.size() + 2;
						
						// changeCursor(null) closes the previous adapter's cursor before a new
						// adapter is made with view columns plus the two fixed columns.
						if (lCAdapter != null) {
							lCAdapter.changeCursor(null);
						}
						lCAdapter = new FormListBox.ListCursorAdapter(this.ctx, cursor, nCol);
						occurFirstTime = false;
						updateAdapter(cursor);
					}
				} 
				else {
					updateAdapter(null);
				}
				break;
			}
			default:
				logHandler.getInstance().appendLogEntry("<FLB:gWrongSrcType>");
				break;
			}

			// Handling for Lookup Mapping with Navigation Mode
			if (Info.isLFieldMapped && Mode == 1) {
				// After navigation rebuilds the list, the lookup targets are refreshed from the
				// newly joined value.
				handleLookupAtNavigation(getText());
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<FLB.sText><SrcTp:"+ Info.SourceType + ">" + e.toString());
		}
	}

	/**
	 * Looks up the list value as per the lookup setting and maps the matched
	 * record to the lookup mapping targets.
	 * 
	 * @param data
	 *            string value of list item
	 */
	public void handleLookup(String data) {
		try {

			// Cursor to lookup the data
			final Cursor autoCompleteCursor = getLookupMappingCursor(
					Info.LVColumn, data, true);

			// One match is mapped at once; several matches open a picker, and the cursor stays
			// open until that dialog is dismissed.
			if (autoCompleteCursor.getCount() > 0) {

				// lookup find only one data as per user lookup text
				// then map it to all LFieldMapped targets
				if (autoCompleteCursor.getCount() == 1) 
				{
					// The cursor is closed only after mapLookupData has read row 0.
					mapLookupData(autoCompleteCursor, 0);
					autoCompleteCursor.close();
				} 
				else 
				{
					//Lookup find more than one data as per user lookup text 
					AlertDialog.Builder bldr = new AlertDialog.Builder(getContext());

					bldr.setIcon(R.drawable.wdbvpo);
					bldr.setTitle("Select Record");
					bldr.setAdapter(new LookupCursorAdapter(getContext(),autoCompleteCursor),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							mapLookupData(autoCompleteCursor, which);
						}
					});
					bldr.setPositiveButton("OK", new DialogInterface.OnClickListener() 				{
								@Override
								public void onClick(DialogInterface dialog,
										int which) 
								{
									dialog.dismiss();
								}
							});
					// Closing the cursor on dismiss covers every exit from the picker: choosing a
					// row, pressing OK or cancelling.
					bldr.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							autoCompleteCursor.close();
						}
					});
				}
			} else {
				autoCompleteCursor.close();
			}

		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry(
					"<FCB.HndlLkp>" + e.toString());
		}
	}

	/**
	 * get cursor for lookup data as per user input
	 * 
	 * @param conditionColumn
	 *            column on which search has to be done
	 * @param recordText
	 *            user input text
	 * @param isCompareWithLikeKey
	 *            should use like operator or equal while query creation
	 * @return cursor of matched/related data
	 */
	private Cursor getLookupMappingCursor(String conditionColumn, String recordText, boolean isCompareWithLikeKey) {
		try 
		{
			// Info.LQuery supplies the SELECT part; this method only adds the source table and
			// filter.
			String query = Info.LQuery + " FROM [" + Info.LProfile + "]";
			// Empty text adds no WHERE clause, so every row of the profile is returned, including
			// the recordStatus values filtered out below.
			if (recordText.length() > 0) 
			{
				// Quotes are doubled so the text stays inside the literal; "O'B" with LIKE gives
				// WHERE [Name] LIKE '%O''B%'.
				String escapedText = recordText.replace("'", "''");
				if (isCompareWithLikeKey) 	
					query += " WHERE [" + conditionColumn 	+ "] LIKE '%"+ escapedText+ "%' ";
				else 
					query += " WHERE [" + conditionColumn + "] = '"	+ escapedText + "'";
				// Rows whose recordStatus is -6 or 3 are excluded from matches.
				query += " AND recordStatus != '-6' AND recordStatus != '3'  COLLATE NOCASE ";
			}
			return DatabaseHandler.getInstance().rawQuery(query,Info.LProfileDest);
		} 
		catch (Exception e) 
		{

			logHandler.getInstance().appendLogEntry(
					"<FCB.gLkUpMapCursor>" + e.toString());
			return null;
		}
	}

	/**
	 * fill lookup data at navigation.
	 * 
	 * @param data
	 *            string value of list item
	 */
	public void handleLookupAtNavigation(String data) 
	{
		try 
		{

			// Runs only when lookup fields are mapped and the host form itself reports mode 1.
			if (isLookupMappingInNavigation()) {

				Cursor autoCompleteCursor = getLookupMappingCursor(	Info.LColumn, data, true);

				if (autoCompleteCursor.getCount() > 0) {
					 
					// A non-empty cursor goes to the listener for filling the target controls.
					lookupMappingListener.mapLookupDataAtNavigation(autoCompleteCursor,	Info.LTargetControl, 4);

				} 
				else {
					// With no match the cursor is closed and the targets are cleared, so stale
					// values from the previous record do not remain.
					autoCompleteCursor.close();
					lookupMappingListener.setEmptyLookupAtNavigation(Info.LTargetControl);
				}
			}
		} catch (Exception e) 
		{

			logHandler.getInstance().appendLogEntry("<FCB.HndlLkpAtNav>"+ e.toString());
		}
	}

	/**
	 * fill lookup mapping fields with value fetch by user input / select by
	 * user table
	 * 
	 * @param lookupCursor
	 *            cursor of lookup value
	 * @param position
	 *            position of item which select by user
	 */
	private synchronized void mapLookupData(Cursor lookupCursor, int position) {
		try {
			// Hands the chosen row position and target controls to the mapping listener; any
			// exception is swallowed without logging.
			if (lookupCursor != null && lookupCursor.getCount() > 0) {
				lookupMappingListener.mapLookupData(lookupCursor,
						Info.LTargetControl, position,
						4);
			}
		} catch (Exception e) {
		}
	}

	private boolean isLookupMappingInNavigation() {
		return Info.isLFieldMapped
				&& lookupMappingListener.getMode() == 1;
	}

	public void updateAdapter(Cursor cursor) {
		try {

			int nCol = 1;

			// The first call creates the adapter and its search filter once; later calls only swap
			// the cursor.
			if (occurFirstTime) {
				lCAdapter = new ListCursorAdapter(ctx, cursor, nCol);
				listView.setAdapter(lCAdapter);
				lCAdapter.setFilterQueryProvider(new FilterQueryProvider() {

					@Override
					public Cursor runQuery(CharSequence constraint) {

						// Case-insensitive prefix match on the text column: "bl" keeps "Blue" but
						// not "Sky Blue", and an empty box keeps every row.
						String filterText = constraint.toString().toLowerCase();

						String[] columnNames = { "_id", "text" };
						MatrixCursor cursor = new MatrixCursor(columnNames);

						backup_MatrixCursor.moveToFirst();

						while (!backup_MatrixCursor.isAfterLast()) {

							String strData = backup_MatrixCursor.getString(1)
									.toLowerCase();

							if (strData.startsWith(filterText)) {
								String[] temp = {
										backup_MatrixCursor.getString(0),
										backup_MatrixCursor.getString(1) };
								cursor.addRow(temp);
							}
							backup_MatrixCursor.moveToNext();
						}
						return cursor;
					}
				});

				occurFirstTime = false;
			} else {
				// changeCursor closes the previous cursor, and setting the adapter again makes
				// newView reapply widths, size and typeface.
				lCAdapter.changeCursor(cursor);
				listView.setAdapter(lCAdapter);
			}

			if (Info.SourceType == VALUE_LIST) {
				// A separate copy is kept because the filter's results replace, and thereby close,
				// the adapter's current cursor, while the filter must keep scanning the full list.
				backup_MatrixCursor = copyValueCursor(cursor);
			}
			// Every rebind, even one triggered by loading a record, fires the value-change macro.
			handleEvent(3);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry(
					"<FLB.updtAdp>" + e.toString());
		}
	}

	private MatrixCursor copyValueCursor(Cursor source) {
		MatrixCursor copy = new MatrixCursor(new String[] { "_id", "text" });
		// Copies only the first two columns as strings; a null or empty source gives an empty
		// cursor.
		if (source != null && source.moveToFirst()) {
			do {
				copy.addRow(new String[] { source.getString(0), source.getString(1) });
			} while (source.moveToNext());
		}
		return copy;
	}

	public String getText() {

		String strData = "";
		boolean isAddDelimeter = false;
		switch (Info.SourceType) {
		case VALUE_LIST:

			try {
				// Values are joined with Info.Delimiter in insertion order, e.g. {1:Blue, 2:Pink}
				// gives "Blue;Pink"; no selection gives "".
				for (Map.Entry<Integer, String> entry : strAllData.entrySet()) {
					if (isAddDelimeter) {
						strData += Info.Delimiter + entry.getValue();
					} else {
						strData += entry.getValue();
					}
					isAddDelimeter = true;
				}
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry(
						"<FLB.gData_VL>" + e.toString());
			}
			break;
		case ANOTHER_LOOKUP:

			try {
				// Lookup values are joined in query row order; any other source type returns "".
				for (RowInfo rowInfo : _anotherLookupId) {

					if (isAddDelimeter) {
						strData += Info.Delimiter + rowInfo.lookupValue;
					} else {
						strData += rowInfo.lookupValue;
					}
					isAddDelimeter = true;
				}
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry(
						"<FLB.gData_AL>" + e.toString());
			}
			break;

		}
		return strData;
	}

	public void AddData(int _id, String data) {

		try {
			strAllData.put(_id, data);
		} catch (Exception e) {
			logHandler.getInstance()
					.appendLogEntry("<FLB.aData>" + e.toString());
		}
	}

	public void Reset(int Mode, String data) {
		// Restores the configured null rule, item list and styling, discarding runtime changes
		// made through setItemList or the setters.
		Info.AllowNull = Info.OCAllowNull;
		Items = Info.Items;
		// Only navigation reloads the data here, and it does so before the style fields are
		// restored; the final setAdapter applies those styles.
		if (Mode == 1) {
			setText(Mode, data);
		}
		tempColor = Info.TextColor;
		fontSize = Info.FontSize;
		fontFace = Info.FontFaceType;
		if (Info.isVisible) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}
		// Enabled state is restored only outside navigation.
		if (Mode != 1) {
			if (Info.isDisabled)
				this.setEnabled(false);
			else
				this.setEnabled(true);
		}
		// Setting the adapter again rebuilds the rows so the restored color, size and typeface take effect.
		listView.setAdapter(lCAdapter);
	}

	/**
	 * Drops the selection collections and the adapter, so later binding or setText calls reach
	 * null fields and end in logged exceptions.
	 */
	public void cleanUp() {
		macroEventListener = null;
		checkedId = null;
		colorId = null;
		strAllData = null;
		lCAdapter = null;

	}

	/**
	 * Builds one row per cursor record: a checkbox plus one text column for value lists, or up to
	 * ten view columns without a checkbox for lookups.
	 */
	public class ListCursorAdapter extends CursorAdapter implements
			FilterQueryProvider {

		private int FIXED_CELL_WIDTH = 120;
		private int[] textBoxId = { R.id.formlist_column1,
				R.id.formlist_column2, R.id.formlist_column3,
				R.id.formlist_column4, R.id.formlist_column5,
				R.id.formlist_column6, R.id.formlist_column7,
				R.id.formlist_column8, R.id.formlist_column9,
				R.id.formlist_column10 };

		Context context;
		Cursor currentCursor;
		int nColumn;
		int height = 30;
		int maxWidth = FormListBox.this.maxWidth;

		LayoutInflater inflater;

		CheckBox prevCheck;

		public ListCursorAdapter(Context context, Cursor c, int nCol) {
			super(context, c);

			try {

				this.context = context;
				currentCursor = c;
				this.nColumn = nCol;

				// Lookup rows have two fixed columns before ten text views, so the column count is
				// capped at 12.
				if (Info.SourceType == 2) {
					nColumn = nCol > 12 ? 12 : nCol;
				}

				inflater = LayoutInflater.from(context);

				Paint p = new Paint();
				p.setTypeface(CellicaDatabase
						.getTypeFaceForControl(Info.FontFaceType));
				p.setTextSize((float) Info.FontSize);

				Rect r = new Rect();

				p.getTextBounds("H", 0, 1, r);

				// Row height is the pixel height of "H" at the configured font size plus 30dp; the
				// default of 30 remains if measuring fails.
				height = r.height() + CSSUtilities.dpToPx(30);

				// Multi-column lookups use a fixed 120dp cell width, and value lists reserve 55dp
				// of the control width.
				if (Info.SourceType == 2) {
					if (Info.ViewColumn.size() != 1) {
						maxWidth = CSSUtilities.dpToPx(FIXED_CELL_WIDTH);
					}

				} else {
					maxWidth -= CSSUtilities.dpToPx(55);
				}

			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry(
						"<FLB.LCA>" + e.toString());
			}
		}

		public void changeFont() {
			try {
				Paint p = new Paint();
				p.setTypeface(CellicaDatabase
						.getTypeFaceForControl(Info.FontFaceType));
				p.setTextSize((float) Info.FontSize);
				Rect r = new Rect();
				p.getTextBounds("H", 0, 1, r);
			} catch (Exception e) {
			}
		}

		@Override
		public void bindView(View view, Context arg1, Cursor cursor) {
			try {
				LinearLayout layout = (LinearLayout) view;
				CheckBox cBox = (CheckBox) layout
						.findViewById(R.id.formlist_checkbox);
				int j = 0;
				int mValue = 0;

				// Lookup rows start reading at the third column and map it to the first text view;
				// the RowInfo tag lets long press find the record.
				if (Info.SourceType == 2) {
					j = 2;
					mValue = 2;
					cBox.setVisibility(View.GONE);
					layout.setTag(new RowInfo(cursor.getInt(0), cursor
							.getInt(1), cursor.getString(2)));

				} else {
					// Recycled rows must have their check state reset from checkedId, otherwise a
					// reused view would keep the previous row's tick.
					if (checkedId.contains(cursor.getInt(0))) {
						cBox.setChecked(true);
					} else {
						cBox.setChecked(false);
					}
					cBox.setTag(cursor.getInt(0));
				}

				// Lookup with three view columns: nColumn is 5, i runs 2 to 4, and reads cursor
				// columns 3 to 5 into text views 0 to 2. A value list reads column 1 into the
				// first view.
				for (int i = j; i < nColumn; i++) {

					TextView txt = (TextView) layout
							.findViewById(textBoxId[i - mValue]);
					txt.setText(cursor.getString(i + 1));
					if (colorId.contains(cursor.getInt(0))) {
						txt.setTextColor(Color.RED);

					} else {
						txt.setTextColor(tempColor);
					}
				}
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry(
						"<FLB.LCA.BindView>" + e.toString());
			}
		}

		@Override
		public Cursor runQuery(CharSequence arg0) {
			return null;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			// Width, height, gravity, size and typeface are set only here, not in bindView, which
			// is why style changes reset the adapter.
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.listview_item1, null);
			try {
				CheckBox cBox = (CheckBox) layout
						.findViewById(R.id.formlist_checkbox);
				cBox.setChecked(checkedId.contains(cursor.getInt(0)));
				int j = 0;
				int mValue = 0;

				if (Info.SourceType == 2) {
					j = 2;
					mValue = 2;
					cBox.setVisibility(View.GONE);
					layout.setTag(new RowInfo(cursor.getInt(0), cursor
							.getInt(1), cursor.getString(2)));

				}

				for (int i = j; i < nColumn; i++) {

					TextView txt = (TextView) layout
							.findViewById(textBoxId[i - mValue]);

					// Column widths are indexed from 0 regardless of the lookup offset, so the
					// first view column uses the first stored percentage.
					txt.setWidth(getColumnWidth(i - j));
					txt.setHeight(height);

					if (Info.SourceType == VALUE_LIST) {
						txt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					} else {
						txt.setGravity(Gravity.CENTER_HORIZONTAL);
					}

					if (colorId.contains(cursor.getInt(0))) {
						txt.setTextColor(Color.RED);
					} else {
						txt.setTextColor(tempColor);
					}
					txt.setTextSize((float) fontSize);

					txt.setTypeface(CellicaDatabase.getTypeFaceForControl(fontFace));

					txt.setText(cursor.getString(i + 1));
				}

			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry(
						"<FLB.LCA.NewView>" + e.toString());
			}
			return layout;
		}

		public void addCheckedValue(CheckBox cBox, TextView txtBox) {

			Integer _id;
			try {
				_id = (Integer) cBox.getTag();
				// The caller has already toggled the box, so checked here means newly selected.
				if (cBox.isChecked()) {
					// Single choice drops every earlier selection and refreshes rows so the
					// previous tick disappears before the new one is recorded.
					if (Info.IsSingleChoise) {
						checkedId.clear();
						strAllData.clear();
						lCAdapter.notifyDataSetChanged();
					}
					checkedId.add(_id);
					cBox.setChecked(true);
					AddData(_id, txtBox.getText().toString());
				} else {

					if (checkedId.contains(_id)) {
						// _id is an Integer, so remove(Object) is chosen and deletes the value
						// itself, not the element at that index.
						checkedId.remove(_id);
						strAllData.remove(_id);
					}
				}
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry(
						"<FLB.LCA.ACV>" + e.toString());
			}
		}
	}

}
