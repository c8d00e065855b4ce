package com.DB.android.wifi.CellicaDatabase;

import static com.DB.android.wifi.CellicaDatabase.TestApp.dialog;
import static com.DB.android.wifi.CellicaDatabase.TestApp.edits;
import static com.DB.android.wifi.CellicaDatabase.TestApp.next;
import static com.DB.android.wifi.CellicaDatabase.TestApp.ok;
import static com.DB.android.wifi.CellicaDatabase.TestApp.texts;
import static com.DB.android.wifi.CellicaDatabase.TestApp.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.BackupHandler;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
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

	@Rule
	public final TestApp app = new TestApp();

	/** Taps the profile in homeScreen's PROFILES list and starts the screen it opens. */
	static <T extends Activity> T openProfile(String name) throws Exception {
		return TestApp.start(TestApp.tap(TestApp.home(), 1, name));
	}

	/** The texts of column col in the rows the grid shows. */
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

	/** Presses Save in EditDialog and waits for its save thread. */
	static void save(AlertDialog edit) throws Exception {
		ok(edit);
		TestApp.waitForWorkers();
	}

	/**
	 * As a user keeps a record through the profile's grid, opened from homeScreen: Goto Record and Edit Record at the
	 * position (from 1), or Add Record at 0; the field typed; Save.
	 */
	static void saveInGrid(String profile, int position, String caption, String value) throws Exception {
		GridScreen grid = openProfile(profile);
		if (position > 0) {
			shadowOf(grid).clickMenuItem(3); // Goto Record
			AlertDialog go = dialog();
			edits(go).get(0).setText("" + position);
			ok(go);
		}
		shadowOf(grid).clickMenuItem(position > 0 ? 6 : 7); // Edit Record, Add Record
		AlertDialog edit = dialog();
		field(edit, caption).setText(value);
		save(edit);
	}

	/** A touch held for the given time, then a pause. */
	private static void press(View cell, long millis) {
		long t = SystemClock.uptimeMillis();
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		cell.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	static EditText field(AlertDialog edit, String caption) {
		ViewGroup table = (ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.custom)).getChildAt(0);
		table = (ViewGroup) table.getChildAt(0);
		for (int i = 0; i < table.getChildCount() - 1; i++) {
			View label = ((ViewGroup) table.getChildAt(i)).getChildAt(0);
			if (label instanceof TextView && ((TextView) label).getText().toString().equals(caption))
				return (EditText) ((ViewGroup) table.getChildAt(i + 1)).getChildAt(0);
		}
		throw new AssertionError(caption);
	}

	/** The screen's Find (its menu item), the text typed, OK: the screen that shows the matches. */
	private static <T extends Activity> T find(Activity screen, int item, String text) throws Exception {
		shadowOf(screen).clickMenuItem(item);
		AlertDialog find = dialog();
		((EditText) find.findViewById(12345)).setText(text);
		ok(find);
		return next(screen);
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
		shadowOf(screen).clickMenuItem(1); // Detail View of the focused cell
		assertEquals("1001", shadowOf(dialog()).getMessage().toString());

		// A double tap edits the record in EditDialog.
		press(grid.Cells[3][2], 10);
		press(grid.Cells[3][2], 10);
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

		// A record a sync brings shows when the sync finishes.
		DatabaseHandler.getInstance().execSQL("INSERT INTO [SampleOrders] (wdbvpSource, wdbvpRecID, recordStatus, OrderID) VALUES (1, 4, 0, 1004)", 0);
		CSSUtilities.broadcastSyncFinish();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("1001", "1002", "1003", "1004"), column(grid, 1));
	}

	@Test
	public void sortAndColumnSettingsStayWithTheProfile() throws Exception {
		DatabaseHandler.getInstance().execSQL("UPDATE [OrderDetails] SET UnitPrice = NULL WHERE wdbvpRecID = 1", 0);
		GridScreen screen = openProfile("OrderDetails");
		assertEquals(Arrays.asList("1001", "1001", "1002", "1002", "1003", "1003"), column(screen.grid, 1));
		// A row without a price still shows its quantity under Quantity.
		assertEquals(Arrays.asList("10", "20", "12", "40", "50", "5"), column(screen.grid, 4));
		// One sort row, on the first column, turned to descending.
		shadowOf(screen).clickMenuItem(9);
		AlertDialog sort = dialog();
		((LinearLayout) sort.findViewById(R.id.field_add_layout)).getChildAt(0).performClick();
		sort.findViewById(R.id.button_change_sort).performClick();
		ok(sort);
		assertEquals(Arrays.asList("1003", "1003", "1002", "1002", "1001", "1001"), column(screen.grid, 1));
		assertEquals(Arrays.asList("Notebook A5", "Fountain pen", "Olive oil 1 l", "Pasta 500 g"), column(screen.grid, 2).subList(0, 4));
		// A long press on a column header: its settings, here the alignment, centred.
		press(screen.grid.Cells[0][2], 1000);
		AlertDialog settings = dialog();
		((Spinner) settings.findViewById(R.id.Spinner01)).setSelection(1);
		ShadowLooper.idleMainLooper();
		ok(settings);

		GridView again = ((GridScreen) openProfile("OrderDetails")).grid;
		assertEquals(Arrays.asList("1003", "1003", "1002", "1002", "1001", "1001"), column(again, 1));
		assertEquals(Gravity.CENTER, again.Cells[1][2].getGravity());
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

		shadowOf(screen).clickMenuItem(3); // Goto Record
		AlertDialog go = dialog();
		edits(go).get(0).setText("4");
		ok(go);
		assertEquals("SampleOrders [4/4]", screen.getTitle().toString());
		shadowOf(screen).clickMenuItem(8);
		ok(dialog());
		// Never sent to the desktop: the record goes at once, with its resend entry.
		assertEquals(null, DBProfileHandler.getRecordData(0, 1, P));
		assertEquals(0, DBProfileHandler.getResendRemainCount());
		assertEquals(Arrays.asList("1001", "1002", "1003"), column(screen.grid, 1));
		assertEquals("SampleOrders [3/3]", screen.getTitle().toString()); // on the record before
	}

	@Test
	public void findShowsOnlyTheMatchingRecords() throws Exception {
		GridScreen screen = openProfile(P);
		GridScreen found = find(screen, 2, "Anna");
		assertTrue(found instanceof findResultInMultirecord);
		assertEquals("SampleOrders [1/2]", found.getTitle().toString());
		assertEquals(Arrays.asList("1001", "1003"), column(found.grid, 1));
		found.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(GridScreen.class.getName(), shadowOf(found).getNextStartedActivity().getComponent().getClassName());

		// Nothing matches: the code's message, and back to the grid.
		found = find(screen, 2, "Nobody");
		assertTrue(found.isFinishing());
		assertEquals("No matching record found.", ShadowToast.getTextOfLatestToast());

		// A long press on a cell finds the records with its value in its column.
		press(screen.grid.Cells[3][3], 1000);
		found = (GridScreen) next(screen);
		assertEquals(Arrays.asList("1001", "1003"), column(found.grid, 1));

		// Search mode barcode with instant scan: Find scans at once and searches for the code.
		SyncSettings.getInstance().setSearchUsingQRCode(true);
		SyncSettings.getInstance().setInstantBarCodeSearch(true);
		shadowOf(screen).clickMenuItem(2);
		Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Marc"));
		found = (GridScreen) next(screen);
		assertEquals(Arrays.asList("1002"), column(found.grid, 1));
	}

	@Test
	public void gridGoesOutByMailAsCsvAndPdf() throws Exception {
		DatabaseHandler.getInstance().execSQL("UPDATE [SampleOrders] SET ShipRegion = NULL WHERE wdbvpRecID = 1", 0);
		GridScreen screen = openProfile(P);
		shadowOf(screen).clickMenuItem(4);
		ok(dialog()); // the offered name, SampleOrders.CSV
		TestApp.waitForWorkers();
		Intent mail = shadowOf(screen).getNextStartedActivity();
		File csv = new File(((Uri) ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		List<String> lines = Files.readAllLines(csv.toPath());
		assertEquals(4, lines.size());
		assertTrue(lines.get(0).startsWith("\"OrderID\",\"Customer\","));
		assertTrue(lines.get(3).startsWith("\"1003\",\"Northgate Books\","));
		assertTrue(lines.get(1), lines.get(1).contains("\"Porttown\",\"\",\"10115\""));

		shadowOf(screen).clickMenuItem(5);
		mail = shadowOf(screen).getNextStartedActivity();
		File pdf = new File(((Uri) ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));
	}

	@Test
	public void singleRecordScreenStepsToTheNextRecord() throws Exception {
		saveInGrid(P, 2, "Customer", "Green Valley Foods Ltd"); // EditDialog writes the picture columns too
		SyncSettings.getInstance().setRecordView(0);
		singleRecordScreenWithScroll screen = openProfile(P);
		assertEquals("SampleOrders [1/3]", screen.getTitle().toString());
		assertTrue(texts(screen.getWindow().getDecorView()).contains("Blue Harbour Traders"));
		ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		bar.getChildAt(2).performClick();
		assertEquals("SampleOrders [2/3]", screen.getTitle().toString());
		String shown = texts(screen.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Green Valley Foods Ltd") && shown.contains("EmployeePhoto\n<Image>\nEmployeeSignature\n<Image>\n"));
		bar.getChildAt(2).performClick();
		assertEquals("SampleOrders [3/3]", screen.getTitle().toString());

		// Find: the matches one at a time; an image opened from them returns to them.
		singleRecordScreenWithScroll found = find(screen, 4, "Anna");
		assertTrue(found instanceof findResultInSingleRecord);
		bar = (ViewGroup) ((ViewGroup) ((ViewGroup) found.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		bar.getChildAt(2).performClick();
		assertEquals("SampleOrders [2/2]", found.getTitle().toString());
		assertTrue(texts(found.getWindow().getDecorView()).contains("Northgate Books"));
		for (TextView v : views(found.getWindow().getDecorView(), TextView.class))
			if (v.getText().toString().equals("<Image>")) {
				v.performClick();
				break;
			}
		Activity image = next(found);
		image.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(findResultInSingleRecord.class.getName(), shadowOf(image).getNextStartedActivity().getComponent().getClassName());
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
		SyncSettings.getInstance().setRecordView(0);
		assertEquals("SampleOrders [1/7]", openProfile(P).getTitle().toString());
	}
}
