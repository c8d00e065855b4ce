/*
 * Prompts for a password in an AlertDialog and reports the outcome through OnPasswordChange:
 * sucess on an exact match, cancel on the CANCEL button. A wrong entry shows an error alert whose
 * OK opens a fresh dialog with the same password and callback. The user can therefore retry until
 * the entry matches or they cancel. Create it with the static show, which sets the callback before
 * the dialog is displayed.
 */
package com.DB.android.wifi.Common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;

public class PasswordDialog extends AlertDialog {

	private OnPasswordChange callback;
	private String mPassword;

	public PasswordDialog(Context context, String password) {
		super(context);
		mPassword = password;
	}
	
	public void setCallback(OnPasswordChange callback) {
		this.callback = callback;
	}
	
	/**
	 * The field, buttons and view are registered before super.onCreate, because AlertDialog builds
	 * its layout from them there.
	 */
	@Override
	public void onCreate(Bundle saveInstance) {
		
		final EditText editText = new EditText(getContext());
		editText.setHint("Enter password here");
		editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		// The width fills the parent, and the height is 50dp.
		editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CSSUtilities.dpToPx(50)));
		
		this.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				comparePassword(editText.getText().toString());
			}
		}); 
		
		this.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// callback has to be set before a click arrives; show takes care of this.
				callback.cancel();
			}
		}); 
		
		setView(editText);
		super.onCreate(saveInstance);
	}
	
	private void comparePassword(String pwd) {
		
		// The comparison uses equals, so it is exact and case-sensitive.
		if(pwd.equals(mPassword)) {
			callback.sucess();
		} else {
			AlertDialog.Builder alterBilder = new AlertDialog.Builder(this.getContext()).setTitle("Password").setMessage("Password is incorrect!");
			alterBilder.setPositiveButton("OK", new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PasswordDialog.show(getContext(), mPassword, callback);
				}
			}).show();
		}
	}
	
	public static void show(Context context, String password, OnPasswordChange callback) {
		PasswordDialog dialog = new PasswordDialog(context, password);
		dialog.setTitle("Password");
		dialog.setCallback(callback);
		dialog.show();
	}
	
	public interface OnPasswordChange {
		public abstract void sucess();
		public abstract void cancel();
	}
}
