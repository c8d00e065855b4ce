/*
 * Shows one picture per record of the profile table in a zoomable view, with first, previous, next
 * and last buttons that step through the records matched by the form's filter query. onCreate
 * reads a FormConfigInfo from the intent and builds the layout; on the first build initialize caps
 * the content type, loads the current record through MapControlData and, for logo content,
 * replaces the picture through setLogoImage. Every move reopens the cursor through
 * createRecordCursor, fetches the bitmap for image or container content, and retitles the action
 * bar with the position and a status color. The options menu adds, changes or deletes the picture;
 * new pictures come from the gallery or the camera through onActivityResult, where they are
 * rotated, shown and stored. Back hands the current record index, and a subform name if set, to
 * the caller.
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
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.FormConfigInfo;
import com.DB.android.wifi.CellicaLibrary.ImageOpenInfo;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.ImageEditor.PhotoUriCompat;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileOutputStream;

/*
 *  Supports displaying images and logo.
 */
public class ImageActivity extends CSSActionBarActivity {
	
	/**
	 * Values of imgIfo.ContentType; initialize folds any value above 2 into CONTAINER, whose
	 * bitmap is loaded from a path stored in the record rather than from the image store.
	 */
	public static final byte IMAGE = 0;
	public static final byte LOGO = 1;
	public static final byte CONTAINER = 2;
	
	/**
	 * Used both as startActivityForResult request codes and as list indices in the picker dialog,
	 * so they must match the order of its items (0 gallery, 1 camera).
	 */
	public static final byte SELECT_IMAGE_GALLERY = 0;
	public static final byte SELECT_IMAGE_CAMERA = 1;
	/**
	 * Menu item ids matched in onOptionsItemSelected; Add and Change share mnuChange.
	 */
	private static final int mnuChange = 1;
	private static final int mnuDelete = 2;
	private static final int mnuOption = 3;
	private static final int mnuDetail = 4;
	/**
	 * Extra keys of the result intent set when Back finishes this activity.
	 */
	public static final String BDL_CURRENTID = "CurrentRecordIdx"; //$NON-NLS-1$
	public static final String BDL_IS_SUBFORMID = "IsSubformControl"; //$NON-NLS-1$
	public static final String BDL_SUBFORMNAME = "SubformControlName"; //$NON-NLS-1$
	
	// UI components
	private ImageViewTouch zImage; // Extra CSS class for handling gesture operation
	/**
	 * Created once and kept across orientation changes; being non-null is what tells onUpdateUI
	 * that initialize has already run.
	 */
	private FrameLayout mainLayout;
	// Data source info
	private ImageOpenInfo imgIfo;
	private FormConfigInfo configInfo;
	/**
	 * Reopened on every record move; createRecordCursor closes the previous cursor first and
	 * cleanUp closes the last one.
	 */
	private Cursor recCursor;
	/**
	 * Record count from the latest createRecordCursor, used to clamp the record index and to print
	 * "n/total" in the title.
	 */
	private int nRecords;
	/**
	 * Filled from query columns 0 and 1; together with the profile id and column name they key
	 * image reads, stores and deletes.
	 */
	private int recordSource; // Record source for the current record
	private int recordID; // Record ID for the current record
	/**
	 * Bitmap currently on screen; onUpdateImage swaps a null for the no_preview placeholder.
	 */
	private Bitmap bitmap;
	/**
	 * False while the placeholder is shown; hides Change/Delete in favour of Add and makes Detail
	 * report "0 x 0".
	 */
	private boolean isImageExist = false; // Flag to identify image exists in DB
	/**
	 * Set only for CONTAINER content and reset to "" for each mapped record, so Detail never shows
	 * the previous record's path.
	 */
	private String imagePath;
	/**
	 * Cleared by initialize only for logo content that meets one of its conditions; while true,
	 * the logo is decoded from a file path and the menu offers no add, change or delete.
	 */
	private boolean isRestrictedToChangeLogo = true;
	
	/*
	 * Int variable to hold profileId.
	 */
	private int profileId = -1;
	
	/*
	 * This method will return the profileId of the current profile.
	 */
	private int getProfileId() {

		// -1 means not looked up yet; the id is fetched once and cached, but a lookup that itself
		// returns -1 is repeated on the next call.
		if(profileId == -1) {
			profileId = DBProfileHandler.getProfileID(imgIfo.profileName);
		}
		return profileId;
	}
	
	/**
	 * Gets the profile name from the image info.
	 * @return the profile name
	 */
	private String getProfileName() {
		
		return imgIfo.profileName;
	}
	
	/**
	 * Gets the Cursor for the given select query string and record number.
	 * @param query
	 * @param recordNumber
	 * @return the record cursor
	 */
	private Cursor getRecordCursor(String query, int recordNumber) {
		
		// Both this and getRecordCount run against imgIfo.destination, so imgIfo must already be
		// set by initialize.
		return DBProfileHandler.getRecordCursor(query, recordNumber, 
				imgIfo.profileName, imgIfo.destination);
	}
		
	private int getRecordCount(String query) {
		
		return DBProfileHandler.getRecordCount(query, imgIfo.destination);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// configInfo has to be read before onUpdateUI because initialize takes the open-image info
		// from it; any failure is only logged.
		try {
			Bundle b = this.getIntent().getExtras();
			this.configInfo = (FormConfigInfo) b.getSerializable("FormConfigInfo");
			onUpdateUI();
			this.setContentView(this.mainLayout);			
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<IA.OnCrt>"+e.toString());
		}
	}

	private void onUpdateUI() {
		try {
			// Read on every rebuild so that after rotation the image and bar are sized for the new
			// orientation.
			int screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
			int screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
			// A fresh view each build; onConfigurationChanged removes the old one before calling
			// back in here.
			this.zImage = new ImageViewTouch(this);
			this.zImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			NavigationButton bar = new NavigationButton(this,screenWidth,CSSUtilities.dpToPx(35));
			// First build only: zImage must exist before initialize, because loading the record
			// ends in onUpdateImage setting the bitmap on it.
			if (this.mainLayout==null) {
				this.mainLayout = new FrameLayout(this);
				this.mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));				
				this.initialize();
			} else {
				// On a rebuild the already loaded bitmap is reused, so rotating does not query the
				// database again.
				this.zImage.setImageBitmap(this.bitmap, null, -1.0f, -1.0f);
			}
			// The image gets the screen height minus the 35dp bar; if dpToPx(35) gives 70, a
			// 1280-pixel screen leaves 1210 pixels for the image.
			this.mainLayout.addView(this.zImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(screenHeight-CSSUtilities.dpToPx(35))));
			// Added without params, so the FrameLayout gives the bar full size and its bottom
			// gravity keeps the buttons below the image.
			this.mainLayout.addView(bar);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<IA.onUUI>"+e.toString());
		}
	}

	
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig); 
	    // Only these two orientations rebuild; views are removed first so onUpdateUI does not
	    // stack a second image and bar, and since mainLayout is kept, initialize is not run again.
	    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || 
	       newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	       try {	    	   
	    	    mainLayout.removeAllViews();
	    	    onUpdateUI();
	       } catch(Exception ex) {
	    	   logHandler.getInstance().appendLogEntry("<IA.OnConfig>" + ex.toString());
	       }
	    }
	}
	
	public void initialize() {
		try {
			this.imgIfo = this.configInfo.getOpenImageInfo();
			// For example a content type of 5 becomes 2 (CONTAINER); values up to 2 pass
			// unchanged.
			this.imgIfo.ContentType = (this.imgIfo.ContentType > 2)?2:this.imgIfo.ContentType;
			// A logo becomes editable in the profile's own logo store if it is a used control, its
			// version is 9 or lower, or the app type is not 2.
			if(this.imgIfo.ContentType == 1 && (this.imgIfo.isUsedControl ||
					this.imgIfo.Version <= 9 || SyncSettings.getInstance().getAppType() != 2)) {
				this.isRestrictedToChangeLogo = false;
			}
			// Runs before setLogoImage so the title and record position are set; for logo content
			// MapControlData leaves the bitmap alone and setLogoImage then replaces it.
			this.MapControlData(this.configInfo.CurrentRecordIndex);
			this.setLogoImage();
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<IA.Init>"+e.toString());
		}
	}
	
	/**
	 * Loads the logo image for the control.
	 */
	public void setLogoImage() {
		try {
			// Restricted logos are decoded from the file path getLogoPath gives for the column;
			// editable ones come from the profile's logo store; a null result shows the
			// placeholder.
			if (this.imgIfo.ContentType == LOGO) {
				this.bitmap = null;
				if(isRestrictedToChangeLogo) {
					String path = DBProfileHandler.getLogoPath(this.imgIfo.ImageColumnName); 
					this.bitmap = CSSUtilities.DecodeImage(path);
				} else {
					this.bitmap = DBProfileHandler.getLogo(getProfileId(),
								this.imgIfo.ImageColumnName);
				}
				this.onUpdateImage();
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<IA.sLgoImg>"+e.toString());
		}							
	}
	
	public void moveFirst() {			
		try {
			// Each move only adjusts the index and remaps; failures are swallowed, leaving the
			// current record on screen.
			this.configInfo.CurrentRecordIndex = 0;
			this.MapControlData(this.configInfo.CurrentRecordIndex);			
		} catch (Exception e) {}
	}

	public void moveNext() {			
		try {
			this.configInfo.CurrentRecordIndex += 1;
			// Clamps at the last record: with 5 records, index 4 plus one is 5 and is set back to
			// 4, and the same record is reloaded.
			if (this.configInfo.CurrentRecordIndex > this.nRecords -1)  // 0 based
			{
				this.configInfo.CurrentRecordIndex = this.nRecords -1; // 0 based
			}
			this.MapControlData(this.configInfo.CurrentRecordIndex);
		} catch (Exception e) {}
	}

	public void movePrevious() {			
		try {
			this.configInfo.CurrentRecordIndex -= 1;
			// Clamps at the first record, so Previous on index 0 reloads record 0.
			if (this.configInfo.CurrentRecordIndex < 0)
			{
				this.configInfo.CurrentRecordIndex = 0;
			}
			this.MapControlData(this.configInfo.CurrentRecordIndex);
		} catch (Exception e) {}
	}
	
	public void moveLast() {			
		try {
			// Uses the count from the previous cursor; createRecordCursor refreshes the count and
			// clamps again if the table shrank.
			this.configInfo.CurrentRecordIndex = this.nRecords -1; // 0 based
			this.MapControlData(this.configInfo.CurrentRecordIndex);
		} catch (Exception e) {}
	}
	
	public void onUpdateImage()
	{	
		try {
			// Assumes a real image and clears the flag only when the placeholder has to be used.
			this.isImageExist = true;
			if (this.bitmap ==null) {
				this.bitmap = BitmapFactory.decodeResource(this.getResources(), (R.drawable.no_preview));
				this.isImageExist = false; // Flag to identify image exists in DB
			}
			
			// A new Matrix is the identity, so null is passed and the view applies its own
			// fit-to-screen display.
			Matrix imageMatrix = new Matrix();
			this.zImage.setImageBitmap(this.bitmap, imageMatrix.isIdentity() ? null : imageMatrix, -1.0f, -1.0f);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<IA.onUpdImg>"+e.toString());
		}
	}

	public void MapControlData(int RecordIndex)
	{
		try {
			// createRecordCursor refreshes nRecords and clamps the index; when no row comes back
			// nothing below runs, so the old picture and title stay.
			boolean isRecordExist = this.createRecordCursor(RecordIndex);
			if (isRecordExist)
			{
				imagePath = "";
				// updating record source/Id
				this.recordSource = this.recCursor.getInt(0);
				this.recordID = this.recCursor.getInt(1);
				int status = this.recCursor.getInt(2);
				// LOGO content is not handled here; its bitmap is left as is.
				if (this.imgIfo.ContentType == IMAGE)
				{
					this.bitmap = null;
					/*
					 * Get the image from the database.
					 */
					this.bitmap = DBProfileHandler.getImage(getProfileId(),
							            this.recordID, this.recordSource,
							            this.imgIfo.ImageColumnName);

				}				
				else if (this.imgIfo.ContentType == CONTAINER)
				{
					this.bitmap = null;
					/*
					 * Get the image path from the database.
					 */
					this.imagePath = DBProfileHandler.getBlobData(this.imgIfo.profileName,
							this.imgIfo.destination, this.recordID, this.recordSource,
							this.imgIfo.ImageColumnName, this.imgIfo.TotalImageColumn);				
					// CONTAINER content loads the bitmap from the path stored in the record rather
					// than from the image store.
					this.bitmap = CSSUtilities.getBitmap(this, this.imagePath);
				}
				// Setting image in imageview
				onUpdateImage();
				// The record status color is used for the window title and for the action bar
				// title span below.
				int cellColor = CSSUtilities.getColorOfRecStatus(status);
				this.setTitleColor(cellColor);
			    String titleText;
			    // The position is shown 1-based and never above the count: index 4 of 5 records
			    // reads "[5/5]"; search mode only adds the "Search Result :" label.
			    if (this.configInfo.JumpedMode.equals("Searched"))
			    {
			    	titleText = this.configInfo.FormTitle + " [Search Result : " 
			    			+ (this.configInfo.CurrentRecordIndex + 1 > this.nRecords ? 
			    			this.nRecords:this.configInfo.CurrentRecordIndex+1 ) + "/" + this.nRecords + "]";
			    }
			    else
			    {
			        titleText = this.configInfo.FormTitle + " [" 
			        		+(this.configInfo.CurrentRecordIndex + 1 > this.nRecords ? 
			        		this.nRecords : this.configInfo.CurrentRecordIndex+1 ) + "/" 
			        		+ this.nRecords + "]";
			    }
			    SpannableString spanString = new SpannableString(titleText);  
			    spanString.setSpan(new ForegroundColorSpan(cellColor), 0, titleText.length(), 0);
			    this.getSupportActionBar().setTitle(spanString);	 		    
			    // isImageExist may have changed, so the menu is rebuilt for the new record.
			    supportInvalidateOptionsMenu();
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<IA.MCD>"+e.toString());
		}
	}

	/**
	 * Called before finish on Back; drops the bitmap, view and info references and closes the
	 * cursor.
	 */
	public void cleanUp() {
		try {
			this.bitmap = null;
			this.zImage = null;
			this.imgIfo = null;
			if (this.recCursor != null) {
				this.recCursor.close();
				this.recCursor = null;
			}
		} catch (Exception e) {}
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is acted on, and false is returned for every key, including Back after
		// finishing.
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				Intent resultIntent = new Intent();
				// Passing current record index to caller and return back to caller
				resultIntent.putExtra(BDL_CURRENTID, this.configInfo.CurrentRecordIndex); 
				// Subform extras are only added when a subform control name is set.
				if(!this.imgIfo.SubformControlName.isEmpty()) {
					resultIntent.putExtra(BDL_IS_SUBFORMID, true);
					resultIntent.putExtra(BDL_SUBFORMNAME, this.imgIfo.SubformControlName);
				}
				// Set result 
				setResult(RESULT_OK, resultIntent);
				// Clean up memory
				this.cleanUp();
				// Remove current activity from stack
				finish();
			} catch (Exception e) {}
		    break;		
		 }
		 return false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is rebuilt from scratch each time, from isImageExist, the content type and the
		// logo restriction.
		menu.clear();
		int mCounter=0;
		// CONTAINER content never gets add, change or delete items.
		if (this.imgIfo.ContentType != 2) {
			// Cases: IMAGE with no picture gets Add; IMAGE with a picture gets Change and Delete;
			// restricted LOGO gets neither; editable LOGO gets Add or Change/Delete like IMAGE.
			boolean isShowMenuNew = true,isShowMenuEdit = true;
			if(this.isImageExist) {
				isShowMenuNew = false;
			}
			if(this.imgIfo.ContentType != IMAGE && this.isRestrictedToChangeLogo) {
				isShowMenuEdit = false;
			}
			if(this.imgIfo.ContentType == LOGO && this.isRestrictedToChangeLogo) {
				isShowMenuNew = false;
			}

			if (isShowMenuNew) {
				final MenuItem menuAdd = menu.add(0, mnuChange, mCounter++, "Add Image")
						  .setIcon(R.drawable.ic_action_new);
				MenuItemCompat.setShowAsAction(menuAdd, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
			}
			else if(isShowMenuEdit) {			
				final MenuItem menuImgChange = menu.add(0, mnuChange, mCounter++, "Change Image")
						  .setIcon(R.drawable.ic_action_edit);
				MenuItemCompat.setShowAsAction(menuImgChange, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
				final MenuItem menuImgDelete = menu.add(0, mnuDelete, mCounter++, "Delete Image")
						  .setIcon(R.drawable.ic_action_discard);
				MenuItemCompat.setShowAsAction(menuImgDelete, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
			}
		}
		// More and Detail are added for every content type; Detail sits in a separate group.
		menu.add(0,mnuOption, mCounter++, "More")
			.setIcon(android.R.drawable.ic_menu_more);
		menu.add(1,mnuDetail, mCounter++, "Detail")
			.setIcon(android.R.drawable.ic_dialog_info);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		    case mnuChange:
		    	this.openImagePicker();
		    	break;
		    case mnuDelete:
		    	this.deleteImage();		    	
		    	break;
		    case mnuOption:
		    	openMoreMenu();
		    	break;
            case mnuDetail:
                // Stays "0 x 0" while the placeholder is shown, so its size is never reported as
                // the image size.
                String strDiamension = "0 x 0";
                if(isImageExist && bitmap != null) {
                	strDiamension = bitmap.getWidth() + " x " + bitmap.getHeight();
                }
				CSSUtilities.showImageDetail(this,imagePath,strDiamension);
            	break;
		}
		return true;
	}
	
	public void showMessage(String msg) {		
		// A single-button dialog with the app name as title, used for error and notice text.
		new AlertDialog.Builder(this).setTitle(CellicaDatabase.app_name)
	      .setIcon(com.DB.android.wifi.CellicaDatabase.R.drawable.wdbvpo)
	      .setMessage(msg)
	      .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {              	
            	 dialog.dismiss();
            	 return;
              }
	      })
	      .show();
	}	

	public void deleteImage()
	{	
		try {			
			// Any content type other than IMAGE goes to the logo delete.
			if(this.imgIfo.ContentType == IMAGE) {
				/*
				 * Delete the image using the image record.
				 */
				DBProfileHandler.deleteImage(getProfileId(), this.recordID, 
						this.recordSource, this.imgIfo.ImageColumnName);
			} else {
				/*
				 * Delete the logo using the logo record.
				 */
				DBProfileHandler.deleteLogo(getProfileId(),
						this.imgIfo.ImageColumnName);
			}
			this.bitmap = null;
			supportInvalidateOptionsMenu();
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<IA.DelImg>"+e.toString());			
		}		
		// Runs outside the try, so after a failed delete the current bitmap is redrawn; after a
		// successful one the placeholder appears.
		onUpdateImage();
	}

	/**
	 * Lets the user pick an image from the gallery or the camera
	 */
	public void openImagePicker() {
		try {
			// The item positions in optionItems match SELECT_IMAGE_GALLERY and
			// SELECT_IMAGE_CAMERA, which the click handler switches on.
			DialogFactory newFragment = DialogFactory.newInstance(2);
			String[] optionItems = { "Gallary", "Camera" };
			newFragment.setList(optionItems);
			newFragment.show(getSupportFragmentManager(), "DLG_2");
			newFragment.setOnClickListener(new DialogFactory.OnClickListener() {
				public void onPoisitiveClick(int which) {
					switch (which) {
					case SELECT_IMAGE_GALLERY:
						openGallery();
						break;
					case SELECT_IMAGE_CAMERA:
						openCamera();
						break;
					}
				}
				public void onNegativeClick(int which) {
					return;
				}
			});
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<IA.OpnImgPckr>" + e.toString());
		}
	}

	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, SELECT_IMAGE_GALLERY);
	}

	private void openCamera() {
		Intent temp = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to this fixed file; onActivityResult rebuilds the same path to read
		// the result.
		String p = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "CellDBWiFi" + "/temp_camera.dat";
		File outFile = new File(p);
		CellicaDatabase.contextForLog.deleteFile("temp_camera.dat");
		temp.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
		// The request code tells onActivityResult whether to read the temp file or the returned
		// intent.
		startActivityForResult(temp, SELECT_IMAGE_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Uri pathUri = null;
			// A cancelled pick loads nothing, but the menu is still refreshed below.
			if (resultCode == RESULT_OK) {
				if (requestCode == SELECT_IMAGE_CAMERA) {
					String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
							"/" + "CellDBWiFi" + "/temp_camera.dat";
					pathUri = Uri.fromFile(new File(path));
										
				} else if (requestCode == SELECT_IMAGE_GALLERY) {					
					// Gallery picks arrive as a URI in the returned intent, parsed by
					// PhotoUriCompat.
					pathUri = PhotoUriCompat.getParsedUri(this, data);					
				}
				if (pathUri != null) {
					this.bitmap = null;
					this.bitmap = CSSUtilities.getBitmap(this,pathUri);
			    	Matrix bMat = new Matrix();
					// Rotation setting type 1 is applied to every picked picture; with ROTATION_90
					// configured a 640x480 bitmap becomes 480x640.
					bMat.postRotate(this.getRotationAngle(1));
					this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bMat, true);

					// The new picture is shown before it is stored; CONTAINER content is shown but
					// not stored.
					this.onUpdateImage();					
					if (this.imgIfo.ContentType == IMAGE) {
						/*
						 * Store the image to the database.
						 */
						DBProfileHandler.storeImage(getProfileId(), this.recordID,
								this.recordSource, this.imgIfo.ImageColumnName, this.bitmap);
					} else if (this.imgIfo.ContentType == LOGO) {
						/*
						 * Store the logo to the logo database.
						 */
						DBProfileHandler.storeLogo(getProfileId(), 
								this.imgIfo.ImageColumnName, this.bitmap);
					}
				}
			}
			supportInvalidateOptionsMenu();
		}catch(Exception e) {
			logHandler.getInstance().appendLogEntry("<IA.onResAct>" + e.toString());
		}
	}
	
	public int getRotationAngle(int type)
	{
	    int rotation = 0;
	    try {
	    	// Maps the stored Surface.ROTATION_* constant to degrees; an unknown value or a
	    	// failing lookup gives 0.
	    	int rot = SyncSettings.getInstance().getImageRotation(type);
		    switch (rot)
		    {
		    	case Surface.ROTATION_90:
		    	  rotation = 90;
		          break;
		    	case Surface.ROTATION_180:
		          rotation = 180;
		          break;
		    	case Surface.ROTATION_270:
		          rotation = 270;
		          break;
		    	case Surface.ROTATION_0:
		    	default:
		          rotation = 0;
		          break;			         
		     }
	    } catch(Exception e) {}
        return rotation;
	}	

    /*
     * Opens the cursor on the requested record and refreshes the record count.
     */
	public boolean createRecordCursor(int recordNumber) 	
	{
		try 
		{
				// The previous cursor is closed before a new one replaces it.
				if  (this.recCursor != null)
				{
				    this.recCursor.close();
				    this.recCursor = null;
				}			 				 
				String tempQuery = this.configInfo.SampleQuery;
								
				 // SampleQuery holds only the condition, so " Where " is prefixed when it is not
				 // empty, e.g. "a=1" becomes " Where a=1".
				 if (!tempQuery.isEmpty()) 
				 { 
					 tempQuery = " Where " + tempQuery; 
				 }
				 
				 /*
				 * Selects the record status along with the record source and ID.
				 */
				 tempQuery = "select [wdbvpSource], [wdbvpRecID], [recordStatus], [recordInfo] from [" 
							+ getProfileName() + "] " + tempQuery;		
				 
				 // The count comes first so the index can be clamped: with 3 records a request for
				 // index 7 becomes 2; with no records it becomes -1.
				 this.nRecords = getRecordCount(tempQuery);
				 recordNumber = ((recordNumber >= this.nRecords)?this.nRecords-1:recordNumber);
				 this.recCursor = getRecordCursor(tempQuery, recordNumber);
				 // MapControlData reads the cursor's first row as the requested record.
				 this.recCursor.moveToFirst();

				 // True only when a row came back; an exception is logged and also yields false.
				 if (this.recCursor.getCount() > 0)
				 {
					   return true;
				 }
				 else
				 {
					   return false;
				 }
		  } 
		  catch (Exception e) 
		  {
			  logHandler.getInstance().appendLogEntry("<IA.GRIC>"+e.toString());
		  }
		  return false;	 
	}
	
	public void openMoreMenu() {
		try {
			// Both actions write files to external storage, so the list is only offered when it is
			// mounted.
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				DialogFactory newFragment = DialogFactory.newInstance(2);
				String[] optionItems = { "Send as email", "Save to sdcard" };
				newFragment.setList(optionItems);
				newFragment.show(getSupportFragmentManager(), "DLG_2");
				newFragment.setOnClickListener(new DialogFactory.OnClickListener() {
					// Item 0 emails the image and item 1 saves it, matching the optionItems order.
					public void onPoisitiveClick(int which) {
						switch (which) {
						case 0:
							sendImageAsEmail();
							break;
						case 1:
							saveImageToSDCard();
							break;
						}
					}
					public void onNegativeClick(int which) {
						return;
					}
				});
			} else {
				showMessage("This feature needs presence of SD Card. Please insert SD Card and try again.");
			}		
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<IA.OpnImgPckr>" + e.toString());
		}
	}
	
	private void sendImageAsEmail() {
		try {			
			File root = Environment.getExternalStorageDirectory();		    
		    // A fixed name, so each send overwrites the previous temp file; the stream is closed
		    // in finally before the file is shared.
		    File imagefile = new File(root, "tempImage.png");
		    FileOutputStream out = new FileOutputStream(imagefile);
		    try {
		    	this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		    	out.flush();
		    } finally {
		    	out.close();
		    }
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("image/png");
		    Uri uri = Uri.fromFile(new File(root, "tempImage.png"));
		    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		    // Opens a chooser of apps that accept an image/png stream; any failure along the way
		    // gives one message.
		    startActivity(Intent.createChooser(emailIntent, "Send mail"));
		} catch (Exception e) {
			showMessage("Sorry! Unable to send the image.");
		}		
	}
	
	private void saveImageToSDCard() {
		try {
			final EditText txtGotoInput = new EditText(this);		
			LinearLayout layout = new LinearLayout(this);//creating light Dialog
			layout.setPadding(10, 5, 10, 5);
			txtGotoInput.setLayoutParams(new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.addView(txtGotoInput);
			
			new AlertDialog.Builder(this).setTitle("Enter File Name")
					  .setView(layout)
				      .setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				      {
			              public void onClick(DialogInterface dialog, int whichButton) 
			              {
							// An empty name is rejected; otherwise ".png" is appended, so "photo"
							// is written as photo.png in the storage root, replacing any file of
							// that name, with no message on success.
							if(!txtGotoInput.getText().toString().isEmpty()) {
								try {			
									   File root = Environment.getExternalStorageDirectory();
									   File imagefile = new File(root, (txtGotoInput.getText().toString()) + ".png");
									   FileOutputStream out = new FileOutputStream(imagefile);
									   try {
									   	bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
									   	out.flush();
									   } finally {
									   	out.close();
									   }
								} catch (Exception e) {
									showMessage("Sorry! Invalid filename.");
								}
							} else {
								showMessage("Sorry! Invalid filename.");
							}
			              }
				      })
				      .show();
		} catch (Exception e) {}
	}
	
	/**
	 * A row of four image buttons (first, previous, next, last) wired to the activity's move
	 * methods.
	 */
	class NavigationButton extends RelativeLayout
	{

		public NavigationButton(Context context, int width, int height) {
			super(context);
			try {
				this.setGravity(Gravity.BOTTOM);
				ImageButton first = new ImageButton(context);
				ImageButton prev = new ImageButton(context);
				ImageButton next = new ImageButton(context);
				ImageButton last = new ImageButton(context);
				first.setImageResource(R.drawable.first);
				prev.setImageResource(R.drawable.prev);
				next.setImageResource(R.drawable.next);
				last.setImageResource(R.drawable.last);
				first.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						moveFirst();
					}
				});			
				prev.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						movePrevious();
					}
				});
				
				next.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						moveNext();
					}
				});
				
				last.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						moveLast();
					}
				});
				// Splits the width into four equal parts rounded up: 1080 pixels gives
				// ceil(1076/4) = 269, 1081 gives 270.
				int fourButtonWidth = (int) Math.ceil((((float)width) - 1.0 - 3.0) / 4.0);
			    // Buttons are placed left to right by adding one button width to the left margin
			    // each time: 0, 269, 538 and 807 for a 1080-pixel screen.
			    int nextMargin = 0;
			    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams( fourButtonWidth, height );
			    buttonParams.leftMargin = nextMargin;//0
			    // A 1-pixel gap above and below each button.
			    buttonParams.topMargin = 1;
			    buttonParams.bottomMargin = 1;
			    addView( first, buttonParams );
			    nextMargin += fourButtonWidth;//next left margin
			    buttonParams = new RelativeLayout.LayoutParams( fourButtonWidth, height );
			    buttonParams.leftMargin = nextMargin;//next left margin
			    buttonParams.topMargin = 1;
			    buttonParams.bottomMargin = 1;
			    addView( prev, buttonParams );
			    nextMargin += fourButtonWidth;//next left margin
			    buttonParams = new RelativeLayout.LayoutParams( fourButtonWidth, height );
			    buttonParams.leftMargin = nextMargin;//next left margin
			    buttonParams.topMargin = 1;
			    buttonParams.bottomMargin = 1;
			    addView( next, buttonParams );
			    nextMargin += fourButtonWidth;//next left margin
			    buttonParams = new RelativeLayout.LayoutParams( fourButtonWidth, height );
			    buttonParams.leftMargin = nextMargin;//next left margin
			    buttonParams.topMargin = 1;
			    buttonParams.bottomMargin = 1;
			    addView( last, buttonParams );
			} catch (Exception e) {}
		}	
	}					
}
