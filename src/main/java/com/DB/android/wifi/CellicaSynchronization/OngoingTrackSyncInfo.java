/*
 * Receives a sync payload from the desktop in one or more parts, spools it to a file and then
 * applies it on the device. GetMetadataForTrackSync builds the request header the device sends.
 * ProcessTSyncMetadata decodes each reply header, and while SyncMsgID is still 0 it also recreates
 * the sync.dat spool file. When ReceivedBytesCount equals SyncDataLength, ProcessTSyncData closes
 * the spool, runs ExtractData and frames an OK, ER or PartialOK answer. ExtractData reads the
 * spool as a stream of typed messages (profiles, records, forms, reports, passwords, macros,
 * logos, settings), passes each to the database, form and report handlers, and records progress in
 * the SyncSettings singleton. Instance fields hold one transfer's state between calls, while the
 * static pInfo and mra caches are shared by every instance.
 */
package com.DB.android.wifi.CellicaSynchronization;

import android.graphics.Color;
import android.os.Environment;

import com.DB.android.wifi.CellicaDatabase.PushNotificationHandler;
import com.DB.android.wifi.CellicaDatabase.logHandler;
import com.DB.android.wifi.CellicaLibrary.AutoSyncInfo;
import com.DB.android.wifi.CellicaLibrary.BackupHandler;
import com.DB.android.wifi.CellicaLibrary.CBufferedInputStream;
import com.DB.android.wifi.CellicaLibrary.CSSConstants;
import com.DB.android.wifi.CellicaLibrary.CSSInputStream;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.CommandInfo;
import com.DB.android.wifi.CellicaLibrary.ConditionInfo;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.ExtraFormInfo;
import com.DB.android.wifi.CellicaLibrary.FormHandler;
import com.DB.android.wifi.CellicaLibrary.GlobalVariableInfo;
import com.DB.android.wifi.CellicaLibrary.HelpInfo;
import com.DB.android.wifi.CellicaLibrary.LogoInfo;
import com.DB.android.wifi.CellicaLibrary.Macro;
import com.DB.android.wifi.CellicaLibrary.MacroGroupInfo;
import com.DB.android.wifi.CellicaLibrary.MacroInfo;
import com.DB.android.wifi.CellicaLibrary.MessageInfo;
import com.DB.android.wifi.CellicaLibrary.MultipleRecordAdder;
import com.DB.android.wifi.CellicaLibrary.PreferenceSettingInfo;
import com.DB.android.wifi.CellicaLibrary.ProfileInfo;
import com.DB.android.wifi.CellicaLibrary.ReportHandler;
import com.DB.android.wifi.CellicaLibrary.ReportInfo;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.CellicaLibrary.TabEventInfo;
import com.DB.android.wifi.CellicaLibrary.TimeStamp;
import com.DB.android.wifi.CellicaLibrary.UserInfo;
import com.DB.android.wifi.Common.CompareColumnType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds the state of one incoming multi-part transfer. ProcessTSyncMetadata must run on a first
 * part before ProcessTSyncData, because it opens DataBuffer and rawFile, which ProcessTSyncData
 * and ExtractData then use.
 */
public class OngoingTrackSyncInfo
{
	/**
	 * Identifier of the sync message being received, decoded from reply bytes 0-3. The value 0
	 * means no transfer is under way, and both ProcessTSyncMetadata and GetMetadataForTrackSync
	 * test it to tell a first part from a later one.
	 */
	public int				SyncMsgID = 0;
	/**
	 * Identifier of the latest part, decoded from reply bytes 8-11 on every part.
	 * GetMetadataForTrackSync echoes it back in bytes 11-14 of the next request header.
	 */
	public int				PartMsgID = 0;
	/**
	 * Total byte count of the whole payload, taken from reply bytes 4-7 of the first part. It is
	 * -1 before that, so isAnotherSync reads false until a length is known.
	 */
	public int 				SyncDataLength = -1;
	/**
	 * Bytes spooled so far. ProcessTSyncData starts extraction only when this exactly equals
	 * SyncDataLength; any other value, lower or higher, gives a PartialOK answer.
	 */
	public int				ReceivedBytesCount = 0;
	/**
	 * Output stream on rawFile that receives the payload bytes. ProcessTSyncMetadata opens it for
	 * a first part, and ProcessTSyncData closes it and sets it to null before extraction.
	 */
	public FileOutputStream DataBuffer = null;
	/**
	 * Spool file for the payload. It sits on external storage when an SD card is available and in
	 * the app files directory otherwise, and ExtractData reopens it for reading.
	 */
	File rawFile;
	/**
	 * First byte of the decoded payload, read by ExtractData. Values 2, 5 and 7 are control
	 * answers with no messages, 0 and 1 carry messages, and message type 6 sets it back to 0 when
	 * the record adder fails with error code 2.
	 */
	public byte CallAgainFlag = 0;
	/**
	 * Starts true and is cleared when a payload arrives with CallAgainFlag 1 and a nonzero app
	 * type. While it is true, the registration message sets track sync message type 2. Reset does
	 * not restore it, so once cleared it stays false for this instance.
	 */
	public boolean isNoNewUpdate = true;
	public static byte Location = 1; // 1 when the sync data is stored on external storage
	/**
	 * Bulk record adder used by message type 6. It is static, so one adder is shared by every
	 * instance and every payload; it is created on first use and reset only when a batch names a
	 * different profile ID.
	 */
	public static MultipleRecordAdder mra;
	
	/**
	 * Cached profile descriptor shared by the record add, update and delete messages. Those
	 * messages reload it when the profile ID differs or isok is false. It is cleared when its
	 * profile is added or deleted, or when all profiles are removed, so data from a removed table
	 * is not reused.
	 */
	public static ProfileInfo pInfo = null; 
	
	/**
	 * Starts with no transfer under way. DataBuffer and rawFile stay null until
	 * ProcessTSyncMetadata handles a first part.
	 */
	public OngoingTrackSyncInfo()
	{
		SyncMsgID = 0;
		PartMsgID = 0;
		SyncDataLength = -1;
		ReceivedBytesCount = 0;
	}
	
	/**
	 * Returns the counters to the no-transfer state, so the next reply header is handled as a
	 * first part and recreates the spool file. Only the DataBuffer reference is dropped here;
	 * closing the stream is done in ProcessTSyncData. CallAgainFlag and isNoNewUpdate keep their
	 * values.
	 */
	public void Reset()
	{
		try
		{
			SyncMsgID = 0;
			PartMsgID = 0;
			SyncDataLength = -1;
			ReceivedBytesCount = 0;
			DataBuffer = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * True while fewer bytes have arrived than the total announced. With the initial
	 * SyncDataLength of -1 the result is false, and once the counts are equal it is false again.
	 */
	public boolean isAnotherSync()
	{
		return SyncDataLength > ReceivedBytesCount;
	}
	
	/**
	 * Decodes one reply header, reading every integer big-endian: bytes 00 00 01 00 give 256.
	 * Bytes 16-19, when present, carry the desktop sync version, and bytes 20-21 carry an upgrade
	 * flag. For a first part it also reads the total length and recreates the spool file; later
	 * parts only update PartMsgID. Any exception, including an index past the end of a short
	 * array, makes it return false.
	 */
	boolean ProcessTSyncMetadata(byte[] Metadata)
	{
		try
		{
			// Stays -1 when the header is 16 bytes or shorter, and that -1 is what the first-part
			// log entry then records.
			int tempDesktopSyncVersion = -1;
			
			if(Metadata.length > 16)
			{
				//get Desktop Sync Version
				int DesktopSyncVersion = ((Metadata[16] & 0xFF) << 24) | ((Metadata[17] & 0xFF) << 16) |
						  ((Metadata[18] & 0xFF) << 8)  | ((Metadata[19] & 0xFF) << 0);
				tempDesktopSyncVersion = DesktopSyncVersion;
				// The desktop version is stored for every part that carries it, not only the
				// first.
				SyncSettings.getInstance().setDesktopSyncVersion(DesktopSyncVersion);
				if(Metadata.length > 20)
				{
					// Two-byte big-endian flag from bytes 20-21. Any nonzero value tells
					// SyncSettings that an upgrade is required, but the minimum version in bytes
					// 22-25 is read only when the flag equals 1; otherwise 0 is passed.
					short nIsUpgradeRequired = (short) (Metadata[21] & 0xFF | (short)((Metadata[20] & 0xFF) << 8));
					
					int nMinmRequiredDeviceSyncVersion = 0;
					if(nIsUpgradeRequired == 1)
						nMinmRequiredDeviceSyncVersion = ((Metadata[22] & 0xFF) << 24) | ((Metadata[23] & 0xFF) << 16) |
						  ((Metadata[24] & 0xFF) << 8)  | ((Metadata[25] & 0xFF) << 0);
					SyncSettings.getInstance().setMinimumDeviceSyncVersion(nIsUpgradeRequired != 0,nMinmRequiredDeviceSyncVersion);
					
				}
			}
			// For First Sync Message
			if(this.SyncMsgID == 0)
			{
				// The logged desktop version is -1 when the header had no version field.
				logHandler.getInstance().appendLogEntry("<DV:"+ tempDesktopSyncVersion+">");
				// Total size of the payload across all parts. ProcessTSyncData compares it with
				// ReceivedBytesCount to decide when extraction runs.
				this.SyncDataLength = ((Metadata[4] & 0xFF) << 24) | ((Metadata[5] & 0xFF) << 16) | ((Metadata[6] & 0xFF) << 8)  | ((Metadata[7] & 0xFF) << 0);
				// With an SD card, the CellDBWiFi folder on external storage is created first so
				// that sync.dat can be made inside it. Without a card, the file goes under the
				// path returned by getFilesDirectoryPath.
				if(CSSUtilities.isSDCardAvailable())
				{
					rawFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/CellDBWiFi");
					rawFile.mkdirs();
					rawFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/CellDBWiFi/sync.dat");
					Location = 1;
				}
				else
				{
					rawFile = new File(CSSUtilities.getFilesDirectoryPath() + "sync.dat");
				}
				// Deleting and recreating the file discards any spool left by an earlier transfer,
				// so the new payload starts in an empty file.
				rawFile.delete();
				rawFile.createNewFile();
				// The stream stays open across parts; the caller writes the received bytes into
				// DataBuffer and advances ReceivedBytesCount.
				DataBuffer = new FileOutputStream(rawFile);
				DataBuffer.write(new String().getBytes());
				// PartMsgID and then SyncMsgID are set last. If anything above throws, SyncMsgID
				// stays 0 and the next header is again handled as a first part.
				this.PartMsgID = ((Metadata[8] & 0xFF) << 24) | ((Metadata[9] & 0xFF) << 16) | ((Metadata[10] & 0xFF) << 8)  | ((Metadata[11] & 0xFF) << 0);
				this.SyncMsgID = ((Metadata[0] & 0xFF) << 24) | ((Metadata[1] & 0xFF) << 16) | ((Metadata[2] & 0xFF) << 8)  | ((Metadata[3] & 0xFF) << 0);
			}
			else
			{
				// Later parts only refresh PartMsgID. The total length and the spool file set up
				// by the first part stay in use.
				this.PartMsgID = ((Metadata[8] & 0xFF) << 24) | ((Metadata[9] & 0xFF) << 16) | ((Metadata[10] & 0xFF) << 8)  | ((Metadata[11] & 0xFF) << 0);
			}
		}
		catch (Exception e)
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Builds the device's answer once a part has been stored. When the spooled count equals the
	 * announced total, the stream is closed and ExtractData runs: a true result gives OK, and a
	 * false result or an exception gives ER. Otherwise the answer is PartialOK, sent after a
	 * three-second pause. The answer is framed as a 4-byte count of the bytes after it, a 2-byte
	 * payload length, the payload and a 2-byte request ID. OK gives a 10-byte frame with 6 in the
	 * count, and PartialOK gives 17 bytes with 13.
	 */
	byte[] ProcessTSyncData()
	{
		byte[] ResponseInBytes =  null;
		byte[] response;
		
		if(this.ReceivedBytesCount == this.SyncDataLength)
		{
			try
			{
				// Closing before ExtractData pushes every written byte to disk, because extraction
				// reopens rawFile with its own input stream. A failure to close is only printed,
				// and extraction is still attempted.
				this.DataBuffer.close();
				this.DataBuffer = null;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
	        boolean isOK = true;
			
			try 
			{
				// Exceptions that escape ExtractData are logged here and turned into an ER answer
				// instead of propagating to the caller.
				isOK = ExtractData(null);
			} 
			catch (Exception e) 
			{
				logHandler.getInstance().appendLogEntry(e.toString());
				isOK =  false;
			}
			if(isOK)
			{
				ResponseInBytes = new byte[]{ 'O', 'K' };
			}
			else
			{
				ResponseInBytes = new byte[]{ 'E', 'R' };
			}
		}
		else
		{
			// Any count other than the exact total counts as partial, so the desktop is told to
			// continue sending.
			ResponseInBytes = new byte[]{ 'P', 'a', 'r', 't','i','a','l','O','K' };
			try 
			{
				// Three-second wait before a partial part is acknowledged. An interruption is only
				// logged, and PartialOK is still sent.
				Thread.sleep(3*1000);
			} 
			catch (Exception e) 
			{
				logHandler.getInstance().appendLogEntry("<OnTrack.SleepThread> : "+e.toString());
			}
		}
		
		try
		{
			// Eight bytes of framing around the payload: 4 for the count, 2 for the payload length
			// and 2 for the request ID.
			response = new byte[ResponseInBytes.length + 8];
			// length
			System.arraycopy(CSSUtilities.intToByteArray(response.length - 4), 0, response, 0, 4);
			// datalength
			System.arraycopy(CSSUtilities.shortToByteArray((short)ResponseInBytes.length), 0, response, 4, 2);
			// The payload starts at offset 6, after the count and the payload length.
			System.arraycopy(ResponseInBytes, 0, response, 6, ResponseInBytes.length);
			// request id
			System.arraycopy(CSSUtilities.shortToByteArray((short)SyncSettings.getInstance().getRequestID()), 0, response, ResponseInBytes.length + 6, 2);

		}
		catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<OTSI.PTSD>"+e.toString());			
			// Fallback when framing fails: the two bare bytes, with no count or request ID.
			response = new byte[] { 'E', 'R' };
		}
		return response;

	}
	
	/**
	 * Builds the 25-byte request header. Bytes 2-5 hold 19, the number of bytes after the first
	 * six (25 minus 6). Byte 6 is 1 while no transfer is under way and 2 afterwards, and bytes
	 * 7-10 and 11-14 hold the sync and part IDs, all 0xFF before the first part. Byte 16 is 1 when
	 * app settings are requested. Bytes 17-20 are then overwritten with the encoded value 3, which
	 * replaces the earlier write to byte 20, and getExtraTrackSyncMetadata may then replace the
	 * whole buffer with a longer one.
	 */
	byte[] GetMetadataForTrackSync()
	{
		byte[] DataToSend;
		if(this.SyncMsgID == 0)
		{
			// Before any part has arrived, the request-settings flag picks one of two first-time
			// headers; they differ only in byte 16.
			if(SyncSettings.getInstance().getRequestAppSettingFlag() == 0)
			{
				// First time , no message received
				DataToSend = new byte[25];
				DataToSend[0] = 0;
				DataToSend[1] = 0x01;
				DataToSend[2] = 0;
				DataToSend[3] = 0;
				DataToSend[4] = 0;
				DataToSend[5] = 19;
				DataToSend[6] = 0x01; // First Time Sync Message
				DataToSend[7] = (byte)0xFF; // Sync message ID, bytes 7-10
				DataToSend[8] = (byte)0xFF;
				DataToSend[9] = (byte)0xFF;
				DataToSend[10] = (byte)0xFF;
				DataToSend[11] = (byte)0xFF; // Part message ID, bytes 11-14
				DataToSend[12] = (byte)0xFF;
				DataToSend[13] = (byte)0xFF;
				DataToSend[14] = (byte)0xFF;
				DataToSend[15] = (byte)0x00;
				DataToSend[20] = (byte)0x01;
			}
			else
			{
				DataToSend = new byte[25];
				DataToSend[0] = 0;
				DataToSend[1] = 0x01;
				DataToSend[2] = 0;
				DataToSend[3] = 0;
				DataToSend[4] = 0;
				DataToSend[5] = 19;
				DataToSend[6] = 0x01; // First Time Sync Message
				DataToSend[7] = (byte)0xFF; // Sync message ID, bytes 7-10
				DataToSend[8] = (byte)0xFF;
				DataToSend[9] = (byte)0xFF;
				DataToSend[10] = (byte)0xFF;
				DataToSend[11] = (byte)0xFF; // Part message ID, bytes 11-14
				DataToSend[12] = (byte)0xFF;
				DataToSend[13] = (byte)0xFF;
				DataToSend[14] = (byte)0xFF;
				DataToSend[15] = (byte)0x00;
				DataToSend[16] = 1; // Request app settings
				DataToSend[20] = (byte)0x01;
			}
			
		}
		else
		{
			DataToSend = new byte[25];
			DataToSend[0] = 0;
			DataToSend[1] = 0x01;
			DataToSend[2] = 0;
			DataToSend[3] = 0;
			DataToSend[4] = 0;
			DataToSend[5] = 19;
			DataToSend[6] = 0x02; // Partial Sync Message
			DataToSend[7] = (byte)0xFF; // Sync message ID, bytes 7-10
			DataToSend[8] = (byte)0xFF;
			DataToSend[9] = (byte)0xFF;
			DataToSend[10] = (byte)0xFF;
			DataToSend[11] = (byte)0xFF; // Part message ID, bytes 11-14
			DataToSend[12] = (byte)0xFF;
			DataToSend[13] = (byte)0xFF;
			DataToSend[14] = (byte)0xFF;
			DataToSend[15] = (byte)0x00;
			DataToSend[20] = (byte)0x01;
			
			// On later parts, byte 16 still follows the flag. ExtractData clears the flag once an
			// app setting message (type 27) has been read through its terminator, so later headers
			// stop asking.
			if(SyncSettings.getInstance().getRequestAppSettingFlag() == 1)
			{
				DataToSend[16] = 1; // Request app settings
			}
			// Echoes the IDs decoded from the last reply so the desktop can send the next part of
			// the same message.
			System.arraycopy(CSSUtilities.intToByteArray(this.SyncMsgID), 0, DataToSend, 7, 4);
			System.arraycopy(CSSUtilities.intToByteArray(this.PartMsgID), 0, DataToSend, 11, 4);
		}
		// Written after all three branches, so bytes 17-20 are the same in every header this
		// method builds.
		System.arraycopy(CSSUtilities.intToByteArray(3), 0, DataToSend, 17, 4);
		DataToSend = getExtraTrackSyncMetadata(DataToSend);
		return DataToSend;
	}
	
	/**
	 * When the form sync mode is nonzero and sync-specific profile IDs exist, replaces the header
	 * with a longer one that lists those IDs; otherwise the buffer is returned unchanged. The new
	 * buffer keeps the first 17 bytes, writes the value 3 at offset 17 and the ID count at 21,
	 * then eight bytes per profile: the ID followed by a zero. Two profiles give 25 + 16 = 41
	 * bytes, with 35 in bytes 2-5.
	 */
	public byte[] getExtraTrackSyncMetadata(byte[] DataToSend)
	{
		if(SyncSettings.getInstance().getFormSyncMode() != 0)
		{
			byte[] byteArrayOfPID = null;
			int byteIndex ;
			Vector<Integer> PIDs = CSSUtilities.getSyncSpecificProfileIDs();
			if(PIDs != null && PIDs.size() > 0)
			{
				// The length field is updated in the old buffer before its first 17 bytes are
				// copied, so the new header carries the larger length. It stays the total size
				// minus 6, as in the fixed header.
				System.arraycopy(CSSUtilities.intToByteArray((PIDs.size()*8)+19), 0, DataToSend, 2, 4);
				byteArrayOfPID = new byte[25+(PIDs.size()*8)];
				try
				{
					byteIndex = 0;
					// Only bytes 0-16 are copied; offsets 17 onward are rebuilt here instead of
					// taken from the old buffer.
					System.arraycopy(DataToSend, 0, byteArrayOfPID, 0, 17); // First 17 bytes of the old buffer
					byteIndex = 17;
					System.arraycopy(CSSUtilities.intToBytes(3), 0, byteArrayOfPID, byteIndex, 4);
					byteIndex += 4;
					System.arraycopy(CSSUtilities.intToBytes(PIDs.size()), 0, byteArrayOfPID, byteIndex, 4); // Number of profile IDs
					byteIndex += 4;
					// Profile IDs keep their order from the vector, and each is followed by a
					// four-byte zero.
					for (int k = 0; k < PIDs.size(); k++)
					{
						System.arraycopy(CSSUtilities.intToBytes(PIDs.elementAt(k).intValue()), 0, byteArrayOfPID, byteIndex, 4); // Adding ProfileID
						byteIndex += 4;
						System.arraycopy(CSSUtilities.intToBytes(0), 0, byteArrayOfPID, byteIndex, 4);
						byteIndex += 4;
					}
				} catch (Exception e)
				{
					// If a copy fails, the error is logged and the partly filled new buffer is
					// still returned in place of the original.
					logHandler.getInstance().appendLogEntry("<OTSI.GSSPData>"+e.toString());
				}
				DataToSend = byteArrayOfPID;
			}
		}
		return DataToSend;
		
	}
	
	/*\ Description	: Reads the received synchronization data file & extracts it.
	\*************************************************************************************/
	
	private boolean ExtractData(InputStream in) 
	{
		// Reads the spool file as a 2-byte handshake, an optionally encrypted body, one
		// CallAgainFlag byte and then, for flags 0 and 1, a series of messages, each starting with
		// a big-endian short type. Messages are handled until available() reports 0 or a type 0
		// arrives. It returns false when the file cannot be read, when an exception escapes a
		// message, or when a handler reports -9999, an unavailable SD card or a failed record
		// batch. Many other per-message problems are only logged.
		boolean retVal = true;
		short Request_ID = 0;
		FileInputStream fin = null;
		try 
		{
            // Read Handshake Bit..i.e., whether data is encrypted or not. . .
            byte[] data = new byte[2];
            int availableByte = 0;
            // The spool size is logged first, so the log shows how many bytes extraction started
            // with.
            logHandler.getInstance().appendLogEntry("<EXD> Data Received : " + this.rawFile.length());
            fin = new FileInputStream(rawFile);
            fin.read(data);
            CSSInputStream dis;
            
            // A handshake value of 1 means the rest of the file is encrypted and goes through
            // DecryptData; any other value reads the file directly. The choice is also stored in
            // SyncSettings as the encryption flag.
            if(CSSUtilities.GetShort(data, true) == 1)
	        {
            	SyncSettings.getInstance().setEncryptionFlag(1);
	        	/**************************************************************\
	        	| Encrypted Data
	        	\**************************************************************/
	        	dis = new CSSInputStream(CSSUtilities.DecryptData(1, fin));
	        }
	        else
	        {
	        	SyncSettings.getInstance().setEncryptionFlag(0);
	        	/**************************************************************\
	        	| Unencrypted Data
	        	\**************************************************************/
	        	dis = new CSSInputStream(fin, true);
	        }
	        
            // The first decoded byte selects how the rest is handled. Values other than 0, 1, 2, 5
            // and 7 match no branch, so the method returns true without applying anything.
            this.CallAgainFlag = (byte)dis.read();
            logHandler.getInstance().appendLogEntry("CallAgain = "+ (int)(this.CallAgainFlag) );
            if (this.CallAgainFlag == 2)
		    {
		        // Flag 2 carries no messages. The request ID is set to -1 and nothing more is
		        // read.
		        SyncSettings.getInstance().setRequestID(-1);
		    }
		    else if (this.CallAgainFlag == 5 || this.CallAgainFlag == 7)
		    {
		    	// Flags 5 and 7 clear the device state: all profiles, the acknowledgement and
		    	// resend tables, stored messages and the user password. pInfo is cleared as well,
		    	// so no removed profile stays cached.
		    	String strSystemAdctivity = "";
	        	// No Data Answer!!!
		    	boolean res = DBProfileHandler.removeAllProfiles();
		    	pInfo = null;
		    	DBProfileHandler.resetAckTable();
				DBProfileHandler.resetResendTable();
				DBProfileHandler.DeleteAllMessageInfo();
				SyncSettings.getInstance().setUserPassword("");
	    		CSSUtilities.getInstance().resetUserPassword();
	    		// Flag 5 reports that no desktop is registered for this device, and flag 7 reports
	    		// a first-time connection. Both unregister the push notification registration and
	    		// log the desktop name.
	    		if(this.CallAgainFlag == 5)
	    		{
	    			// no desktop found
    				SyncSettings.getInstance().setCurrentSyncMessage("NO DESKTOP FOUND");
    				strSystemAdctivity = "<NO_DESKTOP_FOUND>";
	            	strSystemAdctivity = strSystemAdctivity + "<" +  SyncSettings.getInstance().getDesktopName()+ ">";
	            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
	            	SyncSettings.getInstance().setMessageString("No desktop found.");
	    			PushNotificationHandler.unregisterAmazonSNS();
	    		}
	    		else
	    		{
	    			// Unregitser AWS
					PushNotificationHandler.unregisterAmazonSNS();
	    			SyncSettings.getInstance().setCurrentSyncMessage("FIRST TIME CONNECT");
	    			strSystemAdctivity = "<FIRST TIME CONNECT>";
	            	strSystemAdctivity = strSystemAdctivity + "<" +  SyncSettings.getInstance().getDesktopName()+ ">";
	            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
	    		}

	        	// Only a successful profile removal sets app mode 4 and resets both request IDs to
	        	// -1. On the first such answer the previous flag is merely set. On later answers,
	        	// flag 5 also stores a message with the device identifier and application version
	        	// and marks no desktop found, while flag 7 clears that mark.
	        	if(res)
	        	{
	        		SyncSettings.getInstance().setAppMode(4);
	        		if(!SyncSettings.getInstance().getPrevFlag())
		        	{
	        			SyncSettings.getInstance().setPrevFlag(true);
	            		retVal = true;
		        	}
		        	else 
		        	{
		        		if(this.CallAgainFlag == 5)
		        		{
		        			SyncSettings.getInstance().setIsNoDesktopFound(true);
		        			SyncSettings.getInstance().setMessageString("IMEI/MEID/MAC Address of your device is: "+    CSSUtilities.getDeviceID() + "\n"+
		        					"\tTo use this software (Version "+ CSSUtilities.getApplicationVersion() + "), You must have download and install latest desktop side VendorDatabase software on Windows based PC using following link. " +
		        					"\"http://downloads.vendor.example/download/VendorDatabaseWiFi.exe\" " +
		        					"Use above IMEI/MEID/MAC Address to install desktop software.");
		        		}
		        		else
		        			SyncSettings.getInstance().setIsNoDesktopFound(false);

	            		retVal = true;
		        	}
			    	SyncSettings.getInstance().setRequestID(-1);
			    	SyncSettings.getInstance().setAckRequestID(-1);
	            }
		    }
		    else if (this.CallAgainFlag == 0 || this.CallAgainFlag == 1)
		    {
		    	// The request ID comes before the messages only when the app type is nonzero. With
		    	// app type 0 it stays 0, and 0 is what gets stored after the loop.
		    	if(SyncSettings.getInstance().getAppType() != 0)
		    	{
			    	// Request ID
			        Request_ID = dis.ReadShortBE();
			        // Flag 1 marks that this payload carries new updates, which stops the
			        // registration message from setting track sync message type 2 for the rest of
			        // this instance's life.
			        if(this.CallAgainFlag == 1)
			        	this.isNoNewUpdate = false;
			        logHandler.getInstance().appendLogEntry("<REQ_ID>:"+Request_ID);
		    	}
		        try
		        {
		        	int RecordDataLength ;
		        	
		        	// Start and end times are logged around the loop, so the log shows how long
		        	// extraction took.
		        	logHandler.getInstance().appendLogEntry("Extraction Start "+CSSUtilities.getTimeString());
		        	
		            // Each pass reads one message. Types without a case have no length to skip by,
		            // so the loop reads the following two bytes as the next message type.
		            while((availableByte = dis.available()) != 0)
			        {
			        	short MsgType = dis.ReadShortBE();
			        	// Type 0 ends the payload even if bytes remain; the remaining count is
			        	// only logged.
			        	if(MsgType == 0)
			        	{
				        	availableByte = dis.available();
				        	logHandler.getInstance().appendLogEntry("<EXD> Data Left : " + availableByte);
		        			break;
			        	}
			        	switch(MsgType)
				        {
				        	// Add profile: skips a short, then reads the profile ID, a header of
				        	// CSSConstants.HEADERSIZE bytes, a length-prefixed record metadata
				        	// block, sort, auto-number and primary key lists, an optional
				        	// permission and the expected record count. The profile is created
				        	// unless it already exists.
				        	case 1:	//	Add Profile	
					            try
					            {
						    		dis.ReadShortBE();
						    		int ProfileID = dis.ReadIntBE();
						    		// A cached pInfo with the same ID is dropped, so later record
						    		// messages load the newly created profile instead of the old
						    		// cached data.
						    		if(pInfo!= null)
				    				{
				    					if(pInfo.ProfileID == ProfileID)
				    			    	{
				    						// Profile already added.No need to save profile[if same Profile Info is used to add records then it create problem]
				    		    		    pInfo = null;
				    			    	}
				    				}
						    		String strSystemAdctivity = "<PRF_ADD>";
					            	strSystemAdctivity = strSystemAdctivity + "<PID:" +  ProfileID+ ">";
					            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
					            	SyncSettings.getInstance().setCurrentSyncMessage("NEW PROFILE " + ProfileID);
						    		byte[] ProfMetaData = new byte[CSSConstants.HEADERSIZE];
						    		dis.read(ProfMetaData,0,CSSConstants.HEADERSIZE);
						    		
						    		// The record metadata length is a short, so this block is
						    		// limited to what a short can express; it is passed unparsed
						    		// to createNewProfile.
						    		int RecMetaDataLen = dis.ReadShortBE();
	                        		byte[] RecMetaData = new byte[RecMetaDataLen];
	                        		dis.read(RecMetaData, 0, RecMetaDataLen);
	                        		
	                        		//Read Sorting Info.
	                        		dis.ReadShortBE();
		                            // The sort block starts with a short that is read and not
		                            // used, followed by the column count.
		                            int noOfSortColumns = dis.ReadShortBE();
		                            String sortQuery = "";
		                            for (int ii = 0; ii < noOfSortColumns; ii++)
		                            {
				                        short len;
		                                len = dis.ReadShortBE();
		                                byte[] tempByteData = new byte[len];
		                                dis.read(tempByteData, 0, len);
		                                // Column names arrive as UTF-16LE with a trailing
		                                // terminator character, which the next line removes.
		                                // Single quotes are then doubled before the name is placed
		                                // in brackets.
		                                String DataColumn = new String(tempByteData, "UTF-16LE");
		                                
		                                DataColumn = DataColumn.substring(0, DataColumn.length() - 1);
		                                DataColumn = DataColumn.replaceAll("'", "''");
		                                
		                                // The first column starts the clause, and later ones are
		                                // joined with commas. Name ascending then Age descending
		                                // gives " Order by [Name] COLLATE NOCASE ASC , [Age]
		                                // COLLATE NOCASE DESC"; with no columns the clause stays
		                                // empty.
		                                if (sortQuery.length() > 0)
		                                {
		                                    sortQuery = sortQuery + " , ";
		                                }
		                                else
		                                {
		                                    sortQuery = " Order by ";
		                                }
		                                
		                                // A direction value of 1 means descending and any other
		                                // value means ascending. The short after it is read and
		                                // not used.
		                                len = dis.ReadShortBE();
		                                if (len == 1)
		                                {
		                                    sortQuery = sortQuery + "[" + DataColumn + "] COLLATE NOCASE DESC" ;
		                                }
		                                else
		                                {
		                                    sortQuery = sortQuery +"[" + DataColumn + "] COLLATE NOCASE ASC" ;
		                                }
		                                dis.ReadShortBE();
		                            }
		                            
		                            //Read Auto Number columns
		                            short noOfAutoNos = dis.ReadShortBE();
		                            // Auto-number column indexes are kept in arrival order and
		                            // passed with their count to createNewProfile.
		                            Vector<Short> autoNoColumns = new Vector<Short>();
		                            for(int ii = 0;ii < noOfAutoNos;ii++)
		                            {
		                            	autoNoColumns.addElement(dis.ReadShortBE());
		                            }
		                            
		                            // Primary key column indexes are joined with commas, and the
		                            // trailing comma is removed, so columns 0 and 2 give "0,2".
		                            // With no columns the string stays empty.
		                            short noOfPrimaryCols = dis.ReadShortBE();
		                            String primaryKeyInfo = "";
		                            for(int ii = 0;ii<noOfPrimaryCols;ii++)
		                            {
		                            	primaryKeyInfo = primaryKeyInfo+""+dis.ReadShortBE()+",";
		                            }
		                            if (noOfPrimaryCols > 0)
		                            {
		                            	primaryKeyInfo = primaryKeyInfo.substring(0, primaryKeyInfo.length()-1);
		                            }
		                            
		                            // Permission is only sent for app type 2
		                            short permission = 7;
									// Permission defaults to 7 and is read from the stream only
									// for app type 2, so the stored app type must match the
									// desktop's for the bytes that follow to line up.
									if(SyncSettings.getInstance().getAppType() == 2)
									{
                                        permission = dis.ReadShortBE();
									}

		                            //Read number of records in the profile
			    					int NoOfRecordsInSyncProfile;
			    					// The expected record count is read before the existence
			    					// check, so the whole message is consumed even when the
			    					// profile is then ignored.
			    					NoOfRecordsInSyncProfile = dis.ReadIntBE();
			    					
			    					// An existing profile ID is ignored only after all its bytes
			    					// have been read, which keeps the stream positioned at the
			    					// next message.
			    					if(DBProfileHandler.isProfileAlreadyExist(ProfileID))
			    					{
			    						logHandler.getInstance().appendLogEntry("Profile <"+ProfileID+"> already exixt. Request Ignored.");
			    					}
			    					else
			    					{
					    				// A result of 0 means success. A result of -9999 ends the
					    				// whole extraction with false and leaves the request ID
					    				// unstored, and any other value is only logged.
					    				int Result = DBProfileHandler.createNewProfile(ProfileID,ProfMetaData,RecMetaData,sortQuery,NoOfRecordsInSyncProfile,noOfAutoNos,autoNoColumns,noOfPrimaryCols,primaryKeyInfo,permission);
					    				if(Result == 0)
					    				{
					    					int dest = DBProfileHandler.getProfileDest(ProfileID);
					    					String prodile_name = DBProfileHandler.getProfileName(ProfileID);				    				    
					    				    
											// The profile's storage structure is created for its
											// destination before the add is broadcast to the rest
											// of the app.
											BackupHandler.createProfileStructure(prodile_name, dest);

					    					logHandler.getInstance().appendLogEntry("Profile created Successfully <PID:"+ProfileID+"><TOTREC:"+NoOfRecordsInSyncProfile+">");
					    								    					
					    					/***********************************************************************\
					    					| Broadcast Profile Add														
					    					\***********************************************************************/
					    					CSSUtilities.broadcastProfileAdd(ProfileID);
					    				}
					    				else if(Result == -9999) 
					    				{
					    					short result = (short)SyncSettings.getInstance().getRequestID();
					    					return false;
					    				}
					    				else
					    				{
					    					logHandler.getInstance().appendLogEntry("<03> Error on Profile creation ExtractData().");
					    				}
			    					}
			    				}
			    				catch(Exception e)
			    				{
			    					// A failure inside this message is logged, and the loop goes
			    					// on reading the next type from wherever the stream stopped.
			    					logHandler.getInstance().appendLogEntry("<WSIVKER:PROFILE_ADD>"+e.toString());
			    				}
			    				// Most handled message types end by setting the finished message
			    				// and track sync message type 1; later messages overwrite earlier
			    				// ones, so the last handled message decides.
			    				SyncSettings.getInstance().setMessageString("Syncing Finished.");
			    				SyncSettings.getInstance().setTrackSyncMessageType(1);
					            break;

				            
				        	case 2: // Delete Profile
				        		// Delete profile: the cached pInfo is dropped if it matches. The
				        		// profile, its password and its extra info are then removed, and a
				        		// nonzero delete result is only logged while the cleanup still
				        		// runs.
				        		int ProfileID = dis.ReadIntBE();
				        		if(pInfo != null)
			    				{
			    					if(pInfo.ProfileID == ProfileID)
			    			    	{
			    		    		    pInfo = null;
			    			    	}
			    				} 
				        		String strSystemAdctivity = "<PRF_DEL>";
				            	strSystemAdctivity = strSystemAdctivity + "<PID:" +  ProfileID+ ">";
				            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
				            	SyncSettings.getInstance().setCurrentSyncMessage("PROFILE DELETE " + ProfileID);
				            	// Times are logged around the delete, which can take a while for
				            	// large profiles.
				            	logHandler.getInstance().appendLogEntry("Delete Start " + System.currentTimeMillis());
	   				    		int Result = DBProfileHandler.deleteProfile(ProfileID);
	   				    		logHandler.getInstance().appendLogEntry("Delete Complete " + System.currentTimeMillis());
	   				    		
	   				    		SyncSettings.getInstance().setCurrentSyncMessage("PROFILE DELETED SUCCESSFULLY");
	   				    		
	   				    		CSSUtilities.getInstance().resetProfilePassword(ProfileID);
	    				    	CSSUtilities.removeExtraProfileInfo(ProfileID);
	    				    	if(Result != 0 )
	    				    	{
	    				    		logHandler.getInstance().appendLogEntry("<05> Error on Profile Delete in ExtractData().");
	    				    	}
	    				    	SyncSettings.getInstance().setMessageString("Syncing Finished.");
	    				    	SyncSettings.getInstance().setTrackSyncMessageType(1);
				            	
								break;

					        case 3: // Add Record.								
								// Add record: the declared length includes the three 4-byte fields
								// that follow (source, record ID and an unused int), so 12 is
								// subtracted. A declared 112 leaves 100 bytes of record data for
								// recordAddInSyncProfile to read from the stream.
								ProfileID = dis.ReadIntBE();
								
					    		//Read Data for Record.
			                    RecordDataLength = dis.ReadIntBE() - 12;
			                    int RecordSource = dis.ReadIntBE();
	                            int RecID = dis.ReadIntBE();
	                            dis.ReadIntBE();
	                            SyncSettings.getInstance().setCurrentSyncMessage("RECORD ADD " + RecID);
	                            
	                            strSystemAdctivity = "<REC_ADD>";
				            	strSystemAdctivity = strSystemAdctivity + "<PID:" +  ProfileID+ ">";
				            	strSystemAdctivity = strSystemAdctivity + "<RS:" +  RecordSource+ ">";
				            	strSystemAdctivity = strSystemAdctivity + "<RI:" +  RecID+ ">";
				            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
								
				            	// pInfo is loaded on first use and reloaded when it belongs to
				            	// another profile or isok is false, so consecutive records for one
				            	// profile reuse it without another lookup.
				            	if (pInfo == null)
				            	{
				            		pInfo = new ProfileInfo();
				    	            pInfo = DatabaseHandler.getInstance().getProfileInfo(pInfo,ProfileID);
				    	        }
				            	else if((pInfo.ProfileID != ProfileID) || !pInfo.isok)
			            		{
				            		pInfo = DatabaseHandler.getInstance().getProfileInfo(pInfo,ProfileID);
			            		}
				            	// Profiles with destination 1 need external storage. Without an SD
				            	// card the app is notified and extraction stops with false,
				            	// leaving the request ID unstored.
				            	if(pInfo.destination == 1 && !CSSUtilities.isSDCardAvailable())
				            	{
				            		CSSUtilities.broadcastSDCardUnavailable();
				            		logHandler.getInstance().appendLogEntry("DBProfHandlr.addMultipleRecordData() : Exit, Since no SD Card available for added profile.");
				            		short result = (short)SyncSettings.getInstance().getRequestID();
				    				return false;
				            	}
				            	
				            	// The handler reads the record data straight from the stream. A
				            	// result of 1 means success, -9999 ends extraction, and other
				            	// values are logged while the loop continues.
				            	Result = DBProfileHandler.recordAddInSyncProfile(pInfo, dis, RecordSource, RecID, RecordDataLength);
				            	if(Result == -9999) 
			    				{
			    					short result = (short)SyncSettings.getInstance().getRequestID();
			    					return false;
			    				}
				            	else if(Result != 1)
				            	{
				            		logHandler.getInstance().appendLogEntry("Problem in record add <PID:"+ProfileID+" RS:"+RecordSource+" RID:"+RecID+">");
				            	}
				            	SyncSettings.getInstance().setMessageString("Syncing Finished.");
		    				    SyncSettings.getInstance().setTrackSyncMessageType(1);
				            	break;
				        	case 4: // Update Record
				        		// Update record: the same header layout as add record, with 12
				        		// bytes subtracted for the source, the record ID and the unused
				        		// int.
				        		ProfileID = dis.ReadIntBE();
			                    RecordDataLength = dis.ReadIntBE() - 12;
			                    RecordSource = dis.ReadIntBE();
			                    RecID = dis.ReadIntBE();
			                    dis.ReadIntBE();
			                    strSystemAdctivity = "<REC_UPD>";
				            	strSystemAdctivity = strSystemAdctivity + "<PID:" +  ProfileID+ ">";
				            	strSystemAdctivity = strSystemAdctivity + "<RS:" +  RecordSource+ ">";
				            	strSystemAdctivity = strSystemAdctivity + "<RI:" +  RecID+ ">";
				            	// Same caching rule as for add record. Here the lookup comes
				            	// before the progress message, and no SD card check is made.
				            	if (pInfo == null)
				            	{
				            		pInfo = new ProfileInfo();
				    	            pInfo = DatabaseHandler.getInstance().getProfileInfo(pInfo,ProfileID);
				    	        }
				            	else if((pInfo.ProfileID != ProfileID) || !pInfo.isok)
			            		{
				            		pInfo = DatabaseHandler.getInstance().getProfileInfo(pInfo,ProfileID);
			            		}
				            	SyncSettings.getInstance().setCurrentSyncMessage("RECORD UPDATE " + RecID);
				            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
				            	
				            	Result = DBProfileHandler.recordUpdateInSyncProfile(pInfo,RecordSource,RecID,dis,RecordDataLength);
				            	// On success, the record's pending send-acknowledgement entry is
				            	// removed so that it is not reported back again.
				            	if(Result == 1)
								{
									DBProfileHandler.removeEntryFromSendAckRemain(ProfileID,RecordSource,RecID);			            		
								}
				            	else if(Result == -9999)
			            		{
				            		return false;
			            		}
				            	else
				            	{
				            		logHandler.getInstance().appendLogEntry("Problem in record update <PID:"+ProfileID+" RS:"+RecordSource+" RID:"+RecID+">");
				            	}
				            	SyncSettings.getInstance().setMessageString("Syncing Finished.");
		    				    SyncSettings.getInstance().setTrackSyncMessageType(1);
					    		break;
				        	case 5: // Delete Record
				        		// Delete record: only the profile ID, source and record ID follow;
				        		// there is no length field.
				        		ProfileID = dis.ReadIntBE();
				        		RecordSource = dis.ReadIntBE();
	                            RecID = dis.ReadIntBE();
	                            strSystemAdctivity = "<REC_DEL>";
				            	strSystemAdctivity = strSystemAdctivity + "<PID:" +  ProfileID+ ">";
				            	strSystemAdctivity = strSystemAdctivity + "<RS:" +  RecordSource+ ">";
				            	strSystemAdctivity = strSystemAdctivity + "<RI:" +  RecID+ ">";
				            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
				            	SyncSettings.getInstance().setCurrentSyncMessage("RECORD DELETE " + RecID);
				            	if(pInfo == null)
				            	{
				            		pInfo = new ProfileInfo();
				    	            pInfo = DatabaseHandler.getInstance().getProfileInfo(pInfo,ProfileID);  
				    	        }
				            	else if((pInfo.ProfileID != ProfileID) || !pInfo.isok)
			            		{
				            		pInfo = DatabaseHandler.getInstance().getProfileInfo(pInfo,ProfileID);
			            		}
	                            Result = DBProfileHandler.recordRemoveInSyncProfile(pInfo,RecordSource, RecID);
	                            // A successful delete also removes the record's image and its
	                            // pending acknowledgement, and requests a screen refresh.
	                            if(Result == 1)
								{
	                            	DBProfileHandler.deleteImage(ProfileID,RecID,RecordSource);
	    				    		DBProfileHandler.removeEntryFromSendAckRemain(ProfileID,RecordSource,RecID);			            		
	    				    		SyncSettings.getInstance().setRefreshFlag(true);
								}
	                            else if(Result == -9999)
			            		{
	                            	short result = (short)SyncSettings.getInstance().getRequestID();
	    				    		return false;
			            		}
	                            else
				            	{
				            		logHandler.getInstance().appendLogEntry("Problem in record delete <PID:"+ProfileID+" RS:"+RecordSource+" RID:"+RecID+">");
				            	}
	                            SyncSettings.getInstance().setMessageString("Syncing Finished.");
		    				    SyncSettings.getInstance().setTrackSyncMessageType(1);
					    		break;
				        	case 6: // Start Adding Records.
					    		SyncSettings.getInstance().setCurrentSyncMessage("NEW PROFILE RECORDS");
								// Start adding records: the batch goes through the shared
								// MultipleRecordAdder, which reads the record data directly from
								// the stream.
								ProfileID = dis.ReadIntBE();
								strSystemAdctivity = "<NEW_REC>";
                            	strSystemAdctivity = strSystemAdctivity + "<PID:" +  ProfileID+ ">";
                            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
    							// The adder is created for the first batch and reset when the
    							// profile changes. If it failed to initialise (isOK is false), the
    							// batch fails without reading its data.
    							if(OngoingTrackSyncInfo.mra == null)
					    		{
									OngoingTrackSyncInfo.mra = new MultipleRecordAdder(ProfileID);
					    		}
					    		else if(mra.profileID != ProfileID)
					    		{
					    			mra.reset(ProfileID);
					    		}
	    						boolean result = false;
	    						if(mra.isOK)
	    						{
	    							result = mra.addRecord(dis);
	    						}
	    						else
	    						{
	    							result = false;
	    							logHandler.getInstance().appendLogEntry("Failed to init MRA.");
	    						}
	    						
	                            // Any batch failure ends extraction with false. Error code 2 also
	                            // sets CallAgainFlag to 0 before returning.
	                            if(!result)
	                            {
	                            	if (mra.ErrorCode == 2)
	                                {
	                                    this.CallAgainFlag = 0;
	                                }
	                            	return false;
	                            }
	                            SyncSettings.getInstance().setMessageString("Syncing Finished.");
		    				    SyncSettings.getInstance().setTrackSyncMessageType(1);
					    		break;
				        	case 11: //User Password
				        		// User password: a type byte, then a length-prefixed UTF-16 string
				        		// whose bytes are converted from little-endian to big-endian order
				        		// before decoding. Types 1 and 2 set and broadcast the password
				        		// and set the app start flag; any other type clears it.
				        		byte userPwdType = dis.ReadByte();
				        		strSystemAdctivity = "<USR_PWD>";
				            	strSystemAdctivity = strSystemAdctivity + "<" +  userPwdType+ ">";
				            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
				        		short userPwdLen = dis.ReadShortBE();
	                			byte[] userPwdInByte = new byte[userPwdLen];
	                			dis.read(userPwdInByte, 0, userPwdLen);
	                			userPwdInByte = DBProfileHandler.LE_TO_BE(userPwdInByte, userPwdLen);
	                			String userPwdStr = new String(userPwdInByte, "UTF-16BE").toString();
	                			if(userPwdType == 1 || userPwdType == 2)
								{
	                				CSSUtilities.getInstance().SetUserPassword(userPwdStr);
	                				CSSUtilities.broadcastUserPassword(userPwdType);
	                				SyncSettings.getInstance().setIsAppStartFlag(true);
								}
								else
								{
	                				CSSUtilities.getInstance().resetUserPassword();
								}
	                			SyncSettings.getInstance().setMessageString("Syncing Finished.");
		    				    SyncSettings.getInstance().setTrackSyncMessageType(1);
				        		break;
				        	case 12: // Profile Password				        		
				        		// Profile password: laid out like the user password but preceded
				        		// by the profile ID. Types 1 and 2 store and broadcast it, and
				        		// other types reset that profile's password.
				        		int profileID = dis.ReadIntBE();
				        		byte profilePwdType = dis.ReadByte();
				        		strSystemAdctivity = "<PRF_PWD>";
				            	strSystemAdctivity = strSystemAdctivity + "<" +  profileID+ ">";
				            	strSystemAdctivity = strSystemAdctivity + "<" + profilePwdType+ ">";
				            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
				        		short profilePwdLen = dis.ReadShortBE();
	                			byte[] profilePwdInByte = new byte[profilePwdLen];
	                			dis.read(profilePwdInByte, 0, profilePwdLen);
	                			profilePwdInByte = DBProfileHandler.LE_TO_BE(profilePwdInByte, profilePwdLen);
	                			String profilePwdStr = new String(profilePwdInByte, "UTF-16BE").toString();
	                			if(profilePwdType == 1 || profilePwdType == 2)
								{
	                				CSSUtilities.getInstance().SetProfilePassword(profileID, profilePwdStr);
	                				CSSUtilities.broadcastProfilePassword(profileID, profilePwdType);
								}
								else
								{
									CSSUtilities.getInstance().resetProfilePassword(profileID);
								}
	                			SyncSettings.getInstance().setMessageString("Syncing Finished.");
		    				    SyncSettings.getInstance().setTrackSyncMessageType(1);
				        		break;

				        	// Registration status: 16 and 18 mark the app registered, and 15 and
				        	// 17 mark it not registered and log the code. All four then carry the
				        	// app type, the app mode and, for app type 2, a device source.
				        	case 15: // Expired
				        	case 16: // Registered
				        	case 17: // Expired
				        	case 18: // Registered
				        		if(MsgType == 16 || MsgType == 18)
				        		{
				        			SyncSettings.getInstance().setAppRegistered(true);
				        		}
				        		else
				        		{
				        			SyncSettings.getInstance().setAppRegistered(false);
				        			strSystemAdctivity = "<APP_EXPIERD>";
					            	strSystemAdctivity = strSystemAdctivity + "<" +  MsgType+ ">";
					            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
				        		}
				        		// The app type is stored before the device-source check below, so
				        		// the type in this same message decides whether that int is read.
				        		SyncSettings.getInstance().setAppType(dis.ReadShortBE());
				        		short AppMode = dis.ReadShortBE();
				        		SyncSettings.getInstance().setAppMode(AppMode);
				        		// App modes 1 and 3 also set home screen view 1; other modes leave
				        		// the view unchanged.
				        		if(AppMode == 1 || AppMode == 3 )
				        		{
				        			SyncSettings.getInstance().setHomeScreenView(1);
				        		}
				        		
								// Device source is only sent for app type 2
								if(SyncSettings.getInstance().getAppType() == 2)
								{
									int deviceSource = dis.ReadIntBE();
				        			SyncSettings.getInstance().setDeviceSource(deviceSource);
								}
								// Track sync message type 2 is set only while isNoNewUpdate is
								// still true, that is, while no payload with CallAgainFlag 1 has
								// been seen.
								if(this.isNoNewUpdate)
								{
									SyncSettings.getInstance().setMessageString("Syncing Finished.");
									SyncSettings.getInstance().setTrackSyncMessageType(2);
								}
				        		
				        		break;
				        		
				        	case 21: // Add Form
				        		
				        		// Add form: reads the form ID, a length-checked form info blob,
				        		// the owning profile ID, the tab count and, for app type 2, a mail
				        		// permission (1 otherwise). The form is saved through FormHandler
				        		// and the add is broadcast.
				        		int nFormID = dis.ReadIntBE();
				        		SyncSettings.getInstance().setCurrentSyncMessage("FORM ADD " + nFormID);
				        		int nFormInfoLen = dis.ReadIntBE();
				        		// allocateDataBuffer throws on a negative or oversized length.
				        		// That exception ends the message loop through its outer catch, so
				        		// the whole extraction returns false.
				        		byte[] FormInfo = allocateDataBuffer(dis, nFormInfoLen);
				        		dis.read(FormInfo, 0, nFormInfoLen);
				        		int nProfileID = dis.ReadIntBE();
				        		short nNumOfTabs = dis.ReadShortBE();
				        		short sendMail = 1;
								// Mail permission is only sent for app type 2
								if(SyncSettings.getInstance().getAppType() == 2)
								{
									sendMail = dis.ReadShortBE();
								}
								strSystemAdctivity = "<FRM_ADD>";
				            	strSystemAdctivity = strSystemAdctivity + "<FID:" +  nFormID+ ">";
				            	strSystemAdctivity = strSystemAdctivity + "<PID:" +  nProfileID+ ">";
				            	strSystemAdctivity = strSystemAdctivity + "<NOT:" +  nNumOfTabs+ ">";
				            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
				            	FormHandler.saveForm(nFormID, nProfileID, FormInfo, nNumOfTabs,sendMail);
				            	/***********************************************************************\
				            	| Broadcast Form Add														
				            	\***********************************************************************/
				            	CSSUtilities.broadcastFormAdd(nFormID);
				            	SyncSettings.getInstance().setMessageString("Syncing Finished.");
			    				SyncSettings.getInstance().setTrackSyncMessageType(1);
				        		break;
				        	case 22: // Delete Form	        		
				        		// Delete form: removes the form through FormHandler and broadcasts
				        		// the deletion.
				        		nFormID = dis.ReadIntBE();
				        		SyncSettings.getInstance().setCurrentSyncMessage("FORM DELETE " + nFormID);
				        		strSystemAdctivity = "<FRM_DEL>";
				            	strSystemAdctivity = strSystemAdctivity + "<FID:" +  nFormID+ ">";
				            	
				            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
				        		FormHandler.deleteForm(nFormID);
				        		/***********************************************************************\
				            	| Broadcast Form Delete														
				            	\***********************************************************************/
				        		CSSUtilities.broadcastFormDelete(nFormID);
				        		SyncSettings.getInstance().setMessageString("Syncing Finished.");
			    				SyncSettings.getInstance().setTrackSyncMessageType(1);
				        		break;
				        	case 23://AddTab
				        		// Add tabs: a series of length-prefixed tab blobs for one form,
				        		// ended by a zero length. cnt only numbers the progress message.
				        		nFormID = dis.ReadIntBE();
                                byte[] TabInfo = null;
                                int cnt = 1;
				        		int nTabInfoLen = dis.ReadIntBE();
				        		while (nTabInfoLen != 0)
				        		{
				        			strSystemAdctivity = "<TAB_ADD>";
					            	strSystemAdctivity = strSystemAdctivity + "<FID:" +  nFormID+ ">";
					            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
					            	SyncSettings.getInstance().setCurrentSyncMessage("TAB ADD "+ cnt);
		            				cnt++;
	                                TabInfo = allocateDataBuffer(dis, nTabInfoLen);
	                                dis.read(TabInfo, 0, nTabInfoLen);
	                                // Each blob is saved as it is read, so tabs already saved stay
	                                // saved if a later length is rejected.
	                                FormHandler.saveNewTab(nFormID, TabInfo);
                                    nTabInfoLen = dis.ReadIntBE();
				        		}
				        		SyncSettings.getInstance().setMessageString("Syncing Finished.");
			    				SyncSettings.getInstance().setTrackSyncMessageType(1);
				        		break;
				        		
				        	case 25: // Home screen view
				        		// Home screen view applies only in app modes 2 and 4. A wire value
				        		// of 0 sets view 0 (profiles and forms), 1 sets view 2 (forms) and
				        		// any other value sets view 1 (profiles). In other modes the value
				        		// is read and ignored, and this case does not set the finished
				        		// message.
				        		short homeScreenView = dis.ReadShortBE();
				        		int appMode = SyncSettings.getInstance().getAppMode();
				        		if(appMode == 2 || appMode == 4)
				        		{
					        		if(homeScreenView == 0)
					        		{
										SyncSettings.getInstance().setHomeScreenView(0);
										strSystemAdctivity = "<USR_DTA><HSV:BOTH>";
								        logHandler.getInstance().appendLogEntry(strSystemAdctivity);
								        /*******************************************************************************************************\
										| Refresh Home screen to display profiles and form both
										\*******************************************************************************************************/
										SyncSettings.getInstance().setCurrentSyncMessage("USER_DATA : BOTH");
					        		}
					        		else if(homeScreenView == 1)
					        		{
										SyncSettings.getInstance().setHomeScreenView(2);
										strSystemAdctivity = "<USR_DTA><HSV:FORM>";
				            			logHandler.getInstance().appendLogEntry(strSystemAdctivity);
				            			/*******************************************************************************************************\
										| Refresh Home screen to display form list
										\*******************************************************************************************************/
				            			SyncSettings.getInstance().setCurrentSyncMessage("USER_DATA : FORMS");
				            			CSSUtilities.broadcastUserData((byte)2);
					        		}
					        		else 
					        		{
										SyncSettings.getInstance().setHomeScreenView(1);
										strSystemAdctivity = "<USR_DTA><HSV:PROF>";
				            			logHandler.getInstance().appendLogEntry(strSystemAdctivity);
				            			/*******************************************************************************************************\
										| Refresh Home screen to display profiles list
										\*******************************************************************************************************/
				            			SyncSettings.getInstance().setCurrentSyncMessage("USER_DATA : PROFILES");
				            			CSSUtilities.broadcastUserData((byte)1);
					        		}
				        		}
				        		break;
				        	case 26: // Form Password				        		
				        		// Form password: same layout and rules as the profile password,
				        		// keyed by form ID.
				        		int formID = dis.ReadIntBE();
				        		byte formPwdType = dis.ReadByte();
				        		strSystemAdctivity = "<FRM_PWD>";
				            	strSystemAdctivity = strSystemAdctivity + "<" +  formID+ ">";
				            	strSystemAdctivity = strSystemAdctivity + "<" +  formPwdType+ ">";
				            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
				        		short formPwdLen = dis.ReadShortBE();
	                			byte[] formPwdInByte = new byte[formPwdLen];
	                			dis.read(formPwdInByte, 0, formPwdLen);
	                			formPwdInByte = DBProfileHandler.LE_TO_BE(formPwdInByte, formPwdLen);
	                			String formPwdStr = new String(formPwdInByte, "UTF-16BE").toString();
	                			if(formPwdType == 1 || formPwdType == 2)
								{
	                				CSSUtilities.getInstance().SetFormPassword(formID, formPwdStr);
	                				CSSUtilities.broadcastFormPassword(formID, formPwdType);
								}
								else
								{
									CSSUtilities.getInstance().resetFormPassword(formID);
								}
	                			SyncSettings.getInstance().setMessageString("Syncing Finished.");
		    				    SyncSettings.getInstance().setTrackSyncMessageType(1);
					    		break;
				        	case 27: // App Setting	
				        		// App settings: a leading short is skipped, then sub-entries are
				        		// read until a type 0, which also clears the request-app-setting
				        		// flag. Sub-type 1 takes 8 bytes and sub-type 2 takes 12; both are
				        		// read and discarded, and other sub-types read nothing further.
				        		dis.ReadShortBE();
				        		while (true)
				        		{
				        			short MessageType2 = dis.ReadShortBE();
				        			if(MessageType2 == 0)
				        			{
				        				SyncSettings.getInstance().setRequestAppSettingFlag(0);
						        		break;
				        			}
						        	switch(MessageType2)
						        	{
						        		case 1:
						        			dis.ReadShortBE();
						        			dis.ReadShortBE();
						        			dis.ReadShortBE();
						        			dis.ReadShortBE();
						        			break;
						        		case 2:
						        			dis.ReadShortBE();
						        			dis.ReadShortBE();
						        			dis.ReadShortBE();
						        			dis.ReadShortBE();
						        			dis.ReadIntBE();
						        			break;
						        	}
				        		}
					    		break;
				        	case 28: // Push Messages				        		
				        		// Push messages: a count, then for each message a flag and an ID.
				        		// Flags 1 and 3 carry UTF-16LE text, a UTF-16LE timestamp and a
				        		// priority, and add or update the stored message. Flag 2 deletes
				        		// by ID, and any other flag reads nothing more.
				        		short NumOfPushMsg = dis.ReadShortBE();
				        		for(int MsgCounter = 0; MsgCounter < NumOfPushMsg ; MsgCounter++)
				        		{
				        			short Flag = dis.ReadShortBE();
				        			int MessageID = dis.ReadIntBE();
				        			short MsgLen ;
				        			byte[] MessageInBytes ;
				        			String Message ;
			    					short DateTimeLen ; 
			    					byte[] DateTimeInBytes ;
			    					String DateTimeString ;
			    					long DateTime ;
			    					short Priority ;
				    				MessageInfo info;
				        			switch(Flag)
				        			{
				        				case 1:
				        				case 3:
				        					MsgLen = dis.ReadShortBE();
				        					MessageInBytes = new byte[MsgLen];
				        					dis.read(MessageInBytes, 0, MsgLen);
				        					Message = new String(MessageInBytes, "UTF-16LE").toString();
				        					DateTimeLen = dis.ReadShortBE();
				        					DateTimeInBytes = new byte[DateTimeLen];
				        					dis.read(DateTimeInBytes, 0, DateTimeLen);
				        					DateTimeString = new String(DateTimeInBytes, "UTF-16LE").toString();
				        					// TimeStamp parses the trimmed text into a long, while
				        					// the untrimmed string is also stored on the message.
				        					DateTime = new TimeStamp(DateTimeString.trim()).toLong();
				        					Priority = dis.ReadShortBE();
				        					info = new MessageInfo();
				    						info.MessageID = MessageID;
				    						info.Message = Message;
				    						info.DateTimeString = DateTimeString;
				    						info.DateTime = DateTime;
				    						info.Priority = Priority;
				    						info.IsShow = true ;
				    						info.From = "Desktop";
				    						// The recipient is the current user name, or "Unknown"
				    						// when none is set. The sender is fixed to Desktop,
				    						// and the received time comes from the device clock.
				    						String username = CSSUtilities.getUserName();
				    						if(username == null)
				    							username = "Unknown";
				    						info.To = new String[]{username};
				    						info.receivedDateTime = new Date().getTime();
				        					// Listeners are notified only when the store call
				        					// succeeds; a failure is logged with a |F suffix.
				        					if(Flag == 1)
				        					{
				        						// Add Message;
				        						if(DBProfileHandler.AddMessageInfo(info)){
				        							CSSUtilities.notifyMessageReceived(info);
				        							logHandler.getInstance().appendLogEntry("<PMSG.ADD>"+MessageID);
				        						}
				        						else
				        							logHandler.getInstance().appendLogEntry("<PMSG.ADD>"+MessageID+"|F");
				        					}
				        					else
				        					{
				        						if(DBProfileHandler.UpdateMessageInfo(info))
				        						{
				        							CSSUtilities.notifyMessageReceived(info);
				        							logHandler.getInstance().appendLogEntry("<PMSG.EDT>"+MessageID);
				        						}
				        						else
				        							logHandler.getInstance().appendLogEntry("<PMSG.EDT>"+MessageID+"|F");
				        					}
				    						
				        					break;
				        				case 2:
				        					if(DBProfileHandler.DeleteMessageInfo(MessageID))
				        					{
				        						logHandler.getInstance().appendLogEntry("<PMSG.DEL>"+MessageID);
				        					}
				        					else
				        						logHandler.getInstance().appendLogEntry("<PMSG.DEL>"+MessageID+"|F");
				        					break;
				        			}
				        		}
					    		break;
				        	case 29: // User list	
				        		// User list: enables push messages and replaces the stored user
				        		// list with the one built here. Each user has three
				        		// length-prefixed UTF-16 strings (ID, name, designation) and a
				        		// device type.
				        		short NumOfUser = dis.ReadShortBE();
				        		SyncSettings.getInstance().setAllowPushMessage(true);
				        		HashMap<String, UserInfo> users = new HashMap<String, UserInfo>();
				        		for(int i = 0 ; i < NumOfUser ; i++)
				        		{
				        			UserInfo uInfo = new UserInfo();
				        			for(int j = 0 ; j < 3 ; j++)
				        			{
				        				short MsgLen = dis.ReadShortBE();
				        				byte[] tempByteArray = new byte[MsgLen];
				        				dis.read(tempByteArray, 0,MsgLen);
				        				tempByteArray = DBProfileHandler.LE_TO_BE(tempByteArray,MsgLen);
				        				String str =  new String(tempByteArray, "UTF-16BE").toString();
				        				switch (j) 
			        					{
				        					case 0:
				        						uInfo.UserID = str;
				        						break;
				        					case 1:
				        						uInfo.UserName = str;
				        						break;
				        					case 2:
				        						uInfo.Designation = str;
				        						break;
										default:
											break;
			        					}
				        			}
				        			uInfo.DeviceType = dis.ReadShortBE();
				        			// The map is keyed by user ID, so if two users share an ID
				        			// only the last one read is kept.
				        			users.put(uInfo.UserID, uInfo);
				        		}
				        		SyncSettings.getInstance().setUserList(users);
				        		SyncSettings.getInstance().setSyncOneTime(true);
					    		break;
					    		
				        	case 31:	// Form Macros
				        		// Form macros: reads focus-event macro groups, data macros with
				        		// their steps, form events and, depending on FormVersion, help,
				        		// visibility and layout extras. The macro set is turned into a
				        		// string with ObjectToString and stored per form ID.
				        		int FormID = dis.ReadIntBE();
				        		short FormVersion = dis.ReadShortBE();
								short NoOfGroup = dis.ReadShortBE();
								Vector<MacroGroupInfo> tempGroupInfo = null ;
								// tempGroupInfo stays null when there are no groups, and the Macro
								// object then keeps its own default group list.
								if(NoOfGroup > 0)
										tempGroupInfo = new Vector<MacroGroupInfo>();
								for (int i = 0; i < NoOfGroup; i++)
                                {
									MacroGroupInfo mGroup = new MacroGroupInfo();
									short len;
									len = dis.ReadShortBE();
									byte[] tempByteData = new byte[len];
                					dis.read(tempByteData, 0, len);
                					tempByteData = DBProfileHandler.LE_TO_BE(tempByteData, len);
                					mGroup.GroupName = new String(tempByteData, "UTF-16BE").toString();
                					// Group events: 1 sets the got-focus macro, 2 the lost-focus
                					// macro and 3 the change-value macro, each as length-prefixed
                					// UTF-16LE text. Other event codes read nothing further.
                					short noOfEvent = dis.ReadShortBE();
                					for(int k = 0 ; k < noOfEvent ; k++)
                					{
	                					short MessageType2 = dis.ReadShortBE();
	                					short macroLen;
	                					switch(MessageType2)
	                					{
	                						case 1:
	                		        			macroLen = dis.ReadShortBE();
	        		                			tempByteData = new byte[macroLen];
	        		                			dis.read(tempByteData, 0, macroLen);
	        		                			
	                		        			mGroup.GotFocusMacro = new String(tempByteData, "UTF-16LE").toString();
	                							break;
	                						case 2:
	                		        			macroLen = dis.ReadShortBE();
	        		                			tempByteData = new byte[macroLen];
	        		                			dis.read(tempByteData, 0, macroLen);
	        		                			
	                		        			mGroup.LostFocusMacro = new String(tempByteData, "UTF-16LE").toString();
	                							break;
	                						case 3:
	                		        			macroLen = dis.ReadShortBE();
	        		                			tempByteData = new byte[macroLen];
	        		                			dis.read(tempByteData, 0, macroLen);

	                		        			mGroup.ChangeValueMacro = new String(tempByteData, "UTF-16LE").toString();
	                							break;
	                					}
                					}
                					// Form versions above 3 add a length-prefixed block after each
                					// group, which is skipped here. A failure to skip is logged
                					// and parsing continues.
                					if(FormVersion > 3)
                					{
    									try
    									{
    										int sDataLen = dis.ReadIntBE();
                							if(sDataLen > 0)
                							{
                								CBufferedInputStream tempBuffer = new CBufferedInputStream(dis, sDataLen);
                								tempBuffer.skip(sDataLen);
                								tempBuffer.close();
                							}
                						} catch (Exception e) 
    							{
    								logHandler.getInstance().appendLogEntry("<FrmMacro.rDataLen>"+e.toString());
    							}
	    				    	
                					}
                					tempGroupInfo.add(mGroup);
                                }
								// Everything from here to the end of the case runs inside one try.
								// An exception abandons the rest of this form's data without
								// ending the message loop.
								try
								{
	                                short noOfMacro = dis.ReadShortBE();
	                                // With at least one macro, steps are parsed into MacroInfo
	                                // objects. With none, the form events are still read so that
	                                // the stream stays aligned, but nothing is stored.
	                                if (noOfMacro > 0)
	                                {
	                                	Macro macro = new Macro();
	                                	macro.macroInfo = new Vector<MacroInfo>();
	                                	macro.MacroNames = new Vector<String>();
	                                	
	                					if(tempGroupInfo != null)
	                						macro.mGroupInfo = tempGroupInfo;
	                                	
	                                    for (int i = 0; i < noOfMacro; i++)
	                                    {
	                                        MacroInfo MacIfo = new MacroInfo();
	                                        MacIfo.cmdInfo = new Vector<CommandInfo>();
	                                        int Len;
	                                        byte[] tempByteData ;
	                                        Len = dis.ReadShortBE();
	                                        tempByteData = new byte[Len];
	                                        dis.read(tempByteData, 0, Len);
	                                        	
	                                        MacIfo.MacroName = new String(tempByteData, "UTF-16LE");
	                                        short noOfSteps = dis.ReadShortBE();
	                                        MacIfo.NoOfSteps = noOfSteps;
	                                        // Each step starts with a command ID whose parameters
	                                        // follow. Command IDs without a case, and unknown
	                                        // property IDs under command 1, add no step and read
	                                        // no parameters.
	                                        for (int j = 0; j < noOfSteps; j++)
	                                        {
	                                            short Command = dis.ReadShortBE();
	                                            
	                                            CommandInfo CmdIfo = new CommandInfo();
	                                            CmdIfo.CommandID = Command;
	                                            // Read the step's parameters by command ID
	                                            switch (Command)
	                                            {
	                                                // Property commands: sub-IDs 1 to 11 all begin with
	                                                // a control ID, followed by a string (1), a flag
	                                                // where 1 means true (2, 3, 8, 10, 11), a short (4,
	                                                // 5, 9) or an RGB color (6, 7).
	                                                case 1: // ControlProperty
	                                                    short propId = dis.ReadShortBE();
	                                                    CmdIfo.PropertyID = propId;
	                                                    switch (propId)
	                                                    {
	                                                        case 1:
	                                                            Len = dis.ReadShortBE();
		                                                        tempByteData = new byte[Len];
		                                                        dis.read(tempByteData, 0, Len);
	                                                        	CmdIfo.ControlID = new String(tempByteData, "UTF-16LE");
	                                                        	
	                                                            Len = dis.ReadShortBE();
		                                                        tempByteData = new byte[Len];
		                                                        dis.read(tempByteData, 0, Len);
	                                                            CmdIfo.Value = new String(tempByteData, "UTF-16LE");
	                                        				    MacIfo.cmdInfo.add(CmdIfo);
	                                                            break;
	                                                        case 2:
	                                                            Len = dis.ReadShortBE();
		                                                        tempByteData = new byte[Len];
		                                                        dis.read(tempByteData, 0, Len);
	                                                            CmdIfo.ControlID = new String(tempByteData, "UTF-16LE");
	                                                            short value = dis.ReadShortBE();
	                                                            if (value == 1)
	                                                            {
	                                                                CmdIfo.BoolValue = true;
	                                                            }
	                                                            else
	                                                            {
	                                                                CmdIfo.BoolValue = false;
	                                                            }
	                                        				    MacIfo.cmdInfo.add(CmdIfo);
	                                                            break;

	                                                        case 3:
		                                                        Len = dis.ReadShortBE();
		                                                        tempByteData = new byte[Len];
		                                                        dis.read(tempByteData, 0, Len);
	                                                            CmdIfo.ControlID = new String(tempByteData, "UTF-16LE");
	                                                            value = dis.ReadShortBE();
	                                                            if (value == 1)
	                                                            {
	                                                                CmdIfo.BoolValue = true;
	                                                            }
	                                                            else
	                                                            {
	                                                                CmdIfo.BoolValue = false;
	                                                            }
	                                        				    MacIfo.cmdInfo.add(CmdIfo);
	                                                            break;
	                                                        case 4:

		                                                        Len = dis.ReadShortBE();
		                                                        tempByteData = new byte[Len];
		                                                        dis.read(tempByteData, 0, Len);
	                                                            CmdIfo.ControlID = new String(tempByteData, "UTF-16LE");
	                                                            CmdIfo.IntValue = dis.ReadShortBE();
	                                        				    MacIfo.cmdInfo.add(CmdIfo);
	                                                            break;
	                                                        case 5:

		                                                        Len = dis.ReadShortBE();
		                                                        tempByteData = new byte[Len];
		                                                        dis.read(tempByteData, 0, Len);
	                                                            CmdIfo.ControlID = new String(tempByteData, "UTF-16LE");
	                                                            CmdIfo.IntValue = dis.ReadShortBE();
	                                        				    MacIfo.cmdInfo.add(CmdIfo);
	                                                            break;
	                                                        case 6: // color

		                                                        Len = dis.ReadShortBE();
		                                                        tempByteData = new byte[Len];
		                                                        dis.read(tempByteData, 0, Len);
	                                                            CmdIfo.ControlID = new String(tempByteData, "UTF-16LE");
	                                                            short r = dis.ReadShortBE();
	                                                            short g = dis.ReadShortBE();
	                                                            short b = dis.ReadShortBE();
	                                                            // Color.rgb packs the three components into one int
	                                                            // with full alpha, so r 255, g 0, b 0 gives
	                                                            // 0xFFFF0000.
	                                                            CmdIfo.IntValue = Color.rgb(r, g, b);
	                                                            
	                                        				    MacIfo.cmdInfo.add(CmdIfo);
	                                                            break;
	                                                        case 7: // color

		                                                        Len = dis.ReadShortBE();
		                                                        tempByteData = new byte[Len];
		                                                        dis.read(tempByteData, 0, Len);
	                                                            CmdIfo.ControlID = new String(tempByteData, "UTF-16LE");
	                                                            r = dis.ReadShortBE();
	                                                            g = dis.ReadShortBE();
	                                                            b = dis.ReadShortBE();
	                                                            CmdIfo.IntValue = Color.rgb(r, g, b);
	                                                            
	                                        				    MacIfo.cmdInfo.add(CmdIfo);
	                                                            break;
	                                                        case 8:
		                                                        Len = dis.ReadShortBE();
		                                                        tempByteData = new byte[Len];
		                                                        dis.read(tempByteData, 0, Len);
		                                                        CmdIfo.ControlID = new String(tempByteData, "UTF-16LE");
	                                                            value = dis.ReadShortBE();
	                                                            if (value == 1)
	                                                            {
	                                                                CmdIfo.BoolValue = true;
	                                                            }
	                                                            else
	                                                            {
	                                                                CmdIfo.BoolValue = false;
	                                                            }
	                                        				    MacIfo.cmdInfo.add(CmdIfo);
	                                                            break;
	                                                        case 9:
		                                                        Len = dis.ReadShortBE();
		                                                        tempByteData = new byte[Len];
		                                                        dis.read(tempByteData, 0, Len);
		                                                        CmdIfo.ControlID = new String(tempByteData, "UTF-16LE");
	                                                            CmdIfo.IntValue = dis.ReadShortBE();
	                                        				    MacIfo.cmdInfo.add(CmdIfo);
	                                    					    break;
	                                                        case 10:
		                                                        Len = dis.ReadShortBE();
		                                                        tempByteData = new byte[Len];
		                                                        dis.read(tempByteData, 0, Len);
		                                                        CmdIfo.ControlID = new String(tempByteData, "UTF-16LE");
	                                                            CmdIfo.BoolValue = 1 == dis.ReadShortBE();
		                                        				    MacIfo.cmdInfo.add(CmdIfo);
	                                                            break;
	                                                        case 11:
		                                                        Len = dis.ReadShortBE();
		                                                        tempByteData = new byte[Len];
		                                                        dis.read(tempByteData, 0, Len);
		                                                        CmdIfo.ControlID = new String(tempByteData, "UTF-16LE");
	                                                            CmdIfo.BoolValue = 1 == dis.ReadShortBE();
		                                        				MacIfo.cmdInfo.add(CmdIfo);
	                                                            break;
	                                                    }
	                                                    break;

	                                                // List command: list type 0 carries a counted array
	                                                // of strings, and any other type carries a single
	                                                // string value.
	                                                case 2:
	                                                    Len = dis.ReadShortBE();
	                                                    tempByteData = new byte[Len];
	                                                    dis.read(tempByteData, 0, Len);
	                                        			CmdIfo.ControlID = new String(tempByteData, "UTF-16LE");
	                                                    CmdIfo.ListType = dis.ReadShortBE();
	                                                    if (CmdIfo.ListType == 0)
	                                                    {
	                                                        short noOfItem = dis.ReadShortBE();
	                                                        CmdIfo.List = new String[noOfItem];
	                                                        for (int l = 0; l < noOfItem; l++)
	                                                        {
	                                                            Len = dis.ReadShortBE();
	    	                                                    tempByteData = new byte[Len];
	    	                                                    dis.read(tempByteData, 0, Len);
	                                                            CmdIfo.List[l] = new String(tempByteData, "UTF-16LE");
	                                                        }
	                                                    }
	                                                    else
	                                                    {
	                                                        Len = dis.ReadShortBE();
	    	                                                tempByteData = new byte[Len];
	    	                                                dis.read(tempByteData, 0, Len);
	                                                        CmdIfo.Value = new String(tempByteData, "UTF-16LE");
	                                                    }
	                                                    
	                                                    MacIfo.cmdInfo.add(CmdIfo);
	                                                    break;

	                                                case 3:

	                                                    Len = dis.ReadShortBE();
	                                                    tempByteData = new byte[Len];
	                                                    dis.read(tempByteData, 0, Len);
	                                                    CmdIfo.ControlID = new String(tempByteData, "UTF-16LE");
	                                				    MacIfo.cmdInfo.add(CmdIfo);
	                                                    
	                                                    break;
	                                                    
	                                                case 4:
	                                                case 33:

	                                                    // Commands 4 and 33 share a layout: destination type
	                                                    // and name, then source value type and value.
	                                                    CmdIfo.DestinationType = dis.ReadShortBE();

	                                                    Len = dis.ReadShortBE();
	                                                    tempByteData = new byte[Len];
	                                                    dis.read(tempByteData, 0, Len);
	                                                    CmdIfo.DestinationName = new String(tempByteData, "UTF-16LE");

	                                                    CmdIfo.SourceValueType = dis.ReadShortBE();
                                                        Len = dis.ReadShortBE();
	                                                    tempByteData = new byte[Len];
	                                                    dis.read(tempByteData, 0, Len);
                                                        CmdIfo.Value = new String(tempByteData, "UTF-16LE");
	                                                    
	                                				    MacIfo.cmdInfo.add(CmdIfo);
	                                                    break;

	                                                case 5:

	                                                    Len = dis.ReadShortBE();
	                                                    tempByteData = new byte[Len];
	                                                    dis.read(tempByteData, 0, Len);
	                                                    CmdIfo.Value = new String(tempByteData, "UTF-16LE");
	                                                    // Command 5 is the only one that stores its value
	                                                    // uppercased and without surrounding spaces.
	                                                    CmdIfo.Value = CmdIfo.Value.toUpperCase().trim();
	                                				    MacIfo.cmdInfo.add(CmdIfo);
	                                                    
	                                                    break;

	                                                case 6:
	                                                    Len = dis.ReadShortBE();
	                                                    tempByteData = new byte[Len];
	                                                    dis.read(tempByteData, 0, Len);
	                                                    CmdIfo.Value = new String(tempByteData, "UTF-16LE");
	                                				    MacIfo.cmdInfo.add(CmdIfo);
	                                                    break;

	                                                // Commands without parameters
	                                                case 7:
	                                                case 8:
	                                                case 9:
	                                                case 10:
	                                                case 11:
	                                                case 12:
	                                                case 13:
	                                                case 14:
	                                                case 15:
	                                                case 16:
	                                                case 17:
	                                                case 18:
	                                                case 23:
	                                                case 24:
	                                				    MacIfo.cmdInfo.add(CmdIfo);
	                                                    break;
	                                                case 19:
	                                                    Len = dis.ReadShortBE();
	                                                    tempByteData = new byte[Len];
	                                                    dis.read(tempByteData, 0, Len);
	                                                    CmdIfo.Value = new String(tempByteData, "UTF-16LE");
	                                				    MacIfo.cmdInfo.add(CmdIfo);
	                                                    
	                                                    break;
	                                                case 20:
	                                                    // Skip command: skip type 0 carries a count, 1 a
	                                                    // string value, and 2 a condition with true and
	                                                    // false values. Other skip types read nothing more
	                                                    // but still add the step.
	                                                    CmdIfo.SkipType = dis.ReadShortBE();
	                                                    switch (CmdIfo.SkipType)
	                                                    {
	                                                        case 0:
	                                                            CmdIfo.IntValue = dis.ReadShortBE();
	                                                            break;
	                                                        case 1:
			                                                    Len = dis.ReadShortBE();
			                                                    tempByteData = new byte[Len];
			                                                    dis.read(tempByteData, 0, Len);
	                                                            CmdIfo.Value = new String(tempByteData, "UTF-16LE");
	                                                            break;
	                                                        case 2:
			                                                    Len = dis.ReadShortBE();
			                                                    tempByteData = new byte[Len];
			                                                    dis.read(tempByteData, 0, Len);
	                                                            CmdIfo.Condition = new String(tempByteData, "UTF-16LE");

			                                                    Len = dis.ReadShortBE();
			                                                    tempByteData = new byte[Len];
			                                                    dis.read(tempByteData, 0, Len);
	                                                            CmdIfo.truePartValue = new String(tempByteData, "UTF-16LE");

			                                                    Len = dis.ReadShortBE();
			                                                    tempByteData = new byte[Len];
			                                                    dis.read(tempByteData, 0, Len);
	                                                            CmdIfo.falsePartValue = new String(tempByteData, "UTF-16LE");
	                                                            
	                                                            break;
	                                                    }
	                                                    
	                                				    MacIfo.cmdInfo.add(CmdIfo);
	                                                    break;

	                                                // Commands 21, 22 and 32 pair a string value with a
	                                                // flag where 1 sets isSkip.
	                                                case 21:
			                                            Len = dis.ReadShortBE();
	                                                    tempByteData = new byte[Len];
	                                                    dis.read(tempByteData, 0, Len);
	                                                    CmdIfo.Value = new String(tempByteData, "UTF-16LE");
	                                                    short value = dis.ReadShortBE();
	                                                    if (value == 1)
	                                                    {
	                                                        CmdIfo.isSkip = true;
	                                                    }
	                                                    else
	                                                    {
	                                                        CmdIfo.isSkip = false;
	                                                    }
	                                				    MacIfo.cmdInfo.add(CmdIfo);
	                                                    
	                                                    break;
	                                                case 22:
	                                                    Len = dis.ReadShortBE();
	                                                    tempByteData = new byte[Len];
	                                                    dis.read(tempByteData, 0, Len);
	                                                    CmdIfo.Value = new String(tempByteData, "UTF-16LE");
	                                                    value = dis.ReadShortBE();
	                                                    if (value == 1)
	                                                    {
	                                                        CmdIfo.isSkip = true;
	                                                    }
	                                                    else
	                                                    {
	                                                        CmdIfo.isSkip = false;
	                                                    }
	                                				    MacIfo.cmdInfo.add(CmdIfo);
	                                                    
	                                                    break;
	                                                case 25:
	                                                    CmdIfo.IntValue = dis.ReadShortBE();
	                                                    CmdIfo.DestinationType = dis.ReadShortBE();
	                                				    MacIfo.cmdInfo.add(CmdIfo);
	                                                    break;
	                                                case 26:
	                                                    CmdIfo.DestinationType = dis.ReadShortBE();
	                                                    Len = dis.ReadShortBE();
	                                                    tempByteData = new byte[Len];
	                                                    dis.read(tempByteData, 0, Len);
	                                                    CmdIfo.DestinationName = new String(tempByteData, "UTF-16LE");
	                                				    MacIfo.cmdInfo.add(CmdIfo);
	                                                    
	                                                    break;
	                                                case 27:
	                                                	CmdIfo.IntValue = dis.ReadShortBE();
	                                                	
	    				                                CmdIfo.DestinationType = dis.ReadShortBE();
	    				                                Len = dis.ReadShortBE();
	    	                                            tempByteData = new byte[Len];
	    	                                            dis.read(tempByteData, 0, Len);
	    	                                            CmdIfo.DestinationName = new String(tempByteData, "UTF-16LE");
	    	                                            
	    	                                            // Command 27 also marks the whole macro set as
	    	                                            // containing a location macro.
	    	                                            macro.isExistLocationMacro = true;
	    				                                
	    				                                 MacIfo.cmdInfo.add(CmdIfo);
	    				                                
	                                                    break;
	                                                // Command 29 reads a destination name only when the
	                                                // destination type is 1. Commands 28 and 34 below
	                                                // read a value only when the source value type is 1.
	                                                case 29:
	    				                                CmdIfo.SourceValueType = dis.ReadShortBE();
	    				                                CmdIfo.Value = dis.ReadString();
		      	                                        CmdIfo.DestinationType = dis.ReadShortBE();
		      	                                        if(CmdIfo.DestinationType == 1)
																CmdIfo.DestinationName = dis.ReadString();
	    				                                
	      	                                      MacIfo.cmdInfo.add(CmdIfo);
	      	                                      
	                                                    break;
	                                                case 30:
	      	                                        CmdIfo.DestinationType = dis.ReadShortBE();
		      	                                    CmdIfo.DestinationName = dis.ReadString();
		      	                                    
		      	                                    MacIfo.cmdInfo.add(CmdIfo);
		      	                                    
	                                                    break;
	                                                case 32: // OpenForm
	    				                                Len = dis.ReadShortBE();
		                                                tempByteData = new byte[Len];
		                                                dis.read(tempByteData, 0, Len);
		                                                CmdIfo.Value = new String(tempByteData, "UTF-16LE");
		                                                value = dis.ReadShortBE();
		                                                if (value == 1)
		                                                {
		                                                    CmdIfo.isSkip = true;
		                                                }
		                                                else
		                                                {
		                                                    CmdIfo.isSkip = false;
		                                                }
		                                                
		                                                // Command 32's conditions follow its flag as a
		                                                // counted, length-bounded block, parsed into
		                                                // CmdIfo.conditionInfo.
		                                                readOpenFormCondtion(dis, CmdIfo, FormID);
		                                				    MacIfo.cmdInfo.add(CmdIfo);
		                                                    break;
		                                                    
	                                                case 28:
	                                                case 34:
		      	                                        CmdIfo.DestinationType = dis.ReadShortBE();
			                                            CmdIfo.DestinationName = dis.ReadString();
			                                            CmdIfo.SourceValueType = dis.ReadShortBE();
					                                
			                                            if(CmdIfo.SourceValueType == 1)
			                                            {
			                                            	CmdIfo.Value = dis.ReadString();
			                                            }
			                                            MacIfo.cmdInfo.add(CmdIfo);
		                                                    break;
		                                            case 35:
		      	                                        
		      	                                      	CmdIfo.DestinationType = dis.ReadShortBE();
		      	                                      	CmdIfo.DestinationName = dis.ReadString(); 
		      	                                      MacIfo.cmdInfo.add(CmdIfo);   
		                                                    break;
		                                            case 37:
		    				                            CmdIfo.IntValue = dis.readWordBe();
		    				                            MacIfo.cmdInfo.add(CmdIfo);
		    				                            break;
		      	                                        
		                                                default:
	                                                    break;
	                                            }
	                                        }

	                                        // Macro names are kept in a separate list, in the same
	                                        // order as macroInfo.
	                                        macro.macroInfo.add(MacIfo);
	                                        macro.MacroNames.add(MacIfo.MacroName);
	                                    }
	                                    
	                                    // Each known event code is followed by a length-prefixed
	                                    // UTF-16LE macro name. Unknown codes read nothing more, so
	                                    // the next short is taken as another event code.
	                                    short noOfEvents = dis.ReadShortBE();
	                                    for (int i = 0; i < noOfEvents; i++)
	                                    {
	                                        short Event = dis.ReadShortBE();
	                                        short macroLen;
	                                        byte[] tempByteData ;
	                                        switch (Event)
	                                        {
	                                            case 1: //On Record Display
	                                                macroLen = dis.ReadShortBE();
	                                                tempByteData = new byte[macroLen];
	                                                dis.read(tempByteData, 0, macroLen);
	                                                macro.onRecordDisplay = new String(tempByteData, "UTF-16LE");
	                                                break;
	                                            case 2: //On Leave Record
	                                                macroLen = dis.ReadShortBE();
	                                                tempByteData = new byte[macroLen];
	                                                dis.read(tempByteData, 0, macroLen);
	                                                macro.onLeaveRecord = new String(tempByteData, "UTF-16LE");
	                                                break;
	                                            case 3: //On Startup
	                                                macroLen = dis.ReadShortBE();
	                                                tempByteData = new byte[macroLen];
	                                                dis.read(tempByteData, 0, macroLen);
	                                                macro.onStartup = new String(tempByteData, "UTF-16LE");
	                                                break;
	                                            case 4: //On Rotation
	                                                macroLen = dis.ReadShortBE();
	                                                tempByteData = new byte[macroLen];
	                                                dis.read(tempByteData, 0, macroLen);
	                                                macro.onRotate = new String(tempByteData, "UTF-16LE");
	                                                break;
	                                        }
	                                    }
	                                    
	            						// The whole Macro object, including groups and events, is
	            						// stored as a string keyed by form ID.
	            						CSSUtilities cssUtilities = CSSUtilities.getInstance();
	                                    String object = cssUtilities.ObjectToString(macro);
	                                    SyncSettings.getInstance().setFormMacro(FormID, object);
	                                }
	                                else // No data macros
	                                {
	                                	// Same event layout as above, read only to move past it.
	                                	short noOfEvents = dis.ReadShortBE();
	                                    for (int i = 0; i < noOfEvents; i++)
	                                    {
	                                        short Event = dis.ReadShortBE();
	                                        short macroLen;
	                                        byte[] tempByteData ;
	                                        switch (Event)
	                                        {
	                                            case 1: //On Record Display
	                                                macroLen = dis.ReadShortBE();
	                                                tempByteData = new byte[macroLen];
	                                                dis.read(tempByteData, 0, macroLen);
	                                                new String(tempByteData, "UTF-16LE");
	                                                break;
	                                            case 2: //On Leave Record
	                                                macroLen = dis.ReadShortBE();
	                                                tempByteData = new byte[macroLen];
	                                                dis.read(tempByteData, 0, macroLen);
	                                                new String(tempByteData, "UTF-16LE");
	                                                break;
	                                            case 3: //On Startup
	                                                macroLen = dis.ReadShortBE();
	                                                tempByteData = new byte[macroLen];
	                                                dis.read(tempByteData, 0, macroLen);
	                                                new String(tempByteData, "UTF-16LE");
	                                                break;
	                                            case 4: //On Rotation
	                                                macroLen = dis.ReadShortBE();
	                                                tempByteData = new byte[macroLen];
	                                                dis.read(tempByteData, 0, macroLen);
	                                                new String(tempByteData, "UTF-16LE");
	                                                break;
	                                        }
	                                    }
	                                }
									if(FormVersion > 2)
									{
										// Form versions above 2 add a help flag. When it is 1, the
										// help type, a UTF-16LE extension and a 4-byte data length
										// follow, and ConvertToHelpFile reads that data and
										// returns the path stored with the help info.
										short value = dis.ReadShortBE();
										if(value == 1)
										{
											HelpInfo helpInfo = new HelpInfo();
											helpInfo.helpType = dis.ReadShortBE();
											int datalen = dis.ReadShortBE();
											byte[] tempByteData = new byte[datalen];
		                                    dis.read(tempByteData, 0, datalen);
		                                    helpInfo.extension = new String(tempByteData, "UTF-16LE");
		                                    datalen = dis.ReadIntBE();
											helpInfo.path = CSSUtilities.ConvertToHelpFile(FormID,dis,helpInfo.helpType,helpInfo.extension,datalen);

			                                String object = CSSUtilities.ObjectToString(helpInfo);
			                                SyncSettings.getInstance().sethelpInfo(FormID, object);
										}
										
										if(FormVersion > 3)
										{
		    								try
		    								{
		    									// The version-4 extra block is read through a
		    									// sub-stream bounded by its declared length.
		    									// skipRemainingBytes at the end keeps the main
		    									// stream aligned however much of the block was read.
		    									int dataLen1 = dis.ReadIntBE();
		    									CBufferedInputStream tempBuffer = new CBufferedInputStream(dis, dataLen1);
		                						int usedByteCount = 0;
		                						boolean isVisible = false;
		                						value = tempBuffer.readShort();
		                						if(value == 1)
		                						{
		                							isVisible = true;
		                						}
		                						else
		                						{
		                							isVisible = false;
		                						}
		                						usedByteCount += 2;
		                						// A visibility value other than 1 adds the form to
		                						// the invisible list, and 1 removes it.
		                						if(!isVisible)
		                						{
		                							/*************************************************************************\
		    										| Add FormId in invisible table   															
		    										\*************************************************************************/
		                							SyncSettings.getInstance().addInvisibleFormId(FormID);
		                							logHandler.getInstance().appendLogEntry("<InV><ID:"+FormID+">");
		                						}
		                						/*************************************************************************\
		    									| Delete FormId from invisible table   															
		    									\*************************************************************************/
		                						else
		                						{
			                						SyncSettings.getInstance().removeInvisibleFormId(FormID);
		                						}
		                						
		                						// Version 5 adds status, title and tab bar heights,
		                						// version 6 adds open and close macros per tab, and
		                						// version 7 adds a background image name and a
		                						// hide-bar flag. The result is stored per form ID.
		                						if(FormVersion > 4)
												{
		                							ExtraFormInfo eFormInfo =  new ExtraFormInfo() ;
													eFormInfo.StatusBarHeight = tempBuffer.readShort();
													usedByteCount += 2;
													eFormInfo.TitleBarHeight = tempBuffer.readShort();
													usedByteCount += 2;
													eFormInfo.TabBarHeight = tempBuffer.readShort();
													usedByteCount += 2;
													eFormInfo.FormVersion = FormVersion;
													if(FormVersion > 5)
													{
														int NoOfTab = tempBuffer.readShort();
														eFormInfo.tabEventInfo = new Vector<TabEventInfo>(NoOfTab);
														for(int iTab = 0 ; iTab < NoOfTab; iTab++)
														{
															// Each tab lists its events: event 1 sets the open
															// macro and 2 the close macro, and other codes read
															// no value.
															int NoOfTabEvent = tempBuffer.readShort();
															TabEventInfo tabEventInfo = new TabEventInfo(); 
															for(int iTabEvent = 0 ; iTabEvent < NoOfTabEvent ; iTabEvent++)
															{
																short otpValue = tempBuffer.readShort();
																switch (otpValue) 
																{
																	case 1: //OnTabOpen event
																		tabEventInfo.OpenMacro = tempBuffer.readString();
																		break;
																	case 2: //OnTabClose event
																		tabEventInfo.CloseMacro = tempBuffer.readString();
																		break;
																	default:
																		break;
																}
															}
															eFormInfo.tabEventInfo.add(tabEventInfo);
														}
													}
													if(FormVersion > 6) // background image name and hide-bar flag
													{
														eFormInfo.BackgroundImageName = tempBuffer.readString();
														eFormInfo.IsHideBar = tempBuffer.readShort() == 1;
													}
													CSSUtilities.setExtraFormInfo(FormID, eFormInfo);
												}
		                						tempBuffer.skipRemainingBytes();
		                					} catch (Exception e) 
		    								{
		    									logHandler.getInstance().appendLogEntry("<FrmMacro.rDataLen>"+e.toString());
		    								}
										}
									}
								}catch(Exception e)
								{
									logHandler.getInstance().appendLogEntry("FormHandler.SF.Macro : " + e.toString());
								}
				        		break;

				        	case 50: // Report Delete Request				        		
				        		// Report delete: the report ID is read into nFormID, the report is
				        		// removed and the deletion is broadcast.
				        		nFormID = dis.ReadIntBE();
				        		SyncSettings.getInstance().setCurrentSyncMessage("REPORT DELETE " + nFormID);
				        		strSystemAdctivity = "<RPT_DEL>";
				            	strSystemAdctivity = strSystemAdctivity + "<RID:" +  nFormID+ ">";
				            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
				        		ReportHandler.deleteReport(nFormID);
				        		/***********************************************************************\
				            	| Broadcast Report Delete														
				            	\***********************************************************************/
				        		CSSUtilities.broadcastReportDelete(nFormID);
				        		SyncSettings.getInstance().setMessageString("Syncing Finished.");
			    				SyncSettings.getInstance().setTrackSyncMessageType(1);
					    		break;
				        	case 51: // Report Add Request				        		
				        		// Report add: same layout as form add, stored as a ReportInfo. The
				        		// mail permission defaults to 1 unless app type 2 sends it.
				        		ReportInfo rInfo = new ReportInfo();
				        		rInfo.ReportID = dis.ReadIntBE();
				        		SyncSettings.getInstance().setCurrentSyncMessage("RPT ADD " + rInfo.ReportID);
				        		nFormInfoLen = dis.ReadIntBE();
				        		FormInfo = allocateDataBuffer(dis, nFormInfoLen);
				        		dis.read(FormInfo, 0, nFormInfoLen);
				        		rInfo.ProfileID = dis.ReadIntBE();
				        		rInfo.NoOfTabs = dis.ReadShortBE();
				        		rInfo.MailPermission = 1;
								// Mail permission is only sent for app type 2
								if(SyncSettings.getInstance().getAppType() == 2)
								{
									rInfo.MailPermission = dis.ReadShortBE();
								}
								strSystemAdctivity = "<RPT_ADD>";
				            	strSystemAdctivity = strSystemAdctivity + "<RID:" +  rInfo.ReportID+ ">";
				            	strSystemAdctivity = strSystemAdctivity + "<PID:" +  rInfo.ProfileID+ ">";
				            	strSystemAdctivity = strSystemAdctivity + "<NOT:" +  rInfo.NoOfTabs+ ">";
				            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
				            	ReportHandler.saveReport(rInfo, FormInfo);
				            	/***********************************************************************\
				            	| Broadcast Report Add														
				            	\***********************************************************************/
				            	CSSUtilities.broadcastReportAdd(rInfo.ReportID);
				            	SyncSettings.getInstance().setMessageString("Syncing Finished.");
			    				SyncSettings.getInstance().setTrackSyncMessageType(1);
					    		break;
				        	case 52:// Report Tab Request	        		
				        		int ReportID = dis.ReadIntBE();
                                // Report tabs: the report info is loaded once, tab blobs ending in
                                // a zero length are saved against it, and it is written back once
                                // after the last tab.
                                rInfo = ReportHandler.getReportInfo(ReportID);
                                TabInfo = null; 
                                int RptTabcnt = 1;
				        		nTabInfoLen = dis.ReadIntBE();
				        		while (nTabInfoLen != 0)
				        		{
				        			strSystemAdctivity = "<RTAB_ADD>";
					            	strSystemAdctivity = strSystemAdctivity + "<RID:" +  ReportID + ">";
					            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
					            	SyncSettings.getInstance().setCurrentSyncMessage("RTAB ADD " + RptTabcnt);
					            	RptTabcnt++;
	                                TabInfo = allocateDataBuffer(dis, nTabInfoLen);
				        			dis.read(TabInfo, 0, nTabInfoLen);
				        			ReportHandler.saveNewTab(rInfo, TabInfo);
				        			nTabInfoLen = dis.ReadIntBE();
				        		}
                                ReportHandler.updateReportInfo(rInfo);
                                SyncSettings.getInstance().setMessageString("Syncing Finished.");
			    				SyncSettings.getInstance().setTrackSyncMessageType(1);
					    		break;
				        	case 53: // Report Password				        		
				        		// Report password: types 1 and 2 store the password on the report
				        		// info and broadcast it, and other types store an empty password.
				        		formID = dis.ReadIntBE();
				        		formPwdType = dis.ReadByte();
				        		strSystemAdctivity = "<RPT_PWD>";
				            	strSystemAdctivity = strSystemAdctivity + "<" +  formID+ ">";
				            	strSystemAdctivity = strSystemAdctivity + "<" +  formPwdType+ ">";
				            	logHandler.getInstance().appendLogEntry(strSystemAdctivity);
				        		formPwdLen = dis.ReadShortBE();
	                			formPwdInByte = new byte[formPwdLen];
	                			dis.read(formPwdInByte, 0, formPwdLen);
	                			formPwdInByte = DBProfileHandler.LE_TO_BE(formPwdInByte, formPwdLen);
	                			formPwdStr = new String(formPwdInByte, "UTF-16BE").toString();
	                			if(formPwdType == 1 || formPwdType == 2)
								{
	                				rInfo = ReportHandler.getReportInfo(formID);
	                				rInfo.Password = formPwdStr;
	                				ReportHandler.updateReportInfo(rInfo);
	                				CSSUtilities.broadcastReportPassword(formID, formPwdType);
								}
								else
								{
									rInfo = ReportHandler.getReportInfo(formID);
	                				rInfo.Password = "";
	                				ReportHandler.updateReportInfo(rInfo);
								}
	                			SyncSettings.getInstance().setMessageString("Syncing Finished.");
		    				    SyncSettings.getInstance().setTrackSyncMessageType(1);
					    		break;
				        	case 54: // Logo Change				        		
				        		// Logo change: a count of operations. Operation 1 adds a logo, and
				        		// createLogoFile reads its logoFileDataLen bytes of file data from
				        		// the stream. Operation 2 deletes a logo by ID, and other
				        		// operations read nothing more.
				        		short nLogoInfo = dis.ReadShortBE();
				        		for(int i = 0 ; i < nLogoInfo ; i++)
				        		{
				        			short Operation = dis.ReadShortBE();
				        			if(Operation == 1)
				        			{
				        				LogoInfo logoInfo = new LogoInfo();
				        				logoInfo.AppLogoType = dis.ReadShortBE();
				        				logoInfo.LogoID = dis.ReadIntBE();
					        			short logoNameLen = dis.ReadShortBE();
			                			byte[] logoNameInByte = new byte[logoNameLen];
			                			dis.read(logoNameInByte, 0, logoNameLen);
			                			logoInfo.LogoName = new String(logoNameInByte, "UTF-16LE").toString();
			                			logoInfo.LogoFileType = dis.ReadShortBE();
			                			short logoExtensLen = dis.ReadShortBE();
			                			byte[] logoExtensInByte = new byte[logoExtensLen];
			                			dis.read(logoExtensInByte, 0, logoExtensLen);
			                			logoInfo.LogoExtension = new String(logoExtensInByte, "UTF-16LE").toString();
			                			int logoFileDataLen = dis.ReadIntBE();
			                			logHandler.getInstance().appendLogEntry("<LOGO_ADD><LID:"+logoInfo.LogoID+">");
			                			SyncSettings.getInstance().setCurrentSyncMessage("LOGO ADD " + logoInfo.LogoID);
			                			// A failed logo file is only logged, and the remaining
			                			// operations are still read.
			                			if(!CSSUtilities.createLogoFile(dis, logoInfo, logoFileDataLen))
			                			{
			                				logHandler.getInstance().appendLogEntry("Error In add Logo File <LID:"+logoInfo.LogoID+">");
			                			}
			                			else
			                			{
			                				logHandler.getInstance().appendLogEntry("<LOGO_ADD_SUCCESSFULLY><LID:"+logoInfo.LogoID+">");
			                			}
				        			}
				        			else if(Operation == 2)
				        			{
				        				// delete logo.
				        				int logoID = dis.ReadIntBE();
				        				logHandler.getInstance().appendLogEntry("<LOGO_DEL><LID:"+logoID+">");
				        				SyncSettings.getInstance().setCurrentSyncMessage("LOGO DEL " + logoID);
				        				DBProfileHandler.deleteLogoInfo(logoID);
				        			}
				        		}
					    		SyncSettings.getInstance().setMessageString("Syncing Finished.");
			    				SyncSettings.getInstance().setTrackSyncMessageType(1);
					    		break;
				        	case 55: // Global Variable Add/Delete Request						        		
                                // Global variables: a count of entries. Flag 1 adds a variable
                                // with ID, name, data type, value and form name, with the initial
                                // and current values starting equal; any other flag deletes by ID.
                                // An error logs the text of the failing entry and ends this
                                // message only.
                                int NumOfVeriableInfo = -1;
                                String LogStr = "";
                                try
                                {
                                	NumOfVeriableInfo = dis.ReadShortBE();
                                    LogStr = "<NoOfVar:"+NumOfVeriableInfo+">";
                                    for (int iVar = 0; iVar < NumOfVeriableInfo; iVar++)
                                    {
                                    	short Flag = dis.ReadShortBE();
                                    	if(Flag == 1)
                                    	{
                                    		GlobalVariableInfo globalVariable = new GlobalVariableInfo();
                                    		globalVariable.VariableId= dis.ReadIntBE();
                                            LogStr = LogStr+"<Id:"+globalVariable.VariableId;
                                            globalVariable.VariableName = dis.ReadString();
                                            LogStr = LogStr+"| N:"+globalVariable.VariableName;
                                            globalVariable.VariableDataType = dis.ReadShortBE();
                                            globalVariable.VariableInitValue = globalVariable.VariableValue = dis.ReadString();
                                            LogStr = LogStr+"| V:"+globalVariable.VariableInitValue+">";
                                            globalVariable.VaraibleFormName = dis.ReadString();
                            				DBProfileHandler.addGlobalVariableInfo(globalVariable);
                            				logHandler.getInstance().appendLogEntry("<Glb_Add>"+LogStr);
                                    	}
                                    	else
                                    	{
                                    		int GlobalVariableID = dis.ReadIntBE();
                                    		LogStr = LogStr+"<Id:"+GlobalVariableID+">";
                                            DBProfileHandler.deleteGlobalVariableInfo(GlobalVariableID);
                                            logHandler.getInstance().appendLogEntry("<Glb_Del>"+LogStr);
                                    	}
                                    	// LogStr is cleared after each entry, so an error log
                                    	// shows only the entry that failed.
                                    	LogStr = "";
                                    }
                                }
                                catch (Exception ex)
                                {
                                	logHandler.getInstance().appendLogEntry("<OnTrack.GLOB_VAR><NoOfVar:"+NumOfVeriableInfo+">"+"<"+LogStr+">"+ex.toString());
                                }
					    		SyncSettings.getInstance().setMessageString("Syncing Finished.");
			    				SyncSettings.getInstance().setTrackSyncMessageType(1);
					    		break;

				        	case 56: // Preference Settings Request	
					    		// Preference settings are parsed from a bounded sub-stream. Their
					    		// result is not checked, so a parse failure still reports sync
					    		// finished.
					    		readAndSavePreferenceSettings(dis);
					    		SyncSettings.getInstance().setCurrentSyncMessage("PREF ADD ");
					    		SyncSettings.getInstance().setMessageString("Syncing Finished.");
			    				SyncSettings.getInstance().setTrackSyncMessageType(1);
					    		break;
				        }
			        }

			        logHandler.getInstance().appendLogEntry("Extraction END "+CSSUtilities.getTimeString());
		            // The request ID is stored only after the loop ends normally. The early false
		            // returns skip this, and ProcessTSyncData then sends whatever ID SyncSettings
		            // held before.
		            SyncSettings.getInstance().setRequestID(Request_ID);
			        
			    } catch (Exception e) 
		        {
		        	logHandler.getInstance().appendLogEntry("<07> Exception on read data in ExtractData() : "+e.toString());
		        	// An exception in the loop also clears the syncing-in-progress flag, and the
		        	// method returns false.
		        	SyncSettings.getInstance().setSyncingInProgressFlag(false);
		        	retVal = false;
		        }
		    }
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        	retVal = false;
        } 	  
        finally
        {
        	try
        	{
        		// The raw file stream is closed on every path out of the method, and a failure to
        		// close is only printed.
        		if (fin != null)
        			fin.close();
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
        }
        return retVal;
	}
	
	/**
	 * Allocates a buffer for a length read from the stream. Negative lengths and lengths above
	 * CSSConstants.MAX_BSYNC_LIMIT are refused with an IOException, so a bad length ends the
	 * message loop instead of attempting an impossible allocation.
	 */
	private static byte[] allocateDataBuffer(CSSInputStream dis, int len) throws Exception
	{
		// A blob is never longer than the largest sync file (available() is only what is buffered)
		if (len < 0 || len > CSSConstants.MAX_BSYNC_LIMIT)
		{
			throw new java.io.IOException("Invalid data length: " + len);
		}
		return new byte[len];
	}

	/**
	 * Reads a length-bounded preference block. Its first short says whether device settings
	 * follow; if so, they are sync mode, an optional auto-sync interval, startup form, preference
	 * view and password, extra flags and two skipped blocks. Preference view and password are
	 * applied in either case, taken from a new PreferenceSettingInfo when device settings are
	 * absent. Any exception is logged and gives false.
	 */
	private boolean readAndSavePreferenceSettings(CSSInputStream dis) {
		String logger = "";
		
		try
		{
			int nDataLen = dis.ReadIntBE();
			logger = "<L:"+nDataLen;
			// A zero or negative length applies nothing and still returns true.
			if(nDataLen > 0)
			{
    			CBufferedInputStream subInputStream = new CBufferedInputStream(dis, nDataLen);
    			boolean deviceSettingFlag = false;
    			// A flag value of 1 means device settings are present; any other value applies
    			// only the preference view and password defaults.
    			if(subInputStream.readShort() == 1)
    			{
    				deviceSettingFlag = true;
    			}

    			PreferenceSettingInfo pSettingsInfo = new PreferenceSettingInfo();
	    		
				if(deviceSettingFlag == true)
				{
        	        //Read Device's individual Setting here
    	            //Sync Mode
        	        pSettingsInfo.SyncMode =  subInputStream.readShort();
        	        logger = logger+"><SM:"+pSettingsInfo.SyncMode+"";
        	        // Only sync mode 3 carries the auto-sync fields. Instant sync is stored
        	        // inverted, so a wire value of 1 turns it off, while refresh auto-number is on
        	        // for 1.
        	        if (pSettingsInfo.SyncMode == 3)
        	        {
            	        AutoSyncInfo autoSyncInfo = new AutoSyncInfo();
        	            //Auto Sync Interval
            	        autoSyncInfo.Days = subInputStream.readShort();
        	            autoSyncInfo.Hours = subInputStream.readShort();
        	            autoSyncInfo.Minutes = subInputStream.readShort();
        	            autoSyncInfo.InstantSyncOption = (subInputStream.readShort() == 1)?false:true;
        	            autoSyncInfo.IsRefreshAutoNumberColumn = (subInputStream.readShort() == 1)?true:false;
        	            
        	            logger = logger+"><D:"+autoSyncInfo.Days+"";
        	            logger = logger+"><H:"+autoSyncInfo.Hours+"";
        	            logger = logger+"><M:"+autoSyncInfo.Minutes+"";
        	            logger = logger+"><I:"+(!autoSyncInfo.InstantSyncOption)+"";
        	            logger = logger+"><R:"+autoSyncInfo.IsRefreshAutoNumberColumn+"";
        	            pSettingsInfo.autoSyncInfo=autoSyncInfo;
        	        }
        	              
        	        //Startup Form Name
        	        pSettingsInfo.StartupForm = subInputStream.readString();
        	        
        	        logger = logger+"><SF:"+pSettingsInfo.StartupForm+"";
        	        
        	        //Preference View flag
        	        pSettingsInfo.PreferenceView = subInputStream.readShort();
        	        logger = logger+"><PV:"+pSettingsInfo.PreferenceView+"";
        	        // A password string follows only for preference view 2.
        	        if(pSettingsInfo.PreferenceView == 2)
        	        {
        	        	// Password Protected.
        	        	pSettingsInfo.PreferencePassword = subInputStream.readString();
        	        }
        	        
        	        // High byte: form swipe mode, low byte: don't ask confirmation
        	        short extraFlagLen = subInputStream.readShort();
        	        // The high byte gives the form swipe mode, and a nonzero low byte turns on
        	        // don't-ask-confirmation. 0x0201 gives swipe mode 2 with confirmation turned
        	        // off.
        	        byte bSof = (byte) (extraFlagLen >> 8);
             		byte bDac = (byte) (extraFlagLen >> 0);
             		// The short after the flags is read and not used. The next two shorts are
             		// lengths of blocks that are skipped when positive.
             		subInputStream.readShort();
    	        	extraFlagLen = subInputStream.readShort();
        	        if(extraFlagLen > 0)
        	        {
        	        	subInputStream.skip(extraFlagLen);
                        logger = logger+"><EF_2:"+extraFlagLen+"";
        	        }

        	        extraFlagLen = subInputStream.readShort();
            	     if(extraFlagLen > 0)
        	         {
            	    	 subInputStream.skip(extraFlagLen);
                         logger = logger+"><EF_3:"+extraFlagLen+"";
        	         }
        	        // Skipping what is left of the sub-stream keeps the outer stream at the next
        	        // message, even when the block holds more fields than are read here.
        	        subInputStream.skipRemainingBytes();
        	        
            		
            		SyncSettings.getInstance().setDontAskConfirmation((bDac!=0));
            		SyncSettings.getInstance().setFormSwipeMode(bSof);
        	        
        	        SyncSettings.getInstance().setPreferenceSettingsInfo(pSettingsInfo);
        	        int mode = 0;
        	        // Sync mode 2 is stored as sync mode 1. Any other mode is stored as 0 and uses
        	        // the auto-sync interval in minutes: 1 day, 2 hours and 30 minutes give 30 +
        	        // 120 + 1440 = 1590. An interval under 2 minutes becomes 5.
        	        if(pSettingsInfo.SyncMode == 2)
        	        {
        	            mode = 1;
        	        }
        	        else
        	        {
        	            // sync interval in minutes = (Minutes) + (Hours *60) + (Days * 24 * 60);
        	            int mm = (pSettingsInfo.autoSyncInfo.Minutes * 1);
        	            int hh = (pSettingsInfo.autoSyncInfo.Hours * 60);
        	            int dd = (pSettingsInfo.autoSyncInfo.Days * 24 * 60);
        	            
        	            int period = mm + hh + dd;
        	            if (period < 2)
        	                period = 5;
        	            SyncSettings.getInstance().setAutoSyncInterval(period);
        	    			
        	            SyncSettings.getInstance().setInstantSync(pSettingsInfo.autoSyncInfo.InstantSyncOption);
        	            SyncSettings.getInstance().setRefreshAutoNumber(pSettingsInfo.autoSyncInfo.IsRefreshAutoNumberColumn);
        	        }
            		SyncSettings.getInstance().setSyncMode(mode);
            		SyncSettings.getInstance().setStartupForm(pSettingsInfo.StartupForm);
				}
	    		
    			SyncSettings.getInstance().setPreferencePassword(pSettingsInfo.PreferencePassword);
    			SyncSettings.getInstance().setPreferenceView(pSettingsInfo.PreferenceView);
    			
	    		logHandler.getInstance().appendLogEntry("<PrfS_"+deviceSettingFlag+">"+logger+">");
			}
			return  true;
		}
		catch(Exception e)
		{
			 logHandler.getInstance().appendLogEntry("<OnTrk.readPref>"+logger+">"+e.toString());
			 return false;			
		}
	}

	
	/**
	 * Reads an open-form command's conditions: a condition count and a byte length, then the
	 * conditions from a sub-stream of that length. The column list for cmd.Value is loaded first
	 * so that each leaf condition can look up its column type, and the shared CompareColumnType
	 * instance is cleared afterwards. Errors are logged and keep any conditions already added.
	 */
	private void readOpenFormCondtion(CSSInputStream dis,CommandInfo cmd,int formId)
	{
		int nNoOfCond = 0;
		try
		{
            nNoOfCond = dis.ReadIntBE();
            int dataLen = dis.ReadIntBE();
            if(dataLen > 0)
            {
            	CBufferedInputStream bis = new CBufferedInputStream(dis, dataLen);
            	CompareColumnType.getInstance().initColumnList(cmd.Value);
            	readOpenFormCondtion(bis, nNoOfCond, cmd.conditionInfo);
            	// Skipping the remainder keeps the macro stream aligned even when condition
            	// parsing stopped early.
            	bis.skipRemainingBytes();
            	CompareColumnType.compareColumnType = null;
            }
		}
		catch (Exception e)
		{
			logHandler.getInstance().appendLogEntry("<OnGonTrack.rOpnCond>"+e.toString());
		}
	}
	
	/**
	 * Parses nNumOfCond conditions into condInfo. A condition with zero sub-conditions is a leaf;
	 * otherwise this method recurses to read its sub-conditions into its own list. A read error
	 * stops this level and keeps the conditions added so far.
	 */
	private String readOpenFormCondtion(CBufferedInputStream dis, int nNumOfCond,Vector<ConditionInfo> condInfo)
	{
		String sText = "";
		int nCndCnt = 0;
		while (nCndCnt < nNumOfCond)
        {
			try
			{
	            ConditionInfo condInfoRec = new ConditionInfo();
	            // The join operator comes first and tells how this condition combines with the
	            // previous one in the list.
	            condInfoRec.joinOperator= dis.readShort();
	            int nNumOfSubCond = dis.readShort();
                if (nNumOfSubCond == 0)
                {
                	ConditionInfo.DetailInfo detailInfo = condInfoRec.getDetailInfo(); 
                	detailInfo.DestText = dis.readString();
                	// The column type is looked up in the list the caller loaded for the command's
                	// value.
                	detailInfo.columnType = CompareColumnType.getInstance().getColumnType(detailInfo.DestText);
                	detailInfo.CondOperator= dis.readString();
                	detailInfo.SourceType = dis.readShort();
                	detailInfo.SourceText= dis.readString();
                	// An ignore value follows only when the ignore flag is 1. After it, an int is
                	// read and not used, and a length-prefixed block is skipped.
                	detailInfo.IsIgnoreCondtion = (dis.readShort() == 1);
                	if (detailInfo.IsIgnoreCondtion)
                    	detailInfo.IgnoreValue = dis.readString();
                	dis.readInt();
                	int dataLen = dis.readInt();
                	if (dataLen > 0)
                		dis.skipDataBySize(dataLen);
                }
                else
                {
                	readOpenFormCondtion(dis, nNumOfSubCond, condInfoRec.subConditionInfo);
                }
                // A group is added to the list only after all its sub-conditions have been read.
                condInfo.add(condInfoRec);
                nCndCnt++;
			}
			catch (Exception e)
			{
				logHandler.getInstance().appendLogEntry("<OnGonTrack.rOpnCond1>"+e.toString());
				break;
			}
        }
		return sText;
	}
}
