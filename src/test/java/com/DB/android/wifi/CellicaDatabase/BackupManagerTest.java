/*
 * Robolectric tests that drive the home and backup screens through their menus and dialogs. Each
 * test first edits two orders in the profile grid, and the helpers then expect two SampleOrders
 * backup rows in main memory. After any action that runs in the background, waitForWorkers is
 * called before the dialogs, files or tables are checked. Menu items are chosen by the numbers the
 * screens use, with their captions noted beside them.
 */
package com.DB.android.wifi.CellicaDatabase;

import static com.DB.android.wifi.CellicaDatabase.TestApp.edits;
import static com.DB.android.wifi.CellicaDatabase.TestApp.next;
import static com.DB.android.wifi.CellicaDatabase.TestApp.ok;
import static com.DB.android.wifi.CellicaDatabase.TestApp.row;
import static com.DB.android.wifi.CellicaDatabase.TestApp.texts;
import static com.DB.android.wifi.CellicaDatabase.TestApp.waitForWorkers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.DB.android.wifi.CellicaLibrary.BackupHandler;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;

/** Backup Manager: records edited on the phone leave backup copies that are listed, searched, sent, restored and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunApp.RealTabHost.class, RunApp.RealTabSpec.class})
public class BackupManagerTest {

	@Rule
	public final TestApp app = new TestApp();

	@Test
	public void editedRecordsAreListedAndRestoredIntoTheProfile() throws Exception {
		homeScreen home = startWithTwoEditedOrders();
		BackupGridScreen grid = openBackupGrid(home);
		// The title shows the current record position over the record count.
		assertEquals("SampleOrders [1/2]", grid.getTitle().toString());

		// the desktop's version overwrites the phone's edit; Restore All brings the edit back and queues it
		DatabaseHandler.getInstance().execSQL("UPDATE [SampleOrders] SET [Customer] = 'From desktop', recordStatus = 0 WHERE wdbvpRecID = 2", 0);
		// The resend queue is emptied first, so the count checked below comes from the restore
		// alone.
		DBProfileHandler.resetResendTable();
		// Item 6 is Restore All.
		shadowOf(grid).clickMenuItem(6);
		waitForWorkers();
		assertEquals("Restored Record Successfully!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		String[] row = DBProfileHandler.getRecordData(1, 2, "SampleOrders");
		assertEquals("Green Valley Edit", row[5]);
		assertEquals("-5", row[2]);
		// Two entries are queued, one for each backup record.
		assertEquals(2, DBProfileHandler.getResendRemainCount());

		// the desktop deletes the profile: its backup stays under a new name, and a restore into a
		// profile of another structure is refused by the column-type check
		DBProfileHandler.deleteProfile(1);
		BackupScreen backups = openBackupScreen(home);
		// The backup of a deleted profile is listed under a name starting with the table name
		// followed by "__PDT".
		assertTrue(texts(row(backups.TableList, 0)).startsWith("SampleOrders__PDT"));
		backups.TableList.performItemClick(null, 0, 0);
		grid = next(backups);
		shadowOf(grid).clickMenuItem(6);
		// After Restore All, the backup grid offers the profiles to restore into.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // OrderDetails
		assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog()).contains("Table structure of profile 'OrderDetails' does not match"));
	}

	@Test
	public void gridMenuFindsSendsAndDeletes() throws Exception {
		homeScreen home = startWithTwoEditedOrders();
		BackupGridScreen grid = openBackupGrid(home);
		ShadowActivity shadow = shadowOf(grid);

		// The detail dialog shows the first record, whose customer was edited to Blue Harbour.
		shadow.clickMenuItem(1); // Detail View
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Customer : Blue Harbour Edit"));

		shadow.clickMenuItem(2); // Find
		AlertDialog find = ShadowAlertDialog.getLatestAlertDialog();
		edits(find).get(0).setText("green");
		// Lowercase "green" still finds "Green Valley Edit", leaving one of the two records.
		ok(find);
		assertEquals("SampleOrders [1/1]", grid.getTitle().toString());
		// Back leaves the search result, and both records are shown again.
		grid.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("SampleOrders [1/2]", grid.getTitle().toString());

		shadow.clickMenuItem(3); // Goto Record
		AlertDialog go = ShadowAlertDialog.getLatestAlertDialog();
		edits(go).get(0).setText("2");
		ok(go);
		// Goto Record moves to record 2.
		assertEquals("SampleOrders [2/2]", grid.getTitle().toString());

		shadow.clickMenuItem(4); // Send As CSV
		ok(ShadowAlertDialog.getLatestAlertDialog());
		waitForWorkers();
		assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());
		// The CSV is written to external storage under the table name with a .CSV suffix, with
		// quoted headers and values.
		String csv = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "SampleOrders.CSV").toPath()));
		assertTrue(csv.startsWith("\"OrderID\",\"Customer\""));
		assertTrue(csv.contains("\"1002\",\"Green Valley Edit\""));

		shadow.clickMenuItem(5); // Delete Table
		ok(ShadowAlertDialog.getLatestAlertDialog());
		// Deleting the only table sends the user back to the backup list, and BackupHandler then
		// reports null rather than an empty list.
		assertEquals(BackupScreen.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, BackupHandler.getTableList());
	}

	@Test
	public void backupScreenExportsAndDeletesAfterTheProfilePassword() throws Exception {
		homeScreen home = startWithTwoEditedOrders();
		// With a profile password set, Export and the long-press menu on the backup screen ask for
		// it first.
		CSSUtilities.getInstance().SetProfilePassword(1, "secret");
		// the first backup row is of an order not shipped yet: its empty ShippedDate is exported as ""
		SQLiteDatabase backup = SQLiteDatabase.openOrCreateDatabase(home.getDatabasePath("BACKUP").getPath(), null);
		// The backup database is edited directly, then closed so the app's own reads see the
		// change.
		backup.execSQL("UPDATE [SampleOrders] SET [ShippedDate] = NULL WHERE wdbvpRecID = 1");
		backup.close();
		// the home form list's long-press mails the backup rows as CSV
		ListView forms = TestApp.list(home, 0);
		// A long-press on the first form opens its menu, and item 2 mails its backup rows.
		forms.getOnItemLongClickListener().onItemLongClick(forms, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Email Backup Records
		ok(ShadowAlertDialog.getLatestAlertDialog());
		waitForWorkers();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
		assertTrue(new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "SampleOrders.CSV").toPath())).contains("Green Valley Edit"));

		BackupScreen backups = openBackupScreen(home);
		// Menu.FIRST is Export.
		shadowOf(backups).clickMenuItem(Menu.FIRST); // Export
		password("wrong");
		assertEquals("Incorrect password!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(backups).clickMenuItem(Menu.FIRST);
		password("secret");
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		// The name typed here becomes the file name, orders.CSV.
		edits(name).get(0).setText("orders");
		ok(name);
		waitForWorkers();
		assertTrue(new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "orders.CSV").toPath())).contains("Blue Harbour Edit"));

		// a backup copy acknowledged elsewhere: the SYNC_START broadcast refreshes the count
		BackupHandler.removeRecord("SampleOrders", 0, 1, 1);
		// The Action extra is sent as a short, matching the type the receiver reads.
		backups.sendBroadcast(new Intent("com.DB.android.wifi.CellicaDatabase.SYNC_START").putExtra("Action", (short) 1));
		waitForWorkers();
		// The count falls from 2 to 1 after the removal.
		assertTrue(texts(row(backups.TableList, 0)).contains("Backup Records : 1"));

		// long-press: password, then Delete Table
		backups.TableList.getOnItemLongClickListener().onItemLongClick(backups.TableList, null, 0, 0);
		password("secret");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ok(ShadowAlertDialog.getLatestAlertDialog()); // Yes
		waitForWorkers();
		assertEquals("Table 'SampleOrders' deleted successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After deletion the list has no rows left.
		assertEquals(0, backups.TableList.getAdapter().getCount());
	}

	/** Starts the app and edits the customer of two sample orders in the profile's grid. */
	private static homeScreen startWithTwoEditedOrders() throws Exception {
		homeScreen home = TestApp.home();
		// Records 1 and 2 get new customers, which the backup helpers below expect as two rows.
		ProfileDataScreensTest.saveInGrid("SampleOrders", 1, "Customer", "Blue Harbour Edit");
		ProfileDataScreensTest.saveInGrid("SampleOrders", 2, "Customer", "Green Valley Edit");
		return home;
	}

	private static BackupScreen openBackupScreen(homeScreen home) throws Exception {
		shadowOf(home).clickMenuItem(home.mnuBackup);
		BackupScreen backups = next(home);
		waitForWorkers();
		return backups;
	}

	private static BackupGridScreen openBackupGrid(homeScreen home) throws Exception {
		BackupScreen backups = openBackupScreen(home);
		String list = texts(row(backups.TableList, 0));
		// The row text is passed as the failure message, so a failed check shows what was listed.
		assertTrue(list, list.contains("SampleOrders") && list.contains("Backup Records : 2") && list.contains("Location : Main Memory"));
		backups.TableList.performItemClick(null, 0, 0);
		return next(backups);
	}

	// Types into the first edit box of the latest dialog and confirms it.
	private static void password(String text) {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		edits(prompt).get(0).setText(text);
		ok(prompt);
	}
}
