/*
 * Reports how the device is held, as one of four quarter-turn orientations or unknown, through the
 * OnOrientation callback. When both magnetic-field and accelerometer sensors exist, register
 * listens to both. The latest readings are combined into a rotation matrix, adjusted for the
 * current display rotation and classified by pitch and roll. Otherwise register falls back to
 * OrientationSensor and maps its tilt callbacks to the same enum.
 */
package com.oblelio.hardware;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;

import java.util.List;

public class DeviceOrientation {

	private final SensorManager mSensorManager;
	private Activity mActivity;
	float[] accelerometerValues = new float[3];
	float[] geomagneticMatrix = new float[3];
	boolean sensorReady;

	private OnOrientation mOnOrientation;
	private OrientationSensor mOldSensor;
	private OrientationSensor.OnRotateListener mWidgetsRotationer;

	/**
	 * Stores each reading as a clone, so later events cannot change the stored values.
	 */
	private SensorEventListener mListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			int type = event.sensor.getType();
			switch (type) {
			case Sensor.TYPE_MAGNETIC_FIELD:
				geomagneticMatrix = event.values.clone();
				// Only a magnetic reading sets this flag, so one orientation is computed per
				// magnetic event, using the last accelerometer reading; accelerometer events alone
				// trigger nothing.
				sensorReady = true;
				break;
			case Sensor.TYPE_ACCELEROMETER:
				accelerometerValues = event.values.clone();
				break;
			}
			if (geomagneticMatrix != null && accelerometerValues != null
					&& sensorReady) {
				sensorReady = false;
				float[] R = new float[16];
				float[] I = new float[16];
				SensorManager.getRotationMatrix(R, I, accelerometerValues,
						geomagneticMatrix);
				float[] actual_orientation = new float[3];
				calcActualOrientation(R, actual_orientation);
				Orientation desired_orientation = calcOrientation(actual_orientation);
				if (mOnOrientation != null) {
					mOnOrientation.on(desired_orientation);
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public DeviceOrientation(Activity activity) {
		mActivity = activity;
		mSensorManager = (SensorManager) mActivity
				.getSystemService(Context.SENSOR_SERVICE);
	}

	public void register() {

		List<Sensor> slm = this.mSensorManager
				.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
		boolean mFlg_magneticfield = slm != null && slm.size() > 0;

		List<Sensor> sla = mSensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		boolean mFlg_accelerometer = sla != null && sla.size() > 0;

		// Both sensors are needed for getRotationMatrix; if either is missing, the
		// OrientationSensor path is used instead.
		if (mFlg_magneticfield && mFlg_accelerometer) {
			mSensorManager.registerListener(mListener, slm.get(0),
					SensorManager.SENSOR_DELAY_UI);
			mSensorManager.registerListener(mListener, sla.get(0),
					SensorManager.SENSOR_DELAY_UI);
		} else {
			// 旧バージョンのセンサ取得
			mOldSensor = new OrientationSensor(mActivity)
					.setDisplayRotation(
							DeviceUtil.getRotationValue(mActivity))
					.setOnRotateListener(new OrientationSensor.OnRotateListener() {
						public void onNormal() {
							mOnOrientation.on(Orientation.D_0);
						}

						public void onTiltToRight() {
							mOnOrientation.on(Orientation.D_270);
						}

						public void onTiltToLeft() {
							mOnOrientation.on(Orientation.D_90);
						}

						public void onReverse() {
							mOnOrientation.on(Orientation.D_180);
						}
					});
			mOldSensor.registerSensor();
		}
	}

	public void unregister() {
		// mOldSensor is set only by register's fallback path, so it shows which registration to
		// undo.
		if (mOldSensor != null) {
			mOldSensor.unregisterSensor();
		} else {
			mSensorManager.unregisterListener(mListener);
		}
	}

	/**
	 * Unregisters before dropping the activity, which calcActualOrientation reads on every
	 * computation.
	 */
	public void destroy() {
		unregister();
		mActivity = null;
		mOldSensor = null;
	}

	/**
	 * Converts the angles from radians to degrees. For example, pitch -60 with roll 0 gives D_0,
	 * and pitch 0 with roll 90 gives D_270. A device lying flat (pitch 0, roll 0) matches no range
	 * and stays D_UNK.
	 */
	private Orientation calcOrientation(float[] actual_orientation) {
		float azimuth = (float) Math.toDegrees(actual_orientation[0]);
		float pitch = (float) Math.toDegrees(actual_orientation[1]);
		float roll = (float) Math.toDegrees(actual_orientation[2]);

		// 画面上下でもそれ以外でも、地磁気方位の向きは無視して良い
		Orientation desired_orientation = Orientation.D_UNK;
		if (pitch < -40 && 30 > roll) { // 下向きに(縦画面)
			desired_orientation = Orientation.D_0;
		} else if (pitch > 40 && 30 > roll) { // 上向きに(縦画面逆)
			desired_orientation = Orientation.D_180;
		} else if (45 < roll && 135 > roll && -30 < pitch && 30 > pitch) { // 左向きに(横画面)
			desired_orientation = Orientation.D_270;
		} else if (-135 < roll && -45 > roll && -30 < pitch && 30 > pitch) { // 右向きに(横画面逆)
			desired_orientation = Orientation.D_90;
		}
		return desired_orientation;
	}

	private static int getDispRotation(Activity act) {
        Display d = act.getWindowManager().getDefaultDisplay();
        return d.getRotation();
    }

	/**
	 * Each remap with AXIS_Y and AXIS_MINUS_X turns the axes a quarter turn, so ROTATION_90
	 * applies it once, ROTATION_180 twice and ROTATION_270 three times. Each step writes to a
	 * fresh array, because remapCoordinateSystem needs distinct input and output arrays.
	 */
	private void calcActualOrientation(float[] R, float[] actual_orientation) {
		int dr = getDispRotation(mActivity);
		if (dr == Surface.ROTATION_0) {
			SensorManager.getOrientation(R, actual_orientation);
		} else {
			float[] outR = new float[16];
			if (dr == Surface.ROTATION_90) {
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y,
						SensorManager.AXIS_MINUS_X, outR);
			} else if (dr == Surface.ROTATION_180) {
				float[] tmp = new float[16];
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y,
						SensorManager.AXIS_MINUS_X, tmp);
				SensorManager.remapCoordinateSystem(tmp, SensorManager.AXIS_Y,
						SensorManager.AXIS_MINUS_X, outR);
			} else if (dr == Surface.ROTATION_270) {
				float[] tmp = new float[16];
				float[] tmp2 = new float[16];
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y,
						SensorManager.AXIS_MINUS_X, tmp);
				SensorManager.remapCoordinateSystem(tmp, SensorManager.AXIS_Y,
						SensorManager.AXIS_MINUS_X, tmp2);
				SensorManager.remapCoordinateSystem(tmp2, SensorManager.AXIS_Y,
						SensorManager.AXIS_MINUS_X, outR);
			}
			SensorManager.getOrientation(outR, actual_orientation);
		}
	}

	public void setOnOrientation(OnOrientation onOrientation) {
		mOnOrientation = onOrientation;
	}

	/**
	 * Receives every classified orientation, D_UNK included, or the mapped result of each tilt
	 * callback in the fallback path.
	 */
	public static interface OnOrientation {
		public void on(Orientation orientation);
	}

	public enum Orientation {
		D_UNK, // 不明
		D_0, // 縦
		D_90, // 横
		D_180, // 縦座標逆
		D_270, // 横座標逆
	}
}
