/*
 * Registers this device's push token with the notification service, running as a Runnable. After
 * an authentication check, each attempt gets the platform application ARN, creates an endpoint for
 * the token with the user data, looks up the desktop's topic and subscribes the endpoint to it.
 * The static isInProgress flag is true for the whole run and cleared in finally. A full success
 * clears the registration flag in SyncSettings, and a failed attempt wipes the stored
 * configuration before the next one.
 */
package com.DB.android.wifi.CellicaDatabase;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

public class AmazonSNSRegister implements Runnable {

	public static final String APPNAME_SNS = "ANDROID_WIFI";
	public static final String TXT_APPEND = "DESKTOPID_";
	public static boolean isInProgress = false;
	public static final int TRY_LIMIT = 2;
	
	private String deviceToken = "";
	
	public AmazonSNSRegister(String token) {
		deviceToken = token;
	}

	public void run() {
		isInProgress = true;
		try {
			
			// Check if already registered and do nothing if yes
			boolean isChanged = AmazonSNSHandler.isChangedToken(deviceToken);
			
			// Registration runs only when isChangedToken returns false; a true result just logs
			// and ends the run.
			if (!isChanged) {

				boolean isSuccessAuth = AmazonSNSHandler.checkSNSAuth();

				if (!isSuccessAuth) {
					logHandler.getInstance().appendLogEntry("RGS_RUN | SNS | Autheticaion Problem");
					return;
				}

				// At most TRY_LIMIT (2) attempts. The loop breaks on success, and an empty desktop
				// name or topic returns at once with no further tries.
				for (int i = 0; i < TRY_LIMIT; i++) {
					try {

						String AppArn = AmazonSNSHandler.getApplicationPlatformArn(APPNAME_SNS);
						
						String desktopName = PushNotificationHandler.getDesktopName();
						
						if(desktopName.isEmpty() == true) {
							logHandler.getInstance().appendLogEntry("RGS_RUN | SNS | Desktop name is empty");
							return;
						}

						String EndpointArn = AmazonSNSHandler.createEndpoint(AppArn, deviceToken,PushNotificationHandler.getUserDataJson());

						// The topic name is TXT_APPEND plus the desktop name, e.g. a desktop named
						// "Office" gives "DESKTOPID_Office".
						String TopicArn = AmazonSNSHandler.getTopicArn(TXT_APPEND + CSSUtilities.getDesktopName());
						
						if(TopicArn.isEmpty()) {
							logHandler.getInstance().appendLogEntry("RGS_RUN | SNS | Topic not created");
							return;
						}
						
						String SubscribeArn = AmazonSNSHandler.subscribeDeviceToTopic(TopicArn, EndpointArn);
						
						if(TopicArn.isEmpty() == false && EndpointArn.isEmpty() == false && SubscribeArn.isEmpty() == false) {
							logHandler.getInstance().appendLogEntry("RGS_RUN | SNS | Registration success");
							// This is the only point where a successful registration is recorded.
							SyncSettings.getInstance().setPushNotificationRegistrationFlag(false);
							break;
						} else {
							logHandler.getInstance().appendLogEntry("RGS_RUN | SNS | Try again, arn empty");
							// The wipe runs before the next attempt, so that attempt starts
							// without the stored configuration.
							AmazonSNSHandler.wipeConfiguration();
						}
						
					} catch (Exception ex) {
						AmazonSNSHandler.addedException("RGS_RUN_1", ex);
						AmazonSNSHandler.wipeConfiguration();
					}
				}
				
			} else {
				logHandler.getInstance().appendLogEntry("RGS_RUN | SNS | Already Register");
			}

		} catch (Exception ex) {
			AmazonSNSHandler.addedException("RGS_RUN", ex);
			AmazonSNSHandler.wipeConfiguration();
		} finally {
			// Runs on every exit, including the early returns inside the loop.
			isInProgress = false;
		}
	}
}
