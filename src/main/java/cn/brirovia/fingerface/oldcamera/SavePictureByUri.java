package cn.brirovia.fingerface.oldcamera;

import android.app.Activity;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes the picture bytes straight to the file path of a Uri given beforehand through setUri.
 */
public class SavePictureByUri extends SavePicture {

	private Uri mUri;

	@Override
	public int getSaveType() {
	    // 111 is none of the SAVE_TYPE constants in SavePicture.
	    return 111;
	}
	
	public SavePictureByUri(Activity activity) {
		super(activity);
	}

	public SavePicture setUri(Uri uri) {
		this.mUri = uri;
		return this;
	}

	@Override
	public Uri exeute(byte[] data, String format) throws Exception {
		FileOutputStream fos = null;
		try {
			// setUri must be called first. Otherwise mUri is null and this throws.
			String path = mUri.getPath();
			File file = new File(path);
			fos = new FileOutputStream(file);

			fos.write(data);
			fos.flush();
			fos.close();
			return mUri;
		} catch (Exception e) {
			e.printStackTrace();
			// The file is closed, and the exception is logged and then rethrown, so callers still
			// see the failure.
			if (fos != null) {
				fos.close();
			}
			throw e;
		}
	}

	@Override
	public File getDir() {
		// There is no directory for this kind of save, so callers must handle null.
		return null;
	}
}
