package com.ralsaria.custom;

import android.view.View;

/**
 * A screen with a home button.
 */
public interface ActivityInterface
{
	/**
	 * Takes the clicked View, the signature a layout's onClick attribute needs.
	 */
	public void homeClicked(View view);
}
