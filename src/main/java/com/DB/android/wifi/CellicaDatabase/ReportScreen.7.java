package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.DB.android.wifi.CellicaLibrary.CSSConstants;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.pdfjet.A4;
import com.pdfjet.Font;
import com.pdfjet.Legal;
import com.pdfjet.Letter;
import com.pdfjet.PDF;

import java.io.BufferedInputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

public class ReportScreen extends TabActivity implements DialogInterface.OnDismissListener, ValueChangeListener, SubFormListener, CSSConstants
,GridActionListener
{
	/**
	 * Member data
	 */
	private String[] recordValues;
	
	protected boolean isLast;
	
	
	private String ReportTitle;
	
	private boolean interruptReport = false;
	
	
	private int recordType;
	private int from, to;
	private int totalTableRows;
	
	
	private int CurrentRecordIndex=0;
	
	
	GridView[] Vector4Grid;
	SubForm[] Vector4SubForm;
	FormLabel[] Vector4Label;
	FormFormula[] Vector4Formula;
	
	
	private int[] NumberFormats,Currency;
	private short[] columnDataType;
	DecimalFormat dFormat;
	
	
	class MapControlDataThread extends Thread
	{
		@Override
		public void run() 
		{
			// This posts a bundle keyed "msg" with value "mapcontroldata". The receiving handler
			// decides what runs.
			Message msg = new Message();
			Bundle bd = new Bundle();
			
			bd.putString("msg", "mapcontroldata");
			
			msg.setData(bd);
			StartupHandler.sendMessage(msg);
		}
	}
	
	private PDF pdf;
	private Font[] fonts;
	
	public String ConvertToFormat(int Index)
	{
		String s = "";
		
		// Index -1 means there is no bound column and returns "".
		if(Index == -1)
		{
			
		}
		else
		{
			try
			{
				// The codes -6, 4 and 5 are parsed as int and the codes 2, 3, 6, 7 and 8 as
				// double. Any parse failure, such as "12.5" or a value beyond int range in the int
				// branch, is caught and the raw string is returned instead.
				switch(columnDataType[Index])
				{
					case -6:
					case 4:
					case 5:// No .xx
					{
						// NumberFormats here picks the style: 0 or -1 returns the raw value, 1
						// gives locale currency, 2 gives locale grouping. For example, 1234 with
						// style 2 in a US locale becomes "1,234".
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
						
						// For these codes Currency picks the style, and NumberFormats is the
						// maximum number of fraction digits, with -1 keeping the formatter's
						// default. For example, 1234.5678 with Currency 2 and 2 digits in a US
						// locale becomes "1,234.57".
						if(Currency[Index] == 0 || Currency[Index] == -1)
						{
							if(NumberFormats[Index] > -1)
							{
								// dFormat is shared, so this setting stays for later calls. It is
								// always set again before use on this path.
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
			
			s = recordValues[Index];
		}
		
		
		return s;
	}
	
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
					// An empty where clause keeps the grid's existing formQuery.
					if(whereclause.length() > 0)
					{
						Vector4Grid[i].formQuery = whereclause;
					}
					Vector4Grid[i].setFocusReport(CurrentRecordIndex, 4);
					
					// With sub-forms, the offset restarts at 0 so each row is stepped through.
					// Without them, tempLimit marks the page as already consumed.
					if(Vector4SubForm != null)
					{
						Vector4Grid[i].tempSRI = 0;
					}
					else
					{
						Vector4Grid[i].tempSRI = Vector4Grid[i].tempLimit;
					}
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

	public void moveNext()
	{
		try
		{
			if(Vector4Grid == null)
			{
				CurrentRecordIndex++;
				// This clamps at the last row, so calling it repeatedly keeps remapping the final
				// record.
				if(CurrentRecordIndex>totalTableRows-1)
				{
					CurrentRecordIndex = totalTableRows-1;
				}
				MapControlData(CurrentRecordIndex);
			}
			else
			{
				// All grids page from the furthest startRID so they stay aligned.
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
					
					for(i = 0; i < Vector4Grid.length; i++)
					{
						// If any grid has gone past its page, every grid is set to tempLimit so
						// that all of them page down together below.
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
				
				for(i = 0; i < Vector4Grid.length; i++)
				{
					// While rows remain on the current page, this steps one row and maps the
					// sub-report from the absolute row (page start plus offset). Otherwise it
					// pages down and maps the first row of the new page.
					if(Vector4Grid[i].tempSRI < Vector4Grid[i].tempLimit-1)
					{
						Vector4Grid[i].tempSRI++;
						
						refreshSubReport(Vector4Grid[i].tempSRI+Vector4Grid[i].oldStartRID);
					}
					else
					{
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
							
							// A negative index maps an empty string, which keeps positions aligned
							// with Indexces.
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
						// A failure in one sub-form is logged and the remaining sub-forms are
						// still mapped.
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
	
	public boolean isLast()
	{
		// This defaults to true, so any exception, including an out-of-range shortestGridIndex,
		// reports the last record.
		boolean z = true;
		
		try
		{
			if(Vector4Grid == null)
			{
				// recordType 0 ends at "from", 1 ends at "to", and any other type ends at the last
				// table row.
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
					if(CurrentRecordIndex!=totalTableRows-1)
					{
						z = false;
					}
				}
			}
			else
			{
				if(Vector4SubForm == null)
				{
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
	
	public void valueChanged(String value, String DataColumn)
	{
		try
		{
			int size = Vector4Formula.length, FormulaIndex;
			
			for(int i = 0; i < size; i++)
			{
				// This is a plain substring test, so a change to "Qty" also re-evaluates formulas
				// that use "$QtyTotal".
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
		// 4 is Android's SCREEN_ORIENTATION_SENSOR, which hands orientation back to the sensor
		// once a dialog closes.
		setRequestedOrientation(4);
	}

	@Override
	public void subFormAction(byte action, String msg) 
	{
		// Action 0 shows msg to the user, and action 1 remaps the current record.
		switch(action)
		{
			case 0:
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
						
			case 1:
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
	
	@Override
	public void startManagingCursor(Cursor c)
	{
		// On release strings starting with "3." the cursor is not handed to the activity to
		// manage.
		if(!Build.VERSION.RELEASE.startsWith("3."))
		{
			super.startManagingCursor(c);
		}
	}
	
	public String getPath(Uri uri) 
	{
	    Cursor cursor = managedQuery(uri, null, null, null, null);
	    // This throws if the content provider has no "_data" column. Only the first row is read.
	    int column_index = cursor.getColumnIndexOrThrow("_data");
	    cursor.moveToFirst();
	    
	    String path = cursor.getString(column_index);
	    
	    cursor.close();
	    
	    return path;
	}
	
	public void lockGridControlsExceptThis(GridView gv)
	{
		try
		{
			for(int i = 0; i < Vector4Grid.length; i++)
			{
				// Only the grid equal to gv has lock set. The others are left unchanged.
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
	
	public int skipGridIndex = 0;
	
	@Override
	public void gridAction(int Action, GridCell cell, String data,int[] intdata)
	{
		switch(Action)
		{
			// Action 1 appends data to the report title.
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
				
			case 4:
			{
				try
				{
					// intdata[0] is 1-based, while CurrentRecordIndex is 0-based. Remapping
					// happens only when the row actually changes.
					int temp = intdata[0];
					temp--;
					
					skipGridIndex = intdata[1];
					
					if(CurrentRecordIndex!=temp)
					{
						CurrentRecordIndex=temp;
						
						// Mapping is requested through StartupHandler from a new thread instead of
						// being called directly here.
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
	
	public String selectedTab = "";
	
	public int shortestGridIndex = -1;
	
	public String getValueFormControlID(String controlID) 
	{
		
		return null;
	}

	public String getValueFromColumnName(String columnName) 
	{
		
		return null;
	}

	@Override
	public boolean isControlIDUsedInMainFormFormula(String ControlID) 
	{
		return false;
	}

	@Override
	public void valueChanged(String value, int Index, String ControlID) 
	{
		
	}
	
	public void initFont()
	{
		try
		{
			// Slot order is the font index used elsewhere. If one asset fails to open, the rest
			// are skipped and their slots stay null.
			fonts=new Font[7];
			
			fonts[0] = new Font(pdf, new BufferedInputStream(CellicaDatabase.contextForLog.getAssets().open("fonts/verdana.ttf")),-1,true);
			
			Thread.sleep(20);
			
			fonts[1] = new Font(pdf, new BufferedInputStream(CellicaDatabase.contextForLog.getAssets().open("fonts/times.ttf")),-1,true);
			fonts[2] = new Font(pdf, new BufferedInputStream(CellicaDatabase.contextForLog.getAssets().open("fonts/tahoma.ttf")),-1,true);
			fonts[3] = new Font(pdf, new BufferedInputStream(CellicaDatabase.contextForLog.getAssets().open("fonts/arial.ttf")),-1,true);
			fonts[4] = new Font(pdf, new BufferedInputStream(CellicaDatabase.contextForLog.getAssets().open("fonts/century.ttf")),-1,true);
			fonts[5] = new Font(pdf, new BufferedInputStream(CellicaDatabase.contextForLog.getAssets().open("fonts/micross.ttf")),-1,true);
			fonts[6]=new Font(pdf, new BufferedInputStream(CellicaDatabase.contextForLog.getAssets().open("fonts/Roboto-Regular.ttf")),-1,true);
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("RPT_FNT | Initialize font "+e.toString());
		}
	}
	
	public int getTextAlign(short align)
	{
		int i=0;
		
		// Any align value other than 1 or 2 returns 0.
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
	
	public String getPathEffect(short borderStyle)
	{
		String pathEffect = null;
		
		// These are PDF dash patterns in the form "[on off ...] phase". "[] 0" is a solid line,
		// and any unknown style returns null.
		switch(borderStyle)
		{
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
	
	public void printpageSize()
	{
		float[] f;
		
		f = Letter.PORTRAIT;
		
		// This prints the width and then the height of each portrait page size.
		System.out.println(f[0]);
		System.out.println(f[1]);
		
		f = A4.PORTRAIT;
		
		System.out.println(f[0]);
		System.out.println(f[1]);
		
		f = Legal.PORTRAIT;
		
		System.out.println(f[0]);
		System.out.println(f[1]);
	}
	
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
		try
		{
			if(Vector4Label != null)
			{
				for(int i = 0; i < Vector4Label.length; i++)
				{
					// Type 1 appends the page number (Caption "Page " and page 3 give "Page 3"),
					// type 2 the current date, and type 3 the stored timestamp. Other types are
					// left as they are.
					switch(Vector4Label[i].Info.ContentType)
					{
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
		            // This opens googleMarketPath with a VIEW intent, so the path must be a URI
		            // that some activity can handle.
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
	
	
	public void startScan(View view,int mode, int type)
	{
		
	}
	
	public void ShowPDF()
	{
		
	}
	
	public void interruptReport()
	{
		try
		{
			// cleanUp runs before finish, and only once the interrupt flag has been set.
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
}
