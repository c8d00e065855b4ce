package com.DB.android.wifi.CellicaDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.CellicaSynchronization.syncingHandler;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.Endpoint;
import com.amazonaws.services.sns.model.ListEndpointsByPlatformApplicationRequest;
import com.amazonaws.services.sns.model.PublishRequest;

import push.NotificationWebService;
import push.SnsService;

/**
 * Push notifications through the stand-ins on this machine (stubs/push: the notification web service
 * and SNS; stubs/com/google/android/gcm: cloud messaging). The test plays the desktop's part (its topic
 * and what it publishes) and Android's (running the services the app starts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunApp.RealTabHost.class, RunApp.RealTabSpec.class})
public class PushNotificationTest {

	SnsService sns;
	NotificationWebService web;

	@Rule
	public final TestApp app = new TestApp();

	@Before
	public void services() throws Exception {
		AmazonSNSHandler.snsClient = null;
		sns = new SnsService(0, "ANDROID_WIFI");
		web = new NotificationWebService(0, sns.accessKey, sns.secretKey);
		SyncSettings.getInstance().setSNSEndpoint(sns.endpoint());
		SyncSettings.getInstance().setPushServiceURL(web.url());
		SyncSettings.getInstance().setAppType((short) 2); // an Enterprise desktop's sync sets it
		SyncSettings.getInstance().setDesktopName("DESKTOP");
	}

	@After
	public void stop() throws Exception {
		sns.stop();
		web.stop();
	}

	@Test
	public void registeredPhoneShowsTheDesktopsPushAndItsSyncStartsASync() throws Exception {
		AmazonSNSClient desktop = new AmazonSNSClient(new BasicAWSCredentials(sns.accessKey, sns.secretKey));
		desktop.setEndpoint(sns.endpoint());
		String topic = desktop.createTopic("DESKTOPID_DESKTOP").getTopicArn();
		// another phone of the desktop registered first: its endpoint stays its own
		String app = desktop.listPlatformApplications().getPlatformApplications().get(0).getPlatformApplicationArn();
		String other = desktop.createPlatformEndpoint(new CreatePlatformEndpointRequest().withPlatformApplicationArn(app).withToken("other-phone")
				.withCustomUserData("{\"DESKTOPID\":\"DESKTOP\",\"DEVICEID\":\"other-device\"}")).getEndpointArn();

		// the user turns push notifications on, then starts the app: it registers for cloud messages and with SNS
		PreferenceActivity prefs = Robolectric.buildActivity(AppPreferenceScreen.class).setup().get();
		Preference push = prefs.getPreferenceScreen().findPreference("pushNotification");
		push.getOnPreferenceChangeListener().onPreferenceChange(push, true);
		TestApp.waitFor(() -> SyncSettings.getInstance().isRegisterPushNotification());
		TestApp.home();
		runCloudMessages();
		TestApp.waitFor(() -> !SyncSettings.getInstance().isRegisterPushNotification());
		String endpoint = AmazonSNSHandler.getApplicationEndpointArn("ANDROID_WIFI");
		assertTrue(endpoint, endpoint.contains(":endpoint/GCM/ANDROID_WIFI/"));
		assertEquals(endpoint, desktop.listSubscriptionsByTopic(topic).getSubscriptions().get(0).getEndpoint());
		Endpoint first = desktop.listEndpointsByPlatformApplication(new ListEndpointsByPlatformApplicationRequest().withPlatformApplicationArn(app)).getEndpoints().get(0);
		assertEquals(other + " other-phone", first.getEndpointArn() + " " + first.getAttributes().get("Token"));

		// the desktop asks its phones to sync: one of another device source, then this one's (0)
		desktop.publish(new PublishRequest(topic, message("7", "Not for this phone")).withMessageStructure("json"));
		desktop.publish(new PublishRequest(topic, message("0", "New orders on the desktop")).withMessageStructure("json"));
		NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		TestApp.waitFor(() -> runCloudMessages() | shadowOf(notices).getNotification(100) != null);
		Notification shown = shadowOf(notices).getNotification(100);
		assertEquals("New orders on the desktop", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Sync", shown.actions[0].title);

		// its Sync opens the home screen, which starts a sync
		Intent sync = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
		TestApp.start(sync);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(syncingHandler.class.getName(), started.getComponent().getClassName());
	}

	/** A message as the desktop publishes it to its phones' GCM endpoints. */
	private static String message(String deviceSource, String text) {
		return "{\"GCM\":\"{\\\"data\\\":{\\\"devicesource\\\":\\\"" + deviceSource + "\\\",\\\"messagetype\\\":\\\"3\\\",\\\"message\\\":\\\"" + text
				+ "\\\"}}\"}";
	}

	/** Runs the GCMIntentService starts the cloud messaging stand-in made (others are left); true when one ran. */
	private static boolean runCloudMessages() {
		boolean ran = false;
		ShadowLooper.idleMainLooper();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ShadowLooper.idleMainLooper())
			if (i.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
				Robolectric.buildService(GCMIntentService.class, i).create().get().onHandleIntent(i);
				ran = true;
			}
		return ran;
	}
}
