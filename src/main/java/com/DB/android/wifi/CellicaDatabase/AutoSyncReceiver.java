/*
 * Broadcast receiver that starts AutoSyncManager through the stored app context while holding the
 * CPU/Wi-Fi lock, logs any failure with a timestamp, and releases the lock in finally.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.DB.android.wifi.CellicaLibrary.CPUAndWiFiLock;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;

public class AutoSyncReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) 
    {
		try 
		{
			CPUAndWiFiLock.getInstance().acquire();
			CellicaDatabase.contextForLog.startService(new Intent(CellicaDatabase.contextForLog,AutoSyncManager.class));
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntryFast("<ASR.OR><" + CSSUtilities.getTimeString() + ">" + e.toString());
		}
		finally
		{
			CPUAndWiFiLock.getInstance().release();
		}	
    }
}
