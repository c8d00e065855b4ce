package com.DB.android.wifi.CellicaDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.BackupHandler;
import com.DB.android.wifi.CellicaLibrary.ButtonInfo;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.CheckBoxInfo;
import com.DB.android.wifi.CellicaLibrary.ComboBoxInfo;
import com.DB.android.wifi.CellicaLibrary.CommandInfo;
import com.DB.android.wifi.CellicaLibrary.ConditionInfo;
import com.DB.android.wifi.CellicaLibrary.ConditionalInfo;
import com.DB.android.wifi.CellicaLibrary.ContainerInfo;
import com.DB.android.wifi.CellicaLibrary.ControlInfo;
import com.DB.android.wifi.CellicaLibrary.ConditionalScriptHandler;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.DateTimeInfo;
import com.DB.android.wifi.CellicaLibrary.ExtraFormInfo;
import com.DB.android.wifi.CellicaLibrary.FormConfigInfo;
import com.DB.android.wifi.CellicaLibrary.FormHandler;
import com.DB.android.wifi.CellicaLibrary.FormStartupInfo;
import com.DB.android.wifi.CellicaLibrary.FormulaHandler;
import com.DB.android.wifi.CellicaLibrary.FormulaInfo;
import com.DB.android.wifi.CellicaLibrary.GraphInfo;
import com.DB.android.wifi.CellicaLibrary.GridInfo;
import com.DB.android.wifi.CellicaLibrary.ImageInfo;
import com.DB.android.wifi.CellicaLibrary.ImageOpenInfo;
import com.DB.android.wifi.CellicaLibrary.LabelInfo;
import com.DB.android.wifi.CellicaLibrary.ListBoxInfo;
import com.DB.android.wifi.CellicaLibrary.LocationInfo;
import com.DB.android.wifi.CellicaLibrary.Macro;
import com.DB.android.wifi.CellicaLibrary.MacroGroupInfo;
import com.DB.android.wifi.CellicaLibrary.MacroInfo;
import com.DB.android.wifi.CellicaLibrary.RadioButtonInfo;
import com.DB.android.wifi.CellicaLibrary.ReportHandler;
import com.DB.android.wifi.CellicaLibrary.ReportInfo;
import com.DB.android.wifi.CellicaLibrary.RowSerializeInfo;
import com.DB.android.wifi.CellicaLibrary.SearchConfiguration;
import com.DB.android.wifi.CellicaLibrary.ShapeInfo;
import com.DB.android.wifi.CellicaLibrary.SubFormInfo;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.CellicaLibrary.TextBoxInfo;
import com.DB.android.wifi.Common.ButtonAction;
import com.DB.android.wifi.Common.JumpInfo;
import com.DB.android.wifi.Common.SearchInfo;
import com.DB.android.wifi.ImageEditor.ImageEditorActivity;
import com.rec.photoeditor.utils.SaveToStorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The form runtime. Started by homeScreen.viewForm with the Serializable extra "FormConfigInfo"
 * (the form title and mode), and by Go To Form and the open-form macro command of another form
 * (Jumped mode). The form definition is read through DatabaseHandler/FormHandler, the controls are
 * built through ControlsLoadThread (createControls, then "finish" on StartupHandler), and the form
 * is the one listener object its controls cast to their callback types.
 *
 * The records are the rows of the form's profile that are not deleted, in record order (rowid,
 * the order of the combo and date lists that move the form), narrowed in Searched mode by Find and
 * in Jumped mode by the jump condition. New and Edit put the controls into mode 2 and 3 (their
 * Reset(mode, value)); Save writes the row and queues it for the next sync as EditDialog does.
 */
public class FormScreen extends HomeReturningActivity implements SearchTextListener, MacroEventListener,
		ComboBoxActionListener, GlobalActionListener, ValueChangeListener, ConditionalScriptExecuter,
		BarcodeScanListener, SyncDialogCallBack, SubFormListener, ImageSelectListener, GridActionListener {

	/** Mode values passed to the controls' Reset and returned by getMode/getCurrentMode. */
	static final byte NAVIGATION_MODE = 1;
	static final byte ADD_MODE = 2;
	static final byte EDIT_MODE = 3;
	/** Request code of a barcode scan for a text box (FormTextBox.startScan(.., 2, ..)). */
	private static final int SCAN_REQUEST = 2;
	/** Request code of the scan Find starts when the search settings ask for barcodes. */
	private static final int FIND_SCAN_REQUEST = 3;
	/** Request code of LookupListActivity for a list box. */
	private static final int LOOKUP_REQUEST = 4;

	/** The records of a profile table that are not deleted (a table starts with wdbvpSource, wdbvpRecID, recordStatus and recordInfo). */
	static final String LIVE_RECORDS = "(recordStatus != '-6' AND recordStatus != '3')";
	private static final String ADDED_INFO = "New record has been added on device side but not send to Desktop database, Please sync again to resend the record.";
	private static final String UPDATED_INFO = "Record has been updated on device side but not send to Desktop database, Please sync again to resend the record.";
	private static final String NO_DATA = "Not Available";
	/** Aggregates of a formula, evaluated in SQL over the form's records (SQLMAX is MAX). */
	private static final String[] AGGREGATES = { "AVG", "COUNT", "SQLMAX", "SQLMIN", "SUM" };
	/** [ControlID] or [SubFormProfile.ControlID] in a formula or script. */
	private static final Pattern REFERENCE = Pattern.compile("\\[([^\\]]+)\\]");
	/** A statement of a conditional script: ControlID.Property = expression. */
	private static final Pattern ASSIGNMENT = Pattern.compile("\\s*(\\w+)\\.(Value|Visible|ReadOnly|Enable|ForeColor|BackColor)\\s*=(.+)",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/** Property ids of the macro command 1 (ControlProperty) that the form carries out. */
	private static final short VALUE = 1, VISIBLE = 2, READ_ONLY = 3, FORE_COLOR = 6, BACK_COLOR = 7;

	/** Profile of the open form; the profile-deleted broadcast and the image/signature screens read it. */
	public static int ProfileID = 0;
	/** Id of the open form. */
	public static int FormID = 0;
	/** Width of the screen in pixels. */
	public static float ScreenWidth = 0;
	/** The control a barcode scan writes into (set by FormTextBox before the scan starts). */
	public static View SelectedView;
	/** Pixels of one sp, to set the scaled font sizes. */
	private static float textDensity = 1;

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
	private int totalImageColumns;
	/** The Searched or Jumped condition on the records (SQL without "where"), "" in Normal mode. */
	private String condition = "";
	/** Mode and condition to return to when Back ends a search. */
	private String modeBeforeSearch;
	private String conditionBeforeSearch;
	private Macro macro;
	private ExtraFormInfo extraFormInfo;
	private float scale = 1;
	private boolean isRecreated;
	/** True while the controls show a record or change mode, so their callbacks evaluate nothing. */
	private boolean isMapping;
	private boolean isEvaluating;
	private int macroDepth;
	private int currentTab;
	private ScrollView[] tabViews = new ScrollView[0];
	private LinearLayout tabStrip;
	private FrameLayout tabFrame;
	private ProgressDialog progressDialog;
	private GestureDetector swipeDetector;
	/** The list box LookupListActivity answers for. */
	private FormListBox lookupListBox;
	/** Controls by ControlID (case-insensitive). */
	private final FormHashMap controls = new FormHashMap();
	private final List<View> controlList = new ArrayList<View>();
	private final List<SubForm> subForms = new ArrayList<SubForm>();
	private final DecimalFormat numberFormat = new DecimalFormat("0.##########", new DecimalFormatSymbols(Locale.US));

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
					if (progressDialog != null)
						progressDialog.dismiss();
					if (columnNames == null) {
						// the form is not (or no longer) on the device
						goHome();
						return;
					}
					mapControlData();
					if (macro != null)
						executeMacro(isRecreated ? macro.onRotate : macro.onStartup);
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
			isRecreated = savedInstanceState != null;
			configInfo = (FormConfigInfo) getIntent().getSerializableExtra(FormConfigInfo.CONFIG_INFO);
			CurrentRecordIndex = configInfo.CurrentRecordIndex;
			// a form opened from the lists is the first of a chain of jumps
			if (FormConfigInfo.isNormalMode(configInfo.JumpedMode))
				FormHandler.clearJumpInfo();
			setTitle(configInfo.FormTitle);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			ScreenWidth = dm.widthPixels;
			textDensity = dm.scaledDensity;

			// the tab titles (when the form has several tabs) above the tabs, one shown at a time
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			tabStrip = new LinearLayout(this);
			HorizontalScrollView strip = new HorizontalScrollView(this);
			strip.addView(tabStrip);
			root.addView(strip);
			tabFrame = new FrameLayout(this);
			root.addView(tabFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			v1 = root;
			setContentView(v1);
			swipeDetector = new GestureDetector(this, new SwipeListener());

			progressDialog = ProgressDialog.show(this, configInfo.FormTitle, "Please wait ..", true, false);
			new ControlsLoadThread(this).start();
		} catch (Exception e) {
			Log("<FS.OC>" + e.toString());
		}
	}

	/**
	 * Runs on ControlsLoadThread: reads the form definition, its macros and the current record,
	 * then has the main thread build the controls; ControlsLoadThread waits for proceed.
	 */
	void createControls() {
		startupInfo = DatabaseHandler.getInstance().getFormStartUpInfo(configInfo.FormTitle);
		FormID = startupInfo.FormId;
		ProfileID = startupInfo.ProfileID;
		profileName = startupInfo.ProfileName;
		destination = startupInfo.destination;
		for (short type : startupInfo.columnType)
			if (type == -2)
				totalImageColumns++;
		columnNames = Arrays.asList(startupInfo.ColumnNames);
		condition = getCondition();
		Object m = CSSUtilities.StringToObject(SyncSettings.getInstance().getFormMacro(FormID));
		macro = m instanceof Macro ? (Macro) m : null;
		extraFormInfo = CSSUtilities.getExtraFormInfo(FormID);
		loadRecord(CurrentRecordIndex);

		Bundle bd = new Bundle();
		bd.putString("msg", "addcontrols");
		Message msg = new Message();
		msg.setData(bd);
		StartupHandler.sendMessage(msg);
	}

	// ---- records ----

	/** The Searched condition, or the Jumped one from the condition text or the JumpInfo of the form that jumped here. */
	private String getCondition() {
		if (FormConfigInfo.isNormalMode(configInfo.JumpedMode))
			return "";
		if (configInfo.ConditionQuery != null && configInfo.ConditionQuery.length() > 0)
			return configInfo.ConditionQuery;
		JumpInfo jump = configInfo.getJumpInfo();
		StringBuilder c = new StringBuilder();
		for (int i = 0; jump.JumpColumnName != null && i < jump.JumpColumnName.length; i++) {
			if (i > 0)
				c.append(' ').append(jump.JumpJoinOperator[i]).append(' ');
			c.append(sqlCondition(jump.JumpColumnName[i], jump.JumpOperator[i], jump.JumpValue[i]));
		}
		return c.toString();
	}

	/** "[column] operator 'value'". Conditions are handed on as text (controls, grids, other forms), so values are escaped literals. */
	private static String sqlCondition(String column, String operator, String value) {
		return "[" + column + "] " + operator + " " + DatabaseUtils.sqlEscapeString(value == null ? "" : value);
	}

	/** " where " and the condition of the records the form shows. */
	private String getRecordWhere() {
		return " where " + getRecordCondition();
	}

	/** The condition of the records the form shows, without "where" (grids, graphs and image screens take it so). */
	private String getRecordCondition() {
		return condition.length() == 0 ? LIVE_RECORDS : LIVE_RECORDS + " AND (" + condition + ")";
	}

	private boolean isCaseSearch() {
		return FormConfigInfo.isSearchedMode(configInfo.JumpedMode) && configInfo.getSearchInfo().CaseSensitive;
	}

	/** Reads the record at index (0-based) into recordValues, null when there is none. */
	private void loadRecord(int index) {
		recordValues = null;
		String sql = "select * from [" + profileName + "]" + getRecordWhere() + " order by rowid";
		totalRecords = DBProfileHandler.getRecordCountForFind(sql, profileName, isCaseSearch(), destination);
		// unregistered, the form reaches no more than the seven records the grid shows
		if (!SyncSettings.getInstance().isAppRegistered() && totalRecords > 7)
			totalRecords = 7;
		if (index < 0 || index >= totalRecords)
			return;
		Cursor cur = DBProfileHandler.getCurrentProfileDataForFindResult(sql, isCaseSearch(), profileName, index, 1, destination);
		if (cur == null)
			return;
		if (cur.moveToFirst()) {
			recordValues = new String[cur.getColumnCount()];
			for (int i = 0; i < recordValues.length; i++)
				recordValues[i] = cur.getType(i) == Cursor.FIELD_TYPE_BLOB ? "" : cur.getString(i);
		}
		cur.close();
	}

	/** Index of a record among the records the form shows, -1 when it is not one of them. */
	private int indexOfRecord(int rs, int rid) {
		int index = -1;
		Cursor c = DBProfileHandler.getCurrentProfileDataForFindResult("select wdbvpSource, wdbvpRecID from [" + profileName + "]"
				+ getRecordWhere() + " order by rowid", isCaseSearch(), profileName, 0, Integer.MAX_VALUE, destination);
		if (c == null)
			return index;
		while (index < 0 && c.moveToNext())
			if (c.getInt(0) == rs && c.getInt(1) == rid)
				index = c.getPosition();
		c.close();
		return index;
	}

	private int recordSource() {
		return Integer.parseInt(recordValues[0]);
	}

	private int recordID() {
		return Integer.parseInt(recordValues[1]);
	}

	/** Moves to the record at index (kept within the records) and shows it; the leave-record macro runs first. */
	private void moveTo(int index) {
		try {
			if (recordValues != null && macro != null)
				executeMacro(macro.onLeaveRecord);
			loadRecord(index);
			if (recordValues == null && totalRecords > 0) {
				index = index < 0 ? 0 : totalRecords - 1;
				loadRecord(index);
			}
			CurrentRecordIndex = Math.max(0, index);
			mapControlData();
		} catch (Exception e) {
			Log("<FS.MT>" + e.toString());
		}
	}

	/** Shows the current record again after the data changed (save, delete, sync, search). */
	private void refreshRecords() {
		moveTo(CurrentRecordIndex);
		refreshViews();
	}

	/** The grids and graphs of the form's records load them again. */
	private void refreshViews() {
		for (View c : controlList) {
			if (c instanceof GridView) {
				((GridView) c).formQuery = getRecordCondition();
				((GridView) c).map();
			} else if (c instanceof FormPieGraph)
				((FormPieGraph) c).onRefreshSubFormData(getRecordCondition(), true);
			else if (c instanceof FormXYGraph)
				loadGraph((FormXYGraph) c);
		}
	}

	/** A bar, line, stacked or clustered graph loads the form's records and draws them (a form needs no bitmap for a PDF). */
	private void loadGraph(FormXYGraph g) {
		g.sampleQuery = getRecordCondition();
		g.loadData(CurrentRecordIndex, totalRecords);
		g.invalidate();
	}

	// ---- controls ----

	/**
	 * Scales a control from the form's design size to the screen: place, size and font size (the
	 * controls set the font size in sp).
	 */
	static void scaleControl(ControlInfo info, float scale) {
		info.X = (int) (info.X * scale);
		info.Y = (int) (info.Y * scale);
		info.Width = (int) (info.Width * scale);
		info.Height = (int) (info.Height * scale);
		info.FontSize = Math.max(1, (int) (info.FontSize * scale / textDensity));
	}

	/** Builds the controls of every tab, scaled from the form's width to the screen, one tab shown at a time. */
	private void addControls() {
		scale = startupInfo.FormWidth > 0 ? ScreenWidth / startupInfo.FormWidth : 1;
		int tabs = startupInfo.tabInfo.length;
		tabViews = new ScrollView[tabs];
		View.OnTouchListener swipe = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return swipeDetector.onTouchEvent(event);
			}
		};
		for (int tab = 0; tab < tabs; tab++) {
			AbsoluteLayout layout = new AbsoluteLayout(this);
			layout.setBackgroundColor(startupInfo.FormColor);
			layout.setMinimumHeight((int) (startupInfo.FormHeight * scale));
			layout.setOnTouchListener(swipe);
			for (ControlInfo info : startupInfo.tabInfo[tab].Controls) {
				View ctrl = null;
				// a control that fails is logged and left out; the rest of the form is still built
				try {
					scaleControl(info, scale);
					ctrl = createControl(info, tab);
				} catch (Exception e) {
					Log("<FS.CC><" + info.ControlID + ">" + e.toString());
				}
				if (ctrl == null)
					continue;
				layout.addView(ctrl, new AbsoluteLayout.LayoutParams(info.Width, info.Height, info.X, info.Y));
				controls.put(info.ControlID, ctrl);
				controlList.add(ctrl);
			}
			tabViews[tab] = new ScrollView(this);
			tabViews[tab].addView(layout);
			tabFrame.addView(tabViews[tab]);
			if (tabs > 1 && (extraFormInfo == null || !extraFormInfo.IsHideBar)) {
				TextView title = new TextView(this);
				title.setText(startupInfo.TabTitle[tab]);
				title.setPadding(20, 10, 20, 10);
				final int index = tab;
				title.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						selectTab(index);
					}
				});
				tabStrip.addView(title);
			}
		}
		setNavigationEnabled();
		selectTab(0);
	}

	/** @return the view of one control, or null for a type the form does not show */
	private View createControl(ControlInfo info, int tab) {
		View view;
		switch (info.ControlType) {
		case FormHandler.LABLE:
			info.Index = -1;
			view = new FormLabel(this, (LabelInfo) info, tab);
			break;
		case FormHandler.TEXTBOX: {
			TextBoxInfo ti = (TextBoxInfo) info;
			ti.Index = columnNames.indexOf(ti.DataColumn);
			if (ti.isLFieldMapped) {
				ti.LProfile = DBProfileHandler.getProfileName(ti.LProfileID);
				ti.LProfileDest = DBProfileHandler.getProfileDest(ti.LProfileID);
			}
			if (ti.ContentType == FormWebView.WEBVIEW || ti.ContentType == FormWebView.RICHTEXT) {
				FormWebView c = new FormWebView(this, ti, tab, ti.Width, ti.Height);
				c.setGlobalActionListener(this);
				c.setSearchTextListener(this);
				return c;
			}
			FormTextBox c = new FormTextBox(this, ti, tab, this);
			c.setGlobalListener(this);
			c.setValueChangeListener(this);
			c.setConditionalListener(this);
			view = c;
			break;
		}
		case FormHandler.CHECKBOX: {
			CheckBoxInfo ci = (CheckBoxInfo) info;
			ci.Index = columnNames.indexOf(ci.DataColumn);
			if (ci.isLFieldMapped) {
				ci.LProfile = DBProfileHandler.getProfileName(ci.LProfileID);
				ci.LProfileDest = DBProfileHandler.getProfileDest(ci.LProfileID);
			}
			FormCheckBox c = new FormCheckBox(this, ci, tab);
			c.setGlobalListener(this);
			c.setValueChangeListener(this);
			c.setConditionalListener(this);
			view = c;
			break;
		}
		case FormHandler.COMBOBOX: {
			ComboBoxInfo ci = (ComboBoxInfo) info;
			ci.Index = columnNames.indexOf(ci.DataColumn);
			if (ci.isLFieldMapped) {
				ci.LProfile = DBProfileHandler.getProfileName(ci.LProfileID);
				ci.LProfileDest = DBProfileHandler.getProfileDest(ci.LProfileID);
			}
			// a lookup combo shows the view column of the stored lookup value
			FormComboBox c = ci.SourceType == 2 ? new FormComboBox(this, ci, null, tab, profileName, destination, new ConversionFormat())
					: new FormComboBox(this, ci, tab, profileName, destination, new ConversionFormat());
			c.setListeners(this);
			c.setValueChangeListener(this);
			view = c;
			break;
		}
		case FormHandler.BUTTON: {
			info.Index = -1;
			final FormButton c = new FormButton(this, (ButtonInfo) info, tab, startupInfo.FormColor);
			c.setMacroEventListener(this);
			c.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onButton(c);
				}
			});
			if (c.Info.BtnLogoInfo != null)
				new ButtonImageLoader().execute(c);
			view = c;
			break;
		}
		case FormHandler.DATETIME: {
			DateTimeInfo di = (DateTimeInfo) info;
			di.Index = columnNames.indexOf(di.DataColumn);
			if (di.isLFieldMapped) {
				di.LProfile = DBProfileHandler.getProfileName(di.LProfileID);
				di.LProfileDest = DBProfileHandler.getProfileDest(di.LProfileID);
			}
			FormDateTime c = new FormDateTime(this, di, tab);
			c.setGlobalListener(this);
			view = c;
			break;
		}
		case FormHandler.RADIOBUTTON: {
			// the buttons of a group store the caption of the checked one in the group's column
			RadioButtonInfo ri = (RadioButtonInfo) info;
			for (int i = 0; ri.DataColumn == null && startupInfo.GroupInfo != null && i < startupInfo.GroupInfo.length; i++)
				if (startupInfo.GroupInfo[i].GroupName.equalsIgnoreCase(ri.GroupName))
					ri.DataColumn = startupInfo.GroupInfo[i].DataColumn;
			ri.Index = columnNames.indexOf(ri.DataColumn);
			FormRadioButton c = new FormRadioButton(this, ri, tab);
			c.setMacroEventListener(this);
			c.setValueChangeListener(this);
			c.setConditionalListener(this);
			view = c;
			break;
		}
		case FormHandler.FORMULA: {
			FormulaInfo fi = (FormulaInfo) info;
			fi.Index = fi.isDataColumn ? columnNames.indexOf(fi.DataColumn) : -1;
			if (fi.isLFieldMapped) {
				fi.LProfile = DBProfileHandler.getProfileName(fi.LProfileID);
				fi.LProfileDest = DBProfileHandler.getProfileDest(fi.LProfileID);
			}
			FormFormula c = new FormFormula(this, fi, tab);
			c.setGlobalListener(this);
			c.setValueChangeListener(this);
			c.setConditionalListener(this);
			view = c;
			break;
		}
		case FormHandler.CONDITIONAL: {
			ConditionalInfo ci = (ConditionalInfo) info;
			ci.Index = ci.isDataColumn ? columnNames.indexOf(ci.DataColumn) : -1;
			FormConditional c = new FormConditional(this, ci, tab);
			c.setValueChangeListener(this);
			c.setConditionalListener(this);
			view = c;
			break;
		}
		case FormHandler.SUBFORM: {
			SubFormInfo si = (SubFormInfo) info;
			si.Index = -1;
			SubForm c = new SubForm(this, si, tab, this, null);
			// a value v of the sub-form's design shows as v + v * (scale - 1)
			c.setCordinates(si.X, si.Y, si.Width, si.Height, scale - 1, scale - 1);
			subForms.add(c);
			return c;
		}
		case FormHandler.GRID: {
			GridInfo gi = (GridInfo) info;
			gi.Index = -1;
			gi.isMainFormGrid = true;
			GridView c = new GridView(this, profileName, 0, 0, gi.Width, gi.Height, true, gi.Columns, gi.Headers, gi, destination,
					configInfo.FormTitle, false, "FORM");
			c.setActionListener(this);
			c.formQuery = getRecordCondition();
			c.map();
			return c;
		}
		case FormHandler.LOCATION: {
			LocationInfo li = (LocationInfo) info;
			li.Index = columnNames.indexOf(li.DataColumn);
			if (li.isLFieldMapped) {
				li.LProfile = DBProfileHandler.getProfileName(li.LProfileID);
				li.LProfileDest = DBProfileHandler.getProfileDest(li.LProfileID);
			}
			FormLocation c = new FormLocation(this, li, tab);
			c.setGlobalListener(this);
			c.setValueChangeListener(this);
			c.setConditionalListener(this);
			view = c;
			break;
		}
		case FormHandler.IMAGE: {
			ImageInfo ii = (ImageInfo) info;
			ii.Index = columnNames.indexOf(ii.DataColumn);
			FormImage c = new FormImage(this, ii, this, tab, startupInfo.FormColor, imageViewer);
			if (ii.ContentType == 1)
				c.setLogoImage(SyncSettings.getInstance().getAppType() == 2);
			return c;
		}
		case FormHandler.CONTAINER: {
			ContainerInfo ci = (ContainerInfo) info;
			ci.Index = columnNames.indexOf(ci.DataColumn);
			FormContainer c = new FormContainer(this, ci, this, tab, startupInfo.FormColor, imageViewer);
			c.gActionListener = this;
			return c;
		}
		case FormHandler.SHAPE:
			info.Index = -1;
			return new FormShape(this, (ShapeInfo) info, tab);
		case FormHandler.GRAPH: {
			GraphInfo gi = (GraphInfo) info;
			gi.Index = -1;
			if (gi.graphType < 1 || gi.graphType > 6 || "`None`".equalsIgnoreCase(gi.xColumn) || "`None`".equalsIgnoreCase(gi.yColumn)) {
				Log("<FS.CC><" + info.ControlID + "> graph type " + gi.graphType + " is not shown on a form");
				return null;
			}
			if (gi.graphType != 2) {
				// built as ReportScreen builds them, without isReport
				FormXYGraph c;
				if (gi.graphType == 1)
					c = new FormBarGraph(this, profileName, gi, gi.Width, gi.Height, tab);
				else if (gi.graphType == 5)
					c = new FormStackGraph(this, profileName, gi, gi.Width, gi.Height, tab);
				else if (gi.graphType == 6)
					c = new FormClusterGraph(this, profileName, gi, gi.Width, gi.Height, tab);
				else
					c = new FormLineGraph(this, profileName, gi, gi.Width, gi.Height, tab, gi.graphType == 4 ? 1 : 0);
				loadGraph(c);
				return c;
			}
			// loads on its thread and keeps the snapshot it redraws and finds a tapped slice in
			FormPieGraph c = new FormPieGraph(this, profileName, gi, gi.Width, gi.Height, tab);
			c.onRefreshSubFormData(getRecordCondition(), true);
			return c;
		}
		case FormHandler.LISTBOX: {
			ListBoxInfo li = (ListBoxInfo) info;
			li.Index = columnNames.indexOf(li.DataColumn);
			if (li.isLFieldMapped) {
				li.LProfile = DBProfileHandler.getProfileName(li.LProfileID);
				li.LProfileDest = DBProfileHandler.getProfileDest(li.LProfileID);
			}
			FormListBox c = new FormListBox(this, this, li, tab, li.Width, li.Height);
			c.setListeners(this);
			return c;
		}
		default:
			Log("<FS.CC><" + info.ControlID + "> control type " + info.ControlType + " is not shown on a form");
			return null;
		}
		padText(view, scale);
		return view;
	}

	/**
	 * The text of a scaled control needs the box's height: little padding; a caption (label, button,
	 * check box, radio button) that does not fit its box on this screen gets a smaller font.
	 */
	static void padText(View view, float scale) {
		int pad = Math.max(1, Math.round(2 * scale));
		view.setPadding(pad, 0, pad, 0);
		ControlInfo info = infoOf(view);
		if (!(view instanceof FormLabel || view instanceof FormButton || view instanceof CompoundButton) || info == null)
			return;
		TextView text = (TextView) view;
		String caption = text.getText().toString();
		Paint paint = new Paint(text.getPaint());
		int width = info.Width - text.getCompoundPaddingLeft() - text.getCompoundPaddingRight();
		for (; info.FontSize > 6; info.FontSize--) {
			paint.setTextSize(info.FontSize * textDensity);
			int lines = view instanceof FormLabel ? Math.max(1, (int) (info.Height / paint.getFontSpacing())) : 1;
			if (paint.measureText(caption) <= width * lines)
				break;
		}
		text.setTextSize(info.FontSize);
	}

	/** The definition of a control, null for views that are no control of the form. */
	static ControlInfo infoOf(View c) {
		if (c instanceof FormTextBox)
			return ((FormTextBox) c).Info;
		if (c instanceof FormWebView)
			return ((FormWebView) c).Info;
		if (c instanceof FormCheckBox)
			return ((FormCheckBox) c).Info;
		if (c instanceof FormComboBox)
			return ((FormComboBox) c).Info;
		if (c instanceof FormDateTime)
			return ((FormDateTime) c).Info;
		if (c instanceof FormRadioButton)
			return ((FormRadioButton) c).Info;
		if (c instanceof FormFormula)
			return ((FormFormula) c).Info;
		if (c instanceof FormConditional)
			return ((FormConditional) c).Info;
		if (c instanceof FormLocation)
			return ((FormLocation) c).Info;
		if (c instanceof FormListBox)
			return ((FormListBox) c).Info;
		if (c instanceof FormContainer)
			return ((FormContainer) c).Info;
		if (c instanceof FormImage)
			return ((FormImage) c).Info;
		if (c instanceof FormLabel)
			return ((FormLabel) c).Info;
		if (c instanceof FormButton)
			return ((FormButton) c).Info;
		return null;
	}

	/** @return the record column a control shows, -1 for none */
	private static int columnIndexOf(View c) {
		ControlInfo info = infoOf(c);
		return info == null ? -1 : info.Index;
	}

	/** Shows the current record in the controls, the sub-forms and the formulas, then runs the record-display macro. */
	private void mapControlData() {
		isMapping = true;
		try {
			setTitle(configInfo.FormTitle + " [" + (recordValues == null ? 0 : CurrentRecordIndex + 1) + "/" + totalRecords + "]");
			for (View ctrl : controlList) {
				try {
					showRecordValue(ctrl);
				} catch (Exception e) {
					Log("<FS.MCD>" + e.toString());
				}
			}
			mapSubForms();
		} finally {
			isMapping = false;
		}
		evaluateFormulas();
		if (macro != null)
			executeMacro(macro.onRecordDisplay);
	}

	/** Shows in each sub-form the child records linked to the record's (or, while editing, the controls') master values. */
	private void mapSubForms() {
		for (SubForm sf : subForms) {
			Vector<String> master = new Vector<String>();
			for (String column : sf.Info.linkMaster)
				master.add(getValueFromColumnName(column));
			sf.Map(master, "");
		}
	}

	/** Shows the current record's value of its column in a control (navigation mode). */
	private void showRecordValue(View ctrl) {
		if (ctrl instanceof FormContainer) {
			FormContainer c = (FormContainer) ctrl;
			boolean hasColumn = c.Info.DataColumn != null && !c.Info.DataColumn.equals("`None`");
			c.setInitialData(recordValues == null || !hasColumn ? NO_DATA
					: CSSUtilities.getFilePath(profileName, c.Info.DataColumn, recordSource(), recordID(), destination, totalImageColumns));
			return;
		}
		if (ctrl instanceof FormImage) {
			FormImage c = (FormImage) ctrl;
			if (c.Info.ContentType != 1)
				c.setImageBitmap(recordValues == null ? null : DBProfileHandler.getImage(ProfileID, recordID(), recordSource(), c.Info.DataColumn));
			return;
		}
		int index = columnIndexOf(ctrl);
		if (index < 0)
			return;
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
		else if (ctrl instanceof FormConditional)
			((FormConditional) ctrl).setText(value);
		else if (ctrl instanceof FormCheckBox)
			((FormCheckBox) ctrl).setData(value, startupInfo.columnType[index]);
		else
			reset(ctrl, NAVIGATION_MODE, value);
	}

	/** Reset(mode, value) of the controls that have one. */
	private static void reset(View ctrl, byte mode, String value) {
		if (ctrl instanceof FormTextBox)
			((FormTextBox) ctrl).Reset(mode, value);
		else if (ctrl instanceof FormCheckBox)
			((FormCheckBox) ctrl).Reset(mode, value);
		else if (ctrl instanceof FormComboBox)
			((FormComboBox) ctrl).Reset(mode, value);
		else if (ctrl instanceof FormDateTime)
			((FormDateTime) ctrl).Reset(mode, value);
		else if (ctrl instanceof FormRadioButton)
			((FormRadioButton) ctrl).Reset(mode, value);
		else if (ctrl instanceof FormFormula)
			((FormFormula) ctrl).Reset(mode, value);
		else if (ctrl instanceof FormLocation)
			((FormLocation) ctrl).Reset(mode, value);
		else if (ctrl instanceof FormWebView)
			((FormWebView) ctrl).Reset(mode, value);
		else if (ctrl instanceof FormListBox) {
			((FormListBox) ctrl).setText(mode, value);
			((FormListBox) ctrl).Reset(mode, value);
		} else if (ctrl instanceof FormConditional)
			((FormConditional) ctrl).Reset(mode == ADD_MODE, mode);
	}

	/**
	 * Puts a value into a control without changing its mode (lookups, macros, jump values); labels
	 * take it as their caption.
	 */
	private void setControlValue(View ctrl, String value) {
		if (value == null)
			value = "";
		if (ctrl instanceof FormTextBox)
			((FormTextBox) ctrl).setText(value);
		else if (ctrl instanceof FormComboBox)
			((FormComboBox) ctrl).setText(value);
		else if (ctrl instanceof FormDateTime)
			((FormDateTime) ctrl).setDate(value);
		else if (ctrl instanceof FormCheckBox)
			((FormCheckBox) ctrl).setValue(value, 0);
		else if (ctrl instanceof FormRadioButton)
			((FormRadioButton) ctrl).setChecked(((FormRadioButton) ctrl).Info.Caption.equalsIgnoreCase(value));
		else if (ctrl instanceof FormListBox)
			((FormListBox) ctrl).setText(currentMode, value);
		else if (ctrl instanceof FormWebView)
			((FormWebView) ctrl).setText(value);
		else if (ctrl instanceof FormFormula)
			((FormFormula) ctrl).setText(value);
		else if (ctrl instanceof FormLocation)
			((FormLocation) ctrl).setText(value);
		else if (ctrl instanceof TextView)
			((TextView) ctrl).setText(value);
	}

	/** @return the value a control shows */
	private String getControlValue(View ctrl) {
		if (ctrl instanceof FormTextBox)
			return ((FormTextBox) ctrl).getTextString();
		if (ctrl instanceof FormComboBox)
			return ((FormComboBox) ctrl).getTextString();
		if (ctrl instanceof FormCheckBox) {
			FormCheckBox c = (FormCheckBox) ctrl;
			return c.isChecked() ? c.getCheckedValue() : c.getUnCheckedValue();
		}
		if (ctrl instanceof FormRadioButton)
			return ((FormRadioButton) ctrl).isChecked() ? ((FormRadioButton) ctrl).Info.Caption : "";
		if (ctrl instanceof FormListBox)
			return ((FormListBox) ctrl).getText();
		if (ctrl instanceof FormWebView)
			return ((FormWebView) ctrl).getText();
		if (ctrl instanceof FormContainer)
			return ((FormContainer) ctrl).getData();
		if (ctrl instanceof TextView)
			return ((TextView) ctrl).getText().toString();
		return "";
	}

	/** @return the value a control stores in its column (lookups turned back into the stored value) */
	private String getControlData(View ctrl) {
		if (ctrl instanceof FormTextBox)
			return ((FormTextBox) ctrl).getData(((FormTextBox) ctrl).getTextString());
		if (ctrl instanceof FormDateTime)
			return ((FormDateTime) ctrl).getData();
		if (ctrl instanceof FormFormula)
			return ((FormFormula) ctrl).getData();
		if (ctrl instanceof FormLocation)
			return ((FormLocation) ctrl).getData();
		return getControlValue(ctrl);
	}

	/** Navigation mode: the controls show the record and take no input; combo and date lists still move the form. */
	private void setNavigationEnabled() {
		for (View c : controlList) {
			if (c instanceof FormComboBox)
				c.setEnabled(true);
			else if (columnIndexOf(c) >= 0 || c instanceof FormFormula || c instanceof FormConditional || c instanceof FormImage)
				c.setEnabled(false);
		}
	}

	// ---- tabs and swipe ----

	/** Shows one tab; the close macro of the tab left and the open macro of the tab shown run. */
	private void selectTab(int tab) {
		if (tab < 0 || tab >= tabViews.length)
			return;
		if (extraFormInfo != null && tab != currentTab)
			executeMacro(extraFormInfo.getMacroName("tab_" + currentTab, false));
		currentTab = tab;
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setVisibility(i == tab ? View.VISIBLE : View.GONE);
			if (i < tabStrip.getChildCount())
				tabStrip.getChildAt(i).setBackgroundColor(i == tab ? Color.LTGRAY : Color.TRANSPARENT);
		}
		if (extraFormInfo != null)
			executeMacro(extraFormInfo.getMacroName("tab_" + tab, true));
	}

	/** A horizontal fling on the form moves to the next or previous record when "Swipe on form" says Navigate Record. */
	private class SwipeListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null || SyncSettings.getInstance().getFormSwipeMode() != 0 || currentMode != NAVIGATION_MODE
					|| Math.abs(e2.getX() - e1.getX()) < 60 || Math.abs(velocityX) < Math.abs(velocityY))
				return false;
			int next = CurrentRecordIndex + (velocityX < 0 ? 1 : -1);
			if (next >= 0 && next < totalRecords)
				moveTo(next);
			return true;
		}
	}

	// ---- buttons ----

	/**
	 * Runs a button: its click macro (a button with a second-click macro runs the two in turn), then
	 * its action. Print has no executor in the code: it is logged and does nothing.
	 */
	private void onButton(FormButton b) {
		ButtonInfo info = b.Info;
		String clickMacro = info.FirstClickButtonMacro;
		if (info.SecondClickButtonMacro != null) {
			if (Boolean.TRUE.equals(b.getTag()))
				clickMacro = info.SecondClickButtonMacro;
			b.setTag(!Boolean.TRUE.equals(b.getTag()));
		}
		executeMacro(clickMacro);
		CSSUtilities util = CSSUtilities.getInstance();
		if (b.isAction("First"))
			moveTo(0);
		else if (b.isAction("Previous") && CurrentRecordIndex > 0)
			moveTo(CurrentRecordIndex - 1);
		else if (b.isAction("Next") && CurrentRecordIndex < totalRecords - 1)
			moveTo(CurrentRecordIndex + 1);
		else if (b.isAction("Last"))
			moveTo(totalRecords - 1);
		else if (b.isAction("New"))
			startEditing(ADD_MODE);
		else if (b.isAction("Edit") && recordValues != null)
			startEditing(EDIT_MODE);
		else if (b.isAction("Save"))
			saveRecord();
		else if (b.isAction("Cancel"))
			stopEditing();
		else if (b.isAction("Delete"))
			deleteRecord();
		else if (b.isAction("Find"))
			find();
		else if (b.isAction("Go To Form"))
			goToForm(info);
		else if (b.isAction("Phone Call"))
			util.makePhoneCall(getValueFromColumnName(info.DataColumn));
		else if (b.isAction("Send SMS"))
			util.sendSMS(getValueFromColumnName(info.DataColumn), 0);
		else if (b.isAction("Send Email"))
			util.sendEmail(getValueFromColumnName(info.DataColumn), 0);
		else if (b.isAction("Go To URL"))
			goToURL(info);
		else if (b.isAction("Send Record") && recordValues != null) {
			if (info.version > 13)
				CSSUtilities.sendRecordToEmail(profileName, new Vector<String>(columnNames), recordValues, info, this);
			else
				CSSUtilities.sendRecordAsEmail(profileName, recordSource(), recordID(), this);
		} else if (b.isAction(ButtonAction.SYNC)) {
			CSSUtilities.AddSyncSpecificProfileIDs(FormID, ProfileID, startupInfo.tabInfo);
			SyncDialog.getInstance().requrestSync(this);
		} else if (b.isAction(ButtonAction.NEXT_TAB))
			selectTab(currentTab + 1);
		else if (b.isAction(ButtonAction.PREV_TAB))
			selectTab(currentTab - 1);
		else if (b.isAction(ButtonAction.FIRST_TAB))
			selectTab(0);
		else if (b.isAction(ButtonAction.LAST_TAB))
			selectTab(tabViews.length - 1);
		else if (b.isAction("Go To Map"))
			goToMap(info);
		else if (b.isAction("Report") && recordValues != null)
			startReport(info);
		else
			Log("<FS.BTN><" + info.Action + "> nothing to run");
	}

	/** Go To Map: the record's latitude and longitude columns on the read-only map. */
	private void goToMap(ButtonInfo info) {
		try {
			ReadOnlyMapActivity.objControl = null;
			startActivity(new Intent(this, ReadOnlyMapActivity.class).putExtra("Latitude", Double.parseDouble(getValueFromColumnName(info.LatitudeColumn)))
					.putExtra("Longitude", Double.parseDouble(getValueFromColumnName(info.LongitudeColumn))));
		} catch (Exception e) {
			Log("<FS.GTM>" + e.toString());
		}
	}

	/**
	 * Report: ReportScreen renders the button's report (named in DataColumn) into TITLE.PDF and opens
	 * it, or, with a PDF type, sends it on to the button's e-mail address. A report with input
	 * parameters covers the records they select (record type 3), any other the current record. A
	 * report the desktop secured with a password (message 53) asks for it first.
	 */
	private void startReport(final ButtonInfo info) {
		final ReportInfo report = ReportHandler.getReportInfo(info.DataColumn);
		if (report != null && report.Password != null && report.Password.length() > 0) {
			final EditText password = new EditText(this);
			password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			new AlertDialog.Builder(this).setIcon(R.drawable.wdbvpo).setTitle("Enter report password").setView(password)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (password.getText().toString().equals(report.Password))
								runReport(info, report);
							else
								showMessage("Incorrect password!");
						}
					}).setNegativeButton("Cancel", null).show();
		} else
			runReport(info, report);
	}

	private void runReport(ButtonInfo info, ReportInfo report) {
		File pdf = new File(Environment.getExternalStorageDirectory(), info.DataColumn + ".PDF");
		boolean byParameters = report != null && report.NumOfInputParam > 0;
		String where = "wdbvpSource = " + recordSource() + " AND wdbvpRecID = " + recordID();
		Intent intent = new Intent(this, ReportScreen.class);
		intent.putExtra("ReportInfo", new String[] { info.DataColumn, info.EmailIdForSendRecord, info.PDFType != 0 ? "2" : "1", "4",
				pdf.getPath(), byParameters ? "3" : String.valueOf(ReportScreen.CURRENT), byParameters ? "" : where, "0", "0" });
		startActivity(intent);
	}

	/** Go To URL: mode 2 a LAN file (domain, IP, user, password), mode 3 a local file (its folder), else a web address. */
	private void goToURL(ButtonInfo info) {
		String url = getValueFromColumnName(info.DataColumn);
		String error;
		if (info.noGoToForm == 2)
			error = CSSUtilities.getInstance().goToLanURL(url, info.destFormName[0], info.destFormName[1], info.destFormName[2], info.destFormName[3]);
		else if (info.noGoToForm == 3)
			error = CSSUtilities.getInstance().goToLocalURL(url, info.destFormName[0]);
		else
			error = CSSUtilities.getInstance().goToHttpURL(info.Prefix != null && url.indexOf(":/") < 0 ? info.Prefix + url : url);
		if (error != null && error.length() > 0)
			showMessage(error);
	}

	// ---- add, edit, save, cancel, delete ----

	/**
	 * New (mode 2: the controls' defaults, the jump values, fresh auto numbers when the setting asks
	 * for them) or Edit (mode 3: the values shown). New and Edit buttons become Save and Cancel; the
	 * other buttons, but for the tab ones, wait until the record is saved or cancelled.
	 */
	private void startEditing(byte mode) {
		currentMode = mode;
		isMapping = true;
		try {
			for (View c : controlList) {
				try {
					if (c instanceof FormContainer || c instanceof FormImage) {
						c.setEnabled(true);
						if (mode == ADD_MODE && c instanceof FormContainer)
							((FormContainer) c).setInitialData(NO_DATA);
					} else
						reset(c, mode, mode == ADD_MODE ? "" : getControlValue(c));
				} catch (Exception e) {
					Log("<FS.SE><" + infoOf(c).ControlID + ">" + e.toString());
				}
			}
		} finally {
			isMapping = false;
		}
		if (mode == ADD_MODE) {
			JumpInfo jump = configInfo.getJumpInfo();
			for (int i = 0; FormConfigInfo.isJumpedMode(configInfo.JumpedMode) && jump.JumpColumnName != null && i < jump.JumpColumnName.length; i++)
				if ("=".equals(jump.JumpOperator[i]))
					setColumnValue(jump.JumpColumnName[i], jump.JumpValue[i]);
			if (SyncSettings.getInstance().isRefreshAutoNumber())
				for (short column : DBProfileHandler.getAutoNoInfo(profileName))
					setColumnValue(columnNames.get(column), "" + DBProfileHandler.getNextAutoNumber(destination, profileName, columnNames.get(column)));
			mapSubForms();
		}
		for (View v : controlList) {
			if (!(v instanceof FormButton))
				continue;
			FormButton b = (FormButton) v;
			String to = b.isAction("New") ? "Save" : b.isAction("Edit") ? "Cancel" : null;
			if (to != null) {
				b.setOldCaption(b.getCaption());
				b.setOldAction(b.getAction());
				b.setCaption(to);
				b.setAction(to);
			} else
				b.setEnabled(b.isAction(ButtonAction.NEXT_TAB) || b.isAction(ButtonAction.PREV_TAB) || b.isAction(ButtonAction.FIRST_TAB)
						|| b.isAction(ButtonAction.LAST_TAB) || b.isAction("Save"));
		}
		evaluateFormulas();
	}

	/** Back to navigation mode: the buttons get their captions back and the controls show the record. */
	private void stopEditing() {
		currentMode = NAVIGATION_MODE;
		for (View v : controlList) {
			if (!(v instanceof FormButton))
				continue;
			FormButton b = (FormButton) v;
			if (b.getOldAction().length() > 0) {
				b.setCaption(b.getOldCaption());
				b.setAction(b.getOldAction());
				b.setOldAction("");
			}
			b.setEnabled(true);
		}
		setNavigationEnabled();
		moveTo(CurrentRecordIndex);
	}

	/** Puts a value into the controls of a column. */
	private void setColumnValue(String column, String value) {
		int index = columnNames.indexOf(column);
		for (View c : controlList)
			if (index >= 0 && columnIndexOf(c) == index)
				setControlValue(c, value);
	}

	/**
	 * Save: the controls' checks (required fields, data types, a duplicate key), then the row is
	 * written and queued for the next sync as EditDialog does it, and the form shows it.
	 */
	private void saveRecord() {
		try {
			String[] values = new String[columnNames.size()];
			for (View c : controlList) {
				int index = columnIndexOf(c);
				if (index < 0 || c instanceof FormImage)
					continue;
				// the buttons of a radio group give the caption of the checked one
				if (c instanceof FormRadioButton)
					values[index] = ((FormRadioButton) c).isChecked() ? ((FormRadioButton) c).Info.Caption : values[index] == null ? "" : values[index];
				else if (values[index] == null)
					values[index] = getControlData(c);
			}
			if (!isValid(values))
				return;
			int[] saved = writeRecord(values);
			int index = indexOfRecord(saved[0], saved[1]);
			if (index >= 0)
				CurrentRecordIndex = index;
			stopEditing();
			refreshViews();
		} catch (Exception e) {
			Log("<FS.SAVE>" + e.toString());
		}
	}

	/** The checks of Save; a refused value is shown at its control with the control's message. */
	private boolean isValid(String[] values) {
		for (View c : controlList) {
			int index = columnIndexOf(c);
			if (index < 0 || c instanceof FormContainer || c instanceof FormImage)
				continue;
			ControlInfo info = infoOf(c);
			String value = values[index];
			if (value.length() == 0 && !info.AllowNull) {
				showFieldError(c, 0);
				return false;
			}
			short type = startupInfo.columnType[index];
			if (!CheckDataTypeValidation.CheckValidations(value, type) || !CheckDataTypeValidation.isValidateField(value, type)) {
				showFieldError(c, 1);
				return false;
			}
		}
		// a new key, or a changed one of a record whose add has not reached the desktop, must be unique
		short[] keys = startupInfo.primaryColumns;
		boolean isAddFailed = recordValues != null && ("-1".equals(recordValues[2]) || "-4".equals(recordValues[2]));
		if (keys != null && (currentMode == ADD_MODE || isAddFailed)) {
			String[] keyColumns = new String[keys.length];
			String[] keyValues = new String[keys.length];
			boolean isChanged = currentMode == ADD_MODE;
			for (int i = 0; i < keys.length; i++) {
				int index = keys[i] + 4;
				if (values[index] == null)
					continue;
				keyColumns[i] = columnNames.get(index);
				keyValues[i] = values[index];
				isChanged |= !values[index].equals(recordValues[index]);
			}
			if (isChanged && DBProfileHandler.isRecordExitsForGivenPK(profileName, keyColumns, keyValues)) {
				showMessage("This data will create duplicate value in table, Please insert data with proper values.");
				return false;
			}
		}
		return true;
	}

	/** Type 0: the field is empty; else its value is not valid. */
	private void showFieldError(View c, int type) {
		if (c instanceof FormTextBox)
			((FormTextBox) c).showErrorMessage(type);
		else if (c instanceof FormDateTime)
			((FormDateTime) c).showErrorMessage(type);
		else if (c instanceof FormFormula)
			((FormFormula) c).showErrorMessage(type);
		else if (c instanceof FormComboBox)
			((FormComboBox) c).showErrorMessage(type);
		else if (c instanceof FormLocation)
			((FormLocation) c).showErrorMessage(type);
		else
			showMessage(type == 0 ? infoOf(c).ControlID + " field should not be empty" : columnNames.get(columnIndexOf(c)) + " is not valid");
	}

	/**
	 * Writes the row as EditDialog does: a new record gets the next record id and status -4, an
	 * edited one -5 (-4 while its add has not reached the desktop), each with its recordInfo; then
	 * the resend entry, the container files and the backup copy. With instant sync the record is
	 * sent at once; when that fails it stays queued.
	 * @return source and id of the record
	 */
	private int[] writeRecord(String[] values) throws Exception {
		boolean isAdd = currentMode == ADD_MODE;
		int rs, rid;
		short status;
		String info;
		if (isAdd) {
			rs = SyncSettings.getInstance().getAppType() == 2 ? SyncSettings.getInstance().getDeviceSource() : 0;
			rid = DBProfileHandler.getNextRecordId(profileName, rs);
			status = -4;
			info = ADDED_INFO;
		} else {
			rs = recordSource();
			rid = recordID();
			boolean isAddFailed = "-1".equals(recordValues[2]) || "-4".equals(recordValues[2]);
			status = (short) (isAddFailed ? -4 : -5);
			info = isAddFailed ? ADDED_INFO : UPDATED_INFO;
		}
		// a profile of this device only is not sent
		if (ProfileID <= 0) {
			status = 0;
			info = "";
		}
		ContentValues row = new ContentValues();
		if (isAdd) {
			row.put(columnNames.get(0), rs);
			row.put(columnNames.get(1), rid);
			// columns of no control take the form's defaults
			for (int i = 0; startupInfo.UnmappedcolumnNames != null && i < startupInfo.UnmappedcolumnNames.size(); i++) {
				int index = columnNames.indexOf(startupInfo.UnmappedcolumnNames.elementAt(i));
				if (index > 3 && values[index] == null)
					values[index] = startupInfo.Unmappedcolumnvalues.elementAt(i);
			}
		}
		row.put(columnNames.get(2), status);
		row.put(columnNames.get(3), info);
		short[] types = startupInfo.columnType;
		for (int i = 4; i < values.length; i++) {
			String column = "[" + columnNames.get(i) + "]";
			if (types[i] == -2)
				row.put(column, CSSUtilities.getFilePath(profileName, column, rs, rid, destination, totalImageColumns).getBytes("UTF-16BE"));
			else if (values[i] != null)
				putValue(row, column, types[i], values[i]);
		}
		boolean isWritten = isAdd ? DatabaseHandler.getInstance().InsertRow("[" + profileName + "]", row, destination)
				: DatabaseHandler.getInstance().UpdateRow("[" + profileName + "]", row, " wdbvpSource = " + rs + " AND wdbvpRecID = " + rid, destination);
		if (!isWritten) {
			Log("<FS.WR> Problem in Add/Update record");
			showMessage("Record could not be saved.");
			throw new Exception("Problem in Add/Update record");
		}
		DBProfileHandler.addResendRecordEntry(profileName, rs, rid);
		for (View c : controlList)
			if (c instanceof FormContainer)
				((FormContainer) c).saveData(isAdd, profileName, rs, rid, destination, totalImageColumns);
		String[] names = columnNames.toArray(new String[columnNames.size()]);
		if (isAdd)
			BackupHandler.addRecord(profileName, destination, row, rs, rid, names, types, totalImageColumns > 0, totalImageColumns);
		else
			BackupHandler.updateRecord(profileName, destination, row, rs, rid, names, types, totalImageColumns > 0, totalImageColumns);
		if (ProfileID > 0 && SyncSettings.getInstance().isSyncRecord() && !SyncSettings.getInstance().getSyncingInProgressFlag())
			sendRecord(rs, rid, status, info);
		return new int[] { rs, rid };
	}

	/** A value in the column's type, "" when it does not parse (as EditDialog stores it). */
	private static void putValue(ContentValues row, String column, short type, String value) {
		try {
			switch (type) {
			case -7:
				row.put(column, value.equals("1") || value.equalsIgnoreCase("true") ? "true" : "false");
				return;
			case -6:
			case 4:
			case 5:
				if (value.length() > 0) {
					row.put(column, (int) Math.ceil(Double.parseDouble(value)));
					return;
				}
				break;
			case 2:
			case 3:
			case 7:
			case 8:
				if (value.length() > 0) {
					row.put(column, Double.parseDouble(value));
					return;
				}
				break;
			case 6:
				if (value.length() > 0) {
					row.put(column, Float.parseFloat(value));
					return;
				}
				break;
			default:
				row.put(column, value);
				return;
			}
		} catch (NumberFormatException e) {
		}
		row.put(column, "");
	}

	/** Instant sync of one saved record; a record not sent stays marked and queued for the next sync. */
	private void sendRecord(final int rs, final int rid, final short status, final String info) {
		new Thread() {
			public void run() {
				boolean isSent = false;
				try {
					Log("<BSync>" + ProfileID + "|" + rid + "|" + rs + "|" + status);
					isSent = CSSUtilities.SendDataToDesktop(CSSUtilities.createRecordData(profileName, rs, rid, destination));
				} catch (Exception e) {
					Log("<FS.SR>" + e.toString());
				}
				if (!isSent) {
					SyncSettings.getInstance().setSyncingInProgressFlag(false);
					TaskUpdateAllRecordStatus.updateRecordStatus(profileName, destination, rs, rid, status, info);
					DBProfileHandler.addResendRecordEntry(profileName, rs, rid);
				}
			}
		}.start();
	}

	/** Delete marks the record for deletion (CSSUtilities.deleteRecord), after a question unless "Don't Ask Confirmation" is set. */
	private void deleteRecord() {
		if (recordValues == null)
			return;
		final int rs = recordSource(), rid = recordID();
		askDelete(this, new Runnable() {
			public void run() {
				CSSUtilities.deleteRecord(rs, rid, profileName, destination);
				refreshRecords();
			}
		});
	}

	/** Runs a delete, after asking unless the preference "Don't Ask Confirmation" is set (form, sub-form and RecordScreen records). */
	static void askDelete(Context ctx, final Runnable delete) {
		if (SyncSettings.getInstance().getDontAskConfirmation()) {
			delete.run();
			return;
		}
		new AlertDialog.Builder(ctx).setTitle(CellicaDatabase.app_name).setIcon(R.drawable.wdbvpo)
				.setMessage("Do you want to delete this record?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						delete.run();
					}
				}).setNegativeButton("No", null).show();
	}

	// ---- find ----

	/**
	 * Find: the search text and options (kept per form as the preference "Search Settings" asks),
	 * or at once a barcode when the barcode search settings are on. The form then shows only the
	 * matching records (Searched mode) until Back.
	 */
	private void find() {
		if (SyncSettings.getInstance().getSearchUsingQRCode() && SyncSettings.getInstance().getInstantBarCodeSearch()) {
			try {
				startScan(null, FIND_SCAN_REQUEST, 3);
			} catch (ActivityNotFoundException e) {
				showMessage("Scanner application not found.");
			}
			return;
		}
		final SearchConfiguration config = getSearchConfiguration();
		LinearLayout box = new LinearLayout(this);
		box.setOrientation(LinearLayout.VERTICAL);
		final EditText text = new EditText(this);
		text.setSingleLine();
		text.setText(config.SearchString);
		box.addView(text);
		final CheckBox[] options = new CheckBox[4];
		String[] titles = { "Case sensitive", "Field begins with", "Whole word only", "Multiple word search" };
		boolean[] values = { config.CaseSensitive, config.FieldBeginWith, config.WholeWord, config.MultipleWord };
		for (int i = 0; i < options.length; i++) {
			options[i] = new CheckBox(this);
			options[i].setText(titles[i]);
			options[i].setChecked(values[i]);
			box.addView(options[i]);
		}
		new AlertDialog.Builder(this).setTitle("Search").setView(box)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						config.SearchString = text.getText().toString().trim();
						config.CaseSensitive = options[0].isChecked();
						config.FieldBeginWith = options[1].isChecked();
						config.WholeWord = options[2].isChecked();
						config.MultipleWord = options[3].isChecked();
						DBProfileHandler.StoreSearchConfiguration(config, false, FormID);
						search(config);
					}
				}).setNegativeButton("Cancel", null).show();
	}

	/** The stored search of the form: setting 0 starts afresh, 1 keeps the options but not the text, others keep both. */
	private SearchConfiguration getSearchConfiguration() {
		SearchConfiguration config = DBProfileHandler.getSearchConfiguration(FormID, false);
		int setting = SyncSettings.getInstance().getSearchSettings();
		if (config == null || setting == 0)
			return new SearchConfiguration();
		if (setting == 1)
			config.SearchString = "";
		return config;
	}

	/** Shows the records matching the search in all the data columns (BackupSearchSettings.getWhereClause, as the profile screens search). */
	private void search(SearchConfiguration config) {
		if (config.SearchString.length() == 0) {
			showMessage("No text entered.");
			return;
		}
		BackupSearchSettings settings = new BackupSearchSettings();
		settings.SearchString = config.SearchString;
		settings.SearchAllFields = true;
		settings.CaseSensitive = config.CaseSensitive;
		settings.FieldBeginsWith = config.FieldBeginWith;
		settings.WholeWordOnly = config.WholeWord;
		settings.MultipleWordSearch = config.MultipleWord;
		String query = settings.getWhereClause(startupInfo.ColumnNames, startupInfo.columnType).trim();
		if (query.length() == 0)
			return;
		String found = query.substring("Where".length());
		if (DBProfileHandler.getRecordCountForFind("select * from [" + profileName + "] where " + LIVE_RECORDS + " AND " + found, profileName,
				config.CaseSensitive, destination) == 0) {
			showMessage("No matching record found.");
			return;
		}
		if (!FormConfigInfo.isSearchedMode(configInfo.JumpedMode)) {
			modeBeforeSearch = configInfo.JumpedMode;
			conditionBeforeSearch = condition;
		}
		configInfo.JumpedMode = FormConfigInfo.SEARCH_MODE;
		configInfo.ConditionQuery = condition = found;
		SearchInfo info = configInfo.getSearchInfo();
		info.SearchString = settings.SearchString;
		info.SearchAllFields = true;
		info.CaseSensitive = settings.CaseSensitive;
		info.FieldBeginsWith = settings.FieldBeginsWith;
		info.WholeWordOnly = settings.WholeWordOnly;
		info.MultipleWordSearch = settings.MultipleWordSearch;
		CurrentRecordIndex = 0;
		refreshRecords();
	}

	/** Back in Searched mode: the form shows its records as before the search. */
	private void endSearch() {
		configInfo.JumpedMode = modeBeforeSearch;
		configInfo.ConditionQuery = condition = conditionBeforeSearch;
		CurrentRecordIndex = 0;
		refreshRecords();
	}

	// ---- go to form ----

	/** Go To Form: the destination chosen (when there are several) opens on the records matching this record's values. */
	private void goToForm(final ButtonInfo info) {
		if (info.destFormName == null || info.destFormName.length == 0 || recordValues == null)
			return;
		if (info.destFormName.length == 1) {
			jump(info, 0);
			return;
		}
		new AlertDialog.Builder(this).setTitle(CellicaDatabase.app_name).setItems(info.destFormName, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				jump(info, which);
			}
		}).show();
	}

	private void jump(ButtonInfo info, int j) {
		FormConfigInfo target = new FormConfigInfo(FormConfigInfo.JUMPED_MODE);
		target.FormTitle = info.destFormName[j];
		JumpInfo jump = target.getJumpInfo();
		int n = info.SrcFieldName[j].size();
		jump.JumpColumnName = info.DestFieldName[j].toArray(new String[n]);
		jump.JumpOperator = info.Operator[j].toArray(new String[n]);
		jump.JumpJoinOperator = info.JoinOperator[j].toArray(new String[n]);
		jump.JumpValue = new String[n];
		for (int i = 0; i < n; i++)
			jump.JumpValue[i] = getValueFromColumnName(info.SrcFieldName[j].elementAt(i));
		boolean isClose = info.isCloseCurrentForm != null && !info.isCloseCurrentForm[j].isEmpty() && info.isCloseCurrentForm[j].firstElement();
		openForm(target, isClose);
	}

	/** Opens a form in Jumped mode; unless this one is closed for good, Back there comes back here (FormHandler's jump stack). */
	private void openForm(FormConfigInfo target, boolean isCloseCurrent) {
		if (!isCloseCurrent) {
			configInfo.CurrentRecordIndex = CurrentRecordIndex;
			FormHandler.addJumpInfo(configInfo);
		}
		Intent form = new Intent(this, FormScreen.class);
		form.putExtra(FormConfigInfo.CONFIG_INFO, target);
		startActivity(form);
		finish();
	}

	/**
	 * Back: cancels an add or edit, ends a search, returns to the form this one was jumped from, or
	 * goes to homeScreen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		if (currentMode != NAVIGATION_MODE)
			stopEditing();
		else if (FormConfigInfo.isSearchedMode(configInfo.JumpedMode) && modeBeforeSearch != null)
			endSearch();
		else {
			FormConfigInfo previous = FormConfigInfo.isNormalMode(configInfo.JumpedMode) ? null : FormHandler.getJumpInfo();
			if (previous == null) {
				FormHandler.clearJumpInfo();
				return super.onKeyDown(keyCode, event);
			}
			Intent form = new Intent(this, FormScreen.class);
			form.putExtra(FormConfigInfo.CONFIG_INFO, previous);
			startActivity(form);
			finish();
		}
		return true;
	}

	// ---- formulas and conditional scripts ----

	/** Evaluates the sub-forms' formulas, then the form's (twice, so that one formula can use another). */
	private void evaluateFormulas() {
		if (isEvaluating)
			return;
		isEvaluating = true;
		try {
			for (SubForm sf : subForms)
				for (FormFormula f : sf.formulas)
					evaluate(f, sf);
			for (int pass = 0; pass < 2; pass++)
				for (View c : controlList)
					if (c instanceof FormFormula && (!((FormFormula) c).isDataColumn() || currentMode != NAVIGATION_MODE))
						evaluate((FormFormula) c, null);
		} finally {
			isEvaluating = false;
		}
	}

	/**
	 * A formula: its aggregates (over the form's records, or a sub-form's linked records), then
	 * [ControlID], [SubFormProfile.ControlID] and $Column values, evaluated by FormulaHandler; "0"
	 * when it does not evaluate, as ReportScreen shows it.
	 */
	private void evaluate(FormFormula f, SubForm owner) {
		String formula = f.getFormula();
		if (formula == null || formula.trim().length() == 0)
			return;
		String profile = owner == null ? profileName : owner.getChildProfile();
		int dest = owner == null ? destination : owner.getChildDest();
		String expression = aggregate(formula, profile, dest, owner == null ? getRecordWhere() : owner.getLinkWhere());
		expression = substitute(expression, false);
		FormulaHandler handler = FormulaHandler.getInstance();
		f.setText(handler.parse(expression) == 0 ? numberFormat.format(handler.getAnswer()) : "0");
	}

	/** Replaces each aggregate call by its value over the profile's records of the where clause. */
	private String aggregate(String formula, String profile, int dest, String where) {
		String[] columns = DBProfileHandler.getColumnNames(profile, dest);
		for (String name : AGGREGATES) {
			int at;
			while ((at = formula.toUpperCase(Locale.US).indexOf(name + "(")) >= 0) {
				int end = at + name.length(), depth = 0;
				do {
					char ch = formula.charAt(end++);
					depth += ch == '(' ? 1 : ch == ')' ? -1 : 0;
				} while (depth > 0 && end < formula.length());
				String argument = replaceColumns(formula.substring(at + name.length(), end), columns, true, false);
				Double value = DBProfileHandler.ExecuteAggregateQuery("select " + name.replace("SQL", "") + argument + " from [" + profile + "]" + where, dest);
				formula = formula.substring(0, at) + numberFormat.format(value) + formula.substring(end);
			}
		}
		return formula;
	}

	/** Puts in the values of [ControlID], [SubFormProfile.ControlID] and $Column: text is 0 in a formula and a quoted literal in a script. */
	private String substitute(String expression, boolean isScript) {
		Matcher m = REFERENCE.matcher(expression);
		StringBuffer out = new StringBuffer();
		while (m.find())
			m.appendReplacement(out, Matcher.quoteReplacement(literal(getReferenceValue(m.group(1)), isScript)));
		m.appendTail(out);
		return replaceColumns(out.toString(), startupInfo.ColumnNames, false, isScript);
	}

	/** $Column, longest names first and case ignored, as "[Column]" (SQL) or as the column's value. */
	private String replaceColumns(String text, String[] columns, boolean isSql, boolean isScript) {
		String[] sorted = columns.clone();
		Arrays.sort(sorted, new Comparator<String>() {
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		for (String column : sorted) {
			Matcher m = Pattern.compile(Pattern.quote("$" + column), Pattern.CASE_INSENSITIVE).matcher(text);
			if (m.find())
				text = m.replaceAll(Matcher.quoteReplacement(isSql ? "[" + column + "]" : literal(getValueFromColumnName(column), isScript)));
		}
		return text;
	}

	/** The value of a control, of a sub-form's control ([Profile.ControlID]); ".Value" may follow the id. */
	private String getReferenceValue(String reference) {
		if (reference.toLowerCase(Locale.US).endsWith(".value"))
			reference = reference.substring(0, reference.length() - ".value".length());
		int dot = reference.indexOf('.');
		if (dot < 0)
			return getValueFromControlId(reference);
		for (SubForm sf : subForms)
			if (reference.substring(0, dot).equalsIgnoreCase(sf.getChildProfile()))
				for (FormFormula f : sf.formulas)
					if (f.Info.ControlID.equalsIgnoreCase(reference.substring(dot + 1)))
						return f.getText().toString();
		return "";
	}

	private static String literal(String value, boolean isScript) {
		try {
			Double.parseDouble(value);
			return value;
		} catch (Exception e) {
			return isScript ? "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : "0";
		}
	}

	/**
	 * A conditional script: statements "ControlID.Property = expression" (Value, Visible, ReadOnly,
	 * Enable, ForeColor, BackColor), the expression evaluated by ConditionalScriptHandler with the
	 * values of [ControlID] and $Column.
	 */
	public void executeScript(String script) {
		if (script == null || isMapping)
			return;
		for (String statement : script.split("[;\\n]")) {
			Matcher m = ASSIGNMENT.matcher(statement);
			if (!m.matches())
				continue;
			ConditionalScriptHandler handler = ConditionalScriptHandler.getInstance();
			if (handler.parse(substitute(m.group(3), true)) != 0) {
				Log("<FS.ES><" + statement + ">" + handler.getErrorMessage());
				continue;
			}
			String result = String.valueOf(handler.getAnswer());
			double number = 0;
			try {
				number = Double.parseDouble(result);
			} catch (Exception e) {
			}
			String property = m.group(2).toLowerCase(Locale.US);
			short id = property.equals("value") ? VALUE : property.equals("visible") ? VISIBLE
					: property.equals("forecolor") ? FORE_COLOR : property.equals("backcolor") ? BACK_COLOR : READ_ONLY;
			boolean isTrue = property.equals("enable") ? number != 1 : number == 1;
			if (id == VALUE && number == (long) number && result.endsWith(".0"))
				result = "" + (long) number;
			setProperty((View) controls.get(m.group(1)), id, result, isTrue, (int) number);
		}
	}

	// ---- macros ----

	public void executeMacro(String command) {
		executeMacro(command, null, -1);
	}

	public void executeMacro(String command, String controlId) {
		executeMacro(command, controlId, -1);
	}

	public void executeMacro(String command, String controlId, int index) {
		runMacro(command, null);
	}

	/** A radio group's macro: command is the group name, controlIndex 1 got focus, 2 lost focus, 3 value changed. */
	public void executeMacro(String command, int controlIndex) {
		for (int i = 0; macro != null && macro.mGroupInfo != null && i < macro.mGroupInfo.size(); i++) {
			MacroGroupInfo group = macro.mGroupInfo.elementAt(i);
			if (group.GroupName.equalsIgnoreCase(command))
				runMacro(controlIndex == 1 ? group.GotFocusMacro : controlIndex == 2 ? group.LostFocusMacro : group.ChangeValueMacro, null);
		}
	}

	public boolean isCommandExistMacro(String command, String controlId) {
		return findMacro(command) != null;
	}

	private MacroInfo findMacro(String name) {
		for (int i = 0; name != null && macro != null && macro.macroInfo != null && i < macro.macroInfo.size(); i++)
			if (macro.macroInfo.elementAt(i).MacroName.equalsIgnoreCase(name))
				return macro.macroInfo.elementAt(i);
		return null;
	}

	/**
	 * Runs the steps of a macro in order (SyncSettings.getFormMacro, parsed by OngoingTrackSyncInfo
	 * message 31). The form carries out the commands whose meaning the code shows: 1 control
	 * properties (value, visible, read-only, fore and back colour), 2 a control's list, 4 and 33
	 * assign a value, 20 skip steps, 32 open a form; the others are logged and skipped (README).
	 * An on-save macro of EditDialog (dialog not null) reads and assigns the dialog's fields.
	 */
	private void runMacro(String name, EditDialog dialog) {
		MacroInfo m = findMacro(name);
		if (m == null || m.cmdInfo == null || macroDepth > 5)
			return;
		macroDepth++;
		try {
			for (int step = 0; step < m.cmdInfo.size(); step++) {
				CommandInfo c = m.cmdInfo.elementAt(step);
				try {
					if (c.CommandID == 1)
						setProperty((View) controls.get(c.ControlID), c.PropertyID, c.Value, c.BoolValue, c.IntValue);
					else if (c.CommandID == 2 && c.ListType == 0)
						setList((View) controls.get(c.ControlID), c.List);
					else if (c.CommandID == 4 || c.CommandID == 33)
						assign(c, dialog);
					else if (c.CommandID == 20 && c.SkipType == 0)
						step += c.IntValue;
					else if (c.CommandID == 32) {
						FormConfigInfo target = new FormConfigInfo(FormConfigInfo.JUMPED_MODE);
						target.FormTitle = c.Value;
						target.ConditionQuery = getOpenFormCondition(c.conditionInfo);
						openForm(target, false);
					} else
						Log("<FS.MCR><" + name + "> command " + c.CommandID + " skipped");
				} catch (Exception e) {
					Log("<FS.MCR><" + name + "><" + c.CommandID + ">" + e.toString());
				}
			}
		} finally {
			macroDepth--;
		}
	}

	/** Command 1 (ControlProperty) and the conditional scripts. */
	private void setProperty(View ctrl, short property, String value, boolean isTrue, int color) {
		if (ctrl == null)
			return;
		ControlInfo info = infoOf(ctrl);
		switch (property) {
		case VALUE:
			setControlValue(ctrl, value);
			break;
		case VISIBLE:
			if (info != null)
				info.isVisible = isTrue;
			ctrl.setVisibility(isTrue ? View.VISIBLE : View.INVISIBLE);
			break;
		case READ_ONLY:
			if (currentMode != NAVIGATION_MODE)
				ctrl.setEnabled(!isTrue);
			break;
		case FORE_COLOR:
			if (info != null)
				info.TextColor = color;
			if (ctrl instanceof TextView)
				((TextView) ctrl).setTextColor(color);
			break;
		case BACK_COLOR:
			ctrl.setBackgroundColor(color);
			break;
		default:
			Log("<FS.MCR> property " + property + " skipped");
		}
	}

	/** Command 2: the items of a list box or combo box. */
	private void setList(View ctrl, String[] items) {
		if (ctrl instanceof FormListBox)
			((FormListBox) ctrl).setItemList(items);
		else if (ctrl instanceof FormComboBox) {
			FormComboBox combo = (FormComboBox) ctrl;
			combo.Info.Items = items;
			combo.adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
		}
	}

	/**
	 * Commands 4 and 33: a fixed value, or the value of a control, column or global variable
	 * (SourceValueType, the OPEN_FORM_* codes) into a control, the controls of a column, or a global
	 * variable (DestinationType, the same codes).
	 */
	private void assign(CommandInfo c, EditDialog dialog) {
		String value;
		if (dialog != null && (c.SourceValueType == CommandInfo.OPEN_FORM_CONTROL || c.SourceValueType == CommandInfo.OPEN_FORM_COLUMN))
			value = dialog.getValue(c.Value);
		else
			value = getSourceValue(c.SourceValueType, c.Value);
		if (dialog != null) {
			GlobalEventArgs args = new GlobalEventArgs();
			args.action = 7;
			args.GP_Byte_1 = EditDialog.CommandOnEditDialog.ASSIGN;
			args.GP_Str_1 = c.DestinationName;
			args.GP_Obj_1 = value;
			dialog.ExecuteAction(dialog, args);
		} else if (c.DestinationType == CommandInfo.OPEN_FORM_GLOBAL) {
			ContentValues v = new ContentValues();
			v.put("VariableValue", value);
			DatabaseHandler.getInstance().getDatabaseForMRA(0).update("GlobalVariableTable", v, "VariableName = ?", new String[] { c.DestinationName });
		} else if (c.DestinationType == CommandInfo.OPEN_FORM_COLUMN)
			setColumnValue(c.DestinationName, value);
		else
			setControlValue((View) controls.get(c.DestinationName), value);
	}

	/** A value by its source code: fixed, control, column or global variable. */
	private String getSourceValue(int type, String text) {
		switch (type) {
		case CommandInfo.OPEN_FORM_CONTROL:
			return getValueFromControlId(text);
		case CommandInfo.OPEN_FORM_COLUMN:
			return getValueFromColumnName(text);
		case CommandInfo.OPEN_FORM_GLOBAL:
			return DBProfileHandler.getGlobalValue(text);
		default:
			return text == null ? "" : text;
		}
	}

	/** The condition of the open-form command: nested conditions, joined by AND or OR (1), a condition skipped when its value is the ignore value. */
	private String getOpenFormCondition(Vector<ConditionInfo> conditions) {
		StringBuilder where = new StringBuilder();
		for (ConditionInfo ci : conditions) {
			String part;
			if (ci.detailInfo == null) {
				part = getOpenFormCondition(ci.subConditionInfo);
				if (part.length() == 0)
					continue;
				part = "(" + part + ")";
			} else {
				String value = getSourceValue(ci.detailInfo.SourceType, ci.detailInfo.SourceText);
				if (ci.detailInfo.IsIgnoreCondtion && value.equals(ci.detailInfo.IgnoreValue))
					continue;
				part = sqlCondition(ci.detailInfo.DestText, ci.detailInfo.CondOperator, value);
			}
			if (where.length() > 0)
				where.append(ci.joinOperator == 1 ? " OR " : " AND ");
			where.append(part);
		}
		return where.toString();
	}

	// ---- broadcasts, sync ----

	private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				switch (intent.getShortExtra("Action", (short) -999)) {
				case 1:
					if (intent.getIntExtra("ProfileID", -999) == ProfileID)
						refreshRecords();
					break;
				case 2:
					if (intent.getIntExtra("ProfileID", -999) == ProfileID)
						showExitMessage("Profile deleted on request from desktop.");
					break;
				case 10:
					showExitMessage("All profiles deleted on request from desktop.");
					break;
				case 11:
					byte appMode = intent.getByteExtra("Mode", (byte) -127);
					if (appMode == 1 || appMode == 2) {
						SyncSettings.getInstance().setIsAppStartFlag(true);
						showExitMessage(appMode == 1 ? "Application is secured with password. Please reopen it to continue"
								: "Application password is changed. Please reopen it to continue");
					}
					break;
				case 12:
					byte profileMode = intent.getByteExtra("Mode", (byte) -127);
					if (intent.getIntExtra("ProfileID", -999) == ProfileID && (profileMode == 1 || profileMode == 2))
						showExitMessage(profileMode == 1 ? "Profile is secured with password. Please reopen it to continue"
								: "Profile password is changed. Please reopen it to continue");
					break;
				case 21:
					// the form came again from the desktop: it opens anew
					if (intent.getIntExtra("FormID", -999) == FormID) {
						startActivity(getIntent());
						finish();
					}
					break;
				case 22:
					if (intent.getIntExtra("FormID", -999) == FormID) {
						FormHandler.removeJumpInfoAtElement(configInfo.FormTitle);
						showExitMessage("Form deleted on request from desktop.");
					}
					break;
				case 25:
					if (intent.getByteExtra("Mode", (byte) -127) == 1)
						showExitMessage("Form view is disabled on request from desktop.");
					break;
				case 26:
					byte formMode = intent.getByteExtra("Mode", (byte) -127);
					if (intent.getIntExtra("FormID", -999) == FormID && (formMode == 1 || formMode == 2))
						showExitMessage(formMode == 1 ? "Form is secured with password. Please reopen it to continue"
								: "Form password is changed. Please reopen it to continue");
					break;
				case 254:
					if (currentMode == NAVIGATION_MODE)
						refreshRecords();
					break;
				case 255:
					showMessage("Application is trying to sync data on SD Card. Please make sure that SD Card is mounted.");
					break;
				}
			} catch (Exception e) {
				Log("<FS.BR>" + e.toString());
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(syncReceiver, new IntentFilter("com.DB.android.wifi.CellicaDatabase.SYNC_START"));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(syncReceiver);
		super.onPause();
	}

	public void onSyncFinish() {
		if (currentMode == NAVIGATION_MODE && columnNames != null)
			refreshRecords();
	}

	/** Both OK and cancel go to homeScreen (the jump stack is emptied). */
	private void showExitMessage(String msg) {
		DialogInterface.OnClickListener home = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				goHome();
			}
		};
		new AlertDialog.Builder(this).setTitle(CellicaDatabase.app_name).setMessage(msg).setPositiveButton("Ok", home)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						goHome();
					}
				}).show();
	}

	private void goHome() {
		FormHandler.clearJumpInfo();
		returnHome();
	}

	private void showMessage(String msg) {
		CSSUtilities.showMessage(msg, this);
	}

	void invalidateUI() {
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
		if (recordValues == null || index < 0 || index >= recordValues.length || recordValues[index] == null)
			return "";
		return recordValues[index];
	}

	/** Target i takes column nVal + i of row position. */
	public void mapLookupData(Cursor lookupCursor, Vector<String> targetControls, int position, int nVal) {
		try {
			if (targetControls == null || !lookupCursor.moveToPosition(position))
				return;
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
		for (int i = 0; targetControls != null && i < targetControls.size(); i++) {
			View ctrl = (View) controls.get(targetControls.elementAt(i));
			if (ctrl != null)
				setControlValue(ctrl, "");
		}
	}

	// ---- ComboBoxActionListener: the combo and date lists move the form ----

	public void itemSelected(int Row) {
		if (currentMode == NAVIGATION_MODE)
			moveTo(Row);
	}

	public void itemSelected(int RS, int RI) {
		int index = indexOfRecord(RS, RI);
		if (index >= 0 && currentMode == NAVIGATION_MODE)
			moveTo(index);
	}

	/** " where " and the condition of the form's records (the lists add " AND ..."). */
	public String getWhereClause(boolean isForFilter) {
		return getRecordWhere();
	}

	/** The value of a column: of its control outside navigation mode, else of the record. */
	public String getValueFromColumnName(String columnName) {
		int index = columnNames == null ? -1 : columnNames.indexOf(columnName);
		if (currentMode != NAVIGATION_MODE)
			for (View c : controlList)
				if (index >= 0 && columnIndexOf(c) == index && !(c instanceof FormRadioButton && !((FormRadioButton) c).isChecked()))
					return getControlData(c);
		return getValueFromRecordData(index);
	}

	public String getValueFromControlId(String controlId) {
		View ctrl = (View) controls.get(controlId);
		return ctrl == null ? "" : getControlValue(ctrl);
	}

	public boolean isFormContainGrid() {
		for (View c : controlList)
			if (c instanceof GridView)
				return true;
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

	/**
	 * Actions of the controls and EditDialog: 5 a list box opens LookupListActivity, 6 EditDialog
	 * asks for the form's own checks (none: ""), 7 its on-save macro, 8 a sub-form record was saved,
	 * 12 a list box asks for its sub-form (none).
	 */
	public Object ExecuteAction(Object Info, GlobalEventArgs args) {
		try {
			switch (args.action) {
			case 5: {
				lookupListBox = (FormListBox) Info;
				RowSerializeInfo row = new RowSerializeInfo();
				row.controlId = args.GP_Str_2;
				row.lookupConditionQuery = args.GP_Str_1;
				row.rowInfo = lookupListBox._anotherLookupId;
				row.listboxWidth = lookupListBox.getWidth();
				Intent list = new Intent(this, LookupListActivity.class);
				list.putExtra("ProfileId", lookupListBox.Info.LookupProfileID);
				list.putExtra("ListBoxOject", lookupListBox.Info);
				list.putExtra("RowInfo", row);
				startActivityForResult(list, LOOKUP_REQUEST);
				break;
			}
			case 6:
				return "";
			case 7:
				runMacro(args.GP_Str_1, EditDialog.getInstance());
				break;
			case 8:
				for (SubForm sf : subForms)
					sf.refresh();
				break;
			}
		} catch (Exception e) {
			Log("<FS.EA><" + args.action + ">" + e.toString());
		}
		return null;
	}

	public boolean isNavigationMode() {
		return currentMode == NAVIGATION_MODE;
	}

	/** SHOWRICHTEXT of a rich-text web view: its text, to edit when Info is "2". */
	public void ExecuteGlobalAction(View ctrl, int Action, String Value, String Info, GlobalParameter GlobParam) {
		if (Action != SHOWRICHTEXT || !(ctrl instanceof FormWebView))
			return;
		final FormWebView web = (FormWebView) ctrl;
		final EditText text = new EditText(this);
		text.setText(web.getText());
		text.setEnabled("2".equals(Info));
		new AlertDialog.Builder(this).setTitle(web.Info.ControlID).setView(text)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (text.isEnabled())
							web.setText(text.getText().toString());
					}
				}).show();
	}

	// ---- ValueChangeListener ----

	/** A control's value changed: a checked radio button unchecks the others of its group, the formulas follow. */
	public void valueChanged(String value, int index, String controlID) {
		if (isMapping || isEvaluating)
			return;
		View changed = (View) controls.get(controlID);
		if (changed instanceof FormRadioButton && ((FormRadioButton) changed).isChecked())
			for (View c : controlList)
				if (c != changed && c instanceof FormRadioButton
						&& ((FormRadioButton) c).Info.GroupName.equalsIgnoreCase(((FormRadioButton) changed).Info.GroupName))
					((FormRadioButton) c).setChecked(false);
		evaluateFormulas();
	}

	// ---- SubFormListener ----

	/** No sub-form of a form screen asks. */
	public boolean isControlIDUsedInMainFormFormula(String controlid) {
		return false;
	}

	/** The sub-forms send REFRESH_FORM alone, after their records changed. */
	public void subFormAction(byte action, String controlid) {
		evaluateFormulas();
	}

	public ImageSelectListener getImageSelectListener() {
		return this;
	}

	// ---- ImageSelectListener: the image, signature, audio, video and container screens join here ----

	/** Request codes of ImageEditorActivity (a container's picture), SignatureActivity and ImageActivity. */
	static final int IMAGE_EDITOR_REQUEST = 5, SIGNATURE_REQUEST = 6, IMAGE_VIEW_REQUEST = 7;
	/** The container ImageEditorActivity or SignatureActivity answers for. */
	private FormContainer imageContainer;

	/** A tap on an image control, or on a container in navigation mode, shows the records' images in ImageActivity. */
	private final OnImageClickListener imageViewer = new OnImageClickListener() {
		public void onShowImage(Object control) {
			showImages(control);
		}
	};

	/**
	 * ImageActivity on the form's records (in the form's order), from the current one: the stored
	 * image or the logo of an image control, or a container's file. Back returns the record to show.
	 */
	private void showImages(Object control) {
		if (recordValues == null)
			return;
		FormConfigInfo images = new FormConfigInfo(configInfo.JumpedMode);
		images.FormTitle = configInfo.FormTitle;
		images.CurrentRecordIndex = CurrentRecordIndex;
		images.SampleQuery = getRecordCondition() + " order by rowid";
		ImageOpenInfo open = images.getOpenImageInfo();
		open.profileName = profileName;
		open.destination = destination;
		open.TotalImageColumn = totalImageColumns;
		if (control instanceof FormImage) {
			ImageInfo info = ((FormImage) control).Info;
			// a logo of its own file (FormImage.setLogoImage) cannot be changed there
			boolean isLogoFile = ((FormImage) control).isNewVersion(SyncSettings.getInstance().getAppType() == 2);
			open.ContentType = info.ContentType;
			open.Version = info.Version;
			open.isUsedControl = !isLogoFile;
			open.ImageColumnName = info.ContentType != ImageActivity.LOGO ? info.DataColumn : isLogoFile ? info.logoName : info.ControlID;
		} else {
			open.ContentType = ImageActivity.CONTAINER;
			open.ImageColumnName = ((FormContainer) control).Info.DataColumn;
		}
		Intent viewer = new Intent(this, ImageActivity.class);
		viewer.putExtra(FormConfigInfo.CONFIG_INFO, images);
		startActivityForResult(viewer, IMAGE_VIEW_REQUEST);
	}

	/** A container tapped in add or edit mode shows its picture with its options (change, delete, send, save, quality). */
	public void handleImage(FormContainer fContainerControl) {
		fContainerControl.handleAudio();
	}

	public void selectImage(View view, int imageIndex) {
		imageContainer = (FormContainer) view;
		editPicture(this, imageContainer, currentMode);
	}

	/**
	 * A container's picture is taken or picked (the container's image source: 1 camera, 2 gallery,
	 * else the editor asks) and edited in ImageEditorActivity (mode: the form's, 2 add, 3 edit);
	 * its result (setEditedPicture) shows in the container, which stores it with the record on Save.
	 */
	static void editPicture(Activity host, FormContainer c, byte mode) {
		Intent editor = new Intent(host, ImageEditorActivity.class);
		editor.putExtra("OrzImageColumn", c.getData());
		editor.putExtra("ImageQuality", c.imageQuality);
		editor.putExtra("ImageSelectionType", (int) c.Info.ImageSourceType);
		editor.putExtra("FormMode", mode);
		editor.putExtra("ImageCompressionMode", c.Info.imageCompressionMode);
		host.startActivityForResult(editor, IMAGE_EDITOR_REQUEST);
	}

	/** ImageEditorActivity's result into the container: its image quality, and its picture or, with none, the picture deleted. */
	static void setEditedPicture(Context ctx, FormContainer c, Intent result) throws Exception {
		c.imageQuality = result.getIntExtra("ImageQuality", c.imageQuality);
		setPicture(ctx, c, result.getBooleanExtra("ImageExist", false), null);
	}

	/** "Change Image" of the container's menu with the image quality. */
	public void selectAudio(View view) {
		selectImage(view, 0);
	}

	public void selectVideo(View view) {
		selectImage(view, 0);
	}

	/** A signature container in add or edit mode: SignatureActivity draws the signature. */
	public void getNewSignature(View view) {
		imageContainer = (FormContainer) view;
		startActivityForResult(new Intent(this, SignatureActivity.class), SIGNATURE_REQUEST);
	}

	/** Deletes the stored image of an image control for the current record. */
	public void deleteImage(FormImage fImageMain) {
		if (recordValues == null)
			return;
		DBProfileHandler.deleteImage(ProfileID, recordID(), recordSource(), fImageMain.Info.DataColumn);
		fImageMain.setImageBitmap(null);
	}

	/**
	 * The picture ImageEditorActivity saved (in its one file) or the signature's JPEG bytes go to a
	 * file of the container until Save stores it with the record; none marks the stored one deleted.
	 */
	private static void setPicture(Context ctx, FormContainer c, boolean isEdited, byte[] signature) throws Exception {
		File picture = new File(ctx.getFilesDir(), c.Info.ControlID + ".img");
		if (signature != null) {
			FileOutputStream out = new FileOutputStream(picture);
			out.write(signature);
			out.close();
		} else if (!isEdited || !new File(ctx.getFilesDir(), SaveToStorageUtil.FILE_NAME).renameTo(picture))
			picture = null;
		c.setData(picture == null ? "Deleted" : picture.getPath());
	}

	// ---- GridActionListener: a record chosen in a grid of the form's profile ----

	public void gridAction(int Action, GridCell cell, String data, int[] intdata) {
		if (Action != 4 || cell == null || currentMode != NAVIGATION_MODE || !(cell.getParent() instanceof GridView))
			return;
		GridView grid = (GridView) cell.getParent();
		int index = indexOfRecord(grid.getRecordSoruce(cell), grid.getRecordIndex(cell));
		if (index >= 0)
			moveTo(index);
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

	/** Results of the sub-screens: a scan into the selected text box or for Find, the values picked for a list box. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == SCAN_REQUEST && SelectedView != null) {
				if (resultCode == RESULT_OK)
					setControlValue(SelectedView, data.getStringExtra("SCAN_RESULT"));
				SelectedView = null;
			} else if (requestCode == FIND_SCAN_REQUEST && resultCode == RESULT_OK) {
				SearchConfiguration config = getSearchConfiguration();
				config.SearchString = data.getStringExtra("SCAN_RESULT");
				search(config);
			} else if (requestCode == LOOKUP_REQUEST && resultCode == RESULT_OK && lookupListBox != null)
				lookupListBox.setText(currentMode, data.getStringExtra("LookupValueWithDelimiter"));
			else if (requestCode == IMAGE_EDITOR_REQUEST && resultCode == RESULT_OK && imageContainer != null)
				setEditedPicture(this, imageContainer, data);
			else if (requestCode == SIGNATURE_REQUEST && resultCode == RESULT_OK && imageContainer != null)
				setPicture(this, imageContainer, false, data.getBooleanExtra("IsDeletedSign", true) ? null : data.getByteArrayExtra("bitmap"));
			else if (requestCode == IMAGE_VIEW_REQUEST && resultCode == RESULT_OK && currentMode == NAVIGATION_MODE)
				moveTo(data.getIntExtra(ImageActivity.BDL_CURRENTID, CurrentRecordIndex));
		} catch (Exception e) {
			Log("<FS.OAR>" + e.toString());
		}
	}
}
