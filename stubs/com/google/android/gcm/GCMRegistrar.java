// Stand-in for com.google.android.gcm.GCMRegistrar (the Google Cloud Messaging client library, which
// no registry serves). There is no messaging server: register makes a registration id on this
// machine and hands it to the app's GCMIntentService, and unregister takes it back the same way. The
// id names the loopback port where this stand-in takes the messages GCMServer sends to it, and each
// message goes, as a RECEIVE broadcast with its data as extras, to the app's GCMBroadcastReceiver.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private static ServerSocket messages;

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
		try {
			intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "LOCAL-" + listen(context, 0) + "-" + UUID.randomUUID());
		} catch (IOException e) {
			intent.putExtra(GCMBaseIntentService.EXTRA_ERROR, "SERVICE_NOT_AVAILABLE");
		}
		context.startService(intent);
	}

	/** Has the app's GCMIntentService drop the registration id (onUnregistered). */
	public static void unregister(Context context) {
		Intent intent = serviceIntent(context);
		intent.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, context.getPackageName());
		context.startService(intent);
	}

	/** @return the stored registration id, or "" when the app is not registered or its messages can't be taken at its port */
	public static String getRegistrationId(Context context) {
		String regId = getPreferences(context).getString(PROPERTY_REG_ID, "");
		try {
			int port = regId.isEmpty() ? 0 : Integer.parseInt(regId.split("-")[1]);
			return port == 0 || listen(context, port) == port ? regId : "";
		} catch (Exception e) {
			return "";
		}
	}

	/** Stores regId and returns the id it replaces. */
	static String setRegistrationId(Context context, String regId) {
		String oldRegId = getPreferences(context).getString(PROPERTY_REG_ID, "");
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		return oldRegId;
	}

	/** Takes messages on the loopback port (0: any free one), once per process; returns the port. */
	private static synchronized int listen(final Context context, int port) throws IOException {
		if (messages == null) {
			final ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
			Thread t = new Thread(() -> {
				while (true)
					try (Socket s = server.accept()) {
						DataInputStream in = new DataInputStream(s.getInputStream());
						Intent message = new Intent(GCMBaseIntentService.ACTION_MESSAGE).setPackage(context.getPackageName())
								.addCategory(context.getPackageName());
						for (int n = in.readInt(); n > 0; n--)
							message.putExtra(in.readUTF(), in.readUTF());
						context.sendBroadcast(message);
					} catch (IOException e) {
						if (server.isClosed())
							return;
					}
			}, "gcm");
			t.setDaemon(true);
			t.start();
			messages = server;
		}
		return messages.getLocalPort();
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
