package com.DB.android.wifi.CellicaDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;

import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.SendMessageThread;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Messages between devices (Enterprise): the other device is this machine, so a message to it arrives
 * at this app's own MessageService over loopback. The test plays Android's part (Wi-Fi, the services'
 * starts) and the other device's Bonjour announcement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunApp.RealTabHost.class, RunApp.RealTabSpec.class})
public class MessagesTest {

	ServiceController<MessageService> service;
	JmDNS peer;

	@Rule
	public final TestApp app = new TestApp();

	@Rule
	public final DesktopSyncTest.ExampleDesktop desktop = new DesktopSyncTest.ExampleDesktop();

	@Before
	public void onWiFi() throws Exception {
		DesktopSyncTest.wifiOnThisMachine();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		SyncSettings.getInstance().setMessageServiceSetting(1);
	}

	@After
	public void stop() throws Exception {
		if (service != null)
			service.destroy();
		if (peer != null)
			peer.close();
	}

	@Test
	public void aMessageToThisMachinesAddressArrivesInTheInboxAndLeavesTheOutbox() throws Exception {
		homeScreen home = desktop.synced(); // the Enterprise desktop's sync brings app type 2 and its users
		service = Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
		TestApp.waitFor(() -> MessageService.getInstance() != null);

		// Bob is not on the network yet: the message stays in the outbox
		compose(home, "Bob Stone", "Meeting at ten");
		TestApp.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof SendMessageThread));
		assertEquals(1, DBProfileHandler.getOutboxMessages().length);

		// Bob's device appears (at this machine's address); the service's next start resends the outbox
		peer = JmDNS.create(InetAddress.getLoopbackAddress(), "peer");
		peer.registerService(ServiceInfo.create("_CellicaDBWiFi._tcp.local.", "020000000001", 5555, "Cell|Bob Stone"));
		TestApp.waitFor(() -> MessageService.getInstance().getUserIP("Bob Stone") != null);
		service.startCommand(0, 2);
		NotificationManager notices = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		TestApp.waitFor(() -> DBProfileHandler.getSentboxMessages().length == 1 && !shadowOf(notices).getAllNotifications().isEmpty());

		assertEquals(0, DBProfileHandler.getOutboxMessages().length);
		open(home, 1); // Inbox
		AlertDialog inbox = ShadowAlertDialog.getLatestAlertDialog();
		String shown = TestApp.texts(TestApp.row(inbox.getListView(), 0));
		assertTrue(shown, shown.contains("Meeting at ten"));
		assertEquals("Message from Ann Lee", shadowOf(notices).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		open(home, 2); // Outbox
		assertEquals("Outbox is empty.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** More ▸ Messages, then one of Compose, Inbox, Outbox, Sent Messages. */
	private static void open(homeScreen home, int item) {
		shadowOf(home).clickMenuItem(home.mnuMessage);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	/** Compose: TO picks the contact, then the text, then Send; answers the contacts TO offered. */
	static List<String> compose(homeScreen home, String to, String text) {
		open(home, 0);
		AlertDialog compose = ShadowAlertDialog.getLatestAlertDialog();
		EditText message = TestApp.edits(compose).get(0);
		((ViewGroup) message.getParent()).getChildAt(0).performClick();
		AlertDialog contacts = ShadowAlertDialog.getLatestAlertDialog();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < contacts.getListView().getAdapter().getCount(); i++)
			names.add(contacts.getListView().getAdapter().getItem(i).toString());
		shadowOf(contacts).clickOnItem(names.indexOf(to));
		TestApp.ok(contacts);
		message.setText(text);
		TestApp.ok(compose);
		return names;
	}
}
