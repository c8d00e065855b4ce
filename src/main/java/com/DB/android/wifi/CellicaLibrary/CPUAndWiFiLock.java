package com.DB.android.wifi.CellicaLibrary;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.DB.android.wifi.CellicaDatabase.CellicaDatabase;
import com.DB.android.wifi.CellicaDatabase.logHandler;

/**
 * Keeps the CPU and Wi-Fi awake while sync or the message service runs. Both locks are
 * reference-counted: every acquire needs its own release, and the device may sleep again after
 * the last one. Needs the WAKE_LOCK permission.
 */
public class CPUAndWiFiLock
{
	private static CPUAndWiFiLock instance;
	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;

	private CPUAndWiFiLock()
	{
		Context context = CellicaDatabase.contextForLog.getApplicationContext();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Cellica:sync");
		wakeLock.setReferenceCounted(true);
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Cellica:sync");
		wifiLock.setReferenceCounted(true);
	}

	/**
	 * Created on first use from the application context.
	 */
	public static synchronized CPUAndWiFiLock getInstance()
	{
		if(instance == null)
			instance = new CPUAndWiFiLock();
		return instance;
	}

	public synchronized void acquire()
	{
		try
		{
			wakeLock.acquire();
			wifiLock.acquire();
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<CWL.ACQ>" + e.toString());
		}
	}

	/**
	 * A release without a matching acquire is ignored.
	 */
	public synchronized void release()
	{
		try
		{
			if(wifiLock.isHeld())
				wifiLock.release();
			if(wakeLock.isHeld())
				wakeLock.release();
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<CWL.REL>" + e.toString());
		}
	}
}
