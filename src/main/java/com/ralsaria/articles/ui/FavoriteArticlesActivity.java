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

import com.ralsaria.custom.ActivityInterface;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Article;
import com.ralsaria.data.Category;
import com.ralsaria.data.User;
import com.nortevia.ralsaria.R;

import java.util.ArrayList;

/**
 * Shows the current user's favourite articles, with the same category filter as
 * ArticlesListActivity. It is rebuilt on every onResume, so favourites changed on the detail
 * screen show up here.
 */
public class FavoriteArticlesActivity extends Activity implements ActivityInterface, AdapterView.OnItemClickListener
{
	//View items
	private ListView listView;
	
	//Vars
	private ArrayList <Article> articles;
	private int currentCategoryId;
	
	private ArticleListAdapter adapter;
	private AlertDialog.Builder builder;

	private String [] categoryArray;
	private String [] categoryIdArray;
	
	private ApplicationData appData;
	private User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_favorite_articles);
	    
	    listView = (ListView) findViewById(R.id.favoriteArticles);
	    
	    initialize();
	}

	public void homeClicked(View v)
	{
		appData.goToHomeScreen(this);	
	}
	
	private void initialize()
	{
		//Set app data
		appData = ApplicationData.getSharedInstance();
		
		// Only the filter is reset here. The list is built in onResume, so the chosen category
		// survives a return from the detail screen.
		currentCategoryId = -1;		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		checkForLoggedInUser();
	}

	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		//Set the orientation of the device
		ApplicationData.getSharedInstance().setActivityOrientation(this);		
	}
	
	/**
	 * When no user is logged in, nothing is bound. articles, adapter and categoryArray stay unset,
	 * and filterClicked or the adapter would then touch null fields.
	 */
	private void checkForLoggedInUser()
	{
		//Get current user
		currentUser = appData.getCurrentUser();
		
		//If there is a logged in user -> show list of favorite articles
		if (currentUser != null)
		{
			//Set categories
			setCategories();
			
			//Create filter dialog
			builder = new AlertDialog.Builder(this);
			
			//Set articles
			articles = new ArrayList <Article>();
			
			// Reapplies the filter that was active before the pause, reading the user's current
			// favourites.
			setArticles(currentCategoryId);
			
			// Instantiate adapter
			adapter = new ArticleListAdapter(this);
			
			//Set list adapter
			listView.setAdapter(adapter);
			
			// An empty list, with no favourites or a filter that matches nothing, shows noRecords.
			listView.setEmptyView(findViewById(R.id.noRecords));
			
			// Open the article detail when onCLICK for each item
			listView.setOnItemClickListener(this);
		}
	}
	
	private void setArticles(int catId)
	{
		articles.clear();
		
		if (catId == -1)
			articles.addAll(currentUser.getFavoriteArticles());
		else
			getArticlesForUser(catId);
	}

	/**
	 * Copies the favourites whose catId equals catId. The contains check stops an article
	 * appearing twice even if the favourite list repeats it.
	 */
	private void getArticlesForUser(int catId) 
	{
		for (Article article : currentUser.getFavoriteArticles())
		{
			// Compares the int filter with the article's catId directly; -1 never reaches here
			// because setArticles handles it.
			if (catId == article.getCatId())
			{
				if (!articles.contains(article))
					articles.add(article);
			}
		}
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
				
				// which indexes both arrays, which are filled in the same order by setCategories;
				// slot 0 gives -1, meaning all favourites.
				currentCategoryId = Integer.parseInt(categoryIdArray[which]);
				
				//Set articles for the selected category
				setArticles(currentCategoryId);
				
				adapter.notifyDataSetChanged();
				
			}
		}).show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long selectedId)
	{
		Intent articleDetail = new Intent(this,ArticleDetailActivity.class);
		// The id is narrowed to int for the detail screen's getIntExtra.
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
			// Positions stand in for ids, so they change whenever the filter changes.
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
				
				holder.category.setText(appData.getCategoryFromId(article.getCatId()).getName());
			
			return convertView;
		}
	}


}
