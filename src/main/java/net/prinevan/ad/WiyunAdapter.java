/*
 * Wraps a Wiyun AdView as an ad source. getAdView reads the WIYUN_AD_ID publisher id through
 * AdManager, sets it as the view's resource id, registers this object as listener and requests an
 * ad before running the base setup. onAdLoaded and onAdLoadFailed detach the listener, report to
 * the feed container unless isTimeOut is set, then set isDied and cancel the timer. timeOut
 * reports failure only when a listener is set and isDied is false.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import com.wiyun.ad.AdView;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

public class WiyunAdapter extends BaseAdapter implements AdView.AdListener{
	// 微云广告view
	private AdView wiyunAdView;
	
	WiyunAdapter(SDKBean sdkBean){
		super(sdkBean);
	}
	
	@Override
	View getAdView(Context context) {
		String wiyunPublishId = AdManager.getpublisherId("WIYUN_AD_ID", context);
		// 实例化微云广告view
		wiyunAdView = new AdView(context);
		wiyunAdView.setResId(wiyunPublishId);
		wiyunAdView.setListener(this);
		wiyunAdView.requestAd();
		super.getAdView(context);
		return wiyunAdView;
	}
	
	/**
	 * 获取指定流程的广告view
	 * @return
	 */
	@Override
	View getCurrentView(){
		return wiyunAdView;
	}

	/**
	 * 广告请求超时
	 */
	@Override
	void timeOut() {
		if(null != adListener && !isDied){
			// Detaching first keeps a late load callback from also reporting after this failure.
			wiyunAdView.setListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}

	@Override
	public void onAdClicked() {
	}

	/**
	 *广告请求失败以后的回调方法,本回调方法无参数，
	 */
	@Override
	public void onAdLoadFailed() {
		try{
			// Clearing the listener first means the view has no listener for any later result.
			wiyunAdView.setListener(null);
			if(!isTimeOut && null!=adListener){
				adListener.onFailedToReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e){
		}
	}

	/**
	 *广告请求成功以后的回调方法,本回调方法无参数，
	 */
	@Override
	public void onAdLoaded() {
		try{
			wiyunAdView.setListener(null);
			if(!isTimeOut && null != adListener){
				adListener.onReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e){
		}
	}

	@Override
	public void onAppDownloadFailed() {
		
	}

	@Override
	public void onAppDownloaded() {
		
	}

	@Override
	public void onExitButtonClicked() {
		
	}

	@Override
	public void onMiniSiteClosed() {
		
	}
}
