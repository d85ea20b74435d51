/*
 * Robolectric tests of the question screens opened from Study content, chosen by the study mode
 * set on ApplicationData: 1 gives revision mode, 2 gives test mode, and the tests that set no mode
 * or 0 get reading mode. A before step marks the device registered in the preferences. The marks
 * helper reads each answer row's background colour. The page helper writes the counter and the
 * question, then the answers with a plus before the green ones, so one string comparison checks a
 * whole screen.
 */
package com.ralsaria.questions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nortevia.ralsaria.AppTestCase;
import com.nortevia.ralsaria.R;
import com.ralsaria.articles.ui.ArticleDetailActivity;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Question;
import com.ralsaria.data.SubCategory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 7, 8 and 9: reading, revision and test mode; a remembered user's favourites after a restart. */
public class QuestionModesTest extends AppTestCase {
	/**
	 * Query for the current user's favourite question ids, stored as a semicolon-separated list.
	 */
	private static final String FAV = "select favoriteQuestionIds from user";

	/** A registered device, so Home sends no registration. */
	@Before
	public void registered() {
		prefs().edit().putBoolean("isRegistered", true).commit();
	}

	@Test
	public void readingModeShowsTheCorrectAnswerPagesAndStoresFavourites() {
		Activity home = home();
		logIn();
		// Study content is Home row 0; the two indices pick the entry to open, here the first one,
		// shown as Latest National.
		Activity reading = tap(open(home, 0), 0, 0);
		assertEquals("Latest National", shown(reading, R.id.catName));
		assertEquals("1/3 Which institution issues banknotes in India? +Reserve Bank of India State Bank of India "
				+ "Ministry of Finance Securities and Exchange Board of India", page(reading));
		press(reading, "Next");
		press(reading, "Next");
		String third = "3/3 In which year did the Goods and Services Tax come into force in India? 2015 2016 +2017 2018";
		assertEquals(third, page(reading));
		// Next on the last page keeps the third page, so the counter does not wrap around.
		press(reading, "Next");
		assertEquals(third, page(reading));
		press(reading, "Prev");
		assertTrue(page(reading).startsWith("2/3 Which body conducts elections to the Lok Sabha? +Election Commission"));

		// With the user logged in, the button toggles: the first tap stores the current question's
		// id 2, and the second leaves an empty list.
		reading.findViewById(R.id.btnFavorite).performClick();
		assertEquals("2", stored(FAV));
		reading.findViewById(R.id.btnFavorite).performClick();
		assertEquals("", stored(FAV));
	}

	@Test
	public void revisionModeListsEveryQuestionWithItsAnswerOrNoRecords() throws Exception {
		// A sub-category with no questions, in category 4, gives revision mode a case with no
		// records.
		SubCategory empty = new SubCategory();
		empty.setName("Puzzles");
		empty.setCatId(4);
		ApplicationData.getSharedInstance().insertSubCategory(empty);
		// Reloading puts the new sub-category into the study list; the study mode is then set on
		// the reloaded instance so that it applies.
		resetStatic(ApplicationData.class, "sharedInstance");
		ApplicationData.getSharedInstance().setStudyMode(1);
		Activity study = open(home(), 0);

		Activity revision = tap(study, 0, 1);
		// Revision mode lists each question numbered, with its right answer on the next line.
		assertEquals("1.Where are the headquarters of the United Nations?\nNew York\n"
				+ "2.Which organisation publishes the World Economic Outlook?\nInternational Monetary Fund\n"
				+ "3.How many member states does the United Nations have?\n193\n", rows(revision.findViewById(R.id.revisionQuestions)));
		assertEquals(View.GONE, revision.findViewById(R.id.noRecords).getVisibility());

		// The fourth entry is the empty Puzzles sub-category: the no-records view shows and the
		// question list is hidden.
		revision = tap(study, 3, 0);
		assertEquals("Puzzles", shown(revision, R.id.catName));
		assertEquals(View.VISIBLE, revision.findViewById(R.id.noRecords).getVisibility());
		assertEquals(View.GONE, revision.findViewById(R.id.revisionQuestions).getVisibility());
	}

	@Test
	public void testModeShufflesTheAnswersAndChecksThePick() {
		Activity home = home();
		logIn();
		ApplicationData data = ApplicationData.getSharedInstance();
		data.setStudyMode(2);
		Activity test = tap(open(home, 0), 1, 0);
		ListView list = test.findViewById(R.id.question);
		// Test mode shuffles the answers per question, so at least one question in sub-category 3
		// has an order other than 1-2-3-4.
		assertTrue(data.getSubCategoryFromId(3).getQuestions().stream().anyMatch(q -> !q.getRandomIndexStr().equals("1-2-3-4")));
		for (int i = 1; i <= 2; i++) {
			ListAdapter rows = list.getAdapter();
			Question q = null;
			// The question on screen is found by matching row 0, the question text, against the
			// questions of sub-category 3.
			for (Question each : data.getSubCategoryFromId(3).getQuestions())
				if (each.getQuestion().equals(rows.getItem(0)))
					q = each;
			List<String> shown = new ArrayList<>();
			for (int p = 1; p <= 4; p++)
				shown.add(rows.getItem(p).toString());
			List<String> stored = Arrays.asList(q.getAns1(), q.getAns2(), q.getAns3(), q.getAns4());
			// The four shown answers are the stored ones in some order.
			assertEquals(stored.stream().sorted().toList(), shown.stream().sorted().toList());
			assertEquals(i + "/10", shown(test, R.id.currentIndex) + "/" + shown(test, R.id.totalQuestions));

			// right is the 1-based row of the correct answer in the shuffled order, and wrong is
			// the next row, wrapping around. For example, right 4 gives wrong 4 % 4 + 1 = 1, and
			// right 2 gives 3.
			int right = shown.indexOf(stored.get(q.getDBAnswerIndex() - 1)) + 1, wrong = right % 4 + 1;
			// Check with no answer picked marks nothing. After a wrong pick, the picked row turns
			// red and the right row green. After the right row is picked, the red mark clears and
			// only the green one remains.
			press(test, "Check");
			assertEquals("....", marks(test));
			pick(test, wrong);
			press(test, "Check");
			char[] expected = "....".toCharArray();
			expected[wrong - 1] = '-';
			expected[right - 1] = '+';
			assertEquals(new String(expected), marks(test));
			pick(test, right);
			press(test, "Check");
			expected[wrong - 1] = '.';
			assertEquals(new String(expected), marks(test));
			if (i == 1) {
				test.findViewById(R.id.btnFavorite).performClick();
				assertEquals(Long.toString(q.getID()), stored(FAV));
			}
			press(test, "Next");
		}
		// Back on question 2 the rows are unmarked, so the Check colours are not kept once the
		// page changes.
		press(test, "Prev");
		assertEquals("2", shown(test, R.id.currentIndex));
		assertEquals("....", marks(test));
	}

	@Test
	public void modesWithoutTheirExtrasFinishOrShowNoQuestions() {
		home();
		// Revision and reading screens built without extras finish at once. Reading mode with only
		// a category, and test or revision mode with the unknown category 99, stay open and show
		// their empty view instead.
		assertTrue(Robolectric.buildActivity(RevisionModeQuestionActivity.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(ReadingModeQuestionActivity.class).setup().get().isFinishing());
		Intent categoryOnly = new Intent(app, ReadingModeQuestionActivity.class).putExtra("isFavorite", false).putExtra("category", "1");
		assertEquals(View.VISIBLE, Robolectric.buildActivity(ReadingModeQuestionActivity.class, categoryOnly).setup().get()
				.findViewById(R.id.bgr).getVisibility());
		Intent unknown = new Intent(app, TestModeQuestionActivity.class).putExtra("isFavorite", false).putExtra("category", "99");
		assertEquals(View.VISIBLE, Robolectric.buildActivity(TestModeQuestionActivity.class, unknown).setup().get()
				.findViewById(R.id.bgr).getVisibility());
		unknown.setClass(app, RevisionModeQuestionActivity.class);
		assertEquals(View.VISIBLE, Robolectric.buildActivity(RevisionModeQuestionActivity.class, unknown).setup().get()
				.findViewById(R.id.noRecords).getVisibility());
	}

	@Test
	public void favouriteToggleLoggedOutAsksToLogIn() {
		Activity study = open(home(), 0);
		AlertDialog before = null;
		for (int mode : new int[] { 0, 2 }) {
			ApplicationData.getSharedInstance().setStudyMode(mode);
			tap(study, 0, 0).findViewById(R.id.btnFavorite).performClick();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// In both reading and test mode a logged-out favourite tap raises a please-login
			// alert. assertNotSame shows that the second alert is a new one and not the first
			// alert still reported as the latest.
			assertNotSame(before, alert);
			assertEquals(app.getString(R.string.alert_body_please_login), alertMessage());
			before = alert;
		}
	}

	@Test
	public void rememberedUserKeepsFavouritesAfterARestart() throws Exception {
		Activity home = home();
		logIn();
		tap(open(home, 0), 0, 0).findViewById(R.id.btnFavorite).performClick();
		// Article 2 is favourited by opening its detail screen directly with an articleId extra.
		Intent article = new Intent(app, ArticleDetailActivity.class).putExtra("articleId", 2);
		Robolectric.buildActivity(ArticleDetailActivity.class, article).setup().get().findViewById(R.id.btnFavorite).performClick();

		// After the reload the favourites come back with the user: Home row 3 leads to a favourite
		// questions screen showing the first question, and row 4 lists the one favourite article.
		resetStatic(ApplicationData.class, "sharedInstance");
		home = home();
		Activity favourites = next(open(home, 3));
		assertNotNull("no favourite questions after the restart", favourites);
		assertEquals("Which institution issues banknotes in India?", ((ListView) favourites.findViewById(R.id.question)).getAdapter().getItem(0));
		ListView articles = open(home, 4).findViewById(R.id.favoriteArticles);
		assertEquals(1, articles.getAdapter().getCount());
		assertTrue(text(articles.getAdapter().getView(0, null, articles)).contains("Learning Science Units"));
		// Another favourite added after the reload is appended to the stored list, giving 1;4.
		tap(open(home, 0), 0, 1).findViewById(R.id.btnFavorite).performClick();
		assertEquals("1;4", stored(FAV));
	}

	/**
	 * Taps a button by its label and idles, so the effects are in place before the next check.
	 */
	private static void press(Activity screen, String label) {
		tap(screen, label);
		idle();
	}

	/** The answer rows' colours: + green, - red, . neither. */
	private String marks(Activity screen) {
		ListView list = screen.findViewById(R.id.question);
		StringBuilder out = new StringBuilder();
		// Rows start at 1 because row 0 holds the question text. Any colour other than the app's
		// green and red counts as unmarked.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			int c = colour(list.getAdapter().getView(i, null, list));
			out.append(c == app.getColor(R.color.green) ? '+' : c == app.getColor(R.color.red) ? '-' : '.');
		}
		return out.toString();
	}

	/** The counter, the question and its answers, the green ones marked +. */
	private String page(Activity screen) {
		ListAdapter rows = ((ListView) screen.findViewById(R.id.question)).getAdapter();
		StringBuilder out = new StringBuilder(shown(screen, R.id.currentIndex) + "/" + shown(screen, R.id.totalQuestions) + " "
				+ rows.getItem(0));
		String marks = marks(screen);
		// The i-th answer row matches the (i - 1)-th mark, since marks skips the question row.
		for (int i = 1; i < rows.getCount(); i++)
			out.append(marks.charAt(i - 1) == '+' ? " +" : " ").append(rows.getItem(i));
		return out.toString();
	}
}
