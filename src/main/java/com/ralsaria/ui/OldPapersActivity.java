/*
 * Shows a fixed old-papers layout whose home button returns to the home screen through the shared
 * ApplicationData, which also receives orientation changes.
 */
package com.ralsaria.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.ralsaria.custom.ActivityInterface;
import com.ralsaria.data.ApplicationData;
import com.nortevia.ralsaria.R;

public class OldPapersActivity extends Activity implements ActivityInterface {

	private ApplicationData appData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_papers);
		initialize();
	}
	
	/**
	 * Public with a View parameter, as a layout click handler needs; it relies on appData being
	 * set during onCreate.
	 */
	public void homeClicked(View view) {
		appData.goToHomeScreen(this);

	}
	
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ApplicationData.getSharedInstance().setActivityOrientation(this);
	}
	
	private void initialize(){
		appData = ApplicationData.getSharedInstance();
	}

}
