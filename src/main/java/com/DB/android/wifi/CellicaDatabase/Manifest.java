/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.DB.android.wifi.CellicaDatabase;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.DB.android.wifi.CellicaDatabase.permission.C2D_MESSAGE";
    }
    
}
