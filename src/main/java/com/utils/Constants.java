package com.utils;

public class Constants {

	/**
	 * Counted reader actions (prev, next, name-list tap), shared across screens. ReadActivity shows
	 * its interstitial on every fourth.
	 */
	public static int CLICKED = 0;
}
