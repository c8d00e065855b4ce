/*
 * Shows a radio button whose caption, font, colour, visibility and enabled state come from a
 * RadioButtonInfo, and whose check mark drawable follows Info.markDword. Checking it, but not
 * unchecking it, runs the conditional script and notifies the value-change listener with the
 * caption, index and control ID. The Reset overloads rebind appearance and checked state from Info
 * or from a data value. cleanUp drops the listeners and Info, after which Reset and setChecked no
 * longer work.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.DB.android.wifi.CellicaLibrary.RadioButtonInfo;

class FormRadioButton extends RadioButton {
	private String DataColumn = "";
	/**
	 * Set only at the end of the constructor; it lets setChecked pull focus to this button.
	 */
	private boolean isTrue = false;

	private ValueChangeListener listener;
	private ConditionalScriptExecuter conditionallistener;
	MacroEventListener macroEventListener;
	public RadioButtonInfo Info;
	public int tabID;

	FormRadioButton(Context ctx, RadioButtonInfo Info, int TabID) {
		super(ctx);
		try {
			this.Info = Info;

			tabID = TabID;

			this.setSingleLine(true);
			this.setTextSize(this.Info.FontSize);
			this.setText(this.Info.Caption);
			this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			this.setTextColor(this.Info.TextColor);
			this.setFocusable(true);
			if (!this.Info.isVisible) {
				this.setVisibility(View.INVISIBLE);
			}
			
			this.setButtonDrawable(R.drawable.radio_unchecked);
			this.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				// Gaining focus sends event 1 when GroupName is set; losing it sends event 2 only
				// when LostFocusMacro is set, passing GroupName in both cases. Touch focus is
				// switched off after every change.
				public void onFocusChange(View v, boolean hasFocus) {
					if (macroEventListener != null && isEnabled()) {
						if (hasFocus) {
							if (Info.GroupName != null) {
								// 1: focus gained event
								macroEventListener.executeMacro(
										Info.GroupName,
										1);
							}
						} else {
							if (Info.LostFocusMacro != null) {
								// 2: focus lost event
								macroEventListener.executeMacro(
										Info.GroupName,
										2);
							}
						}
					}
					setFocusableInTouchMode(false);
				}
			});
			this.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

				}
			});
			this.isTrue = true;

			this.setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<CTR_RDO> " + e.toString());
		}
	}

	public void cleanUp() {

		this.conditionallistener = null;

		this.listener = null;

		this.Info = null;

	}

	public boolean isValueChangeListenerAttached() {
		return (listener != null);
	}

	public void setConditionalListener(ConditionalScriptExecuter listener) {
		conditionallistener = listener;
	}

	public void setMacroEventListener(MacroEventListener eventListener) {
		this.macroEventListener = eventListener;
	}

	/**
	 * Restores appearance from Info; the checked state is taken from Info.State only when withData
	 * is true. Mode 1 leaves the enabled state as it is.
	 */
	public void Reset(boolean withData, int Mode) {

		this.setTextSize(this.Info.FontSize);
		this.setText(Info.Caption);
		this.setTextColor(Info.TextColor);
		this.setTypeface(CellicaDatabase
				.getTypeFaceForControl(Info.FontFaceType));
		if (withData)
			this.setChecked(Info.State);
		if (Info.isVisible) {
			this.setVisibility(View.VISIBLE);
		} else

		{
			this.setVisibility(View.INVISIBLE);
		}

		if (Mode != 1) {
			if (Info.isDisabled) {
				this.setEnabled(false);
			} else {
				this.setEnabled(true);
			}
		}

	}

	// Rebinds the control with the given data
	public void Reset(int Mode, String Data) {
		this.setTextSize(this.Info.FontSize);
		this.setText(Info.Caption);
		this.setTextColor(Info.TextColor);
		this.setTypeface(CellicaDatabase
				.getTypeFaceForControl(Info.FontFaceType));
		if (Mode == 2) {
			this.setChecked(Info.State);
		} else {
			if (Info.Caption.equalsIgnoreCase(Data)) {
				this.setChecked(true);
			} else {
				this.setChecked(false);
			}
		}
		if (Info.isVisible) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.INVISIBLE);
		}

		if (Mode != 1) {
			if (Info.isDisabled) {
				this.setEnabled(false);
			} else {
				this.setEnabled(true);
			}
		}

	}

	/**
	 * Any failure is caught and logged after super.setChecked has run, so the checked state can change
	 * without the drawable or listeners following.
	 */
	@Override
	public void setChecked(boolean checked) {
		// check the color code for different color selection
		try {

			super.setChecked(checked);

			// markDword values 0 to 5 pick a coloured mark; any other value keeps the previous
			// drawable.
			if (checked) {
				switch (Info.markDword) {
				case 0:
					this.setButtonDrawable(R.drawable.checkded_black_radio);
					break;
				case 1:
					this.setButtonDrawable(R.drawable.checkded_blue_radio);
					break;
				case 2:
					this.setButtonDrawable(R.drawable.checkded_green_radio);
					break;
				case 3:
					this.setButtonDrawable(R.drawable.checkded_orange_radio);
					break;
				case 4:
					this.setButtonDrawable(R.drawable.checkded_red_radio);
					break;
				case 5:
					this.setButtonDrawable(R.drawable.checkded_yellow_radio);
					break;
				}
			} else
				this.setButtonDrawable(R.drawable.unchecked_radio);
			// Focus is taken briefly through touch mode and then touch focus is turned off again,
			// the same as after a focus change.
			if (isEnabled() && isTrue) {
				this.setFocusableInTouchMode(true);
				this.requestFocus();
				this.setFocusableInTouchMode(false);
			}

			if (checked) {
				if (isEnabled() && conditionallistener != null)
					conditionallistener.executeScript(Info.ConditionalScript);
				if (listener != null) {

					listener.valueChanged(getText().toString(), this.Info.Index, this.Info.ControlID);
				}
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<CTR_RDO> " + e.toString());
		}
	}

	public void setValueChangeListener(ValueChangeListener listener) {
		this.listener = listener;

	}
}
