package com.nortevia.ralsaria;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one partial wake lock while the GCM registration broadcast is handled.
 */
public abstract class WakeLocker
{
	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context)
	{
		// Drops any earlier lock first, so repeated acquire calls hold only one lock.
		release();
		PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RalsaRia:WakeLock");
		wakeLock.acquire();
	}

	public static void release()
	{
		if (wakeLock != null)
			wakeLock.release();
		// Cleared even when nothing was held, so a second release does nothing.
		wakeLock = null;
	}
}
