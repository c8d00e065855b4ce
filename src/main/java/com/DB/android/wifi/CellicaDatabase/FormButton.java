/*
 * A Button styled from a ButtonInfo record. The constructor applies font, colours, alignment,
 * visibility, a tinted background and a left icon chosen by the action text. Caption and action
 * live in Info, so setCaption and setAction change that record and the getters read it back. Reset
 * reapplies the styling from Info. setEnabled is overridden so that Info.isDisabled always wins,
 * while setEnabledForConditionalScript bypasses that check. onSizeChanged records the latest
 * laid-out size in height and width.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.DB.android.wifi.CellicaLibrary.ButtonInfo;

class FormButton extends Button {

    MacroEventListener macroEventListener;
    public int tabID;
    public ButtonInfo Info;
    /**
     * Set and read only through their setters and getters. Both start empty.
     */
    private String OldCaption = "";
    private String OldAction = "";
    public boolean move = false;
    public int height;
    public int width;
    public int formColor;

    FormButton(Context ctx, ButtonInfo Info, int TabID, int formColor) {
        super(ctx);

        this.Info = Info;
        this.tabID = TabID;


        setSingleLine(false);
        setTextSize(Info.FontSize);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setTextColor(Info.TextColor);
        this.formColor = formColor;
        // HorizontalAlign 2 means left and 4 means right; anything else centres. VerticalAlign 2
        // means top and 4 means bottom; anything else centres vertically. For example, 2 and 4
        // give LEFT|BOTTOM.
        int alignment = Gravity.CENTER_HORIZONTAL;
        switch (Info.HorizontalAlign) {
            case 2:
                alignment = Gravity.LEFT;
                break;
            case 4:
                alignment = Gravity.RIGHT;
                break;
            default:
                break;
        }
        switch (Info.VerticalAlign) {
            case 2:
                alignment = (alignment | Gravity.TOP);
                break;
            case 4:
                alignment = (alignment | Gravity.BOTTOM);
                break;
            default:
                alignment = (alignment | Gravity.CENTER_VERTICAL);
                break;
        }
        setGravity(alignment);

        // The constructor only hides the button. Reset can show it again.
        if (!Info.isVisible) {
            setVisibility(View.INVISIBLE);
        }

        setBackgroundResource(R.drawable.cellicastyle_btn_holo_light);

        // MULTIPLY tints the standard button drawable with BackgroundColor.
        getBackground().setColorFilter(Info.BackgroundColor,
                PorterDuff.Mode.MULTIPLY);

        setText(Info.Caption);

        setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));

        // These matches are exact and case-sensitive, unlike isAction. The icon sits at the left
        // with 2 px left padding. Other actions get no icon.
        if (Info.Action.equals("Phone Call")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.call, 0, 0, 0);

            setPadding(2, 0, 0, 0);

        } else if (Info.Action.equals("Send SMS")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.sms, 0, 0, 0);
            setPadding(2, 0, 0, 0);

        } else if (Info.Action.equals("Send Email")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.email, 0, 0, 0);
            setPadding(2, 0, 0, 0);

        } else if (Info.Action.equals("Go To URL")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.url, 0, 0, 0);
            setPadding(2, 0, 0, 0);

        }
    }

    public void setMacroEventListener(MacroEventListener eventListener) {
        macroEventListener = eventListener;
    }

    public boolean isAction(String isEqualTo) {
        return Info.Action.equalsIgnoreCase(isEqualTo);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;

    }

    /**
     * With withData false the current text is kept. Unlike the constructor, Reset explicitly sets
     * both visibility and enabled state, but it does not reapply the icon or alignment.
     */
    public void Reset(boolean withData, int Mode1) {
        setTextSize(Info.FontSize);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setTextColor(Info.TextColor);

        getBackground().setColorFilter(Info.BackgroundColor,
                PorterDuff.Mode.MULTIPLY);

        if (withData) {
            setText(Info.Caption);
        }

        setTypeface(CellicaDatabase.getTypeFaceForControl(Info.FontFaceType));

        if (Info.isVisible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }


        if (Info.isDisabled) {
            // Goes through the overridden setEnabled, so isDisabled still forces the button off.
            setEnabled(false);
        } else {
            setEnabled(true);
        }
    }

    public void setEnabledForConditionalScript(boolean isEnable) {
        // Calls the base setEnabled directly, so a script can enable a button even when
        // Info.isDisabled is set.
        super.setEnabled(isEnable);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Every normal enable request, including from Reset, is overridden to false while
        // Info.isDisabled is true.
        if (Info.isDisabled) {
            super.setEnabled(false);
        } else {
            super.setEnabled(isEnabled);
        }
    }

    public String getControlID() {
        return Info.ControlID;
    }

    public void setOldCaption(String Caption) {
        OldCaption = Caption;
    }

    public String getOldCaption() {
        return OldCaption;
    }

    public void setOldAction(String Action) {
        OldAction = Action;
    }

    public String getOldAction() {
        return OldAction;
    }

    public String getCaption() {
        return Info.Caption;
    }

    public void setText(String s) {
        super.setText(s);
    }

    public void setCaption(String str) {
        // Updating Info as well means a later Reset(true) keeps the new caption.
        Info.Caption = str;
        setText(str);
    }

    public void setAction(String str) {
        // Only Info is changed. The icon chosen in the constructor is not updated.
        Info.Action = str;
    }

    String getAction() {
        return Info.Action;
    }
}
