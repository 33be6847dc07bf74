/*
 * Fetches a pushed popup ad or a recommended app list from the cloud service and shows it as a
 * dialog over the hosting Activity. getAdOrRecommendAppsForPush first has AdManager obtain a
 * session header, and either outcome leads to a request sent through GetCloudAdUtil with this
 * object as the callback. onReceivePushAdOrApp posts the result to updateHandler. The handler
 * re-dispatches it as either a single ad (UPDATE_ID) or an app list (APPS_LIST_ID), shows the
 * matching dialog, writes BI logs and notifies the registered AdLayoutNewListener. Dialogs use
 * this object as their dismiss listener, so dismissPop passes the close on to that listener.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import net.prinevan.ad.bean.AdLayoutBean;
import net.prinevan.ad.bean.AdOrAppsBean;
import net.prinevan.ad.bean.AppBean;
import net.prinevan.ad.bean.ExpandBannerAdBean;
import net.prinevan.ad.constant.AdLayoutConstant;
import net.prinevan.ad.constant.AdLayoutConstant.AdType.TruncateMode;
import net.prinevan.ad.constant.AdLayoutConstant.PopupType;
import net.prinevan.ad.constant.AdLayoutConstant.ShowType;
import net.prinevan.ad.constant.InterfaceUrlParam;
import net.prinevan.ad.db.MenueAdDBAdapter;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.BIInterface;
import net.prinevan.ad.util.GetCloudAdInterface;
import net.prinevan.ad.util.GetCloudAdUtil;
import net.prinevan.ad.util.Logger;
import net.prinevan.ad.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushAdManager implements GetCloudAdInterface,
		AdLayoutNewListener {
	/**
	 * 信息流类型START常量
	 */
	public static final String PUSH_TYPE_START = "start";
	/**
	 * 信息流类型LOADING常量
	 */
	public static final String PUSH_TYPE_LOADING = "loading";
	/**
	 * 信息流类型PAUSE常量
	 */
	public static final String PUSH_TYPE_PAUSE = "pause";
	/**
	 * 信息流类型QUIT常量
	 */
	public static final String PUSH_TYPE_QUIT = "quit";

	/**
	 * Handler message codes: UPDATE_ID shows one ad, APPS_LIST_ID shows an app list, and
	 * AD_OR_APPSLIST_ID carries a combined result that the handler splits into one of the other
	 * two.
	 */
	public static final int UPDATE_ID = 1;

	public static final int APPS_LIST_ID = 2;
	public static final int AD_OR_APPSLIST_ID = 3;

	private AdManager mAdManager;

	/**
	 * Lock held by setAdListener and around the handler's onReceiveBanner notifications.
	 */
	private Object mAdapterListenerLock = new Object();
	private AdLayoutNewListener mAdLayoutNewListener;
	private Context context;

	/**
	 * 创建一个PushAdManager实例
	 * 
	 * @param context
	 *            应用的运行环境（Context）
	 */
	public PushAdManager(Context context) {
		// The handler later casts this context to Activity to call isFinishing, which is why a
		// null or non-Activity context is rejected here.
		this.context = context;
		if (null == context || !(context instanceof Activity)) {
			// 如果活动为空或者不是Activity的一个实例
			throw new RuntimeException("You must provide Activity Context!");
		}
	}

	/**
	 * 
	 * 此方法仅供系统后台发送广告或推荐应用时调用，不允许任何应用内的业务调用。
	 *  
	 * 当系统后台需要推广告或推荐应用时，需要用户提供sessionid，广告内容或者推荐应用列表，
	 * 该函数提供了一个获取广告或推荐应用的方法
	 * 本函数需用户传入两个参数，popupType(广告或推荐应用的类型，在[1,3]之间时才会提交。1 底部推荐应用列表 2 中间弹出广告或推荐应用
	 * 3 顶部推荐应用列表)，eventName(事件名称，应为start,loading,pause,quit等事件)
	 */
	public void getAdOrRecommendAppsForPush(final int popupType,
			final String eventName) {
		Log.e(AdManager.TAG, "getAdOrRecommendAppsForPush interface version 2.1");
		// Both init outcomes continue to requestAd_Apps, so the push request is still sent when
		// the session id could not be obtained.
		AdManager.AdManagerListener listener = new AdManager.AdManagerListener() {
			@Override
			public void initFinish() {
				Logger.getLogger().i("obain session id success");
				requestAd_Apps(popupType, eventName);
			}
			@Override
			public void initFailed() {
				Logger.getLogger().e("obain session id failed");
				requestAd_Apps(popupType, eventName);
			}
		};
		mAdManager = AdManager.getAdManager(context, listener);
		mAdManager.getHeadFile();
	}

	public void setAdListener(AdLayoutNewListener adListener) {
		synchronized (mAdapterListenerLock) {
			mAdLayoutNewListener = adListener;
		}
	}

	/**
	 * 通过HTTP请求，获取广告数据
	 * 
	 * @param popupType
	 *            广告或应用墙的类别，参见AdLayoutConstant类
	 * @param eventType
	 *            事件（start:启动，quit:退出，pause:暂停，loading:加载资源）
	 */
	private void requestAd_Apps(int popupType, String eventType) {
		// 如果事件类型为null，写入日志
		if (null == eventType) {
			// A null event name stops the request. An unknown name is only logged, and the request
			// is still sent.
			Logger.getLogger().e("this eventType can't for empty");
		} else {
			// 否则，如果事件类型不是"start","loading","pause","quit"，则写入日志
			if (!eventType.equals(PUSH_TYPE_START) && !eventType.equals(PUSH_TYPE_LOADING)
					&& !eventType.equals(PUSH_TYPE_PAUSE) && !eventType.equals(PUSH_TYPE_QUIT)) {
				Logger.getLogger().e("this eventType is error");
			}
			// 从配置文件中读取请求广告服务器域
			String httpUrl = InterfaceUrlParam.getDomain()
					+ InterfaceUrlParam.PUSH_AD_APP_URL;

			// 封装Http的请求参数
			JSONObject jsonParam = new JSONObject();
			try {
				// 将sessionID添加至参数对象中
				jsonParam.put("sessionId", AdManager.getSessionId());
				// popupType is sent only for 1, 2 or 3. For example, 0 or 4 omits the key, and the
				// request goes out with sessionId and eventName alone.
				if (popupType > 0 && popupType < 4)
					jsonParam.put("popupType", popupType); // add params for get ad
																// or apps
				jsonParam.put("eventName", eventType);

			} catch (JSONException e) {
				// On a JSON error the trace is printed and the request still goes out with
				// whatever keys were added before the error.
				e.printStackTrace();
			}
			// 创建GetClouadUtil对象
			GetCloudAdUtil getCloudAdUtil = new GetCloudAdUtil(context);
			getCloudAdUtil.setInterfaceName(GetCloudAdUtil.PUSH_AD_APPLIST_INTERFACE_TYPE);
			// 利用GetClouadUtil发送请求，将网络请求服务器返回的结果通过本类的其他方法返回
			getCloudAdUtil.getAdLayoutCloudAd(this, httpUrl, jsonParam.toString());
		}
	}

	/**
	 * Sends the same request as requestAd_Apps but with a null callback, so the response is not
	 * handed back to this class. requestLocalAd_Apps uses it after decoding cached data.
	 */
	private void requestAd_Apps_without_Callback(int popupType, String eventType) {
		// 如果事件类型为null，写入日志
		if (null == eventType) {
			Logger.getLogger().e("this eventType can't for empty");
		} else {
			// 否则，如果事件类型不是"start","loading","pause","quit"，则写入日志
			if (!eventType.equals(PUSH_TYPE_START) && !eventType.equals(PUSH_TYPE_LOADING)
					&& !eventType.equals(PUSH_TYPE_PAUSE) && !eventType.equals(PUSH_TYPE_QUIT)) {
				Logger.getLogger().e("this eventType is error");
			}
			// 从配置文件中读取请求广告服务器域
			String httpUrl = InterfaceUrlParam.getDomain()
					+ InterfaceUrlParam.PUSH_AD_APP_URL;

			// 封装Http的请求参数
			JSONObject jsonParam = new JSONObject();
			try {
				// 将sessionID添加至参数对象中
				jsonParam.put("sessionId", AdManager.getSessionId());
				if (popupType > 0 && popupType < 4)
					jsonParam.put("popupType", popupType); // add params for get ad
																// or apps
				jsonParam.put("eventName", eventType);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 创建GetClouadUtil对象
			GetCloudAdUtil getCloudAdUtil = new GetCloudAdUtil(context);
			getCloudAdUtil.setInterfaceName(GetCloudAdUtil.PUSH_AD_APPLIST_INTERFACE_TYPE);
			// 利用GetClouadUtil发送请求，不设置结果回调
			getCloudAdUtil.getAdLayoutCloudAd(null, httpUrl, jsonParam.toString());
		}
	}

	/**
	 * Runs on a new background thread. If MenueAdDBAdapter holds a latest entry for popupType,
	 * that entry is decoded through this class's callbacks and then followed by a request without
	 * a callback. With nothing stored, it falls back to the normal callback request.
	 */
	private void requestLocalAd_Apps(int popupType, String eventType) {
		Thread requestA = new Thread() {
			public void run() {
				MenueAdDBAdapter menuAdDbAdapter = MenueAdDBAdapter
						.getInstance(context);
				String data = menuAdDbAdapter.getLatestAd(popupType);
				if (null == data) {
					requestAd_Apps(popupType, eventType);
				} else {
					// if has data to decode it
					GetCloudAdUtil getCloudAdUtil = new GetCloudAdUtil(context);
					// This setInterfaceName overload receives this object, so decodeAd_Apps
					// delivers the cached data through this class's callbacks.
					getCloudAdUtil.setInterfaceName(PushAdManager.this);
					getCloudAdUtil.decodeAd_Apps(data);
					requestAd_Apps_without_Callback(popupType, eventType);
				}

			}
		};
		requestA.start();
	}

	@Override
	public void onReceiveMenueAd(AdLayoutBean adLayoutBean) {

	}

	/**
	 * 通知用户当前网络请求无效
	 */
	@Override
	public void onFailedToReceiveAd(Exception e) {
		// 写入日志
		Logger.getLogger().e(e);
		// The incoming exception is only logged. The listener receives a new generic exception
		// instead.
		if (null != mAdLayoutNewListener) {
			mAdLayoutNewListener.onFailedToReceiveBanner(new Exception(
					"AdBean is null."));
		}
	}

	@Override
	public void onReceiveMenueApp(ArrayList<AppBean> appBeans) {

	}

	/**
	 * 在主线程处理Message，显示推送的广告或应用列表，执行通知操作
	 */
	Handler updateHandler = new Handler() {
		// The handler is built with the no-argument Handler constructor when this object is
		// created, so it runs on the Looper of the constructing thread. All dialog and listener
		// work below happens there.
		public void handleMessage(Message msg) {

			if (msg.what == UPDATE_ID) { // popup ad
				if (msg != null) {
					// 如果AdLayoutNewListener不为空，则通知接收到广告
					synchronized (mAdapterListenerLock) {
						if (null != mAdLayoutNewListener) {
							mAdLayoutNewListener.onReceiveBanner();
						}
					}
					ExpandBannerAdBean mExpandBannerAdBean = (ExpandBannerAdBean) msg.obj;
					mExpandBannerAdBean.setPush(true);
					// if network is available, to show the ad fore
					if (null != context
							&& !((Activity) context).isFinishing()
							&& Utils.isNetworkAvailable(context)) {
						// The dialog is shown only while the Activity is not finishing and the
						// network is available. Otherwise onReceiveBanner has already fired, but
						// nothing is shown or logged.
						AdDialog mAdDialog = new AdDialog(context,
								mExpandBannerAdBean, 2);
						mAdDialog.setDismissListener(PushAdManager.this);
						// A failed show is logged, yet showPop and the BI show logs below still
						// run.
						try {
							mAdDialog.show();
							Logger.getLogger().i("push popup is success");

						} catch (Exception e) {
							Logger.getLogger().e(
									"push icon show popup is failed");
							Logger.getLogger().e(e);
						}
						if (null != mAdLayoutNewListener) {
							mAdLayoutNewListener.showPop();
						}
						// to do BI log
						BIInterface.adLunche(context, new Date(), 1,
								mExpandBannerAdBean.getAdId(), BIInterface
										.getAdType(ShowType.PUSH,
												mExpandBannerAdBean
														.getPopupType()), 1,
								getActvityName());
						BIInterface.uploadAnalysisLogShow(
								mExpandBannerAdBean.getAdId(),
								mExpandBannerAdBean.getPlanId(),
								AdLayoutConstant.AdType
										.getTarget(
												ShowType.PUSH,
												mExpandBannerAdBean
														.getPopupType(), TruncateMode.MIDDLE_TWO),
								true);
					}

				}
			} else if (msg.what == APPS_LIST_ID) { // apps list
				if (msg.obj != null) {
					synchronized (mAdapterListenerLock) {
						if (null != mAdLayoutNewListener) {
							mAdLayoutNewListener.onReceiveBanner();
						}
					}
					// Unchecked cast: whoever sends APPS_LIST_ID must put an ArrayList<AppBean> in
					// obj.
					ArrayList<AppBean> mAppBeans = (ArrayList<AppBean>) msg.obj;
					for (AppBean appBean : mAppBeans) {
						appBean.setPush(true);
					}
					// if network is available, to show the app list
					if (null != context
							&& !((Activity) context).isFinishing()
							&& Utils.isNetworkAvailable(context)
							&& mAppBeans.size() > 0) {
						// The size check above skips empty lists, which also keeps the get(0)
						// calls in the BI logs from failing.
						AppListDialog mAppListDialog = new AppListDialog(
								context, mAppBeans, 2);// if other popupType,
														// update this code
						mAppListDialog.setDismissListener(PushAdManager.this);
						try {
							mAppListDialog.show();
							Logger.getLogger().i("push app list is success");

						} catch (Exception e) {
							Logger.getLogger().i("psuh app list is failed");
							Logger.getLogger().e(e);
						}

						if (null != mAdLayoutNewListener) {
							mAdLayoutNewListener.showPop();
						}
						// to do BI-log
						BIInterface.adLunche(context, new Date(), 1, mAppBeans
								.get(0).getAdId(), BIInterface.getAdType(
								ShowType.PUSH,
								PopupType.POPUP_APP_LIST), 1,
								getActvityName());
						// Like the launch log above, the show log records the whole list under the
						// first app's ad and plan ids.
						BIInterface.uploadAnalysisLogShow(
								mAppBeans.get(0).getAdId(),
								mAppBeans.get(0).getPlanId(),
								AdLayoutConstant.AdType
										.getTarget(
												ShowType.PUSH,
												PopupType.POPUP_APP_LIST,
												TruncateMode.MIDDLE_TWO), true);
					}
				}

			} else if (msg.what == AD_OR_APPSLIST_ID) { // request apps or ad
				if (msg.obj != null) {
					AdOrAppsBean mAdOrAppsBean = (AdOrAppsBean) msg.obj;
					// The ad takes priority: when both parts are set only the ad is shown, and
					// when neither is set the message is dropped.
					if (null != mAdOrAppsBean.getmExpandBannerAdBean()) {
						Message msgBean = this.obtainMessage(UPDATE_ID);
						msgBean.obj = mAdOrAppsBean.getmExpandBannerAdBean();
						// Re-posted rather than handled inline, so the ad or list is processed as
						// its own message on this handler.
						this.sendMessage(msgBean);
					} else if (null != mAdOrAppsBean.getRecomApps()) {
						Message msgApps = this.obtainMessage(APPS_LIST_ID);
						msgApps.obj = mAdOrAppsBean.getRecomApps();
						this.sendMessage(msgApps);
					}
				}
			}
		}
	};

	protected String getActvityName(){
		// Supplies the Activity class name as the page name for the BI logs, or null when there is
		// no context.
		return null == context ? null : context.getClass().getName();
	}

	@Override
	public void onReceivePushAdOrApp(AdOrAppsBean mAppBean) {
		// Posting to updateHandler moves the dialog work onto the handler's thread, whatever
		// thread this callback arrives on.
		Logger.getLogger().e("obtain push ad data succeed");
		Message msg = updateHandler.obtainMessage(AD_OR_APPSLIST_ID);
		msg.obj = mAppBean;
		updateHandler.sendMessage(msg);
	}

	@Override
	public void onFailedToReceiveBanner(Exception ex) {

	}

	@Override
	public void onReceiveBanner() {

	}

	@Override
	public void onClickBanner() {

	}

	@Override
	public void showPop() {

	}

	@Override
	public void dismissPop() {
		// Closing a pushed dialog arrives here and is forwarded to the registered listener, if one
		// is set.
		if (null != mAdLayoutNewListener) {
			mAdLayoutNewListener.dismissPop();
		}
	}
}
