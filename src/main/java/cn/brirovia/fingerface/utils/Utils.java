/*
 * Builds external-storage paths for the final picture and a temporary picture, and checks whether
 * that storage is mounted. The final picture's folder comes from a shared preference.
 */
package cn.brirovia.fingerface.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 本地工具栏
 */
public class Utils {
	/**
	 * Both fields keep only the result of the latest createFinishPic call.
	 */
	private static String fileDirPath;
	private static String tmpImgPath;

	/**
	 * 创建新的png文件，用于最终美化图片最终文件，<br>
	 * 根据用户设置来，进行定位存放. 如果用户设置为空, 则默认设置在根目录
	 * 
	 * @param context
	 * @return 返回File对象，目录创建失败时返回null
	 */
	public static File createFinishPic(Context context) {
		// 访问应用设置存放的sd卡位置
		SharedPreferences share = context.getSharedPreferences(
				"cn.brirovia.fingerface_preferences", Context.MODE_PRIVATE);
		String savePath = share.getString("set_picture_path", "fingerface").trim();
		// A setting that is empty or only whitespace saves straight into the storage root. When
		// the setting is absent, the default puts files in a fingerface folder.
		if(savePath.equals("")) {
			fileDirPath = Environment.getExternalStorageDirectory().toString();
		} else {
			fileDirPath = Environment.getExternalStorageDirectory().toString() + File.separator + savePath;
		}
		File fileDir = new File(fileDirPath);
		// Rejects a setting such as ../x whose canonical path leaves the storage root, returning
		// null just as a failed mkdirs does.
		if (!isInsideDir(Environment.getExternalStorageDirectory(), fileDir)) {
			return null;
		}
		if (!fileDir.exists()) {
			if (!fileDir.mkdirs()) {
				return null;
			}
		}
		// 以当前时间命名文件
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyyMMdd_HHmmss");
		String filename = timeStampFormat.format(new Date());
		// The timestamp has one-second resolution, so two calls within the same second return the
		// same path.
		tmpImgPath = fileDir.getPath() + File.separator + filename + "_FingerFace" + ".png";
		return new File(tmpImgPath);
	}

	private static boolean isInsideDir(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(basePath) || path.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @return 缓存文件或已存在的缓存文件，若是创建失败（只读存储），返回null
	 */
	public static File createTmpPic() {
		File fileDir = new File(Environment.getExternalStorageDirectory(), "fingerface_cache");
		if (!fileDir.exists()) { // 目录不存在
			if (!fileDir.mkdirs()) {
				return null;
			}
		}
		// Returns the same path on every call.
		return new File(fileDir.getPath() + File.separator + "fingerface_tmp" + ".png");
	}

	/**
	 * 
	 * 判断sdcard是否存在
	 * 
	 * @return boolean
	 */
	public static boolean isExistSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
