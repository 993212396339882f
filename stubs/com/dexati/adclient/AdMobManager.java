/*
 * Stand-in for the ad client library, which is not served here and is not rebuilt: no ad network
 * can be reached, so no ad is ever ready and none is ever shown.
 */
package com.dexati.adclient;

import android.app.Application;

public class AdMobManager {

	public static boolean isReady(Application application) {
		return false;
	}

	public static void show() {
	}

	public static boolean isFirstTimeShown() {
		return false;
	}
}
