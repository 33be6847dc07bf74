/*
 * Builds a JtAdView from widget settings. The host, publisher, spot and site ids are read through
 * AdManager, the language comes from AdManager's device info, and the app id and version have
 * defaults. onNewAd reports success, while onAdError and onNoAdFound report failure. Each callback
 * detaches the listener, reports only while isTimeOut is false, then sets isDied and cancels
 * timer. timeOut reports failure and destroys only while isDied is false and the view exists.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.jumptap.adtag.utils.JtException;

import net.prinevan.ad.bean.DeviceInfoBean;
import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.AdLayoutLog;

public class JaSmarTapAdapter extends BaseAdapter implements JtAdViewListener {

	private JtAdView adView;

	JaSmarTapAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {
		String hostURL = AdManager.getpublisherId("SmarTap_HostURL", context);
		String publisherId = AdManager.getpublisherId("SmarTap_PublisherId", context);
		String spotId = AdManager.getpublisherId("SmarTap_SpotId", context);
		String siteId = AdManager.getpublisherId("SmarTap_SiteId", context);
		String appId = AdManager.getpublisherId("SmarTap_AppId", context);
		// A missing or empty app id, and likewise a missing or empty version below, falls back to
		// a fixed default.
		if(appId==null||appId.equals("")){
			appId = "YOUR_SMARTAP_APP_ID";
		}
		String appVersion = AdManager.getpublisherId("SmarTap_AppVersion", context);
		if(appVersion==null||appVersion.equals("")){
			appVersion = "2.2";
		}
		// getDeviceInfo must return a non-null bean here, or the next line throws
		// NullPointerException.
		DeviceInfoBean deviceInfo = AdManager.getDeviceInfo();
		String language = deviceInfo.getLanguage();

		JtAdWidgetSettings s = JtAdWidgetSettingsFactory
				.createWidgetSettings();

		s.setHostURL(hostURL);
		s.setLanguage(language);
		s.setPublisherId(publisherId);
		s.setSpotId(spotId);
		s.setSiteId(siteId);

		s.setApplicationId(appId);
		s.setApplicationVersion(appVersion);

		// If the constructor throws JtException, the error is only logged. adView then keeps its
		// old value, null on a first call, and getAdView returns that value.
		try {
			adView = new JtAdView(context, s);

			adView.setAdViewListener(this);

		} catch (JtException e) {
			AdLayoutLog.e(e.toString());
		}
		
		super.getAdView(context);
		return adView;// 返回对应点类型的View或ViewGroup
	}
	
	@Override
	View getCurrentView() {
		return adView;// 返回对应点类型的View或ViewGroup
	}

	@Override
	void timeOut() {
		if (adView != null && adListener != null && !isDied) {
			adView.setAdViewListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}

	@Override
	public void onAdError(JtAdView jtAdView, int errorType, int errorCode) {
		// adView may be null when construction failed, which is why each callback checks it before
		// detaching.
		if (adView != null) {
			adView.setAdViewListener(null);
		}
		if (!isTimeOut && adListener != null) {
			adListener.onFailedToReceiveAd(sdkBean);
		}
		isDied = true;
		timer.cancel();
	}

	@Override
	public void onFocusChange(JtAdView jtAdView, int arg1, boolean arg2) {

	}

	@Override
	public void onInterstitialDismissed(JtAdView jtAdView, int arg1) {

	}

	@Override
	public void onNewAd(JtAdView jtAdView, int arg1, String arg2) {
		if (adView != null) {
			adView.setAdViewListener(null);
		}
		if (!isTimeOut && adListener != null) {
			adListener.onReceiveAd(sdkBean);
		}
		isDied = true;
		timer.cancel();
	}

	@Override
	public void onNoAdFound(JtAdView jtAdView, int errorType) {
		if (adView != null) {
			adView.setAdViewListener(null);
		}
		if (!isTimeOut && adListener != null) {
			adListener.onFailedToReceiveAd(sdkBean);
		}
		isDied = true;
		timer.cancel();
	}

}
