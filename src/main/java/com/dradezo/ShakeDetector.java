package com.dradezo;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the accelerometer and calls onShake() when the device is shaken: the g-force goes over
 * the threshold, and a shake within the pause after the last one is the same shake.
 */
public class ShakeDetector implements SensorEventListener {
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
	private static final long SHAKE_PAUSE_NS = 500 * 1000000L;

	public interface OnShakeListener {
		void onShake();
	}

	private OnShakeListener mListener;
	/**
	 * Starting at minus the pause lets a shake at timestamp 0 count, since 0 - (-500 ms) is not
	 * under 500 ms.
	 */
	private long mShakeTimestamp = -SHAKE_PAUSE_NS;

	public ShakeDetector(OnShakeListener listener) {
		mListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Values in m/s² become g. (30, 20, 9.81) gives about 3.8 g, over the 2.7 threshold.
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		// About 1 at rest: gravity alone.
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
		if (gForce > SHAKE_THRESHOLD_GRAVITY) {
			// Event timestamps are in nanoseconds, so the pause is 500,000,000.
			if (event.timestamp - mShakeTimestamp < SHAKE_PAUSE_NS)
				return;
			mShakeTimestamp = event.timestamp;
			mListener.onShake();
		}
	}
}
