/*
 * Delivers one MessageInfo on a background thread to every recipient whose status flag is still
 * false, then marks it sent once every flag is true. The recipient named Desktop goes through
 * CSSUtilities.SendDataToDesktop and is skipped while a sync is running. Every other recipient is
 * resolved to an IP through MessageService and sent the serialized message over a new socket.
 * Results are stored through DBProfileHandler, and any exception outside the IP lookup is logged
 * and ends the run.
 */
package com.DB.android.wifi.CellicaLibrary;

import com.DB.android.wifi.CellicaDatabase.MessageService;
import com.DB.android.wifi.CellicaDatabase.logHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/*
This class extends Thread class, and would send message to given recipients. It would create one seperate socket connection for each 
device recipient to be connected to.
*/
public class SendMessageThread extends Thread {

	MessageInfo mInfo=null;
	public SendMessageThread(MessageInfo msgInfo){
		mInfo=msgInfo;
	}
	@Override
	public void run() {
		try{
			int ReceipientsCount = mInfo.To.length;
			if(ReceipientsCount>0){
				// Serialized once before the loop and reused for every device recipient.
				String strToSend=CSSUtilities.ObjectToString(mInfo);
				for (int i=0;i<ReceipientsCount;i++){
					if(!mInfo.status[i]){
						if(mInfo.To[i].equals("Desktop")){
							logHandler.getInstance().appendLogEntry("SMSG_TO_DESK "+mInfo.DateTime);
							// Do nothing here, If sync process on
							if(SyncSettings.getInstance().getSyncingInProgressFlag()){
								logHandler.getInstance().appendLogEntry("SMSG_TO_DESK SKIP#1"+mInfo.DateTime);
							}else if(CSSUtilities.SendDataToDesktop(CSSUtilities.createMessageData(mInfo))){
								logHandler.getInstance().appendLogEntry("SMSG_TO_DESK T"+mInfo.DateTime);
								// Status is not set locally here; the message is reloaded from the
								// database by its DateTime, so later recipients and the final
								// check use the stored flags.
								mInfo = DBProfileHandler.getMessageInfo(mInfo.DateTime);
							}else{
								logHandler.getInstance().appendLogEntry("SMSG_TO_DESK F"+mInfo.DateTime);
							}
						}else{
							logHandler.getInstance().appendLogEntry("SMSG_TO_DEV "+mInfo.DateTime);
							String IP=null;
							try{
								IP=MessageService.getInstance().getUserIP(mInfo.To[i]);
							}catch(Exception e){}
							// A null or empty IP skips the recipient and leaves its flag false, so
							// a later run can retry it.
							if(IP==null){
								logHandler.getInstance().appendLogEntry("SMSG_TO_DEV SKIP#1|"+mInfo.To[i]+"|"+mInfo.DateTime);
							}else if(IP.length()==0){
								logHandler.getInstance().appendLogEntry("SMSG_TO_DEV SKIP#2|"+mInfo.To[i]+"|"+mInfo.DateTime);
							}else{
								Socket socket = new Socket();
								InetAddress serverAddr = InetAddress.getByName(IP);					
								 
								 socket = new Socket(serverAddr, CSSConstants.SERVER_PORT);
								try{
								OutputStream o = socket.getOutputStream();
								DataInputStream din = new DataInputStream(socket.getInputStream());
								ByteArrayOutputStream bout = new ByteArrayOutputStream();
								DataOutputStream out = new DataOutputStream(bout);
								
								// The length prefix counts bytes and writeChars writes two bytes
								// per char, so "hello" is sent as the int 10 followed by 10 bytes.
								out.writeInt(strToSend.length()*2); //Total bytes = characters * 2
								out.writeChars(strToSend);
								// Flush the stream
								out.flush();	
							
								// The whole frame is built in memory and then written in a single
								// call.
								o.write(bout.toByteArray());
								out.close();
								// A reply of 0 means delivered; the flag is saved at once, so a
								// later failure in this loop does not cause this recipient to be
								// sent again.
								int replay = din.readInt();
								if(replay == 0){
									mInfo.status[i]=true;
									DBProfileHandler.UpdateMessageInfo(mInfo);
									logHandler.getInstance().appendLogEntry("SMSG_TO_DESK T"+mInfo.DateTime);
								}else{
									logHandler.getInstance().appendLogEntry("SMSG_TO_DESK F"+mInfo.DateTime);
								}
								
								din.close();
								o.close();
								}finally{
									// The socket is closed even when the write or the reply read
									// throws.
									socket.close();
								}
							}
						}
					}
				}
				boolean isSuccess=true;
				// Sent only when every flag is true: status {true,false} keeps the current
				// MessageID, so the message can be sent again on a later run.
				for (int i=0;i< mInfo.status.length;i++){
					if(!mInfo.status[i]){
						isSuccess=false;
						break;
					}
				}
				if(isSuccess){
					// STATE_SENT is -2.
					mInfo.MessageID=MessageInfo.STATE_SENT;
					DBProfileHandler.UpdateMessageInfo(mInfo);
				}
			}
		}catch(Exception e){
			logHandler.getInstance().appendLogEntry("SMT.R "+e.toString());
		}
	}
}
