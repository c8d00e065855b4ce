package com.DB.android.wifi.CellicaDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.BackupHandler;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

/**
 * The sample profile's records as a user sees them: tapped in the PROFILES list, shown in the grid
 * or one at a time, sorted, edited and added through EditDialog, deleted, found.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunApp.RealTabHost.class, RunApp.RealTabSpec.class})
public class ProfileDataScreensTest {

	private static final String P = "SampleOrders";

	/** Each test starts on a fresh copy of the shipped database and the default settings. */
	@After
	public void reset() {
		DatabaseHandler.getInstance().releaseDatabaseInstance();
		SyncSettings.getInstance().syncSettingsPreferences.edit().clear().commit();
	}

	/** Taps the sample profile in homeScreen's PROFILES list and starts the screen it opens. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T openProfile(String name) throws Exception {
		homeScreen home = Robolectric.buildActivity(homeScreen.class).setup().get();
		ShadowLooper.idleMainLooper();
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) ((ViewGroup) tabs.getCurrentView()).getChildAt(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.toptext)).getText().toString().equals(name))
				list.performItemClick(null, i, i);
		return (T) start(shadowOf(home).getNextStartedActivity());
	}

	private static Activity start(Intent intent) throws Exception {
		Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** The first data column of each row the grid shows. */
	private static List<String> column(GridView grid, int col) {
		List<String> values = new ArrayList<String>();
		for (int r = 1; r < grid.Cells.length; r++)
			if (grid.Cells[r][col].getVisibility() == View.VISIBLE && grid.Cells[r][col].getText().length() > 0)
				values.add(grid.Cells[r][col].getText().toString());
		return values;
	}

	private static String[] row(int rid) {
		return DBProfileHandler.getRecordData(1, rid, P);
	}

	private static AlertDialog dialog() {
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Presses Save in EditDialog and waits for its save thread. */
	private static void save(AlertDialog edit) throws Exception {
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 100 && edit.isShowing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
	}

	private static EditText field(AlertDialog edit, String caption) {
		ViewGroup table = (ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.custom)).getChildAt(0);
		table = (ViewGroup) ((ViewGroup) table).getChildAt(0);
		for (int i = 0; i < table.getChildCount() - 1; i++) {
			View label = ((ViewGroup) table.getChildAt(i)).getChildAt(0);
			if (label instanceof TextView && ((TextView) label).getText().toString().equals(caption))
				return (EditText) ((ViewGroup) table.getChildAt(i + 1)).getChildAt(0);
		}
		throw new AssertionError(caption);
	}

	@Test
	public void gridShowsAndEditsTheRecords() throws Exception {
		SyncSettings.getInstance().setSyncMode(1);
		GridScreen screen = openProfile(P);
		GridView grid = screen.grid;
		assertEquals("SampleOrders [1/3]", screen.getTitle().toString());
		assertEquals("OrderID", grid.Cells[0][1].getText().toString());
		assertEquals(Arrays.asList("1001", "1002", "1003"), column(grid, 1));
		assertEquals(Arrays.asList("Blue Harbour Traders", "Green Valley Foods", "Northgate Books"), column(grid, 2));

		// Edit the third record in EditDialog.
		screen.gotoRecord(2);
		shadowOf(screen).clickMenuItem(6);
		AlertDialog edit = dialog();
		assertEquals("Edit Record", shadowOf(edit).getTitle().toString());
		field(edit, "Customer").setText("Northgate Books Ltd");
		save(edit);
		String[] stored = row(3);
		assertEquals("Northgate Books Ltd", stored[5]);
		assertEquals("-5", stored[2]);
		assertEquals(1, DBProfileHandler.getResendRemainCount());
		assertEquals(1, BackupHandler.getRecordCount(P, 0));
		assertEquals(Arrays.asList("Blue Harbour Traders", "Green Valley Foods", "Northgate Books Ltd"), column(grid, 2));
	}

	@Test
	public void sortChangesTheOrderAndStays() throws Exception {
		GridScreen screen = openProfile("OrderDetails");
		assertEquals(Arrays.asList("1001", "1001", "1002", "1002", "1003", "1003"), column(screen.grid, 1));
		// One sort row, on the first column, turned to descending.
		shadowOf(screen).clickMenuItem(9);
		AlertDialog sort = dialog();
		((LinearLayout) sort.findViewById(R.id.field_add_layout)).getChildAt(0).performClick();
		sort.findViewById(R.id.button_change_sort).performClick();
		sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("1003", "1003", "1002", "1002", "1001", "1001"), column(screen.grid, 1));
		assertEquals(Arrays.asList("Notebook A5", "Fountain pen", "Olive oil 1 l", "Pasta 500 g"), column(screen.grid, 2).subList(0, 4));
		GridScreen again = openProfile("OrderDetails");
		assertEquals(Arrays.asList("1003", "1003", "1002", "1002", "1001", "1001"), column(again.grid, 1));
	}

	@Test
	public void addThenDeleteARecord() throws Exception {
		SyncSettings.getInstance().setSyncMode(1);
		GridScreen screen = openProfile(P);
		shadowOf(screen).clickMenuItem(7);
		AlertDialog add = dialog();
		assertEquals("Add Record", shadowOf(add).getTitle().toString());
		assertEquals("1004", field(add, "OrderID").getText().toString()); // the auto-number column
		field(add, "Customer").setText("Harbour Cafe");
		save(add);
		String[] stored = DBProfileHandler.getRecordData(0, 1, P);
		assertEquals("Harbour Cafe", stored[5]);
		assertEquals("-4", stored[2]);
		assertEquals(Arrays.asList("1001", "1002", "1003", "1004"), column(screen.grid, 1));

		screen.gotoRecord(3);
		shadowOf(screen).clickMenuItem(8);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Never sent to the desktop: the record goes at once, with its resend entry.
		assertEquals(null, DBProfileHandler.getRecordData(0, 1, P));
		assertEquals(0, DBProfileHandler.getResendRemainCount());
		assertEquals(Arrays.asList("1001", "1002", "1003"), column(screen.grid, 1));
	}

	@Test
	public void findShowsOnlyTheMatchingRecords() throws Exception {
		GridScreen screen = openProfile(P);
		shadowOf(screen).clickMenuItem(2);
		AlertDialog find = dialog();
		((EditText) find.findViewById(12345)).setText("Anna");
		find.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		GridScreen found = (GridScreen) start(shadowOf(screen).getNextStartedActivity());
		assertTrue(found instanceof findResultInMultirecord);
		assertEquals("SampleOrders [1/2]", found.getTitle().toString());
		assertEquals(Arrays.asList("1001", "1003"), column(found.grid, 1));
		found.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(GridScreen.class.getName(), shadowOf(found).getNextStartedActivity().getComponent().getClassName());

		// Nothing matches: the code's message, and back to the grid.
		shadowOf(screen).clickMenuItem(2);
		find = dialog();
		((EditText) find.findViewById(12345)).setText("Nobody");
		find.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		found = (GridScreen) start(shadowOf(screen).getNextStartedActivity());
		assertTrue(found.isFinishing());
		assertEquals("No matching record found.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void singleRecordScreenStepsToTheNextRecord() throws Exception {
		SyncSettings.getInstance().setRecordView(0);
		singleRecordScreenWithScroll screen = openProfile(P);
		assertEquals("SampleOrders [1/3]", screen.getTitle().toString());
		assertTrue(texts(screen).contains("Blue Harbour Traders"));
		screen.findViewById(android.R.id.content).getRootView();
		ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		bar.getChildAt(2).performClick();
		assertEquals("SampleOrders [2/3]", screen.getTitle().toString());
		assertTrue(texts(screen).contains("Green Valley Foods"));
	}

	@Test
	public void unregisteredTheGridShowsAtMostSevenRecords() throws Exception {
		SyncSettings.getInstance().setAppRegistered(false); // as the desktop's messages 15 and 17 set it
		for (int rid = 4; rid <= 10; rid++)
			DatabaseHandler.getInstance().execSQL("INSERT INTO [SampleOrders] (wdbvpSource, wdbvpRecID, recordStatus, OrderID) VALUES (1, "
					+ rid + ", 0, " + (1000 + rid) + ")", 0);
		GridScreen screen = openProfile(P);
		assertEquals("SampleOrders [1/7]", screen.getTitle().toString());
		assertEquals(7, column(screen.grid, 1).size());
	}

	private static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
