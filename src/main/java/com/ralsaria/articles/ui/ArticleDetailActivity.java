package com.ralsaria.articles.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsaria.custom.ActivityAdMobInterface;
import com.ralsaria.custom.CustomAdListener;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Article;
import com.ralsaria.data.User;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortevia.ralsaria.R;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Screen for one article, chosen by the "articleId" int extra; without that extra the activity
 * finishes at once.
 */
public class ArticleDetailActivity extends Activity implements ActivityAdMobInterface
{
	//Views
	private ImageView btnFavorite;
	private TextView title;
	private TextView category;
	private TextView author;
	private WebView content;

	private AdView mAdView;
	
	//Vars
	private int currentArticleId;
	private User currentUser;
	private Article currentArticle;
	
	private ApplicationData appData;
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_article);
	    
	    // When the extra is missing, no views are bound and mAdView stays null; the screen
	    // finishes at once, so only onDestroy runs and it skips the ad view.
	    if (getIntent().hasExtra("articleId"))
	    {
	    	//Views
	    	btnFavorite = (ImageView) findViewById(R.id.btnFavorite);
	    	title = (TextView) findViewById(R.id.articleTitle);
	    	author = (TextView) findViewById(R.id.articleAuthor);
	    	category = (TextView) findViewById(R.id.articleCategory);
	    	content = (WebView) findViewById(R.id.articleContent);
	    	// JavaScript is turned on for the article HTML loaded into this WebView, which is why
	    	// the lint warning is suppressed on onCreate.
	    	content.getSettings().setJavaScriptEnabled(true);

	    	//Vars
	    	currentArticleId = getIntent().getIntExtra("articleId", -1);

	    	//Register Admob ad
	    	mAdView = (AdView) findViewById(R.id.adView);
	    	mAdView.setAdListener(new CustomAdListener(this));
	    	mAdView.loadAd(new AdRequest.Builder().build());

	    	// Must run after the views and currentArticleId are set, because setArticle writes
	    	// straight into those views.
	    	initialize();
	    }
	    else
	    	finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdView.resume();
	}

	@Override
	protected void onPause() {
		// The ad is paused before the superclass call, the mirror image of onResume, which resumes
		// it after.
		mAdView.pause();
		super.onPause();
	}

	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		//Set the orientation of the device
		ApplicationData.getSharedInstance().setActivityOrientation(this);		
	}

	@Override
	protected void onDestroy() {
		// The ad view is released before the activity is torn down.
		if (mAdView != null)
			mAdView.destroy();
		super.onDestroy();
	}

	public void homeClicked(View v)
	{
		appData.goToHomeScreen(this);	
	}

	private void initialize()
	{
		//Set app data
		appData = ApplicationData.getSharedInstance();

		//Set current user
		currentUser = appData.getCurrentUser();

		//Set current article
		currentArticle = appData.getArticlesFromId(currentArticleId);

		setArticle();
	}

	private void setArticle()
	{
		// Assumes the lookup in initialize found an article; an id with no match, including the -1
		// default, leaves currentArticle unset for these calls.
		title.setText(currentArticle.getTitle());
		author.setText(currentArticle.getAuthor());
		// The category is looked up again by the article's catId.
		category.setText(appData.getCategoryFromId(currentArticle.getCatId()).getName());
		String data = currentArticle.getContent();
		// The HTML body is passed inline to the WebView as base64 of its UTF-8 bytes, so a % or #
		// in the text is not read as part of the data URL.
		content.loadData(Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING), "text/html", "base64");

		//If there is a loggedIn user then show user dependent data
		if (currentUser != null)
			setFavoriteStatus();
	}
	
	/**
	 * The button tag mirrors the icon: "1" means favourite, "0" means not. changeFavoriteStatus
	 * reads this tag rather than the list, so the two must stay in step.
	 */
	private void setFavoriteStatus()
	{
		//If current article is in the favorite list of current user then set favorite icon
		ArrayList <Article> favoriteArticles = currentUser.getFavoriteArticles();
		
		// List membership depends on how Article defines equality.
		if (favoriteArticles.contains(currentArticle))
		{
			btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.btn_favorits_active_icon));
			btnFavorite.setTag("1");
		}
		else
		{
			btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.btn_favorits_normal_icon));
			btnFavorite.setTag("0");
		}
	}

	public void favoriteClicked(View v)
	{
		//If there isn't any current user then show alert
		if (currentUser == null)
			appData.showUserAlert(this, getString(R.string.alert_title_msg), getString(R.string.alert_body_please_login), null);
		else
			changeFavoriteStatus();	
	}
	
	/**
	 * The tag is flipped first and the list is changed after; the user is saved once at the end in
	 * both branches.
	 */
	private void changeFavoriteStatus()
	{
		//Current article should be added or removed from the list of favorite articles of current user
		if (btnFavorite.getTag().toString().equalsIgnoreCase("0"))
		{
			btnFavorite.setTag("1");
			btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.btn_favorits_active_icon));
			addArticleForUser();
		}
		else
		{
			btnFavorite.setTag("0");
			btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.btn_favorits_normal_icon));
			removeArticleFromUser();
		}

		//Update Data
		appData.updateUser(currentUser);
	}
	
	/**
	 * Add the current article to favorite list of articles of the current user
	 */
	private void addArticleForUser()
	{
		//Get favorite list of current user
		ArrayList <Article> favoriteArticles = currentUser.getFavoriteArticles();
		
		//If the current article is not in favorite list -> add it
		if (!favoriteArticles.contains(currentArticle))
			favoriteArticles.add(currentArticle);
		
		//Update list of article Ids in user object
		String articleIds = "";

		// Rebuilds the ";"-joined id string, e.g. articles 4, 9 and 12 give "4;9;12". indexOf
		// returns the first equal element, so a duplicate would count as index 0 again and reset
		// the string.
		for (Article article : favoriteArticles)
		{
			int index = favoriteArticles.indexOf(article);
			
			if (index == 0)
				articleIds = Long.toString(article.getID());
			else
				articleIds += ";" + Long.toString(article.getID());
		}
		
		//Set in the user object the new list of article Ids
		currentUser.setFavoriteArticlesIds(articleIds);
	}
	
	/**
	 * Remove the current article from favorite list of articles of the current user
	 */
	private void removeArticleFromUser()
	{
		//Get favorite list of current user
		ArrayList <Article> favoriteArticles = currentUser.getFavoriteArticles();
		
		//If the current article is in favorite list -> remove it
		if (favoriteArticles.contains(currentArticle))
			favoriteArticles.remove(currentArticle);
				
		//Update list of article Ids in user object
		String articleIds = "";

		// An empty list after removal leaves articleIds as "", which clears the user's stored
		// favourites.
		for (Article article : favoriteArticles)
		{
			int index = favoriteArticles.indexOf(article);
			
			if (index == 0)
				articleIds = Long.toString(article.getID());
			else
				articleIds += ";" + Long.toString(article.getID());
		}
		
		//Set in the user object the new list of article Ids
		currentUser.setFavoriteArticlesIds(articleIds);
	}

	@Override
	public void displayAd(boolean show) {
		if (show)
			mAdView.setVisibility(View.VISIBLE);
		else
			mAdView.setVisibility(View.GONE);		
	}
}
