/*
 * Turns a received broadcast into a single notification that opens SplashActivity when tapped. The
 * text comes from the "notificationtext" extra, shown either as plain title and text or in a
 * custom layout. On Android O and later, a silent channel is created before posting. Older
 * notifications are cleared first, and id 100 is always used.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent launchIntent = new Intent(context, SplashActivity.class);
		// Request code 100 with no flags.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, launchIntent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "iTWTexasHoldem");
		builder.setAutoCancel(true);
		builder.setContentIntent(pendingIntent);
		boolean itwIcon = false;
		// From API 21 on, the itw icon is used; older versions use the launcher icon.
		if (Build.VERSION.SDK_INT >= 21)
			itwIcon = true;
		builder.setSmallIcon(itwIcon ? R.mipmap.itw : R.mipmap.ic_launcher);
		// A true "notificationtype" uses the standard title and text. A false or missing value
		// puts the text into the custom notification layout.
		if (intent.getBooleanExtra("notificationtype", false)) {
			builder.setContentTitle(context.getString(R.string.app_name));
			builder.setContentText(intent.getStringExtra("notificationtext"));
		}
		else {
			RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification);
			remoteView.setTextViewText(R.id.message, intent.getStringExtra("notificationtext"));
			builder.setContent(remoteView);
		}
		Notification notification = builder.build();
		// The auto-cancel flag is also set directly on the built notification.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			// The channel has to exist before a notification is posted to it
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel(
						"iTWTexasHoldem",
						context.getString(R.string.app_name),
						NotificationManager.IMPORTANCE_DEFAULT
				);
				channel.setDescription(intent.getStringExtra("notificationtext"));
				channel.enableLights(false);
				// The channel has no lights, sound or vibration.
				channel.setSound(null, null);
				channel.enableVibration(false);
				manager.createNotificationChannel(channel);
			}

			// All earlier notifications are cancelled before posting under the fixed id 100, so
			// only the newest one remains.
			manager.cancelAll();
			manager.notify(100, notification);
		}
	}
}
