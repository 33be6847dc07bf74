/*
 * Wraps the SDK's AdView as an ad source. getAdView reads the app id and ad position from
 * AdManager's publisher settings, registers the app id with the SDK, builds the view and listens
 * for its events. onAdEvent detaches the listener, then maps event 1 to onReceiveAd and events 2
 * and 3 to onFailedToReceiveAd. Those two methods report unless isTimeOut is set, then set isDied
 * and cancel the timer.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import com.madhouse.android.ads.AdListener;
import com.madhouse.android.ads.AdView;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

/**
 * 触控平台adapter
 * 本类实现了AdListener接口中的方法，调用Smartmad AdView提供的广告数据， 
 *
 */
public class SmartmadAdapter extends BaseAdapter implements AdListener{
	// Smartmad广告view
	private AdView smartmadAdView;
	
	SmartmadAdapter(SDKBean sdkBean){
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {
		String appid = AdManager.getpublisherId("APP_ID", context);
		String position = AdManager.getpublisherId("SMART_AD_POSITION", context);
		// The application id is registered with the SDK before the view that uses it is
		// constructed.
		com.madhouse.android.ads.AdManager.setApplicationId(context, appid);
		//实例化触控广告view
		smartmadAdView = new AdView(context, null, 0, position, 60, 0, 1, false);
		smartmadAdView.setListener(this);
		super.getAdView(context);
		return smartmadAdView;
	}
	
	/**
	 * 获取指定流程的广告view
	 * @return
	 */
	@Override
	View getCurrentView(){
		return smartmadAdView;
	}

	/**
	 * 广告请求超时
	 */
	@Override
	void timeOut() {
		// The listener is cleared even when isDied is already set, so no event reaches this
		// adapter after a timeout.
		smartmadAdView.setListener(null);
		if(null != adListener && !isDied){
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}

	/**
	 *触控平台的广告事件回调，事件1视为请求成功，事件2、3视为请求失败，收到任一事件后均不再监听
	 */
	@Override
	public void onAdEvent(AdView arg0, int arg1) {
		try{
			smartmadAdView.setListener(null);
			// Example: event 1 reports success. Events 2 or 3 report failure.
			switch (arg1) {
				case 1:
					onReceiveAd(sdkBean);
					break;
		
				case 2:
				case 3:
					onFailedToReceiveAd(sdkBean);
					break;
				// Other event codes report nothing, and because the listener is already cleared,
				// no later event will arrive either.
				default:
					break;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onAdFullScreenStatus(boolean arg0) {
	}
	
	/**
	 * 广告请求失败以后的回调方法
	 * 
	 */
	public void onFailedToReceiveAd(SDKBean sdkBean) {
		if(!isTimeOut && null!=adListener){
			adListener.onFailedToReceiveAd(sdkBean);
		}
		isDied = true;
		// Cancelling the timer stops timeOut from sending a second, failing report after this one.
		timer.cancel();
	}

	/**
	 * 广告请求成功以后的回调方法
	 * 
	 */
	public void onReceiveAd(SDKBean sdkBean) {
		if(!isTimeOut && null != adListener){
			adListener.onReceiveAd(sdkBean);
		}
		isDied = true;
		timer.cancel();
	}
}
