package com.DB.android.wifi.CellicaLibrary;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Data encrypted for the desktop (salt, key offset, IV, AES) reads back with the key DecryptData derives. */
@RunWith(RobolectricTestRunner.class)
public class UploadEncryptionTest {

	@Test
	public void encryptedDataReadsBackWithDecryptData() throws Exception {
		byte[] plain = "records for the desktop".getBytes("UTF-8");
		byte[] sent = CSSUtilities.getInstance().encryptData(plain);
		DataInputStream in = new DataInputStream(CSSUtilities.DecryptData(1, new ByteArrayInputStream(sent)));
		byte[] back = new byte[in.readInt()];
		in.readFully(back);
		assertArrayEquals(plain, back);
	}
}
