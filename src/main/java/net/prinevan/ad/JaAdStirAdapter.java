/*
 * Creates and starts an AdstirView for the Activity context. No result listener is registered, so
 * timeOut does nothing. destroy adds an AdstirTerminate on the saved context after the base
 * cleanup.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ngigroup.adstir.AdstirTerminate;
import com.ngigroup.adstir.AdstirView;

import net.prinevan.ad.bean.SDKBean;

public class JaAdStirAdapter extends BaseAdapter {
	private AdstirView adstirView;
	private Context context;
	JaAdStirAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {
		// The context is kept for destroy, and it is null if getAdView has not run yet.
		this.context = context;
		adstirView = new AdstirView((Activity) context, 1);
		adstirView.start();
		super.getAdView(context);
		return adstirView;
	}
	
	@Override
	View getCurrentView() {
		return adstirView;
	}

	@Override
	void timeOut() {
		//如果无定时，不考虑
	}
	
	@Override
	void destroy() {
		super.destroy();
		new AdstirTerminate(context);
	}
}
