/*
 * Binds a checkbox control to a CheckBoxInfo record and keeps its check state, its mark drawable
 * and any linked lookup controls in step. Data enters through setData or setValue, which compare
 * the incoming text with CheckedValue and then call the overridden setChecked. setChecked swaps
 * the drawable, runs a lookup against the mapped profile, reports CheckedValue or UncheckedValue
 * to the value-change listener and fires macros. Lookups build SQL from the Info lookup fields and
 * hand the resulting cursor to the search listener, which fills the target control. Reset restores
 * appearance from Info, and cleanUp drops all four listeners and Info, so Reset must not run after
 * it.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.DB.android.wifi.CellicaLibrary.CheckBoxInfo;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;

class FormCheckBox extends CheckBox {

	/**
	 * Setup runs inside a try so a faulty Info is logged rather than thrown. The box always starts
	 * unchecked here, whatever Info.DefaultValue holds, until a Reset or data call sets its state.
	 */
	FormCheckBox(Context ctx, CheckBoxInfo Info, int TabID) {
		super(ctx);
		
		try {
			this.Info = Info;
			this.tabID = TabID;
			this.setTextSize(Info.FontSize);
			this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			this.setTextColor(Info.TextColor);
			this.setText(Info.Caption);
			this.setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
			this.setChecked(false);
			this.setFocusable(true);
			if (Info.isVisible == false)
				this.setVisibility(View.INVISIBLE);
			// On an enabled box, gaining focus runs the got-focus macro and losing it runs the
			// lost-focus macro. Touch-mode focus is switched back off after every change, matching
			// the brief enable done in setChecked.
			this.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					if (isEnabled()) {
						if (macroEventListener != null) {
							if (hasFocus) {
								if (FormCheckBox.this.Info.GotFocusMacro != null)
									macroEventListener
											.executeMacro(FormCheckBox.this.Info.GotFocusMacro);
							} else {
								if (FormCheckBox.this.Info.LostFocusMacro != null)
									macroEventListener
											.executeMacro(FormCheckBox.this.Info.LostFocusMacro);
							}
						}
					}
					setFocusableInTouchMode(false);
				}
			});
			// Set last so that the setChecked(false) call above does not request focus while the
			// control is still being built.
			isTrue = true;

		} catch (Exception e) {

			logHandler.getInstance().appendLogEntry("<CTR_CHK> "
					+ e.toString());
		}
	}

	CheckBoxInfo Info;
	private ValueChangeListener formulalistener;
	private MacroEventListener macroEventListener;
	private ConditionalScriptExecuter conditionallistener;
	private SearchTextListener searchTextListener;
	/**
	 * Gates the focus request in setChecked; it stays false if the constructor failed before
	 * reaching its end.
	 */
	private boolean isTrue = false;
	public int tabID;
	public int Index;

	 /**
	  * Column type given to setData and reused for its later setValue calls; a value of -7 turns
	  * on the true/false mapping in setValue.
	  */
	 int type;

	/**
	 * The same object is cast to both interfaces, so it must implement both or a
	 * ClassCastException escapes. If the first cast fails, the macro listener is never assigned.
	 */
	public void setGlobalListener(Object objListener) {
		searchTextListener = (SearchTextListener) objListener;
		macroEventListener = (MacroEventListener) objListener;
	}

	public void setSearchTextListener(SearchTextListener listener) {
		searchTextListener = listener;
	}

	public boolean isValueChangeListenerAttached() {
		return formulalistener != null;
	}

	/**
	 * Runs an exact-match lookup outside navigation mode, keyed on the caption text. When that
	 * text is empty, the search listener is given only the target control. Single quotes are
	 * doubled, so a key of O'Neil is sent as 'O''Neil'.
	 */
	public void maplookupNonNavigationMode() {
		try {

			String data = this.getText().toString();
			if (data.length() > 0) {
			} else {
				searchTextListener.mapLookupData(Info.LTargetControl);
			}

			if (Info.isLFieldMapped) {
				String Query = Info.LQuery + " FROM [" + Info.LProfile
						+ "] WHERE [" + Info.LColumn + "] = " + "'" + data.replace("'", "''")
						+ "'";
				Cursor autoCompleteCursor = DatabaseHandler.getInstance().rawQuery(
						Query, Info.LProfileDest);

				if (autoCompleteCursor != null) {
					autoCompleteCursor.moveToFirst();
					if (autoCompleteCursor.getCount() > 0) {
						 // For version 9 and above, the box takes its state from column 3 of the
						 // first row and the mapping gets 4. Older versions keep the key as the
						 // value and pass 3.
						 int nVal=3;
						if(Info.version>8)
						{
							 nVal = 4;
							setValue(autoCompleteCursor.getString(3),this.type);
						}
						else
							setValue(data,this.type);
						
						searchTextListener.mapLookupData(autoCompleteCursor,
								Info.LTargetControl, 0, nVal);
					}
					// The cursor is closed as soon as mapping returns, so mapLookupData must not
					// keep a reference to it.
					autoCompleteCursor.close();
				}
			}
		} catch (Exception e) {

			logHandler.getInstance().appendLogEntry("<FCB.MLN>"
					+ e.toString());
		}
	}

	/**
	 * Restores appearance from Info. When withData is set, the box is checked only if DefaultValue
	 * equals CheckedValue ignoring case, so "Yes" against "yes" checks it. Mode 1 leaves the
	 * enabled state as it is. The check listener is installed here and replaces any earlier one,
	 * so conditional scripts run only after a Reset of this kind.
	 */
	public void Reset(boolean withData, int Mode) {
		this.setTextSize(Info.FontSize);
		this.setTextColor(Info.TextColor);
		this.setText(Info.Caption);
		this.setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
		if (withData) {
			if (Info.DefaultValue.equalsIgnoreCase(Info.CheckedValue))
				this.setChecked(true);
			else
				this.setChecked(false);
		}
		if (Info.isVisible)
			this.setVisibility(View.VISIBLE);
		else
			this.setVisibility(View.INVISIBLE);
		if (Mode != 1) {
			if (Info.isDisabled) {
				this.setEnabled(false);
			} else {
				this.setEnabled(true);
			}
		}
		// Set the script execute on check/uncheck
		this.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isEnabled()) {
					if (conditionallistener != null)
						conditionallistener
								.executeScript(FormCheckBox.this.Info.ConditionalScript);
				}
			}
		});
	}

	/**
	 * Does the same restore, but takes the state from Data unless Mode is 2, where the default is
	 * used instead. It installs no check listener, so any listener set by the other Reset stays in
	 * place.
	 */
	public void Reset(int Mode, String Data) {
		this.setTextSize(Info.FontSize);
		this.setTextColor(Info.TextColor);
		this.setText(Info.Caption);
		this.setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));
		if (Mode == 2) {
			if (Info.DefaultValue.equalsIgnoreCase(Info.CheckedValue))
				this.setChecked(true);
			else
				this.setChecked(false);

		} else {
			if (Info.CheckedValue.equalsIgnoreCase(Data))
				this.setChecked(true);
			else
				this.setChecked(false);
		}
		if (Info.isVisible)
			this.setVisibility(View.VISIBLE);
		else
			this.setVisibility(View.INVISIBLE);
		if (Mode != 1) {
			if (Info.isDisabled) {
				this.setEnabled(false);
			} else {
				this.setEnabled(true);
			}
		}
	}

	public String getControlID() {

		return Info.ControlID;
	}

	/**
	 * Every state change passes through here, including those made by setValue and Reset, so all
	 * the side effects below fire even when code, not the user, sets the state.
	 */
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);

		if (checked) {
			try {
				// markDword picks one of six coloured marks, 0 to 5. Any other value keeps
				// whatever drawable was set before.
				switch (Info.markDword) {
				case 0:
					this.setButtonDrawable(R.drawable.checked_black_checkbox);
					break;
				case 1:
					this.setButtonDrawable(R.drawable.checked_blue_checkbox);
					break;
				case 2:
					this.setButtonDrawable(R.drawable.checked_green_checkbox);
					break;
				case 3:
					this.setButtonDrawable(R.drawable.checked_orange_checkbox);
					break;
				case 4:
					this.setButtonDrawable(R.drawable.checked_red_checkbox);
					break;
				case 5:
					this.setButtonDrawable(R.drawable.checked_yellow_checkbox);
					break;
				}
			} catch (Exception e) {

			}

		} else
			this.setButtonDrawable(R.drawable.unchecked_checkbox);
		// handleLookup reaches searchTextListener through isNavigationMode, which is why this null
		// check comes first.
		if (searchTextListener != null) {
			handleLookup(checked);
		}
		// Focus is taken with touch-mode focus on briefly, then turned off again. This step is
		// skipped during construction because isTrue is still false.
		if (this.isEnabled() && isTrue) {
			this.setFocusableInTouchMode(true);
			this.requestFocus();
			this.setFocusableInTouchMode(false);

		}
		if (formulalistener != null) {
			if (checked)
				formulalistener.valueChanged(Info.CheckedValue, Info.Index,
						Info.ControlID);
			else
				formulalistener.valueChanged(Info.UncheckedValue, Info.Index,
						Info.ControlID);

		}
		// Checking runs the got-focus macro and unchecking runs the lost-focus macro. The
		// change-value macro then runs in both cases.
		if (macroEventListener != null) {
			if (checked) {
				if (Info.GotFocusMacro != null)
					macroEventListener.executeMacro(Info.GotFocusMacro);
			} else {
				if (Info.LostFocusMacro != null)
					macroEventListener.executeMacro(Info.LostFocusMacro);
			}
		}
		if (macroEventListener != null)
			if (Info.ChangeValueMacro != null)
				macroEventListener.executeMacro(Info.ChangeValueMacro);

	}

	/**
	 * Navigation mode means search mode 1 on a control that has a data index; an Index of -1 never
	 * counts. Requires a non-null searchTextListener.
	 */
	private boolean isNavigationMode() {

		return searchTextListener.getMode() == 1 && Info.Index != -1;

	}

	/**
	 * Outside navigation mode, this finds rows whose lookup column starts with the current
	 * CheckedValue or UncheckedValue, using LIKE 'value%'. One row is mapped at once, several rows
	 * open a picker whose chosen position is passed to the mapping, and no rows just closes the
	 * cursor.
	 */
	public void handleLookup(boolean checked) {

		try {
			if (Info.isLFieldMapped) {
				if (isNavigationMode() == false) {
					String data = "";
					if (checked) {
						data = Info.CheckedValue;
					} else
						data = Info.UncheckedValue;
					String Query = Info.LQuery + " FROM [" + Info.LProfile
							+ "] WHERE [" + Info.LColumn + "] LIKE " + "'"
							+ data.replace("'", "''") + "%'";
					final Cursor autoCompleteCursor = DatabaseHandler.getInstance()
							.rawQuery(Query, Info.LProfileDest);
					if (autoCompleteCursor != null) {
						autoCompleteCursor.moveToFirst();
						if (autoCompleteCursor.getCount() > 0) {
							if (autoCompleteCursor.getCount() == 1) {
								int nVal=3;
								if(Info.version>8)
									 nVal = 4;
								
								searchTextListener.mapLookupData(autoCompleteCursor, Info.LTargetControl, 0, nVal);
								autoCompleteCursor.close();
								
							} else {
								// Make Dialog Box
								AlertDialog.Builder bldr = new AlertDialog.Builder(
										getContext());
								bldr.setIcon(R.drawable.wdbvpo);
								bldr.setTitle("Select Record");
								LookupCursorAdapter adapter = new LookupCursorAdapter(
										getContext(), autoCompleteCursor);
								// The cursor stays open while the picker is shown. It is closed
								// only by the dismiss listener below, which covers both a row pick
								// and the OK button.
								bldr.setAdapter(adapter,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// On selection of a record
												dialog.dismiss();


												try {
													 int nVal=3;
													if(Info.version>8)
														 nVal = 4;
													searchTextListener
													.mapLookupData(
															autoCompleteCursor,
															Info.LTargetControl,
															which, nVal);



												 } catch (Exception e) {

												 }
											}
										});
								bldr.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								bldr.show().setOnDismissListener(
										new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(DialogInterface dialog) {
												autoCompleteCursor.close();
											}
										});
							}

						} else
							autoCompleteCursor.close();
					}
				}
			}

		} catch (Exception e) {

			logHandler.getInstance().appendLogEntry("<FCB.HL>"
					+ e.toString());
		}

	}

	/**
	 * Stores type for later setValue calls. In navigation mode with a mapped lookup, the value is
	 * matched exactly: a match sets the state from data, maps the row and returns early, while no
	 * match clears the target control. With no search listener or no mapping, the value is applied
	 * directly.
	 */
	public 	void setData(String data,int type) {
		
		this.type = type;

		try {
			if (searchTextListener != null && Info.isLFieldMapped) {
				if (isNavigationMode()) {
					String Query = Info.LQuery + " FROM [" + Info.LProfile
							+ "] WHERE [" + Info.LColumn + "] = " + "'" + data.replace("'", "''")
							+ "'";
					Cursor autoCompleteCursor = DatabaseHandler.getInstance()
							.rawQuery(Query, Info.LProfileDest);

					if (autoCompleteCursor != null) {
						autoCompleteCursor.moveToFirst();
						if (autoCompleteCursor.getCount() > 0) {
							 int nVal=3;
							if(Info.version>8)
							{
								 nVal = 4;
								setValue(data,this.type);
							}
							else
								setValue(data,this.type);
							
							searchTextListener.mapLookupDataAtNavigation(autoCompleteCursor, Info.LTargetControl,nVal);
							return;
							
						} else {
							searchTextListener
									.setEmptyLookupAtNavigation(Info.LTargetControl);
							autoCompleteCursor.close();
						}
					}
					// Reached when no row matched or the query gave no cursor. Version 9 and above
					// leaves the box unchecked, while older versions still apply data.
					if(Info.version>8)
						setChecked(false);
					else
						setValue(data,this.type);

				}
			} else {
				setValue(data,this.type);
			}
		}

		catch (Exception e) {

			logHandler.getInstance().appendLogEntry("<FD.SD>"
					+ e.toString());
		}
	}

	/**
	 * For type -7, "true" and "false" in any case become "1" and "0" before the comparison. For
	 * example, "TRUE" with a CheckedValue of "1" checks the box, and any other text unchecks it.
	 * Data must not be null.
	 */
	public void setValue(String Data,int type) {
		
		if (type == -7)
		{
			if(Data.equalsIgnoreCase("true"))
				Data="1";
			else if(Data.equalsIgnoreCase("false"))
				Data="0";
		}
		if (Info.CheckedValue.equalsIgnoreCase(Data))
			this.setChecked(true);
		else
			this.setChecked(false);

	}

	public String getUnCheckedValue() {

		return Info.UncheckedValue;
	}

	public String getCheckedValue() {

		return Info.CheckedValue;
	}

	public String getDataColumn() {

		return Info.DataColumn;
	}

	public String getCaption() {

		return Info.Caption;
	}

	public String getDefaultValue() {
		return Info.DefaultValue;
	}

	public void setValueChangeListener(ValueChangeListener valueChangedListener) {
		formulalistener = valueChangedListener;
	}

	public void setMacroEventListener(MacroEventListener macroListener) {

		this.macroEventListener = macroListener;
	}

	public void setConditionalListener(ConditionalScriptExecuter listener) {

		this.conditionallistener = listener;
	}

	/**
	 * After this call, Reset would throw, because it reads Info without a guard.
	 */
	public void cleanUp() {
		formulalistener = null;
		conditionallistener = null;
		macroEventListener = null;
		Info = null;
		searchTextListener = null;
	}
}
