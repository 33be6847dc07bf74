/*
 * Wraps an AdView sized 320x50 dp, converted to pixels, and registers this adapter for the request
 * result. onCompleted and onFailed detach the listener, report to adListener unless isTimeOut is
 * set, set isDied and cancel timer, and onFailed also destroys. timeOut reports failure and
 * destroys only while isDied is false.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import jp.co.imobile.android.AdRequestResult;
import jp.co.imobile.android.AdView;
import jp.co.imobile.android.AdViewRequestListener;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

class JaIMobileAdapter extends BaseAdapter implements AdViewRequestListener {
	private AdView iMobileView;

	JaIMobileAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {
		// Both ids go through Integer.parseInt, so each must be a decimal integer string; a null,
		// empty or other value throws NumberFormatException out of getAdView.
		String mid = AdManager.getpublisherId("i-mobile_mid", context);//获取发布者id，设置
		String asid = AdManager.getpublisherId("i-mobile_asid", context);//获取广告位id，设置
		// AdView作成
		iMobileView = AdView.create(context, Integer.parseInt(mid), Integer.parseInt(asid));
		float scale = context.getResources().getDisplayMetrics().density;
		int h = (int) (50 * scale + 0.5f);
		int w = (int) (320 * scale + 0.5f);
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(w, h);
		iMobileView.setLayoutParams(paramsMenueAdView);
		// 为了接收handler的回调函数，请为listener进行设定
		iMobileView.setOnRequestListener(this);
		// The view is started only after the listener is set, so its result reaches this adapter.
		iMobileView.start();
		super.getAdView(context);
		return iMobileView;
	}

	@Override
	View getCurrentView() {
		return iMobileView;
	}

	@Override
	void timeOut() {
		if(adListener!=null&&!isDied){
			iMobileView.setOnRequestListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}

	}

	public void onCompleted(AdRequestResult arg0, AdView arg1) {
		iMobileView.setOnRequestListener(null);
		if(!isTimeOut && adListener!=null){
			adListener.onReceiveAd(sdkBean);
		}
		isDied = true;
		timer.cancel();

	}

	public void onFailed(AdRequestResult result, AdView view) {
		iMobileView.setOnRequestListener(null);
		if(!isTimeOut && adListener!=null){
			adListener.onFailedToReceiveAd(sdkBean);
		}
		isDied = true;
		timer.cancel();
		destroy();
	}

}
