/*
 * Shows the details of one saved quiz statistics record as label and value rows, with a banner ad.
 * The record is chosen by the "staticsId" int extra on the launching intent. onCreate reads the
 * id, starts the ad load and then calls initialize, which looks the record up in the shared
 * ApplicationData, turns its fields into strings in staticsDetails and attaches an adapter that
 * pairs each string with a label from a string array by position. If no record matches the id, no
 * adapter is set and the list stays empty.
 */
package com.ralsaria.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsaria.custom.ActivityAdMobInterface;
import com.ralsaria.custom.CustomAdListener;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Statics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortevia.ralsaria.R;

import java.util.ArrayList;
import java.util.Arrays;

public class StaticsDetailActivity extends Activity implements ActivityAdMobInterface{

	private ApplicationData appData;
	private ListView staticsDetailsListView;
	private ArrayList<String> staticsDetails;
	private StaticsAdapter staticsDetailsAdapter;
	private Statics currentStatics;
	/**
	 * Stays -1 when the intent has no "staticsId" extra, and is then passed unchanged to
	 * getStaticsFromId.
	 */
	private int currentStaticsId = -1;
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statics_detail);
		
		staticsDetailsListView = (ListView)findViewById(R.id.staticsDetail);

		if(getIntent().hasExtra("staticsId")){
			currentStaticsId = getIntent().getIntExtra("staticsId", -1);
		}
		
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setAdListener(new CustomAdListener(this));
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Runs after the extra is read, since initialize looks the record up by currentStaticsId.
		initialize();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mAdView.resume();
	}
	
	@Override
	protected void onPause(){
		// The ad is paused before the superclass call and resumed after it, so it only runs while
		// the activity is in the foreground.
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
		staticsDetails = new ArrayList<String>();
		currentStatics = appData.getStaticsFromId(currentStaticsId);

		// A null record means the id was absent or matched nothing; skipping the adapter keeps
		// getView from reading the empty staticsDetails.
		if(currentStatics != null){
			setStaticDetail();
			staticsDetailsAdapter = new StaticsAdapter(this);
			staticsDetailsListView.setAdapter(staticsDetailsAdapter);
		}
	}

	/**
	 * Order matters: value i is shown beside label i of the quiz_result_statistics_options array,
	 * so adding, removing or moving a line here must be matched in that array. Ten values are
	 * added.
	 */
	private void setStaticDetail() {
		staticsDetails.add(currentStatics.getTestDate());
		staticsDetails.add(getTimeStrFromSec(currentStatics.getExamTime()));
		staticsDetails.add(getTimeStrFromSec(currentStatics.getTakenTime()));
		staticsDetails.add(Integer.toString(currentStatics.getTotalQuestions()));
		staticsDetails.add(Integer.toString(currentStatics.getUserAnsweredCount()));
		staticsDetails.add(Integer.toString(currentStatics.getUserSkippedCount()));
		staticsDetails.add(Integer.toString(currentStatics.getUserRightCount()));
		staticsDetails.add(Integer.toString(currentStatics.getUserWrongCount()));
		staticsDetails.add(currentStatics.getScore());
		staticsDetails.add(currentStatics.getResult());
	}

	/**
	 * Splits a count of seconds into zero-padded hours, minutes and seconds; for example 3725
	 * gives 1, 2 and 5, shown as "01:02:05". Hours do not wrap at a day, so 90000 gives
	 * "25:00:00".
	 */
	private String getTimeStrFromSec(int time){
		int hh = time / 3600;
		int mm = (time % 3600) / 60;
		int ss = time % 60;
		return String.format("%02d:%02d:%02d", hh, mm, ss);
	}

	private class StaticsAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		private ArrayList<String> listItems;

		public StaticsAdapter(Context context) {
			mInflater= LayoutInflater.from(context);
			listItems = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.quiz_result_statistics_options)));
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellHolder holder;
			// Reuses a recycled row and its cached TextViews when one is passed in, so a row is
			// only inflated and searched for its views once.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.cell_lbl_value, null);
				holder = new CellHolder();

				holder.lbl = (TextView) convertView.findViewById(R.id.lbl);
				holder.value = (TextView) convertView.findViewById(R.id.value);
				convertView.setTag(holder);
			}
			else{
				holder = (CellHolder) convertView.getTag();
			}
			holder.lbl.setText(listItems.get(position));
			holder.value.setText(" : " + staticsDetails.get(position));
			return convertView;
		}

		private class CellHolder{
			private TextView lbl;
			private TextView value;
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
}
