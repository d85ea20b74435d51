package com.ralsaria.data;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Request types, server response codes, group indicator states and the date formats of the app.
 */
public final class AppConstant
{
	public enum HttpRequestType { RegisterRequest, UpdateContentRequest }

	/**
	 * The server's code is the index into values(): 0 Success, 1 ServerError, 2 NetworkError,
	 * 3 AlreadyUpdated.
	 */
	public enum HTTPResponseCode { Success, ServerError, NetworkError, AlreadyUpdated }

	/**
	 * Group indicator states: index 0 collapsed, index 1 expanded.
	 */
	public static final int[][] GROUP_STATE_SETS = { {}, { android.R.attr.state_expanded } };

	// A dateFormat string, a space and a timeFormat string parse with datetimeFormat.
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
	/**
	 * hh is the 12-hour clock with a for AM or PM: "02:30 PM" parses as 14:30.
	 */
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
	/**
	 * Locale.ENGLISH keeps AM and PM the same under any device language. SimpleDateFormat is not
	 * thread-safe; use these shared instances from one thread at a time.
	 */
	public static final SimpleDateFormat datetimeFormat = new SimpleDateFormat("dd.MM.yyyy hh:mm a", Locale.ENGLISH);
}
