// Stand-in for com.google.android.gcm.GCMRegistrar (the Google Cloud Messaging client library, which
// no registry serves). There is no messaging server: register makes a registration id on this
// machine and hands it to the app's GCMIntentService, and unregister takes it back the same way.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Throws UnsupportedOperationException where the device cannot take part (before Android 2.2). */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
	}

	/** Makes a new registration id and delivers it to the app's GCMIntentService (onRegistered). */
	public static void register(Context context, String... senderIds) {
		Intent intent = serviceIntent(context);
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "LOCAL-" + UUID.randomUUID());
		context.startService(intent);
	}

	/** Has the app's GCMIntentService drop the registration id (onUnregistered). */
	public static void unregister(Context context) {
		Intent intent = serviceIntent(context);
		intent.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, context.getPackageName());
		context.startService(intent);
	}

	/** @return the stored registration id, or "" when the app is not registered */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/** Stores regId and returns the id it replaces. */
	static String setRegistrationId(Context context, String regId) {
		String oldRegId = getRegistrationId(context);
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		return oldRegId;
	}

	private static Intent serviceIntent(Context context) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, GCMBaseIntentService.getServiceClassName(context));
		return intent;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
