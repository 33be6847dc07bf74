/*
 * Wraps the Youmi banner SDK as one ad source. getAdView sets up the SDK with IDs looked up
 * through AdManager, builds the AdView and registers this adapter as its listener before handing
 * off to the base class. A result is reported by either a Youmi callback or timeOut. The callbacks
 * report only while isTimeOut is false, and timeOut reports only while isDied is false, which the
 * callbacks set.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;
import net.youmi.android.AdView;
import net.youmi.android.AdViewListener;

/**
 * <p>
 * Title: YoumiAdapter.java
 * </p>
 * <p>
 * Description: 有米广告适配器
 * </p>
 */
public class YoumiAdapter extends BaseAdapter implements AdViewListener {

	private AdView adView;

	YoumiAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {
		String app_id = AdManager.getpublisherId("YOUMI_APP_ID", context);
		String app_sec = AdManager.getpublisherId("YOUMI_APP_SEC", context);
		net.youmi.android.AdManager.init(context, app_id, app_sec, 60, false);
		// The context must be an Activity, because the AdView constructor receives a cast of it.
		adView = new AdView((Activity)context);
		adView.setAdViewListener(this);
		super.getAdView(context);
		return adView;
	}

	@Override
	View getCurrentView() {
		return adView;
	}

	@Override
	void timeOut() {
		if (adListener != null && !isDied) {
			// Detaching first means a late Youmi response cannot report a second, conflicting
			// result.
			adView.setAdViewListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}

	/**
	 * <p>
	 * Title: onConnectFailed
	 * </p>
	 * <p>
	 * Description: 有米广告请求失败或超时回调
	 * </p>
	 * 
	 * @param view
	 */
	public void onConnectFailed(AdView view) {
		// Clearing the listener stops further Youmi callbacks; any exception on this path is
		// swallowed.
		try {
			adView.setAdViewListener(null);
			if (!isTimeOut && adListener != null)
				adListener.onFailedToReceiveAd(sdkBean);
			isDied = true;
			timer.cancel();
		} catch (Exception e) {

		}
	}

	/**
	 * <p>
	 * Title: onAdViewSwitchedAd
	 * </p>
	 * <p>
	 * Description: 有米广告请求成功回调
	 * </p>
	 * 
	 * @param view
	 */
	public void onAdViewSwitchedAd(AdView view) {
		try {
			adView.setAdViewListener(null);
			if (!isTimeOut && adListener != null)
				adListener.onReceiveAd(sdkBean);
			isDied = true;
			timer.cancel();
		} catch (Exception e) {

		}
	}
}
