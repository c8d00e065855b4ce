package com.DB.android.wifi.CellicaLibrary;

import static java.nio.charset.StandardCharsets.UTF_16LE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.ContentValues;
import android.database.Cursor;

import com.DB.android.wifi.CellicaDatabase.TestApp;
import com.DB.android.wifi.CellicaSynchronization.OngoingTrackSyncInfo;

/**
 * A profile and its records arrive in a track-sync data file (messages 1, 6, 3, 4, 5) that
 * OngoingTrackSyncInfo extracts; local edits are then written for the next upload.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSyncTest {

	@Rule
	public final TestApp app = new TestApp();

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
		records(m, record("Apple", 5, "2024-01-02 03:04:05"), record("Pear", 6, "2024-01-03 00:00:00"), record("Fig", 7, "2024-01-04 00:00:00"));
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
		assertEquals("7/2 0 Plum 9 2024-02-03 04:05:06;7/4 0 Kiwi 8 2024-02-01 10:20:30;7/1 0 Apple 5 2024-01-02 03:04:05;", rows());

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

	/**
	 * A manual sync adds the records in one transaction: an Item sent as its null flag alone skips
	 * that record only. Data cut off inside the records fails the sync, either way records are
	 * added, and leaves no transaction open.
	 */
	@Test
	public void badRecordIsSkippedAndCutOffRecordsFailTheSync() throws Exception {
		SyncSettings.getInstance().setDesktopSyncVersion(1);
		SyncSettings.getInstance().setSyncingInManualMode(true);
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		DataOutputStream m = new DataOutputStream(payload);
		m.writeByte(0);
		m.writeShort(5);
		profileMessage(m, NAME);
		records(m, record("Apple", 5, "2024-01-02 03:04:05"), record(null, 6, "2024-01-03 00:00:00"), record("Fig", 7, "2024-01-04 00:00:00"));
		m.writeShort(0);
		extract(payload.toByteArray());
		assertEquals("7/3 0 Fig 7 2024-01-04 00:00:00;7/1 0 Apple 5 2024-01-02 03:04:05;", rows());

		byte[][] many = new byte[300][];
		for (int i = 0; i < many.length; i++)
			many[i] = record("Item " + (100 + i), i, "2024-01-01 00:00:00");
		payload.reset();
		m.writeByte(0);
		m.writeShort(5);
		records(m, many);
		m.writeShort(0);
		// cut inside the header of record 150: encFlag, gzip header, stored block header, 9 bytes to the records
		byte[] cut = Arrays.copyOf(dataFile(payload.toByteArray()), 2 + 10 + 5 + 9 + 150 * (12 + many[0].length) + 2);
		for (boolean manual : new boolean[] { true, false }) {
			SyncSettings.getInstance().setSyncMode(manual ? 1 : 0); // the preferences' Manual, or Automatic
			SyncSettings.getInstance().setSyncingInManualMode(manual);
			Boolean[] ended = new Boolean[2];
			Thread sync = new Thread(() -> {
				try {
					ended[0] = extracted(cut);
					ended[1] = DatabaseHandler.getInstance().getDatabaseForMRA(0).inTransaction();
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
			sync.start();
			sync.join(30000);
			assertFalse(sync.isAlive());
			assertArrayEquals(new Boolean[] { false, false }, ended);
		}
	}

	private static String rows() {
		Cursor c = DBProfileHandler.getCurrentProfileDataByRows(NAME, "select * from [" + NAME + "]", 0, 10, 0);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext())
			rows.append(c.getInt(0)).append('/').append(c.getInt(1)).append(' ').append(c.getInt(2)).append(' ').append(c.getString(4))
					.append(' ').append(c.getInt(5)).append(' ').append(c.getString(6)).append(';');
		c.close();
		return rows.toString();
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

	/** Column offsets (from the offset table, offset[0] = 4N) and values, each after an i16 null flag; a null item is the flag alone. */
	private static byte[] record(String item, int qty, String due) throws Exception {
		byte[] text = item == null ? new byte[0] : (item + "\0").getBytes(UTF_16LE);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		d.writeInt(12);
		d.writeInt(12 + 2 + text.length);
		d.writeInt(12 + 2 + text.length + 6);
		d.writeShort(item == null ? 1 : 0);
		d.write(text);
		d.writeShort(0);
		d.writeInt(qty);
		d.writeShort(0);
		for (String part : due.split("[- :]"))
			d.writeShort(Integer.parseInt(part));
		d.writeInt(0);
		return bytes.toByteArray();
	}

	/** Message 6: records 1, 2, ... from source 7, then 0. */
	private static void records(DataOutputStream m, byte[]... records) throws Exception {
		m.writeShort(6);
		m.writeInt(PID);
		for (int i = 0; i < records.length; i++) {
			m.writeInt(7);
			m.writeInt(i + 1);
			m.writeInt(records[i].length);
			m.write(records[i]);
		}
		m.writeInt(0);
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
		assertEquals(true, extracted(dataFile(payload)));
	}

	/** The payload gzipped without compression, so that an offset in it maps to one in the file. */
	private static byte[] dataFile(byte[] payload) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0, 0 });
		GZIPOutputStream gz = new GZIPOutputStream(out) {
			{
				def.setLevel(Deflater.NO_COMPRESSION);
			}
		};
		gz.write(payload);
		gz.finish();
		return out.toByteArray();
	}

	/** Whether OngoingTrackSyncInfo extracts this received data file. */
	private static boolean extracted(byte[] file) throws Exception {
		File raw = File.createTempFile("sync", ".dat");
		raw.deleteOnExit();
		Files.write(raw.toPath(), file);
		OngoingTrackSyncInfo track = new OngoingTrackSyncInfo();
		Field rawFile = OngoingTrackSyncInfo.class.getDeclaredField("rawFile");
		rawFile.setAccessible(true);
		rawFile.set(track, raw);
		Method extractData = OngoingTrackSyncInfo.class.getDeclaredMethod("ExtractData", InputStream.class);
		extractData.setAccessible(true);
		return (Boolean) extractData.invoke(track, (InputStream) null);
	}
}
