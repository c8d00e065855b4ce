package com.DB.android.wifi.CellicaDatabase;

import android.preference.PreferenceActivity;

/**
 * Common base of the app's preference screens.
 */
public class CSSPreferenceActivity extends PreferenceActivity {
}
