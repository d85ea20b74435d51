/*
 * Robolectric tests that drive the account screens through their views and check both what they
 * show and what lands in the user and statics tables. Each test builds or opens activities, types
 * into the rows of the fields list through fill, taps buttons by their label, and reads alerts,
 * toasts and stored rows back through inherited helpers. The shared ApplicationData instance
 * carries the logged-in user between steps, so tests log in through it and later check that its
 * current user is null after logout or removal.
 */
package com.ralsaria.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.nortevia.ralsaria.AppTestCase;
import com.nortevia.ralsaria.R;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Statics;
import com.ralsaria.data.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UserTest extends AppTestCase {
	private static final String USER = "select name||' '||email||' '||phoneno||' '||password from user";

	@Test
	public void signUpAndLogIn() {
		Activity home = home();
		Activity login = logInScreen(home);
		// Sign up switches this same LogInActivity to its sign-up rows, so fill takes name, email,
		// phone and password in that order.
		tap(login, "Sign up");
		fill(login, "asha", "asha@Mail-2.example.co.in", "+919876543210", "secret");
		login.findViewById(R.id.btnSignup).performClick();
		// A successful sign-up finishes the screen, and the stored row keeps the email's case and
		// the phone's plus sign as typed.
		assertTrue(login.isFinishing());
		assertEquals("asha asha@Mail-2.example.co.in +919876543210 secret", stored(USER));

		login = logInScreen(home);
		tap(login, "Log in");
		((EditText) login.findViewById(R.id.userName)).setText("asha");
		((EditText) login.findViewById(R.id.pwd)).setText("wrong");
		tap(login, "Log in");
		// A wrong password must give the incorrect-login alert and leave the screen open for
		// another try.
		assertEquals(app.getString(R.string.alert_body_incorrect_login), alertMessage());
		((EditText) login.findViewById(R.id.pwd)).setText("secret");
		tap(login, "Log in");
		Activity account = next(login);
		// With the right password My account opens, and its text starts with the user name on its
		// own line.
		assertTrue(account instanceof MyAccountActivity && text(account).contains("asha\n"));
	}

	@Test
	public void signUpRowsMadeWhileScrollingKeepTheirFields() {
		Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		ListView fields = login.findViewById(R.id.fields);
		// A 150-pixel list cannot show all four sign-up rows at once, so scrolling has to make or
		// reuse row views.
		fields.getLayoutParams().height = 150;
		tap(login, "Sign up");
		idle();
		assertTrue(fields.getChildCount() < 4);
		// Ten scrolls of 50 pixels reach the end, which the check that the last visible position
		// is 3, the Password row, confirms.
		for (int i = 0; i < 10; i++) {
			fields.scrollListBy(50);
			idle();
		}
		String[] names = { "User name", "Email", "Phone", "Password" };
		assertEquals(3, fields.getLastVisiblePosition());
		// Visible child i sits at adapter position first+i, so a reused row must show
		// names[first+i] and not the label it had before.
		for (int i = 0; i < fields.getChildCount(); i++)
			assertEquals(names[fields.getFirstVisiblePosition() + i], shown(fields.getChildAt(i), R.id.lbl));
	}

	@Test
	public void myAccountOptions() {
		logIn();
		Activity home = home();
		Activity account = open(home, 8);
		ListView options = account.findViewById(R.id.accountOptions);
		// The name is followed by the five options in this order, so positions 0 to 4 below are
		// Statistics, Edit profile, Change password, Remove account and Log out.
		assertTrue(text(account).contains("asha\nStatistics\nEdit profile\nChange password\nRemove account\nLog out\n"));
		assertEquals(Color.BLACK, ((TextView) options.getAdapter().getView(0, null, options).findViewById(R.id.lbl)).getCurrentTextColor());

		options.performItemClick(null, 2, 2);
		((EditText) account.findViewById(R.id.currentPwd)).setText("secret");
		((EditText) account.findViewById(R.id.newPwd)).setText("better");
		tap(account, "Change");
		assertEquals(app.getString(R.string.msg_password_successfully_changed), ShadowToast.getTextOfLatestToast());
		// Only the password column changes; the other three are those of the user that logIn
		// stored.
		assertEquals("asha asha@example.com 9876543210 better", stored(USER));

		options.performItemClick(null, 1, 1);
		Activity edit = next(account);
		// Edit profile has three rows, name, email and phone, and no password.
		fill(edit, "asha", "asha@mail2.example.org", "0123456789");
		tap(edit, "Save");
		assertTrue(edit.isFinishing());
		assertEquals("asha asha@mail2.example.org 0123456789 better", stored(USER));

		options.performItemClick(null, 4, 4);
		// Log out asks first; the positive button clears the current user and closes My account.
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(ApplicationData.getSharedInstance().getCurrentUser());
		assertTrue(account.isFinishing());

		// Logs back in with the changed password so Remove account has a current user to delete.
		ApplicationData.getSharedInstance().checkForLogIn("asha", "better");
		account = open(home, 8);
		((ListView) account.findViewById(R.id.accountOptions)).performItemClick(null, 3, 3);
		assertEquals("Your account will be deleted. Continue?", alertMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		// Removal deletes the row from the table and also clears the current user.
		assertEquals("0", stored("select count(*) from user"));
		assertNull(ApplicationData.getSharedInstance().getCurrentUser());
	}

	@Test
	public void userStatistics() {
		Activity stats = statistics();
		String shown = text(stats);
		// The header sums and averages the results: 80 + 65 = 145 in total, 145 / 2 = 72.5 shown
		// as 72, then each exam's date and result.
		assertTrue(shown, shown.contains("Exams taken\n2\nTotal %\n145\nAverage %\n72\n01.02.2027 10:00\n80%\n03.02.2027 18:30\n65%\n"));
		((ListView) stats.findViewById(R.id.staticsList)).performItemClick(null, 2, 2);
		// Position 2 opens the detail of the 03.02.2027 exam, as the expected text shows.
		shown = rows(next(stats).findViewById(R.id.staticsDetail));
		// Seconds show as hh:mm:ss: exam time 600 gives 00:10:00 and time taken 3725 gives
		// 01:02:05.
		assertEquals("Exam date\n : 03.02.2027 18:30\nExam time\n : 00:10:00\nTime taken\n : 01:02:05\n"
				+ "Total questions\n : 20\nAnswered\n : 18\nSkipped\n : 2\nRight\n : 13\nWrong\n : 5\nScore\n : 13/20\nResult\n : 65%\n", shown);
	}

	@Test
	public void statisticsSwipeDeleteRebuildsHeader() {
		Activity stats = statistics();
		((DragSortListView) stats.findViewById(R.id.staticsList)).removeItem(0);
		// Idling lets queued work after the removal finish before the table and the header are
		// read.
		idle();
		// Only the 65% record remains, so position 0 removed the first record saved.
		assertEquals("65%", stored("select group_concat(result) from statics"));
		String shown = text(stats);
		// The header is rebuilt from what remains: one exam, with total and average both 65.
		assertTrue(shown, shown.contains("Exams taken\n1\nTotal %\n65\nAverage %\n65\n03.02.2027 18:30\n65%\n"));
		assertFalse(shown, shown.contains("80%"));
	}

	@Test
	public void signUpAndProfileChecksRefuse() {
		user();
		Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		tap(login, "Sign up");
		String invalid = app.getString(R.string.alert_body_invalid_input);
		// Each row is name, email, phone, password and the expected alert: an empty name, an email
		// without a domain suffix, a five-digit phone, then a name and an email that differ from
		// the stored ones only in case, so the duplicate checks must ignore case.
		String[][] mistakes = {
				{ "", "neo@example.com", "9876543210", "pw", invalid },
				{ "neo", "neo@example", "9876543210", "pw", invalid },
				{ "neo", "neo@example.com", "98765", "pw", invalid },
				{ "ASHA", "neo@example.com", "9876543210", "pw", app.getString(R.string.alert_body_existing_username) },
				{ "neo", "Asha@example.com", "9876543210", "pw", app.getString(R.string.alert_body_existing_email) } };
		for (String[] m : mistakes) {
			// Resetting makes alertMessage read this attempt's alert and not the one left by the
			// previous row.
			ShadowAlertDialog.reset();
			fill(login, m[0], m[1], m[2], m[3]);
			login.findViewById(R.id.btnSignup).performClick();
			// The message names the inputs so a failure points at its row.
			assertEquals(m[0] + " " + m[1] + " " + m[2], m[4], alertMessage());
			assertFalse(login.isFinishing());
			// No refused attempt may add a user.
			assertEquals("1", stored("select count(*) from user"));
		}

		ApplicationData.getSharedInstance().checkForLogIn("asha", "secret");
		Activity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		// Each pair is email and phone with the name kept as asha, covering an empty email, an
		// email without a domain suffix and a five-digit phone.
		String[][] profileMistakes = { { "", "9876543210" }, { "asha@example", "9876543210" }, { "asha@mail.org", "12345" } };
		for (String[] m : profileMistakes) {
			ShadowAlertDialog.reset();
			fill(edit, "asha", m[0], m[1]);
			tap(edit, "Save");
			assertEquals(invalid, alertMessage());
			assertFalse(edit.isFinishing());
			assertEquals("asha asha@example.com 9876543210 secret", stored(USER));
		}
	}

	@Test
	public void changePasswordWrongCurrentRefused() {
		logIn();
		Activity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		((ListView) account.findViewById(R.id.accountOptions)).performItemClick(null, 2, 2);
		EditText current = account.findViewById(R.id.currentPwd);
		current.setText("guess");
		((EditText) account.findViewById(R.id.newPwd)).setText("better");
		tap(account, "Change");
		assertEquals(app.getString(R.string.alert_body_wrong_pwd), alertMessage());
		// A wrong current password also clears the current-password box, and the stored password
		// stays secret.
		assertEquals("", current.getText().toString());
		assertEquals("asha asha@example.com 9876543210 secret", stored(USER));
	}

	/** My account while logged out: its please-login prompt's Log in button opens LogInActivity. */
	private Activity logInScreen(Activity home) {
		// While logged out, opening My account shows the please-login alert; its positive button
		// leads to LogInActivity.
		Activity account = open(home, 8);
		assertEquals(app.getString(R.string.alert_body_please_login), alertMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		return next(account);
	}

	/** Two records saved as the quiz result screen saves them, then My account's Statistics. */
	private Activity statistics() {
		User user = logIn();
		// Each record is date, total, answered, skipped, right, result and seconds taken, against
		// a 600-second exam time.
		record(user, "01.02.2027 10:00", 20, 16, 0, 16, "80%", 1500);
		record(user, "03.02.2027 18:30", 20, 18, 2, 13, "65%", 3725);
		Activity account = open(home(), 8);
		((ListView) account.findViewById(R.id.accountOptions)).performItemClick(null, 0, 0);
		return next(account);
	}

	private static void record(User user, String date, int total, int answered, int skipped, int right, String result,
			int taken) {
		Statics s = new Statics();
		s.setUserId((int) user.getID());
		s.setTestDate(date);
		s.setExamTime(600);
		s.setTakenTime(taken);
		s.setTotalQuestions(total);
		s.setUserAnsweredCount(answered);
		s.setUserSkippedCount(skipped);
		s.setUserRightCount(right);
		// Wrong is derived, not passed: answered minus right, so 18 answered with 13 right gives
		// 5.
		s.setUserWrongCount(answered - right);
		// Score reads right/total, e.g. 13/20.
		s.setScore(right + "/" + total);
		s.setResult(result);
		ApplicationData.getSharedInstance().insertStatics(s);
		// The same object goes to the table and to the user's list, so both hold the two exams.
		user.getStaticsList().add(s);
	}

	private static void fill(Activity activity, String... values) {
		// Idling first lets the list lay out its row views; values go to children 0, 1, 2 and so
		// on in order, so every row to fill must be visible at once.
		idle();
		ListView fields = activity.findViewById(R.id.fields);
		for (int i = 0; i < values.length; i++)
			((EditText) fields.getChildAt(i).findViewById(R.id.value)).setText(values[i]);
	}
}
