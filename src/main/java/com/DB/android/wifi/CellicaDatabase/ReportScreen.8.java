package com.DB.android.wifi.CellicaDatabase;
import android.app.DatePickerDialog;
import android.app.TabActivity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.DB.android.wifi.CellicaLibrary.CSSConstants;
import com.DB.android.wifi.CellicaLibrary.NewGroupInfo;
import com.DB.android.wifi.CellicaLibrary.ReportInfo;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.CellicaLibrary.TabInfo;
import com.DB.android.wifi.CellicaLibrary.TimeStamp;
import com.pdfjet.A4;
import com.pdfjet.Legal;
import com.pdfjet.Letter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class ReportScreen extends TabActivity implements DialogInterface.OnDismissListener,ValueChangeListener,SubFormListener,CSSConstants,GridActionListener {
    ReportInfo rInfo;
    FormLabel Vector4Label[];
    FormFormula Vector4Formula[];
    FormTextBox Vector4TextBox[];
    GridView	Vector4Grid[];
    FormLocation Vector4Location[];

    private TabInfo			tabInfo[];
    private String columnNames[];
    private TimeStamp CurrentDate;
    private int orientation;

    /**
     * Shrinks or grows the text to the largest size that fits the box. Nothing changes when either
     * dimension is zero or negative.
     */
    private void refitText(TextView tv,String text,int textWidth,int textHeight) {

        if (textWidth > 0 && textHeight > 0)
        {
             // Keeps 2 px clear on each side horizontally and 4 px in total vertically, so a size
             // counts only if it stays strictly inside those bounds.
             int availableWidth = textWidth - 2 - 2;
             int availableHeight=textHeight-4;
             tv.setText(text);
             tv.getLineCount();
             Paint mTestPaint=new Paint();
             mTestPaint.set(tv.getPaint());
             // Search range is 2 to 100 px and stops once the gap is 0.5 px or less. From a gap of
             // 98 that takes 8 halvings (98 / 256 ≈ 0.38).
             float low=2;
             float high=100;
             // binary search for the largest text size that fits the bounds
             while (((high-low)-0.5)>0) {
                     float med=(low+high)/(float)2;
                     mTestPaint.setTextSize(med);
             		Rect bounds = new Rect();
             		mTestPaint.getTextBounds(text, 0, text.length(), bounds);
             	 if ((java.lang.Math.abs(bounds.width()) < availableWidth) && (java.lang.Math.abs( bounds.height() ) < availableHeight)) {

                         low=med;
                 } else {
                     high=med;
                 }
             }
             // low is always a size that fit, or the floor of 2 px if none did. It is applied in
             // raw pixels, not sp.
             tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,low);

        }

   }

public void mapLookupData(ReportLookuMappingParam lookupMetaData) {

	try {
		if(lookupMetaData.lookupCursor != null)	{

			lookupMetaData.lookupCursor.moveToFirst();
			if(lookupMetaData.lookupCursor.getCount() > 0)	{
				// Target control i takes column nVal + i of the first row, so targetControls must
				// be ordered to match the cursor columns. An empty cursor sets nothing.
				for(int i=0, size = lookupMetaData.targetControls.size(); i < size ;i++)		{
					setDataToTargetControl(lookupMetaData.targetControls.get(i), lookupMetaData.lookupCursor.getString(lookupMetaData.nVal + i));
				}
				lookupMetaData.lookupCursor.close();
			}
		}
	} catch(Exception e)	{
		logHandler.getInstance().appendLogEntry("<RS.MapLookupData>"+e.toString());
	}
}

/**
 * Matching is case-insensitive, and every label, text box, formula and location with that ID
 * receives the value, not just the first. Grids are not searched.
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
	 * An empty option returns url unchanged. A null option throws.
	 */
	public static String getPrefix(String option, String url) 	{
			return (option.length() != 0) ? option + url : url;
		}

	private float getInchToPixel(float size)	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, size,
				getResources().getDisplayMetrics());
	}

	/**
	 * Codes are 1 = Letter (8.5 × 11 in) and 2 = Legal (8.5 × 14 in). Any other code gives A4,
	 * rounded to 8.3 × 11.7 in.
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

	class EditDialogDismisListener implements DialogInterface.OnDismissListener {

		public void onDismiss(DialogInterface dialog) {
			try {
				if (Vector4Grid != null) {
					Vector4Grid[0].Refresh();
				}
				EditDialog.empty();
				EditDialog.empty();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns PDF page size in points. Codes 1–3 are Letter, Legal and A4, and other codes fall
	 * back to A4. A failure, such as a null rInfo, returns null.
	 */
	public float[] getPDFPageSize(int eSize) {
		float size[] = null;
		try {
			if(rInfo.IsUsePdfSize) {
				// The custom size is in inches and PDF uses 72 points per inch, so 8.5 in becomes
				// 612 pt.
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
			    	size = A4.PORTRAIT;
				}
			}
		} catch (Exception e) {

		}
		return size;
	}


	public float getPageWidth() {
		// This 100 px default survives only if reading rInfo fails.
		float width = 100.0f;
		try {
			float widthInInch = getPageSizeInInch(rInfo.PageSize)[0];
			if(rInfo.IsUsePdfSize)
				widthInInch = rInfo.PdfWidth;
			// Converts through the screen's display metrics, so the same page gives different
			// pixel widths on different devices.
			width = getInchToPixel( widthInInch);
		} catch (Exception e) {
		}
		return width;
	}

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
	     * Mode 1 is date only, 2 is time only and 3 is date and time. These values are set from
	     * the long-press menu.
	     */
	    public Date CurrentDate;
	    public byte Mode;
	    public int id;
	    public EditDateTime(Context context) {
	    	super(context);
	    	getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
	    	setOnClickListener(this);
		 	setTextSize(18);
		 	this.setOnLongClickListener(new View.OnLongClickListener() {
		 		public boolean onLongClick(View v) {
		 			showContextMenu();
				 	return true;
		 		}
		 	});
	    }



	    /**
	     * The selected title is compared by string in the handler, so menu titles and those
	     * comparisons must stay identical.
	     */
	    protected void onCreateContextMenu(ContextMenu menu) {
	    	super.onCreateContextMenu(menu);
	    	try {
		    	MenuItem.OnMenuItemClickListener menuHandler = new MenuItem.OnMenuItemClickListener() {

		    		public boolean onMenuItemClick(MenuItem item) {
						try {
							String menuName = item.getTitle().toString();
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

		protected void onFocusChanged(boolean focused, int direction,
				Rect previouslyFocusedRect) {
		}

		/**
		 * Parses the stored form, not the displayed one. Mode 2 still expects a full "yyyy-MM-dd
		 * HH:mm:ss" string.
		 */
		public void setDate(String value) {
			try {
				if (value == null)
					value = "";
				if (value.length() == 0) {
					CurrentDate = null;
					setText("");
				} else {
					SimpleDateFormat sdf;
					switch (Mode) {
					case 1:
						sdf = new SimpleDateFormat("yyyy-MM-dd");
						CurrentDate = sdf.parse(value);
						break;
					case 2:
						sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						CurrentDate = sdf.parse(value);
						break;
					case 3:
						// A bare "yyyy-MM-dd" value is exactly 10 characters, so anything longer
						// is taken to carry a time.
						if (value.length() > 10)
							sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						else
							sdf = new SimpleDateFormat("yyyy-MM-dd");
						CurrentDate = sdf.parse(value);
						break;
					}
					setDate(CurrentDate);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns the fixed storage format, not what is on screen. The screen follows the user's
		 * date and time settings, so callers read a value they can parse back with
		 * setDate(String).
		 */
		@Override
	    public Editable getText() {
	    	Editable text;
	    	try {
	    		SimpleDateFormat sdf=null;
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
		 * Date codes 0–5 and time codes 0–1 come from SyncSettings. Time code 1 adds an AM/PM
		 * marker. An unknown code leaves that part empty.
		 */
		public void setDate(Date date) {
			CurrentDate = date;
			if (CurrentDate == null)
				setText("");
			else {
				String datestr = "";
				switch (Mode) {
				case 1:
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
					switch (SyncSettings.getInstance().getTimeFormat()) {
						case 0:
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
							datestr = sdf.format(CurrentDate);
							break;
						case 1:
							sdf = new SimpleDateFormat("HH:mm:ss a");
							datestr = sdf.format(CurrentDate);
							break;
					}
					setText(datestr);
					break;
				case 3:
				{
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
					switch (SyncSettings.getInstance().getTimeFormat()) {
					case 0:
						datestr = datestr + " HH:mm:ss";
						break;
					case 1:
						datestr = datestr + " HH:mm:ss a";
						break;
					}
					SimpleDateFormat sdf = new SimpleDateFormat(datestr);
					datestr = sdf.format(CurrentDate);
					setText(datestr);
				}
			}
		}
	}

		/**
		 * The time of day from the previous value is kept. In Mode 3 the time picker follows at
		 * once, so a date and time are chosen in one pass.
		 */
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			if (CurrentDate != null)
				cal.setTime(CurrentDate);
			cal.set(year, month, dayOfMonth);
			CurrentDate = cal.getTime();
			setDate(CurrentDate);
			if (Mode == 3) {
				TimePickerDialog timedlg = new TimePickerDialog(getContext(), this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
				timedlg.show();
			}
		}

		/**
		 * Only hour and minute change. Seconds and the date come from the previous value, or from
		 * now if there was none.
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

		public void onClick(View v) {
			Date dt;
			// With no value yet, the pickers open at the current date and time.
			if (CurrentDate == null)
				dt = new Date();
			else
				dt = CurrentDate;
			Calendar cal = Calendar.getInstance();
			cal.setTime(dt);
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
	 * Only posts a "mapcontroldata" message to StartupHandler. Handling that message and touching
	 * views happens on the handler's thread.
	 */
	class MapControlDataThread extends Thread {

		public void run() {
			Message msg = new Message();
	    	Bundle bd = new Bundle();

	    	bd.putString("msg", "mapcontroldata");
	    	msg.setData(bd);

	    	StartupHandler.sendMessage(msg);
		}
	}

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
