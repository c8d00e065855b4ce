/*
 * Shows a lookup profile's records as a multi-column checkable list and returns the lookup values
 * of the rows the user picks. onCreate reads the ListBoxInfo and any earlier selection from the
 * Intent, then builds a DataHandler, which composes SQL for the lookup profile and counts the
 * matching rows. ListBoxAdapter reports that count, and for each visible row it starts a
 * FetchRecord task that loads one record by offset off the main thread and fills the row in. The
 * search box refilters the count and invalidates the list, and Done joins the selected values into
 * one delimited string set as the activity result.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.ListBoxInfo;
import com.DB.android.wifi.CellicaLibrary.ListboxColumnPropertyInfo;
import com.DB.android.wifi.CellicaLibrary.RowInfo;
import com.DB.android.wifi.CellicaLibrary.RowSerializeInfo;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

import java.util.Vector;

public class LookupListActivity extends Activity {

	/**
	 * Rows currently selected, seeded from the caller's RowSerializeInfo; entries are matched to
	 * rows by their RID and RS pair, not by object identity.
	 */
	private Vector<RowInfo>_selectedId;
	
	/**
	 * Checkbox of the row last checked in single-choice mode, kept so the next click can uncheck
	 * it.
	 */
	CheckBox chkBox;
	
	private int lookupDestination;

	private DataHandler dataHandler;
	
	private String lookupProfile;
	
	private ListBoxInfo listBoxInfo;
	ListBoxAdapter listboxAdapter;

	/**
	 * Upper bound on displayed columns; headerId and textBoxId each hold exactly ten view ids,
	 * matching this limit.
	 */
	private  int MAX_COLUMN_LIMIT=10;
	private final int MENU_DONE = 1;
	private final int MENU_CLOSE = 2;
	
	private String EMPTY_TXT ="";
	
	/**
	 * Screen width minus 40 dp, the base from which per-column percentage widths are taken.
	 */
	private int listboxWidth;
	/**
	 * Percent width per column from saved settings; it stays null when no column property is
	 * stored, and getColumnWidth then falls back.
	 */
	private int[] columnWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent intent = getIntent();
			int profileId=intent.getIntExtra("ProfileId",-1);
			
			// Must be read before DataHandler is built, because its constructor reads the lookup
			// profile id and the view columns from listBoxInfo.
			listBoxInfo = (ListBoxInfo) intent.getSerializableExtra("ListBoxOject");
			
			setContentView(R.layout.activity_lookup_list);

			RowSerializeInfo rowSInfo = (RowSerializeInfo) intent.getSerializableExtra("RowInfo");
			// Without a saved selection an empty vector is used, so later add, remove and
			// iteration calls need no null checks.
			if (rowSInfo!=null && rowSInfo.rowInfo!=null){
				_selectedId=rowSInfo.rowInfo;	
			}
			else{
				_selectedId=new Vector<RowInfo>();
			}
			
			String runTimeviewQuery=EMPTY_TXT;
			
			// The runtime condition query is taken only when the listbox is flagged for lookup
			// conditions; otherwise it stays empty.
			if(rowSInfo!=null && listBoxInfo.IsLookupCondition){
				runTimeviewQuery=rowSInfo.lookupConditionQuery;
			}
			
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display mDisplay = wm.getDefaultDisplay();
			listboxWidth=mDisplay.getWidth()-CSSUtilities.dpToPx(40);
			
			dataHandler = new DataHandler(profileId,runTimeviewQuery);
			String controlId=rowSInfo!=null ? rowSInfo.controlId : null; //To get saved column width
			// lookupProfile is assigned inside the DataHandler constructor, so this call must come
			// after it.
			setTitle(lookupProfile);
			
			// With no matching records nothing is wired up: no adapter, listeners or header setup.
			if(dataHandler.totalRecords>0){
			
			ListView listView = (ListView)findViewById(R.id.form_listview);

			final ListBoxAdapter listboxAdapter = new ListBoxAdapter(LookupListActivity.this);
			listView.setSelector(new ColorDrawable(Color.argb(100, 200, 200, 200)));
			listView.setAdapter(listboxAdapter);
			listView.setSmoothScrollbarEnabled(true);
			
			//When user click on any item
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {		
					try {
						CheckBox cBox=(CheckBox) arg1.findViewById(R.id.formlist_checkbox);
						
						// In single-choice mode the previously checked row is unchecked before
						// this row is toggled.
						if( listBoxInfo.IsSingleChoise && chkBox!=null )
							chkBox.setChecked(false);
							
						if(cBox.isChecked()){
							cBox.setChecked(false);
						}else{
							cBox.setChecked(true);
						}
						
						// The tag is the RowInfo that FetchRecord attached once this row's data
						// loaded.
						RowInfo rowInfo=(RowInfo) arg1.getTag();
						
						if(listBoxInfo.IsSingleChoise){
							chkBox=cBox;
							// Single choice keeps at most one entry: the list is cleared and the
							// row is re-added only if it ended up checked, and the data-set change
							// then rebinds the visible rows so their checkboxes reflect the
							// cleared selection.
							_selectedId.clear();
							
							if(cBox.isChecked()) addSelectedId(rowInfo);
					
							listboxAdapter.notifyDataSetChanged();		
						}
						else if(cBox.isChecked()) {
							addSelectedId(rowInfo);
						}
						else removeSelectedId(rowInfo);
					} catch (Exception e) {
						Log("<LLA.onLPrs>"+e.toString());
					}					
				}
			});

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
					try {
						WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
						Display mDisplay = wm.getDefaultDisplay();
						RowInfo rowInfo=(RowInfo) arg1.getTag();
						// Opens a detail dialog for the long-pressed row, identified by its RID
						// and RS and sized to the screen width; returning true consumes the press.
						new DetailDialog(LookupListActivity.this,listBoxInfo,lookupProfile,mDisplay.getWidth(),rowInfo.RID,rowInfo.RS);			
						
					} catch (Exception e) {
						Error("OnItmLongClk");
					}
					
					return true;
				}
			});
			
			EditText searchText=(EditText) findViewById(R.id.form_searchlistbox);
			searchText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Every edit recounts with the new filter and invalidates the list, so all
					// rows are refetched with the filtered query.
					dataHandler.filter(s.toString());					
					listboxAdapter.notifyDataSetInvalidated();
				}
			});

			//Init. HEADER/COLUMN
			int avaliableColumn=0;
			// Columns beyond ten are not displayed: for example, 12 view columns show 10, while 4
			// show 4.
			if ( listBoxInfo.ViewColumn.size() >MAX_COLUMN_LIMIT)
				avaliableColumn = MAX_COLUMN_LIMIT;
			else avaliableColumn = listBoxInfo.ViewColumn.size();
			
			ListboxColumnPropertyInfo columnProperty = SyncSettings.getInstance().getListBoxColumnProperty();
			if(columnProperty != null){
				// Saved widths are looked up for the current form and control, for the number of
				// columns shown.
				columnWidth=columnProperty.getColumnWidth(FormScreen.FormID,controlId,avaliableColumn);
			}			

			int i=0;
			for (; i< avaliableColumn; i++) {
				TextView tv=(TextView)findViewById(headerId[i]);
				tv.setText(listBoxInfo.ViewColumn.elementAt(i));
				tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				tv.setWidth(getColumnWidth(i));
			}

			// Continues from where the previous loop stopped to hide the unused headers; for
			// example, with 4 columns, headers 5 to 10 are set GONE.
			for (; i< MAX_COLUMN_LIMIT; i++) {
				TextView tv=(TextView)findViewById(headerId[i]);
				tv.setVisibility(View.GONE);
			}
		
			}
		} catch (Exception e) {
			Log("<LLA.onCrt>"+e.toString());
		}
	}

	/**
	 * Converts a stored percentage to pixels, dividing first: listboxWidth 1000 and 25 percent
	 * give 25*(1000/100)=250. If columnWidth is null or too short, the exception path uses 30
	 * percent, here 300.
	 */
	private int getColumnWidth(int i){
		int width=0;
		try {
			width=columnWidth[i]*(listboxWidth/100);
		} catch (Exception e) {			
			width=((listboxWidth/100)*30);			
		}
		return width;
	}
	
	/**
	 * Ids of the ten column TextViews inside a list row, in column order.
	 */
	private int textBoxId[]=new int[]{
	            R.id.formlist_column1,R.id.formlist_column2,R.id.formlist_column3,R.id.formlist_column4,
	            R.id.formlist_column5, R.id.formlist_column6,R.id.formlist_column7,R.id.formlist_column8,
	            R.id.formlist_column9,R.id.formlist_column10
	        };
	
	/**
	 * Ids of the ten header TextViews, in column order.
	 */
	private int headerId[]=new int[]{
	            R.id.header_col1,R.id.header_col2,R.id.header_col3,R.id.header_col4,R.id.header_col5,R.id.header_col6,R.id.header_col7,
	        		R.id.header_col8,R.id.header_col9,R.id.header_col10
	        };

	
	/**
	 * Removes only the first entry whose RID and RS both match; the list is unchanged when none
	 * matches.
	 */
	protected void removeSelectedId(RowInfo rInfo) throws Exception {
		try {
			for(int i=0;i<_selectedId.size();i++){
				if(_selectedId.elementAt(i).RID==rInfo.RID && _selectedId.elementAt(i).RS==rInfo.RS){
					_selectedId.remove(i);
					break;
				}
			}
		} catch (Exception e) {
				Error("RowSelectedId");
		}
	}

	/**
	 * Flags the row as selected before appending it; the Done handler joins only entries whose
	 * isSelected flag is set.
	 */
	protected void addSelectedId(RowInfo rInfo) throws Exception {

		rInfo.isSelected=true;
		_selectedId.add(rInfo);
	}
	
	public void Log(String txtLog) {
		logHandler.getInstance().appendLogEntry(txtLog);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_DONE, 1, "Done");
		menu.add(0, MENU_CLOSE, 2, "Close");
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		try {
			switch (item.getItemId()) {
			case MENU_DONE:
				Intent data = new Intent();
				final Bundle bdl = new Bundle();
				String lookupValueWithDelimiter="";
				
				// Single choice joins with a space and multiple choice with the listbox's
				// configured delimiter; only entries flagged isSelected are included.
				if (_selectedId != null && _selectedId.size()>0) {
					String delimiter=" ";
					
					if(!listBoxInfo.IsSingleChoise){
						delimiter=listBoxInfo.Delimiter;
					}
					
					for(RowInfo rowInfo: _selectedId){
						if(rowInfo.isSelected)
							lookupValueWithDelimiter=lookupValueWithDelimiter+rowInfo.lookupValue+delimiter;
					}
				}

				// Drops the final character, which is the trailing delimiter when it is one
				// character long: values A and B with delimiter ',' build "A,B," and become "A,B".
				if(lookupValueWithDelimiter.length()>0)
					lookupValueWithDelimiter = lookupValueWithDelimiter.substring(0,lookupValueWithDelimiter.length()-1);
				
				bdl.putString("LookupValueWithDelimiter", lookupValueWithDelimiter);
				data.putExtras(bdl);
				// The result is set even with nothing selected, in which case the extra is an
				// empty string; Close finishes without setting any result.
				setResult(RESULT_OK, data);
				exitActivity();
				break;
			case MENU_CLOSE:
				exitActivity();
				break;
			}
		} catch (Exception e) {
			Log("<LLA.onMnuOpt>"+e.toString());
		}
		return true;
	}

	/**
	 * Releases the handler, the listbox info and the adapter field before finishing.
	 */
	public void exitActivity() {
		try {			
			dataHandler=null;
			listBoxInfo=null;
			listboxAdapter=null;
			
			finish();
		} catch (Exception e) {
			Error("ExitActivity");			
		}
	}

	
	/**
	 * Writes to the Android log, whereas Log(String) appends to the app's logHandler.
	 */
	public void Error(String msg){
		try {
			Log.e("LookupActivity", "#####Error:"+msg);			
		} catch (Exception e) {
		}
	}
	
    
    /**
    * Builds the lookup queries and fetches the records
    */

	public class DataHandler {

		/**
		 * Bracketed, comma-separated view column list used in the SELECT, for example
		 * [Name],[City].
		 */
		private String viewColumnQuery;
		/**
		 * Row count for the current filter, returned by ListBoxAdapter.getCount; it is 0 when
		 * counting fails.
		 */
		private int totalRecords;
		private String filterText = EMPTY_TXT;
		String runTimeviewQuery=EMPTY_TXT;
		ComboBoxActionListener listboxListener;
		/**
		 * When true, getRecordData rebuilds its SELECT and caches it in tempQuery; filtering sets
		 * it so the next fetch uses the new filter.
		 */
		private boolean isReset = true;
		
		public String tempQuery = EMPTY_TXT;
		/**
		 * Number of view columns shown, capped at MAX_COLUMN_LIMIT; onPostExecute fills this many
		 * columns in each row.
		 */
		private int columnCount;
		
		DataHandler(int profileId,String runTimeViewQuery){
			try {
				this.runTimeviewQuery=runTimeViewQuery;
				// Resolves the lookup profile's table name and destination database first, since
				// every query built below uses both.
				lookupProfile = DBProfileHandler.getProfileName(listBoxInfo.LookupProfileID);
				lookupDestination = DBProfileHandler.getProfileDest(listBoxInfo.LookupProfileID);
				
				createViewColumnQuery();
				totalRecordCount();
				columnCount= listBoxInfo.ViewColumn.size()>MAX_COLUMN_LIMIT ? MAX_COLUMN_LIMIT:listBoxInfo.ViewColumn.size();
			} catch (Exception e) {
				Log("<LLA.DataHndlr>"+e.toString());
			}
		}
		
		private void createViewColumnQuery() {
			try {
				viewColumnQuery = EMPTY_TXT;

				for (String viewColumn : listBoxInfo.ViewColumn){
					viewColumnQuery += "[" + viewColumn + "],";
				}
				// With no view columns, substring(0, -1) throws, and the query stays empty after
				// the error is logged.
				viewColumnQuery = viewColumnQuery.substring(0, viewColumnQuery.length() - 1); // Remove , from end								
			} catch (Exception e) {
				Log("<LLA.cVCQry>"+e.toString());
			}
		}

		public String getViewColumnWithFilterText(String filterText){
			String sampleQuery="";
			isReset = true;
			try {
				// Escape quotes so the search text stays inside the SQL literal
				String escapedText = filterText.replace("'", "''");
				for (String viewColumn : listBoxInfo.ViewColumn){
					sampleQuery += "[" + viewColumn + "] LIKE '%" + escapedText + "%' OR ";
				}
				// Cuts the last "OR " so the clause ends in a space; for example, columns A and B
				// with text x give [A] LIKE '%x%' OR [B] LIKE '%x%'.
				sampleQuery=sampleQuery.substring(0, sampleQuery.length()-3);
			} catch (Exception e) {
				Log("<LLA.gVCWFltr>"+e.toString());
			}
			return sampleQuery;
		}
		
		public void filter(String text) {
			try {
				filterText =text;
				isReset = true;
				totalRecordCount();	
			} catch (Exception e) {
				Log("<LLA.Fltr>"+e.toString());	
			}			
		}
		
		private void totalRecordCount() {
			try {
				String query="SELECT COUNT(*) From [" + lookupProfile + "]";
				boolean isWhereAdded=false;
				
				// Filter alone gives WHERE (filter), the runtime condition alone gives WHERE
				// condition, and both give WHERE (filter) AND (condition); the condition applies
				// only when ComboRuntimeview is positive.
				if (filterText.length() > 0) {
					query =query + " Where (" + getViewColumnWithFilterText(filterText) + ") ";
					isWhereAdded=true;
				}
				
				if(listBoxInfo.ComboRuntimeview>0){
					if(isWhereAdded)
						query=query + " AND (" + runTimeviewQuery +")";
					else query=query+" WHERE "+runTimeviewQuery;
				}
				totalRecords = Integer.parseInt(DatabaseHandler.getInstance().getSingleValue(query, lookupDestination));
				
				// A -1 from the database helper is treated as no records.
				if(totalRecords==-1)
					totalRecords =0;
				
			} catch (Exception e) {		
				Log("<LLA.TRC>"+e.toString());
				totalRecords =0;
			}
		}

		/**
		 * Synchronized because FetchRecord tasks call it from background threads and it updates
		 * isReset and tempQuery.
		 */
		private synchronized  String[] getRecordData(int position) {
			try {
				String query=tempQuery;
				if(isReset){
					// Column order is fixed: record id, source and lookup column, then the view
					// columns from index 3; FetchRecord reads each record by these positions.
					query="SELECT [wdbvpRecID], [wdbvpSource], [" + listBoxInfo.LookupColumn + "]," + viewColumnQuery + " From [" + lookupProfile + "]";
					boolean isWhereAdded=false;
					
					if (filterText.length() > 0) {
						query =query + " Where (" + getViewColumnWithFilterText(filterText) + ") ";
						isWhereAdded=true;
					}
					
					if(listBoxInfo.ComboRuntimeview>0){
						if(isWhereAdded)
							query=query + " AND (" + runTimeviewQuery +")";
						else query=query+" WHERE "+runTimeviewQuery;
					}					
					isReset=false;
					tempQuery=query;
				}
			    // Fetches a single row at the given offset, for example LIMIT 5,1 for position 5,
			    // so each list row costs one query.
			    Cursor cursor = DatabaseHandler.getInstance().rawQuery(query + " LIMIT "+position+",1", lookupDestination);
			    try {
			    cursor.moveToFirst();

 				String[] recordData = new String[cursor.getColumnCount()];

				for (int i = 0; i< cursor.getColumnCount(); i++) {
					recordData[i]=cursor.getString(i);
				}
			    return recordData;
			    } finally {
				// Closes the cursor even when reading fails; on any failure the method returns
				// null.
				cursor.close();
			    }
			} catch (Exception e) {
				Log("<LLA.gRecData>"+e.toString());	
			}			
			return null;
		}
		
		
	}

	
	public class ListBoxAdapter extends BaseAdapter{

		private final int FONT_SIZE = 17;
		private int rowHeight;
		private Context context;
		private int noOfColumn;		
				
		public ListBoxAdapter(Context context){
			try {
				this.context=context;
				noOfColumn= listBoxInfo.ViewColumn.size()>MAX_COLUMN_LIMIT ? MAX_COLUMN_LIMIT:listBoxInfo.ViewColumn.size();
				// Row height is the measured height of "H" plus 40 dp, and it sets the height of
				// each row's checkbox.
				rowHeight = getFontHeight() + CSSUtilities.dpToPx(40);
			} catch (Exception e) {
				Log("<LLA.LBA>"+e.toString());
			}
		}

		/**
		 * Measures "H" at text size 10 in the app's typeface; if measuring throws, 30 is used.
		 */
		private int getFontHeight() {
			int height=30;
			try {
				Paint p = new Paint();
				p.setTypeface(CellicaDatabase.getTypeFace(0));
				p.setTextSize(10);
				Rect r = new Rect();
				p.getTextBounds("H", 0, 1, r);
				height = r.height();				
			} catch (Exception e) {
			}
			return height;
		}
		
		
		@Override
		public int getCount() {
			// The count comes from the last totalRecordCount call, so filtering changes it without
			// loading any rows.
			return dataHandler.totalRecords;
		}

		@Override
		public Object getItem(int position) {
			return dataHandler.getRecordData(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout rowLayout = (LinearLayout) convertView;
			try {
				// Only freshly inflated rows get their column views sized and styled; recycled
				// rows keep that setup.
				if (rowLayout == null) {
					LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowLayout = (LinearLayout) vi.inflate(R.layout.listview_item1, null);
					for(int i=0;i<noOfColumn;i++){
						createTextView(rowLayout,textBoxId[i],i);
					}
				}

				CheckBox cBox=(CheckBox) rowLayout.findViewById(R.id.formlist_checkbox);
				cBox.setWidth(40);
				cBox.setHeight(rowHeight);
				// Recycled rows are unchecked here; onPostExecute checks them again if the loaded
				// record is in the selection.
				cBox.setChecked(false);

				final FetchRecord fetchRecord=new FetchRecord();
				final LayoutInfo layoutInfo=new LayoutInfo();
				layoutInfo.rowLayout=rowLayout;
				layoutInfo.position=position;

				fetchRecord.execute(layoutInfo);
				// onPostExecute is posted to the main thread, so the gray placeholder shows until
				// it runs.

				for(int j=0;j<noOfColumn;j++){
					// Every column shows a gray placeholder until the fetch fills in black text.
					TextView txt=(TextView)rowLayout.findViewById(textBoxId[j]);
					txt.setTextColor(Color.GRAY);
					txt.setText("Loading..");
				}

			} catch (Exception e) {
				Error("<GetView>"+e.toString());
			}
			return rowLayout;
		}


		public void createTextView(LinearLayout rowLayout,int id,int columnIndex) {
			TextView txt=(TextView)rowLayout.findViewById(id);
			txt.setTextSize(FONT_SIZE);
			txt.setWidth(getColumnWidth(columnIndex));
			txt.setTextColor(Color.BLACK);
		}
		
	}

	/**
	 * To fetch row data
	 */
	public class FetchRecord extends AsyncTask<LayoutInfo,Integer,LayoutInfo>{

		@Override
		protected LayoutInfo doInBackground(LayoutInfo... params) {
			// Runs the one-row query off the main thread; recordData is null if the query fails,
			// and the parsing in onPostExecute then throws and is logged.
			params[0].recordData=dataHandler.getRecordData(params[0].position);
			return params[0];
		}
		
		@Override
		protected void onPostExecute(LayoutInfo result) {
			super.onPostExecute(result);
			try {
				
				RowInfo rowInfo=new RowInfo();
				// Indices 0 to 2 are the record id, the source and the lookup value, in the order
				// of getRecordData's SELECT; the view columns follow from index 3.
				rowInfo.RID=Integer.parseInt(result.recordData[0]);
				rowInfo.RS=Integer.parseInt(result.recordData[1]);
				rowInfo.lookupValue=result.recordData[2];								
				
				// The tag links the row view to its record for the click and long-click handlers.
				result.rowLayout.setTag(rowInfo);
				
				for(int j=0;j<dataHandler.columnCount;j++){	
					TextView txt=(TextView)result.rowLayout.findViewById(textBoxId[j]);
					txt.setTextColor(Color.BLACK);
					txt.setText(result.recordData[j+3]);	
				}

				final CheckBox cBox=(CheckBox) result.rowLayout.findViewById(R.id.formlist_checkbox);				
				cBox.setChecked(false);
								
				// A match on RID and RS marks both the stored entry and the new RowInfo as
				// selected, and in single-choice mode keeps this checkbox as the one to uncheck on
				// the next click.
				for(RowInfo rInfo:_selectedId){
					if(rowInfo.RID==rInfo.RID && rowInfo.RS==rInfo.RS){
						rInfo.isSelected=true;
						rowInfo.isSelected=true;
						cBox.setChecked(true);
						
						if(listBoxInfo.IsSingleChoise) chkBox=cBox;
					}
				}

			} catch (Exception e) {
				Log("<LLA.onPE>"+e.toString());
			}
		}
		
	}
	
	/**
	 * Carries the row view and position into the background fetch, and the loaded record back to
	 * the main thread.
	 */
	public class LayoutInfo{
		LinearLayout rowLayout;
		int position;
		String[] recordData;
	}
}
