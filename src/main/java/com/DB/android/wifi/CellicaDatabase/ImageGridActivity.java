/*
 * Shows one image per database record in a zoomable view, with a bar of four buttons that steps
 * through a profile's rows: either all of them, or only the rows matching a search. initialize
 * reads the caller's bundle extras into fields and then calls MapControlData. Each move method
 * changes CurrentRecordIndex and calls MapControlData, which goes through getRecordData and
 * getRecordInCursor to rebuild a one-row cursor and refresh totalTableRows. The decoded image is
 * kept in the shared bitmap field, which the zoom view, the orientation handler and the menu's
 * email and save actions all reuse. The back key starts the screen that opened this one, passing
 * the current index, and finishes.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

public class ImageGridActivity extends CSSActionBarActivity {

	private int screenWidth;
	private int screenHeight;
	private LinearLayout mainLayout;
	private ImageViewTouch zImage ;
	Bitmap bitmap;
	/**
	 * Chooses the image source in MapControlData: 0 is a per-record image, 1 is a per-column logo,
	 * and anything above 1 is blob data. initialize fixes it at 2, which also hides the Change and
	 * Delete menu items.
	 */
	private int ContentType;
	private int dest;
	Bundle bundle;
	private String profileName;
	private int profileID;
	/**
	 * Recomputed by every getRecordInCursor call. It bounds moveNext and moveLast and is the
	 * denominator shown in the title.
	 */
	private int totalTableRows;
	/**
	 * Zero-based position of the shown record; the title displays it plus one.
	 */
	private int CurrentRecordIndex;
	private String sampleQuery;
	private int selCurrentColumnIndex;
	private int recordSource;
	private int recordID;
	private int status;
	private String imageColumnName;
	private String CallingScreen;
	private Cursor cursorForTableData;
	private String ProfileMode;
	private String executeQuery;
	private boolean isCase;
	private String findWhat;
	/**
	 * Three switches read by getRecordInCursor. Index 2 takes precedence over index 1, and when
	 * both are false the search text is matched word by word.
	 */
	private boolean[] findFlags;
	/**
	 * Columns that the search condition is ORed across.
	 */
	private String[] JumpColumnName;
	private String[] recordValues;
	private int totalImageColumn;
	
	/**
	 * Match the row positions of the list shown by selectImage, so the clicked index is compared
	 * with these directly.
	 */
	public static final byte SELECT_IMAGE_GALLERY = 0x00;
	public static final byte SELECT_IMAGE_CAMERA = 0x01;
	
	/**
	 * Menu item IDs. They are assigned in onCreateOptionsMenu and switched on in
	 * onOptionsItemSelected.
	 */
	private static final int mnuChange = Menu.FIRST ;
	private static final int mnuDelete = Menu.FIRST + 1;
	private static final int mnuOption = Menu.FIRST + 2;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
			bundle = this.getIntent().getExtras();			
			mainLayout = new LinearLayout(this);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			ViewGroup.LayoutParams mainLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mainLayout.setLayoutParams(mainLayoutParams);
			mainLayout.setGravity(Gravity.CENTER);
			screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
			
			zImage = new ImageViewTouch(this);
			zImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			// The image gets the display height minus 115 dp; the 44 dp navigation bar added next
			// sits below it in the vertical layout.
			ViewGroup.LayoutParams lparam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight - CSSUtilities.dpToPx(115));				
			mainLayout.addView(zImage,lparam);
						
			NavigationButton bar = new NavigationButton(this, screenWidth, CSSUtilities.dpToPx(44));
			mainLayout.addView(bar);			
							
			// Must run after zImage exists, because MapControlData draws straight into it.
			initialize();
			initialize();
			this.setContentView(mainLayout);
		}
		catch(Exception e)
		{
			// Any failure is only logged, and if it happens before setContentView the screen stays
			// empty.
			logHandler.getInstance().appendLogEntry("<IGA.OnCrt>"+e.toString());		
		}		
	}
	
	/**
	 * Rebuilds the whole layout at the new display size with a fresh zoom view. It redraws the
	 * cached bitmap without querying the database again.
	 */
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)	
		{			
			try
			{				
					mainLayout.removeAllViews();					
					screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
					screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
					
					zImage = new ImageViewTouch(this);
					zImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
					ViewGroup.LayoutParams lparam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight - CSSUtilities.dpToPx(115));
					mainLayout.addView(zImage,lparam);
								
					NavigationButton bar = new NavigationButton(this, screenWidth, CSSUtilities.dpToPx(44));
					mainLayout.addView(bar);										
					// A newly built Matrix is always the identity, so the ternary always passes
					// null here.
					Matrix m = new Matrix();
					zImage.setImageBitmap(bitmap,(m.isIdentity()) ?null :m,-1,-1);					
			}
			catch(Exception e)
			{
				logHandler.getInstance().appendLogEntry("<IA.OnConfig>"+e.toString());		
			}			
			
		}
	}
	
	
	public void initialize()
	{
		try
		{			
			// equals is called on Mode later, so a missing Mode throws; the catch only logs it and
			// no record is loaded.
			CallingScreen = bundle.getString("callingScreen");			
			ProfileMode = bundle.getString("Mode");
			if (ProfileMode.equals("Searched"))
			{
				executeQuery = bundle.getString("query");
				isCase = bundle.getBoolean("isCase");
				findWhat = bundle.getString("findWhat");
				findFlags = bundle.getBooleanArray("findFlags");
				// Missing flags default to all false, which selects the word-by-word match in
				// getRecordInCursor.
				if (findFlags == null)
				{
					findFlags = new boolean[3];
					findFlags[0] = false;
					findFlags[1] = false;
					findFlags[2] = false;
				}
				JumpColumnName = bundle.getStringArray("FindColumnNames");
			}
			profileName = bundle.getString("profileName");			
			CurrentRecordIndex = bundle.getInt("selectedRecordIndex");
			selCurrentColumnIndex = bundle.getInt("selectedColumnIndex");
			imageColumnName = bundle.getString("ColumnName");
			totalImageColumn	= bundle.getInt("TotalImageColumn");			
			// A positive incoming index is shifted down by one, so both 0 and 1 open row 0, and 5
			// opens zero-based row 4.
			if(CurrentRecordIndex>0)
				CurrentRecordIndex -= 1;
			// A fixed 2 sends MapControlData to the blob branch.
			ContentType = 2;
			
			// The destination and ID are looked up once by profile name and reused by every later
			// query and store call.
			dest = DBProfileHandler.getProfileDest(profileName);
			profileID = DBProfileHandler.getProfileID(profileName);							
			MapControlData(CurrentRecordIndex);
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<IGA.INT>"+e.toString());
		}
	}
	
	public void moveFirst()
	{
		try
		{						
			CurrentRecordIndex = 0;
			MapControlData(CurrentRecordIndex); 
		}
		catch(Exception e) {} 
	}
	
	public void moveNext()
	{
		try
		{						
			// At the last of 10 rows, index 9 becomes 10 and is clamped back to 9, so the same
			// record is reloaded.
			CurrentRecordIndex++;
			if ( CurrentRecordIndex > totalTableRows - 1)
				CurrentRecordIndex = totalTableRows - 1;
			MapControlData(CurrentRecordIndex); 
		}
		catch(Exception e) {} 
	}
	
	public void movePrevious()
	{
		try
		{			
			// Clamped at zero, so pressing previous on the first record reloads it.
			CurrentRecordIndex--;
			if (CurrentRecordIndex<0)
				CurrentRecordIndex=0;			
			MapControlData(CurrentRecordIndex); 
		}
		catch(Exception e) {} 
	}
	
	public void moveLast()
	{
		try
		{						
			// Uses the count from the last query; getRecordInCursor counts again and clamps its
			// own copy of the index.
			CurrentRecordIndex = totalTableRows - 1;
			MapControlData(CurrentRecordIndex);
		}
		catch(Exception e) {} 
	}
	
	/**
	 * Builds the query for the current mode, closes any earlier cursor, recounts the rows and
	 * fetches one row at the requested offset. The clamp changes only the local recordNumber,
	 * never CurrentRecordIndex.
	 */
	public void getRecordInCursor(int recordNumber)
	{
		try
		{
			if (ProfileMode.equals("Normal"))
			{
				// Only the four bookkeeping columns are selected; MapControlData reads them by
				// position 0 to 2.
				sampleQuery = "select [wdbvpSource], [wdbvpRecID], [recordStatus], [recordInfo] from [" + profileName + "]";
				if(cursorForTableData!=null)
				{
					cursorForTableData.close();
					cursorForTableData = null;
				}
				
				totalTableRows = DBProfileHandler.getRecordCountFromCurrentProfile(profileName, dest); 
				// With 8 rows, a request for row 12 fetches row 7.
				if(recordNumber >= totalTableRows)
				{					
					recordNumber = totalTableRows - 1;					
				} 
				cursorForTableData = DBProfileHandler.getCurrentProfileDataByRows(profileName, sampleQuery,recordNumber,1, dest);				
				cursorForTableData.moveToFirst();				
			}
			else if (ProfileMode.equals("Searched"))
			{
				// Splits the raw search text on spaces for word mode; each word has its quotes
				// doubled where it is appended.
				StringTokenizer tok = new StringTokenizer(findWhat, " ");
				Vector<String> words = new Vector<String>();
				
				while (tok.hasMoreTokens())
					words.add(tok.nextToken());			
				
				int size = words.size();
				// Quotes are doubled so the search text stays inside the SQL string literals
				String findText = findWhat.replace("'", "''");
				
				// The first condition follows "where" directly. Each condition begins with a
				// backtick or bracket, so the keyword still ends there.
				sampleQuery = "select [wdbvpSource], [wdbvpRecID], [recordStatus], [recordInfo] from [" + profileName + "] where";
				for (int i = 0; i < JumpColumnName.length; i++)
				{
					if (findFlags[2])
					{
						// For text ab on column C, this matches a value equal to ab, starting with
						// "ab ", or ending with " ab".
						sampleQuery += "`" + JumpColumnName[i] + "` like '" + findText + "' OR `" + JumpColumnName[i] + "` like '" + findText + " %' OR `" + JumpColumnName[i] + "` like '% " + findText + "' ";
					}
					else if (findFlags[1])
					{
						// Prefix match: for text ab, any value of the column starting with ab.
						sampleQuery += "`" + JumpColumnName[i] + "` like '" + findText + "%' ";
					}
					else
					{
						// For the words red and car on columns A and B, this gives A like '%red%'
						// AND A like '%car%' OR B like '%red%' AND B like '%car%'. AND binds
						// tighter than OR, so a row matches when one column holds every word.
						for (int j = 0; j < size; j++)
						{
							sampleQuery += "[" + JumpColumnName[i] + "] like '%" + words.elementAt(j).replace("'", "''") + "%' ";
							if (j < size - 1)
								sampleQuery += " AND ";
						}
					}
					if (i < JumpColumnName.length - 1)
						sampleQuery += " OR ";
				}
				
				if(cursorForTableData != null)
				{
					cursorForTableData.close();
					cursorForTableData = null;
				}	
				
				
				// The count and the fetch below run the same query with the same isCase flag, so
				// the offset clamp agrees with the rows fetched.
				totalTableRows =  DBProfileHandler.getRecordCountForFind(sampleQuery, profileName, isCase, dest);
				if(recordNumber >= totalTableRows)
				{					
					recordNumber = totalTableRows - 1;					
				}
				cursorForTableData =  DBProfileHandler.getCurrentProfileDataForFindResult(sampleQuery, isCase, profileName, recordNumber, 1, dest);
				cursorForTableData.moveToFirst();
			}
		}
			
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<IGA.GRIC>"+e.toString());
		}
	}
	
	/**
	 * Copies every column of the single fetched row into strings and then closes the cursor, so no
	 * cursor stays open between moves. On any failure it returns null, and MapControlData then
	 * leaves the display unchanged.
	 */
	public String[] getRecordData(int recordIndex)
	{	
		try
		{	
			getRecordInCursor(recordIndex);	
			int colCount = cursorForTableData.getColumnCount();
			String[] ss = new String[cursorForTableData.getColumnCount()];	
			cursorForTableData.moveToPosition(0);		
			
			for(int ii = 0; ii < colCount; ii++)
			{				
				ss[ii] = cursorForTableData.getString(ii);
			}
			
			cursorForTableData.close();
			cursorForTableData = null;
			
			return ss;
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<IGA.GRD>" + e.toString());
		}
		return null;
	}
	
	/**
	 * Redraws the current bitmap, substituting the no-preview drawable when it is null, and keeps
	 * that substitute in bitmap.
	 */
	public void setImage()
	{
		try
		{
			if (bitmap == null)
				bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.no_preview);
				
			Matrix m = new Matrix();
			zImage.setImageBitmap(bitmap,(m.isIdentity()) ?null :m,-1,-1);
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<IGA.SI>"+e.toString());
		}
	}
	
	/**
	 * Loads the record at RecordIndex, parses its bookkeeping columns, fetches and shows its
	 * image, then colours and sets the title. Every move, initialize and request code 10 come
	 * through here.
	 */
	public void MapControlData(int RecordIndex)
	{
		try
		{
			recordValues = getRecordData(RecordIndex);			
						
			if (recordValues != null)
			{
				// parseInt throws on a null column; the catch below logs it and leaves the
				// previous image showing.
				recordSource = Integer.parseInt(recordValues[0]);
				recordID = Integer.parseInt(recordValues[1]);
				// parseByte limits status to -128 through 127; any other value throws and ends up
				// in the same catch.
				status = Byte.parseByte(recordValues[2]);
																				
				// Cleared first so a failed lookup falls back to the no-preview image instead of
				// keeping the previous record's picture.
				bitmap = null;
				if (ContentType == 0)
					bitmap = DBProfileHandler.getImage(profileID, recordID, recordSource, imageColumnName);
				else if (ContentType == 1)
					bitmap = DBProfileHandler.getLogo(profileID, imageColumnName);
				else if(ContentType > 1)
				{
					// The blob fetch takes the total image column count along with the column
					// name. CSSUtilities turns the returned data into a Bitmap.
					bitmap = CSSUtilities.getBitmap(this, DBProfileHandler.getBlobData(profileName, dest, recordID, recordSource, imageColumnName, totalImageColumn));	
				}
				if (bitmap == null)					
					bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.no_preview);

				Matrix m = new Matrix();
				zImage.setImageBitmap(bitmap,(m.isIdentity()) ?null :m,-1,-1);

				// Title colour reflects the record status
				int cellColor = Color.WHITE;
				// Status -1 to -6 gives red, 1 to 3 cyan, -7 yellow, and 0 or any other value
				// white.
				switch(status)
				{
				case -1:
				case -2:
				case -3:
				case -4:
				case -5:
				case -6:
					cellColor = Color.RED;
					break;
				case 1:
				case 2:
				case 3:
					cellColor = Color.CYAN;
					break;
				case -7:
					cellColor = Color.YELLOW;
					break;
				default:
					cellColor = Color.WHITE;
					break;
				}
				this.setTitleColor(cellColor);
				// Profile P at index 2 of 10 rows reads "P [3/10]".
				this.setTitle(profileName+" ["+ (CurrentRecordIndex + 1) +"/"+totalTableRows+"]" );
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<IGA.MCD>" + e.toString());
		}
	}

	/**
	 * Drops the bitmap and view references before the activity finishes.
	 */
	public void cleanUp()
	{
		try
		{
			bitmap = null;
			zImage = null;
		}
		catch (Exception e) {}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{			
		// Returns false for every key, back included, so the default key handling still runs after
		// the next screen is started.
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
				if(ProfileMode.equals("Normal"))
				{
					if(CallingScreen.equals("SingleRecord"))
					{
						showSingleRecordScreen();
					}
					else if(CallingScreen.equals("MultiRecord"))
					{
						showMultiRecordScreen();
					}
				}
				else if (ProfileMode.equals("Searched"))
				{
					showFindRecordScreen();
				}	
				break;
		}
		return false;
	}
	public void showMultiRecordScreen()
	{
		try
		{			
			// The intent for the multi-record screen is built by CSSUtilities from the current
			// record, column and profile.
			startActivity(CSSUtilities.getInstance().getMultiRecordScreen(this,CurrentRecordIndex,selCurrentColumnIndex, profileName));
			finish();
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<IGA.SMRS>" + e.toString());
		}
	}
	public void showSingleRecordScreen()
	{
		try
		{
			// Only the screen, record index and column index go back; the profile name is not
			// included in this bundle.
			Bundle bdl = new Bundle();			
			bdl.putString("callingScreen", "SingleRecord");
			bdl.putInt("selectedRecordIndex", CurrentRecordIndex);
			bdl.putInt("selectedColumnIndex", selCurrentColumnIndex);
			Intent singlerecord = new Intent(this, singleRecordScreenWithScroll.class);
			// CLEAR_TOP closes whatever sits above an existing single-record screen in the task
			// instead of stacking a new copy.
			singlerecord.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			singlerecord.putExtras(bdl);
			startActivity(singlerecord);
			cleanUp();
			finish();
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<IGA.SSRS>" + e.toString());
		}
	}
	
	public void showFindRecordScreen()
	{		
		try
		{
			// Search state goes back under lowercase keys ("profilename", "columnnames",
			// "recordindex"), which differ from the keys this screen read in initialize.
			Bundle findbdl = new Bundle();			
			findbdl.putString("query",executeQuery);
			findbdl.putBoolean("isCase", isCase);				
			findbdl.putString("findWhat", findWhat);
			findbdl.putBooleanArray("findFlags",findFlags);
			findbdl.putString("profilename", profileName);			
			findbdl.putStringArray("columnnames",JumpColumnName);
			findbdl.putInt("recordindex", CurrentRecordIndex);
			
			if(CallingScreen.equals("SingleRecord"))
			{				
				Intent intentSingleRec = new Intent(this,findResultInSingleRecord.class);
				intentSingleRec.putExtras(findbdl);				
				startActivity(intentSingleRec);				
				cleanUp();
				finish();
				
			}
			if(CallingScreen.equals("MultiRecord"))
			{				
				Intent intentMultirec = new Intent(this,findResultInMultirecord.class);												
				intentMultirec.putExtras(findbdl);				
				startActivity(intentMultirec);
				cleanUp();
				finish();				
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<IGA.SFRS>" + e.toString());
		}		
	}

	/**
	 * A bar of four equal-width image buttons placed side by side by left margin, each calling one
	 * of the move methods.
	 */
	class NavigationButton extends RelativeLayout
	{
		public NavigationButton(Context context,int w, int h)
		{
			super(context);			
			try
			{
				ImageButton first = new ImageButton(context);
				ImageButton prev = new ImageButton(context);
				ImageButton next = new ImageButton(context);
				ImageButton last = new ImageButton(context);

				first.setImageResource(R.drawable.first);
				prev.setImageResource(R.drawable.prev);
				next.setImageResource(R.drawable.next);
				last.setImageResource(R.drawable.last);

				first.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try
						{							
							moveFirst(); 							
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});

				prev.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try
						{							
							movePrevious(); 							
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});

				next.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try
						{
							moveNext();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});

				last.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try
						{
							moveLast();							
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});

				float ww = w;
				// With w 1080, tw is ceil(1075/4) = 269, so the buttons start at 5, 274, 543 and
				// 812.
				int tw = (int)Math.ceil((ww-5.0)/4.0);
				int tm = 5; 
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tw,h);
				params.leftMargin=tm;
				params.topMargin=1;
				params.bottomMargin=1;
				this.addView(first, params);	
				tm += tw;
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(tw,h);
				params1.leftMargin=tm;
				params1.topMargin=1;
				params1.bottomMargin=1;
				this.addView(prev, params1);	
				tm += tw;
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(tw,h);
				params2.leftMargin=tm;
				params2.topMargin=1;
				params2.bottomMargin=1;
				this.addView(next, params2);
				tm += tw;
				RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(tw,h);
				params3.leftMargin=tm;
				params3.topMargin=1;
				params3.bottomMargin=1;
				this.addView(last, params3);
				
			}
			catch(Exception e){}
		}		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		int menuCounter = 0;
		// Change and Delete appear only for types 0 and 1; with initialize's 2, only More is
		// shown.
		if(ContentType < 2)
		{
			menu.add(Menu.NONE, mnuChange, menuCounter, "Change Image").setIcon(android.R.drawable.ic_menu_edit); menuCounter++;
			menu.add(Menu.NONE, mnuDelete, menuCounter, "Delete Image").setIcon(android.R.drawable.ic_menu_delete); 
			menuCounter++;
		}
		menu.add(Menu.NONE, mnuOption, menuCounter, "More").setIcon(android.R.drawable.ic_menu_more);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId())
		{
		case mnuChange:			
			selectImage();
			break;
		case mnuDelete:
			deleteImage();
			break;
		case mnuOption:
			// List position 0 sends the image by email and position 1 saves it to storage; the
			// dialog switch below uses these positions.
			String array[] = {"Send As Email","Save To SDCard"};		
			ArrayAdapter<String> adp = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,array);	
			adp.setDropDownViewResource(android.R.layout.simple_list_item_1);
			AlertDialog dlg = (new AlertDialog.Builder(this)).setTitle(CellicaDatabase.app_name).setIcon(R.drawable.wdbvpo).setAdapter(adp, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					switch(which)
					{
					case 0:
						// "mounted" is the value of Environment.MEDIA_MOUNTED.
						if("mounted".equals(Environment.getExternalStorageState()))
						{
							try
							{
								File root = Environment.getExternalStorageDirectory();
								// Always writes to the same tempImage.png at the storage root,
								// overwriting it each time, and shares it through a file URI.
								File imagefile =  new File(root,"tempImage.png");
								FileOutputStream out = new FileOutputStream(imagefile);
								try {
									// PNG is lossless, so the quality argument of 100 has no
									// effect on the output.
									bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
									out.flush();
								} finally {
									out.close();
								}

								Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
								emailIntent.setType("image/png");								
								Uri uri = Uri.fromFile(new File(root,"tempImage.png"));
								emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
								startActivity(Intent.createChooser(emailIntent, "Send mail"));
							}
							catch(Exception e)
							{
								e.printStackTrace();
								showMessage("Sorry! Unable to send the image.");
							}
						}
						else
						{
							showMessage("This feature needs presence of SD Card. Please insert SD Card and try again.");
						}
						break;
					case 1:
						if("mounted".equals(Environment.getExternalStorageState()))
						{
							final EditText txtGotoInput = new EditText(ImageGridActivity.this);
							LinearLayout layout = new LinearLayout(ImageGridActivity.this);
							layout.setPadding(10, 5, 10, 5);
							txtGotoInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
							layout.addView(txtGotoInput);
							new AlertDialog.Builder(ImageGridActivity.this).setTitle("Enter File Name").setView(layout)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) 
								{									
									// A name needs at least one character and gets .png appended.
									// A failure opening or writing the file reports an invalid
									// filename.
									if(txtGotoInput.getText().toString().length()>=1)
									{									
										try
										{									
											File root = Environment.getExternalStorageDirectory();
											File imagefile =  new File(root,txtGotoInput.getText().toString()+".png");
											FileOutputStream out = new FileOutputStream(imagefile);
											try {
												bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
												out.flush();
											} finally {
												out.close();
											}
										}
										catch(Exception e )
										{
											showMessage("Invalid filename.");
										}
									}
									else
									{
										showMessage("Invalid filename.");
									}
								}
							}).show();
						}
						else
						{
							showMessage("This feature needs presence of SD Card. Please insert SD Card and try again.");
						}
						break;
					}
				}}).create();
			dlg.show();			
		}
		return true;	
	}

	public void showMessage(String msg)
	{
		(new AlertDialog.Builder(ImageGridActivity.this)).setTitle(CellicaDatabase.app_name).setIcon(R.drawable.wdbvpo)
		.setMessage(msg)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}				
		}).show();
	}

	/**
	 * Removes the stored image or logo, depending on ContentType, and clears bitmap so setImage
	 * falls back to the no-preview drawable.
	 */
	public void deleteImage()
	{
		try
		{
			if(ContentType == 0)
			{
				DBProfileHandler.deleteImage(profileID, recordID, recordSource, imageColumnName);				
			}	
			else
			{
				DBProfileHandler.deleteLogo(profileID, imageColumnName);
			}
			bitmap = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		DBProfileHandler.deleteImage(profileID, recordID, recordSource, imageColumnName);
		setImage();
	}

	/**
	 * Offers the gallery as request code 0 and the camera as request code 1; onActivityResult
	 * tells the two results apart by these codes.
	 */
	public void selectImage()
	{
		new AlertDialog.Builder(ImageGridActivity.this).setTitle("Select Image")
		.setIcon(R.drawable.wdbvpo)
		.setAdapter(ArrayAdapter.createFromResource(ImageGridActivity.this, R.array.ImageDestination, android.R.layout.simple_list_item_1),
				new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				switch(which)
				{
				case SELECT_IMAGE_GALLERY:
					startActivityForResult(new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
					break;
				case SELECT_IMAGE_CAMERA:
					Intent temp = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes to a fixed file, which onActivityResult reads back for
					// request code 1.
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CellDBWiFi/temp_camera.dat");
					CellicaDatabase.contextForLog.deleteFile("temp_camera.dat");					
					temp.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(temp, 1);
					break;
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
{
			
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				
			}
		}).show();
	}
	
	@Override
	public void startManagingCursor(Cursor c)
	{		
		// Cursor management is skipped on releases whose version string starts with "3.".
		if(!Build.VERSION.RELEASE.startsWith("3."))
		{
			super.startManagingCursor(c);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		// Code 10 reloads at an index returned by another screen; 1 reads the camera file; 0 reads
		// a gallery pick; any other code is ignored.
		if(requestCode == 10)
		{
			if (resultCode != RESULT_OK)
				return;
			try
			{			
				CurrentRecordIndex = data.getExtras().getInt("currentindex", 0);			
				MapControlData(CurrentRecordIndex);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		} 
		else
		{	
			if (requestCode == 1)
			{
				if (resultCode != RESULT_OK)
					return;
				try
				{									
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/CellDBWiFi/temp_camera.dat");
					bitmap = CSSUtilities.DecodeImage(file.getAbsolutePath());
					setImage();
					// The new image is stored only for types 0 and 1; under the blob type it is
					// shown but not saved.
					if(ContentType == 0)
					{						
						DBProfileHandler.storeImage(profileID, recordID, recordSource, imageColumnName, bitmap);
					}
					else if(ContentType == 1)
					{						
						DBProfileHandler.storeLogo(profileID, imageColumnName, bitmap);
					}
				}
				catch (Exception e)
				{
					
				}
			}
			else
			{			
				if (requestCode != 0)
					return;			 
				if (resultCode != RESULT_OK)
					return;			 

				try
				{			
					Uri selectedImageUri = data.getData();
					// getPath resolves the picked content URI to a file path so CSSUtilities can
					// decode the image from disk.
					String selectedImagePath = getPath(selectedImageUri);
					bitmap = CSSUtilities.DecodeImage(selectedImagePath);
					setImage();
					if(ContentType == 0)
					{						
						DBProfileHandler.storeImage(profileID, recordID, recordSource, imageColumnName, bitmap);
					}
					else if(ContentType == 1)
					{						
						DBProfileHandler.storeLogo(profileID, imageColumnName, bitmap);
					}
				}
				catch(Throwable e)
				{
					System.out.println("#### " + e.toString());
				}
			}
		}
		
	}

	/**
	 * Queries the content URI for the MediaStore DATA column and returns the file path in its
	 * first row, or null when the query returns no cursor. managedQuery ties the cursor to the
	 * activity's lifecycle, so it is not closed here.
	 */
	public String getPath(Uri uri) 
	{
		Cursor cursor = this.managedQuery(uri, null, null, null, null);
		if (cursor != null)
		{
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return null;
	}
	
	
	
}
