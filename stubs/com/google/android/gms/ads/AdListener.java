/*
 * Stand-in for the Google Mobile Ads SDK's AdListener: the callbacks the app overrides. The
 * InterstitialAd stand-in never loads an ad, so onAdLoaded is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
