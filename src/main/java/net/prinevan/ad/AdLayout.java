/*
 * Runs a banner slot that loads an ad from one of many ad networks at a time, and switches
 * networks on a timer or when one fails. Once AdManager's setup succeeds or fails, a RANDOM_SDK
 * message asks it for a network. requestSDK then builds that network's adapter and view and adds
 * the view, and the adapter reports back through onReceiveAd, onFailedToReceiveAd and onClickAd.
 * Those callbacks send timing and click reports to a server on background threads, notify the
 * app's AdLayoutListener, and post messages to mHandler, which removes old views, follows a
 * network's failover code or arms the next rotation. Window focus pauses and resumes the rotation
 * timer, and onDestroy must be called to stop it and release the current adapter.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.Iterator;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.constant.AdLayoutConstant.AdType;
import net.prinevan.ad.constant.AdLayoutConstant.SdkType;
import net.prinevan.ad.constant.InterfaceUrlParam;
import net.prinevan.ad.http.HttpHandler;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.AdLayoutLog;
import net.prinevan.ad.util.BIInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the BaseAdapterListener of every adapter it creates, so adapters call back into this
 * view, and the view work after a callback is handed to mHandler.
 */
public class AdLayout extends RelativeLayout implements BaseAdapterListener {

	/**
	 * Message codes for mHandler: RANDOM_SDK picks a new network, FAILOVER_SDK carries the failed
	 * SDKBean in obj, and RECEIVE_AD carries the SDKBean that delivered.
	 */
	private static final int					RANDOM_SDK				= 0;
	private static final int					FAILOVER_SDK			= 1;
	private static final int					RECEIVE_AD				= 2;

	/**
	 * Limit on consecutive failover hops, reset to 0 on every receive; with 4, a chain A to B to C
	 * to D to E is allowed and a failure of E is not followed further.
	 */
	private static final int					MAX_FAILOVER			= 4;

	private AdLayoutListener					mAdLayoutListener;

	/**
	 * Adapter of the network being requested or shown now; mLastAdBridge is the adapter whose ad
	 * was on screen before the latest receive.
	 */
	private BaseAdapter							mCurrentAdBridge;
	private BaseAdapter							mLastAdBridge;
	private View								mCurrentAdView;

	/**
	 * Cleared only by onDestroy; while false the handler drops every message and
	 * scheduleRefreshTimerIfEnabled arms nothing.
	 */
	private boolean								mLive					= false;
	/**
	 * True while the window lacks focus, which keeps scheduleRefreshTimerIfEnabled from arming a
	 * rotation.
	 */
	private boolean								mPause	;

	private int									mFailoverCount;

	/**
	 * Rotation interval in seconds; 0 or less turns rotation off.
	 */
	private long								mAdFlushTime;
	/**
	 * Time of the last receive or failure callback, 0 before the first; the rotation delay is
	 * measured from it.
	 */
	private long								mLastReceiveAdTime;
	/**
	 * Set when requestSDK starts, so costTime in the reports is the request-to-callback time in
	 * milliseconds.
	 */
	private long								mLastRequestAdTime;

	private AdManager							mAdManager;

	/**
	 * Guards mAdLayoutListener so setting, clearing and calling it do not interleave across
	 * threads.
	 */
	private Object								mAdListenerLock;
	
	/**
	 * Time of the last ACTION_DOWN for click detection, reset to 0 after each ACTION_UP.
	 */
	private long								mActionDownTime;

	/**
	 * Code of the network whose ad last arrived, -1 until the first; mCurrentLoadingSDK holds the
	 * code being requested and returns to -1 on receive.
	 */
	private int									mCurrentSDK				= -1;
	private int									mCurrentLoadingSDK		= -1;

	/**
	 * Handler() without a looper binds to the thread that constructs the view, so every message
	 * runs there and callbacks can hand view changes to that thread.
	 */
	private Handler								mHandler				= new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after onDestroy or while the layout is not visible are dropped,
			// so no rotation, failover or view swap runs then; a rotation due while hidden is
			// tried again one interval later.
			if (mLive && getVisibility() == View.VISIBLE) {
				switch (msg.what) {
				case RANDOM_SDK:
					randomSDK();
					break;
				case FAILOVER_SDK:
					SDKBean failoverSdkBean = (SDKBean) msg.obj;
					if (!failover(failoverSdkBean)) {
						// No failover target, no network, or the limit is reached, so the layout
						// falls back to timed rotation.
						scheduleRefreshTimerIfEnabled();
					}
					break;
				case RECEIVE_AD:
					final SDKBean reveiveSdkBean = (SDKBean) msg.obj;
					reveiveAdView(reveiveSdkBean);
					// Arms the next rotation, counted from the mLastReceiveAdTime that onReceiveAd
					// set.
					scheduleRefreshTimerIfEnabled();
					break;
				default:
					break;
				}
			} else if (mLive && msg.what == RANDOM_SDK && mAdFlushTime > 0) {
				sendEmptyMessageDelayed(RANDOM_SDK, mAdFlushTime * 1000);
			}
		}
	};

	public AdLayout(Context context) {
		super(context);
		init();
	}

	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mFailoverCount = 0;
		// Default 20 second rotation until AdManager supplies its own interval in initFinish.
		mAdFlushTime = 20;
		mAdListenerLock = new Object();

		mLive = true;

		//default size 320*50 (dp)
		float scale = getContext().getResources().getDisplayMetrics().density;
		int width = (int) (320 * scale + 0.5f);
		int height = (int) (50 * scale + 0.5f);

		// Both outcomes start the first load, and only success replaces the interval; if AdManager
		// then picks nothing, randomSDK does nothing.
		AdManager.AdManagerListener adManagerListener = new AdManager.AdManagerListener() {
			public void initFinish() {
				mHandler.sendEmptyMessage(RANDOM_SDK);
				mAdFlushTime = mAdManager.getFlushTime();
			}

			public void initFailed() {
				mHandler.sendEmptyMessage(RANDOM_SDK);
			}
		};

		// The first ad load waits for one of the listener callbacks above.
		mAdManager = AdManager.getAdManager(getContext(), adManagerListener);
		mAdManager.getHeadFile();
	}

	/**
	 * A null pick requests nothing and arms no timer, so rotation stops until another event, such
	 * as regaining window focus, schedules it.
	 */
	private void randomSDK() {
		SDKBean sdkBean = mAdManager.randomSDK();
		if (sdkBean != null) {
			requestSDK(sdkBean);
		}
	}

	/**
	 * failover another ad SDK
	 * 
	 * @param sdkBean
	 * @return
	 */
	private boolean failover(SDKBean sdkBean) {
		try {
			if (mFailoverCount >= MAX_FAILOVER) {
				Log.e(AdManager.TAG, "Failover over " + MAX_FAILOVER + ".Stop failover.");
				return false;
			}
			// getActiveNetworkInfo needs the network-state permission; a SecurityException is
			// caught below and treated as no failover.
			ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isAvailable()) {
				return false;

			}
			// Looks for the bean whose code equals the failed bean's failover code; if none
			// matches, false is returned and rotation resumes.
			for (SDKBean bean : mAdManager.getSdkList()) {
				if (bean.getSdkCode() == sdkBean.getFailover()) {
					mFailoverCount++;
					Log.e(AdManager.TAG, "failover " + bean.getSdkCode());

					// Unlike a rotation, a failover removes the failed network's view first, so it
					// is not left beside the new one.
					if (mCurrentAdView != null && indexOfChild(mCurrentAdView) != -1) {
						try {
							removeView(mCurrentAdView);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					requestSDK(bean);
					return true;
				}
			}

		} catch (SecurityException e) {
			Log.i(AdManager.TAG, e.toString());
		}
		return false;
	}

	/**
	 * receive Ad success remove others ad view
	 * 
	 * @param sdkBean
	 */
	private void reveiveAdView(SDKBean sdkBean) {

		int viewChildCount = getChildCount();

		// Walks backwards so that removeViewAt does not shift indices still to be visited; every
		// child except the newly delivered view is removed, such as the previous ad or the view of
		// a failed network.
		for (int viewChildIndex = viewChildCount - 1; viewChildIndex >= 0; viewChildIndex--) {
			View tmpView = getChildAt(viewChildIndex);
			if (tmpView != mCurrentAdView) {
				/**
				 * destroy the last ad bridge
				 */
				if (mLastAdBridge != null) {
					// Releases the adapter of the ad being replaced as its view is removed.
					mLastAdBridge.destroy();
				}
				removeViewAt(viewChildIndex);
			}
		}

		// The delivering adapter becomes mLastAdBridge, so requestSDK leaves it alone on the next
		// rotation and the next receive destroys it.
		mLastAdBridge = mCurrentAdBridge;

		mCurrentLoadingSDK = -1;
		mCurrentSDK = sdkBean.getSdkCode();

		// A success ends the failover chain, so the next failure may again hop up to MAX_FAILOVER
		// times.
		mFailoverCount = 0;
	}

	/**
	 * Loading Ad network
	 * 
	 * @param sdkBean
	 */
	private void requestSDK(SDKBean sdkBean) {
		// An adapter that delivered no ad is destroyed before a new one replaces it; the one that
		// delivered is mLastAdBridge, destroyed on the next successful receive.
		if (mCurrentAdBridge != null && mCurrentAdBridge != mLastAdBridge) {
			mCurrentAdBridge.destroy();
		}
		mLastRequestAdTime = System.currentTimeMillis();
		int type = sdkBean.getSdkCode();

		mCurrentLoadingSDK = type;

		// Every code goes through BaseAdapter.createAdAdapter; the two handled apart also cast the
		// context to Activity and tell the listener at once.
		switch (type) {
		case SdkType.CLOUD_AD:// AdLayout
		case SdkType.ADMOB_AD:
		case SdkType.YOUMI_AD:
		case SdkType.WOOBOO_AD:
		case SdkType.ADWO_AD:
		case SdkType.DOMOB_AD:
		case SdkType.WIYUN_AD:
		case SdkType.WAPS_AD:
		case SdkType.SMARTMAD_AD:
		case SdkType.MILLENNIAL_AD:
		case SdkType.MOBCLIX_AD:
		case SdkType.MADVERTISE_AD:
		case SdkType.INMOBI_AD:
		case SdkType.NEXAGE_AD:
		case SdkType.APP_FLOOD:
		case SdkType.MOPUB_AD:
		case SdkType.ADMARVEL_AD:
		case SdkType.IMOBILE_AD: // JaIMobile
		case SdkType.SMARTAP_AD: // SmarTap(JtadTag)
		case SdkType.ADSTIR_AD:
			mCurrentAdView = create3rdPartyNetworkAdView(sdkBean);
			break;
		case SdkType.AMOAD_AD: // J-amoad
			mCurrentAdView = createJaAmoadAdView(sdkBean);
			break;

		case SdkType.ADLANT_IS_AD: // J-Adlantis
			mCurrentAdView = createJaAdlantisAdView(sdkBean);
			break;
		default:
			Log.i(AdManager.TAG, "Unknow Ad network loading " + mCurrentLoadingSDK);
			// Unknown SDK codes are rewritten to CLOUD_AD on the bean itself, so later callbacks
			// report it as CLOUD_AD.
			mCurrentLoadingSDK = SdkType.CLOUD_AD;
			sdkBean.setSdkCode(SdkType.CLOUD_AD);
			mCurrentAdView = create3rdPartyNetworkAdView(sdkBean);
			break;
		}

		// The new view is added next to the one still shown, and the old one is removed only when
		// the new network delivers; a null view (no adapter) adds nothing.
		if (mCurrentAdView != null) {
			// These networks get a fixed 50 dp height rounded to pixels, for example density 1.5
			// gives 50*1.5+0.5 = 75.5, which becomes 75 px; the others wrap their content.
			if (type == SdkType.IMOBILE_AD || type == SdkType.ADLANT_IS_AD || type == SdkType.INMOBI_AD
					|| type == SdkType.APP_FLOOD || type == SdkType.MILLENNIAL_AD) {
				float scale = getResources().getDisplayMetrics().density;
				int height = (int) (50 * scale + 0.5f);
				LayoutParams paramsMenueAdView = new LayoutParams(LayoutParams.FILL_PARENT, height);
				addView(mCurrentAdView, paramsMenueAdView);
			} else {
				LayoutParams adLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				addView(mCurrentAdView, adLayoutParams);
			}
		}
	}

	private View create3rdPartyNetworkAdView(SDKBean sdkBean) {
		AdLayoutLog.i("Loading 3rdPartyNetwork...." + sdkBean.getSdkCode());
		View createView = null;
		// createAdAdapter may return null, which gives a null view and registers no listener.
		mCurrentAdBridge = BaseAdapter.createAdAdapter(sdkBean);
		if (null != mCurrentAdBridge) {
			createView = mCurrentAdBridge.getAdView(getContext());
			mCurrentAdBridge.setBaseAdapterListener(this);
		} 
		return createView;
	}

	private View createJaAmoadAdView(SDKBean sdkBean) {
		AdLayoutLog.i("Loading JaAmoad....");
		View createView = null;
		mCurrentAdBridge = BaseAdapter.createAdAdapter(sdkBean);
		if (null != mCurrentAdBridge) {
			// The cast requires the layout to live in an Activity context; any other Context
			// throws ClassCastException.
			createView = mCurrentAdBridge.getAdView((Activity) getContext());
			mCurrentAdBridge.setBaseAdapterListener(this);
		}
		// The listener hears onReceiveAd as soon as the view is built, before the network has
		// answered.
		synchronized (mAdListenerLock) {
			if (mAdLayoutListener != null) {
				mAdLayoutListener.onReceiveAd(SdkType.AMOAD_AD);
			}
		}
		return createView;
	}

	private View createJaAdlantisAdView(SDKBean sdkBean) {
		AdLayoutLog.i("Loading JaAdlantis....");
		View createView = null;
		mCurrentAdBridge = BaseAdapter.createAdAdapter(sdkBean);
		if (null != mCurrentAdBridge) {
			createView = mCurrentAdBridge.getAdView((Activity) getContext());
			mCurrentAdBridge.setBaseAdapterListener(this);
		}
		synchronized (mAdListenerLock) {
			if (mAdLayoutListener != null) {
				mAdLayoutListener.onReceiveAd(SdkType.ADLANT_IS_AD);
			}
		}
		return createView;
	}

	/**
	 * Replaces any pending rotation with one due mAdFlushTime seconds after the last callback;
	 * with 20 s, a callback 5 s ago gives 15000 ms, one 25 s ago fires now, and none yet or under
	 * 1.5 s ago waits the full 20000 ms.
	 */
	protected void scheduleRefreshTimerIfEnabled() {
		cancelRefreshTimer();
		if (mLive && !mPause && mAdFlushTime > 0) {

			long currentTime = System.currentTimeMillis();
			if (mLastReceiveAdTime != 0 && currentTime - mLastReceiveAdTime > 1500) {
				if (currentTime - mLastReceiveAdTime > mAdFlushTime * 1000) {
					mHandler.sendEmptyMessage(RANDOM_SDK);
				} else {
					long delayedTime = mAdFlushTime * 1000 - (currentTime - mLastReceiveAdTime);
					mHandler.sendEmptyMessageDelayed(RANDOM_SDK, delayedTime);
				}
			} else {
				mHandler.sendEmptyMessageDelayed(RANDOM_SDK, mAdFlushTime * 1000);
			}
		}
	}

	protected void cancelRefreshTimer() {
		mHandler.removeMessages(RANDOM_SDK);
	}

	/**
	 * Set AdLayout listener
	 * 
	 * @param adLayoutListener
	 */
	public void setAdLayoutListener(AdLayoutListener adLayoutListener) {
		synchronized (mAdListenerLock) {
			mAdLayoutListener = adLayoutListener;
		}
	}

	/**
	 * Unknown codes only log and return, so they are neither reported nor passed on; for known
	 * third-party codes the click goes to BIInterface and is posted as JSON to the click endpoint
	 * on a new thread before the listener is told.
	 */
	public void onClickAd(int type) {
		switch (type) {
		case SdkType.CLOUD_AD:
			Log.i(AdManager.TAG, "AdLayout Click Ad");
			break;
		case SdkType.ADMOB_AD:
			Log.i(AdManager.TAG, "Admob onClickAd");
			break;
		case SdkType.YOUMI_AD:
			Log.i(AdManager.TAG, "Youmi onClickAd");
			break;
		case SdkType.WOOBOO_AD:
			Log.i(AdManager.TAG, "Wooboo onClickAd");
			break;
		case SdkType.ADWO_AD:
			Log.i(AdManager.TAG, "Adwo onClickAd");
			break;
		case SdkType.DOMOB_AD:
			Log.i(AdManager.TAG, "Domob onClickAd");
			break;
		case SdkType.WIYUN_AD:
			Log.i(AdManager.TAG, "Wiyun onClickAd");
			break;
		case SdkType.WAPS_AD:
			Log.i(AdManager.TAG, "Waps onClickAd");
			break;
		case SdkType.SMARTMAD_AD:
			Log.i(AdManager.TAG, "Smartmad onClickAd");
			break;
		case SdkType.MILLENNIAL_AD:
			Log.i(AdManager.TAG, "Millennial onClickAd");
			break;
		case SdkType.MOBCLIX_AD:
			Log.i(AdManager.TAG, "Mobclix onClickAd");
			break;
		case SdkType.MADVERTISE_AD:
			Log.i(AdManager.TAG, "Madvertise onClickAd");
			break;
		case SdkType.INMOBI_AD:
			Log.i(AdManager.TAG, "Inmobi onClickAd");
			break;
		case SdkType.NEXAGE_AD:
			Log.i(AdManager.TAG, "Nexage onClickAd");
			break;
		case SdkType.APP_FLOOD:
			Log.i(AdManager.TAG, "AppFlood onClickAd");
			break;
		case SdkType.MOPUB_AD:
			Log.i(AdManager.TAG, "Mopub onClickAd");
			break;
		case SdkType.ADMARVEL_AD:
			Log.i(AdManager.TAG, "Admarvel onClickAd");
			break;
		case SdkType.AMOAD_AD:
			Log.i(AdManager.TAG, "JaAmoad onClickAd");
			break;
		case SdkType.ADLANT_IS_AD:
			Log.i(AdManager.TAG, "JaAdlantis onClickAd");
			break;
		case SdkType.IMOBILE_AD:
			Log.i(AdManager.TAG, "JaIMobile onClickAd");
			break;
		case SdkType.SMARTAP_AD:
			Log.i(AdManager.TAG, "SmarTap(JtadTag) onClickAd");
			break;
		case SdkType.ADSTIR_AD:
			Log.i(AdManager.TAG, "AdStir onClickAd");
			break;
		default:
			Log.i(AdManager.TAG, "unknow onClickAd");
			return;
		}
		
		// CLOUD_AD clicks are passed to the listener but not reported to the server.
		if (type != SdkType.CLOUD_AD && type != -1) {
			BIInterface.adClick(getContext(), new Date(), null, "999999", AdType.BG, 1, getActvityName());
			
			String url = InterfaceUrlParam.getDomain() + InterfaceUrlParam.CLICK_ADNETWORK;
			JSONObject obj = new JSONObject();

			try {
				obj.put("sessionId", AdManager.getSessionId());
				obj.put("networkSDK", Integer.toString(type));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpHandler httpThread = new HttpHandler(url, obj.toString());
			new Thread(httpThread).start();
		}
		
		synchronized (mAdListenerLock) {
			if (mAdLayoutListener != null) {
				mAdLayoutListener.onClickAd(type);
			}
		}
	}

	/**
	 * Called by an adapter whose network delivered nothing; it logs, reports a failed request with
	 * its cost time, hands the bean to failover through the handler or arms the timer, then tells
	 * the listener, while unknown codes only log.
	 */
	public void onFailedToReceiveAd(SDKBean sdkBean) {
		switch (sdkBean.getSdkCode()) {
		case SdkType.CLOUD_AD:
			Log.i(AdManager.TAG, "AdLayout onFailedToReceive");
			break;
		case SdkType.ADMOB_AD:
			Log.i(AdManager.TAG, "Admob onFailedToReceive");
			break;
		case SdkType.YOUMI_AD:
			Log.i(AdManager.TAG, "Youmi onFailedToReceive");
			break;
		case SdkType.WOOBOO_AD:
			Log.i(AdManager.TAG, "Wooboo onFailedToReceive");
			break;
		case SdkType.ADWO_AD:
			Log.i(AdManager.TAG, "Adwo onFailedToReceive");
			break;
		case SdkType.DOMOB_AD:
			Log.i(AdManager.TAG, "Domob onFailedToReceive");
			break;
		case SdkType.WIYUN_AD:
			Log.i(AdManager.TAG, "Wiyun onFailedToReceive");
			break;
		case SdkType.WAPS_AD:
			Log.i(AdManager.TAG, "Waps onFailedToReceive");
			break;
		case SdkType.SMARTMAD_AD:
			Log.i(AdManager.TAG, "Smartmad onFailedToReceive");
			break;
		case SdkType.MILLENNIAL_AD:
			Log.i(AdManager.TAG, "Millennial onFailedToReceive");
			break;
		case SdkType.MOBCLIX_AD:
			Log.i(AdManager.TAG, "Mobclix onFailedToReceive");
			break;
		case SdkType.MADVERTISE_AD:
			Log.i(AdManager.TAG, "Madvertise onFailedToReceive");
			break;
		case SdkType.INMOBI_AD:
			Log.i(AdManager.TAG, "Inmobi onFailedToReceive");
			break;
		case SdkType.NEXAGE_AD:
			Log.i(AdManager.TAG, "Nexage onFailedToReceive");
			break;
		case SdkType.APP_FLOOD:
			Log.i(AdManager.TAG, "AppFlood onFailedToReceive");
			break;
		case SdkType.MOPUB_AD:
			Log.i(AdManager.TAG, "Mopub onFailedToReceive");
			break;
		case SdkType.ADMARVEL_AD:
			Log.i(AdManager.TAG, "Admarvel onFailedToReceive");
			break;
		case SdkType.AMOAD_AD:
			Log.i(AdManager.TAG, "JaAmoad onFailedToReceive");
			break;
		case SdkType.ADLANT_IS_AD:
			Log.i(AdManager.TAG, "JaAdlantis onFailedToReceive");
			break;
		case SdkType.IMOBILE_AD:
			Log.i(AdManager.TAG, "JaIMobile onFailedToReceive");
			break;
		case SdkType.SMARTAP_AD:
			Log.i(AdManager.TAG, "SmarTap(JtadTag) onFailedToReceive");
			break;
		case SdkType.ADSTIR_AD:
			Log.i(AdManager.TAG, "AdStir onFailedToReceive");
			break;
		default:
			Log.i(AdManager.TAG, "unknow onFailedToReceive");
			return;
		}
		
		// A failure also counts as the last callback, so the next rotation is timed from it.
		mLastReceiveAdTime = System.currentTimeMillis();
		
		if (sdkBean.getSdkCode() != SdkType.CLOUD_AD) {
			BIInterface.adLunche(getContext(), new Date(), 0, "999999", AdType.BG, 1, getActvityName());
			String url = InterfaceUrlParam.getDomain() + InterfaceUrlParam.REQUEST_ADNETWORK;
			// For example, a request at t that fails at t+3200 ms gives a costTime of 3200.
			long costTime = mLastReceiveAdTime - mLastRequestAdTime;

			JSONObject obj = new JSONObject();
			try {
				obj.put("sessionId", AdManager.getSessionId());
				obj.put("networkSDK", Integer.toString(sdkBean.getSdkCode()));
				obj.put("success", "0");
				obj.put("costTime", Long.toString(costTime));

				AdLayoutLog.i(obj.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpHandler httpThread = new HttpHandler(url, obj.toString());
			new Thread(httpThread).start();
		}

		// A failover code of 0 means no target; otherwise the handler runs failover, and arms the
		// timer if failover declines.
		if (sdkBean.getFailover() != 0) {
			Message msg = new Message();
			msg.what = FAILOVER_SDK;
			msg.obj = sdkBean;
			mHandler.sendMessage(msg);

		} else {
			scheduleRefreshTimerIfEnabled();
		}

		synchronized (mAdListenerLock) {
			if (mAdLayoutListener != null) {
				mAdLayoutListener.onFailedToReceiveAd(sdkBean.getSdkCode());
			}
		}

	}

	/**
	 * Called by an adapter whose network has an ad; it reports success with the cost time, then
	 * posts RECEIVE_AD so old views are removed and the timer is armed on the handler's thread.
	 */
	public void onReceiveAd(SDKBean sdkBean) {
		switch (sdkBean.getSdkCode()) {
		case SdkType.CLOUD_AD:
			Log.i(AdManager.TAG, "AdLayout onReceiveAd");
			break;
		case SdkType.ADMOB_AD:
			Log.i(AdManager.TAG, "Admob onReceiveAd");
			break;
		case SdkType.YOUMI_AD:
			Log.i(AdManager.TAG, "Youmi onReceiveAd");
			break;
		case SdkType.WOOBOO_AD:
			Log.i(AdManager.TAG, "Wooboo onReceiveAd");
			break;
		case SdkType.ADWO_AD:
			Log.i(AdManager.TAG, "Adwo onReceiveAd");
			break;
		case SdkType.DOMOB_AD:
			Log.i(AdManager.TAG, "Domob onReceiveAd");
			break;
		case SdkType.WIYUN_AD:
			Log.i(AdManager.TAG, "Wiyun onReceiveAd");
			break;
		case SdkType.WAPS_AD:
			Log.i(AdManager.TAG, "Waps onReceiveAd");
			break;
		case SdkType.SMARTMAD_AD:
			Log.i(AdManager.TAG, "Smartmad onReceiveAd");
			break;
		case SdkType.MILLENNIAL_AD:
			Log.i(AdManager.TAG, "Millennial onReceiveAd");
			break;
		case SdkType.MOBCLIX_AD:
			Log.i(AdManager.TAG, "Mobclix onReceiveAd");
			break;
		case SdkType.MADVERTISE_AD:
			Log.i(AdManager.TAG, "Madvertise onReceiveAd");
			break;
		case SdkType.INMOBI_AD:
			Log.i(AdManager.TAG, "Inmobi onReceiveAd");
			break;
		case SdkType.NEXAGE_AD:
			Log.i(AdManager.TAG, "Nexage onReceiveAd");
			break;
		case SdkType.APP_FLOOD:
			Log.i(AdManager.TAG, "AppFlood onReceiveAd");
			break;
		case SdkType.MOPUB_AD:
			Log.i(AdManager.TAG, "Mopub onReceiveAd");
			break;
		case SdkType.ADMARVEL_AD:
			Log.i(AdManager.TAG, "Admarvel onReceiveAd");
			break;
		case SdkType.AMOAD_AD:
			Log.i(AdManager.TAG, "JaAmoad onReceiveAd");
			break;
		case SdkType.ADLANT_IS_AD:
			Log.i(AdManager.TAG, "JaAdlantis onReceiveAd");
			break;
		case SdkType.IMOBILE_AD:
			Log.i(AdManager.TAG, "JaIMobile onReceiveAd");
			break;
		case SdkType.SMARTAP_AD:
			Log.i(AdManager.TAG, "SmarTap(JtadTag) onReceiveAd");
			break;
		case SdkType.ADSTIR_AD:
			Log.i(AdManager.TAG, "AdStir onReceiveAd");
			break;
		default:
			Log.i(AdManager.TAG, "unknow onReceiveAd");
			return;
		}
		mLastReceiveAdTime = System.currentTimeMillis();
		
		if (sdkBean.getSdkCode() != SdkType.CLOUD_AD) {
			BIInterface.adLunche(getContext(), new Date(), 1, "999999", AdType.BG, 1, getActvityName());
			mLastReceiveAdTime = System.currentTimeMillis();
			long costTime = mLastReceiveAdTime - mLastRequestAdTime;

			String url = InterfaceUrlParam.getDomain() + InterfaceUrlParam.REQUEST_ADNETWORK;

			JSONObject obj = new JSONObject();
			try {
				obj.put("sessionId", AdManager.getSessionId());
				obj.put("networkSDK", Integer.toString(sdkBean.getSdkCode()));
				obj.put("success", "1");
				obj.put("costTime", Long.toString(costTime));

				AdLayoutLog.i(obj.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpHandler httpThread = new HttpHandler(url, obj.toString());
			new Thread(httpThread).start();
		}

		Message msg = new Message();
		msg.what = RECEIVE_AD;
		msg.obj = sdkBean;
		mHandler.sendMessage(msg);

		synchronized (mAdListenerLock) {
			if (mAdLayoutListener != null) {
				mAdLayoutListener.onReceiveAd(sdkBean.getSdkCode());
			}
		}
	}

	/**
	 * Forwards only to the listener; the reporting in onClickAd(int) is reached from the touch
	 * interception instead.
	 */
	public void onClickAd(SDKBean sdkBean) {
		synchronized (mAdListenerLock) {
			if (mAdLayoutListener != null) {
				mAdLayoutListener.onClickAd(sdkBean.getSdkCode());
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Clicks are detected here only for third-party SDKs, after one has delivered an ad.
		// CLOUD_AD and the no-ad state (-1) are skipped.
		if (mCurrentSDK != -1 && mCurrentSDK != SdkType.CLOUD_AD) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mActionDownTime = System.currentTimeMillis();
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {

				// For example, down and up 400 ms apart counts as a click, while 1200 ms apart
				// does not.
				long currentAction = System.currentTimeMillis();
				// a short tap on a third-party ad counts as a click
				if (currentAction - mActionDownTime < 1000) {
					onClickAd(mCurrentSDK);
				}
				mActionDownTime = 0;
			}
		}

		// Returning false never takes the touch, so the ad view still receives it; this method
		// only watches.
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		// Regaining focus clears the pause and rearms the timer from the last callback, and losing
		// focus drops any pending rotation.
		if (hasWindowFocus) {
			mPause = false;
			scheduleRefreshTimerIfEnabled();
		} else {
			mPause = true;
			cancelRefreshTimer();
		}
	}

	/**
	 * Must be called when the host goes away: it drops pending rotations, detaches the listener,
	 * releases the current adapter, and clears mLive so later messages are dropped and no timer is
	 * armed.
	 */
	public void onDestroy() {
		cancelRefreshTimer();
		synchronized (mAdListenerLock) {
			mAdLayoutListener = null;
		}
		if (mCurrentAdBridge != null) {
			mCurrentAdBridge.destroy();
		}
		mLive = false;
	}

	/**
	 * Class name of the hosting context, sent with each BIInterface event.
	 */
	private String getActvityName() {
		return getContext().getClass().getName();
	}
}
