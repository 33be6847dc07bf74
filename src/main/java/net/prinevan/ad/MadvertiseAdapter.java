/*
 * Wraps a MadvertiseView and takes its callbacks. onLoaded reports success or failure from its
 * flag, and onError reports failure. Both detach the listener, report only while isTimeOut is
 * false, set isDied and cancel timer, and they swallow any exception. timeOut reports failure and
 * destroys only while isDied is false.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import de.madvertise.android.sdk.MadvertiseView;

import net.prinevan.ad.bean.SDKBean;

public class MadvertiseAdapter extends BaseAdapter implements MadvertiseView.MadvertiseViewCallbackListener {
	private MadvertiseView mMadView;

	MadvertiseAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {
		// 创建广告视图
		mMadView = new MadvertiseView(context,null);
		mMadView.setMadvertiseViewCallbackListener(this);
		super.getAdView(context);
		return mMadView;
	}

	@Override
	View getCurrentView() {
		return mMadView;
	}

	@Override
	void timeOut() {
		if(adListener!=null && !isDied){
			mMadView.setMadvertiseViewCallbackListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}

	}

	@Override
	public void onAdClicked() {
		
	}

	@Override
	public void onApplicationPause() {
	
	}

	@Override
	public void onApplicationResume() {
	
	}

	@Override
	public void onError(Exception arg0) {
		try {
			mMadView.setMadvertiseViewCallbackListener(null);
			if (!isTimeOut && adListener != null) {
				adListener.onFailedToReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
		
	}

	/**
	 * This callback does not settle the request: isDied stays false and timer is not cancelled, so
	 * a later callback or timeOut decides the outcome.
	 */
	@Override
	public void onIllegalHttpStatusCode(int arg0, String arg1) {

	}

	@Override
	public void onLoaded(boolean succeed, MadvertiseView arg1) {
		try {
			mMadView.setMadvertiseViewCallbackListener(null);
			if (!isTimeOut && adListener != null) {
				if (succeed) {
					adListener.onReceiveAd(sdkBean);
				}else{
					adListener.onFailedToReceiveAd(sdkBean);
				}
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
		
	}

}
