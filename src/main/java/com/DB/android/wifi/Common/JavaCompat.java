package com.DB.android.wifi.Common;

public class JavaCompat {
	/**
	 * True only when obj is the null reference, with no other check.
	 */
	public  static  boolean hasNull(Object obj) {
		return obj == null;
	}

	/**
	 * True only when obj is not the null reference.
	 */
	public  static  boolean hasNotNull(Object obj) {
		return obj != null;
	}
}
