/*
 * Holds the process-wide track-sync and back-sync state objects that SyncChannel reads and updates
 * during a transfer. Track state is created lazily by its getter, reset in place or dropped, while
 * back-sync state exists only after CreateOngoingBackSync.
 */
package com.DB.android.wifi.CellicaSynchronization;

import java.io.File;

public class SyncHandler 
{
	public static SyncHandler SyncHandlerInstance = null;
	private static OngoingTrackSyncInfo CurrentTrackSyncInfo = null;
	private static OngoingBackSyncInfo CurrentBackSyncInfo = null;
	
	private SyncHandler()
	{	
	}
	
	public static void ReleaseInstance()
	{
		SyncHandlerInstance = null;
	}

	public static OngoingTrackSyncInfo getOngoingTrackSync()
	{
		if (CurrentTrackSyncInfo == null)
		{
			CurrentTrackSyncInfo = new OngoingTrackSyncInfo();
		}
		return CurrentTrackSyncInfo;
	}
	
	public static OngoingTrackSyncInfo ResetOngoingTrackSync()
	{
		if (CurrentTrackSyncInfo == null)
		{
			CurrentTrackSyncInfo = new OngoingTrackSyncInfo();
		}
		else
		{
			CurrentTrackSyncInfo.Reset();
		}
		
		return CurrentTrackSyncInfo;		
	}
	
	public static void ReleaseOngoingTrackSync()
	{
		CurrentTrackSyncInfo = null;
	}
	
	
	/**
	 * Does nothing if a back sync already exists, so the file given is ignored until
	 * ReleaseOngoingBackSync runs.
	 */
	public static void CreateOngoingBackSync(File file)
	{
		if (CurrentBackSyncInfo == null)
		{
			CurrentBackSyncInfo = new OngoingBackSyncInfo(file);
		}
	}
	
	/**
	 * Returns null until CreateOngoingBackSync has run.
	 */
	public static OngoingBackSyncInfo getOngoingBackSync()
	{
		return CurrentBackSyncInfo;
	}
	
	public static void ReleaseOngoingBackSync()
	{
		CurrentBackSyncInfo = null;
	}
}
