/*
 * Runs a background service that receives messages from peer devices over TCP and finds those
 * peers with JmDNS multicast discovery. On each start it checks the settings and either stops
 * itself or makes sure the server thread and discovery are running. Once both are already up, a
 * start instead triggers a full restart every 30th time or when the WiFi address changes, and
 * otherwise resends outbox messages. Discovered peers live in availableUsers, keyed by service
 * name. That map is shared by the JmDNS listener callbacks, getActiveUsers and getUserIP, which
 * each synchronize on it.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.format.Formatter;

import com.DB.android.wifi.CellicaLibrary.CPUAndWiFiLock;
import com.DB.android.wifi.CellicaLibrary.CSSConstants;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.MessageInfo;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.CellicaLibrary.UserInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class MessageService extends Service {

	/**
	 * Set only in onStart, after every start check passes, so getInstance returns null until then.
	 */
	private static MessageService _instance;
	public final String service_type = "_CellicaDBWiFi._tcp.local.";
	ServiceListener listener;
	JmDNS jmdns;
	MessageServerThread server;
	WifiManager.MulticastLock lock;
	HashMap<String, UserInfo> availableUsers;
	/**
	 * Counts starts; the periodic thread resets it to 0 once it reaches 30.
	 */
	byte elaspedMinutes = 0;
	/**
	 * Raw int address from WifiManager, stored by setUP only when it is nonzero; onStart compares
	 * it with CSSUtilities.getDeviceIP to detect a network change.
	 */
	int ipAddress=0;
	
	
    @Override
    public IBinder onBind(Intent arg0) {
	
	// Binding is not supported, so clients can only start and stop the service.
	return null;
    }


    @Override
    public void onCreate() {
     
    
    	super.onCreate();
    }
    
    private void restartBonjourService()
    {
    	new Thread() {
			public void run() {
				// Holding the service monitor keeps two overlapping restarts from interleaving
				// teardown and setup of jmdns.
				synchronized (MessageService.this) {
				try{
					// Stop existing Bonjour service if any.
					if (jmdns != null) {
						if (listener != null) {
						    jmdns.removeServiceListener(service_type,
							    listener);
						}
						// Advertisements are withdrawn before close so peers see this device
						// leave.
						jmdns.unregisterAllServices();
						jmdns.close();
						jmdns=null;
					}
				}
				catch(Exception ex)
				{
					logHandler.getInstance().appendLogEntry("MS.RBS "+ ex.toString());
				}
				try{
					// Peers are cleared because the new listener rediscovers them; the map is
					// created here on the first run.
					if (availableUsers != null)
						synchronized (availableUsers) { availableUsers.clear(); }
					else
						availableUsers = new HashMap<String, UserInfo>();			
					setUP();
				}
				catch(Exception ex)
				{
					logHandler.getInstance().appendLogEntry("MS.RBS "+ ex.toString());
				}
				}
			
				}
				
			
			}.start();
    }
    
    
    private void restartServerThread()
    {
    	try{
    		// MessageServerThread.interrupt closes its ServerSocket, which unblocks accept so the
    		// old thread ends and frees the port for the new one.
    		if ((server != null) && (server.isAlive())) {
			// kill a running server
				server.interrupt();
				server = null;
			}
			server = new MessageServerThread();
			server.start();
    	}
    	catch (Exception ex) {
    		logHandler.getInstance().appendLogEntry("MS.SNST " +ex.toString());
    	}
    }
    
    public static MessageService getInstance() {
    	return _instance;
        }

    /**
     * Returns user names in HashMap iteration order, or null rather than an empty array when no
     * peer is known.
     */
    public String[] getActiveUsers() {
    	try {
    		synchronized (availableUsers) {
    		int userCount = availableUsers.size();
    		String[] users = null;

    		if (userCount > 0) {
    		users = new String[userCount];
    		int index = 0;
    		for (UserInfo user : availableUsers.values()) {
    		users[index] = user.UserName;
    		index++;
    		}
    		}

    		return users;
    		}
    	}
    	catch(Exception e) {
    		logHandler.getInstance().appendLogEntry("MS.GAU " + e.toString());
	    	
	    	try {
	    		return null;
	    	} catch(Exception me) { }
    	}
    	
    	return null;
    }

    public String getUserIP(String UserID) {
    	try {
	    	synchronized (availableUsers) {
	    	for (UserInfo user : availableUsers.values()) {
	    		// Matches UserName case-insensitively rather than the map key (the service name);
	    		// the first match wins.
	    		if (user.UserName.equalsIgnoreCase(UserID))
	    			return user.IP;
	    	}
	    	}
	    	//no user found;
	    	logHandler.getInstance().appendLogEntry("MS.GUIP#1|" + UserID);
	    	return null;
    	}
    	catch(Exception ex) {
    		logHandler.getInstance().appendLogEntry("MS.GUIP#2|" + UserID + "|" + ex.toString());
    	}
    	return null;
    }

    private void resendOutboxMessages() {
    	try {
    		(new MessageResendThread()).start();
    	} catch (Exception ex) { }
    }
    
    @Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Acquired on every start; onDestroy releases it.
		CPUAndWiFiLock.getInstance().acquire();
		
		new Thread() {
			public void run() {
				try {
					boolean isStopMessageService = false;
					// Checks run in order and the first failing one stops the service.
					if (SyncSettings.getInstance().getMessageServiceSetting() == 0) {
						isStopMessageService = true;
					}
					else if (SyncSettings.getInstance().getAppType() != 2) {
						isStopMessageService = true;
						logHandler.getInstance().appendLogEntry("MS.MSTOP#4");
					}
				    else if (!CSSUtilities.isUserListAvailable())
				    {
				    	isStopMessageService = true;
				    	logHandler.getInstance().appendLogEntry("MS.MSTOP#5");
				    }
				    else if (!CSSUtilities.isActiveWiFiConnectionAvailable())
				    {
				    	isStopMessageService = true;
				    	logHandler.getInstance().appendLogEntry("MS.MSTOP#6");
				    }
					if (isStopMessageService) {
						MessageService.this.stopSelf();
					}
					else {
						_instance = MessageService.this;
						
						// Verify if server thread is running.
						boolean isServerThreadRunning = true;
						// The server counts as down when it is null, dead or interrupted; stale
						// references are dropped before the restart.
						if (server == null) {
							isServerThreadRunning = false;
							logHandler.getInstance().appendLogEntry("MS.MSTOP#1");
						}
						else if (!server.isAlive()) {
							isServerThreadRunning = false;
							server = null;
							logHandler.getInstance().appendLogEntry("MS.MSTOP#2");
						}
						else if (server.isInterrupted()) {
							isServerThreadRunning = false;
							server = null;
							logHandler.getInstance().appendLogEntry("MS.MSTOP#3");
						}

						if (!isServerThreadRunning) {
							restartServerThread();
						}

						// Verify if bonjour service is running.
						boolean isBonjourServiceRunning = true;
						// Discovery counts as down when setUP never got a held multicast lock or
						// never created jmdns.
						if (MessageService.this.lock == null) {
							isBonjourServiceRunning = false;
							logHandler.getInstance().appendLogEntry("MS.BSTOP#1");
						}
						else if (!lock.isHeld()) {
							isBonjourServiceRunning = false;
							logHandler.getInstance().appendLogEntry("MS.BSTOP#2");
						}
						else if (jmdns == null) {
							isBonjourServiceRunning = false;
							logHandler.getInstance().appendLogEntry("MS.BSTOP#3");
						}

						if (!isBonjourServiceRunning) {
							restartBonjourService();
						}

						// Runs only when both parts were already running at this start. Example:
						// the counter goes from 29 to 30, so discovery and server restart and the
						// counter returns to 0.
						if (isServerThreadRunning && isBonjourServiceRunning) {
							new Thread()
							{
								public void run() {
									// Every 30 starts, restart bonjour and server;
									// otherwise resend outbox messages.
									elaspedMinutes++;
									if (elaspedMinutes >= 30) {
										logHandler.getInstance().appendLogEntry("MS_elaspedMinutes " + (int)elaspedMinutes);
										restartBonjourService();
										restartServerThread();
										elaspedMinutes = 0;
									}	
									
									int ipadd = CSSUtilities.getDeviceIP();
									// A changed address restarts discovery so JmDNS binds to the
									// new interface; the outbox is resent only when the address is
									// unchanged.
									if(ipAddress != ipadd)
									{
										logHandler.getInstance().appendLogEntry("Device IP Modified Old: "+ ipAddress +" | New: "+ ipadd);
										restartBonjourService();
									}
									else
									{
										resendOutboxMessages();
									}
								}
							}.start();
						}
						else {
							// Starts that had to restart something still advance the counter.
							elaspedMinutes++;
						}
					}
				}
				catch(Exception e)
				{
					logHandler.getInstance().appendLogEntry("OST.RUN " + e.toString());
				}
			}
			}.start();
    }
	
    @Override
	public void onDestroy() {
		try {
		    if (jmdns != null) {
				if (listener != null) {
				    jmdns.removeServiceListener(service_type, listener);
				}
				jmdns.unregisterAllServices();
				jmdns.close();
				jmdns=null;
		    }
		} catch (IOException ex) {
		}

		if ((server != null) && (server.isAlive())) {
		    server.interrupt();
		}

		if (lock != null) {
		    lock.release();
		}

		CPUAndWiFiLock.getInstance().release();

		super.onDestroy();
    }
	
    /**
     * Accepts client connections on CSSConstants.SERVER_PORT until interrupted, giving each one
     * its own WorkerThread.
     */
    class MessageServerThread extends Thread {
		ServerSocket sSocket;
		boolean isContinue = true;
	
		@Override
		public void interrupt() {
			// The flag is cleared first so the loop exits. Closing the socket makes accept throw,
			// which ends run through the catch, and the client count is logged there.
			isContinue = false;
	
			try {
			    if (sSocket != null) {
			    	sSocket.close();
			    	sSocket = null;
			    }
			} catch (IOException e) {
				logHandler.getInstance().appendLogEntry("MST.INT"+ e.toString());
			}

			super.interrupt();
		}

		@Override
		public void run() {
		    int nClients = 0;
		
		    try {
		    	sSocket = new ServerSocket(CSSConstants.SERVER_PORT);
				
				while (isContinue) {
				    Socket cSocket = sSocket.accept(); //Wait for a new connection from a client and handle it.
				    nClients++;
				    new WorkerThread(cSocket).start();
				}
	
			
	            } catch (Exception e) {
				logHandler.getInstance().appendLogEntry("MS.RUN <" + nClients + ">" + e.toString());
				}
		}

	}

    
    class WorkerThread extends Thread {

		Socket cSocket;
	
		public WorkerThread (Socket socket) {
		    cSocket = socket;
		}
	
		public void run() {

		// Letters are appended as each step completes, so a failure log shows how far the exchange
		// got.
		String logStr = "";
		try {
		    logStr += "a";	    
		    DataInputStream dis = new DataInputStream(cSocket.getInputStream());
		    DataOutputStream dos = new DataOutputStream(cSocket.getOutputStream());
		    
		    logStr += "b"; //Successfully opened socket streams

		    // The protocol is a 4-byte big-endian length followed by that many bytes of UTF-16BE
		    // text; for example, "hi" arrives as length 4 and then 4 bytes.
		    int msgLength = dis.readInt(); // read length of incoming message
		    
		    logStr += "c";

		    byte[] tempByteData = new byte[msgLength];
	            dis.readFully(tempByteData, 0, msgLength);
		    
		    String Message = new String(tempByteData, "UTF-16BE");

		    logStr += "d";

		    // A null result means the text did not convert, and the client gets status 1.
		    MessageInfo mInfo = (MessageInfo)CSSUtilities.StringToObject(Message, MessageInfo.class.getName(),
		    		"java.lang.Short", "java.lang.Number", "[Ljava.lang.String;", "[Z");

		    if (mInfo != null) {
		    	logStr += "e";

				// Insert message and dispatch message received.
				mInfo.MessageID = 0;
				mInfo.receivedDateTime = (new Date()).getTime();
				mInfo.IsShow = true;
				DBProfileHandler.AddMessageInfo(mInfo);

				logStr += "f";
		    	// Status 0 is sent only after the message is stored and before listeners are
		    	// notified.
		    	dos.writeInt(0); //send "data write successful" flag to client
				logStr += "g";
	
				//dispatch message received event
				CSSUtilities.notifyMessageReceived(mInfo);
			} else {
				logStr += "h";
		    	dos.writeInt(1); //send "data Transmit Failed"
			}
	
			// Keeps the connection open for 5 seconds before closing.
			sleep(5000); //sleep to give client a chance to read back the data.
	
			logStr += "i";
		    dis.close();
		    dos.close();
			logStr += "j";
		    cSocket.close(); 
		} catch (Exception Ex) {
		    logHandler.getInstance().appendLogEntry("WT.RUN| " + logStr + "|" + Ex.toString());
		} finally {
		    try {
		    	// Closes the socket on every path, including after a failure partway through.
		    	cSocket.close();
		    } catch (IOException e) { }
		}
	    }
	}

    /**
     * Returns early, only logging, when discovery is unsupported or WiFi reports address 0.
     * Otherwise it records ipAddress, replaces the multicast lock and creates JmDNS bound to the
     * WiFi address. It then advertises this device under its device ID with text "Cell|" plus the
     * user name, and listens for peers.
     */
    public void setUP()
    {
		String strLog = "";
		try {
			strLog += "a";
	        if (!CSSUtilities.isBonjourSupported())
	        {
	        	logHandler.getInstance().appendLogEntry("Bonjour not supported.");
	        	return;
	        }
		    strLog += "b";
		    boolean canContinue = false;
		    InetAddress addr = null;
		    try {
			    strLog += "c";

			    WifiManager wifi = (WifiManager) CellicaDatabase.contextForLog.getSystemService(Context.WIFI_SERVICE);

			    strLog += "1";
			    // WifiManager gives the address as an int in the byte order
			    // Formatter.formatIpAddress expects; 0 means there is no connection.
			    int intaddr = wifi.getConnectionInfo().getIpAddress();

			    strLog += "2";

			    if (intaddr == 0) {
			    	logHandler.getInstance().appendLogEntry("MS.SETUP #3 " + strLog);
			    	return;
			    }
			    ipAddress = intaddr;
	
			    strLog += "3";
			    // The old lock is released before a new one is made, so repeated setups do not
			    // stack held locks.
			    if (lock != null && lock.isHeld()) {
			    	lock.release();
			    }
			    lock = wifi.createMulticastLock("CellicaDBWiFiMessage");
			    lock.setReferenceCounted(true);
			    lock.acquire();
	
			    strLog += "4";
			    String ip = Formatter.formatIpAddress(ipAddress);
	
			    strLog += "5";
			    addr = InetAddress.getByName(ip);

			    strLog += "6";
			    canContinue = true;
			    strLog += "d";
			}
			catch(Exception ex)
			{
				logHandler.getInstance().appendLogEntry("MSH.SETUP #1 <" + strLog + ">" + ex.toString());
			}

		    if (canContinue) {
			    try {
				strLog += "e";
				jmdns = JmDNS.create(addr);
				strLog += "f";

				// Text data is "Cell|" followed by the user name.
				String txtData = "Cell|" + CSSUtilities.getUserName();
				// The device ID becomes the service name, which peers use as their map key.
				ServiceInfo serviceInfo = ServiceInfo.create(service_type,
					CSSUtilities.getDeviceID(), 5555,
					txtData);
				//we are going to multicast our service as being advertised by us
				jmdns.registerService(serviceInfo);

				strLog += "g";
				jmdns.addServiceListener(service_type,
					(listener = new ServiceListener()
					{
					    //Called when a peer's service goes away; drop that user.
					    @Override
					    public void serviceRemoved(ServiceEvent event)
					    {
					    	try {
					    		// The event name is the peer's service name, the same key
					    		// serviceResolved stores under.
					    		String uid = event.getName();
					    		synchronized (availableUsers) { availableUsers.remove(uid); }
					    		logHandler.getInstance().appendLogEntry("CONT_SREMOVED #1 " + uid);
					    	}
					    	catch(Exception ex) {
					    		logHandler.getInstance().appendLogEntry("MS_SREMOVED #2 " +  ex.toString());
					    	}
					    }
					    //Called when a peer's service appears; resolve it unless it is this device.
					    @Override
					    public void serviceAdded(ServiceEvent event)
					    {
					    	try {
						    	// Skips this device's own advertisement. requestServiceInfo starts
						    	// resolution, which later reaches serviceResolved.
						    	if (!event.getName().equalsIgnoreCase(CSSUtilities.getDeviceID())) {
							    	jmdns.requestServiceInfo(service_type, event.getName());
						    	}
					    		else {
					    			logHandler.getInstance().appendLogEntry("MS_SADDED#1 SKIPPED");
					    		}
					    	}
					    	catch(Exception ex) {
					    		logHandler.getInstance().appendLogEntry("MS_SADDED#2" +  ex.toString());
					    	}
					    }
					    
					    @Override
					    public void serviceResolved(ServiceEvent event)
					    {
					    	try {
						    	ServiceInfo info = event.getInfo();
						    	// Text is split on "|": the first token is skipped and the second
						    	// is the user name; the first host address becomes the IP. A
						    	// missing token throws, gets logged, and no entry is added.
						    	String data = new String(info.getTextBytes());
						    	StringTokenizer st = new StringTokenizer(data,"|");
						    	
						    	st.nextToken(); // skip device type
		
						    	UserInfo userInfo = new UserInfo();
						    	userInfo.UserID = info.getName();
						    	userInfo.UserName = st.nextToken();
						    	userInfo.IP = info.getHostAddresses()[0];
								logHandler.getInstance().appendLogEntry("CONT_ADD " + userInfo.toString());
						    	synchronized (availableUsers) {
						    	// Removing before putting replaces any stale entry for the same
						    	// peer.
						    	availableUsers.remove(userInfo.UserID);
						    	availableUsers.put(userInfo.UserID, userInfo);
						    	}
					    	}
					    	catch(Exception ex)
					    	{
					    		logHandler.getInstance().appendLogEntry("MS_SRESOLVED" + ex.toString());
					    	}
					    }
					}));
				strLog += "h";
			    } catch (Exception e) {
					logHandler.getInstance().appendLogEntry("MSH.SETUP #2 <" + strLog + ">" + e.toString());
		    }
		    }
		}
    	catch(Exception ex)
    	{
    		logHandler.getInstance().appendLogEntry("MSH.SETUP #3 <" + strLog + ">" + ex.toString());
    	}
    }

    /**
     * Sends each stored outbox message once through CSSUtilities.sendMessage; the count is checked
     * first so nothing is fetched when the outbox is empty.
     */
    class MessageResendThread extends Thread {
    	public void run() {
    		try {
    			int mCount = DBProfileHandler.getOutboxMessageCount();
    			if (mCount > 0) {
    				logHandler.getInstance().appendLogEntry("Outbox msg count " + mCount);
    				MessageInfo[] messages = DBProfileHandler.getOutboxMessages();
    				if (messages != null) {
						for (int index = 0; index < messages.length; index++) {
							CSSUtilities.sendMessage(messages[index]);
						}
    				}
    			}
    		} catch (Exception e) {
    			logHandler.getInstance().appendLogEntry("MS.MRT.R "+ e.toString());
    		}
    	}
    }
}
