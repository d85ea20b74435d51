/*
 * Robolectric tests that drive the app from its splash screen through the Home menu. They cover
 * the terms screen, the eleven Home rows, device registration checked against a stub server log,
 * the database update and replace actions, the daily quiz reminders and the old papers screen.
 * Each test builds activities with Robolectric, advances the main looper or waits on a condition,
 * and reads results from the shared ApplicationData instance, the preferences and the shadows of
 * system services. Several tests clear ApplicationData's static sharedInstance so the next
 * getSharedInstance call loads state again, as after a restart.
 */
package com.nortevia.ralsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.ralsaria.custom.CustomWebView;
import com.ralsaria.custom.NotificationService;
import com.ralsaria.data.AppConstant;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.TestReminder;
import com.ralsaria.ui.HomeScreenActivity;
import com.ralsaria.ui.OldPapersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Jobs 1-4, 21 and 22: start, Home menu, device registration, database buttons, daily reminders, old papers. */
public class StartUpTest extends AppTestCase {

	/**
	 * Fires the Home list's item click for the given row, with position and id both set to row. It
	 * then pops the next started activity intent from the Home shadow, so each call consumes one
	 * intent.
	 */
	private static Intent click(HomeScreenActivity home, int row) {
		ListView list = home.findViewById(R.id.options);
		list.performItemClick(null, row, row);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void startShowsVersionThenTermsAndAgreeOpensHome() {
		offline();
		Activity splash = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		assertEquals("Version 1.0", shown(splash, R.id.versionCode));
		// The splash waits three seconds in all. At 2900 ms nothing has started yet, and the
		// further 100 ms starts the terms screen, so the delay must stay above 2900 ms and at most
		// 3000 ms for both checks to pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The terms screen is a CustomWebView activity that loads the bundled terms page from
		// assets, and the splash finishes itself once it has started it.
		CustomWebView terms = next(splash);
		assertTrue(splash.isFinishing());
		assertEquals("Terms of use", shown(terms, R.id.title));
		assertEquals("file:///android_asset/terms.html", shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, terms.findViewById(R.id.agree).getVisibility());
		// Before Agree is tapped the acceptance flag is still false; only the click stores it.
		assertFalse(prefs().getBoolean("isTermsAccepted", false));

		terms.findViewById(R.id.agree).performClick();
		assertTrue(prefs().getBoolean("isTermsAccepted", false));
		assertTrue(next(terms) instanceof HomeScreenActivity);
		// With isTermsAccepted stored, a fresh start skips the terms screen and lands on Home.
		assertTrue(startApp() instanceof HomeScreenActivity);
	}

	@Test
	public void homeRowsOpenTheirScreensShareAndRate() {
		offline();
		HomeScreenActivity home = home();
		ListView list = home.findViewById(R.id.options);
		ListAdapter adapter = list.getAdapter();
		// The eleven rows must be in this exact order, because the row indices used below depend
		// on it: 6 share, 7 rate and 10 old papers.
		List<String> labels = Arrays.asList("Study content", "Quiz", "Articles", "Favourite questions", "Favourite articles",
				"Scheduled tests", "Share app", "Rate app", "My account", "Settings", "Old papers");
		assertEquals(11, adapter.getCount());
		for (int i = 0; i < 11; i++) {
			View row = adapter.getView(i, null, list);
			assertEquals(labels.get(i), shown(row, R.id.lbl));
			assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
		}
		// Target classes per row, relative to com.ralsaria. The share and rate rows are null
		// because they start a chooser or a store intent rather than an app screen, and they are
		// checked separately.
		String[] screens = { "ui.StudyContentActivity", "ui.QuizTestActivity", "articles.ui.ArticlesListActivity",
				"ui.FavoriteQuestionActivity", "articles.ui.FavoriteArticlesActivity", "ui.ScheduledTestListActivity",
				null, null, "user.ui.MyAccountActivity", "ui.SettingActivity", "ui.OldPapersActivity" };
		for (int i = 0; i < 11; i++)
			if (screens[i] != null)
				assertEquals("com.ralsaria." + screens[i], click(home, i).getComponent().getClassName());

		// Share goes through a chooser titled "Share via" that wraps a plain-text SEND intent,
		// whose text begins with the share message string.
		Intent chooser = click(home, 6);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
				.startsWith(home.getString(R.string.share_application_msg)));

		// With activity checking off, the first Rate tap yields the market URI as it is.
		Intent rate = click(home, 7);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.nortevia.ralsaria", rate.getDataString());
		String web = "http://play.google.com/store/apps/details?id=com.nortevia.ralsaria";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.android.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		// checkActivities(true) makes the shadow application refuse intents that no activity
		// resolves. The market URI now fails, so Rate must fall back to the web store page, which
		// resolves to the fake browser registered above.
		shadowOf(app).checkActivities(true);
		assertEquals(web, click(home, 7).getDataString());
	}

	@Test
	public void firstHomeVisitRegistersTheDeviceOnlyWhenOnline() throws Exception {
		// The active network is saved before going offline so it can be restored later to bring
		// the device back online.
		NetworkInfo net = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		offline();
		Activity terms = startApp();
		terms.findViewById(R.id.agree).performClick();
		next(terms);
		ApplicationData data = ApplicationData.getSharedInstance();
		// Offline, Home starts no registration service, gets no GCM token and stays unregistered.
		assertNull(shadowOf(app).peekNextStartedService());
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		assertFalse(data.isRegistered());

		// Restoring the saved network makes the next start register. A non-empty token is stored
		// in ApplicationData, broadcast as DISPLAY_MESSAGE with the token in extrainfo, and posted
		// to the server.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(net);
		startApp();
		String token = GCMRegistrar.getRegistrationId(app);
		assertFalse(token.isEmpty());
		assertEquals(token, data.getGCMTokenId());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
				"com.nortevia.ralsaria.DISPLAY_MESSAGE".equals(i.getAction()) && token.equals(i.getStringExtra("extrainfo"))));
		waitFor(data::isRegistered);
		assertEquals(AppConstant.HTTPResponseCode.Success, data.getResponseCode());
		// The request is checked through the stub server's log file. Its line holds the script
		// name followed by the XML body with the account email, the token and devicetype 2.
		assertTrue(new String(Files.readAllBytes(Paths.get("target/stub-server.log"))).contains("registerDevice.php <data><email>student@example.com</email><token>"
				+ token + "</token><devicetype>2</devicetype></data>"));
	}

	@Test
	public void registrationWithoutAGoogleAccountSendsAnEmptyEmail() throws Exception {
		// With every account removed, registration still runs but sends an empty email element.
		shadowOf(AccountManager.get(app)).removeAllAccounts();
		home();
		ApplicationData data = ApplicationData.getSharedInstance();
		waitFor(data::isRegistered);
		assertTrue(new String(Files.readAllBytes(Paths.get("target/stub-server.log"))).contains("registerDevice.php <data><email></email><token>"
				+ data.getGCMTokenId() + "</token>"));
	}

	@Test
	public void databaseButtonsRunWithProgressAndRebuildHome() throws Exception {
		offline();
		HomeScreenActivity home = home();
		ListView list = home.findViewById(R.id.options);
		ApplicationData data = ApplicationData.getSharedInstance();
		// The bundled question count is kept so the test can check that the rebuild restores the
		// question deleted next.
		int bundled = data.getQuestions().size();
		data.deleteQuestion(data.getQuestionFromId(1));

		// Both actions show a ProgressDialog while they run. Once it closes, Home gets a new
		// adapter with the same eleven rows; the list view is reused, so a changed adapter shows
		// that Home was rebuilt.
		for (String label : new String[] { "Update database", "Replace database" }) {
			ListAdapter before = list.getAdapter();
			tap(home, label);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
			waitFor(() -> !dialog.isShowing());
			assertNotSame(before, list.getAdapter());
			assertEquals(11, list.getAdapter().getCount());
		}
		// After both runs the stored dbVersion is 3, the deleted question is back, and
		// sub-category 1 holds three questions.
		assertEquals(3, prefs().getInt("dbVersion", -1));
		assertEquals(bundled, data.getQuestions().size());
		assertEquals(3, data.getSubCategoryFromId(1).getQuestions().size());

		// Reloading ApplicationData shows that the restored content was written to the database,
		// not only held in memory.
		resetStatic(ApplicationData.class, "sharedInstance");
		data = ApplicationData.getSharedInstance();
		assertNotNull(data.getQuestionFromId(1));
		assertEquals(bundled, data.getQuestions().size());
	}

	@Test
	public void startReplacesThePendingQuizRemindersOnceTheLastDateIsReached() throws Exception {
		// Dates from today plus 1 to today plus 6, formatted as the app formats reminder dates;
		// these are the reminders each run is expected to rebuild.
		String today = AppConstant.dateFormat.format(Calendar.getInstance().getTime());
		List<String> week = new ArrayList<>();
		for (int i = 1; i < 7; i++) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, i);
			week.add(AppConstant.dateFormat.format(c.getTime()));
		}
		offline();
		home();
		// The first Home visit sets the last reminder date seven days ahead.
		Calendar limit = Calendar.getInstance();
		limit.add(Calendar.DAY_OF_MONTH, 7);
		assertTrue(prefs().getString("dailyReminderLastDate", "").startsWith(AppConstant.dateFormat.format(limit.getTime())));
		prefs().edit().putString("dailyReminderTime", "12:00 AM").commit();
		for (int run = 0; run < 2; run++) {
			// Setting the last date back to today marks it as reached. With the reminder time at
			// 12:00 AM, each run schedules reminders for the six following days only and stores
			// the sixth day as the new last date.
			prefs().edit().putString("dailyReminderLastDate", today).commit();
			// Each run reloads ApplicationData, so the reminders come back from storage. The
			// second run shows that the old pending reminders are replaced, since the date list
			// must still equal the six days exactly.
			resetStatic(ApplicationData.class, "sharedInstance");
			offline();
			home();
			ApplicationData data = ApplicationData.getSharedInstance();
			List<String> dates = new ArrayList<>();
			for (TestReminder r : data.getPendingTestReminders()) {
				assertEquals(2, r.getReminderType());
				dates.add(r.getReminderDate());
			}
			assertEquals(week, dates);
			assertEquals(week.get(5), prefs().getString("dailyReminderLastDate", ""));

			// After each run exactly six alarms remain. Each one targets NotificationService with
			// the daily quiz message and fires at the stored time of the reminder named by its
			// testReminderId extra.
			List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
			assertEquals(6, alarms.size());
			for (ScheduledAlarm alarm : alarms) {
				Intent intent = shadowOf(alarm.operation).getSavedIntent();
				assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
				assertEquals("Time for your daily quiz.", intent.getStringExtra("msg"));
				TestReminder r = data.getTestReminderFromId(intent.getIntExtra("testReminderId", -1));
				assertEquals(r.getReminderTime(), alarm.triggerAtTime);
			}
		}
	}

	@Test
	public void oldPapersShowsItsScreenAndReturnsHome() {
		offline();
		HomeScreenActivity home = home();
		// Home row 10 is Old papers.
		OldPapersActivity papers = open(home, 10);
		assertTrue(text(papers).contains("Question papers from past exams"));
		tap(papers, "Home");
		Intent intent = shadowOf(papers).getNextStartedActivity();
		// Home from Old papers reopens HomeScreenActivity with CLEAR_TOP, so the activities above
		// the existing Home are dropped instead of a second Home being stacked.
		assertEquals(HomeScreenActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
