/*
 * Previews the edited picture and lets the user save it to the album, share it, go back to the
 * editor or go to the main screen, with an ad shown below. Picture work runs on a MyRunnable
 * thread that loads the preview or saves through EditActivity.editView. Each thread then posts a
 * Message with its request code in arg1 to handler, which finishes the job on the UI thread. The
 * threads and the UI share uri, isSaved and zoomBmp. adMob is created in onCreate and then follows
 * the activity's resume, pause and destroy calls.
 */
package cn.brirovia.fingerface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.brirovia.adlibs.admob.AdMob;

import java.io.FileNotFoundException;

public class SaveActivity extends Activity implements View.OnClickListener{

	/**
	 * Request codes handed to MyRunnable and echoed back in Message.arg1, so the handler knows
	 * which follow-up to run.
	 */
	private static final int SAVE_CODE = 200;
	private static final int SHARE_CODE = 300;
	private static final int ZOOM_CODE = 400;
	private Button saveBtn;
	private Button shareBtn;
	private Button backBtn;
	private Button indexBtn;
	private ImageView zoomImage;
	/**
	 * Set on the first Save tap, before the save thread has finished; the handler clears it again
	 * if no file was written. The Back and Home paths read it.
	 */
	private boolean isSaved;
	/**
	 * Location of the saved picture, written once by a worker thread under the activity lock and
	 * read on the UI thread; null until a save succeeds.
	 */
	private Uri uri;
	private Bitmap zoomBmp;
	
	private AdMob adMob;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save);
		saveBtn = (Button)findViewById(R.id.save_album);
		shareBtn = (Button)findViewById(R.id.share_picture);
		backBtn = (Button)findViewById(R.id.save_back1);
		indexBtn = (Button)findViewById(R.id.save_index);
		zoomImage = (ImageView)findViewById(R.id.save_zoom_image);
		//加载预览图片
		Thread t = new Thread(new MyRunnable(ZOOM_CODE)); 
		t.start();
		saveBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		indexBtn.setOnClickListener(this);
		
		// Must run in onCreate because onResume, onPause and onDestroy call adMob without a null
		// check.
		setupAd((ViewGroup) this.findViewById(R.id.openxad));
	}

	

	/**
	 * Sends the saved file as an image/png stream through a chooser titled with this activity's
	 * title.
	 */
	private void sharePicture(Uri uri) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("image/png");
		startActivity(Intent.createChooser(shareIntent, getTitle())); 
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs where
	 * views and Toasts may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The worker thread puts its request code in arg1, and this branch runs the follow-up
			// on the UI thread. A save or share that wrote no file only tells the user.
			if (msg.arg1 != ZOOM_CODE && uri == null) {
				Toast.makeText(SaveActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
				isSaved = false;
				return;
			}
			switch (msg.arg1) {
			case SAVE_CODE:
				// Shows the path reported by the editor, then asks the media scanner to index uri
				// so the gallery lists the new file.
				Toast.makeText(SaveActivity.this, EditActivity.editView.getPicturePath(), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);       
		        intent.setData(uri);
		        sendBroadcast(intent);   
				break;
			case SHARE_CODE:
			   sharePicture(uri);
				break;
			case ZOOM_CODE:
				// Stays null if the editor returned no preview, leaving the image view as laid
				// out.
				if(zoomBmp != null){
					zoomImage.setImageBitmap(zoomBmp);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adMob.destroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.save_album://保存相片
			// First tap starts the save; a second tap while it runs does nothing because isSaved
			// is already true. If the save fails the handler resets isSaved, so a later tap tries
			// again.
			if(!isSaved){
				Thread t = new Thread(new MyRunnable(SAVE_CODE)); 
				t.start();
			}
			isSaved = true;
			break;
		case R.id.share_picture:
			// Reuses the saved file when there is one; otherwise the worker saves first and the
			// handler shares once uri is set.
			if (uri != null){
				sharePicture(uri);
			}else{
				Thread t = new Thread(new MyRunnable(SHARE_CODE)); 
				t.start();
			}
			break;
		case R.id.save_back1://返回编辑页面
			// After a save, passes false to editView.setAlertSaveDialog before closing.
			if(isSaved){
				EditActivity.editView.setAlertSaveDialog(false);
			}
			finish();
			break;
		case R.id.save_index://进入首页
			// Unsaved work goes through a confirm dialog; saved work finishes the editor and this
			// screen and opens MainActivity.
			if(isSaved){
				EditActivity.editView.finish();
				Intent i = new Intent(this,MainActivity.class);
				startActivity(i);
				finish();
			}else{
				alertPromptDialog();
			}
			break;
		}
	}
	
	class MyRunnable implements Runnable {
		int args;
		
		public MyRunnable(int args){
			this.args = args;
		}
		
		@Override
		public void run() {
			// The message is sent even after a FileNotFoundException, so the handler always gets a
			// reply; with uri still null it shows the error toast.
			Message msg = new Message();
			try {
				if(args == ZOOM_CODE){
					zoomBmp = EditActivity.editView.getZoomBmp();
				}else{
					// Save and share share one saved file: once uri is set, neither saves again.
					// The lock makes a second tap wait for the first save instead of saving twice.
					synchronized (SaveActivity.this) {
						if(uri == null){
							uri =EditActivity.editView.savePicture();
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			msg.arg1 = args;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Confirm takes the same path as a saved Home tap without saving anything; Cancel only closes
	 * the dialog.
	 */
	private void alertPromptDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.is_save);
		
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditActivity.editView.finish();
				Intent i = new Intent(SaveActivity.this,MainActivity.class);
				startActivity(i);
				SaveActivity.this.finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        adMob.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adMob.pause();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the Back key like the back button; returning true consumes the event so the
		// default finish does not run as well.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isSaved){
				EditActivity.editView.setAlertSaveDialog(false);
			}
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Sets the unit id and size before buildAd, then starts the ad inside the given container.
	 */
	private void setupAd(ViewGroup adView) {
		adMob = new AdMob(this);
		adMob.set("YOUR_AD_UNIT_ID");
		adMob.setAdSize(AdSize.MEDIUM_RECTANGLE);
		adMob.buildAd();
		adMob.start(adView);
	}
}
