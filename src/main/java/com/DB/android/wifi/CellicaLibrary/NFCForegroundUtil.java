package com.DB.android.wifi.CellicaLibrary;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.util.Log;

import com.DB.android.wifi.CellicaDatabase.logHandler;

/*
Class NFCForegroundUtil adds support for NFC foreground dispatch to activities on which this class is used
*/
public class NFCForegroundUtil {
	private Activity activity;
	private NfcAdapter nfc;
	private PendingIntent intent;
	private IntentFilter[] intentFiltersArray;
	private String[][] techListsArray;

	//Constructor of NFCForegroundUtil Class
	public NFCForegroundUtil(Activity activity) {
		this.activity = activity;
		Context ctx = activity.getApplicationContext();
		if(ctx == null)
		{
			logHandler.getInstance().appendLogEntry("##### Application Context is NULL");
		}
		nfc = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
		if(nfc == null)
		{
			logHandler.getInstance().appendLogEntry("##### NFC Adapter is NULL");
		}
		else
		{
			if(nfc.isEnabled() == false)
			{
				logHandler.getInstance().appendLogEntry("##### NFC is Disabled");
			}
		}
		// SINGLE_TOP on an intent for the same activity class delivers tags to the running
		// instance through onNewIntent instead of starting a new copy.
		intent = PendingIntent.getActivity(activity, 0,new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	}

	//method to add NFC foreground dispatch to given activity
	public void enableForeground() {
		Log.d("demo", "Foreground NFC dispatch enabled");
		if (nfc != null) {
			// Null filters and tech lists make this activity receive every tag while it is in the
			// foreground.
			nfc.enableForegroundDispatch(activity, intent, null, null);
		}
	}

	//method to remove NFC foreground dispatch from given activity
	public void disableForeground() {
		Log.d("demo", "Foreground NFC dispatch disabled");
		if (nfc != null) {
			nfc.disableForegroundDispatch(activity);
		}
	}

	//returns NFC Adapter
	public NfcAdapter getNfc() {
		return nfc;
	}

	//method to release memory
	public void cleanUp() {
		nfc = null;
		activity = null;
		intentFiltersArray = null;
		intent = null;
		techListsArray = null;
	}
}
