package com.DB.android.wifi.CellicaDatabase;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.CheckBoxInfo;
import com.DB.android.wifi.CellicaLibrary.ComboBoxInfo;
import com.DB.android.wifi.CellicaLibrary.ControlInfo;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.DateTimeInfo;
import com.DB.android.wifi.CellicaLibrary.FormConfigInfo;
import com.DB.android.wifi.CellicaLibrary.FormHandler;
import com.DB.android.wifi.CellicaLibrary.FormStartupInfo;
import com.DB.android.wifi.CellicaLibrary.FormulaInfo;
import com.DB.android.wifi.CellicaLibrary.LabelInfo;
import com.DB.android.wifi.CellicaLibrary.LocationInfo;
import com.DB.android.wifi.CellicaLibrary.RadioButtonInfo;
import com.DB.android.wifi.CellicaLibrary.TextBoxInfo;
import com.DB.android.wifi.CellicaLibrary.ButtonInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The form runtime. Started by homeScreen.viewForm with the Serializable extra "FormConfigInfo"
 * (the form title and mode). The form definition is read through DatabaseHandler/FormHandler,
 * the controls are built through ControlsLoadThread (createControls, then "finish" on
 * StartupHandler), and the form is the one listener object its controls cast to their callback
 * types.
 */
public class FormScreen extends HomeReturningActivity implements SearchTextListener, MacroEventListener,
		ComboBoxActionListener, GlobalActionListener, ValueChangeListener, ConditionalScriptExecuter,
		BarcodeScanListener, SyncDialogCallBack {

	/** Mode values passed to the controls' Reset and returned by getMode/getCurrentMode. */
	static final byte NAVIGATION_MODE = 1;
	/** Request code of a barcode scan for a text box (FormTextBox.startScan(.., 2, ..)). */
	private static final int SCAN_REQUEST = 2;

	/** A profile table starts with wdbvpSource, wdbvpRecID, recordStatus and recordInfo. */
	private static final String LIVE_RECORDS = " where (recordStatus != '-6' AND recordStatus != '3')";

	/** Profile of the open form; the profile-deleted broadcast and the image/signature screens read it. */
	public static int ProfileID = 0;
	/** Id of the open form. */
	public static int FormID = 0;
	/** Width of the screen in pixels. */
	public static float ScreenWidth = 0;
	/** The control a barcode scan writes into (set by FormTextBox before the scan starts). */
	public static View SelectedView;

	/** Handshake with ControlsLoadThread: set true when the controls are built. */
	protected boolean proceed;
	/** The form's root view. */
	View v1;

	private FormConfigInfo configInfo;
	private FormStartupInfo startupInfo;
	private String profileName;
	private int destination;
	private byte currentMode = NAVIGATION_MODE;
	private int CurrentRecordIndex;
	private int totalRecords;
	private String[] recordValues;
	private List<String> columnNames;
	private AbsoluteLayout formLayout;
	private ProgressDialog progressDialog;
	/** Controls by ControlID (case-insensitive). */
	private final FormHashMap controls = new FormHashMap();
	private final List<View> controlList = new ArrayList<View>();

	/**
	 * Steps run on the main thread, chosen by the "msg" string of the message bundle:
	 * "addcontrols" builds the controls (then sets proceed), "finish" shows the current record.
	 */
	Handler StartupHandler = new Handler() {
		public void handleMessage(Message msg) {
			String step = msg.getData().getString("msg");
			if ("addcontrols".equalsIgnoreCase(step)) {
				try {
					addControls();
				} catch (Exception e) {
					Log("<FS.ADDCTRL>" + e.toString());
				}
				proceed = true;
			} else if ("finish".equalsIgnoreCase(step)) {
				try {
					mapControlData();
					if (progressDialog != null)
						progressDialog.dismiss();
					v1.post(new LayoutRefreshRunnable(FormScreen.this));
				} catch (Exception e) {
					Log("<FS.FINISH>" + e.toString());
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			configInfo = (FormConfigInfo) getIntent().getSerializableExtra(FormConfigInfo.CONFIG_INFO);
			CurrentRecordIndex = configInfo.CurrentRecordIndex;
			setTitle(configInfo.FormTitle);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			ScreenWidth = dm.widthPixels;

			formLayout = new AbsoluteLayout(this);
			ScrollView scroll = new ScrollView(this);
			scroll.addView(formLayout);
			v1 = scroll;
			setContentView(v1);

			progressDialog = ProgressDialog.show(this, configInfo.FormTitle, "Please wait ..", true, false);
			new ControlsLoadThread(this).start();
		} catch (Exception e) {
			Log("<FS.OC>" + e.toString());
		}
	}

	/**
	 * Runs on ControlsLoadThread: reads the form definition and the current record, then has the
	 * main thread build the controls; ControlsLoadThread waits for proceed.
	 */
	void createControls() {
		startupInfo = DatabaseHandler.getInstance().getFormStartUpInfo(configInfo.FormTitle);
		FormID = startupInfo.FormId;
		ProfileID = startupInfo.ProfileID;
		profileName = startupInfo.ProfileName;
		destination = startupInfo.destination;
		columnNames = Arrays.asList(startupInfo.ColumnNames);
		loadRecord(CurrentRecordIndex);

		Bundle bd = new Bundle();
		bd.putString("msg", "addcontrols");
		Message msg = new Message();
		msg.setData(bd);
		StartupHandler.sendMessage(msg);
	}

	/** Reads the record at index (0-based, in table order, among the records not deleted) into recordValues. */
	private void loadRecord(int index) {
		recordValues = null;
		Cursor count = DatabaseHandler.getInstance().rawQuery(
				"select count(*) from [" + profileName + "]" + LIVE_RECORDS, destination);
		count.moveToFirst();
		totalRecords = count.getInt(0);
		count.close();
		if (index < 0 || index >= totalRecords)
			return;
		Cursor cur = DatabaseHandler.getInstance().getDatabaseForMRA(destination).rawQuery(
				"select * from [" + profileName + "]" + LIVE_RECORDS + " order by rowid limit 1 offset ?",
				new String[] { String.valueOf(index) });
		if (cur.moveToFirst()) {
			recordValues = new String[cur.getColumnCount()];
			for (int i = 0; i < recordValues.length; i++)
				recordValues[i] = cur.getType(i) == Cursor.FIELD_TYPE_BLOB ? "" : cur.getString(i);
		}
		cur.close();
	}

	/** Builds the controls of every tab into the form layout, scaled from the form's width to the screen. */
	private void addControls() {
		formLayout.setBackgroundColor(startupInfo.FormColor);
		float scale = startupInfo.FormWidth > 0 ? ScreenWidth / startupInfo.FormWidth : 1;
		for (int tab = 0; tab < startupInfo.tabInfo.length; tab++) {
			// the tabs follow one another down the scrolling form
			int top = (int) (tab * startupInfo.FormHeight * scale);
			for (ControlInfo info : startupInfo.tabInfo[tab].Controls) {
				View ctrl = null;
				// a control that fails is logged and left out; the rest of the form is still built
				try {
					ctrl = createControl(info, tab);
				} catch (Exception e) {
					Log("<FS.CC><" + info.ControlID + ">" + e.toString());
				}
				if (ctrl == null)
					continue;
				if (!info.isVisible)
					ctrl.setVisibility(View.GONE);
				formLayout.addView(ctrl, new AbsoluteLayout.LayoutParams((int) (info.Width * scale),
						(int) (info.Height * scale), (int) (info.X * scale), top + (int) (info.Y * scale)));
				controls.put(info.ControlID, ctrl);
				controlList.add(ctrl);
			}
		}
	}

	/** @return the view of one control, or null for a type this form does not build yet */
	private View createControl(ControlInfo info, int tab) {
		switch (info.ControlType) {
		case FormHandler.LABLE: {
			FormLabel c = new FormLabel(this, (LabelInfo) info, tab);
			c.setValueChangeListener(this);
			return c;
		}
		case FormHandler.TEXTBOX: {
			TextBoxInfo ti = (TextBoxInfo) info;
			ti.Index = columnNames.indexOf(ti.DataColumn);
			if (ti.isLFieldMapped) {
				ti.LProfile = DBProfileHandler.getProfileName(ti.LProfileID);
				ti.LProfileDest = DBProfileHandler.getProfileDest(ti.LProfileID);
			}
			FormTextBox c = new FormTextBox(this, ti, tab, this);
			c.setGlobalListener(this);
			c.setValueChangeListener(this);
			c.setConditionalListener(this);
			return c;
		}
		case FormHandler.CHECKBOX: {
			CheckBoxInfo ci = (CheckBoxInfo) info;
			ci.Index = columnNames.indexOf(ci.DataColumn);
			FormCheckBox c = new FormCheckBox(this, ci, tab);
			c.setGlobalListener(this);
			c.setValueChangeListener(this);
			c.setConditionalListener(this);
			return c;
		}
		case FormHandler.COMBOBOX: {
			ComboBoxInfo ci = (ComboBoxInfo) info;
			ci.Index = columnNames.indexOf(ci.DataColumn);
			FormComboBox c = new FormComboBox(this, ci, tab, profileName, destination, new ConversionFormat());
			c.setListeners(this);
			c.setValueChangeListener(this);
			return c;
		}
		case FormHandler.BUTTON: {
			FormButton c = new FormButton(this, (ButtonInfo) info, tab, startupInfo.FormColor);
			c.setMacroEventListener(this);
			return c;
		}
		case FormHandler.DATETIME: {
			DateTimeInfo di = (DateTimeInfo) info;
			di.Index = columnNames.indexOf(di.DataColumn);
			FormDateTime c = new FormDateTime(this, di, tab);
			c.setGlobalListener(this);
			return c;
		}
		case FormHandler.RADIOBUTTON: {
			RadioButtonInfo ri = (RadioButtonInfo) info;
			ri.Index = columnNames.indexOf(ri.DataColumn);
			FormRadioButton c = new FormRadioButton(this, ri, tab);
			c.setMacroEventListener(this);
			c.setValueChangeListener(this);
			c.setConditionalListener(this);
			return c;
		}
		case FormHandler.FORMULA: {
			FormulaInfo fi = (FormulaInfo) info;
			fi.Index = fi.isDataColumn ? columnNames.indexOf(fi.DataColumn) : -1;
			FormFormula c = new FormFormula(this, fi, tab);
			c.setGlobalListener(this);
			c.setValueChangeListener(this);
			c.setConditionalListener(this);
			return c;
		}
		case FormHandler.LOCATION: {
			LocationInfo li = (LocationInfo) info;
			li.Index = columnNames.indexOf(li.DataColumn);
			FormLocation c = new FormLocation(this, li, tab);
			c.setGlobalListener(this);
			c.setValueChangeListener(this);
			c.setConditionalListener(this);
			return c;
		}
		default:
			return null;
		}
	}

	/** Shows the current record in the data controls. */
	private void mapControlData() {
		if (recordValues == null)
			setTitle(configInfo.FormTitle + " [0/" + totalRecords + "]");
		else
			setTitle(configInfo.FormTitle + " [" + (CurrentRecordIndex + 1) + "/" + totalRecords + "]");
		for (View ctrl : controlList) {
			int index = getColumnIndex(ctrl);
			if (index < 0)
				continue;
			String value = getValueFromRecordData(index);
			// these controls format the stored value and follow their lookups themselves
			if (ctrl instanceof FormTextBox)
				((FormTextBox) ctrl).setData(value);
			else if (ctrl instanceof FormDateTime)
				((FormDateTime) ctrl).setData(value);
			else if (ctrl instanceof FormFormula)
				((FormFormula) ctrl).setData(value);
			else if (ctrl instanceof FormLocation)
				((FormLocation) ctrl).setData(value);
			else
				setControlValue(ctrl, value);
		}
	}

	/** @return the record column a control shows, -1 for none */
	private int getColumnIndex(View ctrl) {
		if (ctrl instanceof FormTextBox)
			return ((FormTextBox) ctrl).Info.Index;
		if (ctrl instanceof FormCheckBox)
			return ((FormCheckBox) ctrl).Info.Index;
		if (ctrl instanceof FormComboBox)
			return ((FormComboBox) ctrl).Info.Index;
		if (ctrl instanceof FormDateTime)
			return ((FormDateTime) ctrl).Info.Index;
		if (ctrl instanceof FormRadioButton)
			return ((FormRadioButton) ctrl).Info.Index;
		if (ctrl instanceof FormFormula)
			return ((FormFormula) ctrl).Info.Index;
		if (ctrl instanceof FormLocation)
			return ((FormLocation) ctrl).Info.Index;
		return -1;
	}

	/**
	 * Puts a value into a data control in the current mode (also lookup targets, which may have no
	 * data column); labels and buttons are left alone.
	 */
	private void setControlValue(View ctrl, String value) {
		if (value == null)
			value = "";
		if (ctrl instanceof FormTextBox)
			((FormTextBox) ctrl).Reset(currentMode, value);
		else if (ctrl instanceof FormCheckBox)
			((FormCheckBox) ctrl).Reset(currentMode, value);
		else if (ctrl instanceof FormComboBox)
			((FormComboBox) ctrl).Reset(currentMode, value);
		else if (ctrl instanceof FormDateTime)
			((FormDateTime) ctrl).Reset(currentMode, value);
		else if (ctrl instanceof FormRadioButton)
			((FormRadioButton) ctrl).Reset(currentMode, value);
		else if (ctrl instanceof FormFormula)
			((FormFormula) ctrl).Reset(currentMode, value);
		else if (ctrl instanceof FormLocation)
			((FormLocation) ctrl).Reset(currentMode, value);
	}

	/** @return the value a control shows */
	private String getControlValue(View ctrl) {
		if (ctrl instanceof FormDateTime)
			return ((FormDateTime) ctrl).getData();
		if (ctrl instanceof FormFormula)
			return ((FormFormula) ctrl).getData();
		if (ctrl instanceof FormLocation)
			return ((FormLocation) ctrl).getData();
		if (ctrl instanceof TextView)
			return ((TextView) ctrl).getText().toString();
		return "";
	}

	/** Moves to the record at index and shows it. */
	private void moveTo(int index) {
		try {
			CurrentRecordIndex = index;
			loadRecord(index);
			mapControlData();
		} catch (Exception e) {
			Log("<FS.MT>" + e.toString());
		}
	}

	void invalidateUI() {
		formLayout.invalidate();
		v1.invalidate();
	}

	void Log(String text) {
		logHandler.getInstance().appendLogEntry(text);
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}

	// ---- SearchTextListener: lookup mapping into the target controls ----

	public int getMode() {
		return currentMode;
	}

	public String getValueFromRecordData(int index) {
		if (recordValues == null || index < 0 || index >= recordValues.length)
			return "";
		return recordValues[index];
	}

	public void mapLookupData(Cursor lookupCursor, Vector<String> targetControls, int position, int nVal) {
		try {
			lookupCursor.moveToPosition(position);
			for (int i = 0; i < targetControls.size(); i++) {
				View ctrl = (View) controls.get(targetControls.elementAt(i));
				if (ctrl != null && nVal + i < lookupCursor.getColumnCount())
					setControlValue(ctrl, lookupCursor.getString(nVal + i));
			}
		} catch (Exception e) {
			Log("<FS.MLD>" + e.toString());
		}
	}

	public void mapLookupData(Vector<String> targetControls) {
		setEmptyLookupAtNavigation(targetControls);
	}

	public void mapLookupDataAtNavigation(Cursor lookupCursor, Vector<String> targetControls, int nVal) {
		mapLookupData(lookupCursor, targetControls, 0, nVal);
	}

	public void setEmptyLookupAtNavigation(Vector<String> targetControls) {
		try {
			for (int i = 0; i < targetControls.size(); i++) {
				View ctrl = (View) controls.get(targetControls.elementAt(i));
				if (ctrl != null)
					setControlValue(ctrl, "");
			}
		} catch (Exception e) {
			Log("<FS.SELN>" + e.toString());
		}
	}

	// ---- MacroEventListener ----

	public void executeMacro(String command) {
		executeMacro(command, null, -1);
	}

	public void executeMacro(String command, String controlId) {
		executeMacro(command, controlId, -1);
	}

	public void executeMacro(String command, String controlId, int index) {
		// The form runs no macros yet: no macro of this form is executed.
	}

	public void executeMacro(String command, int controlIndex) {
		executeMacro(command, null, controlIndex);
	}

	public boolean isCommandExistMacro(String command, String controlId) {
		return false;
	}

	// ---- ComboBoxActionListener ----

	public void itemSelected(int Row) {
		moveTo(Row);
	}

	public void itemSelected(int RS, int RI) {
		try {
			Cursor cur = DatabaseHandler.getInstance().getDatabaseForMRA(destination).rawQuery(
					"select count(*) from [" + profileName + "]" + LIVE_RECORDS
							+ " and rowid < (select rowid from [" + profileName
							+ "] where wdbvpSource = ? and wdbvpRecID = ?)",
					new String[] { String.valueOf(RS), String.valueOf(RI) });
			cur.moveToFirst();
			int index = cur.getInt(0);
			cur.close();
			moveTo(index);
		} catch (Exception e) {
			Log("<FS.IS>" + e.toString());
		}
	}

	public String getWhereClause(boolean isForFilter) {
		return LIVE_RECORDS;
	}

	public String getValueFromColumnName(String columnName) {
		return getValueFromRecordData(columnNames == null ? -1 : columnNames.indexOf(columnName));
	}

	public String getValueFromControlId(String controlId) {
		View ctrl = (View) controls.get(controlId);
		return ctrl == null ? "" : getControlValue(ctrl);
	}

	public boolean isFormContainGrid() {
		return false;
	}

	public boolean isSubFormInEditMode() {
		return false;
	}

	public String getProfileName() {
		return profileName;
	}

	public byte getCurrentMode() {
		return currentMode;
	}

	// ---- GlobalActionListener ----

	public Object ExecuteAction(Object Info, GlobalEventArgs args) {
		// No control this form builds raises a global action yet.
		return null;
	}

	public boolean isNavigationMode() {
		return currentMode == NAVIGATION_MODE;
	}

	public void ExecuteGlobalAction(View ctrl, int Action, String Value, String Info, GlobalParameter GlobParam) {
	}

	// ---- ValueChangeListener, ConditionalScriptExecuter ----

	public void valueChanged(String value, int index, String controlID) {
	}

	public void executeScript(String script) {
	}

	// ---- BarcodeScanListener ----

	/**
	 * Mode is the request code (FormTextBox asks with 2). Type 1 asks for QR codes, 2 for product
	 * codes, any other value leaves the scanner's default. The result goes into SelectedView, which
	 * FormTextBox sets before it asks; it also reports a missing scanner, so the exception is left
	 * to it.
	 */
	public void startScan(View view, int Mode, int Type) {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		switch (Type) {
		case 1:
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			break;
		case 2:
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
			break;
		}
		startActivityForResult(intent, Mode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == SCAN_REQUEST && SelectedView != null) {
				if (resultCode == RESULT_OK)
					((TextView) SelectedView).setText(data.getStringExtra("SCAN_RESULT"));
				SelectedView = null;
			}
		} catch (Exception e) {
			Log("<FS.OAR>" + e.toString());
		}
	}

	// ---- SyncDialogCallBack ----

	public void onSyncFinish() {
		moveTo(CurrentRecordIndex);
	}
}
