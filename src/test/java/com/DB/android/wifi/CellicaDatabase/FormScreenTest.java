/*
 * Drives the form screen the way a user does, mostly on SampleOrders_Form, and checks both the
 * views and the database. The open and start helpers wait until the title shows a record position.
 * The control helper finds a view by the ControlID in its Info field, searching the view tree and
 * skipping sub forms. Extra tabs, forms and macros are built as byte payloads with
 * DataOutputStream. They are handed to FormHandler or ProfileSyncTest.extract before the form
 * opens, as a sync would deliver them. Several static helpers are package-visible and are also
 * used by FormMapTest.
 */
package com.DB.android.wifi.CellicaDatabase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.ControlInfo;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.FormHandler;
import com.DB.android.wifi.CellicaLibrary.FormHandlerTest;
import com.DB.android.wifi.CellicaLibrary.ProfileSyncTest;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

/** The form screen as a user runs it, on the shipped SampleOrders_Form and on forms and macros that came by sync. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RunApp.RealTabHost.class, RunApp.RealTabSpec.class })
public class FormScreenTest {

	@Rule
	public final TestApp app = new TestApp();

	// Runs after the TestApp rule's setup, so each test's saves are checked against the app with
	// this setting already applied.
	@Before
	public void noInstantUpload() {
		SyncSettings.getInstance().setInstantSync(false);
	}

	/** Taps the form in homeScreen's FORMS list and waits until the form shows its record. */
	static FormScreen open(String title) throws Exception {
		// The title is looked up among the items of homeScreen's first list, list 0.
		return start(TestApp.tap(TestApp.home(), 0, title));
	}

	static FormScreen start(Intent intent) throws Exception {
		FormScreen form = TestApp.start(intent);
		// The title gains "/" once a position such as "SampleOrders_Form [1/3]" is shown, so the
		// form's record is loaded when this returns.
		TestApp.waitFor(() -> form.getTitle().toString().contains("/"));
		return form;
	}

	/** The control of the form (not of a sub-form) with this ControlID. */
	static View control(View v, String id) throws Exception {
		// Sub forms are not searched, so a sub form's control with the same ControlID is never
		// returned; the caller gets null from this branch.
		if (v instanceof SubForm)
			return null;
		// Info may be declared on any class between the view's own class and View.
		// NoSuchFieldException just moves the search on to the superclass.
		for (Class<?> c = v.getClass(); c != View.class; c = c.getSuperclass())
			try {
				Field info = c.getDeclaredField("Info");
				info.setAccessible(true);
				if (id.equals(((ControlInfo) info.get(v)).ControlID))
					return v;
			} catch (NoSuchFieldException e) {
			}
		// Depth-first over the children in order, so the first match wins. Views that are not
		// ViewGroups end the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = control(((ViewGroup) v).getChildAt(i), id);
			if (found != null)
				return found;
		}
		return null;
	}

	static String text(FormScreen form, String id) throws Exception {
		// An unknown id gives null from control, and so a NullPointerException here.
		return ((TextView) control(form.v1, id)).getText().toString();
	}

	static void press(FormScreen form, String id) throws Exception {
		control(form.v1, id).performClick();
		// Idling runs the work the click posted, so the caller's asserts see its result.
		ShadowLooper.idleMainLooper();
	}

	static String column(String sql) {
		// The first column of the query's result, as a string, e.g. "-4" for a recordStatus.
		return DatabaseHandler.getInstance().getSingleValue(sql, 0);
	}

	@Test
	public void opensOnTheFirstRecordWithEveryValueShown() throws Exception {
		FormScreen form = open("SampleOrders_Form");
		assertEquals("SampleOrders_Form [1/3]", form.getTitle().toString());
		assertEquals("Blue Harbour Traders", text(form, "Txt_Customer"));
		assertEquals("1001", text(form, "Txt_OrderID"));
		assertEquals("Anna Berg", text(form, "Cmbx_SalesPerson"));
		assertTrue(((RadioButton) control(form.v1, "RdBtn_Speedy")).isChecked());
		// the sub form's order lines 18 * 10 + 6.5 * 20 * 0.95, plus the freight
		assertEquals("303.5", text(form, "Formula_SubTotal"));
		// 336 is the 303.5 subtotal plus this record's freight of 32.5.
		assertEquals("336", text(form, "Formula_Total"));
	}

	@Test
	public void movesThroughTheRecords() throws Exception {
		FormScreen form = open("SampleOrders_Form");
		press(form, "Btn_Next");
		assertEquals("SampleOrders_Form [2/3]", form.getTitle().toString());
		assertEquals("Green Valley Foods", text(form, "Txt_Customer"));
		assertTrue(((RadioButton) control(form.v1, "RdBtn_United")).isChecked());
		press(form, "Btn_Last");
		assertEquals("Northgate Books", text(form, "Txt_Customer"));
		press(form, "Btn_Previous");
		press(form, "Btn_Previous");
		assertEquals("Blue Harbour Traders", text(form, "Txt_Customer"));
		assertEquals("SampleOrders_Form [1/3]", form.getTitle().toString());
	}

	/**
	 * A tab of a graph of Freight by ShipCountry of each type (1 bar, 2 pie, 3 line, 4 line with points, 5 stacked, 6 clustered)
	 * as a sync delivers it: after moving to another record and back the pie still draws its slices and a tap selects one,
	 * and the other graphs draw the records' values.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void graphsOfATabShowTheRecords() throws Exception {
		// Six graph controls of 480 by 300, stacked 310 apart from y 0 to 1550. Types 1, 3 and 4
		// end with the `None` text, types 5 and 6 with a zero short, and type 2 with neither.
		FormScreen form = showTab("Graphs", 6, out -> {
			for (short type = 1; type <= 6; type++) {
				FormHandlerTest.header(out, FormHandler.GRAPH, "Gph_" + type, 10, 310 * (type - 1), 480, 300);
				out.writeShort(type);
				FormHandlerTest.text(out, "ShipCountry", true);
				FormHandlerTest.text(out, "Freight", true);
				if (type == 1 || type == 3 || type == 4)
					FormHandlerTest.text(out, "`None`", true); // no compare column
				else if (type > 4)
					out.writeShort(0); // no compare columns
			}
		});
		TestApp.waitForWorkers();
		// Of the six, only the type 2 graph is a FormPieGraph; the other five are counted as
		// FormXYGraph below.
		FormPieGraph pie = TestApp.views(form.v1, FormPieGraph.class).get(0);
		drawn(pie);
		// Moving to the next record and back makes the pie load its values again before it is
		// drawn.
		press(form, "Btn_Next");
		press(form, "Btn_Previous");

		// drawn again: the largest slice, United Kingdom's 65.8 of 109.5, runs clockwise from three o'clock past six, below the centre
		int x = pie.gInfo.Width / 2, y = pie.gInfo.Height / 2 + (pie.gInfo.Height / 2 - 3) * 9 / 10;
		assertEquals(Color.rgb(109, 109, 109), drawn(pie).getPixel(x, y));
		// A DOWN and an UP 50 ms apart at the same point make a tap. The pie's private index field
		// is then read through reflection.
		long now = SystemClock.uptimeMillis();
		pie.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		pie.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Field selected = FormPieGraph.class.getDeclaredField("index");
		selected.setAccessible(true);
		assertEquals(0, selected.getInt(pie));

		assertEquals(5, TestApp.views(form.v1, FormXYGraph.class).size());
		for (FormXYGraph graph : TestApp.views(form.v1, FormXYGraph.class)) {
			assertArrayEquals(new String[] { "Germany", "Denmark", "United Kingdom" }, graph.labels);
			assertArrayEquals(new double[] { 32.5, 11.2, 65.8 }, graph.values[0], 0);
			Bitmap shown = drawn(graph);
			int[] pixels = new int[shown.getWidth() * shown.getHeight()];
			shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
			boolean coloured = false;
			// The graph passes if any single pixel has exactly the first series colour.
			for (int p : pixels)
				coloured |= p == FormXYGraph.seriesColor(0);
			assertTrue(graph.getClass().getSimpleName(), coloured);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shapeOfATabIsDrawnInItsBox() throws Exception {
		FormScreen form = showTab("Shapes", 1, out -> {
			FormHandlerTest.header(out, FormHandler.SHAPE, "Shp_Box", 10);
			// a rounded rectangle (radius 12): red border of 2, filled light yellow
			for (int v : new int[] { 4, 255, 0, 0, 0, 2, 12, 1, 255, 255, 200 })
				out.writeShort(v);
		});
		ShadowLooper.idleMainLooper();
		FormShape shape = TestApp.views(form.v1, FormShape.class).get(0);
		// The bitmap has the shape's laid-out size. The centre shows the fill, the middle of the
		// top edge the border, and the corner stays transparent outside the rounded edge.
		Bitmap shown = Bitmap.createBitmap(shape.getWidth(), shape.getHeight(), Bitmap.Config.ARGB_8888);
		shape.draw(new Canvas(shown));
		assertEquals(Color.rgb(255, 255, 200), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, 0));
		assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0));
	}

	// Writes a tab's control bytes to the payload; the tests pass it as a lambda.
	interface Controls {
		void write(DataOutputStream out) throws IOException;
	}

	/** Delivers tab 7 of the form with the given controls, as a sync does. */
	static void addTab(int formId, String title, int count, Controls controls) throws IOException {
		// The payload is int 7, the title as text, the control count, then the controls. The count
		// is what the lambda writes: 6 for Graphs, 1 for Shapes, 1 for the one-control form.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(7);
		FormHandlerTest.text(out, title, false);
		out.writeInt(count);
		controls.write(out);
		FormHandler.saveNewTab(formId, bytes.toByteArray());
	}

	/** Delivers tab 7 of SampleOrders_Form with the given controls and opens the form on that tab. */
	private static FormScreen showTab(String title, int count, Controls controls) throws Exception {
		addTab(1, title, count, controls);
		FormScreen form = open("SampleOrders_Form");
		// Any TextView whose text equals the title is clicked, so the tab's label is pressed and
		// the form shows that tab.
		for (TextView tab : TestApp.views(form.v1, TextView.class))
			if (tab.getText().toString().equals(title))
				tab.performClick();
		return form;
	}

	/** What the control draws in its box on the form, as the screen would show it. */
	private static Bitmap drawn(View view) {
		// The bitmap is sized from the layout params, so the view must have a fixed width and
		// height; MATCH_PARENT's negative value would make createBitmap throw.
		Bitmap b = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	/** The sample's controls store OCAllowNull false, so after New every field is required. */
	@Test
	public void addedRecordIsSavedAndMarkedForSync() throws Exception {
		FormScreen form = open("SampleOrders_Form");
		// The first press starts a new record and turns Btn_New into Save, as asserted next.
		press(form, "Btn_New");
		assertEquals("Save", text(form, "Btn_New"));
		String[] typed = { "Txt_OrderID", "1004", "Txt_Customer", "Corner Shop", "Txt_ShipName", "Corner Shop", "Txt_ShipAddress", "1 Main St",
				"Txt_ShipCity", "Porttown", "Txt_ShipCountry", "Germany", "Txt_Freight", "7.5", "Cmbx_SalesPerson", "Marc Olsen" };
		// The array holds id and value pairs, so the loop steps by 2. Combo boxes take their text
		// directly rather than through their list dialog.
		for (int i = 0; i < typed.length; i += 2)
			if (control(form.v1, typed[i]) instanceof FormComboBox)
				((FormComboBox) control(form.v1, typed[i])).setText(typed[i + 1]); // as its list dialog does
			else
				((TextView) control(form.v1, typed[i])).setText(typed[i + 1]);
		press(form, "Btn_New");
		assertEquals("New", text(form, "Btn_New"));
		// The new record is the fourth of four, and the form stays on it.
		assertEquals("SampleOrders_Form [4/4]", form.getTitle().toString());
		assertEquals("Corner Shop", text(form, "Txt_Customer"));
		assertEquals("-4", column("select recordStatus from SampleOrders where Customer = 'Corner Shop' and OrderID = 1004 and Freight = 7.5"));
		// One resendRecordsTab row with wdbvpSource 0 goes with the new record, alongside the -4
		// recordStatus checked above.
		assertEquals("1", column("select count(*) from resendRecordsTab where profileName = 'SampleOrders' and wdbvpSource = 0"));
	}

	/** A form's own Save button stays usable while a record is edited, and saves it. */
	@Test
	public void editedRecordIsSavedByTheFormsSaveButton() throws Exception {
		// A Save button added as a tab control on form 1, not the Btn_New that turns into Save.
		addTab(1, FormHandler.BUTTON, "Btn_Save", "Save", "Save", "#0", "#0", "#0", "#0");
		FormScreen form = open("SampleOrders_Form");
		press(form, "Btn_Edit");
		// Btn_Save stays enabled while Btn_Edit has the record in edit mode.
		assertTrue(control(form.v1, "Btn_Save").isEnabled());
		((TextView) control(form.v1, "Txt_ShipCity")).setText("Harbourtown");
		press(form, "Btn_Save");
		assertEquals("Edit", text(form, "Btn_Edit"));
		assertEquals("Harbourtown", column("select ShipCity from SampleOrders where OrderID = 1001"));
	}

	/** A conditional script copies a value that holds a double quote unchanged. */
	@Test
	public void scriptCopiesAValueWithAQuote() throws Exception {
		FormScreen form = open("SampleOrders_Form");
		((TextView) control(form.v1, "Txt_ShipName")).setText("12\" Pizza");
		// The script takes Txt_ShipName's value and sets it as Txt_ShipCity's Value; the quote
		// must come through unchanged.
		form.executeScript("Txt_ShipCity.Value = [Txt_ShipName]");
		assertEquals("12\" Pizza", text(form, "Txt_ShipCity"));
	}

	/** The sub form's own Edit and New keep the order's lines in OrderDetails, and the formulas follow; a new order has none. */
	@Test
	public void subFormEditsAndAddsOrderLines() throws Exception {
		FormScreen form = open("SampleOrders_Form");
		SubForm lines = TestApp.views(form.v1, SubForm.class).get(0);
		// Focusing a cell of the second line picks the line that the sub form's Edit then opens in
		// a dialog.
		lines.grids.get(0).Cells[2][1].requestFocus(); // the second line, Green tea
		subFormButton(lines, "Edit").performClick();
		AlertDialog edit = TestApp.dialog();
		ProfileDataScreensTest.field(edit, "Quantity").setText("30");
		ProfileDataScreensTest.save(edit);
		assertEquals("30", column("select Quantity from OrderDetails where wdbvpRecID = 2"));
		assertEquals("365.25", text(form, "Formula_SubTotal")); // 18 * 10 + 6.5 * 30 * 0.95

		subFormButton(lines, "New").performClick();
		AlertDialog add = TestApp.dialog();
		for (String[] typed : new String[][] { { "ProductName", "Milk 1 l" }, { "UnitPrice", "2" }, { "Quantity", "5" }, { "Discount", "0" } })
			ProfileDataScreensTest.field(add, typed[0]).setText(typed[1]);
		ProfileDataScreensTest.save(add);
		assertEquals("3", column("select count(*) from OrderDetails where OrderID = 1001"));
		// 375.25 is 365.25 plus the new line's 2 * 5 with no discount.
		assertEquals("375.25", text(form, "Formula_SubTotal"));

		// A new order starts with no lines, so the grid shows 0 records and the subtotal formula
		// gives "0".
		press(form, "Btn_New");
		assertEquals(0, lines.grids.get(0).totNoOfRecords);
		assertEquals("0", text(form, "Formula_SubTotal"));
	}

	private static FormButton subFormButton(SubForm subForm, String action) {
		for (FormButton b : TestApp.views(subForm, FormButton.class))
			if (b.isAction(action))
				return b;
		// No button with this action makes the test fail with the action's name.
		throw new AssertionError(action);
	}

	@Test
	public void requiredFieldLeftEmptyIsRefused() throws Exception {
		FormScreen form = open("SampleOrders_Form");
		press(form, "Btn_New");
		press(form, "Btn_New");
		assertEquals("Txt_Customer field should not be empty", ((EditText) control(form.v1, "Txt_Customer")).getError().toString());
		assertEquals("Save", text(form, "Btn_New"));
		assertEquals("3", column("select count(*) from SampleOrders"));
	}

	/** A tab of one control: its header, then its body: texts (little-endian length) and "#n" shorts. */
	static void addTab(int formId, int type, String id, String... body) throws IOException {
		addTab(formId, "More", 1, out -> {
			FormHandlerTest.header(out, type, id, 10);
			for (String part : body)
				if (part.startsWith("#"))
					out.writeShort(Short.reverseBytes(Short.parseShort(part.substring(1))));
				else
					FormHandlerTest.text(out, part, true);
		});
	}

	@Test
	public void findShowsTheMatchingRecordsUntilBack() throws Exception {
		FormScreen form = open("SampleOrders_Form");
		// The find dialog's first child is the search box.
		press(form, "Btn_Find");
		AlertDialog find = ShadowAlertDialog.getLatestAlertDialog();
		EditText searched = (EditText) ((ViewGroup) shadowOf(find).getView()).getChildAt(0);
		// "northgate" still finds "Northgate Books", so the match ignores case and the form shows
		// only that record, [1/1].
		searched.setText("northgate");
		TestApp.ok(find);
		assertEquals("SampleOrders_Form [1/1]", form.getTitle().toString());
		assertEquals("Northgate Books", text(form, "Txt_Customer"));
		// Back leaves the found set and returns to all three records.
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("SampleOrders_Form [1/3]", form.getTitle().toString());
	}

	@Test
	public void deletedRecordIsMarkedForSyncAndLeavesTheForm() throws Exception {
		FormScreen form = open("SampleOrders_Form");
		// Delete asks first. Only after OK does the form move on to the next record, now 1 of 2.
		press(form, "Btn_Delete");
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to delete this record?", shadowOf(question).getMessage().toString());
		TestApp.ok(question);
		assertEquals("SampleOrders_Form [1/2]", form.getTitle().toString());
		assertEquals("Green Valley Foods", text(form, "Txt_Customer"));
		// The deleted row stays in SampleOrders with recordStatus -6, and a resendRecordsTab row
		// is added for it.
		assertEquals("-6", column("select recordStatus from SampleOrders where OrderID = 1001"));
		assertEquals("1", column("select count(*) from resendRecordsTab where profileName = 'SampleOrders'"));
	}

	@Test
	public void goToFormOpensTheDestinationOnTheMatchingRecordsAndBackReturns() throws Exception {
		// Header of a new form 3, OrderDetails_Form: its name, a zero short, the ints 400 and 500,
		// then 12 zero bytes.
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(header);
		FormHandlerTest.text(out, "OrderDetails_Form", false);
		out.writeShort(0);
		out.writeInt(400);
		out.writeInt(500);
		out.write(new byte[12]);
		FormHandler.saveForm(3, 2, header.toByteArray(), 1, (short) 0);
		addTab(3, FormHandler.TEXTBOX, "Txt_Product", "ProductName", "", "#0", "#0");
		// A Go To Form button on form 1 that links OrderID to OrderDetails_Form's OrderID, next to
		// form 3's single product textbox.
		addTab(1, FormHandler.BUTTON, "Btn_Lines", "Lines", "Go To Form", "#0", "#0", "#0", "#0", "#1", "OrderID", "OrderDetails_Form", "OrderID");
		FormScreen orders = open("SampleOrders_Form");
		press(orders, "Btn_Next");
		press(orders, "Btn_Lines");

		// The orders screen finishes when it starts the destination. The destination opens on the
		// 2 lines of the second order, the first being olive oil.
		FormScreen lines = start(shadowOf(orders).getNextStartedActivity());
		assertTrue(orders.isFinishing());
		assertEquals("OrderDetails_Form [1/2]", lines.getTitle().toString());
		assertEquals("Olive oil 1 l", text(lines, "Txt_Product"));
		lines.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the lines screen starts SampleOrders_Form again, on the record it was left at, 2
		// of 3.
		FormScreen back = start(shadowOf(lines).getNextStartedActivity());
		assertEquals("SampleOrders_Form [2/3]", back.getTitle().toString());
	}

	@Test
	public void macroThatSetsAValueRunsOnItsEvent() throws Exception {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		DataOutputStream m = new DataOutputStream(payload);
		m.writeByte(0); // CallAgain: last batch
		m.writeShort(5); // RequestID
		m.writeShort(31); // form macros of form 1: no groups, one macro, one event
		m.writeInt(1);
		m.writeShort(0);
		m.writeShort(0);
		m.writeShort(1);
		for (String s : new String[] { "SetCity", "#1", "#1", "#1", "Txt_ShipCity", "Macro City", "#1", "#1", "SetCity", "#0" })
			if (s.startsWith("#"))
				m.writeShort(Short.parseShort(s.substring(1))); // steps, ControlProperty, Value; events, On Record Display; end
			else
				FormHandlerTest.text(m, s, false);
		// Extracting the payload stores the macro before the form opens.
		ProfileSyncTest.extract(payload.toByteArray()); // as a sync delivers it

		FormScreen form = open("SampleOrders_Form");
		// The macro ran on record display and set the city, while the other fields still show the
		// record's own values.
		assertEquals("Macro City", text(form, "Txt_ShipCity"));
		assertEquals("Blue Harbour Traders", text(form, "Txt_Customer"));
	}
}
