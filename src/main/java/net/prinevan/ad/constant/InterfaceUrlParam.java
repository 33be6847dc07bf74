/*
 * Holds the server's relative action paths for logging, sessions, banner, icon, push, app-friend
 * and ad-network requests, and chooses which of two domains those requests target. getDomain reads
 * the language stored in AdManager until setDomainToBackup has been called. After that call the
 * choice no longer depends on language. The flag is static and process-wide, and nothing here
 * resets it.
 */
package net.prinevan.ad.constant;

import net.prinevan.ad.manager.AdManager;

/**
 * <p>
 * Title: InterfaceUrlParam.java
 * </p>
 * <p>
 * Description:接口地址常量 ra统一请求、创建session、保存日志
 * </p>
 */
public class InterfaceUrlParam {

	private static final String MainDomain = "http://ads-main.example/service";
	private static final String BackupDomain = "http://ads-backup.example/service";
	/**保存日志接口**/
	public static final String SAVE_LOG_URL = "/ad_saveAdLog.action";
	/** ICON 最新的接口 **/
	public static final String ICON_GROUPINFO_URL = "/ad_getAdGroupForIcon.action";//统一请求
	public static final String ICON_AD_URL = "/ad_getAdForIcon.action";
	public static final String GET_ADVERTISING = "/application_getAdvertising.action";
	/**应用好友接口**/
	public static final String GET_APP_FRIEND_LIST = "/application_getAppFriendList.action";
	/**创建session接口**/
	public static final String CREATE_SESSION = "/application_createSession.action";
	/**banner 接口 **/
	public static final String BANNER_URL = "/ad_getAdForBanner.action";
	public static final String PUSH_AD_URL = "/ad_getAdForPush.action";
	/** ICON弹出应用列表接口 **/
	public static final String APPS_URL = "/ad_getRecommendAppsForIcon.action";
	/** 推送弹出应用列表接口 **/
	public static final String PUSH_APP_LIST_URL = "/ad_getRecommendAppsForPush.action";
	/**
	 * 推送获取广告或推荐应用接口
	 */
	public static final String PUSH_AD_APP_URL = "/ad_geAdOrRecommendAppsForPush.action";
	
	
	/**
	 * 应用安装接口
	 */
	public static final String INSTALL_APP = "/application_installApp.action";
	
	/**
	 * 网络广告请求接口
	 */
	public static final String REQUEST_ADNETWORK = "/application_requestAdNetwork.action";
	
	/**
	 * 广告网络点击接口
	 */
	public static final String CLICK_ADNETWORK = "/application_clickAdNetwork.action";
	
	
	public static final String CLICK_ADVERTISING = "/application_clickAdvertising.action";
	
	public static final String PUSH_COUNT = "/application_pushCount.action";
	
	public static final String CLICK_APP_FRIEND = "/application_clickAppFriend.action";
	
	/**
	 * Only setDomainToBackup changes this, and only to true. Once it is set, getDomain returns
	 * MainDomain for every language.
	 */
	private static boolean isBackup = false;

	/**
	 * <p>
	 * Title: getDomain
	 * </p>
	 * <p>
	 * Description: 获取接口域名：日语环境或已切换备份时使用主域名，否则使用备份域名
	 * </p>
	 * 
	 * @return
	 */
	public static String getDomain() {
		String domain = MainDomain;

		if (!isBackup) {
			String language = AdManager.language;
			// Lowercasing lets "JA" or "JP" match. For example, "JA" becomes "ja" and gets
			// MainDomain, while "en" falls through to BackupDomain.
			language = language.toLowerCase();
			if (language.equals("jp") || language.equals("ja"))
				domain = MainDomain;
			else
				domain = BackupDomain;
		} else {
			domain = MainDomain;
		}

		return domain;
	}
	
	/**
	 * Permanent for the life of the process; no method sets the flag back to false.
	 */
	public static void setDomainToBackup(){
		isBackup = true;
	}
	
}
