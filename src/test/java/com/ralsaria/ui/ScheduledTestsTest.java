/*
 * Robolectric tests for scheduled tests. Adding a test from the list screen stores one reminder
 * row and sets one alarm at the chosen date and time, and removing the row clears both. Starting
 * NotificationService with each alarm's saved intent posts a notification that matches its
 * reminder row. Reminder offsets give one alarm per listed time, and none for a past date. The
 * tests check the reminder table and the shadow alarm manager directly, through the helpers at the
 * end.
 */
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
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;
import com.nortevia.ralsaria.AppTestCase;
import com.nortevia.ralsaria.R;
import com.ralsaria.custom.NotificationService;
import com.ralsaria.data.AppConstant;
import com.ralsaria.data.ApplicationData;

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
		// Before logIn, opening this entry shows the please-login alert, and its negative button
		// finishes the list screen.
		Activity list = open(home, 5);
		assertEquals(app.getString(R.string.alert_body_please_login), alertMessage());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(list.isFinishing());

		logIn();
		list = open(home, 5);
		tap(list, "Add");
		Activity add = next(list);
		// One day ahead keeps the test in the future. The time is whatever the time row already
		// shows.
		String date = pickDate(add, 1);
		String time = shown(row(add, 2), R.id.selection);
		tap(add, "Add");
		// The shown texts are parsed with the app's own datetime format, so the result should
		// equal the stored reminderTime in milliseconds.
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
		assertEquals(0, testAlarms().size());
	}

	@Test
	public void reminderNotificationPosted() {
		logIn();
		Activity add = newTest();
		pickDate(add, 1);
		tap(add, "Add");
		// A second Add on the same screen schedules another test at the same date and time, so two
		// alarms are expected.
		tap(add, "Add");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, testAlarms().size());
		for (ScheduledAlarm alarm : testAlarms()) {
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			// Starting the service with the alarm's saved intent acts as the alarm firing.
			Robolectric.buildService(NotificationService.class, fired).create().startCommand(0, 1);
			int reqCode = fired.getIntExtra("reqCode", -1);
			Notification n = shadowOf(manager).getNotification(reqCode);
			// Message and notificationId are joined with '#' and compared with the posted content
			// text and reqCode, so both text and id must match the reminder named by
			// testReminderId.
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
		press(DialogInterface.BUTTON_POSITIVE);
		((ListView) add.findViewById(R.id.scheduleTestOptions)).performItemClick(null, 4, 4);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		idle();
		ListView checks = options.getListView();
		// Ticking rows 1 to 5 adds times 5, 10, 30, 60 and 180 minutes before 12:00, as listed in
		// times below.
		for (int i = 1; i < 6; i++)
			checks.getChildAt(i).findViewById(R.id.checkbox).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		String[] times = { "12:00 PM", "11:55 AM", "11:50 AM", "11:30 AM", "11:00 AM", "09:00 AM" };
		assertEquals(String.join(" | ", times),
				shown(row(add, 4), R.id.selection));

		// Yesterday's date: Add must store nothing and set no alarm.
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
			// Each alarm's message must end with its own trigger time and a period.
			assertTrue(shadowOf(a.operation).getSavedIntent().getStringExtra("msg").endsWith(
					AppConstant.timeFormat.format(a.triggerAtTime) + "."));
		}
		// stored() is already ordered by reminderTime. Sorting the parsed list and the alarm times
		// makes all three comparable, whatever order the alarms come in.
		expected.sort(null);
		alarmTimes.sort(null);
		assertEquals(expected, stored());
		assertEquals(expected, alarmTimes);
	}

	private static Activity newTest() {
		// idle runs posted work after setup so the option rows are drawn.
		Activity add = Robolectric.buildActivity(ScheduleNewTestActivity.class).setup().get();
		idle();
		return add;
	}

	private static View row(Activity add, int position) {
		// getChildAt counts drawn children, not adapter positions.
		return ((ListView) add.findViewById(R.id.scheduleTestOptions)).getChildAt(position);
	}

	/** Picks today plus the given days in the new-test screen's date picker; returns the shown date. */
	private static String pickDate(Activity add, int days) {
		((ListView) add.findViewById(R.id.scheduleTestOptions)).performItemClick(null, 1, 1);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		// Calendar.MONTH is zero-based, as updateDate expects.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		press(DialogInterface.BUTTON_POSITIVE);
		return shown(row(add, 1), R.id.selection);
	}

	/** The scheduled-test alarms (the daily quiz reminders set at start are left out). */
	private List<ScheduledAlarm> testAlarms() {
		List<ScheduledAlarm> out = new ArrayList<>();
		// The filter keeps only alarms whose message starts with the reminder_msg text.
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getStringExtra("msg").startsWith(app.getString(R.string.reminder_msg)))
				out.add(a);
		return out;
	}

	private static List<Long> stored() {
		List<Long> out = new ArrayList<>();
		// Only type 1 rows are read. Each reminderTime comes back as a string and is parsed to a
		// long, so a non-numeric value would throw.
		for (String s : query("select reminderTime from reminder where type=1 order by reminderTime"))
			out.add(Long.parseLong(s));
		return out;
	}

	private static List<String> query(String sql) {
		List<String> out = new ArrayList<>();
		// try-with-resources closes the cursor. Only column 0 of each row is kept.
		try (Cursor c = ApplicationData.getSharedInstance().getDbManager().myDataBase.rawQuery(sql, null)) {
			while (c.moveToNext())
				out.add(c.getString(0));
		}
		return out;
	}
}
