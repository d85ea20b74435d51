package com.ralsaria.network;

import android.content.Context;

import com.nortevia.ralsaria.RalsaRia;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps one file per URL in the app's cache folder.
 */
public class LocalFileManager
{
	private static LocalFileManager sharedManager;
	private final File folder;

	private LocalFileManager()
	{
		// Reads the application context, so the first call must come after RalsaRia.onCreate.
		folder = RalsaRia.getAppContext().getCacheDir();
	}

	/**
	 * The context may be null: the folder comes from the application context.
	 */
	public static LocalFileManager sharedFileManager(Context context)
	{
		if (sharedManager == null)
			sharedManager = new LocalFileManager();
		return sharedManager;
	}

	/**
	 * createFolder makes the cache folder when it is missing.
	 */
	public String getAbsolutePathForURL(String url, boolean createFolder)
	{
		if (createFolder)
			folder.mkdirs();
		// The file name is the hex of the URL's hashCode: "a" hashes to 97 and gives "61". URLs
		// with equal hash codes share one file.
		return new File(folder, Integer.toHexString(url.hashCode())).getAbsolutePath();
	}

	public void saveContentForURL(String url, String content)
	{
		try
		{
			FileOutputStream output = new FileOutputStream(getAbsolutePathForURL(url, true));
			// Replaces any earlier content for the URL.
			output.write(content.getBytes("UTF-8"));
			output.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" when nothing is saved for the URL.
	 */
	public String getContentForURL(String url)
	{
		File file = new File(getAbsolutePathForURL(url, false));
		if (!file.exists())
			return "";
		try
		{
			// Sized from the file's length, so the whole file is read in one buffer.
			byte[] data = new byte[(int) file.length()];
			DataInputStream input = new DataInputStream(new FileInputStream(file));
			input.readFully(data);
			input.close();
			return new String(data, "UTF-8");
		}
		catch (IOException e)
		{
			// A read failure also gives "", the same as no file.
			return "";
		}
	}

	public void deleteFileForURL(String url)
	{
		// The result is ignored; a missing file is no error.
		new File(getAbsolutePathForURL(url, false)).delete();
	}
}
