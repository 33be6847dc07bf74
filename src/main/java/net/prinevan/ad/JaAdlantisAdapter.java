/*
 * Builds an AdlantisView sized 320x50 dp, converted to pixels, for a RelativeLayout parent. No
 * listener is attached, timeOut is empty and destroy only runs the base cleanup.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import jp.Adlantis.Android.AdlantisView;

import net.prinevan.ad.bean.SDKBean;

class JaAdlantisAdapter extends BaseAdapter {
	private AdlantisView adlantisView;
	JaAdlantisAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {	
		adlantisView = new AdlantisView(context);
		float scale = context.getResources().getDisplayMetrics().density;
		// At density 3.0 this gives 50*3+0.5 = 150.5, so 150 px high, and 320*3+0.5 = 960.5, so
		// 960 px wide.
		int h = (int) (50 * scale + 0.5f);
		int w = (int) (320 * scale + 0.5f);
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(
				w, h);
		adlantisView.setLayoutParams(paramsMenueAdView);
		super.getAdView(context);
		return adlantisView;
	}

	@Override
	View getCurrentView() {
		return adlantisView;
	}

	@Override
	void timeOut() {
	}

	@Override
	void destroy() {
		super.destroy();
	}
}
