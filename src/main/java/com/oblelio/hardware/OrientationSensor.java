package com.oblelio.hardware;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells which way the device is tilted from the accelerometer alone, relative to the screen as it
 * is shown, and reports each change. Without an accelerometer nothing is reported.
 */
public class OrientationSensor implements SensorEventListener {

	private static final int UNKNOWN = -1;
	/**
	 * The states count quarter turns, 0 to 3 in this order, so the modulo arithmetic in
	 * onSensorChanged can move between device and screen.
	 */
	private static final int NORMAL = 0;
	private static final int TILT_TO_LEFT = 1;
	private static final int REVERSE = 2;
	private static final int TILT_TO_RIGHT = 3;

	private final SensorManager mSensorManager;
	private int mDisplayRotation;
	private int mCurrent = UNKNOWN;
	private OnRotateListener mListener;

	public OrientationSensor(Activity activity) {
		mSensorManager = (SensorManager) activity
				.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * @param degrees the display rotation in degrees, as DeviceUtil.getRotationValue gives it
	 */
	public OrientationSensor setDisplayRotation(int degrees) {
		mDisplayRotation = degrees;
		return this;
	}

	public OrientationSensor setOnRotateListener(OnRotateListener listener) {
		mListener = listener;
		return this;
	}

	public void registerSensor() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// Forget the last state so the first reading after registering is always reported,
			// even if it matches the one before unregistering.
			mCurrent = UNKNOWN;
			mSensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void unregisterSensor() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Lying flat, the device leans no way.
		if (Math.abs(z) > Math.max(Math.abs(x), Math.abs(y))) {
			return;
		}
		// Gravity pulls toward the lower edge: +y is the top up, +x the right edge up.
		int device;
		// With >=, a reading exactly on the diagonal counts as upright or reversed.
		if (Math.abs(y) >= Math.abs(x)) {
			device = y > 0 ? NORMAL : REVERSE;
		} else {
			device = x > 0 ? TILT_TO_LEFT : TILT_TO_RIGHT;
		}
		// A rotated display has already turned the screen that many quarter turns with the device.
		int screen = (device - mDisplayRotation / 90 + 4) % 4;
		// Only changes are reported. Without a listener mCurrent stays put, so the first reading
		// after one is set is always reported.
		if (screen == mCurrent || mListener == null) {
			return;
		}
		mCurrent = screen;
		switch (screen) {
		case NORMAL:
			mListener.onNormal();
			break;
		case TILT_TO_LEFT:
			mListener.onTiltToLeft();
			break;
		case REVERSE:
			mListener.onReverse();
			break;
		default:
			mListener.onTiltToRight();
			break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public static interface OnRotateListener {
		public void onNormal();

		public void onTiltToRight();

		public void onTiltToLeft();

		public void onReverse();
	}
}
