/*
 * Stand-in for Play services analytics (see GoogleAnalytics): a hit is logged under the tag
 * "Tracker", with the screen name set last.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String mTrackingId;
	private String mScreenName;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i("Tracker", mTrackingId + " screen=" + mScreenName + " " + hit);
	}
}
