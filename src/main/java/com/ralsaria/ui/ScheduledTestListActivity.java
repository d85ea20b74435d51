/*
 * Shows the logged-in user's scheduled test reminders in a drag-sort list and lets rows be removed
 * by dragging, which also cancels that reminder's notification. onCreate finds the views and
 * starts the banner ad. Each onResume checks for a current user: with none it shows a dialog that
 * either opens the login screen or closes this one, and otherwise it binds the reminders. The
 * adapter and the remove listener both work on the shared scheduledTestList field, which is taken
 * from the user on the first bind.
 */
package com.ralsaria.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralsaria.custom.ActivityAdMobInterface;
import com.ralsaria.custom.AppDebugLog;
import com.ralsaria.custom.CustomAdListener;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.TestReminder;
import com.ralsaria.data.User;
import com.ralsaria.user.ui.LogInActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortevia.ralsaria.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class ScheduledTestListActivity extends Activity implements ActivityAdMobInterface
{
	private AdView mAdView;
	private ApplicationData appData;
	private Context context;
	private User currentUser;
	/**
	 * Stays null until the first setDetails call; that null check is what makes the list and
	 * adapter get built only once.
	 */
	private ListAdapter adapter;
	private ArrayList<TestReminder> scheduledTestList;
	private TextView noRecords;
	private DragSortListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scheduled_test_list);
		
		noRecords = (TextView)findViewById(R.id.noRecords);
		listView  = (DragSortListView)findViewById(R.id.scheduleTestListView);
		// Must run after setContentView, because initialize looks up the ad view in the inflated
		// layout.
		initialize();
	}

	public void homeClicked(View v)
	{
		appData.goToHomeScreen(this);
	}
    
	public void addTestClicked(View v)
	{
		Intent intent = new Intent(this,ScheduleNewTestActivity.class);	
		startActivity(intent);
	}
	
	private void initialize()
	{
		appData 		= ApplicationData.getSharedInstance();
		context 		= appData.getAppContext();
		mAdView 		= (AdView) findViewById(R.id.adView);
		mAdView.setAdListener(new CustomAdListener(this));
		mAdView.loadAd(new AdRequest.Builder().build());
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// With no user, the login dialog is shown again on every resume, and the ad still resumes
		// either way.
		if(isAnyLoggedInUser())setDetails();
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
	}
	
	/**
	 * Stores the current user in the field as a side effect, which setDetails relies on. With no
	 * user it returns false, and both dialog buttons finish this activity.
	 */
	private boolean isAnyLoggedInUser()
	{
		currentUser = appData.getCurrentUser();
		boolean isLogin = true;
		String btnLogIn = getString(R.string.button_login);
		String btnCancel = getString(R.string.button_cancel);
		String title	= getString(R.string.alert_title_msg);
		String msg		= getString(R.string.alert_body_please_login);
		if(currentUser == null)
		{
			isLogin = false;
			new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
			.setPositiveButton(btnLogIn, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					startActivity(new Intent(ScheduledTestListActivity.this,LogInActivity.class));
					finish();
				}
			})
			.setNegativeButton(btnCancel, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					finish();
				}
			}).show();
		}
		return isLogin;
	}

	private void setDetails()
	{
		// Later resumes only refresh the rows, so the list reference taken on the first call stays
		// in use for the life of the activity.
		if(adapter == null)
		{
			scheduledTestList = currentUser.getReminders();
			adapter = new ListAdapter(context);
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		// The remove listener and empty view are set again on every resume. The empty view shows
		// noRecords whenever the adapter has no rows.
		listView.setRemoveListener(onRemove);
		listView.setEmptyView(noRecords);
		AppDebugLog.println("User & Reminders : "+currentUser.getName()+" : "+scheduledTestList.size());
	}
	
	@Override
	public void displayAd(boolean isDisplay)
	{
		// GONE frees the banner's layout space, where INVISIBLE would keep it.
		if(isDisplay)mAdView.setVisibility(View.VISIBLE);
		else mAdView.setVisibility(View.GONE);
	}
	
	/**
	 * Overrides count and item lookup to read scheduledTestList directly rather than through
	 * ArrayAdapter's own accessors.
	 */
	private class ListAdapter extends ArrayAdapter<TestReminder>
	{
		private LayoutInflater mInflater;

		public ListAdapter(Context context) 
		{
			super(context,R.layout.cell_lbl_value,scheduledTestList);
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is the number of scheduled tests.
		 *
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() 
		{
			return scheduledTestList.size();
		}

		/**
		 * @see android.widget.ListAdapter#getItem(int position)
		 */
		public TestReminder getItem(int position) 
		{
			return scheduledTestList.get(position);
		}

		/**
		 * Use the array index as a unique id.
		 *
		 * @see android.widget.ListAdapter#getItemId(int position)
		 */
		public long getItemId(int position) 
		{
			// Ids are positions, so after a removal every later row's id drops by one.
			return position;
		}

		/**
		 * Removes the reminder from the adapter's backing list, refreshes the rows, and then asks
		 * the application data to cancel its alarm and delete the stored reminder.
		 */
		public void remove (TestReminder record) 
		{
			super.remove(record);
			this.notifyDataSetChanged();
			appData.removeNotification((int) record.getId());
			scheduledTestList.remove(record);
		}
		
		/**
		 * Reuses a recycled row through its CellHolder. value1 shows the reminder date and value2
		 * shows its time formatted by appData from milliseconds.
		 */
		@SuppressLint("SimpleDateFormat")
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			CellHolder viewHolder;
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.cell_scheduled_test_list, null);
				// Creates a ViewHolder and store references to the two children views
				// we want to bind data to.
				viewHolder = new CellHolder();
				viewHolder.value1 = (TextView) convertView.findViewById(R.id.value1);
				viewHolder.value2 = (TextView) convertView.findViewById(R.id.value2);
                convertView.setTag(viewHolder);
			}
			else  viewHolder = (CellHolder) convertView.getTag();
			
			TestReminder record   = scheduledTestList.get(position);
			viewHolder.value1.setText(record.getReminderDate());
			viewHolder.value2.setText(appData.getTimeFromMilliSeconds(record.getReminderTime()));
			return convertView;
		}

		private class CellHolder
		{
			TextView value1, value2;
		}
	}
	
	/**
	 * Maps the dragged-out row position to its reminder, then hands it to adapter.remove, which
	 * also cancels the reminder's notification.
	 */
	private DragSortListView.RemoveListener onRemove = 
			new DragSortListView.RemoveListener()
    {
        public void remove(int which)
        {
        	adapter.remove(scheduledTestList.get(which));
        }
    };
    
}
