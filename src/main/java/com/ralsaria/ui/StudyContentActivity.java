/*
 * Lists study categories and their subcategories in an expandable list, and opens a question
 * screen for the chosen entry using the study mode stored in app data. It also sends a
 * content-update request to a web service. initialize binds the adapter to the category list from
 * appData. A subcategory click opens the reading, revision or test screen according to the mode,
 * and a category with no subcategories opens test mode directly. downloadClicked checks
 * connectivity, shows a progress dialog and starts a RequestTask with this activity as delegate.
 * backgroundActivityComp dismisses the dialog and turns the response code into an alert. The
 * dialog is also cleared in onStop and onDestroy.
 */
package com.ralsaria.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsaria.custom.ActivityAdMobInterface;
import com.ralsaria.custom.ActivityInterface;
import com.ralsaria.custom.AppDebugLog;
import com.ralsaria.custom.CustomAdListener;
import com.ralsaria.data.AppConstant;
import com.ralsaria.data.AppConstant.HTTPResponseCode;
import com.ralsaria.data.AppConstant.HttpRequestType;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Category;
import com.ralsaria.data.SubCategory;
import com.ralsaria.network.RequestTask;
import com.ralsaria.network.RequestTaskDelegate;
import com.ralsaria.questions.ui.ReadingModeQuestionActivity;
import com.ralsaria.questions.ui.RevisionModeQuestionActivity;
import com.ralsaria.questions.ui.TestModeQuestionActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortevia.ralsaria.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class StudyContentActivity extends Activity implements ActivityInterface,
	OnChildClickListener,OnGroupClickListener,ActivityAdMobInterface,RequestTaskDelegate
{
	private AdView mAdView;
	private ApplicationData appData;
	private Context context;
	/**
	 * Taken from appData; the adapter and onGroupClick both index it by group position.
	 */
	private ArrayList<Category> categoryList;
	private ExpandableListAdapter adapter;
	private ExpandableListView categoryListView;
	private RelativeLayout mainContainer,headerContainer;
	/**
	 * Null whenever no dialog is showing, so showProgressDialog never stacks a second one and
	 * cancelProgressDialog can be called any number of times.
	 */
	private ProgressDialog pdialog;
	/**
	 * Height left for content below the title bar, measured once the window has focus and sizes
	 * are known.
	 */
	private int displayHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_content);
		
		mainContainer = (RelativeLayout)findViewById(R.id.studyContentContainer);
		headerContainer = (RelativeLayout)findViewById(R.id.titleBar);
		categoryListView = (ExpandableListView)findViewById(R.id.categories);
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setAdListener(new CustomAdListener(this));
		mAdView.loadAd(new AdRequest.Builder().build());
		// Must follow the findViewById calls, because initialize attaches the adapter and click
		// listeners to categoryListView.
		initialize();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		mAdView.resume();
	}
	
	@Override
	protected void onPause() 
	{
		mAdView.pause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		mAdView.destroy();
		super.onDestroy();
		cancelProgressDialog();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Dismisses the dialog when the screen is left. A response that arrives later then finds
		// pdialog null, and its cancel does nothing.
		cancelProgressDialog();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		ApplicationData.getSharedInstance().setActivityOrientation(this);
	}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Widths are only known after layout, so this is done on focus. The group indicator takes
		// the rightmost 60 pixels; for example, a 480-pixel-wide list gets bounds 420 to 480.
		categoryListView.setIndicatorBounds(categoryListView.getWidth() - 60, categoryListView.getWidth());
		displayHeight = mainContainer.getHeight()-headerContainer.getHeight();
	}
	
	public void homeClicked(View v)
	{
		appData.goToHomeScreen(this);
	}
	
	private void initialize()
	{
		appData  			    = ApplicationData.getSharedInstance();
		context  			    = appData.getAppContext();
		categoryList 		    = appData.getCategories();
		adapter 				= new ExpandableListAdapter(context);
		categoryListView.setAdapter(adapter);
		categoryListView.setOnGroupClickListener(this);
		categoryListView.setOnChildClickListener(this);
	}
	
	public void downloadClicked(View v)
	{
		// The request is sent only when the connection detector reports connectivity; otherwise
		// the user gets a network error alert and no dialog is shown.
		if(appData.getConnectionDetector().isConnectingToInternet()) 
		{
			sendNewDataRequest();
		}
		else 
		{
			String dialogTitle = getString(R.string.alert_title_error);
			String dialogMsg   = getString(R.string.alert_body_network_error);
			appData.showUserAlert(this,dialogTitle, dialogMsg,null);
		}
	}
	
	private void sendNewDataRequest()
	{
		// The dialog goes up before the request starts and is taken down in
		// backgroundActivityComp.
		showProgressDialog();
		String requestURL = "https://www.studyapp.example/ralsaria/webservice/updateQuestions.php";
		AppDebugLog.println("requestURL in sendNewDataRequest :"+requestURL);
		RequestTask requesttask = new RequestTask(requestURL, HttpRequestType.UpdateContentRequest, null);
		// The delegate must be set before execute so the completion callback reaches this
		// activity.
		requesttask.delegate = this;
		// Passes the URL and the XML body built from the GCM token as the task parameters.
		requesttask.execute(requestURL,getUpdateContent(appData.getGCMTokenId()));
	}
		
	private String getUpdateContent(String tokenId)
	{
		String dateStr = appData.getUpdateContentDate();
		AppDebugLog.println("dateStr in getUpdateContent :"+dateStr);
		// Builds the request body from the token and the last update date; for example, token
		// "abc" and date "d" give "<data><token>abc</token><date>d</date></data>".
		return String.format("<data><token>%s</token><date>%s</date></data>",tokenId,dateStr);
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) 
	{
    	// Looks up the clicked subcategory through the list's adapter, which returns the same
    	// object as adapter.getChild.
    	SubCategory subCategory = (SubCategory) categoryListView.getExpandableListAdapter().getChild(groupPosition, childPosition);
		Intent intent = null;
		int studyMode = appData.getStudyMode();
		// Mode values 0, 1 and 2 each pick a screen. Any other value leaves intent null, so
		// nothing starts.
		switch (studyMode)
		{
			// reading mode
			case 0 :
				intent = new Intent(this,ReadingModeQuestionActivity.class);
				break;
			// revision mode
			case 1 :
				intent = new Intent(this,RevisionModeQuestionActivity.class);
				break;
			// test mode
			case 2 :
				intent = new Intent(this,TestModeQuestionActivity.class);
				break;
		}
		if(intent != null)
		{
    		intent.putExtra("isFavorite", false);
    		String str = "";
    		// The category extra is "categoryId;subCategoryId"; for example, category 3 and
    		// subcategory 12 give "3;12".
    		str = str+subCategory.getCatId()+";";
    		str = str+subCategory.getID();
			intent.putExtra("category",str);
			startActivity(intent);
    	}
		// Returning false keeps the list view's default click handling.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id)
	{
		Category category = categoryList.get(groupPosition);
		// A category with no subcategories always opens test mode, whatever the study mode, with
		// only its own id as the category extra, for example "3".
		if(category.getSubCategories().size() <= 0)
		{
			Intent intent = new Intent(this,TestModeQuestionActivity.class);
			String str = Long.toString(category.getID());
			intent.putExtra("category",str);
			intent.putExtra("isFavorite", false);
			startActivity(intent);
		}
		return false;
	}
	
	/**
	 * Reads categoryList on every call, so notifyDataSetChanged makes it redraw from whatever that
	 * list holds at the time.
	 */
	private class ExpandableListAdapter extends BaseExpandableListAdapter
    {
	    private LayoutInflater mInflater;
	    
		public ExpandableListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}
				
		public SubCategory getChild(int groupPosition, int childPosition)
        {
			return categoryList.get(groupPosition).getSubCategories().get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition)
        {
        	// Positions serve as ids within each group, and hasStableIds reports them as stable.
        	return childPosition;
        }

        public int getChildrenCount(int groupPosition)
        {
        	return categoryList.get(groupPosition).getSubCategories().size();
        }

        private class ViewHolder
        {
        	TextView textLabel,textLabel1;
        }

        /**
         * Reuses a recycled row through its ViewHolder. The count label shows how many questions
         * the subcategory holds. Color.parseColor throws IllegalArgumentException if the stored
         * colour string is not in a form it accepts, such as #RRGGBB.
         */
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
        	ViewHolder holder;
        	View resultView = convertView;
            if (resultView == null) 
            {
                resultView = mInflater.inflate(R.layout.cell_sub_category, null);
                holder = new ViewHolder();
                holder.textLabel = (TextView) resultView.findViewById(R.id.subCategory);
                holder.textLabel1 = (TextView) resultView.findViewById(R.id.count);
                resultView.setTag(holder);
            } 
            else holder = (ViewHolder) resultView.getTag();
            
            SubCategory subCategory = getChild(groupPosition,childPosition); 
            holder.textLabel.setText(subCategory.getName());
            holder.textLabel1.setText(Integer.toString(subCategory.getQuestions().size()));
            // The label's tag holds the subcategory object for this row.
            holder.textLabel.setTag(subCategory);
            resultView.setBackgroundColor(Color.parseColor(subCategory.getBgrColor()));
            return resultView;
        }

        public Category getGroup(int groupPosition)
        {
        	return categoryList.get(groupPosition);
        }

        public int getGroupCount() 
        {
        	return categoryList.size();
        }

        public long getGroupId(int groupPosition)
        {
        	return groupPosition;
        }

        /**
         * Group rows share the ViewHolder type but fill in only textLabel, so textLabel1 stays
         * null in them.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View theConvertView, ViewGroup parent)
        {
        	ViewHolder holder;
        	View resultView = theConvertView;
            if (resultView == null) 
            {
            	resultView = mInflater.inflate(R.layout.cell_category, null);
                holder = new ViewHolder();
                holder.textLabel = (TextView) resultView.findViewById(R.id.category);
                resultView.setTag(holder);
            }
            else holder = (ViewHolder) resultView.getTag();
            
            // The indicator is looked up on every call rather than kept in the holder. Layouts
            // without it are skipped.
            final View ind = resultView.findViewById(R.id.explicit_indicator);
	        if (ind != null)
	        {
	            final ImageView indicator = (ImageView)ind;
	            if (getChildrenCount(groupPosition) == 0)
	            {
	                indicator.setVisibility(View.INVISIBLE);
	            }
	            else
	            {
	                indicator.setVisibility(View.VISIBLE);
	                // Set the indicator state based on whether the group is expanded or not.
	               int stateSetIndex = (isExpanded ? 1 : 0);
	               Drawable drawable = indicator.getDrawable();
	               drawable.setState(AppConstant.GROUP_STATE_SETS[stateSetIndex]);
	            }
	        }

            Category category = getGroup(groupPosition); 
            holder.textLabel.setText(category.getName());
            resultView.setBackgroundColor(Color.parseColor(category.getBgrColor()));
            return resultView;
        }

        public boolean hasStableIds()
        {
        	return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
        	return true;
        }
    }
	
	@Override
	public void displayAd(boolean isDisplay)
	{
		if(isDisplay)mAdView.setVisibility(View.VISIBLE);
		else mAdView.setVisibility(View.GONE);
	}
	
	/**
	 *  Start Progress Dialog
	 */
	private void showProgressDialog()
	{
		if(pdialog == null)
		{
			String dialogTitle = getString(R.string.alert_title_loading);
			String dialogMsg   = getString(R.string.alert_body_wait);
			pdialog = ProgressDialog.show(this,dialogTitle, dialogMsg);
		}
	}
	
	/**
	 *  Cancel Progress Dialog
	 */
	private void cancelProgressDialog()
	{
		if(pdialog != null)
		{
			pdialog.dismiss();
			pdialog = null;
		}
	}

	/**
	 * timeOut, codeError and percentageDownloadCompleted do nothing; only backgroundActivityComp
	 * dismisses the progress dialog.
	 */
	@Override
	public void timeOut() 
	{
	}

	@Override
	public void codeError(int errorCode)
	{
	}

	@Override
	public void percentageDownloadCompleted(int percentage, Object recordObj)
	{
	}

	@Override
	public void backgroundActivityComp(String data,HttpRequestType completedRequestType)
	{
		// The outcome is read from appData's response code, not from the data argument. A null
		// code shows no alert.
		cancelProgressDialog();
		String msg = "";
		String title = "";
		if(!(appData.getResponseCode() == null))
		{
			AppDebugLog.println("Response Code : "+appData.getResponseCode());
			// Server and network errors are handled before the request type is checked, so they
			// apply to any request.
			if(appData.getResponseCode() == HTTPResponseCode.ServerError)
			{
			    title = getString(R.string.alert_title_error);
				msg   = getString(R.string.alert_body_server_error);
				appData.showUserAlert(this,title,msg,null);							
			}
			else if(appData.getResponseCode() == HTTPResponseCode.NetworkError)
			{
			    title = getString(R.string.alert_title_error);
				msg   = getString(R.string.alert_body_network_error);
				appData.showUserAlert(this,title,msg,null);
			}
			else
			{
				switch (completedRequestType)
				{
					case UpdateContentRequest:
						// For an update request, only Success and AlreadyUpdated produce an alert;
						// any other code is silently ignored.
						if(appData.getResponseCode() == HTTPResponseCode.Success)
						{
							title = getString(R.string.alert_title_msg);
							msg   = getString(R.string.alert_body_content_updated);
							appData.showUserAlert(this,title,msg,null);
							// Refreshes the list so the adapter re-reads categoryList after the
							// update.
							adapter.notifyDataSetChanged();
						}
						else if(appData.getResponseCode() == HTTPResponseCode.AlreadyUpdated)
						{
							title = getString(R.string.alert_title_msg);
							msg   = getString(R.string.alert_body_data_already_updated);
							appData.showUserAlert(this,title,msg,null);							
						}
						break;
				}
			}
		}
	}
}
