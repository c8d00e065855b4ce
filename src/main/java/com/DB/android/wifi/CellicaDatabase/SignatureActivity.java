/*
 * Lets the user draw a signature with a finger and returns it to the caller as a JPEG byte array
 * in the activity result. Touch events in the inner view build a smoothed Path for the stroke in
 * progress. When the finger lifts, that path is committed to an offscreen bitmap, and the bitmap
 * is redrawn on every invalidate. The shared Paint and the isDeletedSignature flag live on the
 * activity, so the menu handler and the view both see them. While in the foreground, the activity
 * listens for sync broadcasts; for certain actions it shows a dialog that sends the user to the
 * home screen and finishes. The screen orientation is locked to the current one at creation.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

import java.io.ByteArrayOutputStream;

public class SignatureActivity extends Activity {

	/**
	 * Size caps used in onCreate. The check compares the raw display pixels against these numbers,
	 * while the clamp converts them to pixels through CSSUtilities.dpToPx.
	 */
	private static final int MAX_HEIGHT = 300;
	private static final int MAX_WIDTH = 550;
	/**
	 * Item IDs for the options menu. Done takes Menu.FIRST itself and the others follow it, so
	 * each ID is distinct.
	 */
	private static final int COLOR_MENU_ID = Menu.FIRST + 1;
	private static final int EMBOSS_MENU_ID = Menu.FIRST + 2;
	private static final int BLUR_MENU_ID = Menu.FIRST + 3;
	private static final int ERASE_MENU_ID = Menu.FIRST + 4;
	private static final int CLEAR_MENU_ID = Menu.FIRST + 5;
	private static final int DONE_MENU_ID= Menu.FIRST;
	
	private Paint mPaint;
    private MaskFilter mEmboss;
    private MaskFilter mBlur;	
    private MyView paintView;
    /**
     * True while the canvas holds no committed stroke since start or since the last Delete; Done
     * then sends no bitmap. It is set false on each finger lift, including eraser strokes.
     */
    private boolean isDeletedSignature = true;
    
    private IntentFilter mIntentFilter = new IntentFilter("com.DB.android.wifi.CellicaDatabase.SYNC_START");
	
	@Override
	protected void onResume() {
		// The receiver is registered only between onResume and onPause, so broadcasts that arrive
		// while another activity is in front are not handled here. These two calls must stay
		// paired, because unregistering a receiver that was never registered throws.
		registerReceiver(mIntentReceiver, mIntentFilter);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		unregisterReceiver(mIntentReceiver);
		super.onPause();
	}
    
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
			// A missing Action extra reads as -999, which matches no case, so the broadcast is
			// ignored; codes with no case are ignored the same way.
			short mode = intent.getShortExtra("Action",(short) -999);
			switch(mode) {
				case 10:
					//If all profile deleted
					showExitMessage("All profiles deleted on request from desktop.");
					break;
	
				case 2:
					// Only the profile currently open in FormScreen closes this screen; a missing
					// ProfileID extra reads as -999.
					int id=intent.getIntExtra("ProfileID", -999);
					if(FormScreen.ProfileID==id)
						showExitMessage("Profile deleted on request from desktop.");
					break;
	
				case 11:
					// Only Mode values 1 and 2 act, and either one sets the app-start flag before
					// asking the user to reopen; any other value does nothing.
					byte appSecurityMode=intent.getByteExtra("Mode",(byte)-127);
					if(appSecurityMode==1){
						SyncSettings.getInstance().setIsAppStartFlag(true);
						showExitMessage("Application is secured with password. Please reopen it to continue");
					}						
					else if(appSecurityMode==2){ 
						SyncSettings.getInstance().setIsAppStartFlag(true);
						showExitMessage("Application password is changed. Please reopen it to continue");
					}
					break;
				case 12:
					//Profile Password Changed mode				
					int profileID=intent.getIntExtra("ProfileID", -999);
					if(FormScreen.ProfileID==profileID){
						byte profileSecurityMode=intent.getByteExtra("Mode",(byte)-127);
						if(profileSecurityMode==1){
							showExitMessage("Profile is secured with password. Please reopen it to continue");
						}
						else if(profileSecurityMode==2){ 
							showExitMessage("Profile password is changed. Please reopen it to continue");
						}
					}
					break;
				case 25:
					//Disable Desktop Mode
					short disableMode=intent.getByteExtra("Mode",(byte)-127);
					if(disableMode==1){
						showExitMessage("Form view is disabled on request from desktop.");
					}					
					break;
					
				// Unlike the other cases, this one shows a plain dismissable message and keeps the
				// activity open.
				case 0xFF:
					//Device Not Mounted
					showMessage("Application is trying to sync data on SD Card. Please make sure that SD Card is mounted.");
					break;
				}	
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
    };
    
	public void showMessage(String msg){
		new AlertDialog.Builder(this).setTitle(CellicaDatabase.app_name).setIcon(R.drawable.wdbvpo).
			setMessage(msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss(); 
				}
			}).show();
	}
	
	public void showExitMessage(String str){
		// OK and cancel (for example the back key) take the same path: start homeScreen, then
		// finish without setting a result, so the drawing is discarded.
		new AlertDialog.Builder(this).setMessage(str).setTitle(CellicaDatabase.app_name).setPositiveButton("Ok", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent i = new Intent(SignatureActivity.this,homeScreen.class);
				startActivity(i);
				finish();
			}}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					Intent i = new Intent(SignatureActivity.this,homeScreen.class);
					startActivity(i);
					finish();
				}
			}).show();
	}	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		try {
	        Display display = getWindowManager().getDefaultDisplay();
	        int width = display.getWidth();
	        int height = display.getHeight();
	        boolean isWidthChange = false;
	        
	        // Capping applies only when the display exceeds both raw limits. Then the height
	        // always becomes the converted 300, and the width becomes the converted 550 only if it
	        // is wider than that. Otherwise the canvas takes the full display size.
	        if (height > MAX_HEIGHT && width > MAX_WIDTH) {
	        	height = CSSUtilities.dpToPx(MAX_HEIGHT);	        	
	        	if (width > CSSUtilities.dpToPx(MAX_WIDTH)) {	        		
	        		width = CSSUtilities.dpToPx(MAX_WIDTH);	        		
	        	}
	        	isWidthChange = true;
	        }
	        
	        // The bitmap is created once at this size, and Delete recreates it at the same size,
	        // so the saved image always has these dimensions.
	        paintView = new MyView(this,width,height);
	        paintView.setLayoutParams(new ViewGroup.LayoutParams(width,height));
	        
	        LinearLayout signetureLayout = new LinearLayout(this);
	        signetureLayout.setBackgroundColor(0xFFEEEEEE);
	        signetureLayout.setGravity(Gravity.CENTER);
	        signetureLayout.setOrientation(LinearLayout.VERTICAL);
	        signetureLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	        signetureLayout.addView(paintView);
	        // A 3-pixel blue rule under the canvas marks its bottom edge. It is added only when
	        // the canvas was capped and so no longer fills the screen.
	        if (isWidthChange) {
	        	View vLine = new View(this);
	        	vLine.setLayoutParams(new ViewGroup.LayoutParams(width,3));
	        	vLine.setBackgroundColor(0xFF71BFDB);
	        	signetureLayout.addView(vLine);
	        }
	        	        
	        setContentView(signetureLayout);
	        
	        // MyView reads mPaint at draw and touch time, so it must be set up before the first
	        // draw or stroke. Setting it here in onCreate, before the view is shown, meets that
	        // need.
	        mPaint = new Paint();
	        mPaint.setAntiAlias(true);
	        mPaint.setDither(true);
	        mPaint.setColor(Color.BLACK);
	        mPaint.setStyle(Paint.Style.STROKE);
	        mPaint.setStrokeJoin(Paint.Join.ROUND);
	        mPaint.setStrokeCap(Paint.Cap.ROUND);
	        mPaint.setStrokeWidth(CSSUtilities.dpToPx(2));
	        
	        // Both filters are built once and kept, so the menu can toggle them by comparing
	        // references.
	        mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 },
	                                       0.4f, 6, 3.5f);

	        mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
	        // Called last, after the layout is built, so the screen stays in the orientation the
	        // canvas size was computed for.
	        lockScreenRotation();
		}
		catch (Exception e) {
		}
    }
    
	// Locks the activity to the orientation matching the current display rotation
	private void lockScreenRotation() {

		try {
			getRequestedOrientation();
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
					.getDefaultDisplay();
			int rotation = display.getRotation();
			int orientation;
			boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			// On devices whose natural orientation is landscape, each rotation maps one step further.
			if (isLandscape == (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))
				rotation = (rotation + 1) % 4;

			// Example: a device in landscape configuration reporting ROTATION_0 is shifted to
			// ROTATION_90 and locked to LANDSCAPE, while one in portrait with ROTATION_0 stays and
			// locks to PORTRAIT. The modulo wraps ROTATION_270 back to ROTATION_0.
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			}

			setRequestedOrientation(orientation);
		} catch (Exception e) {
		}
	}
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    public class MyView extends View {

	    /**
	     * Public so the Done handler can flatten and compress it. It holds every committed stroke,
	     * while mPath holds only the stroke under the finger.
	     */
	    public Bitmap  mBitmap;
	    private Canvas  mCanvas;
	    private Path    mPath;
	    private Paint   mBitmapPaint;
	    
	    public void clear() {
	    	isDeletedSignature = true;
	    	// A fresh white bitmap of the same size replaces the old one rather than erasing in
	    	// place. mCanvas is rebound to it so that later strokes land on the new bitmap.
	    	mBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);		    	
	    	mCanvas = new Canvas(mBitmap);
	    	mCanvas.drawColor(Color.WHITE);
	        invalidate();
	    }

	    public MyView(Context c,int width,int height) {
	        super(c);

	        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        mCanvas = new Canvas(mBitmap);
	        mCanvas.drawColor(Color.WHITE);
	        mPath = new Path();
	        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	    }
	    
	    @Override
	    protected void onDraw(Canvas canvas) {
	        // Drawn in layers: white background, then committed strokes, then the live path with
	        // the current paint, so the stroke in progress shows before it is committed.
	        canvas.drawColor(Color.WHITE);

	        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
	        canvas.drawPath(mPath, mPaint);
	    }

	    private float mX, mY;
	    /**
	     * Pixel distance a finger must move on either axis before a segment is added. Smaller
	     * moves leave mX and mY unchanged, so they add up until the threshold is crossed.
	     */
	    private static final float TOUCH_TOLERANCE = 4;

	    private void touch_start(float x, float y) {
	        mPath.reset();
	        mPath.moveTo(x, y);
	        mX = x;
	        mY = y;
	    }
	    private void touch_move(float x, float y) {
	        float dx = Math.abs(x - mX);
	        float dy = Math.abs(y - mY);
	        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	            // Smooths the stroke by curving to the midpoint, with the previous point as
	            // control. For example, moving from (10,10) to (20,14) ends the segment at
	            // (15,12), and the next move continues from (20,14).
	            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	            mX = x;
	            mY = y;
	        }
	    }
	    private void touch_up() {
	        // Extends the path from the last midpoint to the last accepted point; without this,
	        // the stroke would stop half a segment short.
	        mPath.lineTo(mX, mY);
	        // commit the path to our offscreen
	        mCanvas.drawPath(mPath, mPaint);
	        // kill this so we don't double draw
	        mPath.reset();
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        float x = event.getX();
	        float y = event.getY();

	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                touch_start(x, y);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_MOVE:
	                touch_move(x, y);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_UP:
	                touch_up();
	                invalidate();
	                // Any completed stroke, even one drawn with the eraser, marks the signature as
	                // present.
	                isDeletedSignature = false;
	                break;
	        }
	        // Returning true for every event, including ACTION_DOWN, keeps the move and up events
	        // of the gesture coming to this view.
	        return true;
	    }
	}

	    @SuppressLint("NewApi")
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        super.onCreateOptionsMenu(menu);
	        
	        // On Honeycomb and later, Done shows in the action bar with a save icon when there is
	        // room; older devices get a plain item.
	        if(CSSUtilities.isHoneycombOrAboveDevice())
	    		menu.add(0, DONE_MENU_ID, 0, "Done")
				.setIcon(R.drawable.ic_action_save)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    	else
	    		menu.add(0, DONE_MENU_ID, 0, "Done").setShortcut('5', 'z');	   

	        menu.add(0, COLOR_MENU_ID, 0, "Color").setShortcut('3', 'c');
	        menu.add(0, EMBOSS_MENU_ID, 0, "Emboss").setShortcut('4', 's');
	        menu.add(0, BLUR_MENU_ID, 0, "Blur").setShortcut('5', 'z');
	        menu.add(0, ERASE_MENU_ID, 0, "Erase").setShortcut('5', 'z');
	        menu.add(0, CLEAR_MENU_ID, 0, "Delete").setShortcut('5', 'z');
	        return true;
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Every selection first drops eraser mode and restores full opacity, so Erase lasts
	        // only until the next menu choice. Mask filters are not reset here and stay toggled.
	        mPaint.setXfermode(null);
	        mPaint.setAlpha(0xFF);

	        
	        Bundle b = new Bundle();
	        switch (item.getItemId()) {
	            case COLOR_MENU_ID:
	                new ColorPickerDialog(this, new OnColorChangedListener() {
	                    public void colorChanged(int color) {
	                        mPaint.setColor(color);
	                    }
	                }, mPaint.getColor()).show();
	                return true;
	            case DONE_MENU_ID:
            	 
	            	// Nothing is encoded when no stroke exists since start or the last Delete; the
	            	// caller then receives only IsDeletedSign.
	            	if (!isDeletedSignature) {
	            		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            		// DST_OVER paints white only behind existing pixels, which fills
	            		// transparent areas such as eraser marks, because JPEG keeps no alpha.
	            		new Canvas(paintView.mBitmap).drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
	            		paintView.mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	            		b.putByteArray("bitmap", baos.toByteArray());
	            	}
	            	
	            	b.putBoolean("IsDeletedSign", isDeletedSignature);
	               	Intent mIntent = new Intent();
	            	mIntent.putExtras(b);
	            	setResult(RESULT_OK, mIntent);	            	
	            	finish();
	            	return super.onOptionsItemSelected(item);
	            case EMBOSS_MENU_ID:
	                if (mPaint.getMaskFilter() != mEmboss) {
	                    mPaint.setMaskFilter(mEmboss);
	                } else {
	                    mPaint.setMaskFilter(null);
	                }
	                return true;
	            case BLUR_MENU_ID:
	                if (mPaint.getMaskFilter() != mBlur) {
	                    mPaint.setMaskFilter(mBlur);
	                } else {
	                    mPaint.setMaskFilter(null);
	                }
	                return true;
	            case ERASE_MENU_ID:
	                // CLEAR makes later strokes wipe bitmap pixels to transparent instead of
	                // painting color.
	                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	                return true;
	            case CLEAR_MENU_ID:	                
	                paintView.clear();
	                return true;
	        }
	        return super.onOptionsItemSelected(item);
	    }
}
