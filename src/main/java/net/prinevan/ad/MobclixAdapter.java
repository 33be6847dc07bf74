/*
 * Wraps a Mobclix extra-large banner view as an ad source for the feed container. getAdView builds
 * the view, registers this object as its listener and then runs the base adapter setup. The view's
 * load callbacks and timeOut compete to report a single outcome. Each of them detaches the
 * listener, and the isTimeOut and isDied flags keep the other path from reporting a second time.
 * destroy runs the base cleanup and then pauses the view.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import net.prinevan.ad.bean.SDKBean;

/**
 * Mobclix平台adapter
 * 本类实现了MobclixAdViewListener接口，实现了广告接收状态回调方法,
 * 并继承了BaseAdapter
 * 
 */
class MobclixAdapter extends BaseAdapter implements MobclixAdViewListener{
	// Mobclix广告view
	private MobclixMMABannerXLAdView mobclixView;
	
	MobclixAdapter(SDKBean sdkBean){
		super(sdkBean);
	}

	/**
	 * 向信息流容器提供广告view
	 * @param context
	 * @return
	 */
	@Override
	View getAdView(Context context) {
		// 实例化Mobclix广告View
		mobclixView = new MobclixMMABannerXLAdView(context);
		// The listener is attached before the base setup runs, so load results from the view reach
		// this adapter.
		mobclixView.addMobclixAdViewListener(this);
		super.getAdView(context);
		return mobclixView;
	}
	
	/**
	 * 获取指定流程的广告view
	 * @return
	 */
	@Override
	View getCurrentView(){
		return mobclixView;
	}

	/**
	 * 广告请求超时，向信息流容器发送请求失败
	 */
	@Override
	void timeOut() {
		// Failure is reported only when a listener is set and no load callback has set isDied yet.
		// Detaching the view's listener first stops a late success from also being reported.
		if(null != adListener && !isDied){
			mobclixView.addMobclixAdViewListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}
	
	/**
	 * 停止广告
	 */
	@Override
	void destroy(){
		super.destroy();
		// The null check covers destroy being called before getAdView has created the view.
		if(null != mobclixView)
			mobclixView.pause();
	}

	public String keywords() {
		return null;
	}

	public void onAdClick(MobclixAdView arg0) {
	}

	public void onCustomAdTouchThrough(MobclixAdView arg0, String arg1) {
	}

	/**
	 * 广告请求失败以后的回调方法
	 * 
	 */
	public void onFailedLoad(MobclixAdView view, int arg1) {
		// Exceptions are swallowed here so they do not propagate back into the SDK callback.
		try{
			mobclixView.addMobclixAdViewListener(null);
			// The report is skipped when isTimeOut is set, because the timeout path has already
			// told the container. Cancelling the timer afterwards keeps timeOut from running
			// later.
			if(!isTimeOut && null!=adListener){
				adListener.onFailedToReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}

	public boolean onOpenAllocationLoad(MobclixAdView arg0, int arg1) {
		return false;
	}

	/**
	 * 广告请求成功以后的回调方法
	 * 
	 */
	public void onSuccessfulLoad(final MobclixAdView view) {
		try{
			mobclixView.addMobclixAdViewListener(null);
			// Same rule as the failure callback: report unless isTimeOut is set, then mark the
			// adapter dead and stop the timer.
			if(!isTimeOut && null != adListener){
				adListener.onReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}

	public String query() {
		return null;
	}
}
