package com.ralsaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.nortevia.ralsaria.AppTestCase;
import com.nortevia.ralsaria.R;
import com.ralsaria.custom.NotificationService;
import com.ralsaria.data.AppConstant;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** A phone-sized screen: the new-test screen needs all its option rows drawn. */
@Config(qualifiers = "h640dp")
public class ScheduledTestsTest extends AppTestCase {

	@Test
	public void scheduledTestsAddAndSwipe() throws Exception {
		Activity home = home();
		Activity list = open(home, 5);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.alert_body_please_login), shadowOf(alert).getMessage().toString());
		press(alert, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(list.isFinishing());

		logIn();
		list = open(home, 5);
		tap(list, "Add");
		Activity add = next(list);
		String date = pickDate(add, 1);
		String time = ((TextView) row(add, 2).findViewById(R.id.selection)).getText().toString();
		tap(add, "Add");
		long when = AppConstant.datetimeFormat.parse(date + " " + time).getTime();
		assertEquals(List.of(when), stored());
		List<ScheduledAlarm> alarms = testAlarms();
		assertEquals(1, alarms.size());
		assertEquals(when, alarms.get(0).triggerAtTime);

		list = open(home, 5);
		String shown = text(list);
		assertTrue(shown, shown.contains(date) && shown.contains(time));
		((DragSortListView) list.findViewById(R.id.scheduleTestListView)).removeItem(0);
		idle();
		assertEquals(List.of(), stored());
	}

	@Test
	public void reminderNotificationPosted() {
		logIn();
		Activity add = newTest();
		pickDate(add, 1);
		tap(add, "Add");
		tap(add, "Add");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, testAlarms().size());
		for (ScheduledAlarm alarm : testAlarms()) {
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			Robolectric.buildService(NotificationService.class, fired).create().startCommand(0, 1);
			int reqCode = fired.getIntExtra("reqCode", -1);
			Notification n = shadowOf(manager).getNotification(reqCode);
			assertEquals(query("select message||'#'||notificationId from reminder where id="
					+ fired.getIntExtra("testReminderId", -1)).get(0), shadowOf(n).getContentText() + "#" + reqCode);
		}
	}

	@Test
	public void reminderOffsets() throws Exception {
		logIn();
		Activity add = newTest();
		((ListView) add.findViewById(R.id.scheduleTestOptions)).performItemClick(null, 2, 2);
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		timePicker.updateTime(12, 0);
		press(timePicker, DialogInterface.BUTTON_POSITIVE);
		((ListView) add.findViewById(R.id.scheduleTestOptions)).performItemClick(null, 4, 4);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		idle();
		ListView checks = options.getListView();
		for (int i = 1; i < 6; i++)
			checks.getChildAt(i).findViewById(R.id.checkbox).performClick();
		press(options, DialogInterface.BUTTON_POSITIVE);
		String[] times = { "12:00 PM", "11:55 AM", "11:50 AM", "11:30 AM", "11:00 AM", "09:00 AM" };
		assertEquals(String.join(" | ", times),
				((TextView) row(add, 4).findViewById(R.id.selection)).getText().toString());

		pickDate(add, -1);
		tap(add, "Add");
		assertEquals(List.of(), stored());
		assertEquals(0, testAlarms().size());

		String date = pickDate(add, 1);
		tap(add, "Add");
		List<Long> expected = new ArrayList<>();
		for (String t : times)
			expected.add(AppConstant.datetimeFormat.parse(date + " " + t).getTime());
		List<Long> alarmTimes = new ArrayList<>();
		for (ScheduledAlarm a : testAlarms()) {
			alarmTimes.add(a.triggerAtTime);
			assertTrue(shadowOf(a.operation).getSavedIntent().getStringExtra("msg").endsWith(
					AppConstant.timeFormat.format(a.triggerAtTime) + "."));
		}
		expected.sort(null);
		alarmTimes.sort(null);
		assertEquals(expected, stored());
		assertEquals(expected, alarmTimes);
	}

	private Activity home() {
		Activity terms = startApp();
		terms.findViewById(R.id.agree).performClick();
		return next(terms);
	}

	private Activity open(Activity home, int row) {
		((ListView) home.findViewById(R.id.options)).performItemClick(null, row, row);
		return next(home);
	}

	private static void tap(Activity activity, String label) {
		ArrayList<View> views = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : views)
			if (v instanceof Button && v.isShown()) {
				v.performClick();
				return;
			}
		throw new AssertionError(label);
	}

	private static Activity newTest() {
		Activity add = Robolectric.buildActivity(ScheduleNewTestActivity.class).setup().get();
		idle();
		return add;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private static View row(Activity add, int position) {
		return ((ListView) add.findViewById(R.id.scheduleTestOptions)).getChildAt(position);
	}

	/** Picks today plus the given days in the new-test screen's date picker; returns the shown date. */
	private static String pickDate(Activity add, int days) {
		((ListView) add.findViewById(R.id.scheduleTestOptions)).performItemClick(null, 1, 1);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		press(picker, DialogInterface.BUTTON_POSITIVE);
		return ((TextView) row(add, 1).findViewById(R.id.selection)).getText().toString();
	}

	private static void logIn() {
		ApplicationData data = ApplicationData.getSharedInstance();
		User user = new User();
		user.setName("asha");
		user.setEmail("asha@example.com");
		user.setPhone("9876543210");
		user.setPwd("secret");
		data.insertUser(user);
		data.checkForLogIn("asha", "secret");
	}

	/** The scheduled-test alarms (the daily quiz reminders set at start are left out). */
	private List<ScheduledAlarm> testAlarms() {
		List<ScheduledAlarm> out = new ArrayList<>();
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getStringExtra("msg").startsWith(app.getString(R.string.reminder_msg)))
				out.add(a);
		return out;
	}

	private static List<Long> stored() {
		List<Long> out = new ArrayList<>();
		for (String s : query("select reminderTime from reminder where type=1 order by reminderTime"))
			out.add(Long.parseLong(s));
		return out;
	}

	private static List<String> query(String sql) {
		List<String> out = new ArrayList<>();
		try (Cursor c = ApplicationData.getSharedInstance().getDbManager().myDataBase.rawQuery(sql, null)) {
			while (c.moveToNext())
				out.add(c.getString(0));
		}
		return out;
	}
}
