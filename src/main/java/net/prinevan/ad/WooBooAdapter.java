/*
 * Wraps a Wooboo ad view as an ad source. getAdView builds the view, registers this object as its
 * listener and runs the base setup. onReceiveAd and onFailedToReceiveAd each detach the listener,
 * report to the feed container unless isTimeOut is set, then set isDied and cancel the timer.
 * timeOut detaches the listener, reports failure and destroys the adapter, but only when a
 * listener is set and isDied is false.
 */
package net.prinevan.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.wooboo.adlib_android.AdListener;
import com.wooboo.adlib_android.WoobooAdView;

import net.prinevan.ad.bean.SDKBean;

public class WooBooAdapter extends BaseAdapter implements AdListener{
	private WoobooAdView woobooAdView;

	WooBooAdapter(SDKBean sdkBean){
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {
		// The SDK is given black and white colours and the value 120.
		woobooAdView = new WoobooAdView(context, Color.BLACK, Color.WHITE, true, 120, null);
		woobooAdView.setAdListener(this);
		super.getAdView(context);
		return woobooAdView;
	}

	@Override
	View getCurrentView() {
		return woobooAdView;
	}

	@Override
	void timeOut() {
		if(adListener != null && !isDied){
			woobooAdView.setAdListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}
	


	public void onPlayFinish() {
		
	}

	/**
	 *广告请求失败以后的回调方法，若未超时则通知信息流容器请求失败，并关闭超时计时器。
	 * 
	 */
	public void onFailedToReceiveAd(Object view) {
		try{
		// With the listener cleared first, the view has no listener left for any further result.
		woobooAdView.setAdListener(null);
		if(!isTimeOut && null!=adListener){
			adListener.onFailedToReceiveAd(sdkBean);
		}
		isDied = true;
		timer.cancel();
		} catch(Exception e){
		}
	}

	/**
	 *广告请求成功以后的回调方法，若未超时则通知信息流容器请求成功，
	 *同时关闭超时计时器，防止超时以后自动执行失败的回调方法。
	 * 
	 */
	public void onReceiveAd(Object view) {
		try{
			woobooAdView.setAdListener(null);
			if(!isTimeOut && null != adListener){
				adListener.onReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}
}
