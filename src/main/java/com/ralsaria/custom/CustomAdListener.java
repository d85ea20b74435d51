package com.ralsaria.custom;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the screen's banner when it loads and hides it when it fails.
 */
public class CustomAdListener extends AdListener
{
	private final ActivityAdMobInterface activity;

	public CustomAdListener(ActivityAdMobInterface activity)
	{
		this.activity = activity;
	}

	@Override
	public void onAdLoaded()
	{
		// Called on the ad's load; the screen decides how to show it.
		activity.displayAd(true);
	}

	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		// Every error code hides the banner alike; the code is not read.
		activity.displayAd(false);
	}
}
