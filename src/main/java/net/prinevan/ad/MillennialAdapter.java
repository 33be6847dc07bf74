package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.millennialmedia.android.MMAdView;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

/**
 * Millennial Media bottom banner; a cached or returned ad counts as success, a failed caching or
 * request as failure.
 */
class MillennialAdapter extends BaseAdapter implements MMAdView.MMAdListener {
	private MMAdView mmAdview;

	MillennialAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {
		String apId = AdManager.getpublisherId("MILLENNIAL_APP_ID", context);// 获取开发者自己设置的APID
		// Create the ad.
		mmAdview = new MMAdView((Activity) context, apId,
				"MMBannerAdBottom", -1);
		// Measuring at 0x0 exactly before the ad is attached to a layout.
		mmAdview.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.EXACTLY));
		// A fixed view id, so the view can be found by id in the hosting layout.
		mmAdview.setId(1897808289);
		// Set up the callback listener to receive events from this ad.
		mmAdview.setListener(this);
		// Request an ad.
		mmAdview.callForAd();
		super.getAdView(context);
		return mmAdview;
	}

	@Override
	View getCurrentView() {
		return mmAdview;
	}

	@Override
	void timeOut() {
		if(adListener!=null && !isDied){
			mmAdview.setListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}

	}



	@Override
	public void MMAdCachingCompleted(MMAdView adview, boolean succeed) {
		// A request already settled (by MMAdReturned) reports nothing more. Both branches detach
		// the listener and settle; they differ only in which outcome is reported.
		if (isDied) {
			return;
		}
		if (succeed) {
			mmAdview.setListener(null);
			if (!isTimeOut && adListener != null) {
				adListener.onReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		}else{
			mmAdview.setListener(null);
			if (!isTimeOut && adListener != null) {
				adListener.onFailedToReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		}
		
	}

	@Override
	public void MMAdClickedToNewBrowser(MMAdView arg0) {

	}

	@Override
	public void MMAdClickedToOverlay(MMAdView arg0) {

	}

	@Override
	public void MMAdFailed(MMAdView adview) {
		try {
			mmAdview.setListener(null);
			if (!isTimeOut && !isDied && adListener != null) {
				adListener.onFailedToReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}

	}

	@Override
	public void MMAdOverlayLaunched(MMAdView arg0) {

	}

	@Override
	public void MMAdRequestIsCaching(MMAdView arg0) {

	}

	/**
	 * Unlike the other callbacks this one leaves the listener attached, so a later caching
	 * callback can still run, but it reports nothing once isDied is set; the isTimeOut check and
	 * the timer cancel still happen.
	 */
	@Override
	public void MMAdReturned(MMAdView adview) {
		try {
			if (!isTimeOut && adListener != null) {
				adListener.onReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}

	}
}
