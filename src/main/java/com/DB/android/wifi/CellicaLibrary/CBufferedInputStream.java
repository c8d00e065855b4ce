package com.DB.android.wifi.CellicaLibrary;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * One length-prefixed extension block. The constructor takes exactly len bytes from the parent,
 * so the parent already stands right after the block; fields are then read from the front of the
 * block and whatever a newer writer added after them is passed over. Closing this stream does not
 * close the parent. readShort and readInt are big-endian.
 */
public class CBufferedInputStream extends DataInputStream
{
	/**
	 * Throws EOFException when the parent ends before len bytes.
	 */
	public CBufferedInputStream(InputStream parent, int len) throws IOException
	{
		super(new ByteArrayInputStream(readBlock(parent, len)));
	}

	private static byte[] readBlock(InputStream parent, int len) throws IOException
	{
		byte[] block = new byte[Math.max(len, 0)];
		int offset = 0;
		while(offset < block.length)
		{
			int count = parent.read(block, offset, block.length - offset);
			if(count < 0)
				throw new EOFException("block of " + len + " bytes ends after " + offset);
			offset += count;
		}
		return block;
	}

	/**
	 * A big-endian short byte length, then that many bytes of UTF-16LE text.
	 */
	public String readString() throws IOException
	{
		short len = readShort();
		if(len <= 0)
			return "";
		byte[] data = new byte[len];
		readFully(data);
		return new String(data, "UTF-16LE");
	}

	/**
	 * Passes over size bytes of the block, or what is left of it.
	 */
	public void skipDataBySize(int size) throws IOException
	{
		skip(size);
	}

	/**
	 * Passes over the rest of the block.
	 */
	public void skipRemainingBytes() throws IOException
	{
		skip(available());
	}
}
