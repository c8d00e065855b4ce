/*
 * A single-line EditText for combo boxes: with item editing allowed it takes focus and typing,
 * otherwise it cannot be focused and opens no keyboard.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

class ComboTextBox extends EditText {

	ComboTextBox(Context ctx, boolean AllowItemEdit)
	{
		super(ctx);
		if(AllowItemEdit){
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
		}else{
			this.setFocusable(false);
			this.setFocusableInTouchMode(false);
			this.setInputType(InputType.TYPE_NULL);// no need to setfocus on edittext.
		}
		
		this.setSingleLine(true);
	}
	
	
}
