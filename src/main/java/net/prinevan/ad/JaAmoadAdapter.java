/*
 * Creates an AMoAdView that fills the parent's width, sets a refresh interval of 20000 and uses
 * the "amoad_ID" value as its sid, then requests an ad at once. No result listener is set and
 * timeOut does nothing.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import jp.co.cyberagent.AMoAdView;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

class JaAmoadAdapter extends BaseAdapter {
	private AMoAdView aMoAdView;

	JaAmoadAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {
		String amoadId = AdManager.getpublisherId("amoad_ID", context);// 获取开发者自己设置的Key
		aMoAdView = new AMoAdView(context);
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		aMoAdView.setLayoutParams(paramsMenueAdView);
		// 广告更新
		aMoAdView.setInterval(20000);
		// The sid is set before requestFreshAd so that the first request already carries the id.
		aMoAdView.setSid(amoadId);
		aMoAdView.requestFreshAd();
		super.getAdView(context);
		return aMoAdView;
	}

	@Override
	View getCurrentView() {
		return aMoAdView;
	}

	@Override
	void timeOut() {

	}
}
