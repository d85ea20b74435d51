/*
 * Robolectric tests of the quiz and its result screen. The open helper taps Home row 1 and builds
 * the quiz through a controller, so a test can pause, stop and destroy it as it likes. The drawn
 * questions are read from ApplicationData, and the answer rows are compared with each question's
 * stored answers to follow the shuffle. Tests that need the clock to have moved wait on ticked,
 * because looper idling does not advance the quiz timer. The result screen is read through stats,
 * which turns its two-column list into label/value pairs, and through tint, which maps a view's
 * colour back to a colour resource.
 */
package com.ralsaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.nortevia.ralsaria.AppTestCase;
import com.nortevia.ralsaria.R;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Question;
import com.ralsaria.data.Statics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Jobs 11 and 12: the quiz and its result; the answer shuffles, score, resume or new, and the time taken kept after a restart. */
public class QuizTest extends AppTestCase {

	@Test
	public void quizDrawsQuestionsCountsDownAndFinishes() {
		offline();
		Activity home = home();
		QuizTestActivity quiz = open(home).get();
		List<Question> drawn = questions();
		// Ten distinct questions are drawn, and the timer starts just under the ten-minute quiz
		// time.
		assertEquals(10, drawn.size());
		assertEquals(10, new HashSet<>(drawn).size());
		assertEquals("1", shown(quiz, R.id.currentIndex));
		assertEquals("10", shown(quiz, R.id.totalQuestions));
		assertTrue(seconds(shown(quiz, R.id.timer)) > 590);
		waitFor(() -> ticked(quiz));

		pick(quiz, 1);
		// Child 1 is the first answer row, since row 0 holds the question; a picked answer shows
		// the selected circle.
		ImageView circle = ((ListView) quiz.findViewById(R.id.question)).getChildAt(1).findViewById(R.id.selection);
		assertEquals(R.drawable.circle_selected, shadowOf(circle.getDrawable()).getCreatedFromResId());
		quiz.nextClicked(null);
		quiz.nextClicked(null);
		assertEquals("3", shown(quiz, R.id.currentIndex));
		// Go-to shows the bgr view with a grid holding every question number.
		quiz.goToClicked(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.bgr).getVisibility());
		assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"), cells(quiz));
		// Each status row narrows the grid to a subset of question numbers. Only question 1 is
		// answered and only questions 1 to 3 have been visited, and these lists fix which numbers
		// each selection shows.
		filter(quiz, 0);
		assertEquals(List.of("2", "3", "4", "5", "6", "7", "8", "9", "10"), cells(quiz));
		filter(quiz, 2);
		assertEquals(List.of("2", "3"), cells(quiz));
		filter(quiz, 0);
		assertEquals(List.of("1", "2", "3"), cells(quiz));
		GridView grid = quiz.findViewById(R.id.goToQuestionsGrid);
		// Clicking the grid's second cell jumps to question 2.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals("2", shown(quiz, R.id.currentIndex));

		// Finishing asks for confirmation; the negative button cancels, and the quiz stays open.
		quiz.finishQuizClicked(null);
		assertEquals(app.getString(R.string.alert_body_finish_quiz), alertMessage());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(quiz.isFinishing());
		// The result screen is built with create only from the intent the finished quiz started.
		// Its bgr view stays visible until the listener held in the interstitialAd field reports a
		// failed load, which hides that view and the progress dialog.
		QuizTestResultActivity result = Robolectric.buildActivity(QuizTestResultActivity.class,
				shadowOf(finish(quiz)).getNextStartedActivity()).create().get();
		assertEquals(View.VISIBLE, result.findViewById(R.id.bgr).getVisibility());
		AdListener interstitial = ReflectionHelpers.getField(ReflectionHelpers.getField(result, "interstitialAd"), "listener");
		interstitial.onAdFailedToLoad(3);
		assertEquals(View.GONE, result.findViewById(R.id.bgr).getVisibility());
		assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
	}

	@Test
	public void resultShowsScoreAndColoursAndSavesTheRecordAcrossRestart() throws Exception {
		logIn();
		offline();
		QuizTestActivity quiz = open(home()).get();
		List<Question> drawn = questions();
		// Question 1 gets its right answer and question 2 a wrong one, while the other eight stay
		// unanswered: 2 answered, 8 skipped, a score of 1/10, or 10%.
		pick(quiz, rowOf(quiz, drawn.get(0), true));
		quiz.nextClicked(null);
		int wrong = rowOf(quiz, drawn.get(1), false);
		pick(quiz, wrong);
		quiz.nextClicked(null);
		waitFor(() -> ticked(quiz));
		QuizTestResultActivity result = next(finish(quiz));

		// Time taken and exam date vary from run to run, so they are removed and checked by shape
		// before the remaining pairs are compared exactly.
		Map<String, String> stats = stats(result);
		String taken = stats.remove("Time taken");
		assertTrue(stats.remove("Exam date").matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
		assertEquals(Map.of("Exam time", "00:10:00", "Total questions", "10", "Answered", "2", "Skipped", "8",
				"Right", "1", "Wrong", "1", "Score", "1/10", "Result", "10%"), stats);
		int takenSec = seconds(taken);
		// The test waited for at least one real tick, so the time taken is positive and well under
		// a minute.
		assertTrue(taken, takenSec > 0 && takenSec < 60);
		assertEquals(View.GONE, result.findViewById(R.id.bgr).getVisibility());
		assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());

		ListView review = result.findViewById(R.id.questions);
		View row = review.getAdapter().getView(0, null, review);
		// In the review list, answer views are found by a tag equal to their 1-based answer index.
		// The correct answer is green and an answered question's text is white. A wrong pick is
		// red next to the green correct answer, and the unanswered third question has yellow text.
		int correct = drawn.get(0).getCorrectAnswerIndex();
		assertEquals(R.color.green, tint(row.findViewWithTag("" + correct)));
		assertEquals(R.color.white, tint(row.findViewById(R.id.question)));
		row = review.getAdapter().getView(1, null, review);
		assertEquals(R.color.red, tint(row.findViewWithTag("" + wrong)));
		assertEquals(R.color.green, tint(row.findViewWithTag("" + drawn.get(1).getCorrectAnswerIndex())));
		row = review.getAdapter().getView(2, null, review);
		assertEquals(R.color.yellow, tint(row.findViewById(R.id.question)));

		// One Statics record is saved for the logged-in user with the same time taken, and after a
		// reload it is read back with the score and the result unchanged.
		List<Statics> saved = ApplicationData.getSharedInstance().getCurrentUser().getStaticsList();
		assertEquals(1, saved.size());
		assertEquals(takenSec, saved.get(0).getTakenTime());
		resetStatic(ApplicationData.class, "sharedInstance");
		Statics reread = ApplicationData.getSharedInstance().getCurrentUser().getStaticsList().get(0);
		assertEquals(takenSec, reread.getTakenTime());
		assertEquals("1/10", reread.getScore());
		assertEquals("10%", reread.getResult());
	}

	@Test
	public void answersShufflePerFlagAndScoreRoundsDown() {
		offline();
		Activity home = home();
		ApplicationData data = ApplicationData.getSharedInstance();
		// Sub-categories 3 and 18, joined by a semicolon, and a count of 13 replace the draw of
		// ten seen in the other tests.
		data.setQuizQuestionSubCatId("3;18");
		data.setQuizQuestionCount(13);
		QuizTestActivity quiz = open(home).get();
		waitFor(() -> ticked(quiz));
		List<Question> drawn = questions();
		assertEquals(13, drawn.size());
		int flag2 = 0;
		boolean moved = false;
		for (Question q : drawn) {
			// Every drawn question lists sub-category 3 or 18 among its semicolon-separated ids.
			assertTrue(Arrays.asList(q.getSubCatId().split(";")).stream().anyMatch(s -> s.equals("3") || s.equals("18")));
			List<String> rows = answers(quiz);
			assertEquals(new HashSet<>(q.getAnswers()), new HashSet<>(rows));
			assertEquals(4, rows.size());
			// getCorrectAnswerIndex is the 1-based row where the stored right answer
			// (getDBAnswerIndex, also 1-based) ended up after the shuffle.
			assertEquals(q.getAnswers().get(q.getDBAnswerIndex() - 1), rows.get(q.getCorrectAnswerIndex() - 1));
			moved |= !rows.equals(q.getAnswers());
			// For questions flagged 2 the shuffle leaves the fourth answer in place. The two such
			// questions are answered correctly and the rest are left blank.
			if (q.getFlag() == 2) {
				assertEquals(q.getAnswers().get(3), rows.get(3));
				pick(quiz, q.getCorrectAnswerIndex());
				flag2++;
			}
			quiz.nextClicked(null);
		}
		assertEquals(2, flag2);
		assertTrue(moved);
		// Next on the last question leaves a dialog open, and its positive button finishes the
		// quiz.
		press(DialogInterface.BUTTON_POSITIVE);
		Map<String, String> stats = stats(next(quiz));
		// 2 right out of 13 is 15.38 percent, shown as 15%, so the fraction is dropped.
		assertEquals("2/13", stats.get("Score"));
		assertEquals("15%", stats.get("Result"));
	}

	@Test
	public void returningToAPausedQuizOffersResumeOrNew() throws Exception {
		offline();
		Activity home = home();
		// Only sub-category 3 is used; the count check further on shows that ten questions are
		// still drawn.
		ApplicationData.getSharedInstance().setQuizQuestionSubCatId("3");
		ActivityController<QuizTestActivity> left = open(home);
		pick(left.get(), 2);
		left.get().nextClicked(null);
		// The quiz is left with one answer given and question 2 showing, which makes it a paused
		// quiz.
		left.pause().stop().destroy();

		ActivityController<QuizTestActivity> again = open(home);
		// Reopening asks whether to resume; the negative button starts a new quiz at question 1
		// with no answer selected.
		assertEquals(app.getString(R.string.alert_body_resume_quiz), alertMessage());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1", shown(again.get(), R.id.currentIndex));
		assertTrue(questions().stream().allMatch(q -> q.getSelectedAnswerIndex() == -1));
		// Pausing and resuming the new quiz asks again, and declining still leaves ten questions.
		again.pause().resume();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(10, questions().size());
		pick(again.get(), 3);
		again.get().nextClicked(null);
		// The ids of the second quiz are kept, so the resumed quiz can be checked to hold the same
		// questions in the same order.
		List<Long> ids = ids(questions());
		again.pause().stop().destroy();

		resetStatic(ApplicationData.class, "sharedInstance");
		// With setResumeQuizTime(1) on the reloaded data, the resumed quiz finishes by itself,
		// which the test waits for. Its result reports 00:10:00 taken and one answer.
		ApplicationData.getSharedInstance().setResumeQuizTime(1);
		QuizTestActivity resumed = open(home).get();
		press(DialogInterface.BUTTON_POSITIVE);
		// Accepting resume restores the same questions in order, the pick of 3 on the first one,
		// and the position at question 2.
		assertEquals(ids, ids(questions()));
		assertEquals(3, questions().get(0).getSelectedAnswerIndex());
		assertEquals("2", shown(resumed, R.id.currentIndex));
		waitFor(resumed::isFinishing);
		Map<String, String> stats = stats(next(resumed));
		assertEquals("00:10:00", stats.get("Time taken"));
		assertEquals("1", stats.get("Answered"));
		// Once the resumed quiz has finished, no paused quiz remains.
		assertFalse(ApplicationData.getSharedInstance().isAnyQuizPaused());
	}

	/** Home row 1; the controller lets a test leave the quiz as a phone does. */
	private ActivityController<QuizTestActivity> open(Activity home) {
		((ListView) home.findViewById(R.id.options)).performItemClick(null, 1, 1);
		// Robolectric only records started activities, so the intent started from Home is replayed
		// into a new controller.
		ActivityController<QuizTestActivity> c = Robolectric.buildActivity(QuizTestActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().windowFocusChanged(true);
		idle();
		return c;
	}

	/** The timer has counted down from the quiz time (a real-time java.util.Timer: idleFor does not move it). */
	private static boolean ticked(QuizTestActivity quiz) {
		String t = shown(quiz, R.id.timer);
		// An empty timer text counts as not yet ticked; 600 seconds is the full quiz time.
		return !t.isEmpty() && seconds(t) < 600;
	}

	private static Activity finish(QuizTestActivity quiz) {
		// Asks to finish, confirms with the positive button, and returns the quiz so the caller
		// can read the activity it started.
		quiz.finishQuizClicked(null);
		press(DialogInterface.BUTTON_POSITIVE);
		return quiz;
	}

	/** The answer rows as shown, in order. */
	private static List<String> answers(QuizTestActivity quiz) {
		ListAdapter a = ((ListView) quiz.findViewById(R.id.question)).getAdapter();
		List<String> out = new ArrayList<>();
		// Row 0 is the question, so the answers start at 1.
		for (int i = 1; i < a.getCount(); i++)
			out.add((String) a.getItem(i));
		return out;
	}

	/** The row showing the question's right answer, or another row. */
	private static int rowOf(QuizTestActivity quiz, Question q, boolean right) {
		List<String> rows = answers(quiz);
		// The loop returns the first row that holds the stored right answer, or the first row that
		// does not, as a 1-based row for pick. For example, with the right answer in shown row 3,
		// right gives 3 and wrong gives 1.
		String answer = q.getAnswers().get(q.getDBAnswerIndex() - 1);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).equals(answer) == right)
				return i + 1;
		throw new AssertionError();
	}

	private static void filter(QuizTestActivity quiz, int row) {
		ListView list = quiz.findViewById(R.id.questionStatusList);
		// Idles first so the status list has its children laid out, because getChildAt returns
		// only views that are laid out.
		idle();
		list.performItemClick(list.getChildAt(row), row, row);
	}

	private static List<String> cells(QuizTestActivity quiz) {
		GridView grid = quiz.findViewById(R.id.goToQuestionsGrid);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			out.add(shown(grid.getAdapter().getView(i, null, grid), R.id.index));
		return out;
	}

	private static List<Question> questions() {
		// Copies the quiz list so the caller holds a snapshot of the questions.
		return new ArrayList<>(ApplicationData.getSharedInstance().getQuizQuestions());
	}

	private static List<Long> ids(List<Question> questions) {
		List<Long> out = new ArrayList<>();
		for (Question q : questions)
			out.add(q.getID());
		return out;
	}

	/** The result screen's ten label/value pairs. */
	private static Map<String, String> stats(Activity result) {
		ListView list = result.findViewById(R.id.staticsList);
		Map<String, String> out = new HashMap<>();
		// Each row holds two label/value pairs; a repeated label would overwrite the earlier value
		// in the map.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.put(shown(row, R.id.lbl1), shown(row, R.id.value1));
			out.put(shown(row, R.id.lbl2), shown(row, R.id.value2));
		}
		return out;
	}

	private int tint(View v) {
		int c = colour(v);
		// Returns the first listed colour resource whose colour matches, or 0 when none does.
		for (int id : new int[] { R.color.white, R.color.green, R.color.red, R.color.yellow })
			if (app.getColor(id) == c)
				return id;
		return 0;
	}

	private static int seconds(String hms) {
		String[] p = hms.split(":");
		// Parses hh:mm:ss into seconds, so 00:09:58 gives 598; text without three numeric parts
		// throws.
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
	}
}
