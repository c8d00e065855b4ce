/*
 * Lets the user draw freehand strokes over the bitmap held by the ImageProcessor singleton.
 * onCreate takes two mutable copies of that bitmap: one is kept untouched as lastSavedBitmap, the
 * other becomes MyView's drawing surface. MyView turns touch events into a Path, previews it live
 * with the activity's shared mPaint and paints it into its bitmap when the finger lifts. The
 * bottom bar's buttons change mPaint's colour or mask filter, which affects the live preview and
 * every stroke committed afterwards. The accept (home) item hands the edited bitmap back and
 * saves, while Cancel restores the untouched copy and saves.
 */
package com.DB.android.wifi.ImageEditor;

import android.content.Context;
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
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.DB.android.wifi.CellicaDatabase.CSSActionBarActivity;
import com.DB.android.wifi.CellicaDatabase.ColorPickerDialog;
import com.DB.android.wifi.CellicaDatabase.OnColorChangedListener;
import com.DB.android.wifi.CellicaDatabase.R;
import com.DB.android.wifi.CellicaDatabase.logHandler;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.rec.photoeditor.graphics.ImageProcessor;

public class ImageHandsFreeWriteActivity extends CSSActionBarActivity {
	
	/**
	 * Id of the Cancel menu item, matched in onOptionsItemSelected beside android.R.id.home.
	 */
	private static final int mnuCancel = Menu.FIRST;
	private MyView paintView;
	/**
	 * Shared by the activity and MyView: onDraw uses it for the in-progress path and touch_up uses
	 * it to commit, so a change made mid-stroke affects both.
	 */
	private Paint mPaint;
	private MaskFilter mEmboss;
    private MaskFilter mBlur;
    private ImageProcessor imageProcessor;
    private Bitmap lastSavedBitmap;
    /**
     * Holds the ActivityInfo orientation constant chosen in onCreate, not an angle, so
     * onConfigurationChanged can request the same lock again.
     */
    private int rotationAngle;
    /**
     * Cache for dpToPx; -1 means not yet computed, and being static it is shared by all instances.
     */
    static float deviceDensity = -1;
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			
		 final ActionBar actionBar = getSupportActionBar();
	     actionBar.setHomeButtonEnabled(true);
	     actionBar.setIcon(R.drawable.ic_action_accept);
	     actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
	     actionBar.setBackgroundDrawable(new ColorDrawable(0xff0099CC));
	     
	     // Only width < height (code 1) locks portrait; landscape (2) and square (3) displays both
	     // lock landscape.
	     this.setRequestedOrientation(rotationAngle = (this.getScreenOrientation() == 1
	    		 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
	        
	     imageProcessor = ImageProcessor.getInstance();	        
	     Bitmap b = imageProcessor.getBitmap();
	     // Copied before any drawing, so Cancel can restore the image exactly as it arrived.
	     lastSavedBitmap = b.copy(b.getConfig(),true);
		 
		 FrameLayout.LayoutParams layoutParam;
		 FrameLayout signetureLayout = new FrameLayout(this);
		 signetureLayout.setBackgroundColor(Color.WHITE);
		 signetureLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			
		 // The blank bitmap MyView allocates here is replaced by the copy passed to setImageBitmap
		 // further down.
		 paintView = new MyView(this, b.getWidth(), b.getHeight());
		 
		 int w = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		 // Leaves room for the 48dp button bar below the image.
		 int h = this.getWindow().getWindowManager().getDefaultDisplay().getHeight()- CSSUtilities.dpToPx(48);
		 // Applies only when the bitmap is smaller than the area in both dimensions; otherwise
		 // paintView keeps the FrameLayout's default layout params. Example: a 1080x1776 area and
		 // an 800x600 bitmap give margins of 140 left and 392 top.
		 if (w > b.getWidth() && h > b.getHeight())  {
			int heightChange = h - b.getHeight();
			int widthChange = w -  b.getWidth();
			layoutParam = new FrameLayout.LayoutParams(w,h);
			// Centres horizontally but sets the image a third of the spare height down rather than
			// halfway.
			layoutParam.setMargins(widthChange/2, heightChange/3, 0, 0);
			paintView.setLayoutParams(layoutParam);
		 }			 
			
		 // The bar fills the frame, and its Gravity.BOTTOM pushes the buttons to the bottom edge
		 // over the drawing.
		 NavigationButton b2 = new NavigationButton(this, w, CSSUtilities.dpToPx(48));
		 signetureLayout.addView(paintView);
		 signetureLayout.addView(b2);
		 setContentView(signetureLayout);
			
		 mPaint = new Paint(); 
		 mPaint.setAntiAlias(true);
		 mPaint.setDither(true);
		 mPaint.setColor(0xFF000000);
		 mPaint.setStyle(Paint.Style.STROKE);
		 mPaint.setStrokeJoin(Paint.Join.ROUND);
		 mPaint.setStrokeCap(Paint.Cap.ROUND);
		 mPaint.setStrokeWidth(CSSUtilities.dpToPx(2));

		 // Light from direction (1,1,1), ambient 0.4, specular 6 and blur radius 3.5; the blur
		 // filter uses radius 8.
		 mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
		 mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);  
		 // A third copy becomes the drawing surface, so strokes touch neither b nor
		 // lastSavedBitmap; MyView keeps this bitmap without copying it again.
		 paintView.setImageBitmap(b.copy(b.getConfig(),true));
		   
		} catch (Exception ex) {
			// Any failure during setup is only logged, so the activity stays open with whatever
			// was built before it.
			logHandler.getInstance().appendLogEntry("<IHFW.onCrt>" + ex.toString());
		}

	}
	
	public int getScreenOrientation()
    {
        Display getOrient = getWindowManager().getDefaultDisplay();
        int orientation;
        // 1 - Portrait, 2 - Landscape, 3 - square
        if(getOrient.getWidth()==getOrient.getHeight()) {
        	orientation = 3;
        } else {                  
            if(getOrient.getWidth() < getOrient.getHeight()){
                orientation = 1;
            } else { 
                orientation = 2;
            }
        }
        return orientation;
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
		// Re-requests the lock from onCreate so a configuration change does not rotate the screen.
		this.setRequestedOrientation(rotationAngle);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, mnuCancel, 0, "Cancel")
        .setIcon(R.drawable.ic_action_cancel), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return true;
	}	
   
	public void showMessage(String text) {
	  	Toast.makeText(this,text, Toast.LENGTH_SHORT).show();
	}
		
	public void openColorMenu() {
		 try { 
			 
			 // The dialog opens on the current stroke colour, and the callback changes only
			 // strokes drawn after it.
			 ColorPickerDialog dlg = new ColorPickerDialog(this,new OnColorChangedListener() {
		           public void colorChanged(int color) {
		               mPaint.setColor(color);
		           }
			 }, mPaint.getColor());
			 dlg.show();
		 }
		 catch (Exception ex) {
		 
		 }
	 }
	 
	 public void openBlurMenu() {
		 try { 
			 // Compared by identity against the stored filter, so pressing it again turns blur
			 // off. Because the paint holds one mask filter, choosing blur replaces emboss.
			 if (mPaint.getMaskFilter() != mBlur) {
				 	mPaint.setMaskFilter(mBlur);
				 	showMessage("Blur option selected successfully.");
		        } else {
		        	showMessage("Blur option deselected successfully.");
		        	mPaint.setMaskFilter(null);
		        }
		 }
		 catch (Exception ex) {
		 
		 }
	 }
	 
	 public void openEmbossMenu() {
		 try { 
			 // Same toggle as blur; selecting emboss replaces an active blur filter.
			 if (mPaint.getMaskFilter() != mEmboss) {
			        mPaint.setMaskFilter(mEmboss);
			        showMessage("Emboss option selected successfully.");
			    } else {
			    	showMessage("Emboss option deselected successfully.");
			    	mPaint.setMaskFilter(null);
			    }
		 }
		 catch (Exception ex) {
		 
		 }
	 }
	 
	 public void openDeleteMenu() {
		 try { 
		 		        
		        // CLEAR makes committed strokes set bitmap pixels to transparent, which onDraw
		        // shows as white. Each bar button resets the xfermode to null.
		        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		        
		 }
		 catch (Exception ex) {
		 
		 }
	 }
			
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Cancel restores the untouched copy before saving, discarding every stroke.
		case mnuCancel:
			imageProcessor.setBitmap(lastSavedBitmap);
			setResult(RESULT_OK);
			imageProcessor.save();
			finish();
			break;
		case android.R.id.home:
			// Accept hands over MyView's current bitmap, including all committed strokes.
			imageProcessor.setBitmap(paintView.mBitmap);
			setResult(RESULT_OK);
			imageProcessor.save();
			finish();
			break;	
		}	
		// Reached after finish() as well, so the superclass still sees every item.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Bar of three equal-width image buttons: colour, blur and emboss.
	 */
	class NavigationButton extends RelativeLayout {
        public NavigationButton(Context context, int w, int h ) {
            super(context);


            try {
            	int converted_value = 0;
            	setGravity(Gravity.BOTTOM);
            	int tm = 0;

                ImageButton b1 = new ImageButton(context);
                ImageButton b2 = new ImageButton(context);
                ImageButton b3 = new ImageButton(context);

                b1.setImageResource(R.drawable.ic_image_color);
                b2.setImageResource(R.drawable.ic_image_blur);
                b3.setImageResource(R.drawable.ic_image_emboss);
                
                converted_value = CSSUtilities.dpToPx(5);
                b1.setPadding(0, converted_value, 0, converted_value);
                b2.setPadding(0, converted_value, 0, converted_value);
                b3.setPadding(0, converted_value, 0, converted_value);

                b1.setBackgroundResource(R.drawable.btn_image_editor_holo_light);
                b2.setBackgroundResource(R.drawable.btn_image_editor_holo_light);
                b3.setBackgroundResource(R.drawable.btn_image_editor_holo_light);

                b1.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	// Turns off erase mode and restores full opacity before the colour dialog
                    	// opens.
                    	mPaint.setXfermode(null);
    			     	mPaint.setAlpha(0xFF);
    					openColorMenu();
                    }

                });

                b2.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	mPaint.setXfermode(null);
    			     	mPaint.setAlpha(0xFF);
    					openBlurMenu();
                    }

                });
                
                b3.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	mPaint.setXfermode(null);
    			     	mPaint.setAlpha(0xFF);
    					openEmbossMenu();
                    }

                });

                
                float ww = w;
                // Each button gets a third of the width, rounded up. Example: w = 1000 gives tw =
                // 334 and left margins 0, 334 and 668.
                int tw = (int) (Math.ceil(ww / 3.0));
                LayoutParams params = new LayoutParams(tw, h);
                params.leftMargin = tm;
                params.topMargin = 1;
                params.bottomMargin = 0;
                addView(b1, params);

                // tm accumulates widths, so each button starts where the previous one ends.
                tm = tm + tw;
                LayoutParams params1 = new LayoutParams(tw, h);
                params1.leftMargin = tm;
                params1.topMargin = 1;
                params1.bottomMargin = 0;
                addView(b2, params1);
                
                tm = tm + tw;
                LayoutParams params2 = new LayoutParams(tw, h);
                params2.leftMargin = tm;
                params2.topMargin = 1;
                params2.bottomMargin = 0;
                addView(b3, params2);             
          }catch (Exception ex) {
        	  logHandler.getInstance().appendLogEntry("IHFW.NB.NB()");
          }
        }
    }
	
	/**
	 * Canvas view that owns an offscreen bitmap; strokes are drawn into it, and the activity reads
	 * it through mBitmap.
	 */
	public class MyView extends View {

	  /**
	   * Movement in pixels, on either axis, needed before a move event extends the path.
	   */
	  private static final float TOUCH_TOLERANCE = 4;

	  public Bitmap mBitmap;
	  private Canvas  mCanvas;
	  private Path    mPath;
	  private Paint   mBitmapPaint;
	
	  private float mX, mY;
	  
	  public void clear() {
		  // Replaces the image with a blank white bitmap of the same size, discarding the picture.
		  mBitmap =  Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(),   Bitmap.Config.ARGB_8888);
		  mCanvas = new Canvas(mBitmap);
		  mCanvas.drawColor(Color.WHITE);   
		  invalidate();
	  }
	  
	  public void setImageBitmap(Bitmap b) {
		  mBitmap = b;
		  // Canvas needs a mutable bitmap, so the caller must pass one, as onCreate does with
		  // copy(..., true).
		  mCanvas = new Canvas(mBitmap);
		  invalidate();
	  }
	  
	  public MyView(Context c, int w, int h) {
		 super(c);	 
		 
		 mBitmap =  Bitmap.createBitmap(w, h,   Bitmap.Config.ARGB_8888);
		 mCanvas = new Canvas(mBitmap);
		 mPath = new Path();
		 mBitmapPaint = new Paint(Paint.DITHER_FLAG);  
	  }

	  @Override
	  protected void onDraw(Canvas canvas) {
	    // White first so transparent pixels appear white. The bitmap is drawn unscaled at the
	    // origin, then the unfinished path on top.
	    canvas.drawColor(Color.WHITE);
	    canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
	    canvas.drawPath(mPath, mPaint);
	  }
	  
	  public boolean onInterceptTouchEvent (MotionEvent ev) {
		  return true;
	  }

	  private void touch_start(float x, float y) {
	    // Each new touch discards any path left uncommitted, for example after a cancelled
	    // gesture.
	    mPath.reset();
	    mPath.moveTo(x, y);
	    mX = x;
	    mY = y;
	  }
	  private void touch_move(float x, float y) {
	    float dx = Math.abs(x - mX);
	    float dy = Math.abs(y - mY);
	    // Moves under 4 px on both axes are skipped, and the last accepted point stays the anchor.
	    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	      // Smooths the stroke with the previous point as control and the midpoint as end.
	      // Example: (10,10) then (20,14) adds a curve ending at (15,12).
	      mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	      mX = x;
	      mY = y;
	    }
	  }
	  private void touch_up() {
	    // Closes the gap from the last midpoint to the last accepted point before committing.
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

	    // Other actions, such as cancel or a second finger, change nothing.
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
	        break;
	    }
	    // Returning true keeps the move and up events of the gesture coming to this view.
	    return true;
	  }
	 
	}
	
	public int dpToPx(int dp) {
		
		if (deviceDensity == -1) {
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			// Scale is horizontal dpi over 160, not the display's density field. Example: an xdpi
			// of 320 gives 2.0, so 48 dp becomes 96 px.
			deviceDensity = displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;
		}
		
		return Math.round(dp * deviceDensity); 
	}
	
	
}
