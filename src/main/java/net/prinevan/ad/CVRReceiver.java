/*
 * Reports app installs that follow an ad click. On each package-added broadcast it takes the
 * package name and asks AdManager for the click record saved for it, and it does nothing if there
 * is none. A click record one day old or older is discarded without a report. Otherwise device
 * details and the record's sdk key, ad id and plan id go into a JSON body, HttpHandler posts it on
 * its own thread to the domain plus INSTALL_APP, and the record is discarded.
 */
package net.prinevan.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import net.prinevan.ad.bean.CVRActionBean;
import net.prinevan.ad.bean.DeviceInfoBean;
import net.prinevan.ad.constant.InterfaceUrlParam;
import net.prinevan.ad.http.HttpHandler;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.GetDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CVRReceiver extends BroadcastReceiver {

	private static final long FAILED_CLICK_TIME = 86400000l;// 一天

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			String installPackage = intent.getDataString();
			if (installPackage.startsWith("package:")) {
				// The data string has the form "package:a.b.c"; dropping the prefix leaves
				// "a.b.c", the key used to look up click records.
				installPackage = installPackage.substring("package:".length(),
						installPackage.length());
			}
			CVRActionBean cVRActoin = AdManager.getCVRAction(installPackage);
			if (cVRActoin != null) {// 本App有CvR引导
				long clickTime = cVRActoin.getClickTime();
				long currentTime = System.currentTimeMillis();
				// The age is in milliseconds. A click at 1,000,000 with now at 87,400,000 gives
				// exactly 86,400,000, which counts as expired because the test is >=.
				if ((currentTime - clickTime) >= FAILED_CLICK_TIME) {
					AdManager.destoryCVR(installPackage);
					return;
				}
				Configuration conf = context.getResources().getConfiguration();
				String language = conf.locale.getLanguage();
				if (language != null && language.length() == 0) {
				}
				DeviceInfoBean deviceInfo = GetDeviceInfo.initDeviceInfo(
						context, AdManager.VERSION);
				// The sdk key stored in the click record replaces the device one, so the report
				// carries the record's key.
				deviceInfo.setSdkKey(cVRActoin.getSdkKey());
				// 上报安装
				JSONObject cvrJSON = new JSONObject();
				// A JSONException only prints a stack trace; the request is still sent with the
				// fields put before it.
				try {
					cvrJSON.put("responseType", "json");
					cvrJSON.put("sdkKey", deviceInfo.getSdkKey());
					cvrJSON.put("packageName", deviceInfo.getPackageName());
					cvrJSON.put("osType", deviceInfo.getSdkType());
					cvrJSON.put("language", deviceInfo.getLanguage());
					cvrJSON.put("version", deviceInfo.getVersion());
					cvrJSON.put("appVersion", deviceInfo.getAppVersion());
					cvrJSON.put("osVersion", deviceInfo.getOsVersion());
					cvrJSON.put("deviceModel", deviceInfo.getDeviceModel());
					cvrJSON.put("timezone", deviceInfo.getTimezone());
					cvrJSON.put("carrier", deviceInfo.getCarrier());
					cvrJSON.put("screenSize", deviceInfo.getResolution());
					cvrJSON.put("deviceId", deviceInfo.getDeviceId());
					cvrJSON.put("lat", deviceInfo.getLat());
					cvrJSON.put("lng", deviceInfo.getLng());
					cvrJSON.put("adId", cVRActoin.getAdId());
					cvrJSON.put("planId", cVRActoin.getPlanId());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				StringBuilder cvrURLBuilder = new StringBuilder();
				cvrURLBuilder.append(InterfaceUrlParam.getDomain()).append(
						InterfaceUrlParam.INSTALL_APP);
				HttpHandler httpHandler = new HttpHandler(
						cvrURLBuilder.toString(), cvrJSON.toString(), null);
				// onReceive runs on the main thread, so the post runs on a new thread and its
				// result is not awaited.
				new Thread(httpHandler).start();
				AdManager.destoryCVR(installPackage);
			}
		}
	}

}
