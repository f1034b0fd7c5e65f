package com.ixnelor.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.v;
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
	public final void a(RemoteMessage remoteMessage) {
		Log.e("NOTIFICACIONES", remoteMessage.b().b_3);
		new StringBuilder("From: ").append(remoteMessage.a.getString("from"));

		// Check if message contains a data payload.
		if (remoteMessage.a().size() > 0) {
			new StringBuilder("Message data payload: ").append(remoteMessage.a());
			new StringBuilder("Message data payload (id): ").append(remoteMessage.a().get("id"));
		}

		// Check if message contains a notification payload.
		if (remoteMessage.b() != null) {
			new StringBuilder("Message Notification Body: ").append(remoteMessage.b().b_3);
			new StringBuilder("Message Notification Title: ").append(remoteMessage.b().a);
		}

		Map<String, String> params = remoteMessage.a();

		if (AppSettings.preferences.getBoolean("notifications", true)) {
			this.showNotification(remoteMessage.b().b_3, remoteMessage.b().a, params);
		}
	}

	private void showNotification(String messageBody, String title, Map<String, String> params) {
		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("google.sent_time", System.currentTimeMillis());

		for (Map.Entry<String, String> entry : params.entrySet()) {
			intent.putExtra(entry.getKey(), entry.getValue());
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);

		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		v.c builder = new v.c(this, (byte) 0)
						.a(R.drawable.logo)
						.a(title)
						.b(messageBody)
						.a().a(defaultSoundUri);

		builder.B = android.support.v4.a.a_2.c(this, android.R.color.black);
		builder.e = pendingIntent;

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(0, builder.b());
	}
}
