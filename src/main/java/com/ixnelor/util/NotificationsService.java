/*
 * Receives Firebase Cloud Messaging messages and posts a system notification. It does so only when
 * the message has a notification payload and the "notifications" preference is on, which it is by
 * default. Tapping the notification opens WelcomeActivity, with the data payload's key-value pairs
 * copied into the intent extras.
 */
package com.ixnelor.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnelor.R;
import com.ixnelor.WelcomeActivity;

import java.util.Map;

public class NotificationsService extends FirebaseMessagingService {
	public NotificationsService() {
	}

	@Override
	public final void onMessageReceived(RemoteMessage remoteMessage) {
		if (remoteMessage.getNotification() != null) {
			Log.e("NOTIFICACIONES", remoteMessage.getNotification().getBody());
		}
		new StringBuilder("From: ").append(remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			new StringBuilder("Message data payload: ").append(remoteMessage.getData());
			new StringBuilder("Message data payload (id): ").append(remoteMessage.getData().get("id"));
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			new StringBuilder("Message Notification Body: ").append(remoteMessage.getNotification().getBody());
			new StringBuilder("Message Notification Title: ").append(remoteMessage.getNotification().getTitle());
		}

		Map<String, String> params = remoteMessage.getData();

		// Data-only messages never produce a notification here; an unset preference counts as
		// enabled.
		if (AppSettings.preferences.getBoolean("notifications", true) && remoteMessage.getNotification() != null) {
			this.showNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(), params);
		}
	}

	private void showNotification(String messageBody, String title, Map<String, String> params) {
		Intent intent = new Intent(this, WelcomeActivity.class);
		// CLEAR_TOP reuses an existing WelcomeActivity in the task and closes the activities above
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The device time set here is overwritten if the payload has its own "google.sent_time"
		// key, because params are copied afterwards.
		intent.putExtra("google.sent_time", System.currentTimeMillis());

		for (Map.Entry<String, String> entry : params.entrySet()) {
			intent.putExtra(entry.getKey(), entry.getValue());
		}

		// With request code 0 and FLAG_UPDATE_CURRENT, each new notification replaces the extras
		// of the previous pending intent. FLAG_ONE_SHOT lets that intent be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.logo)
						.setContentTitle(title)
						.setContentText(messageBody)
						.setAutoCancel(true).setSound(defaultSoundUri);

		builder.setColor(android.support.v4.content.ContextCompat.getColor(this, android.R.color.black));
		builder.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 makes each message replace the previous notification instead of stacking.
		notificationManager.notify(0, builder.build());
	}
}
