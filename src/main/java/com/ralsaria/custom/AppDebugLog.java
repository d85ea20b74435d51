package com.ralsaria.custom;

import android.content.Context;

import com.nortevia.ralsaria.RalsaRia;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Debug log: the console unless in production mode; in file log mode also the file log.txt in the
 * app's files folder.
 */
public class AppDebugLog
{
	private static boolean fileLogMode;
	private static boolean productionMode;

	public static void setFileLogMode(boolean mode)
	{
		fileLogMode = mode;
	}

	public static void setProductionMode(boolean mode)
	{
		productionMode = mode;
	}

	public static void println(String msg)
	{
		if (!productionMode)
			System.out.println(msg);
		// Null before the application's onCreate; then only the console gets the line.
		Context context = RalsaRia.getAppContext();
		if (fileLogMode && context != null)
		{
			try
			{
				// Opened in append mode and closed per line, so earlier lines stay after a
				// restart.
				FileWriter writer = new FileWriter(new File(context.getFilesDir(), "log.txt"), true);
				writer.write(msg + "\n");
				writer.close();
			}
			catch (IOException e)
			{
				// On a write failure the line goes to the console, even in production mode.
				System.out.println(msg);
			}
		}
	}
}
