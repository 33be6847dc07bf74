package cn.brirovia.fingerface.utils;

/**
 * 控制是否输出日志
 * 
 */
public class LogUtil {

	/**
	 * Off by default. It is static, so one setting applies to the whole process.
	 */
	private static boolean isShowLog = false;

	/**
	 * 判断是否需要输出调试信息
	 * 
	 * @return log是否要输出
	 */
	public static boolean isShowLog() {
		return isShowLog;
	}

	/**
	 * 设置是否显示log信息
	 * 
	 * @param isShowLog
	 *            布尔值，true为需要输出
	 */
	public static void setShowLog(boolean isShowLog) {
		LogUtil.isShowLog = isShowLog;
	}
}
