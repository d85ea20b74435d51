/*
 * Shows the favorite-questions screen with a banner ad. Each time the screen resumes, a logged-in
 * user who has at least one favorite is forwarded to the reading, revision or test question screen
 * picked by the stored favorite mode, and this activity then finishes. The ad view is created in
 * onCreate and is paused, resumed and destroyed along with the activity, while displayAd lets ad
 * events show or hide it.
 */
package com.ralsaria.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.ralsaria.custom.ActivityAdMobInterface;
import com.ralsaria.custom.ActivityInterface;
import com.ralsaria.custom.CustomAdListener;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.User;
import com.ralsaria.questions.ui.ReadingModeQuestionActivity;
import com.ralsaria.questions.ui.RevisionModeQuestionActivity;
import com.ralsaria.questions.ui.TestModeQuestionActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortevia.ralsaria.R;

public class FavoriteQuestionActivity extends Activity implements ActivityInterface, ActivityAdMobInterface {

	private Context context;
	private ApplicationData appData;
	private User currentUser;
	private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_favorite_question);

		// Look up the AdView as a resource and load a request.
		mAdView = (AdView) this.findViewById(R.id.adView);
		// The listener receives this activity, which implements displayAd, so ad events can toggle
		// the banner's visibility.
		mAdView.setAdListener(new CustomAdListener(this));
		mAdView.loadAd(new AdRequest.Builder().build());

		// Must run in onCreate, because onResume, which the system calls afterwards, reads appData
		// through checkForLoggedInUser.
		initialize();

	}

	@Override
	protected void onPause() {
		mAdView.pause();
		super.onPause();
	}

	/** Called before the activity is destroyed. */
	@Override
	protected void onDestroy() {
		mAdView.destroy();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ApplicationData.getSharedInstance().setActivityOrientation(this);
	}

	public void homeClicked(View view) {
		appData.goToHomeScreen(this);
	}

	private void initialize() {
		appData = ApplicationData.getSharedInstance();
		context = appData.getAppContext();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdView.resume();
		checkForLoggedInUser();
	}

	/**
	 * Check any logged in user. If the user has questions marked as favorite,
	 * open them in the selected question mode.
	 */
	private void checkForLoggedInUser() {

		currentUser = appData.getCurrentUser();
		// With no user, or with an empty favorites list, nothing is started and this screen stays
		// visible.
		if (currentUser != null && currentUser.getFavoriteQuestions().size()>0) {
			int favoriteQuestionMode = appData.getFavoriteQuestionMode();
			Intent intent = null;
			// Mode 0 opens reading mode, 1 revision mode and 2 test mode; any other value leaves
			// intent null, so no screen is started.
			switch (favoriteQuestionMode) {
			case 0:
				intent = new Intent(this, ReadingModeQuestionActivity.class);
				break;
			case 1:
				intent = new Intent(this, RevisionModeQuestionActivity.class);
				break;
			case 2:
				intent = new Intent(this, TestModeQuestionActivity.class);
				break;
			}
			if (intent != null){
				intent.putExtra("isFavorite", true);
				startActivity(intent);
				// Finishing removes this screen, so returning from the question screen does not
				// land here and trigger the forward again.
				finish();
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ralsaria.custom.ActivityAdMobInterface#displayAd(boolean)
	 */
	@Override
	public void displayAd(boolean isDisplay){
		if (isDisplay){
			mAdView.setVisibility(View.VISIBLE);
		}else{
			// GONE also frees the banner's layout space, unlike INVISIBLE.
			mAdView.setVisibility(View.GONE);
		}
	}
}
