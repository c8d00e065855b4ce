package com.DB.android.wifi.CellicaDatabase;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;

import com.DB.android.wifi.CellicaLibrary.CSSConstants;
import com.DB.android.wifi.CellicaLibrary.ReportInfo;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.CellicaLibrary.TabInfo;
import com.DB.android.wifi.CellicaLibrary.TimeStamp;
import com.pdfjet.Font;
import com.pdfjet.PDF;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

public class ReportScreen extends TabActivity implements DialogInterface.OnDismissListener, ValueChangeListener, SubFormListener, CSSConstants, GridActionListener {

  /**
    * Constants for element type and recordsource
  */
  public static final byte LABLE    = 1;
  public static final byte TEXTBOX  = 2;
  public static final byte FORMULA = 8;
  public static final byte SUBFORM = 10;
  public static final byte GRID  = 11;
  public static final byte LOCATION  = 12;
  public static final byte IMAGE = 13;
  public static final byte CONTAINER  = 14;
  public static final byte SHAPE= 16;
  public static final byte GRAPH = 17;

	/**
	 * The two values are distinct ints, so a mode holding one of them can be compared against
	 * either.
	 */
	public static final int CURRENT = 0;
  public static final int SELECTED = 1;
	public static final int loading_dialog_id = 98;
  /**
   * Static, so one value is shared by every ReportScreen instance; the profile-deleted broadcast
   * is checked against it.
   */
  public static int ProfileID = 0;
  public Vector<String> ColumnNamesVector;
  //Currency format for report
  private int[] Currency;
  //Number format for report
  private int[] NumberFormats;
	public static final int REPORT_URL_TYPE = 7;
	private PDF pdf;
	private float formwidth;
	private float formheight;
	private float PerWidth;
	private float PerHeight;
	private String ReportTitle;
	private int orientation;
  //Contains values of runtime fields as shown on form
	ArrayList<String> RuntimeIPValues;
	private int recordType;
	private int TotalImageColumns = 0;
	private int counter = 0;
	public Bundle bundle;
	private TabInfo[] tabInfo;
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
	private Font[] fonts;
	private String pdfPath;
  //Used to show destination of Report
	private int destination = 0;
	private String sampleQuery;
  //String containing where clause for the table data
	private String WhereClause;
  //Array containing all the column names from where report fields are taken
	private String[] columnNames;
	// Cursor for tabledata
  Cursor cursorForTableData;
  public Context contextForForm;
  //Array continaing values of single record of table
	private String[] recordValues;
  //Array contains datatype information of all the columns in table
	private short[] columnDataType;
	ReportInfo rInfo;
  public String[] FormulaColumnNames;
	private int from;
	private int to;
	private int totalTableRows;
	private boolean interruptReport = false;
  //Property holding sample format of double and values
	DecimalFormat dFormat;
  //Indicates current date
	private TimeStamp CurrentDate;
	private boolean firstTimeShow = true;
	private int recordSource = 0;
	private int recordID = 0;
	private int CurrentRecordIndex = 0;
  //Indicates color setting for the form
	private int FormColor = Color.WHITE;
  public ProgressDialog myProgressDialog;
  public int shortestGridIndex = -1;
  public int skipGridIndex = 0;
  public String selectedTab = "";
  //Information regarding print and app mode
	private int PrintAppMode, PrintOrSaveMode;
  //Form ID
	private int FormID;
	Thread theadForCapturePage = null;
  private String ReportMode;
  private String profileName;
  protected boolean isLast;
  protected boolean isSubReportNextRecordMove;
  protected boolean proceed;

  /**
     * create intent filter to receive broadcasts of sync
  */
  private IntentFilter mIntentFilter = new IntentFilter("com.DB.android.wifi.CellicaDatabase.SYNC_START");

  /**
  * This runtime register broadcast receiver for all the broadcasts related to sync
  */
  private BroadcastReceiver mIntentReceiver = new BroadcastReceiver(){
    // Each broadcast is routed only by its short "Action" extra, and unknown values fall through
    // to default.
    @Override
    public void onReceive(Context context, Intent intent){
      try{
        // A missing "Action" extra gives -999, which matches no case, so the broadcast is ignored.
        short broadCastType = intent.getShortExtra("Action", (short) -999);
        switch(broadCastType){
          // received when SD card sync is attempted
          case 255:
              showMessage("Application is trying to sync data on SD Card. Please make sure that SD Card is mounted.");
              break;
          // received when profile is deleted from desktop
          case 2:
            int profID = intent.getIntExtra("ProfileID", -999);
            // A missing ProfileID extra gives -999, so the exit message is shown only when this
            // static field also holds -999 or matches the sent ID.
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
            // Only modes 1 and 2 act; any other value, including the -127 default, leaves the flag
            // and the screen alone.
            byte action = intent.getByteExtra("Mode", (byte) -127);
            if(action == 1){
              // The app-start flag is set before the exit message in both password cases.
              SyncSettings.getInstance().setIsAppStartFlag(true);
              showExitMessage("Application is secured with password. Please reopen it to continue");
            }else if(action == 2) {
              SyncSettings.getInstance().setIsAppStartFlag(true);
              showExitMessage("Application password is changed. Please reopen it to continue");
            }
            break;
          // received when setting password of any report changes
          case 53:
            int repID = intent.getIntExtra("ReportID",-999);
            // This reads rInfo; if it is null the exception lands in the catch below and the
            // broadcast is dropped without a message.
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
                // The "ReportID" extra here is compared with FormID, whereas the password case
                // compares the same extra name with rInfo.ReportID.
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

}
