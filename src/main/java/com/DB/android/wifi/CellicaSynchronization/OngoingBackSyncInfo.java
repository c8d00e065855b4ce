/*
 * Splits one back-sync payload into parts of at most 1 MB and applies the desktop's
 * acknowledgement. The constructor zips the data file, encrypts it when the settings flag is set,
 * and opens a stream on it. GetInitMetadataForBackSync builds the opening header; each
 * GetNextPartToSend call advances the offset and part counter and returns a 20-byte part header,
 * and isAnotherBSync tells whether bytes remain. ProcessAck parses the reply, deletes the prepared
 * file on OK and passes the rest to ProcessDataAck, which updates per-record sync status and
 * message delivery flags through DBProfileHandler and SyncSettings.
 */
package com.DB.android.wifi.CellicaSynchronization;

import com.DB.android.wifi.CellicaDatabase.logHandler;
import com.DB.android.wifi.CellicaLibrary.AckErrorMessage;
import com.DB.android.wifi.CellicaLibrary.BackupHandler;
import com.DB.android.wifi.CellicaLibrary.CSSInputStream;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.MessageInfo;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class OngoingBackSyncInfo 
{
	/**
	 * Fixed message ID for this back sync. It goes into every part header, and IsPartSyncValid
	 * compares acknowledgements against it.
	 */
	int BSyncMsgID = 1;
	/**
	 * Number of parts handed out so far. GetNextPartToSend increments it before writing it, so the
	 * first part is numbered 1.
	 */
	int BSyncLastPartMsgID = 0;
	int LengthOfDataToSend = 0;
	/**
	 * Bytes already assigned to parts. While it is 0, the opening header marks a new back sync
	 * rather than a continuation.
	 */
	int OffsetDataToSend = 0;
	int DataTransferLimit = 1024*1024;// 1 MB per part
	public int PartDataLength = 0;

	/**
	 * Stream over the prepared file, opened by PrepareData. It stays null if preparation failed.
	 */
	public FileInputStream fin;
	File DataToSync;

	//Hold BSync info
	public OngoingBackSyncInfo(File DataToBeSynced)
	{
		PrepareData(DataToBeSynced);
	}

	//Whether data remains to be sent
	public boolean isAnotherBSync()
	{
		// For a 2,621,440-byte file this stays true until GetNextPartToSend has been called three
		// times. If PrepareData failed, the length is 0 and this is false at once.
		return LengthOfDataToSend > OffsetDataToSend;
	}

	public  boolean IsPartSyncValid(int MsgID,int LastPartMsgID)
	{
		// Accepts an acknowledgement only if it names this back sync and the part most recently
		// handed out.
		return (BSyncMsgID ==MsgID && BSyncLastPartMsgID==LastPartMsgID);	
	}

	byte[] GetInitMetadataForBackSync()
	{
		byte[] sendMetadata;
		// Both headers are 15 bytes with the same fixed bytes except byte 6: 1 before any part has
		// been issued, 2 afterwards. Byte 14 carries the desktop sync version cut to one byte.
		if(OffsetDataToSend == 0)
		{
			sendMetadata =new byte[15];
			sendMetadata[1] = (byte)0x03;
			sendMetadata[5] = (byte)0x09;
			sendMetadata[6] = (byte)0x01;//New BSync
			sendMetadata[10] = (byte)0x03;
			sendMetadata[14] = (byte)SyncSettings.getInstance().getDesktopSyncVersion();
		}
		else
		{
			sendMetadata =new byte[15];
			sendMetadata[1] = (byte)0x03;
			sendMetadata[5] = (byte)0x09;
			sendMetadata[6] = (byte)0x02;//Continuation of BSync
			sendMetadata[10] = (byte)0x03;
			sendMetadata[14] = (byte)SyncSettings.getInstance().getDesktopSyncVersion();
		}

		return sendMetadata;
	}
	
	//Advances to the next part and returns its metadata
	public byte[] GetNextPartToSend() throws IOException
	{
		// With 2,621,440 bytes and the 1,048,576 limit, the first two calls give 1,048,576-byte
		// parts and the third gives the remaining 524,288, bringing the offset to the full length.
		// A call after everything is assigned returns a zero-length part but still bumps the
		// counter.
		int RemainingLen = LengthOfDataToSend - OffsetDataToSend;
		if(RemainingLen<=DataTransferLimit)
			PartDataLength = RemainingLen;
		else
			PartDataLength = DataTransferLimit;

		OffsetDataToSend = OffsetDataToSend + PartDataLength;
		BSyncLastPartMsgID++;

		// Byte 3 is set, then four ints at offsets 4, 8, 12 and 16 hold message ID, total length,
		// part number and part length, in the byte order of CSSUtilities.intToByteArray.
		byte[] MetadataToSend = new byte[20];
		MetadataToSend[3] = (byte)0x10;

		System.arraycopy(CSSUtilities.intToByteArray(BSyncMsgID),0,MetadataToSend,4,4);
		System.arraycopy(CSSUtilities.intToByteArray(LengthOfDataToSend),0,MetadataToSend,8,4);
		System.arraycopy(CSSUtilities.intToByteArray(BSyncLastPartMsgID),0,MetadataToSend,12,4);
		System.arraycopy(CSSUtilities.intToByteArray(PartDataLength),0,MetadataToSend,16,4);

		return MetadataToSend;

	}

	//End of Back Sync, update master rec
	public boolean ProcessAck(byte[] AckData)
	{
		// Every path returns true, whatever the reply or error, so the result does not tell
		// success from failure.
		try
		{
			CSSInputStream dis = null;
			try
			{
				byte[] flag = new byte[2];
				ByteArrayInputStream fin = new ByteArrayInputStream(AckData);
				fin.read(flag);
				// The first two bytes say whether the rest of the ack is encrypted. The flag is
				// stored in SyncSettings, where PrepareData reads it for the next payload.
				int encryptFlag = CSSUtilities.GetShort(flag, true);
				if (encryptFlag == 1)
				{
					SyncSettings.getInstance().setEncryptionFlag(1);
					dis = new CSSInputStream(CSSUtilities.DecryptData(1,fin));
				}
				else
				{
					SyncSettings.getInstance().setEncryptionFlag(0);
					dis=new CSSInputStream(fin,true);
				}

				// The reply text is a short length followed by that many UTF-16LE bytes, so "OK"
				// takes 4 bytes. A negative length throws into the catch below. The following int
				// is read only to skip it.
				short sResponseDataLength = dis.ReadShortBE();
				byte sResponse[] = new byte[sResponseDataLength];
				dis.read(sResponse, 0,sResponseDataLength);
				String sResponseData = new String(sResponse,"UTF-16LE").toString();
				dis.ReadIntBE();

				// Any reply other than exactly "OK" leaves the prepared file in place and skips
				// the record acknowledgements.
				if(sResponseData.compareTo("OK")!=0)
				{
					//Stop if the server did not answer OK
					return true;
				}

				//Delete file after sync on Server OK
				try
				{
					// This fin is the local ack stream, which hides the field of the same name.
					fin.close();
					DataToSync.delete();
				}
				catch(Exception e)
				{}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return true;
			}
			try
			{
				// Reached only when the header parsed and the reply was OK. It reads the remaining
				// bytes of the same stream.
				ProcessDataAck(dis);
				if(dis !=null)
				{
					try
					{
						dis.close();
					}
					catch(Exception e)
					{}
				}
			}
			catch(Exception e)
			{		
				e.printStackTrace();
			}	

			return true;
		}
		catch(Exception e)
		{
		}
		return true;
	}


	//Zip the sync data and encrypt it if the encryption flag is set
	public void PrepareData(File file)
	{
		try
		{
			// The zipped copy replaces the reference, and with encryption on, the encrypted copy
			// replaces it again. The length is cast to int, so the file has to stay below 2 GB.
			DataToSync =CSSUtilities.ZipData(file);
			if(SyncSettings.getInstance().getEncryptionFlag()==1)
			{
				DataToSync = CSSUtilities.getInstance().encryptData(DataToSync);	
			}
			LengthOfDataToSend =(int)DataToSync.length();

			fin =new FileInputStream(DataToSync);
		}
		catch(Exception e)
		{
			// Only a log entry is written on failure. LengthOfDataToSend keeps its value, 0 when
			// called from the constructor, so isAnotherBSync reports nothing to send.
			logHandler.getInstance().appendLogEntry("<OBSI.PD>"+e.toString());
		}
	}

	//Process Acks
	public void ProcessDataAck(CSSInputStream dis)
	{
		try
		{
			try
			{
				// Reads records until the stream is drained or a zero type appears. An exception
				// is logged once and ends processing of the remaining acks.
				while(dis.available()!=0)
				{
					byte[] b = new byte[4];

					dis.read(b,0, 2);
					//Read type
					short MsgType = (short)(b[1] & 0xFF | (b[0] & 0xFF) << 8);
					if(MsgType ==0)
						break;

					switch(MsgType)
					{
					// A record ack holds profile ID, record source and record ID as 4-byte ints, a
					// 2-byte status, a length-prefixed UTF-16LE info text and a 2-byte ack type.
					case 7:
						int Profile_ID,RecordSource,RecordID;
						short status,RecInfoLen;
						String RecInfoData;

						//Read Profile_ID
						dis.read(b,0, 4);
						Profile_ID = b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
						//Read RecordSource
						dis.read(b,0, 4);
						RecordSource = b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
						//Read RecordID
						dis.read(b,0, 4);
						RecordID = b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
						//Read Status				
						dis.read(b,0, 2);
						status = (short)(b[1] & 0xFF | (b[0] & 0xFF) << 8);

						logHandler.getInstance().appendLogEntry("<ACK>"+Profile_ID +"|"+RecordSource+"|"+RecordID+"|"+status);
						//Read RecInfoData
						dis.read(b,0,2);	
						RecInfoLen = (short)(b[1] & 0xFF | (b[0] & 0xFF) << 8);
						byte []dRecInfoData = new byte[RecInfoLen];
						dis.read(dRecInfoData,0, RecInfoLen);
						RecInfoData = new String(dRecInfoData,"UTF-16LE");
						//Read Acktype
						dis.read(b,0, 2);
						short Acktype = (short)(b[1] & 0xFF | (b[0] & 0xFF) << 8);

						//Find Record in Sync Profile
						String profileName="",ackType ="";
						profileName = "";
						profileName = DBProfileHandler.getProfileName(Profile_ID);
						if(profileName == null)
							profileName ="";
						if(profileName.length() == 0)
						{
						}

						//Get Sync Status from SyncProfile Table
						short OriginalSyncStatus = 0;
						// The record's current local status decides the new one; ackType is only a
						// label for log lines.
						OriginalSyncStatus = DBProfileHandler.getSyncStatusInSyncProfile(profileName,RecordSource,RecordID);
						//Determine Actual Ack Type Coming from server
						switch(OriginalSyncStatus)
						{
						case 1:
						case -4:
							ackType = "Add_Record";
							break;
						case 2:
						case -5:
							ackType = "Update_Record";
							break;
						case 3:
						case -6:
							ackType = "Delete_Record";
							break;
						case 0:
							logHandler.getInstance().appendLogEntry("Record already Synced < RS : " + RecordSource + " RID : " +RecordID + ", PID : " + Integer.toString(Profile_ID) + ", Ack Of " + ackType);
							ackType = "Already_Synced";
							break;
						default:
							ackType = "UNKNOWN : " +OriginalSyncStatus;
						}

						//If Status is 1 : success, if status is 0 : Failed on desktop
						short NewSyncStatus = -1000;	
						// On success the info text becomes "Synced", so the desktop notices
						// checked below can only match when status is not 1.
						if(status == 1)// Operation is Successfull on Desktop
						{
							//Set New status as 0/Synced
							NewSyncStatus = 0;
							int ProfileDest = DBProfileHandler.getProfileDest(Profile_ID);
							BackupHandler.removeRecord(profileName, ProfileDest, RecordSource, RecordID);
							RecInfoData ="Synced";
						}
						else if(status == 0)//Operation Failed on Desktop
						{
							//Set New status according to Current Status
							logHandler.getInstance().appendLogEntry("ERROR : " +RecInfoData );
							AckErrorMessage emsg =new AckErrorMessage(RecordID,RecordSource,0);
							SyncSettings.getInstance().setAckMessage(emsg);
							SyncSettings.getInstance().setMessageString("Syncing Finished.");
							SyncSettings.getInstance().setBackSyncMessageType(2);
							// Each pending state maps to its failed state: 1 or -4 to -1, 2 or -5
							// to -2, 3 or -6 to -3. Any other original status keeps -1000, as does
							// a status other than 0 or 1.
							switch(OriginalSyncStatus)
							{
							case 1:
							case -4:
								NewSyncStatus = -1;
								break;
							case 2:
							case -5:
								NewSyncStatus = -2;
								break;
							case 3:
							case -6:
								NewSyncStatus = -3;
								break;
							default:
							}	
						}

						if(RecInfoData!=null)
						{
							//Desktop Current Version Features and Profile Delete
							int errorId=0;
							// Matching ignores case. A conflict sets status -7 and error 1, while
							// the profile-deletion notice records error 2 and keeps the status
							// chosen above.
							if(RecInfoData.equalsIgnoreCase("record data updated at desktop."))
							{
								logHandler.getInstance().appendLogEntry("<CONFLICT>"+Profile_ID +"|"+RecordSource+"|"+RecordID+"|"+status);
								NewSyncStatus = -7;	
								errorId=1; //Record Data Updated
							}
							else if( RecInfoData.equalsIgnoreCase("Profile would be deleted on Desktop."))
							{
								errorId=2; //Profile would be deleted on Desktop.
							}
							if(errorId>0)
							{
								AckErrorMessage emsg =new AckErrorMessage(RecordID,RecordSource,errorId);
								SyncSettings.getInstance().setAckMessage(emsg);
								SyncSettings.getInstance().setMessageString("Syncing Finished.");
								SyncSettings.getInstance().setBackSyncMessageType(2);
							}
						}

						//Update Sync Profile
						int Result = 0;
						// A successful delete (original 3, -3 or -6) removes the record row.
						// Everything else, including failed deletes, stores the new status and
						// info text.
						if((OriginalSyncStatus == 3 || OriginalSyncStatus == -3 || OriginalSyncStatus == -6) && status == 1)
						{
							Result = DBProfileHandler.recordRemoveInSyncProfile(Profile_ID,RecordSource,RecordID);
							SyncSettings.getInstance().setRefreshFlag(true);
						}
						else
						{
							Result = DBProfileHandler.updateRecordAckInSyncProfile(profileName,RecordSource,RecordID,NewSyncStatus,RecInfoData); 
							SyncSettings.getInstance().setRefreshFlag(true);
						}

						// The record's pending rows are cleared from ackRemainTable and
						// resendRecordsTab only when the profile table changed.
						if(Result == 1)
						{
							String profileNa=DBProfileHandler.getProfileName(Profile_ID);
							//Escape quotes for the SQL literal
							if(profileNa != null)
								profileNa = profileNa.replace("'", "''");
							DatabaseHandler.getInstance().execSQL("DELETE From ackRemainTable where profileName='" + profileNa + "' AND wdbvpSource = " +RecordSource + " AND wdbvpRecID = " + RecordID, 0);
							DatabaseHandler.getInstance().execSQL("DELETE From resendRecordsTab where profileName='" + profileNa + "' AND wdbvpSource = " +RecordSource + " AND wdbvpRecID = " + RecordID, 0);
						}
						else
							logHandler.getInstance().appendLogEntry("<ACK.PD><1> Error < RS : " + RecordSource + " RID : " +RecordID + ", PID : " + Profile_ID + ", Ack Of " + ackType);
						break;

					// A message ack holds a 2-byte result and an 8-byte timestamp that identifies
					// the stored message. On result 1, only the first recipient named Desktop is
					// marked delivered and saved.
					case 8:
						short add_messageResult;
						//Read add message result
						add_messageResult = dis.ReadShortBE();

						//Read message date time
						long datetime = dis.ReadLongBE();

						// desktop wise message
						if(add_messageResult == 1)
						{
							MessageInfo retprofile = DBProfileHandler.getMessageInfo(datetime);
							if(retprofile!=null)
							{
								for(int i=0;i<retprofile.To.length;i++)
								{
									if(retprofile.To[i].equals("Desktop"))
									{
										retprofile.status[i] =true;
										DBProfileHandler.UpdateMessageInfo(retprofile);
										break;
									}
								}

							}

						}
						break;
					// Other types consume no payload, so the loop continues reading at the next
					// two bytes.
					default:
					}
				}
			}
			catch(Exception e)
			{
				logHandler.getInstance().appendLogEntry("<OTSI.PDA><#1>" +e.toString());
			}

		}
		catch(Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<OTSI.PDA><#2>" +ex.toString());
		}
	}

}
