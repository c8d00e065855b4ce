/*
 * Robolectric tests drive homeScreen's drawer and options menu, each starting from TestApp.home()
 * and checking what the app shows or sends: dialogs, list rows, broadcast intents and started
 * activities. They do this through Robolectric shadows and TestApp helpers.
 */
package com.DB.android.wifi.CellicaDatabase;

import static com.DB.android.wifi.CellicaDatabase.TestApp.home;
import static com.DB.android.wifi.CellicaDatabase.TestApp.list;
import static com.DB.android.wifi.CellicaDatabase.TestApp.names;
import static com.DB.android.wifi.CellicaDatabase.TestApp.next;
import static com.DB.android.wifi.CellicaDatabase.TestApp.row;
import static com.DB.android.wifi.CellicaDatabase.TestApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

/** homeScreen's Template Manager, Preferences, Sort and Send Logs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunApp.RealTabHost.class, RunApp.RealTabSpec.class})
public class HomeMenuTest {

	// A JUnit rule that every test in this class runs under.
	@Rule
	public final TestApp app = new TestApp();

	@Test
	public void templateManagerListsShowsAndDeletesTheTemplates() throws Exception {
		homeScreen home = home();
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		// The drawer's listener still handles the click even though the item's view is null.
		drawer.performItemClick(null, 1, 1); // Template Manager
		TemplateManagerScreen templates = next(home);
		ListView list = templates.TemplateList;
		// Each field of the row ends in a newline, including the last one.
		assertEquals("SampleOrders_Form\nProfile : SampleOrders\nPage(s) : 1\n", texts(row(list, 0)));

		list.performItemClick(null, 0, 0);
		// Unlike the row text, the details message has no trailing newline and adds the
		// orientation.
		assertEquals("Title : SampleOrders_Form\nProfile : SampleOrders\nOrientation : Portrait\nPage(s) : 1",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The long-press listener is called directly, and item 0 of the dialog it opens is Delete.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Delete
		assertEquals(0, list.getAdapter().getCount());
		List<Intent> sent = shadowOf(templates.getApplication()).getBroadcastIntents();
		// The last broadcast must carry an Action of 22, and the default of 0 makes a missing
		// extra fail.
		assertEquals(22, sent.get(sent.size() - 1).getShortExtra("Action", (short) 0));

		templates.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		homeScreen back = next(templates);
		// The home screen reached through Back must also show an empty first list, so the deletion
		// reached home's list too.
		assertEquals(0, list(back, 0).getAdapter().getCount());
	}

	@Test
	public void preferencesItemOpensThePreferences() {
		homeScreen home = home();
		shadowOf(home).clickMenuItem(home.mnuChangePreferences);
		assertEquals(AppPreferenceScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Opening the preferences screen also finishes home.
		assertTrue(home.isFinishing());
	}

	@Test
	public void sortReordersTheListsAndModifiedDateCanBeChosenBack() {
		homeScreen home = home();
		// The order of choices matters: Modified Date runs after A-Z has reversed the names, so it
		// must actually restore the stored order [SampleOrders, OrderDetails].
		assertEquals("[SampleOrders, OrderDetails]", sortBy(home, 2).toString()); // Names Z-A
		assertEquals("[OrderDetails, SampleOrders]", sortBy(home, 1).toString()); // Names A-Z
		assertEquals("[SampleOrders, OrderDetails]", sortBy(home, 0).toString()); // Modified Date: as stored
	}

	@Test
	public void sendLogsLendsTheLogToTheMailAppAlone() throws Exception {
		homeScreen home = home();
		shadowOf(home).clickMenuItem(home.mnuSendLog);
		AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
		TestApp.edits(feedback).get(0).setText("The grid is slow");
		TestApp.ok(feedback);
		// Sending the log runs on worker threads, so the started activity exists only after they
		// finish.
		TestApp.waitForWorkers();
		// The mail intent is wrapped inside the started intent's EXTRA_INTENT.
		Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// The log reaches mail only through the stream Uri with a read grant, and is not left on
		// external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "LogFile.txt").exists());
		assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// With the "\A" delimiter, next() returns the whole stream as one token.
		try (Scanner read = new Scanner(home.getContentResolver().openInputStream(log)).useDelimiter("\\A")) {
			assertTrue(read.next().contains("Issue: The grid is slow"));
		}
	}

	/** Picks a choice of More ▸ Sort and answers the profile names as the PROFILES tab lists them. */
	private static List<String> sortBy(homeScreen home, int choice) {
		// Each call opens the Sort dialog again, and list 1 is read after the choice.
		shadowOf(home).clickMenuItem(home.mnuSort);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		return names(list(home, 1));
	}
}
