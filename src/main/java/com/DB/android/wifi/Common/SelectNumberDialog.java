/*
 * Shows a numeric keypad in an AlertDialog that builds a digit string in a text view and hands it
 * to a listener when Done is pressed. Callers set the default value and the OnDone listener before
 * the dialog is shown, because onCreate copies the default into the view and the Done key calls
 * the listener directly. Each key press rereads the displayed text, appends or removes one digit,
 * and writes the result back.
 */
package com.DB.android.wifi.Common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;

import com.DB.android.wifi.CellicaDatabase.R;

public class SelectNumberDialog extends AlertDialog implements  View.OnClickListener {

    private String defaultValue;
    private OnDone listener;
    private AppCompatTextView edQuantity;

    public SelectNumberDialog(@NonNull Context context) {
        super(context);
    }

    public void setDefaultValue(String value){
        this.defaultValue = value;
    }

    public void setOnDoneListener(OnDone listener){
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_dlg_select_quantity, null, false);
        this.edQuantity = (AppCompatTextView) view.findViewById(R.id.ed_quantity);
        this.edQuantity.setText(this.defaultValue);

        view.findViewById(R.id.txt_0).setOnClickListener(this);
        view.findViewById(R.id.txt_1).setOnClickListener(this);
        view.findViewById(R.id.txt_2).setOnClickListener(this);
        view.findViewById(R.id.txt_3).setOnClickListener(this);
        view.findViewById(R.id.txt_4).setOnClickListener(this);
        view.findViewById(R.id.txt_5).setOnClickListener(this);
        view.findViewById(R.id.txt_6).setOnClickListener(this);
        view.findViewById(R.id.txt_7).setOnClickListener(this);
        view.findViewById(R.id.txt_8).setOnClickListener(this);
        view.findViewById(R.id.txt_9).setOnClickListener(this);
        view.findViewById(R.id.txt_backspace).setOnClickListener(this);
        view.findViewById(R.id.txt_done).setOnClickListener(this);

        // setView must come before super.onCreate so AlertDialog installs the inflated keypad as
        // its content.
        setView(view);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onClick(View view) {

        // The displayed text is the dialog's only state, so the digits are reread on every press.
        String text = this.edQuantity.getText().toString();

        // a leading zero is dropped after every key except backspace
        boolean fromTop = true;

        switch (view.getId()){
            case R.id.txt_0: text += "0"; break;
            case R.id.txt_1: text += "1"; break;
            case R.id.txt_2: text += "2"; break;
            case R.id.txt_3: text += "3"; break;
            case R.id.txt_4: text += "4"; break;
            case R.id.txt_5: text += "5"; break;
            case R.id.txt_6: text += "6"; break;
            case R.id.txt_7: text += "7"; break;
            case R.id.txt_8: text += "8"; break;
            case R.id.txt_9: text += "9"; break;
            case R.id.txt_backspace:
                fromTop = false;
                // Backspace never leaves the field empty: "42" becomes "4", and a single "7"
                // becomes "0".
                text = text.length() > 1 ? text.substring(0 , text.length() - 1) : "0";
                break;
            case R.id.txt_done:
                // Done passes the text as shown to the listener; the code after the switch still
                // runs on the dismissed dialog.
                this.listener.onTypedNumber(text);
                dismiss();
                break;
        }

        // Only one character is removed: on "0", pressing 5 gives "05" then "5", and pressing 0
        // gives "00" then "0".
        if (fromTop && text.startsWith("0")){
            text = text.substring(1);
        }

        this.edQuantity.setText(text);

    }

    /**
     * Receives the typed digits as a string when Done is pressed.
     */
    public interface OnDone {
        void onTypedNumber(String number);
    }

}
