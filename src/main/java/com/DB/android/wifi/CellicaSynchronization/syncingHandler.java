/*
 * Runs one synchronization on a worker thread for as long as this service exists. onCreate takes
 * the CPU/Wi-Fi lock, clears the shared OngoingTrackSyncInfo.mra buffer, raises the syncing flag
 * and starts SyncingThread. The worker posts a notification, resolves the server address if
 * needed, resends records, then repeats PerformTrackSync until no further call is requested.
 * onDestroy undoes the rest: it disconnects the channel, stops the worker, clears the flag,
 * broadcasts the finish, cancels the notification and reschedules auto sync. The buffer is freed
 * either by the worker's finally block or by onDestroy, depending on whether the worker is still
 * alive.
 */
package com.DB.android.wifi.CellicaSynchronization;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.DB.android.wifi.CellicaDatabase.R;
import com.DB.android.wifi.CellicaDatabase.homeScreen;
import com.DB.android.wifi.CellicaDatabase.logHandler;
import com.DB.android.wifi.CellicaLibrary.CPUAndWiFiLock;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

import java.util.Timer;

import javax.jmdns.JmDNS;

public class syncingHandler extends Service {

private int NOTIFICATION_ID;
private NotificationManager myNotificationManager;
private JmDNS jmdns;
private WifiManager.MulticastLock lock;
SyncingThread syncingThread;
private static Timer syncTimer;

/**
 * Returns null, so the service can only be started and never bound.
 */
@Override
public IBinder onBind(Intent arg0) {
	return null;
}

@Override
public void onCreate() {
	super.onCreate();
	
	try {
		
		// Released only in the finally block of onDestroy, so every created service holds the lock
		// until it is destroyed.
		CPUAndWiFiLock.getInstance().acquire();
		
		// Drop the differential sync buffer before starting
		OngoingTrackSyncInfo.mra = null;
		
		// Set before the worker starts, so readers see the sync as in progress at once.
		SyncSettings.getInstance().setSyncingInProgressFlag(true);
		syncingThread = new SyncingThread();
		syncingThread.startThread();
		
	} catch (Exception err)	{
		logHandler.getInstance().appendLogEntry("<SH.OC145>" + err.toString());
	}
}

@Override
public void onDestroy() {
	super.onDestroy();
	
	try{
		
		if(jmdns != null) {
			jmdns.close();
			jmdns = null;
		}
		
		if(lock != null) {
			lock.release();
			lock = null;
		}
		
		// Checks for an existing instance first, so an instance is not created just to disconnect
		// it.
		if(SyncChannel.hasLiveInstance())
			SyncChannel.getInstance().DisconnectFromServer();
	} catch(Exception err) {
		logHandler.getInstance().appendLogEntry("<SH.OD>" + err.toString());
	}
	
	try {
		// Liveness is read before stopThread, because stopThread sets runner to null.
		boolean workerActive = false;
		if(syncingThread != null) {
			Thread worker = syncingThread.runner;
			workerActive = worker != null && worker.isAlive();
			syncingThread.stopThread(); 
			syncingThread.isAlive();
			syncingThread = null;
		}
		
		if(syncTimer != null) {
			syncTimer.cancel();
			syncTimer = null;
		}
		SyncSettings.getInstance().setSyncingInProgressFlag(false);
		CSSUtilities.broadcastSyncFinish();
		if(myNotificationManager != null)
			myNotificationManager.cancel(NOTIFICATION_ID);
		
		// The buffer is freed here only when no worker was running; a running worker frees it in
		// its own finally block.
		if(!workerActive && OngoingTrackSyncInfo.mra != null)
		{
			OngoingTrackSyncInfo.mra.release();
			OngoingTrackSyncInfo.mra = null;
		}
		// Auto sync is rescheduled only in sync mode 0 and only when the device is not marked for
		// resync.
		if(SyncSettings.getInstance().getSyncMode() == 0 && !SyncSettings.getInstance().isResyncDevice())
			CSSUtilities.startAutoSyncAlarm();
		
	}
	catch(Exception ignore)	{
		
	} finally {
		// In the finally block, so the lock is released even when the teardown throws.
		CPUAndWiFiLock.getInstance().release();
	}
}

/**
 * Runs the sync loop on the separate thread held in runner, and uses runner as the stop signal.
 */
class SyncingThread extends Thread {
	private volatile Thread runner;
    public SyncChannel channel = null; 
    
	public synchronized void startThread() {
        
    	// Repeated calls do nothing while a runner exists, so only one worker thread is started.
    	if (runner == null){
            runner = new Thread(this);
            runner.start();
        }
    }

    public synchronized void stopThread(){
        
    	// Clears runner before interrupting, so the loop check at the top of run fails on its next
    	// pass.
    	if (runner != null){
            Thread moribund = runner;
            runner = null;
            moribund.interrupt(); // To awaken the thread
        }
    }

    public void run() {
		try {
			SyncSettings.getInstance().setSyncingInProgressFlag(true);
			SyncSettings.getInstance().setAllowPushMessage(false);
			GeneratNotification();
			logHandler.getInstance().appendLogEntry("<Sync Start><W>[" + CSSUtilities.getBuild() + "] [" + CSSUtilities.getDeviceID() + "]"
					+ CSSUtilities.getTimeString());

			if(!SyncSettings.getInstance().isIPandPortExists())
				SyncSettings.resolveIPandPort();// Resolve IP address before sync starts
			
			CSSUtilities.resendRecord();
			SyncHandler.getOngoingTrackSync();
			channel = SyncChannel.getInstance();
			
			// Continues only while this thread is still the current runner; after stopThread the
			// loop ends at its next check.
			while(Thread.currentThread() == runner) {
				boolean isSuccess = channel.PerformTrackSync();
	        	// A failed sync throws, and the catch block releases the ongoing track sync and
	        	// logs the error.
	        	if(isSuccess==false) 
					throw new Exception("Failed");
	        	else {
	        		// When another sync is pending, the next pass starts without resetting the
	        		// track sync state.
	        		if(SyncHandler.getOngoingTrackSync().isAnotherSync()) {
	        			SyncSettings.getInstance().setCurrentSyncMessage("CALLING AGAIN : " + CSSUtilities.getTimeString());
	        			continue;
	        		}
	        		boolean isCallAgain  = false;
	        		// CallAgainFlag 1 or 7 resets and loops again; any other value releases the
	        		// track sync and ends the loop.
	        		if(SyncHandler.getOngoingTrackSync().CallAgainFlag==1 || SyncHandler.getOngoingTrackSync().CallAgainFlag==7)
	        			isCallAgain = true;
	        		if(isCallAgain==false) {
	        			SyncHandler.ReleaseOngoingTrackSync();
	        			break;
	        		} else
	        			SyncHandler.ResetOngoingTrackSync();
	        	}
			}

			logHandler.getInstance().appendLogEntry("<Sync stop> " + CSSUtilities.getTimeString());
		}
		catch(Exception e) {
			SyncHandler.ReleaseOngoingTrackSync();
			logHandler.getInstance().appendLogEntry("<SH.run>"+e.toString());
		} finally {
			if(lock!=null){
				lock.release();
				lock=null;
			}
			if(OngoingTrackSyncInfo.mra != null) 
			{
				OngoingTrackSyncInfo.mra.release();
				OngoingTrackSyncInfo.mra = null;
			}
			
			// Synchronized with stopThread. When this thread is still the runner, it ended on its
			// own and must stop the service and do the finish steps. Otherwise onDestroy has
			// already done them.
			synchronized (this) {
				if (runner == Thread.currentThread()) {
					syncingHandler.this.stopSelf();
					CSSUtilities.broadcastSyncFinish();
					SyncSettings.getInstance().setSyncingInProgressFlag(false);
					myNotificationManager.cancel(NOTIFICATION_ID);
				}
			}
		}
	}
}

/**
 * Builds the notification with the older constructor and setLatestEventInfo; tapping it opens
 * homeScreen. It also stores the manager that onDestroy and the worker later use to cancel the
 * notification.
 */
@SuppressWarnings("deprecation")
private void GeneratNotification() {
	myNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	
	CharSequence NotificationTicket = "Syncing in progress...";
	CharSequence NotificationTitle = "Attention Please!";
	CharSequence NotificationContent = "Syncing in Progress...";

	long when = System.currentTimeMillis();

	Notification notification = new Notification(R.drawable.syncing, NotificationTicket, when);
	notification.iconLevel = 4;
	 
	Context context = getApplicationContext();
	 
	Intent notificationIntent = new Intent(this, homeScreen.class);
	
	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

	notification.setLatestEventInfo(context, NotificationTitle, NotificationContent, contentIntent);
	
	myNotificationManager.notify(NOTIFICATION_ID,notification);
}


}
