package com.DB.android.wifi.CellicaDatabase;

import static com.DB.android.wifi.CellicaDatabase.TestApp.edits;
import static com.DB.android.wifi.CellicaDatabase.TestApp.list;
import static com.DB.android.wifi.CellicaDatabase.TestApp.names;
import static com.DB.android.wifi.CellicaDatabase.TestApp.tap;
import static com.DB.android.wifi.CellicaDatabase.TestApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.FormStartupInfo;
import com.DB.android.wifi.CellicaLibrary.ReportHandler;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.CellicaSynchronization.syncingHandler;

import javax.jmdns.impl.JmDNSImpl;

import desktop.Desktop;

/**
 * Sync with the desktop stand-in (stubs/desktop, its example data folder copied) on a free local port,
 * started from the app's screens; the test plays Android's part: it runs the services the app starts
 * and fires the alarms the app sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunApp.RealTabHost.class, RunApp.RealTabSpec.class})
public class DesktopSyncTest {

	@Rule
	public final TestApp app = new TestApp();

	@Rule
	public final ExampleDesktop desktop = new ExampleDesktop();

	/** The stand-in (server) on a copy of its example folder (data), on a free local port, for one test. */
	static class ExampleDesktop extends ExternalResource {
		File data;
		Desktop server;

		@Override
		protected void before() throws IOException {
			data = Files.createTempDirectory("desktop").toFile();
			for (File f : new File("stubs/desktop/data").listFiles())
				Files.copy(f.toPath(), new File(data, f.getName()).toPath());
			server = new Desktop(data, 0);
			server.start();
		}

		@Override
		protected void after() {
			try {
				server.stop();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			for (File f : data.listFiles())
				f.delete();
			data.delete();
		}

		/** homeScreen, the app's settings (IP Address, Port Number) pointed at the stand-in. */
		homeScreen pointedAt() {
			SyncSettings.getInstance().setRelayServerIP("127.0.0.1");
			SyncSettings.getInstance().setRelayServerPort(server.port());
			return TestApp.home();
		}

		/** homeScreen pointed at the stand-in, after a sync from its menu. */
		homeScreen synced() throws Exception {
			homeScreen home = pointedAt();
			sync(() -> shadowOf(home).clickMenuItem(home.mnuSync));
			return home;
		}

		String file(String name) throws IOException {
			return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void firstStartFindsTheDesktopAndSyncBringsItsData() throws Exception {
		wifiOnThisMachine();
		homeScreen home = TestApp.home();
		AlertDialog servers = waitForDialog("Cellica Database Servers");
		assertEquals("DESKTOP", servers.getListView().getAdapter().getItem(0));
		shadowOf(servers).clickOnItem(0);
		assertEquals(desktop.server.port(), SyncSettings.getInstance().getRelayServerPort());

		String message = sync(() -> shadowOf(home).clickMenuItem(home.mnuSync));
		assertEquals("Syncing Finished.\nUpdates received from desktop.", message);
		assertEquals(message, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(names(list(home, 0)).contains("Customers_Form"));
		assertTrue(names(list(home, 1)).contains("Customers"));
		assertEquals(2, ReportHandler.getReportInfo(301).Tabs.get(0).Controls.size());
		assertFalse(SyncSettings.getInstance().isAppRegistered()); // APP_EXPIRED
		assertEquals(2, SyncSettings.getInstance().getAppType()); // the desktop's edition, Enterprise

		FormScreen form = FormScreenTest.start(tap(home, 0, "Customers_Form"));
		String shown = texts(form.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Ada Lovelace") && shown.contains("Customer since"));

		// its Report button renders the desktop's report on the record
		FormScreenTest.press(form, "Btn_Report");
		ReportScreen report = ReportScreenTest.await(TestApp.next(form));
		assertTrue(ReportScreenTest.pdfText(new File(shadowOf(report).getNextStartedActivity().getData().getPath())).contains("\nAda Lovelace"));
	}

	@Test
	public void discoveryIsClosedWhenTheHomeScreenPausesAndStartsAgainOnResume() throws Exception {
		wifiOnThisMachine();
		ActivityController<homeScreen> home = Robolectric.buildActivity(homeScreen.class).setup();
		JmDNSImpl first = (JmDNSImpl) home.get().jmdns;
		home.pause();
		TestApp.waitFor(first::isCanceled); // the state close() leaves
		home.resume();
		assertFalse(((JmDNSImpl) home.get().jmdns).isCanceled());
		home.pause();
	}

	@Test
	public void phoneEditsGoUpAndDesktopChangesComeDown() throws Exception {
		desktop.synced();
		ProfileDataScreensTest.saveInGrid("Customers", 2, "Name", "Alan M. Turing");
		FormScreen form = FormScreenTest.open("Customers_Form");
		FormScreenTest.press(form, "Btn_New");
		((TextView) FormScreenTest.control(form.v1, "Txt_Name")).setText("Edsger Dijkstra");
		FormScreenTest.press(form, "Btn_New"); // Save
		assertEquals(2, count("resendRecordsTab"));

		// the desktop's user edits the first row, sets a password on the table and adds a large form (a 12 KB tab)
		File table = new File(desktop.data, "Customers.table");
		Files.write(table.toPath(), new String(Files.readAllBytes(table.toPath()), StandardCharsets.UTF_8).replace("London", "Arlington")
				.replace("sort\t", "password\tsecret\nsort\t").getBytes(StandardCharsets.UTF_8));
		StringBuilder large = new StringBuilder("id\t202\ntable\tCustomers\ntab\t1\tAll\n");
		for (int i = 0; i < 120; i++)
			large.append("label\tLbl_").append(i).append("\t10\t").append(40 * i).append("\t200\t40\tCaption number ").append(i).append('\n');
		Files.write(new File(desktop.data, "Large_Form.form").toPath(), large.toString().getBytes(StandardCharsets.UTF_8));

		// the form's Sync button; the form's first record (three back from the new one) then shows the desktop's change
		assertEquals("Syncing Finished.\nRecords submitted to desktop successfully.\nUpdates received from desktop.",
				sync(FormScreenTest.control(form.v1, "Btn_Sync")::performClick));
		for (int i = 0; i < 3; i++)
			FormScreenTest.press(form, "Btn_Previous");
		assertEquals("Arlington", FormScreenTest.text(form, "Cmb_City"));
		assertEquals(1, SyncSettings.getInstance().getFormSyncMode()); // the form's profiles only

		String desktopRows = desktop.file("Customers.table"); // the phone's record has the device source the desktop gave it
		assertTrue(desktopRows, desktopRows.contains("row\t2\t1\t4\tEdsger Dijkstra\t") && desktopRows.contains("row\t1\t2\t2\tAlan M. Turing\t"));
		assertEquals(0, count("resendRecordsTab") + count("ackRemainTable"));
		assertEquals("0", DatabaseHandler.getInstance().getSingleValue("select max(abs(recordStatus)) from [Customers]", 0));
		assertEquals("secret", CSSUtilities.getInstance().GetProfilePassword(101));
		FormStartupInfo largeForm = DatabaseHandler.getInstance().getFormStartUpInfo("Large_Form");
		assertEquals(120, largeForm.tabInfo[0].Controls.size());
	}

	/** Active, a BIT column, shows checked as 1 and unchecked as 0; toggled on the form and saved, it reaches the desktop. */
	@Test
	public void checkBoxShowsTheBitColumnAndItsToggleGoesUp() throws Exception {
		desktop.synced();
		FormScreen form = FormScreenTest.open("Customers_Form");
		CheckBox active = (CheckBox) FormScreenTest.control(form.v1, "Chk_Active");
		assertTrue(active.isChecked()); // Ada Lovelace
		FormScreenTest.press(form, "Btn_Next");
		FormScreenTest.press(form, "Btn_Next");
		assertFalse(active.isChecked()); // Grace Hopper
		FormScreenTest.press(form, "Btn_Edit");
		active.performClick();
		FormScreenTest.press(form, "Btn_New"); // Save
		sync(FormScreenTest.control(form.v1, "Btn_Sync")::performClick);
		String desktopRows = desktop.file("Customers.table");
		assertTrue(desktopRows, desktopRows.contains("row\t1\t3\t3\tGrace Hopper\tNew York\t2023-11-20 08:15:00\t1\n"));
	}

	@Test
	public void autoSyncRunsOnItsInterval() throws Exception {
		desktop.pointedAt();
		SyncSettings.getInstance().setSyncMode(0);
		SyncSettings.getInstance().setAutoSyncInterval(2);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		fireAlarm(false);
		runServices();
		assertEquals(-1, DBProfileHandler.getProfileID("Customers"));
		fireAlarm(false);
		runServices();
		assertEquals(101, DBProfileHandler.getProfileID("Customers"));
	}

	/** A network that delivers each longer unit of the desktop's (the challenge, the metadata, the data) in two pieces. */
	@Test
	public void syncWorksWhenTheNetworkSplitsTheDesktopsUnits() throws Exception {
		try (ServerSocket link = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					while (true) {
						Socket phone = link.accept(), pc = new Socket(InetAddress.getLoopbackAddress(), desktop.server.port());
						new Thread(() -> pipe(phone, pc, false)).start();
						new Thread(() -> pipe(pc, phone, true)).start();
					}
				} catch (IOException closed) {
				}
			}).start();
			homeScreen home = desktop.pointedAt();
			SyncSettings.getInstance().setRelayServerPort(link.getLocalPort());
			assertEquals("Syncing Finished.\nUpdates received from desktop.", sync(() -> shadowOf(home).clickMenuItem(home.mnuSync)));
			assertTrue(names(list(home, 1)).contains("Customers"));
		}
	}

	/** Copies from one socket to the other; split: a unit of more than 4 bytes goes in two writes, 20 ms apart. */
	private static void pipe(Socket from, Socket to, boolean split) {
		byte[] b = new byte[65536];
		try (Socket in = from; Socket out = to) {
			for (int n; (n = in.getInputStream().read(b)) > 0; ) {
				int first = split && n > 4 ? n / 2 : n;
				out.getOutputStream().write(b, 0, first);
				out.getOutputStream().flush();
				if (first < n) {
					Thread.sleep(20);
					out.getOutputStream().write(b, first, n - first);
				}
			}
		} catch (Exception closed) {
		}
	}

	@Test
	public void stoppedDesktopEndsWithTheCodesMessage() throws Exception {
		homeScreen home = desktop.pointedAt();
		desktop.server.stop();
		assertEquals("Please enter or verify settings, to connect Cellica Database Desktop.",
				sync(() -> shadowOf(home).clickMenuItem(home.mnuSync)));
	}

	@Test
	public void autoDetectInThePreferencesFindsTheDesktop() throws Exception {
		wifiOnThisMachine();
		SyncSettings.getInstance().setAppType((short) 2); // Enterprise and its Desktop Name, as the user sets them in the Preferences
		SyncSettings.getInstance().setDesktopName("DESKTOP");
		PreferenceActivity prefs = Robolectric.buildActivity(AppPreferenceScreen.class).setup().get();
		prefs.getPreferenceScreen().findPreference("IP_Address").getOnPreferenceClickListener().onPreferenceClick(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.waitFor(() -> "127.0.0.1".equals(SyncSettings.getInstance().getRelayServerIP()));
		assertEquals(desktop.server.port(), SyncSettings.getInstance().getRelayServerPort());
	}

	/** After an Enterprise desktop's sync, More offers Messages: its users are the contacts, and what goes to "Desktop" it keeps. */
	@Test
	public void enterpriseSyncOffersMessagesWithTheDesktopsUsers() throws Exception {
		homeScreen home = desktop.synced();
		Menu menu = new RoboMenu(home);
		home.onPrepareOptionsMenu(menu);
		assertEquals("Messages", menu.findItem(Menu.FIRST + 99).getSubMenu().findItem(home.mnuMessage).getTitle());

		assertEquals(Arrays.asList("Select All", "Desktop", "Bob Stone"), MessagesTest.compose(home, "Desktop", "Lovelace account renewed"));
		TestApp.waitFor(() -> DBProfileHandler.getSentboxMessages().length == 1);
		assertEquals("Ann Lee", DBProfileHandler.getSentboxMessages()[0].From);
		assertTrue(desktop.file("messages.txt").endsWith("\tLovelace account renewed\n"));
	}

	/** The phone's Wi-Fi address is this machine's loopback address, where the stand-in advertises. */
	static void wifiOnThisMachine() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	private static AlertDialog waitForDialog(String title) throws Exception {
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& title.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps, then plays Android's part until the sync dialog closes, and returns the message the app then shows. */
	static String sync(Runnable tap) throws Exception {
		running(true);
		tap.run();
		Dialog progress = ShadowDialog.getLatestDialog();
		for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (runServices())
				running(false);
			if (SyncSettings.getInstance().isResyncDevice())
				fireAlarm(true); // SyncDialog's retry
			if (!progress.isShowing())
				return CSSUtilities.getSyncMessage("");
		}
		throw new AssertionError("no sync result");
	}

	/** What ActivityManager tells SyncDialog: whether the sync service runs. */
	private static void running(boolean yes) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, syncingHandler.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(yes ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
	}

	/** Runs the services the app started (until each stops itself, then destroys it); true when a sync ran. */
	private static boolean runServices() throws Exception {
		boolean synced = false;
		ShadowLooper.idleMainLooper();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
			Class<? extends Service> type = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
			if (type == MessageService.class)
				continue;
			ServiceController<? extends Service> service = Robolectric.buildService(type, i).create().startCommand(0, 1);
			if (type == syncingHandler.class)
				TestApp.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
			service.destroy();
			synced |= type == syncingHandler.class;
		}
		return synced;
	}

	/** Fires the next alarm the app set, as the alarm manager does (a sync it starts is seen running). */
	private static void fireAlarm(boolean startsSync) throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		if (next == null)
			return;
		running(startsSync);
		alarms.fireAlarm(next);
		ShadowLooper.idleMainLooper();
	}

	private static int count(String table) {
		return Integer.parseInt(DatabaseHandler.getInstance().getSingleValue("select count(*) from " + table, 0));
	}
}
