package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ad service: no ad loads; show() tells the listener the ad closed. */
public class InterstitialAd {
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public boolean isLoaded() {
		return false;
	}

	/**
	 * Reports the ad closed immediately; the real class first displays a loaded ad.
	 */
	public void show() {
		adListener.onAdClosed();
	}
}
