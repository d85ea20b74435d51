/*
 * Keeps one process-wide store for the quiz app. It loads users, questions, articles, categories,
 * sub-categories, statistics and reminders from the SQLite database into in-memory lists and links
 * them to each other. It also wraps the default SharedPreferences for settings and quiz state.
 * Each insert or delete goes to the database through a per-table reader first and touches the
 * lists only when that call reports success, while updates write only the database. initialize
 * fixes the load order: preferences, then a schema check, then the lists, then the cross-links,
 * and last the rescheduling of a week of daily pending-quiz alarms through AlarmManager.
 */
package com.ralsaria.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.ralsaria.custom.AppDebugLog;
import com.ralsaria.custom.NotificationService;
import com.ralsaria.database.ArticleSQLiteReader;
import com.ralsaria.database.CategorySQLiteReader;
import com.ralsaria.database.DataBaseHelper;
import com.ralsaria.database.QuestionSQLiteReader;
import com.ralsaria.database.StaticsSQLiteReader;
import com.ralsaria.database.SubCategorySQLiteReader;
import com.ralsaria.database.TestReminderSQLiteReader;
import com.ralsaria.database.UserSQLiteReader;
import com.ralsaria.network.ConnectionDetector;
import com.ralsaria.ui.HomeScreenActivity;
import com.nortevia.ralsaria.RalsaRia;
import com.nortevia.ralsaria.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Every caller reaches this class through getSharedInstance; the constructor is private and does
 * no work.
 */
@SuppressLint("SimpleDateFormat")
public class ApplicationData
{
	/**
	 * Set on the first getSharedInstance call and never reset, so the lists below live as long as
	 * the process.
	 */
	private static ApplicationData sharedInstance;

	/**
	 * Default SharedPreferences of the app context. It is assigned in setPreferences, which must
	 * run before any getter or setter of a stored setting.
	 */
	private SharedPreferences preferences; 

	/**
	 * Holds the application context taken in initialize, so it outlives any screen. Dialogs and
	 * activity starts below take their own context parameter instead.
	 */
	Context context;
	private ConnectionDetector connectionDetector;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private AppConstant.HTTPResponseCode responseCode;

	// Data Holder
	// Current user

	private User currentUser;
	/**
	 * Holds the SQLiteDatabase in myDataBase, which every reader call below receives.
	 */
	private DataBaseHelper dbManager;
	/**
	 * questions holds the questions read from the database. quizQuestions is created empty in
	 * initialize and is not filled anywhere in this class.
	 */
	private ArrayList<Question> questions, quizQuestions;
	private ArrayList<Article> articles;
	private ArrayList<User> users;
	private ArrayList<Category> categories;
	private ArrayList<SubCategory> subcategories;
	private ArrayList<Statics> statics;
	/**
	 * setRemindersAsPerType and insertReminder put each reminder from allReminders into
	 * scheduledTestReminders when its type is 1 and into pendingTestReminders otherwise, so the
	 * two lists split allReminders by type.
	 */
	private ArrayList<TestReminder> allReminders, scheduledTestReminders, pendingTestReminders;

	private ApplicationData()
	{
		// all init are done in getSharedInstance()
	}

	/**
	 * Creates the instance lazily. sharedInstance is assigned before initialize runs, so a call
	 * made while initialize is still working returns this same, partly filled object instead of
	 * building a second one.
	 */
	public static ApplicationData getSharedInstance()
	{
		if (sharedInstance == null)
		{
			sharedInstance = new ApplicationData();
			sharedInstance.initialize();
		}

		return sharedInstance;
	}

	/**
	 * Order matters here. setPreferences comes first because checkForDBUpdate reads dbVersion from
	 * preferences, and readUserList precedes setcurrentUser because getLoggedInUser searches the
	 * user list. Categories and sub-categories are read before any linking step, and
	 * setSubCategoriesAsPerCategory must precede setCategoriesBGrColor, which walks each
	 * category's sub-categories. checkForPendingQuizRemindersLimit runs last since it needs the
	 * current user and the pending reminder list.
	 */
	private void initialize()
	{
		// The logging mode is set before anything else so every log line from the loading steps
		// below uses it.
		AppDebugLog.setFileLogMode(true);
		AppDebugLog.setProductionMode(true);

		context = RalsaRia.getAppContext();

		connectionDetector = new ConnectionDetector(context);
		setPreferences();
		questions = new ArrayList<Question>();
		articles = new ArrayList<Article>();
		users = new ArrayList<User>();
		categories = new ArrayList<Category>();
		subcategories = new ArrayList<SubCategory>();
		statics = new ArrayList<Statics>();

		allReminders = new ArrayList<TestReminder>();
		scheduledTestReminders = new ArrayList<TestReminder>();
		pendingTestReminders = new ArrayList<TestReminder>();

		dbManager = new DataBaseHelper(RalsaRia.getAppContext());

		// Runs before any list is read, so a schema change made in AlterDB is already in place
		// when the readers query the tables.
		checkForDBUpdate();
		quizQuestions = new ArrayList<Question>();

		// The users read here are what getLoggedInUser searches a few steps later; readUserList
		// also opens the database for the question read that follows.
		readUserList();

		readLatestQuestionList();

		readArticleList();
		// setcurrentUser also fills the user's favorites from the question and article lists, so
		// it runs once both are read.
		setcurrentUser(getLoggedInUser());
		readCategoryList();
		readSubCategoryList();

		readStaticsList();

		// Reminders are read, then split by type and attached to their users, before the
		// pending-reminder check at the end may replace the pending ones.
		readReminders();
		setRemindersAsPerType();

		setRemindersAsPerUsers();

		setSubCategoriesAsPerCategory();
		setQuestionsAsPerCategory();
		setQuestionsAsPerSubCategory();

		setStaticsAsPerUser();
		setArticlesAsPerSubCategory();

		setCategoriesBGrColor();
		setQuizQuestionsSubCategories();

		checkForPendingQuizRemindersLimit();
	}

	public Context getAppContext()
	{

		return context;
	}

	public ConnectionDetector getConnectionDetector()
	{
		return connectionDetector;
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP means that when a home screen is already in the back stack, the
	 * activities above it are closed rather than a new copy being stacked on top.
	 */
	public void goToHomeScreen(Context context)
	{
		Intent intent = new Intent(context, HomeScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public DataBaseHelper getDbManager()
	{
		return dbManager;
	}

	public AppConstant.HTTPResponseCode getResponseCode()
	{
		return responseCode;
	}

	public void setResponseCode(AppConstant.HTTPResponseCode responseCode)
	{
		this.responseCode = responseCode;
	}

	public User getCurrentUser()
	{
		return currentUser;
	}

	public ArrayList<Question> getQuizQuestions()
	{
		return quizQuestions;
	}

	/**
	 * These getters return the live lists, not copies. A caller that adds or removes entries
	 * changes the shared state directly, without touching the database.
	 */
	public ArrayList<Question> getQuestions()
	{
		return questions;
	}

	public ArrayList<Article> getArticles()
	{
		return articles;
	}

	public ArrayList<User> getUsers()
	{
		return users;
	}

	public ArrayList<Category> getCategories()
	{
		return categories;
	}

	public ArrayList<SubCategory> getSubCategories()
	{
		return subcategories;
	}

	public ArrayList<Statics> getStatics()
	{
		return statics;
	}

	public ArrayList<TestReminder> getAllReminders()
	{
		return allReminders;
	}

	public ArrayList<TestReminder> getScheduledTestReminders()
	{
		return scheduledTestReminders;
	}

	public ArrayList<TestReminder> getPendingTestReminders()
	{
		return pendingTestReminders;
	}

	/**
	 * Hands the database to QuestionSQLiteReader; this method itself adds nothing to questions.
	 * Unlike most read methods here it does not open the database first, so it relies on an
	 * earlier call having done so: readUserList in initialize, and openDataBase in createLatestDB.
	 */
	public void readLatestQuestionList()
	{
		QuestionSQLiteReader sqLiteReader = new QuestionSQLiteReader();
		sqLiteReader.readLatestRecords(dbManager.myDataBase);
	}

	/**
	 * Called from readOldDB during updateDB, before the file is replaced, to load questions from
	 * the existing database.
	 */
	private void readOldQuestionList()
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}

		QuestionSQLiteReader sqLiteReader = new QuestionSQLiteReader();
		sqLiteReader.readOldRecords(dbManager.myDataBase);
	}

	/**
	 * The database write comes first. The list gets the record only when the reader reports
	 * success and no equal record is already present, so a failed insert leaves the list
	 * unchanged.
	 */
	public void insertQuestion(Question record)
	{
		QuestionSQLiteReader sqLiteReader = new QuestionSQLiteReader();
		boolean success = sqLiteReader.insertRecord(dbManager.myDataBase, record);
		if (success)
		{
			if (questions.contains(record) == false)
			{
				questions.add(record);
			}
		}
	}

	/**
	 * Writes the database only and leaves the lists as they are, so keeping memory and storage in
	 * step relies on the caller having changed this same record object.
	 */
	public void updateQuestion(Question record)
	{
		QuestionSQLiteReader sqLiteReader = new QuestionSQLiteReader();
		sqLiteReader.updateRecord(dbManager.myDataBase, record);
	}

	/**
	 * Removes the record from questions only after a successful delete. Category and sub-category
	 * question lists are not touched and still hold the record.
	 */
	public void deleteQuestion(Question record)
	{
		QuestionSQLiteReader sqLiteReader = new QuestionSQLiteReader();
		boolean success = sqLiteReader.deleteRecord(dbManager.myDataBase, record);
		if (success)
		{
			questions.remove(record);
		}
	}

	/**
	 * Like readLatestQuestionList, this does not open the database first.
	 */
	public void readArticleList()
	{
		ArticleSQLiteReader sqLiteReader = new ArticleSQLiteReader();
		sqLiteReader.readRecords(dbManager.myDataBase);
	}

	public void insertArticle(Article record)
	{
		ArticleSQLiteReader sqLiteReader = new ArticleSQLiteReader();
		boolean success = sqLiteReader.insertRecord(dbManager.myDataBase, record);
		if (success)
		{
			if (articles.contains(record) == false)
			{
				articles.add(record);
			}
		}
	}

	public void updateArticle(Article record)
	{
		ArticleSQLiteReader sqLiteReader = new ArticleSQLiteReader();
		sqLiteReader.updateRecord(dbManager.myDataBase, record);
	}

	public void deleteArticle(Article record)
	{
		ArticleSQLiteReader sqLiteReader = new ArticleSQLiteReader();
		boolean success = sqLiteReader.deleteRecord(dbManager.myDataBase, record);
		if (success)
		{
			articles.remove(record);
		}
	}

	/**
	 * From here on, each read, insert, update and delete first opens the database when it is
	 * closed. Each then follows the write-then-list pattern of the question methods.
	 */
	public void readCategoryList()
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		CategorySQLiteReader sqLiteReader = new CategorySQLiteReader();
		sqLiteReader.readRecords(dbManager.myDataBase);
	}

	public void insertCategory(Category record)
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		CategorySQLiteReader sqLiteReader = new CategorySQLiteReader();
		boolean success = sqLiteReader.insertRecord(dbManager.myDataBase, record);
		if (success)
		{
			if (categories.contains(record) == false)
			{
				categories.add(record);
			}
		}
	}

	public void updateCategory(Category record)
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		CategorySQLiteReader sqLiteReader = new CategorySQLiteReader();
		sqLiteReader.updateRecord(dbManager.myDataBase, record);
	}

	public void deleteCategory(Category record)
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		CategorySQLiteReader sqLiteReader = new CategorySQLiteReader();
		boolean success = sqLiteReader.deleteRecord(dbManager.myDataBase, record);
		if (success)
		{
			categories.remove(record);
		}
	}

	public void readSubCategoryList()
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		SubCategorySQLiteReader sqLiteReader = new SubCategorySQLiteReader();
		sqLiteReader.readRecords(dbManager.myDataBase);
	}

	public void insertSubCategory(SubCategory record)
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		SubCategorySQLiteReader sqLiteReader = new SubCategorySQLiteReader();
		boolean success = sqLiteReader.insertRecord(dbManager.myDataBase, record);
		if (success)
		{
			if (subcategories.contains(record) == false)
			{
				subcategories.add(record);
			}
		}
	}

	public void updateSubCategory(SubCategory record)
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		SubCategorySQLiteReader sqLiteReader = new SubCategorySQLiteReader();
		sqLiteReader.updateRecord(dbManager.myDataBase, record);
	}

	public void deleteSubCategory(SubCategory record)
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		SubCategorySQLiteReader sqLiteReader = new SubCategorySQLiteReader();
		boolean success = sqLiteReader.deleteRecord(dbManager.myDataBase, record);
		if (success)
		{
			subcategories.remove(record);
		}
	}

	public void readStaticsList()
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		StaticsSQLiteReader sqLiteReader = new StaticsSQLiteReader();
		sqLiteReader.readRecords(dbManager.myDataBase);
	}

	public void insertStatics(Statics record)
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		StaticsSQLiteReader sqLiteReader = new StaticsSQLiteReader();
		// Success is judged by the returned row id. Any value above 0 adds the record; 0 or a
		// negative value leaves the list unchanged.
		long staticId = sqLiteReader.insertRecord(dbManager.myDataBase, record);
		if (staticId > 0)
		{
			if (statics.contains(record) == false)
			{
				statics.add(record);
			}
		}
	}

	public void updateStatics(Statics record)
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		StaticsSQLiteReader sqLiteReader = new StaticsSQLiteReader();
		sqLiteReader.updateRecord(dbManager.myDataBase, record);
	}

	public void deleteStatics(Statics record)
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		StaticsSQLiteReader sqLiteReader = new StaticsSQLiteReader();
		boolean success = sqLiteReader.deleteRecord(dbManager.myDataBase, record);
		if (success)
		{
			statics.remove(record);
		}
	}

	public void readUserList()
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		UserSQLiteReader sqLiteReader = new UserSQLiteReader();
		sqLiteReader.readRecords(dbManager.myDataBase);
	}

	public void insertUser(User record)
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		UserSQLiteReader sqLiteReader = new UserSQLiteReader();
		boolean success = sqLiteReader.insertRecord(dbManager.myDataBase, record);
		if (success)
		{
			if (users.contains(record) == false)
			{
				users.add(record);
			}
		}
	}

	public void updateUser(User record)
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		UserSQLiteReader sqLiteReader = new UserSQLiteReader();
		sqLiteReader.updateRecord(dbManager.myDataBase, record);
	}

	public void deleteUser(User record)
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		UserSQLiteReader sqLiteReader = new UserSQLiteReader();
		boolean success = sqLiteReader.deleteRecord(dbManager.myDataBase, record);
		if (success)
		{
			users.remove(record);
		}
	}

	public void readReminders()
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		TestReminderSQLiteReader sqLiteReader = new TestReminderSQLiteReader();
		sqLiteReader.readRecords(dbManager.myDataBase);
	}

	public void insertReminder(TestReminder record)
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		TestReminderSQLiteReader sqLiteReader = new TestReminderSQLiteReader();
		long reminderId = sqLiteReader.insertRecord(dbManager.myDataBase, record);
		// -1 is the only failure value checked here; any other id, including 0, counts as stored.
		if (reminderId == -1)
		{
			return;
		}

		// The duplicate guard keeps allReminders free of the same reminder twice.
		if (allReminders.contains(record) == false)
		{
			allReminders.add(record);

			// type 1 : scheduled test reminder
			if (record.getReminderType() == 1)
			{
				if (scheduledTestReminders.contains(record) == false)
				{
					scheduledTestReminders.add(record);
				}
			}
			else
			{
				if (pendingTestReminders.contains(record) == false)
				{
					pendingTestReminders.add(record);
				}
			}
		}
	}

	public void updateReminder(TestReminder record)
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		TestReminderSQLiteReader sqLiteReader = new TestReminderSQLiteReader();
		sqLiteReader.updateRecord(dbManager.myDataBase, record);
	}

	/**
	 * On a successful delete the reminder is dropped from allReminders, from its owner's reminder
	 * list found through userId, and from the list for its type. A failed delete changes nothing
	 * in memory. The alarm is not cancelled here; removeNotification does that.
	 */
	public void deleteReminder(TestReminder record)
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		TestReminderSQLiteReader sqLiteReader = new TestReminderSQLiteReader();
		boolean success = sqLiteReader.deleteRecord(dbManager.myDataBase, record);
		if (success)
		{
			allReminders.remove(record);
			User user = getUserFromId(record.getUserId());
			if (user != null)
			{
				user.getReminders().remove(record);
			}

			if (record.getReminderType() == 1)
			{
				if (scheduledTestReminders.contains(record) == true)
				{
					scheduledTestReminders.remove(record);

				}
			}
			else
			{
				if (pendingTestReminders.contains(record) == true)
				{
					pendingTestReminders.remove(record);

				}
			}
		}
	}

	/**
	 * The contains guards make a repeat run add nothing new.
	 */
	private void setRemindersAsPerType()
	{
		for (TestReminder record : allReminders)
		{
			if (record.getReminderType() == 1)
			{
				if (scheduledTestReminders.contains(record) == false)
				{
					scheduledTestReminders.add(record);
				}
			}
			else
			{
				if (pendingTestReminders.contains(record) == false)
				{
					pendingTestReminders.add(record);
				}
			}
		}
	}

	/**
	 * Reminders whose userId matches no loaded user stay only in allReminders and the type lists.
	 */
	private void setRemindersAsPerUsers()
	{
		for (TestReminder record : allReminders)
		{
			User user = getUserFromId(record.getUserId());
			if (user != null)
			{
				ArrayList<TestReminder> reminderList = user.getReminders();
				if (reminderList.contains(record) == false)
				{
					reminderList.add(record);
				}
			}
		}
	}

	/**
	 * Compares after narrowing each stored id to int. The first match wins, and null means no
	 * reminder in allReminders has that id.
	 */
	public TestReminder getTestReminderFromId(int reminderId)
	{
		for (TestReminder record : allReminders)
		{

			int tempId = (int) record.getId();
			if (reminderId == tempId)
			{
				return record;
			}
		}

		return null;
	}

	/**
	 * The loop variable is decremented and incremented on each pass, so i stays 0 and every pass
	 * takes the head of the list. The loop ends only when deletes have emptied
	 * pendingTestReminders. removeNotification cancels the alarm stored on the reminder, and
	 * deleteReminder takes it out of the database and the lists.
	 */
	public void removeAllPendingTestReminders()
	{
		for (int i = 0; pendingTestReminders.size() > 0; i--, i++)
		{
			TestReminder reminder = pendingTestReminders.get(i);
			int id = (int) reminder.getId();
			removeNotification(id); // remove associated notification if any

			deleteReminder(reminder); // remove from database list
		}
	}

	/**
	 * Colors come from two string-array resources and are chosen by the category's position. With
	 * 5 category colors, the category at index 7 takes color 7 % 5 = 2, and all its sub-categories
	 * take entry 2 of the sub-category array. That array therefore needs at least as many entries
	 * as the category array. Sub-categories must already be linked to their categories, as
	 * setSubCategoriesAsPerCategory does.
	 */
	public void setCategoriesBGrColor()
	{
		String catBgrColors[] = context.getResources().getStringArray(R.array.cat_bgr_colors);
		String subCatBgrColors[] = context.getResources().getStringArray(R.array.sub_cate_bgr_colors);

		int totalColors = catBgrColors.length;

		for (Category record : categories)
		{
			// indexOf returns the first element equal to record, so two equal categories would
			// share a color index.
			int index = categories.indexOf(record);
			index = index % totalColors;
			String catColor = catBgrColors[index];

			record.setBgrColor(catColor);

			for (SubCategory subCat : record.getSubCategories())
			{
				String subCatColor = subCatBgrColors[index];
				subCat.setBgrColor(subCatColor);
			}
		}
	}

	/**
	 * The stored string is either "-1" or ids joined by ";". Any string containing "-1" checks
	 * every sub-category and returns. Otherwise all are unchecked, and for "4;9" sub-categories 4
	 * and 9 are checked when found. Ids with no matching sub-category are skipped, and a piece
	 * that is not a number makes Integer.parseInt throw NumberFormatException.
	 */
	public void setQuizQuestionsSubCategories()
	{

		String selectedSubCatIds = getQuizQuestionSubCatId();
		AppDebugLog.println("selectedSubCatIds : " + selectedSubCatIds);
		if (selectedSubCatIds.contains("-1"))
		{
			for (SubCategory subCat : subcategories)
			{
				subCat.setCheckedForQuiz(true);
			}

			return;
		}
		// Only the stored ids stay checked, so a cancelled pick is cleared.
		for (SubCategory subCat : subcategories)
		{
			subCat.setCheckedForQuiz(false);
		}
		String[] strArray = selectedSubCatIds.split(";");
		for (String id : strArray)
		{
			SubCategory subCat = getSubCategoryFromId(Integer.parseInt(id));
			if (subCat != null)
			{
				subCat.setCheckedForQuiz(true);
				AppDebugLog.println("Selected subCat : " + subCat.getName());
			}
		}
	}

	/**
	 * Attaches each sub-category to the category named by its catId. Sub-categories with no
	 * matching category stay unattached, and the contains guard makes a repeat run add nothing.
	 */
	public void setSubCategoriesAsPerCategory()
	{
		for (SubCategory record : subcategories)
		{
			Category cat = getCategoryFromId(record.getCatId());
			if (cat != null)
			{
				ArrayList<SubCategory> list = cat.getSubCategories();
				if (list.contains(record) == false)
				{
					list.add(record);
				}
			}
		}
	}

	/**
	 * Each id lookup here scans its list from the start and returns the first match, or null when
	 * none matches, so callers must handle null.
	 */
	public Category getCategoryFromId(int categoryId)
	{
		for (Category record : categories)
		{
			if (categoryId == record.getID())
			{
				return record;
			}
		}

		return null;
	}

	public SubCategory getSubCategoryFromId(int subCategoryId)
	{
		for (SubCategory record : subcategories)
		{
			if (subCategoryId == record.getID())
			{
				return record;
			}
		}

		return null;
	}

	/**
	 * Searches only the in-memory list, so a user written to the database without going through
	 * insertUser is not found.
	 */
	public User getUserFromId(int userId)
	{
		for (User record : users)
		{
			if (userId == record.getID())
			{
				return record;
			}
		}

		return null;
	}

	public Question getQuestionFromId(int questionId)
	{
		for (Question record : questions)
		{
			if (questionId == record.getID())
			{
				return record;
			}
		}

		return null;
	}

	public Article getArticlesFromId(int articleId)
	{
		for (Article record : articles)
		{
			if (articleId == record.getID())
			{
				return record;
			}
		}

		return null;
	}

	public Statics getStaticsFromId(int staticId)
	{
		for (Statics record : statics)
		{
			if (staticId == record.getID())
			{
				return record;
			}
		}

		return null;
	}

	/**
	 * Adds days to the current date and time, rolling over month and year ends as Calendar does.
	 * Adding 7 days on the 28th of a 31-day month lands on the 4th of the next month. The result
	 * is formatted with datetimeFormat, time of day included.
	 */
	public String getDateAfterDays(int numOfDays)
	{
		Calendar c = Calendar.getInstance();

		c.add(Calendar.DAY_OF_MONTH, numOfDays);
		return getDateStringFromDate(AppConstant.datetimeFormat, c.getTime());
	}

	/**
	 * Runs on every start, before the database is touched. A key is written only when it reads
	 * back the value it is compared with, so any other stored value is kept.
	 */
	private void setPreferences()
	{
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// The counter starts at -1, so the first setNotification call increments it to request
		// code 0.
		if (preferences.getInt("notificationCounter", -1) == -1)
		{
			preferences.edit().putInt("notificationCounter", -1).commit();
		}

		// Nothing changes in this block: it only rewrites 3 when the stored value is already 3.
		// The same holds for the other blocks that put back the default they compared with, except
		// dailyReminderLastDate, which stores a fixed date on the first start.
		if (preferences.getInt("dbVersion", 3) == 3)
		{
			preferences.edit().putInt("dbVersion", 3).commit();
		}

		if (preferences.getInt("logeedInUserId", -1) == -1)
		{
			preferences.edit().putInt("logeedInUserId", -1).commit();
		}

		if (preferences.getInt("quizTime", -1) == -1)
		{
			// These defaults, 600 for quizTime and 10 for quizQestionscount, match the fallbacks
			// in getQuizTime and getQuizQuestionCount.
			preferences.edit().putInt("quizTime", 600).commit();
		}

		if (preferences.getInt("quizQestionscount", -1) == -1)
		{
			preferences.edit().putInt("quizQestionscount", 10).commit();
		}

		if (preferences.getString("quizQestionsSubCatId", "-1").equals("-1"))
		{
			preferences.edit().putString("quizQestionsSubCatId", "-1").commit();
		}

		if (preferences.getInt("studyMode", -1) == -1)
		{
			preferences.edit().putInt("studyMode", 0).commit();
		}

		if (preferences.getInt("favoriteQuestionMode", -1) == -1)
		{
			preferences.edit().putInt("favoriteQuestionMode", 0).commit();
		}

		if (preferences.getInt("testMode", -1) == -1)
		{
			preferences.edit().putInt("testMode", 0).commit();
		}

		if (preferences.getBoolean("isAnyQuizPaused", false) == false)
		{
			preferences.edit().putBoolean("isAnyUserLoggedIn", false).commit();
		}

		// == compares String references, not contents; this block and the dailyReminderTime block
		// only match when the same instance comes back.
		if (preferences.getString("quizQuestionIds", "") == "")
		{
			preferences.edit().putString("quizQuestionIds", "").commit();
		}

		if (preferences.getBoolean("isDailyReminderOn", true) == true)
		{
			preferences.edit().putBoolean("isDailyReminderOn", true).commit();
		}

		if (preferences.getString("dailyReminderTime", "10:00 AM") == "10:00 AM")
		{
			preferences.edit().putString("dailyReminderTime", "10:00 AM").commit();
		}

		// getDateAfterDays is evaluated on each call, so both the fallback and the value it is
		// compared with are seven days from the moment of this call.
		if (preferences.getString("dailyReminderLastDate", getDateAfterDays(7)).equals(getDateAfterDays(7)))
		{
			preferences.edit().putString("dailyReminderLastDate", getDateAfterDays(7)).commit();
		}

		if (preferences.getBoolean("isAnyQuizPaused", false) == false)
		{
			preferences.edit().putBoolean("isAnyUserLoggedIn", false).commit();
		}

		if (preferences.getInt("resumeQuestionIndex", -1) == -1)
		{
			preferences.edit().putInt("resumeQuestionIndex", 0).commit();
		}

		// getQuizTime reads preferences, which is already assigned at the top of this method, so
		// the resume time defaults to the stored quiz time.
		if (preferences.getInt("resumeQuizTime", -1) == -1)
		{
			preferences.edit().putInt("resumeQuizTime", getQuizTime()).commit();
		}

		if (preferences.getString("gcmTokenId", "-1").equalsIgnoreCase("-1"))
		{
			preferences.edit().putString("gcmTokenId", "-1").commit();
		}

		if (preferences.getString("updateContentDate", "2015-02-10 15:39:23")
				.equalsIgnoreCase("2015-02-10 15:39:23"))
		{
			preferences.edit().putString("updateContentDate", "2015-02-10 15:39:23").commit();
		}

		if (preferences.getBoolean("isRegistered", false) == false)
		{
			preferences.edit().putBoolean("isRegistered", false).commit();
		}
	}

	/**
	 * Each setter uses commit, which writes synchronously, so the value is stored when the call
	 * returns.
	 */
	public void setRegisterd(boolean isRegisterd)
	{
		preferences.edit().putBoolean("isRegistered", isRegisterd).commit();
	}

	public boolean isRegistered()
	{
		return preferences.getBoolean("isRegistered", false);
	}

	public void setUpdateContentDate(String updateContentDate)
	{
		preferences.edit().putString("updateContentDate", updateContentDate).commit();
	}

	public String getUpdateContentDate()
	{
		return preferences.getString("updateContentDate", "2015-02-10 15:39:23");
	}

	public void setGCMTokenId(String gcmTokenId)
	{
		preferences.edit().putString("gcmTokenId", gcmTokenId).commit();
	}

	public String getGCMTokenId()
	{
		return preferences.getString("gcmTokenId", "-1");
	}

	public void setIsDailyReminderOn(boolean isDailyReminderOn)
	{
		preferences.edit().putBoolean("isDailyReminderOn", isDailyReminderOn).commit();
	}

	public boolean isDailyReminderOn()
	{
		return preferences.getBoolean("isDailyReminderOn", true);
	}

	public void setDailyReminderTime(String dailyRemindertime)
	{
		preferences.edit().putString("dailyReminderTime", dailyRemindertime).commit();
	}

	public String getDailyReminderTime()
	{
		return preferences.getString("dailyReminderTime", "10:00 AM");
	}

	public void setDailyReminderLastDate(String lastDate)
	{
		// format : AppConstant.dateFormat
		preferences.edit().putString("dailyReminderLastDate", lastDate).commit();
	}

	/**
	 * When nothing is stored, the fallback is seven days from now, built with datetimeFormat.
	 */
	public String getDailyReminderLastDate()
	{
		return preferences.getString("dailyReminderLastDate", getDateAfterDays(7));
	}

	public int getResumeQuizTime()
	{
		return preferences.getInt("resumeQuizTime", getQuizTime());
	}

	public void setResumeQuizTime(int resumeQuizTime)
	{
		preferences.edit().putInt("resumeQuizTime", resumeQuizTime).commit();
	}

	public int getResumeQuestionIndex()
	{
		return preferences.getInt("resumeQuestionIndex", 0);
	}

	public void setResumeQuestionIndex(int resuemQustionIndex)
	{
		preferences.edit().putInt("resumeQuestionIndex", resuemQustionIndex).commit();
	}

	public void setIsAnyQuizPaused(boolean isAnyQuizPaused)
	{
		preferences.edit().putBoolean("isAnyQuizPaused", isAnyQuizPaused).commit();
	}

	public boolean isAnyQuizPaused()
	{
		return preferences.getBoolean("isAnyQuizPaused", false);
	}

	public void setLogeedInUserId(int logeedInUserId)
	{
		preferences.edit().putInt("logeedInUserId", logeedInUserId).commit();
	}

	public int getLogeedInUserId()
	{
		return preferences.getInt("logeedInUserId", -1);
	}

	public void setQuizQuestionIds(String quizQuestionIds)
	{
		preferences.edit().putString("quizQuestionIds", quizQuestionIds).commit();
	}

	public String getQuizQuestionIds()
	{
		return preferences.getString("quizQuestionIds", "");
	}

	public void setQuizTime(int quizTimeInMS)
	{
		preferences.edit().putInt("quizTime", quizTimeInMS).commit();
	}

	public int getQuizTime()
	{
		return preferences.getInt("quizTime", 600);
	}

	public void setQuizQuestionCount(int quizQuestionCount)
	{
		preferences.edit().putInt("quizQestionscount", quizQuestionCount).commit();
	}

	public int getQuizQuestionCount()
	{
		return preferences.getInt("quizQestionscount", 10);
	}

	public void setQuizQuestionSubCatId(String quizQuestionSubCatId)
	{
		preferences.edit().putString("quizQestionsSubCatId", quizQuestionSubCatId).commit();
	}

	/**
	 * "-1" is the value setQuizQuestionsSubCategories reads as every sub-category selected.
	 */
	public String getQuizQuestionSubCatId()
	{
		return preferences.getString("quizQestionsSubCatId", "-1");
	}

	public void setStudyMode(int studyMode)
	{
		preferences.edit().putInt("studyMode", studyMode).commit();
	}

	public int getStudyMode()
	{
		return preferences.getInt("studyMode", 0);
	}

	public void setFavoriteQuestionMode(int favoriteQuestionMode)
	{
		preferences.edit().putInt("favoriteQuestionMode", favoriteQuestionMode).commit();
	}

	public int getFavoriteQuestionMode()
	{
		return preferences.getInt("favoriteQuestionMode", 0);
	}

	public void setTestMode(int testMode)
	{
		preferences.edit().putInt("testMode", testMode).commit();
	}

	public int getTestMode()
	{
		return preferences.getInt("testMode", 0);
	}

	/**
	 * A question's sub-category ids are ";"-separated. Each id is resolved to its sub-category and
	 * then to that sub-category's category. For "3;7" with both sub-categories in one category,
	 * the question is added to it once, because the contains guard skips the second add. Ids
	 * without a matching sub-category or category are skipped, and a non-numeric piece throws
	 * NumberFormatException.
	 */
	public void setQuestionsAsPerCategory()
	{
		for (Question record : questions)
		{
			String subCatIds = record.getSubCatId();

			if (subCatIds == null || subCatIds.length() <= 0)
			{
				// A question with no sub-category ids is skipped; linking goes on with the next one.
				continue;
			}

			else
			{
				String[] strArray = subCatIds.split(";");
				for (int j = 0; j < strArray.length; j++)
				{
					int id = Integer.parseInt(strArray[j]);

					SubCategory subCat = getSubCategoryFromId(id);
					if (subCat != null)
					{
						Category cat = getCategoryFromId(subCat.getCatId());
						if (cat != null)
						{
							ArrayList<Question> questionList = cat.getQuestions();
							if (questionList.contains(record) == false)
							{
								questionList.add(record);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Same parsing as setQuestionsAsPerCategory, but the question goes straight onto each matching
	 * sub-category's list; for "3;7" it lands on both.
	 */
	public void setQuestionsAsPerSubCategory()
	{
		for (int i = 0; i < questions.size(); i++)
		{
			Question record = questions.get(i);

			String subCatIds = record.getSubCatId();

			if (subCatIds == null || subCatIds.length() <= 0)
			{
				// As in setQuestionsAsPerCategory, a question with no sub-category ids is skipped.
				continue;
			}

			else
			{
				String[] strArray = subCatIds.split(";");
				for (int j = 0; j < strArray.length; j++)
				{

					int id = Integer.parseInt(strArray[j]);

					SubCategory subCat = getSubCategoryFromId(id);
					if (subCat != null)
					{

						ArrayList<Question> questionList = subCat.getQuestions();
						if (questionList.contains(record) == false)
						{
							questionList.add(record);
						}
					}
				}
			}
		}
	}

	/**
	 * Links articles by catId to categories, not to sub-categories. Each category receives an
	 * article at most once.
	 */
	public void setArticlesAsPerSubCategory()
	{
		for (Article record : articles)
		{
			int id = record.getCatId();
			// An article whose category id is 0 or less is skipped; later articles are still linked.
			if (id <= 0)
			{
				continue;
			}
			else
			{

				Category cat = getCategoryFromId(id);

				if (cat != null)
				{
					ArrayList<Article> articleList = cat.getArticles();
					if (articleList.contains(record) == false)
					{
						articleList.add(record);
					}
				}
			}
		}
	}

	/**
	 * Needs currentUser set, which setcurrentUser does just before calling. Ids are ";"-separated:
	 * "12;40" adds questions 12 and 40 when found in the questions list, so questions must already
	 * be read. Entries already in the favorites list are kept, since this method only adds.
	 */
	private void setFavoriteQuestionsForUser()
	{
		String favoriteQuestionsIds = currentUser.getFavoriteQuestionIds();
		if (favoriteQuestionsIds != null && favoriteQuestionsIds.length() > 0)
		{
			String[] strArray = favoriteQuestionsIds.split(";");
			for (int i = 0; i < strArray.length; i++)
			{

				int id = Integer.parseInt(strArray[i]);

				Question favoriteQuestion = getQuestionFromId(id);
				if (favoriteQuestion != null)
				{
					ArrayList<Question> questionList = currentUser.getFavoriteQuestions();
					if (questionList.contains(favoriteQuestion) == false)
					{
						questionList.add(favoriteQuestion);
					}
				}
			}
		}
	}

	/**
	 * Same scheme as the favorite questions, resolved against the article list, so articles must
	 * already be read.
	 */
	private void setFavoriteArticlesForUser()
	{
		String favoriteArticlesIds = currentUser.getFavoriteArticlesIds();
		if (favoriteArticlesIds != null && favoriteArticlesIds.length() > 0)
		{
			String[] strArray = favoriteArticlesIds.split(";");
			for (int i = 0; i < strArray.length; i++)
			{

				int id = Integer.parseInt(strArray[i]);

				Article favoriteArticle = getArticlesFromId(id);
				if (favoriteArticle != null)
				{
					ArrayList<Article> articleList = currentUser.getFavoriteArticles();
					if (articleList.contains(favoriteArticle) == false)
					{
						articleList.add(favoriteArticle);
					}
				}
			}
		}
	}

	/**
	 * Statistics records whose userId matches no loaded user are left unlinked. Both log lines run
	 * for each record.
	 */
	private void setStaticsAsPerUser()
	{
		for (Statics record : statics)
		{
			int id = record.getUserId();
			User user = getUserFromId(id);
			AppDebugLog.println("userId : " + id + " : " + user);
			if (user != null)
			{
				AppDebugLog.println("User : " + user.getName());
				ArrayList<Statics> userStatics = user.getStaticsList();
				if (userStatics.contains(record) == false)
				{
					userStatics.add(record);
				}
			}

		}
	}

	/**
	 * -1 marks no logged-in user. A stored id that matches no loaded user also yields null.
	 */
	private User getLoggedInUser()
	{
		User user = null;

		if (getLogeedInUserId() != -1)
		{
			int logeedInUserId = preferences.getInt("logeedInUserId", -1);
			user = getUserFromId(logeedInUserId);
		}
		return user;
	}

	/**
	 * Compares name and password with equals against the in-memory users. The first match becomes
	 * the current user, which also stores its id and fills its favorites. A null userName or pwd
	 * throws NullPointerException.
	 */
	public boolean checkForLogIn(String userName, String pwd)
	{
		for (User record : users)
		{
			if (userName.equals(record.getName()) == true && pwd.equals(record.getPwd()) == true)
			{
				setcurrentUser(record);
				return true;
			}
		}

		return false;
	}

	/**
	 * null is ignored, leaving the current user and the stored id as they were.
	 */
	public void setcurrentUser(User logedInUser)
	{
		if (logedInUser != null)
		{
			// The user id is kept in preferences so the login survives a restart through
			// getLoggedInUser.
			setLogeedInUserId((int) logedInUser.getID());
			currentUser = logedInUser;

			AppDebugLog.println("LoggedIn user : " + currentUser.getID() + " : " + currentUser.getName());

			setFavoriteQuestionsForUser();
			setFavoriteArticlesForUser();
		}
	}

	/**
	 * Setting the stored id to -1 means getLoggedInUser returns null on the next start.
	 */
	public void logOutUser(User user)
	{
		setLogeedInUserId(-1);
		currentUser = null;
	}

	/**
	 * The context passed in, not the stored application context, backs the dialog, since a dialog
	 * needs an activity window.
	 */
	public void showUserAlert(Context context, String title, String message, DialogInterface.OnClickListener listner)
	{
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(context.getText(R.string.button_ok), listner).show();
	}

	public void showConfirmationAlert(Context context, String title, String message, String btnPostitiveTitle,
			String btnNegativeTitle, DialogInterface.OnClickListener btnPositiveListner,
			DialogInterface.OnClickListener btnNegativeListner)
	{
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(btnPostitiveTitle, btnPositiveListner)
				.setNegativeButton(btnNegativeTitle, btnNegativeListner).show();
	}

	/**
	 * The drawable must be a BitmapDrawable or the cast throws ClassCastException. The size is the
	 * bitmap's pixel width, not a size scaled for a view.
	 */
	public int getDrawableWidth(int drawableId)
	{
		BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(drawableId);
		return bitmapDrawable.getBitmap().getWidth();
	}

	public int getDrawableHeight(int drawableId)
	{
		BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(drawableId);
		return bitmapDrawable.getBitmap().getHeight();
	}

	/**
	 * Reads the current metrics of the activity's default display, so the value follows rotation.
	 */
	public int getDisplayWidth(Activity activity)
	{

		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

	public int getDisplayHeight(Activity activity)
	{

		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.heightPixels;
	}

	/**
	 * Looks up a public static int field by name through reflection, for example a resource name
	 * on an R inner class passed as c; getInt(null) works because the field is static. Any failure
	 * prints the stack trace and returns -1.
	 */
	public int getResId(String name, Context context, Class<?> c)
	{

		int id = -1;

		try
		{
			id = c.getField(name).getInt(null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return id;
	}

	/**
	 * Masks out the size bits of screenLayout. Both large and xlarge screens give true, since the
	 * check is >= LARGE.
	 */
	public boolean isXLargeScreen()
	{
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean isLandscape(Activity activity)
	{
		boolean isLandscape = false;
		if ((activity.getResources().getConfiguration().orientation) == Configuration.ORIENTATION_LANDSCAPE)
		{
			isLandscape = true;
		}
		return isLandscape;
	}

	/**
	 * Large screens follow the sensor in all four orientations; every other size is locked to
	 * portrait.
	 */
	@SuppressLint("InlinedApi")
	public void setActivityOrientation(Activity activity)
	{

		if (isXLargeScreen())
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
		else
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	/**
	 * Formats millis in the device's time zone with AppConstant.dateFormat;
	 * getTimeFromMilliSeconds below does the same with timeFormat.
	 */
	public String getDateFromMilliSeconds(long millis)
	{
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(millis);
		return getDateStringFromDate(AppConstant.dateFormat, cl.getTime());
	}

	public String getTimeFromMilliSeconds(long millis)
	{
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(millis);
		return getDateStringFromDate(AppConstant.timeFormat, cl.getTime());
	}

	public String getDateStringFromDate(SimpleDateFormat format, Date date)
	{
		return format.format(date);
	}

	/**
	 * Returns null when the string does not fit the format; callers below and in SettingActivity use
	 * the result without a null check.
	 */
	public Date getDateFromdateString(SimpleDateFormat format, String date)
	{

		Date dateObj = null;
		try
		{
			dateObj = format.parse(date);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return dateObj;
	}

	/**
	 * Builds an HTML body holding the share text from resources, then a store link made from this
	 * app's package name.
	 */
	public String getShareApplicationMsg()
	{
		String bodystr = "<html><body><small><table>"
				+ "<tr><td>"
				+ getAppContext().getString(R.string.share_application_msg)
				+ "</td></tr>"
				+ "</br>";

		bodystr += "<br/><tr><td><a href=\"http://play.google.com/store/apps/details?id="
				+ getAppContext().getPackageName() + "\"" + ">Exam Guide</a></td></tr>" + "<br/>";
		bodystr += "</table></small></body></html>";

		return bodystr;
	}

	/**
	 * dbVersion is written first. Next the old file's questions and users are loaded into memory,
	 * the bundled database replaces the file, and the loaded rows are inserted into the new file.
	 * Reading must come before createLatestDB, which deletes the old file.
	 */
	public void updateDB()
	{
		preferences.edit().putInt("dbVersion", 3).commit();
		readOldDB();
		createLatestDB(false);

		insertDataToLatestDB();
	}

	private void readOldDB()
	{
		readOldQuestionList();
		readUserList();
	}

	/**
	 * With replaceQuestionsDB true, the in-memory questions are cleared before the copy and read
	 * again afterwards; with false, the lists are left as they are. A failed copy is only logged,
	 * and dbVersion is not written in that case.
	 */
	public void createLatestDB(boolean replaceQuestionsDB)
	{
		try
		{
			if (replaceQuestionsDB == true)
			{
				questions.clear();
			}
			dbManager.deleteOldDB();
			dbManager.getReadableDatabase();
			dbManager.copyDataBase();
			if (replaceQuestionsDB == true)
			{
				// The fresh copy is opened and its questions linked again, so they show without a
				// restart.
				dbManager.openDataBase();
				readLatestQuestionList();
				// Category and sub-category question lists are emptied so relinking starts only
				// from the current questions list.
				for (Category record : categories)
				{
					record.getQuestions().clear();
				}
				for (SubCategory record : subcategories)
				{
					record.getQuestions().clear();
				}
				setQuestionsAsPerCategory();
				setQuestionsAsPerSubCategory();
			}
			preferences.edit().putInt("dbVersion", 3).commit();
			AppDebugLog.println("Replacing DB : ");
		}
		catch (IOException e)
		{
			AppDebugLog.println("Error copying data" + e.toString() + e.getMessage());
		}
	}

	/**
	 * Inserts each question and user currently in memory. Results are ignored, so a failed insert
	 * is not reported.
	 */
	private void insertDataToLatestDB()
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}
		// questions
		QuestionSQLiteReader questionSQLiteReader = new QuestionSQLiteReader();
		for (Question record : questions)
		{
			questionSQLiteReader.insertRecord(dbManager.myDataBase, record);
		}

		UserSQLiteReader userSQLiteReader = new UserSQLiteReader();
		for (User record : users)
		{
			userSQLiteReader.insertRecord(dbManager.myDataBase, record);
		}

		AppDebugLog.println("Existing Users Added : " + users.size());
	}

	/**
	 * The stored counter is incremented and committed before the alarm is set, so every call gets
	 * a new request code: a stored 4 gives 5, which is saved and returned. Distinct request codes
	 * keep the PendingIntents apart, so a new alarm does not replace an earlier one. The extras
	 * carry the code, message and reminder id to NotificationService.
	 */
	public int setNotification(Date date, String notificationMsg, int reminderId)
	{

		AppDebugLog.println("reminderId for notification in setNotification : " + reminderId);
		AppDebugLog.println("notificationMsg for notification in setNotification : " + notificationMsg);
		int reqCode = preferences.getInt("notificationCounter", -1);
		reqCode += 1;

		preferences.edit().putInt("notificationCounter", reqCode).commit();

		AppDebugLog.println("notificationCounter for notification in setNotification : " + reqCode);

		AppDebugLog.println("Date for notification in setNotification : " + date);

		AlarmManager am = (AlarmManager) getAppContext().getSystemService(Context.ALARM_SERVICE);
		long when = date.getTime();
		AppDebugLog.println("Time for setNotification in setAlarm : " + when);

		Intent intent = new Intent(getAppContext(), NotificationService.class);
		intent.putExtra("reqCode", reqCode);
		intent.putExtra("msg", notificationMsg);
		intent.putExtra("testReminderId", reminderId);

		PendingIntent pendingIntent = PendingIntent.getService(getAppContext(), reqCode, intent, 0);
		// RTC_WAKEUP takes the wall-clock millis from date and wakes the device when the alarm
		// fires.
		am.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);

		return reqCode;
	}

	/**
	 * PendingIntent matching ignores extras. An intent for the same service, with the stored
	 * notification id as request code, therefore finds the alarm set in setNotification.
	 * Cancelling it and then calling deleteReminder removes both the alarm and the record. An id
	 * not found in allReminders does nothing.
	 */
	public void removeNotification(int reminderId)
	{
		TestReminder reminder = getTestReminderFromId(reminderId);
		if (reminder != null)
		{
			int notificationId = reminder.getNotificationId();

			AppDebugLog.println("notificationId in removeNotification : " + notificationId);
			AlarmManager am = (AlarmManager) getAppContext().getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(getAppContext(), NotificationService.class);
			PendingIntent pi = PendingIntent.getService(getAppContext(), notificationId, intent, 0);
			am.cancel(pi);
			deleteReminder(reminder);
		}
	}

	/**
	 * Each question's sub-category id must be a single number here, since Integer.parseInt throws
	 * on a ";"-joined list. When at least one incoming question has sub-category 1, every question
	 * currently linked to sub-category 1 is moved to sub-category 18; sub-category 2 is handled
	 * the same way.
	 */
	public void setLatestCurrentAffairQuestions(ArrayList<Question> allLatestQuestion)
	{
		ArrayList<Question> newAffairQuestions = new ArrayList<Question>();
		ArrayList<Question> newInternationalAffairQuestions = new ArrayList<Question>();

		for (Question record : allLatestQuestion)
		{
			if (Integer.parseInt(record.getSubCatId()) == 1)
			{
				if (newAffairQuestions.contains(record) == false)
				{
					newAffairQuestions.add(record);
				}
			}
			if (Integer.parseInt(record.getSubCatId()) == 2)
			{
				if (newInternationalAffairQuestions.contains(record) == false)
				{
					newInternationalAffairQuestions.add(record);
				}
			}
		}
		AppDebugLog.println("Latest Cur Affair Questions : " + newAffairQuestions.size() + " : "
				+ newInternationalAffairQuestions.size());

		if (newAffairQuestions.size() > 0)
		{
			moveQuestionToAnotherSubCategory(1, 18);
		}

		if (newInternationalAffairQuestions.size() > 0)
		{
			moveQuestionToAnotherSubCategory(2, 18);
		}
	}

	/**
	 * The old sub-category must exist, or getQuestions on null throws. Each of its questions gets
	 * the new id written to the database, then the old in-memory list is emptied. The moved
	 * questions are not added to the target sub-category's list here.
	 */
	private void moveQuestionToAnotherSubCategory(int oldSubCategoryId, int newSubCategoryId)
	{

		SubCategory oldSubCat = getSubCategoryFromId(oldSubCategoryId);
		ArrayList<Question> oldSubCatQuestions = oldSubCat.getQuestions();
		for (Question record : oldSubCatQuestions)
		{
			record.setSubCatId(Integer.toString(newSubCategoryId));
			updateQuestion(record);
		}

		oldSubCatQuestions.clear();

	}

	/**
	 * Both dates go through dateFormat, so only the day counts, not the time. The condition holds
	 * when today is after the stored date or not before it, that is on or after it. With the last
	 * date equal to today, a fresh week of reminders is scheduled; before that date nothing
	 * changes.
	 */
	private void checkForPendingQuizRemindersLimit()
	{

		String limitDateStr = getDailyReminderLastDate();

		Date curDate = Calendar.getInstance().getTime();
		String curDateStr = getDateStringFromDate(AppConstant.dateFormat, curDate);

		AppDebugLog.println("In checkForPendingQuizRemindersLimit : " + curDateStr + " : " + limitDateStr);

		if (getDateFromdateString(AppConstant.dateFormat, curDateStr).after(
				getDateFromdateString(AppConstant.dateFormat, limitDateStr)) == true
				|| getDateFromdateString(AppConstant.dateFormat, curDateStr).before(
						getDateFromdateString(AppConstant.dateFormat, limitDateStr)) == false)
		{
			setPendigQuizReminders();
		}
	}

	/**
	 * Old pending reminders and their alarms are removed first, then one reminder per day is
	 * created for seven days starting today. Today's alarm time is built from today's date plus
	 * the daily time, such as "10:00 AM". At 11:00 with that setting, day 0 is skipped and days 1
	 * to 6 get reminders. The date for day 6 is saved as the new last date, which the next start
	 * compares against.
	 */
	private void setPendigQuizReminders()
	{
		removeAllPendingTestReminders();

		Date curDate = Calendar.getInstance().getTime();
		Date alarmDate = getDateFromdateString(AppConstant.datetimeFormat, getDateStringFromDate(
				AppConstant.dateFormat, curDate)
				+ " " + getDailyReminderTime());
		AppDebugLog.println("Cur & alarm DateTime in setPendigQuizReminders  : " + curDate + " : " + alarmDate);
		for (int i = 0; i < 7; i++)
		{

			// Only day 0 can be in the past, since later days fall on later dates at the same
			// clock time.
			if (i == 0 && alarmDate.before(curDate) == true)
			{
				continue;
			}

			else
			{
				Calendar c = Calendar.getInstance();

				c.add(Calendar.DAY_OF_MONTH, i);
				String dateStr = getDateStringFromDate(AppConstant.dateFormat, c.getTime());
				createNewReminder(dateStr);
				if (i == 6)
				{

					setDailyReminderLastDate(dateStr);
				}
			}
		}
	}

	/**
	 * The alarm time comes from the date plus the daily time, parsed with datetimeFormat; a string
	 * that does not parse gives null and getTime throws.
	 */
	private void createNewReminder(String date)
	{
		String dateStr = date + " " + getDailyReminderTime();
		Date dateObj = getDateFromdateString(AppConstant.datetimeFormat, dateStr);

		String msg = context.getString(R.string.reminder_msg_pending_quiz);

		AppDebugLog.println("Date in createNewReminder : " + dateStr);
		TestReminder newReminder = new TestReminder();
		newReminder.setReminderDate(date);
		newReminder.setReminderMsg(msg);
		newReminder.setReminderTime(dateObj.getTime());
		// type 2 : pending test reminder
		newReminder.setReminderType(2);
		// Without a logged-in user the reminder gets no userId and is not attached to any user's
		// list.
		if (currentUser != null)
		{
			newReminder.setUserId((int) currentUser.getID());
			if (currentUser.getReminders().contains(newReminder) == false)
			{
				currentUser.getReminders().add(newReminder);
			}
		}
		// The reminder is inserted first, and its id then goes into the alarm intent. The
		// notification id returned by setNotification is written back with updateReminder, so
		// removeNotification can rebuild the same PendingIntent later.
		insertReminder(newReminder);
		int notificationId = setNotification(dateObj, msg, (int) newReminder.getId());
		newReminder.setNotificationId(notificationId);
		updateReminder(newReminder);
	}

	/**
	 * Runs the schema steps only when latestDBVersion is greater than oldDBVersion, then stamps
	 * the new version on the database. User rows are read into memory before the user table is
	 * dropped and recreated, so copyUsersToNewDB can write them back afterwards.
	 */
	private void AlterDB(SQLiteDatabase db, int latestDBVersion, int oldDBVersion)
	{
		AppDebugLog.println("In AlterDB of ApplicationData : " + oldDBVersion + " : " + latestDBVersion);
		if (latestDBVersion > oldDBVersion)
		{
			AppDebugLog.println("Altering DB : " + oldDBVersion + " : " + latestDBVersion);

			db.execSQL("ALTER TABLE statics ADD COLUMN  skippedCount INTEGER");
			db.execSQL("ALTER TABLE statics ADD COLUMN  wrongCount INTEGER");
			db.execSQL("ALTER TABLE statics ADD COLUMN  score TEXT");
			db.execSQL("ALTER TABLE statics ADD COLUMN  result TEXT");

			readUserList();
			db.execSQL("DROP TABLE user");

			String userString = "CREATE TABLE user (ID INTEGER PRIMARY KEY  NOT NULL ,name TEXT,email TEXT,phoneno TEXT,password TEXT,favoriteQuestionIds TEXT DEFAULT (null) ,favoriteArticleIds TEXT DEFAULT (null) )";
			db.execSQL(userString);

			String reminderString = "CREATE TABLE reminder (id INTEGER PRIMARY KEY  NOT NULL,reminderTime TEXT DEFAULT (null) ,message TEXT,type INTEGER NOT NULL  DEFAULT (1) ,userId INTEGER,notificationId INTEGER)";
			db.execSQL(reminderString);

			String query = "UPDATE question SET Flag = '1' WHERE ID NOT IN"
					+ " (90,137,187,191,196,207,208,283,372,379,381,385,480,556,557,660,667,680,827,937,1037)";
			db.execSQL(query);

			query = "UPDATE question SET Flag = '2' WHERE ID IN"
					+ " (43,92,110,120,122,126,127,135,140,149,221,226,"
					+ "228,231,238,267,344,362,374,383,467,513,523,541,545,"
					+ "549,555,558,564,591,602,621,628,629,633,642,645,652,668,"
					+ "669,681,691,753,774,798,807,836,863,890,904,906,955,982,989,"
					+ "990,993,1002,1019,1021,1030,1035,1040,1047)";
			db.execSQL(query);

			// setVersion writes SQLite's user_version header, separate from the dbVersion
			// preference.
			db.setVersion(latestDBVersion);
		}
		else
		{
			AppDebugLog.println("No Need to Alter DB : " + oldDBVersion + " : " + latestDBVersion);
		}
	}

	/**
	 * Writes back the users that AlterDB read before dropping the user table; each insert result
	 * is ignored.
	 */
	private void copyUsersToNewDB()
	{
		if (dbManager.myDataBase.isOpen() == false)
		{
			dbManager.openDataBase();
		}

		UserSQLiteReader userSQLiteReader = new UserSQLiteReader();
		for (User record : users)
		{
			userSQLiteReader.insertRecord(dbManager.myDataBase, record);
		}

		AppDebugLog.println("Existing Users Added : " + users.size());
	}

	/**
	 * With a stored dbVersion of 3, AlterDB only logs and no copy happens. A smaller stored value,
	 * such as 2, runs the alterations, stores 3 and re-inserts the users AlterDB read before
	 * dropping the table.
	 */
	private void checkForDBUpdate()
	{
		int curVerrsion = preferences.getInt("dbVersion", 3);
		int latestVersion = 3;
		AppDebugLog.println("DB Vrersion in checkForDBUpdate : " + curVerrsion + " : " + latestVersion);

		AlterDB(dbManager.myDataBase, latestVersion, curVerrsion);

		if (latestVersion > curVerrsion)
		{
			preferences.edit().putInt("dbVersion", 3).commit();
			AppDebugLog.println("Migrating DB : ");

			copyUsersToNewDB();
		}

		else
		{
			AppDebugLog.println("No need to migrate DB : ");
		}
	}

}
