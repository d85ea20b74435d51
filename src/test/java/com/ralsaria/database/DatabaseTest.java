/*
 * Tests that records written through ApplicationData's insert, update and delete methods come back
 * after the shared instance is cleared and rebuilt from the database. The first test writes one
 * record of each kind, links them by their generated ids, and after the reload checks both the
 * fields and the links between records. The second test checks that a question or article with no
 * category is still loaded but not linked, while the rows after it are still linked. The row
 * helper joins values into one string, so a single assertEquals compares many fields and shows all
 * of them on failure.
 */
package com.ralsaria.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nortevia.ralsaria.AppTestCase;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Article;
import com.ralsaria.data.Category;
import com.ralsaria.data.Question;
import com.ralsaria.data.Statics;
import com.ralsaria.data.SubCategory;
import com.ralsaria.data.TestReminder;
import com.ralsaria.data.User;

import org.junit.Test;

import java.util.Arrays;

/** The database readers against the bundled schema, read back through ApplicationData after a restart. */
public class DatabaseTest extends AppTestCase {

	private static String row(Object... values) {
		return Arrays.toString(values);
	}

	@Test
	public void recordsWrittenThroughApplicationDataAreReadBackAfterARestart() throws Exception {
		ApplicationData d = ApplicationData.getSharedInstance();
		Category c = new Category();
		c.setName("Economy");
		c.setType(1);
		// Insert fills in the generated id, which the sub-category, article, user and later
		// records read back through getID.
		d.insertCategory(c);
		SubCategory s = new SubCategory();
		s.setName("Banking");
		s.setCatId((int) c.getID());
		d.insertSubCategory(s);
		Question q = new Question();
		q.setQuestion("Which bank is the central bank?");
		q.setAns1("RBI");
		q.setAns2("SBI");
		q.setAns3("PNB");
		q.setAns4("BOI");
		q.setDBAnswerIndex(1);
		// A question's sub-category id is a string; elsewhere it holds several ids joined by
		// semicolons.
		q.setSubCatId(Long.toString(s.getID()));
		q.setFlag(2);
		d.insertQuestion(q);
		q.setAns4("ICICI");
		// Only the fourth answer changes, so the reload shows that update rewrites the stored row.
		d.updateQuestion(q);
		Article a = new Article();
		a.setTitle("Banks");
		a.setContent("<p>Notes</p>");
		a.setAuthor("Editors");
		a.setType(2);
		a.setCatId((int) c.getID());
		d.insertArticle(a);
		User u = new User();
		u.setName("asha");
		u.setEmail("asha@example.com");
		u.setPhone("9876543210");
		u.setPwd("old");
		// The favourite question ids mix the new question with existing question 30, joined by a
		// semicolon; after the reload both resolve to Question objects.
		u.setFavoriteQuestionIds(q.getID() + ";30");
		u.setFavoriteArticlesIds(Long.toString(a.getID()));
		d.insertUser(u);
		u.setPwd("new");
		d.updateUser(u);
		// The user set here is the one the reload returns from getCurrentUser, together with its
		// statistics and reminders.
		d.setcurrentUser(u);
		Statics st = new Statics();
		st.setTestDate("01.03.2015");
		st.setTotalQuestions(10);
		st.setTotalTime(600);
		st.setUserAnsweredCount(8);
		st.setUserRightCount(5);
		st.setTakenTime(420);
		st.setUserId((int) u.getID());
		st.setUserSkippedCount(2);
		st.setUserWrongCount(3);
		st.setScore("5/10");
		st.setResult("50");
		d.insertStatics(st);
		TestReminder r = new TestReminder();
		r.setReminderTime(1425200400000L);
		r.setReminderMsg("Test soon");
		r.setReminderType(1);
		r.setUserId((int) u.getID());
		r.setNotificationId(7);
		d.insertReminder(r);
		// Bundled question 32 and article 4 are deleted so the reload can confirm that deletes
		// persist too.
		d.deleteQuestion(d.getQuestionFromId(32));
		d.deleteArticle(d.getArticlesFromId(4));

		resetStatic(ApplicationData.class, "sharedInstance");
		d = ApplicationData.getSharedInstance();
		Category c2 = d.getCategoryFromId((int) c.getID());
		assertEquals(row("Economy", 1), row(c2.getName(), c2.getType()));
		SubCategory s2 = c2.getSubCategories().get(0);
		assertEquals("Banking", s2.getName());
		Question q2 = s2.getQuestions().get(0);
		// The new category has only this one sub-category, so its question list equals that
		// sub-category's list.
		assertEquals(c2.getQuestions(), s2.getQuestions());
		assertEquals(row(q.getQuestion(), "RBI", "SBI", "PNB", "ICICI", 1, 2), row(q2.getQuestion(), q2.getAns1(), q2.getAns2(),
				q2.getAns3(), q2.getAns4(), q2.getDBAnswerIndex(), q2.getFlag()));
		Article a2 = c2.getArticles().get(0);
		assertEquals(row("Banks", "<p>Notes</p>", "Editors", 2), row(a2.getTitle(), a2.getContent(), a2.getAuthor(), a2.getType()));
		User u2 = d.getCurrentUser();
		assertEquals(row("asha", "asha@example.com", "9876543210", "new"), row(u2.getName(), u2.getEmail(), u2.getPhone(), u2.getPwd()));
		assertEquals(Arrays.asList(q2, d.getQuestionFromId(30)), u2.getFavoriteQuestions());
		assertEquals(Arrays.asList(a2), u2.getFavoriteArticles());
		Statics st2 = u2.getStaticsList().get(0);
		assertEquals(row("01.03.2015", 10, 600, 8, 5, 420, 2, 3, "5/10", "50"), row(st2.getTestDate(), st2.getTotalQuestions(),
				st2.getTotalTime(), st2.getUserAnsweredCount(), st2.getUserRightCount(), st2.getTakenTime(),
				st2.getUserSkippedCount(), st2.getUserWrongCount(), st2.getScore(), st2.getResult()));
		TestReminder r2 = u2.getReminders().get(0);
		assertTrue(d.getScheduledTestReminders().contains(r2));
		// The reminder date read back equals what getDateFromMilliSeconds gives for the stored
		// milliseconds.
		assertEquals(row(1425200400000L, d.getDateFromMilliSeconds(1425200400000L), "Test soon", 7), row(r2.getReminderTime(),
				r2.getReminderDate(), r2.getReminderMsg(), r2.getNotificationId()));
		assertNull(d.getQuestionFromId(32));
		assertNull(d.getArticlesFromId(4));
	}

	@Test
	public void contentWithoutACategoryIsSkippedAndLaterContentIsStillLinked() throws Exception {
		ApplicationData d = ApplicationData.getSharedInstance();
		Question first = d.getQuestions().get(0);
		// An empty sub-category id and a category id of 0 leave the first question and the first
		// article without a parent.
		first.setSubCatId("");
		d.updateQuestion(first);
		Article article = d.getArticles().get(0);
		article.setCatId(0);
		d.updateArticle(article);

		resetStatic(ApplicationData.class, "sharedInstance");
		d = ApplicationData.getSharedInstance();
		// The question without a parent is still loaded in first place. The next question is
		// linked to the first sub-category of its semicolon list and, through it, to the category,
		// which shows that loading went on past the unlinked row.
		assertEquals(first.getID(), d.getQuestions().get(0).getID());
		Question q = d.getQuestions().get(1);
		SubCategory s = d.getSubCategoryFromId(Integer.parseInt(q.getSubCatId().split(";")[0]));
		assertTrue(s.getQuestions().contains(q));
		assertTrue(d.getCategoryFromId(s.getCatId()).getQuestions().contains(q));
		Article a = d.getArticles().get(1);
		assertTrue(d.getCategoryFromId(a.getCatId()).getArticles().contains(a));
	}
}
