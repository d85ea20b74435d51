package com.nortevia.ralsaria;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for classes that have none.
 */
public class RalsaRia extends Application
{
	private static Context context;

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = getApplicationContext();
	}

	/**
	 * Returns null until onCreate has run; AppDebugLog checks for that.
	 */
	public static Context getAppContext()
	{
		return context;
	}
}
