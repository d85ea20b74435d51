/*
 * Lists the current user's statistics records in a drag-sort list and opens StaticsDetailActivity
 * for a tapped record. A header above the rows shows the number of records and the total and
 * average of their percentage results. initialize takes the list from the current User, builds the
 * header and connects the adapter, click listener, empty view and remove listener. A remove
 * gesture goes through onRemove to the adapter's remove, which deletes the record through
 * ApplicationData and rebuilds the header so the summary matches what remains.
 */
package com.ralsaria.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsaria.custom.ActivityAdMobInterface;
import com.ralsaria.custom.CustomAdListener;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Statics;
import com.ralsaria.data.User;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortevia.ralsaria.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class UserStatisticsActivity extends Activity implements AdapterView.OnItemClickListener, ActivityAdMobInterface{

	private ApplicationData appData;
	private Context context;

	private User currentUser;
	/**
	 * Shared with the adapter, whose overrides read this list directly for the row count and the
	 * row contents.
	 */
	private ArrayList<Statics> staticsList;
	private StaticsAdapter staticsAdapter;
	private TextView noRecords;
	private LayoutInflater inflater;
	private ArrayList<String> headerItems;
	private DragSortListView staticsListView;
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_statistics);

		staticsListView = (DragSortListView)findViewById(R.id.staticsList);
		noRecords = (TextView)findViewById(R.id.noRecords);
		
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setAdListener(new CustomAdListener(this));
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		initialize();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mAdView.resume();
	}
	
	@Override
	protected void onPause(){
		mAdView.pause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy(){
		mAdView.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ApplicationData.getSharedInstance().setActivityOrientation(this);
	}

	public void homeClicked(View view){
		appData.goToHomeScreen(this);
	}

	private void initialize() {
		appData = ApplicationData.getSharedInstance();
		context = appData.getAppContext();
		currentUser = appData.getCurrentUser();
		staticsList = currentUser.getStaticsList();
		addHeaderView();
		staticsAdapter = new StaticsAdapter(this);
		staticsListView.setAdapter(staticsAdapter);
		staticsListView.setOnItemClickListener(this);
		// noRecords is shown in place of the list when the adapter has no rows.
		staticsListView.setEmptyView(noRecords);
		staticsListView.setRemoveListener(onRemove);
	}

	private void addHeaderView(){
		// With no records no header is built, which also keeps generateAvgScore from dividing by
		// zero.
		if(staticsList.size() > 0){

			// The old header is found by the "header" tag set in createHeaderView and removed
			// first, so rebuilding after a delete does not leave two headers.
			View header = staticsListView.findViewWithTag("header");
			if (header != null)
				staticsListView.removeHeaderView(header);

			// now create a new header view
			header = createHeaderView();
			// Passing false makes the header not selectable, so taps on it are not treated as a
			// record.
			staticsListView.addHeaderView(header, null, false);
		}
	}

	private View createHeaderView(){
		inflater = LayoutInflater.from(this);
		LinearLayout headerView = new LinearLayout(this);
		headerView.setOrientation(LinearLayout.VERTICAL);
		AbsListView.LayoutParams headerViewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,(int)getResources().getDimension(R.dimen.statics_header_view_height));
		headerView.setLayoutParams(headerViewParams);

		// Each header label is paired by index with headerItems, which generateAvgScore fills with
		// three values: count, total and average. The user_statics_header array must therefore
		// have at most three entries.
		String[] options = getResources().getStringArray(R.array.user_statics_header);
		headerItems = new ArrayList<String>();
		headerItems.clear();
		headerView.removeAllViews();
		generateAvgScore();
		LinearLayout view;
		TextView lbl,value;
		int index = 0;
		for(String option: options){
			view = (LinearLayout) inflater.inflate(R.layout.cell_lbl_value, null);
			view.setBackgroundColor(getResources().getColor(R.color.theme_light_color));
			lbl = (TextView) view.findViewById(R.id.lbl);
			value = (TextView) view.findViewById(R.id.value);
			lbl.setText(option);
			value.setText(headerItems.get(index));
			headerView.addView(view);
			index++;
		}
		headerView.setTag("header");

		return headerView;
	}

	private void generateAvgScore(){
		int totalExams = staticsList.size();
		int totalScore = 0;
		/*Getting total score*/
		for(Statics statics: staticsList){
			// Each result must be an integer followed by "%", since only the text before the last
			// "%" is parsed; for example "80%" adds 80.
			String score = statics.getResult();
			totalScore += Integer.parseInt(score.substring(0, score.lastIndexOf("%")));
		}
		// Integer division truncates: results of 80% and 65% give a total of 145 and an average of
		// 72. The only caller runs this with at least one record, so totalExams is never zero
		// here.
		int avgScore = totalScore / totalExams;
		headerItems.add(Integer.toString(totalExams));
		headerItems.add(Integer.toString(totalScore));
		headerItems.add(Integer.toString(avgScore));
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		Intent intent = new Intent(this,StaticsDetailActivity.class);
		// pos counts the header as row 0, so the record index is pos - 1; for example, tapping the
		// first record gives pos 1 and index 0.
		intent.putExtra("staticsId", (int) staticsList.get(pos - 1).getID());
		startActivity(intent);
	}

	private class StaticsAdapter extends ArrayAdapter<Statics>{

		private LayoutInflater mInflater;

		public StaticsAdapter(Context context) {
			// staticsList is passed to ArrayAdapter as its data, and the overrides below read the
			// same list.
			super(context, R.layout.cell_lbl_value, staticsList);
			mInflater= LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return staticsList.size();
		}

		@Override
		public Statics getItem(int position) {
			return staticsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void remove(Statics object) {
			super.remove(object);
			notifyDataSetChanged();
			appData.deleteStatics(object);
			staticsList.remove(object);
			addHeaderView();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellHolder holder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.cell_lbl_value, null);
				holder = new CellHolder();

				holder.lbl1 = (TextView) convertView.findViewById(R.id.lbl);
				holder.value1 = (TextView) convertView.findViewById(R.id.value);
				convertView.setTag(holder);
			}
			else{
				holder = (CellHolder) convertView.getTag();
			}
			// Each row shows the record's test date as the label and its percentage result as the
			// value.
			Statics statics  = staticsList.get(position);
			holder.lbl1.setText(statics.getTestDate());
			holder.value1.setText(statics.getResult());
			return convertView;
		}

		private class CellHolder{
			private TextView lbl1;
			private TextView value1;
		}
	}
	
	@Override
	public void displayAd(boolean shouldDisplay) {
		if(shouldDisplay){
			mAdView.setVisibility(View.VISIBLE);
		}else{
			mAdView.setVisibility(View.GONE);
		}
	}

	/**
	 * Forwards the list's remove gesture to the adapter's remove, so the record is deleted from
	 * storage and the header is rebuilt.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		
		@Override
		public void remove(int which) {
			staticsAdapter.remove(staticsList.get(which));
		}
	};

}
