/*
 * Counts elapsed runs toward the auto-sync interval each time this service is started, for example
 * by AutoSyncReceiver, and starts the sync service once the interval is reached. The work is done
 * under the CPU/Wi-Fi lock. MessageService is started afterwards whether or not syncing was due,
 * unless an exception is thrown first.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.DB.android.wifi.CellicaLibrary.CPUAndWiFiLock;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.CellicaSynchronization.syncingHandler;

import java.util.Calendar;

public class AutoSyncManager extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent , int startId)
	{
		super.onStart(intent, startId);
		try 
		{
			CPUAndWiFiLock.getInstance().acquire();
		
			// Counting happens only when the database isn't encrypted, sync mode is 0 and no macro
			// back-sync is running; otherwise the stored count is left as it is.
			if( !SyncSettings.getInstance().isDBEncrypted() &&  SyncSettings.getInstance().getSyncMode() == 0  && !SyncSettings.getInstance().isBackSyncingFromMacro())
			{
				int minuteCounter = SyncSettings.getInstance().getElaspedTime();
				minuteCounter++;
				
				// Example: interval 15 with a stored count of 14 becomes 15, so the count resets
				// to 0 and sync starts; a stored count of 3 is just saved as 4.
				if ( minuteCounter >= SyncSettings.getInstance().getAutoSyncInterval() )
				{						
					SyncSettings.getInstance().setElaspedTime(0 );
						
					int idDeleted = 0;
					
					// Profile IDs are deleted only when the sync service isn't already running;
					// the log entry shows 1 when they were deleted and 0 otherwise.
					if ( !isSyncServiceActive() )
					{
						CSSUtilities.deleteSyncSpecificProfileIDs();			
						idDeleted = 1;
					}

					logHandler.getInstance().appendLogEntry("<Start_Auto><" + idDeleted + ">" );
						
					CellicaDatabase.contextForLog.startService(new Intent(CellicaDatabase.contextForLog,syncingHandler.class));	
				}
				else
				{
					SyncSettings.getInstance().setElaspedTime(minuteCounter);
				}
			}
				
			CellicaDatabase.contextForLog.startService(new Intent(CellicaDatabase.contextForLog,MessageService.class));	
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<ASM.OS><" + Calendar.getInstance().getTime().toString() + ">" + e.toString());
		}
		finally
		{
			// Pairs with the acquire above on every path, including the exception path.
			CPUAndWiFiLock.getInstance().release();
		}
		
	}
	
	private boolean isSyncServiceActive() 
	{
		return CSSUtilities.getIsServiceRunning("com.DB.android.wifi.CellicaSynchronization.syncingHandler");
	}

}
