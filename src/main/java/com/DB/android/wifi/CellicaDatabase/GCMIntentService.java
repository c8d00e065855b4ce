/*
 * Handles push messaging callbacks from the GCM base service. A successful registration records
 * the flag and configures the push handler. Incoming message extras go to PushNotificationHandler.
 * Unregistration and deleted-message notices are shown to the user, and errors are logged.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService{

    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // Hands the sender ID to the base service, which registers with it.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        logHandler.getInstance().appendLogEntry("PNH_CFG | GCM | Success");
        // The registration flag is recorded before the push service is configured.
        SyncSettings.getInstance().setPushNotificationRegistrationFlag(true);
        PushNotificationHandler.configurePushNoficationService();
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {

        Log.i(TAG, "Device unregistered");
        CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        try
        {
            logHandler.getInstance().appendLogEntry("PNH_CFG | GCM | Received message");
            // Failures are logged here and not rethrown, so a bad message does not escape the
            // callback.
            PushNotificationHandler.handlePushMessage(intent.getExtras());
        }
        catch (Exception ex)
        {
            logHandler.getInstance().appendErrorLog("GCM_MES | GCM" , ex);
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        String message = getString(R.string.gcm_deleted, total);
        CommonUtilities.displayMessage(context, message);

    }

    @Override
    public void onError(Context context, String errorId) {
    	logHandler.getInstance().appendLogEntry("ERR_GSM | " + getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        logHandler.getInstance().appendLogEntry("ERR_GSM | " + getString(R.string.gcm_recoverable_error, errorId));
        // Defers to the base class so it still decides whether to retry.
        return super.onRecoverableError(context, errorId);
    }
}
