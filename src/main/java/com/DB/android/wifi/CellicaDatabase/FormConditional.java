/*
 * EditText that shows a conditional field and feeds it to form logic. Every text change reports
 * the current text to the value-change listener, and losing focus while enabled runs the
 * conditional script. The overridden setEnabled makes the text editable only when the control is
 * enabled and bound to a data column. Reset restores appearance and the AllowNull flag from Info,
 * while cleanUp drops Info, so neither Reset nor setEnabled may run after it.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.DB.android.wifi.CellicaLibrary.ConditionalInfo;

class FormConditional extends EditText {

	FormConditional(Context ctx, ConditionalInfo Info, int TabID) {
		super(ctx);
		try {
			this.Info = Info;
			this.tabID = TabID;
			this.setSingleLine(true);
			this.setTextColor(Info.TextColor);
			this.setTextSize(Info.FontSize);
			this.setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
			this.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					if (conditionallistener != null && hasFocus == false) {
						if (isEnabled()) {
							conditionallistener
									.executeScript(FormConditional.this.Info.ConditionalScript);
						}
					}
				}
			});
			
			// Reports in afterTextChanged, so text set by code, including the clear in Reset, also
			// reaches the listener.
			this.addTextChangedListener(new TextWatcher()
			{
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				
				
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				
				
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
					if(formulalistener!=null)
					{
						formulalistener
						.valueChanged(FormConditional.this.getText()
								.toString(), FormConditional.this.Info.Index,
								FormConditional.this.Info.ControlID);
					}
					
				}
			});
		} catch (Exception e) {

			logHandler.getInstance().appendLogEntry("<CTR_CON> "
					+ e.toString());
		}
	}

	public ConditionalInfo Info;

	private ValueChangeListener formulalistener;
	private ConditionalScriptExecuter conditionallistener;
	public int tabID;
	public int InputTypeValidation;

	public boolean isValueChangeListenerAttached() {
		return formulalistener != null;
	}

	public void Reset(boolean withData, int Mode) {
		// Copies OCAllowNull back into AllowNull, so each reset starts from that stored value.
		Info.AllowNull = Info.OCAllowNull;
		if (withData) {
			setText("");
		}
		this.setTextColor(Info.TextColor);
		this.setTextSize(Info.FontSize);
		this.setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
		if (Info.isVisible)
			this.setVisibility(View.VISIBLE);
		else
			this.setVisibility(View.INVISIBLE);
		// Mode 1 keeps the current enabled state. Other modes enable the field unless it is
		// read-only, and both paths go through the setEnabled override below.
		if (Mode != 1) {
			if (Info.isReadOnly) {
				this.setEnabled(false);
			} else {
				this.setEnabled(true);
			}
		}
	}

	public String getControlID() {

		return Info.ControlID;
	}

	public void setValueChangeListener(ValueChangeListener listener) {
		formulalistener = listener;

	}

	public void setConditionalListener(ConditionalScriptExecuter listener) {

		this.conditionallistener = listener;
	}

	public String getDataColumn() {

		return Info.DataColumn;

	}

	public String getFormula() {
		return Info.Formula;
	}

	public boolean isDataColumn() {
		return Info.isDataColumn;
	}

	/**
	 * TYPE_NULL blocks typing, so a disabled field or one with no data column cannot be edited.
	 * For example, a field with isDataColumn false stays uneditable even when enabled.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			if (Info.isDataColumn) {
				this.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				this.setInputType(InputType.TYPE_NULL);
			}
		} else
			this.setInputType(InputType.TYPE_NULL);

	}

	public void cleanUp() {
		formulalistener = null;
		conditionallistener = null;
		Info = null;
	}

}
