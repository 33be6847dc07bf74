/*
 * Wraps one Google Mobile Ads AdView, created in the constructor, for a host activity. The
 * expected order is set for the ad unit, then optionally setListener and setAdSize, then buildAd,
 * which applies the chosen size and builds a request carrying an empty InMobi extras bundle. After
 * that, start loads the request and attaches the view to a layout, while resume, pause and destroy
 * forward lifecycle calls to the view. A separate cocos2d-x path sets up a transparent banner and
 * loads a default request, and AdvertisingID looks up the device advertising ID off the calling
 * thread and shows it in a toast.
 */
package com.brirovia.adlibs.admob;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.ads.mediation.inmobi.InMobiAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdMob {

	private AdView adView = null;
	private AdRequest adRequest = null;
	/**
	 * Defaults to BANNER, but it reaches the view only when buildAd runs, so setAdSize must be
	 * called before buildAd.
	 */
	private AdSize mAdSize = AdSize.BANNER;

	public AdMob(Activity context) {
		adView = new AdView(context);
	}

	public void set(String admobkey) {
		if (adView != null) {
			adView.setAdUnitId(admobkey);
		}
	}

	public void setListener(AdListener listener) {
		if (adView != null) {
			adView.setAdListener(listener);
		}
	}

	public void setAdSize(AdSize _AdSize) {
		// AdSize
		// BANNER = 320x50 | LARGE_BANNER = 320x100
		// FULL_BANNER = 468x60 | LEADERBOARD = 728x90
		mAdSize = _AdSize;
	}

	public void buildAd() {
		// AdRequest
		adView.setAdSize(mAdSize);
		AdRequest.Builder adReqBuilder = new AdRequest.Builder();
		adReqBuilder.addNetworkExtrasBundle(InMobiAdapter.class, new Bundle());
		adRequest = adReqBuilder.build();
	}

	public void start(ViewGroup openxLayout) {
		// If buildAd was never called, a plain request without network extras is used, and in that
		// case this class never sets the view's size.
		if (adRequest == null) {
			adRequest = new AdRequest.Builder().build();
		}

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		// Add the ad view to the given layout
		openxLayout.addView(adView);
	}

	public void resume() {
		adView.resume();
	}

	public void pause() {
		adView.pause();
	}

	public void destroy() {
		adView.destroy();
	}

	// cocos2d-x

	public AdView setAdmobCocos2d(String admobkey) {
		adView.setAdSize(AdSize.BANNER);
		adView.setBackgroundColor(Color.TRANSPARENT);
		adView.setAdUnitId(admobkey);
		return adView;
	}

	public void showAdMobCocos2d() {
		// This local request shadows the field, so any request prepared by buildAd is ignored on
		// this path.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	// Advertising ID

	public void AdvertisingID(final Activity activity) {
		// The Handler is bound to the calling thread, so the toast is posted back there, while the
		// blocking ID lookup runs on the new worker thread.
		final Handler handler = new Handler();

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				final Context ctx = activity.getApplicationContext();
				try {
					final AdvertisingIdClient.Info adInfo;
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);

					handler.post(new Runnable() {
						public void run() {
							if (adInfo != null) {
								Toast.makeText(activity, "ID:" + adInfo.getId(),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity, "ID:NULL",
										Toast.LENGTH_SHORT).show();
							}
						}
					});

				} catch (IllegalStateException e) {
					// On any of these failures only a stack trace is printed and no toast is
					// shown.
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				}

			}
		});

		thread.start();
	}

}
