/*
 * Chooses which ad network to show by fetching weighted entries from a server and drawing one at
 * random. The singleton's constructor reads meta-data keys from the app manifest and adds to
 * invalidSDKList each network whose view class can't be loaded or whose keys are missing.
 * getHeadFile then posts device details as JSON through httpListener, which retries once on a
 * backup domain. decodeSDKBeans parses the reply into sdkList, rateAll and simultaneousList under
 * sdkListLock, and randomSDK draws from them under the same lock. Static caches for images and
 * per-package CVR beans sit beside this, and onDestroy drops the instance so the next getAdManager
 * starts over.
 */
package net.prinevan.ad.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import net.prinevan.ad.bean.CVRActionBean;
import net.prinevan.ad.bean.DeviceInfoBean;
import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.constant.AdLayoutConstant.SdkType;
import net.prinevan.ad.constant.InterfaceUrlParam;
import net.prinevan.ad.http.HttpHandler;
import net.prinevan.ad.http.HttpListener;
import net.prinevan.ad.util.AdLayoutLog;
import net.prinevan.ad.util.GetDeviceInfo;
import net.prinevan.ad.util.Logger;
import net.prinevan.ad.view.Controller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields (sessionId, deviceInfo, language and the two caches) outlive any one instance,
 * while the weighted lists and flags below belong to the current singleton and are rebuilt with
 * it.
 */
public class AdManager {
	// 当前的版本号
	public static final String VERSION = "9";
	// 开发模式下的请求接口 地址
	public static final String HOST_URL = "10.0.0.172";
	// 是否使用开发模式的请求接口 地址
	public static boolean NEED_HOST = false;
	// 日志使用的tag标签
	public static final String TAG = "AdLayout";
	// 用户使用设备的语言环境
	public static String language;

	/**
	 * Session id reported until a successful server reply supplies one; onDestroy does not reset
	 * it.
	 */
	public static final String FAILED_SESSION_ID = "-1";

	// 按包名缓存的CVR操作类
	private static HashMap<String, CVRActionBean> CVR_ACTION_SET = new HashMap<String, CVRActionBean>();

	// 当前设备的信息
	private static DeviceInfoBean deviceInfo;
	// 当前这次加载令牌的唯一Id
	private static String sessionId = FAILED_SESSION_ID;
	// SDK加载时候使用的图片缓存Map 在下载图片的时候会将图片放到此缓存内
	private static HashMap<String, byte[]> IMAGE_CACHE = new HashMap<String, byte[]>();

	/**
	 * 当前的AdManager单例
	 */
	private static AdManager INSTANCE;
	/**
	 * 未配置AD_LAYOUT_SDK_KEY，SDK放弃工作，不再继续加载
	 */
	private boolean abandon = false;
	/**
	 * 当前获取SDK信息成功，解析成功
	 */
	private boolean valid = false;
	/**
	 * 是否有并发广告
	 */
	private boolean haveSimultaneousList = false;
	/**
	 * sdkList 中SDK权重总和累加的返回值，用于后续使用
	 */
	private int rateAll = 100;
	/**
	 * 刷新时间
	 */
	private int flushTime = 20;
	/**
	 * SDK列表
	 */
	private ArrayList<SDKBean> sdkList = new ArrayList<SDKBean>();
	/**
	 * 不予允许展示的广告
	 */
	private ArrayList<Integer> invalidSDKList = new ArrayList<Integer>();
	/**
	 * 并发列表
	 */
	private ArrayList<SDKBean> simultaneousList = new ArrayList<SDKBean>();
	/**
	 * SDK列表锁
	 */
	private Object sdkListLock = new Object();
	/**
	 * 创建随机数
	 */
	private Random random = new Random();
	/**
	 * 上下文对象
	 */
	private Context context;
	/**
	 * 尝试连接服务器次数
	 */
	private int tryCreateSessionCount = 1;

	/**
	 * 初始化静态信息的HTTP链接参数
	 */
	private String sessionParams = "";

	/**
	 * AdManager初始化的监听器
	 * 
	 */
	public interface AdManagerListener {
		/**
		 * 如果SDK WEB端数据返回成功展示数据，则会回调此函数
		 */
		public void initFinish();

		/**
		 * 如果SDK WEB端返回的数据为：失败缺省请求
		 */
		public void initFailed();
	}

	/**
	 * 初始化的监听器
	 */
	private AdManagerListener adManagerListener;

	/**
	 * AdManager的http监听器
	 * 
	 */
	private HttpListener httpListener = new HttpListener() {
		// The first failure (count 1) switches InterfaceUrlParam to its backup domain and resends
		// the stored sessionParams; the count then reads 2, so a second failure calls initFailed
		// instead of retrying again.
		public void errorHttpConnection(Exception e) {
			Log.e(TAG, e.toString());
			if (tryCreateSessionCount == 1) {
				tryCreateSessionCount++;
				InterfaceUrlParam.setDomainToBackup();
				String httpUrl = InterfaceUrlParam.getDomain()
						+ InterfaceUrlParam.CREATE_SESSION;
				httpListener.startHttpConnection(httpUrl, sessionParams);
			} else {
				initFailed();
			}
		};

		// Any exception that escapes decodeSDKBeans ends in initFailed.
		public void finishHttpConnection(byte[] bytes) {
			try {
				decodeSDKBeans(bytes);
			} catch (Exception e) {
				initFailed();
			}
		};

		// Each request runs an HttpHandler on its own new thread, handing it this listener for the
		// reply or the error.
		public void startHttpConnection(String httpUrl, String jsonStr) {
			HttpHandler httpHandler = new HttpHandler(httpUrl, jsonStr, this);
			new Thread(httpHandler).start();
		};
	};

	/**
	 * 初始化AdManager的单例
	 * 
	 * @param context
	 * @return
	 */
	public static AdManager getAdManager(Context context,
			AdManagerListener adManagerListener) {
		// A new instance, which reruns every manifest check, is built when none exists or the last
		// one never became valid (failed, still pending or destroyed); a valid one is reused and
		// only its listener is swapped.
		if (INSTANCE == null || !INSTANCE.valid) {
			INSTANCE = new AdManager(context, adManagerListener);
		} else {
			INSTANCE.adManagerListener = adManagerListener;
		}
		return INSTANCE;
	}

	/**
	 * 构造函数 1. 获取当前手机的信息，包括APK版本，SDK版本，API特征等级和手机本来的语言地区 2. 读取各个广告渠道的CPL ID标签，如果广告渠道本身配置不正确，则不予展示
	 */
	private AdManager(Context context, AdManagerListener adManagerListener) {
		this.adManagerListener = adManagerListener;
		this.context = context;
		// 初始化Controller单例
		Controller.getInstance();
		// 如果当前的包名是AdLayout本身的，则开启调试日志
		if (context.getPackageName().startsWith("net.prinevan.ad")) {
			AdLayoutLog.setDebug(true);
		}
		deviceInfo = GetDeviceInfo.initDeviceInfo(context, VERSION);
		language = deviceInfo.getLanguage();

		// 判断当前启动的开发者的 AD_LAYOUT_SDK_KEY 是否正确
		String sdkKey = getpublisherId("AD_LAYOUT_SDK_KEY", context);
		// Without a key the constructor returns before any network check, and abandon turns
		// getHeadFile into a no-op for this instance.
		if (sdkKey == null || sdkKey.equals("")) {
			Log.e(TAG, "Error! Can't found AD_LAYOUT_SDK_KEY meta.");
			abandon = true;
			return;
		}
		deviceInfo.setSdkKey(sdkKey);

		// 检测当前ADMOB是否能够启动
		String admobID = getpublisherId("ADMOB_PUBLISHER_ID", context);
		// Each check below passes the network's view class name and every meta-data value it
		// needs; the code joins invalidSDKList if the class is absent or any value is missing.
		checkAdNetworkSDK(SdkType.ADMOB_AD, "com.google.ads.AdView", new String[] { admobID });

		// 检测当前有米是否可以启动
		String youmiId = getpublisherId("YOUMI_APP_ID", context);
		String youmiSec = getpublisherId("YOUMI_APP_SEC", context);
		checkAdNetworkSDK(SdkType.YOUMI_AD, "net.youmi.android.AdView", new String[] { youmiId,
				youmiSec });

		// 检测当前Wooboo是否可以启动
		String woobooPid = getpublisherId("Wooboo_PID", context);
		checkAdNetworkSDK(SdkType.WOOBOO_AD, "com.wooboo.adlib_android.WoobooAdView",
				new String[] { woobooPid });

		// 检测当前Adwo是否可以启动
		String adwoPid = getpublisherId("Adwo_PID", context);
		checkAdNetworkSDK(SdkType.ADWO_AD, "com.adwo.adsdk.AdwoAdView",
				new String[] { adwoPid });

		// 检测当前 DOMOB 是否能启动
		String domobPid = getpublisherId("DOMOB_PID", context);
		checkAdNetworkSDK(SdkType.DOMOB_AD, "cn.domob.android.ads.DomobAdView",
				new String[] { domobPid });

		// 检测当前 Wiyun 是否能启动
		String wiyunAdId = getpublisherId("WIYUN_AD_ID", context);
		checkAdNetworkSDK(SdkType.WIYUN_AD, "com.wiyun.ad.AdView",
				new String[] { wiyunAdId });

		// 检测当前 Waps 是否能启动
		String wapsAdId = getpublisherId("WAPS_ID", context);
		checkAdNetworkSDK(SdkType.WAPS_AD, "com.waps.AdView",
				new String[] { wapsAdId });

		// 检测当前 MillennialApp 是否能启动
		String apId = getpublisherId("MILLENNIAL_APP_ID", context);
		checkAdNetworkSDK(SdkType.MILLENNIAL_AD, "com.millennialmedia.android.MMAdView",
				new String[] { apId });

		// 检测当前 Mobclix 是否能启动
		String mobclixID = getpublisherId("com.mobclix.APPLICATION_ID", context);
		checkAdNetworkSDK(SdkType.MOBCLIX_AD, "com.mobclix.android.sdk.MobclixAdView",
				new String[] { mobclixID });
		
		// 检测当前 MoPub 是否能启动
		String mopubID = getpublisherId("MOPUB_UNIT_ID", context);
		checkAdNetworkSDK(SdkType.MOPUB_AD, "com.mopub.mobileads.MoPubView",
				new String[] { mopubID });
		
		// 检测当前 AdMarvel 是否可以启动
		String admarvelPartnerId = getpublisherId("ADMARVEL_PARTNER_ID", context);
		String admarvelSiteId = getpublisherId("ADMARVEL_BANNER_SITE_ID", context);
		checkAdNetworkSDK(SdkType.ADMARVEL_AD, "com.admarvel.android.ads.AdMarvelView",
				new String[] { admarvelPartnerId,admarvelSiteId });
		
		// 检测当前 AmoAd 是否可以启动
		String amoAdId = getpublisherId("amoad_ID", context);
		checkAdNetworkSDK(SdkType.AMOAD_AD, "jp.co.cyberagent.AMoAdView",
				new String[] { amoAdId });
		
		// 检测当前 Adlantis 是否可以启动
		String adlantisId = getpublisherId("Adlantis_Publisher_ID", context);
		checkAdNetworkSDK(SdkType.ADLANT_IS_AD, "jp.Adlantis.Android.AdlantisView",
				new String[] { adlantisId });
		
		// 检测当前 i-Mobile 是否可以启动
		String imobileId = getpublisherId("i-mobile_Publisher_ID", context);
		String imobileMId = getpublisherId("i-mobile_mid", context);
		String imobileASId = getpublisherId("i-mobile_asid", context);
		checkAdNetworkSDK(SdkType.IMOBILE_AD, "jp.co.imobile.android.AdView",
				new String[] { imobileId,imobileMId,imobileASId });
		
		int sdkLevel = Build.VERSION.SDK_INT;
		// 检测当前 Madvertise 是否可以启动
		// Madvertise 只能在2.1以上启动
		if (sdkLevel >= Build.VERSION_CODES.ECLAIR_MR1) {
			String madvertiseSiteToken = getpublisherId("madvertise_site_token", context);
			checkAdNetworkSDK(SdkType.MADVERTISE_AD, "de.madvertise.android.sdk.MadvertiseView",
					new String[] { madvertiseSiteToken });
		} else {
			// Below API level ECLAIR_MR1 this network is marked invalid without trying to load its
			// class.
			invalidSDKList.add(SdkType.MADVERTISE_AD);
		}
		
		
		// 检测当前 InMobi 是否可以启动
		String inmobiAppId = getpublisherId("Inmobi_App_ID", context);
		checkAdNetworkSDK(SdkType.INMOBI_AD, "com.inmobi.androidsdk.IMAdView",
				new String[] { inmobiAppId });
		
		// 检测当前 Nexage 是否可以启动
		String nexageDcn = getpublisherId("NEXAGE_DCN", context);
		String nexageMedURL = getpublisherId("NEXAGE_MEDIATION_URL", context);
		checkAdNetworkSDK(SdkType.NEXAGE_AD, "com.nexage.android.NexageAdView",
				new String[] { nexageDcn,nexageMedURL });
		
		// 检测当前 SmarTap 是否可以启动
		String smarTapHostURL = getpublisherId("SmarTap_HostURL", context);
		String smarTapPublisherId = getpublisherId("SmarTap_PublisherId", context);
		String smarTapSpotId = getpublisherId("SmarTap_SpotId", context);
		String smarTapSiteId = getpublisherId("SmarTap_SiteId", context);
		checkAdNetworkSDK(SdkType.SMARTAP_AD, "com.jumptap.adtag.JtAdView",
				new String[] { smarTapHostURL,smarTapPublisherId,smarTapSpotId,smarTapSiteId });
		
		// 检测当前 Adstir 是否可以启动
		String adStiraAppId = getpublisherId("ADSTIR_APP_ID", context);
		checkAdNetworkSDK(SdkType.ADSTIR_AD, "com.ngigroup.adstir.AdstirView",
				new String[] { adStiraAppId });
		
		// 检测当前 Papaya 是否可以启动 
		String appKey = getpublisherId("AppFloodAppKey", context);
		String secKey = getpublisherId("AppFloodSecretKey", context);
		checkAdNetworkSDK(SdkType.APP_FLOOD, "com.papaya.cross.promotion.BannerAdView",
				new String[] { appKey,secKey });
	}

	// 已初始化成功则直接回调监听器，否则请求SDK信息；放弃状态下不做任何操作
	public void getHeadFile() {
		if (abandon) {
			return;
		}
		if (valid) {
			if (adManagerListener != null) {
				adManagerListener.initFinish();
			}
		} else {
			initSDKData();
		}
	}

	/**
	 * 检测兼容广告框架和当前广告出品商的效果
	 * 
	 * @param SDKCode
	 *            广告出品商的ID
	 * @param className
	 *            广告出品商的广告View类名
	 * @param paramArray
	 *            广告出品商要求的要开发者填写的参数列表
	 */
	private void checkAdNetworkSDK(int SDKCode, String className,
			String[] paramArray) {
		// Class.forName either returns a class or throws; catching Throwable covers a missing
		// class as well as linkage errors, and both leave invalidSDK true.
		boolean invalidSDK = true;
		// 尝试加载广告View类，如果加载不到，说明此广告平台没有集成到当前项目内，所以说不能调用。
		try {
			if (Class.forName(className) != null) {
				invalidSDK = false;
			} else {
				invalidSDK = true;
			}
		} catch (Throwable e) {
		}

		if (!invalidSDK) {
			// 广告类存在，如果此时广告商的参数为空，则代表项目中没有配该参数
			if (paramArray != null && paramArray.length > 0) {
				for (String tmpParam : paramArray) {
					if (tmpParam == null || tmpParam.equals("")) {
						invalidSDKList.add(SDKCode);
						break;
					}
				}
			} else {
				invalidSDKList.add(SDKCode);
			}
		} else {
			invalidSDKList.add(SDKCode);
		}
	}

	/**
	 * 初始化SDK信息
	 */
	private void initSDKData() {
		// 上传和获取SDK信息

		JSONObject deviceInfoJSON = new JSONObject();
		// If any put throws JSONException, the fields set before it remain and the partial object
		// is still sent.
		try {
			deviceInfoJSON.put("responseType", "json");
			deviceInfoJSON.put("sdkKey", this.deviceInfo.getSdkKey());
			deviceInfoJSON.put("packageName", this.deviceInfo.getPackageName());
			deviceInfoJSON.put("osType", this.deviceInfo.getSdkType());
			deviceInfoJSON.put("language", this.deviceInfo.getLanguage());
			deviceInfoJSON.put("version", this.deviceInfo.getVersion());
			deviceInfoJSON.put("appVersion", this.deviceInfo.getAppVersion());
			deviceInfoJSON.put("osVersion", this.deviceInfo.getOsVersion());
			deviceInfoJSON.put("deviceModel", this.deviceInfo.getDeviceModel());
			deviceInfoJSON.put("timezone", this.deviceInfo.getTimezone());
			deviceInfoJSON.put("carrier", this.deviceInfo.getCarrier());
			deviceInfoJSON.put("screenSize", this.deviceInfo.getResolution());
			deviceInfoJSON.put("deviceId", this.deviceInfo.getDeviceId());
			deviceInfoJSON.put("lat", this.deviceInfo.getLat());
			deviceInfoJSON.put("lng", this.deviceInfo.getLng());
			deviceInfoJSON.put("existMarket", this.deviceInfo.getExistMarket());
			Logger.getLogger().d(deviceInfoJSON.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Kept in a field so that the retry in errorHttpConnection sends the same body.
		this.sessionParams = deviceInfoJSON.toString();

		String httpUrl = InterfaceUrlParam.getDomain()
				+ InterfaceUrlParam.CREATE_SESSION;
		httpListener.startHttpConnection(httpUrl, sessionParams);
	}

	/**
	 * 把网页的信息解析
	 * 
	 * @param httpbytes
	 */
	private void decodeSDKBeans(byte[] httpbytes) {
		// 如果返回数据为空或者解析出错，则初始化失败
		if (httpbytes != null) {
			// Holding sdkListLock stops randomSDK from drawing while the lists are being cleared
			// and refilled.
			synchronized (sdkListLock) {
				try {
					String jsonStr = new String(httpbytes, "UTF-8");
					Logger.getLogger().d("Decode head JSON...");
					Logger.getLogger().d(jsonStr);
					JSONObject headJson = new JSONObject(jsonStr);
					// 版本
					String version = headJson.getString("version");

					// Any value other than "0" is treated as failure; a missing "version" or
					// "resultCode" throws and is handled by the catch below.
					String resultCode = headJson.getString("resultCode");

					// 如果返回值异常
					if (!resultCode.equals("0")) {
						// 出现SdkType = 1（缺省广告）. initFailed runs first, as it clears sdkList.
						initFailed();
						// With sdkList already emptied by initFailed, the default ad is installed
						// with weight 100 so randomSDK still has an entry to return, while valid
						// stays false so getAdManager rebuilds the instance next time.
						SDKBean sdkBean = new SDKBean(SdkType.CLOUD_AD, 100, false, 0);
						sdkList.clear();
						sdkList.add(sdkBean);
						rateAll = sdkBean.getSdkRate();
						valid = false;
					} else {

						// A missing sessionId reports failure and ends the parsing, so the
						// instance does not become valid.
						if (headJson.has("sessionId")) {
							AdManager.sessionId = headJson
									.getString("sessionId");
						} else {
							Log.e(TAG, "Get SDKBeans Data is failed");
							initFailed();
							return;
						}
						// "flushTime" is optional; without it the interval stays as it was.
						if (headJson.has("flushTime")) {
							String flushTimeText = headJson.getString("flushTime");
							try {
								// A non-numeric value such as "abc" falls back to 20.
								this.flushTime = Integer.parseInt(flushTimeText);
							} catch (NumberFormatException e2) {
								this.flushTime = 20;
							}
						}

						JSONObject jsonSDK;
						// rateAll restarts at zero and grows only by the weights of kept entries,
						// so it equals their sum. A missing "sdks" key throws from getJSONArray
						// and reaches the catch; an empty array leaves sdkList empty and rateAll
						// 0, so randomSDK then returns null.
						rateAll = 0;
						sdkList.clear();
						simultaneousList.clear();
						JSONArray jsonArray = headJson.getJSONArray("sdks");
						if (jsonArray != null) {
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									jsonSDK = jsonArray.getJSONObject(i);
									SDKBean sdkBean = transformSDKBean(jsonSDK);
									if (sdkBean != null) {
										int sdkCode = sdkBean.getSdkCode();
										// Only codes CLOUD_AD to APP_FLOOD and MOPUB_AD to ADSTIR_AD are
										// kept; any other code from the server is dropped even if its
										// weight is valid.
										if ((sdkCode >= SdkType.CLOUD_AD && sdkCode <= SdkType.APP_FLOOD)
												|| (sdkCode >= SdkType.MOPUB_AD && sdkCode <= SdkType.ADSTIR_AD)) {
											// Codes marked misconfigured by the constructor are
											// skipped, so simultaneousList only holds entries that
											// also went into sdkList.
											if (!invalidSDKList.contains(sdkCode)) {
												sdkList.add(sdkBean);
												rateAll += sdkBean.getSdkRate();

												if (sdkBean.isSimultaneous()) {
													simultaneousList
															.add(sdkBean);
												}
											}
										}
									}
								}
								// If every entry was filtered out, the default ad (CLOUD_AD, weight
								// 100) is used, and rateAll is its weight.
								if (sdkList.size() == 0) {
									SDKBean sdkBean = new SDKBean(SdkType.CLOUD_AD, 100,
											false, 0);
									sdkList.add(sdkBean);
									rateAll = sdkBean.getSdkRate();
								}
							}
						}
						haveSimultaneousList = !simultaneousList.isEmpty();
						valid = true;
					}
				} catch (Exception e) {
					Log.e(TAG, "Get SDKBeans Data is failed" + e.toString());
					initFailed();
				}
				// initFailed already nulls the listener, so initFinish fires only when parsing did
				// not fail; nulling it afterwards means each listener is told once.
				if (this.adManagerListener != null) {
					adManagerListener.initFinish();
					adManagerListener = null;
				}
			}
		} else {
			// 返回数据为空，初始化失败
			Log.e(TAG, "Get SDKBeans Data is failed");
			// A null body counts as failure, with no default ad installed.
			initFailed();
		}
	}

	/**
	 * Returns null when "sdkType" is absent or any value fails to parse (e.g. sdkWeight "x"); a
	 * missing sdkSyn, failJump or sdkWeight defaults to "0", so an entry without a weight is kept
	 * with weight 0.
	 */
	private SDKBean transformSDKBean(JSONObject jsonSDK) {
		SDKBean sdkBean = null;
		try {
			if (jsonSDK != null) {
				if (jsonSDK.has("sdkType")) {
					String sdkType = jsonSDK.getString("sdkType");
					String sdkSyn = "0";
					if (jsonSDK.has("sdkSyn")) {
						sdkSyn = jsonSDK.getString("sdkSyn");
					}
					String failJump = "0";
					if (jsonSDK.has("failJump")) {
						failJump = jsonSDK.getString("failJump");
					}
					// Only the exact string "1" marks the entry as simultaneous.
					boolean isSimultaneous = (sdkSyn.equals("1"));
					String sdkWeight = "0";
					if (jsonSDK.has("sdkWeight")) {
						sdkWeight = jsonSDK.getString("sdkWeight");
					}
					sdkBean = new SDKBean(Integer.parseInt(sdkType),
							Integer.parseInt(sdkWeight), isSimultaneous,
							Integer.parseInt(failJump));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdkBean;
	}

	/**
	 * 初始化的时候出现错误的情况
	 */
	private void initFailed() {
		// The whole reset happens only while a listener is held, so once the first failure has
		// dropped it, later failures change neither state nor callbacks; sdkList is emptied and
		// flushTime set to 0 before the listener is told.
		if (adManagerListener != null) {
			sdkList.clear();
			flushTime = 0;
			adManagerListener.initFailed();
			valid = false;
			adManagerListener = null;
		}
	}

	/**
	 * 从sdkList的广告列表里按权重随机获取一个广告模型对象
	 * 
	 * @return
	 */
	public SDKBean randomSDK() {
		synchronized (sdkListLock) {
			SDKBean sdkBean = null;
			try {
				// Weighted draw: with weights 30 and 70, rateAll is 100; for pld 45 the first
				// interval [0,30) misses, rate becomes 30, and the second interval [30,100) holds
				// 45, so the second bean is returned. A weight-0 entry has an empty interval and
				// is never chosen, and rateAll 0 skips the draw and returns null.
				if (sdkList != null && rateAll > 0) {
					int pld = random.nextInt(rateAll);
					AdLayoutLog.i(rateAll + " random" + pld);
					int rate = 0;
					int unit = 0;
					int size = sdkList.size();
					for (int i = 0; i < size; i++) {
						SDKBean tmpSdkBean = sdkList.get(i);
						unit = unit + tmpSdkBean.getSdkRate();
						if (pld >= rate && pld < unit) {
							sdkBean = tmpSdkBean;
							AdLayoutLog.i("Sdk Code : " + sdkBean.getSdkCode());
							break;
						}
						rate = unit;
					}
				}
			} catch (Exception e) {
				// Any exception during the draw yields null rather than a partial pick.
				Log.e(TAG, e.toString());
				sdkBean = null;
			}
			return sdkBean;
		}
	}

	/**
	 * 20 until a reply carries "flushTime", and 0 after initFailed.
	 */
	public int getFlushTime() {
		return flushTime;
	}

	public static String getSessionId() {
		return sessionId;
	}

	/**
	 * Returns the live list that decodeSDKBeans clears and refills, not a copy.
	 */
	public ArrayList<SDKBean> getSdkList() {
		return sdkList;
	}

	public ArrayList<SDKBean> getSimultaneousList() {
		return simultaneousList;
	}

	/**
	 * True only when the last successful decode kept at least one entry with sdkSyn "1".
	 */
	public boolean isHaveSimultaneousList() {
		return haveSimultaneousList;
	}

	/**
	 * 缓存图片函数
	 * 
	 * @param imgName
	 * @param imgData
	 */
	public static void addImageCache(String imgName, byte[] imgData) {
		if (IMAGE_CACHE == null) {
			IMAGE_CACHE = new HashMap<String, byte[]>();
		}
		// Once more than 10 entries are held (that is, 11), the whole cache is cleared before the
		// new put, so it never exceeds 11 entries and eviction is all-at-once, not per entry.
		if (IMAGE_CACHE.size() > 10) {
			IMAGE_CACHE.clear();
		}
		IMAGE_CACHE.put(imgName, imgData);
	}

	/**
	 * 获取图片函数
	 * 
	 * @param imgName
	 * @return
	 */
	public static byte[] getImageCache(String imgName) {

		// Null for an unknown name or after onDestroy has cleared the cache.
		if (IMAGE_CACHE != null && IMAGE_CACHE.containsKey(imgName)) {
			return IMAGE_CACHE.get(imgName);
		} else {
			return null;
		}

	}

	/**
	 * 在CVR缓存中加入CVR操作的类
	 * 
	 * @param cVRAction
	 */
	public static void addCVR(CVRActionBean cVRAction) {
		if (CVR_ACTION_SET != null) {
			// The first bean stored for a package name wins; later ones for the same name are
			// ignored until destoryCVR removes it.
			if (!CVR_ACTION_SET.containsKey(cVRAction.getPackageName())) {
				CVR_ACTION_SET.put(cVRAction.getPackageName(), cVRAction);
			}
		}
	}

	/**
	 * 在CVR缓存中获取CVR操作的类
	 * 
	 * @param packageName
	 * @return
	 */
	public static CVRActionBean getCVRAction(String packageName) {
		if (CVR_ACTION_SET != null) {
			if (CVR_ACTION_SET.containsKey(packageName)) {
				return CVR_ACTION_SET.get(packageName);
			}
		}
		return null;
	}

	/**
	 * 在CVR缓存中删除CVR操作的类
	 * 
	 * @param packageName
	 */
	public static void destoryCVR(String packageName) {
		if (CVR_ACTION_SET != null) {
			if (CVR_ACTION_SET.containsKey(packageName)) {
				CVR_ACTION_SET.remove(packageName);
			}
		}
	}

	/*
	 * 获取各个广告框架的独特ID
	 */
	public static String getpublisherId(String metaDataName, Context context) {
		String publisherId = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// The value is turned into text with toString, so an integer meta-data value comes
			// back as its decimal text; an absent key, a missing meta-data bundle or an unknown
			// package yields null.
			if (appInfo.metaData != null && appInfo.metaData.containsKey(metaDataName)) {
				Object value = appInfo.metaData.get(metaDataName);
				publisherId = value.toString();
			}
		} catch (PackageManager.NameNotFoundException exc) {

		}
		return publisherId;
	}

	/**
	 * 全程关闭，释放资源
	 */
	public static void onDestroy() {
		if (IMAGE_CACHE != null) {
			IMAGE_CACHE.clear();
		}
		if (INSTANCE != null) {
			try {
				// 通过反射调用Waps的资源释放方法
				Class[] clasz = { Context.class };
				// The helper is looked up by name through reflection, and any failure, including a
				// missing class or method, is ignored.
				Class clac = Class.forName("net.prinevan.ad.util.WapsUtil");
				Method method = clac.getMethod("finalizeWaps", clasz);
				method.invoke(clac, INSTANCE.context);
			}catch(Exception e){
			}
			// Marking the instance invalid and dropping it makes the next getAdManager build a
			// fresh one and redo the manifest checks; the static sessionId and deviceInfo are left
			// as they were.
			INSTANCE.valid = false;
			INSTANCE.invalidSDKList.clear();
			INSTANCE = null;
		}
		// The Controller image cache is flushed even when no instance existed.
		Controller.getInstance().getImageCache().flush();
	}

	/**
	 * 获取设备的配置信息，品牌，型号等
	 * @return
	 */
	public static DeviceInfoBean getDeviceInfo() {
		// Set by each constructor run; null until the first AdManager is built.
		return deviceInfo;
	}

}
