/*
 * Handles shutdown, boot-completed and package-replaced broadcasts while holding the CPU/Wi-Fi
 * lock. On shutdown it logs the event and releases the database handler. After a boot or an update
 * of this package, it logs whether auto-sync is on (sync mode 0), restarts the auto-sync alarm if
 * it is, and starts MessageService.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.DB.android.wifi.CellicaLibrary.CPUAndWiFiLock;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) 
    {
		try 
		{
			CPUAndWiFiLock.getInstance().acquire();
			
			boolean autoSync;
			// A null action throws here, and the catch below only logs it.
			if ( intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN"))
			{
				logHandler.getInstance().appendLogEntryFast("<SHUTDOWN> " +CSSUtilities.getTimeString());
				DatabaseHandler.releaseDBHandler();
			}
			else if ( intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
			{
				if ( SyncSettings.getInstance().getSyncMode() == 0 )
				{
					autoSync = true;
				}
				else
				{
					autoSync = false;
				}
				
				logHandler.getInstance().appendLogEntry("<BOOT FINISH><" + CSSUtilities.getTimeString() + "> Auto-Sync = " + autoSync);
					
				if ( autoSync )
				{
					CSSUtilities.startAutoSyncAlarm();
					// Resetting the count after boot makes AutoSyncManager count a full interval
					// from now; the update branch leaves the count alone.
					SyncSettings.getInstance().setElaspedTime(0);
				}
				
				CellicaDatabase.contextForLog.startService(new Intent(CellicaDatabase.contextForLog,MessageService.class));
				
			}
			else if ( intent.getAction().equals("android.intent.action.PACKAGE_REPLACED") && intent.getDataString().contains("com.DB.android.wifi.CellicaDatabase") )
			{
				// Only replacements whose data string contains this package name reach here; other
				// actions match no branch and do nothing.
				if ( SyncSettings.getInstance().getSyncMode() == 0 )
				{
					autoSync = true;
				}
				else
				{
					autoSync = false;
				}
				
				logHandler.getInstance().appendLogEntry("<UPDATE COMPLETE><" + CSSUtilities.getTimeString() + "> Auto-Sync = " + autoSync);
			
				CellicaDatabase.contextForLog.startService(new Intent(CellicaDatabase.contextForLog,MessageService.class));
				
				if ( autoSync )
				{
					CSSUtilities.startAutoSyncAlarm();
				}
			}
			
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<OR.BOOT>" + e.toString());
		}
		finally
		{
			CPUAndWiFiLock.getInstance().release();
		}
    }
}
