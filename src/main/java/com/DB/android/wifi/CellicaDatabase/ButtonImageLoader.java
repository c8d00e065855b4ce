/*
 * Loads a form button's logo off the UI thread and applies it on the UI thread. doInBackground
 * turns the logo named in BtnLogoInfo into a drawable paired with the button, and onPostExecute
 * sizes it by ImageQuality and places it by ImagePosition. Positions 0 to 3 put the image left,
 * right, top or bottom. Any other position fills or centers it, adds a press darkening for enabled
 * buttons and, for ButtonType 1, clears the text and background.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.DB.android.wifi.CellicaLibrary.ButtonLogoInfo;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;

public class ButtonImageLoader extends AsyncTask<FormButton, Integer, DrawableResult> {

	
	@Override
	protected DrawableResult doInBackground(FormButton... params) {
		
		DrawableResult result = null ;
		
		try
		{
			FormButton refBtn = params[0];
			ButtonLogoInfo btnLogoInfo = refBtn.Info.BtnLogoInfo;
			 
			// A null name or "`None`" leaves the result null, so onPostExecute applies nothing.
			if ( btnLogoInfo.LogoName != null && btnLogoInfo.LogoName.equalsIgnoreCase("`None`") == false)
			{
				Bitmap bmp = getLogoBitmap( btnLogoInfo.LogoName );
				Drawable bimapDrw = new BitmapDrawable(refBtn.getContext().getResources(), bmp);
				result = new DrawableResult(refBtn, bimapDrw);
			}
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendErrorLog("BTN_LDR", e);
		}
		
		return result;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(DrawableResult drawableResult) 
	{
		super.onPostExecute(drawableResult);
		
		if ( drawableResult != null )
		{
			try
			{
				final Drawable drawable = drawableResult.drawable;
				FormButton refBtn = drawableResult.btn;
				
				if ( drawable != null )
				{
					int imageHSize = drawable.getIntrinsicHeight();
					int imageWSize = drawable.getIntrinsicWidth();
					
					// Quality 1 sizes the image to the button's current size; otherwise the
					// image's own size is kept and 10dp of padding is added on every side.
					if ( refBtn.Info.BtnLogoInfo.ImageQuality == 1 )
					{
						imageHSize = refBtn.getHeight();
						imageWSize = refBtn.getWidth();
					}
					else
					{
						int padding = CSSUtilities.dpToPx(10);
						refBtn.setPadding(padding, padding, padding, padding);
					}
					
					// Both sides use the height, so the bounds are square, e.g. a 64x48 image gets
					// 48x48; setCompoundDrawables draws with these bounds.
					drawable.setBounds(0, 0, imageHSize, imageHSize);
					
					switch (refBtn.Info.BtnLogoInfo.ImagePosition) 
					{
						case 0: 
							refBtn.setCompoundDrawables(drawable, null, null, null);
							break;
							
						case 1: 
							refBtn.setCompoundDrawables( null, null, drawable, null);
							break;
							
						case 2: 
							refBtn.setCompoundDrawables( null, drawable, null, null);
							break;
							
						case 3: 
							 refBtn.setCompoundDrawables( null, null, null, drawable);
							 break;
							
						default:
						{
							// Quality 1 fills the button, shifted by 1px up and left; other
							// quality values center the image vertically at the top.
							if ( refBtn.Info.BtnLogoInfo.ImageQuality == 1 )
							{
								int halfpadding = 1;
								int halfHPadding =  1;
								drawable.setBounds(-halfpadding, -halfHPadding,imageWSize - halfpadding,imageHSize - halfHPadding);
								refBtn.setCompoundDrawables(drawable, null, null, null);
							}
							else
							{	
								// Example: button height 200, image 100 gives (200-100)/2-10 = 40
								// pixels of top offset.
								int hPadding = calculateCenter(refBtn.height, imageHSize, 10);
								drawable.setBounds(0, hPadding,imageWSize, imageHSize + hPadding);
								refBtn.setCompoundDrawables(null, drawable, null, null);
							}
							
							// applying touch effect when btn have image any animation shall not be shown
							
							if ( refBtn.Info.isDisabled == false )
							{
								refBtn.setOnTouchListener(new View.OnTouchListener(){
									@Override
									public boolean onTouch(View v, MotionEvent event) 
									{
										switch (event.getAction())
										{
											case MotionEvent.ACTION_DOWN:
												// A translucent black overlay while pressed;
												// returning false lets normal click handling go on.
												drawable.setColorFilter(0x55000000, PorterDuff.Mode.SRC_ATOP);
												break;
												
											case MotionEvent.ACTION_UP:
											case MotionEvent.ACTION_CANCEL:
												drawable.clearColorFilter();
												break;
												
											default:
												break;
										}
										
										return false;
									}	
								});
						    }
							
							// Button with image should not have text so nulling.
							
							if (refBtn.Info.ButtonType == 1)
							{
								refBtn.setText("");
								
								// Transparent background with no gray border.
								
								if(Build.VERSION.SDK_INT >= 16)
								{
									refBtn.setBackground(new ColorDrawable(0x00FFFFFF));
						        }
								else
								{
									refBtn.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
						        }		
							}
							
						}
						break;
					}
				}
			}
			catch (Exception e) 
			{
				logHandler.getInstance().appendErrorLog("BIL_PST", e);
			}
		}
	}
	
	private Bitmap getLogoBitmap(String logoName)
	{
		Bitmap bitmap = null;
		
		try 
		{
			bitmap = CSSUtilities.getBitmap(CellicaDatabase.contextForLog, DBProfileHandler.getLogoPath(logoName));
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendErrorLog("BTN_LOG", e);
		}
		
		return bitmap;
	}
	
	/**
	 * Half the space left over, minus padding; the result goes negative when the image nearly
	 * fills the button, e.g. 100 and 90 give 5-10 = -5.
	 */
	private int calculateCenter(int buttonSize, int imageSize , int padding )
	{
		float remPadding = buttonSize - imageSize;
		remPadding = remPadding / 2;
		return (int) ( remPadding -  padding );
	}
	
}
