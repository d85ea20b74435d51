/*
 * Runs the app's home menu and handles push-notification registration and local database update or
 * replacement. The menu list is built from parallel string arrays of labels, icon names and target
 * activity class names. On first display, and again after each database task, initialize rebuilds
 * the list. When the device is not yet registered and is online, it also shows a progress dialog
 * and starts registration. Registration either waits for a broadcast or posts the device token to
 * a web service through RequestTask, whose result comes back in backgroundActivityComp. One
 * progress dialog field is shared by all these flows and is cleared by cancelProgressDialog.
 */
package com.ralsaria.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsaria.custom.AppDebugLog;
import com.ralsaria.data.AppConstant;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.network.RequestTask;
import com.ralsaria.network.RequestTaskDelegate;
import com.google.android.gcm.GCMRegistrar;
import com.nortevia.ralsaria.RalsaRia;
import com.nortevia.ralsaria.R;
import com.nortevia.ralsaria.WakeLocker;

import java.util.ArrayList;
import java.util.Arrays;

public class HomeScreenActivity extends Activity implements
		AdapterView.OnItemClickListener, RequestTaskDelegate {

	private ListView listView;
	private OptionListAdapter adapter;

	/**
	 * Activity class names indexed by list position; they must line up with the adapter's labels
	 * so a tapped row opens the matching activity.
	 */
	private ArrayList<String> optionsActivities;

	private Context context;
	private ApplicationData appData;
	private SharedPreferences preferences;
	private ProgressDialog pdialog;

	/**
	 * Flags handed to DBUpdateTask to choose between rebuilding the database and updating it.
	 */
	private final int FLAG_RPLACE_DB = 0;
	private final int FLAG_UPDATE_DB = 1;
	private boolean newDBAvailable = false;

	/**
	 * Receives the GCM registration broadcast and sends the device token
	 * to the server.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getString("extrainfo");
			// The wake lock is held while the registration request is dispatched.
			WakeLocker.acquire(getApplicationContext());
			AppDebugLog.println("GCM Reg Complete : ");
			// Sends whatever token appData holds at this point; the empty-token branch of
			// processPushRegistration does not store one itself.
			sendRegistrationRequest(appData.getGCMTokenId());
			// Releasing wake lock.
			WakeLocker.release();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_screen);
		AppDebugLog.println("In onCreate of HomeScreenActivity : ");
		listView = (ListView) findViewById(R.id.options);

		appData = ApplicationData.getSharedInstance();
		context = appData.getAppContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		initialize();
	}

	/**
	 * Compares the stored dbVersion preference with 3, and a missing preference defaults to 3. An
	 * update is reported only when a different value was saved: stored 2 gives true, while stored
	 * 3 or nothing gives false.
	 */
	private boolean checkForDBUpdate() {
		boolean isUpdateAvailable = false;
		AppDebugLog.println("Current Version : "
				+ preferences.getInt("dbVersion", 3));
		AppDebugLog.println("Latest Version : "
				+ 3);
		if (preferences.getInt("dbVersion", 3) != 3) {
			// New DB available for download
			AppDebugLog.println("New DB Available : ");
			isUpdateAvailable = true;
		} else {
			// No Update Available
			AppDebugLog.println("No Update Available : ");
			isUpdateAvailable = false;
		}
		return isUpdateAvailable;
	}

	/**
	 * Initialize activity
	 */
	private void initialize() {

		// Re-read on every call, since initialize runs again after each database task.
		optionsActivities = new ArrayList<String>(Arrays.asList(getResources()
				.getStringArray(R.array.optionsActivity)));

		adapter = new OptionListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The dialog shown here is dismissed by backgroundActivityComp, onStop or onDestroy.
		if (!appData.isRegistered()
				&& appData.getConnectionDetector().isConnectingToInternet()) {
			showProgressDialog(getString(R.string.alert_title_loading),
					getString(R.string.alert_body_wait));
			processPushRegistration();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing on stop keeps the dialog from outliving the visible activity; the later call
		// in onDestroy then does nothing because pdialog is already null.
		cancelProgressDialog();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelProgressDialog();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Called only for configuration changes the activity declares it handles itself; otherwise
		// Android recreates the activity and onCreate runs instead.
		super.onConfigurationChanged(newConfig);
		ApplicationData.getSharedInstance().setActivityOrientation(this);
	}

	private void openCurrentVersionOnPlayStore() {
		try {
			// The market scheme opens the store app; if no app handles it, the catch falls back to
			// the store's web page.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + getPackageName())));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ getPackageName())));
		}
	}

	private void shareApplication() {
		Intent shareList = new Intent(Intent.ACTION_SEND);
		// Build the intent

		shareList.putExtra(Intent.EXTRA_EMAIL, new String[0]);
		shareList.putExtra(Intent.EXTRA_SUBJECT, "RalsaRia");
		shareList.putExtra(Intent.EXTRA_CC, "");
		// Html.fromHtml turns the HTML message from appData into styled text, which is sent with a
		// plain-text type.
		shareList.putExtra(Intent.EXTRA_TEXT,
				Html.fromHtml(appData.getShareApplicationMsg()));
		shareList.setType("text/plain");
		startActivity(Intent.createChooser(shareList,
				getString(R.string.title_share_list)));
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long value) {

		Intent intent = null;
		// Rows 6 and 7 are handled in place. Every other position is turned into an activity
		// through the class name at the same index of optionsActivities, so that array needs an
		// entry for each such position.
		switch (pos) {
		case 6:
			shareApplication();
			break;
		case 7:
			openCurrentVersionOnPlayStore();
			break;
		default:
			try {
				intent = new Intent(HomeScreenActivity.this,
						Class.forName(optionsActivities.get(pos)));
			} catch (ClassNotFoundException e) {
				// An unknown class name only prints a stack trace; intent stays null and the tap
				// does nothing.
				e.printStackTrace();
			}
			break;
		}

		if (intent != null) {
			startActivity(intent);
		}

	}

	/**
	 * Public with a View parameter so a layout can bind it as a click handler; the work runs on
	 * DBUpdateTask while the dialog covers the screen.
	 */
	public void updateDB(View view) {
		showProgressDialog(getString(R.string.alert_body_wait),
				getString(R.string.dialog_msg_db_updation));
		DBUpdateTask dbUpdateTask = new DBUpdateTask();
		dbUpdateTask.execute(FLAG_UPDATE_DB);
	}

	public void replaceDB(View view) {
		replaceDB();
	}

	private void replaceDB() {
		showProgressDialog(getString(R.string.alert_body_wait),
				getString(R.string.dialog_msg_db_replace));
		DBUpdateTask dbUpdateTask = new DBUpdateTask();
		dbUpdateTask.execute(FLAG_RPLACE_DB);
	}

	/**
	 * Runs the database work off the main thread and returns the flag it was given; onPostExecute
	 * then runs on the main thread.
	 */
	private class DBUpdateTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int flag = params[0];
			if (flag == FLAG_RPLACE_DB) {
				appData.createLatestDB(true);
			} else {
				appData.updateDB();
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Integer n) {
			// Dismisses the dialog, clears the paused-quiz state and resets the quiz subcategory
			// to -1. It then calls initialize again, which rebuilds the list and may restart push
			// registration.
			cancelProgressDialog();
			// Reset the values
			appData.setIsAnyQuizPaused(false);
			appData.setQuizQuestionSubCatId("-1");
			initialize();
		}

	}

	private void processPushRegistration() {

		// Both checks come before any other GCMRegistrar call; they throw when the device or
		// manifest lacks GCM support, and nothing here catches that.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		String tokenId = GCMRegistrar.getRegistrationId(this);
		// Check if regid already presents
		if (tokenId.equals("")) {
			AppDebugLog.println("Start Registration Process : ");
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			registerReceiver(mHandleMessageReceiver, new IntentFilter(
					"com.nortevia.ralsaria.DISPLAY_MESSAGE"));
		} else {
			// Device is already registered on GCM, check server.
			if (GCMRegistrar.isRegisteredOnServer(RalsaRia.getAppContext())) {
				// Skips registration.
			} else {
				appData.setGCMTokenId(tokenId);
				// Register the device token on our server
				sendRegistrationRequest(tokenId);
			}
		}

	}


	private void sendRegistrationRequest(final String deviceToken) {
		String requestURL = "https://www.appvendor.example/ralsaria/webservice/registerDevice.php";
		AppDebugLog.println("requestURL in sendRegistrationRequest :"
				+ requestURL);
		// The request type tags the response so backgroundActivityComp can tell which request
		// finished. The delegate must be set before execute so the callback reaches this activity.
		RequestTask requesttask = new RequestTask(requestURL,
				AppConstant.HttpRequestType.RegisterRequest, null);
		requesttask.delegate = this;
		requesttask.execute(new String[] { requestURL,
				getRegContent(deviceToken) });
	}

	/**
	 * Formats email, token and device type into fixed XML tags, with no escaping. For example,
	 * token abc and no Google account give
	 * <data><email></email><token>abc</token><devicetype>2</devicetype></data>.
	 */
	private String getRegContent(String deviceToken) {
		// Build the xml registration content from the first Google account
		// name as email id and the device token
		Account[] accounts = AccountManager.get(this).getAccountsByType(
				"com.google");
		// Uses the first Google account; with no such account on the device the email is empty.
		String myEmailid = accounts.length > 0 ? accounts[0].name : "";
		AppDebugLog.println("Email Id : " + myEmailid);
		String deviceType = "2";
		return String
				.format("<data><email>%s</email><token>%s</token><devicetype>%s</devicetype></data>",
						myEmailid, deviceToken, deviceType);
	}

	private void showProgressDialog(String title, String msg) {
		// Only show when no dialog is open and the activity is not finishing.
		if (pdialog == null && !this.isFinishing()) {
			pdialog = ProgressDialog.show(this, title, msg);
		}
	}

	private void cancelProgressDialog() {
		// Nulling the field lets showProgressDialog open a new dialog later and makes repeat calls
		// harmless.
		if (pdialog != null) {
			pdialog.dismiss();
			pdialog = null;
		}
	}

	/**
	 * Left empty, since this activity reacts only to backgroundActivityComp.
	 */
	@Override
	public void timeOut() {
	}

	@Override
	public void codeError(int httpResponseCode) {
	}

	@Override
	public void percentageDownloadCompleted(int percentage, Object recordObj) {
	}

	@Override
	public void backgroundActivityComp(String result,
			AppConstant.HttpRequestType completedRequestType) {

		cancelProgressDialog();
		// The outcome is read from the shared appData response code, not from result; with no code
		// set, only the dialog is dismissed.
		if (appData.getResponseCode() != null) {
			AppDebugLog.println("Response Code : " + appData.getResponseCode());
			if (appData.getResponseCode() == AppConstant.HTTPResponseCode.ServerError) {
				// Handle Server Error
				appData.showUserAlert(this,
						this.getString(R.string.alert_title_error),
						this.getString(R.string.alert_body_server_error), null);
			} else if (appData.getResponseCode() == AppConstant.HTTPResponseCode.NetworkError) {
				// Handle Network Error
				appData.showUserAlert(this, this
						.getString(R.string.alert_title_error),
						this.getString(R.string.alert_body_network_error), null);
			} else {
				// Success or Failure
				switch (completedRequestType) {
				// Only a registration request is handled, and success is just logged; no state is
				// stored here.
				case RegisterRequest:
					if (appData.getResponseCode() == AppConstant.HTTPResponseCode.Success) {
						//Device is successfully registered on server
						AppDebugLog.println("Device Successfully Registered : ");
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Adapter for the home screen option list.
	 */
	private class OptionListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<String> options;
		private ArrayList<String> options_images;

		public OptionListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			options = new ArrayList<String>(Arrays.asList(getResources()
					.getStringArray(R.array.options)));
			// getView indexes this array with the same position as the labels, so it needs an
			// entry for every label.
			options_images = new ArrayList<String>(Arrays.asList(getResources()
					.getStringArray(R.array.options_imgs)));
		}

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellHolder holder;
			// Reuses a recycled row and its cached holder, inflating and looking up child views
			// only for new rows.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_icon_lbl, null);
				holder = new CellHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.lbl = (TextView) convertView.findViewById(R.id.lbl);
				convertView.setTag(holder);
			} else {
				holder = (CellHolder) convertView.getTag();
			}

			String iconName = options_images.get(position);
			// Resolves the icon name from the array to a drawable resource id through appData.
			int iconId = appData
					.getResId(iconName, HomeScreenActivity.this, R.drawable.class);

			holder.icon.setImageDrawable(getResources().getDrawable(iconId));
			holder.lbl.setText(options.get(position));

			return convertView;
		}

		/**
		 * Caches a row's icon and label views so recycled rows skip findViewById.
		 */
		private class CellHolder {
			private ImageView icon;
			private TextView lbl;
		}
	}

}
