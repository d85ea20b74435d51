/*
 * Shows the outcome of a finished quiz. On creation it takes the user, the question list and the
 * quiz settings from the ApplicationData singleton, counts skipped, right and wrong answers, and
 * stores the results as strings in fields. Two inner adapters read those fields and the shared
 * question list to fill a statistics grid and a per-question review list. When a user is present,
 * the same figures are parsed back into a Statics record and saved. A banner and an interstitial
 * ad load at the same time, and the interstitial's listener removes the loading overlay and
 * progress dialog once that ad closes or fails.
 */
package com.ralsaria.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsaria.custom.ActivityAdMobInterface;
import com.ralsaria.custom.AppDebugLog;
import com.ralsaria.custom.CustomAdListener;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Question;
import com.ralsaria.data.Statics;
import com.ralsaria.data.User;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nortevia.ralsaria.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements ActivityAdMobInterface, whose displayAd method toggles the banner's visibility; the
 * banner's CustomAdListener is given this activity.
 */
public class QuizTestResultActivity extends Activity implements ActivityAdMobInterface{

	private RelativeLayout bgr;
	private ProgressDialog pdialog;
	private Context context;
	private User currentUser;
	private ApplicationData appData;
	private ArrayList<Question>questions;
	/**
	 * Result figures are kept as display strings, and checkForUser parses the counts back to int.
	 * takenTime stays empty unless the launching intent carries a "takenTime" extra.
	 */
	private String examDate="",examTime="",takenTime="",totalQuestions="",answerdQuestions="";
	private String skippedquestions="",rightAnswers="",wrongAnswers="",score="",result="";
	private ListView staticsListView,questionsListView;
	private StaticsAdapter staticsAdapter;
	private QuestionAdapter questionAdapter;
	private RelativeLayout statisticsContaciner;
	/**
	 * Formats examDate as day.month.year followed by hours:minutes on a 24-hour clock.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private AdView mAdView;
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz_test_result);
		this.bgr = (RelativeLayout)findViewById(R.id.bgr);
		// The overlay and progress dialog stay up until the interstitial is closed or fails to
		// load. If the ad never answers, nothing on this screen hides them.
		this.bgr.setVisibility(View.VISIBLE);
		this.showProgressDialog();
		this.statisticsContaciner = (RelativeLayout)findViewById(R.id.statisticsContaciner);
		this.statisticsContaciner.setBackgroundColor(getResources().getColor(R.color.theme_light_color));
		this.staticsListView = (ListView)findViewById(R.id.staticsList);
		this.questionsListView = (ListView) findViewById(R.id.questions);
		this.mAdView = (AdView) this.findViewById(R.id.adView);
		this.mAdView.setAdListener(new CustomAdListener(this));
		this.mAdView.loadAd(new AdRequest.Builder().build());
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		// The load starts before the listener below is attached; that listener's onAdLoaded shows
		// the interstitial as soon as it arrives.
		this.loadInterstitial();
		this.interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				showInterstitial();
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				AppDebugLog.println("onAdFailedToLoad : "+getErrorReason(errorCode));
				bgr.setVisibility(View.GONE);
				cancelProgressDialog();
			}
			
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				AppDebugLog.println("In onAdClosed : ");
				bgr.setVisibility(View.GONE);
				cancelProgressDialog();
			}
		});
		
		// initialize runs after the ad setup, so the results are computed and the lists are filled
		// while the overlay is visible.
		this.initialize();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.mAdView.resume();
	}
	
	@Override
	protected void onPause() {
		// The banner is paused before the superclass call, mirroring onResume, which resumes it
		// after the superclass call.
		this.mAdView.pause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		this.mAdView.destroy();
		// Dismisses the progress dialog so it does not outlive the activity when the interstitial
		// never called back.
		this.cancelProgressDialog();
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the shared ApplicationData reapply the activity's orientation after a configuration
		// change.
		ApplicationData.getSharedInstance().setActivityOrientation(this);
	}
	
	public void homeClicked(View view){
		this.appData.goToHomeScreen(this);
	}
	
	/**
	 * currentUser may be null, and in that case checkForUser skips saving the record.
	 */
	private void initialize(){
		this.appData = ApplicationData.getSharedInstance();
		this.context = this.appData.getAppContext();
		this.currentUser = this.appData.getCurrentUser();
		this.questions = this.appData.getQuizQuestions();
		this.setResult();
	}
	
	/**
	 * Order matters here: the adapters attached in setStatics and setQuestions read the fields
	 * that generateStatistics fills, and checkForUser parses those same fields.
	 */
	private void setResult(){
		
		this.generateStatistics();
		this.setStatics();
		this.setQuestions();
		this.checkForUser();
	}
	
	/**
	 * Turns the string figures back into numbers, with times going through getSecondsFromTimeStr
	 * and counts through Integer.parseInt. The record is inserted through appData and also
	 * appended to the user's in-memory list, so both hold it.
	 */
	private void checkForUser(){
		AppDebugLog.println("currentUser in checkForUser : "+this.currentUser);
		if(this.currentUser != null){
			Statics statics = new Statics();
			AppDebugLog.println("currentUserId in checkForUser : "+this.currentUser.getID());
			// The user ID is cast to int for the record.
			statics.setUserId((int)this.currentUser.getID());
			statics.setTestDate(this.examDate);
			statics.setExamTime(this.getSecondsFromTimeStr(this.examTime));
			statics.setTakenTime(this.getSecondsFromTimeStr(this.takenTime));
			statics.setTotalQuestions(Integer.parseInt(this.totalQuestions));
			statics.setUserAnsweredCount(Integer.parseInt(this.answerdQuestions));
			statics.setUserSkippedCount(Integer.parseInt(this.skippedquestions));
			statics.setUserRightCount(Integer.parseInt(this.rightAnswers));
			statics.setUserWrongCount(Integer.parseInt(this.wrongAnswers));
			statics.setScore(this.score);
			statics.setResult(this.result);
			this.appData.insertStatics(statics);
			this.currentUser.getStaticsList().add(statics);
		}
	}
	
	private void generateStatistics(){
		
		// examDate is the moment this result screen opens, not the moment the quiz started.
		this.examDate = this.dateFormat.format(new Date());
		// getQuizTime is treated as seconds, so for example 1500 becomes 00:25:00.
		this.examTime = this.getTimeStrFromSec(this.appData.getQuizTime());
		if(this.getIntent().hasExtra("takenTime")){
			this.takenTime = this.getIntent().getStringExtra("takenTime");
		}
		// totalQuestions comes from the configured count rather than questions.size(), and it is
		// the divisor for the percentage.
		this.totalQuestions = Integer.toString(this.appData.getQuizQuestionCount());
		this.generateScore();
	}
	
	/**
	 * A selected index of -1 marks a skipped question. Any other index counts as answered, and
	 * counts as right only when it equals the correct index. For example, 10 questions with 2
	 * skipped and 6 right give answered 8, wrong 2, score 6/10 and result 60%.
	 */
	private void generateScore(){
		int answerdCount = 0,rightAnswerdCount = 0,skippedAnswerdCount=0,wrongCount = 0;
		for(Question q : this.questions){
			AppDebugLog.println("Question in generateScore : "+q.getFlag()+" : "+q.getCorrectAnswerIndex()+" : "+q.getSelectedAnswerIndex());
			if(q.getSelectedAnswerIndex() == -1){
				++skippedAnswerdCount;
			}
			else{
				++answerdCount;
				if(q.getSelectedAnswerIndex() == q.getCorrectAnswerIndex()){
					++rightAnswerdCount;
				}
			}
		}
		wrongCount = answerdCount - rightAnswerdCount;
		this.answerdQuestions = Integer.toString(answerdCount);
		this.skippedquestions = Integer.toString(skippedAnswerdCount);
		this.rightAnswers = Integer.toString(rightAnswerdCount);
		this.wrongAnswers = Integer.toString(wrongCount);
		this.score = Integer.toString(rightAnswerdCount)+"/"+this.totalQuestions;
		// Integer division truncates the percentage: 2 right out of 3 gives 200/3 = 66, so the
		// result is 66%.
		int result = (rightAnswerdCount*100)/Integer.parseInt(this.totalQuestions);
		this.result = Integer.toString(result)+"%";
		
	}
	
	/**
	 * The adapter is created only once; a later call leaves the existing one in place.
	 */
	private void setStatics(){
		if(this.staticsAdapter == null){
			this.staticsAdapter = new StaticsAdapter(this);
			this.staticsListView.setAdapter(this.staticsAdapter);
		}
	}
	
	private void setQuestions(){
		if(this.questionAdapter == null){
			this.questionAdapter = new QuestionAdapter(this);
			this.questionsListView.setAdapter(this.questionAdapter);
		}
	}
	
	/**
	 * Splits seconds into zero-padded hours, minutes and seconds. For 3725, that is 3725/3600 = 1,
	 * (3725%3600)/60 = 2 and 3725%60 = 5, giving 01:02:05.
	 */
	private String getTimeStrFromSec(int totalSecs){
    	int hours = totalSecs / 3600;
    	int minutes = (totalSecs % 3600) / 60;
    	int seconds = totalSecs % 60;
    	return String.format("%02d:%02d:%02d",hours,minutes, seconds);
    }

    /**
     * Reverses getTimeStrFromSec: 01:02:05 gives 3600 + 120 + 5 = 3725. It expects at least three
     * colon-separated integers.
     */
    private int getSecondsFromTimeStr(String timeStr){
    	String[] times = timeStr.split(":");
    	return (Integer.parseInt(times[0])*3600)+(Integer.parseInt(times[1])*60)+(Integer.parseInt(times[2]) * 1);
    }
	
	/**
	 * Each row shows two label/value pairs side by side, with the labels taken from a string array
	 * that is split into halves.
	 */
	private class StaticsAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		private ArrayList<String>listItems,listItems1;
		
		private class CellHolder {
			private TextView lbl1,lbl2,value1,value2;
		}
		
		public StaticsAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
			String[] statistics = getResources().getStringArray(R.array.quiz_result_statistics_options);
			this.listItems = new ArrayList<String>();
			this.listItems1 = new ArrayList<String>();
			
			// First half of the labels goes to the left column, the rest to the right column
			int index = 0;
			for(String stats : statistics){
				if(index < (statistics.length/2)){
					this.listItems.add(stats);
				}
				else{
					this.listItems1.add(stats);
				}
				index +=1;
			}
		}

		@Override
		public int getCount() {
			// The row count is the size of the left half, but the switch in getView fills only
			// positions 0 to 4.
			return this.listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return this.listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellHolder holder;
			// Holder pattern: a new cell caches its four TextViews in its tag, and a recycled cell
			// reuses them.
			if (convertView == null) {
				convertView = this.mInflater.inflate(R.layout.cell_quiz_statistics, null);
				holder = new CellHolder();
				holder.lbl1 = (TextView)convertView.findViewById(R.id.lbl1);
				holder.value1 = (TextView)convertView.findViewById(R.id.value1);
				holder.lbl2 = (TextView)convertView.findViewById(R.id.lbl2);
				holder.value2 = (TextView)convertView.findViewById(R.id.value2);
				convertView.setTag(holder);
			} else {
				holder = (CellHolder) convertView.getTag();
			}
			
			// Each position pairs a fixed left value with a fixed right value, and that pairing
			// must match the order of the labels in the string array.
			switch (position) {
			case 0:
				holder.lbl1.setText(this.listItems.get(position));
				holder.value1.setText(examDate);
				holder.lbl2.setText(this.listItems1.get(position));
				holder.value2.setText(skippedquestions);
				break;
			case 1:
				holder.lbl1.setText(this.listItems.get(position));
				holder.value1.setText(examTime);
				holder.lbl2.setText(this.listItems1.get(position));
				holder.value2.setText(rightAnswers);
				break;
			case 2:
				holder.lbl1.setText(this.listItems.get(position));
				holder.value1.setText(takenTime);
				holder.lbl2.setText(this.listItems1.get(position));
				holder.value2.setText(wrongAnswers);
				break;
			case 3:
				holder.lbl1.setText(this.listItems.get(position));
				holder.value1.setText(totalQuestions);
				holder.lbl2.setText(this.listItems1.get(position));
				holder.value2.setText(score);
				break;
			case 4:
				holder.lbl1.setText(this.listItems.get(position));
				holder.value1.setText(answerdQuestions);
				holder.lbl2.setText(this.listItems1.get(position));
				holder.value2.setText(result);
				break;
			default:
				break;
			}
			return convertView;
		}
		
	}

	@Override
	public void displayAd(boolean status) {
		if(status){
			this.mAdView.setVisibility(View.VISIBLE);
		}
		else{
			this.mAdView.setVisibility(View.GONE);
		}
	}

	/**
	 * The emulator and the listed device ID are registered as test devices, which receive test ads
	 * instead of live ones.
	 */
	private void loadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
		this.interstitialAd.loadAd(adRequest);
	}

	private void showInterstitial() {
		// If the ad is not ready, only a log line is written.
		if (this.interstitialAd.isLoaded()) {
			this.interstitialAd.show();
		} else {
			AppDebugLog.println("Interstitial ad was not ready to be shown.");
		}
	}
	
	/**
	 * Maps the four known AdRequest error codes to text for the log; any other code gives an empty
	 * string.
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
	    switch(errorCode) {
	        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
	            errorReason = "Internal error";
	            break;
	        case AdRequest.ERROR_CODE_INVALID_REQUEST:
	            errorReason = "Invalid request";
	            break;
	        case AdRequest.ERROR_CODE_NETWORK_ERROR:
	            errorReason = "Network Error";
	            break;
	        case AdRequest.ERROR_CODE_NO_FILL:
	            errorReason = "No fill";
	            break;
	    }
	    return errorReason;
	}
	
	/**
	 * Builds one cell per quiz question, showing its four answers in shuffled order and colouring
	 * the user's choice and the correct answer.
	 */
	private class QuestionAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		/**
		 * One scratch list is shared by every getView call, and it is cleared and refilled for
		 * each row.
		 */
		private ArrayList<String>answers;
		
		private class CellHolder{
			private TextView question,ans1,ans2,ans3,ans4;
		}
		
		public QuestionAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
			this.answers = new ArrayList<String>();
		}

		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellHolder holder;
			if (convertView == null) {
				convertView = this.mInflater.inflate(R.layout.cell_question_answer, null);
				holder = new CellHolder();
				holder.question = (TextView)convertView.findViewById(R.id.question);
				holder.ans1 = (TextView)convertView.findViewById(R.id.ans1);
				holder.ans2 = (TextView)convertView.findViewById(R.id.ans2);
				holder.ans3 = (TextView)convertView.findViewById(R.id.ans3);
				holder.ans4 = (TextView)convertView.findViewById(R.id.ans4);
				
				convertView.setTag(holder);
			} else {
				holder = (CellHolder) convertView.getTag();
			}
			this.answers.clear();
			
			Question dQuestion = questions.get(position);
			ArrayList<String>currentAnswers = dQuestion.getAnswers();
			// The answers are copied first so the list already has the right size for the set(i,
			// ...) calls below.
			this.answers.addAll(currentAnswers);
			// Arrange the answers in the shuffled order given by the 1-based index string
			String[] indexes = dQuestion.getRandomIndexStr().split("-");
			for(int i = 0;i < indexes.length;i += 1){
				// For example, the index string 3-1-4-2 places original answers 3, 1, 4 and 2 into
				// slots 0 to 3.
				int index = Integer.parseInt(indexes[i]);
				this.answers.set(i, currentAnswers.get(index-1));
			}			
			holder.question.setText(Integer.toString(position+1)+"."+dQuestion.getQuestion());
			// Exactly four answer slots are read, so the list must hold at least four entries.
			holder.ans1.setText(this.answers.get(0));
			holder.ans2.setText(this.answers.get(1));
			holder.ans3.setText(this.answers.get(2));
			holder.ans4.setText(this.answers.get(3));
			// Every background is reset to white first, because a recycled cell still carries the
			// colours from its previous question.
			holder.question.setBackgroundColor(getResources().getColor(R.color.white));
			holder.ans1.setBackgroundColor(getResources().getColor(R.color.white));
			holder.ans2.setBackgroundColor(getResources().getColor(R.color.white));
			holder.ans3.setBackgroundColor(getResources().getColor(R.color.white));
			holder.ans4.setBackgroundColor(getResources().getColor(R.color.white));
			
			int correctAnswerIndex = dQuestion.getCorrectAnswerIndex();
			int selectedAnswerIndex = dQuestion.getSelectedAnswerIndex();
			
			// Answer views are tagged with their index in the layout
			View selectedAnswerView = convertView.findViewWithTag(Integer.toString(selectedAnswerIndex));
			// The selected view turns red first; if it is also the correct one, the green set
			// below overwrites it, so a right answer shows only green.
			if(selectedAnswerView!=null){
				selectedAnswerView.setBackgroundColor(getResources().getColor(R.color.red));
			}
			
			View correctAnswerView = convertView.findViewWithTag(Integer.toString(correctAnswerIndex));
			if(correctAnswerView!=null){
				correctAnswerView.setBackgroundColor(getResources().getColor(R.color.green));
			}
			
			// A skipped question also gets a yellow background on its question text.
			if(dQuestion.getSelectedAnswerIndex() == -1){
				holder.question.setBackgroundColor(getResources().getColor(R.color.yellow));
			}
			return convertView;
		}
	}
	
	private void showProgressDialog(){
		// The null check keeps a second call from opening another dialog; cancelProgressDialog
		// sets the field back to null.
		if(this.pdialog == null){
    		this.pdialog = ProgressDialog.show(this, getResources().getString(R.string.alert_body_wait),
    				getResources().getString(R.string.alert_body_quiz_result));
    		AppDebugLog.println("Dialog Showed : ");
    	}
	}
	
	private void cancelProgressDialog(){
		// After the first dismissal pdialog is null, so later calls do nothing; this lets
		// onAdClosed, onAdFailedToLoad and onDestroy all call it.
		if(this.pdialog != null){
			AppDebugLog.println("Dialog Canceled : ");
    		this.pdialog.dismiss();
    		this.pdialog = null;
    	}
	}
}
