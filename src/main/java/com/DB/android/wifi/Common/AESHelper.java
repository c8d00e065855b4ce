package com.DB.android.wifi.Common;

import android.util.Base64;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (CBC, PKCS5 padding) for short texts kept in preferences. The key is the first 16 bytes
 * of the SHA-256 of seed. The result is Base64 of a random 16-byte IV followed by the cipher
 * text, so one text encrypts differently each time.
 */
public class AESHelper
{
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String seed, String clear) throws Exception
	{
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(clear.getBytes("UTF-8"));

		byte[] result = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	/**
	 * An empty cipher text, as stored before anything was encrypted, gives "".
	 */
	public static String decrypt(String seed, String encrypted) throws Exception
	{
		if(encrypted == null || encrypted.length() == 0)
			return "";
		byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed), new IvParameterSpec(data, 0, IV_LENGTH));
		byte[] clear = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(clear, "UTF-8");
	}

	private static SecretKeySpec getKey(String seed) throws Exception
	{
		return new SecretKeySpec(Arrays.copyOf(CSSUtilities.SHA256(seed.getBytes("UTF-8")), 16), "AES");
	}
}
