package com.DB.android.wifi.CellicaLibrary;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One length-prefixed extension block. The constructor takes exactly len bytes from the parent,
 * so the parent already stands right after the block; fields are then read from the front of the
 * block and whatever a newer writer added after them is passed over. Closing this stream does not
 * close the parent. readShort and readInt are big-endian; text reads as in CDataInputStream.
 */
public class CBufferedInputStream extends CDataInputStream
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
		new DataInputStream(parent).readFully(block);
		return block;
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
