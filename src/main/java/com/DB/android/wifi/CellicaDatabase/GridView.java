/*
 * Shows database records as a paged grid of cell views and also builds PDF tables of the same data
 * for reports. A profile grid loads its first page in the constructor. A form grid waits until a
 * caller sets formQuery and asks for a load, for example through map or setFocus. Moves and
 * setting changes follow one path: adjust startRID and startCID, recount visibleColumns, let
 * getDataInCursor fetch a page into cursorForTableData, then let mapCursorDataOnGrid copy it into
 * Cells and re-add the visible cells as children. Flings and cell events go through
 * GridSwipListener, which pages, moves focus and reports "[record/total]" to the
 * GridActionListener, while the shared lock flag makes onFling ignore flings until a swipe has
 * been handled.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.DB.android.wifi.CellicaLibrary.CSSConstants;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.CircleButton;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.GridSetting;
import com.DB.android.wifi.CellicaLibrary.GridSort;
import com.DB.android.wifi.CellicaLibrary.StoreGridSort;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.CellicaLibrary.TimeStamp;
import com.pdfjet.Cell;
import com.pdfjet.Font;
import com.pdfjet.Table;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

@SuppressLint("Override")
public class GridView extends AbsoluteLayout implements CSSConstants, GestureDetector.OnGestureListener {
    /**
     * Minimum horizontal travel in pixels between the down and up events of a fling for onFling to
     * treat it as a left or right swipe; the horizontal speed must also exceed the vertical speed.
     * Anything else becomes an up or down swipe.
     */
    private static final int MAJOR_MOVE = 60;
	private int H;
	private int W;
	private int X;
	private int Y;
    /**
     * Row count of the loaded page, or -1 when the cursor holds more rows than fit below the
     * header (count above maxRows - 1). swip tests it for a negative value before handing focus on
     * through requestChildFocus.
     */
    private int availableRow;
    /**
     * Current page of records. Columns 0 to 3 are wdbvpSource, wdbvpRecID, recordStatus and
     * recordInfo, as getSampleQuery selects them. Column 4 onward are the shown data columns,
     * starting at columnNames[startCID]. Grid row r shows cursor row r - 1 because grid row 0 is
     * the header.
     */
    Cursor  cursorForTableData;
    /**
     * Cell that the record lookups, showDetails and the highlight methods act on;
     * convertCellToNormal and cleanUP set it back to null.
     */
    GridCell focusedCell;
    /**
     * Condition text appended to getSampleQuery's output for form grids. getSampleQuery ends the
     * query with " where " only when this is non-empty, and getDataInCursor turns null into an
     * empty string before using it.
     */
    String formQuery;
    private GridActionListener gridActionListener;
    /**
     * Highest grid row that addGridCellsOnScreen re-added as a child. A down swipe moves focus to
     * this row.
     */
    private int lastI;
    /**
     * Page start recorded by the report paging methods before they load. It is needed because
     * moveDownReport advances startRID after loading, and isLastPage and isLastPages test against
     * this value.
     */
    int  oldStartRID;
    Paint paint;
    int rowWidth;
	/**
	 * Offset added to the page start in the isLastPage and isLastPages tests;
	 * getDataInCursorForPDF sets it back to 0.
	 */
	public  int tempSRI;
	int visibleRows;
    /**
     * Read from SyncSettings in the first constructor. While false, totNoOfRecords is capped at 7,
     * so paging never reaches past the seventh record.
     */
    boolean isAppReg = false;
    /**
     * Raised by onFling before a swipe is dispatched and by the width seek bar while it reloads;
     * the swipe handlers and the resize dialog listeners clear it. onFling returns at once while
     * it is set.
     */
    public  boolean lock = false;
    /**
     * Source value and record id of the row picked by the enter action, taken from cursor columns
     * 0 and 1. EditDialog receives them in showDetails. Refresh and the delete refreshes set both
     * back to -1.
     */
    int     record_source = -1;
    int     record_index = -1;
    /**
     * Passed unchanged to every DBProfileHandler query and record count.
     */
    int destination = 0;
    /**
     * Number of columns typed -2 (image columns).
     */
    int     TotalImageColumns = 0;
	/**
	 * Number of rows getDataInCursorForPDF requests for one report page. isLastPages adds it to
	 * the page start and compares the sum with toRecord or the record total.
	 */
	public  int tempLimit = 0;
	public boolean subformInEditMode = false;
	/**
	 * Shown through the one-pixel gaps left between cells, so the gaps draw as grid lines.
	 */
	public int backgroundColor = Color.GRAY;
    /**
     * Width in pixels used for the first cell layout and whenever a column width cannot be
     * computed from columnWidths.
     */
    int minColWidth  =  100;
    /**
     * Row height in pixels, 35 dp here and 37 dp in the report constructor. Height divided by it
     * gives the number of rows built.
     */
    int minRowHeight =  CSSUtilities.dpToPx(35);
    /**
     * Background of even data rows; odd rows are white and row 0 is the dark gray header.
     */
    private final int altCellColor = 0xfff5f5f5;
    /**
     * Sort fragment built from the stored sort fields. It starts with " Order By " when the
     * profile has no sort query of its own, or with " , " so it extends that query's order.
     * Subform grids clear it before each load.
     */
    String gridSort = "";
	/**
	 * Parent control id. Combined with Info.ControlID as mControlId.ControlID, it keys the
	 * GridSetting this grid reads and saves.
	 */
	String mControlId = "FORM";
    private Context context;
	boolean isSubformGrid;
	boolean isFormGrid;
    public  com.DB.android.wifi.CellicaLibrary.GridInfo Info;
	String currentProfile;
    Context ctx;
    /**
     * First record of the current page as passed to the page queries. getDataInCursor keeps it
     * between 0 and the start of the last page, and moveUp stops it at 0.
     */
    int     startRID;
    /**
     * Index into columnNames of the first shown data column. Entries 0 to 3 are bookkeeping
     * columns, so the load methods raise any value below 4 back to 4.
     */
    int     startCID;
    /**
     * Grid size in pixels. Column widths are percentages of Width, and Height divided by
     * minRowHeight gives maxRows.
     */
    double  Width;
    double  Height;
    private GestureDetector gestureScanner;
	DecimalFormat dFormat;
    /**
     * Display names of a form grid's columns, one per entry of columnNames from index 4.
     * getSampleQuery uses them as column aliases, so the cursor and the header row show them.
     */
    Vector<String> Header;
    /**
     * Every column name, with four bookkeeping names at 0 to 3. columnType, decimalPlaces,
     * Currency, columnWidths, columnAlignments and columnTextColors are indexed the same way.
     */
    String[]       columnNames;
    private short[] columnType;
    /**
     * Fraction digits per column. -1 means up to 15 digits on screen and 4 in the PDF. For integer
     * columns of a form grid, the values 1 and 2 instead choose the currency and grouped number
     * formats.
     */
    private int[] decimalPlaces;
    /**
     * Number style per column: 0 or -1 plain dFormat, 1 the locale currency format, 2 the locale
     * grouped number format. Profile grids fill it with -1.
     */
    private int[] Currency;
    /**
     * Records the current query returns. Every page load recounts it, and for profile grids it is
     * capped at 7 while the app is not registered.
     */
    int     totNoOfRecords;
    /**
     * Set to columnNames.length by the profile constructor path, map, setFocusTo, setFocusReport
     * and mapReport. The column loops stop at it.
     */
    int     totNoOfColumns;
    short   dateFormat;
    short   timeFormat;
    int fontsize;
    /**
     * Width of each column as a percent of Width. The default is 33, so about three columns fit,
     * and the seek bar allows 10 to 100.
     */
    int[]   columnWidths;
    int[] columnAlignments;
    int[] columnTextColors;
    /**
     * Columns from startCID that fit in Width, counting a last one that is only partly shown. It
     * is recounted after every horizontal move or width change.
     */
    int     visibleColumns;
    /**
     * Number of columns in Cells. Column 0 is a 9-pixel marker strip, so columns 1 to maxCols - 1
     * hold data.
     */
    int     maxCols;
    /**
     * Number of rows in Cells. Row 0 is the header, so a page can hold maxRows - 1 records.
     */
    int     maxRows;
    /**
     * Reused cell views. For j of 1 or more, Cells[i][j] shows column startCID + j - 1 of cursor
     * row i - 1. Page changes hide, refill and re-add these views rather than creating new ones;
     * only ReBuild replaces the array.
     */
    public  GridCell[][]   Cells;
    SwipListener swipListener;
    /** Invisible EditText that takes the focus of a subform grid. */
    EditText txt;
	/**
	 * Names and indices of columns typed 9, 10, 11, 15 or 93. The two vectors are filled together,
	 * so a name's position in one gives its index in the other; getColValue and getColumnData rely
	 * on this.
	 */
	private Vector<String> dateTimeColumn;
	private Vector<Integer> dateTimeIndex;
    /**
     * Last record of a ReportMode 1 range; getDataInCursorForPDF shortens the page so it stops
     * there.
     */
    public int toRecord;
    /**
     * Report paging mode: 0 loads one record per page, 1 pages up to toRecord, and any other value
     * pages the whole result.
     */
    private int ReportMode;
    /**
     * Extras of a find result screen ("query", "isCase", "findWhat", "findFlags", "columnnames"):
     * a profile grid then shows only the records of the query. Null shows every record.
     */
    Bundle findInfo;

    /**
     * Builds the interactive grid. width and height are in pixels, and startCID is a data column
     * counted from 0. Column metadata comes from the profile, or for a form grid from Columns
     * matched by name to the profile's columns. Saved widths, alignments and colors are restored,
     * every cell view is created, and a profile grid loads its first page at once. A failure
     * anywhere is logged with the trace letters reached, and the grid is left partly built.
     */
    public GridView(
    					 Context 	context
    					,String 	profileName
    					,int 		startRID
    					,int 		startCID
    					,double 	width
    					,double 	height
    					,boolean 	bIsFormGrid
    					,Vector<String> Columns
    					,Vector<String> Headers
    					,com.DB.android.wifi.CellicaLibrary.GridInfo Info
    					,int 		dest
    					,String 	formName
    					,boolean 	bIsSubform
    					,String 	controlId
    			   )
	{
		super(context);
		this.context =context;
		// Gains one letter per stage, so the log entry written by the outer catch shows how far
		// construction got.
		String trace = "";
		
    	try
		{
			trace +=   "a";
		    this.isSubformGrid = bIsSubform;
		    this.isFormGrid = bIsFormGrid;
			this.mControlId = controlId;
			this.Info 				= Info;
			this.currentProfile 	= profileName;
			this.destination   = dest;
			this.ctx			   = context;
			this.startRID		   = startRID;
			// Callers count data columns from 0; adding 4 skips the four bookkeeping columns that
			// every page query selects first.
			this.startCID 		   = startCID + 4; //offset
			
			Width				   = width;
			Height				   = height;
			
		    // Fed by onTouchEvent; this detector is what calls onFling.
		    gestureScanner = new GestureDetector(this);
			
			// US symbols and no grouping make dFormat write plain numbers such as 1234.5, never
			// 1,234.5 or 1234,5, whatever the device locale.
			dFormat = new DecimalFormat();
			DecimalFormatSymbols sym = new DecimalFormatSymbols(Locale.US);
			dFormat.setDecimalFormatSymbols(sym);
			dFormat.setMaximumFractionDigits(15);
			dFormat.setMinimumFractionDigits(0);
			dFormat.setGroupingUsed(false);
			if(bIsFormGrid)
			{
			   setPadding(1, 1, 1, 1);
			   Header  = Headers;
			   
			   // Four leading slots hold the profile's bookkeeping columns, so form grid indices
			   // match the cursor layout used everywhere else.
			   columnNames = new String[Columns.size() + 4];//take offset
			   columnType  = new short[columnNames.length];
			   // type and TableNames both come from the profile and are indexed together, so
			   // type[j] is taken as the type of TableNames[j].
			   short type[] = DBProfileHandler.getColumnType(currentProfile, dest);		
			   String TableNames[] = DBProfileHandler.getColumnNames(currentProfile);
			   
			   // Counts image columns over the whole profile, not only the columns this form
			   // shows.
			   for(int i = 0;i<type.length;i++){
				   if(type[i] == -2) // image column
					   TotalImageColumns++;
			   }
			   decimalPlaces = new int[columnNames.length];
			   Currency = new int[columnNames.length];

			   // Number format and currency settings per profile column, indexed like TableNames.
			   int profilenumberFormat[] = SyncSettings.getInstance().getNumberFormat(DBProfileHandler.getProfileID(currentProfile),TableNames.length);
			   int profileCurrency[] = SyncSettings.getInstance().getCurrency(DBProfileHandler.getProfileID(currentProfile),TableNames.length);
			   for(int i=0 ;i<4;i++)
			   {   
					   columnNames[i] = TableNames[i];
					   columnType[i]  = type[i];
			   }
			   
			   // Each form column takes type, decimals and currency from the profile column with
			   // the same name. A column with no match keeps type 0, 0 decimals and currency 0, so
			   // it aligns left and shows its raw text.
			   for(int i=4 ;i<columnNames.length;i++)
			   {   
					   columnNames[i] = Columns.elementAt(i-4).toString();
					   for(int j = 4;j<TableNames.length;j++)
					   {
						   if(columnNames[i].equals(TableNames[j]))
						   {
							   columnType[i] = type[j];
							   decimalPlaces[i] = profilenumberFormat[j];
							   Currency[i] = profileCurrency[j];
							   break;
						   }
					   }
			   }
			   // Loads the stored sort for this grid's sort id.
			   gridSort = getSelectedGridSort();
			}
			else
			{
			     // Profile grid: columnNames from DBProfileHandler already include the four
			     // bookkeeping columns, so no offset is added here.
			     totNoOfRecords = DBProfileHandler.getRecordCountFromCurrentProfile(currentProfile,dest);
			     columnNames    = DBProfileHandler.getColumnNames(currentProfile,dest);			
			     totNoOfColumns = columnNames.length;
				 trace +=   "i";
			     // decimalPlaces come per column from the profile settings, while Currency is -1
			     // everywhere, so numbers in a profile grid always go through dFormat.
			     decimalPlaces = SyncSettings.getInstance().getNumberFormat(DBProfileHandler.getProfileID(currentProfile),columnNames.length);
				 Currency = new int[columnNames.length];
				 Arrays.fill(Currency, -1);
				 columnType  = DBProfileHandler.getColumnType(currentProfile, dest);		
				 
				 for(int i = 0;i<columnType.length;i++){
					 //count no of columns which are of type image.
					 if(columnType[i] == -2)
						 TotalImageColumns++;
				 }
				 gridSort = getSelectedGridSort();
			}
			
			trace +=   "b";
			dateFormat = (short)SyncSettings.getInstance().getDateFormat();
			timeFormat = (short)SyncSettings.getInstance().getTimeFormat();
		    // Saved layout written earlier by getGridInfoString: form grids are keyed by form name
		    // and FormID, profile grids by profile name.
		    Object recdInfo = CSSUtilities.StringToObject(isFormGrid?DBProfileHandler.getFormGridInfoString(formName,Info.FormID) :
			   														    DBProfileHandler.getGridInfoString(currentProfile));
			// Passed to every GridCell; a form grid then overrides it with Info.FontSize.
			fontsize = 18;
			
		    if(recdInfo!=null)
		    {
		    		try{
		    			GridInfo sInfo = (GridInfo)recdInfo;
		    			// Saved arrays are used only when their length equals totNoOfColumns. That
		    			// field is set only in the profile branch above, so for a form grid it is
		    			// still 0 at this point.
		    			if(sInfo.columnWidths.length==totNoOfColumns)
		    			{
		    				columnWidths = sInfo.columnWidths;
					    	columnAlignments = sInfo.Alignments;
					    	columnTextColors = sInfo.ColumnTextColors;
		    			}
		    			else
		    			{
		    				// Defaults: every column 33 percent wide, black text, and the
		    				// alignment its type gets from getColumnAlignment.
		    				columnWidths = new int[columnNames.length];	
		    				columnAlignments = new int[columnNames.length];	
		    				columnTextColors = new int[columnNames.length];
					    	for(int i = 0;i<columnWidths.length;i++)
					    	{
					    		columnWidths[i] = 33;
					    		columnTextColors[i] = Color.BLACK;
					    		columnAlignments[i] = getColumnAlignment(i);
					    	}
		    			}
		    		}
		    		catch(Exception e)
		    		{
		    			// A failed cast or a missing field gives the same defaults, except that
		    			// every column is centred.
		    			columnWidths = new int[columnNames.length];	
		    			columnAlignments = new int[columnNames.length];
		    			columnTextColors= new int[columnNames.length];	
		    			for(int i = 0;i<columnWidths.length;i++)
			    		{
			    			columnWidths[i] = 33;
			    			columnAlignments[i] = Gravity.CENTER;
			    			columnTextColors[i] = Color.BLACK;
			    		}
		    		}
		    }
			else
			{
				// No saved layout at all: same defaults as a mismatched one.
				columnWidths = new int[columnNames.length];	
				columnAlignments = new int[columnNames.length];	
				columnTextColors= new int[columnNames.length];	
				
				for(int i = 0;i<columnWidths.length;i++)
	    		{
	    			columnWidths[i] = 33;
	    			columnTextColors[i] = Color.BLACK;
	    			columnAlignments[i] = getColumnAlignment(i);
	    		}
			}
		   // A form grid then applies its per-control GridSetting over those values. The loop
		   // covers Info.ColumnWidths and writes from index 4. When hasCompactible is false, only
		   // the widths from Info are taken and alignment and color stay as set above.
		   if(isFormGrid)
		   {
			   // Key is the form, whether it is a subform, and mControlId.ControlID;
			   // saveFormGridInfo writes under the same key.
			   GridSetting gridSetting = GridSetting.getGridSetting(Info.FormID, isSubformGrid, mControlId+"."+Info.ControlID);
			   for(int i=0;i<Info.ColumnWidths.size();i++){
				   if(gridSetting.hasCompactible()){
					   try
					   {
						   columnWidths[i+4] = gridSetting.ColumnWidths.get(i);
						   int align = gridSetting.ColumnAlignments.get(i);
						   // Alignment index 3 is what getReverseTextAlignment stores for an
						   // unrecognised gravity, so skipping it keeps the type default from
						   // getColumnAlignment.
						   if(align!=3)
							   columnAlignments[i+4] = getTextAlignment(align);
						   columnTextColors[i+4] = gridSetting.ColumnTextColors.get(i);
					   }
					   catch(Exception e){
						   logHandler.getInstance().appendLogEntry("GRD_COL | Issue with text aligment");
					   }
				   }
				   else
				   {
					   columnWidths[i+4] = Info.ColumnWidths.get(i);
				   }
			   }
		   }	
			
		    trace +=   "c";
			
			// The loop test runs before each subtraction, so a partly shown last column counts.
			// With Width 480 and widths of 33 percent, the remaining width goes 480, 321.6, 163.2,
			// 4.8, then -153.6, giving 4 columns. For a form grid totNoOfColumns is still 0, so
			// the count stays 0 until map or setFocusTo runs.
			visibleColumns=0; //visible columns by default
			for(double vWidth=Width, i=this.startCID;vWidth>0 && i<totNoOfColumns;vWidth-=(columnWidths[(int)i]*(Width/100)),i++)
				visibleColumns++;
				
			trace +=   "d";
			setBackgroundColor(backgroundColor);
			try
			{
		    	// maxCols becomes ceil(Width / 10), then ceil(Width / maxCols + 1), which is at
		    	// most 11: Width 480 gives 48, then 11, then 13 with the two extra. maxRows is the
		    	// number of whole rows that fit in Height plus 1: Height 700 with 105-pixel rows
		    	// gives 6 + 1 = 7, a header and six record rows.
		    	maxCols =(int)Math.ceil(Width/100*10);
		    	maxCols =(int)Math.ceil(Width/maxCols+1);
		    	maxRows =(int)(Height/this.minRowHeight);
		    	maxCols=maxCols+2; //2 extra Columns for row index
		    	maxRows=maxRows+1;
			
		        Cells= new GridCell[maxRows][maxCols];
		        int minColWidth=this.minColWidth;
		        int minRowHeight=this.minRowHeight;
		        int k =0,fixedColumnWidth=0;
		        GridSwipListener listener = new GridSwipListener();
		        swipListener = listener;
		        // A subform grid keeps a 1x1 EditText with input type TYPE_NULL as child 0, so
		        // focus can rest on the grid itself. Cells are then added from child index 1, and
		        // the later removals keep child 0 in place.
		        if(isSubformGrid)
		        {
		        	//invisible editText
		    	    txt = new EditText(context);
		    	    txt.setFocusable(true);
		    	    txt.setFocusableInTouchMode(true);
		    	    txt.setInputType(InputType.TYPE_NULL);
	    			if(getChildCount()>0)
	    				removeViewAt(0);
	    			addView(txt,0, new LayoutParams(1, 1, 2, 2));
		    		k=1;
		        }
		        
		        trace +=   "e";
		        // Row 0 is the header, dark gray with white text, focusable but not in touch mode.
		        // Data rows alternate between white on odd rows and altCellColor on even rows.
		        for(int i=0;i<maxRows;i++)
		        {    
		        	int GL = 0;
		            for(int j=0;j<maxCols;j++)
		            {
		            	GridCell cell;    
		                    if(i==0)
		                    {
		                        cell = new GridCell(ctx,Color.DKGRAY,i,j,listener,Width,Height,fontsize);
		                        cell.setFocusable(true);
		                        cell.setFocusableInTouchMode(false);
		                        cell.setTextColor(Color.WHITE);
		                    }
		                    else if(i%2 == 0)
		                	{                     	
		                        cell = new GridCell(ctx,altCellColor,i,j,listener,Width,Height,fontsize);
		                	}
		                	else
		                	{
		                        cell = new GridCell(ctx,Color.WHITE,i,j,listener,Width,Height,fontsize);
		                	}
		                    
		                    // Column 0 is a 9-pixel strip placed at x = -10. Other columns start
		                    // minColWidth apart and are one pixel narrower and lower than their
		                    // slot, which leaves the gray line. fixedColumnWidth holds the y
		                    // position of the row being built.
		                    if(j==0){
		                    	addView(cell,k,new LayoutParams(9,minRowHeight-1,-10,fixedColumnWidth));
		                    }	
		                    else
		                    {
		                    	addView(cell,k,new LayoutParams(minColWidth-1,minRowHeight-1,GL,fixedColumnWidth));
		                        GL+= this.minColWidth;
		                    }
		                    // Form grids use the font size and typeface from Info; any failure
		                    // here keeps the defaults.
		                    try{if(isFormGrid){cell.setTextSize(Info.FontSize);cell.setTypeface(CellicaDatabase.getTypeFace(Info.FontFaceType));}}catch(Exception e){}                    
		                    Cells[i][j] = cell;
		                    k++;
		            }
		            fixedColumnWidth+=this.minRowHeight;
		        } 
		        trace +=   "f";
			}
			catch (Exception e)
			{
				logHandler.getInstance().appendLogEntry("######"+e.toString());
			}
			trace +=   "g";
			// Unregistered installs page through at most seven records; getDataInCursor repeats
			// this cap on every load.
			isAppReg = SyncSettings.getInstance().isAppRegistered();
			if(!isAppReg && totNoOfRecords>7)
				totNoOfRecords=7;
			
			trace +=   "j";
			//Hilighting date/date time fields
		    dateTimeColumn = new Vector<String>();
		    dateTimeIndex = new Vector<Integer>();
		    try
		    {
				// Types 9, 10, 11, 15 and 93 are the ones getColValue formats as dates and times.
				for(short i=0;i<columnType.length;i++)
				{
					if(columnType[i] == 10 || columnType[i] == 11 || columnType[i] == 15 || columnType[i] == 93 || columnType[i] == 9)
					{
						dateTimeColumn.add(columnNames[i]);
						dateTimeIndex.add(new Integer(i));
					}				
				}
		   }
		   catch (Exception e2)
		   {
			   e2.printStackTrace();
		   }

		    // Only a profile grid can load now. A form grid needs formQuery and totNoOfColumns
		    // from its caller first.
		    if(!bIsFormGrid){
            	getDataInCursor();
			    trace +=   "h";
				mapCursorDataOnGrid();
            }
		    trace +=   "k";
		}
		catch (Exception e1)
		{
			logHandler.getInstance().appendLogEntry("<GV.Construct><"+trace+">:"+e1.toString());
		}
	}    

    /**
     * Constructor used for reports
     */
    public GridView(Context context, String profileName, int startRID,
	    	int startCID, double width, double height, boolean bIsFormGrid,
	    	Vector<String> Columns, Vector<String> Headers,
	    	com.DB.android.wifi.CellicaLibrary.GridInfo Info, int dest, String formName, boolean bIsSubform, boolean showBorder,
	    	int reportOrignailWidht,int toRecord, int reportMode) {

    // This variant builds no cell views, so Cells stays null. Report pages are read through
    // getDataInCursorForPDF and turned into PDF tables by getPdfTable, or read cell by cell
    // through getColumnData.
    super(context);
    this.context =context;
	String trace = "";
	
	try
	{
		trace +=   "a";
	    this.isSubformGrid = bIsSubform;
	    this.isFormGrid = bIsFormGrid;
		this.Info 				= Info;
		this.currentProfile 	= profileName;
		this.destination   = dest;
		this.ctx			   = context;
		this.startRID		   = startRID;
		this.startCID 		   = startCID + 4; //offset
		this.toRecord		   = toRecord;
		this.ReportMode		   = reportMode;
		Width				   = width;
	    // Reports add 30 pixels to the height and use 37 dp rows. Unlike the first constructor, no
	    // extra row is added to maxRows below.
	    Height				   = height+30;
	    
	    minRowHeight = CSSUtilities.dpToPx(37);
		
	    gestureScanner = new GestureDetector(this);
		
		dFormat = new DecimalFormat();
		DecimalFormatSymbols sym = new DecimalFormatSymbols(Locale.US);
		dFormat.setDecimalFormatSymbols(sym);
		dFormat.setMaximumFractionDigits(15);
		dFormat.setMinimumFractionDigits(0);
		dFormat.setGroupingUsed(false);
		if(bIsFormGrid)
		{
			setPadding(1, 1, 1, 1);
		   Header  = Headers;
		   
		   columnNames = new String[Columns.size() + 4];//take offset
		   columnType  = new short[columnNames.length];
		   short type[] = DBProfileHandler.getColumnType(currentProfile, dest);		   
		   String TableNames[] = DBProfileHandler.getColumnNames(currentProfile);
		   for(int i = 0;i<type.length;i++){
			   if(type[i] == -2)
				   TotalImageColumns++;
		   }
		   decimalPlaces = new int[columnNames.length];
		   Currency = new int[columnNames.length];
		   int profilenumberFormat[] = SyncSettings.getInstance().getNumberFormat(DBProfileHandler.getProfileID(currentProfile),TableNames.length);
		   int profileCurrency[] = SyncSettings.getInstance().getCurrency(DBProfileHandler.getProfileID(currentProfile),TableNames.length);
		   for(int i=0 ;i<4;i++)
		   {   
			   columnNames[i] = TableNames[i];
			   columnType[i] = type[i];
		   }
		   
		   for(int i=4 ;i<columnNames.length;i++)
		   {   
				   columnNames[i] = Columns.elementAt(i-4).toString();
				   for(int j = 4;j<TableNames.length;j++)
				   {
					   if(columnNames[i].equals(TableNames[j]))
					   {
						   columnType[i] = type[j];
						   decimalPlaces[i] = profilenumberFormat[j];
						   Currency[i] = profileCurrency[j];
						   break;
					   }
				   }
		   }
		}
		else
		{
		     totNoOfRecords = DBProfileHandler.getRecordCountFromCurrentProfile(currentProfile,dest);
		     columnNames    = DBProfileHandler.getColumnNames(currentProfile,dest);			 
		     totNoOfColumns = columnNames.length;
			 trace +=   "i";
		 	 decimalPlaces  = SyncSettings.getInstance().getNumberFormat(DBProfileHandler.getProfileID(currentProfile),columnNames.length);
		 	 Currency = new int[columnNames.length];
			 Arrays.fill(Currency, -1);
			 columnType  = DBProfileHandler.getColumnType(currentProfile, dest);	
			 for(int i = 0;i<columnType.length;i++)
			 if(columnType[i] == -2){
				   TotalImageColumns++;
			   }
		}
		
		trace +=   "b";
		
		dateFormat = (short)SyncSettings.getInstance().getDateFormat();
		timeFormat = (short)SyncSettings.getInstance().getTimeFormat();
			
		// Widths come straight from Info.ColumnWidths from index 4; the four bookkeeping slots
		// keep width 0, colour 0 and alignment 0.
		columnWidths = new int[columnNames.length];	
		columnTextColors= new int[columnNames.length];
		columnAlignments = new int[columnNames.length];
    		for(int i = 0;i<Info.ColumnWidths.size();i++)
    		{
    			columnWidths[i+4] = Info.ColumnWidths.elementAt(i);
    			columnTextColors[i+4] = Color.BLACK;
    			columnAlignments[i+4] = getColumnAlignment(i+4);
    		}
	    trace +=   "c";
		
		visibleColumns=0; //visible columns by default
		for(double vWidth=Width, i=this.startCID;vWidth>0 && i<totNoOfColumns;vWidth-=(columnWidths[(int)i]*(Width/100)),i++)
			visibleColumns++;
		
    	try{
        	maxCols =(int)Math.ceil(Width/100*10);
        	maxCols =(int)Math.ceil(Width/maxCols+1);
        	// maxRows here is just the number of whole rows that fit in Height. Report pages
        	// request at most maxRows - 1 rows through tempLimit.
        	maxRows =(int)(Height/minRowHeight);
        	maxCols=maxCols+2; //2 extra Columns for row index
        	swipListener = new GridSwipListener();
        }
        catch (Exception e)
        {
        	logHandler.getInstance().appendLogEntry("######"+e.toString());
        }
    	
        //Hilighting date/date time fields
	    dateTimeColumn = new Vector<String>();
	    dateTimeIndex = new Vector<Integer>();
	    try
	    {
			for(short i=0;i<columnType.length;i++)
			{
				if(columnType[i] == 10 || columnType[i] == 11 || columnType[i] == 15 || columnType[i] == 93 || columnType[i] == 9)
				{
					dateTimeColumn.add(columnNames[i]);
					dateTimeIndex.add(new Integer(i));
				}				
			}
	   }
	   catch (Exception e2)
	   {
		   e2.printStackTrace();
	   }

	    // A profile report grid loads a page now; a form report grid waits for setFocusReport or
	    // mapReport.
	    if(!bIsFormGrid)
		    getDataInCursor();
		    
	    trace +=   "k";
	}
	catch (Exception e1)
	{
		logHandler.getInstance().appendLogEntry("<GV.Construct><"+trace+">:"+e1.toString());
	}
}

    /**
     * Used to release resources
     */
	public void cleanUP() {
		// Closes the cursor and drops the references the grid holds. After this, the methods that
		// touch Cells or the cursor end in their catch blocks and return their failure value.
		if(cursorForTableData != null && !cursorForTableData.isClosed())
			cursorForTableData.close();
		cursorForTableData = null;
		focusedCell = null;
		Cells = null;
		context = null;
		ctx = null;
		gestureScanner = null;
		gridActionListener = null;
	} 
	
	/**
	 * Acquires internal Lock
	 */
	public void AcquireLock(){
		lock = true;
	}
	
	/**
	 * Release Internal Lock
	 */
	public void ReleaseLock(){
		lock = false;
	}
	
    /**
     * Public setter for Grid Listener
     * @param gridActionListener
     */
    public void setActionListener(GridActionListener gridActionListener) {
	this.gridActionListener = gridActionListener;
    }

    /**
     * Returns current Profile Name associated with grid
     */
    public String getProfileName() {
    	return currentProfile;
    }

    /**
     * Get grid X coordinates
     * @return
     */
    @Override
    public float getX()
	{
		// Returns the X stored by setFirstCordinates, not the view's layout position, which this
		// override replaces; getY does the same with Y.
		return X;
	}
	
    /**
     * Get grid Y coordinates
     * @return
     */
    @Override
    @SuppressLint("Override")
    public float getY()
	{
		return Y;
	}	
    
	/**
     * Get grid Width
     * @return
     */
    public int getW()
	{
		return W;
	}
    
    /**
     * Get Grid Height
     * @return
     */
	public int getH()
	{
		return H;
	}

	public void Reset(){		
    	// INVISIBLE hides the grid but keeps its space in the parent layout.
    	if(Info.isVisible)
    		setVisibility(VISIBLE);
    	else
    		setVisibility(INVISIBLE);
    }
    
    /**
     *  Get the GridInfo After Modification Done
     */
    public String getGridInfoString()
    {
    	// Serializes the current widths, alignments and colors in the form the first constructor
    	// reads back for a profile grid; returns null when serializing fails.
    	try{
    		GridInfo info = new GridInfo(columnWidths,columnAlignments,columnTextColors);
    		return 	CSSUtilities.ObjectToString(info);
    	}
    	catch (Exception e)
    	{
    		logHandler.getInstance().appendLogEntry("<GV.GGIS>"+e.toString());
    	}
    	return null;
    }
    
    /**
	 * Use to Map table record on grid 
	 */
    public void Refresh() {    	
		// Forgets the picked record, then reloads and redraws the page at the current startRID and
		// startCID. Failures are swallowed, leaving the old page on screen.
		try {
			record_index  = -1;
			record_source = -1;
			getDataInCursor();
			mapCursorDataOnGrid();
		} catch (Exception e) {
		}
    }
    
    /**
	 * Use to Map table record on subform grid 
	 */
    public void RefreshSubform() {    	
		try {
			record_index  = -1;
			record_source = -1;
			getDataInCursor();  
			// Focus is parked on the subform's EditText before the cell children are removed and
			// re-added, so it does not stay on a removed cell.
			focusToText();
			mapCursorDataOnGrid();
		} catch (Exception e) {
		}
    }
        
    /**
	 * Use to Map table record on subform grid 
	 */
    public void RefreshAfterDeleteRecord() {
		// Posted to the view's queue, so the reload runs on the UI thread after the event that
		// deleted the record has finished.
		post(new Runnable() {
			
			@Override
			public void run() {
				try {
					record_index  = -1;
					record_source = -1;
					getDataInCursor(); 
					focusToText();
					mapCursorDataOnGrid();
				} catch (Exception e) {
				} 
			}
		}); 
    }
    
    /**
	 * Use to Map table record on subform grid 
	 */
    public void RefreshAfterDeleteRecordFromForm() {
		post(new Runnable() {
			
			@Override
			public void run() {
				try {
					record_index  = -1;
					record_source = -1; 
					// convertCellToNormal runs first, removing the highlight and clearing
					// focusedCell before the cells are refilled.
					convertCellToNormal();
					getDataInCursor();  
					mapCursorDataOnGrid();
				} catch (Exception e) {
				}
			}
		}); 
    }
    
    /**
     * Invoked by grid manager
     * to resize grid as per screen requirement
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public void setCordinates(int x,int y,int w,int h) {        
	    // Only the new size is used: ReBuild recreates the cells for w and h and reloads the page.
	    ReBuild(w, h);
    }
    
    /**
     * Shows the image stored in the focused cell
     * @param currentCell
     */
    public void showImage(GridCell currentCell)
    {
    	try
    	{
    		// Grid row r holds cursor row r - 1.
    		cursorForTableData.moveToPosition(currentCell.rowIndex  - 1);
        	// The header text is matched to columnNames ignoring case. colIndex stays -1 when no
        	// name matches, and then nothing is shown.
        	String focusedColumnName = Cells[0][currentCell.colIndex].getText().toString();
    		int colIndex  =-1;
        	for(int i=0;i<columnNames.length;i++){
        		if(columnNames[i].equalsIgnoreCase(focusedColumnName))
        		{
        			colIndex = i;
        			break;		
        		} 
        	}
        	if(colIndex>=0)
        	{
        		byte[] b = cursorForTableData.getBlob(colIndex);
        		if(b!=null){
        		
		        	// The blob is written to newImage.bmp in external storage, replacing any
		        	// earlier file, and then decoded from memory for the dialog.
		        	File sdCard = Environment.getExternalStorageDirectory();
		        	
		        	File checkfile = new File(sdCard, "newImage.bmp");    	
		    		FileOutputStream fos = new FileOutputStream(checkfile);
		    		try {
		        	fos.write(b);
		        	fos.flush();
		    		} finally {
		        	fos.close();
		    		}
	
		    	    Bitmap bMap = BitmapFactory.decodeStream(new ByteArrayInputStream(b));
				    ImageView i  = new ImageView(currentCell.getContext());
				    i.setImageBitmap(bMap);
				    AlertDialog.Builder 	Dialog = new AlertDialog.Builder(getContext());
				    Dialog.setTitle(CellicaDatabase.app_name).setIcon(R.drawable.wdbvpo).setView(i).create().show();
		        }	
			 }
    	}
    	catch (Exception e) {
		}
    }
    
    public void setFirstCordinates(int x,int y,int w,int h){
    	// Only stores the bounds that getX, getY, getW and getH return; the view is not moved or
    	// resized.
    	X = x;
    	Y = y;
    	H = h;
    	W = w;
    }

	public void setFocusTo() {
		try
		{
			// Goes back to the first page. tNoOfRows is 1 when records exist and totNoOfRecords
			// otherwise, so only with records does startRID change, to 1, and trigger a reload.
			// With no records startRID stays 0 and the current cells are kept.
			startRID = 0;
    		totNoOfColumns = columnNames.length;
    		int tNoOfRows = 0;
    		if(1>totNoOfRecords){
				tNoOfRows = totNoOfRecords;
    		}else{
				tNoOfRows = 1;
    		}
			if(startRID!=tNoOfRows)
			{
				startRID=tNoOfRows;
				startCID = 4;
				int i = startCID;
				visibleColumns=0; //visible columns by default
				double vWidth;
		    	for(vWidth=Width;vWidth>0 && i<totNoOfColumns;vWidth-=(columnWidths[i]*(Width/100)),i++)
		    		visibleColumns++;
		    	// When the columns use up Width exactly, one more column is counted; the while
		    	// loop then keeps startCID + visibleColumns within totNoOfColumns.
		    	if(vWidth==0) visibleColumns++;
		    	while((startCID + visibleColumns) > (totNoOfColumns))
		    	{
		    		visibleColumns--;
		    	}
		    	getDataInCursor();
		    	mapCursorDataOnGrid();
			}
			Cells[1][1].requestFocus();
			
			if(gridActionListener != null){
                    	// Reports the focused position to the listener as "[record/total]", with
                    	// action code 1.
                    	gridActionListener.gridAction(1, null, "["+(startRID + Cells[1][1].rowIndex)+"/"+totNoOfRecords+"]",null);
			}
		}
		catch(Exception ex){
			logHandler.getInstance().appendLogEntry("<GV.SF>"+ex.toString());
		} 
	}

	public void setFocus(int recordIndex,int recCount) {
		try
		{
			// The page start is recordIndex rounded down to a multiple of maxRows - 2, and row is
			// the offset within that page. With maxRows 7 and recordIndex 12, start is 10 and row
			// is 2, so Cells[3][1] gets focus.
			int start = (recordIndex/(maxRows-2)) * (maxRows-2);
			int row = recordIndex % (maxRows-2);
			if(start < 0){
				start = 0;
            }	
			if(start > totNoOfRecords){
				start = totNoOfRecords;
            }
			
			// The page is reloaded only when its start changes; otherwise focus moves within the
			// cells already shown.
			if(startRID!=start)
			{
				startRID = start;
				// The second argument becomes the first shown column index, so a caller passes 4
				// for the first data column.
				startCID = recCount;
				int i = startCID;
	    		visibleColumns=0; //visible columns by default
	    		double vWidth;
	    		for(vWidth=Width;vWidth>0 && i<totNoOfColumns;vWidth-=(columnWidths[i]*(Width/100)),i++)
	    			visibleColumns++;
	        	if(vWidth==0) visibleColumns++;
	        	while((startCID + visibleColumns) > (totNoOfColumns))
	        	{
	        		visibleColumns--;
	        	}
	    		getDataInCursor();
		        mapCursorDataOnGrid();
			}
			Cells[row+1][1].requestFocus();
			if(gridActionListener != null){
            	gridActionListener.gridAction(1, null, "["+(startRID + Cells[row+1][1].rowIndex)+"/"+totNoOfRecords+"]",null);
			}
		} 
		catch(Exception ex){
			logHandler.getInstance().appendLogEntry("<GV.SF>"+ex.toString());			
		} 
	}

    public int getRecordSoruce() {
    	try {
    		// Header row 0 means grid row r is cursor position r - 1; column 0 is wdbvpSource. Any
    		// failure, including no focused cell or no cursor, gives -1.
    		cursorForTableData.moveToFirst();
    		cursorForTableData.move(focusedCell.rowIndex - 1);
    		return cursorForTableData.getInt(0);
    	} catch (Exception e) {
    		return -1;
    	}
    }

    public int getRecordIndex() {
    	try {
    		// Same lookup as above, reading column 1, wdbvpRecID.
    		cursorForTableData.moveToFirst();
    		cursorForTableData.move(focusedCell.rowIndex - 1);
    		return cursorForTableData.getInt(1);
    	} catch (Exception e) {
    		return -1;
    	}
    }

    public int getRecordSoruce(GridCell cell) {
    	try {
    		// Same lookups for a given cell instead of focusedCell.
    		cursorForTableData.moveToFirst();
    		cursorForTableData.move(cell.rowIndex - 1);
    		return cursorForTableData.getInt(0);
    	} catch (Exception e) {
    		return -1;
    	}
    }

    public int getRecordIndex(GridCell cell) {
    	try {
    		cursorForTableData.moveToFirst();
    		cursorForTableData.move(cell.rowIndex - 1);
    		return cursorForTableData.getInt(1);
    	} catch (Exception e) {
    		return -1;
    	}
    }

	public int getColumnAlignment(int col)
    {
		short type;
		// An index outside columnType, for example while columnType is still null, gets centred
		// text.
		try {
			type = columnType[col];
		} catch (Exception e) {
			return Gravity.CENTER;
		}
		// Types -6, 2 to 8 align right; 10, 11, 15 and 93 are centred. Everything else aligns
		// left, including type 9, which getPdfColumnAlignment centres.
		switch(type)
    	{
        case -6:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        	return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        case 10:
        case 11:
        case 15:
        case 93:
        	return Gravity.CENTER;
        default:
        	return Gravity.LEFT | Gravity.CENTER_VERTICAL;
    	}
    }

    /**
     * Rebuild Grid based on screen size
     * @param width
     * @param height
     */
    public void ReBuild(int width,int height)
    {
		// Rebuilds every cell for a new size. maxRows and maxCols are recomputed as in the first
		// constructor, all children are removed and a new Cells array is created before the page
		// is reloaded.
		Width       = width;
		Height      = height;
		
		// Removing every child also drops the subform's EditText; it is created again below.
		removeAllViews();
		Cells = null;
    	try
		{
	    	maxCols =(int)Math.ceil(Width/100*10);
	        maxCols =(int)Math.ceil(Width/maxCols+1);
	        maxRows =(int)(Height/minRowHeight);
	        maxCols=maxCols+2; //2 extra Columns for row index
	        maxRows=maxRows+1;
		
		    Cells= new GridCell[maxRows][maxCols];
		    int minColWidth=this.minColWidth;
		    int minRowHeight=this.minRowHeight;
            int k =0,GT = 0;
            GridSwipListener listener = new GridSwipListener();
        
            // Same layout as the constructor: optional EditText at child 0, header row, striped
            // data rows, 9-pixel marker column and one-pixel gaps. GT holds the y of the row being
            // built.
            if(isSubformGrid)
	        {
	        	//invisible editText
	    	    txt = new EditText(context);
	    	    txt.setFocusable(true);
	    	    txt.setFocusableInTouchMode(true);
	    	    txt.setInputType(InputType.TYPE_NULL);
	    		if(getChildCount()>0)
    				removeViewAt(0);
    			addView(txt,0, new LayoutParams(1, 1, 2, 2));
	    		k=1;
	        }
            
			for(int i=0;i<maxRows;i++)
			{   
				int GL = 0;
				for(int j=0;j<maxCols;j++)
				{
					GridCell cell;    
                    if(i==0)
                    {
                        cell = new GridCell(ctx,Color.DKGRAY,i,j,listener,Width,Height,fontsize);
                        cell.setFocusable(true);
                        cell.setFocusableInTouchMode(false);
                        cell.setTextColor(Color.WHITE);
                    }
                    else if(i%2 == 0)
                	{                     	
                        cell = new GridCell(ctx,altCellColor,i,j,listener,Width,Height,fontsize);
                	}
                	else
                	{
                        cell = new GridCell(ctx,Color.WHITE,i,j,listener,Width,Height,fontsize);
                	}
                    
                    if(j==0){
                    	addView(cell,k,new LayoutParams(9,minRowHeight-1,-10,GT));
                    }	
                    else
                    {
                    	addView(cell,k,new LayoutParams(minColWidth-1,minRowHeight-1,GL,GT));
                        GL+= this.minColWidth;
                    }
                   
                    try{if(isFormGrid){cell.setTextSize(Info.FontSize);cell.setTypeface(CellicaDatabase.getTypeFace(Info.FontFaceType));}}catch(Exception e){}
                    Cells[i][j] = cell;
                    k++;
	            }
	            GT+=this.minRowHeight;
	        } 
		}
		catch (Exception e)
		{
				logHandler.getInstance().appendLogEntry("######"+e.toString());
		}
		
		// This recount has no exact-fit or end trimming step, unlike map and the move methods.
		visibleColumns=0;
		int i = startCID;
		for(double vWidth = Width;vWidth>0 && i<totNoOfColumns;vWidth-=(columnWidths[i]*(Width/100)),i++)
			visibleColumns++;
		getDataInCursor();
		mapCursorDataOnGrid();		
    }
	
    public void showMessage(String message)
    {
		AlertDialog.Builder msg = new AlertDialog.Builder(getContext());
		msg.setMessage(message).setTitle("Cellica Database").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
    }
    
    private void resizeColumnWidth(final GridCell cel)
    {	
		// While a background sync is flagged and its service is running, resizing is refused. A
		// flag left set with no running service is cleared and the dialog opens.
		if(SyncSettings.getInstance().getSyncingInProgressFlag()){
	    	if(CSSUtilities.getIsServiceRunning("com.DB.android.wifi.CellicaSynchronization.syncingHandler")){
	    		showMessage("Background syncing is in progress. Please try after some time.");
	    		return;  
	    	}
	    	else	    	
	    		SyncSettings.getInstance().setSyncingInProgressFlag(false);
		}
		final GridCell cell = cel;
		LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View v = li.inflate(R.layout.resize, null);
    	ScrollView sv = new ScrollView(getContext());
    	sv.addView(v);
    	AlertDialog.Builder b = new AlertDialog.Builder(getContext());
    	b.setView(sv);
    	b.setTitle(Cells[0][cell.colIndex].getText());
    	// Width, color and alignment are applied as soon as the controls change, so OK only saves
    	// them; lock is cleared whatever happens.
    	b.setPositiveButton("OK", new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try
				{
					cell.requestFocus();
					saveFormGridInfo();
                }    
                catch (Exception e)
                {
                }
                finally
                {
    	        	lock = false;
                }
				dialog.dismiss();
			}
		});
    	
    	b.setNeutralButton("Reset", new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try
				{
					// For a form grid the header shows a display name, so it is mapped through its
					// position in Info.Headers to the column name in Info.Columns before
					// columnNames is searched.
					String title =  Cells[0][cell.colIndex].getText().toString();	
					if(isFormGrid)
						title = Info.Columns.elementAt(Info.Headers.indexOf(title));
					// Reset restores only this column to 33 percent, black text and its type's
					// alignment, then reloads, refocuses and saves.
					for(int i = 4;i<totNoOfColumns;i++){
						if(columnNames[i].equals(title)){
							columnTextColors[i] = Color.BLACK;
							columnAlignments[i] = getColumnAlignment(i);
							columnWidths[i]=33;
							break;
						}
					}
				
					getDataInCursor();
					mapCursorDataOnGrid();
					cell.requestFocus();
	                saveFormGridInfo();
                }    
                catch (Exception e)
                {
                }
                finally
                {
    	        	lock = false;
                }					
				dialog.dismiss();
			}
		});
    	
    	b.setNegativeButton("Reset All", new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try
				{
                    // Reset All applies the same defaults to every data column from index 4.
                    for(int i = 4;i<totNoOfColumns;i++){
                        columnTextColors[i] = Color.BLACK;
                        columnAlignments[i] = getColumnAlignment(i);
                        columnWidths[i]=33;
                    }
                
                    getDataInCursor();
                    mapCursorDataOnGrid();
                    cell.requestFocus();
                    saveFormGridInfo();
                }    
                catch (Exception e)
                {
                }
                finally
                {
                    lock = false;
                }                   
				dialog.dismiss();
			}
		});
    	
    	// Cancelling keeps whatever was already applied without saving it, refocuses the cell and
    	// clears lock.
    	b.setOnCancelListener(new DialogInterface.OnCancelListener() {				
			@Override
			public void onCancel(DialogInterface dialog) {	 
				try
				{
                    cell.requestFocus();
                }    
                catch (Exception e)
                {
                }
                finally
                {
    	        	lock = false;
                }
			}
		});
    	final TextView tv = (TextView) v.findViewById(R.id.promptmessage);
    	// Grid column j shows columnNames[startCID + j - 1], so this is the width of the pressed
    	// cell's column.
    	final int preW = columnWidths[startCID + (cell.colIndex-1)];
    	tv.setText("Column Width [" + preW + "%]");
    	final Button colorbutton	= (Button) v.findViewById(R.id.Button01);
    	colorbutton.setBackgroundColor(cell.color);
    	colorbutton.setText("Sample Text");
    	colorbutton.setTextSize(18);
    	colorbutton.setTextColor(cell.TextColor);
    	colorbutton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// A picked color is applied to the sample text and the column at once, and the
				// page is redrawn from the loaded cursor without a reload.
				new ColorPickerDialog(v.getContext(), new OnColorChangedListener() {						
					public void colorChanged(int color) { 
						colorbutton.setTextColor(color);
						
						String title =  Cells[0][cell.colIndex].getText().toString();	
						if(isFormGrid)
							title = Info.Columns.elementAt(Info.Headers.indexOf(title));
						for(int i = 4;i<totNoOfColumns;i++){
							if(columnNames[i].equals(title)){
								columnTextColors[i] = color;
								break;
							}
						}
						mapCursorDataOnGrid();
						cell.requestFocus();
					}
				}, colorbutton.getTextColors().getDefaultColor()).show();
			}
		});
    	SeekBar sb = (SeekBar) v.findViewById(R.id.SeekBar01);
    	final Spinner textAL	= (Spinner) v.findViewById(R.id.Spinner01);
    	ArrayAdapter<CharSequence>  adLang = ArrayAdapter.createFromResource(context,R.array.GridTextAlignment, android.R.layout.simple_spinner_item);
    	adLang.setDropDownViewResource(android.R.layout.simple_list_item_1);
    	textAL.setAdapter(adLang);
    	textAL.setPrompt("Column Text Alignment");
    	// The spinner starts on the cell's current gravity; positions 0, 1 and 2 mean left, centre
    	// and right, the order of R.array.GridTextAlignment.
    	if(cell.getGravity()== (Gravity.LEFT | Gravity.CENTER_VERTICAL)){
    		textAL.setSelection(0);
    	}
    	else if(cell.getGravity() == Gravity.CENTER){
    		textAL.setSelection(1);
    	}
    	else if(cell.getGravity() == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)){
    		textAL.setSelection(2);
    	}
    	textAL.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,int position, long id) {
				String title =  Cells[0][cell.colIndex].getText().toString();	
				if(isFormGrid)
					title = Info.Columns.elementAt(Info.Headers.indexOf(title));
				for(int i = 4;i<totNoOfColumns;i++){
					if(columnNames[i].equals(title)){
						if(position==0)
							columnAlignments[i] = Gravity.LEFT | Gravity.CENTER_VERTICAL;
						else if(position==1)
							columnAlignments[i] = Gravity.CENTER;
						else if(position==2)
							columnAlignments[i] = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
						break;
					}
				}				
				mapCursorDataOnGrid();
				cell.requestFocus();
			}
			@Override
			public void onNothingSelected(AdapterView<?> v) {
			} 
		});
    	
    	// Progress is set before the maximum of 100. Values under 10 are pushed back to 10, so
    	// widths range from 10 to 100 percent.
    	sb.setProgress(preW);
    	sb.setMax(100);
    	sb.setSecondaryProgress(10);
    	sb.setPadding(20, 0, 20, 0);
    	sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {				
			@Override
			public void onStopTrackingTouch(SeekBar v) {
				// On release the width is stored, visibleColumns recounted with the exact-fit step
				// and the page reloaded, with lock held for the whole update.
				lock = true;
                try
                {
                    if(v.getProgress()<10)
                        v.setProgress(10);
                    
					tv.setText("Column Width [" + v.getProgress() + "%]");
				
					String title =  Cells[0][cell.colIndex].getText().toString();	
					if(isFormGrid)
						title = Info.Columns.elementAt(Info.Headers.indexOf(title));
					int width = v.getProgress();
					for(int i = 4;i<totNoOfColumns;i++){
						if(columnNames[i].equals(title)){
							columnWidths[i] = width;
							break;
						}
					}				
					
					int i = startCID;
					visibleColumns=0;
					double vWidth;
					for(vWidth=Width;vWidth>0 && i<totNoOfColumns;vWidth-=(columnWidths[i]*(Width/100)),i++)
						visibleColumns++;
					if(vWidth==0) visibleColumns++;
					getDataInCursor();
					mapCursorDataOnGrid();
					cell.requestFocus();
				}    
				catch (Exception e)
				{
				}
				finally
				{
					lock = false;
				}
			}				
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}				
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				try
                {
					// Keeps the label in step while dragging and enforces the 10 percent floor;
					// the grid changes only on release.
					if(arg1<10)
                    	arg0.setProgress(10);
					 
					tv.setText("Column Width [" + arg0.getProgress() + "%]");
				}
				catch (Exception e) {
				}
			}
		});
    	
    	b.show();
	}
    
    //used to first build the grid on screen and then update the internal data in those cells
    private void addGridCellsOnScreen()
    {
    	// Re-adds as children only the cells mapCursorDataOnGrid made visible, sizing each from
    	// its column's percent of Width. With 33 percent of 480 a cell's slot is ceil(158.4) = 159
    	// pixels and the cell 158. The local startCID advances only over visible cells, so it
    	// follows the columns actually shown.
    	try
    	{
    		// Children start at index 1 when the subform's EditText occupies index 0.
    		int k=0;
    		if(isSubformGrid)
    			k++;
	    	
	        int minRowHeight = this.minRowHeight;
            int  GT = 0;
            lastI = 0;
            for(int i=0;i<maxRows;i++)
            {   
            	int startCID = this.startCID;
            	int  GL = 0;
            	
            	for(int j=0;j<maxCols;j++)
                {	
                	if(Cells[i][j].getVisibility()==VISIBLE)
                	{
	                    if(j==0)
	                    addView(Cells[i][j],k,new LayoutParams(9, minRowHeight-1,-10,GT));                    
	                    else
	                    {
	                        int minColWidth = this.minColWidth;
	                        try
	                        {
	                        	// A missing width falls back to minColWidth.
	                        	minColWidth =(int)(Math.ceil(columnWidths[startCID]*(Width/100)));
	                        }
	                        catch (Exception e) {
							}
	                        // Data cells take their column's gravity and text color; header cells
	                        // keep their own.
	                        if(i > 0)
	                        {
	                        	Cells[i][j].setGravity(columnAlignments[startCID]);
	                        	Cells[i][j].SetTextColor(columnTextColors[startCID]);
	                        }
	                        addView(Cells[i][j],k,new LayoutParams(minColWidth-1,minRowHeight-1,GL,GT));
	                        GL+= minColWidth;
	                        startCID++;
	                    }
	                    k++;
	                    // Ends as the last row that had a visible cell, which the down swipe uses.
	                    lastI = i;
                	}
                }
	            GT+=this.minRowHeight;
            }
    	}
    	catch (Exception e) {
    		logHandler.getInstance().appendLogEntry("<GV.AGCOS>"+e.toString());        		
		}
    }
    
    public void setDecimal(int decimalPlace[],final int CurrencyType[])
    {
    	try
    	{
    		// Form grid: settings indexed by profile column are matched by name and written at
    		// this grid's own indices. Profile grid: the given arrays are stored as they are,
    		// since both share the profile's column order.
    		String TableNames[] = DBProfileHandler.getColumnNames(currentProfile);
	    	if(isFormGrid)
	    	{
	    		for(int i=4;i<columnNames.length;i++)
	    		{
	    			for(int j = 4;j<TableNames.length;j++){
	    				if(columnNames[i].equals(TableNames[j]))
	    				{
	    					Currency[i] = CurrencyType[j];
	    					this.decimalPlaces[i] = decimalPlace[j];
	    					break;
	    				}
	    			}
	    		}
	    	}
	    	else
	    	{
	    		this.Currency = CurrencyType;
	    		this.decimalPlaces = decimalPlace;
	    	}
    	}
    	catch (Exception e) {
    		logHandler.getInstance().appendLogEntry("GV.SD"+e.toString());
		}
    }

    /**
     * Maps the cursor rows on the grid cells and colours
     * each row by its record status.
     */
    private void mapCursorDataOnGrid()
    {
    	int i= 0,k =0,len,count;
    	String[] columnNames;
        try{
        	 if (this.cursorForTableData == null) {
				return;
			}
            // availableRow is the page size, or -1 when the cursor has more rows than fit below
            // the header.
            cursorForTableData.moveToFirst();
            len = cursorForTableData.getColumnCount();
            count = cursorForTableData.getCount();
            availableRow = count;
            if(maxRows < availableRow + 1){
            	availableRow = -1;
            }
            // the first four cursor columns hold the record bookkeeping
            len = len - 4;
            columnNames = cursorForTableData.getColumnNames();
            // Every child except the subform's EditText is removed; addGridCellsOnScreen adds back
            // only the cells made visible below.
            if(!isSubformGrid)
        		removeAllViews();
            else
            {
            	int m = getChildCount();
            	if(m>0)
            		removeViews(1, m-1);
            }
            // Every cell is hidden and loses its record info and tempColor, so nothing from the
            // previous page survives on rows or columns the new page does not fill.
            for(i=0;i<maxRows;i++)
            {    
            	for(k=0;k<maxCols;k++)
            	{
            		Cells[i][k].setVisibility(INVISIBLE);
            		Cells[i][k].tempColor = -1;
            		Cells[i][k].setRecordInfo(-1,-1);
            	}
            }
        }
        catch (Exception e)
        {
            logHandler.getInstance().appendLogEntry("<GV.MCDOG><"+i+"><"+k+">"+e.toString());
            return;
        }
        try{
            int record_source = 0;
            int record_index = 0;
        	int recordInfo = 0;
            if(cursorForTableData!=null)
            { 
                // i is the grid row and also drives the cursor. Row 0 reads the first cursor row
                // for its values without advancing, and each later row advances after it is
                // filled, so grid row i shows cursor row i - 1. The loop stops once the cursor
                // passes its last row.
                for(i=0;i<=count;i++)
                {
                	int l = 4;
                	
                	if(count>0)
                	{
            			// Status and record ids come from cursor columns 2, 0 and 1 of the current
            			// row; on an empty page they stay 0.
            			recordInfo  = Integer.parseInt(cursorForTableData.getString(2));
                		record_source = Integer.parseInt(cursorForTableData.getString(0));
                		record_index = Integer.parseInt(cursorForTableData.getString(1));
                	}
                	 
                	// k is the grid column, 1 to len, where len counts the cursor's data columns;
                	// l is the cursor column, starting at 4 and advanced once per cell. Anything
                	// outside Cells is skipped.
                	for(k=0;k<=len;k++)
                    {
                		if(i >= maxRows || k >= maxCols || k <= 0)
                			continue;
                		// Header cells take the cursor's column names, which are the Header
                		// aliases for a form grid.
                		if(i == 0)
                		{
                			try
                			{
                                Cells[i][k].setVisibility(VISIBLE);
                                Cells[i][k].setText(columnNames[l]);
                                l++;
                                // A profile grid with no rows shows "<Empty>" under each header so
                                // the columns stay visible.
                                if(count==0 && !isSubformGrid){
                                	Cells[1][k].setVisibility(VISIBLE);
                                	Cells[1][0].setVisibility(VISIBLE);
                                	Cells[1][k].setText("<Empty>");
                                }
                			}
                			catch (Exception e) {
							}
                			continue;
                		}
                		try
                		{
                			Cells[i][k].setVisibility(VISIBLE);
                			// temp is the columnNames index of cursor column l, used for type,
                			// decimals and currency.
                			int temp = startCID+(l-4);
                    		switch(columnType[temp])
                            {
                                case 2:
                                case 3:
                                case 6:
                                case 7:
                                case 8:
                                	// An empty numeric value is shown blank instead of formatted.
                                	// A null value throws here, and the catch advances l and moves
                                	// on to the next grid column.
                                	if(cursorForTableData.getString(l).length()<1)
                                		Cells[i][k].setText("");
                                	else if(isFormGrid)
                                	{
                                		// With decimalPlaces 2, the value 1234.5678 shows as
                                		// 1234.57 for Currency 0 or -1. In a US default locale it
                                		// shows as $1,234.57 for Currency 1 and as 1,234.57 for
                                		// Currency 2.
                                		if(Currency[temp] == 0|| Currency[temp] == -1)
                                    	{
                                    		if(decimalPlaces[temp] > -1)
                                    			dFormat.setMaximumFractionDigits(decimalPlaces[temp]);
                                    		else
                                    			dFormat.setMaximumFractionDigits(15);
                                    		Cells[i][k].setText(dFormat.format(cursorForTableData.getDouble(l)));
                                    	}
                                		else if(Currency[temp] == 1)
                                    	{
                                    		NumberFormat curFmt = NumberFormat.getCurrencyInstance();
                                    		if(decimalPlaces[temp] > -1)
                                    			curFmt.setMaximumFractionDigits(decimalPlaces[temp]);
                                        	Cells[i][k].setText(curFmt.format(cursorForTableData.getDouble(l)));
                                    	}
                                    	else if(Currency[temp] == 2)
                                    	{
                                    		NumberFormat curFmt = NumberFormat.getNumberInstance();
                                    		if(decimalPlaces[temp] > -1)
                                    			curFmt.setMaximumFractionDigits(decimalPlaces[temp]);
                                        	Cells[i][k].setText(curFmt.format(cursorForTableData.getDouble(l)));
                                    	}
                                    	else{
                                    		dFormat.setMaximumFractionDigits(15);
                                    		Cells[i][k].setText(dFormat.format(cursorForTableData.getDouble(l)));
                                    	}
                                	}else
                                	{
                                		if(decimalPlaces[temp] > -1)
                                			dFormat.setMaximumFractionDigits(decimalPlaces[temp]);
                                		else
                                			dFormat.setMaximumFractionDigits(15);
                                		Cells[i][k].setText(dFormat.format(cursorForTableData.getDouble(l)));
                                	}
                                    break;
                                    
                                // For integer types in a form grid, decimalPlaces (not Currency)
                                // picks the style: 1 gives the currency format, 2 the grouped
                                // number format, anything else the raw text.
                                case -6:
                                case 4:
                                case 5:
                                	if(isFormGrid){
                                		if(decimalPlaces[temp]==1)
                                    	{
                                    		NumberFormat curFmt = NumberFormat.getCurrencyInstance();
                                        	Cells[i][k].setText(curFmt.format(cursorForTableData.getInt(l)));
                                    	}
                                    	else if(decimalPlaces[temp]==2)
                                    	{
                                    		NumberFormat curFmt = NumberFormat.getNumberInstance();
                                            Cells[i][k].setText(curFmt.format(cursorForTableData.getInt(l)));
                                    	}
                                    	else
                                        	Cells[i][k].setText(cursorForTableData.getString(l));      
                                	}
                                	else	
                                    	Cells[i][k].setText(cursorForTableData.getString(l));
                                    break;
                                    
                                // Type 9 shows a date, 10 a time, and 11, 15 and 93 a date and
                                // time, each in the user's chosen format.
                                case 9:
                                	Cells[i][k].setText(TimeStamp.getDateByPreference(cursorForTableData.getString(l)));
                                	break;
                                case 10:
                                	Cells[i][k].setText(TimeStamp.getTimeByPreference(cursorForTableData.getString(l)));
                                	break;
                                case 11:
                                case 15:
                                case 93:
                                	Cells[i][k].setText(TimeStamp.getDateTimeByPreference(cursorForTableData.getString(l)));
                                	break;
                                default:
                                	// Other types go through getColValue, which returns the text
                                	// unchanged unless the column is in dateTimeColumn.
                                	Cells[i][k].setText(getColValue(columnNames[l],cursorForTableData.getString(l)));
                                    break;
                            }
                		}
                		catch (Exception e) {
                			l++;
                			continue;
						}
                		try
                		{
	            			// Only a cell that filled without error gets the record ids, advances
	            			// l and makes the row's marker cell visible.
	            			Cells[i][k].setRecordInfo(record_source, record_index);
	            			l++;
	            			Cells[i][0].setVisibility(VISIBLE);
                			// Status colors replace the row stripe: -7 yellow, -6 to -1 red, 1 to
                			// 3 cyan; any other value keeps the cell's own color.
                			int colorValue = Cells[i][k].getColor();
            				switch (recordInfo) 
	            			{
								case -7: colorValue = Color.YELLOW;break;
								case -6:
								case -5:
								case -4:
								case -3:
								case -2:
								case -1: colorValue = Color.RED; break;
								case 1:
								case 2:
								case 3: colorValue = Color.CYAN;break;
								default: break;
							}		
            			    // tempColor records the override only when it differs from the cell's
            			    // base color, so a normal row keeps -1 from the reset above.
            			    if(colorValue != Cells[i][k].color){		                    					    		
            			    	Cells[i][k].tempColor = colorValue;
            			    }
	            			Cells[i][k].setBackgroundColor(colorValue);
                		}
                		catch (Exception e) {
						}
                    }
                    if(i>0)
                    cursorForTableData.moveToNext();
            		if(cursorForTableData.isAfterLast()) 
            		   break;
                }
            }
            else
            {
            	for(i=0,k=startCID;i < maxCols && k<visibleColumns;i++,k++)
                {
                	Cells[0][i].setText(this.columnNames[k]);
                	Cells[0][i].setVisibility(VISIBLE);
                }
            }
        }
        catch (Exception e)
        {
            logHandler.getInstance().appendLogEntry("<GV.MCDOG>"+e.toString());
        }
        finally
        {
            try
            {
                // Runs even when filling fails part way, so whatever was made visible is put back
                // on screen.
                addGridCellsOnScreen();
            }
            catch (Exception e)
            {
                logHandler.getInstance().appendLogEntry("<GV.MCDOG><"+i+"><"+k+">"+e.toString());
            }
        }
	}

    /**
     * Helper Method
     * To get Column Row Wise value
     * @param prvVal
     * @return
     */
    public String getColValue(String columnName,String prvVal)
    {
	    // Only names in dateTimeColumn are formatted, by their type; any other name returns the
	    // text unchanged.
	    if(dateTimeColumn!=null)
	    {
	    	if(dateTimeColumn.contains(columnName))
		    {
		    	Integer colIndex = dateTimeIndex.elementAt(dateTimeColumn.indexOf(columnName));
		    	 switch(columnType[colIndex.intValue()])
		         {
		             case 11:
		             case 15:
		             case 93:
		             //Display date and time
				    	    return TimeStamp.getDateTimeByPreference(prvVal);
		             case 9:
					//Display date only
		            	 return TimeStamp.getDateByPreference(prvVal);
		             case 10:
		            	 return TimeStamp.getTimeByPreference(prvVal);
		            default:
		            	return prvVal;
		         }
		    }
	    	return prvVal;
		}
	    return prvVal;
    }
    
    /**
     * Use by Report Mode
     * Content used to display correct data
     * @param row
     * @param col
     * @return
     */
    public String getColumnData(int row,int col)
    {
    	String value = "";
    	 try{
    		 // row is a cursor position counted from 0, not a grid row; col is a cursor column.
    		 cursorForTableData.moveToPosition(row);   	
			 String data =  cursorForTableData.getString(col);
			 // Data columns map to columnNames[startCID + col - 4]. Non-empty date and time values
			 // come back formatted by the user's preference, and the bookkeeping columns come back
			 // raw.
			 if(col>3)
			 {
				 int index = startCID + (col-4);
				 if(dateTimeIndex.contains(Integer.valueOf(index)) && data.length()>0)
				 {
			    	 switch(columnType[index])
			         {
			             case 11:
			             case 15:
			             case 93:
			            	 return TimeStamp.getDateTimeByPreference(data);
			             case 9:
						//Display date only
			            	 return TimeStamp.getDateByPreference(data);
			             case 10:
			            	 return TimeStamp.getTimeByPreference(data);
			            default:
			            	return value;
			         }
				 }
			 }
			 value = data;
			 return value;
 	    }
		catch (Exception e) {
			// Any failure, such as no cursor or a row outside the page, logs and returns an empty
			// string.
			logHandler.getInstance().appendLogEntry("<GV.getColumnData><"+row+"><"+col+"><"+">");
			return "";
		}
    }
    
    /**
	 * Starting map operation start form the same position   
	 */
    public void map()
    {
        // Goes back to the first record and first data column, recounts the columns that fit and
        // reloads. totNoOfColumns is set here, which a form grid needs before its first load.
        startRID = 0;
        startCID = 4;
        totNoOfColumns    = columnNames.length;
        int i = startCID;
        visibleColumns = 0;
        double vWidth;
        for(vWidth=Width;vWidth>0 && i<totNoOfColumns;vWidth-=(columnWidths[i]*(Width/100)),i++)
        	visibleColumns++;
    	if(vWidth==0) visibleColumns++;
		while((startCID + visibleColumns) > (totNoOfColumns))
    	{
    		visibleColumns--;
    	}
    	Refresh();
    }
    
    /**
	 * Used to Move grid  to left side
	 */
    public void moveLeft()
    {
        try
        {
            // Already at the first data column.
            if(startCID<=4) return;
            int i=startCID-1;
            double preV = 0.0;
            // Walks left from the column before the current view, adding widths until they exceed
            // Width. With startCID 8, Width 480 and 33 percent columns, the sums are 158.4, 316.8,
            // 475.2 and then 633.6 at column 4, so the new start is 5. If the sum never exceeds
            // Width, the start becomes 4.
            for(;i>=4;i--){
            	preV += (columnWidths[i]*(Width/100));
            	if(preV>Width) break; 
            }
            startCID=i+1;
            visibleColumns=0;
            for(i=startCID,preV=Width;preV>0 && i<totNoOfColumns;preV-=(columnWidths[i]*(Width/100)),i++)
            	visibleColumns++;
        	if(preV==0) visibleColumns++;
        	while((startCID + visibleColumns) > (totNoOfColumns))
        	{
        		visibleColumns--;
        	}
            getDataInCursor();
	        mapCursorDataOnGrid();
        }
        catch (Exception e){ 
        	logHandler.getInstance().appendLogEntry("<GV.moveLeft>"+e.toString());
        }
    }
    
    /**
     * Move Grid to right side
     */
    public void moveRight()
    {
        try
        {
            // Stops at the last column, or when the current view already reaches past the end.
            if((startCID)>=(totNoOfColumns-1)) return;
            if((startCID + (visibleColumns-1)) > (totNoOfColumns))
            {
                return;
            }
            
        	// The last, possibly partial, column becomes the first of the new view: startCID 4
        	// with 4 visible columns gives 7.
        	startCID=startCID+(visibleColumns-1);
        	int i = startCID;
        	visibleColumns=0;
        	double preV;
        	for(preV = Width;preV>0 && i<totNoOfColumns;preV-=(columnWidths[i]*(Width/100)),i++)
        		visibleColumns++;
        	if(preV==0) visibleColumns++;
        	while((startCID + visibleColumns) > (totNoOfColumns))
        	{
        		visibleColumns--;
        	}
        	getDataInCursor();
	        mapCursorDataOnGrid();        	
        }
        catch (Exception e){
        	try{
        		logHandler.getInstance().appendLogEntry("<GV.moveRight>"+e.toString());
        	}catch (Exception e2) {
        		logHandler.getInstance().appendLogEntry("<GV.moveRight>"+e2.toString());
			}
         }
    }    

    /**
     *  View Previous page   
     */
    public void moveUp()
    {
        try
        {
        	// Paging steps by maxRows - 2, while each load asks for maxRows - 1 rows from
        	// startRID. startRID never goes below 0.
        	startRID-=(maxRows-2);
            if(startRID<0) startRID = 0;
        	getDataInCursor();
            // The highlight is removed before the cells are refilled with the new page.
            convertCellToNormal();
	        mapCursorDataOnGrid();
        }
        catch (Exception e){
        	logHandler.getInstance().appendLogEntry("<GV.moveUp>"+e.toString());        	
        }
    }
    
    /**
     *  View next page   
     */
    public void moveDown()
    {
        try
        {
        	// There is no upper bound here; getDataInCursor pulls startRID back to the start of
        	// the last page.
        	startRID+=(maxRows-2);            
            getDataInCursor();
            convertCellToNormal();
	        mapCursorDataOnGrid();
        }
        catch (Exception e){
        	logHandler.getInstance().appendLogEntry("<GV.moveDown>"+e.toString());
        }
    }
    
    public String getStatusMessage(int currentFocusIndex)
    {
    	// Reads cursor column 3, recordInfo, of the given cursor row counted from 0.
    	return getColumnData(currentFocusIndex, 3);
    }

    /*
     * Kept public - used for preparing SQL for PDF  
     */
    public String getSampleQuery(){
	try{
		if(isFormGrid){
			// Form grid query: the four bookkeeping columns, then each shown column aliased by its
			// header, with image columns replaced by the literal "<Image>".
			int i = startCID ;
			int k =0;
			String tempQ = "select wdbvpSource,wdbvpRecID,recordStatus,recordInfo ,";
			for(; (i < columnNames.length)&& k < visibleColumns; i++,k++)
	    		{
	    			if(columnType[i]==-2 ){
	    				tempQ +="'<Image>'". concat(" as ") +"["+Header.elementAt(i-4).toString()+"],";
	    			}
	    			else{
	   	    			tempQ +="["+columnNames[i]+"] as ["+Header.elementAt(i-4).toString()+"],";
	   	    		}
	    		}
			// Drops the trailing comma. With no visible columns, only the four bookkeeping columns
			// are selected.
			String query = tempQ.substring(0,tempQ.length()-1)+"from ["+currentProfile+"]";
			// Ends with " where " so that getDataInCursor can append formQuery right after it.
			if(formQuery!= null && formQuery.length() > 0)
				query += (" where ");
			return query;
		}
		else{
			// Profile grid query. With startCID 4, shown columns Name and Price and profile P it
			// reads: select wdbvpSource,wdbvpRecID,recordStatus,recordInfo ,[Name] ,[Price] from
			// [P].
			int c = startCID ;
			int k = 0;
			String tempQ = "select wdbvpSource,wdbvpRecID,recordStatus,recordInfo ,";
			for(; (c < columnNames.length)&& k < visibleColumns; c++,k++) 
        	{
	    			if(columnType[c]==-2 ){
	    				tempQ +=" '<Image>'". concat(" as ") +"["+ columnNames[c]+"] ,";
	    			}
	    			else{
	    	    			tempQ +="["+ columnNames[c]+"] ,"; 
	    	    	}
        	}
			// For a find result, the find query becomes a subquery in place of the table.
			String	query = tempQ.substring(0,tempQ.length()-1)+"from "+(findInfo == null ? "["+currentProfile+"]" : "("+findInfo.getString("query")+")");
			return query;
		}
	}catch (Exception e) {
		logHandler.getInstance().appendLogEntry("<GV.getSampleQuery>"+">"+e.toString());
	}
	return "";
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	try
        {
            // Every touch goes through the gesture detector, which calls onFling; the event is
            // then marked cancelled and still reported as consumed.
            boolean ret = gestureScanner.onTouchEvent(event);
            System.out.println("#### GridView onTouchEvent = " + ret);
            
            /* not allowing Parent to receive Touch Event */
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        catch (Exception e)
        {
            logHandler.getInstance().appendLogEntry("<GV.onTouchEvent>"+e.toString());
            event.setAction(MotionEvent.ACTION_CANCEL);            
        }
        return true;
       }

    /**
     * Loads the current page of records into the cursor
     */
    public void getDataInCursor()
    {
		try {
	            // Form grid: the count and the page both use getSampleQuery plus formQuery, and
	            // the page also uses gridSort.
	            if(isFormGrid)
	            {
	            	if(isFormGrid)
	                {
	            		 if(formQuery == null)
	            			 formQuery = "";
	            		 // Subform grids load without the stored sort.
	            		 if(isSubformGrid)
	            			 gridSort = "";
	            		 String tempQ = getSampleQuery();
	            		 // The record count is refreshed on every load, so a page change also
	            		 // picks up added or removed records.
	            		 totNoOfRecords =DBProfileHandler.getRecordCountForFind( tempQ +formQuery,currentProfile,false,destination);
	            		 if(startRID < 0){
	                     	startRID = 0;
	                     }
	                     // A start past the end moves to the start of the last page. With 23
	                     // records and maxRows 7, (22 / 5) * 5 gives 20; with no records, (-1 / 5)
	                     // * 5 gives 0.
	                     if(startRID > totNoOfRecords - 1){
	                     	startRID = ((totNoOfRecords - 1)/(maxRows-2))*(maxRows-2);                     	
	                     }
	                     
	            		// startCID is raised to 4 if lower, then capped at the last column.
	            		if(startCID<4)
	                        startCID = 4;
	            		if(startCID > totNoOfColumns-1)
	                        startCID = totNoOfColumns - 1;
	                     
	            		// Asks for maxRows - 1 rows starting at startRID, one per data row of the
	            		// grid.
	            		Cursor cursor = DBProfileHandler.getCurrentProfileDataByRowsForForm(currentProfile,tempQ + formQuery, startRID, maxRows-1,destination,gridSort);
			            if(cursor == null)
			            {
			                logHandler.getInstance().appendLogEntry("<GV.GDIC> NULL CURSOR");
			                return;
			            }
			    
			            cursor.moveToFirst();
			            // The old cursor is closed only once a new one exists, so a failed query
			            // leaves the previous page loaded.
			            if(cursorForTableData != null){
				            if(!cursorForTableData.isClosed()) cursorForTableData.close();	  
				            cursorForTableData = null;
			            }
			            cursorForTableData  = cursor;
	                }
	            }
	            else{
	            	 // A profile grid counts either the whole profile or the rows of the find
	            	 // query, case sensitive as the find was.
	            	 if(findInfo == null)
	            		 totNoOfRecords = DBProfileHandler.getRecordCountFromCurrentProfile(currentProfile,destination);
	            	 else
	            		 totNoOfRecords = DBProfileHandler.getRecordCountForFind(findInfo.getString("query"),currentProfile,findInfo.getBoolean("isCase"),destination);
	            	 // The unregistered cap is applied before startRID is clamped, so paging also
	            	 // stops at the seventh record.
	            	 if(!isAppReg){
	            		 if(totNoOfRecords>7)
	            			 totNoOfRecords=7;
	            	 }
	            	 if(startRID < 0){
	                 	startRID = 0;
	                 }
	                 if(startRID > totNoOfRecords - 1){
	                 	startRID = ((totNoOfRecords - 1)/(maxRows-2))*(maxRows-2);                     	
	                 }
	                 
	    			if(startCID<4)
	                    startCID = 4;
	    			if(startCID > totNoOfColumns-1)
	                    startCID = totNoOfColumns - 1;
	    			
	    			// A page never reaches past totNoOfRecords, so the cap above also limits the rows shown.
	    			int rows = Math.min(maxRows-1, totNoOfRecords-startRID);
	    			Cursor cursor;
	    			if(findInfo == null)
	    				cursor = DBProfileHandler.getCurrentProfileDataByRowsForForm(currentProfile, getSampleQuery(), startRID, rows,destination,gridSort);
	    			else
	    				cursor = DBProfileHandler.getCurrentProfileDataForFindResult(getSampleQuery(), findInfo.getBoolean("isCase"), currentProfile, startRID, rows,destination);
		            if(cursor == null)
		            {
		                logHandler.getInstance().appendLogEntry("<GV.GDIC> NULL CURSOR");
		                return;
		            }
		    
		            cursor.moveToFirst();
		            if(cursorForTableData != null){
			            if(!cursorForTableData.isClosed()) cursorForTableData.close();	  
			            cursorForTableData = null;
		            }
		            cursorForTableData  = cursor;
	    		}
	    		} catch (Exception e) {
	    			logHandler.getInstance().appendLogEntry("<GV.getDataInCursor>:"+e.toString());
	    		}
    }

    /**
     * Use to reset focus on Grid
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // When the grid regains focus it passes focus back to the remembered cell, with lock
        // raised around the call.
        if(gainFocus)
        {
        	try
            {
        		if(focusedCell != null)
        		{
	        		lock = true;
	    	        focusedCell.requestFocus();
	    	        lock = false;
        		}
            }
            catch (Exception e) {
			}
        }
    }   
        
    /**
     * Used to show Details on other Form
     * @param currentFocusIndex
     */
    public void showDetails(GridCell currentFocusIndex) 
    {
    	// colName is the header text, which for a form grid is the display name.
    	String colName =  Cells[0][currentFocusIndex.colIndex].getText().toString();	
    	int colIndex = 0;
    	String message = currentFocusIndex.getText().toString();
		// "<Image>" is the literal getSampleQuery selects in place of image data. Such cells
		// remember their record and open ImageGridActivity instead of a text view.
		if(message.equalsIgnoreCase("<Image>")){
			record_index  = getRecordIndex(currentFocusIndex);
			record_source = getRecordSoruce(currentFocusIndex);
			
			// selectedColumnIndex is the data column counted from 0, found by matching the header
			// text to columnNames; with no match it stays 0.
			for(int i=4;i<columnNames.length;i++){
				if(columnNames[i].equals(colName)){
					colIndex=i-4;
					break;
				}
			} 
			
			Bundle bundle =	new Bundle();
	    	bundle.putString("Mode", "Normal");
			// From a find result the image screen steps through the matches and returns to them.
			if(findInfo != null){
				bundle.putAll(findInfo);
				bundle.putString("Mode", "Searched");
				bundle.putStringArray("FindColumnNames", findInfo.getStringArray("columnnames"));
			}
			// selectedRecordIndex is startRID plus the cell's rowIndex, the same number the status
			// text shows.
			bundle.putString("callingScreen", "MultiRecord");
			bundle.putInt("selectedRecordIndex",startRID+ currentFocusIndex.rowIndex);
			bundle.putInt("selectedColumnIndex",colIndex);
			bundle.putString("ColumnName",colName);
			bundle.putString("profileName",currentProfile);
			bundle.putInt("TotalImageColumn",totNoOfColumns);
			
			Intent intent = new Intent(ctx, ImageGridActivity.class);
	    	// FLAG_ACTIVITY_SINGLE_TOP reuses an ImageGridActivity already at the top of the stack
	    	// instead of starting another.
	    	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	intent.putExtras(bundle);
			ctx.startActivity(intent);
			return;
		}
		// A form grid edits the record chosen by the last enter action, through record_index and
		// record_source, in an EditDialog.
		if (isFormGrid) {
			EditDialog ed = new EditDialog(context, currentProfile,
					(int) FormScreen.ScreenWidth, record_index,
					record_source, Info.Columns, Info.Headers, Currency,
					decimalPlaces);
	        ed.show();
		}
		else{
			// A profile grid shows the cell's full text in a dialog titled with the column name.
			new AlertDialog.Builder(getContext()).setTitle(colName)
		 .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setMessage(currentFocusIndex.getText())
				 .show();
		}
    }
    
    public void focusToText()
    {
    	try{
			// Moves focus to the subform's EditText at child 0; a grid with no EditText or no
			// children is left as it is.
			if(isSubformGrid)
			{
				if(getChildCount()>0){
					View tempView = getChildAt(0);
					EditText txtView = (EditText)tempView; 
					txtView.requestFocus();
				}
			}
    	}
    	catch(Exception e) {
		}
    }

	/**
	 * Finally Handles Screen Swipes
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings are ignored while the grid is detached, before swipListener exists, or while a
		// swipe or resize is still running.
		if(getParent() == null || swipListener == null ||lock)
			return true;
		GridCell oldCurrentCell;
		try{
			// The swipe starts from the focused cell. A focused child that is not a GridCell, or
			// no focused child, falls back to Cells[1][1].
			oldCurrentCell = (GridCell)getFocusedChild();
		}
		catch (Exception ex) {
			oldCurrentCell =  Cells[1][1];
		}
		if(oldCurrentCell == null)
			oldCurrentCell = Cells[1][1];
		
		// A drag of 80 pixels with speeds of -900 across and 200 down passes this test and, having
		// negative horizontal speed, sends direction 4.
		if(Math.abs((int)(e2.getX() - e1.getX())) > MAJOR_MOVE  && Math.abs(velocityX) > Math.abs(velocityY))
		{
				focusToText();
				if(velocityX > 0)
				{
					lock = true;
					swipListener.swip(3, oldCurrentCell); // left
				}
				else
				{
					lock = true;
					swipListener.swip(4, oldCurrentCell); // right
				}
				return true;
		}
		else
		{
			// Anything else counts as vertical: positive vertical speed sends direction 1 and the
			// rest direction 2.
			focusToText();
				if(velocityY > 0)
				{
					lock = true;
					swipListener.swip(1, oldCurrentCell); // up
					return true;
				}
				else
				{
					lock = true;
					swipListener.swip(2, oldCurrentCell); // down
					return true;
				}
		}
	}

	public String getStatusMessage(GridCell cell) {
		try {
			// Cursor column 3, recordInfo, of the cell's row; null on any failure.
			cursorForTableData.moveToFirst();
			cursorForTableData.move(cell.rowIndex - 1);
			return cursorForTableData.getString(3);
		} catch (Exception e) {
			return null;
		}
	}

	public int getRecordStatusForMenu(GridCell cell) {
		try {
			// Cursor column 2, recordStatus, of the cell's row; -1 on any failure.
			cursorForTableData.moveToFirst();
			cursorForTableData.move(cell.rowIndex - 1);   	
	        return cursorForTableData.getInt(2);
		} catch (Exception e) {
			return -1;
		}
	}

	public void setEmpty()
	{
		// Clears the form condition and the page, and removes every child except a subform's
		// EditText; Cells keeps its views for the next load.
		formQuery = "";
		if(cursorForTableData != null && !cursorForTableData.isClosed())
			cursorForTableData.close();
		cursorForTableData = null;
		if(isSubformGrid){		
				int m = getChildCount();
	    		if(m>0)
	    			removeViews(1, m-1);
		}
		else	
		removeAllViews();
	}

	public String getColumnHeader(GridCell cell) {
		try {
			 // Header text of the cell's column, or an empty string when the cell or Cells is
			 // missing.
			 return Cells[0][cell.colIndex].getText().toString();
		} catch (Exception e) {
			return "";
		}
	}

	public int getPdfColumnAlignment(int col)
    {
		short type;
		try {
			type = columnType[col];
		} catch (Exception e) {
			return 1048576; // center
		}
		// The return values are the PDF alignment constants named in the trailing notes. Unlike
		// getColumnAlignment, type 9 is centred here.
		switch(type)
    	{
        case -6:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        	return 2097152; // right
        case 9:
        case 10:
        case 11:
        case 15:
        case 93:
        	return 1048576; // center
        default:
        	return 0; // left
    	}
    }
    
    public boolean isLastPage(boolean moveRight) {
    	// Subform grids test the row range; other grids use the page start and offsets set by the
    	// report methods.
    	if(isSubformGrid){
	    	if (moveRight) {
	            if(startRID+(maxRows-1) > totNoOfRecords-1){
	            	return true;
	            }
	    	} else {
	    		if(startRID+(maxRows-1) >= 0){
	                return true;   
	    		}
	    	}
    	}else{
    		// Mode 0 ends past the last record, mode 1 at toRecord, and any other mode at the last
    		// record, using oldStartRID from the last report load.
    		if(ReportMode == 0){
	        	if(startRID+tempSRI > totNoOfRecords-1)
	        		return true;
    		}else if(ReportMode == 1){
	        	if(oldStartRID + tempSRI >= toRecord)
	        		return true;
    		}else{
	    		if(oldStartRID + tempSRI >= totNoOfRecords-1)
	    			return true;
    		}
    	} 
        return false; 	
	}
    
    public boolean isLastPages(boolean moveRight) {
    	// Same structure as isLastPage, except that modes 1 and other compare with the page size
    	// tempLimit instead of tempSRI.
    	if(isSubformGrid){
	    	if (moveRight) {
	            if(startRID+(maxRows-1) > totNoOfRecords-1){
	            	return true;
	            }
	    	} else {
	    		if(startRID+(maxRows-1) >= 0){
	                return true;   
	    		}
	    	}
    	}else{
    		if(ReportMode == 0){
	        	if(startRID+tempSRI > totNoOfRecords - 1)
	        		return true;
    		}else if(ReportMode == 1){
	        	if(startRID+tempLimit >= toRecord)
	        		return true;
    		}else{
	    		if(oldStartRID + tempLimit > totNoOfRecords)
	    			return true;
    		}
    	} 
        return false; 	
	}
    
    /**
     * Builds a PDF table from the current cursor page
     * @param font data font
     * @param headerFont header font
     * @param startX
     * @param startY
     * @param textWidth available width for the table
     * @return
     */
	public Table getPdfTable(Font font,Font headerFont,float startX, float startY,float textWidth) {
		// Paint only measures text for truncation, using its default text size rather than the PDF
		// fonts.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		// Indexed by columnNames position, not by table column, so only the shown columns get
		// entries.
		float columnWidth[] = new float[this.columnNames.length];
		int i=0,k=0;
		int availableRows,availableColumns;
		String colName[];
		List<List<Cell>> pdfData;

		try {
			if(cursorForTableData == null)
				return null;
			cursorForTableData.moveToFirst();
			
			availableRows = cursorForTableData.getCount();
			// The cursor holds exactly the shown columns after the four bookkeeping ones, so this
			// is the table's column count.
			availableColumns = cursorForTableData.getColumnCount() - 4;
			// fit the visible columns into the available text width
	    	float used = 0;
	    	// Each shown column takes its percent of textWidth, and the running total is clipped
	    	// to textWidth. With textWidth 500 and four 33 percent columns, the widths are 165,
	    	// 165 and 165, and the fourth becomes 165 - (660 - 500) = 5.
	    	for(int c=0,col=startCID;c<availableColumns;c++,col++){
	    		float w = columnWidths[col]*(textWidth/100f);
	    		used+=w;
	    		if(used>textWidth)
	    			w -= used-textWidth;
	    		columnWidth[col]=w;
	        }
	    	colName = cursorForTableData.getColumnNames();
	    	pdfData= new ArrayList<List<Cell>>();
		}
		catch (Exception e)
		{
            logHandler.getInstance().appendLogEntry("<GV.MCDOG><"+i+"><"+k+">"+e.toString());
            return null;
		}
		try {
            if(cursorForTableData!=null)
            {
                // Same row walk as mapCursorDataOnGrid: row 0 builds the header from the first
                // cursor row, and each later row reads the cursor and then advances.
                for(i=0;i<=availableRows;i++)
                {
                	int l=4;
                	List<Cell> list = new ArrayList<Cell>();
                	for(k=0;k<=availableColumns;k++)
                    {
                		// Rows and columns that would not fit in Cells are left out here too, so a
                		// PDF page matches what the grid could show.
                		if(i >= maxRows || k >= maxCols || k <= 0)
                			continue;
                		if(i == 0)
                		{
                			String name;
                			float w;
                			try {
                				name = colName[l];
                				w = columnWidth[startCID+(l-4)];
                			} catch (Exception e) {
                				continue;
                			}
                			try {
                				// Header names are cut to the characters that fit the column
                				// width. The "<Empty>" cell marks a page with no rows.
                				int textLen = paint.breakText(name, true, w, null);
                				Cell cell = new Cell(headerFont,colName[l].subSequence(0, textLen).toString());
                				cell.setBgColor(12894649);
                				cell.setFgColor(Color.WHITE);
                				list.add(cell);
                				l++;
                				if(availableRows == 0)
                					list.add(new Cell(headerFont,"<Empty>"));
                			} catch (Exception e) {
                			}
                			continue;
                		}
                		try
                		{
                			// temp is the columnNames index of cursor column l; after a failure
                			// inside this try, l is not advanced.
                			int temp = startCID+(l-4);
	                		switch(columnType[temp]){
	                            case 2:
	                            case 3:
	                            case 6:
	                            case 7:
	                            case 8:
	                            {
	                            	// throws on null values, which skips the cell
	                            	cursorForTableData.getString(l).length();
	                            	String value;
	                            	// Currency 1 and 2 use the locale currency and grouped number
	                            	// formats. Other non-zero styles, and plain numbers without a
	                            	// decimals setting, use 4 fraction digits.
	                            	if(Currency[temp] != 0 && Currency[temp] != -1)
	                            	{
	                            		if(Currency[temp] == 1)
	                            		{
	                            			NumberFormat curFmt = NumberFormat.getCurrencyInstance();
	                            			if(decimalPlaces[temp] > -1)
	                            				curFmt.setMaximumFractionDigits(decimalPlaces[temp]);
	                            			value = curFmt.format(cursorForTableData.getDouble(l));
	                            		}
	                            		else if(Currency[temp] == 2)
	                            		{
	                            			NumberFormat curFmt = NumberFormat.getNumberInstance();
	                            			if(decimalPlaces[temp] > -1)
	                            				curFmt.setMaximumFractionDigits(decimalPlaces[temp]);
	                            			value = curFmt.format(cursorForTableData.getDouble(l));
	                            		}
	                            		else
	                            		{
	                            			dFormat.setMaximumFractionDigits(4);
	                            			value = dFormat.format(cursorForTableData.getDouble(l));
	                            		}
	                            	}
	                            	else if(decimalPlaces[temp] > -1)
	                            	{
	                            		dFormat.setMaximumFractionDigits(decimalPlaces[temp]);
	                            		value = dFormat.format(cursorForTableData.getDouble(l));
	                            	}
	                            	else
	                            	{
	                            		dFormat.setMaximumFractionDigits(4);
	                            		value = dFormat.format(cursorForTableData.getDouble(l));
	                            	}
	                            	// The text is cut to the characters that fit the column width;
	                            	// nothing wraps.
	                            	int textLen = paint.breakText(value, true, columnWidth[temp], null);
	                            	String s = value.subSequence(0, textLen).toString();
	                            	Cell cell_21 = new Cell(font,s);
	                            	cell_21.setFgColor(columnTextColors[temp]);
	                            	// A value that ends up empty is replaced by "<Empty>" in
	                            	// white.
	                            	if(s.length() <= 0){
	                            		cell_21.setFgColor(Color.WHITE);
	                            		cell_21.setText("<Empty>");
	                            	}
	                            	list.add(cell_21);
	                                break;
	                            }
	                            // Date and time columns are formatted by the user's preference,
	                            // truncated to fit, and empty results become a white "<Empty>".
	                            case 11:
	                            case 15:
	                            case 93:
	                            {
	                            	String dateTir = TimeStamp.getDateTimeByPreference(cursorForTableData.getString(l));
	                            	int count = paint.breakText(dateTir, true, columnWidth[temp], null);
	                            	String date = dateTir.subSequence(0, count).toString();
	                            	Cell cell_30 = new Cell(font,date);
	                            	cell_30.setFgColor(columnTextColors[temp]);
	                            	if(date.length() <= 0){
	                            		cell_30 = new Cell(font);
	                            		cell_30.setFgColor(Color.WHITE);
	                            		cell_30.setText("<Empty>");
	                            	}else{
	                            		date.subSequence(0, count);
	                            		cell_30 = new Cell(font,date);
	                            		cell_30.setFgColor(columnTextColors[temp]);
	                            	}
	                            	list.add(cell_30);
	                            	break;
	                            }
	                            // Type 9 keeps the date only.
	                            case 9:
	                            {
	                            	String date1 = TimeStamp.getDateByPreference(cursorForTableData.getString(l));
	                            	int count1 = paint.breakText(date1, true, columnWidth[temp], null);
	                            	String dateString = date1.subSequence(0, count1).toString();
	                            	Cell cell_29 = new Cell(font,dateString);
	                            	cell_29.setFgColor(columnTextColors[temp]);
	                            	if(dateString.length() <= 0){
	                            		cell_29 = new Cell(font);
	                            		cell_29.setFgColor(Color.WHITE);
	                            		cell_29.setText("<Empty>");
	                            	}else{
	                            		cell_29 = new Cell(font,dateString);
	                            		cell_29.setFgColor(columnTextColors[temp]);
	                            	}
	                            	list.add(cell_29);
	                                break;
	                            }
	                            case 10:
	                            {
	                            	String time = TimeStamp.getTimeByPreference(cursorForTableData.getString(l));
	                            	int count2 = paint.breakText(time, true, columnWidth[temp], null);
	                            	String timeString = time.subSequence(0, count2).toString();
	                            	Cell cell_28 = new Cell(font,timeString);
	                            	cell_28.setFgColor(columnTextColors[temp]);
	                            	if(timeString.length() <= 0){
	                            		cell_28 = new Cell(font);
	                            		cell_28.setFgColor(Color.WHITE);
	                            		cell_28.setText("<Empty>");
	                            	}else{
	                            		timeString.subSequence(0, count2);
	                            		cell_28 = new Cell(font,timeString);
	                            		cell_28.setFgColor(columnTextColors[temp]);
	                            	}
	                            	list.add(cell_28);
	                            	break;
	                            }
	                            // Other types print the raw column text, truncated to fit.
	                            default:
	                            {
	                            	int cellLen = paint.breakText(cursorForTableData.getString(l), true, columnWidth[temp], null);
	                            	String s = cursorForTableData.getString(l).subSequence(0, cellLen).toString();
	                            	Cell c1 = new Cell(font,s);
	                            	c1.setFgColor(columnTextColors[temp]);
	                            	if(s.length() <= 0 ){
	                            		c1.setFgColor(Color.WHITE);
	                            		c1.setText("<Empty>");
	                            	}
	                            	list.add(c1);
	                                break;
	                            }
	                        }
	                		l++;
                		}
                		catch (Exception e) {
						}
                    }
                    // Each grid row becomes one table row, the header included.
                    pdfData.add(list);
                    if(i>0)
                    cursorForTableData.moveToNext();
            		if(cursorForTableData.isAfterLast()) 
            		   break;
                }
            }
            else
            {
            	List<Cell> list = new ArrayList<Cell>();
            	for(i=0,k=startCID;i < maxCols && k<visibleColumns;i++,k++)
                {
            		list.add(new Cell(font,columnNames[k]));
                }
            	pdfData.add(list);
            }
        }
        catch (Exception e)
        {
            logHandler.getInstance().appendLogEntry("<GV.MCDOG>"+e.toString());
        }
        try
        {
        	// autoAdjustColumnWidths runs first; then each shown column gets its clipped width and
        	// the alignment of its type, indexed by table position c.
        	Table table = new Table();
        	table.setData(pdfData);
        	table.setPosition(startX, startY);
        	table.setCellBordersColor(Color.LTGRAY);
        	for (List<Cell> row : pdfData) for (Cell cell : row) cell.setPadding(3.5f); // PDFjet 5.75 pads cells, not tables
        	table.autoAdjustColumnWidths();
        	
        	for(int c=0,col=startCID;c<availableColumns;c++,col++)
        	{
        		table.setColumnWidth(c, columnWidth[col]);
        		table.setTextAlignInColumn(c, getPdfColumnAlignment(col));
        	}
        	return  table;
        }
        catch (Exception e)
        {
            logHandler.getInstance().appendLogEntry("<GV.MCDOG><"+i+"><"+k+">"+e.toString());
            return  null;
        }
	} 
	
	public void RefreshReportGrid() {
		try {
			// Loads a report page only; nothing is drawn on screen.
			record_index  = -1;
			record_source = -1;
			getDataInCursorForPDF();  
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<GV.RRG>"+e.toString());
		}
    } 
	
	public void moveDownReport(final int start){
		try{
		// A start of 0 or more replaces startRID; -1 keeps the current position.
		if(start>-1){
			startRID = start;
		}
			// A subform grid advances by a page before loading. Other grids record oldStartRID,
			// load the current page and then advance, so the next call loads the following page.
			if(isSubformGrid){
				startRID +=(maxRows-1);
				oldStartRID = startRID; 
	    		getDataInCursorForPDF();
	    	}
	    	else{
	    		oldStartRID = startRID;
	    		getDataInCursorForPDF();
		    	startRID +=(maxRows-1);
	    	}
		}catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<GV.MDRprt>"+e.toString());
		}
	}

	public void moveDownReports(final int start, final int p){
		try{
		if(start>-1){
			startRID = start;
		}
			if(isSubformGrid){
				startRID +=(maxRows-1);
				oldStartRID = startRID; 
	    		getDataInCursorForPDF();
	    	}
	    	else{
	    		// p of 1 or less advances before loading, and a higher p advances after loading,
	    		// as moveDownReport does.
	    		if(p<=1){
					startRID +=(maxRows-1);
				}
	    		oldStartRID = startRID;
	    		getDataInCursorForPDF();
	    		if(p>1){
			    	startRID +=(maxRows-1);
	    		}
	    	}
		}catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<GV.MDRprt>"+e.toString());
		}
	}
	
	public void moveUpReport(){
		try{		
			// Steps back by one report page of maxRows - 1 rows, stopping at 0.
			startRID-=(maxRows-1);
            if(startRID<0) startRID = 0;
			getDataInCursorForPDF();
		}catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<GV.MUR>"+e.toString());
		}
	}
	
	public void getDataInCursorForPDF(){
		try {
            // Only form grids load here; for a profile grid the cursor stays as it was.
            if(isFormGrid)
            {
            	if(isFormGrid)
                {
            		 if(formQuery == null)
            			 formQuery = "";
            		 if(isSubformGrid)
            			 gridSort = "";
            		 String tempQ = getSampleQuery();
            		 // Mode 0 loads one record per page, and the count covers only that page's
            		 // range.
            		 if(ReportMode==0){
            			 tempLimit = 1;
            			 totNoOfRecords =DBProfileHandler.getRecordCountForReport( tempQ +formQuery,currentProfile, startRID,tempLimit,false,destination);
            		 }else if(ReportMode==1){
            			 // Mode 1 loads up to toRecord, capped at the grid's rows. With toRecord
            			 // 20, startRID 5 and maxRows 7, the limit is 16, capped to 6.
            			 tempLimit = Math.abs(toRecord-startRID)+1;
            			 if(tempLimit < 1){
            				 tempLimit = 1;
            			 }else if(tempLimit > maxRows-1){
            				 tempLimit = maxRows - 1;
            			 } 
            			 totNoOfRecords =DBProfileHandler.getRecordCountForReport( tempQ +formQuery,currentProfile, startRID,tempLimit,false,destination);
            		 }else{
	            		 // Other modes load a full page and count the whole result of the query.
	            		 tempLimit =maxRows-1;
	            		 totNoOfRecords =DBProfileHandler.getRecordCountForFind(tempQ +formQuery,currentProfile,false,destination); 
            		 }
            		if(startRID<0)startRID = 0;
            		
            		// tempSRI restarts at 0 for each page, so the isLastPage tests use the page
            		// start.
            		tempSRI = 0;
            		
                    if(startCID<4)
                        startCID = 4;
                    
                    if(startCID > totNoOfColumns-1)
                        startCID = totNoOfColumns - 1;
                    
                    // This page query takes no sort argument, unlike the one in getDataInCursor.
                    Cursor cursor = DBProfileHandler.getCurrentProfileDataByRowsForForm(currentProfile,tempQ + formQuery, startRID, tempLimit,destination);
		            
		            if(cursor == null)
		            {
		                logHandler.getInstance().appendLogEntry("<GV.GDIC> NULL CURSOR");
		                return;
		            }
		    
		            cursor.moveToFirst();
		            if(cursorForTableData != null){
			            if(!cursorForTableData.isClosed()) cursorForTableData.close();	  
			            cursorForTableData = null;
		            }
		            cursorForTableData  = cursor;
                }
            }
    		} catch (Exception e) {
    			logHandler.getInstance().appendLogEntry("<GV.GRCFP>:"+e.toString());
    		}
	}
	
	 public void setFocusReport(int recordIndex,int recCount) {
	    	try
	    	{
	    		// Moves to the given start record and column, recounts the columns that fit and
	    		// loads that report page.
	    		startRID = recordIndex;
	    		oldStartRID = startRID; 
	    		startCID = recCount;
	    		int i = startCID;
	    		visibleColumns=0; //visible columns by default
	    		double vWidth = Width;
	    		totNoOfColumns = columnNames.length;
	    		for(;vWidth>0 && i<totNoOfColumns;vWidth-=(columnWidths[i]*(Width/100)),i++)
	    			visibleColumns++;
	        	if(vWidth==0) visibleColumns++;
	        	while((startCID + visibleColumns) > (totNoOfColumns))
	        	{
	        		visibleColumns--;
	        	}
	    		getDataInCursorForPDF();
	    	}
	    	catch(Exception ex){
	    		logHandler.getInstance().appendLogEntry("<GV.SFR>"+ex.toString());
	    	}
		} 
	
	 public void mapReport() {
			// Resets to the first data column but keeps startRID, then reloads the report page.
			startCID = 4;
			totNoOfColumns = columnNames.length;
			int i = startCID;
			visibleColumns = 0;
			double vWidth;
			for(vWidth=Width;vWidth>0 && i<totNoOfColumns;vWidth-=(columnWidths[i]*(Width/100)),i++)
				visibleColumns++;
	    	if(vWidth==0) visibleColumns++;
			while((startCID + visibleColumns) > (totNoOfColumns))
	    	{
	    		visibleColumns--;
	    	}
			RefreshReportGrid();
	    }

    public void forceToFocusCell(){
    	try{
    	// Highlights a data cell in blue with white scrolling text; header cells are left as they
    	// are.
    	if(focusedCell!= null)
    	if(focusedCell.rowIndex > 0){
    		focusedCell.setBackgroundColor(Color.BLUE);
    		focusedCell.setTextColor(Color.WHITE);
    		focusedCell.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    	}
    	} 
    	catch (Exception e) {
		}
    }
    
    public void convertCellToNormal(){
    	try{
    	// Restores the cell's clr and TextColor with end ellipsis, then forgets it. With no
    	// focused cell, the call does nothing.
    	if(focusedCell.rowIndex > 0){
    		focusedCell.setBackgroundColor(focusedCell.clr);
    		focusedCell.setTextColor(focusedCell.TextColor);
    		focusedCell.setEllipsize(TextUtils.TruncateAt.END);
    	}
    	focusedCell = null;
    	} 
    	catch (Exception e) {
		}
    }
    
    public void refreshUI(){
    	int i=0,k=0,len,count;
        try{
            // Recolors the current page by record status without changing text or children. Each
            // change is posted to its cell, so it runs on the UI thread.
            if(cursorForTableData == null)
            	return;
            cursorForTableData.moveToFirst();
            count = cursorForTableData.getCount();
            availableRow = count;
            if(maxRows < availableRow + 1){
            	availableRow = -1;
            }
            len = cursorForTableData.getColumnCount()-4;
        }
        catch (Exception e)
        {
        	logHandler.getInstance().appendLogEntry("<GV.MCDOG><"+i+"><"+k+">"+e.toString());
        	return;
        }
        try{
            int recordInfo = 0;
            if(cursorForTableData!=null)
            { 	                	
                for(i=0;i<=count;i++)
                {
                	if(count>0)
                	{
            			recordInfo  = Integer.parseInt(cursorForTableData.getString(2));
                	}
                	 
                	for(k=0;k<=len;k++)
                    {
                        // Only cells inside Cells and past the marker column are recolored; the
                        // status comes from column 2 of the matching cursor row.
                        if(i < maxRows && k <maxCols && k > 0)
                        {
		            		try{
		            			int colorValue = Cells[i][k].getColor();
                				switch (recordInfo) 
		            			{
									case -7: colorValue = Color.YELLOW;break;
									case -6:
									case -5:
									case -4:
									case -3:
									case -2:
									case -1: colorValue = Color.RED; break;
									case 1:
									case 2:
									case 3: colorValue = Color.CYAN;break;
									default: break;
								}		
	            			    if(colorValue != Cells[i][k].color){		                    					    		
	            			    	Cells[i][k].tempColor = colorValue;
	            			    }
	            			    changeColor(i, k, colorValue, Cells[i][k]);
                			}
                			catch (Exception e)
							{
							}
                        }
                    }
                    if(i>0)
                    cursorForTableData.moveToNext();
            		if(cursorForTableData.isAfterLast()) 
            		   break;
                }
            }
            else
            {
	            for(i=0,k=startCID;i < maxCols && k<visibleColumns;i++,k++)
                {
                	Cells[0][i].setText(columnNames[k]);
                	Cells[0][i].setVisibility(VISIBLE);
                }
            }
        }
        catch (Exception e)
        {
            logHandler.getInstance().appendLogEntry("<GV.MCDOG>"+e.toString());
        }
	}

    public void changeColor(final int i,final int k,final int colorValue, final GridCell cell) {
    	// View.post queues the change on the cell's UI thread; i and k are not read.
    	cell.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					cell.setBackgroundColor(colorValue);
				} catch (Exception e) {
				}
			}
		});
	}

    public void refreshCells()
    {
    	int i=0,k=0,len,count;
    	String[] columnNames;
        try{
        	// Refills the current page like mapCursorDataOnGrid but keeps the existing children:
        	// addCell first adds hidden cells as views, then every cell is filled again.
        	if (this.cursorForTableData == null)
        		return;
            cursorForTableData.moveToFirst();
            count = cursorForTableData.getCount();
            availableRow = count;
            if(maxRows < availableRow + 1){
            	availableRow = -1;
            }
            len = cursorForTableData.getColumnCount()-4;
            columnNames = cursorForTableData.getColumnNames();
        }
        catch (Exception e)
        {
        	logHandler.getInstance().appendLogEntry("<GV.MCDOG><"+i+"><"+k+">"+e.toString());
        	return;
        }
        try {
        	// Hidden cells in the page's range become visible children before they are filled.
        	addCell(count, len);
        } catch (Exception e) {
        }
        try{
            int record_source = 0,record_index=0;
            int recordInfo = 0;
            if(cursorForTableData!=null)
            { 	                	
                for(i=0;i<=count;i++)
                {
                	int l = 4;
                	
                	if(count>0)
                	{
            			recordInfo  = Integer.parseInt(cursorForTableData.getString(2));
                		record_source = Integer.parseInt(cursorForTableData.getString(0));
                		record_index = Integer.parseInt(cursorForTableData.getString(1));
                	}
                	 
                	for(k=0;k<=len;k++)
                    {
                		if(i >= maxRows || k >= maxCols || k <= 0)
                			continue;
                		if(i == 0)
                		{
                			try
                			{
                				Cells[i][k].setVisibility(VISIBLE);
                				Cells[i][k].setText(columnNames[l]);
                				l++;
                				if(count==0 && !isSubformGrid){
                					Cells[1][k].setVisibility(VISIBLE);
                					Cells[1][0].setVisibility(VISIBLE);
                					Cells[1][k].setText("<Empty>");
                				}
                			}
                			catch (Exception e) {
							}
                			continue;
                		}
                		try
                		{
                            Cells[i][k].setVisibility(VISIBLE);
                            int t = startCID+(l-4);
                            switch(columnType[t])
                            {
                                case 2:
                                case 3:
                                case 6:
                                case 7:
                                case 8:
                                	if(cursorForTableData.getString(l).length()<1)
                                		Cells[i][k].setText("");
                                	else if(isFormGrid)
                                	{
                                		if(Currency[t] == 0|| Currency[t] == -1)
	                                	{
	                                		if(decimalPlaces[t] > -1)
	                                			dFormat.setMaximumFractionDigits(decimalPlaces[t]);
	                                		else
	                                			dFormat.setMaximumFractionDigits(15);
	                                		
	                                		Cells[i][k].setText(dFormat.format(cursorForTableData.getDouble(l)));
	                                	}
                                		else if(Currency[t] == 1)
	                                	{
	                                		NumberFormat curFmt = NumberFormat.getCurrencyInstance();
	                                		if(decimalPlaces[t] > -1)
	                                			curFmt.setMaximumFractionDigits(decimalPlaces[t]);
	                                    	Cells[i][k].setText(curFmt.format(cursorForTableData.getDouble(l)));
	                                	}
	                                	else if(Currency[t] == 2)
	                                	{
	                                		NumberFormat curFmt = NumberFormat.getNumberInstance();
	                                		if(decimalPlaces[t] > -1)
	                                			curFmt.setMaximumFractionDigits(decimalPlaces[t]);
	                                    	Cells[i][k].setText(curFmt.format(cursorForTableData.getDouble(l)));
	                                	}
	                                	else{
                                			dFormat.setMaximumFractionDigits(15);
                                    		Cells[i][k].setText(dFormat.format(cursorForTableData.getDouble(l)));
                                		}
                                	}else
                                	{
                                		// In a profile grid without a decimals setting, 6 fraction
                                		// digits are used here, where mapCursorDataOnGrid uses 15.
                                		if(decimalPlaces[t] > -1)
                                			dFormat.setMaximumFractionDigits(decimalPlaces[t]);
                                		else
                                			dFormat.setMaximumFractionDigits(6);
	                                    Cells[i][k].setText(dFormat.format(cursorForTableData.getDouble(l)));                                        		
                                	}
                                    break;
                                    
                                case -6:
                                case 4:
                                case 5:
                                	if(isFormGrid){
                                		if(decimalPlaces[t]==1)
	                                	{
	                                		NumberFormat curFmt = NumberFormat.getCurrencyInstance();
	                                    	Cells[i][k].setText(curFmt.format(cursorForTableData.getInt(l)));
	                                	}
	                                	else if(decimalPlaces[t]==2)
	                                	{
	                                		NumberFormat curFmt = NumberFormat.getNumberInstance();
	                                        Cells[i][k].setText(curFmt.format(cursorForTableData.getInt(l)));
	                                	}
	                                	else
	                                    	Cells[i][k].setText(cursorForTableData.getString(l));      
                                	}
                                	else	
                                    	Cells[i][k].setText(cursorForTableData.getString(l));
                                    break;
                                        
                                case 9:
                                	Cells[i][k].setText(TimeStamp.getDateByPreference(cursorForTableData.getString(l)));
                                	break;
                                case 10:
                                	Cells[i][k].setText(TimeStamp.getTimeByPreference(cursorForTableData.getString(l)));
                                	break;
                                case 11:
                                case 15:
                                case 93:
                                	Cells[i][k].setText(TimeStamp.getDateTimeByPreference(cursorForTableData.getString(l)));
                                	break;
                                default:
                                	Cells[i][k].setText(getColValue(columnNames[l],cursorForTableData.getString(l)));              	
                                    break;
                        	}
                		}
                		catch (Exception e) {
                			continue;
						}
                		try
                		{
                			Cells[i][k].setRecordInfo(record_source, record_index);
                			l++;
                			Cells[i][0].setVisibility(VISIBLE);
                			int colorValue = Cells[i][k].getColor();
                			switch (recordInfo) 
                			{
	                			case -7: colorValue = Color.YELLOW;break;
	                			case -6:
	                			case -5:
	                			case -4:
	                			case -3:
	                			case -2:
	                			case -1: colorValue = Color.RED; break;
	                			case 1:
	                			case 2:
	                			case 3: colorValue = Color.CYAN;break;
	                			default: break;
                			}
                			if(colorValue != Cells[i][k].color){
                				Cells[i][k].tempColor = colorValue;
                			}
                			Cells[i][k].setBackgroundColor(colorValue);
                		}
                		catch (Exception e) {
						}
                    }
                    if(i>0)
                    cursorForTableData.moveToNext();
            		if(cursorForTableData.isAfterLast()) 
            		   break;
                }
            }
            else
            {
            	for(i=0,k=startCID;i < maxCols && k<visibleColumns;i++,k++)
            	{
            		Cells[0][i].setText(this.columnNames[k]);
            		Cells[0][i].setVisibility(VISIBLE);
            	}
            }
        }
        catch (Exception e)
        {
            logHandler.getInstance().appendLogEntry("<GV.MCDOG>"+e.toString());
        }
	}

    private void addCell(int availableRow,int len) {
    	try {
			int k=0;
            int minRowHeight = this.minRowHeight;
            int  GT = 0;
            
            // Adds hidden cells in rows 0 to availableRow and columns 1 to len as visible children
            // sized by column width. Child indices start at 0, and x positions grow only over
            // cells added in the same row.
            for(int i=0;i<=availableRow;i++)
            {   
            	int startCID = this.startCID;
            	int  GL = 0;
            	
            	for(int j=1;j<=len;j++)
                {	
                	// Only hidden cells are added; cells already visible keep their place and
                	// size.
                	if(Cells[i][j].getVisibility()==INVISIBLE )
                	{
                		Cells[i][j].setVisibility(VISIBLE);
                        if(j>0)
                        {
                            int minColWidth = this.minColWidth;
                            try
                            {
                            	minColWidth =(int)(Math.ceil(columnWidths[startCID]*(Width/100)));
                            }
                            catch (Exception e) {
							}
                            
                            if(i > 0)
                            {
                            	Cells[i][j].setGravity(columnAlignments[startCID]);
                            	Cells[i][j].SetTextColor(columnTextColors[startCID]);
                            }
                            addView(Cells[i][j],k,new LayoutParams(minColWidth-1,minRowHeight-1,GL,GT));
                            GL+= minColWidth;
                            startCID++;
                        }
                        k++;
                	}
                }
                GT+=this.minRowHeight;
            }
    	}
    	catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<GV.AddExtraCell>"+e.toString());
		}
	}

 	public void changeCellColorToRed() {
		try {
			// Sets both tempColor and clr, so a later convertCellToNormal restores red rather than
			// the row stripe.
			if(focusedCell!=null){
				focusedCell.tempColor = Color.RED;
				focusedCell.clr = Color.RED ;
			}
		} catch (Exception e) {
		}
	}

    /** For Sorting Grid */
	@SuppressLint("NewApi")
	public void sortGrid()
    {
    	try
    	{
    		// The sort field choices are the data columns only, leaving out the four bookkeeping
    		// columns.
    		final String[] tempColumnArray = new String[columnNames.length - 4];
			System.arraycopy(columnNames, 4, tempColumnArray, 0, tempColumnArray.length);
    		
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.grid_sort, new LinearLayout(context));
			
			final LinearLayout selectionLayout = (LinearLayout) layout.findViewById(R.id.field_selection_layout);
			if(Build.VERSION.SDK_INT  >= 11)
				selectionLayout.setLayoutTransition(new LayoutTransition());
			// The tag is the id counter that addGridItem uses for each sort entry, starting at 1.
			selectionLayout.setTag("1");
			
			LinearLayout addLayout = (LinearLayout) layout.findViewById(R.id.field_add_layout);
			if(Build.VERSION.SDK_INT  >= 11)
				selectionLayout.setLayoutTransition(new LayoutTransition());
			CircleButton btnAdd = new CircleButton(context);
			btnAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_new));
			addLayout.addView(btnAdd);
			
			// Stored fields for this grid are shown first, in the order they were saved.
			final StoreGridSort grdSrtInfo = SyncSettings.getInstance().getGridSortInfo();
			if(grdSrtInfo != null)
			{
				LinkedHashMap<String, Boolean> grSort = grdSrtInfo.getGridSort(getSortId());
				 if(grSort != null)
				 {
					 for(Object s: grSort.keySet())
					 {
						 String fieldName = s.toString();
						 boolean isAsc = grSort.get(fieldName).booleanValue();
				     	 addGridItem(selectionLayout,fieldName,isAsc,tempColumnArray);
					 }
				 }
			}
			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // The first child is the "no sort" text, so four children means three sort
					 // fields already.
					 if(selectionLayout.getChildCount() >= 4)
					 {
						 Toast.makeText(context, "Support 3 column only!", Toast.LENGTH_SHORT).show();
						 return;
					 }
					 // A new entry starts on the first data column, ascending.
					 addGridItem(selectionLayout,tempColumnArray[0], true,tempColumnArray);
				}
			});
			final AlertDialog.Builder gridSortBuilder = new AlertDialog.Builder(context);
			gridSortBuilder.setTitle(null);
			gridSortBuilder.setView(layout);
			gridSortBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						GridSort sort = new GridSort(DBProfileHandler.getProfileID(currentProfile));
						
						// The sort is rebuilt from the entries in order, skipping child 0. Name
						// ascending and Price descending give " [Name] COLLATE NOCASE ASC  ,
						// [Price] COLLATE NOCASE DESC ".
						gridSort = "";
						for(int i = 1;i<selectionLayout.getChildCount();i++)
				   		{	
				   			LinearLayout layout = (LinearLayout)selectionLayout.getChildAt(i);
				   			TextView txtColumn = (TextView)layout.findViewById(R.id.selected_field);
					   		String fieldName = txtColumn.getText().toString();
							boolean isAsc = Boolean.parseBoolean(layout.findViewById(R.id.button_change_sort).getTag().toString());
							sort.addSort(fieldName, isAsc);
					   		// Fields after the first are joined with " , ".
					   		if(i > 1)
					   			gridSort += " , ";
					   		
				   			if(isAsc)
				   				gridSort += " ["+fieldName+"]"+" COLLATE NOCASE ASC ";
				   			else
				   				gridSort += " ["+fieldName+"]"+" COLLATE NOCASE DESC " ;
				   		}
				   		
				   		// Without a profile sort query, the fragment starts with " Order By ";
				   		// with one, it starts with " , " so it extends that query's order.
				   		if(gridSort.length() > 0 && DBProfileHandler.getSortQuery(currentProfile).length()<=0){
				   			gridSort = " Order By "+gridSort;
				   		}
				   		else if(DBProfileHandler.getSortQuery(currentProfile).length()>0 && gridSort.length() > 0){
				   			gridSort = " , "+gridSort;
				   		}
				   		// The field list is saved under this grid's sort id, so
				   		// getSelectedGridSort restores it for the next grid built.
				   		grdSrtInfo.addFormSort(getSortId(), sort);
				   		SyncSettings.getInstance().setGridSortInfo(grdSrtInfo);
				   		// startRID is set to 1 so that setFocus(0, 4) sees a different start and
				   		// reloads from the first record with the new order.
				   		startRID = 1;
					    setFocus(0, 4);
				   		// Action 5 hands the new sort string to the listener.
				   		gridActionListener.gridAction(5, null, gridSort, null);
					} catch (Exception e) {logHandler.getInstance().appendLogEntry("<GV.SortGrd.Ok.Clk>"+e.toString());}
				}			
			});
			gridSortBuilder.setNegativeButton("Help", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showSortHelp();
				}
			});
			gridSortBuilder.create().show();
    	}
    	catch(Exception ie)
    	{
    		logHandler.getInstance().appendLogEntry("<GV.SortGrd>"+ie.toString());
    	}
    }

    /**
     * Sorts are stored per form grid, and per profile (under minus the profile id) for a
     * profile's own grid.
     */
    private int getSortId()
    {
    	return isFormGrid ? Info.FormID : -DBProfileHandler.getProfileID(currentProfile);
    }

    public String getSelectedGridSort()
	{
		// Builds the same fragment as the sort dialog, without its trailing spaces. Name ascending
		// and Price descending with no profile sort give " Order By  [Name] COLLATE NOCASE ASC ,
		// [Price] COLLATE NOCASE DESC". Nothing stored gives an empty string.
		String finalSort = "";
		try{
			StoreGridSort grdSrtInfo = SyncSettings.getInstance().getGridSortInfo();
			if(grdSrtInfo != null)
			{
				LinkedHashMap<String, Boolean> grSort = grdSrtInfo.getGridSort(getSortId());
				if(grSort != null){
					int i=0;
					 for(Object s: grSort.keySet())
					 {
						 String fieldName = s.toString();
						 boolean isAsc = grSort.get(fieldName).booleanValue();
				   	     if(i > 0)
				   	    	 finalSort += " , ";
				   	     
						 i++;
						 if(isAsc)
					   		 finalSort += " ["+fieldName+"]"+" COLLATE NOCASE ASC";
					   	 else
					   		finalSort += " ["+fieldName+"]"+" COLLATE NOCASE DESC" ;
					 }
				
					 // Same prefix rule as the dialog: " Order By " when the profile has no sort
					 // query, " , " when it has one.
					 if(finalSort.length() > 0 && DBProfileHandler.getSortQuery(currentProfile).length()<=0){
						 finalSort = " Order By "+finalSort;
					 }
					 else if(DBProfileHandler.getSortQuery(currentProfile).length()>0 && finalSort.length() > 0){
						 finalSort = " , "+finalSort;
					 }
				}
			}
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<GV.gSelSort>"+e.toString());
		}
		return finalSort;
	}
    
    private void addGridItem(final LinearLayout selectionLayout,String fieldName,boolean isAsc,final String[] tempColumnArray) 
    {
    	try
    	{
	    	 // Hides the "no sort" text while any entry exists; removing the last entry shows it
	    	 // again.
	    	 final TextView textAllField =(TextView) selectionLayout.findViewById(R.id.no_sort_textview);
	   	     textAllField.setVisibility(TextView.GONE);
	   	     
	    	 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     	 final LinearLayout newlayout = (LinearLayout)inflater.inflate(R.layout.grid_sort_item, null);
	   	     final TextView selectedField = (TextView)newlayout.findViewById(R.id.selected_field);
	   	     selectedField.setTypeface(CellicaDatabase.getTypeFace(6));
	   	     selectedField.setText(fieldName);
	   	     selectionLayout.addView(newlayout);
	   	     // Each entry takes the next id from the tag counter, and its delete button keeps that
	   	     // id to find and remove the entry later.
	   	     newlayout.setId(Integer.parseInt(selectionLayout.getTag().toString()));
	   	     selectionLayout.setTag(Integer.parseInt(selectionLayout.getTag().toString())+1);
	   	     final ImageButton buttonRemoveSort = (ImageButton) newlayout.findViewById(R.id.button_delete_sort);
	   	     buttonRemoveSort.setTag(newlayout.getId());
	   	     buttonRemoveSort.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try
					{
						// Removal looks the entry up by the id stored on its own button.
						LinearLayout layout = (LinearLayout) selectionLayout.findViewById(Integer.parseInt(buttonRemoveSort.getTag().toString()));
						selectionLayout.removeView(layout);
						if(selectionLayout.getChildCount() <= 1)
							textAllField.setVisibility(TextView.VISIBLE);
					}
					catch (Exception e) {
						logHandler.getInstance().appendLogEntry("<GV.aGrdSortItm.dBtn>"+e.toString());
					} 
				} 
			});
	   	   selectedField.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						AlertDialog.Builder sortFields = new AlertDialog.Builder(context);
						sortFields.setTitle("Select Column");
						// The list always opens with the first data column marked, not the entry's
						// current field.
						sortFields.setSingleChoiceItems(tempColumnArray, 0, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								selectedField.setText(tempColumnArray[which]);
								dialog.dismiss();
							}
						});
						sortFields.show();
					} catch (Exception e) {
						logHandler.getInstance().appendLogEntry("<GV.aGrdSortItm.selFld>"+e.toString());
					}
				}
			});
	   	   final ImageButton buttonChangeSort = (ImageButton)newlayout.findViewById(R.id.button_change_sort);
	   	   	// The sort direction lives in the button's tag as a Boolean; the OK handler reads it
	   	   	// back through parseBoolean.
	   	   	buttonChangeSort.setTag(Boolean.valueOf(isAsc)); 
		    if(!isAsc)
		    	buttonChangeSort.setImageDrawable(getResources().getDrawable(R.drawable.sort_2));
		    buttonChangeSort.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					try {
						// Each tap flips the direction, swaps the icon and tells the user the new
						// order.
						boolean isAcs = Boolean.parseBoolean(buttonChangeSort.getTag().toString());
						if(isAcs){
							buttonChangeSort.setImageDrawable(getResources().getDrawable(R.drawable.sort_2));
							Toast.makeText(context, "Set descending sort to column '"+selectedField.getText()+"'.", Toast.LENGTH_SHORT).show();
						}
						else{
							buttonChangeSort.setImageDrawable(getResources().getDrawable(R.drawable.sort_1));
							Toast.makeText(context, "Set ascending sort to column '"+selectedField.getText()+"'.", Toast.LENGTH_SHORT).show();
						}
						buttonChangeSort.setTag(Boolean.valueOf(!isAcs));
					} 
					catch (Exception e) {
						logHandler.getInstance().appendLogEntry("<GV.aGrdSortItm.bChgSrt>"+e.toString());
					} 
				}
			});
	   	   }
    		catch (Exception e) {
    			logHandler.getInstance().appendLogEntry("<GV.addGrdItm>"+e.toString());
			}
	}
    
    /**
     * To show Sort instructions.
     */
	 private void showSortHelp() {
    		try {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.help_layout_1, null);
				final AlertDialog.Builder sortHlpBuilder = new AlertDialog.Builder(context);
				sortHlpBuilder.setTitle(null);
				sortHlpBuilder.setView(layout);
				sortHlpBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}			
				});
				sortHlpBuilder.create().show();
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry("<GV.showSrtHlp>"+e.toString());
			}
    	}

	/**
	 * Form grids persist settings per control: the lists start at index 4, and alignments are
	 * stored as indices 0 to 3. A profile's own grid stores them per profile.
	 */
	private void saveFormGridInfo() {
		try {
			// A profile grid saves the serialized GridInfo that the first constructor reads back
			// for this profile.
			if(isFormGrid){
				GridSetting setting = GridSetting.prepare(getArrayToVector(columnWidths),
						getArrayToVectorAlign(columnAlignments), getArrayToVector(columnTextColors));
				GridSetting.updateGridSetting(Info.FormID, isSubformGrid, mControlId+"."+Info.ControlID, setting);
			}
			else
				DBProfileHandler.storeGridInfoString(currentProfile, getGridInfoString());
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("GRD_SAV | Settings |"+e.toString());
		}
	}

	private Vector<Integer> getArrayToVectorAlign(int[] values) {
		Vector<Integer> vector = new Vector<Integer>();
		// Skips the four bookkeeping columns and stores each gravity as its alignment index.
		for(int i = 4;i<values.length;i++)
			vector.add(Integer.valueOf(getReverseTextAlignment(values[i])));
		return vector;
	}

	private Vector<Integer> getArrayToVector(int[] values) {
		Vector<Integer> vector = new Vector<Integer>();
		for(int i = 4;i<values.length;i++)
			vector.add(Integer.valueOf(values[i]));
		return vector;
	}

	/** Maps a gravity value to the stored alignment index */
	private int getReverseTextAlignment(int gravity) {
		if(gravity == Gravity.CENTER)
			return 1;
		if(gravity == (Gravity.LEFT | Gravity.CENTER_VERTICAL))
			return 0;
		if(gravity == (Gravity.RIGHT | Gravity.CENTER_VERTICAL))
			return 2;
		// Any other gravity maps to 3, which the constructor skips when it reads settings back.
		return 3;
	}

	/** Maps a stored alignment index to a gravity value */
	private int getTextAlignment(int align) {
		switch(align){
			case 0: return Gravity.LEFT | Gravity.CENTER_VERTICAL;
			case 1: return Gravity.CENTER;
			case 2: return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			// Index 3, or any unknown index, centres.
			default: return Gravity.CENTER;
		}
	}

	public int getRecordStatusForMenu(int index) {
		// Always 0; the GridCell overload reads the real status from the cursor.
		return 0;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// Returning false lets cells receive touches first; the grid's onTouchEvent gets only what
		// they leave.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,float arg3) {
		// Scrolls are consumed without action; only flings move the grid.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

    class NavigationButonHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {			
			// Acts on the button's label. Prev and Next page with moveUp or moveDown and then
			// reload again through Refresh. Last sets startRID to the last record, and
			// getDataInCursor pulls it back to the start of that record's page.
			Button btn = (Button)v;
			if(btn.getText().toString().equals("First"))
			{
				startRID =0;
				Refresh();
			}
	    	else if(btn.getText().toString().equals("Prev")){
	    		moveUp();
	    		Refresh();
	    	}
	    	else if(btn.getText().toString().equals("Next")){
	    		moveDown();
	    		Refresh();
	    	}
	    	else if(btn.getText().toString().equals("Last")){
	    		startRID =totNoOfRecords-1;
	    		Refresh();
	    	} 
		}
    }

    /**
     * Handles moves and actions raised by the grid cells
     */
    class GridSwipListener implements SwipListener
    {
		@Override
		public void gotFocus(int direction,GridCell currentGridCell) {
			// Handles a direction reported with the cell it came from, then reports the new
			// position. Each case that cannot move refocuses a cell, clears lock and returns.
			switch (direction) 
            {                
            case 1: // up
            	try {
	            	// At the first page, up focuses the first data row of the same column.
	            	if(startRID <= 0){
	            		Cells[1][currentGridCell.colIndex].requestFocus();
	            		lock = false;
	                    return;
	                }  
	            	moveUp();
	            	// After paging up, focus goes to the lowest visible cell in the same column,
	            	// searching upward from row maxRows - 2.
	            	for(int k=maxRows-2;k>=0;k--)
	            	{
	            		if(Cells[k][currentGridCell.colIndex].getVisibility()==View.VISIBLE)
	            		{
	            			Cells[k][currentGridCell.colIndex].requestFocus();
	                    	if(gridActionListener != null)
		                    	gridActionListener.gridAction(1, currentGridCell, "["+(startRID + Cells[k][currentGridCell.colIndex].rowIndex)+"/"+totNoOfRecords+"]",null);
	            			break;
	            		}
	            	}
            	} catch (Exception e) {
            		return;
            	}
	            break;
	    	case 2: // down
	    		try {
		    		// Down stays put when the next page would start past the end: with startRID
		    		// 20, maxRows 7 and 23 records, 26 is above 23.
		    		if(startRID+(maxRows-1) > totNoOfRecords){
		    			currentGridCell.requestFocus();
		    			lock = false;
		            	return;            	
		            }
		    		moveDown();
		    		Cells[1][currentGridCell.colIndex].requestFocus();
	    		} catch (Exception e) {
	    			return;
	    		}
	            break;
	    	case 3: // left
	    		try {
	    	        // At the first column, left focuses column 1 of the same row.
	    	        if(startCID==4){
	            		Cells[currentGridCell.rowIndex][1].requestFocus();
	            		lock = false;
	            		return;
	    	        }
	    	        moveLeft();
	    	        // After moving left, the last visible column of the same row gets focus.
	    	        Cells[currentGridCell.rowIndex][visibleColumns - 1].requestFocus();
	    		} catch (Exception e) {
	    			return;
	    		}
    	        break;		    	        
	    	case 4: // right
	    		try {
		    		// Right stops once the current view already reaches the last column.
		    		if(startCID+(visibleColumns-1) >= totNoOfColumns ){
		            	lock = false;
		            	return;
		            }
		            moveRight();
		            Cells[currentGridCell.rowIndex][1].requestFocus();
	    		} catch (Exception e) {
	    			return;
	    		}
	        	break; 
	    	// The resize dialog's buttons and cancel listener clear lock, so it stays set here.
	    	case 5: // column resize
	    		try {
	    			resizeColumnWidth(currentGridCell);
	    		} catch (Exception e) {
	    		}
	    		return;
	    	case 6: // enter
	    		try
            	{
	    			// Enter remembers the focused row's record ids, reports its position with
	    			// action 1 and, for a form grid, sends action 4 with the absolute record
	    			// number and Info.GridIndex.
	    			record_index  = getRecordIndex(focusedCell);
		    		record_source = getRecordSoruce(focusedCell);
		    		if(gridActionListener != null)
                	{    
	                	gridActionListener.gridAction(1, focusedCell, "["+(startRID + focusedCell.rowIndex)+"/"+totNoOfRecords+"]",null);
	                	if(isFormGrid){
	                		gridActionListener.gridAction(4, focusedCell, gridSort, new int[]{ (startRID + focusedCell.rowIndex), Info.GridIndex});
	                	}
                	}
            	}
	    		catch (Exception e) {
            		try {
						e.printStackTrace();
					} catch (Exception e2) {
						return;
					}
				}
	    		lock = false;
	    		return;
	    	default:
	    		break;
            }
            try
            {
                // Reports the new position of the focused child. A child that is not a GridCell,
                // or none at all, sends focus to Cells[1][1] instead.
                View view = getFocusedChild();
	            try
	            {
	            	GridCell newCurrentCell = (GridCell)view;
                	if(gridActionListener != null)
                    	gridActionListener.gridAction(1, currentGridCell, "["+(startRID + newCurrentCell.rowIndex)+"/"+totNoOfRecords+"]",null);
	            }
	            catch (Exception cex)
	            {
	                Cells[1][1].requestFocus();
                	if(gridActionListener != null)
                    	gridActionListener.gridAction(1, currentGridCell, "["+(startRID + Cells[1][1].rowIndex)+"/"+totNoOfRecords+"]",null);
	            }
	            finally
	            {
	            	lock = false;
	            }
            }
            catch (Exception e)
            {
            }
		}

		@Override
		public void swip(int direction,GridCell currentGridCell) {
			// onFling sends directions 1 to 4; other codes come through the same listener given to
			// each GridCell. After a move or action, focus is fixed up and the position reported.
			switch(direction){
			    case 1:{ // up
                    if(startRID <= 0){
            		    lock = false;
                        return;
                    }
                    moveUp();
                    break;
                }
			    case 2:{ // down
                    // Down is refused when the next page would start past the last record.
                    if(startRID+(maxRows-1) > totNoOfRecords){
                        lock = false;
                        return;            	
                    }
                    moveDown();
                    try {
                    	// After paging down, focus goes to the last re-added row in the focused
                    	// cell's column when that row is above the grid's last row; without a
                    	// focused cell, column 1 of that row is used.
                    	if(isSubformGrid == false && maxRows > lastI+1)
                    		Cells[lastI][focusedCell.colIndex].requestFocus();
					} catch (Exception e) {
						Cells[lastI][1].requestFocus();
					}
                    break;
                }
			    case 3:{ // left
                    if(startCID == 4){
                		lock = false;
                		return;
    	            }
    	            moveLeft();
                    break;		    	        
                }
			    case 4:{ // right
                    // Right is refused once the view already reaches past the last column.
                    if((startCID+(visibleColumns - 1)) > totNoOfColumns){
                	    lock = false;
                    	return;            	
                    }
                    moveRight();
                    break;
                }
			    case 5:{ // column resize
                    resizeColumnWidth(currentGridCell);
                    return;
                }
			    // Code 8 passes the cell to the listener as action 3 and returns, leaving lock as
			    // it is.
			    case 8:
			    	gridActionListener.gridAction(3, currentGridCell, "",null);
			    	return;
                case 11:
                    if(gridActionListener != null)
                        gridActionListener.gridAction(2, currentGridCell, "",null);
                    break;
                case 12:
                    showDetails(currentGridCell);
                    break;
                default: break;
			    }
		    // Focus returns to the swiped cell before the fixes below.
		    currentGridCell.requestFocus();
			try {
			    // When the page has more rows than fit below the header, the grid passes focus on
			    // through requestChildFocus.
			    if (availableRow<0) {
				    GridView.this.requestChildFocus(currentGridCell,getFocusedChild());
			    }
				
				GridCell nextCell = (GridCell)getFocusedChild();
				// Focus on the grid's last row moves up one row, and focus on a hidden cell moves
				// to column 1 of its row.
				if(nextCell.rowIndex == maxRows-1 ){
				    Cells[nextCell.rowIndex-1][nextCell.colIndex].requestFocus();
				}else if (!nextCell.isShown()) {
                	Cells[nextCell.rowIndex][1].requestFocus();
				}
			    if(gridActionListener != null)
			        gridActionListener.gridAction(1, currentGridCell, "["+(startRID + nextCell.rowIndex)+"/"+totNoOfRecords+"]",null);					
			} catch (Exception e) {
                Cells[1][1].requestFocus();
                if(gridActionListener != null)
                    gridActionListener.gridAction(1, currentGridCell, "["+(startRID + Cells[1][1].rowIndex)+"/"+totNoOfRecords+"]",null);
            } finally {
                // The swipe is finished, so onFling accepts the next one.
                lock = false;		
			}
		}
	}
}
