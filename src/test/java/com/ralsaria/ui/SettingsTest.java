/*
 * Robolectric tests for the settings screen, driven by settingOptions row positions: 1 quiz time,
 * 2 question count, 3 subcategories, 5 study mode, 7 favourite-question mode, 9 test mode, 11
 * daily reminder. Each test picks from a row's dialog or overlay and checks both the value saved
 * in ApplicationData and the row's shown text. Subcategories are chosen in an overlay (bgr) with a
 * select-all checkbox whose tag is "1" when all are ticked. A quiz count larger than the chosen
 * subcategories can supply is refused and reset. A new reminder time replaces the week of daily
 * reminders and their alarms, and survives a reload of ApplicationData.
 */
package com.ralsaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.nortevia.ralsaria.AppTestCase;
import com.nortevia.ralsaria.R;
import com.ralsaria.data.AppConstant;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.SubCategory;
import com.ralsaria.data.TestReminder;
import com.ralsaria.questions.ui.RevisionModeQuestionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Job 20: Settings; the question-count check, quiz subcategories, the daily reminder week, and the saved study, favourite-question and test modes. */
public class SettingsTest extends AppTestCase {

	@Test
	public void settingsShowAndSaveTheQuizChoicesAndReminderSwitch() {
		offline();
		SettingActivity s = open(home(), 9);
		// Defaults shown before any change, read from rows 1, 2, 3, 5, 7, 9 and 11.
		assertEquals(List.of("00:10:00", "10", "All subcategories", "Reading", "Reading", "Practice", "10:00 AM"),
				Arrays.asList(value(s, 1), value(s, 2), value(s, 3), value(s, 5), value(s, 7), value(s, 9), value(s, 11)));
		AlertDialog times = choose(s, 1);
		List<String> minutes = new ArrayList<>();
		for (int m = 10; m <= 180; m += 10)
			minutes.add("" + m);
		// The quiz time list runs 10 to 180 in steps of 10, so item 17 is 180 minutes: 10800
		// seconds, shown as 03:00:00.
		assertEquals(minutes.toString(), Arrays.toString(shadowOf(times).getItems()));
		shadowOf(times).clickOnItem(17);
		assertEquals(10800, ApplicationData.getSharedInstance().getQuizTime());
		assertEquals("03:00:00", value(s, 1));
		AlertDialog counts = choose(s, 2);
		assertEquals(20, shadowOf(counts).getItems().length);
		assertEquals("200", shadowOf(counts).getItems()[19].toString());
		// Item 1 of the count list is 20.
		shadowOf(counts).clickOnItem(1);
		assertEquals(20, ApplicationData.getSharedInstance().getQuizQuestionCount());
		assertEquals("20", value(s, 2));

		pickSubCategories(s, "Physics", "Chemistry", "World Geography");
		// The chosen subcategory ids are saved as one string joined by ';'. Physics, Chemistry and
		// World Geography give "3;4;7".
		assertEquals("3;4;7", ApplicationData.getSharedInstance().getQuizQuestionSubCatId());
		assertEquals("Physics | Chemistry | World Geography", value(s, 3));
		// OK hides the subcategory overlay.
		assertEquals(View.GONE, s.findViewById(R.id.bgr).getVisibility());

		ListView list = s.findViewById(R.id.settingOptions);
		// getView with no convertView builds a fresh row 11. Its toggle switches the saved
		// reminder setting.
		View reminder = list.getAdapter().getView(11, null, list);
		((ToggleButton) reminder.findViewById(R.id.reminderToogle)).performClick();
		assertFalse(ApplicationData.getSharedInstance().isDailyReminderOn());
		assertEquals(View.GONE, reminder.findViewById(R.id.selection).getVisibility());
		Dialog last = ShadowDialog.getLatestDialog();
		list.performItemClick(null, 11, 11);
		// With the reminder off, tapping row 11 opens no new dialog, so the latest dialog is still
		// the old one.
		assertSame(last, ShadowDialog.getLatestDialog());
		((ToggleButton) reminder.findViewById(R.id.reminderToogle)).performClick();
		assertTrue(ApplicationData.getSharedInstance().isDailyReminderOn());
		list.performItemClick(null, 11, 11);
		// Turned back on, the same tap opens the time picker.
		assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
	}

	@Test
	public void modesPickedInTheirDialogsAreSaved() {
		offline();
		Activity home = home();
		SettingActivity s = open(home, 9);
		// Choices by index: study 1, favourite 2 and test 1 are shown as Revision, Test and Exam.
		shadowOf(choose(s, 5)).clickOnItem(1);
		shadowOf(choose(s, 7)).clickOnItem(2);
		AlertDialog testModes = choose(s, 9);
		assertEquals("[Practice, Exam]", Arrays.toString(shadowOf(testModes).getItems()));
		shadowOf(testModes).clickOnItem(1);
		ApplicationData data = ApplicationData.getSharedInstance();
		assertEquals(List.of(1, 2, 1), List.of(data.getStudyMode(), data.getFavoriteQuestionMode(), data.getTestMode()));
		assertEquals(List.of("Revision", "Test", "Exam"), List.of(value(s, 5), value(s, 7), value(s, 9)));

		StudyContentActivity study = open(home, 0);
		ExpandableListView categories = study.findViewById(R.id.categories);
		categories.expandGroup(1);
		// performItemClick takes a flat position, so group 1 child 0 is converted after the group
		// is expanded.
		int pos = categories.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		categories.performItemClick(null, pos, pos);
		// Study mode 1, saved above, makes a subcategory tap open the revision screen.
		assertEquals(RevisionModeQuestionActivity.class.getName(),
				shadowOf(study).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aQuestionCountLargerThanTheChosenSubcategoriesHoldIsRefused() {
		offline();
		SettingActivity s = open(home(), 9);
		ApplicationData data = ApplicationData.getSharedInstance();
		// Biology alone (3 questions in the bundled content) cannot fill the default count of 10.
		pickSubCategories(s, "Biology");
		assertNotEnough();
		// On refusal the selection goes back to "-1", shown as All subcategories.
		assertEquals("-1", data.getQuizQuestionSubCatId());
		assertEquals("All subcategories", value(s, 3));

		pickSubCategories(s, "Physics");
		assertEquals("3", data.getQuizQuestionSubCatId());
		// Physics holds 10 questions, so raising the count to 20 is refused and the count stays
		// 10.
		shadowOf(choose(s, 2)).clickOnItem(1);
		assertNotEnough();
		assertEquals(10, data.getQuizQuestionCount());
		assertEquals("10", value(s, 2));
	}

	@Test
	public void subcategoriesSelectAllAndCancel() {
		offline();
		SettingActivity s = open(home(), 9);
		ImageView all = s.findViewById(R.id.titleCheckbox);
		openSubCategories(s);
		// With the default of all subcategories the select-all box starts with tag "1".
		assertEquals("1", all.getTag());
		// Select-all toggles: the first click clears every box, the second ticks them all, the
		// third clears again.
		all.performClick();
		assertEquals(List.of(), checked(s));
		all.performClick();
		assertEquals(ApplicationData.getSharedInstance().getSubCategories().size(), checked(s).size());
		all.performClick();
		tick(s, "Physics");
		// Cancel discards the Physics-only choice: the saved value stays "-1" and reopening shows
		// all ticked.
		tap(s, "Cancel");
		assertEquals(View.GONE, s.findViewById(R.id.bgr).getVisibility());
		assertEquals("-1", ApplicationData.getSharedInstance().getQuizQuestionSubCatId());
		openSubCategories(s);
		assertEquals("1", all.getTag());
		assertEquals(ApplicationData.getSharedInstance().getSubCategories().size(), checked(s).size());
		tap(s, "Cancel");

		pickSubCategories(s, "Physics");
		openSubCategories(s);
		assertEquals(List.of("Physics"), checked(s));
		tick(s, "Chemistry");
		// Cancel after a saved choice keeps it: Chemistry is dropped and only Physics reappears.
		tap(s, "Cancel");
		openSubCategories(s);
		assertEquals(List.of("Physics"), checked(s));
		tap(s, "OK");
		assertEquals("3", ApplicationData.getSharedInstance().getQuizQuestionSubCatId());
	}

	@Test
	public void aNewReminderTimeReplacesTheWeekOfDailyReminders() throws Exception {
		offline();
		logIn();
		SettingActivity s = open(home(), 9);
		// Two times in a row, so the second pass checks that the first week was replaced, not
		// added to.
		for (int[] t : new int[][] { { 7, 30 }, { 21, 15 } }) {
			((ListView) s.findViewById(R.id.settingOptions)).performItemClick(null, 11, 11);
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateTime(t[0], t[1]);
			press(DialogInterface.BUTTON_POSITIVE);
			Calendar at = Calendar.getInstance();
			at.set(Calendar.HOUR_OF_DAY, t[0]);
			at.set(Calendar.MINUTE, t[1]);
			// The expected text is today's date with the picked hour and minute, formatted by the
			// app's time format.
			String time = AppConstant.timeFormat.format(at.getTime());
			assertEquals(time, ApplicationData.getSharedInstance().getDailyReminderTime());
			assertEquals(time, value(s, 11));

			List<TestReminder> week = ApplicationData.getSharedInstance().getPendingTestReminders();
			List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
			// One alarm per pending reminder, so no alarm from the earlier time remains.
			assertEquals(week.size(), alarms.size());
			assertTrue(week.size() >= 6);
			assertEquals(week, ApplicationData.getSharedInstance().getCurrentUser().getReminders());
			Calendar day = Calendar.getInstance();
			// The first reminder date is today plus 7 minus the week size: seven reminders start
			// today, six start tomorrow, and the dates then run one per day.
			day.add(Calendar.DATE, 7 - week.size());
			for (TestReminder r : week) {
				String date = AppConstant.dateFormat.format(day.getTime());
				assertEquals(date, r.getReminderDate());
				assertEquals(AppConstant.datetimeFormat.parse(date + " " + time).getTime(), r.getReminderTime());
				day.add(Calendar.DATE, 1);
			}
			for (ScheduledAlarm a : alarms) {
				TestReminder r = ApplicationData.getSharedInstance().getTestReminderFromId(
						shadowOf(a.operation).getSavedIntent().getIntExtra("testReminderId", -1));
				assertTrue(week.contains(r));
				assertEquals(r.getReminderTime(), a.triggerAtTime);
			}
		}
		int stored = ApplicationData.getSharedInstance().getPendingTestReminders().size();
		// Resetting the singleton forces a reload from the database, so an equal count shows the
		// week was stored.
		resetStatic(ApplicationData.class, "sharedInstance");
		assertEquals(stored, ApplicationData.getSharedInstance().getPendingTestReminders().size());
	}

	/** Taps a settings row and returns the choice dialog it opens. */
	private static AlertDialog choose(SettingActivity s, int row) {
		((ListView) s.findViewById(R.id.settingOptions)).performItemClick(null, row, row);
		// idle lets the click's dialog be created before it is fetched.
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String value(SettingActivity s, int row) {
		ListView list = s.findViewById(R.id.settingOptions);
		// A fresh row view from the adapter reflects the current saved value.
		return shown(list.getAdapter().getView(row, null, list), R.id.selection);
	}

	private static void openSubCategories(SettingActivity s) {
		((ListView) s.findViewById(R.id.settingOptions)).performItemClick(null, 3, 3);
		assertEquals(View.VISIBLE, s.findViewById(R.id.bgr).getVisibility());
	}

	/** Opens the quiz subcategories, clears them with select-all, ticks the named ones and presses OK. */
	private static void pickSubCategories(SettingActivity s, String... names) {
		openSubCategories(s);
		ImageView all = s.findViewById(R.id.titleCheckbox);
		// Tag "1" means all ticked, so one click clears them and only the named ones end up
		// ticked.
		if (all.getTag().equals("1"))
			all.performClick();
		for (String name : names)
			tick(s, name);
		tap(s, "OK");
		idle();
	}

	private static void tick(SettingActivity s, String name) {
		ExpandableListView view = s.findViewById(R.id.categories);
		ExpandableListAdapter a = view.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++)
				if (((SubCategory) a.getChild(g, c)).getName().equals(name)) {
					// The click goes to a freshly built child view, and checked() reads later
					// state through new views. The tick must therefore reach the adapter's data,
					// not just this view.
					a.getChildView(g, c, false, null, view).findViewById(R.id.selection).performClick();
					return;
				}
		// A name not found in any group fails the test, naming it.
		throw new AssertionError(name);
	}

	/** The subcategories whose checkbox shows checked. */
	private static List<String> checked(SettingActivity s) {
		ExpandableListView view = s.findViewById(R.id.categories);
		ExpandableListAdapter a = view.getExpandableListAdapter();
		List<String> out = new ArrayList<>();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				ImageView box = a.getChildView(g, c, false, null, view).findViewById(R.id.selection);
				// A box counts as checked only when its drawable was made from checkbox_checked.
				if (shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.checkbox_checked)
					out.add(((SubCategory) a.getChild(g, c)).getName());
			}
		return out;
	}

	private void assertNotEnough() {
		Dialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(app.getString(R.string.alert_body_quiz_question_count_not_enough), alertMessage());
		// Dismissing the alert keeps it from being taken for a later one.
		alert.dismiss();
	}
}
