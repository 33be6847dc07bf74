/*
 * Builds an ad-tag request URL from accumulated query parameters and fetches banner data from it.
 * Setters store non-empty values in the params map under the server's parameter names, and
 * setAdTagRequestURL flattens the base URL, fixed fields and the map into adTagURL, so it must run
 * after the values it should include are set. loadAd starts an APITask unless one is already
 * running. Its background step looks up the advertising ID once per loader, which adds the ID to
 * params and rebuilds the URL, then issues an HTTP GET and parses the JSON into GNBanner objects
 * that are collected in tags. The outcome reaches the listener on the UI thread as loadFinished or
 * loadFailed.
 */
package jp.co.privonia.gnadsdk.banner;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.privonia.gnadsdk.common.GNAdLogger;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class GNAdLoader {

	/**
	 * Timeouts are in milliseconds: 1 s to connect and 10 s waiting for data on the socket.
	 */
	private static final int TIMEOUT_CONNECTION = 1000;
	private static final int TIMEOUT_SO = 10000;
	private static final String TAG = "GNAdLoader";
	private boolean testMode = false;
	private String sdk_base_url_test = null;
	private String appId = null;
	/**
	 * Query parameters appended to the ad URL; the keys are the literal names sent to the server.
	 */
	private final HashMap<String, String> params = new HashMap<String, String>();
	private ArrayList<GNBanner> tags = null;
	private String adTagURL = "";
	/**
	 * Set by loadAd and cleared in onPostExecute; while it is true, further loadAd calls are
	 * ignored.
	 */
	private boolean bAdLoading = false;
	// Location
	private String strLatitude = "";
	private String strLongitude = "";
	// Ad ID
	private boolean adIDUpdated = false;
	// app
	private Context context = null;
	// UA
	private String strUa = null;
	private final GNAdLogger log;

	protected GNAdLoader(GNAdLogger logger, Context context) {
		this.log = logger;
		tags = new ArrayList<GNBanner>();
		this.context = context;
	}

	public final void setTestMode(boolean testModeState) {
		testMode = testModeState;
	}

	private final String BASE_URL() {
		// In test mode the URL given to setTestSdkBaseUrl is used, or an empty string if none was
		// given, which leaves only the query part.
		return testMode ? (sdk_base_url_test != null ? sdk_base_url_test : "")
			: "https://a-mobile.genieesspv.jp/yie/ld/ms";
	}

	protected void setAppId(String appId) {
		this.appId = appId;
	}

	protected String getAppId() {
		return appId;
	}

	protected void setTerminalKey(String key) {
		if (key != null && key.length() > 0) {
			params.put("a_adid", key);
		}
	}

	protected String getTerminalKey() {
		return params.get("a_adid");
	}

	protected void setGeneration(int value) {
		params.put("GenerationID", String.valueOf(value));
	}

	protected int getGeneration() {
		String valStr = params.get("GenerationID");
		// Stored values always come from String.valueOf in setGeneration, so parsing cannot fail,
		// and an unset value reads as 0.
		return valStr != null ? Integer.valueOf(valStr) : 0;
	}

	protected void setGender(int value) {
		params.put("GenderID", String.valueOf(value));
	}

	protected int getGender() {
		String valStr = params.get("GenderID");
		return valStr != null ? Integer.valueOf(valStr) : 0;
	}

	protected void setLocale(String value) {
		// Only two-character codes are accepted; any other value leaves the previous locale in
		// place.
		if (value != null && value.length() == 2) {
			params.put("LocaleID", value);
		}
	}

	protected String getLocale() {
		return params.get("LocaleID");
	}

	protected void setLocation(String value) {
		if (value != null && value.length() > 0) {
			params.put("Location", value);
		}
	}

	protected String getLocation() {
		return params.get("Location");
	}

	protected ArrayList<GNBanner> getTags() {
		return tags;
	}

	protected void loadAd(GNAdLoadEventListener listener) {
		// A call made while a request is still running does nothing, and its listener is never
		// notified.
		if (bAdLoading == false) {
			bAdLoading = true;
			APITask task = new APITask(listener, appId);
			task.execute();
		}
	}

	// Ad APIのパラメータ設定

	protected String getApId() {
		return params.get("ap_id");
	}

	protected void setApId(String value) {
		if (value != null && value.length() > 0) {
			params.put("ap_id", value);
		}
	}

	protected String getApName() {
		return params.get("ap_name");
	}

	protected void setApName(String value) {
		if (value != null && value.length() > 0) {
			params.put("ap_name", value);
		}
	}

	protected void setUa(String value) {
		if (value != null && value.length() > 0) {
			params.put("ua", value);
		}
	}

	protected void setUaStr(String value) {
		if (value != null && value.length() > 0) {
			strUa = value;
		}
	}

	protected void setLan(String value) {
		if (value != null && value.length() > 0) {
			params.put("lan", value);
		}
	}

	protected void setCarrier(String value) {
		if (value != null && value.length() > 0) {
			params.put("carrie", value);
		}
	}

	protected void setModelName(String value) {
		if (value != null && value.length() > 0) {
			params.put("dv_model", value);
		}
	}

	protected void setAdId(String value) {
		if (value != null && value.length() > 0) {
			params.put("i_adid",
				value);
		}
	}

	protected void setAdLimitTrack(boolean isLAT) {
		if(isLAT){
			params.put("ad_track", "0");
		}else{
			params.put("ad_track", "1");
		}
	}

	protected void setAdTagRequestURL() {
		setAdTagRequestURL(false);
	}

	/**
	 * Values are URL-encoded, and HashMap order decides the parameter order; call again after
	 * changing params, since the URL is built once here.
	 */
	protected void setAdTagRequestURL(boolean ad_blank) {
		// appId is inserted unencoded as both zoneid and app_id. For appId 123 and params holding
		// only ad_track=1, the result is BASE_URL() followed by
		// ?ver=2.1.2&zoneid=123&app_id=123&yield=1&ad_track=1.
		adTagURL = BASE_URL() + "?ver="
				+ "2.1.2"
				+ "&zoneid="+appId+"&app_id=" + appId
				+ "&yield="+"1"
				+ (ad_blank ? "&ad_blank=1" : "");

		if (params != null) {
			Iterator<Entry<String, String>> it = params.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it.next();

				adTagURL += "&" + pairs.getKey() + "=" + Uri.encode(pairs.getValue());
			}
		}
	}

	protected boolean updateGeoLocation(String latitude, String longitude) {
		boolean updated = false;
		if (latitude != null && longitude != null && latitude.length() > 0
				&& longitude.length() > 0) {
			// Only a change in either coordinate updates the map and returns true, and repeating
			// the same pair returns false. The URL is not rebuilt here, so setAdTagRequestURL must
			// be called afterwards for the new coordinates to be sent.
			if (!(latitude.equals(strLatitude) && longitude
					.equals(strLongitude))) {
				strLatitude = latitude;
				params.put("geo_lat", strLatitude);
				strLongitude = longitude;
				params.put("geo_lng", strLongitude);
				updated = true;
			}
		}
		return updated;
	}

	/**
	 * APIを呼び出すスレッド。
	 */
	class APITask extends AsyncTask<Void, Void, ArrayList<GNBanner>> {

		GNAdLoadEventListener listener;
		String appId;

		public APITask(GNAdLoadEventListener GNlistener, String appId) {
			this.listener = GNlistener;
			this.appId = appId;
		}

		protected ArrayList<GNBanner> doInBackground(Void... arg0) {
			ArrayList<GNBanner> result = null;
			try {
				result = callAPI(appId);
			} catch (GNAPIException e) {
				log.w(TAG, "Failed load Ad tag", e);

			}

			return result;
		}

		protected void onPostExecute(ArrayList<GNBanner> result) {
			if (this.listener != null) {
				// onPostExecute runs on the UI thread, so the listener callbacks may touch views.
				bAdLoading = false;
				if (result != null) {
					// APIが正しく応答した場合
					this.listener.loadFinished(result);
				} else {
					// APIの応答に問題があった場合
					this.listener.loadFailed();
				}
			}
		}

		/**
		 * APIを呼び出す。
		 * 
		 * @return APIの応答データ。
		 * @throws GNAPIException
		 */
		private ArrayList<GNBanner> callAPI(String appId)
				throws GNAPIException {
			ArrayList<GNBanner> result = null;

			if (appId != null && ! "".equals(appId)) {
				// サーバと通信して、バナーのタグ(json形式)を取得

				if (adIDUpdated == false) {
					// The ID lookup blocks, so it runs here on the background thread. It runs
					// before the URL is read so that the first request can carry the advertising
					// ID.
					getIdThread();
				}

				String url = adTagURL;
				log.i(TAG, "willStartLoadURL : " + url);

				HttpGet httpget = new HttpGet(url);

				DefaultHttpClient client = new DefaultHttpClient();
				HttpParams clientparms = client.getParams();
				HttpConnectionParams.setConnectionTimeout(clientparms,
						TIMEOUT_CONNECTION);
				HttpConnectionParams.setSoTimeout(clientparms, TIMEOUT_SO);
				if (strUa != null) {
					// Overrides the client's default User-Agent only when setUaStr supplied a
					// value.
					clientparms.setParameter("http.useragent", strUa);
				}
				String returnHttp = null;
				try {

					// Execute HTTP Get Request
					HttpResponse response = client.execute(httpget);
					// The body is parsed by GNBanner.fromJson together with the shared tags list.
					// Any failure in fetching or parsing leaves result null, which onPostExecute
					// turns into loadFailed.
					returnHttp = EntityUtils.toString(response.getEntity());
					log.i(TAG, "didReceiveResponse : " + returnHttp);

					// APIの応答パース
					result = GNBanner.fromJson(returnHttp, getTags());
					// 成功
				} catch (ClientProtocolException e) {
					// 失敗
					log.w(TAG, "load banner NETWORK_ERROR.[W004]."
							+ e.toString()
					);
				} catch (IOException e) {
					// 失敗
					log.w(TAG, "load banner NETWORK_ERROR.[W004]."
							+ e.toString()
					);
				} catch (ParseException e) {
					// 失敗
					log.w(TAG, "load banner INVALID_BANNER_DATA.[W002]."
							+ e.toString()
					);
				} catch (Exception e) {
					// 失敗
					log.w(TAG, e.toString());

				} finally {
					// A new client is created for each call, so its connection manager is shut
					// down every time, whether the request succeeded or failed.
					client.getConnectionManager().shutdown();
				}
			} else {
				log.w(TAG, "AppId is required.[W001]."
				);
			}
			return result;
		}
	}

	/**
	 * Called from callAPI on the background thread. Failures are only logged, and adIDUpdated is
	 * set regardless, so the lookup is tried once per loader.
	 */
	public void getIdThread() {
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IOException e) {
			log.w(TAG, e.toString());
		} catch (GooglePlayServicesNotAvailableException e) {
			log.w(TAG, e.toString());
		} catch (IllegalStateException e) {
			log.w(TAG, e.toString());
		} catch (GooglePlayServicesRepairableException e) {
			log.w(TAG, e.toString());
		} catch (Exception e) {
			log.w(TAG, e.toString());
		}
		if (adInfo != null) {
			String adId = adInfo.getId();
			boolean isLAT = adInfo.isLimitAdTrackingEnabled();
			if (adId != null && adId.length() > 0) {
				// Rebuilding through the no-argument overload means the refreshed URL leaves out
				// ad_blank.
				setAdId(adId);
				setAdLimitTrack(isLAT);
				setAdTagRequestURL();
			}
		}
		adIDUpdated = true;
	}

	public void setTestSdkBaseUrl(String url) {
		// The URL is accepted only while test mode is on, so setTestMode(true) must be called
		// first.
		if (testMode && url != null && url.length() > 0) {
			sdk_base_url_test = url;
		}
	}

}
