/*
 * Turns an ad's display form and popup behaviour into an ad-type code. It also writes launch and
 * click events to the debug log and reports shows and clicks to the server. The three public
 * upload methods all pass through one private builder. That builder puts a session id, numeric ad
 * and group ids, target, click and success flags, channel and click URL into a JSON object. An
 * HttpHandler posts the object to the domain plus the save-log path on a new thread, so callers
 * return at once and never learn whether the upload worked.
 */
package net.prinevan.ad.util;

import android.content.Context;
import android.util.Log;

import java.util.Date;

import net.prinevan.ad.constant.AdLayoutConstant.AdType;
import net.prinevan.ad.constant.InterfaceUrlParam;
import net.prinevan.ad.http.HttpHandler;
import net.prinevan.ad.manager.AdManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BIInterface {
	public static final int SHOWTYPE_BANNER = 0;
	public static final int SHOWTYPE_ICON = 1;
	public static final int SHOWTYPE_PUSH = 2;

	public static final int POPUPTYPE_JUMP = 0;
	public static final int POPUPTYPE_POPUP_AD1 = 1;
	public static final int POPUPTYPE_POPUP_AD2 = 2;
	public static final int POPUPTYPE_POPUP_APP_LIST = 3;

	/**
	 * Picks the code by matching both arguments together. A combination with no branch, such as a
	 * banner with the app-list popup or a push with POPUPTYPE_JUMP, leaves the result null, so
	 * callers must handle a null type.
	 */
	public static String getAdType(int showType, int popupType) {
		String result = null;
		if (showType == SHOWTYPE_BANNER && popupType == POPUPTYPE_JUMP) {
			result = AdType.BG;
		} else if (showType == SHOWTYPE_BANNER && popupType == POPUPTYPE_POPUP_AD1) {
			result = AdType.BP1G;
		} else if (showType == SHOWTYPE_BANNER && popupType == POPUPTYPE_POPUP_AD2) {
			result = AdType.BP2G;
		} else if (showType == SHOWTYPE_ICON && popupType == POPUPTYPE_JUMP) {
			result = AdType.IG;
		} else if (showType == SHOWTYPE_ICON && popupType == POPUPTYPE_POPUP_AD1) {
			result = AdType.IP1G;
		} else if (showType == SHOWTYPE_ICON && popupType == POPUPTYPE_POPUP_AD2) {
			result = AdType.IP2G;
		} else if (showType == SHOWTYPE_ICON && popupType == POPUPTYPE_POPUP_APP_LIST) {
			result = AdType.IPLG;
		} else if (showType == SHOWTYPE_PUSH && popupType == POPUPTYPE_POPUP_AD1) {
			result = AdType.PP1G;
		} else if (showType == SHOWTYPE_PUSH && popupType == POPUPTYPE_POPUP_AD2) {
			result = AdType.PP2G;
		} else if (showType == SHOWTYPE_PUSH && popupType == POPUPTYPE_POPUP_APP_LIST) {
			result = AdType.PPLG;
		}

		return result;

	}

	/**
	 * Only writes the launch fields to the debug log when the guard passes; nothing is sent over
	 * the network here.
	 */
	public static void adLunche(Context context, Date launchDate,
			int launchResult, String adId, String adType, int step,
			String activityName) {
		if (!existClassName()) {
			return;
		}
		Logger.getLogger().d("----------adLaunch---------------");
		Logger.getLogger().d("launchResult: " + launchResult);
		Logger.getLogger().d("adId: " + adId);
		Logger.getLogger().d("adType: " + adType);
		Logger.getLogger().d("step: " + step);
		Logger.getLogger().d("activityName: " + activityName);
	}

	/**
	 * Like adLunche but logs the click URL in place of the launch result; it too only writes to
	 * the debug log.
	 */
	public static void adClick(Context context, Date launchDate,
			String clickUrl, String adId, String adType, int step,
			String activityName) {
		if (!existClassName()) {
			return;
		}
		Logger.getLogger().d("----------adClick---------------");
		Logger.getLogger().d("clickUrl: " + clickUrl);
		Logger.getLogger().d("adId: " + adId);
		Logger.getLogger().d("adType: " + adType);
		Logger.getLogger().d("step: " + step);
		Logger.getLogger().d("activityName: " + activityName);
	}

	private static boolean existClassName() {
		return true;
	}

	private static void uploadAnalysisLog(String aId, String adGroupId,
			String target, boolean isClick, boolean isSuccess, String channel,
			String clickUrl) {
		// If a put throws JSONException, the trace is printed and the partly filled object is
		// still sent below.
		JSONObject jsonParam = new JSONObject();
		try {
			// A failed session id is only logged as an error; the upload still goes ahead with
			// that value.
			if (AdManager.getSessionId().equals(AdManager.FAILED_SESSION_ID)) {
				Log.e("sessionid", "sessionid: -1");
			}
			jsonParam.put("sessionId", AdManager.getSessionId());
			// Ids travel as JSON numbers, so a non-numeric id is sent as 0 through stringToInt.
			jsonParam.put("adId", stringToInt(aId));
			jsonParam.put("adGroupId", stringToInt(adGroupId));
			jsonParam.put("target", target);
			jsonParam.put("isClick", isClick);
			jsonParam.put("isSuccess", isSuccess);
			// Null becomes an empty string so the channel and clickUrl keys are always present in
			// the payload.
			if (channel == null) {
				channel = "";
			}
			jsonParam.put("channel", channel);
			if (clickUrl == null) {
				clickUrl = "";
			}
			jsonParam.put("clickUrl", clickUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The target is built from the domain returned at call time plus a fixed path.
		String url = InterfaceUrlParam.getDomain() + InterfaceUrlParam.SAVE_LOG_URL;
		HttpHandler httpHandler = new HttpHandler(url, jsonParam.toString(),
				null);

		// Each call starts its own thread, so the caller never blocks on the upload and gets no
		// result or error back.
		Thread thread = new Thread(httpHandler);
		thread.start();
	}

	/**
	 * A click is always reported with isSuccess true and without channel or click URL.
	 */
	public static void uploadAnalysisLogClick(String aId, String adGroupId,
			String target) {
		uploadAnalysisLog(aId, adGroupId, target, true, true, null, null);
	}

	/**
	 * A show passes the caller's success flag through and sends isClick false.
	 */
	public static void uploadAnalysisLogShow(String aId, String adGroupId,
			String target, boolean isSuccess) {
		uploadAnalysisLog(aId, adGroupId, target, false, isSuccess, null, null);
	}

	/**
	 * Third-party clicks are the only reports that carry a channel and click URL.
	 */
	public static void uploadThreePartAnalysisLogClick(String aId,
			String adGroupId, String target, String channel, String clickUrl) {
		uploadAnalysisLog(aId, adGroupId, target, true, true, channel, clickUrl);
	}

	/**
	 * Returns 0 for null, empty or non-numeric text: "42" gives 42, while "4a" or " 42" gives 0. A
	 * real id of 0 therefore looks the same as bad input.
	 */
	public static int stringToInt(String string) {
		int i = 0;
		try {
			i = Integer.parseInt(string);
		} catch (NumberFormatException e) {
			Logger.getLogger().d("NumberFormatException");
		}
		return i;
	}
}
