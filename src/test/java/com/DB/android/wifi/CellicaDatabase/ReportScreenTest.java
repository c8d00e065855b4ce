package com.DB.android.wifi.CellicaDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.DB.android.wifi.CellicaLibrary.FormHandler;
import com.DB.android.wifi.CellicaLibrary.FormHandlerTest;
import com.DB.android.wifi.CellicaLibrary.ProfileSyncTest;

/** Reports that came by sync, run from the sample form's Report button: ReportScreen renders them to a PDF and opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RunApp.RealTabHost.class, RunApp.RealTabSpec.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the graphs draw into bitmaps
public class ReportScreenTest {

	@Rule
	public final TestApp app = new TestApp();

	/**
	 * Messages 51 and 52 (as a sync delivers them): report 401 "Order Sheet" on SampleOrders (profile 1), one tab of these controls,
	 * with or without (field null) the input parameter field = ? or, with operator 7, field BETWEEN ? AND ? (asked at run time).
	 */
	private static void syncReport(int count, ByteArrayOutputStream controls, String field, int operator) throws Exception {
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(info);
		d.writeShort(0);
		FormHandlerTest.text(d, "Order Sheet", false);
		d.writeInt(400); // height, width
		d.writeInt(300);
		for (int v : new int[] { 15, 255, 255, 255, 0, 1 }) // font size, white, portrait, Letter
			d.writeShort(v);
		d.writeShort(field == null ? 0 : 1);
		if (field != null) {
			d.writeShort(0);
			FormHandlerTest.text(d, field, false);
			d.writeShort(operator);
			for (int side = operator == 7 ? 2 : 1; side > 0; side--) {
				d.writeShort(1);
				FormHandlerTest.text(d, "?", false);
			}
		}
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		DataOutputStream m = syncMessage(payload, 51);
		m.writeInt(info.size());
		info.writeTo(m);
		m.writeInt(1);
		m.writeShort(1);
		ByteArrayOutputStream tab = new ByteArrayOutputStream();
		DataOutputStream t = new DataOutputStream(tab);
		t.writeInt(1);
		FormHandlerTest.text(t, "Page", false);
		t.writeInt(count);
		controls.writeTo(t);
		m.writeShort(52);
		m.writeInt(401);
		m.writeInt(tab.size());
		tab.writeTo(m);
		m.writeInt(0);
		ProfileSyncTest.extract(payload.toByteArray());
	}

	/** A sync data file (as ProfileSyncTest.extract takes it): last batch, request 5, then a message of this type on report 401. */
	private static DataOutputStream syncMessage(ByteArrayOutputStream payload, int type) throws IOException {
		DataOutputStream m = new DataOutputStream(payload);
		m.writeByte(0);
		m.writeShort(5);
		m.writeShort(type);
		m.writeInt(401);
		return m;
	}

	/** A report control (ReportHandler.saveNewTab): LE box, font and type, RGB, visible, face, Param1 and five unused ints, id, script, content type, border; then its body. */
	private static void control(ByteArrayOutputStream bytes, int type, String id, int y, String... body) throws IOException {
		DataOutputStream out = new DataOutputStream(bytes);
		for (int v : new int[] { 10, y, 280, 30, 10, 0 })
			out.writeInt(Integer.reverseBytes(v));
		for (int v : new int[] { 0, 0, 0, 1, 0 })
			out.writeShort(v);
		out.write(new byte[24]);
		out.writeInt(Integer.reverseBytes(type));
		FormHandlerTest.text(out, id, false);
		out.writeShort(0);
		FormHandlerTest.text(out, "", false);
		out.writeInt(0);
		for (String part : body)
			if (part.startsWith("#"))
				out.writeShort(Short.parseShort(part.substring(1)));
			else
				FormHandlerTest.text(out, part, true);
	}

	/** Opens the sample form on its second record and presses its Report button (for the report named). */
	private static FormScreen pressReport(String name) throws Exception {
		FormScreenTest.addTab(1, FormHandler.BUTTON, "Btn_Report", "Report", "Report", "#0", "#0", "#0", "#0", name);
		FormScreen form = FormScreenTest.open("SampleOrders_Form");
		FormScreenTest.press(form, "Btn_Next");
		FormScreenTest.press(form, "Btn_Report");
		return form;
	}

	/** The report the Report button starts, run on the form's second record. */
	private static ReportScreen runReport(String name) throws Exception {
		FormScreen form = pressReport(name);
		return await(TestApp.<ReportScreen> next(form));
	}

	/** Lets the report's worker threads and its main-thread steps run until it closes or asks something. */
	static ReportScreen await(ReportScreen report) throws InterruptedException {
		TestApp.waitFor(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return report.isFinishing() || latest != null && latest.isShowing() && !(latest instanceof ProgressDialog);
		});
		return report;
	}

	/** The PDF's compressed streams (pages, images) inflated, with the page texts (hex strings) decoded after them. */
	static String pdfText(File pdf) throws Exception {
		byte[] b = Files.readAllBytes(pdf.toPath());
		String raw = new String(b, StandardCharsets.ISO_8859_1);
		StringBuilder text = new StringBuilder();
		for (int at = raw.indexOf("/FlateDecode"); at >= 0; at = raw.indexOf("/FlateDecode", at + 1)) {
			int start = raw.indexOf("stream\n", at) + 7;
			Inflater inflater = new Inflater();
			inflater.setInput(b, start, raw.indexOf("endstream", start) - start);
			byte[] out = new byte[1 << 22];
			text.append(new String(out, 0, inflater.inflate(out), StandardCharsets.ISO_8859_1));
		}
		Matcher hex = Pattern.compile("\\[<([0-9A-F]+)>\\] TJ").matcher(text.toString());
		while (hex.find())
			text.append('\n').append(new String(new BigInteger(hex.group(1), 16).toByteArray(), StandardCharsets.ISO_8859_1));
		return text.toString();
	}

	@Test
	public void reportRendersTheCurrentRecordAndOpensThePdf() throws Exception {
		ByteArrayOutputStream controls = new ByteArrayOutputStream();
		control(controls, FormHandler.LABLE, "Lbl_Customer", 10, "Customer", "#0");
		control(controls, FormHandler.TEXTBOX, "Txt_Customer", 50, "Customer", "", "#0", "#0");
		control(controls, FormHandler.TEXTBOX, "Txt_City", 90, "ShipCity", "", "#0", "#0");
		syncReport(3, controls, null, 0);
		ReportScreen report = runReport("Order Sheet");
		Intent shown = shadowOf(report).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shown.getAction());
		assertEquals("application/pdf", shown.getType());
		String text = pdfText(new File(shown.getData().getPath()));
		assertTrue(text.contains("\nCustomer\nGreen Valley Foods\nLakeside"));
		assertTrue(report.isFinishing());
	}

	/** A bar graph of Freight by Customer and a grid of the customers: the graph's picture (a bar in its first colour) and the grid's row are drawn on the page. */
	@Test
	public void reportWithAGraphAndAGridRendersThem() throws Exception {
		ByteArrayOutputStream controls = new ByteArrayOutputStream();
		control(controls, FormHandler.GRAPH, "Gph_Freight", 10, "#1", "Customer", "Freight", "");
		control(controls, FormHandler.GRID, "Grd_Customers", 200, "#1");
		FormHandlerTest.text(new DataOutputStream(controls), "Customer", false);
		FormHandlerTest.text(new DataOutputStream(controls), "Customer", false);
		new DataOutputStream(controls).writeShort(100); // per cent of the grid's width
		syncReport(2, controls, null, 0);
		ReportScreen report = runReport("Order Sheet");
		String pdf = pdfText(new File(shadowOf(report).getNextStartedActivity().getData().getPath()));
		assertTrue(pdf.contains(" Do\n"));
		assertTrue(pdf.contains(new String(new byte[] { 54, (byte) 194, (byte) 221, 54, (byte) 194, (byte) 221 }, StandardCharsets.ISO_8859_1)));
		assertTrue(pdf.contains("\nCustomer\nGreen Valley Foods"));
	}

	/** The runtime parameter (ShipCity = ?) is asked before the report runs; the records it selects are rendered. */
	@Test
	public void inputParametersAreAskedAndSelectTheRecords() throws Exception {
		ReportScreen report = askedFor("ShipCity", 1);
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(asked).getView()).getChildAt(1)).setText("Hillford");
		TestApp.ok(asked);
		await(report);
		String text = pdfText(new File(shadowOf(report).getNextStartedActivity().getData().getPath()));
		assertTrue(text.contains("\nNorthgate Books"));
		assertFalse(text.contains("Green Valley Foods"));
	}

	/**
	 * OrderDate BETWEEN ? AND ?: each field picks a date and time; with the second left empty the parameters are asked
	 * again, keeping the first, and the orders between the two dates are rendered.
	 */
	@Test
	public void dateInputParametersArePickedAndKeptWhenAskedAgain() throws Exception {
		ReportScreen report = askedFor("OrderDate", 7);
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		pick(((ViewGroup) shadowOf(asked).getView()).getChildAt(1), 6);
		TestApp.ok(asked);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Input parameters can not be empty. Please enter valid input parameters.", shadowOf(refused).getMessage().toString());
		TestApp.ok(refused);
		asked = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup fields = (ViewGroup) shadowOf(asked).getView();
		assertTrue(((EditText) fields.getChildAt(1)).getText().toString().startsWith("2024-03-06 00:00:"));
		pick(fields.getChildAt(3), 8);
		TestApp.ok(asked);
		await(report);
		String text = pdfText(new File(shadowOf(report).getNextStartedActivity().getData().getPath()));
		assertTrue(text.contains("\nNorthgate Books"));
		assertFalse(text.contains("Green Valley Foods"));
	}

	/** A date field of the parameters: its date picker takes this day of March 2024, then its time picker 00:00. */
	private static void pick(View field, int day) {
		field.performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2024, 2, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(0, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A sync that deletes the report while it waits (message 50) closes it, as its receiver does. */
	@Test
	public void reportDeletedBySyncIsClosed() throws Exception {
		ReportScreen report = askedFor("ShipCity", 1);
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		syncMessage(payload, 50);
		ProfileSyncTest.extract(payload.toByteArray());
		ShadowLooper.idleMainLooper();
		closesWith(report, "Report deleted on request from desktop.");
	}

	/** A report the desktop secured (message 53) asks for its password: a wrong one is refused, the right one starts it. */
	@Test
	public void securedReportAsksForItsPassword() throws Exception {
		ByteArrayOutputStream controls = new ByteArrayOutputStream();
		control(controls, FormHandler.TEXTBOX, "Txt_Customer", 50, "Customer", "", "#0", "#0");
		syncReport(1, controls, null, 0);
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		DataOutputStream m = syncMessage(payload, 53);
		m.writeByte(1);
		FormHandlerTest.text(m, "secret", false);
		ProfileSyncTest.extract(payload.toByteArray());
		FormScreen form = pressReport("Order Sheet");
		enterPassword("guess");
		assertEquals("Incorrect password!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(form).getNextStartedActivity());
		FormScreenTest.press(form, "Btn_Report");
		enterPassword("secret");
		assertEquals(ReportScreen.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	private static void enterPassword(String typed) {
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter report password", shadowOf(asked).getTitle().toString());
		((EditText) shadowOf(asked).getView()).setText(typed);
		TestApp.ok(asked);
	}

	@Test
	public void reportThatIsNotStoredEndsWithAMessage() throws Exception {
		closesWith(runReport("No Such Report"), "Report No Such Report is not available.");
	}

	/** The report's exit message: OK goes to the home screen and closes the report. */
	private static void closesWith(ReportScreen report, String message) {
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(shown).getMessage().toString());
		TestApp.ok(shown);
		assertEquals(homeScreen.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
		assertTrue(report.isFinishing());
	}

	/** A report with the runtime parameter on this field (ShipCity = ? with operator 1), run from the button: it asks for the values. */
	private static ReportScreen askedFor(String field, int operator) throws Exception {
		ByteArrayOutputStream controls = new ByteArrayOutputStream();
		control(controls, FormHandler.TEXTBOX, "Txt_Customer", 50, "Customer", "", "#0", "#0");
		syncReport(1, controls, field, operator);
		ReportScreen report = runReport("Order Sheet");
		assertEquals("Enter input parameters", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		return report;
	}
}
