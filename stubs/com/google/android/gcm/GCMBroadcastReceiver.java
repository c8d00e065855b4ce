// Stand-in for com.google.android.gcm.GCMBroadcastReceiver (the Google Cloud Messaging client
// library, which no registry serves). The manifest names it for the RECEIVE and REGISTRATION
// actions: it hands each such intent, extras and all, to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, GCMBaseIntentService.getServiceClassName(context));
		context.startService(service);
	}
}
