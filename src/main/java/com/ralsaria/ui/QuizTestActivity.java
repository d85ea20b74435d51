/*
 * Runs a timed multiple-choice quiz screen: it either draws a new random set of questions from the
 * chosen sub-categories or rebuilds a paused quiz from a saved string held by ApplicationData, and
 * gives each question a shuffled answer order. onCreate and initialize build the question pool,
 * then onResume chooses between setNewQuiz and resumeQuiz, and both end in startQuiz. The answer
 * list, the slide-in go-to panel with its filterable number grid, and the one-second Timer all
 * share quizQuestions and currenrQuestionIndex. Each answer click and each move to another
 * question writes progress back through saveQuiz and the resume index and time setters, so an
 * interrupted quiz can be picked up again.
 */
package com.ralsaria.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsaria.custom.ActivityAdMobInterface;
import com.ralsaria.custom.ActivityInterface;
import com.ralsaria.custom.AppDebugLog;
import com.ralsaria.custom.CustomAdListener;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Question;
import com.ralsaria.data.SubCategory;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortevia.ralsaria.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class QuizTestActivity extends Activity implements ActivityInterface, ActivityAdMobInterface, Animation.AnimationListener {

	private ListView listView;
	private TextView lblTime, curerntIndexTextView, totalQuestionscount;
	/**
	 * quizQuestions holds the quiz in display order, tmpQuestions is the pool new quizzes are
	 * drawn from, and goToGridQuestions is the filtered subset shown in the go-to grid.
	 */
	private ArrayList<Question> quizQuestions, goToGridQuestions, tmpQuestions;
	private QuestionAdapter adapter;
	private GoToListAdapter goToListAdapter;
	private GoToGridAdapter goToGridAdapter;
	/**
	 * The timer shows remainingTime minus counter, where counter is the number of ticks since the
	 * quiz started or resumed.
	 */
	private int currenrQuestionIndex, counter, remainingTime, questionCounts;
	private Question currentQuestion;
	private Context context;
	private Timer quizTimer;
	private ApplicationData appData;
	private AlertDialog.Builder builder;
	Random r;
	/**
	 * randomIndexStr and indexes are scratch state for the answer shuffles and are overwritten for
	 * each question.
	 */
	String randomIndexStr;
	private ArrayList<Integer> indexes;
	private LinearLayout bgr, blankView, gridView;
	private RelativeLayout.LayoutParams bgrParams;
	private LinearLayout.LayoutParams blankViewParams, gridViewParams;
	/**
	 * The three flags say which status classes the go-to grid shows: answered, visited but
	 * unanswered, and never visited.
	 */
	private boolean isGoToMenuVisible, isAttemptedShown, isSkippedshown, isNotVisitedShown;
	private ListView goToQuestionStatusListView;
	private GridView goToQuestionGridView;
	private QuestionStatusAdapter questionStatusAdapter;
	/**
	 * Set to the display width, this is how far the go-to panel is pushed off screen and how far
	 * the slide animations move it.
	 */
	private int goToAnimationMargin;
	private TranslateAnimation goToShowAnimation, goToHideAnimation;
	/**
	 * Sized by the configured question count and filled with the labels "1" to "n" by
	 * setGoToIndexes.
	 */
	private String[] questionCountArray;
	private AdView mAdView;
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz_test);
		listView = (ListView) findViewById(R.id.question);
		curerntIndexTextView = (TextView) findViewById(R.id.currentIndex);
		totalQuestionscount = (TextView) findViewById(R.id.totalQuestions);
		lblTime = (TextView) findViewById(R.id.timer);
		bgr = (LinearLayout) findViewById(R.id.bgr);
		goToQuestionStatusListView = (ListView) findViewById(R.id.questionStatusList);
		goToQuestionGridView = (GridView) findViewById(R.id.goToQuestionsGrid);
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setAdListener(new CustomAdListener(this));
		mAdView.loadAd(new AdRequest.Builder().build());
		blankView = (LinearLayout) findViewById(R.id.blank);
		gridView = (LinearLayout) findViewById(R.id.questions);
		initialize();
	}
	public void homeClicked(View view){
		appData.goToHomeScreen(this);
	}
	private void initialize(){
		appData = ApplicationData.getSharedInstance();
		context = appData.getAppContext();
		questionCounts = appData.getQuizQuestionCount();
		questionCountArray = new String[questionCounts];
		tmpQuestions = new ArrayList<Question>();
		// A sub-category id string holding "-1" anywhere selects every question. Otherwise the
		// string is split on ';', and each part must parse as an int or parseInt throws.
		if(appData.getQuizQuestionSubCatId().length() > 0 && !appData.getQuizQuestionSubCatId().equals("") && !appData.getQuizQuestionSubCatId().contains("-1")){
			String[] quizQuestionCat = appData.getQuizQuestionSubCatId().split(";");
			tmpQuestions.clear();
			for(String subCatIdStr : quizQuestionCat){
				AppDebugLog.println("SubcatId : "+subCatIdStr);
				SubCategory subCategory = appData.getSubCategoryFromId(Integer.parseInt(subCatIdStr));
				// Ids with no matching sub-category are skipped.
				if(subCategory != null)
					tmpQuestions.addAll(subCategory.getQuestions());
			} 
		} else
			tmpQuestions.addAll(appData.getQuestions());
		// When the chosen sub-categories give no questions, the quiz falls back to the whole
		// question set.
		if(tmpQuestions.size() <= 0)
			tmpQuestions.addAll(appData.getQuestions());
		quizQuestions = appData.getQuizQuestions();
		isAttemptedShown = isSkippedshown = isNotVisitedShown = true;
		isGoToMenuVisible = false;
		goToGridQuestions = new ArrayList<Question>();
		r = new Random();
		indexes = new ArrayList<Integer>();
		// The list is cleared only when no quiz is paused, so the questions of a paused quiz are
		// still there for resumeQuiz.
		if(!appData.isAnyQuizPaused()){
			quizQuestions.clear();
		}
		builder = new AlertDialog.Builder(this);
		AppDebugLog.println("All questions Size : "+tmpQuestions.size());
	}
	/**
	 * Layout sizes and the display width are only used once the window has focus, so the panel is
	 * placed off screen and the grid rebuilt each time focus returns.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			setInitialPositionOfGoToGrid();
			setQuestionsAsGrid();
		}
	}
	/**
	 * Parks the panel one screen width to the right and gives its blank half and grid half half
	 * the width each. For a 1080-pixel display the right margin is -1080 and each half is 540.
	 */
	private void setInitialPositionOfGoToGrid(){
		goToAnimationMargin = appData.getDisplayWidth(this);
		AppDebugLog.println("Display W & H : "+appData.getDisplayWidth(this)+" : "+appData.getDisplayHeight(this));
		bgrParams = (RelativeLayout.LayoutParams) bgr.getLayoutParams();
		bgrParams.rightMargin = -goToAnimationMargin;
		bgr.setLayoutParams(bgrParams);

		blankViewParams = (LinearLayout.LayoutParams) blankView.getLayoutParams();
		gridViewParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
		blankViewParams.width = goToAnimationMargin/2;
		gridViewParams.width = goToAnimationMargin/2;
		blankView.setLayoutParams(blankViewParams);
		gridView.setLayoutParams(gridViewParams);
		// The hide animation ends in onAnimationEnd, which makes the panel invisible and clears
		// isGoToMenuVisible.
		hideGoToMenu();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// stopTimers does nothing once the timer is null, so calling it again from onStop and
		// onDestroy has no further effect.
		stopTimers();
		mAdView.pause();
	}
	@Override
	protected void onStop() {
		super.onStop();
		stopTimers();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdView.destroy();
		stopTimers();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mAdView.resume();
		// setNewQuiz sets the paused flag, so any later resume of this activity, such as a return
		// from the background, shows this choice again instead of starting a fresh quiz.
		if(appData.isAnyQuizPaused()) {
			String title = getString(R.string.alert_title_msg);
			String msg = getString(R.string.alert_body_resume_quiz);
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(title);
			dialog.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(getString(R.string.button_resume_quiz), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					resumeQuiz();
				}
			})
			.setNegativeButton(getString(R.string.button_new_quiz), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Starts a fresh quiz in place of the saved one, and the new quiz then
					// overwrites the saved string.
					setNewQuiz();
					dialog.cancel();
				}
			}).show();
		}else{
			setNewQuiz();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ApplicationData.getSharedInstance().setActivityOrientation(QuizTestActivity.this);
	}
	/**
	 * Each saved entry has four colon-separated parts, so "12:2:3-1-4-2:1" restores question 12
	 * with answer row 2 selected, order 3-1-4-2 and the visited flag set. An entry with fewer than
	 * four parts throws ArrayIndexOutOfBoundsException.
	 */
	private void resumeQuiz(){
		String[] ids = appData.getQuizQuestionIds().split(";");
		AppDebugLog.println("Questions size for resume quiz : "+ids.length);
		ArrayList<String> questionIds = new ArrayList<String>();
		ArrayList<String> selectedIndexes = new ArrayList<String>();
		ArrayList<String> randomIndexeStrs = new ArrayList<String>();
		ArrayList<String> visitedFlags = new ArrayList<String>();
		for(int i = 0; i< ids.length; i++){
			String[] parts = ids[i].split(":");
			questionIds.add(parts[0]);
			selectedIndexes.add(parts[1]);
			randomIndexeStrs.add(parts[2]);
			visitedFlags.add(parts[3]);
		}
		for(String questionId : questionIds){
			// Questions come back in saved order, and ids that no longer resolve to a question are
			// left out.
			Question question = appData.getQuestionFromId(Integer.parseInt(questionId));
			if(question != null){
				if(!quizQuestions.contains(question))
					quizQuestions.add(question);
				// indexOf finds the first entry with this id, so if an id appears twice both
				// questions take the values from the first entry.
				question.setSelectedAnswerIndex(Integer.parseInt(selectedIndexes.get(questionIds.indexOf(questionId))));
				question.setRandomIndexStr(randomIndexeStrs.get(questionIds.indexOf(questionId)));
				question.setIsVisited(Integer.parseInt(visitedFlags.get(questionIds.indexOf(questionId))));
			}
		}
		
		currenrQuestionIndex = appData.getResumeQuestionIndex();
		remainingTime = appData.getResumeQuizTime();
		// the saved time is already the remaining time, so counting starts again
		counter = 0;
		
		// This shows the configured count until setQuestion replaces it with the real number of
		// questions.
		totalQuestionscount.setText(Integer.toString(appData.getQuizQuestionCount()));
		startQuiz();
	}

	/**
	 * The quiz is saved before it starts so a resume string exists from the first moment. Marking
	 * it paused at the end lets an interrupted quiz be offered for resume.
	 */
	private void setNewQuiz(){

		counter = 0;
		remainingTime = appData.getQuizTime();
		currenrQuestionIndex = 0;
		generateQuizQuestions();
		saveQuiz();
		startQuiz();
		setQuestionsAsGrid();
		appData.setIsAnyQuizPaused(true);
	}
	private void startQuiz(){
		setQuestions();
		// Shows the starting time at once and uses up tick zero, because startTimer's first tick
		// only comes one second later.
		setTimerValue();
		startTimer();
	}
	/**
	 * Picks questions without replacement by removing each chosen one from the pool. It stops
	 * early when the pool runs out, so the quiz can hold fewer than questionCounts questions.
	 * The chosen ones go back into the pool afterwards, so a later new quiz draws from all of it.
	 * Chosen questions have their visited flag and selection reset, because the same objects may
	 * carry state from an earlier quiz.
	 */
	private void generateQuizQuestions(){
		// This checks the full question set rather than the pool, so the loop also stops on an
		// empty pool through its isEmpty check.
		if(appData.getQuestions().size() > 0){
			Random r = new Random();
			quizQuestions.clear();
			AppDebugLog.println("questionCounts : "+questionCounts+" : "+tmpQuestions.size());
			for(int i=0; i<questionCounts; i++){
				if(tmpQuestions.isEmpty())
					break;
				int index = r.nextInt(tmpQuestions.size());					
				Question question = tmpQuestions.get(index);
				question.setIsVisited(0);
				question.setSelectedAnswerIndex(-1);
				// If the pool holds the same question object twice, for example from two
				// sub-categories, a repeat draw adds nothing and is not removed, but it still uses
				// up one iteration.
				if(!quizQuestions.contains(question)){
					quizQuestions.add(question);
					// Flag 1 shuffles every answer, flag 2 shuffles the first three, and any other
					// flag keeps the stored order "1-2-3-4".
					if(question.getFlag() == 1)
						generateRandomanswers(question);
					else if(question.getFlag() == 2)
						generateRandomanswersForFlag2(question);
					else
						question.setRandomIndexStr("1-2-3-4");
					tmpQuestions.remove(question);
					AppDebugLog.println("Question & randomIndexStr : "+question.getFlag()+" : "+question.getRandomIndexStr()+" : "+question.getCorrectAnswerIndex()+" : "+question.getDBAnswerIndex()+" : "+question.getQuestion());
				}else
					AppDebugLog.println("Question Already added : ");
				AppDebugLog.println("quizQuestions size : "+quizQuestions.size());
			}
			tmpQuestions.addAll(quizQuestions);
		}
	}
	/**
	 * Builds a random order of the answer numbers 1 to the answer count without repeats, one entry
	 * per answer, for example "2-4-1-3". With fewer answers it is shorter, for example "2-1" for two answers.
	 * setCurrentQuestion maps each entry back to an answer.
	 */
	private void generateRandomanswers(Question question){
		indexes.clear();
		for(int i=1; i<=question.getAnswers().size(); i++)
			indexes.add(i);
		randomIndexStr = "";
		for(int i=1; i<=question.getAnswers().size(); i++){
			int limit = indexes.size();
			// With indexes [1,2,3,4], nextInt(4) returning 1 takes 2 and leaves [1,3,4].
			// nextInt(3) returning 2 then takes 4, and so on.
			int random = r.nextInt(limit);
			int randomValue = indexes.get(random); 
			if(i ==  1){
				randomIndexStr = Integer.toString(randomValue);
			}
			else{
				randomIndexStr+="-"+Integer.toString(randomValue);
			}
			// random is a primitive int, so this is ArrayList.remove(int) and removes by position,
			// not by value.
			indexes.remove(random);
		}
		question.setRandomIndexStr(randomIndexStr);
	}
	// shuffles the first three answers and keeps the fourth one last
	private void generateRandomanswersForFlag2(Question question){
		indexes.clear();
		indexes.add(1); 
		indexes.add(2); 
		indexes.add(3);
		randomIndexStr = "";
		// The loop runs one time fewer than the answer count. With four answers it draws all of 1,
		// 2 and 3, giving for example "3-1-2-4".
		for(int i=1; i<=question.getAnswers().size()-1; i++){
			int limit = indexes.size();
			int random = r.nextInt(limit);
			int randomValue = indexes.get(random); 
			if(i ==  1){
				randomIndexStr = Integer.toString(randomValue);
			}
			else{
				randomIndexStr+="-"+Integer.toString(randomValue);
			}
			indexes.remove(random);
		}
		randomIndexStr+="-4";
		question.setRandomIndexStr(randomIndexStr);
	}
	/**
	 * Writes the 1-based label for each quiz position. indexOf gives the first position of each
	 * question.
	 */
	private void setGoToIndexes(){
		for(Question question : quizQuestions){
			int index = quizQuestions.indexOf(question);
			questionCountArray[index] = Integer.toString(index+1);
		}
	}
	// stores each question as id:selectedIndex:randomIndexStr:visited, separated by ';'
	private void saveQuiz(){
		String ids = "";
		String id = "";
		for(Question question : quizQuestions){
			// Only the first question has no leading ';'. Two questions, ids 5 and 9, give
			// "5:-1:2-1-3-4:1;9:-1:1-2-3-4:0", and the '-' inside the order string does not clash
			// with either separator.
			if(quizQuestions.indexOf(question) == 0){

				id = Long.toString(question.getID())+":"+Long.toString(question.getSelectedAnswerIndex())+":"+question.getRandomIndexStr()+":"+Integer.toString(question.getIsVisited());
			}else{
				id = ";"+Long.toString(question.getID())+":"+Long.toString(question.getSelectedAnswerIndex())+":"+question.getRandomIndexStr()+":"+Integer.toString(question.getIsVisited());
			}
			ids += id;
		}
		appData.setQuizQuestionIds(ids);
	}
	private void setQuestions(){
		// With no questions, nothing is shown and no click listener is set.
		if(quizQuestions.size() > 0){
			currentQuestion = quizQuestions.get(currenrQuestionIndex);
			adapter = new QuestionAdapter(context);
			listView.setAdapter(adapter);
			setQuestion(currenrQuestionIndex);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View clickedView, int pos, final long arg3) {
					// Skips child 0 only while it is the question row. Only visible rows are
					// reset here, and getView redraws the others from the selected index.
					int childCount = adapterView.getChildCount();
					// Positions count row 0 as the question, so answer rows are 1-based, which
					// matches getView and setCorrectAnswerIndex.
					for(int i=adapterView.getFirstVisiblePosition() == 0 ? 1 : 0;i < childCount;i++){
						View view = adapterView.getChildAt(i);

						view.setBackgroundColor(getResources().getColor(R.color.white));
						ImageView circle = (ImageView) view.findViewById(R.id.selection);
						circle.setImageDrawable(getResources().getDrawable(R.drawable.circle));
					}
					// Tapping the selected answer again clears the selection but leaves the
					// question marked visited, so the grid then counts it as skipped.
					if(pos == currentQuestion.getSelectedAnswerIndex()){
						currentQuestion.setSelectedAnswerIndex(-1);
					}else{
						ImageView circle = (ImageView) clickedView.findViewById(R.id.selection);
						circle.setImageDrawable(getResources().getDrawable(R.drawable.circle_selected));
						currentQuestion.setSelectedAnswerIndex(pos);
						currentQuestion.setIsVisited(1);
					}
					// Saving on every tap keeps the resume string up to date with the latest
					// selection.
					saveQuiz();
				}
			});
		}
	}
	private void finnishQuiz(){
		stopTimers();
		// Clearing the paused flag makes the next visit start a fresh quiz without the resume
		// prompt.
		appData.setIsAnyQuizPaused(false);
		Intent intent = new Intent(this, QuizTestResultActivity.class);
		// Time taken is the total quiz time minus what the label shows. With 600 seconds and
		// "00:07:30" (450) the result is 150, passed on as "00:02:30".
		int takenSec = appData.getQuizTime()-getSecondsFromTimeStr(lblTime.getText().toString());
		String takenTime = getTimeStrFromSec(takenSec);
		intent.putExtra("takenTime", takenTime);
		startActivity(intent);
		finish();
	}
	private void questionsCompleted(){
		String title = getString(R.string.alert_title_confirm);
		String msg = getString(R.string.alert_body_finish_quiz);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(getString(R.string.button_yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finnishQuiz();
			}
		})
		.setNegativeButton(getString(R.string.button_no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining only closes the dialog, and the quiz and its timer carry on.
				dialog.cancel();
			}
		}).show();
	}
	public void finishQuizClicked(View view){
		questionsCompleted();
	}
	public void goToClicked(View view){
		AppDebugLog.println("isGoToMenuVisible in goToClicked : "+isGoToMenuVisible);
		// isGoToMenuVisible changes only in onAnimationEnd, so during the one-second slide a tap
		// still sees the state from before the slide started.
		if(isGoToMenuVisible)
			hideGoToMenu();
		else
			showGoToMenu();

	}
	private void showGoToMenu(){
		// The animation is built once, using the width known at that point. Because fillAfter is
		// false the panel snaps back when it ends, and onAnimationEnd then moves it for real
		// through its margin.
		if(goToShowAnimation == null){
			goToShowAnimation = new TranslateAnimation(0.0f, -goToAnimationMargin, 0.0f, 0.0f);
			goToShowAnimation.setDuration(1000);
			goToShowAnimation.setFillAfter(false);
			goToShowAnimation.setFillEnabled(true);
			goToShowAnimation.setAnimationListener(this);
		}
		bgr.startAnimation(goToShowAnimation);
		// Rebuilds the grid so its colours and filters match the current answers as the panel
		// slides in.
		setQuestionsAsGrid();
	}
	private void hideGoToMenu(){
		if(goToHideAnimation == null){
			goToHideAnimation = new TranslateAnimation(0.0f, goToAnimationMargin, 0.0f, 0.0f);
			goToHideAnimation.setDuration(1000);
			goToHideAnimation.setFillAfter(false);
			goToHideAnimation.setFillEnabled(true);
			goToHideAnimation.setAnimationListener(this);
		}
		bgr.startAnimation(goToHideAnimation);
	}
	public void hideGoToScreen(View view){
		// Resets the filters so the next opening shows every question.
		isSkippedshown = isAttemptedShown = isNotVisitedShown = true;
		hideGoToMenu();
	}
	/**
	 * Shows every question in a dialog list, answered ones on green, and jumps to the one picked.
	 */
	private void setQuestionsAsAdapter(){
		if(goToListAdapter == null)
			goToListAdapter = new GoToListAdapter(this);
		if(builder == null)
			builder = new AlertDialog.Builder(this);
		String title = getString(R.string.title_slect_question);
		builder.setTitle(title);
		builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() { 
			@Override public void onClick(DialogInterface dialog, int which) { } 
		}).setAdapter(goToListAdapter, new DialogInterface.OnClickListener() { 
			@Override public void onClick(DialogInterface dialog, int which) { 
				setQuestion(which); } 
			}).show().getListView().setDivider(getResources().getDrawable(R.drawable.theme_single_line));

	}
	private void setQuestionsAsGrid(){
		if(questionStatusAdapter == null){
			questionStatusAdapter = new QuestionStatusAdapter(this);
		}
		goToQuestionStatusListView.setAdapter(questionStatusAdapter);
		goToQuestionStatusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView checkbox = (ImageView)view.findViewById(R.id.checkbox);
				// The row tag records the checkbox state as "1" for checked and "0" for unchecked.
				String tag = view.getTag().toString();
				AppDebugLog.println("Position & Tag in StausList Item selection : "+position+" : "+tag);
				if(tag.equalsIgnoreCase("1")){
					view.setTag("0");
					checkbox.setImageDrawable(getResources().getDrawable(R.drawable.custom_checkbox));
				}else{
					view.setTag("1");
					checkbox.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
				}
				tag = view.getTag().toString();
				// Rows are matched by position: 0 answered, 1 skipped, 2 not visited. The order of
				// R.array.question_status must follow that.
				switch (position) {
				case 0:
					isAttemptedShown = !isAttemptedShown ? true : false;
					break;
				case 1:
					isSkippedshown = !isSkippedshown ? true : false;
					break;
				case 2:
					isNotVisitedShown = !isNotVisitedShown ? true : false;
					break;
				default:
					break;
				}
				setGoToGridQuestions();
				
			}
		});
		// The grid adapter is created only once. Its list is filled here and then refilled by
		// setGoToGridQuestions on the next line.
		if(goToGridAdapter == null){
			goToGridAdapter = new GoToGridAdapter(this);
			goToGridQuestions.clear();
			goToGridQuestions.addAll(quizQuestions);
		}
		setGoToGridQuestions();
		goToQuestionGridView.setAdapter(goToGridAdapter);
		goToQuestionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell tag holds the 1-based number of the question in the whole quiz, so
				// subtracting one gives the index in quizQuestions even when the grid is filtered.
				int index = Integer.parseInt(view.getTag(R.id.index).toString())-1;
				AppDebugLog.println("Index in GridView Item selection : "+index);
				setQuestion(index);
				hideGoToMenu();
			}
		});
	}
	/**
	 * A question is kept when any enabled class matches it. With only answered shown, a question
	 * visited with selection -1 is left out, while an unvisited one is left out unless not visited
	 * is shown.
	 */
	private void setGoToGridQuestions(){
		AppDebugLog.println("Filters : "+isAttemptedShown+" : "+isSkippedshown+" : "+isNotVisitedShown);
		goToGridQuestions.clear();
		for(Question question : quizQuestions){
			boolean isFiltered=false;
			if(question.getIsVisited() == 0 && isNotVisitedShown)
				isFiltered=true;
			if(question.getSelectedAnswerIndex()!= -1 && isAttemptedShown)
				isFiltered=true;
			if(question.getIsVisited() == 1 && question.getSelectedAnswerIndex() == -1 && isSkippedshown)
				isFiltered=true;
			if(isFiltered && !goToGridQuestions.contains(question))
				goToGridQuestions.add(question);
		}
		AppDebugLog.println("goToGridQuestions size : "+goToGridQuestions.size());
		if(goToGridAdapter != null)
			goToGridAdapter.notifyDataSetChanged();
	}
	public void prevClicked(View view){
		// The index can go below zero or past the end here, and setQuestion clamps it back.
		currenrQuestionIndex--;
		setQuestion(currenrQuestionIndex);
	}
	public void nextClicked(View view){
		currenrQuestionIndex++;
		setQuestion(currenrQuestionIndex);
	}
	private void setQuestion(int index){
		AppDebugLog.println("QuizQuestions in setQuestion : "+index+" : "+quizQuestions.size());
		// A negative index clamps to the first question but does not redraw or save.
		if(index < 0)
			currenrQuestionIndex = 0;
		else if(index >= quizQuestions.size()){
			// Going past the last question asks whether to finish and keeps the index on the last
			// question.
			questionsCompleted();
			currenrQuestionIndex = quizQuestions.size()-1;
		}else{
			currenrQuestionIndex = index;
			// Only this branch records the position and marks the question visited before saving,
			// so the resume string and index follow each move.
			appData.setResumeQuestionIndex(currenrQuestionIndex);
			currentQuestion = quizQuestions.get(currenrQuestionIndex);
			curerntIndexTextView.setText(Integer.toString(currenrQuestionIndex+1));
			totalQuestionscount.setText(Integer.toString(quizQuestions.size()));
			currentQuestion.setIsVisited(1);
			saveQuiz();
			// The answer rows have to be rebuilt before notifyDataSetChanged, because getView
			// reads listItems.
			adapter.setCurrentQuestion();
			adapter.notifyDataSetChanged();
		}
	}

	private void startTimer(){
		// A running timer is kept, so repeated startQuiz calls do not stack tick tasks. The first
		// tick comes after one second, then one each second on the Timer thread.
		if(quizTimer == null){
			quizTimer = new Timer();
			quizTimer.scheduleAtFixedRate(new UIUpdater(1), 1000, 1000);
		}
	}
	private void stopTimers(){
		if(quizTimer != null){
			quizTimer.cancel();
			quizTimer = null;
		}
	}
	private void setTimerValue(){
		// With remainingTime 300 the first call shows 00:05:00, and 00:00:00 appears on the 300th
		// tick. The next tick gives -1 and ends the quiz.
		int seconds = remainingTime-counter;
		String time = getTimeStrFromSec(seconds);
		if (seconds >= 0 ){
			lblTime.setText(time);
			counter++;
			// Saving the shown seconds as the resume time means a resumed quiz continues from the
			// value last displayed.
			appData.setResumeQuizTime(getSecondsFromTimeStr(time));
		}else{
			remainingTime = 0;
			finnishQuiz();
		}
	}
	/**
	 * 3725 seconds become 01:02:05. Hours are not wrapped at 24.
	 */
	private String getTimeStrFromSec(int seconds){
		int hours = seconds/3600;
		int minutes = (seconds%3600)/60;
		int sec = seconds%60;
		return String.format("%02d:%02d:%02d",hours, minutes, sec);
	}
	// reads the time shown in the timer label, not the given string
	private int getSecondsFromTimeStr(String timeStr){
		String[] times = lblTime.getText().toString().split(":");
		// "00:02:05" parses to 0*3600 + 2*60 + 5 = 125.
		return ((Integer.parseInt(times[0])*3600)+(Integer.parseInt(times[1])*60)+(Integer.parseInt(times[2])*1));
	}
	/**
	 * Feeds the question list view, with the question text in row 0 and the answers in the rows
	 * after it.
	 */
	private class QuestionAdapter extends BaseAdapter {
		static final int QUESTION = 0;
	    static final int ANSWER = 1;
	    private ArrayList<String> listItems;
	    private LayoutInflater mInflater;

	    public QuestionAdapter(Context context) {
	    	mInflater = LayoutInflater.from(context);
	        listItems = new ArrayList<String>();
	        
	    }
		// puts the answers in the shuffled order and records where the correct one ended up
		private void setCurrentQuestion(){
			listItems.clear();
			ArrayList<String> answers = currentQuestion.getAnswers();
			// Adding all answers first creates positions 1 to n, which the loop then overwrites in
			// shuffled order.
			listItems.add(QUESTION, currentQuestion.getQuestion());
			listItems.addAll(answers);
			int dbAnswerIndex = currentQuestion.getDBAnswerIndex();
			String[] indexes = currentQuestion.getRandomIndexStr().split("-");
			AppDebugLog.println("indexes : "+indexes);
			for(int i=0; i<indexes.length;i++){
				// Order entries are 1-based answer numbers and the stored correct index uses the
				// same numbering. With answers [A,B,C,D], order "3-1-4-2" and correct answer 4,
				// the rows read C,A,D,B and the correct row is 3.
				int index = Integer.parseInt(indexes[i]);
				listItems.set(i+1, answers.get(index-1));
				if(index == dbAnswerIndex){
					currentQuestion.setCorrectAnswerIndex(i+1);
				}
			}
		}
	    @Override
	    public int getCount() {
	        return listItems.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return listItems.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public int getViewTypeCount() {
	        return 2;
	    }

	    @Override
	    public int getItemViewType(int position) {
	        return position == 0 ? QUESTION : ANSWER;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // A new row is inflated on each call and convertView is never reused, so each redraw
	        // reads its selection state fresh from currentQuestion.
	        int type = getItemViewType(position);
	        View view;
	        if (type == QUESTION) {
	        	
	            view = mInflater.inflate(R.layout.cell_question, null);
	        	QuestionHolder questionHolder = new QuestionHolder();
	        	questionHolder.question = (TextView) view.findViewById(R.id.question);
	        	questionHolder.question.setText(listItems.get(position));
	        } else {
	            view = mInflater.inflate(R.layout.cell_answer, null);
	            AnswerHolder answerHolder = new AnswerHolder();
	            answerHolder.answer = (TextView) view.findViewById(R.id.answer);
	            answerHolder.circle = (ImageView) view.findViewById(R.id.selection);
	            answerHolder.answer.setText(listItems.get(position));
	            if(position == currentQuestion.getSelectedAnswerIndex())
	            	answerHolder.circle.setImageDrawable(getResources().getDrawable(R.drawable.circle_selected));
	            else
	            	answerHolder.circle.setImageDrawable(getResources().getDrawable(R.drawable.circle));
	        }

	        return view;
	    }

	    @Override
	    public boolean isEnabled(int position) {
	        // Disabling the question row keeps clicks on it from reaching the item click listener.
	        return getItemViewType(position) != QUESTION;
	    }
	    private class QuestionHolder{
	    	private TextView question;
	    }
	    private class AnswerHolder{
	    	private TextView answer;
	    	private ImageView circle;
	    }
	}
	/**
	 * TimerTask runs on a background thread, so views are only touched through runOnUiThread. Type
	 * 1 is the quiz clock, and other types do nothing.
	 */
	private class UIUpdater extends TimerTask {  
		private int type;
		public UIUpdater(int type){
			this.type = type;
		}
		@Override 
        public void run() {  
			  runOnUiThread(new Runnable(){  
                 public void run() { 
                	 switch (type) {
					case 1:
						setTimerValue();
						break;

					default:
						break;
					}
                 }  
             });  
        }  
	}
	/**
	 * Draws the filter rows of the go-to panel, taking labels and background colours from two
	 * string arrays that are read position by position.
	 */
	private class QuestionStatusAdapter extends BaseAdapter{
		private ArrayList<String> listItems;
		private ArrayList<String> listItemColors;
		private LayoutInflater mInflater;
		public QuestionStatusAdapter(Context context){
			mInflater = LayoutInflater.from(context);
			listItems = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.question_status)));
			listItemColors = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.question_status_colors)));
		}
		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("ViewHolder") public View getView(int position, View convertView,
				ViewGroup parent) {
				View view = mInflater.inflate(R.layout.cell_got_to_question_status, null);
				CellHolder holder = new CellHolder();
				holder.icon = (ImageView) view.findViewById(R.id.icon);
				holder.lbl = (TextView) view.findViewById(R.id.lbl);
				String txt = listItems.get(position);
				String colorStr = listItemColors.get(position);
				holder.lbl.setText(txt);
				// Color.parseColor throws IllegalArgumentException for a colour string it cannot
				// parse.
				view.setBackgroundColor(Color.parseColor(colorStr));
			
			return view;
		}
		private class CellHolder{
			private TextView lbl;
			private ImageView icon;
		}
		
	}
	/**
	 * Lists every quiz question with its 1-based number, on green once an answer is selected.
	 */
	private class GoToListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public GoToListAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return quizQuestions.size();
		}

		@Override
		public Object getItem(int position) {
			return quizQuestions.get(position).getQuestion();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellHolder holder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.cell_go_to_question_list, null);
				holder = new CellHolder();
				holder.option = (TextView) convertView.findViewById(R.id.option_name);
				convertView.setTag(holder);
			}else
				holder = (CellHolder) convertView.getTag();
			Question question = quizQuestions.get(position);
			holder.option.setText(Integer.toString(position+1)+"."+question.getQuestion());
			if(question.getSelectedAnswerIndex() == -1){
				convertView.setBackgroundColor(getResources().getColor(R.color.transparent));
			}
			else{
				convertView.setBackgroundColor(getResources().getColor(R.color.green));
			}
			return convertView;
		}
		
		private class CellHolder{
			private TextView option;
		}
		
	}
	/**
	 * Draws the filtered questions as numbered cells coloured by status.
	 */
	private class GoToGridAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public GoToGridAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return goToGridQuestions.size();
		}

		@Override
		public Object getItem(int position) {
			return goToGridQuestions.get(position).getQuestion();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellHolder holder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.cell_go_to_question_grid_view, null);
				holder = new CellHolder();
				holder.index = (TextView) convertView.findViewById(R.id.index);
				holder.bgr = (ImageView)convertView.findViewById(R.id.roundBgr);
				convertView.setTag(holder);
			}else
				holder = (CellHolder) convertView.getTag();
			Question question = goToGridQuestions.get(position);
			// The number shown is the position in the whole quiz, so a filtered grid can show for
			// example 2 and 5 side by side.
			String questionIndex = Integer.toString(quizQuestions.indexOf(question)+1);
			holder.index.setText(questionIndex);
			int resId; 
			String resName;
			// White means never visited, green means answered, and yellow means visited without an
			// answer.
			if(question.getIsVisited() == 0)
				resName = "rounded_white";
			else if(question.getSelectedAnswerIndex() != -1)
				resName = "rounded_green";
			else
				resName = "rounded_yellow";
			resId = appData.getResId(resName, QuizTestActivity.this, R.drawable.class);
			holder.bgr.setImageDrawable(getResources().getDrawable(resId));
			// The keyed tag sits next to the holder tag, and the grid click listener reads it
			// back.
			convertView.setTag(R.id.index, questionIndex);
			return convertView;
		}
		
		private class CellHolder{
			private TextView index;
			private ImageView bgr;
		}
		
	}
	/**
	 * Shows or hides the banner ad view.
	 */
	@Override
	public void displayAd(boolean showAd) {
		if(showAd){
			mAdView.setVisibility(View.VISIBLE);
			AppDebugLog.println("Ad View Height : "+mAdView.getHeight());
		}else
			mAdView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if(animation.equals(goToShowAnimation)){
			AppDebugLog.println("In goToShowAnimation onAnimationEnd : "+goToAnimationMargin);
			// Because the animations do not fill after, the panel snaps back when one ends.
			// Setting the margin here puts it where the slide finished: 0 for on screen, minus the
			// width for off screen.
			bgrParams.rightMargin = 0; 
			bgr.setLayoutParams(bgrParams);
			isGoToMenuVisible = true;
			bgr.setVisibility(View.VISIBLE);
		}else if(animation.equals(goToHideAnimation)){
			AppDebugLog.println("In goToHideAnimation onAnimationEnd : "+goToAnimationMargin);
			bgrParams.rightMargin = -goToAnimationMargin; 
			bgr.setLayoutParams(bgrParams);
			isGoToMenuVisible = false;
			bgr.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Needed by Animation.AnimationListener, and there is nothing to do on repeat or start.
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

}
