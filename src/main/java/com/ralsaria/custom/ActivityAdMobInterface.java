package com.ralsaria.custom;

/**
 * A screen with an ad banner that CustomAdListener shows or hides.
 */
public interface ActivityAdMobInterface
{
	/**
	 * Called with true when the ad loads, false when it fails.
	 */
	public void displayAd(boolean showAd);
}
