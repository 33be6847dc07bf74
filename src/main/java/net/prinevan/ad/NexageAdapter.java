/*
 * Wraps a Nexage banner bound to the "footer" position as an ad source. getAdView sets refresh
 * interval 0 and a black background, registers this object as listener and then runs the base
 * setup. The receive and failure callbacks report unless isTimeOut is set, then set isDied and
 * cancel the timer. timeOut reports failure and destroys the adapter only when a listener is set
 * and isDied is false.
 */
package net.prinevan.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.nexage.android.NexageAdView;
import com.nexage.android.NexageBaseAdView;
import com.nexage.android.NexageListener;

import net.prinevan.ad.bean.SDKBean;

public class NexageAdapter extends BaseAdapter implements NexageListener  {
	private NexageAdView adView;

	NexageAdapter(SDKBean sdkBean){
		super(sdkBean);
	}

	
	@Override
	View getAdView(Context context) {
		adView = new NexageAdView("footer", context);
		adView.setRefreshInterval(0);
		adView.setBackgroundColor(Color.BLACK);
		adView.setListener(this);
		super.getAdView(context);
		return adView;
	}

	@Override
	View getCurrentView() {
		return adView;
	}


	@Override
	void timeOut() {
		if(null != adListener && !isDied){
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}

	/**
	 * 广告请求失败以后的回调方法
	 * 
	 */
	public void onFailedToReceiveAd(NexageBaseAdView view) {
		try{
			if(!isTimeOut && null!=adListener){
				adListener.onFailedToReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e){
		}
	}

	/**
	 * 广告请求成功以后的回调方法
	 * 
	 */
	@Override
	public void onReceiveAd(NexageBaseAdView view) {
		try{
			if(!isTimeOut && null != adListener){
				adListener.onReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e){
		}
	}
	
	
	/**
	 * After the base cleanup the view is hidden with GONE, and any exception from hiding it is
	 * ignored.
	 */
	void destroy(){
		super.destroy();
		try{
			if(null!=adView){
				adView.setVisibility(View.GONE);
			}
		} catch (Exception e){
		}
	}
}
