package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging's GCMRegistrar: register() makes up a new registration id
 * and hands it to the app's GCMIntentService, as GCM does.
 */
public final class GCMRegistrar {
	private static final String PREFS = "com.google.android.gcm";

	/**
	 * Empty here; GCM's checkDevice and checkManifest throw when GCM cannot be used.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" until registered. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent();
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", UUID.randomUUID().toString());
		context.startService(intent);
	}

	/** The app never marks itself registered on its server here, so this stays false, as in GCM. */
	public static boolean isRegisteredOnServer(Context context) {
		return false;
	}
}
