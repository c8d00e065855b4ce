/*
 * Opens a TCP connection to the relay server named in SyncSettings, answers its 256-byte challenge
 * with a two-pass SHA-256 keyed digest plus an identity block, then runs either a download (track
 * sync) or an upload (back sync) exchange. PerformTrackSync and PerformBackSync each call
 * ConnectToServer, then DoTrackSync or DoBackSync, then DisconnectFromServer. The socket and both
 * streams are instance fields shared by these steps, so the Do methods only work after
 * ConnectToServer has succeeded. Transfer state comes from the static objects in SyncHandler.
 * Results are reported through SyncSettings messages, the resync flag and log entries, and all
 * lengths and commands on the wire are big-endian.
 */
package com.DB.android.wifi.CellicaSynchronization;

import com.DB.android.wifi.CellicaDatabase.logHandler;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.StringTokenizer;

import javax.crypto.CipherInputStream;

public class SyncChannel 
{
	
	/**
	 * Shared instance, null until getInstance and set back to null by DisconnectFromServer, so
	 * every connect/disconnect cycle ends with a fresh object.
	 */
	private static SyncChannel channel;

	Socket 			sock;
	String 			ServerName;
	int 			Port;
	/**
	 * Both streams come from sock in ConnectToServer and are closed in DisconnectFromServer; they
	 * are null before the first connect.
	 */
	InputStream 	_in;
	OutputStream	_out;

	public static CipherInputStream cin;
	
	/**
	 * Four fixed 64-byte slots; each encoded value must fit in 64 bytes, and a shorter value
	 * leaves zero bytes after it in its slot.
	 */
	byte[] Identity = new byte[256];
	
	/**
	 * Relay address and port are read only here, so settings changed later take effect only after
	 * DisconnectFromServer drops this instance.
	 */
	private SyncChannel() 
	{
		try 
		{
			ServerName = SyncSettings.getInstance().getRelayServerIP();
			Port = SyncSettings.getInstance().getRelayServerPort();
			
			// If encoding throws, the empty catch leaves the remaining slots of Identity as zero
			// bytes.
			byte[] DeskName = CSSUtilities.getInstance().getDesktopName().getBytes("ASCII");
			byte[] DeviceName = CSSUtilities.getDeviceID().getBytes("ASCII");
			byte[] AppName = CSSUtilities.getInstance().GetSyncAppName().getBytes("ASCII");
			byte[] AppVersion = CSSUtilities.getInstance().GetSyncAppVersion().getBytes("ASCII");
			
			// Identity block: four 64-byte slots
			System.arraycopy(DeskName, 0, Identity, 0, DeskName.length);
			System.arraycopy(DeviceName, 0, Identity, 64, DeviceName.length);
			System.arraycopy(AppName, 0, Identity, 128, AppName.length);
			System.arraycopy(AppVersion, 0, Identity, 192, AppVersion.length);
		}
		catch (UnsupportedEncodingException e) 
		{
		}
		
}
	
	public static SyncChannel getInstance() 
	{
		if (channel == null) 
		{
			channel = new SyncChannel();
		}
		return channel;
	}
	
	/**
	 * Writes the same reply as ConnectToServer (digest, challenge, the byte 1, identity), but gets
	 * the digest from CSSUtilities.SHA256HMAC and sends it as four writes; returns true only when
	 * that digest is non-null, and logs any exception and returns false.
	 */
	boolean PerformInitialHandShake() 
	{
		
		boolean result = false;
		
        try 
        {
        	byte[] AuthMsg = new byte[256];
        	_in.read(AuthMsg);
        	byte[] Digest = CSSUtilities.SHA256HMAC(AuthMsg);
        	if (Digest != null)
        	{
        		_out.write(Digest);        		
        		_out.write(AuthMsg);
        		_out.write(1);
        		_out.write(Identity);
        		result = true;
        	}
        } 
        catch (Exception e) 
        {
        	logHandler.getInstance().appendLogEntry("PerformInitialHandShake : " + e.toString() );			
		}
        
		return result;
	}
	
	/**
	 * Returns true only when the server's status byte is 1; statuses 0 and 2 set a user message
	 * and the resync flag, any other status sets nothing, and all of these fall through to return
	 * false.
	 */
	boolean ConnectToServer()
	{
		byte[] AuthMsg;
		
		try
		{
			sock =  new Socket();
			InetAddress address;
			byte[] array = new byte[4];			
			
			// Try to parse the server name as a dotted IPv4 address first
			boolean isSuccess = false;			
			try
			{
				StringTokenizer tokenizer = new StringTokenizer(ServerName, ".");
				array[0] = (byte) Integer.parseInt(tokenizer.nextToken());
				array[1] = (byte) Integer.parseInt(tokenizer.nextToken());
				array[2] = (byte) Integer.parseInt(tokenizer.nextToken());
				array[3] = (byte) Integer.parseInt(tokenizer.nextToken());
				
				isSuccess = true;
			}
			catch (Exception e)
			{				
			}			
			
			// getByAddress only wraps the four bytes under the given name, so a literal IPv4
			// address reaches the connect call without a DNS query.
			if (isSuccess)
				address = InetAddress.getByAddress(ServerName, array);
			else
				address = InetAddress.getByName(ServerName);
			
			// Set the host name to the literal address so no reverse lookup is done
			try
			{
				// Writes the numeric address into InetAddress's private hostName field through
				// reflection; if that fails, the empty catch lets the connect go ahead anyway.
				String hostName = address.getHostAddress();
				Field field = InetAddress.class.getDeclaredField("hostName");
				field.setAccessible(true);
				field.set(address, hostName);				
			}
			catch (Exception e)
			{
				e.toString();
			}
			
			
			InetSocketAddress sock_address = new InetSocketAddress(address, Port);
		
			// Waits at most 60 seconds to connect; a timeout here is caught as
			// SocketTimeoutException below.
			sock.connect(sock_address, 60000);
			
			_out = sock.getOutputStream();
			_in = sock.getInputStream();			
			// The 600000 ms (10 minute) read timeout covers every later read, including those in
			// DoTrackSync and DoBackSync.
			sock.setSoTimeout(600000);
			
			AuthMsg = new byte[256];
			// readFully blocks until all 256 challenge bytes arrive; if the stream ends first, an
			// EOFException goes to the generic catch.
			new DataInputStream(_in).readFully(AuthMsg);
			
			// HMAC-SHA256 over the server challenge
			MessageDigest sha = MessageDigest.getInstance("SHA-256");

			// Outer pad: key bytes XOR 0x5C (placeholder), then 0x5C padding
			byte [] OKeyPad = 
				{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C,
				0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C};
			
			
			// Inner pad: key bytes XOR 0x36 (placeholder), then 0x36 padding; bytes from 64 on are overwritten by the challenge
			byte [] IKeyMsg = 
				{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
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
				 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36};
			
			
			// IKeyMsg holds 20 rows of 16, that is 320 bytes: the 64-byte pad block plus 256
			// challenge bytes, so the challenge fills the tail exactly.
			System.arraycopy(AuthMsg, 0, IKeyMsg, 64, AuthMsg.length);
			
			// The inner hash runs over all 320 bytes and yields 32 bytes.
			byte[] HashIKeyMsg = sha.digest(IKeyMsg);
			
			// 64 pad bytes + 32 hash bytes = 96 bytes for the outer hash.
			byte[] OPadHashIKeyMsg = new byte[OKeyPad.length + HashIKeyMsg.length];
			
			System.arraycopy(OKeyPad, 0, OPadHashIKeyMsg, 0, OKeyPad.length);
			System.arraycopy(HashIKeyMsg, 0, OPadHashIKeyMsg, OKeyPad.length, HashIKeyMsg.length);
			
			// MessageDigest.digest resets the digest, so reusing sha here starts the outer hash
			// from a clean state.
			byte[] Digest = sha.digest(OPadHashIKeyMsg);			
			
			// Reply: digest, challenge, version byte, identity
			byte[] DataToSend = new byte[Digest.length + AuthMsg.length + 1 + Identity.length]; 

			// The reply is 32 + 256 + 1 + 256 = 545 bytes, sent in a single write.
			System.arraycopy(Digest, 0, DataToSend, 0, Digest.length);
			System.arraycopy(AuthMsg, 0, DataToSend, Digest.length, AuthMsg.length);
			DataToSend[Digest.length + AuthMsg.length] = 1;
			
			System.arraycopy(Identity, 0, DataToSend, Digest.length + AuthMsg.length +1, Identity.length);
			_out.write(DataToSend);

			// The status reply reuses AuthMsg, and only its first byte is checked.
			_in.read(AuthMsg);
			
			if (AuthMsg[0] == 1)
			{
				SyncSettings.getInstance().setCurrentSyncMessage("CONNECTED");
				SyncSettings.getInstance().setIsResyncDevice(false);
				return true;
			}
			else if (AuthMsg[0] == 0)
			{
				SyncSettings.getInstance().setCurrentSyncMessage("DESKTOP NOT AVAILABLE");
				SyncSettings.getInstance().setMessageString("Desktop not available.");
				logHandler.getInstance().appendLogEntry("Desktop not available.");
				SyncSettings.getInstance().setIsResyncDevice(true);
			}
			else if (AuthMsg[0] == 2)
			{
				SyncSettings.getInstance().setCurrentSyncMessage("DESKTOP BUSY");
				SyncSettings.getInstance().setMessageString("Desktop is busy. Please try after some time.");
				logHandler.getInstance().appendLogEntry("Desktop busy.");
				SyncSettings.getInstance().setIsResyncDevice(true);
			}
		}
		
		catch (ConnectException e)
		{
			// ConnectException covers refused connections; the four catches differ only in the log
			// tag number and the user message.
			logHandler.getInstance().appendLogEntry("<SC.CTS><1><IP:" + ServerName + ">" + e.toString());
			SyncSettings.getInstance().setMessageString("Please enter or verify settings, to connect Cellica Database Desktop.");
			SyncSettings.getInstance().setIsResyncDevice(true);
		}
		catch (SocketTimeoutException e)
		{
			logHandler.getInstance().appendLogEntry("<SC.CTS><2><IP:" + ServerName + ">" + e.toString());
			SyncSettings.getInstance().setMessageString("Problem with network, Please try to synchronize again after some time.");
			SyncSettings.getInstance().setIsResyncDevice(true);
		}
		catch (SocketException e)
		{
			logHandler.getInstance().appendLogEntry("<SC.CTS><3><IP:" + ServerName + ">" + e.toString());
			SyncSettings.getInstance().setMessageString("Problem with network, Please try to synchronize again after some time.");
			SyncSettings.getInstance().setIsResyncDevice(true);
		}
		catch (Exception e)
		{
			logHandler.getInstance().appendLogEntry("<SC.CTS><4><IP:" + ServerName + ">" + e.toString());
			SyncSettings.getInstance().setMessageString("Please enter or verify settings, to connect Cellica Database Desktop.");
			SyncSettings.getInstance().setIsResyncDevice(true);
		}

		// Runs after every failure path. An empty relay address overwrites any message set above;
		// otherwise the generic prompt is set only when getSyncMessage is empty.
		if(SyncSettings.getInstance().getRelayServerIP().length() == 0) 
			SyncSettings.getInstance().setMessageString("Did you install Cellica Database WiFi desktop application on your Windows PC?");
		else if (SyncSettings.getInstance().getSyncMessage().length() <= 0)
			SyncSettings.getInstance().setMessageString("Please enter or verify settings, to connect Cellica Database Desktop.");
		
		
		return false;
	}
	
	/**
	 * True from getInstance until the next DisconnectFromServer.
	 */
	public static boolean hasLiveInstance()
	{
		if (channel != null)
			return true;
		else
			return false;
	}
	
	
	/**
	 * Sends the track metadata, echoes 2-byte frames, reads the length-prefixed reply metadata,
	 * acks with {0,1}, then appends length-prefixed packets to DataBuffer until a length of zero
	 * or less arrives. After that it sends the ack from ProcessTSyncData, echoes again and expects
	 * command 2. logStr gathers one marker per stage so the failure log shows how far the exchange
	 * got.
	 */
	boolean DoTrackSync()
	{
		String logStr = "";
		try
		{
			SyncSettings.getInstance().setIsResyncDevice(false);
			byte[] dataForWrite = SyncHandler.getOngoingTrackSync().GetMetadataForTrackSync();
			_out.write(dataForWrite);
			SyncSettings.getInstance().setCurrentSyncMessage("SYNC REQUEST");
			logStr += "a";
			byte[] data = new byte[4];
			// Each 2-byte frame is written back unchanged; the loop ends after echoing a frame
			// whose second byte is 1.
			while (true)
			{				
				_in.read(data, 0, 2);
				_out.write(data,  0, 2);
				if (data[1] == 1)
					break;					
			}
			
			logStr += "#";
			
			_in.read(data, 0, 4);
			// Big-endian length: bytes 00 00 01 2C give 300. A first byte of 0x80 or above makes
			// the length negative, and the array allocation then throws into the generic catch.
			byte[] Replymetadata = new byte[(((int)(data[3]) & 0xff) | (((int)data[2] & 0xff )<<8) | (((int)data[1] & 0xff) << 16 ) | (((int)data[0] & 0xff) << 24))];
			new DataInputStream(_in).readFully(Replymetadata);
			
			logStr += "b";
			
			SyncHandler.getOngoingTrackSync().ProcessTSyncMetadata(Replymetadata);
			
			byte[] Short_1_in_bytes = {0, 1};			
			_out.write(Short_1_in_bytes);
			
			logStr += "c";
			
			// Starts from the count already held by the track sync info, and adds each packet's
			// declared length.
			int NumberOfBytesReceived = SyncHandler.getOngoingTrackSync().ReceivedBytesCount;
			FileOutputStream Buffer = SyncHandler.getOngoingTrackSync().DataBuffer;			
			byte[] tempBuffer = new byte[4096];
			
			logStr += "d";
			
			while (true)
			{
				new DataInputStream(_in).readFully(data, 0, 4);
				// A length of zero or less ends the data phase; no ack is sent for it.
				int PacketLen = (((int)(data[3]) & 0xff) | (((int)data[2] & 0xff )<<8) | (((int)data[1] & 0xff) << 16 ) | (((int)data[0] & 0xff) << 24));			
				if (PacketLen <= 0)
				{
					logStr += "e";
					break;
				}
								
				NumberOfBytesReceived += PacketLen;
				int byteRead = 0;
				int count = 0;

				// Reads in 4096-byte chunks until byteRead equals PacketLen, then acks. Example: a
				// packet of 10000 bytes delivered in full arrives as 4096 + 4096 + 1808. At end of
				// stream (-1) it breaks without an ack, and the next readFully throws
				// EOFException.
				while (true)
				{
					count = _in.read(tempBuffer);
					
					if (count != -1)	 // -1 means end of stream
					{
						Buffer.write(tempBuffer, 0, count);						
						byteRead += count;
						if (byteRead != PacketLen)
							continue;
						_out.write(Short_1_in_bytes);
					}
					logStr += ".";
					break;
				}
			}
			
			// Stores the total before ProcessTSyncData runs.
			SyncHandler.getOngoingTrackSync().ReceivedBytesCount = NumberOfBytesReceived;
			byte[] AckData = SyncHandler.getOngoingTrackSync().ProcessTSyncData();
			_out.write(AckData);
			
			logStr += "f";
			
			while (true)
			{
				_in.read(data, 0, 2);
				_out.write(data,0,2);
				if (data[1] == 1)
					break;					
			}			
			logStr += "#";			
			_in.read(data,0,2);			
			// Big-endian 16-bit command; any value other than 2 logs the error and returns false
			// without setting the resync flag.
			short cmd = (short) (((int)(data[1]) & 0xff) | (((int)data[0] & 0xff )<<8));
		
			logStr += "g";
			
			if (cmd != 2)
			{
				logHandler.getInstance().appendLogEntry("Unexpected CMD from server");
				return false;
			}				
			return true;			
		}
		catch  (ConnectException e)
		{
			logHandler.getInstance().appendLogEntry("<SH.DTS><" + logStr + ">" + e.toString());
			SyncSettings.getInstance().setMessageString("Please enter or verify settings, to connect Cellica Database Desktop.");
			SyncSettings.getInstance().setIsResyncDevice(true);
			return false;
		}
		catch  (SocketException e)
		{
			logHandler.getInstance().appendLogEntry("<SH.DTS><" + logStr + ">" + e.toString());
			SyncSettings.getInstance().setMessageString("Please enter or verify settings, to connect Cellica Database Desktop.");
			SyncSettings.getInstance().setIsResyncDevice(true);
			return false;
		}
		catch (Exception ex)
		{
			// Also catches SocketTimeoutException, EOFException and failures inside the track sync
			// processing, since none of these is a SocketException.
			logHandler.getInstance().appendLogEntry("<SH.DTS1><" + logStr + ">" + ex.toString());
			SyncSettings.getInstance().setMessageString("Problem with network, Please try to synchronize again after some time.");
			SyncSettings.getInstance().setIsResyncDevice(true);
			return false;
		}
	}
	
	/**
	 * Always disconnects, which also clears the instance, so callers must call getInstance again
	 * before the next sync.
	 */
	public boolean PerformTrackSync() 
	{
		boolean isSuccess = false;
		boolean isConnected = ConnectToServer();
		if (isConnected)		
			isSuccess = DoTrackSync();
		else
			logHandler.getInstance().appendLogEntry("Desktop Not Connected.");

		DisconnectFromServer();
		return isSuccess;
	}
	
	/**
	 * The finally block clears the instance even when a close throws.
	 */
	public void DisconnectFromServer()
	{
		try 
		{
			if (_in != null)
			{				
				_in.close();	
			}			
			if(_out != null)
			{
				_out.close();
			}			
			if(sock != null)
			{
				sock.close();	
			}			
		} 
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<SCH.DFS>" + e.toString());
		} 
		finally
		{
			channel = null;
		}
	}	
	
	/**
	 * Follows the same connect, run, disconnect order as PerformTrackSync.
	 */
	public boolean PerformBackSync()
	{
		boolean isSuccess = false;
		boolean isConnected = ConnectToServer();
		if (!isConnected)		
			logHandler.getInstance().appendLogEntry("Unable to Connect Desktop for BS.");
		if (isConnected)	
		{
			logHandler.getInstance().appendLogEntry("<DCFB>" + CSSUtilities.getTimeString());
			isSuccess = DoBackSync();
		}	
		else
			logHandler.getInstance().appendLogEntry("Desktop Not Connected.");

		DisconnectFromServer();
		return isSuccess;
	}
	
	/**
	 * Sends the init metadata, reads desktop metadata (version and upgrade flags), sends the first
	 * part, streams PartDataLength bytes from fin in 25000-byte packets with a 4-byte length
	 * prefix, ends with a zero length, echoes frames, hands the length-prefixed ack to
	 * ProcessAckData, sends a 16-bit zero and expects command 4.
	 */
	boolean DoBackSync()
	{		
		try
		{
			SyncSettings.getInstance().setIsResyncDevice(false);
			byte[] BSyncInitMetadata = SyncHandler.getOngoingBackSync().GetInitMetadataForBackSync();
			_out.write(BSyncInitMetadata);
			byte[] data = new byte[4];
			_in.read(data, 0, 4);
			// Same big-endian 4-byte length as in DoTrackSync.
			byte[] Metadata = new byte[(((int)(data[3]) & 0xff) | (((int)data[2] & 0xff )<<8) | (((int)data[1] & 0xff) << 16 ) | (((int)data[0] & 0xff) << 24))];
			new DataInputStream(_in).readFully(Metadata);
			
			int nTempMetadataLen = (((int)(data[3]) & 0xff) | (((int)data[2] & 0xff )<<8) | (((int)data[1] & 0xff) << 16 ) | (((int)data[0] & 0xff) << 24));
			
			int DesktopSyncVersion = 0;
			// With 9 bytes of metadata or fewer, the desktop version stays 0. Example: bytes 9 to
			// 12 of 00 00 00 05 give version 5.
			if(nTempMetadataLen > 9)
			{			
				DesktopSyncVersion = (((int)(Metadata[12]) & 0xff) | (((int)Metadata[11] & 0xff )<<8) | (((int)Metadata[10] & 0xff) << 16 ) | (((int)Metadata[9] & 0xff) << 24));
			}

			SyncSettings.getInstance().setDesktopSyncVersion(DesktopSyncVersion);
			
			// blk for minimum supported version value info.
			if(Metadata.length > 13)
			{ 
				// Bytes 13 and 14 hold a 16-bit flag. Only flag 1 reads a minimum version from
				// bytes 15 to 18; any other non-zero flag reports an upgrade as required with a
				// minimum of 0.
				short nIsUpgradeRequired = (short) (((int)(Metadata[14]) & 0xff) | (((int)Metadata[13] & 0xff )<<8));
				int nMinmRequiredDeviceSyncVersion = 0; 
				
				if(nIsUpgradeRequired == 1)
				{
					nMinmRequiredDeviceSyncVersion = (((int)(Metadata[18]) & 0xff) | (((int)Metadata[17] & 0xff )<<8) | (((int)Metadata[16] & 0xff) << 16 ) | (((int)Metadata[15] & 0xff) << 24));
				}

				SyncSettings.getInstance().setMinimumDeviceSyncVersion(nIsUpgradeRequired != 0, nMinmRequiredDeviceSyncVersion);
			}
								
			byte[] retBuffer = SyncHandler.getOngoingBackSync().GetNextPartToSend();
			_out.write(retBuffer);
			// The 2-byte reply to the first part is read but not checked.
			_in.read(data,0,2);			

			// Read after GetNextPartToSend, which is where the part length is set.
			int TotalSize = SyncHandler.getOngoingBackSync().PartDataLength;	
			byte[] tempBuffer;
			byte[] PacketDataInBytes;
			
			int rem = TotalSize;
			// byteCount and tOffset are shorts, so the packet size plus the 4-byte prefix must
			// stay within 32767. Example: 60000 bytes go out as 25000, 25000 and 10000; exactly
			// 50000 sends two full packets and no short one.
			short nPacketSize = 25000;
			tempBuffer = new byte[nPacketSize + 4];
			
			byte[] tBuf = new byte[nPacketSize];
			
			// Send the part data in length-prefixed packets
			while (rem > 0)
			{
				if (rem < nPacketSize)
				{
					PacketDataInBytes = new byte[rem + 4];
					byte[] IntBytes = CSSUtilities.intToByteArray(rem);
					System.arraycopy(IntBytes, 0, PacketDataInBytes, 0, 4);					
					short byteCount = 0;
					short tOffset = 0 + 4;
					int tLen = 0;
					// Reads from fin until exactly rem bytes are copied in after the 4-byte
					// prefix; the short last packet gets its own array, while full packets reuse
					// tempBuffer.
					while (byteCount != rem)
					{
						tLen = SyncHandler.getOngoingBackSync().fin.read(tBuf, 0, rem - byteCount);						
						System.arraycopy(tBuf, 0, PacketDataInBytes, tOffset, tLen);
						tOffset += tLen ;
						byteCount += tLen;
					}
					
					_out.write(PacketDataInBytes);
					rem = 0;
				}
				else
				{
					byte[] IntBytes = CSSUtilities.intToByteArray(nPacketSize);
					System.arraycopy(IntBytes, 0, tempBuffer, 0, 4);
					
					short byteCount = 0;
					short tOffset = 0 + 4;
					int tLen = 0;
					while (byteCount != nPacketSize)
					{
						tLen = SyncHandler.getOngoingBackSync().fin.read(tBuf, 0, nPacketSize - byteCount);						
						System.arraycopy(tBuf, 0, tempBuffer, tOffset, tLen);
						tOffset += tLen;
						byteCount += tLen;
					}
					
					_out.write(tempBuffer);
					rem -= nPacketSize;
				}				
				// Each packet is followed by a 2-byte reply from the server, read without checking
				// its contents.
				_in.read(data, 0, 2);			
			}
			
			// A 4-byte zero length marks the end of the part data.
			data[3] = 0;
			data[2] = 0;
			data[1] = 0;
			data[0] = 0;
			
			_out.write(data);		
			
			while (true)
			{
				_in.read(data,0,2);
				_out.write(data,0,2);
				if (data[1] == 1)
					break;
			}
			
			_in.read(data, 0, 4);
			byte[] AckData = new byte[(((int)(data[3]) & 0xff) | (((int)data[2] & 0xff )<<8) | (((int)data[1] & 0xff) << 16 ) | (((int)data[0] & 0xff) << 24))];
			new DataInputStream(_in).readFully(AckData);
		
			boolean ret = ProcessAckData(AckData);
			if (!ret)
				return false;

			// Two zero bytes form a 16-bit command of 0.
			_out.write(0);
			_out.write(0);		
			
			_in.read(data, 0, 2);
			
			short cmd = (short) (((int)(data[1]) & 0xff) | (((int)data[0] & 0xff )<<8));
		
			// Any command other than 4 throws, and the generic catch below reports it as a network
			// problem.
			if (cmd != 4)
			{
				throw new Exception("Unexpected cmd from server.");
			}
				
			
			return true;
		}		
		catch (ConnectException e)
		{
			logHandler.getInstance().appendLogEntry("<SH.DBS>" + e.toString());
			SyncSettings.getInstance().setMessageString("Please enter or verify settings, to connect Cellica Database Desktop.");
			SyncSettings.getInstance().setIsResyncDevice(true);
			return false;
		}
		catch  (SocketException e)
		{
			logHandler.getInstance().appendLogEntry("<SH.DBS>" + e.toString());
			SyncSettings.getInstance().setMessageString("Please enter or verify settings, to connect Cellica Database Desktop.");
			SyncSettings.getInstance().setIsResyncDevice(true);
			return false;
		}
		catch (Exception e)
		{
			SyncSettings.getInstance().setIsResyncDevice(true);
			logHandler.getInstance().appendLogEntry("<SH.DBS1>" + e.toString());		
			SyncSettings.getInstance().setMessageString("Problem with network, Please try to synchronize again after some time.");
			e.printStackTrace();
			SyncSettings.getInstance().setIsResyncDevice(true);
			return false;
		}
	}
	
	/**
	 * Logs the receipt time, passes the ack bytes to the back sync info, and returns true.
	 */
	boolean ProcessAckData(byte[] AckData)
	{
		logHandler.getInstance().appendLogEntry("<ACKR>" + CSSUtilities.getTimeString());
		SyncHandler.getOngoingBackSync().ProcessAck(AckData);
		return true;
	}

}
