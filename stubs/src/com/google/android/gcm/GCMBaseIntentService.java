package com.google.android.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Google Cloud Messaging's GCMBaseIntentService: the service that GCMRegistrar
 * starts with a new registration id; it stores the id and calls onRegistered.
 */
public abstract class GCMBaseIntentService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String regId = intent.getStringExtra("registration_id");
		GCMRegistrar.setRegistrationId(this, regId);
		onRegistered(this, regId);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected abstract void onRegistered(Context context, String registrationId);
}
