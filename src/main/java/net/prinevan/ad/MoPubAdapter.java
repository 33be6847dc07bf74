/*
 * Wraps a MoPubView with auto refresh turned off and this adapter registered as both its failed
 * and its loaded listener. OnAdLoaded reports success and OnAdFailed reports failure. Each clears
 * its own listener, reports only while isTimeOut is false, sets isDied and cancels timer. timeOut
 * reports failure only while isDied is false, then calls destroy, which here also destroys the
 * view.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

public class MoPubAdapter extends BaseAdapter implements MoPubView.OnAdFailedListener,
		MoPubView.OnAdLoadedListener {
	private MoPubView mopubView;

	MoPubAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {
		String mopubID = AdManager.getpublisherId("MOPUB_UNIT_ID", context);// 获取开发者自己设置的广告ID
		// 创建广告视图
		mopubView = new MoPubView(context);
		RelativeLayout.LayoutParams mopubViewParamsMenueAdView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mopubView.setLayoutParams(mopubViewParamsMenueAdView);
		mopubView.setAdUnitId(mopubID);
		// 发送请求到Mopub服务器请求广告
		mopubView.loadAd();
		// 关闭广告的autorefresh功能
		mopubView.setReFlush(false);
		// 设置广告失败的listener
		mopubView.setOnAdFailedListener(this);
		// 设置广告加载成功的listener
		mopubView.setOnAdLoadedListener(this);
		super.getAdView(context);
		return mopubView;
	}

	@Override
	View getCurrentView() {
		return mopubView;
	}

	@Override
	void timeOut() {
		if(adListener!=null && !isDied){
			// Both listeners are cleared because the view holds two registrations.
			mopubView.setOnAdFailedListener(null);
			mopubView.setOnAdLoadedListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}

	}
	
	/**
	 * The base cleanup runs first. The view's own destroy is skipped when getAdView never ran, and
	 * any exception from it is swallowed.
	 */
	@Override
	void destroy() {
		super.destroy();
		try {
			if(mopubView!=null){
				mopubView.destroy();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void OnAdFailed(MoPubView arg0) {
		try {
			mopubView.setOnAdFailedListener(null);
			if (!isTimeOut && adListener != null) {
				adListener.onFailedToReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
		
	}

	@Override
	public void OnAdLoaded(MoPubView arg0) {
		try {
			mopubView.setOnAdLoadedListener(null);
			if (!isTimeOut && adListener != null) {
				adListener.onReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
		
	}

}
