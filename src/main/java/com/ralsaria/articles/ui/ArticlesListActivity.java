/*
 * Lists articles from the shared ApplicationData, optionally narrowed to one category picked in a
 * dialog, and opens the detail screen for a tapped row. onCreate binds the list and starts the ad,
 * then initialize builds the category name and id arrays, fills the articles list and attaches the
 * inner adapter. The adapter reads the same articles list that the activity refills in place, so a
 * category pick only needs setArticles followed by notifyDataSetChanged. The ad view is paused,
 * resumed and destroyed along with the activity, and displayAd shows or hides it.
 */
package com.ralsaria.articles.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsaria.custom.ActivityAdMobInterface;
import com.ralsaria.custom.ActivityInterface;
import com.ralsaria.custom.CustomAdListener;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Article;
import com.ralsaria.data.Category;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortevia.ralsaria.R;

import java.util.ArrayList;

public class ArticlesListActivity extends Activity implements ActivityInterface, AdapterView.OnItemClickListener, ActivityAdMobInterface
{
	//View items
	private ListView listView;
	
	//Vars
	private ArrayList <Article> articles;
	/**
	 * -1 means all categories; any other value is a category id taken from categoryIdArray.
	 */
	private int currentCategoryId;
	
	private ArticleListAdapter adapter;
	private AlertDialog.Builder builder;

	/**
	 * categoryArray and categoryIdArray run in parallel: index 0 holds the all-categories label
	 * and -1, and index i+1 holds the name and id of the category at index i of
	 * appData.getCategories().
	 */
	private String [] categoryArray;
	private String [] categoryIdArray;
	
	private ApplicationData appData;
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_articleslist);
	    
	    listView = (ListView) findViewById(R.id.articles);
	    //Register Admob ad
	    mAdView = (AdView) findViewById(R.id.adView);
	    mAdView.setAdListener(new CustomAdListener(this));
	    mAdView.loadAd(new AdRequest.Builder().build());

	    // Runs after listView is bound, because initialize sets the adapter on it.
	    initialize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdView.resume();
	}

	@Override
	protected void onPause() {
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
		// Unlike the detail screen, mAdView is always bound in onCreate here, so destroy is called
		// without a null check.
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
		
		//Set categories
		setCategories();
		
		// Starts on -1, so the first fill in setArticles loads every article.
		currentCategoryId = -1;
		
		//Create filter dialog
		builder = new AlertDialog.Builder(this);
		
		//Set articles
		articles = new ArrayList <Article>();
		
		// articles is filled before the adapter exists. The adapter reads this same list object,
		// so later filters clear and refill it rather than replace it.
		setArticles(currentCategoryId);
		
		// Instantiate adapter
		adapter = new ArticleListAdapter(this);
		
		//Set list adapter
		listView.setAdapter(adapter);
		
		// noRecords is shown whenever the list is empty, for example after picking a category with
		// no articles.
		listView.setEmptyView(findViewById(R.id.noRecords));
		
		// Open the article detail when onCLICK for each item
		listView.setOnItemClickListener(this);
	}
	
	
	private void setArticles(int catId)
	{
		// Cleared and refilled in place, so the adapter's reference stays valid. For -1 every
		// article is copied; otherwise only those of the category found by catId.
		articles.clear();
		
		if (catId == -1)
			articles.addAll(appData.getArticles());
		else
			articles.addAll(appData.getCategoryFromId(catId).getArticles());
	}
	
	private void setCategories()
	{
		ArrayList <Category> categories = appData.getCategories();
		
		categoryArray = new String[categories.size() + 1];
		categoryIdArray = new String[categories.size() + 1];
		
		categoryArray[0] = getString(R.string.lbl_all_categories);
		categoryIdArray[0] = Integer.toString(-1);
		
		for (Category category : categories)
		{
			// Each entry is stored at index+1 to leave slot 0 for the all-categories entry. For
			// example, with categories A and B, A goes to slot 1 and B to slot 2.
			int index = categories.indexOf(category);
			
			categoryArray[index + 1] = category.getName();
			categoryIdArray[index + 1] = Long.toString(category.getID());
		}
	}
	
	public void filterClicked(View v)
	{
		if (builder == null)
			builder = new AlertDialog.Builder(this);
		
		String title = getString(R.string.title_select_category);
		
		builder.setTitle(title);
		
		builder.setNegativeButton(getString(R.string.button_cancel), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		})
		.setItems(categoryArray, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// which indexes both arrays the same way, so picking row 0 yields -1 and restores
				// the full list.
				currentCategoryId = Integer.parseInt(categoryIdArray[which]);
				
				//Set articles for the selected category
				setArticles(currentCategoryId);
				
				// Makes the ListView call getCount and getView again for the refilled list.
				adapter.notifyDataSetChanged();
				
			}
		}).show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long selectedId)
	{
		Intent articleDetail = new Intent(this,ArticleDetailActivity.class);
		// The id is narrowed to int because ArticleDetailActivity reads it with getIntExtra.
		articleDetail.putExtra("articleId", (int)articles.get(position).getID());
		startActivity(articleDetail);
	}

	private class ArticleListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		// Constructor
		public ArticleListAdapter(Context c) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(c);
		}

		private class CellHolder 
		{
			private TextView title;
			private TextView author;
			private TextView category;

		}

		/**
		 * The number of items in the list is determined by the number of articles
		 * in our list.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return articles.size();
		}

		/**
		 * Returns the article at the given position.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return articles.get(position);
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			// The row position serves as the item id; onItemClick also looks the article up by
			// position.
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			CellHolder holder;
			
			// Rows are recycled. A new row is inflated and its three TextViews are cached in a
			// CellHolder stored as the view's tag; a reused row gets its holder back from that
			// tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.cell_articles_list, null);
				
				holder = new CellHolder();
				
				holder.title = (TextView) convertView.findViewById(R.id.articleTitle);
				holder.author = (TextView) convertView.findViewById(R.id.articleAuthor);
				holder.category = (TextView) convertView.findViewById(R.id.articleCategory);
				
				convertView.setTag(holder);
			}
			else
				holder = (CellHolder) convertView.getTag();
			
				Article article = articles.get(position);

				holder.title.setText(article.getTitle());
				holder.author.setText(article.getAuthor());
				
				// The category name is looked up through appData by the article's catId for every
				// row drawn.
				holder.category.setText(appData.getCategoryFromId(article.getCatId()).getName());
			
			return convertView;
		}
	}

	@Override
	public void displayAd(boolean show) {
		if (show)
			mAdView.setVisibility(View.VISIBLE);
		else
			mAdView.setVisibility(View.GONE);		
	}


}
