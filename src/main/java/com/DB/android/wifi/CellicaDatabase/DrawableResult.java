package com.DB.android.wifi.CellicaDatabase;

import android.graphics.drawable.Drawable;

/**
 * this class is data holder for a form button and its drawable
 **/
class DrawableResult {

    public FormButton btn;
    public Drawable drawable;

    /**
     * Both references are stored as given, and the public fields stay mutable.
     */
    public DrawableResult(FormButton btn, Drawable drawable) {
        this.btn = btn;
        this.drawable = drawable;
    }
}
