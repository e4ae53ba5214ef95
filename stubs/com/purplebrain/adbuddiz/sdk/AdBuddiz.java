/*
 * Stand-in for the AdBuddiz ad SDK (not served on Maven Central; ad services are not rebuilt).
 * It never has an ad ready, so the app never shows one and nothing reaches a network.
 */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

public final class AdBuddiz {

	private AdBuddiz() {
	}

	public static boolean isReadyToShowAd(Activity activity) {
		return false;
	}

	public static void showAd(Activity activity) {
		// Never ready, so there is no ad to show.
	}
}
