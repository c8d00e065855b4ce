/*
 * Shows a modal progress dialog while the syncingHandler service synchronizes data, and retries a
 * limited number of times when the device is set to resync. requrestSync takes an object that must
 * be both a Context and a SyncDialogCallBack, opens the dialog and starts the service. A worker
 * thread then polls the service about every 250 ms and posts progress messages to a Handler on the
 * thread that built this singleton. When the service stops, the handler either arms a resync alarm
 * whose broadcast restarts sync, or closes the dialog and calls onSyncFinish.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.CellicaSynchronization.syncingHandler;

import java.util.Calendar;

public class SyncDialog {
	/**
	 * Created lazily by getInstance. The first call must come from a thread with a Looper,
	 * normally the main thread, because the Handler field binds to the thread that constructs the
	 * instance.
	 */
	public static SyncDialog syncDialogInstance = null;
	private Context contextfordialog;
	private Object weekRef=null;	
	private ProgressDialog syncDialog;
	private SyncronizeDataThread syncingThread;
	private SyncDialogCallBack callBackListener;
	private static final int MAX_RESYNC_LIMIT = 2, MAX_SYNC_IN_MILLISECOND = 30000;
	/**
	 * Retries done since the last requrestSync; they are only counted toward the limit when
	 * SyncSettings marks the device for resync.
	 */
	private int reSyncCounter = 0;
	
	public static SyncDialog getInstance() {
		if (syncDialogInstance == null) {
			syncDialogInstance = new SyncDialog();
		}
		return syncDialogInstance;
	}
	
	public void requrestSync(Object obj) {
		try {
		// If obj is not both a SyncDialogCallBack and a Context, the cast throws and the error is
		// logged, so no dialog or sync starts.
		callBackListener = (SyncDialogCallBack)obj;
		contextfordialog = (Context) obj;
		reSyncCounter = 0;
		weekRef=obj;
		// Sync starts only if the dialog could be shown. Old messages are cleared only when the
		// service is not already running.
		if(startSyncingDialog()) {
			SyncSettings.getInstance().setReSyncCounter(0);
			if (!isSyncServiceActive()) {
				SyncSettings.getInstance().setEmptyToCurrentSyncMessages();
			}
			synchronizeData();
		}
		} catch (Exception e) {
			Log("<SD.reqSync>" + e.toString());
		}
	}
	
	final IntentFilter syncingIntentFilter = new IntentFilter("com.DB.android.wifi.Wait_In_Syncing");
	final BroadcastReceiver syncingBroacastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				synchronizeData();
				// Unregistering after the first broadcast makes each registration in
				// startSyncDelayTimer trigger at most one sync.
				CellicaDatabase.contextForLog.unregisterReceiver(syncingBroacastReceiver);							
			}
			catch(Exception e){
			}		
		}
	};
	
	public void startSyncDelayTimer() {
		try {
			// Called for its side effect, which clears a stale in-progress flag when the service
			// is no longer running.
			isSyncingInProgress();
			CellicaDatabase.contextForLog.registerReceiver(syncingBroacastReceiver, syncingIntentFilter);
			Log("<SSTimer|"+Calendar.getInstance().getTime().toString()+">");
			CSSUtilities.startResyncAlarm(CellicaDatabase.contextForLog);
		} catch (Exception e) {
			Log("<SD.strSyncTimer>" + e.toString());
		}		
	}
	
    // SYNCING MESSAGE HANDLER
    // It is responsible to call proper action function
    // after provided syncing action by background thread
    //
    Handler SyncMessageHandler = new Handler() {

           @Override
           public void handleMessage(Message msg) {
    	    try {
    		   
        	   Bundle bndle = msg.getData();
               // 0 refreshes the dialog text from SyncSettings. 1 is posted once after the service
               // stops and decides between retrying and closing.
               int msgid = bndle.getInt("msg");      	    	

               switch (msgid) {
               	case 0: // progress update msg     
               		if (syncDialog != null)
               			syncDialog.setMessage("Syncing in progress\n\n" 
               							+ SyncSettings.getInstance().getCurrentSyncMessage());
               		break;               		
				case 1: // Finish sync operation
					reSynchronizeData();
					break;
				}
            } catch (Exception e) {
    	    	Log("<SD.syncMsgHdlr.hndlMsg>" + e.toString());                           
            }
        }
    };
    
	private void reSynchronizeData() {
		try {
			int _reSyncCounter = getResyncCounter();

			// getResyncCounter returns the limit when resync is off, so the else branch closes at
			// once. With resync on, counter 0 retries and becomes 1, 1 retries and becomes 2, and
			// the next finish closes the dialog, giving at most two retries.
			if (_reSyncCounter < MAX_RESYNC_LIMIT && !isSyncingInProgress()) {
				Log("<TrySyc|"+Calendar.getInstance().getTime().toString()+">");
				SyncSettings.getInstance().setCurrentSyncMessage("CONNECTING ..");
				startSyncDelayTimer();
			} else {
				stopSyncingDialog();
				SyncSettings.getInstance().setIsResyncDevice(false);
			}
			++_reSyncCounter;
			reSyncCounter = _reSyncCounter;
		} catch (Exception e) {
			Log("<SD.rSyncData>" + e.toString());
			stopSyncingDialog();
		}
	}
    
	
	public void synchronizeData() {
		try {
			// A FormScreen caller sets form sync mode 1. Any other caller, or a failure here,
			// falls back to deleting sync-specific profile IDs; if that also fails, nothing is
			// started.
			if(weekRef instanceof FormScreen) {
				SyncSettings.getInstance().setFormSyncMode(1);
			}
			else {
				CSSUtilities.deleteSyncSpecificProfileIDs();
			}
		}
		catch(Exception e) {
			try {
				CSSUtilities.deleteSyncSpecificProfileIDs();
			} catch (Exception e2) {
				Log("<SD.synData"+e2.toString());
				return;
			}
		}
		try {			
			CSSUtilities.resetSyncMessage();
			isSyncingInProgress();
			CellicaDatabase.contextForLog.startService(new Intent(CellicaDatabase.contextForLog, syncingHandler.class));
			// The polling thread starts only if the service is seen running right after
			// startService; otherwise manual mode is cleared and no thread runs.
			if (isSyncServiceActive()) {			
				SyncSettings.getInstance().setSyncingInManualMode(true);
				syncingThread = new SyncronizeDataThread();
				syncingThread.start();
			}
			else {
				SyncSettings.getInstance().setSyncingInManualMode(false);
			}
        } catch (Exception e) {
			Log("<SD.synData"+e.toString());
		}
	}
	
    class SyncronizeDataThread extends Thread {

           @Override
           public void run() {   
        	   // Posts a progress message about every 250 ms while the service runs, then one
        	   // finish message.
        	   while(isSyncServiceActive()) {
        		   onSyncStatus(0);
        	   }
        	   onSyncStatus(1);
           }
    }
    
	private boolean startSyncingDialog() {
		boolean started = false;
		try {
			if (syncDialog != null) {
				if (syncDialog.isShowing())
					syncDialog.dismiss();
				syncDialog = null;
			}
			// Any earlier dialog is dismissed first, so at most one is shown. The new one cannot
			// be cancelled by the user and closes only through stopSyncingDialog.
			syncDialog = new ProgressDialog(contextfordialog);
			syncDialog.setIndeterminate(false);
			syncDialog.setCancelable(false);
			syncDialog.setMessage("Syncing in progress");
			syncDialog.show();
			started = true;
		} catch (Exception e) {
			Log("<SD.strSyncDlg>" + e.toString());
		}
		return started;
	}
	
	private void stopSyncingDialog() {
		try {
			SyncSettings.getInstance().setSyncingInManualMode(false);
			if (syncDialog != null) {
				if (syncDialog.isShowing())
					syncDialog.dismiss();
			}
			if (callBackListener != null) {
				callBackListener.onSyncFinish();
			}
			syncDialog = null;
		} catch (Exception e) {
			Log("<SD.stopSyncDlg>" + e.toString());
		}
	}
	
	private void onSyncStatus(int _id) {
		try {
	  	    Message msg = new Message();
	  	    Bundle bdl = new Bundle();
	  	    bdl.putInt("msg", _id);
	  	    msg.setData(bdl);
	  	    // Runs on the worker thread. The Handler delivers the message on its own thread, where
	  	    // the dialog can be updated, and the sleep sets the polling interval.
	  	    SyncMessageHandler.sendMessage(msg);
	  	                	  	                    
	  	    Thread.sleep(250);
		} catch(Exception e) {
			Log("<SD.onSycStatus>" + e.toString());
		}
	}
    
	private int getResyncCounter() {
		return (SyncSettings.getInstance().isResyncDevice()) ? reSyncCounter : MAX_RESYNC_LIMIT;		
	}
	
	private boolean isSyncServiceActive() {
		return CSSUtilities.getIsServiceRunning("com.DB.android.wifi.CellicaSynchronization.syncingHandler");
	}
	
	private boolean isSyncingInProgress() {
		boolean isInProgress = false;
		
		// The flag counts only while the service runs; a set flag with no running service is reset
		// to false.
		if (SyncSettings.getInstance().getSyncingInProgressFlag()) {
			if (!isSyncServiceActive()) {
				SyncSettings.getInstance().setSyncingInProgressFlag(false);			
			}
			else {
				isInProgress = true;
			}
		}
		
		return isInProgress;
	}
    
	private void Log(String strMessage) {
		logHandler.getInstance().appendLogEntry(strMessage);
	}
}
