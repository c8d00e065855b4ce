package com.DB.android.wifi.CellicaLibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.DB.android.wifi.CellicaDatabase.TestApp;

/** Form definitions: the shipped sample form read back, and a tab in the sync wire format saved by saveNewTab. */
@RunWith(RobolectricTestRunner.class)
public class FormHandlerTest {

	@Rule
	public final TestApp app = new TestApp();

	private static ControlInfo control(List<ControlInfo> controls, String id) {
		for (ControlInfo c : controls)
			if (c.ControlID.equals(id))
				return c;
		throw new AssertionError("no control " + id);
	}

	@Test
	public void sampleFormReadsBackIntoItsTab() {
		FormStartupInfo info = DatabaseHandler.getInstance().getFormStartUpInfo("SampleOrders_Form");
		assertTrue(info.logStr, info.isok);
		assertEquals("SampleOrders", info.ProfileName);
		assertArrayEquals(new String[] { "Orders" }, info.TabTitle);
		List<ControlInfo> tab = info.tabInfo[0].Controls;
		assertEquals(38, tab.size());

		assertEquals("Bill To", ((LabelInfo) control(tab, "Lbl_BillTo")).Caption);
		assertEquals("Customer", ((TextBoxInfo) control(tab, "Txt_Customer")).DataColumn);
		assertEquals("New", ((ButtonInfo) control(tab, "Btn_New")).Action);
		assertEquals("[Formula_SubTotal]+$Freight", ((FormulaInfo) control(tab, "Formula_Total")).Formula);
		// the data columns are columns of the form's profile table
		assertTrue(Arrays.asList(info.ColumnNames).containsAll(Arrays.asList("Customer", "Freight", "OrderDate")));

		List<ControlInfo> sub = ((SubFormInfo) control(tab, "OrderDetailr")).Controls;
		GridInfo grid = (GridInfo) control(sub, "Grid_OrderDetails");
		assertEquals(Arrays.asList("ProductName", "UnitPrice", "Quantity", "Discount"), grid.Columns);
		assertEquals("SUM( ($UnitPrice*$Quantity*(1-$Discount)/100)*100 )",
				((FormulaInfo) control(sub, "Formula_OrderSubTotal")).Formula);
	}

	/** Text with a length prefix: big-endian (S) or little-endian (SLE), then UTF-16LE bytes. */
	public static void text(DataOutputStream out, String s, boolean littleEndian) throws IOException {
		byte[] b = s.getBytes("UTF-16LE");
		out.writeShort(littleEndian ? Short.reverseBytes((short) b.length) : b.length);
		out.write(b);
	}

	/** Control header of FormHandler.saveNewTab: six LE ints, RGB, visible, font face, Param1 (version 0), unused, LE type, S id, notNull, S script. */
	public static void header(DataOutputStream out, int type, String id, int x) throws IOException {
		header(out, type, id, x, 20, 100, 30);
	}

	/** The same with the control's box. */
	public static void header(DataOutputStream out, int type, String id, int x, int y, int width, int height) throws IOException {
		for (int v : new int[] { x, y, width, height, 8, 0 })
			out.writeInt(Integer.reverseBytes(v));
		out.writeShort(255); out.writeShort(0); out.writeShort(0);
		out.writeShort(1);
		out.writeShort(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(Integer.reverseBytes(type));
		text(out, id, false);
		out.writeShort(1);
		text(out, "", false);
	}

	/** Tab 7 "Wire" with a label and a text box, control version 0. */
	private static byte[] wireTab() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(7);
		text(out, "Wire", false);
		out.writeInt(2);
		header(out, FormHandler.LABLE, "Lbl_Name", 10);
		text(out, "Name", true);
		out.writeShort(2);
		header(out, FormHandler.TEXTBOX, "Txt_Name", 60);
		text(out, "ShipName", true);
		text(out, "n/a", true);
		out.writeShort(1);
		out.writeShort(0);
		return bytes.toByteArray();
	}

	private static int storedTabs() {
		return Integer.parseInt(DatabaseHandler.getInstance().getSingleValue("select count(*) from FormDetails", 0));
	}

	@Test
	public void wireTabDecodesIntoItsControls() throws IOException {
		FormHandler.saveNewTab(1, wireTab());

		FormStartupInfo info = DatabaseHandler.getInstance().getFormStartUpInfo("SampleOrders_Form");
		int t = Arrays.asList(info.TabTitle).indexOf("Wire");
		assertTrue(t >= 0);
		List<ControlInfo> tab = info.tabInfo[t].Controls;
		assertEquals(2, tab.size());

		LabelInfo label = (LabelInfo) tab.get(0);
		assertEquals("Lbl_Name", label.ControlID);
		assertEquals(10, label.X);
		assertEquals(13, label.FontSize); // stored size + 5
		assertFalse(label.AllowNull);
		assertEquals("Name", label.Caption);
		assertEquals(2, label.Alignment);

		TextBoxInfo box = (TextBoxInfo) tab.get(1);
		assertEquals("Txt_Name", box.ControlID);
		assertEquals(60, box.X);
		assertEquals("ShipName", box.DataColumn);
		assertEquals("n/a", box.DefaultValue);
		assertTrue(box.isReadOnly);
		assertEquals(0, box.ContentType);
	}

	@Test
	public void truncatedWireTabIsDropped() throws IOException {
		byte[] full = wireTab();
		int before = storedTabs();
		// every cut, in the header or in a body (the text box reader returns null, which saveNewTab then trips on)
		for (int cut = 0; cut < full.length; cut++)
			FormHandler.saveNewTab(1, Arrays.copyOf(full, cut));
		assertEquals(before, storedTabs());
	}
}
