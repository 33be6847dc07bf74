/*
 * Wraps one AdView for a game activity and fixes its size to BANNER when the ad unit is assigned.
 * buildAd can prepare a request carrying an empty InMobi extras bundle. start then loads that
 * request, or a plain default one, adds the view over the activity's content with the given layout
 * parameters and makes it visible. show and hide toggle visibility, the lifecycle methods forward
 * to the view, and AdvertisingID fetches the advertising ID on a worker thread and toasts it on
 * the caller's thread.
 */
package com.brirovia.adlibs.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.ads.mediation.inmobi.InMobiAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdMob_PhGame {

	private AdView adView = null;
	private AdRequest adRequest = null;

	public AdMob_PhGame(Activity context) {
		adView = new AdView(context);
	}

	public void set(String admobkey) {
		if (adView != null) {
			adView.setAdUnitId(admobkey);
			adView.setAdSize(AdSize.BANNER);
		}
	}

	public void show() {
		if (adView != null) {
			adView.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		if (adView != null) {
			// INVISIBLE keeps the view's space in the layout, unlike GONE.
			adView.setVisibility(View.INVISIBLE);
		}
	}

	public void buildAd() {
		AdRequest.Builder adReqBuilder = new AdRequest.Builder();
		adReqBuilder.addNetworkExtrasBundle(InMobiAdapter.class, new Bundle());
		adRequest = adReqBuilder.build();
	}

	public void start(FrameLayout.LayoutParams layout, Activity activity) {
		if (adRequest == null) {
			adRequest = new AdRequest.Builder().build();
		}

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		// addContentView places the view on top of the existing content instead of replacing it,
		// positioned by the given FrameLayout parameters.
		activity.addContentView(adView, layout);

		show();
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

	// Advertising ID

	public void AdvertisingID(final Activity activity) {
		// The Handler is bound to the calling thread's looper. Exceptions from the lookup are only
		// printed, so a failure shows no toast.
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
