/*
 * Base for picture savers: subclasses write image bytes in exeute and report a save type and
 * directory. The static scan inserts a media-store row describing a saved file, through the
 * ContentResolver of the Activity that the constructor stores.
 */
package cn.brirovia.fingerface.oldcamera;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public abstract class SavePicture {

	public static final int SAVE_TYPE_DEFAULT = -1;

	public static final int SAVE_TYPE_CR = 1;

	public static final int SAVE_TYPE_FP = 2;

	public abstract File getDir();

	protected Activity mActivity;
	
	public abstract int getSaveType();

	public abstract Uri exeute(byte[] data, String type) throws Exception;

	public SavePicture(Activity activity) {
		this.mActivity = activity;
	}

	public void scan(File file, String type) {
		scan(this.mActivity, file, type);
	}

	public static void scan(Activity activity, File file,
			String type) {
		// A missing file is skipped silently, so nothing is inserted and no error reaches the
		// caller.
		if (file.exists()) {
			// Maps the extension to a MIME subtype: "jpg" becomes image/jpeg, while any other
			// value, such as "png", is used as given.
			if (type.equals("jpg"))
				type = "jpeg";
			ContentValues values = new ContentValues(7);
			values.put(MediaStore.Images.Media.TITLE, file.getName());
			values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
			values.put(MediaStore.Images.Media.DATE_TAKEN,
					System.currentTimeMillis());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + type);
			values.put(MediaStore.Images.Media.ORIENTATION, 0);
			values.put(MediaStore.Images.Media.DATA, file.getPath());
			values.put(MediaStore.Images.Media.SIZE, file.length());

			// The new row records the file's path, size and the current time as its date taken.
			activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values);
		}
	}
}
