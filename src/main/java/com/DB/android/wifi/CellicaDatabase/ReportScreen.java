/*
 * Turns a stored report design into a PDF file, one page per record or per grid page, and then
 * hands the file to a print app, a viewer or a mail chooser. onCreate reads the nine start
 * entries, and Initialize loads the report and profile metadata. A 'parse' message then starts a
 * worker thread that posts one 'addControl' per design control and waits on the shared proceed
 * flag after each. After optional runtime input parameters, 'finish' maps the first record and
 * calls Print, whose worker loops through moveFirst, capturepage and moveNext messages on
 * StartupHandler, again waiting on proceed each time. Records reach the controls through
 * getRecordData and MapControlData, which fill the Vector4 arrays that the capture thread draws at
 * coordinates scaled from design size to page size.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.DB.android.wifi.CellicaLibrary.CSSConstants;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.ContainerInfo;
import com.DB.android.wifi.CellicaLibrary.ControlInfo;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.FormHandler;
import com.DB.android.wifi.CellicaLibrary.FormStartupInfo;
import com.DB.android.wifi.CellicaLibrary.FormulaHandler;
import com.DB.android.wifi.CellicaLibrary.FormulaInfo;
import com.DB.android.wifi.CellicaLibrary.GraphInfo;
import com.DB.android.wifi.CellicaLibrary.ImageInfo;
import com.DB.android.wifi.CellicaLibrary.InputParameterInfo;
import com.DB.android.wifi.CellicaLibrary.LabelInfo;
import com.DB.android.wifi.CellicaLibrary.LocationInfo;
import com.DB.android.wifi.CellicaLibrary.NewGroupInfo;
import com.DB.android.wifi.CellicaLibrary.ReportHandler;
import com.DB.android.wifi.CellicaLibrary.ReportInfo;
import com.DB.android.wifi.CellicaLibrary.ShapeInfo;
import com.DB.android.wifi.CellicaLibrary.SubFormInfo;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.CellicaLibrary.TabInfo;
import com.DB.android.wifi.CellicaLibrary.TextBoxInfo;
import com.DB.android.wifi.CellicaLibrary.TimeStamp;
import com.pdfjet.A4;
import com.pdfjet.Cap;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.Legal;
import com.pdfjet.Letter;
import com.pdfjet.Operation;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Table;
import com.pdfjet.TextBox;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Report activity. It builds the report's controls from tabInfo through StartupHandler messages,
 * renders each record as a PDF page with pdfjet, then prints, opens or shares the file.
 *
 * Report screen that maps one record's values onto its graphs, grids, subforms and text, location,
 * formula, container and image controls.
 */
public class ReportScreen extends TabActivity implements DialogInterface.OnDismissListener, ValueChangeListener, SubFormListener, CSSConstants, GridActionListener {

  /**
    * Constants for element type and recordsource
  */
  public static final byte LABLE    = 1;
  /**
   * These byte codes equal the ControlType values that the addControl branch switches on: 2 text
   * box, 8 formula, 10 subform, 11 grid, 12 location, 13 image, 14 container, 16 shape and 17
   * graph. That switch and MapControlData compare against the literal numbers rather than these
   * names, so a change here does not change either of them.
   */
  public static final byte TEXTBOX  = 2;
  public static final byte FORMULA = 8;
  public static final byte SUBFORM = 10;
  public static final byte GRID  = 11;
  public static final byte LOCATION  = 12;
  public static final byte IMAGE = 13;
  public static final byte CONTAINER  = 14;
  public static final byte SHAPE= 16;
  public static final byte GRAPH = 17;

	public static final int CURRENT = 0;
  public static final int SELECTED = 1;
	/**
	 * Equals the literal 98 that showDialog, dismissDialog and onCreateDialog use for the progress
	 * dialog; changing this constant alone does not move those calls.
	 */
	public static final int loading_dialog_id = 98;
  /**
   * Static, so it holds the profile of the report most recently initialized in this process.
   * Initialize sets it from rInfo.ProfileID. The broadcast receiver compares deletion requests
   * against it, and the finish branch uses it to load number and currency formats.
   */
  public static int ProfileID = 0;
  /**
   * Holds the names of columnNames in the same order. indexOf on it gives each control's record
   * column index, or -1 when the control's DataColumn is not in the profile; MapControlData treats
   * -1 as "no bound column".
   */
  public Vector<String> ColumnNamesVector;
  //Currency format for report
  private int[] Currency;
  //Number format for report
  private int[] NumberFormats;
	public static final int REPORT_URL_TYPE = 7;
	/**
	 * Created fresh by Print for each run. Pages, fonts and images are all attached to it, and
	 * print_finish or StopDevice flushes and closes it before the file is used.
	 */
	private PDF pdf;
	/**
	 * The report's design size from rInfo. Every control coordinate is scaled against these two
	 * values, so a zero here would make every ratio infinite.
	 */
	private float formwidth;
	private float formheight;
	/**
	 * Growth factor from design size to page size in screen pixels, computed in the parse branch
	 * as (page - design) / design, so a coordinate v becomes v + v * PerWidth. Example: a design
	 * width of 400 and a page of 600 pixels give 0.5, and X = 100 maps to 150.
	 */
	private float PerWidth;
	private float PerHeight;
	/**
	 * First start entry. It is the key for ReportHandler.getReportInfo, the activity title, and
	 * the prefix of the key under which cleanUp stores each grid's layout.
	 */
	private String ReportTitle;
	/**
	 * Copied from rInfo.Orientation. 0 selects portrait in getPDFPageSize and in the parse
	 * branch's width/height swap; any other value selects landscape.
	 */
	private int orientation;
  //Contains values of runtime fields as shown on form
	/** array list to store runtime input parameter field values. */
	ArrayList<String> RuntimeIPValues;
	/**
	 * Start entry 5. In isLast, 0 stops once the index reaches from, 1 once it reaches to, and
	 * other values at the last table row. Only 3 filters rows with the report's input parameters
	 * and asks for runtime values, and values above 1 shift grid start rows in moveFirst.
	 */
	private int recordType;
	/**
	 * Count of columns whose type is -2, computed in Initialize and passed to
	 * DBProfileHandler.getBlobData when container data is loaded for a record.
	 */
	private int TotalImageColumns = 0;
	/**
	 * Number of pages drawn so far. The capture thread increments it after subforms and grids but
	 * before labels, so page-number labels on the first page show 1 while subforms receive 0.
	 */
	private int counter = 0;
	public Bundle bundle;
	/**
	 * Copied from rInfo.Tabs in Initialize. Each addControl message names a TabID and a control
	 * index into this array, and MapControlData walks tab 0 again to match controls with record
	 * values.
	 */
	private TabInfo[] tabInfo;
  /**
   * Each Vector4 array stays null until addControl builds a control of its kind, and then grows by
   * one through copy-and-append. Array order therefore follows design order, which MapControlData
   * relies on when it counts controls in tab 0. cleanUp empties several of these arrays.
   */
  FormBarGraph[] Vector4BarGraph;
  FormClusterGraph[] Vector4ClusterGraph;
	ReportImage[] Vector4Image;
	FormLabel[] Vector4Label;
	FormLocation[] Vector4Location;
	FormTextBox[] Vector4TextBox;
	SubForm[] Vector4SubForm;
	FormFormula[] Vector4Formula;
  GridView[] Vector4Grid;
	FormLineGraph[] Vector4LineGraph;
	FormPieGraph[] Vector4PieGraph;
  ReportContainer[] Vector4Container;
  FormShape[] Vector4Shape;
	FormStackGraph[] Vector4StackGraph;
	/**
	 * Seven slots filled by initFont. A control's FontFaceType indexes this array, so a value
	 * outside 0 to 6 throws and that control is skipped by its own catch in the capture loop.
	 */
	private Font[] fonts;
	/**
	 * Start entry 4. Print deletes and recreates this file for each run, and print_finish passes
	 * it as a file Uri to the chosen app.
	 */
	private String pdfPath;
  //Used to show destination of Report
	private int destination = 0;
	/**
	 * Text after the first " where " of the last record query, or empty. Graphs and grids receive
	 * it so they filter the same rows as the report.
	 */
	private String sampleQuery;
  //String containing where clause for the table data
	private String WhereClause;
  //Array containing all the column names from where report fields are taken
	private String[] columnNames;
	// Cursor for tabledata
  Cursor cursorForTableData;
  public Context contextForForm;
  //Array continaing values of single record of table
	/**
	 * Member data
	 */
	private String[] recordValues;
  //Array contains datatype information of all the columns in table
	private short[] columnDataType;
	/**
	 * Null until Initialize finds the report. The receiver, the handler branches and the page-size
	 * helpers read it and rely on their catch blocks when it is missing.
	 */
	ReportInfo rInfo;
  /**
   * Column names with the first four kept in place and the rest in descending order, built in
   * Initialize. ConstructFormula walks it so that a longer name is replaced before a shorter one
   * that is its prefix.
   */
  public String[] FormulaColumnNames;
	/**
	 * Start entries 7 and 8. The run starts at index from, and isLast compares the current index
	 * with from or to depending on recordType.
	 */
	private int from;
	private int to;
	/**
	 * Row count of the filtered query, recomputed on each record fetch. Zero after the first
	 * mapping makes the finish branch show "No Record Found!" instead of printing.
	 */
	private int totalTableRows;
	/**
	 * Set by the Stop button of the progress dialog. Print's loop breaks on it after the current
	 * page, and print_finish then closes the file without launching any app.
	 */
	private boolean interruptReport = false;
  //Property holding sample format of double and values
	DecimalFormat dFormat;
  //Indicates current date
	private TimeStamp CurrentDate;
	/**
	 * True until the first MapControlData. Graphs receive it to run their first-time setup, pie
	 * graphs are initialized only while it is true, and extra log entries are written only then.
	 */
	private boolean firstTimeShow = true;
	/**
	 * Parsed from record columns 0 and 1 in MapControlData and used to fetch container blobs and
	 * image data for that record.
	 */
	private int recordSource = 0;
	private int recordID = 0;
	/**
	 * Zero-based row in the filtered query, starting at from. moveNext, gridAction and
	 * itemSelected change it before the next mapping.
	 */
	private int CurrentRecordIndex = 0;
  //Indicates color setting for the form
	private int FormColor = Color.WHITE;
  /**
   * Created by onCreateDialog for id 98. The handler updates its message for each page and
   * dismisses it in print_finish.
   */
  public ProgressDialog myProgressDialog;
  /**
   * Index in Vector4Grid of the grid with the smallest design height, or -1 before any grid
   * exists. isLast asks only this grid whether its last page has been reached.
   */
  public int shortestGridIndex = -1;
  /**
   * Set from intdata[1] when a grid reports a row change through gridAction action 4.
   */
  public int skipGridIndex = 0;
  /**
   * Passed as the tab name to SubForm.Map whenever subforms are mapped to a record.
   */
  public String selectedTab = "";
  //Information regarding print and app mode
    private int PrintOrSaveMode;
    /**
     * Start entry 3, read only when PrintOrSaveMode is 0. Values 0 to 2 target fixed print app
     * packages, 3 the in-app PrintDialogActivity, and 4 a generic PDF viewer.
     */
    private int PrintAppMode;
  //Form ID
	private int FormID;
	/**
	 * The thread drawing the latest page. Print's loop and print_finish stop it once it is no
	 * longer needed.
	 */
	Thread theadForCapturePage = null;
  /**
   * Set to "Normal" in onCreate. getRecordInCursor, the finish branch and getConditionalQuery run
   * their work only in this mode.
   */
  private String ReportMode;
  /**
   * Table name of the report's profile, used in bracketed FROM clauses and passed to graphs and
   * grids.
   */
  private String profileName;
  /**
   * Set by the move handlers and by the Stop button. Print's loop captures the current page first
   * and then breaks when this is true, so the last record still gets a page.
   */
  protected boolean isLast;
  /**
   * True while at least one subform still has rows left, so the next moveNext advances the
   * subforms instead of the main record.
   */
  protected boolean isSubReportNextRecordMove;
  /**
   * Handshake between worker threads and StartupHandler: a worker clears it, posts a message and
   * polls every 20 ms until the handler, or the thread the handler starts, sets it true. A branch
   * that posts no reply would leave the worker polling.
   */
  protected boolean proceed;

  /**
     * create intent filter to receive broadcasts of sync
  */
  private IntentFilter mIntentFilter = new IntentFilter("com.DB.android.wifi.CellicaDatabase.SYNC_START");

  /**
  * This runtime register broadcast receiver for all the broadcasts related to sync
  */
  private BroadcastReceiver mIntentReceiver = new BroadcastReceiver(){
    @Override
    public void onReceive(Context context, Intent intent){
      try{
        // Each message carries a short extra "Action"; a missing extra gives -999, which matches
        // no case and is ignored.
        short broadCastType = intent.getShortExtra("Action", (short) -999);
        switch(broadCastType){
          // received when SD card sync is attempted
          case 255:
              showMessage("Application is trying to sync data on SD Card. Please make sure that SD Card is mounted.");
              break;
          // received when profile is deleted from desktop
          case 2:
            // Only a deletion of the profile this report runs on ends the report; -999 is the
            // default when the extra is missing.
            int profID = intent.getIntExtra("ProfileID", -999);
            if(ReportScreen.ProfileID == profID){
              showExitMessage("Profile deleted on request from desktop.");
            }
              break;
          // received when profile are deleted from desktop
          case 10:
            showExitMessage("All profiles deleted on request from desktop.");
            break;
          // received when setting password of any profile changes
          case  11:
            // Mode 1 means a password was set and 2 that it changed. Both raise the app-start flag
            // before the user is sent back to the home screen; any other mode is ignored.
            byte action = intent.getByteExtra("Mode", (byte) -127);
            if(action == 1){
              SyncSettings.getInstance().setIsAppStartFlag(true);
              showExitMessage("Application is secured with password. Please reopen it to continue");
            }else if(action == 2) {
              SyncSettings.getInstance().setIsAppStartFlag(true);
              showExitMessage("Application password is changed. Please reopen it to continue");
            }
            break;
          // received when setting password of any report changes
          case 53:
            // Compares against rInfo directly, so a broadcast arriving before Initialize throws
            // and is caught and printed by the outer catch.
            int repID = intent.getIntExtra("ReportID",-999);
            if(rInfo.ReportID == repID) {
              byte actionType = intent.getByteExtra("Mode", (byte) -127);
              if (actionType == 1) {
                showExitMessage("Report is secured with password. Please reopen it to continue");
              }else if(actionType == 2){
                showExitMessage("Report password is changed. Please reopen it to continue");
              }
            }
            break;
          // recevied when any report deleted from deskstop
          case 50:
                // Report deletion is matched against FormID, which Initialize sets from
                // rInfo.ReportID.
                int formID = intent.getIntExtra("ReportID",-999);

                if(FormID == formID) {

                showExitMessage("Report deleted on request from desktop.");
                }

              break;
          default:break;
                        }
      }catch(Exception e){
          e.printStackTrace();
      }
    }
  };

    /**
     * Dispatches on the "msg" string of each message's bundle, compared case-insensitively.
     * Control construction, record mapping and output launching run here on the main thread, while
     * the page drawing runs on a thread this handler starts.
     */
    Handler StartupHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle cBundle = msg.getData();
            String msgs = cBundle.getString("msg");
            // Draws one PDF page for the current record on a new thread. That thread sets proceed
            // when it ends, which is the signal Print's loop waits for before checking isLast.
            if (msgs.equalsIgnoreCase("capturepage")) {
                try {
                    // The progress text shows the next page number, counter + 1, before the page
                    // is drawn; a dialog that does not exist yet is ignored by the empty catch.
                    myProgressDialog
                            .setMessage(" Report : " + rInfo.Title + " \n\n"
                                    + " Create " + rInfo.Title + ".PDF \n Add pages " + (counter + 1));
                } catch (Exception e) {
                }

                theadForCapturePage = new Thread() {
                    public void run() {
                        try {
                            // This constructor adds a new page to the document; its size comes
                            // from getPDFPageSize, in PDF points.
                            Page page = new Page(pdf,
                                    getPDFPageSize(rInfo.PageSize));
                            // The whole page is filled with the report background first so every
                            // control drawn later sits on top of it.
                            page.setBrushColor(rInfo.Background);
                            page.fillRect(0F, 0F, page.getWidth(), page.getHeight());
                            // Local ratios in PDF points, which hide the fields of the same name
                            // that hold screen-pixel ratios. Example: page width 612 and design
                            // width 408 give (612 - 408) / 408 = 0.5, so X = 100 is drawn at 150.
                            float PerWidth = (page.getWidth() - formwidth) / formwidth;
                            float PerHeight = (page.getHeight() - formheight) / formheight;

                            // Drawing order is shapes, subforms, grids, labels, text boxes,
                            // locations, formulas, the five graph kinds, containers and images; a
                            // later kind paints over an earlier one where they overlap. Each
                            // control has its own catch, so one failure skips only that control.
                            if (Vector4Shape != null) {
                                for (int i = 0; i < Vector4Shape.length; i++) {
                                    try {

                                        ShapeInfo shapeInfo = Vector4Shape[i].Info;
                                        // Position scales as v + v * ratio; with PerWidth 0.5, a
                                        // shape at X 40 lands at 60 points.
                                        float xx = shapeInfo.X + (shapeInfo.X * PerWidth);
                                        float yy = shapeInfo.Y + (shapeInfo.Y * PerHeight);
                                        // Width and height are truncated after scaling: a width of
                                        // 25 with PerWidth 0.5 adds int(12.5) = 12, giving 37.
                                        int w = shapeInfo.Width + (int) (shapeInfo.Width * PerWidth);
                                        int h = shapeInfo.Height + (int) (shapeInfo.Height * PerHeight);
                                        // dotted dashes have no length, so round ends draw the dots
                                        page.setLineCapStyle(shapeInfo.BorderStyle == 5 ? Cap.ROUND : Cap.BUTT);
                                        // Chosen by drawing call: type 1 draws a line, 2 a
                                        // rectangle, 3 an ellipse and 4 a rectangle with rounded
                                        // corners; other types draw nothing.
                                        switch (shapeInfo.ShapeType) {
                                            case 1:
                                                // The pen is half a point thinner than the stored
                                                // thickness, so a thickness of 1 draws a 0.5-point
                                                // line.
                                                page.setPenWidth(shapeInfo.BorderThickness - 0.5);
                                                page.setPenColor(shapeInfo.BorderColor);
                                                // getPathEffect returns a PDF dash array for styles
                                                // 0 to 5 and null for any other style.
                                                page.setLinePattern(getPathEffect(shapeInfo.BorderStyle));
                                                // LineType 1 runs vertically through the box centre,
                                                // 2 horizontally through it, 3 from top-left to
                                                // bottom-right and 4 from bottom-left to top-right;
                                                // other types draw no line.
                                                switch (shapeInfo.LineType) {
                                                    case 1:
                                                        // w / 2 is integer division done before widening to
                                                        // float, so a width of 37 gives an offset of 18.
                                                        float x = w / 2;
                                                        page.drawLine(xx + x, yy, xx + x, h + yy);
                                                        break;
                                                    case 2:
                                                        float y = h / 2;
                                                        page.drawLine(xx, yy + y, w + xx, yy + y);
                                                        break;
                                                    case 3:
                                                        page.drawLine(xx, yy, w + xx, h + yy);
                                                        break;
                                                    case 4:
                                                        page.drawLine(xx, h + yy, w + xx, yy);
                                                        break;
                                                }
                                                break;
                                            case 2:
                                                // The fill is drawn before the border so the outline
                                                // stays visible on top of it.
                                                if (shapeInfo.isFill) {
                                                    page.setBrushColor(shapeInfo.FillColor);
                                                    page.fillRect(xx, yy, w, h);
                                                }
                                                page.setPenWidth(shapeInfo.BorderThickness - 0.5);
                                                page.setLinePattern(getPathEffect(shapeInfo.BorderStyle));
                                                page.setPenColor(shapeInfo.BorderColor);
                                                page.drawRect(xx, yy, w, h);
                                                break;
                                            case 3:
                                                if (shapeInfo.isFill) {
                                                    page.setBrushColor(shapeInfo.FillColor);
                                                    // The centre is the box centre and both radii are
                                                    // half the box size with integer division, so a
                                                    // width of 51 gives a radius of 25.
                                                    page.drawEllipse(w / 2 + xx, h / 2 + yy,
                                                            w / 2, h / 2);
                                                }
                                                page.setPenWidth(shapeInfo.BorderThickness - 0.5);
                                                page.setLinePattern(getPathEffect(shapeInfo.BorderStyle));
                                                page.setPenColor(shapeInfo.BorderColor);
                                                page.drawEllipse(w / 2 + xx, h / 2 + yy,
                                                        w / 2, h / 2);
                                                break;
                                            case 4:
                                                if (shapeInfo.isFill) {
                                                    page.setBrushColor(shapeInfo.FillColor);
                                                    page.drawRectRoundCorners(xx, yy, w, h,
                                                            shapeInfo.Radius, shapeInfo.Radius,
                                                            Operation.FILL);
                                                }
                                                page.setPenWidth(shapeInfo.BorderThickness - 0.5);
                                                page.setLinePattern(getPathEffect(shapeInfo.BorderStyle));
                                                page.setPenColor(shapeInfo.BorderColor);
                                                page.drawRectRoundCorners(xx, yy, w, h,
                                                        shapeInfo.Radius, shapeInfo.Radius,
                                                        Operation.STROKE);
                                                break;
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><SHAPE>" + ex.toString());
                                    }
                                }
                            }

                            // Resets dash pattern and cap style so borders drawn later are solid
                            // whatever style the last shape left on the page.
                            page.setLinePattern("[] 0");
                            page.setLineCapStyle(Cap.BUTT);
                            // Subforms draw themselves, receiving the document, the page, the
                            // fonts and both ratios; counter still holds the number of earlier
                            // pages here.
                            if (Vector4SubForm != null) {
                                for (int i = 0; i < Vector4SubForm.length; i++) {
                                    try {
                                        Vector4SubForm[i].writeSubformToPDF(pdf, page, counter, fonts, PerWidth, PerHeight);
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><SUBFORM>" + ex.toString());
                                    }
                                }
                            }

                            // Grid tables are built from the first font slot with sizes 7 and 9
                            // requested for cells and headers.
                            if (Vector4Grid != null) {
                                Font cellFont = fonts[0];
                                cellFont.setSize(7);
                                Font headerFont = fonts[0];
                                headerFont.setSize(9);
                                // Declared outside the loop so the catch can log the control id of
                                // the grid that failed.
                                com.DB.android.wifi.CellicaLibrary.GridInfo Info = null;
                                for (int i = 0; i < Vector4Grid.length; i++) {
                                    try {
                                        Info = Vector4Grid[i].Info;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);
                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        // Only position and width are passed; the table's height
                                        // follows from the rows the grid supplies for this page.
                                        Table table = Vector4Grid[i].getPdfTable(
                                                cellFont, headerFont, x, y, w);
                                        table.drawOn(page);
                                        Thread.sleep(50);
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><GRID><CID:"+Info.ControlID+">" + ex.toString());
                                    }
                                }
                            }

                            // Incremented before setPageNumber, so labels drawn on this page show
                            // its one-based number: 1 on the first page.
                            counter++;

                            // Rewrites the text of page-number, date and timestamp labels before
                            // the label loop below draws them.
                            setPageNumber(counter);

                            // Labels draw their current text, so setPageNumber and any lookup
                            // mapping must have run before this loop.
                            if (Vector4Label != null) {
                                for (int i = 0; i < Vector4Label.length; i++) {
                                    try {
                                        LabelInfo Info = Vector4Label[i].Info;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);
                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);

                                        // Printed size is the design size minus 5, so 12 prints at
                                        // 7. The Font objects are shared, which is why every
                                        // control sets the size right before using its font.
                                        fonts[Info.FontFaceType].setSize(Info.FontSize - 5);
                                        // Control boxes are drawn by pdfjet TextBox at the scaled
                                        // position with the scaled width and height.
                                        TextBox textBox = new TextBox(fonts[Info.FontFaceType],
                                                Vector4Label[i].getText().toString(), w, h);

                                        // Vertical alignment 0, no borders and a 2-point margin
                                        // match the text box, location and formula loops below, so
                                        // the same design values line up across control kinds.
                                        textBox.setPosition(x, y);
                                        textBox.setVerticalAlignment(0);
                                        textBox.setNoBorders();
                                        textBox.setMargin(2f);
                                        textBox.setFgColor(Info.TextColor);
                                        textBox.setTextAlignment(getTextAlign(Info.Alignment));
                                        // wrapText reflows the text to the box using the box's
                                        // spacing and margin, replacing the unwrapped text given
                                        // to the constructor; the height is set again afterwards.
                                        textBox.setText(CSSUtilities.wrapText(Vector4Label[i].getText().toString(), fonts[Info.FontFaceType], w, h, textBox.getSpacing(), textBox.getMargin()));
                                        textBox.setHeight(h);
                                        textBox.drawOn(page);

                                        // nShowBorder selects one side (1 left, 2 top, 3 right, 4
                                        // bottom) or 5 for all four, drawn as a thin grey line;
                                        // other values draw nothing.
                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><LABEL>" + ex.toString());
                                    }
                                }
                            }

                            // Text boxes show the formatted record value through ConvertToFormat,
                            // using the column index found when the control was built.
                            if (Vector4TextBox != null) {
                                for (int i = 0; i < Vector4TextBox.length; i++) {
                                    try {
                                        TextBoxInfo Info = Vector4TextBox[i].Info;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);
                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);
                                        // The font size is set before the branch even though the
                                        // image branch does not use the font.
                                        fonts[Info.FontFaceType].setSize(Info.FontSize - 5);

                                        // ContentType 7 treats the formatted value, with
                                        // Info.Prefix in front, as an image source loaded by
                                        // RawImageDownloader and drawn in place of text.
                                        if (Info.ContentType == 7) {
                                            String path = getPrefix(
                                                    Info.Prefix,
                                                    ConvertToFormat(Info.Index,
                                                            Vector4TextBox[i].getText()
                                                                    .toString()));

                                            // getPrefix adds Info.Prefix in front of the value
                                            // when the prefix is non-empty.
                                            RawImageDownloader rawImgLoader = new RawImageDownloader(
                                                    path);
                                            // Polls every 20 ms until isCompleteDownload returns
                                            // false, then reads the bitmap; a null bitmap leaves
                                            // the box empty apart from its border.
                                            while (rawImgLoader.isCompleteDownload()) {
                                                Thread.sleep(20);
                                            }
                                            Bitmap bitmap = rawImgLoader.getRawImageStream();
                                            if (bitmap != null) {
                                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                                // The bitmap is re-encoded as PNG so pdfjet can read
                                                // it from a byte stream; PNG encoding on Android
                                                // ignores the quality setting.
                                                bitmap.compress(
                                                        Bitmap.CompressFormat.PNG, SyncSettings.getInstance().getImageQuality(), bos);
                                                byte[] bitmapdata = bos.toByteArray();
                                                ByteArrayInputStream bs = new ByteArrayInputStream(
                                                        bitmapdata);
                                                com.pdfjet.Image imageContainer = new com.pdfjet.Image(
                                                        pdf, bs, 1);
                                                imageContainer.setPosition(x, y);
                                                // The scale factor is target size over bitmap size:
                                                // a 200-point box and a 400-pixel bitmap give 0.5.
                                                w = w / bitmap.getWidth();
                                                h = h / bitmap.getHeight();
                                                imageContainer.scaleBy(w, h);
                                                imageContainer.drawOn(page);
                                                bs.close();
                                            }
                                        } else {
                                            // Other content types print the value formatted by
                                            // ConvertToFormat according to the column's number and
                                            // currency settings.
                                            TextBox textBox = new TextBox(fonts[Info.FontFaceType],
                                                    ConvertToFormat(Info.Index,
                                                            Vector4TextBox[i].getText().toString()), w, h);

                                            textBox.setPosition(x, y);
                                            textBox.setVerticalAlignment(0);
                                            textBox.setNoBorders();
                                            textBox.setMargin(2f);
                                            textBox.setFgColor(Info.TextColor);
                                            textBox.setTextAlignment(getTextAlign(Info.Alignment));
                                            textBox.setText(CSSUtilities.wrapText(ConvertToFormat(Info.Index, Vector4TextBox[i].getText().toString()), fonts[Info.FontFaceType], w, h, textBox.getSpacing(), textBox.getMargin()));
                                            textBox.setHeight(h);
                                            textBox.drawOn(page);
                                        }

                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><TEXTBOX>" + ex.toString());
                                    }
                                }
                            }

                            // Locations print their current text without a text alignment, so they
                            // use the TextBox default alignment.
                            if (Vector4Location != null) {
                                for (int i = 0; i < Vector4Location.length; i++) {
                                    try {

                                        LocationInfo Info = Vector4Location[i].Info;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);
                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);
                                        fonts[Info.FontFaceType].setSize(Info.FontSize - 5);
                                        String strData = Vector4Location[i].getText()
                                                .toString();
                                        TextBox textBox = new TextBox(fonts[Info.FontFaceType],
                                                strData, w, h);

                                        textBox.setPosition(x, y);
                                        textBox.setVerticalAlignment(0);
                                        textBox.setNoBorders();
                                        textBox.setMargin(2f);
                                        textBox.setFgColor(Info.TextColor);
                                        // The text is wrapped to the box with the box's own
                                        // spacing and margin, as for labels.
                                        textBox.setText(CSSUtilities.wrapText(strData,
                                                fonts[Info.FontFaceType], w, h,
                                                textBox.getSpacing(), textBox.getMargin()));
                                        textBox.setHeight(h);
                                        textBox.drawOn(page);

                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><LOCATION>" + ex.toString());
                                    }
                                }
                            }

                            // Formula controls print the value last written into them by
                            // MapControlData, evaluateFormula or a lookup.
                            if (Vector4Formula != null) {
                                for (int i = 0; i < Vector4Formula.length; i++) {
                                    try {
                                        FormulaInfo Info = Vector4Formula[i].Info;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);
                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);

                                        fonts[Info.FontFaceType].setSize(Info.FontSize - 5);
                                        TextBox textBox = new TextBox(fonts[Info.FontFaceType],
                                                Vector4Formula[i].getText().toString(), w, h);

                                        textBox.setPosition(x, y);
                                        textBox.setVerticalAlignment(0);
                                        textBox.setNoBorders();
                                        textBox.setMargin(2f);
                                        textBox.setFgColor(Info.TextColor);
                                        // Formula boxes alone get a white background, which hides
                                        // whatever was drawn beneath them.
                                        textBox.setBgColor(Color.WHITE);
                                        textBox.setText(CSSUtilities.wrapText(Vector4Formula[i].getText().toString(), fonts[Info.FontFaceType], w, h, textBox.getSpacing(), textBox.getMargin()));
                                        textBox.setHeight(h);
                                        textBox.drawOn(page);

                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><FORMULA>" + ex.toString());
                                    }
                                }
                            }

                            // Each graph kind is rendered to a bitmap by its control and embedded
                            // as an image scaled to the control's box.
                            if (Vector4BarGraph != null) {
                                for (int i = 0; i < Vector4BarGraph.length; i++) {
                                    try {
                                        GraphInfo Info = Vector4BarGraph[i].gInfo;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);

                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);

                                        // getBitmapOfGraph returns encoded image bytes, and
                                        // getBitmapWidth/getBitmapHeight give their pixel size for
                                        // scaling.
                                        InputStream inGraph = new ByteArrayInputStream(Vector4BarGraph[i].getBitmapOfGraph());
                                        com.pdfjet.Image graphImage = new com.pdfjet.Image(pdf,
                                                inGraph, 1);
                                        graphImage.setPosition(x, y);
                                        // Scaling by box size over bitmap size stretches the graph
                                        // to fill the box: a 300-point box and a 600-pixel bitmap
                                        // give 0.5.
                                        graphImage.scaleBy(w / Vector4BarGraph[i].getBitmapWidth(), h / Vector4BarGraph[i].getBitmapHeight());
                                        graphImage.drawOn(page);
                                        inGraph.close();

                                        page.setPenWidth(0.5);
                                        page.setPenColor(Color.GRAY);
                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><BARGRAPH>" + ex.toString());
                                    }
                                }
                            }

                            // Pie graphs follow the same steps as bar graphs; their bitmap is
                            // produced by viewToBitmap during the first mapping.
                            if (Vector4PieGraph != null) {
                                for (int i = 0; i < Vector4PieGraph.length; i++) {
                                    try {
                                        GraphInfo Info = Vector4PieGraph[i].gInfo;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);

                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);

                                        InputStream inGraph = new ByteArrayInputStream(
                                                Vector4PieGraph[i].getBitmapOfGraph());
                                        com.pdfjet.Image graphImage = new com.pdfjet.Image(
                                                pdf, inGraph, 1);
                                        graphImage.setPosition(x, y);
                                        graphImage.scaleBy(w / Vector4PieGraph[i].getBitmapWidth(), h / Vector4PieGraph[i].getBitmapHeight());
                                        graphImage.drawOn(page);
                                        inGraph.close();

                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><PIEGRAPH>" + ex.toString());
                                    }
                                }
                            }

                            // Line graphs of both kinds (with and without points) share this array
                            // and this drawing loop.
                            if (Vector4LineGraph != null) {
                                for (int i = 0; i < Vector4LineGraph.length; i++) {
                                    try {
                                        GraphInfo Info = Vector4LineGraph[i].gInfo;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);

                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);

                                        InputStream inGraph = new ByteArrayInputStream(
                                                Vector4LineGraph[i].getBitmapOfGraph());
                                        com.pdfjet.Image graphImage = new com.pdfjet.Image(
                                                pdf, inGraph, 1);
                                        graphImage.setPosition(x, y);
                                        graphImage.scaleBy(w / Vector4LineGraph[i].getBitmapWidth(), h / Vector4LineGraph[i].getBitmapHeight());
                                        graphImage.drawOn(page);
                                        inGraph.close();

                                        page.setPenWidth(0.5);
                                        page.setPenColor(Color.GRAY);
                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><LINEGRAPH>" + ex.toString());
                                    }
                                }
                            }

                            // Clustered bar graphs are drawn like the other graph kinds.
                            if (Vector4ClusterGraph != null) {
                                for (int i = 0; i < Vector4ClusterGraph.length; i++) {
                                    try {
                                        GraphInfo Info = Vector4ClusterGraph[i].gInfo;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);

                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);

                                        InputStream inGraph = new ByteArrayInputStream(
                                                Vector4ClusterGraph[i].getBitmapOfGraph());
                                        com.pdfjet.Image graphImage = new com.pdfjet.Image(
                                                pdf, inGraph, 1);
                                        graphImage.setPosition(x, y);
                                        graphImage.scaleBy(w / Vector4ClusterGraph[i].getBitmapWidth(), h / Vector4ClusterGraph[i].getBitmapHeight());
                                        graphImage.drawOn(page);
                                        inGraph.close();

                                        page.setPenWidth(0.5);
                                        page.setPenColor(Color.GRAY);
                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><CLUSTGRAPH>" + ex.toString());
                                    }
                                }
                            }

                            // Stacked bar graphs are drawn like the other graph kinds.
                            if (Vector4StackGraph != null) {
                                for (int i = 0; i < Vector4StackGraph.length; i++) {
                                    try {
                                        GraphInfo Info = Vector4StackGraph[i].gInfo;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);

                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);

                                        InputStream inGraph = new ByteArrayInputStream(
                                                Vector4StackGraph[i].getBitmapOfGraph());
                                        com.pdfjet.Image graphImage = new com.pdfjet.Image(
                                                pdf, inGraph, 1);
                                        graphImage.setPosition(x, y);
                                        graphImage.scaleBy(w / Vector4StackGraph[i].getBitmapWidth(), h / Vector4StackGraph[i].getBitmapHeight());
                                        graphImage.drawOn(page);
                                        inGraph.close();

                                        page.setPenWidth(0.5);
                                        page.setPenColor(Color.GRAY);
                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><STACKGRAPH>" + ex.toString());
                                    }
                                }
                            }

                            // Containers supply an already encoded image with its pixel size
                            // through getImageBitmap; with no data only the border is drawn.
                            if (Vector4Container != null) {
                                for (int i = 0; i < Vector4Container.length; i++) {
                                    try {
                                        ContainerInfo Info = Vector4Container[i].Info;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);

                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);

                                        // The container data comes from MapControlData, which
                                        // loads the record's blob or sets "Not Available".
                                        BitmapInfo bitInfo = Vector4Container[i]
                                                .getImageBitmap();
                                        if (bitInfo.containerData != null) {
                                            InputStream inImage = new ByteArrayInputStream(
                                                    bitInfo.containerData);
                                            com.pdfjet.Image imageContainer = new com.pdfjet.Image(
                                                    pdf, inImage, 1);
                                            imageContainer.setPosition(x, y);
                                            // Scale factors are box size over image pixel size: a
                                            // 150-point box and a 300-pixel image give 0.5.
                                            float ww = w / bitInfo.width;
                                            float hh = h / bitInfo.height;
                                            imageContainer.scaleBy(ww, hh);
                                            imageContainer.drawOn(page);
                                            inImage.close();
                                        }

                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><CONTAINER>" + ex.toString());
                                    }
                                }
                            }

                            // Image controls are drawn last, so they paint over every other
                            // control kind.
                            if (Vector4Image != null) {
                                for (int i = 0; i < Vector4Image.length; i++) {
                                    try {
                                        ImageInfo Info = Vector4Image[i].Info;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);

                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);

                                        // A logo image's bitmap was created once when the control
                                        // was built; record images are reloaded for each record in
                                        // MapControlData.
                                        BitmapInfo bitInfo = Vector4Image[i].getImageBitmap();
                                        if (bitInfo.containerData != null) {
                                            InputStream inImage = new ByteArrayInputStream(
                                                    bitInfo.containerData);
                                            com.pdfjet.Image imageContainer = new com.pdfjet.Image(
                                                    pdf, inImage, 1);
                                            imageContainer.setPosition(x, y);
                                            float ww = w / bitInfo.width;
                                            float hh = h / bitInfo.height;
                                            imageContainer.scaleBy(ww, hh);
                                            imageContainer.drawOn(page);
                                            inImage.close();
                                        }

                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><IMAGE>" + ex.toString());
                                    }
                                }

                            }
                        } catch (Exception e) {
                            // A failure outside the per-control catches ends drawing of this page
                            // and is logged; the page stays in the document with what was drawn so
                            // far.
                            logHandler.getInstance().appendLogEntry("<RS.CAPTUREPAGE>"+e.toString());
                        }

                        // Set after the catch so Print's waiting loop moves on even when drawing
                        // the page failed.
                        proceed = true;
                    }
                };
                theadForCapturePage.start();

            } else if (msgs.equalsIgnoreCase("runtimeIP")) {
                // Passing null marks the first showing of the dialog, so all fields start empty.
                getRuntimeInputParameters(null);
            } else if (msgs.equalsIgnoreCase("moveFirst")) {
                // "moveFirst" does not change the record, since the finish branch already mapped
                // the first one; it only decides whether the first page is also the last.
                try {
                    int PrintOrSaveMode = cBundle.getInt("PrintOrSaveMode");
                    switch (PrintOrSaveMode) {
                        case 3:
                            // Mode 3 means subforms exist. If any of them still has rows left,
                            // subform paging continues and the main record's isLast is not asked.
                            for (int i = 0; i < Vector4SubForm.length; i++) {
                                if (!Vector4SubForm[i].isLast())
                                    isSubReportNextRecordMove = true;
                            }
                            // When every subform is at its end, the main record alone decides
                            // whether the run stops.
                            if (!isSubReportNextRecordMove) {
                                isLast = isLast();
                            }
                            break;
                        default:
                            // Without subforms the first page is the last when isLast says so, for
                            // example when recordType is 0 and the run starts at from.
                            isLast = isLast();
                            break;
                    }

                } catch (Exception e) {
                    logHandler.getInstance().appendLogEntry("<RS><MOVE_FRIST>"+e.toString());
                }
                proceed = true;
            } else if (msgs.equalsIgnoreCase("moveNext")) {
                // The mode comes from the message, that is from getPrintOrSaveMode, not from the
                // PrintOrSaveMode field.
                try {
                    int PrintOrSaveMode = cBundle.getInt("PrintOrSaveMode");
                    switch (PrintOrSaveMode) {
                        case 3:
                            // While subforms still page, each unfinished subform moves one step
                            // and the flag is recomputed. Only when all are at their end is the
                            // main record checked for being last.
                            if (isSubReportNextRecordMove) {
                                isSubReportNextRecordMove = false;
                                // A subform that is already at its last row is neither moved nor
                                // counted as unfinished.
                                for (int i = 0; i < Vector4SubForm.length; i++) {
                                    if (!Vector4SubForm[i].isLast())
                                        Vector4SubForm[i].moveNext();
                                    if (!Vector4SubForm[i].isLast())
                                        isSubReportNextRecordMove = true;
                                }
                                if (!isSubReportNextRecordMove) {
                                    isLast = isLast();
                                }
                            } else {
                                // Advances the main record or the grid row first; subforms are
                                // remapped to the new record, and the flag is then set again if
                                // any of them has more rows.
                                moveNextIfReportContainSubreport();
                                for (int i = 0; i < Vector4SubForm.length; i++) {
                                    if (!Vector4SubForm[i].isLast())
                                        isSubReportNextRecordMove = true;
                                }
                                if (!isSubReportNextRecordMove) {
                                    isLast = isLast();
                                }
                            }
                            break;
                        default:
                            // Without subforms, the next record or grid page is mapped and isLast
                            // is recomputed for the next turn of Print's loop.
                            moveNext();
                            isLast = isLast();
                            break;
                    }

                } catch (Exception e) {
                    logHandler.getInstance().appendLogEntry("<RS><MOVE_NEXT>"+e.toString());
                }
                proceed = true;
            } else if (msgs.equalsIgnoreCase("StopDevice")) {
                // Closes the document as it stands and leaves the screen without launching any
                // output app.
                try{
                    if (pdf != null) {
                        try {
                            pdf.flush();
                            pdf.close();
                        } catch (Exception e) {
                            logHandler.getInstance().appendLogEntry("<pdf.close>"+e.toString());
                        }
                    }
                    // cleanUp stores grid layouts and releases the control arrays before the
                    // activity finishes.
                    cleanUp();
                    finish();
                }catch(Exception e){
                    logHandler.getInstance().appendLogEntry("<RS><STOP_DEVICE>"+e.toString());
                }
            } else if (msgs.equalsIgnoreCase("print_finish")) {
                // Reached once Print's loop ends, whether by the last record, a stop request or an
                // exception.
                try {
                    myProgressDialog
                            .setMessage(" Report : " + rInfo.Title + " \n\n"
                                    + " Create " + rInfo.Title + ".PDF \n Finish");
                    Thread.sleep(20);
                    // Stops a capture thread that is still running so it cannot touch the document
                    // after it is closed below.
                    if (theadForCapturePage != null
                            && theadForCapturePage.isAlive()) {
                        theadForCapturePage.stop();
                    }

                } catch (Exception e) {
                    logHandler.getInstance().appendLogEntry("<RS>"+e.toString());
                }
                // The dialog is dismissed both directly and by id; dismissDialog throws when the
                // dialog was never shown and is caught.
                if (myProgressDialog != null && myProgressDialog.isShowing())
                    myProgressDialog.dismiss();
                try {
                    // dismissDialog throws when dialog 98 was never shown; the exception is caught
                    // and printed.
                    dismissDialog(98);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // flush and close write out the PDF; the file is complete only after close.
                if (pdf != null) {
                    try {
                        pdf.flush();
                        pdf.close();
                    } catch (Exception e) {
                        logHandler.getInstance().appendLogEntry("<pdf.close>"+e.toString());
                    }
                }
                // A stopped run produces no output: the file is left on disk and the screen
                // finishes.
                if(interruptReport){
                    cleanUp();
                    finish();
                } else {
                    try {
                        // When the file is missing nothing is launched and the screen stays open.
                        File gpxfile = new File(pdfPath);
                        if (gpxfile.exists()) {
                            // Uses the field PrintOrSaveMode from start entry 2, not the local of
                            // the same name used by the print loop.
                            if (PrintOrSaveMode == 0) {
                                if (PrintAppMode == 0) {
                                    try {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        // Opens the PDF in one fixed print app package. If that
                                        // app is missing, an install prompt is shown and the
                                        // method returns before cleanUp, so the activity stays for
                                        // the prompt.
                                        i.setPackage("epson.print");
                                        i.setDataAndType(Uri.fromFile(gpxfile),
                                                "application/pdf");
                                        startActivity(i);
                                    } catch (ActivityNotFoundException e) {
                                        handleScannerNotFound("market://details?id=epson.print");
                                        return; // the screen stays for the store link
                                    } catch (Exception e) {
                                    }
                                } else if (PrintAppMode == 1) {
                                    try {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setPackage("com.hp.android.print");
                                        i.setDataAndType(Uri.fromFile(gpxfile),
                                                "application/pdf");
                                        startActivity(i);
                                    } catch (ActivityNotFoundException e) {
                                        handleScannerNotFound("market://details?id=com.hp.android.print");
                                        return; // the screen stays for the store link
                                    } catch (Exception e) {
                                    }

                                } else if (PrintAppMode == 2) {
                                    try {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setPackage("com.dynamixsoftware.printershare");
                                        i.setDataAndType(Uri.fromFile(gpxfile),
                                                "application/pdf");
                                        startActivity(i);
                                    } catch (ActivityNotFoundException e) {
                                        handleScannerNotFound("market://details?id=com.dynamixsoftware.printershare");
                                        return; // the screen stays for the store link
                                    } catch (Exception e) {
                                    }
                                } else if (PrintAppMode == 3) {
                                    // Mode 3 uses the in-app print activity, passing the PDF Uri
                                    // and the screen title, with "Untitled-Print" used when the
                                    // title is empty.
                                    try {
                                        Intent printIntent = new Intent(ReportScreen.this, PrintDialogActivity.class);
                                        printIntent.setDataAndType(Uri.fromFile(gpxfile),
                                                "application/pdf");
                                        // The activity title is the report title from onCreate, or
                                        // the title a grid last set through gridAction action 1.
                                        String title = getTitle().toString();
                                        if (title == null) {
                                            title = "";
                                        }
                                        if (title.length() == 0) {
                                            title = "Untitled-Print";
                                        }
                                        printIntent.putExtra("title", title);
                                        startActivity(printIntent);
                                    } catch (Exception e) {
                                    }
                                } else if (PrintAppMode == 4) {
                                    // Mode 4 opens the PDF in whatever app handles
                                    // application/pdf; FLAG_ACTIVITY_NEW_TASK starts it in its own
                                    // task.
                                    try {
                                        Intent launchBrowser = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.fromFile(gpxfile));
                                        launchBrowser.setDataAndType(
                                                Uri.fromFile(gpxfile),
                                                "application/pdf");
                                        launchBrowser
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(launchBrowser);
                                    } catch (Exception e) {

                                    }
                                }
                            } else if (PrintOrSaveMode == 1) {
                                // PrintOrSaveMode 1 opens the file for viewing the same way as
                                // print app mode 4.
                                try {
                                    Intent launchBrowser = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.fromFile(gpxfile));
                                    launchBrowser.setDataAndType(
                                            Uri.fromFile(gpxfile),
                                            "application/pdf");
                                    launchBrowser
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(launchBrowser);
                                } catch (Exception e) {

                                }
                            } else if (PrintOrSaveMode == 2) {
                                // Mode 2 attaches the PDF to an ACTION_SEND chooser; a recipient
                                // is added only when start entry 1 is non-empty.
                                try {
                                    Intent emailIntent = new Intent(
                                            android.content.Intent.ACTION_SEND);
                                    emailIntent.setType("application/pdf");
                                    emailIntent.putExtra(
                                            android.content.Intent.EXTRA_STREAM,
                                            Uri.fromFile(gpxfile));
                                    // ReportInfo[1]: the e-mail address the report button gives, if any
                                    String mailTo = bundle.getStringArray("ReportInfo")[1];
                                    // A null or empty address leaves the recipient for the user to
                                    // fill in within the mail app.
                                    if (mailTo != null && mailTo.length() > 0)
                                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo });
                                    startActivity(Intent.createChooser(emailIntent,
                                            "Send mail..."));
                                } catch (Exception e) {
                                }
                            }
                            // Reached for every output mode whose launch did not return early; the
                            // screen finishes after the intent is started.
                            cleanUp();
                            finish();
                        }
                    } catch (Exception e) {
                        logHandler.getInstance().appendLogEntry("<RS><PRINT_FINISH>"+e.toString());
                    }
                }
            } else if (msgs.equalsIgnoreCase("setfocus")) {
                // focus requests are ignored in reports
            } else if (msgs.equalsIgnoreCase("parse")) {

                // Page size in screen pixels: inches from the report times the display's dpi.
                // Example: letter 8.5 by 11 at 160 dpi gives 1360 by 1760.
                float ScreenWidth = getPageWidth();
                float ScreenHeight = getPageHeight();
                // Portrait forces width below height and landscape the reverse, so 1360 by 1760
                // becomes 1760 by 1360 for a landscape report.
                if (orientation == 0) {
                    if (ScreenWidth > ScreenHeight) {
                        float temp = ScreenWidth;
                        ScreenWidth = ScreenHeight;
                        ScreenHeight = temp;
                    }
                } else {
                    if (ScreenWidth < ScreenHeight) {
                        float temp = ScreenWidth;
                        ScreenWidth = ScreenHeight;
                        ScreenHeight = temp;
                    }
                }
                // These screen-pixel ratios size the on-screen controls built by addControl; the
                // capture thread uses its own ratios in PDF points.
                PerWidth = (ScreenWidth - formwidth) / formwidth;
                PerHeight = (ScreenHeight - formheight) / formheight;

                // The progress dialog must exist before addControl messages arrive, since each one
                // updates its text.
                showDialog(98);

                // Posts one addControl message per control and waits for proceed after each, so
                // controls are built one at a time on the main thread in tab and design order.
                new Thread() {
                    public void run() {
                        // logStr records progress in the error log: "a" per tab, "b" on entering
                        // its loop and "z" after its last control.
                        String logStr = "";
                        int TabID = 0;
                        for (TabID = 0; TabID < tabInfo.length; TabID++) {
                            logStr += "a";
                            try {
                                logStr += "b";
                                for (int i = 0; i < tabInfo[TabID].noOfControls; i++) {
                                    Bundle bd = new Bundle();
                                    bd.putString("msg", "addControl");
                                    bd.putInt("Index", i);
                                    bd.putInt("TabID", TabID);
                                    Message msg = new Message();
                                    msg.setData(bd);
                                    // Cleared before sending so the wait below cannot see the true
                                    // value left by the previous control.
                                    proceed = false;
                                    StartupHandler.sendMessage(msg);
                                    // wait until the handler has added the control
                                    while (!proceed) {
                                        sleep(20);
                                    }
                                }
                                logStr += "z";
                            } catch (Exception e) {
                                logHandler.getInstance().appendLogEntry("<RS.ParseTI><"+logStr + ">"+e.toString());

                            }
                        }

                        // Runtime input values are asked for only when recordType is 3 and the
                        // report has runtime parameters; every other case goes straight to finish.
                        if (rInfo.NumOfRuntimeInputParam > 0) {
                            if (recordType == 3) {
                                Bundle bd = new Bundle();
                                bd.putString("msg", "runtimeip");
                                Message msg = new Message();
                                msg.setData(bd);
                                StartupHandler.sendMessage(msg);
                            } else {
                                Bundle bd = new Bundle();
                                bd.putString("msg", "finish");
                                Message msg = new Message();
                                msg.setData(bd);
                                StartupHandler.sendMessage(msg);
                            }
                        } else {
                            Bundle bd = new Bundle();
                            bd.putString("msg", "finish");
                            Message msg = new Message();
                            msg.setData(bd);
                            StartupHandler.sendMessage(msg);
                        }
                    }
                }.start();

            } else if (msgs.equalsIgnoreCase("mapcontroldata")) {
                // Posted by MapControlDataThread from itemSelected and gridAction; any failure is
                // ignored.
                try {
                    MapControlData(CurrentRecordIndex);
                } catch (Exception e) {
                }
            } else if (msgs.equalsIgnoreCase("finish")) {
                // Format arrays are sized to the column count and indexed by column like
                // recordValues, so they must be loaded before any value is formatted.
                NumberFormats = SyncSettings.getInstance().getNumberFormat(ProfileID, columnNames.length);
                Currency = SyncSettings.getInstance().getCurrency(ProfileID, columnNames.length);
                // dFormat has to exist before MapControlData, because getRecordData calls it for
                // every numeric column.
                dFormat = new DecimalFormat();
                dFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
                dFormat.setMaximumFractionDigits(15);
                dFormat.setMinimumFractionDigits(0);
                dFormat.setGroupingUsed(false);

                // The first mapping also computes totalTableRows, which the check below reads.
                if (ReportMode.equals("Normal")) {

                    MapControlData(CurrentRecordIndex);
                }
                // Set back to true after the first mapping, so the next MapControlData runs graph
                // first-time setup and logging again.
                firstTimeShow = true;
                // Listeners are attached only when formulas exist, since they serve only to
                // re-evaluate formulas when values change.
                if (Vector4Formula != null) {
                    setValueChangeListenerToControls();
                }
                // An empty result shows a message whose OK button releases the controls and
                // finishes the screen instead of printing.
                if (totalTableRows > 0) {
                    Print();
                } else {

                    new AlertDialog.Builder(ReportScreen.this)
                            .setTitle(R.string.app_name)
                            .setCancelable(false)
                            .setMessage("No Record Found!")
                            .setIcon(R.drawable.wdbvpo)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            cleanUp();
                                            finish();
                                        }
                                    }).create().show();
                }
            } else if (msgs.equalsIgnoreCase("addControl")) {
                // Replies by setting proceed at the end of this branch whether or not the control
                // was built.
                int TabID = cBundle.getInt("TabID");
                int Index = cBundle.getInt("Index");
                ControlInfo tempCtrl = tabInfo[TabID].Controls.elementAt(Index);
                // Screen-pixel box: each value grows by its own share of the ratio, truncated, so
                // X = 100 with PerWidth 0.5 gives 150.
                int x = tempCtrl.X + (int) (tempCtrl.X * PerWidth);
                int y = tempCtrl.Y + (int) (tempCtrl.Y * PerHeight);
                int w = tempCtrl.Width + (int) (tempCtrl.Width * PerWidth);
                int h = tempCtrl.Height + (int) (tempCtrl.Height * PerHeight);

                try {
                    myProgressDialog.setMessage(" Report : " + rInfo.Title
                            + " \n\n" + " Please wait ..");

                } catch (Exception e) {

                }

                // Only appears in the formula log entry.
                int i = 0;
                try {
                    switch (tempCtrl.ControlType) {

                        case 1: // label
                            // Labels need no column; their text is the caption, or the page
                            // number, date or timestamp written by setPageNumber.
                            FormLabel temp = new FormLabel(
                                    contextForForm, (LabelInfo) tempCtrl, TabID);
                            if (Vector4Label == null) {
                                Vector4Label = new FormLabel[1];
                                Vector4Label[0] = temp;
                            } else {
                                FormLabel[] arr = new FormLabel[Vector4Label.length + 1];
                                System.arraycopy(Vector4Label, 0, arr, 0,
                                        Vector4Label.length);
                                arr[Vector4Label.length] = temp;
                                Vector4Label = arr;
                            }
                            break;
                        case 2: // text box
                            TextBoxInfo dummy = (TextBoxInfo) tempCtrl;
                            // -1 when the column is not in the profile; MapControlData then keeps
                            // the text box's existing text.
                            dummy.Index = ColumnNamesVector.indexOf(dummy.DataColumn);
                            // Lookup fields need the linked profile's name and destination to run
                            // their lookup during mapping.
                            if (dummy.isLFieldMapped) {
                                dummy.LProfile = DBProfileHandler.getProfileName(dummy.LProfileID);
                                dummy.LProfileDest = DBProfileHandler.getProfileDest(dummy.LProfileID);
                            }
                            FormTextBox temp1 = new FormTextBox(contextForForm,
                                    dummy, TabID,null);
                            // Text boxes are hidden; the PDF draws them from their Info and
                            // getText, not from their screen view.
                            temp1.setVisibility(View.GONE);
                            if (Vector4TextBox == null) {
                                Vector4TextBox = new FormTextBox[1];

                                Vector4TextBox[0] = temp1;
                            } else {
                                FormTextBox[] arr = new FormTextBox[Vector4TextBox.length + 1];
                                System.arraycopy(Vector4TextBox, 0, arr, 0,
                                        Vector4TextBox.length);
                                arr[Vector4TextBox.length] = temp1;
                                Vector4TextBox = arr;
                            }

                            break;

                        case 8: // formula
                            try {
                                FormulaInfo dummy1 = (FormulaInfo) tempCtrl;
                                dummy1.Index = ColumnNamesVector.indexOf(dummy1.DataColumn);
                                if (dummy1.isLFieldMapped) {
                                    dummy1.LProfile = DBProfileHandler.getProfileName(dummy1.LProfileID);
                                    dummy1.LProfileDest = DBProfileHandler.getProfileDest(dummy1.LProfileID);
                                }
                                FormFormula temp12 = new FormFormula(
                                        contextForForm, dummy1, TabID);
                                // Clicking a formula re-evaluates it silently, so a failing
                                // formula keeps its shown value.
                                temp12.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        FormFormula forms = (FormFormula) v;
                                        evaluateFormula(forms, true);
                                    }
                                });
                                if (Vector4Formula == null) {
                                    Vector4Formula = new FormFormula[1];
                                    Vector4Formula[0] = temp12;
                                } else {
                                    FormFormula[] arr = new FormFormula[Vector4Formula.length + 1];
                                    System.arraycopy(Vector4Formula, 0, arr, 0,
                                            Vector4Formula.length);
                                    arr[Vector4Formula.length] = temp12;
                                    Vector4Formula = arr;
                                }
                            } catch (Exception e1) {
                                logHandler.getInstance().appendLogEntry("<PNT><FORMULA><"+i+">"+e1.toString());
                            }
                            break;

                        case 10: // subform

                            SubFormInfo dummy2 = (SubFormInfo) tempCtrl;
                            // Each master link column becomes a record index; a missing column
                            // gives -1, which MapControlData turns into an empty link value.
                            int size = dummy2.linkMaster.size();
                            int Indexces[] = new int[size];
                            for (int k = 0; k < size; k++) {
                                Indexces[k] = ColumnNamesVector
                                        .indexOf(dummy2.linkMaster.elementAt(k));
                            }
                            dummy2.Indexces = Indexces;
                            SubForm temp2 = new SubForm(ReportScreen.this,
                                    dummy2, TabID, ReportScreen.this, null);

                            // The subform is marked as part of a report and its scroll view
                            // hidden; setCordinates gives it the box it writes into the PDF.
                            temp2.isReportExists = true;
                            temp2.sv.setVisibility(View.GONE);
                            // Receives the screen-pixel box and both ratios; the capture thread
                            // passes its own page ratios to writeSubformToPDF.
                            temp2.setCordinates(x, y, w, h, PerWidth, PerHeight);
                            if (Vector4SubForm == null) {
                                Vector4SubForm = new SubForm[1];
                                Vector4SubForm[0] = temp2;
                            } else {
                                SubForm[] arr = new SubForm[Vector4SubForm.length + 1];
                                System.arraycopy(Vector4SubForm, 0, arr, 0,
                                        Vector4SubForm.length);
                                arr[Vector4SubForm.length] = temp2;
                                Vector4SubForm = arr;
                            }

                            break;

                        case 11: { // grid

                            // Grids are built with data access for the report's rows between from
                            // and to, and report their row changes back through gridAction.
                            com.DB.android.wifi.CellicaLibrary.GridInfo info = (com.DB.android.wifi.CellicaLibrary.GridInfo) tempCtrl;
                            int tInt = 0;

                            // Passing false builds a page that is not added to the document; only
                            // its size is read here.
                            Page page = new Page(pdf, getPDFPageSize(rInfo.PageSize), false);
                            float PerHeights = (page.getHeight() - formheight)
                                    / formheight;
                            float h1 = (float) tempCtrl.Height
                                    + ((float) tempCtrl.Height * PerHeights);
                            // The height is scaled twice, first by the PDF page ratio and then by
                            // the screen ratio: a design height of 100 with ratios 0.5 and 1.0
                            // gives 150 and then 300.
                            h = (int) (h1 + (PerHeight * h1));
                            float PerWidths = (page.getWidth() - formwidth) / formwidth;
                            float w1 = (float) tempCtrl.Width
                                    + ((float) tempCtrl.Width * PerWidths);
                            w = (int) (w1 + (PerWidth * w1));
                            // The grid's name is ReportTitle + "#0" for every grid, since tInt
                            // stays 0.
                            GridView gv = new GridView(contextForForm,
                                    profileName, CurrentRecordIndex, 0, w, h,
                                    true, info.Columns, info.Headers, info,
                                    destination, ReportTitle + "#" + tInt, false,
                                    true, from, to, recordType);
                            gv.setActionListener(ReportScreen.this);

                            // The first grid becomes the shortest. A later grid takes over only
                            // when its design height is strictly smaller, so on a tie the earlier
                            // grid keeps the index.
                            if (Vector4Grid == null) {
                                Vector4Grid = new GridView[1];
                                Vector4Grid[0] = gv;
                                if (shortestGridIndex == -1) {
                                    shortestGridIndex = 0;
                                }
                            } else {
                                GridView[] arr = new GridView[Vector4Grid.length + 1];
                                System.arraycopy(Vector4Grid, 0, arr, 0,
                                        Vector4Grid.length);
                                arr[Vector4Grid.length] = gv;
                                Vector4Grid = arr;
                                if (shortestGridIndex == -1) {
                                    shortestGridIndex = 0;
                                } else if (Vector4Grid[shortestGridIndex].Info.Height > info.Height) {
                                    shortestGridIndex = Vector4Grid.length - 1;
                                }
                            }
                            // GridIndex records this grid's position in Vector4Grid.
                            info.isMainFormGrid = true;
                            info.GridIndex = Vector4Grid.length - 1;

                        }
                        break;

                        case 12: // location
                            LocationInfo dummy8 = (LocationInfo) tempCtrl;
                            // -1 when the column is missing; mapping then falls back to the
                            // device's current location.
                            dummy8.Index = ColumnNamesVector
                                    .indexOf(dummy8.DataColumn);
                            if (dummy8.isLFieldMapped) {
                                dummy8.LProfile = DBProfileHandler
                                        .getProfileName(dummy8.LProfileID);
                                dummy8.LProfileDest = DBProfileHandler
                                        .getProfileDest(dummy8.LProfileID);
                            }
                            FormLocation temp8 = new FormLocation(
                                    ReportScreen.this, dummy8, TabID);
                            if (Vector4Location == null) {
                                Vector4Location = new FormLocation[1];
                                Vector4Location[0] = temp8;
                            } else {
                                FormLocation[] arr = new FormLocation[Vector4Location.length + 1];
                                System.arraycopy(Vector4Location, 0, arr, 0,
                                        Vector4Location.length);
                                arr[Vector4Location.length] = temp8;
                                Vector4Location = arr;
                            }

                            break;
                        case 13: // image

                            ImageInfo dummy10 = (ImageInfo) tempCtrl;
                            dummy10.Index = ColumnNamesVector
                                    .indexOf(dummy10.DataColumn);
                            ReportImage temp10 = new ReportImage(
                                    contextForForm, w, h, dummy10, FormColor);


                            // A logo's bitmap is built once here; images with ContentType 0 are
                            // loaded per record in MapControlData instead.
                            if(dummy10.ContentType ==1){// logo
                                temp10.createLogoBitmap();

                            }

                            if (Vector4Image == null) {
                                Vector4Image = new ReportImage[1];
                                Vector4Image[0] = temp10;
                            } else {
                                ReportImage[] arr = new ReportImage[Vector4Image.length + 1];
                                System.arraycopy(Vector4Image, 0, arr, 0,
                                        Vector4Image.length);
                                arr[Vector4Image.length] = temp10;
                                Vector4Image = arr;
                            }
                            break;
                        case 14: // container
                            ContainerInfo dummy11 = (ContainerInfo) tempCtrl;
                            dummy11.Index = ColumnNamesVector
                                    .indexOf(dummy11.DataColumn);

                            ReportContainer temp11 = new ReportContainer(
                                    contextForForm, w, h, dummy11, FormColor);
                            // The container is given layout params and measured at the scaled size
                            // so that its bitmap has that size when it is drawn.
                            temp11.setLayoutParams(new LinearLayout.LayoutParams(
                                    w, h));
                            temp11.measure(w, h);
                            if (Vector4Container == null) {
                                Vector4Container = new ReportContainer[1];
                                Vector4Container[0] = temp11;
                            } else {
                                ReportContainer[] arr = new ReportContainer[Vector4Container.length + 1];
                                System.arraycopy(Vector4Container, 0, arr, 0,
                                        Vector4Container.length);
                                arr[Vector4Container.length] = temp11;
                                Vector4Container = arr;
                            }
                            break;
                        case 16: // shape


                            FormShape temp5 = new FormShape(contextForForm,
                                    (ShapeInfo) tempCtrl, TabID);

                            // The capture loop draws every shape from its ShapeInfo, so hiding the
                            // view does not keep a shape off the page.
                            if (!tempCtrl.isVisible) {
                                temp5.setVisibility(View.INVISIBLE);
                            }

                            if (Vector4Shape == null) {
                                Vector4Shape = new FormShape[1];
                                Vector4Shape[0] = temp5;
                            } else {
                                FormShape[] arr = new FormShape[Vector4Shape.length + 1];
                                System.arraycopy(Vector4Shape, 0, arr, 0,
                                        Vector4Shape.length);
                                arr[Vector4Shape.length] = temp5;
                                Vector4Shape = arr;
                            }
                            break;
                        case 17: // graph


                            GraphInfo dummy6 = (GraphInfo) tempCtrl;
                            // Graph types 1 bar, 2 pie, 3 line, 4 line built with flag 1, 5
                            // stacked and 6 clustered get controls. A graph is skipped when either
                            // axis column is `None` or the graph is not visible.
                            if (dummy6.graphType == 1) { // bar
                                // The `None` check ignores case, so "`none`" also skips the graph.
                                if (dummy6.xColumn.compareToIgnoreCase("`None`") != 0
                                        &&
                                        dummy6.yColumn
                                                .compareToIgnoreCase("`None`") != 0) {
                                    if (dummy6.isVisible) {
                                        FormBarGraph temp6 = new FormBarGraph(
                                                contextForForm, profileName,
                                                dummy6, w, h, TabID);
                                        temp6.isReport = true;
                                        temp6.ReportMode = recordType;
                                        if (Vector4BarGraph == null) {
                                            Vector4BarGraph = new FormBarGraph[1];
                                            Vector4BarGraph[0] = temp6;
                                        } else {
                                            FormBarGraph[] arr = new FormBarGraph[Vector4BarGraph.length + 1];
                                            System.arraycopy(Vector4BarGraph, 0,
                                                    arr, 0,
                                                    Vector4BarGraph.length);
                                            arr[Vector4BarGraph.length] = temp6;
                                            Vector4BarGraph = arr;
                                        }
                                    }

                                }
                            } else if (dummy6.graphType == 2) { // pie
                                if (dummy6.xColumn.compareToIgnoreCase("`None`") != 0
                                        &&
                                        dummy6.yColumn
                                                .compareToIgnoreCase("`None`") != 0) {
                                    if (dummy6.isVisible) {
                                        FormPieGraph temp6 = new FormPieGraph(
                                                contextForForm, profileName,
                                                dummy6, w, h, TabID);
                                        temp6.isReport = true;
                                        temp6.ReportMode = recordType;
                                        if (Vector4PieGraph == null) {
                                            Vector4PieGraph = new FormPieGraph[1];
                                            Vector4PieGraph[0] = temp6;
                                        } else {
                                            FormPieGraph[] arr = new FormPieGraph[Vector4PieGraph.length + 1];
                                            System.arraycopy(Vector4PieGraph, 0,
                                                    arr, 0,
                                                    Vector4PieGraph.length);
                                            arr[Vector4PieGraph.length] = temp6;
                                            Vector4PieGraph = arr;
                                        }
                                    }

                                }
                            } else if (dummy6.graphType == 3) { // line
                                if (dummy6.xColumn.compareToIgnoreCase("`None`") != 0
                                        &&
                                        dummy6.yColumn
                                                .compareToIgnoreCase("`None`") != 0) {
                                    if (dummy6.isVisible) {
                                        // The last argument is 0 here and 1 for type 4; both kinds
                                        // go to the same array and drawing loop.
                                        FormLineGraph temp6 = new FormLineGraph(
                                                contextForForm, profileName,
                                                dummy6, w, h, TabID,
                                                0);
                                        temp6.isReport = true;
                                        temp6.ReportMode = recordType;
                                        if (Vector4LineGraph == null) {
                                            Vector4LineGraph = new FormLineGraph[1];
                                            Vector4LineGraph[0] = temp6;
                                        } else {
                                            FormLineGraph[] arr = new FormLineGraph[Vector4LineGraph.length + 1];
                                            System.arraycopy(Vector4LineGraph, 0,
                                                    arr, 0,
                                                    Vector4LineGraph.length);
                                            arr[Vector4LineGraph.length] = temp6;
                                            Vector4LineGraph = arr;
                                        }
                                    }

                                }
                            } else if (dummy6.graphType == 4) { // line with points
                                if (dummy6.xColumn.compareToIgnoreCase("`None`") != 0
                                        &&
                                        dummy6.yColumn
                                                .compareToIgnoreCase("`None`") != 0) {
                                    if (dummy6.isVisible) {
                                        // Type 4 differs from type 3 only in the final constructor
                                        // argument, 1 instead of 0.
                                        FormLineGraph temp6 = new FormLineGraph(
                                                contextForForm, profileName,
                                                dummy6, w, h, TabID,
                                                1);
                                        temp6.isReport = true;
                                        temp6.ReportMode = recordType;
                                        if (Vector4LineGraph == null) {
                                            Vector4LineGraph = new FormLineGraph[1];
                                            Vector4LineGraph[0] = temp6;
                                        } else {
                                            FormLineGraph[] arr = new FormLineGraph[Vector4LineGraph.length + 1];
                                            System.arraycopy(Vector4LineGraph, 0,
                                                    arr, 0,
                                                    Vector4LineGraph.length);
                                            arr[Vector4LineGraph.length] = temp6;
                                            Vector4LineGraph = arr;
                                        }
                                    }

                                }
                            }

                            // Types 5 and 6 are checked in separate if statements after the chain;
                            // a graph has one type, so at most one branch runs.
                            if (dummy6.graphType == 5) { // stacked bar
                                if (dummy6.xColumn.compareToIgnoreCase("`None`") != 0
                                        &&
                                        dummy6.yColumn
                                                .compareToIgnoreCase("`None`") != 0) {
                                    if (dummy6.isVisible) {
                                        FormStackGraph temp6 = new FormStackGraph(
                                                contextForForm, profileName,
                                                dummy6, w, h, TabID);
                                        temp6.isReport = true;
                                        temp6.ReportMode = recordType;
                                        if (Vector4StackGraph == null) {
                                            Vector4StackGraph = new FormStackGraph[1];
                                            Vector4StackGraph[0] = temp6;
                                        } else {
                                            FormStackGraph[] arr = new FormStackGraph[Vector4StackGraph.length + 1];
                                            System.arraycopy(Vector4StackGraph,
                                                    0, arr, 0,
                                                    Vector4StackGraph.length);
                                            arr[Vector4StackGraph.length] = temp6;
                                            Vector4StackGraph = arr;
                                        }
                                    }

                                }
                            }

                            // Clustered graphs follow the same column and visibility checks as the
                            // other graph kinds.
                            if (dummy6.graphType == 6) { // clustered bar
                                if (dummy6.xColumn.compareToIgnoreCase("`None`") != 0
                                        &&
                                        dummy6.yColumn
                                                .compareToIgnoreCase("`None`") != 0) {
                                    if (dummy6.isVisible) {
                                        FormClusterGraph temp6 = new FormClusterGraph(
                                                contextForForm, profileName,
                                                dummy6, w, h, TabID);
                                        temp6.isReport = true;
                                        temp6.ReportMode = recordType;
                                        if (Vector4ClusterGraph == null) {
                                            Vector4ClusterGraph = new FormClusterGraph[1];
                                            Vector4ClusterGraph[0] = temp6;
                                        } else {
                                            FormClusterGraph[] arr = new FormClusterGraph[Vector4ClusterGraph.length + 1];
                                            System.arraycopy(Vector4ClusterGraph,
                                                    0, arr, 0,
                                                    Vector4ClusterGraph.length);
                                            arr[Vector4ClusterGraph.length] = temp6;
                                            Vector4ClusterGraph = arr;
                                        }
                                    }

                                }
                            }

                            break;

                    }
                } catch (Exception e1) {

                    logHandler.getInstance().appendLogEntry("@@@@@"+e1.toString());
                }


                // Set even when building failed, so the parse thread moves on to the next control.
                proceed = true;
            }

        }
    };

    /** returns operator as string */
	private String getOperatorString(short operator) {
		// Codes 1 to 7 map to SQL comparison text for the dialog labels; any other code falls back
		// to "=".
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
		// Builds one input field for each parameter value marked runtime (ValueType 1), so a
		// BETWEEN parameter can add two fields. The fields are created in the same order that
		// insertInputParameters later consumes RuntimeIPValues, so the two loops must stay
		// aligned.
		try {
			if (rInfo == null) return;

			// True on the first showing; a re-show passes the previous entries, which are written
			// back into the new fields below.
			final boolean recallScreen = (oldIPValues == null) ? true : false;
			ArrayList<String> vParam = null;
			if(recallScreen)
			{
				vParam = new ArrayList<String>(rInfo.NumOfRuntimeInputParam);
			}

			// The fields are stacked vertically, each below its label.
			LinearLayout mainLayout = new LinearLayout(this);
			mainLayout.setPadding(10, 5, 10, 5);
			mainLayout.setOrientation(LinearLayout.VERTICAL);

			byte dateFlag = -1;

			final ArrayList<EditText> ETArrayList = new ArrayList<EditText>();

	  		LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
	  				LinearLayout.LayoutParams.FILL_PARENT,
	  				LinearLayout.LayoutParams.WRAP_CONTENT);


			// Walks every entry of InputParameters, while insertInputParameters stops at
			// NumOfInputParam.
			for(InputParameterInfo ipInfo : rInfo.InputParameters)
			{
				dateFlag = -1;

				switch(ipInfo.Operator)
				{
					case 7: // BETWEEN
						// Scans from index 4 for the parameter's column; dateFlag 1 asks for a
						// date, 2 for a time and 3 for date and time, and other types keep a plain
						// text field.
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

						// Remembers whether the lower bound got its own field, which decides the
						// label shown above the upper bound.
						boolean firstParameterTypeNotValue = false;

						// A constant lower bound gets no field, since insertInputParameters uses
						// its stored value.
						if(ipInfo.Values.get(0).ValueType == 1)//not Constants
						{
							firstParameterTypeNotValue = true;

							if(dateFlag > 0)
							{
								// Date and time columns get a field that opens pickers and returns
								// its value in stored form, for example yyyy-MM-dd for a date.
								EditDateTime ed = new EditDateTime(this);
								ed.Mode = dateFlag;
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

						// The upper bound gets its own field only when it is a runtime value.
						if(ipInfo.Values.get(1).ValueType == 1)//not Constants
						{
							if(dateFlag > 0)
							{
								EditDateTime ed = new EditDateTime(this);
								ed.Mode = dateFlag;
								ed.setLayoutParams(lParam);
								ETArrayList.add(ed);
								TextView tv = new TextView(this);
								tv.setLayoutParams(lParam);
								tv.setTextSize(18);
								tv.setEllipsize(TextUtils.TruncateAt.END);
								// With a runtime lower bound the label is just "AND"; otherwise it
								// repeats the constant lower bound, for example "Price BETWEEN 10
								// AND".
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

					// Every other operator has a single value and one optional field labelled with
					// the field name and operator text, for example "Qty >=".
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

						// A constant value gets no field here; insertInputParameters writes its
						// stored value instead.
						if(ipInfo.Values.get(0).ValueType == 1)//not Constants
						{
							if(dateFlag > 0)
							{
								EditDateTime ed = new EditDateTime(this);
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
			// Refills fields by position from the previous attempt; date fields parse the stored
			// form that their getText returned.
			if(!recallScreen)
			{
				// Stops at the shorter of the two lists, so extra old values are dropped.
				for(int i = 0; i < ETArrayList.size() && i < oldIPValues.size(); i++)
				{
					EditText et = ETArrayList.get(i);
					if(et instanceof EditDateTime)
						((EditDateTime) et).setDate(oldIPValues.get(i));
					else
						et.setText(oldIPValues.get(i));
				}
			}
			mainLayout.setBackgroundColor(Color.WHITE);
			new AlertDialog.Builder(this).setTitle("Enter input parameters")							
								.setIcon(R.drawable.wdbvpo)											  
								.setView(mainLayout)
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										try {
											// All fields must be non-blank. On failure an error
											// dialog opens and its OK reopens this dialog with the
											// entries kept.
											if(validateInputParameters(ETArrayList))
											{
												// Values are stored in field order, the order
												// insertInputParameters reads them back.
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
																// The current entries are read before the new dialog
																// is built, so the user's input survives the
																// re-show.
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
										// Cancel leaves the report without building any query or
										// PDF.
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
		// Returns each field's text in order; date fields give their stored form from getText
		// rather than the displayed form. Null is returned only if reading the fields throws.
		try {
			int numOfIP = ETArray.size();
			ArrayList<String> vData = new ArrayList<String>();
			for(int i = 0; i < numOfIP; i++) {
				vData.add(ETArray.get(i).getText().toString());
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
		// A field holding only whitespace counts as empty. An empty list passes, and an exception
		// counts as a failure.
		try {
			int numOfIP = ETArray.size();
			for(int i = 0; i < numOfIP; i++) {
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
		// True as soon as any column has a date or time type code (9, 10, 11, 15 or 93); a null
		// type array ends in the empty catch and returns false.
		try {
			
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
		// Registered before super.onResume so sync broadcasts arrive while the screen is visible.
		registerReceiver(mIntentReceiver, mIntentFilter);
		super.onResume();
	}

	/** Pause call back method. It overrides this event to unregister broadcast rec.*/
	@Override
	protected void onPause() {
		// Unregistered when the screen pauses, pairing the registration in onResume.
		unregisterReceiver(mIntentReceiver);
		super.onPause();
	}


	/** shows alert*/
	public void showExitMessage(String msg) {
		
		// Both OK and cancelling the dialog clear jump info, start the home screen and finish this
		// one.
		new AlertDialog.Builder(this).setMessage(msg)
		.setTitle(CellicaDatabase.app_name)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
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

	/**
	 * 3 when subforms exist (with or without grids), 2 when only grids exist, and 1 otherwise. The
	 * print loop and the move handlers choose their paging from this value.
	 */
	public int getPrintOrSaveMode()
	{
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
		// With a stop already requested it cleans up and finishes at once; otherwise it recreates
		// the output file and runs the page loop on a worker thread.
		try {
			if(interruptReport)
			{
				cleanUp();
				finish();
			} else {
				File gpxfile = new File(pdfPath);
				// Deleting and recreating gives each run an empty file, so pages from an earlier
				// run cannot remain.
				if(gpxfile.exists())
					gpxfile.delete();
				gpxfile.createNewFile();
				FileOutputStream fout = new FileOutputStream(gpxfile);

				pdf = new PDF(new BufferedOutputStream(fout), 1);

				// Computed once per run from the controls present, then sent with every move
				// message.
				final int PrintOrSaveMode = getPrintOrSaveMode();
				// Both flags are reset so a run never starts from a previous run's end state.
				isLast = false; isSubReportNextRecordMove = false;
				// The loop runs off the main thread because it blocks while waiting on proceed
				// between steps.
				new Thread() {
					@Override
					public void run() {
						try {
							// Fonts must exist before the first page is drawn, since every text
							// control picks one by index.
							initFont();
							proceed = false;
							Bundle bd = new Bundle();
							bd.putString("msg", "moveFirst");
							bd.putInt("PrintOrSaveMode", PrintOrSaveMode);
							Message msg = new Message();
							msg.setData(bd);
							StartupHandler.sendMessage(msg);

							// Waits for the moveFirst branch to decide whether the first page is
							// already the last.
							while(!proceed) {
								Thread.sleep(20);
							}

							// Each turn captures a page, waits for it, checks for the end, then
							// moves to the next record or grid page and waits again.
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
									// The capture thread has already set proceed by now; stop ends
									// it if it is still finishing.
									theadForCapturePage.stop();
								} catch (Exception ex) {
								}

								// The check follows the capture, so the record that made isLast
								// true still gets its page.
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

						// Posted after the loop ends for any reason, including an exception, so
						// the document is always closed by print_finish.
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
		// The record cursor is closed by hand in getRecordData, so it is kept out of the
		// activity's managed cursors.
		stopManagingCursor(cursorForTableData);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Controls are built with this context.
		contextForForm = this;

		try {
			bundle = getIntent().getExtras();
			// startInfo must hold at least nine entries; index 1 (an e-mail address) is read when the
			// PDF is shared. A missing extra or a non-numeric entry is logged, and the parse message
			// is then not sent.
			String[] startInfo = bundle.getStringArray("ReportInfo");

			// Start entry 0 names the report; entries 2 to 8 are parsed below and entry 1 is read
			// later when mailing.
			ReportTitle = startInfo[0];
			ReportMode = "Normal";
			// A non-numeric entry throws and is logged, and the parse message below is then not
			// sent.
			PrintOrSaveMode = Integer.parseInt(startInfo[2]);
			PrintAppMode = Integer.parseInt(startInfo[3]);
			pdfPath = startInfo[4];
			recordType = Integer.parseInt(startInfo[5]);

			WhereClause = startInfo[6];
			// The run begins at row from, and isLast compares CurrentRecordIndex with from or to
			// depending on recordType.
			CurrentRecordIndex = from = Integer.parseInt(startInfo[7]);
			to = Integer.parseInt(startInfo[8]);

            CurrentDate = new TimeStamp("");

			setTitle(ReportTitle);

			// A report that is not stored is left as a deleted one is.
			if (!Initialize()) {
				showExitMessage("Report " + ReportTitle + " is not available.");
				return;
			}
			// Control building is deferred to the handler so it runs after onCreate returns.
			Message msg = new Message();
			Bundle bd = new Bundle();
			bd.putString("msg", "parse");
			msg.setData(bd);
			StartupHandler.sendMessage(msg);
		} catch (Exception ex) {
			logHandler.getInstance().appendLogEntry("<RS.onCreate>" + ex.toString());
		}
	}

 	/**
 	 * Simple information dialog with an OK button that only closes it.
 	 */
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
  
 	/**
 	 * True when any subform contains a grid; an exception counts as false.
 	 */
 	public boolean isSubFormGridPresent()
 	{
 		try {
 		if(Vector4SubForm != null)
 		{
 			for(int i = 0; i < Vector4SubForm.length; i++)
 			{
 				if(Vector4SubForm[i].hasGridControl())
 				return true;
 			}
 		}
 		} catch(Exception ex){}
 		return false;
 	}

    /**
     * Returns the position of the first subform that holds a grid, or -1 when there is none or the
     * check fails.
     */
    public int getSubFormIndexWithGrid() {
        try {
            if (Vector4SubForm != null) {
                for (int i = 0; i < Vector4SubForm.length; i++) {
                    if (Vector4SubForm[i].hasGridControl()) {
                        return i;
                    }
                }
                return -1;
            } else {
                return -1;
            }
        } catch (Exception e) {
            logHandler.getInstance().appendLogEntry("<RS.GSIWG>" + e.toString());
        }
        return -1;
    }

    /**
     * Only id 98 is built here; other ids go to the default handling.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case 98:
                myProgressDialog = new ProgressDialog(this);
                myProgressDialog.setTitle("Cellica Database");
                myProgressDialog.setIcon(R.drawable.wdbvpo);
                // Not cancelable, so the Stop button is the only way to interrupt a run from this
                // dialog.
                myProgressDialog.setCancelable(false);
                myProgressDialog.setIndeterminate(false);
                myProgressDialog.setMessage("Loading...");
                try {
                    // Stop only sets flags: the page being drawn finishes, the print loop breaks,
                    // and print_finish cleans up without launching an app.
                    myProgressDialog.setButton("Stop", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                             int which) {
                            myProgressDialog.setMessage("Stoping...");
                            isLast = true;
                            interruptReport = true;
                        }
                    });
                } catch (Exception e) {

                }
                return myProgressDialog;
            default:
                return super.onCreateDialog(id);
        }

    }

    /**
     * Changes the current record and remaps it on the main thread through a message posted by
     * MapControlDataThread.
     */
    public void itemSelected(int Number) {
        try {
            CurrentRecordIndex = Number;
            MapControlDataThread t = new MapControlDataThread();
            t.start();
        } catch (Exception e) {

        }

    }

    public void itemSelected(int RS, int RID) {

    }

    /**
     * Always returns 1.
     */
    public byte getCurrentMode() {

        return 1;
    }

    public String getProfileName() {
        return profileName;
    }

    /**
     * Spaces are removed first, so "Text1 .Value" becomes "Text1.Value" and matches; any string
     * without one of the listed property suffixes returns false.
     */
    public boolean isPropertyExist(String str) {
        boolean isExist = true;
        str = str.replaceAll(" ", "");

        try {
            if (str.contains(".Value") || str.contains(".Visible") || str.contains(".ReadOnly") || str.contains(".Enable") || str.contains(".Mandatory") || str.contains(".List") || str.contains(".ForeColor") || str.contains(".BackColor") || str.contains(".FontName") || str.contains(".FontSize")) {
                isExist = true;
            } else {
                isExist = false;
            }
        } catch (Exception e) {
            isExist = false;
        }

        return isExist;
    }

    /**
     * Returns " where ..." built from the report's input parameters, or an empty string when there
     * are none or the mode is not Normal.
     */
    private String getConditionalQuery() {
        String query = "";
        try {
            if (ReportMode.equalsIgnoreCase("Normal")) {
                query = "";
                query = insertInputParameters(query, true);
            }
        } catch (Exception e) {

        }
        return query;
    }

    /**
     * Rewrites a formula into plain arithmetic. First each AVG, COUNT, SQLMAX, SQLMIN and SUM call
     * is replaced by the result of an aggregate query over the filtered table. Then each $COLUMN
     * is replaced by the current value, and finally each [id] by a control value. Example:
     * "sum($price)*2" becomes "SUM([Price])", whose query result 150.0 gives "150.0*2".
     */
    private String ConstructFormula(String str, boolean Silent) {

        String Formula = str;

        // Upper-casing makes keyword and $name matching case-insensitive; column names are
        // upper-cased before they are compared.
        Formula = Formula.toUpperCase();
        try {
            int size = columnNames.length;

            Double res;
            String subFormula = "";
            // Loops while the keyword occurs anywhere, so each call site is replaced in turn, left
            // to right.
            while (Formula.indexOf("AVG") != -1) {
                String Pre = Formula.substring(0, Formula.indexOf("AVG"));
                // Keeps the text before the keyword in Pre and drops the keyword itself, three
                // characters here.
                Formula = Formula.substring(Pre.length() + 3, Formula.length());
                char c;
                int Counter = 0;
                subFormula = "AVG";
                // Copies characters until the parentheses balance. "(A+(B))" is taken whole, but a
                // character other than "(" right after the keyword ends the copy after that single
                // character.
                while (Formula.length() > 0) {
                    c = Formula.charAt(0);
                    Formula = Formula.substring(1);
                    subFormula = subFormula + c;
                    if (c == '(') {
                        Counter++;
                    } else {
                        if (c == ')') {
                            Counter--;
                        }
                    }
                    if (Counter == 0) {
                        break;
                    }
                }
                // Turns $NAME into [Name] using the original case. Names are tried in descending
                // order, so $PRICE2 is replaced before $PRICE could match inside it.
                for (int ct = 4; subFormula.contains("$") && ct != FormulaColumnNames.length; ct++) {
                    if (subFormula.contains("$" + FormulaColumnNames[ct].toUpperCase())) {
                        subFormula = subFormula.replace("$" + FormulaColumnNames[ct].toUpperCase(), "[" + FormulaColumnNames[ct] + "]");
                    }
                }
                // The aggregate runs over all filtered rows, not just the current record, and its
                // Double result is spliced back in, for example "150.0".
                String Query = "Select " + subFormula + " as result from [" + profileName + "]" + getConditionalQuery();
                res = DBProfileHandler.ExecuteAggregateQuery(Query, destination);
                // A null result is inserted as the text "null", which the parse in evaluateFormula
                // then rejects.
                Formula = Pre + res + Formula;
            }

            // COUNT is cut as five characters and queried the same way as AVG.
            while (Formula.indexOf("COUNT") != -1) {
                String Pre = Formula.substring(0, Formula.indexOf("COUNT"));
                Formula = Formula.substring(Pre.length() + 5, Formula.length());
                char c;
                int Counter = 0;
                subFormula = "COUNT";
                while (Formula.length() > 0) {
                    c = Formula.charAt(0);
                    Formula = Formula.substring(1);
                    subFormula = subFormula + c;
                    if (c == '(') {
                        Counter++;
                    } else {
                        if (c == ')') {
                            Counter--;
                        }
                    }
                    if (Counter == 0) {
                        break;
                    }
                }
                for (int ct = 4; subFormula.contains("$") && ct != FormulaColumnNames.length; ct++) {
                    if (subFormula.contains("$" + FormulaColumnNames[ct].toUpperCase())) {
                        subFormula = subFormula.replace("$" + FormulaColumnNames[ct].toUpperCase(), "[" + FormulaColumnNames[ct] + "]");
                    }
                }
                String Query = "Select " + subFormula + " as result from [" + profileName + "]" + getConditionalQuery();
                res = DBProfileHandler.ExecuteAggregateQuery(Query, destination);
                Formula = Pre + res + Formula;
            }

            // SQLMAX is cut as six characters but queried as MAX, so the query text uses the SQL
            // function name.
            while (Formula.indexOf("SQLMAX") != -1) {
                String Pre = Formula.substring(0, Formula.indexOf("SQLMAX"));
                Formula = Formula.substring(Pre.length() + 6, Formula.length());
                char c;
                int Counter = 0;
                // The prefix is replaced by MAX while the remaining text keeps the parenthesised
                // argument.
                subFormula = "MAX";
                while (Formula.length() > 0) {
                    c = Formula.charAt(0);
                    Formula = Formula.substring(1);
                    subFormula = subFormula + c;
                    if (c == '(') {
                        Counter++;
                    } else {
                        if (c == ')') {
                            Counter--;
                        }
                    }
                    if (Counter == 0) {
                        break;
                    }
                }
                for (int ct = 4; subFormula.contains("$") && ct != FormulaColumnNames.length; ct++) {
                    if (subFormula.contains("$" + FormulaColumnNames[ct].toUpperCase())) {
                        subFormula = subFormula.replace("$" + FormulaColumnNames[ct].toUpperCase(), "[" + FormulaColumnNames[ct] + "]");
                    }
                }
                String Query = "Select " + subFormula + " as result from [" + profileName + "]" + getConditionalQuery();
                res = DBProfileHandler.ExecuteAggregateQuery(Query, destination);
                Formula = Pre + res + Formula;
            }

            // SQLMIN is handled like SQLMAX, queried as MIN.
            while (Formula.indexOf("SQLMIN") != -1) {
                String Pre = Formula.substring(0, Formula.indexOf("SQLMIN"));
                Formula = Formula.substring(Pre.length() + 6, Formula.length());
                char c;
                int Counter = 0;
                subFormula = "MIN";
                while (Formula.length() > 0) {
                    c = Formula.charAt(0);
                    Formula = Formula.substring(1);
                    subFormula = subFormula + c;
                    if (c == '(') {
                        Counter++;
                    } else {
                        if (c == ')') {
                            Counter--;
                        }
                    }
                    if (Counter == 0) {
                        break;
                    }
                }
                for (int ct = 4; subFormula.contains("$") && ct != FormulaColumnNames.length; ct++) {
                    if (subFormula.contains("$" + FormulaColumnNames[ct].toUpperCase())) {
                        subFormula = subFormula.replace("$" + FormulaColumnNames[ct].toUpperCase(), "[" + FormulaColumnNames[ct] + "]");
                    }
                }
                String Query = "Select " + subFormula + " as result from [" + profileName + "]" + getConditionalQuery();
                res = DBProfileHandler.ExecuteAggregateQuery(Query, destination);
                Formula = Pre + res + Formula;
            }

            // SUM comes last among the aggregates.
            while (Formula.indexOf("SUM") != -1) {
                String Pre = Formula.substring(0, Formula.indexOf("SUM"));
                Formula = Formula.substring(Pre.length() + 3, Formula.length());
                char c;
                int Counter = 0;
                subFormula = "SUM";
                while (Formula.length() > 0) {
                    c = Formula.charAt(0);
                    Formula = Formula.substring(1);
                    subFormula = subFormula + c;
                    if (c == '(') {
                        Counter++;
                    } else {
                        if (c == ')') {
                            Counter--;
                        }
                    }
                    if (Counter == 0) {
                        break;
                    }
                }
                for (int ct = 4; subFormula.contains("$") && ct != FormulaColumnNames.length; ct++) {
                    if (subFormula.contains("$" + FormulaColumnNames[ct].toUpperCase())) {
                        subFormula = subFormula.replace("$" + FormulaColumnNames[ct].toUpperCase(), "[" + FormulaColumnNames[ct] + "]");
                    }
                }
                String Query = "Select " + subFormula + " as result from [" + profileName + "]" + getConditionalQuery();
                res = DBProfileHandler.ExecuteAggregateQuery(Query, destination);
                Formula = Pre + res + Formula;
            }

            // Runs after the aggregates, so only $names outside aggregate calls are left for value
            // substitution.
            for (int i = 4; i < size; i++) { //loop for all the columns
                String DataColumn = FormulaColumnNames[i].toUpperCase();
                String tempData = null;
                DataColumn = "$" + DataColumn;
                double Mid;

                while (Formula.indexOf(DataColumn) != -1) {
                    tempData = getColumnData(FormulaColumnNames[i]);
                    // An empty value counts as 0, so "$QTY*2" with an empty QTY becomes "0.0*2".
                    if (tempData.length() == 0) { //if no data has been entered in that field,we make it 0
                        tempData = "0";
                    }
                    // A non-numeric value throws here. A silent call then returns the error
                    // marker; otherwise the partly rewritten formula is returned.
                    Mid = Double.parseDouble(tempData);
                    Formula = Formula.replace(DataColumn, "" + Mid);

                }
            }

            // replace each [controlID] with the numeric value of that control
            while (Formula.indexOf("[") != -1) {
                // Everything before the bracket is kept and the id is read up to the first "]"; a
                // missing "]" throws and ends substitution.
                String Pre = Formula.substring(0, Formula.indexOf("["));
                Formula = Formula.substring(Pre.length(), Formula.length());
                String controlID = Formula.substring(1, Formula.indexOf("]"));
                String Post = Formula.substring(controlID.length() + 2, Formula.length());
                String valueFormControlID = getValueFormControlID(controlID);

                double val = 0;
                try {
                    val = Double.parseDouble(valueFormControlID);
                } catch (Exception e) {
                    val = 0;
                }

                // getValueFormControlID returns null in this class, so the parse fails and every
                // [id] becomes 0.0.
                Formula = Pre + val + Post;
            }


        } catch (Exception e) {
            logHandler.getInstance().appendLogEntry("<RS:ConstructFormula><" + str + ">" + e.toString());
            // Silent callers get the marker string, which evaluateFormula recognises.
            if (Silent) {
                return "abc123def456";
            }
        }

        return Formula;

    }

    /**
     * For each column a formula refers to as "$name" in its original case, the text boxes and
     * data-bound formulas on that column get this screen as listener, so editing them re-evaluates
     * dependent formulas through valueChanged.
     */
    public void setValueChangeListenerToControls() {
        try {

            int size = Vector4Formula.length;


            for (int k = 0; k < size; k++) {
                FormFormula tempFormulaField = Vector4Formula[k];
                String formula = tempFormulaField.getFormula();
                for (int j = 4; j < columnNames.length; j++) {
                    String columnName = columnNames[j];
                    // Matching here is case-sensitive, unlike the upper-cased matching in
                    // ConstructFormula.
                    String tempColName = "$" + columnName;
                    if (formula.indexOf(tempColName) >= 0) {
                        if (Vector4TextBox != null) {
                            for (int i = 0; i < Vector4TextBox.length; i++) {
                                // Every text box bound to the column is subscribed, so a repeated
                                // binding gets the listener more than once only if it appears more
                                // than once.
                                if (Vector4TextBox[i].Info.DataColumn.equals(columnName)) {
                                    Vector4TextBox[i].setValueChangeListener(this);
                                }
                            }
                        }
                        if (Vector4Formula != null) {
                            for (int i = 0; i < Vector4Formula.length; i++) {
                                if (Vector4Formula[i].isDataColumn() && Vector4Formula[i].getDataColumn().equals(columnName)) {
                                    Vector4Formula[i].setValueChangeListener(this);
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            logHandler.getInstance().appendLogEntry("<RS.SVCLTAC>" + e.toString());
        }
    }

    /**
     * Shows and returns the value of a formula control. It returns 0 when the formula could not be
     * rebuilt, and shows "0" when the parser rejects the rebuilt text.
     */
    double evaluateFormula(FormFormula temp, boolean Silent) {

        String formula = ConstructFormula(temp.getFormula(), Silent);
        double ans = 0;
        int retVal;

        // The marker is produced only for silent calls, and then the control keeps its previous
        // text.
        if (formula.equals("abc123def456")) {
            if (!Silent) {
                temp.setText("0");
            }
        } else {
            System.out.println(formula);
            // A return of 0 means success: "3.0*2" yields 6.0, which is shown as "6.0".
            retVal = FormulaHandler.getInstance().parse(formula);

            if (retVal == 0) {
                ans = FormulaHandler.getInstance().getAnswer();
                temp.setText(ans + "");
            } else {
                temp.setText("0");
            }

        }

        return ans;
    }

	/**
	 * Doubles single quotes so a value ends up inside one SQL string literal: O'Neil becomes
	 * O''Neil, and a null value becomes the text "null".
	 */
	private static String escapeLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Appends one condition per input parameter. With two parameters, Price > constant 10 and Name
	 * = runtime "Bob" joined by JOP 0, the text added is " where [Price]  > '10' AND [Name]  =
	 * 'Bob'". Runtime values are taken in order from RuntimeIPValues.
	 */
	private String insertInputParameters(String Query, boolean bAddHeader) {
		boolean skipJOP = false;
		InputParameterInfo ipInfo;
		int RuntimeIPCounter = 0;
		try {
			if (rInfo.NumOfInputParam > 0) {
				if (bAddHeader == true) {
					// With the header the first condition gets no AND/OR in front; without it
					// every condition is joined to existing text.
					Query = Query + " where ";
					skipJOP = true;
				}
				for (int i = 0; i < rInfo.NumOfInputParam; i++) {
					ipInfo = rInfo.InputParameters.elementAt(i);
					// JOP 0 joins with AND and any other value with OR.
					if (skipJOP == false) {
						if (ipInfo.JOP == 0)
							Query = Query + " AND ";
						else
							Query = Query + " OR ";
					}
					// An operator outside 1 to 7 leaves only the bracketed field name in the
					// query.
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
							// RuntimeIPCounter advances only for runtime values, so constants do
							// not use up entries of RuntimeIPValues.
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
					// BETWEEN can use up to two runtime values, lower bound first, matching the
					// field order of the input dialog.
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
					// Every parameter after the first is joined with AND or OR.
					skipJOP = false;
				}
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("RS.IIP" + e.toString());
		}
		return Query;
	}

	/**
	 * Builds a select over all columns, counts the matching rows, and opens a cursor on just the
	 * row at RowNumber, so every record fetch runs both queries.
	 */
	public void getRecordInCursor(int RowNumber) {
		int i;
		try {
			if (ReportMode.equals("Normal")) {
				String Query = "select ";
				sampleQuery = "";
				// Image columns (type -2) are read as a fixed "<Image>" text; their bytes are
				// fetched separately through getBlobData.
				for (i = 0; i < columnNames.length; i++) {
					// image columns are replaced by a placeholder text
					if (columnDataType[i] != -2)
						Query = Query + " [" + columnNames[i] + "],";
					else
						Query = Query + "'<Image>' as [" + columnNames[i]
								+ "],";
				}
				// Removes the trailing comma left by the column loop.
				Query = Query.substring(0, Query.length() - 1);
				Query = Query + " from [" + profileName + "] ";
				// recordType 3 filters by the input parameters; other types use WhereClause when
				// it is non-empty.
				if (recordType == 3) {
					Query = insertInputParameters(Query, true);
				} else if (WhereClause.length() > 0)
					Query = Query + " where " + WhereClause;
				try{
				if(Query.contains(" where ")){
				// Seven is the length of " where ", so sampleQuery starts right after it, for
				// example "[Price]  > '10'".
				sampleQuery = Query.substring(Query.indexOf(" where ")+7);
				}
				}catch (Exception e) {
					
				}
				// Closes the previous cursor before opening a new one.
				if (cursorForTableData != null) {
					cursorForTableData.close();
					cursorForTableData = null;
				}
				// The count is taken with the same query, so totalTableRows always matches the
				// filter used for the row.
				totalTableRows = DBProfileHandler.getRecordCountForFind(Query,
						profileName, false, destination);
				// Clamped to the last row: with 10 rows, a request for row 12 reads row 9; with no
				// rows it becomes -1.
				if(RowNumber>=totalTableRows){
					RowNumber = totalTableRows - 1;
				}
				if(firstTimeShow){
					logHandler.getInstance().appendLogEntry("<Report><Title:"+rInfo.Title+"><PID"+ProfileID+"><TOT:"+totalTableRows+">");
				}
				// Fetches exactly one row starting at RowNumber.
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
	 * Returns the current row as display strings, or null when the fetch fails, for example when
	 * no row exists.
	 */
	public String[] getRecordData(int RowNumber){
		try {
			getRecordInCursor(RowNumber);
			String temp;
			int colCount,ii;
			// Resets the digits that ConvertToFormat may have lowered, so stored numbers keep up
			// to 15 decimals.
			dFormat.setMaximumFractionDigits(15);
			colCount = cursorForTableData.getColumnCount();
			// The result has one entry per cursor column, in the same order as columnNames.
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
					// Decimal columns after the first four go through dFormat: 2.50 becomes "2.5"
					// and 3.0 becomes "3".
					temp = dFormat.format(cursorForTableData.getDouble(ii));
					recData[ii] = temp;
					break;
				case 9:
				case 10:
				case 11:
				case 15:
				case 93:
					temp = cursorForTableData.getString(ii);
					// Date and time values are converted to the user's preferred display format.
					temp = TimeStamp.getDateTimeByPreference(temp);
					recData[ii] = temp;
					break;
				default:
					recData[ii] = cursorForTableData.getString(ii);
				}
			}
			// The cursor is closed and released here, so each fetch opens a fresh one.
			cursorForTableData.close();
			cursorForTableData = null;
			return recData;
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<RS.GRD>" + e.toString());
		}
		return null;
	}


	/**
	 * Returns false when the report is not stored or any lookup fails, and onCreate then shows the
	 * not-available message.
	 */
	public boolean Initialize() {
		try {
			// The report is found by its title.
			rInfo = ReportHandler.getReportInfo(ReportTitle);
			if (rInfo != null) {
				FormID = rInfo.ReportID;
				FormColor = rInfo.Background;
				ProfileID = rInfo.ProfileID;
				formwidth = rInfo.Width;
				formheight = rInfo.Height;
				orientation = rInfo.Orientation;
				// Tabs are copied into an array so addControl can index them directly.
				int TabCount = rInfo.Tabs.size();
				tabInfo = new TabInfo[TabCount];
				for (int i = 0; i < TabCount; i++) {
					tabInfo[i] = rInfo.Tabs.elementAt(i);
				}
				// Profile metadata supplies the table name, destination, column names and column
				// types.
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
					// Image columns are counted for the later blob lookups.
					if (columnDataType[i] == -2)
						TotalImageColumns++;
				}
				// the first four columns keep their place, the rest follow in descending order
				String[] TempColumnNames = new String[columnNames.length - 4];
				System.arraycopy(columnNames, 4, TempColumnNames, 0,
						TempColumnNames.length);
				// Example: Price, Price2, Amount sort to Amount, Price, Price2 and are stored
				// reversed as Price2, Price, Amount. With fewer than four columns the array size
				// is negative, which throws and makes Initialize return false.
				Arrays.sort(TempColumnNames);
				FormulaColumnNames = new String[columnNames.length];
				System.arraycopy(columnNames, 0, FormulaColumnNames, 0,
						4);
				// j walks from the end of the sorted copy, so FormulaColumnNames from index 4
				// holds the names in descending order.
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
	 * Posts every addControl without waiting and then finish. The handler processes them in
	 * posting order, so finish arrives after all controls; this path skips the runtime input
	 * dialog.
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
				// Messages queue on the main thread and run in the order they were sent.
				StartupHandler.sendMessage(msg);
			}
			logStr+="z";
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry("<RS.ParseTI><"+logStr+">"+ e.toString());
			}
		}
		// Sent after all addControl messages, so it is handled after them.
		bd = new Bundle();
		bd.putString("msg", "finish");
		msg = new Message();
		msg.setData(bd);
		StartupHandler.sendMessage(msg);

		
	}

	

	/**
	 * Returns the text of the first formula control bound to DataColumn, or an empty string when
	 * there is none.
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
	 * A formula control bound to the column takes priority over the stored record value; otherwise
	 * the value comes from recordValues at the column's position.
	 */
	public String getColumnData(String DataColumn) {
		String recordValues = "";
		try {
			if (Vector4Formula != null) {
				for (int i = 0; i < Vector4Formula.length; i++) {
					// getDataColumn is called on every formula control, including ones not bound
					// to a column.
					if (Vector4Formula[i].getDataColumn().equals(DataColumn)) {
						recordValues = Vector4Formula[i].getText().toString();
						// An empty value on a control that does not allow null shows a warning but
						// is still returned, and becomes 0 in ConstructFormula.
						if (recordValues.length() == 0
								&& Vector4Formula[i].Info.AllowNull == false)
							showMessage(Vector4Formula[i].Info.ControlID
									+ " field should not be empty. Please enter the data for it.");
						return recordValues;
					}
				}
			}
			// Matches the exact column name; an unknown name returns an empty string.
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

	/**
	 * Releases text boxes, formulas, locations, containers, grids and subforms and nulls their
	 * arrays. Labels, shapes, images and graphs keep their references.
	 */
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

	/**
	 * Clears the shared edit dialog state before the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		try {
			
			EditDialog.getInstance().clear();
			EditDialog.empty();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Information dialog used for subform messages.
	 */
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

	
	/**
	 * Returns true for type codes -7, -6, 2, 4, 5, 6, 7 and 8. An unknown column gives index -1,
	 * whose lookup throws, and then returns false.
	 */
	public boolean isDataColumnNumeric(String DataColumn) 
	{
		boolean result=false;
		try
		{
			 // indexOf returns -1 for an unknown column, which the array lookup below turns into
			 // an exception.
			 int index = ColumnNamesVector.indexOf(DataColumn);
			 switch (columnDataType[index]) {
			
				case	-7:
				case	-6: 	
				case	2: 
				case	4: 
				case	5:
				case	6:
				case	7:
				case	8: 
							result=true;
							break;
				default:
						 	result=false;
						 	break;

			}
		}catch(Exception ex)
		{
			
		}
		 
		return result;
		
		
	}
	
	/**
	 * Finishes the activity and calls itself again when finish throws.
	 */
	public void exitReport()
	{
			try 
			{
				finish();
				
			} catch (Exception e) {
				exitReport();
			}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitReport();
			break;
		}
		return retValue;
	}
	/**
	 * Loads the record at RecordIndex and pushes it into every control kind. Graphs get the
	 * filter, grids move to their first page, subforms get their link values, and locations,
	 * formulas, containers and images are filled. A last pass over tab 0 then sets text box and
	 * location values and runs lookups.
	 */
	public void MapControlData(int RecordIndex)
	{
		try
		{
			// Also refreshes totalTableRows and sampleQuery, which the graph and grid updates
			// below read.
			recordValues = getRecordData(RecordIndex);
			if(recordValues==null)
				return;
			// Columns 0 and 1 must be integers; a bad value throws and the outer catch abandons
			// the whole mapping.
			recordSource = Integer.parseInt(recordValues[0]);
			recordID = Integer.parseInt(recordValues[1]);
			// Parses column 2 only as a check: a value that is not a byte aborts the mapping the
			// same way.
			Byte.parseByte(recordValues[2]);
		
			// Graphs get the report's filter text so they query the same rows; an empty filter
			// clears any earlier one.
			if(Vector4BarGraph != null)
			{
				for (int index = 0 ;index <Vector4BarGraph.length;index++)
				{
					// Bar graphs also receive the upper record bound to.
					Vector4BarGraph[index].toRecord = to;
					Vector4BarGraph[index].sampleQuery = "";
					if(this.sampleQuery.length() > 0)
					{
						Vector4BarGraph[index].sampleQuery = this.sampleQuery;
					}
					Vector4BarGraph[index].onNextRecordData(CurrentRecordIndex, totalTableRows, recordID, firstTimeShow);
				}
			}
			// Pie graphs use the filter as a WhereClause and are set up only on the first mapping,
			// so later records reuse the bitmap built then.
			if(Vector4PieGraph!=null)
			{
				for (int index = 0 ;index <Vector4PieGraph.length;index++)
				{
					Vector4PieGraph[index].WhereClause = "";
					if(this.sampleQuery.length() > 0)
					{
						Vector4PieGraph[index].WhereClause = this.sampleQuery;
					}
					// initialize, invalidate and viewToBitmap produce the bitmap that the capture
					// thread embeds.
					if(this.firstTimeShow )
					{
						Vector4PieGraph[index].leftReportIdx = this.CurrentRecordIndex ;
						Vector4PieGraph[index].nReportCount = this.to;
					
						Vector4PieGraph[index].initialize();
						Vector4PieGraph[index].isFirst = true;
						Vector4PieGraph[index].invalidate();
						Vector4PieGraph[index].isFirst = true;
						Vector4PieGraph[index].viewToBitmap();
					}
				}
			}
			// Line, stack and cluster graphs receive the record position and count on every
			// mapping and decide themselves whether to reload.
			if(Vector4LineGraph!= null)
			{
				for (int index  =0 ;index <Vector4LineGraph.length;index++)
				{
					Vector4LineGraph[index].sampleQuery = "";
					if(this.sampleQuery.length() > 0)
					{
						Vector4LineGraph[index].sampleQuery = this.sampleQuery;
					}
					Vector4LineGraph[index].onNextRecordData(CurrentRecordIndex, totalTableRows, recordID, firstTimeShow);
				}
			}
			if(Vector4StackGraph != null)
			{
				for (int index = 0 ;index <Vector4StackGraph.length;index++)
				{
					Vector4StackGraph[index].sampleQuery = "";
					if(this.sampleQuery.length() > 0)
					{
						Vector4StackGraph[index].sampleQuery = this.sampleQuery;
					}
					Vector4StackGraph[index].onNextRecordData(CurrentRecordIndex, totalTableRows, recordID, firstTimeShow);
				}
			}
			
			if(Vector4ClusterGraph!=null)
			{
				for (int index  =0 ;index < Vector4ClusterGraph.length;index++)
				{
					Vector4ClusterGraph[index].sampleQuery = "";
					if(this.sampleQuery.length() > 0)
					{
						Vector4ClusterGraph[index].sampleQuery = this.sampleQuery;
					}
					Vector4ClusterGraph[index].onNextRecordData(CurrentRecordIndex, totalTableRows, recordID, firstTimeShow);
				}
			}
			// Cleared after the graphs and before the grids, so only graphs see the first-time
			// flag in this call.
			this.firstTimeShow = false;
			 // With grids, the grid move replaces per-record mapping; grids take their row range
			 // from the filter.
			 if(Vector4Grid!=null)
			 {
					// sampleQuery already starts after " where ", so usually the whole text
					// becomes the grid filter.
					String whereclause = "";
					if(this.sampleQuery.length() > 0)
					{
						if(this.sampleQuery.contains(" where "))
						{
							
							whereclause = this.sampleQuery.substring(this.sampleQuery.indexOf(" where ")+7);
						}else
						{
							whereclause =  this.sampleQuery;
						}
						if(whereclause==null)
							whereclause= "";
					}
					
					moveFirst(whereclause);
			 }
			// Each subform receives one value per link column taken from the current record.
			if(Vector4SubForm!=null)
			{
				for(int subFormIndex=0;subFormIndex<Vector4SubForm.length;subFormIndex++)
				{
					try
					{
						int size = Vector4SubForm[subFormIndex].Info.Indexces.length;
						Vector<String> ValuesToBeMaped=new Vector<String>();
						for (int i = 0; i < size; i++) 
						{
							// A negative index, that is a link column missing from the profile,
							// sends an empty value.
							int k = Vector4SubForm[subFormIndex].Info.Indexces[i];
							if (k < 0)
								ValuesToBeMaped.add("");
							else
								ValuesToBeMaped.add(recordValues[k]);
						}
						Vector4SubForm[subFormIndex].Map(ValuesToBeMaped,this.selectedTab);
					   }
					catch (Exception e) 
	   					{
							logHandler.getInstance().appendLogEntry("RS.Unable to map SubForm <"+subFormIndex+">"+e.toString()) ;
							
						}
				   }
				
			}
			// A location with no bound column (Index -1) throws on the array read and shows the
			// device's current location instead.
			if(Vector4Location!=null)
			{
				for(int index = 0;index<Vector4Location.length;index++)
				{
					try
					{
						// Example: Index -1 makes recordValues[-1] throw, which leads to the
						// fallback below.
						Vector4Location[index].setText(recordValues[Vector4Location[index].Info.Index]);
					}catch(Exception ex)
					{
						Vector4Location[index].setText(CSSUtilities.getCurrentLocation(Vector4Location[index].Info.Location_Field));
					}
				}
			}
			
			// Data-bound formulas show their column value, an empty string for a missing column,
			// and all others are recomputed silently.
			if(Vector4Formula!=null)
			{
				 for(int index = 0 ; index < Vector4Formula.length;index++)
				 {
					 try
					 {
						// try get value and set to field
						 if(Vector4Formula[index].Info.isDataColumn)
						 {
							 int tempIndex=Vector4Formula[index].Info.Index;
							 if(tempIndex==-1)
								 Vector4Formula[index].setText("");
							 else
								 Vector4Formula[index].setText(recordValues[tempIndex]);
							 
						 }else
						 {
							 evaluateFormula(Vector4Formula[index],true);
						 }
					 }catch(Exception exe)
					 {
							logHandler.getInstance().appendLogEntry("RS.Unable to map Formula <"+index+">"+exe.toString()) ;
					 }
				 }
			}
			// Containers load their blob for this record; a missing column shows "Not Available",
			// and any failure is ignored.
			if(Vector4Container!=null)
			{
				for(int index = 0 ; index <Vector4Container.length;index++)
				{
					 try
					 {
						 int tempIndex=Vector4Container[index].Info.Index;
						 // -1 means the container's DataColumn is not in the profile.
						 if(tempIndex==-1)
						 {
							 Vector4Container[index].setInitialData("Not Available");
						 }else
						 {
							 // The blob is fetched by record id and source together with the
							 // image-column count from Initialize.
							 Vector4Container[index].setInitialData(DBProfileHandler.getBlobData(profileName,destination,recordID,recordSource,columnNames[Vector4Container[index].Info.Index],TotalImageColumns));
						 }
					 }catch(Exception exe)
					 {
					 }
				}
			}
			// Only images with ContentType 0 are reloaded per record; logos keep the bitmap made
			// when they were built.
			if(Vector4Image!=null)
			{
				for(int index = 0 ; index <Vector4Image.length;index++)
				{
					 try
					 {
						 // Other content types are not reloaded here.
						 if(Vector4Image[index].Info.ContentType ==0)
						 {
							 Vector4Image[index].setData(ProfileID,recordID,recordSource);
						 }
					 }catch(Exception exe)
					 {
					 }
				}
			}
				
			// Separate counters into Vector4TextBox and Vector4Location. They match because
			// addControl appends in design order and tab 0 is built first, so the n-th text box of
			// tab 0 is array entry n.
			int recnt_1=0;
			int recnt_2=0;
			int recnt_3=0;
			
			for(int i=0;;i++)
			{
				try
				{
					// Only controls on the first tab are walked in this pass.
					if(i>=tabInfo[0].noOfControls)
						break;
					ControlInfo tempCtrl=tabInfo[0].Controls.elementAt(i);
					int tempIndex;
					String controlData="";
					ReportLookuMappingParam lookupTargetMetaData;
					
					
					switch(tempCtrl.ControlType)
					{
					case 2: // text box
						try
						{
							// With a bound column the record value is used; otherwise the text box
							// keeps the text it already has.
							if(Vector4TextBox[recnt_1].Info.Index!=-1)
							{
								tempIndex=Vector4TextBox[recnt_1].Info.Index;
								controlData=recordValues[tempIndex];
							}else
							{
								controlData=Vector4TextBox[recnt_1].getText().toString();
							}
							// A lookup field writes its results into target controls named by the
							// lookup instead of setting its own text here.
							if(Vector4TextBox[recnt_1].Info.isLFieldMapped)
							{
								lookupTargetMetaData= Vector4TextBox[recnt_1].handleReportLookup(controlData);
								if(lookupTargetMetaData!=null)
								{
									mapLookupData(lookupTargetMetaData);
								}
							}else
							{
								Vector4TextBox[recnt_1].setText(controlData);
								
							}
							
						}catch(Exception txtbxexc)
						{
							logHandler.getInstance().appendLogEntry("<RS><Map:TextBox>"+txtbxexc.toString());
							
						}
						recnt_1++;
						break;
					// Locations are handled like text boxes, using their own counter.
					case 12: // location
						
						
						try
						{
							if(Vector4Location[recnt_2].Info.Index!=-1)
							{
								tempIndex=Vector4Location[recnt_2].Info.Index;
								controlData=recordValues[tempIndex];
							}else
							{
								controlData=Vector4Location[recnt_2].getText().toString();
							}
							if(Vector4Location[recnt_2].Info.isLFieldMapped)
							{
								lookupTargetMetaData= Vector4Location[recnt_2].handleReportLookup(controlData);
								if(lookupTargetMetaData!=null)
								{
									mapLookupData(lookupTargetMetaData);
								}
							}else
							{
								Vector4Location[recnt_2].setText(controlData);
								
							}
							
						}catch(Exception txtbxexc)
						{
							logHandler.getInstance().appendLogEntry("<RS><Map:Location>"+txtbxexc.toString());
							
						}
						recnt_2++;
						
						break;
					case 8: // formula, mapped through the location controls by the formula counter
						try
						{
							if(Vector4Location[recnt_3].Info.Index!=-1)
							{
								tempIndex=Vector4Location[recnt_3].Info.Index;
								controlData=recordValues[tempIndex];
							}else
							{
								controlData=Vector4Location[recnt_3].getText().toString();
							}
							if(Vector4Location[recnt_3].Info.isLFieldMapped)
							{
								lookupTargetMetaData= Vector4Location[recnt_3].handleReportLookup(controlData);
								if(lookupTargetMetaData!=null)
								{
									mapLookupData(lookupTargetMetaData);
								}
							}else
							{
								Vector4Location[recnt_3].setText(controlData);
								
							}
						}catch(Exception ex)
						{
							logHandler.getInstance().appendLogEntry("<RS><Map:Formula>"+ex.toString());
						}
						recnt_3++;
						
						break;
					}
					
				}catch(Exception exc)
				{
					logHandler.getInstance().appendLogEntry("<Report.MapData>"+exc.toString());
					// An exception not caught inside a case, such as a missing tab, ends this
					// pass; earlier controls keep their new values.
					break;
					
				}
					
				
				
			}
		}
			catch(Exception exc)
		{
				logHandler.getInstance().appendLogEntry("<RS.MapCntlrData>"+exc.toString());
			
		}
		
	}
	/**
	 * Formats strData by the column's settings. Integer types (-6, 4, 5) use NumberFormats: 1
	 * currency, 2 grouped number, 0 or -1 unchanged. Decimal types use Currency 1 or 2 with
	 * NumberFormats as digit limit, or dFormat with that limit. Example: Currency 0, NumberFormats
	 * 2 and "3.14159" give "3.14".
	 */
	public String ConvertToFormat(int Index,String strData) {

		try {
			if (Index != -1) {
				
				// An index of -1, or a type outside these groups, returns strData unchanged.
				switch (this.columnDataType[Index]) {

				case -6:
				case 4:
				case 5:
					// Integer values go through Integer.parseInt, so "12.5" throws and is returned
					// unformatted after the log entry.
					if (NumberFormats[Index] == 0
							|| NumberFormats[Index] == -1) {
						// no formatting
					} else if (NumberFormats[Index] == 1) {
						NumberFormat nf = NumberFormat.getCurrencyInstance();
						strData = nf.format(Integer.parseInt(strData));
					} else if (NumberFormats[Index] == 2) {
						NumberFormat nf = NumberFormat.getNumberInstance();
						strData = nf.format(Integer.parseInt(strData));
					}
					break;

				case 2:
				case 3:
				case 6:
				case 7:
				case 8:

					// Currency 0 or -1 means no currency style; then only a digit limit of 0 or
					// more changes the text.
					if (this.Currency[Index] != 0
							&& this.Currency[Index] != -1) {
						if (this.Currency[Index] == 1) {
							NumberFormat nf = NumberFormat.getCurrencyInstance();
							if(NumberFormats[Index]>-1)
							nf.setMaximumFractionDigits(NumberFormats[Index]);
							strData = nf.format(Double.parseDouble(strData));

						} else if (this.Currency[Index] == 2) {
							NumberFormat nf = NumberFormat.getNumberInstance();
							if(NumberFormats[Index]>-1)
							nf.setMaximumFractionDigits(NumberFormats[Index]);
							strData = nf.format(Double.parseDouble(strData));

						}
					} else if (this.NumberFormats[Index] > -1) {

						// This changes the shared dFormat, whose limit stays lowered until
						// getRecordData resets it.
						dFormat.setMaximumFractionDigits(NumberFormats[Index]);
						strData = dFormat
								.format(Double.parseDouble(strData));
					}
					break;

				}
			}

		} catch (Exception ex) {
			logHandler.getInstance().appendLogEntry("<RS.Cnvrt_To_Nrml>"+ex.toString());
			
		}
		return strData;

	}

	
	
	/**
	 * Sends the mapping request to StartupHandler so MapControlData runs on the main thread.
	 */
	class MapControlDataThread extends Thread
	{
		@Override
		public void run() 
		{
			Message msg = new Message();
			Bundle bd = new Bundle();
			
			bd.putString("msg", "mapcontroldata");
			
			msg.setData(bd);
			StartupHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Same rules as ConvertToFormat(int, String), but reads the value from recordValues. It
	 * returns the raw value when no rule applies and an empty string for index -1.
	 */
	public String ConvertToFormat(int Index)
	{
		String s = "";
		
		// Index -1 leaves s as the empty string.
		if(Index == -1)
		{
			
		}
		else
		{
			try
			{
				switch(columnDataType[Index])
				{
					case -6:
					case 4:
					case 5:// No .xx
					{
						// With no format the raw stored value is returned at once.
						if(NumberFormats[Index] == 0 || NumberFormats[Index] == -1)
						{
							return recordValues[Index];
						}
						else if(NumberFormats[Index] == 1)
						{
							NumberFormat nf = NumberFormat.getCurrencyInstance();
							
							return nf.format(Integer.parseInt(recordValues[Index]));
						}
						else if(NumberFormats[Index] == 2)
						{
							NumberFormat nf = NumberFormat.getNumberInstance();
							
							return nf.format(Integer.parseInt(recordValues[Index]));
						}
						
						break;
					}
					
					case 2:
					case 3:
					case 6:
					case 7:
					case 8:
					{
						String strData = recordValues[Index];
						
						// Without a currency style a digit limit of 0 or more formats through
						// dFormat; otherwise the code falls through to the raw value below.
						if(Currency[Index] == 0 || Currency[Index] == -1)
						{
							if(NumberFormats[Index] > -1)
							{
								dFormat.setMaximumFractionDigits(NumberFormats[Index]);
								
								return dFormat.format(Double.parseDouble(strData));
							}
							
							break;
						}
						else if(Currency[Index] == 1)
						{
							NumberFormat nf = NumberFormat.getCurrencyInstance();
							
							if(NumberFormats[Index] > -1)
							{
								nf.setMaximumFractionDigits(NumberFormats[Index]);
							}
							
							return nf.format(Double.parseDouble(strData));
						}
						else if(Currency[Index] == 2)
						{
							NumberFormat nf = NumberFormat.getNumberInstance();
							
							if(NumberFormats[Index] > -1)
							{
								nf.setMaximumFractionDigits(NumberFormats[Index]);
							}
							
							return nf.format(Double.parseDouble(strData));
						}
						
						break;
					}
				}
			}
			catch(Exception e)
			{
				logHandler.getInstance().appendLogEntry("<RS.CTN>"+e.toString());
			}
			
			// Reached after a break or a caught exception, returning the unformatted stored value.
			s = recordValues[Index];
		}
		
		
		return s;
	}
	
	/**
	 * Without grids it maps the current record. With grids it applies the filter and focus to each
	 * grid. tempSRI is set to 0 when subforms exist, so stepping starts at the grid's first row,
	 * and to tempLimit otherwise, so the next move pages.
	 */
	public void moveFirst(String whereclause)
	{
		try
		{
			if(Vector4Grid == null)
			{
				MapControlData(CurrentRecordIndex);
			}
			else
			{
				for(int i = 0; i < Vector4Grid.length; i++)
				{
					if(whereclause.length() > 0)
					{
						// An empty filter leaves the grid's previous query in place.
						Vector4Grid[i].formQuery = whereclause;
					}
					Vector4Grid[i].setFocusReport(CurrentRecordIndex, 4);
					
					// With subforms, moveNextIfReportContainSubreport steps the grid one row at a
					// time from tempSRI.
					if(Vector4SubForm != null)
					{
						Vector4Grid[i].tempSRI = 0;
					}
					else
					{
						Vector4Grid[i].tempSRI = Vector4Grid[i].tempLimit;
					}
					// For recordType above 1, the grid's start row moves forward by one page size.
					if(recordType > 1)
					{
						Vector4Grid[i].startRID=Vector4Grid[i].startRID+Vector4Grid[i].tempLimit;
					}
				}
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<RS.MvFrst(W)>"+e.toString());
		}
	}

	/**
	 * Without grids it advances one record, staying on the last row at the end. With grids every
	 * grid pages down from the largest start row so all grids stay aligned.
	 */
	public void moveNext()
	{
		try
		{
			if(Vector4Grid == null)
			{
				// Example: with 10 rows, index 9 plus one is clamped back to 9, so the last record
				// is mapped again.
				CurrentRecordIndex++;
				if(CurrentRecordIndex>totalTableRows-1)
				{
					CurrentRecordIndex = totalTableRows-1;
				}
				MapControlData(CurrentRecordIndex);
			}
			else
			{
				// The largest start row among grids is used, so a grid that fell behind catches up
				// with the others.
				int tempStartIndex = Vector4Grid[0].startRID;
				
				if(Vector4Grid.length > 1)
				{
					for(int i = 0; i < Vector4Grid.length; i++)
					{
						if(Vector4Grid[i].startRID > tempStartIndex)
						{
							tempStartIndex = Vector4Grid[i].startRID;
						}
					}
				}
				
				// tempSRI is set to tempLimit so the next move pages again instead of stepping
				// rows.
				for(int i = 0; i < Vector4Grid.length; i++)
				{
					Vector4Grid[i].moveDownReports(tempStartIndex, recordType);
					Vector4Grid[i].tempSRI = Vector4Grid[i].tempLimit;
				}
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<RS.MvMxt>"+e.toString());
		}
	}
	
	/**
	 * With subforms, each step moves a grid one row within its page and remaps subforms to that
	 * row's record, paging the grid down at the page end. Example: tempLimit 5 and tempSRI 2
	 * become 3, and subforms map row oldStartRID + 3.
	 */
	public void moveNextIfReportContainSubreport()
	{
		try
		{
			if(Vector4Grid == null)
			{
				CurrentRecordIndex++;
				
				if(CurrentRecordIndex > totalTableRows-1)
				{
					CurrentRecordIndex = totalTableRows-1;
				}
				
				MapControlData(CurrentRecordIndex);
			}
			else
			{
				// Without grids this behaves like moveNext for the main record.
				int tempStartIndex = Vector4Grid[0].startRID;
				int i = 0;
				
				if(Vector4Grid.length > 1)
				{
					for(i = 0; i < Vector4Grid.length; i++)
					{
						if(Vector4Grid[i].startRID > tempStartIndex)
						{
							tempStartIndex = Vector4Grid[i].startRID;
						}
					}
					
					// If any grid has run past its page, all grids are set to tempLimit so they
					// page down together in the loop below.
					for(i = 0; i < Vector4Grid.length; i++)
					{
						if(Vector4Grid[i].tempSRI > Vector4Grid[i].tempLimit-1)
						{
							for(int m = 0; m < Vector4Grid.length; m++)
							{
								Vector4Grid[m].tempSRI = Vector4Grid[m].tempLimit;
							}
							
							break;
						}
					}
				}
				
				// tempLimit - 1 is the last row index on a page, so a grid steps only while a
				// later row exists on the same page.
				for(i = 0; i < Vector4Grid.length; i++)
				{
					// Stepping within the page leaves the grid on its current page and refreshes
					// only the subforms.
					if(Vector4Grid[i].tempSRI < Vector4Grid[i].tempLimit-1)
					{
						Vector4Grid[i].tempSRI++;
						
						refreshSubReport(Vector4Grid[i].tempSRI+Vector4Grid[i].oldStartRID);
					}
					else
					{
						// At the page end the grid pages down and the subforms map the first row
						// of the new page.
						Vector4Grid[i].moveDownReport(tempStartIndex);
						
						refreshSubReport(Vector4Grid[i].oldStartRID);
					}
				}
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<RS.MovNxtIRCSbRpt>"+e.toString());
		}
	}
	
	/**
	 * Fetches the record at index, replacing recordValues, and remaps every subform's link values
	 * from it; other controls keep their values.
	 */
	public void refreshSubReport(int index)
	{
		try
		{
			recordValues = getRecordData(index);
			
			if(recordValues != null && Vector4SubForm != null)
			{
				for(int i = 0; i < Vector4SubForm.length; i++)
				{
					try
					{
						int size = Vector4SubForm[i].Info.Indexces.length, k;
						Vector<String> ValuesToBeMaped = new Vector<String>();
						
						for(int j = 0; j < size; j++)
						{
							k = Vector4SubForm[i].Info.Indexces[j];
							
							if(k < 0)
							{
								ValuesToBeMaped.add("");
							}
							else
							{
								ValuesToBeMaped.add(recordValues[k]);
							}
						}
						
						Vector4SubForm[i].Map(ValuesToBeMaped, selectedTab);
					}
					catch(Exception e)
					{
						logHandler.getInstance().appendLogEntry("<RS>Unable to map SubForm <"+i+">"+e.toString());
					}
				}
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<RS.rfrsh_SRprt>"+e.toString());
		}
	}
	
	/**
	 * Decides whether the current page is the last one. On any exception it returns true, so a
	 * failure ends the run.
	 */
	public boolean isLast()
	{
		boolean z = true;
		
		try
		{
			// Without grids the answer depends on recordType and the current record.
			if(Vector4Grid == null)
			{
				// recordType 0 ends once the index reaches from, which is also the start index, so
				// such a run prints one record.
				if(recordType == 0)
				{
					if(CurrentRecordIndex<from)
					{
						z = false;
					}
				}
				else if(recordType == 1)
				{
					if(CurrentRecordIndex<to)
					{
						z = false;
					}
				}
				else
				{
					// Other types end on the last row of the filtered query; with 10 rows that is
					// index 9.
					if(CurrentRecordIndex!=totalTableRows-1)
					{
						z = false;
					}
				}
			}
			else
			{
				// With grids, only the shortest grid is asked; isLastPages is used without
				// subforms and isLastPage with them.
				if(Vector4SubForm == null)
				{
					// shortestGridIndex is at least 0 here, because it is set when the first grid
					// is added.
					z = Vector4Grid[shortestGridIndex].isLastPages(false);
				}
				else
				{
					z = Vector4Grid[shortestGridIndex].isLastPage(false);
				}
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<RS.isLst>"+e.toString());
		}
		
		return z;
	}
	
	/**
	 * Re-evaluates every formula whose text contains "$" + DataColumn, non-silently, so each
	 * rebuilt formula shows its value, or "0" when the parser rejects it.
	 */
	public void valueChanged(String value, String DataColumn)
	{
		try
		{
			int size = Vector4Formula.length, FormulaIndex;
			
			for(int i = 0; i < size; i++)
			{
				// The match is case-sensitive against the stored formula text.
				FormulaIndex = Vector4Formula[i].getFormula().indexOf("$"+DataColumn);
				
				if(FormulaIndex >= 0)
				{
					evaluateFormula(Vector4Formula[i], false);
				}
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FVC.VC>"+"<"+value+">"+"<"+DataColumn+">"+e.toString());
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// SCREEN_ORIENTATION_SENSOR hands orientation back to the sensor
		// once a dialog closes.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/**
	 * SHOW_MESSAGE shows the subform's text in a dialog and ReMap maps the current record again;
	 * other actions are ignored.
	 */
	@Override
	public void subFormAction(byte action, String msg) 
	{
		switch(action)
		{
			case SHOW_MESSAGE:
			{
				try
				{
					inform(msg);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				break;
			}
						
			case ReMap:
			{
				try
				{
					MapControlData(CurrentRecordIndex);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				break;
			}
		}
	}
	
	/**
	 * These media and signature callbacks do nothing in this class.
	 */
	public void getNewSignature(View Control)
	{
		
	}
	
	public void selectImage(View Control,int ControlType)
	{
		
	}
	
	public void selectVideo(View Control)
	{
		
	}
	
	public void selectAudio(View Control)
	{
		
	}
	
	/**
	 * Cursor management is skipped on platform releases whose version string starts with "3.".
	 */
	@Override
	public void startManagingCursor(Cursor c)
	{
		// The check is a text prefix on the release string, so "3.2" matches.
		if(!Build.VERSION.RELEASE.startsWith("3."))
		{
			super.startManagingCursor(c);
		}
	}
	
	/**
	 * Reads the "_data" column of the first row for the Uri; getColumnIndexOrThrow throws when
	 * that column is absent.
	 */
	public String getPath(Uri uri) 
	{
	    Cursor cursor = managedQuery(uri, null, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow("_data");
	    cursor.moveToFirst();
	    
	    String path = cursor.getString(column_index);
	    
	    cursor.close();
	    
	    return path;
	}
	
	/**
	 * Sets the lock flag on the grid equal to gv; other grids are left unchanged.
	 */
	public void lockGridControlsExceptThis(GridView gv)
	{
		try
		{
			for(int i = 0; i < Vector4Grid.length; i++)
			{
				if(Vector4Grid[i].equals(gv))
				{
					Vector4Grid[i].lock = true;
				}
			}
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Clears the lock flag on every grid; with no grids the loop throws on the null array and the
	 * catch ignores it.
	 */
	public void unlockAllGridControls()
	{
		try
		{
			for(int i = 0; i < Vector4Grid.length; i++)
			{
				Vector4Grid[i].lock = false;
			}
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Action 1 appends the grid's text to the title; action 4 moves the current record to the
	 * grid's row; others are ignored.
	 */
	@Override
	public void gridAction(int Action, GridCell cell, String data,int[] intdata)
	{
		switch(Action)
		{
			case 1:
			{
				try
				{
					setTitle(ReportTitle+" "+data);
				}
				catch(Exception e)
				{
				}
				
				break;
			}
				
			// intdata[0] is one-based: row 5 becomes index 4.
			case 4:
			{
				try
				{
					// Converted to the zero-based index used by CurrentRecordIndex.
					int temp = intdata[0];
					temp--;
					
					skipGridIndex = intdata[1];
					
					// Remaps only when the row really changed, avoiding a second fetch for the
					// same record.
					if(CurrentRecordIndex!=temp)
					{
						CurrentRecordIndex=temp;
						
						MapControlDataThread d = new MapControlDataThread();
						
						d.start();
					}
				}
				catch(Exception e)
				{
				}
				
				break;
			}
		}
	}
	
	/**
	 * Returns null, which ConstructFormula turns into 0 for every [id] reference.
	 */
	public String getValueFormControlID(String controlID) 
	{
		
		return null;
	}

	/**
	 * Returns null in this class.
	 */
	public String getValueFromColumnName(String columnName) 
	{
		
		return null;
	}

	/**
	 * Always false here, so no main-form formula depends on a control id.
	 */
	@Override
	public boolean isControlIDUsedInMainFormFormula(String ControlID) 
	{
		return false;
	}

	@Override
	public void valueChanged(String value, int Index, String ControlID) 
	{
		
	}
	
	/**
	 * Fills seven font slots from two PDF core fonts. Fonts belong to the current document, so
	 * this runs once per Print after the document is created.
	 */
	public void initFont()
	{
		try
		{
			// Slot order is the font index used elsewhere. PDFjet 5.75 cannot embed TTF files, so each
			// slot takes the nearest PDF core font (sans or serif).
			fonts=new Font[7];
			
			// Slot 0 also serves grid cells and headers in the capture thread.
			fonts[0] = new Font(pdf, com.pdfjet.CoreFont.HELVETICA);
			
			Thread.sleep(20);
			
			fonts[1] = new Font(pdf, com.pdfjet.CoreFont.TIMES_ROMAN);
			fonts[2] = new Font(pdf, com.pdfjet.CoreFont.HELVETICA);
			fonts[3] = new Font(pdf, com.pdfjet.CoreFont.HELVETICA);
			fonts[4] = new Font(pdf, com.pdfjet.CoreFont.TIMES_ROMAN);
			fonts[5] = new Font(pdf, com.pdfjet.CoreFont.HELVETICA);
			fonts[6]=new Font(pdf, com.pdfjet.CoreFont.HELVETICA);
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("RPT_FNT | Initialize font "+e.toString());
		}
	}
	
	/**
	 * Alignment codes 1 and 2 map to fixed values passed to TextBox.setTextAlignment; any other
	 * code gives 0.
	 */
	public int getTextAlign(short align)
	{
		int i=0;
		
		switch(align)
		{
			case 1:
			{
				i = 1048576;
				break;
			}
			case 2:
			{
				i = 2097152;
				break;
			}
		}
		
		return i;
	}
	
	/**
	 * Maps border styles to PDF dash arrays "[on off ...] phase": style 1 draws 10 units and skips
	 * 5. Style 5 uses zero-length dashes every 10 units, which round caps draw as dots; styles
	 * outside 0 to 5 give null.
	 */
	public String getPathEffect(short borderStyle)
	{
		String pathEffect = null;
		
		switch(borderStyle)
		{
			// An empty array means a solid line.
			case 0:
			{
				pathEffect = "[] 0";
				break;
			}
			case 1:
			{
				pathEffect = "[10 5] 0";
				break;
			}
			case 2:
			{
				pathEffect = "[2 2] 0";
				break;
			}
			case 3:
			{
				pathEffect = "[10 5 2 5] 0";
				break;
			}
			case 4:
			{
				pathEffect = "[10 5 2 5 2 5] 0";
				break;
			}
			case 5:
			{
				pathEffect = "[0 10] 0";
				break;
			}
		}
		
		return pathEffect;
	}
	
	/**
	 * Prints width and height in points of the Letter, A4 and Legal portrait sizes to standard
	 * output.
	 */
	public void printpageSize()
	{
		float[] f;
		
		f = Letter.PORTRAIT;
		
		System.out.println(f[0]);
		System.out.println(f[1]);
		
		f = A4.PORTRAIT;
		
		System.out.println(f[0]);
		System.out.println(f[1]);
		
		f = Legal.PORTRAIT;
		
		System.out.println(f[0]);
		System.out.println(f[1]);
	}
	
	/**
	 * Returns null, since this screen offers no image selection.
	 */
	@Override
	public ImageSelectListener getImageSelectListener() 
	{
		return null;
	}
	
	public void setImageIntent(Bundle intent)
	{
		
	}
	
	public void FitToImage(String imageColumnName, int contentType)
	{
		
	}
	
	/**
	 * Form Label
	 * 
	 * @param pageNumber
	 */
	public void setPageNumber(int pageNumber)
	{
		// Rewrites dynamic labels before each page is drawn: ContentType 1 appends the page
		// number, 2 the current date and 3 the stored timestamp, always after the caption.
		// Example: caption "Page " with page 3 shows "Page 3".
		try
		{
			if(Vector4Label != null)
			{
				for(int i = 0; i < Vector4Label.length; i++)
				{
					switch(Vector4Label[i].Info.ContentType)
					{
						// Other content types keep their text, so plain labels are not changed per
						// page.
						case 1:
						{
							Vector4Label[i].setText(Vector4Label[i].Info.Caption+pageNumber);
							break;
						}
						
						case 2:
						{
							Vector4Label[i].setText(Vector4Label[i].Info.Caption+CSSUtilities.getCurrentDate("2"));
							break;
						}
						
						case 3:
						{
							Vector4Label[i].setText(Vector4Label[i].Info.Caption+Vector4Label[i].Info.StrTimeStamp);
							break;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
		}
	}
	
	public void deleteImage(FormImage view)
	{
		
	}
	
	/**
	 * Offers the store page of a missing app; "Install It" opens googleMarketPath and "Later" only
	 * closes the dialog.
	 */
	public void handleScannerNotFound(final String googleMarketPath)
	{
		try
		{
			new AlertDialog.Builder(this).setTitle("Cellica Database").setIcon(R.drawable.wdbvpo).setMessage("Application is missing. You will need this application to use this feature.").setPositiveButton("Install It", new DialogInterface.OnClickListener() 
			{
		        @Override
		        public void onClick(DialogInterface dialog, int which) 
		        {
		            dialog.dismiss();
		            // googleMarketPath is parsed as a Uri and opened with a plain VIEW intent.
		            Intent goToMarket = new Intent("android.intent.action.VIEW").setData(Uri.parse(googleMarketPath));
		            startActivity(goToMarket);
		        }
		    }).setNegativeButton("Later", new DialogInterface.OnClickListener() 
		    {
		        @Override
		        public void onClick(DialogInterface dialog, int which) 
		        {
		            dialog.dismiss();
		        }
		    }).show();
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<RS.HSF1>"+e.toString());
		}
	}
	
	
	/**
	 * Scanning and PDF display callbacks do nothing in this class.
	 */
	public void startScan(View view,int mode, int type)
	{
		
	}
	
	public void ShowPDF()
	{
		
	}
	
	/**
	 * Releases controls and finishes only when a stop was requested; otherwise it does nothing.
	 */
	public void interruptReport()
	{
		try
		{
			if(interruptReport == true)
			{
				cleanUp();
				
				finish();
			}
		}
		catch(Exception e)
		{
		}
	}

    /**
     * Finds the largest text size between 2 and 100 pixels at which the text fits the box minus a
     * 2-pixel margin on each side. It bisects until the range is at most 0.5, which takes eight
     * halvings from 98. A zero or negative box size leaves the view unchanged.
     */
    private void refitText(TextView tv,String text,int textWidth,int textHeight) {

        if (textWidth > 0 && textHeight > 0)
        {
             // The two subtracted 2s are the left and right margins, and 4 is taken from the
             // height the same way.
             int availableWidth = textWidth - 2 - 2;
             int availableHeight=textHeight-4;
             tv.setText(text);
             tv.getLineCount();
             Paint mTestPaint=new Paint();
             mTestPaint.set(tv.getPaint());
             // low always holds a size that fits, or 2 when nothing larger fits, and high one that
             // does not.
             float low=2;
             float high=100;
             // binary search for the largest text size that fits the bounds
             while (((high-low)-0.5)>0) {
                     // Example first step: low 2 and high 100 test 51; if the text fits, low
                     // becomes 51, otherwise high does.
                     float med=(low+high)/(float)2;
                     mTestPaint.setTextSize(med);
             		Rect bounds = new Rect();
             		mTestPaint.getTextBounds(text, 0, text.length(), bounds);
             	 // The measured bounds must be strictly smaller than the available space in both
             	 // directions for a size to count as fitting.
             	 if ((java.lang.Math.abs(bounds.width()) < availableWidth) && (java.lang.Math.abs( bounds.height() ) < availableHeight)) {

                         low=med;
                 } else {
                     high=med;
                 }
             }
             // The result is applied in raw pixels, matching the units in which it was measured.
             tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,low);

        }

   }

/**
 * Copies the first lookup row into the target controls: target i receives column nVal + i.
 * Example: with nVal 2, the first target gets column 2 and the second column 3. The cursor is
 * closed in finally whenever it exists.
 */
public void mapLookupData(ReportLookuMappingParam lookupMetaData) {

	try {
		if(lookupMetaData.lookupCursor != null)	{

			// The first row is read; an empty cursor leaves every target unchanged.
			lookupMetaData.lookupCursor.moveToFirst();
			if(lookupMetaData.lookupCursor.getCount() > 0)	{
				// The targets and the lookup columns pair up in order, so the lookup's column list
				// must follow the target order.
				for(int i=0, size = lookupMetaData.targetControls.size(); i < size ;i++)		{
					setDataToTargetControl(lookupMetaData.targetControls.get(i), lookupMetaData.lookupCursor.getString(lookupMetaData.nVal + i));
				}
			}
		}
	} catch(Exception e)	{
		logHandler.getInstance().appendLogEntry("<RS.MapLookupData>"+e.toString());
	} finally	{
		// Closing here also covers the exception path.
		if(lookupMetaData != null && lookupMetaData.lookupCursor != null)
			lookupMetaData.lookupCursor.close();
	}
}

/**
 * Sets Value on every label, text box, formula and location whose ControlID matches ignoring case;
 * an id shared by several controls updates them all.
 */
public void setDataToTargetControl(String controlID, String Value)	{
	try {
		int i;
		if(Vector4Label != null){
			for(i=0;i<Vector4Label.length;i++)	{
				if(Vector4Label[i].Info.ControlID.equalsIgnoreCase(controlID))		{
					Vector4Label[i].setText(Value);
				}
			}
		}
		if(Vector4TextBox != null){
			for(i=0 ;i<Vector4TextBox.length;i++)	{
				if(Vector4TextBox[i].Info.ControlID.equalsIgnoreCase(controlID)) {
					Vector4TextBox[i].setText(Value);
				}
			}
		}
		if(Vector4Formula !=null) {
			for(i=0;i<Vector4Formula.length;i++)	{
				if(Vector4Formula[i].Info.ControlID.equalsIgnoreCase(controlID))	{
					Vector4Formula[i].setText(Value);
				}
			}
		}
		if(Vector4Location !=null)	{
			for(i=0;i<Vector4Location.length;i++)	{
				if(Vector4Location[i].Info.ControlID.equalsIgnoreCase(controlID))	{
					Vector4Location[i].setText(Value);
				}
			}
		}
	} catch(Exception e)	{
		logHandler.getInstance().appendLogEntry("<RS.SDataToTargetCntrl>"+e.toString());
	}
}

	/**
	 * Puts option in front of url when option is non-empty, so "img/" and "a.png" give
	 * "img/a.png"; an empty option returns url unchanged.
	 */
	public static String getPrefix(String option, String url) 	{
			return (option.length() != 0) ? option + url : url;
		}

	/**
	 * Converts inches to pixels with the display's horizontal density: 8.5 inches at 160 dpi gives
	 * 1360.
	 */
	private float getInchToPixel(float size)	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, size,
				getResources().getDisplayMetrics());
	}

	/**
	 * Page size 1 is 8.5 by 11 inches, 2 is 8.5 by 14, and every other value 8.3 by 11.7;
	 * getPDFPageSize treats unknown sizes the same way.
	 */
	private float[] getPageSizeInInch(int pageSize)	{
		float width, height, size[];
		switch (pageSize)	{
		case 1:
			width = 8.5f;
			height = 11f;
			break;
		case 2:
			width = 8.5f;
			height = 14f;
			break;
		default:
			width = 8.3f;
			height = 11.7f;
		}
		size = new float[] { width, height };
		return size;
	}

	/**
	 * After an edit dialog closes, the first grid is refreshed and the shared edit dialog is
	 * emptied.
	 */
	class EditDialogDismisListener implements DialogInterface.OnDismissListener {

		public void onDismiss(DialogInterface dialog) {
			try {
				if (Vector4Grid != null) {
					// Only the first grid is refreshed.
					Vector4Grid[0].Refresh();
				}
				EditDialog.empty();
				EditDialog.empty();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the page size in PDF points. A custom size converts inches at 72 points each (8.5
	 * inches is 612), and the named sizes come from pdfjet constants for the orientation. It
	 * returns null when rInfo is missing.
	 */
	public float[] getPDFPageSize(int eSize) {
		float size[] = null;
		try {
			// A custom size ignores orientation and uses the stored width and height as they are.
			if(rInfo.IsUsePdfSize) {
				// 72 points make one inch, so an 8.3 by 11.7 custom page becomes 597.6 by 842.4.
				size = new float[] { rInfo.PdfWidth * 72.0f, rInfo.PdfHeight * 72.0f };
			}
			else if(orientation == 0) {
				switch (eSize) {
				case 1:
			        size = Letter.PORTRAIT;
			        break;

			    case 2:
			    	size = Legal.PORTRAIT;
			        break;
			    case 3:
			    	size = A4.PORTRAIT;
			    	break;
			    default:
			    	size = A4.PORTRAIT;
				}
			}
			else
		    {
				switch (eSize) {
				case 1:
			        size = Letter.LANDSCAPE;
			        break;

			    case 2:
			    	size = Legal.LANDSCAPE;
			        break;
			    case 3:
			    	size = A4.LANDSCAPE;
			        break;
			    default:
			    	size = A4.LANDSCAPE;
				}
			}
		} catch (Exception e) {

		}
		return size;
	}


	/**
	 * Falls back to 100 pixels when the report is missing; getPageHeight falls back to 200.
	 */
	public float getPageWidth() {
		float width = 100.0f;
		try {
			float widthInInch = getPageSizeInInch(rInfo.PageSize)[0];
			if(rInfo.IsUsePdfSize)
				widthInInch = rInfo.PdfWidth;
			// A custom PDF size replaces the named size, matching the size used for the PDF pages.
			width = getInchToPixel( widthInInch);
		} catch (Exception e) {
		}
		return width;
	}

	/**
	 * Height counterpart of getPageWidth, using the second entry of the inch size.
	 */
	public float getPageHeight() {
		float height = 200.0f;
		try {
			float heightInInch = getPageSizeInInch(rInfo.PageSize)[1];
			if(rInfo.IsUsePdfSize)
				heightInInch =  rInfo.PdfHeight;
			height = getInchToPixel(heightInInch);
		} catch (Exception e) {
		}
		return height;
	}

	/**
	 * EditText date field
	 */
	class EditDateTime extends EditText implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener {
	    /**
	     * Holds the picked value as a Date. Mode 1 is date, 2 time and 3 date and time, set from
	     * the column type when the field is created. The field shows the user's preferred format
	     * while getText returns a fixed stored format.
	     */
	    public Date CurrentDate;
	    public byte Mode;
	    public int id;
	    /**
	     * The tap listener opens the pickers, and a long press opens a menu to switch the mode.
	     */
	    public EditDateTime(Context context) {
	    	super(context);
	    	// The background is multiplied by white.
	    	getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
	    	setOnClickListener(this);
		 	setTextSize(18);
		 	// A long press opens the context menu built in onCreateContextMenu.
		 	this.setOnLongClickListener(new View.OnLongClickListener() {
		 		public boolean onLongClick(View v) {
		 			showContextMenu();
				 	return true;
		 		}
		 	});
	    }



	    /**
	     * Offers Date, Time and DateTime; picking one changes Mode and redisplays the same value
	     * in that mode.
	     */
	    protected void onCreateContextMenu(ContextMenu menu) {
	    	super.onCreateContextMenu(menu);
	    	try {
		    	MenuItem.OnMenuItemClickListener menuHandler = new MenuItem.OnMenuItemClickListener() {

		    		public boolean onMenuItemClick(MenuItem item) {
						try {
							String menuName = item.getTitle().toString();
							// The menu titles decide the mode, so renaming an item here changes
							// which mode it selects.
							if (menuName.equals("Date"))
								Mode = 1;
							else if (menuName.equals("Time"))
								Mode = 2;
							else if (menuName.equals("DateTime"))
								Mode = 3;
							setDate(CurrentDate);
						} catch (Exception e) {
							logHandler.getInstance().appendLogEntry("<DT.onMenuItemClicked>"+e.toString());
						}
						return true;
					}
				};

	    		// The three items share one handler that tells them apart by title.
	    		MenuItem item = menu.add("Date");
	    		item.setOnMenuItemClickListener(menuHandler);

	    		item = menu.add("Time");
	    		item.setOnMenuItemClickListener(menuHandler);

	    		item = menu.add("DateTime");
	    		item.setOnMenuItemClickListener(menuHandler);
	    		menu.setHeaderIcon(R.drawable.wdbvpo).setHeaderTitle("Select Action");
	    	} catch (Exception e) {
	    		logHandler.getInstance().appendLogEntry("<DT.onCreateContextMenu>"+e.toString());
	    	}
	    }

		/**
		 * Overridden with an empty body that does not call the superclass.
		 */
		protected void onFocusChanged(boolean focused, int direction,
				Rect previouslyFocusedRect) {
		}

		/**
		 * Parses the stored form that getText returns, not the displayed one.
		 */
		public void setDate(String value) {
			// Parses value in the stored format of the current mode; an empty or null value clears
			// the field. In Mode 3 a value longer than ten characters is read with its time part
			// and a shorter one as a date only. A parse failure is printed and leaves the field
			// unchanged.
			try {
				if (value == null)
					value = "";
				if (value.length() == 0) {
					CurrentDate = null;
					setText("");
				} else {
					SimpleDateFormat sdf;
					// A Mode other than 1 to 3 leaves CurrentDate unchanged and just redisplays
					// it.
					switch (Mode) {
					case 1:
						sdf = new SimpleDateFormat("yyyy-MM-dd");
						CurrentDate = sdf.parse(value);
						break;
					case 2:
						sdf = new SimpleDateFormat("HH:mm:ss");
						CurrentDate = sdf.parse(value);
						break;
					case 3:
						// Ten characters is the length of a yyyy-MM-dd date, so anything longer is
						// expected to carry a time.
						if (value.length() > 10)
							sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						else
							sdf = new SimpleDateFormat("yyyy-MM-dd");
						CurrentDate = sdf.parse(value);
						break;
					}
					// The parsed Date is then shown in the user's preferred format.
					setDate(CurrentDate);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns the value in the fixed stored format whatever is displayed, so validation,
		 * refilling and the query all see yyyy-MM-dd, HH:mm:ss or both. No value, or a formatting
		 * failure, gives an empty text.
		 */
		@Override
	    public Editable getText() {
	    	Editable text;
	    	try {
	    		SimpleDateFormat sdf=null;
		    	// A cleared field returns empty text, which validateInputParameters rejects.
		    	if (CurrentDate == null)
		    		text = new SpannableStringBuilder("");
		    	else {
		    		switch (Mode) {
		    			case 1:
		    				sdf = new SimpleDateFormat("yyyy-MM-dd");
		    				text = new SpannableStringBuilder(sdf.format(CurrentDate));
		    				break;
		    			case 2:
		    				sdf = new SimpleDateFormat("HH:mm:ss");
		    				text = new SpannableStringBuilder(sdf.format(CurrentDate));
		    				break;
		    			case 3:
		    				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    				text = new SpannableStringBuilder(sdf.format(CurrentDate));
		    				break;
		    			default:
		    				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    				text = new SpannableStringBuilder(sdf.format(CurrentDate));
		    		}
		    	}
	    	} catch (Exception e) {
	    		text = new SpannableStringBuilder("");
	    	}
	    	return text;
	    }

		/**
		 * Shows the date in the preferred display format from settings. In Mode 1, an unknown date
		 * format code shows an empty text; in Mode 3, an unknown date code leaves only the time
		 * part in the pattern.
		 */
		public void setDate(Date date) {
			CurrentDate = date;
			if (CurrentDate == null)
				setText("");
			else {
				String datestr = "";
				switch (Mode) {
				case 1:
					// Date format codes 0 to 5 select the pattern; the Date itself is unchanged.
					switch (SyncSettings.getInstance().getDateFormat()) {
						case 0:
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							datestr = sdf.format(CurrentDate);
							break;
						case 1:
							sdf = new SimpleDateFormat("MM-dd-yyyy");
							datestr = sdf.format(CurrentDate);
							break;
						case 2:
							sdf = new SimpleDateFormat("dd-MM-yyyy");
							datestr = sdf.format(CurrentDate);
							break;
						case 3:
							sdf = new SimpleDateFormat("dd-MMM-yyyy");
							datestr = sdf.format(CurrentDate);
							break;
						case 4:
							sdf = new SimpleDateFormat("MM.dd.yyyy");
							datestr = sdf.format(CurrentDate);
							break;
						case 5:
							sdf = new SimpleDateFormat("dd.MM.yyyy");
							datestr = sdf.format(CurrentDate);
							break;
						}
						setText(datestr);
					break;
				case 2:
					// Time code 0 uses 24-hour time and 1 uses 12-hour time with an AM/PM marker;
					// other codes show an empty text.
					switch (SyncSettings.getInstance().getTimeFormat()) {
						case 0:
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
							datestr = sdf.format(CurrentDate);
							break;
						case 1:
							sdf = new SimpleDateFormat("hh:mm:ss a");
							datestr = sdf.format(CurrentDate);
							break;
					}
					setText(datestr);
					break;
				case 3:
				{
					// The date and time patterns are joined into one pattern before formatting.
					switch (SyncSettings.getInstance().getDateFormat()) {
					case 0:
						datestr = "yyyy-MM-dd";
						break;
					case 1:
						datestr = "MM-dd-yyyy";
						break;
					case 2:
						datestr = "dd-MM-yyyy";
						break;
					case 3:
						datestr = "dd-MMM-yyyy";
						break;
					case 4:
						datestr = "MM.dd.yyyy";
						break;
					case 5:
						datestr = "dd.MM.yyyy";
						break;
					}
					// The time pattern follows the date pattern after a space.
					switch (SyncSettings.getInstance().getTimeFormat()) {
					case 0:
						datestr = datestr + " HH:mm:ss";
						break;
					case 1:
						datestr = datestr + " hh:mm:ss a";
						break;
					}
					// An unknown time code leaves the pattern with the date part only.
					SimpleDateFormat sdf = new SimpleDateFormat(datestr);
					datestr = sdf.format(CurrentDate);
					setText(datestr);
				}
			}
		}
	}

		/**
		 * Sets year, month and day while keeping the current time; in Mode 3 a time picker
		 * follows, started from that time.
		 */
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			if (CurrentDate != null)
				cal.setTime(CurrentDate);
			// Calendar months are zero-based, matching what the date picker reports.
			cal.set(year, month, dayOfMonth);
			CurrentDate = cal.getTime();
			setDate(CurrentDate);
			// Only Mode 3 asks for a time after the date.
			if (Mode == 3) {
				TimePickerDialog timedlg = new TimePickerDialog(getContext(), this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
				timedlg.show();
			}
		}

		/**
		 * Sets hour and minute while keeping the date.
		 */
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Calendar cal = Calendar.getInstance();
			if (CurrentDate != null)
				cal.setTime(CurrentDate);
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			CurrentDate = cal.getTime();
			setDate(CurrentDate);
		}

		/**
		 * Opens the picker for the current mode, starting from the stored value or from now; an
		 * unknown mode opens nothing.
		 */
		public void onClick(View v) {
			Date dt;
			if (CurrentDate == null)
				dt = new Date();
			else
				dt = CurrentDate;
			Calendar cal = Calendar.getInstance();
			cal.setTime(dt);
			// Mode 3 opens the date picker first, and onDateSet then opens the time picker.
			switch(Mode) {
			case 3:
				new DatePickerDialog(getContext(), this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case 2:
				TimePickerDialog timedlg = new TimePickerDialog(getContext(), this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
				timedlg.show();
				break;
			case 1:
				DatePickerDialog datedlg = new DatePickerDialog(getContext(), this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				datedlg.show();
				break;
			}
		}
	}

	/**
	 * Plain holder of a form's setup values, with public fields and no behaviour.
	 */
	class FormConfigurationData {
		public String[] columnNames;
		public short[] primaryKeyColumn;
		public TabInfo[] tabInfo;
		public int currentRecordIndex;
		public Vector<String> UnmappedFieldNames;
		public Vector<String> UnmappedFieldValues;
		public int FormID;
		public String FormTitle;
		public int ProfileID;
		public String ProfileName;
		public byte Mode;
		public short[] dataType;
		public String FormMode;
		public int FormColor;
		public String SelectedTab;
		public String JumpColumnName;
		public String JumpValue;
		public NewGroupInfo RadioButtonGroup[];
	}
}
