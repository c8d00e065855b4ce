/*
 * A caption label styled from LabelInfo that reports each text change to an optional
 * ValueChangeListener, using index -1 and its control id. Reset reapplies font, colour, caption
 * and visibility and ignores both of its arguments.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.LabelInfo;

class FormLabel extends TextView
{
    LabelInfo Info=null; 
    public int tabID;
    private ValueChangeListener formulalistener;
   

	public boolean isValueChangeListenerAttached()
	  {
		  return formulalistener!=null;
	  }
	public void setValueChangeListener(ValueChangeListener listener)
	  {
		  formulalistener=listener;
	  }
	protected void onTextChanged (CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		
	    if(formulalistener!=null)
    	{
	    	formulalistener.valueChanged(text.toString(),-1,Info.ControlID);
    	}
	}
    
   FormLabel(Context ctx,LabelInfo Info,int TabID)
    {
    	super(ctx);
    	this.Info=Info;
    	tabID=TabID;
     
    	setTextSize(Info.FontSize);
    	setSingleLine(false);
    	setTextColor(Info.TextColor);
    	setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		if(!Info.isVisible)
    		setVisibility(View.INVISIBLE);
		
		int gravity;
		
		// Horizontal alignment: 1 is centre, 2 is right, any other value is left.
		if(Info.Alignment == 1)
			gravity = Gravity.CENTER_HORIZONTAL;
		else if(Info.Alignment == 2)
			gravity = Gravity.RIGHT;
		else 
			gravity = Gravity.LEFT;
		
		// Above version 16, VerticalAlignment 0 is top, 1 is centre and anything else is bottom;
		// e.g. Alignment 2 with VerticalAlignment 0 gives RIGHT|TOP. Older versions always centre
		// vertically.
		if(Info.Version > 16)	
		{
			if(Info.VerticalAlignment == 0)
				gravity = gravity | Gravity.TOP;
			else if(Info.VerticalAlignment == 1)
				gravity = gravity | Gravity.CENTER_VERTICAL;
			else 
				gravity = gravity | Gravity.BOTTOM;
		}
		else
		{
			gravity = gravity | Gravity.CENTER_VERTICAL;
		}
			
		setGravity(gravity);
			
		setText(Info.Caption);
	   
		setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
    }
    
    /**
     * Puts the caption back, discarding any text set since, whatever withData and mode are.
     */
    public void Reset(boolean withData,int mode)
    {
    	setTextSize(Info.FontSize);
    	setTextColor(Info.TextColor);
    	setText(Info.Caption);
        setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
    	if(Info.isVisible)
    		setVisibility(View.VISIBLE);
    	else
    		setVisibility(View.INVISIBLE);
    }

}
