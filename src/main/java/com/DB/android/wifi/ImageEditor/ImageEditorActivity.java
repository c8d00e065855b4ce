/*
 * Shows one image, loaded from the file path in the intent extras, in a zoomable view. The user
 * can replace the image from the camera or gallery, open separate editing activities, set a save
 * quality or clear the image. Each loaded bitmap is rotated and then stored in the shared
 * ImageProcessor singleton. The editing activities work on that shared bitmap, and on a RESULT_OK
 * return the view is redrawn from it. The home action saves the singleton's bitmap on a worker
 * thread and finishes with RESULT_OK, while Cancel and Back finish without saving. An inner bottom
 * bar of eight buttons sends each click, by view id, to these actions.
 */
package com.DB.android.wifi.ImageEditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.DB.android.wifi.CellicaDatabase.CSSActionBarActivity;
import com.DB.android.wifi.CellicaDatabase.CellicaDatabase;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import com.DB.android.wifi.CellicaDatabase.R;
import com.DB.android.wifi.CellicaDatabase.logHandler;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.Common.BmpScalingUtils;
import com.rec.photoeditor.graphics.ImageProcessor;
import com.rec.photoeditor.utils.BitmapScalingUtil;
import com.rec.photoeditor.utils.SaveToStorageUtil;

import java.io.File;
import java.io.FileNotFoundException;


public class ImageEditorActivity extends CSSActionBarActivity {

	static final int mnuCameraOrGallary = 1;
	/**
	 * Item id of the single Cancel action built in onPrepareOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	static final int mnuCancel = 2;

	private ImageViewTouch imageView;
	FrameLayout iEditorLayout;
	private NavigationButton navButton;

	/**
	 * Chooses which rotation setting rotateImage reads: 1 for camera, 0 for gallery. It starts
	 * true, so the image opened in initComponents uses the camera setting.
	 */
	private boolean isImageSelectedFromCamera = true;
	/**
	 * True while a real image is shown. noPreviewImage clears it and previewImage sets it.
	 * saveImage writes nothing while it is false, and it is returned to the caller as
	 * "ImageExist".
	 */
	private boolean isImageExist = true;

	private String orzImagePath;
	/**
	 * Starts at 50, is replaced by the "ImageQuality" extra and changed by the quality overlay. It
	 * is passed to SaveToStorageUtil and returned in the result.
	 */
	private int imageQuality = 50;
	/**
	 * 1 opens the camera, 2 opens the gallery, and any other value shows a Camera/Gallery popup in
	 * showPopupMenu.
	 */
	private int imageSelectionType = 2;
	private boolean imageCompressionMode;


	/**
	 * Request code for every editing activity. On a RESULT_OK return the view is redrawn from the
	 * shared bitmap.
	 */
	private static final int EDITOR_FUNCTION = 1;
	// selecting photos enums
	private static final int ACTIVITY_PICK_IMAGE = 2;
	/**
	 * The values 2 and 3 also serve as the popup item ids in showPopupMenu.
	 */
	private static final int ACTIVITY_TAKE_PHOTO = 3;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			// The window feature must be requested before setContentView, which initComponents
			// calls.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			
		// The shared processor gets its context before any bitmap is stored in it.
		ImageProcessor.getInstance().setApplicationCotnext(getApplicationContext());

		initComponents();
		setProgressBarIndeterminate(true);
	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The button widths depend on the screen width, so the bar is laid out again after a
		// rotation.
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
			configLayoutAsPerOrientation();	
	}

	public void configLayoutAsPerOrientation()
	{
		try{
		
			int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();

			iEditorLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));		
			imageView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// Lays out the bottom bar again for the new screen width, with a height of 48dp.
			navButton.layoutChanges(screenWidth, CSSUtilities.dpToPx(48));
		
		}catch(Exception ex){Log("IEA.cLayoutAPOrin>"+ex.toString());}
	}
	private void initComponents() {
		try{
			// getExtras returns null for an intent with no extras. The getString call below then
			// throws, and the outer catch logs it, so no layout is set.
			Bundle getBDL = new Bundle();
			getBDL = getIntent().getExtras();

			//Image original file path
			orzImagePath = getBDL.getString("OrzImageColumn");

			// getInt returns 0 when the key is missing, which replaces the default of 50.
			imageQuality = getBDL.getInt("ImageQuality");

			imageSelectionType = getBDL.getInt("ImageSelectionType", 0);


			// FormMode defaults to 2. The picker is skipped only in mode 3 with an existing image.
			byte mode = getBDL.getByte("FormMode", (byte) 2);

			imageCompressionMode = getBDL.getBoolean("ImageCompressionMode");

			imageView = new ImageViewTouch(this);

			iEditorLayout = new FrameLayout(this);
			iEditorLayout.setBackgroundColor(Color.WHITE);
			iEditorLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			iEditorLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();

			// The bar spans the screen width, is 48dp tall and sits above the image in the same
			// FrameLayout.
			navButton = new NavigationButton(this, screenWidth, CSSUtilities.dpToPx(48));
			iEditorLayout.addView(navButton);

			setContentView(iEditorLayout);


			boolean isImageExist = openBitmap(Uri.fromFile(new File(orzImagePath)).toString());

				ActionBar actionBar = getSupportActionBar();
		
				// The home button acts as Save: onOptionsItemSelected sends android.R.id.home to
				// saveButtonClicked.
				actionBar.setHomeButtonEnabled(true);
				actionBar.setIcon(R.drawable.ic_action_save);
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
				actionBar.setBackgroundDrawable( new ColorDrawable(Color.parseColor("#ff0099cc")));
				
				SpannableString spanString = new SpannableString("Done");
				// The span covers 4 characters, which is the whole "Done" title, so the title is
				// shown in white.
				spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, "Save".length(), 0);
				getSupportActionBar().setTitle(spanString);

			// Ask for a new image when none exists or the form is not in mode 3
	        if (!isImageExist || mode != 3) {
				// Selection type 1 or 2 opens that source at once. Any other type opens nothing
				// here, and the user can pick through the camera button's popup.
				if (imageSelectionType == 1)
					takePictureButtonClicked();
				else if (imageSelectionType == 2)
					openGalleryButtonClicked();
			}


		}catch(Exception ex)
		{
			Log("IEA.onCre>"+ex.toString());
		}
	}

	/**
	 * Appends to the shared log handler. Any exception it throws is swallowed, so a logging
	 * failure does not reach the caller.
	 */
	public void Log(String s)
	{
		try{
			logHandler.getInstance().appendLogEntry(s);
		}catch(Exception ex){}
	}


	@Override
	public void onResume() {
		super.onResume();
	}



	/**
	 * Tries BitmapScalingUtil first and falls back to BmpScalingUtils. An image from the fallback
	 * is shown with editing turned off. Returns false when both decoders give null or the file is
	 * missing. Any other exception is only logged and leaves the result true.
	 */
	private boolean openBitmap(String inputPath) {
		Log.i("Photo Editor", "Open Bitmap");
		boolean isImageExist = true;

		// Get bitmap from selected path
		try {
			Bitmap savedbBitmap = BitmapScalingUtil.bitmapFromUri(this,
					Uri.parse(inputPath));
			if (savedbBitmap != null) {
				Log.i("REC Photo Editor", "Opened Bitmap Size: "
						+ savedbBitmap.getWidth() + " "
						+ savedbBitmap.getHeight());

			}
			/* bitmap not find then open file other format(mainly bmp) */

			if (savedbBitmap == null) {
				savedbBitmap = BmpScalingUtils.getBMPImage(this,
						Uri.parse(inputPath));
				if (savedbBitmap == null) {
					isImageExist = false;
					noPreviewImage();
				} else {
					imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
					// Rotating before the bitmap is stored means the editors and the save step all
					// see the rotated image.
					savedbBitmap = rotateImage(savedbBitmap);
					ImageProcessor.getInstance().setBitmap(savedbBitmap);
					imageView.setImageBitmap(savedbBitmap);
					showMessage("Sorry! bmp format image not edited.");
					showMessage("You can change image by tapping camera icon.");
					// Leaves button index 0, the camera/gallery button, enabled so another image
					// can be picked.
					navButton.disableButton();
				}
			} else {
				imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
				savedbBitmap = rotateImage(savedbBitmap);
				ImageProcessor.getInstance().setBitmap(savedbBitmap);
				imageView.setImageBitmap(savedbBitmap);
				
			}

		} catch (FileNotFoundException e) {
			isImageExist = false;
			noPreviewImage();
		} catch (Exception ex) {
			Log("<IEA.OpnBtMp>" + ex.toString());
		}
		return isImageExist;
	}

	/**
	 * The angle comes from the rotation setting for the current source. For example, setting 2
	 * gives a 180° turn. createBitmap with filtering on draws the source through this matrix.
	 */
	public Bitmap rotateImage(Bitmap src) {
		Matrix matrix = new Matrix();
		matrix.postRotate(getRotationAngle(isImageSelectedFromCamera ? 1 : 0));
		try{
			Thread.sleep(50);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
				matrix, true);
	}

	/**
	 * Shows the spinner, then saves and finishes on a worker thread so that compressing the bitmap
	 * does not run on the UI thread.
	 */
	private void saveButtonClicked() {

		setProgressBarIndeterminateVisibility(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				saveImage();
				exitImageEditor();
			}
		}).start();

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes without saving. No result is set here, so the caller gets the Activity
		// default, RESULT_CANCELED.
		case KeyEvent.KEYCODE_BACK:
			
			finish();
			return false;
		}
		return false;
	}

	/**
	 * Finishes with RESULT_OK, the final quality and whether an image exists. Any exception is
	 * ignored.
	 */
	private void exitImageEditor() {
		try {
			Intent i = new Intent();
			this.setResult(RESULT_OK, i);
			i.putExtra("ImageQuality", imageQuality);
			i.putExtra("ImageExist", isImageExist);
			finish();
		} catch (Exception ex) {
		}
	}

	
	/**
	 * Puts the placeholder drawable into both the view and the processor, so saveImage and the
	 * editors no longer see the old bitmap. It then turns off every button except the first.
	 */
	public void noPreviewImage()
	{
		try{
			Bitmap mBitMapNoImage = BitmapFactory.decodeResource(CellicaDatabase.contextForLog.getResources(), R.drawable.no_preview_available);
			imageView.setDisplayType(ImageViewTouchBase.DisplayType.NONE);
			ImageProcessor.getInstance().setBitmap(mBitMapNoImage);
			imageView.setImageBitmap(mBitMapNoImage);
			isImageExist=false;
			navButton.disableButton();
		}catch(Exception ex){}
	}
	
	/**
	 * Called after openBitmap succeeds for a picked or captured image. It turns all eight buttons
	 * back on.
	 */
	public void previewImage()
	{
		try{
			imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			isImageExist=true;
			navButton.enableButton();
		}catch(Exception ex){}
	}

	
	/**
	 * Writes only when an image exists. The processor's modification flag is reset either way.
	 */
	private void saveImage() {
		// Save the image as bitmap to internal storage.
		if (isImageExist) {
			SaveToStorageUtil.save(ImageProcessor.getInstance().getBitmap(),
					imageQuality, imageCompressionMode);
		}

		ImageProcessor.getInstance().resetModificationFlag();

	}

	
	private void cropButtonClicked() {
		runEditorActivity(ImageCropActivity.class);
	}

	
	private void brightnessButtonClicked() {
		runEditorActivity(ImageBrightnessActivity.class);
	}

	
	private void filtersButtonClicked() {
		runEditorActivity(ImageFilterActivity.class);
	}

	
	private void handsFreeDrawingButtonClicked() {
		runEditorActivity(ImageHandsFreeWriteActivity.class);
	}

	private void rotateButtonClicked() {
		runEditorActivity(ImageRotateActivity.class);
	}

	/**
	 * The editing activity gets no bitmap through the intent. It shares the image through the
	 * ImageProcessor singleton, and the EDITOR_FUNCTION result leads onActivityResult to redraw
	 * it.
	 */
	private void runEditorActivity(Class<?> activity) {

		Intent i = new Intent(this, activity);
		startActivityForResult(i, EDITOR_FUNCTION);
		loadActivityAnimation();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case EDITOR_FUNCTION:
			/*
			 * Update image view
			 */
			if (resultCode == RESULT_OK) {
				try{
				// The view is redrawn from the singleton only when the editor returns RESULT_OK.
				imageView.setImageBitmap(ImageProcessor.getInstance().getBitmap());
				}catch(Exception ex){Log("<IEA.OnAct>"+ex.toString());}
		}
			break;
		// on selecting camera or gallery option
		
		case ACTIVITY_PICK_IMAGE:
			try{
			// Get the Uri of the selected file
			isImageSelectedFromCamera = false;
			if (openBitmap(PhotoUriCompat.getUriPath(this, data)))
				previewImage();
			}catch(Exception ex){Log("<IEA.OnAct>"+ex.toString());}
			break;
		case ACTIVITY_TAKE_PHOTO:
			try {

				if (resultCode == RESULT_OK) {
					// temp photo hold a clicked image by camera.
					File tempFile = getTempFile(getApplicationContext());
					Uri uri = Uri.fromFile(tempFile);
					isImageSelectedFromCamera = true;
					// set the image as bitmap
					if (openBitmap(uri.toString()))
						previewImage();
				}
			} catch (Exception ex) {Log("<IEA.OnAct>"+ex.toString());}
			break;

		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on each prepare, so it holds only the one Cancel item.
		menu.clear();
		 MenuItemCompat.setShowAsAction(menu.add(0, mnuCancel , 0,"Cancel").setIcon(R.drawable.ic_action_cancel),
		 MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Cancel finishes without saving, and home saves before it finishes.
			case mnuCancel:{finish();break;}
			case android.R.id.home:
				{	
					saveButtonClicked();
				break;
				}
			default:{
				return super.onOptionsItemSelected(item);
			}
		}
		return true;
	}

	private void openGalleryButtonClicked() {
		// The intent to open the image picker
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickContactIntent, ACTIVITY_PICK_IMAGE);
	}

	private void takePictureButtonClicked() {
		File tempFile = getTempFile(getApplicationContext());
		Uri outputFileUri = Uri.fromFile(tempFile);
		Intent cameraIntent = createIntentForCamera(outputFileUri);
		startActivityForResult(cameraIntent, ACTIVITY_TAKE_PHOTO);
	}

	// Temporary file on external storage that receives the camera photo
	private File getTempFile(Context context) {
		// The file name is fixed, so each capture overwrites the last temp photo. The
		// package-named folder is created under the external storage root, and the mkdir result is
		// ignored.
		String fileName = "temp_photo.jpg";
		File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		if (!path.exists())
			path.mkdir();
		return new File(path, fileName);
	}

	private Intent createIntentForCamera(Uri outputFileUri) {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		return cameraIntent;
	}

	private void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A horizontally scrolling row of eight image buttons along the bottom. Button i gets id i+1,
	 * so the ids match the constants below and the order of imageResources.
	 */
	class NavigationButton extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
		private static final int IMAGE_SELECTION = 1;
		private static final int IMAGE_QUALITY = 2;
		private static final int CROP_IMAGE = 3;
		private static final int DELETE_IMAGE = 4;
		private static final int BRIGHTNESS_IMAGE = 5;
		private static final int ROTATION_IMAGE = 6;
		private static final int FILTER_IMAGE = 7;
		private static final int HANDS_FREE_WRITE = 8;

		/**
		 * The order must match the id constants: index 0 is IMAGE_SELECTION through to index 7,
		 * HANDS_FREE_WRITE.
		 */
		int[] imageResources = { R.drawable.ic_image_camera,
				R.drawable.ic_image_quality, R.drawable.ic_image_crop,
				R.drawable.ic_image_delete, R.drawable.ic_image_bright,
				R.drawable.ic_image_rotate, R.drawable.ic_image_filter,
				R.drawable.ic_action_sign };

		ImageButton[] imageButtons;
		HorizontalScrollView horz;

		public NavigationButton(Context context, int w, int h) {
			super(context);

			try{
				setGravity(Gravity.BOTTOM);
		
				horz = new HorizontalScrollView(context);
				RelativeLayout rl = new RelativeLayout(context);
		
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
				horz.addView(rl);
				addView(horz, params);
				horz.setHorizontalFadingEdgeEnabled(false);
				horz.setHorizontalScrollBarEnabled(false);
		
				imageButtons = new ImageButton[imageResources.length];
		
				int converted_value = CSSUtilities.dpToPx(5);
				// Each button is a fifth of the width, and tm is its left offset. For width 1080,
				// tw is 216, the offsets run 0, 216, 432 and so on, and the eight buttons span
				// 1728 px, so the row scrolls.
				int tw = (int) Math.ceil(w / 5.0F);
				int tm = 0;
		
				for (int i = 0; i < imageButtons.length; i++) {
		
					imageButtons[i] = new ImageButton(context);
					imageButtons[i].setPadding(0, converted_value, 0, converted_value);
					// The id i+1 lets onClick and onLongClick dispatch on the constants above.
					imageButtons[i].setId(i + 1);
					imageButtons[i].setOnClickListener(this);
					imageButtons[i].setOnLongClickListener(this);
		
					imageButtons[i].setImageResource(imageResources[i]);
					imageButtons[i].setBackgroundResource(R.drawable.btn_image_editor_holo_light);
					
					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(tw, h);
					params1.leftMargin = tm;
					params1.topMargin = 1;
					params1.bottomMargin = 0;
					
					rl.addView(imageButtons[i], params1);
		
					tm = tm + tw;
				}
		
			}catch(Exception ex){Log("<IEA.NB.NB()");}
		}

		/**
		 * Works out button widths and offsets again for a new width, in the same way as the
		 * constructor. It sets each button's layout params and resizes the scroll view.
		 */
		public void layoutChanges(int w, int h)
		{
			try{
			
				int converted_value = CSSUtilities.dpToPx(5);
				int tw = (int) Math.ceil(w / 5.0F);
				int tm = 0;
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
				horz.setLayoutParams(params);
					
				for (int i = 0; i < imageButtons.length; i++) {
					imageButtons[i].setPadding(0, converted_value, 0, converted_value);
					imageButtons[i].setId(i + 1);
					imageButtons[i].setOnClickListener(this);
					imageButtons[i].setOnLongClickListener(this);
		
					imageButtons[i].setImageResource(imageResources[i]);
					imageButtons[i].setBackgroundResource(R.drawable.btn_image_editor_holo_light);
					
					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(tw, h);
					params1.leftMargin = tm;
					params1.topMargin = 1;
					params1.bottomMargin = 0;
					
					imageButtons[i].setLayoutParams( params1 );
		
					tm = tm + tw;
				}
			}catch(Exception ex){}
		}
		
		@SuppressLint("NewApi")
		public void disableButton() {
			try{
				// Scrolls back to the start so that the one enabled button, the first, can be
				// seen.
				horz.scrollTo(0, 0);
				// Starts at index 1, so the image selection button stays usable. An alpha of 40
				// dims the others, and setImageAlpha needs API 16.
				for (int i = 1; i < imageButtons.length; i++) {
					imageButtons[i].setEnabled(false);
					if (Build.VERSION.SDK_INT >= 16)
						imageButtons[i].setImageAlpha(40);
				}
			}catch(Exception ex){}
		}

		@SuppressLint("NewApi")
		public void enableButton() {
			try{
				for (int i = 0; i < imageButtons.length; i++) {
					imageButtons[i].setEnabled(true);
					if (Build.VERSION.SDK_INT >= 16)
						imageButtons[i].setImageAlpha(255);
				}
			}catch(Exception ex){}
		}

		/**
		 * Disable all button which is not selected
		 */
		@SuppressLint("NewApi")
		public void disableButton(int position) {
			try{
				for (int i = 0; i < imageButtons.length; i++) {
					if (i != position - 1) {
						imageButtons[i].setEnabled(false);
						if (Build.VERSION.SDK_INT >= 16)
							imageButtons[i].setImageAlpha(40);
					}
				}
			}catch(Exception ex){}
		}

		@Override
		public void onClick(View v) {
			try{
			switch (v.getId()) {
			case IMAGE_SELECTION:
				showPopupMenu(v);
				break;
			case IMAGE_QUALITY:
				imageQuality();
				break;
			case DELETE_IMAGE:
				// Delete shows the placeholder and clears isImageExist, so a later save writes
				// nothing.
				noPreviewImage();
				break;
			case CROP_IMAGE:
				ImageEditorActivity.this.cropButtonClicked();
				break;
			case BRIGHTNESS_IMAGE:
				ImageEditorActivity.this.brightnessButtonClicked();
				break;
			case ROTATION_IMAGE:
				ImageEditorActivity.this.rotateButtonClicked();
				break;
			case FILTER_IMAGE:
				ImageEditorActivity.this.filtersButtonClicked();
				break;
			case HANDS_FREE_WRITE:
				ImageEditorActivity.this.handsFreeDrawingButtonClicked();
				break;
			}
			}catch(Exception ex){}
		}

		@Override
		public boolean onLongClick(View v) {
			try{
			switch (v.getId()) {
			case IMAGE_SELECTION:
				showMessage("Select Image");
				break;
			case IMAGE_QUALITY:
				showMessage("Quality");
				break;
			case CROP_IMAGE:
				showMessage("Crop");
				break;
			case ROTATION_IMAGE:
				showMessage("Rotate");
				break;
			case FILTER_IMAGE:
				showMessage("Filter");
				break;
			case DELETE_IMAGE:
				showMessage("Delete");
				break;
			case BRIGHTNESS_IMAGE:
				showMessage("Brighness");
				break;
			case HANDS_FREE_WRITE:
				showMessage("Hands free Write");
				break;
			}
			return true;
			}catch(Exception ex){}
			return true;
		}
	}

	/**
	 * Adds a quality overlay as the last child of iEditorLayout and turns off the bar while it is
	 * open. OK and Cancel remove the last child, so they rely on the overlay still being last.
	 */
	private void imageQuality() 
	{
		try{
			final SeekBar bar;
		
			LinearLayout menuLayout = new LinearLayout(this);
			menuLayout.setBackgroundResource(R.drawable.progess_background);
		
			menuLayout.setId(1001);
			menuLayout.setOrientation(LinearLayout.VERTICAL);
			menuLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
			final TextView exColType = new TextView(this);
			exColType.setTextSize(20);
			exColType.setPadding(10, 0, 0, 0);
			exColType.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			exColType.setText("[ " + imageQuality + "%]");
			menuLayout.addView(exColType);
		
			bar = new SeekBar(this);
			bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			bar.setProgress(imageQuality);
			// The secondary progress marks 10, the lowest value that onProgressChanged allows.
			bar.setSecondaryProgress(10);
			menuLayout.addView(bar);
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The value is stored in the tag only when a drag ends. OK reads the tag, so
					// if the bar was never touched the quality stays the same.
					bar.setTag(seekBar.getProgress());
				}
		
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
		
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					try{
						// Values below 10 are pushed back to 10. With SeekBar's default maximum of
						// 100, the range is 10–100.
						if (progress < 10)
							seekBar.setProgress(10);
						exColType.setText("[ " + seekBar.getProgress() + "%]");
					}catch(Exception ex){}
		
				}
			});
			navButton.disableButton(-1);
		
			Button btnOk = new Button(this);
			btnOk.setText("OK");
			btnOk.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					navButton.enableButton();
					if (bar.getTag() != null)
						imageQuality = (Integer) bar.getTag();
					iEditorLayout.removeViewAt(iEditorLayout.getChildCount() - 1);
				}
			});
			menuLayout.addView(btnOk);
		
			Button btnCancel = new Button(this);
			btnCancel.setText("Cancel");
			btnCancel.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					navButton.enableButton();
					iEditorLayout.removeViewAt(iEditorLayout.getChildCount() - 1);
		
				}
			});
			menuLayout.addView(btnCancel);
		
			iEditorLayout.addView(menuLayout);
		}catch(Exception ex){}
	}

	/**
	 * Types 1 and 2 launch their source at once and add no menu items. Any other type lists Camera
	 * (id 2) and Gallery (id 3). Choosing item 3 opens the gallery, and any other item opens the
	 * camera.
	 */
	private void showPopupMenu(View v) {
		try{
			int i=0;
			PopupMenu popup = new PopupMenu(this, v);
			switch(imageSelectionType){
		
				case 1: takePictureButtonClicked(); break;
				case 2: openGalleryButtonClicked(); break;
				default:				
					popup.getMenu().add(0, 2, i++, "Camera");
					popup.getMenu().add(0, 3, i++, "Gallery");
					break;
			}
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		
				@Override
				public boolean onMenuItemClick(MenuItem item) {
		
					if (item.getItemId() == 3)
						openGalleryButtonClicked();
					else
						takePictureButtonClicked();
					return true;
				}
			});
		
			popup.show();
		}catch(Exception ex)
		{
			Log("<IEA.SPM>"+ex.toString());
		}
	}
	/**
	 * mIS is 1 for the camera source and 0 for the gallery. Setting 1, 2 or 3 gives 90, 180 or 270
	 * degrees, while any other value or an exception leaves 0.
	 */
	public int getRotationAngle(int mIS) 
	{
		int angle = 0;
		try
		{
			switch(SyncSettings.getInstance().getImageRotation(mIS))
			{
			case 1: angle = 90; break;
			case 2: angle = 180; break;
			case 3: angle = 270; break;
			}
		}catch(Exception ex){}
		return angle;
	}
}
