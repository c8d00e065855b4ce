/*
 * Lets a type expose its image as a Bitmap through one getter.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.graphics.Bitmap;

interface IBitmapDrawable {
    Bitmap getBitmap();
}
