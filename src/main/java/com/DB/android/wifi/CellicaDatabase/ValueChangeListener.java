/*
 * Callback taking a profile name, record ID and field name.
 */
package com.DB.android.wifi.CellicaDatabase;

interface ValueChangeListener {
    void valueChanged(String profileName, int wdbvpRecID, String fieldName);
}
