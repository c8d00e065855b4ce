/*
 * Posts one status-bar notification built from a MessageSNS and cancels it again. Both methods
 * share the static NotificationManager and the fixed notification ID, so each new notification
 * replaces the one showing and cancelNotification removes it. Every framework object comes from
 * CellicaDatabase.contextForLog, which must be set before either call.
 */
package com.DB.android.wifi.CellicaLibrary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.DB.android.wifi.CellicaDatabase.CellicaDatabase;
import com.DB.android.wifi.CellicaDatabase.PushNotificationHandler;
import com.DB.android.wifi.CellicaDatabase.R;
import com.DB.android.wifi.CellicaDatabase.homeScreen;
import com.DB.android.wifi.CellicaDatabase.logHandler;
import com.DB.android.wifi.Common.MessageSNS;

/*
This class would display notification message in the system notification bar. It would also start sync action if sync instruction is sent.
*/
public class NotificationService {
	private static NotificationManager mNotificationManager;
	/**
	 * Fixed ID shared by notify and cancel; there is only ever one notification slot.
	 */
	private static int notificationID = 100;


	//This method would actually display notification in the status bar.
	public static void displayPushNotification(MessageSNS mSns)
	{
		try {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(CellicaDatabase.contextForLog);
			mBuilder.setContentTitle("Cellica DB Anywhere");
			mBuilder.setContentText(mSns.txtMessage);
			mBuilder.setSmallIcon(R.drawable.wdbvpo);
				
			mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			// Tapping the notification opens homeScreen with the message type as the MessageType
			// extra.
			Intent resultIntent = new Intent(CellicaDatabase.contextForLog, homeScreen.class);
			resultIntent.putExtra("MessageType", mSns.messageType); 
			
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(CellicaDatabase.contextForLog);
			// The parent stack gives homeScreen proper back navigation, and FLAG_UPDATE_CURRENT
			// makes an existing pending intent take the new extras.
			stackBuilder.addParentStack(homeScreen.class);
			stackBuilder.addNextIntent(resultIntent);
		
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			 
			mBuilder.setContentIntent(resultPendingIntent);
			
			// Type 2 starts an auto sync at once and still posts the notification; type 3 adds a
			// Sync button reusing the same pending intent; other types get a plain notification.
			switch (mSns.messageType) {
			case 2:
				PushNotificationHandler.startAutoSync();
				break;
			case 3:
				int iconId = R.drawable.ic_action_gray_refresh;
				mBuilder.addAction(iconId, "Sync", resultPendingIntent);
				break;

			default:
				break;
			}
			mNotificationManager = (NotificationManager) CellicaDatabase.contextForLog.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(notificationID, mBuilder.build());
			
		} catch (Exception e) {
			// Any failure is only logged, so no notification appears.
			logHandler.getInstance().appendLogEntry("NFS_DNF" + e.toString());
		}
	}

	//This method would cancel notification, that is being displayed, from the status bar
	public static void cancelNotification()
	{
		// Created lazily here because cancel may run before any notification was displayed.
		if(mNotificationManager==null){
			mNotificationManager = (NotificationManager) CellicaDatabase.contextForLog.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		mNotificationManager.cancel(notificationID);
	}

	public class SyncButtonListener extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
		}
	}
}
