/*
 * Each start command stands alone: its extras give the notification id and text, the notification
 * is posted and the service asks to stop.
 */
package com.ralsaria.custom;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nortevia.ralsaria.R;
import com.nortevia.ralsaria.StartUpActivity;

/**
 * Started by a reminder alarm (ApplicationData.setNotification): posts the reminder's message
 * under its request code, opening the app when tapped, then stops.
 */
public class NotificationService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing reqCode becomes 0; the code is both the request code and the notification id,
		// so two reminders with one code replace each other.
		int reqCode = intent.getIntExtra("reqCode", 0);
		PendingIntent openApp = PendingIntent.getActivity(this, reqCode, new Intent(this, StartUpActivity.class), 0);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(intent.getStringExtra("msg"))
				.setContentIntent(openApp)
				.setAutoCancel(true)
				.getNotification();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(reqCode, notification);
		// Stops only if no newer start has arrived.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
