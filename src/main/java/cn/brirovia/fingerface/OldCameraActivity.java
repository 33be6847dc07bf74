/*
 * Runs the camera screen on a CameraView and the shared Kamera instance. Shooting shows a progress
 * overlay that swallows touches and saves to a temporary file URI. It then opens PreviewActivity
 * with that URI and finishes; on an error the overlay is hidden. The flash button toggles between
 * "off" and "torch", and the chosen mode is applied again on each resume. While the screen is
 * resumed, a DeviceOrientation listener sets Kamera's tilt, and the camera is released on stop and
 * on destroy.
 */
package cn.brirovia.fingerface;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import cn.brirovia.fingerface.oldcamera.CameraView;
import cn.brirovia.fingerface.oldcamera.Kamera;
import cn.brirovia.fingerface.utils.Utils;

import com.oblelio.hardware.DeviceOrientation;

public class OldCameraActivity extends Activity {
	private CameraView mCameraView;
	private String mSelectedMode = "off";
	private DeviceOrientation mSensor;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_camera);
        
        mCameraView = (CameraView) findViewById(R.id.camera_view);
        // Disabled while the screen is set up and switched back on in onPause.
        mCameraView.setSurfaceChangedEnable(false);
        mCameraView.setCamera();
        
        // swallow touches while the progress overlay is shown
        findViewById(R.id.progress).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
        
        findViewById(R.id.btn_shoot).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Kamera.getInstance().shoot(OldCameraActivity.this, new Kamera.ShootCallback() {
					
					@Override
					public void onStart() {
						findViewById(R.id.progress).setVisibility(View.VISIBLE);
					}
					
					@Override
					public Uri onSaveUri() {
						return Uri.fromFile(Utils.createTmpPic());
					}

					@Override
					public void onPreShoot() {
					}
					
					@Override
					public void onPostShoot(Uri uri) {
						// The application context is used to start the preview, since this
						// activity finishes right after.
						Intent intent = new Intent(OldCameraActivity.this.getApplicationContext(), PreviewActivity.class);
						intent.setData(uri);
						startActivity(intent);
						finish();
					}

					@Override
					public void onLimit(int i) {
					}

					@Override
					public void onFinally() {
					}

					@Override
					public void onError(Exception e) {
						// The shot failed: the overlay goes, so the user can shoot again.
						findViewById(R.id.progress).setVisibility(View.GONE);
					}
				});
			}
		});
        
        findViewById(R.id.btn_switch_camera).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches both the shared camera and the view, keeping the two on the same
				// camera.
				Kamera.getInstance().switchCamera();
				mCameraView.switchCamera();
			}
		});
        
        findViewById(R.id.btn_flash).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the mode: "off" becomes "torch", and "torch" becomes "off".
				mSelectedMode = "off".equals(mSelectedMode) ? "torch" : "off";
				Kamera.getInstance().flash(getApplicationContext(), mSelectedMode);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applies the current flash mode again on resume, after onStop has released the camera.
		Kamera.getInstance().flash(getApplicationContext(), mSelectedMode);
		// A new sensor is created on each resume and unregistered in onPause.
		mSensor = new DeviceOrientation(this);
        mSensor.setOnOrientation(new DeviceOrientation.OnOrientation() {
			@Override
			public void on(DeviceOrientation.Orientation orientation) {
				// Maps device orientation to tilt: D_0 gives 90, D_90 gives 0, D_180 gives 270 and
				// D_270 gives 180. Any other value leaves tilt as it was.
				switch (orientation) {
				case D_0:
					Kamera.getInstance().tilt = 90;
					break;
				case D_90:
					Kamera.getInstance().tilt = 0;
					break;
				case D_180:
					Kamera.getInstance().tilt = 270;
					break;
				case D_270:
					Kamera.getInstance().tilt = 180;
					break;
				default:
					break;
				}
			}
		});
        mSensor.register();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mCameraView.setSurfaceChangedEnable(true);
		mSensor.unregister();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The camera is released when the screen leaves view and again in onDestroy.
		Kamera.getInstance().release();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Kamera.getInstance().release();
		if (mSensor != null) {
			mSensor.destroy();
		}
	}

}
