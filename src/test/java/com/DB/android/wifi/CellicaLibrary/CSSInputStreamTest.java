/*
 * Checks CSSInputStream's readers against bytes laid out by hand. The first test gzips one message
 * of big- and little-endian ints, shorts, a long and length-prefixed UTF-16LE strings, then reads
 * each value back in the order written. The second test reads a 2500-byte uncompressed file into
 * one buffer.
 */
package com.DB.android.wifi.CellicaLibrary;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/** How the sync reads the numbers and strings of a message (gzip body, both byte orders). */
public class CSSInputStreamTest {

	@Test
	public void readsMessageNumbersAndStrings() throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		raw.write(new byte[] {0, 0, 1, 2});           // int BE 258
		raw.write(new byte[] {2, 1, 0, 0});           // int LE 258
		raw.write(new byte[] {1, 2});                 // short BE 258
		raw.write(new byte[] {2, 1});                 // short LE 258
		raw.write(new byte[] {0, 0, 0, 0, 0, 0, 1, 0}); // long BE 256
		raw.write(new byte[] {0, 4, 'O', 0, 'K', 0}); // byte-counted UTF-16LE string
		String note = "long note ".repeat(1640);      // 32800 bytes: the count is above 32767
		// The big-endian count 0x8020 is 32800, which would be negative as a signed short, so
		// ReadString must treat the count as unsigned.
		raw.write(new byte[] {(byte) 0x80, 0x20});
		raw.write(note.getBytes("UTF-16LE"));
		raw.write(new byte[] {'h', 0, 'i', 0});       // string of a given byte length
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
			gz.write(raw.toByteArray());
		}
		CSSInputStream in = new CSSInputStream(new ByteArrayInputStream(zipped.toByteArray()), true);
		assertEquals(258, in.ReadIntBE());
		assertEquals(258, in.ReadIntLE());
		assertEquals(258, in.ReadShortBE());
		assertEquals(258, in.ReadShortLE());
		assertEquals(256L, in.ReadLongBE());
		assertEquals("OK", in.ReadString());
		assertEquals(note, in.ReadString());
		assertEquals("hi", in.ReadString(4));
		// Reaching end of stream here shows every reader consumed exactly its own bytes.
		assertEquals(-1, in.read());
	}

	@Test
	public void readsLargeBufferInChunksFromPlainFile() throws Exception {
		byte[] data = new byte[2500];
		// Each byte holds its index mod 256, so the three bytes checked below differ from one
		// another.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		File f = File.createTempFile("css", ".bin");
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		byte[] got = new byte[2500];
		try (CSSInputStream in = new CSSInputStream(new FileInputStream(f), 0)) {
			in.Read(got);
		}
		// A correct value at index 2499 shows Read filled the whole buffer rather than stopping
		// after a partial read.
		assertEquals(data[0], got[0]);
		assertEquals(data[1500], got[1500]);
		assertEquals(data[2499], got[2499]);
	}
}
