/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd. Ad services are not rebuilt: this one
 * has no ad to give, so loadAd never loads anything, the listener never hears onAdLoaded and
 * show() shows nothing. Nothing reaches a network.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * The listener is dropped, unlike the Mobile Ads SDK, which keeps it and calls it when a load
	 * succeeds or fails.
	 */
	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest adRequest) {
		// No ad to give: nothing is loaded.
	}

	public void show() {
		// Never loaded, so there is nothing to show.
	}
}
