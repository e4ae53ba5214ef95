/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (not served on Maven Central here; ad services
 * are not rebuilt). Holds nothing: no ad is ever requested from a network.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
