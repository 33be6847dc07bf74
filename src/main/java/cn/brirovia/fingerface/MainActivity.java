/*
 * Start screen that routes the user to a picture source or to the settings. The start button opens
 * a chooser dialog: the first entry opens the camera screen, and the second sends an image pick
 * request to the gallery. A successful pick comes back through onActivityResult, and its Uri goes
 * to PreviewActivity as intent data. A missing gallery app or a result without a Uri ends in a
 * toast, not a crash. The settings button opens SetActivity.
 */
package cn.brirovia.fingerface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

/**
 * Start screen: takes the picture from the camera or the photo album, and opens the settings.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Ties the album request to its answer in onActivityResult, where results carrying any other
	 * request code are ignored.
	 */
	private static final int PICK_PICTURE_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.main_start).setOnClickListener(this);
		findViewById(R.id.btn_setting).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by view id; a click with any other
		// id does nothing.
		switch (v.getId()) {
		case R.id.main_start:
			selectPictureDialog();
			break;
		case R.id.btn_setting:
			startActivity(new Intent(this, SetActivity.class));
			break;
		}
	}

	private void selectPictureDialog() {
		String[] items = { getString(R.string.camera), getString(R.string.photo_album) };
		new AlertDialog.Builder(this)
				.setTitle(R.string.select_picture)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into items: 0 is the camera entry, and every other
						// index (here only 1) is the album.
						if (which == 0) {
							startActivity(new Intent(MainActivity.this, OldCameraActivity.class));
						} else {
							pickFromAlbum();
						}
					}
				}).create().show();
	}

	private void pickFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// startActivityForResult throws ActivityNotFoundException when no installed app handles
		// the pick intent; the toast takes the place of a crash.
		try {
			startActivityForResult(intent, PICK_PICTURE_CODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.not_gallery, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or another request's result returns here silently, with no toast.
		if (requestCode != PICK_PICTURE_CODE || resultCode != RESULT_OK) {
			return;
		}
		// A picker can answer RESULT_OK with no intent or with no data; both cases become a null
		// uri and end in the error toast.
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			Toast.makeText(this, R.string.get_picture_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// The Uri travels as the intent data, not as an extra, so the preview reads it with
		// getData.
		Intent intent = new Intent(this, PreviewActivity.class);
		intent.setData(uri);
		startActivity(intent);
	}
}
