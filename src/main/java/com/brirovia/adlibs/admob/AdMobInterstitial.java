package com.brirovia.adlibs.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Wraps one full-screen AdMob ad: load it early, show it when the moment comes.
 */
public class AdMobInterstitial {

	private InterstitialAd mInterstitialAd;

	public AdMobInterstitial(Activity activity, String unitId) {
		mInterstitialAd = new InterstitialAd(activity);
		mInterstitialAd.setAdUnitId(unitId);
	}

	/**
	 * Starts loading and returns this so it can be chained onto the constructor; show does nothing
	 * until the load has finished.
	 */
	public AdMobInterstitial load() {
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		return this;
	}

	/**
	 * Shows the ad only once it has loaded; otherwise nothing happens.
	 */
	public void show() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}
}
