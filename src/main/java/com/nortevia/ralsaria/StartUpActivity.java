/*
 * Shows a splash screen with the app version, then uses a three-second CountDownTimer to send the
 * user onward. The stored "isTermsAccepted" flag picks the next screen: the home screen, or a
 * CustomWebView showing the bundled terms page with an agree button. The timer started in onCreate
 * is the only trigger for closeScreen.
 */
package com.nortevia.ralsaria;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ralsaria.custom.CustomWebView;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.ui.HomeScreenActivity;

public class StartUpActivity extends Activity {
	private SharedPreferences preferences;
	private TextView appVersionText;
	 boolean isTablet;
	CountDownTimer lTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_up);
		
		appVersionText = (TextView) findViewById(R.id.versionCode);
		setVersion();

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// This writes false only when the key is missing or already false, so it never clears an
		// accepted flag and only makes the key explicit.
		if(!preferences.getBoolean("isTermsAccepted",false))
			preferences.edit().putBoolean("isTermsAccepted",false).commit();
		
		// onTick is empty because only the 3000 ms expiry matters; the 100 ms ticks do nothing.
		lTimer = new CountDownTimer(3000, 100) {

			  @Override
			  public void onTick(long millisUntilFinished) {
			  }

			  @Override
			  public void onFinish() {
				  closeScreen();
			  }
			};
		lTimer.start();
	}
	private void setVersion() {
		PackageInfo pInfo;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			// The label is joined directly to versionName, so any spacing between them must come
			// from the label resource.
			String strVersion = getResources()
					.getString(R.string.lbl_version)
					+ pInfo.versionName;

			appVersionText.setText(strVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Hides the version view instead of showing a bare label when the package info cannot
			// be read.
			appVersionText.setVisibility(View.GONE);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		isTablet = ApplicationData.getSharedInstance().isXLargeScreen();
		ApplicationData.getSharedInstance().setActivityOrientation(this);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ApplicationData.getSharedInstance().setActivityOrientation(this);
	}
	@Override
	protected void onDestroy() {
		// Back during the splash must not open the next screen later.
		lTimer.cancel();
		super.onDestroy();
	}
	private void closeScreen(){
		Intent intent;
		// The flag is read when the timer expires, not at creation, so the latest stored value
		// decides.
		if(preferences.getBoolean("isTermsAccepted",false))
			intent = new Intent(StartUpActivity.this, HomeScreenActivity.class);
		else{
			intent = new Intent(StartUpActivity.this, CustomWebView.class);
			intent.putExtra("url", "file:///android_asset/terms.html");
			intent.putExtra("title", getString(R.string.title_terms_screen));
			intent.putExtra("isAgreeBtnVisible", true);
		}

		startActivity(intent);
		// finish removes the splash, so pressing back on the next screen does not return here.
		finish();
	}
}
