/*
 * Lists every question of a category or subcategory, or the user's favourites, each with its
 * correct answer, in one scrolling list. The "isFavorite" extra picks favourites; otherwise the
 * "category" extra ("catId" or "catId;subCatId") picks a category's or a subcategory's questions
 * and sets the title. An adapter over the activity's questions list builds one numbered row per
 * question. When no questions are found no adapter is set, and the list shows the "noRecords" view
 * instead.
 */
package com.ralsaria.questions.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsaria.custom.ActivityAdMobInterface;
import com.ralsaria.custom.ActivityInterface;
import com.ralsaria.custom.CustomAdListener;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Category;
import com.ralsaria.data.Question;
import com.ralsaria.data.SubCategory;
import com.ralsaria.data.User;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortevia.ralsaria.R;

import java.util.ArrayList;

public class RevisionModeQuestionActivity extends Activity implements
		ActivityInterface, ActivityAdMobInterface {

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
	private int currenrQuestionIndex;
	private int correctAnswerIndex;
	private TextView catName;
	private TextView totalQuestionscount;
	private ImageView btnFavorite;
	private boolean isFavoriteMode;
	private User currentUser;
	private AdView mAdView;
	private TextView noReords;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_revision_mode_question);
		listView = (ListView) findViewById(R.id.revisionQuestions);
		noReords = (TextView) findViewById(R.id.noRecords);
		// The ListView shows this view while it has no adapter or an empty one, which covers every
		// case where no questions load.
		listView.setEmptyView(noReords);
		btnFavorite = (ImageView) findViewById(R.id.btnFavorite);
		catName = (TextView) findViewById(R.id.catName);
		curerntIndexTextView = (TextView) findViewById(R.id.currentIndex);
		totalQuestionscount = (TextView) findViewById(R.id.totalQuestions);

		// Look up the AdView as a resource and load a request.
		mAdView = (AdView) this.findViewById(R.id.adView);
		mAdView.setAdListener(new CustomAdListener(this));
		mAdView.loadAd(new AdRequest.Builder().build());

		initialize();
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

	public void homeClicked(View sender) {

		appData.goToHomeScreen(this);
	}

	/**
	 * If the "isFavorite" extra is missing the screen finishes at once; if no category matches,
	 * questions stays null and no list is shown.
	 */
	private void initialize() {

		appData = ApplicationData.getSharedInstance();
		context = appData.getAppContext();
		currentUser = appData.getCurrentUser();
		correctAnswerIndex = -1;
		isFavoriteMode = false;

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

		// Questions Found
		if (this.questions != null && this.questions.size() > 0) {
			setListView();
		}
	}

	/**
	 * A one-part extra loads the whole category, and a two-part one loads only the subcategory. If
	 * a lookup returns null, questions stays null and the title is not set.
	 */
	private void setQuestionsList() {

		if (getIntent().hasExtra("category")) {

			String category = getIntent().getStringExtra("category");
			String[] breakdown = category.split(";");

			if (breakdown.length == 1) {

				catId = Integer.parseInt(breakdown[0]);
				this.category = appData.getCategoryFromId(catId);

				if (this.category != null) {
					this.currenrQuestionIndex = 0;
					this.questions = this.category.getQuestions();
					catName.setText(this.category.getName());
				}
			}

			else if (breakdown.length == 2) {

				catId = Integer.parseInt(breakdown[0]);
				this.category = appData.getCategoryFromId(catId);

				subCatId = Integer.parseInt(breakdown[1]);
				this.subCategory = appData.getSubCategoryFromId(subCatId);

				if (this.category != null && this.subCategory != null) {
					this.currenrQuestionIndex = 0;
					this.questions = this.subCategory.getQuestions();
					catName.setText(this.subCategory.getName());
				}
			}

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

	private void setListView() {

		this.currentQuestion = this.questions.get(this.currenrQuestionIndex);
		adapter = new QuestionAdapter(this.context);
		listView.setAdapter(adapter);
	}

	/**
	 * The adapter class for the List View
	 */
	private class QuestionAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public QuestionAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the activity's questions field directly, so the row count follows whatever
			// list that field holds.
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

			// Rows are recycled: a new row is inflated only when none is offered, and its views
			// are cached in a CellHolder tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.cell_revision_mode_question, null);
				holder = new CellHolder();
				holder.question = (TextView) convertView
						.findViewById(R.id.question);
				holder.answer = (TextView) convertView
						.findViewById(R.id.answer);
				convertView.setTag(holder);
			}

			else
				holder = (CellHolder) convertView.getTag();

			Question ques = questions.get(position);
			// The stored answer index is 1-based, so an index of 2 reads getAnswers().get(1).
			String ans = ques.getAnswers().get(ques.getDBAnswerIndex() - 1);

			// Questions are numbered from 1, for example "1.question text".
			holder.question.setText(Integer.toString(position + 1) + "."
					+ ques.getQuestion());
			holder.answer.setText(ans);

			return convertView;
		}

		private class CellHolder {
			private TextView question;
			private TextView answer;
		}
	}

	@Override
	public void displayAd(boolean display) {
		if (display) {
			mAdView.setVisibility(View.VISIBLE);
		} else
			mAdView.setVisibility(View.GONE);
	}

	private ListView listView;
}
