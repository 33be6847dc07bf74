package net.prinevan.ad.constant;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title: AdLayoutConstant.java
 * </p>
 * <p>
 * Description: 定义广告中使用的常量
 * </p>
 */
public class AdLayoutConstant {

	public static final String MASTER_DATASOURCE_KEY = "masterDataSourceKey";
	public static final String SLAVE_DATASOURCE_KEY = "slaveDataSourceKey";;

	// 解密密钥
	public static final String PASSWORD_KEY = "YOUR_PASSWORD_KEY";
	// cookie 加解密密钥
	public static final String COOKIE_KEY_PASSWORD_KEY = "YOUR_COOKIE_KEY";
	// 广告中的下划线
	public static final String UNDERLINE = "_";

	// session的有效时间（单位：秒）
	public static final int EXPIRED_TIME = 6 * 60 * 60;

	/**
	 * <p>
	 * Title: PopupType.java
	 * </p>
	 * <p>
	 * Description: 弹出方式的常量
	 * </p>
	 */
	public static class PopupType {
		public static final int JUMP = 0;// 直接跳转
		public static final int POPUP_AD1 = 1;// 广告方式弹出1
		public static final int POPUP_AD2 = 2;// 广告方式弹出2
		public static final int POPUP_APP_LIST = 3;// 应用列表弹出
		
	}

	/**
	 * <p>
	 * Title: ShowType.java
	 * </p>
	 * <p>
	 * Description: 展现方式的常量
	 * </p>
	 */
	public static class ShowType {
		public static final int BANNER = 0;// banner展现
		public static final int ICON = 1;// icon展现
		public static final int PUSH = 2;// 推送展现

	}
	
	/**
	 * <p>
	 * Title:BannerType
	 * </p>
	 * <p>
	 * Description: banner类型
	 * </p>
	 */
	public static class BannerType {
		public static final int ICON_TEXT = 1;//icon+text
		public static final int ICON = 2;//icon
	   public static final int APP_FRIEND = 3; // 应用好友
	}
	

	/**
	 * <p>
	 * Title: RoleType.java
	 * </p>
	 * <p>
	 * Description: 角色类型
	 * </p>
	 */
	public static class RoleType {
		public static final int DEVELOPER = 1;// 开发者
		public static final int ADVERTISER = 2;// 广告主
	}

	/**
	 * <p>
	 * Title: SdkType.java
	 * </p>
	 * <p>
	 * Description: sdkType
	 * </p>
	 */
	public static class SdkType {
		public static final int CLOUD_AD = 1; // 网络广告
		public static final int ADMOB_AD = 2; // admob SDK广告
		public static final int YOUMI_AD = 3; // 有米SDK广告
		public static final int WOOBOO_AD = 4; // 口袋SDK广告
		public static final int ADWO_AD = 5; // adwo SDK广告
		public static final int DOMOB_AD = 6; // domob SDK广告
		public static final int WIYUN_AD = 7; // 微云SDK广告
		public static final int WAPS_AD = 8; // 万普SDK广告
		public static final int SMARTMAD_AD = 9; // smartmad SDK广告
		public static final int MILLENNIAL_AD = 10;// millennial-media;
		public static final int MOBCLIX_AD = 11;// mobclix
		public static final int MADVERTISE_AD = 12;// madvertise
		public static final int INMOBI_AD = 13;// inmobi
		public static final int NEXAGE_AD = 14;// nexage
		public static final int APP_FLOOD = 15;//appflood
		public static final int NONE = 0;

		public static final int MOPUB_AD = 1001;// mopub SDK广告
		public static final int ADMARVEL_AD = 1002;// admarvel SDK广告
		public static final int AMOAD_AD = 1003;// 亚盟 SDK广告
		public static final int ADLANT_IS_AD = 1004;//Adlant IS SDK广告
		public static final int IMOBILE_AD = 1005;//imobile Ad SDK广告
		public static final int SMARTAP_AD = 1006; //SmartAd SDK广告
		public static final int ADSTIR_AD = 1007; //adstir SDK广告
	}

	/**
	 * <p>
	 * Title:StatusType
	 * </p>
	 * <p>
	 * Description: 状态
	 * </p>
	 */
	public static class StatusType {
		public static final int VALIDATE = 0; // 状态有效
		public static final int INVALIDATE = -1; // 状态失效
	}

	/**
	 * <p>
	 * Title: AdType.java
	 * </p>
	 * <p>
	 * Description: 新的广告类型
	 * </p>
	 */
	public static class AdType {
		public static final String IG = "IG";// icon 图片
		public static final String IP1G = "IP1G";// 广告方式弹出1
		public static final String IP2G = "IP2G";// 广告方式弹出2
		public static final String IPLG = "IPLG";// 应用列表弹出,弹出后关闭，不可点击

		public static final String BG = "BG";// banner 图片
		public static final String BP1G = "BP1G";// 广告方式弹出1
		public static final String BP2G = "BP2G";// 广告方式弹出2

		public static final String PP1G = "PP1G";// 广告方式弹出1
		public static final String PP2G = "PP2G";// 广告方式弹出2
		public static final String PPLG = "PPLG";// 应用列表弹出,弹出后关闭，不可点击

		/**
		 * These types take an extra suffix in getTarget; BG, IG and the push types never do.
		 */
		public static final List<String> specTypeList = new ArrayList<String>();
		static {
			specTypeList.add(BP1G);
			specTypeList.add(BP2G);
			specTypeList.add(IP1G);
			specTypeList.add(IP2G);
			specTypeList.add(IPLG);
		}

		/**
		 * <p>
		 * Title: getTarget
		 * </p>
		 * <p>
		 * Description: 根据展现方式、弹出方式和缓存类型获得目标key
		 * </p>
		 * 
		 * @param showType
		 * @param popupType
		 * @param truncateMode
		 * @return
		 */
		public static String getTarget(int showType, int popupType,
				int truncateMode) {
			// Unknown showType and popupType pairs give null, and null is returned unchanged.
			String adType = getAdType(showType, popupType);
			if (specTypeList.contains(adType)) {
				// Example: IP1G with START_ONLY_ONE gives "IP1G_I"; with MIDDLE_TWO, substring(1,
				// 3) gives "IP1G_P1".
				if (truncateMode == TruncateMode.START_ONLY_ONE)// 取首单词
					adType += UNDERLINE + adType.substring(0, 1);
				else if (truncateMode == TruncateMode.MIDDLE_TWO)// 取中间两个单词
					adType += UNDERLINE + adType.substring(1, 3);
			}
			return adType;
		}

		/**
		 * <p>
		 * Title: getAdType
		 * </p>
		 * <p>
		 * Description: 根据展现方式和弹出方式获得广告类型
		 * </p>
		 * 
		 * @param showType
		 * @param popupType
		 * @return
		 */
		public static String getAdType(int showType, int popupType) {
			// Stays null for pairs with no mapping, such as PUSH with JUMP or BANNER with
			// POPUP_APP_LIST.
			String adType = null;
			if (showType == ShowType.BANNER && popupType == PopupType.JUMP)
				adType = BG;
			else if (showType == ShowType.BANNER
					&& popupType == PopupType.POPUP_AD1)
				adType = BP1G;
			else if (showType == ShowType.BANNER
					&& popupType == PopupType.POPUP_AD2)
				adType = BP2G;
			else if (showType == ShowType.ICON && popupType == PopupType.JUMP)
				adType = IG;
			else if (showType == ShowType.ICON
					&& popupType == PopupType.POPUP_AD1)
				adType = IP1G;
			else if (showType == ShowType.ICON
					&& popupType == PopupType.POPUP_AD2)
				adType = IP2G;
			else if (showType == ShowType.ICON
					&& popupType == PopupType.POPUP_APP_LIST)
				adType = IPLG;
			else if (showType == ShowType.PUSH
					&& popupType == PopupType.POPUP_AD1)
				adType = PP1G;
			else if (showType == ShowType.PUSH
					&& popupType == PopupType.POPUP_AD2)
				adType = PP2G;
			else if (showType == ShowType.PUSH
					&& popupType == PopupType.POPUP_APP_LIST)
				adType = PPLG;

			return adType;
		}
		
		/**
		  * <p>Title: TruncateMode.java</p>
		 */
		public static class TruncateMode {
			/**
			 * Modes are compared by value in getTarget; any other value leaves the type without a
			 * suffix.
			 */
			public static final int START_ONLY_ONE = 0;
			public static final int MIDDLE_TWO = 1;
		}
	}
}
