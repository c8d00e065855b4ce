package com.DB.android.wifi.CellicaLibrary;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reader for form and report definition blobs. The inherited readShort and readInt are
 * big-endian; readShortLE reads a little-endian short. Text is always UTF-16LE, and every length
 * counts bytes, not characters.
 */
public class CDataInputStream extends DataInputStream
{
	public CDataInputStream(InputStream in)
	{
		super(in);
	}

	/**
	 * Bytes 02 01 give 258.
	 */
	public short readShortLE() throws IOException
	{
		int low = readUnsignedByte();
		int high = readUnsignedByte();
		return (short) (low | (high << 8));
	}

	/**
	 * A big-endian short byte length, then the text.
	 */
	public String readString() throws IOException
	{
		return readString(readShort());
	}

	/**
	 * A little-endian short byte length, then the text.
	 */
	public String readStringLE() throws IOException
	{
		return readString(readShortLE());
	}

	/**
	 * Reads len bytes of text, len taken as unsigned (0 to 65535); a length of 0 gives "".
	 */
	public String readString(short len) throws IOException
	{
		if(len == 0)
			return "";
		byte[] data = new byte[len & 0xFFFF];
		readFully(data);
		return new String(data, "UTF-16LE");
	}
}
