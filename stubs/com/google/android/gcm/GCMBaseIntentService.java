// Stand-in for com.google.android.gcm.GCMBaseIntentService (the Google Cloud Messaging client
// library, which no registry serves). The app's GCMIntentService extends it; an intent from
// GCMRegistrar or GCMBroadcastReceiver reaches onRegistered, onUnregistered, onError, onMessage or
// onDeletedMessages.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String EXTRA_SPECIAL_MESSAGE = "message_type";
	static final String VALUE_DELETED_MESSAGES = "deleted_messages";
	static final String EXTRA_TOTAL_DELETED = "total_deleted";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	/** The app's service, named as the library names it: its package plus ".GCMIntentService". */
	static String getServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/** @return whether the registration should be retried; this stand-in never retries. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
				onUnregistered(context, GCMRegistrar.setRegistrationId(context, ""));
			} else if (error != null) {
				onError(context, error);
			}
		} else if (ACTION_MESSAGE.equals(action)) {
			if (VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(EXTRA_SPECIAL_MESSAGE))) {
				String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
				onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
			} else {
				onMessage(context, intent);
			}
		}
	}
}
