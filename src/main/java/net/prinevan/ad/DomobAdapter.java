/*
 * Wraps a DomobAdView as a BaseAdapter. getAdView reads the publisher id, sets it on the static
 * manager, creates the view and registers this adapter as its listener. Whichever of the two
 * result callbacks or timeOut runs first settles the request and detaches the listener. A callback
 * reports only while isTimeOut is false, then sets isDied and cancels timer, and that keeps
 * timeOut from reporting again.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.domob.android.ads.DomobAdListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

public class DomobAdapter extends BaseAdapter implements DomobAdListener{

	private DomobAdView domobAdView;
	DomobAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {
		String domobId = AdManager.getpublisherId("DOMOB_PID", context);// 获取开发者自己设置的Key
		// The context is cast to Activity, so any other Context throws ClassCastException here.
		domobAdView = new DomobAdView((Activity) context);
		DomobAdManager.setPublisherId(domobId);
		DomobAdManager.setIsTestMode(false); // 取得测试广告时请设置为true，正式发布请务必设为false
		domobAdView.setRequestInterval(600);
		domobAdView.setAdListener(this);
		super.getAdView(context);
		return domobAdView;
	}

	@Override
	View getCurrentView() {
		return domobAdView;
	}

	@Override
	void timeOut() {
		if(adListener!=null && !isDied){
			domobAdView.setAdListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}

	}

	@Override
	public void onFailedToReceiveFreshAd(DomobAdView arg0) {
		try {
			domobAdView.setAdListener(null);
			if (!isTimeOut && adListener != null) {
				adListener.onFailedToReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}

	}

	@Override
	public void onLandingPageClose() {
	}

	@Override
	public void onLandingPageOpening() {
	}

	@Override
	public void onReceivedFreshAd(DomobAdView arg0) {
		try {
			domobAdView.setAdListener(null);
			if (!isTimeOut && adListener != null) {
				adListener.onReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}

	}

}
