/*
 * Wraps the Waps display ad in a LinearLayout container and returns that container at once,
 * whatever the outcome of the request. getAdView makes sure the Waps SDK is initialised. It then
 * builds an anonymous AdView subclass whose display callbacks forward to onReceiveAd and
 * onFailedToReceiveAd, and starts display with DisplayAd(120). Those two methods and timeOut share
 * the isDied and isTimeOut flags, so the feed container hears one outcome. Each finishing callback
 * also cancels the timer.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.waps.AdView;

import java.lang.reflect.Method;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.util.WapsUtil;

/**
 * 万普世联平台adapter
 * 本类返回的广告容器view与请求是否成功没有关联
 * 
 */
public class WapsAdapter extends BaseAdapter{
	private LinearLayout adContainer;
	private Context context;

	WapsAdapter(SDKBean sdkBean){
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {
		this.context = context;
		
		// WapsUtil.instanceWaps is called by reflection only while initWaps is false. Any failure
		// is ignored, and the ad is built anyway.
		if (!WapsUtil.initWaps) {
			try {
				Class<?>[] paramTypes = { Context.class };
				Class<?> clz = Class.forName("net.prinevan.ad.util.WapsUtil");
				Method initMethod;
				initMethod = clz.getMethod("instanceWaps", paramTypes);
				// invoke is passed the Class object as its receiver, which Java ignores for a
				// static method.
				initMethod.invoke(clz, context);
			} catch (Exception e) {
			}
		}
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adContainer = new LinearLayout(context);
		// The layout params use FILL_PARENT width and WRAP_CONTENT height, and they are
		// RelativeLayout params, matching a RelativeLayout parent.
		adContainer.setLayoutParams(rlParams); 
		
		// 构建AdView
		AdView adView = new AdView(context,adContainer) {

			@Override
			public void getDisplayAdResponse(View arg0) {
				super.getDisplayAdResponse(arg0);
				// The SDK's own handling runs first, then the result is forwarded to this adapter.
				WapsAdapter.this.onReceiveAd(WapsAdapter.this.sdkBean);
			}

			@Override
			public void getDisplayAdResponseFailed(String arg0) {
				super.getDisplayAdResponseFailed(arg0);
				WapsAdapter.this.onFailedToReceiveAd(WapsAdapter.this.sdkBean);
			}
			
		};
		adView.DisplayAd(120);

		super.getAdView(context);
		return adContainer;
	}
	
	
	
	/**
	 * 获取指定流程的广告view
	 * @return
	 */
	@Override
	View getCurrentView() {
		return adContainer;
	}

	/**
	 * 广告请求超时，向信息流容器发送请求失败
	 */
	@Override
	void timeOut() {
		if(null != adListener && !isDied){
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}
	
	/**
	 * 停止广告
	 */
	@Override
	public void destroy(){
		super.destroy();
	}
	
	public void onFailedToReceiveAd(SDKBean sdkBean) {
		try{
			// isDied is tested here as well, so a second callback arriving after one outcome
			// reports nothing.
			if(!isTimeOut && !isDied && null!=adListener){
				adListener.onFailedToReceiveAd(sdkBean);
			}
			isDied = true;
		timer.cancel();
		} catch (Exception e){
		}
	}

	public void onReceiveAd(SDKBean sdkBean) {
		try{
			if(!isTimeOut && !isDied && null != adListener){
				adListener.onReceiveAd(sdkBean);
			}
			isDied = true;
		timer.cancel();
		} catch(Exception e){
		}
		
	}

	public void onClickAd(SDKBean sdkBean) {
		
	}
}
