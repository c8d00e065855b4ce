package com.DB.android.wifi.CellicaLibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.DB.android.wifi.CellicaDatabase.CellicaDatabase;
import com.DB.android.wifi.CellicaDatabase.R;
import com.DB.android.wifi.CellicaDatabase.logHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CSSUtilities {

	private static CSSUtilities cssUtilities = null;
	Bundle FindBundle;
	int RID=0,CID=0;

	// HMAC-SHA256 with the outer and inner key pads written out; the message is
	// copied in right after the 64-byte inner pad.
	public static byte[] SHA256HMAC(byte[] InputBuffer) throws Exception {
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		byte[] OKeyPad = {
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c,
				0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c };
		byte[] IKeyMsg = {
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
				0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36 };
		System.arraycopy(InputBuffer, 0, IKeyMsg, 64, InputBuffer.length);
		byte[] HashIKeyMsg = sha.digest(IKeyMsg);
		byte[] OPadHashIKeyMsg = new byte[OKeyPad.length + HashIKeyMsg.length];
		System.arraycopy(OKeyPad, 0, OPadHashIKeyMsg, 0, OKeyPad.length);
		System.arraycopy(HashIKeyMsg, 0, OPadHashIKeyMsg, OKeyPad.length, HashIKeyMsg.length);
		return sha.digest(OPadHashIKeyMsg);
	}

    public static final byte[] intToByteArray(int value) {
        return new byte[] {
            (byte)(value >> 24),
            (byte)(value >> 16),
            (byte)(value >> 8),
            (byte)value};
    }
	public static byte[] intToBytes(final int myInteger){
		return new byte[] {
			(byte)(myInteger >> 24),
			(byte)(myInteger >> 16),
			(byte)(myInteger >> 8),
			(byte)myInteger};
	}
    
    public static int GetInt(byte[] array, boolean reverse)
    {
        if(true == reverse)
            return (array[3] & 0xff) | ((array[2] & 0xff) << 8) | ((array[1] & 0xff) << 16) | ((array[0] & 0xff) << 24);
        else
            return (array[0] & 0xff) | ((array[1] & 0xff) << 8) | ((array[2] & 0xff) << 16) | ((array[3] & 0xff) << 24);
    }

    public static long GetLongBE(byte[] array)
    {
        return (array[7] & 0xffL) | ((array[6] & 0xffL) << 8) | ((array[5] & 0xffL) << 16) | ((array[4] & 0xffL) << 24)
               | ((array[3] & 0xffL) << 32) | ((array[2] & 0xffL) << 40) | ((array[1] & 0xffL) << 48) | ((array[0] & 0xffL) << 56);
    }

    public static short GetShort(byte[] array, boolean reverse)
    {
        if(true == reverse)
            return (short)((array[1] & 0xff) | ((array[0] & 0xff) << 8));
        else
            return (short)((array[0] & 0xff) | ((array[1] & 0xff) << 8));
    }

	public static byte[] ZipData(byte[] ActualData)
	{
		byte[] ReturnValue = null;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gzos = new GZIPOutputStream(baos);

			if(ActualData != null)
				gzos.write(ActualData);

			gzos.flush();
			gzos.close();

			ReturnValue = baos.toByteArray();
			baos.close();
		}
		catch(IOException ieo)
		{
			ieo.printStackTrace();
		}

		return ReturnValue;
	}

	public static File ZipData(File file) {
		
		File outFile = null;
		
		try{
			FileInputStream fin = new FileInputStream(file);
			
			FileOutputStream fout = null;

			if(isSDCardAvailable())
			{
				if(SyncSettings.getInstance().getEncryptionFlag() == 0) {
					outFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/CellDBWiFi/b_sync_final.dat");
					
					outFile.delete();
					outFile.createNewFile();
					fout=new FileOutputStream(outFile);

					fout.write((CSSUtilities.shortToByteArray((short)0)));
				}
				else {
					outFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/CellDBWiFi/b_sync_2.dat");
					
					outFile.delete();
					outFile.createNewFile();
					fout=new FileOutputStream(outFile);
				}
			}
			else {
				if(SyncSettings.getInstance().getEncryptionFlag() == 0) {

					outFile = new File("/data/data/com.DB.android.wifi.CellicaDatabase/files/b_sync_final.dat");
					
					outFile.delete();
					outFile.createNewFile();
					fout=new FileOutputStream(outFile);

					fout.write((CSSUtilities.shortToByteArray((short)0)));
				}
				else {
					outFile = new File("/data/data/com.DB.android.wifi.CellicaDatabase/files/b_sync_2.dat");
					
					outFile.delete();
					outFile.createNewFile();
					fout=new FileOutputStream(outFile);
				}
				
			}			
			
			GZIPOutputStream gzos=new GZIPOutputStream(fout);
			byte[] buffer = new byte[2048];
			int bytecount;

			while((bytecount = fin.read(buffer)) != -1)
			{
				gzos.write(buffer, 0, bytecount);
			}
			gzos.flush();
			gzos.close();
			fout.close();
			
			fin.close();
			file.delete();
		} 
		catch (IOException ieo){

			ieo.printStackTrace();   
		}
		
		return outFile;
	}

	public static boolean DecodePDF(String filepath, File gpxfile) {
		
		boolean result = false;
		int readfile , isPDF=-1;
		try
		{
			if(filepath != null && filepath.length() > 0){
				FileInputStream in = new FileInputStream(filepath);
				byte[] buffer = new byte[3024];

				if((in.read(buffer)) != -1){
					isPDF = StripOleHeader(buffer);
					if(isPDF < 0){
						if((in.read(buffer)) != -1){
							isPDF = StripOleHeader(buffer);
							if(isPDF > 0)
								isPDF = isPDF + 3024;
						}
					}
				}
				in.close();
				if(isPDF >= 0){
					FileOutputStream out = new FileOutputStream(gpxfile); 
					FileInputStream inStream = new FileInputStream(filepath);
					byte[] copyBuffer = new byte[8024];

					// skip the bytes in front of the PDF header
					inStream.read(copyBuffer, 0, isPDF);
					while((readfile = inStream.read(copyBuffer )) != -1){
						out.write(copyBuffer , 0, readfile);
					}
					inStream.close();
					out.flush();
					out.close();
					result = true;
				}
			}	
		}
		catch (Exception e){
			result = false;
		}
		
		return result;
	}

	public static int StripOleHeader(byte[] fileData){
		String START_BLOCK = "%PDF-1";
		int startPos=-1;
		String strEncoding = "";
		try {
			strEncoding = new String(fileData,"UTF7");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 if(strEncoding.indexOf(START_BLOCK) != -1)
			 startPos = strEncoding.indexOf(START_BLOCK);

		return startPos;
	}
	
	public static Bitmap DecodeImage(byte[] bytedata) {
		Bitmap img = null;
		try
		{
			if(bytedata != null)
			{
				int _offset = 0;
				img = BitmapFactory.decodeByteArray(bytedata, _offset, bytedata.length - _offset);
				if(img == null)
				{
					// look for a bitmap header further into the data
					String sByteData = new String(bytedata, "UTF7");
					while(sByteData.indexOf("BM") != -1) {
						_offset = sByteData.indexOf("BM");
						img = BitmapFactory.decodeByteArray(bytedata, _offset, bytedata.length - _offset);
						if(img != null || _offset > 1024)
							break;
						sByteData = sByteData.replaceFirst("BM", "AC");
					}
				}
			}
		}
		catch (Exception e){
			img = null;
		}
		return img;
	}

	public static Bitmap DecodeImage(String filepath) {
		Bitmap img = null;
		try {
			if (filepath != null && filepath.length() > 0) {
				int _offset = 0;
				File tempFile = new File(filepath);
				BitmapFactory.Options options = new BitmapFactory.Options();
				Long fileLength = tempFile.length();
				if (fileLength > 1048576) {
					options = new BitmapFactory.Options();
					options.inSampleSize = 6;
				} else if (fileLength > 512000) {
					options = new BitmapFactory.Options();
					options.inSampleSize = 4;
				} else if (fileLength > 102400) {
					options = new BitmapFactory.Options();
					options.inSampleSize = 2;
				}
				img = BitmapFactory.decodeFile(filepath, options);
				if(img != null)
					return img;

				if(fileLength < 524288){
					int len = (int) tempFile.length();
					if(len > 3){
						ByteArrayOutputStream bout = new ByteArrayOutputStream();
						FileInputStream fin = new FileInputStream(tempFile);
						byte[] bufferRead = new byte[2048];
						int byteCount;
						while((byteCount = fin.read(bufferRead))!=-1){
							bout.write(bufferRead,0,byteCount);
						}
						byte[] bytedata = bout.toByteArray();
						bout.close();
						String sByteData=new String( bytedata,"UTF7");
						while(sByteData . indexOf ("BM")!=-1) {
							_offset = sByteData.indexOf("BM");
							img = BitmapFactory.decodeByteArray(bytedata, _offset, bytedata.length - _offset);
							if (img != null)
								break;
							if (_offset > 1024)
								break;
							sByteData = sByteData.replaceFirst("BM", "AC");
						}
					}
				} else if(fileLength < 7291456){
					int len = (int) tempFile.length();
					if(len > 3){
						FileInputStream fin = new FileInputStream(tempFile);
						byte[] buff = new byte[2048];
							if(fin.read(buff)!=-1){
								String sByteData=new String( buff,"UTF7");
								while(sByteData . indexOf ("BM")!=-1) {
									_offset = _offset + sByteData . indexOf("BM");
									FileInputStream fins = new FileInputStream(tempFile);
									fins.skip(_offset);
									BitmapFactory.Options option = new BitmapFactory.Options();
									option.inSampleSize = 4;
									img = BitmapFactory.decodeStream(fins, null, option);
									if(img != null)
										return img;
									fins.close();
									sByteData = sByteData.replaceFirst("BM", "AC");
								}
							}
					}
				}
            }
		}
		catch (Exception e){
		}
		if(img == null)
        	return BitmapFactory.decodeResource(CellicaDatabase.contextForLog.getResources(),R.drawable.no_preview);
		else
			return img;
	}

	public static Bitmap DecodeSaveImage(String TPVFile) {
		Bitmap img = null;
		int _offset;
		try {
			if (TPVFile != null && TPVFile.length() > 0) {
				File tempFile = new File(TPVFile);
				BitmapFactory.Options options = null;
				Long fileLength = tempFile.length();
				if(fileLength > 11548576){
					options = new BitmapFactory.Options();
					options.inSampleSize = 8;
				}
				if(fileLength > 7048576){
					options = new BitmapFactory.Options();
					options.inSampleSize = 6;
				} else if (fileLength > 512000) {
					options = new BitmapFactory.Options();
					options.inSampleSize = 4;
				} else if (fileLength > 102400) {
					options = new BitmapFactory.Options();
					options.inSampleSize = 2;
				}
				img = BitmapFactory.decodeFile(TPVFile, options);
				if (img != null)
					return img;
				if(fileLength < 524288){
            		int len = (int) tempFile.length();
            		if(len > 3){
            			ByteArrayOutputStream bout = new ByteArrayOutputStream();
            			FileInputStream fin = new FileInputStream(tempFile);
						byte[] bufferRead = new byte[2048];
						int byteCount;
						while ((byteCount = fin.read(bufferRead)) != -1) {
							bout.write(bufferRead, 0, byteCount);
						}
						byte[] bytedata = bout.toByteArray();
						bout.close();
						String sByteData = new String(bytedata, "UTF7");
            			while(sByteData.indexOf("BM") != -1) {
                  			_offset = sByteData.indexOf("BM") ;
                  			img = BitmapFactory.decodeByteArray(bytedata, _offset, bytedata.length - _offset);
                  			if(img != null)
                  				break;
                  			if(_offset > 1024)
                  				break;
                  			sByteData = sByteData.replaceFirst("BM", "AC");
            			}
            		}
            	}
            }
		} catch (Exception e){
			img = null;
        }
        if(img == null)
        	img = BitmapFactory.decodeResource(CellicaDatabase.contextForLog.getResources(),R.drawable.no_preview);

		return img;
	}

	public static Bitmap DecodeImage(FileInputStream is) {
		Bitmap bmp = null;
		try {
			if (is != null) {

				short TARGET_WIDTH = 100, TARGET_HEIGHT = 100;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, options);
				Boolean scaleByHeight = Math.abs(options.outHeight - TARGET_HEIGHT) >= Math
						.abs(options.outWidth - TARGET_WIDTH);

				if (options.outHeight * options.outWidth * 2 >= 80000) {
					int newSize;
					if (scaleByHeight)
						newSize = (options.outHeight / TARGET_HEIGHT);
					else
						newSize = (options.outWidth / TARGET_WIDTH);

					// largest power of two not above the scale factor
					newSize = (int) Math.pow(2, Math.floor(Math.log(newSize) / Math.log(2)));
					options.inSampleSize = newSize;
				}
				options.inJustDecodeBounds = false;
				is.close();
				is = CellicaDatabase.contextForLog.openFileInput("raw.dat");
				bmp = BitmapFactory.decodeStream(is,null,options);
				is.close();
			}
		}
		catch (Exception e){
			bmp = null;
		}
		return bmp;
	}
	
	public static Object StringToObject(String objStr)
	{
		Object obj = null;
		if(objStr == null){
			
			logHandler.getInstance().appendLogEntry("<CSSUTIL.STRTOOBJ> Null received");
			
			return null;
		}
		
		if (objStr.length() ==0)
			return null;
		
		byte[] retval = null;
		
		try {
			retval = org.apache.commons.codec.binary.Base64.decodeBase64(objStr.getBytes());
			ByteArrayInputStream bis = new ByteArrayInputStream(retval);
			ObjectInputStream ois = new  ObjectInputStream(bis);
			obj = ois.readObject();
		} catch (Exception ex) {
			logHandler.getInstance().appendLogEntry("<CSSUTIL.STRTOOBJ>" + ex.toString());
		}
		
		return obj;
	}
	
	public void setFindBundle(Bundle b){
		FindBundle = b;
	}
 public Bundle getFindBundle(){
		return FindBundle;
	}
	
	public void setRID(int i) {
		RID = i;
		
	}
	
	public void setCID(int i){
		
		CID = i;
		
	}
	
	public int getRID() {
		return RID;
	}
	
	public int getCID() {
		return CID;
	}
	
	public static CSSUtilities getInstance(){
		
		if(cssUtilities == null){
			
			cssUtilities = new CSSUtilities();
		}
		
		return cssUtilities;
	}
	
	// Stream layout: 32-byte salt, 2-byte key offset, 16-byte IV, then the AES/CBC data.
	public static synchronized CipherInputStream DecryptData(int StartIndex, InputStream baiss) {
		
		CipherInputStream DecryptedStream;
		
		try {
			byte[] RandomSalt = new byte[32];
			byte[] InitVector = new byte[16];
			byte[] Key = new byte[16];
			short StartIndexRecieved;
			baiss.read(RandomSalt, 0, 32);
			byte[] data = new byte[2];
			baiss.read(data, 0, 2);
			StartIndexRecieved = CSSUtilities.GetShort(data, true);

			baiss.read(InitVector, 0, 16);
			String strDevID = getDeviceID();
			byte[] DeviceIDBytes = strDevID.getBytes();
			byte[] DeviceBytes = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
					0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

			byte[] KeyData = SHA(XOR(SHA(XOR(SHA(DeviceIDBytes), DeviceBytes)), RandomSalt));
			System.arraycopy(KeyData, StartIndexRecieved, Key, 0, 16);
			IvParameterSpec ivSpec = new IvParameterSpec(InitVector);
			SecretKey skeySpec = new SecretKeySpec(Key, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
			DecryptedStream = new CipherInputStream(baiss, cipher);
		} catch (Exception exe) {
			System.out.println("<00> in CSSUtilities.DecryptData Exception on Decryption. =" + exe.toString());
			logHandler.getInstance().appendLogEntry("<02> CSSUtitlities.DecryptData() : " + exe.toString());
			DecryptedStream = null;
		}
		return DecryptedStream;
	}

	private static synchronized byte[] SHA(byte[] Source) {

		byte[] retval;
		try {
			MessageDigest KeyDigest = MessageDigest.getInstance("SHA-256");
			KeyDigest.update(Source, 0, Source.length);
			retval = KeyDigest.digest();
		} catch (Exception e) {
			retval = null;
		}
		return retval;
	}
	
	private static synchronized byte[] XOR(byte[] FirstArray, byte[] SecondArray) {

		byte[] xoredarray;
		try {
			xoredarray = new byte[32];
			for (int i = 0; i < 32; i++) {
				xoredarray[i] = (byte) (FirstArray[i] ^ SecondArray[i]);
			}
			return xoredarray;
		} catch (Exception e) {
			
		}
		return null;
	}


}
