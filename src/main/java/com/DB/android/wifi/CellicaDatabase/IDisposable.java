/*
 * Contract for objects that release what they hold through one dispose call.
 */
package com.DB.android.wifi.CellicaDatabase;

interface IDisposable {
    void dispose();
}
