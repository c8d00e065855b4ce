package com.DB.android.wifi.CellicaDatabase;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.DB.android.wifi.CellicaLibrary.CSSConstants;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.ControlInfo;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.TabInfo;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

/**
 * Report screen that maps one record's values onto its graphs, grids, subforms and text, location,
 * formula, container and image controls.
 */
public class ReportScreen extends TabActivity implements DialogInterface.OnDismissListener,ValueChangeListener, SubFormListener,CSSConstants , GridActionListener 
{
	
	private boolean firstTimeShow = true;
	private int recordSource = 0;
	public static int ProfileID ;
	private int recordID = 0 ;
	private int destination = 0 ;
	private int CurrentRecordIndex = 0 ;
	private int totalTableRows ; 
	private int to;
	private int TotalImageColumns = 0 ; 
	public Vector <String> ColumnNamesVector;
	public String selectedTab = "";
	private int [] Currency;
	private int [] NumberFormats;
	DecimalFormat dFormat;
	
	SubForm [] Vector4SubForm;
	GridView [] Vector4Grid;
	FormTextBox[] Vector4TextBox;
	FormBarGraph[] Vector4BarGraph;
	FormPieGraph [] Vector4PieGraph;
	private String [] recordValues;
	private TabInfo [] tabInfo ;
	FormLocation [] Vector4Location;
	FormLineGraph[] Vector4LineGraph;
	FormFormula [] Vector4Formula;
	FormStackGraph[] Vector4StackGraph;
	FormClusterGraph[]Vector4ClusterGraph; 
	ReportContainer [] Vector4Container;
	ReportImage [] Vector4Image;
	private String profileName;
	private String [] columnNames;
	private short[] columnDataType;
	private String sampleQuery ;
	
	/**
	 * True only for the listed column type codes. An unknown column name gives index -1, and an
	 * unset vector or type array also throws; both are caught, so the result is false.
	 */
	public boolean isDataColumnNumeric(String DataColumn) 
	{
		boolean result=false;
		try
		{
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
		// Always false, so the back key is reported as not consumed after exitReport has called
		// finish.
		boolean retValue = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitReport();
			break;
		}
		return retValue;
	}
	/**
	 * Any exception outside the per-control try blocks ends the rest of the mapping. This includes
	 * a null sampleQuery or non-numeric values in the first three record fields.
	 */
	public void MapControlData(int RecordIndex)
	{
		try
		{
			recordValues = getRecordData(RecordIndex);
			if(recordValues==null)
				return;
			recordSource = Integer.parseInt(recordValues[0]);
			recordID = Integer.parseInt(recordValues[1]);
			// The parsed value is discarded. A non-byte third field still throws and aborts the
			// mapping here.
			Byte.parseByte(recordValues[2]);
		
			if(Vector4BarGraph != null)
			{
				for (int index = 0 ;index <Vector4BarGraph.length;index++)
				{
					Vector4BarGraph[index].toRecord = to;
					Vector4BarGraph[index].sampleQuery = "";
					if(this.sampleQuery.length() > 0)
					{
						Vector4BarGraph[index].sampleQuery = this.sampleQuery;
					}
					Vector4BarGraph[index].onNextRecordData(CurrentRecordIndex, totalTableRows, recordID, firstTimeShow);
				}
			}
			if(Vector4PieGraph!=null)
			{
				for (int index = 0 ;index <Vector4PieGraph.length;index++)
				{
					Vector4PieGraph[index].WhereClause = "";
					if(this.sampleQuery.length() > 0)
					{
						Vector4PieGraph[index].WhereClause = this.sampleQuery;
					}
					// Pie graphs are initialised and rendered only on the first show. Later
					// records leave them as drawn.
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
			// Must stay after every graph block and before the grid, since the graphs read the
			// flag to detect the first show.
			this.firstTimeShow = false;
			 if(Vector4Grid!=null)
			 {
					String whereclause = "";
					if(this.sampleQuery.length() > 0)
					{
						// The match is case-sensitive. For "select * from t where a=1" the text
						// after " where " (7 characters) gives "a=1". A query using " WHERE " is
						// passed whole.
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
							int k = Vector4SubForm[subFormIndex].Info.Indexces[i];
							// A negative index maps an empty string so the values stay aligned
							// with the subform's index list.
							if (k < 0)
								ValuesToBeMaped.add("");
							else
								ValuesToBeMaped.add(recordValues[k]);
						}
						Vector4SubForm[subFormIndex].Map(ValuesToBeMaped,this.selectedTab);
					   }
					catch (Exception e) 
	   					{
							// A failing subform is logged and the remaining subforms are still
							// mapped.
							logHandler.getInstance().appendLogEntry("RS.Unable to map SubForm <"+subFormIndex+">"+e.toString()) ;
							
						}
				   }
				
			}
			if(Vector4Location!=null)
			{
				for(int index = 0;index<Vector4Location.length;index++)
				{
					try
					{
						Vector4Location[index].setText(recordValues[Vector4Location[index].Info.Index]);
					}catch(Exception ex)
					{
						// When the record value cannot be read, for example with an index of -1,
						// the current location is shown instead.
						Vector4Location[index].setText(CSSUtilities.getCurrentLocation(Vector4Location[index].Info.Location_Field));
					}
				}
			}
			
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
			if(Vector4Container!=null)
			{
				for(int index = 0 ; index <Vector4Container.length;index++)
				{
					 try
					 {
						 int tempIndex=Vector4Container[index].Info.Index;
						 if(tempIndex==-1)
						 {
							 // Errors for containers and images are ignored so that one bad
							 // control does not stop the others.
							 Vector4Container[index].setInitialData("Not Available");
						 }else
						 {
							 Vector4Container[index].setInitialData(DBProfileHandler.getBlobData(profileName,destination,recordID,recordSource,columnNames[Vector4Container[index].Info.Index],TotalImageColumns));
						 }
					 }catch(Exception exe)
					 {
					 }
				}
			}
			if(Vector4Image!=null)
			{
				for(int index = 0 ; index <Vector4Image.length;index++)
				{
					 try
					 {
						 // Only content type 0 loads image data for the current record.
						 if(Vector4Image[index].Info.ContentType ==0)
						 {
							 Vector4Image[index].setData(ProfileID,recordID,recordSource);
						 }
					 }catch(Exception exe)
					 {
					 }
				}
			}
				
			int recnt_1=0;
			int recnt_2=0;
			int recnt_3=0;
			
			// Walks only the first tab's controls in order. Each control type has its own counter
			// into its array, so the arrays must follow the same order as the controls. Counters
			// advance even when mapping fails, which keeps later controls aligned.
			for(int i=0;;i++)
			{
				try
				{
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
							if(Vector4TextBox[recnt_1].Info.Index!=-1)
							{
								tempIndex=Vector4TextBox[recnt_1].Info.Index;
								controlData=recordValues[tempIndex];
							}else
							{
								controlData=Vector4TextBox[recnt_1].getText().toString();
							}
							// Lookup-mapped fields hand the value to the lookup, which may fill
							// other controls through mapLookupData, instead of showing it
							// directly.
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
					// An error outside a control's own try, such as a missing tab, stops the walk
					// for all remaining controls.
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
	 * Returns strData unchanged when Index is -1, the type is not listed, or parsing fails. For
	 * example, "12.5" fails Integer.parseInt in the integer branch.
	 */
	public String ConvertToFormat(int Index,String strData) {

		try {
			if (Index != -1) {
				
				switch (this.columnDataType[Index]) {

				case -6:
				case 4:
				case 5:
					// For integer types, 1 selects currency and 2 selects grouped number
					// formatting. 0 and -1 leave the text as it is.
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

					// For decimal types, Currency selects the formatter and NumberFormats caps the
					// fraction digits. With Currency 2 and NumberFormats 2, "1234.567" becomes
					// "1,234.57" in a US-English locale.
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

						// dFormat must be set before this call. A null dFormat throws here and the
						// text is returned unformatted.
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
}
