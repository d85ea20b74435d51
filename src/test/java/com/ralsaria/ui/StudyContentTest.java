/*
 * Robolectric tests for the study content screen, downloaded content and favourite questions. The
 * category list is checked for colours, names and per-subcategory question counts, and a tap must
 * open the screen that matches the saved study mode. Download updates the stored content and date,
 * then reports nothing new; offline it shows the network error and changes nothing. The
 * latest-current-affairs and favourites tests read back saved ApplicationData, the user table and
 * what the screens start. Several tests reset the ApplicationData singleton to prove a change was
 * written to the database.
 */
package com.ralsaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.nortevia.ralsaria.AppTestCase;
import com.nortevia.ralsaria.R;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Question;
import com.ralsaria.questions.ui.ReadingModeQuestionActivity;
import com.ralsaria.questions.ui.RevisionModeQuestionActivity;
import com.ralsaria.questions.ui.TestModeQuestionActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 5, 6 and 10: study content, downloading new content, favourite questions. */
public class StudyContentTest extends AppTestCase {
	/**
	 * Format produced by shown(study): each category, then " | " and each subcategory with its
	 * question count, one line per category. Reasoning has no subcategories.
	 */
	private static final String BUNDLED = "Current Affairs | Latest National 3 | Latest International 3 | Earlier Current Affairs 3\n"
			+ "General Science | Physics 10 | Chemistry 6 | Biology 3\n"
			+ "History and Geography | World History 3 | World Geography 5\n"
			+ "Reasoning\n";

	/** A registered device, so Home sends no registration. */
	@Before
	public void registered() {
		// Runs before each test.
		prefs().edit().putBoolean("isRegistered", true).commit();
	}

	@Test
	public void studyContentShowsCategoriesAndOpensTheStudyMode() {
		StudyContentActivity study = open(home(), 0);
		ExpandableListView list = study.findViewById(R.id.categories);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		String[] colours = app.getResources().getStringArray(R.array.cat_bgr_colors);
		String[] subColours = app.getResources().getStringArray(R.array.sub_cate_bgr_colors);
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Group colours come from cat_bgr_colors by group index, and every child of group g
			// uses sub_cate_bgr_colors[g].
			assertEquals(Color.parseColor(colours[g]), colour(adapter.getGroupView(g, false, null, list)));
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				assertEquals(Color.parseColor(subColours[g]), colour(adapter.getChildView(g, c, false, null, list)));
		}
		assertEquals(BUNDLED, shown(study));

		Class<?>[] modes = { ReadingModeQuestionActivity.class, RevisionModeQuestionActivity.class, TestModeQuestionActivity.class };
		// Mode indexes the modes array: 2 Test, 1 Revision, 0 Reading.
		for (int mode = 2; mode >= 0; mode--) {
			ApplicationData.getSharedInstance().setStudyMode(mode);
			Activity screen = tap(study, 1, 1);
			assertEquals(modes[mode], screen.getClass());
			// Group 1 child 1 is Chemistry, and its screen receives "2;4" as the category extra.
			assertEquals("2;4", screen.getIntent().getStringExtra("category"));
			assertEquals("Chemistry", shown(screen, R.id.catName));
		}
		// Reasoning, group 3, has no children: tapping the group itself (-1) opens the test screen
		// with category "4" and its overlay shown.
		Activity test = tap(study, 3, -1);
		assertTrue(test instanceof TestModeQuestionActivity);
		assertEquals("4", test.getIntent().getStringExtra("category"));
		assertEquals(View.VISIBLE, test.findViewById(R.id.bgr).getVisibility());
	}

	@Test
	public void downloadStoresNewContentThenReportsItUpToDate() throws Exception {
		StudyContentActivity study = open(home(), 0);
		assertEquals(app.getString(R.string.alert_body_content_updated), download(study));
		// After download the first category's counts change, the other lines stay as bundled, and
		// Computer Awareness is added.
		String updated = "Current Affairs | Latest National 2 | Latest International 1 | Earlier Current Affairs 9\n"
				+ BUNDLED.substring(BUNDLED.indexOf('\n') + 1) + "Computer Awareness | Computer Basics 2\n";
		assertEquals(updated, shown(study));
		ApplicationData data = ApplicationData.getSharedInstance();
		assertEquals("2015-06-01 08:00:00", data.getUpdateContentDate());
		assertEquals(37, data.getQuestions().size());
		data.setStudyMode(1);
		assertTrue(rows(tap(study, 4, 0).findViewById(R.id.revisionQuestions)).contains("What does CPU stand for?\nCentral Processing Unit\n"));

		// The reset reloads ApplicationData from the database, so the same list and questions show
		// the download was stored.
		resetStatic(ApplicationData.class, "sharedInstance");
		study = open(home(), 0);
		assertEquals(updated, shown(study));
		data = ApplicationData.getSharedInstance();
		assertEquals(Arrays.asList("Which campaign launched in India in October 2014 aims at a clean India?",
				"Which campaign launched in India in September 2014 promotes manufacturing?"), texts(data.getSubCategoryFromId(1).getQuestions()));
		assertTrue(texts(data.getSubCategoryFromId(18).getQuestions()).containsAll(Arrays.asList(
				"Which institution issues banknotes in India?", "How many member states does the United Nations have?")));
		assertEquals("What does CPU stand for?", data.getSubCategoryFromId(50).getQuestions().get(0).getQuestion());

		// A second download reports the data already updated and leaves the date and list
		// unchanged.
		assertEquals(app.getString(R.string.alert_body_data_already_updated), download(study));
		assertEquals("2015-06-01 08:00:00", data.getUpdateContentDate());
		assertEquals(updated, shown(study));
	}

	@Test
	public void downloadOfflineShowsTheNetworkErrorAndSendsNothing() {
		StudyContentActivity study = open(home(), 0);
		offline();
		tap(study, "Download");
		idle();
		assertEquals(app.getString(R.string.alert_body_network_error), alertMessage());
		// Offline, no progress dialog is ever shown, and the content date stays at the bundled
		// value.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog));
		assertEquals("2015-02-10 15:39:23", ApplicationData.getSharedInstance().getUpdateContentDate());
		assertEquals(BUNDLED, shown(study));
	}

	@Test
	public void latestCurrentAffairsMoveTheirSubcategoryTo18() throws Exception {
		ApplicationData data = ApplicationData.getSharedInstance();
		// Making question 10 the latest current affair leaves questions 1, 3, 4 and 7 in
		// subcategories 1, 1, 2 and 18.
		data.setLatestCurrentAffairQuestions(new ArrayList<>(Arrays.asList(data.getQuestionFromId(10))));
		assertEquals("1 1 2 18", subCats(data, 1, 3, 4, 7));
		for (String sub : new String[] { "1", "2" }) {
			Question latest = new Question();
			latest.setSubCatId(sub);
			// A latest question in subcategory 1 moves questions 1 and 3 to 18. A second one in
			// subcategory 2 then moves question 4. Each source subcategory ends empty.
			data.setLatestCurrentAffairQuestions(new ArrayList<>(Arrays.asList(latest)));
			assertEquals(sub.equals("1") ? "18 18 2 18" : "18 18 18 18", subCats(data, 1, 3, 4, 7));
			assertTrue(data.getSubCategoryFromId(Integer.parseInt(sub)).getQuestions().isEmpty());
		}
		resetStatic(ApplicationData.class, "sharedInstance");
		data = ApplicationData.getSharedInstance();
		assertEquals("18 18 18 18", subCats(data, 1, 3, 4, 7));
		// After reload the moves persist: 18 holds 9 questions and subcategory 1 none.
		assertEquals(9, data.getSubCategoryFromId(18).getQuestions().size());
		assertTrue(data.getSubCategoryFromId(1).getQuestions().isEmpty());
	}

	@Test
	public void favouriteQuestionsOpenInTheirModeAndReturnWhenTheLastIsRemoved() {
		Activity home = home();
		ApplicationData data = ApplicationData.getSharedInstance();
		logIn();
		Activity favourites = open(home, 3);
		assertTrue(favourites instanceof FavoriteQuestionActivity);
		// With no favourites the favourites screen starts nothing and stays open.
		assertNull(next(favourites));
		assertFalse(favourites.isFinishing());

		for (int mode : new int[] { 2, 0 }) {
			Activity study = open(home, 0);
			// Favourites one question from each of the first two subcategories of group 0.
			tap(study, 0, 0).findViewById(R.id.btnFavorite).performClick();
			tap(study, 0, 1).findViewById(R.id.btnFavorite).performClick();
			data.setFavoriteQuestionMode(mode);
			favourites = open(home, 3);
			Activity test = next(favourites);
			// With favourites, the screen forwards to the question screen of the chosen mode and
			// finishes itself.
			assertTrue(favourites.isFinishing());
			assertEquals(mode == 2 ? TestModeQuestionActivity.class : ReadingModeQuestionActivity.class, test.getClass());
			assertEquals("Favourite questions", shown(test, R.id.catName));
			tap(test, "Next");
			// Unfavouriting the second question leaves only id "1" saved and the count at 1 of 1.
			test.findViewById(R.id.btnFavorite).performClick();
			assertEquals("1", stored("select favoriteQuestionIds from user"));
			assertEquals("1/1", shown(test, R.id.currentIndex) + "/" + shown(test, R.id.totalQuestions));
			assertEquals("Which institution issues banknotes in India?",
					((ListView) test.findViewById(R.id.question)).getAdapter().getItem(0));
			// Removing the last favourite saves an empty string, finishes the question screen and
			// returns to favourites, which again opens nothing.
			test.findViewById(R.id.btnFavorite).performClick();
			assertEquals("", stored("select favoriteQuestionIds from user"));
			assertTrue(test.isFinishing());
			favourites = next(test);
			assertTrue(favourites instanceof FavoriteQuestionActivity);
			assertNull(next(favourites));
		}
	}

	/** Each category's name, then its subcategories with their question counts. */
	private static String shown(StudyContentActivity study) {
		ExpandableListView list = study.findViewById(R.id.categories);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder out = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			out.append(text(adapter.getGroupView(g, false, null, list)).trim());
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				out.append(" | ").append(text(adapter.getChildView(g, c, false, null, list)).trim().replace('\n', ' '));
			out.append('\n');
		}
		return out.toString();
	}

	/** Taps Download and returns the message of the alert that ends it. */
	private static String download(StudyContentActivity study) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(study, "Download");
		// The wait ends only on an alert newer than the one before the tap that is not the
		// progress dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return alertMessage();
	}

	private static ArrayList<String> texts(ArrayList<Question> questions) {
		ArrayList<String> out = new ArrayList<>();
		for (Question q : questions)
			out.add(q.getQuestion());
		return out;
	}

	private static String subCats(ApplicationData data, int... ids) {
		StringBuilder out = new StringBuilder();
		for (int id : ids)
			out.append(out.length() > 0 ? " " : "").append(data.getQuestionFromId(id).getSubCatId());
		return out.toString();
	}
}
