/*
 * Shows the questions of one subcategory, or the signed-in user's favourite questions, one at a
 * time in reading mode. The question and its four answers appear as list rows, and the correct
 * answer's row is tinted green. The "isFavorite" extra picks the source list, and the "category"
 * extra ("catId" or "catId;subCatId") picks the category and sets the title. Prev and next move an
 * index that setQuestion keeps inside the list. The favourite button adds or removes the current
 * question in the user's favourites, rebuilds the user's ";"-joined id string and saves the user
 * through ApplicationData.
 */
package com.ralsaria.questions.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsaria.custom.ActivityAdMobInterface;
import com.ralsaria.custom.ActivityInterface;
import com.ralsaria.custom.CustomAdListener;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Category;
import com.ralsaria.data.Question;
import com.ralsaria.data.SubCategory;
import com.ralsaria.data.User;
import com.ralsaria.ui.FavoriteQuestionActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortevia.ralsaria.R;

import java.util.ArrayList;

public class ReadingModeQuestionActivity extends Activity implements
		ActivityInterface, ActivityAdMobInterface {

	/**
	 * Both ids stay -1 unless the "category" extra supplies them.
	 */
	private int catId = -1;
	private int subCatId = -1;
	private Context context;
	private Category category;
	private SubCategory subCategory;
	private Question currentQuestion;
	private QuestionAdapter adapter;
	private TextView curerntIndexTextView;
	private ApplicationData appData;
	private ArrayList<Question> questions;
	/**
	 * Index into questions; setQuestion keeps it within 0..size-1.
	 */
	private int currenrQuestionIndex;
	/**
	 * Stays -1 until a question is shown, so no answer row matches it before then.
	 */
	private int correctAnswerIndex;
	private TextView catName;
	private TextView totalQuestionscount;
	private ImageView btnFavorite;
	private LinearLayout countContainer;
	private RelativeLayout bgr;
	/**
	 * True only when the "isFavorite" extra is true; it changes what favoriteClicked does.
	 */
	private boolean isFavoriteMode;
	private User currentUser;
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reading_mode_question);
		listView = (ListView) findViewById(R.id.question);
		btnFavorite = (ImageView) findViewById(R.id.btnFavorite);
		catName = (TextView) findViewById(R.id.catName);
		curerntIndexTextView = (TextView) findViewById(R.id.currentIndex);
		totalQuestionscount = (TextView) findViewById(R.id.totalQuestions);
		bgr = (RelativeLayout) findViewById(R.id.bgr);
		countContainer = (LinearLayout) findViewById(R.id.countContainer);

		// Look up the AdView as a resource and load a request.
		mAdView = (AdView) this.findViewById(R.id.adView);
		mAdView.setAdListener(new CustomAdListener(this));
		mAdView.loadAd(new AdRequest.Builder().build());

		initialize();
	}

	@Override
	protected void onPause() {
		mAdView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mAdView.destroy();
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();

		mAdView.resume();

		if (catName != null) {
			if (isFavoriteMode)
				catName.setVisibility(View.VISIBLE);

			else
				catName.setVisibility(View.VISIBLE);
		}
	}

	public void homeClicked(View sender) {

		appData.goToHomeScreen(this);
	}

	@SuppressWarnings("unused")
	private void initialize() {

		appData = ApplicationData.getSharedInstance();
		context = appData.getAppContext();
		currentUser = appData.getCurrentUser();
		correctAnswerIndex = -1;
		isFavoriteMode = false;

		// Without the "isFavorite" extra there is nothing to show, so the screen closes.
		if (getIntent().hasExtra("isFavorite")) {
			boolean isFavorite = getIntent().getBooleanExtra("isFavorite",
					false);
			if (isFavorite) {
				setQuestionsListForFavorite();
				this.isFavoriteMode = true;
			}

			else {
				setQuestionsList();
				this.isFavoriteMode = false;
			}
		}

		else {
			this.finish();
			return;
		}

		// No Questions (a list that was never assigned counts as none)
		if (this.questions == null || this.questions.size() <= 0) {
			bgr.setVisibility(View.VISIBLE);
			btnFavorite.setVisibility(View.INVISIBLE);
			countContainer.setVisibility(View.GONE);
		}

		// Questions Found
		else {
			bgr.setVisibility(View.GONE);
			btnFavorite.setVisibility(View.VISIBLE);
			countContainer.setVisibility(View.VISIBLE);
			setListView();
		}

		// The category extra is parsed again here to set the title; if present, it replaces the
		// favourites title set earlier. For example, "12" titles with category 12, and "12;5"
		// titles with subcategory 5.
		if (getIntent().hasExtra("category")) {

			String category = getIntent().getStringExtra("category");
			String[] breakdown = category.split(";");

			// A value with more than two parts leaves catId, subCatId and the title unchanged.
			if (breakdown.length == 1) {

				catId = Integer.parseInt(breakdown[0]);
				this.category = appData.getCategoryFromId(catId);
				catName.setText(this.category.getName());
			}

			else if (breakdown.length == 2) {

				catId = Integer.parseInt(breakdown[0]);
				this.category = appData.getCategoryFromId(catId);

				subCatId = Integer.parseInt(breakdown[1]);
				this.subCategory = appData.getSubCategoryFromId(subCatId);
				catName.setText(this.subCategory.getName());
			}
		}
	}

	/**
	 * Questions are loaded only from a subcategory, so a one-part extra such as "12" leaves
	 * questions null, and initialize shows the empty state.
	 */
	private void setQuestionsList() {

		if (getIntent().hasExtra("category")) {

			String category = getIntent().getStringExtra("category");
			String[] breakdown = category.split(";");

			if (breakdown.length == 1) {

				catId = Integer.parseInt(breakdown[0]);
				this.category = appData.getCategoryFromId(catId);
			}

			else if (breakdown.length == 2) {

				catId = Integer.parseInt(breakdown[0]);
				this.category = appData.getCategoryFromId(catId);

				subCatId = Integer.parseInt(breakdown[1]);
				this.subCategory = appData.getSubCategoryFromId(subCatId);
			}
		}

		if (this.category != null && this.subCategory != null) {
			this.currenrQuestionIndex = 0;
			this.questions = this.subCategory.getQuestions();
		}
	}

	/**
	 * Reads currentUser without a null check, so favourite mode needs a signed-in user.
	 */
	private void setQuestionsListForFavorite() {
		catName.setText(getString(R.string.title_favorite_questions_screen));
		this.currenrQuestionIndex = 0;
		this.questions = this.currentUser.getFavoriteQuestions();
	}

	/**
	 * The adapter must exist before setQuestion runs, because setQuestion fills and refreshes it.
	 */
	private void setListView() {

		this.currentQuestion = this.questions.get(this.currenrQuestionIndex);

		adapter = new QuestionAdapter(this.context);
		listView.setAdapter(adapter);
		setQuestion(this.currenrQuestionIndex);
	}

	/**
	 * In favourite mode a tap always removes the current question. If that empties the list, the
	 * user goes back to the favourites list screen. Otherwise the same index is shown again, or
	 * the new last question if the index now points past the end.
	 */
	public void favoriteClicked(View sender) {

		// Is Favorite Mode
		if (this.isFavoriteMode) {
			removeQuestionFromUser();
			this.appData.updateUser(this.currentUser);

			if (this.questions.size() <= 0) {
				startActivity(new Intent(this, FavoriteQuestionActivity.class));
				this.finish();
			}

			else {
				// For example, with three favourites and index 2 removed, two remain and min(2, 1)
				// shows index 1.
				this.setQuestion(Math.min(this.currenrQuestionIndex, this.questions.size() - 1));
			}

			adapter.notifyDataSetChanged();
		}

		else {

			// Outside favourite mode, changing favourites needs a signed-in user, so a guest only
			// sees an alert.
			if (this.currentUser == null) {
				appData.showUserAlert(this,
						getString(R.string.alert_title_msg),
						getString(R.string.alert_body_please_login), null);
			}

			else {
				changeFavoriteStatus();
			}

		}
	}

	public void prevClicked(View sender) {
		// At the first question this gives -1, which setQuestion clamps back to 0 without
		// redrawing.
		currenrQuestionIndex = currenrQuestionIndex - 1;
		setQuestion(currenrQuestionIndex);
	}

	public void nextClicked(View sender) {
		currenrQuestionIndex = currenrQuestionIndex + 1;
		setQuestion(currenrQuestionIndex);
	}

	/**
	 * The tag "1" or "0" is set by checkForFavoriteQuestion from the user's favourites. This flips
	 * the tag, the icon and the list entry together, then saves the user.
	 */
	private void changeFavoriteStatus() {

		if (btnFavorite.getTag().toString() == "1") {
			btnFavorite.setTag("0");
			btnFavorite.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_favorits_normal_icon));
			removeQuestionFromUser();
		} else {
			btnFavorite.setTag("1");
			btnFavorite.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_favorits_active_icon));
			addQuestionForUser();
		}

		this.appData.updateUser(this.currentUser);
	}

	/**
	 * The question is added only if not already present. The id string is then rebuilt from the
	 * whole list; for example, ids 7 and 12 give "7;12".
	 */
	private void addQuestionForUser() {

		ArrayList<Question> favQuestionList = this.currentUser
				.getFavoriteQuestions();

		if (!favQuestionList.contains(this.currentQuestion)) {
			favQuestionList.add(this.currentQuestion);
		}

		String ids = "";

		for (Question question : favQuestionList) {

			int index = favQuestionList.indexOf(question);

			if (index == 0) {
				ids = Long.toString(question.getID());
			}

			else {
				ids = ids + ";"
						+ Long.toString(question.getID());
			}
		}

		this.currentUser.setFavoriteQuestionIds(ids);
	}

	/**
	 * Mirrors addQuestionForUser. An empty list leaves the id string as "".
	 */
	private void removeQuestionFromUser() {

		ArrayList<Question> favQuestionList = this.currentUser
				.getFavoriteQuestions();

		if (favQuestionList.contains(this.currentQuestion)) {
			favQuestionList.remove(this.currentQuestion);
		}

		String ids = "";

		for (Question question : favQuestionList) {

			int index = favQuestionList.indexOf(question);

			if (index == 0) {
				ids = Long.toString(question.getID());
			}

			else {
				ids = ids + ";"
						+ Long.toString(question.getID());
			}
		}

		this.currentUser.setFavoriteQuestionIds(ids);
	}

	/**
	 * Only an in-range index redraws the screen. An out-of-range index is just clamped, and the
	 * current question and rows stay as they were.
	 */
	private void setQuestion(int index) {

		if (index < 0)
			this.currenrQuestionIndex = 0;

		else if (index >= this.questions.size())
			this.currenrQuestionIndex = this.questions.size() - 1;

		else {
			this.currenrQuestionIndex = index;
			this.currentQuestion = this.questions.get(this.currenrQuestionIndex);

			checkForFavoriteQuestion();

			// Adapter position 0 is the question, so answer n sits at position n and this index
			// can be compared with positions directly.
			this.correctAnswerIndex = this.currentQuestion.getDBAnswerIndex();
			curerntIndexTextView
					.setText(Integer.toString(this.currenrQuestionIndex + 1));
			totalQuestionscount.setText(Integer.toString(this.questions.size()));
			adapter.setCurrentQuestion();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * With no user the tag and icon are left as they were.
	 */
	private void checkForFavoriteQuestion() {

		if (this.currentUser != null) {

			ArrayList<Question> favQuestionList = this.currentUser
					.getFavoriteQuestions();

			if (favQuestionList.contains(this.currentQuestion)) {
				btnFavorite.setTag("1");
				btnFavorite.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_favorits_active_icon));
			}

			else {
				btnFavorite.setTag("0");
				btnFavorite.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_favorits_normal_icon));
			}
		}
	}

	@Override
	public void displayAd(boolean display) {
		if (display) {
			mAdView.setVisibility(View.VISIBLE);
		} else
			mAdView.setVisibility(View.GONE);
	}

	/**
	 * The adapter class for the List View
	 */
	private class QuestionAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private ArrayList<String> listItems;

		static final int QUESTION = 0;
		static final int ANSWER = 1;

		public QuestionAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			listItems = new ArrayList<String>();
		}

		/**
		 * Reads the outer currentQuestion, so it must run after setQuestion assigns it.
		 */
		private void setCurrentQuestion() {

			listItems.clear();

			listItems.add(currentQuestion.getQuestion());
			listItems.add(currentQuestion.getAns1());
			listItems.add(currentQuestion.getAns2());
			listItems.add(currentQuestion.getAns3());
			listItems.add(currentQuestion.getAns4());

		}

		public int getCount() {
			return listItems.size();
		}

		public Object getItem(int position) {
			return listItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types, matching the question and answer row layouts.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? QUESTION : ANSWER;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			int type = getItemViewType(position);

			if (type == QUESTION) {
				view = mInflater.inflate(R.layout.cell_question, null);
				QuestionHolder holder = new QuestionHolder();
				holder.question = (TextView) view.findViewById(R.id.question);
				holder.question.setText(listItems.get(position));
			}

			else {
				view = mInflater.inflate(R.layout.cell_answer, null);
				AnswerHolder holder = new AnswerHolder();
				holder.answer = (TextView) view.findViewById(R.id.answer);
				holder.circle = (ImageView) view.findViewById(R.id.selection);
				holder.answer.setText(listItems.get(position));

				// For example, a stored answer index of 3 tints the row at position 3, which holds
				// getAns3().
				if (position == correctAnswerIndex) {
					view.setBackgroundColor(getResources().getColor(
							R.color.green));
				}
			}

			return view;
		}

		@Override
		public boolean isEnabled(int position) {
			// The question row can't be selected; only answer rows respond to taps.
			return (getItemViewType(position) == QUESTION) ? false : true;
		}

		private class QuestionHolder {
			private TextView question;
		}

		private class AnswerHolder {
			private TextView answer;
			private ImageView circle;
		}
	}

	private ListView listView;
}
