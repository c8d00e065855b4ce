/*
 * Reads typed values from a byte stream: booleans, bytes, 16-, 32- and 64-bit integers in either
 * byte order, floats, doubles and UTF-16LE strings. The first two constructors add gzip
 * decompression, so a cipher stream is decrypted and then inflated before buffering, while the
 * third reads the file bytes unchanged. The integer readers catch failures and return -1, so a
 * result of -1 can be either a real value or an error.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

import javax.crypto.CipherInputStream;

public class CSSInputStream extends BufferedInputStream{
	/**
	 * Replaced by every fixed-size numeric read; it holds the bytes of the most recent one.
	 */
	byte []data;
	public static int MAX_READ=1024;
	public CSSInputStream(CipherInputStream cis) throws IOException
	{
	 // GZIPInputStream reads the gzip header in its constructor, which is why construction can
	 // throw IOException; 4096 is its inflater buffer size.
	 super(new GZIPInputStream(cis,4096));
	}
	
	public CSSInputStream(InputStream cis,boolean AnyFlag) throws IOException
	{
	 super(new GZIPInputStream(cis));	
	}
	
	public CSSInputStream(FileInputStream fin,int mode)
	{
		super(fin);
	}
	public boolean ReadBoolean() throws IOException {
	    // At end of stream, read() returns -1, which is nonzero, so the result is true.
	    return read() != 0;
	}
	
	public byte ReadByte() throws IOException {
		// End of stream (-1) becomes byte -1, the same as a real 0xFF byte.
		return (byte)read();
	}
	
	public float ReadFloat() throws IOException
	{
		data=new byte[4];
		read(data);
		ByteBuffer byteBuffer=ByteBuffer.wrap(data);
		// ByteBuffer uses big-endian order by default.
		return byteBuffer.getFloat();
	}
	public double ReadDouble() throws IOException
	{
		data=new byte[8];
		read(data);
		ByteBuffer byteBuffer=ByteBuffer.wrap(data);
        return byteBuffer.getDouble();
	}
	public int ReadIntBE(){
		int val=-1;
		try{
			data = new byte[4];
			read(data, 0, 4);
			// The most significant byte comes first: 00 00 01 02 gives 258.
			val = (data[3] & 0xff) | ((data[2] & 0xff) << 8) |	((data[1] & 0xff) << 16) | ((data[0] & 0xff) << 24);
		}catch(Exception e){}
		return val; 
		
	}
	// big endian
		public long ReadLongBE(){
			long val=-1;
			try{
				data = new byte[8];
				read(data, 0, 8);
				val = 0;
				for (int i=0;i<data.length;i++)
				    val=(val<<8)+(data[i]& 0xff);
			}catch(Exception e){
				val=-1;
			}
			return val; 
		}
	public int ReadIntLE()
	{
		int val=-1;
		try{
		data=new byte[4];
		read(data, 0, 4);
		// The least significant byte comes first: 02 01 00 00 gives 258.
		val = (data[0] & 0xff) | ((data[1] & 0xff) << 8) | ((data[2] & 0xff) << 16) | ((data[3] & 0xff) << 24);
		}catch(Exception e){}
		return val; 
	}
	public short ReadShortLE()
	{
		short val=-1;
		try{
			data = new byte[2];
			read(data, 0, 2);
			val = (short) ((data[0] & 0xff) | ((data[1] & 0xff) << 8 ));
		}catch(Exception e){}
		return val;
		
	}
	public short ReadShortBE()
	{
		short val=-1;
		try{
			data = new byte[2];
			read(data, 0, 2);
			val = (short) ((data[1] & 0xff) | ((data[0] & 0xff) << 8 ));
		}catch(Exception e){}
		return val;
		
	}
	/**
	 * Fills the buffer in chunks of at most MAX_READ bytes. For 2500 bytes that is 1024, then
	 * 1024, then the remaining 452. Exceptions are rethrown wrapped in a RuntimeException, so a
	 * partly filled buffer is never returned silently.
	 */
	public void Read(byte []buffer){

	try{    
		
		int RecDataLen = buffer.length;

			int offset=0;
			int Bytesreads;
			if ( RecDataLen > MAX_READ) {
				while (RecDataLen>offset+MAX_READ) {
					  Bytesreads=read(buffer,offset,MAX_READ);
					  offset=offset+Bytesreads;
				}
				int rem=RecDataLen-offset;
				read(buffer, offset,rem);
			}
			else{
				read(buffer, 0,RecDataLen);
			}
		
	}
	catch(Exception e){
		throw new RuntimeException(e);
	}
	}
	/**
	 * The prefix is a big-endian 16-bit byte count, not a char count, followed by UTF-16LE text. The
	 * count is read as unsigned, from 0 to 65535.
	 */
	public String ReadString(){
		String s="";
		try{
			// A failed ReadShortBE returns -1, which the mask turns into 65535.
			int Len=ReadShortBE() & 0xFFFF;
			byte []tempByteData=new byte[Len];
			read(tempByteData, 0, Len);
			s=new String(tempByteData,"UTF-16LE");
		}catch(Exception e){}
		return s;
	}
	/**
	 * dataLen is a byte count; a negative value throws inside the try, and the method then returns
	 * an empty string.
	 */
	public String ReadString(int dataLen){
		String s="";
		try{
			byte []tempByteData=new byte[dataLen];
			read(tempByteData, 0, dataLen);
			s=new String(tempByteData,"UTF-16LE");
		}catch(Exception e){}
		return s;
	}
	public short readWordBe(){
		return ReadShortBE();
	}
	
}
