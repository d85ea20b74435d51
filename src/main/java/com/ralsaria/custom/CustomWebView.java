package com.ralsaria.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortevia.ralsaria.R;
import com.ralsaria.ui.HomeScreenActivity;

/**
 * Shows the page of the extra "url" under the extra "title"; when "isAgreeBtnVisible" is set, the
 * Agree button stores the terms acceptance and opens the home screen.
 */
public class CustomWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_web_view);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
		((WebView) findViewById(R.id.webView)).loadUrl(intent.getStringExtra("url"));
		// A missing extra counts as false, so the Agree button is hidden unless asked for.
		if (!intent.getBooleanExtra("isAgreeBtnVisible", false))
			findViewById(R.id.agree).setVisibility(View.GONE);
	}

	public void agreeClicked(View view) {
		// commit writes at once, so the home screen started next already sees the terms accepted.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isTermsAccepted", true).commit();
		startActivity(new Intent(this, HomeScreenActivity.class));
		// Finishing drops the terms page, so Back from the home screen does not return to it.
		finish();
	}
}
