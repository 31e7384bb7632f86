/*
 * Turns a fired alarm broadcast into a status-bar notification, taking its text and its id from
 * the intent's extras.
 */
package com.Zalterex.Template.Base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the reminder that SendNotification scheduled, under its own id. Tapping it opens the game.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Request code 0 and flags 0 with the same target intent, so the tap action of every
		// notification opens this one activity.
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, UnityPlayerNativeActivity.class), 0);
		Notification notification = new Notification.Builder(context)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(intent.getStringExtra("alarm_message"))
				.setSmallIcon(R.drawable.app_icon)
				.setContentIntent(open)
				.setAutoCancel(true)
				.build();
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A missing "idNotification" extra gives id 0, and a later notify with an id already shown
		// replaces that notification; distinct ids such as 7 and 8 stand side by side.
		notificationManager.notify(intent.getIntExtra("idNotification", 0), notification);
	}
}
