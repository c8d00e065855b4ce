package com.DB.android.wifi.CellicaLibrary;

import static java.nio.charset.StandardCharsets.UTF_16LE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.ContentValues;
import android.database.Cursor;

import com.DB.android.wifi.CellicaSynchronization.OngoingTrackSyncInfo;

/**
 * A profile and its records arrive in a track-sync data file (messages 1, 6, 3, 4, 5) that
 * OngoingTrackSyncInfo extracts; local edits are then written for the next upload.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSyncTest {

	private static final int PID = 9001;
	private static final String NAME = "SyncOrders";

	@Test
	public void profileAndRecordsFromSyncThenLocalEditsGoToUpload() throws Exception {
		SyncSettings.getInstance().setDesktopSyncVersion(1); // as the reply metadata sets it: null flags before values
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		DataOutputStream m = new DataOutputStream(payload);
		m.writeByte(0);     // CallAgain: last batch
		m.writeShort(5);    // RequestID (app type 1)
		profileMessage(m, NAME);
		m.writeShort(6);
		m.writeInt(PID);
		String[][] sent = { { "Apple", "5", "2024-01-02 03:04:05" }, { "Pear", "6", "2024-01-03 00:00:00" }, { "Fig", "7", "2024-01-04 00:00:00" } };
		for (int rid = 1; rid <= 3; rid++) {
			byte[] r = record(sent[rid - 1][0], Integer.parseInt(sent[rid - 1][1]), sent[rid - 1][2]);
			m.writeInt(7);
			m.writeInt(rid);
			m.writeInt(r.length);
			m.write(r);
		}
		m.writeInt(0);
		recordMessage(m, 3, 4, record("Kiwi", 8, "2024-02-01 10:20:30"));
		recordMessage(m, 4, 2, record("Plum", 9, "2024-02-03 04:05:06"));
		m.writeShort(5);
		m.writeInt(PID);
		m.writeInt(7);
		m.writeInt(3);
		profileMessage(m, "Renamed"); // the same profile id again: refused
		m.writeShort(0);
		extract(payload.toByteArray());

		assertEquals(NAME, DBProfileHandler.getProfileName(PID));
		assertEquals(-1, DBProfileHandler.getProfileID("Renamed"));
		assertEquals(-2, DBProfileHandler.createNewProfile(PID, header("Renamed"), META, "", 0, (short) 0, new Vector<Short>(),
				(short) 0, "", (short) 7));
		Cursor c = DBProfileHandler.getCurrentProfileDataByRows(NAME, "select * from [" + NAME + "]", 0, 10, 0);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext())
			rows.append(c.getInt(0)).append('/').append(c.getInt(1)).append(' ').append(c.getInt(2)).append(' ').append(c.getString(4))
					.append(' ').append(c.getInt(5)).append(' ').append(c.getString(6)).append(';');
		c.close();
		assertEquals("7/2 0 Plum 9 2024-02-03 04:05:06;7/4 0 Kiwi 8 2024-02-01 10:20:30;7/1 0 Apple 5 2024-01-02 03:04:05;", rows.toString());

		// A record added and a desktop record edited on the phone, saved and marked unsent as EditDialog does.
		int rid = DBProfileHandler.getNextRecordId(NAME, 0);
		ContentValues add = new ContentValues();
		add.put("wdbvpSource", 0);
		add.put("wdbvpRecID", rid);
		add.put("recordStatus", -4);
		add.put("recordInfo", "");
		add.put("[Item]", "Lime");
		add.put("[Qty]", 3);
		add.put("[Due]", "2024-05-06 07:08:09");
		DatabaseHandler.getInstance().InsertRow("[" + NAME + "]", add, 0);
		DBProfileHandler.addResendRecordEntry(NAME, 0, rid);
		ContentValues edit = new ContentValues();
		edit.put("[Item]", "Apricot");
		edit.put("recordStatus", -5);
		DatabaseHandler.getInstance().UpdateRow("[" + NAME + "]", edit, "wdbvpSource = 7 AND wdbvpRecID = 1", 0);
		DBProfileHandler.addResendRecordEntry(NAME, 7, 1);

		// The next upload writes each queued record, as CSSUtilities.resendRecord does.
		File upload = File.createTempFile("b_sync", ".dat");
		upload.deleteOnExit();
		Cursor q = DatabaseHandler.getInstance().rawQuery("select profileName, wdbvpRecID, wdbvpSource from resendRecordsTab", 0);
		while (q.moveToNext())
			CSSUtilities.createRecordDataForResend(q.getString(0), q.getInt(2), q.getInt(1), DBProfileHandler.getProfileDest(q.getString(0)), upload);
		q.close();
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		uploadMessage(new DataOutputStream(expected), 3, 0, rid, record("Lime", 3, "2024-05-06 07:08:09"));
		uploadMessage(new DataOutputStream(expected), 4, 7, 1, record("Apricot", 5, "2024-01-02 03:04:05"));
		assertArrayEquals(expected.toByteArray(), Files.readAllBytes(upload.toPath()));
	}

	/** Record metadata: Item VARCHAR, Qty INTEGER, Due DATETIME. */
	private static final byte[] META = meta();

	private static byte[] meta() {
		ByteBuffer b = ByteBuffer.allocate(3 * 4 + 2 * (4 + 3 + 3));
		b.putShort((short) 12).putShort((short) 8).put("Item".getBytes(UTF_16LE));
		b.putShort((short) 4).putShort((short) 6).put("Qty".getBytes(UTF_16LE));
		b.putShort((short) 11).putShort((short) 6).put("Due".getBytes(UTF_16LE));
		return b.array();
	}

	private static byte[] header(String name) {
		byte[] h = new byte[112];
		ByteBuffer.wrap(h).putShort((short) 0).putShort((short) 3).putShort((short) (2 * name.length())).put(name.getBytes(UTF_16LE));
		return h;
	}

	private static void profileMessage(DataOutputStream m, String name) throws Exception {
		m.writeShort(1);
		m.writeShort(0);
		m.writeInt(PID);
		m.write(header(name));
		m.writeShort(META.length);
		m.write(META);
		m.writeShort(0);
		m.writeShort(1);                     // one sort column: Item, descending
		m.writeShort(10);
		m.write("Item\0".getBytes(UTF_16LE));
		m.writeShort(1);
		m.writeShort(0);
		m.writeShort(0);                     // no auto-number column
		m.writeShort(1);                     // primary key: Item
		m.writeShort(0);
		m.writeInt(3);                       // records to come
	}

	/** Column offsets (from the offset table, offset[0] = 4N) and values, each after an i16 null flag. */
	private static byte[] record(String item, int qty, String due) throws Exception {
		byte[] text = (item + "\0").getBytes(UTF_16LE);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		d.writeInt(12);
		d.writeInt(12 + 2 + text.length);
		d.writeInt(12 + 2 + text.length + 6);
		d.writeShort(0);
		d.write(text);
		d.writeShort(0);
		d.writeInt(qty);
		d.writeShort(0);
		for (String part : due.split("[- :]"))
			d.writeShort(Integer.parseInt(part));
		d.writeInt(0);
		return bytes.toByteArray();
	}

	private static void recordMessage(DataOutputStream m, int type, int rid, byte[] r) throws Exception {
		m.writeShort(type);
		m.writeInt(PID);
		m.writeInt(r.length + 12);
		m.writeInt(7);
		m.writeInt(rid);
		m.writeInt(r.length);
		m.write(r);
	}

	private static void uploadMessage(DataOutputStream m, int type, int rs, int rid, byte[] r) throws Exception {
		m.writeShort(type);
		m.writeInt(PID);
		m.writeInt(rs);
		m.writeInt(rid);
		m.writeInt(r.length + 4);
		m.writeInt(0);
		m.write(r);
	}

	/** Writes the received data file (encFlag 0 + gzip) and lets OngoingTrackSyncInfo extract it. */
	public static void extract(byte[] payload) throws Exception {
		File raw = File.createTempFile("sync", ".dat");
		raw.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(raw)) {
			out.write(new byte[] { 0, 0 });
			GZIPOutputStream gz = new GZIPOutputStream(out);
			gz.write(payload);
			gz.finish();
		}
		OngoingTrackSyncInfo track = new OngoingTrackSyncInfo();
		Field rawFile = OngoingTrackSyncInfo.class.getDeclaredField("rawFile");
		rawFile.setAccessible(true);
		rawFile.set(track, raw);
		Method extractData = OngoingTrackSyncInfo.class.getDeclaredMethod("ExtractData", InputStream.class);
		extractData.setAccessible(true);
		assertEquals(true, extractData.invoke(track, (InputStream) null));
	}
}
