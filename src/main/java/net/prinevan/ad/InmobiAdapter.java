/*
 * Wraps an IMAdView banner, which needs an Activity context, as a BaseAdapter. getAdView builds
 * the view with a fixed pixel size, a live-mode request and manual refresh, then loads one ad. On
 * completion or failure the adapter detaches the listener, reports to adListener unless isTimeOut
 * is set, sets isDied and cancels timer. timeOut reports failure and calls destroy only while
 * isDied is still false.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

public class InmobiAdapter extends BaseAdapter implements IMAdListener {
	private IMAdView mIMAdView;


	InmobiAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {
		String appId = AdManager.getpublisherId("Inmobi_App_ID", context);// 获取开发者自己设置的appId
		// 15: 320x50 广告位
		mIMAdView = new IMAdView((Activity) context, 15, appId);
		// 将dp转换成像素
        float scale = context.getResources().getDisplayMetrics().density;
        // Each size is rounded to the nearest pixel. At density 1.5 the width is 320*1.5+0.5 =
        // 480.5, so 480, and the height is 50*1.5+0.5 = 75.5, so 75.
        int width = (int) (320 * scale + 0.5f);
        int height = (int) (50 * scale + 0.5f);
        // 设置刷新为 -1, 使 Ads 只能手工刷新
		mIMAdView.setRefreshInterval(-1);
		// 创建一个IMAdRequest对象
		IMAdRequest mAdRequest = new IMAdRequest();
		// 不断进行跟踪测试期间，设置为true:使用真实广告前设置为false
		mAdRequest.setTestMode(false);
		// 将IMAdRequest对象绑定到rqeuest request
		mIMAdView.setIMAdRequest(mAdRequest);
		// 设置 layout parameters
		mIMAdView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		// 设置listener
		mIMAdView.setIMAdListener(this);
		// 请求新的广告, 如果 setRefreshInterval 不等于 -1, 则每隔多少毫秒自动请求广告.
		mIMAdView.loadNewAd();
		super.getAdView(context);
		return mIMAdView;
	}

	@Override
	View getCurrentView() {
		return mIMAdView;
	}

	@Override
	void timeOut() {
		if(adListener!=null && !isDied){
			mIMAdView.setIMAdListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}

	@Override
	public void onAdRequestCompleted(IMAdView imAdView) {
			// 请求广告成功.
		mIMAdView.setIMAdListener(null);
		if(!isTimeOut && adListener!=null){
			adListener.onReceiveAd(sdkBean);
		}
		isDied = true;
		timer.cancel();
	}

	@Override
	public void onAdRequestFailed(IMAdView imAdView, IMAdRequest.ErrorCode arg1) {
		// Unlike timeOut, neither this callback nor onAdRequestCompleted calls destroy.
		mIMAdView.setIMAdListener(null);
		if(!isTimeOut && adListener!=null){
			adListener.onFailedToReceiveAd(sdkBean);
		}
		isDied = true;
		timer.cancel();

	}

	@Override
	public void onDismissAdScreen(IMAdView arg0) {

	}

	@Override
	public void onLeaveApplication(IMAdView arg0) {

	}

	@Override
	public void onShowAdScreen(IMAdView arg0) {

	}

}
