/*
 * A RelativeLayout with a fixed background color, used to host subform content. setCordinates lays
 * it out at the origin at once and also sets matching layout params, so later layout passes keep
 * the same size. Touches are never intercepted, so they reach its children.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

class SubFormPanel extends RelativeLayout{	
	SubFormPanel(Context ctx, int color)	{
		super(ctx);
		try {
			setBackgroundColor(color);
		}
		catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<SubForm.SubForm>"+e.toString());
		}
	}
	
	public void setCordinates(int width, int height) {
		layout(0, 0, width, height);
		setLayoutParams(new LayoutParams(width, height));
		
	}	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}	
}
