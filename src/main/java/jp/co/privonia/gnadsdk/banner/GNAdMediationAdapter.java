/*
 * Lets the Google Mobile Ads mediation layer request banners from GNAdMediationView through the
 * custom event banner interface. requestBannerAd parses the server parameter, checks the app ID
 * and the requested size, and picks the closest standard size. It then creates the view, routes
 * the view's events to the mediation listener and starts the view's ad loop, which is stopped once
 * an ad arrives or when onDestroy runs. Each check that fails reports ERROR_CODE_INVALID_REQUEST
 * and returns before any view is created.
 */
package jp.co.privonia.gnadsdk.banner;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import jp.co.privonia.gnadsdk.common.GNAdLogger;

public class GNAdMediationAdapter implements CustomEventBanner {
	private static final String TAG = "GNAdMediationAdapter-2.0.0";

	private static final String LOG_TAG = "GNAdMediationAdapter-2.0.0";
	private GNAdMediationView mAdView;
	private GNAdLogger log;
	/**
	 * Integer.MAX_VALUE is above every Log priority constant. The field persists across requests,
	 * so an unrecognised level string keeps the previous value.
	 */
	private int nLogLevel = Integer.MAX_VALUE;

	@Override
	public void requestBannerAd(Context context, final CustomEventBannerListener listener, String serverParameter,
			AdSize adSize, MediationAdRequest paramMediationAdRequest, Bundle paramBundle) {
		if(serverParameter == null || serverParameter.length() == 0){
			Log.e(TAG, "requestBannerAd :  Mediation Parameter AppId is empty." );
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}
		// The parameter has the form appId[,level]. For example, 12345,warn gives app ID 12345 and
		// Log.WARN, while 12345 alone gives the default level.
		String[] splitedParameter = serverParameter.split(",");
		String sAppId = "";
		if(splitedParameter.length > 0){
			sAppId = splitedParameter[0];
		}
		String sLogLevel = "";
		if(splitedParameter.length > 1){
			sLogLevel = splitedParameter[1];
		}
		if(sLogLevel == null || sLogLevel.length() == 0){
			nLogLevel = Integer.MAX_VALUE;
		} else if(sLogLevel.equalsIgnoreCase("info")){
			nLogLevel = Log.INFO;
		} else if(sLogLevel.equalsIgnoreCase("warn")){
			nLogLevel = Log.WARN;
		} else if(sLogLevel.equalsIgnoreCase("none")){
			nLogLevel = Integer.MAX_VALUE;
		}

		try{
			// The ID is parsed only to check that it is an integer; the original string is what
			// gets passed on.
			Integer.parseInt(sAppId);
		}catch(NumberFormatException e){
			//AppIdが数値に変換できない場合は、無効とする。
			Log.e(TAG, "requestBannerAd :  Mediation Parameter AppId is not number:" + sAppId);
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}
		log = new GNAdLogger(LOG_TAG, nLogLevel);
		if(adSize != null)
			log.i(TAG, "requestBannerAd :  AdSize=" + adSize.toString() + " AppId=" + sAppId + " start.");

		if (adSize.getWidth() < 0 || adSize.getHeight() < 0) {
			//無効なサイズの場合は、エラーを返す。
			Log.e(TAG, "requestBannerAd :  Invalid GNAdSize.");
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		} else {
			AdSize bestAdSize = findBestSize(adSize);
			if (bestAdSize == null) {
				// 適切なサイズがない場合
				Log.e(TAG, "requestBannerAd :  Can not find best size for AdSize.");
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				return;
			} else {
				log.i(LOG_TAG, "requestBannerAd : bestAdSize:" + bestAdSize.getWidth() + "x" + bestAdSize.getHeight());

				mAdView = new GNAdMediationView(context, GNAdSize.fromValue(bestAdSize.getWidth(),bestAdSize.getHeight()), GNTouchType.TAP);
				mAdView.setLogPriority(nLogLevel);
				mAdView.setAppId(sAppId);
			    mAdView.setListener(new GNAdEventListener(){
					@Override
					public boolean onShouldStartInternalBrowserWithClick(String sClickUrl) {
						return false;
					}

					@Override
					public void onTerminateInternalBrowser(final GNAdView adView) {
						log.i(LOG_TAG, "onTerminateInternalBrowser :  InternalBrowser Terminate.");

						listener.onAdClosed();
					}

					@Override
					public void onStartInternalBrowser(final GNAdView adView) {
						log.i(LOG_TAG, "onStartInternalBrowser :  InternalBrowser Startup for Ad clicked.");

						// Opening the internal browser is reported to mediation as a click
						// followed by the ad opening, and closing it maps to onAdClosed.
						listener.onAdClicked();
						listener.onAdOpened();
					}

					@Override
					public void onStartExternalBrowser(final GNAdView adView) {
						log.i(LOG_TAG, "onStartExternalBrowser :  ExternalBrowser Startup for Ad clicked.");

						listener.onAdClicked();
						// An external browser takes the user out of the app, so a click plus
						// onAdLeftApplication is reported.
						listener.onAdLeftApplication();
					}

					@Override
					public void onReceiveAd(final GNAdView adView) {
						// Stops the loop started at the end of requestBannerAd before the loaded
						// view is reported.
						mAdView.stopAdLoop();

						log.i(LOG_TAG, "onReceiveAd :  Received Ad.");

						listener.onAdLoaded(mAdView);
					}

					@Override
					public void onFaildToReceiveAd(final GNAdView adView) {
						log.i(LOG_TAG, "onFaildToReceiveAd :  Failed to receive Ad.");

						listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
					}
                });
			    mAdView.startAdLoop();
			}
		}
	}

	@Override
	public void onDestroy() {
		if(mAdView!=null){
			mAdView.stopAdLoop();
			mAdView.clearAdView();
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	/**
	 * Among the six standard sizes that pass isSizeAppropriate, returns the one whose area ratio
	 * to the request is closest to 1, inverting ratios above 1. For a 400x60 request, BANNER gives
	 * 16000/24000 = 0.67 and FULL_BANNER gives 28080/24000 = 1.17, inverted to 0.85, so
	 * FULL_BANNER wins. Returns null when no size fits.
	 */
	public AdSize findBestSize(AdSize sizeCondition) {
		AdSize[] googleSizes = { AdSize.BANNER, AdSize.FULL_BANNER,AdSize.LARGE_BANNER, AdSize.LEADERBOARD, AdSize.MEDIUM_RECTANGLE,AdSize.WIDE_SKYSCRAPER };
		AdSize best = null;
		float bestScaling = 0f;
		int condWidth = sizeCondition.getWidth();
		int condHeight = sizeCondition.getHeight();
		for (AdSize currentAd : googleSizes) {
			int gWidth = currentAd.getWidth();
			int gHeight = currentAd.getHeight();
			boolean adSizeAppropriate = isSizeAppropriate(sizeCondition,gWidth, gHeight);
			if (!adSizeAppropriate) {
				continue;
			}
			// A zero request dimension never reaches this division, because isSizeAppropriate
			// rejects every standard size for it.
			float scaling = ((float) (gWidth * gHeight) / (condWidth * condHeight));
			if (scaling > 1f) {
				scaling = 1 / scaling;
			}
			if (scaling > bestScaling) {
				best = currentAd;
				bestScaling = scaling;
			}
		}
		return best;
	}

	public boolean isSizeAppropriate(AdSize sizeCondition, int gWidth,int gHeight) {
		final float SIZE_VARIATION_RANGE = 1.25f;
		final float SIZE_VARIATION_RANGE_MIN = 0.8f;
		int condWidth = sizeCondition.getWidth();
		int condHeight = sizeCondition.getHeight();
		// Both dimensions must lie within 80% to 125% of the request, with the bounds included.
		// For 320x50 that allows widths 256 to 400 and heights 40 to 62.5, so only BANNER fits.
		if (gWidth > condWidth * SIZE_VARIATION_RANGE
				|| gWidth < condWidth
						* SIZE_VARIATION_RANGE_MIN
				|| gHeight > condHeight
						* SIZE_VARIATION_RANGE
				|| gHeight < condHeight
						* SIZE_VARIATION_RANGE_MIN) {
			return false;
		}
		return true;
	}
}
