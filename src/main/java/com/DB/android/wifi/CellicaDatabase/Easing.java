/*
 * Declares three easing curves, each mapping four double arguments to one double result.
 */
package com.DB.android.wifi.CellicaDatabase;

/**
 * contains easing function
 */
interface Easing {

    double easeIn(double t, double b, double c, double d);
    double easeOut(double t, double b, double c, double d);
    double easeInOut(double t, double b, double c, double d);
}
