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
import net.prinevan.ad.constant.InterfaceUrlParam;
import net.prinevan.ad.http.HttpHandler;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.AdLayoutLog;
import net.prinevan.ad.util.BIInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class AdLayout extends RelativeLayout implements BaseAdapterListener {

	private static final int					RANDOM_SDK				= 0;
	private static final int					FAILOVER_SDK			= 1;
	private static final int					RECEIVE_AD				= 2;

	private static final int					MAX_FAILOVER			= 4;

	private AdLayoutListener					mAdLayoutListener;

	private BaseAdapter							mCurrentAdBridge;
	private BaseAdapter							mLastAdBridge;
	private View								mCurrentAdView;

	private boolean								mLive					= false;
	private boolean								mPause	;

	private int									mFailoverCount;

	private long								mAdFlushTime;
	private long								mLastReceiveAdTime;
	private long								mLastRequestAdTime;

	private AdManager							mAdManager;

	private Object								mAdListenerLock;
	
	private long								mActionDownTime;

	private int									mCurrentSDK				= -1;
	private int									mCurrentLoadingSDK		= -1;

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
					// When failover gives up (limit reached, no network, or no matching failover
					// code), fall back to the normal refresh schedule so rotation does not stop.
					if (!failover(failoverSdkBean)) {
						scheduleRefreshTimerIfEnabled();
					}
					break;
				case RECEIVE_AD:
					final SDKBean reveiveSdkBean = (SDKBean) msg.obj;
					// View removal and the refresh timer run here on the handler thread, not in
					// onReceiveAd, so adapters may report success from any thread.
					reveiveAdView(reveiveSdkBean);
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
		// Default refresh interval in seconds, used until the ad manager finishes init and
		// supplies its own value.
		mAdFlushTime = 20;
		mAdListenerLock = new Object();

		mLive = true;

		//default size 320*50 (dp)
		float scale = getContext().getResources().getDisplayMetrics().density;
		int width = (int) (320 * scale + 0.5f);
		int height = (int) (50 * scale + 0.5f);

		AdManager.AdManagerListener adManagerListener = new AdManager.AdManagerListener() {
			public void initFinish() {
				// Rotation starts whether init succeeds or fails. Only success replaces the
				// default flush time.
				mHandler.sendEmptyMessage(RANDOM_SDK);
				mAdFlushTime = mAdManager.getFlushTime();
			}

			public void initFailed() {
				mHandler.sendEmptyMessage(RANDOM_SDK);
			}
		};

		mAdManager = AdManager.getAdManager(getContext(), adManagerListener);
		mAdManager.getHeadFile();
	}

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
			// Limits a chain of failovers to MAX_FAILOVER (4) requests. The counter resets to 0
			// only when an ad is received.
			if (mFailoverCount >= MAX_FAILOVER) {
				Log.e("AdLayout", "Failover over " + MAX_FAILOVER + ".Stop failover.");
				return false;
			}
			ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Without an active network a failover request cannot succeed, so the chain stops
			// here.
			if (info == null || !info.isAvailable()) {
				return false;

			}
			for (SDKBean bean : mAdManager.getSdkList()) {
				// Only the first SDK whose code equals the failed bean's failover code is used.
				// With no match, false is returned.
				if (bean.getSdkCode() == sdkBean.getFailover()) {
					mFailoverCount++;
					Log.e("AdLayout", "failover " + bean.getSdkCode());

					// The failed view is removed before the failover view is added, so the two
					// views never stack.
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
			Log.i("AdLayout", e.toString());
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

		// Iterates from the last child down so removeViewAt does not shift the indices still to be
		// visited.
		for (int viewChildIndex = viewChildCount - 1; viewChildIndex >= 0; viewChildIndex--) {
			View tmpView = getChildAt(viewChildIndex);
			// Every child except the newly received view is removed, and the previous adapter is
			// destroyed along with it.
			if (tmpView != mCurrentAdView) {
				/**
				 * destroy the last ad bridge
				 */
				if (mLastAdBridge != null) {
					mLastAdBridge.destroy();
				}
				removeViewAt(viewChildIndex);
			}
		}

		// The current adapter becomes the one destroyed on the next successful receive.
		mLastAdBridge = mCurrentAdBridge;

		mCurrentLoadingSDK = -1;
		mCurrentSDK = sdkBean.getSdkCode();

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

		switch (type) {
		case 1:// AdLayout
		case 2:// Admob
		case 3:// Youmi
		case 4:// Wooboo
		case 5:// Adwo
		case 6:// Domob
		case 7:// Wiyun
		case 8:// WAPS
		case 9:// Smartmad
		case 10:// Millennial
		case 11:// Mobclix
		case 12:// Madvertise
		case 13:// InMobi
		case 14:// NexAge
		case 15:// AppFlood
		case 1001:// Mopub
		case 1002:// Admarvel
		case 1005: // JaIMobile
		case 1006: // SmarTap(JtadTag)
		case 1007: // AdStir
			mCurrentAdView = create3rdPartyNetworkAdView(sdkBean);
			break;
		case 1003: // J-amoad
			mCurrentAdView = createJaAmoadAdView(sdkBean);
			break;

		case 1004: // J-Adlantis
			mCurrentAdView = createJaAdlantisAdView(sdkBean);
			break;
		default:
			Log.i("AdLayout", "Unknow Ad network loading " + mCurrentLoadingSDK);
			// Unknown SDK codes are rewritten to 1 on the bean itself, so later callbacks report
			// it as code 1.
			mCurrentLoadingSDK = 1;
			sdkBean.setSdkCode(1);
			mCurrentAdView = create3rdPartyNetworkAdView(sdkBean);
			break;
		}

		if (mCurrentAdView != null) {
			// These SDKs get a fixed 50 dp height. At density 1.5 this is (int)(50 * 1.5 + 0.5) =
			// 75 px. The others wrap their content.
			if (type == 1005 || type == 1004 || type == 13 || type == 15 || type == 10) {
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
			// This cast requires the layout to be created with an Activity context; any other
			// Context throws ClassCastException.
			createView = mCurrentAdBridge.getAdView((Activity) getContext());
			mCurrentAdBridge.setBaseAdapterListener(this);
		}
		// The listener is told of a received ad as soon as the view is created, before this SDK
		// reports anything.
		synchronized (mAdListenerLock) {
			if (mAdLayoutListener != null) {
				mAdLayoutListener.onReceiveAd(1003);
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
				mAdLayoutListener.onReceiveAd(1004);
			}
		}
		return createView;
	}

	protected void scheduleRefreshTimerIfEnabled() {
		// Any pending rotation is cleared first, so there is at most one RANDOM_SDK message
		// queued.
		cancelRefreshTimer();
		if (mLive && !mPause && mAdFlushTime > 0) {

			long currentTime = System.currentTimeMillis();
			// With no ad received yet (0), or one within the last 1500 ms, the full interval is
			// used instead of the remaining time.
			if (mLastReceiveAdTime != 0 && currentTime - mLastReceiveAdTime > 1500) {
				if (currentTime - mLastReceiveAdTime > mAdFlushTime * 1000) {
					mHandler.sendEmptyMessage(RANDOM_SDK);
				} else {
					// mAdFlushTime is in seconds. With 20 s and the last ad 8000 ms ago, the next
					// rotation waits 20000 - 8000 = 12000 ms.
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

	public void onClickAd(int type) {
		switch (type) {
		case 1:
			Log.i("AdLayout", "AdLayout Click Ad");
			break;
		case 2:
			Log.i("AdLayout", "Admob onClickAd");
			break;
		case 3:
			Log.i("AdLayout", "Youmi onClickAd");
			break;
		case 4:
			Log.i("AdLayout", "Wooboo onClickAd");
			break;
		case 5:
			Log.i("AdLayout", "Adwo onClickAd");
			break;
		case 6:
			Log.i("AdLayout", "Domob onClickAd");
			break;
		case 7:
			Log.i("AdLayout", "Wiyun onClickAd");
			break;
		case 8:
			Log.i("AdLayout", "Waps onClickAd");
			break;
		case 9:
			Log.i("AdLayout", "Smartmad onClickAd");
			break;
		case 10:
			Log.i("AdLayout", "Millennial onClickAd");
			break;
		case 11:
			Log.i("AdLayout", "Mobclix onClickAd");
			break;
		case 12:
			Log.i("AdLayout", "Madvertise onClickAd");
			break;
		case 13:
			Log.i("AdLayout", "Inmobi onClickAd");
			break;
		case 14:
			Log.i("AdLayout", "Nexage onClickAd");
			break;
		case 15:
			Log.i("AdLayout", "AppFlood onClickAd");
			break;
		case 1001:
			Log.i("AdLayout", "Mopub onClickAd");
			break;
		case 1002:
			Log.i("AdLayout", "Admarvel onClickAd");
			break;
		case 1003:
			Log.i("AdLayout", "JaAmoad onClickAd");
			break;
		case 1004:
			Log.i("AdLayout", "JaAdlantis onClickAd");
			break;
		case 1005:
			Log.i("AdLayout", "JaIMobile onClickAd");
			break;
		case 1006:
			Log.i("AdLayout", "SmarTap(JtadTag) onClickAd");
			break;
		case 1007:
			Log.i("AdLayout", "AdStir onClickAd");
			break;
		default:
			Log.i("AdLayout", "unknow onClickAd");
			// Unknown codes return early, so the listener is not notified.
			return;
		}
		
		// Code 1 clicks are passed to the listener but not reported to the server.
		if (type != 1 && type != -1) {
			BIInterface.adClick(getContext(), new Date(), null, "999999", "BG", 1, getActvityName());
			
			String url = InterfaceUrlParam.getDomain() + "/application_clickAdNetwork.action";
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

	public void onFailedToReceiveAd(SDKBean sdkBean) {
		switch (sdkBean.getSdkCode()) {
		case 1:
			Log.i("AdLayout", "AdLayout onFailedToReceive");
			break;
		case 2:
			Log.i("AdLayout", "Admob onFailedToReceive");
			break;
		case 3:
			Log.i("AdLayout", "Youmi onFailedToReceive");
			break;
		case 4:
			Log.i("AdLayout", "Wooboo onFailedToReceive");
			break;
		case 5:
			Log.i("AdLayout", "Adwo onFailedToReceive");
			break;
		case 6:
			Log.i("AdLayout", "Domob onFailedToReceive");
			break;
		case 7:
			Log.i("AdLayout", "Wiyun onFailedToReceive");
			break;
		case 8:
			Log.i("AdLayout", "Waps onFailedToReceive");
			break;
		case 9:
			Log.i("AdLayout", "Smartmad onFailedToReceive");
			break;
		case 10:
			Log.i("AdLayout", "Millennial onFailedToReceive");
			break;
		case 11:
			Log.i("AdLayout", "Mobclix onFailedToReceive");
			break;
		case 12:
			Log.i("AdLayout", "Madvertise onFailedToReceive");
			break;
		case 13:
			Log.i("AdLayout", "Inmobi onFailedToReceive");
			break;
		case 14:
			Log.i("AdLayout", "Nexage onFailedToReceive");
			break;
		case 15:
			Log.i("AdLayout", "AppFlood onFailedToReceive");
			break;
		case 1001:
			Log.i("AdLayout", "Mopub onFailedToReceive");
			break;
		case 1002:
			Log.i("AdLayout", "Admarvel onFailedToReceive");
			break;
		case 1003:
			Log.i("AdLayout", "JaAmoad onFailedToReceive");
			break;
		case 1004:
			Log.i("AdLayout", "JaAdlantis onFailedToReceive");
			break;
		case 1005:
			Log.i("AdLayout", "JaIMobile onFailedToReceive");
			break;
		case 1006:
			Log.i("AdLayout", "SmarTap(JtadTag) onFailedToReceive");
			break;
		case 1007:
			Log.i("AdLayout", "AdStir onFailedToReceive");
			break;
		default:
			Log.i("AdLayout", "unknow onFailedToReceive");
			// Unknown codes return before any timer or failover step, so rotation continues only
			// if something else schedules it.
			return;
		}
		
		// A failure also counts as the last receive time, so the refresh schedule is measured from
		// this failure.
		mLastReceiveAdTime = System.currentTimeMillis();
		
		if (sdkBean.getSdkCode() != 1) {
			BIInterface.adLunche(getContext(), new Date(), 0, "999999", "BG", 1, getActvityName());
			String url = InterfaceUrlParam.getDomain() + "/application_requestAdNetwork.action";
			// Request duration in ms, measured from the last requestSDK call.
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

		// A nonzero failover code triggers the failover SDK. Otherwise the next rotation is just
		// scheduled.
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

	public void onReceiveAd(SDKBean sdkBean) {
		switch (sdkBean.getSdkCode()) {
		case 1:
			Log.i("AdLayout", "AdLayout onReceiveAd");
			break;
		case 2:
			Log.i("AdLayout", "Admob onReceiveAd");
			break;
		case 3:
			Log.i("AdLayout", "Youmi onReceiveAd");
			break;
		case 4:
			Log.i("AdLayout", "Wooboo onReceiveAd");
			break;
		case 5:
			Log.i("AdLayout", "Adwo onReceiveAd");
			break;
		case 6:
			Log.i("AdLayout", "Domob onReceiveAd");
			break;
		case 7:
			Log.i("AdLayout", "Wiyun onReceiveAd");
			break;
		case 8:
			Log.i("AdLayout", "Waps onReceiveAd");
			break;
		case 9:
			Log.i("AdLayout", "Smartmad onReceiveAd");
			break;
		case 10:
			Log.i("AdLayout", "Millennial onReceiveAd");
			break;
		case 11:
			Log.i("AdLayout", "Mobclix onReceiveAd");
			break;
		case 12:
			Log.i("AdLayout", "Madvertise onReceiveAd");
			break;
		case 13:
			Log.i("AdLayout", "Inmobi onReceiveAd");
			break;
		case 14:
			Log.i("AdLayout", "Nexage onReceiveAd");
			break;
		case 15:
			Log.i("AdLayout", "AppFlood onReceiveAd");
			break;
		case 1001:
			Log.i("AdLayout", "Mopub onReceiveAd");
			break;
		case 1002:
			Log.i("AdLayout", "Admarvel onReceiveAd");
			break;
		case 1003:
			Log.i("AdLayout", "JaAmoad onReceiveAd");
			break;
		case 1004:
			Log.i("AdLayout", "JaAdlantis onReceiveAd");
			break;
		case 1005:
			Log.i("AdLayout", "JaIMobile onReceiveAd");
			break;
		case 1006:
			Log.i("AdLayout", "SmarTap(JtadTag) onReceiveAd");
			break;
		case 1007:
			Log.i("AdLayout", "AdStir onReceiveAd");
			break;
		default:
			Log.i("AdLayout", "unknow onReceiveAd");
			return;
		}
		mLastReceiveAdTime = System.currentTimeMillis();
		
		if (sdkBean.getSdkCode() != 1) {
			BIInterface.adLunche(getContext(), new Date(), 1, "999999", "BG", 1, getActvityName());
			// The time is taken again after the BI call, so costTime covers only the request
			// itself.
			mLastReceiveAdTime = System.currentTimeMillis();
			long costTime = mLastReceiveAdTime - mLastRequestAdTime;

			String url = InterfaceUrlParam.getDomain() + "/application_requestAdNetwork.action";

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

	public void onClickAd(SDKBean sdkBean) {
		synchronized (mAdListenerLock) {
			if (mAdLayoutListener != null) {
				mAdLayoutListener.onClickAd(sdkBean.getSdkCode());
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Clicks are detected here only for third-party SDKs, after one has delivered an ad. Code
		// 1 and the no-ad state (-1) are skipped.
		if (mCurrentSDK != -1 && mCurrentSDK != 1) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mActionDownTime = System.currentTimeMillis();
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {

				long currentAction = System.currentTimeMillis();
				// a short tap on a third-party ad counts as a click
				if (currentAction - mActionDownTime < 1000) {
					onClickAd(mCurrentSDK);
				}
				mActionDownTime = 0;
			}
		}

		// Returning false never takes the touch stream from the child, so the ad view still gets
		// its own clicks.
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		if (hasWindowFocus) {
			// Losing window focus pauses rotation, and regaining it resumes rotation from the last
			// receive time.
			mPause = false;
			scheduleRefreshTimerIfEnabled();
		} else {
			mPause = true;
			cancelRefreshTimer();
		}
	}

	public void onDestroy() {
		cancelRefreshTimer();
		synchronized (mAdListenerLock) {
			// Cleared under the same lock the callbacks use, so no listener call starts after this
			// point.
			mAdLayoutListener = null;
		}
		if (mCurrentAdBridge != null) {
			mCurrentAdBridge.destroy();
		}
		// Once mLive is false, the handler ignores any message still queued.
		mLive = false;
	}

	private String getActvityName() {
		return getContext().getClass().getName();
	}
}
