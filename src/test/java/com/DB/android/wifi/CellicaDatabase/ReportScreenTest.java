package com.DB.android.wifi.CellicaDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.Inflater;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;

import com.DB.android.wifi.CellicaLibrary.FormHandler;
import com.DB.android.wifi.CellicaLibrary.FormHandlerTest;
import com.DB.android.wifi.CellicaLibrary.ProfileSyncTest;

/** Reports that came by sync, run from the sample form's Report button: ReportScreen renders them to a PDF and opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RunApp.RealTabHost.class, RunApp.RealTabSpec.class })
public class ReportScreenTest {

	@After
	public void closeDatabase() throws Exception {
		new FormScreenTest().closeDatabase();
	}

	/** Messages 51 and 52 (as a sync delivers them): report 401 "Order Sheet" on SampleOrders (profile 1), one tab of these controls. */
	private static void syncReport(int count, ByteArrayOutputStream controls) throws Exception {
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(info);
		d.writeShort(0);
		FormHandlerTest.text(d, "Order Sheet", false);
		d.writeInt(400); // height, width
		d.writeInt(300);
		for (int v : new int[] { 15, 255, 255, 255, 0, 1, 0 }) // font size, white, portrait, Letter, no input parameters
			d.writeShort(v);
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		DataOutputStream m = new DataOutputStream(payload);
		m.writeByte(0);
		m.writeShort(5);
		m.writeShort(51);
		m.writeInt(401);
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

	/** Opens the sample form on its second record, presses the Report button and waits until ReportScreen hands the PDF on. */
	private static ReportScreen runReport(String name) throws Exception {
		FormScreenTest.addTab(1, FormHandler.BUTTON, "Btn_Report", "Report", "Report", "#0", "#0", "#0", "#0", name);
		FormScreen form = FormScreenTest.open("SampleOrders_Form");
		FormScreenTest.press(form, "Btn_Next");
		FormScreenTest.press(form, "Btn_Report");
		ReportScreen report = Robolectric.buildActivity(ReportScreen.class, shadowOf(form).getNextStartedActivity()).setup().get();
		for (int i = 0; i < 1000 && !report.isFinishing(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return report;
	}

	/** The text of the PDF's page streams, inflated. */
	private static String pdfText(File pdf) throws Exception {
		byte[] b = Files.readAllBytes(pdf.toPath());
		String raw = new String(b, StandardCharsets.ISO_8859_1);
		StringBuilder text = new StringBuilder();
		for (int at = raw.indexOf("stream\n"); at >= 0; at = raw.indexOf("stream\n", at + 1)) {
			int end = raw.indexOf("endstream", at);
			Inflater inflater = new Inflater();
			inflater.setInput(b, at + 7, end - at - 7);
			byte[] out = new byte[1 << 20];
			int n = inflater.inflate(out);
			text.append(new String(out, 0, n, StandardCharsets.ISO_8859_1));
			at = end + 9;
		}
		return text.toString();
	}

	@Test
	public void reportRendersTheCurrentRecordAndOpensThePdf() throws Exception {
		ByteArrayOutputStream controls = new ByteArrayOutputStream();
		control(controls, FormHandler.LABLE, "Lbl_Customer", 10, "Customer", "#0");
		control(controls, FormHandler.TEXTBOX, "Txt_Customer", 50, "Customer", "", "#0", "#0");
		control(controls, FormHandler.TEXTBOX, "Txt_City", 90, "ShipCity", "", "#0", "#0");
		syncReport(3, controls);
		ReportScreen report = runReport("Order Sheet");
		Intent shown = shadowOf(report).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shown.getAction());
		assertEquals("application/pdf", shown.getType());
		Files.copy(new File(shown.getData().getPath()).toPath(), new File("target/report.pdf").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		String text = pdfText(new File(shown.getData().getPath()));
		System.out.println(text);
		assertTrue(text, text.contains("Green Valley Foods") && text.contains("Lakeside"));
	}
}
