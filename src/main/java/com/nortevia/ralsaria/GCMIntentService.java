package com.nortevia.ralsaria;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.ralsaria.data.ApplicationData;

/**
 * Stores the GCM registration id and tells the home screen, which then registers the device on
 * the server.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Stored before the broadcast, so ApplicationData already holds the token when the message
		// is received.
		ApplicationData.getSharedInstance().setGCMTokenId(registrationId);
		Intent intent = new Intent("com.nortevia.ralsaria.DISPLAY_MESSAGE");
		// The id also travels in the intent under "extrainfo".
		intent.putExtra("extrainfo", registrationId);
		context.sendBroadcast(intent);
	}
}
