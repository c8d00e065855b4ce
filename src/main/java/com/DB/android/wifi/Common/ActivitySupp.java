/*
 * Declares an empty public class with no fields or methods.
 */
package com.DB.android.wifi.Common;

public class ActivitySupp {
}
