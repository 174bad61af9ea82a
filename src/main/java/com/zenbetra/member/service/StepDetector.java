/*
 * onSensorChanged tracks whether the magnitude is rising or falling. A turn from rising to falling
 * marks mLast as a peak, and a turn from falling to rising marks it as a valley. Each step is
 * added to the static CURRENT_STEP, so all instances share one counter.
 */
package com.zenbetra.member.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Counts steps from accelerometer readings: a step is a peak of the acceleration's magnitude that
 * rises at least MIN_RISE above the valley before it, at least MIN_INTERVAL after the last step.
 */
public class StepDetector implements SensorEventListener {
	/** Steps counted since StepService last saved them; it resets this after saving. */
	public static int CURRENT_STEP = 0;

	private static final float MIN_RISE = 2f; // m/s²
	private static final long MIN_INTERVAL = 250000000L; // ns, at most four steps a second

	/**
	 * Both start at standard gravity, roughly what a still phone reads, so the first readings give
	 * no sizeable rise.
	 */
	private float mLast = SensorManager.GRAVITY_EARTH;
	private float mValley = SensorManager.GRAVITY_EARTH;
	private boolean mRising = false;
	/**
	 * A start of 0 lets the first qualifying peak count once event timestamps exceed 0.25 s.
	 */
	private long mLastStep = 0;

	/**
	 * The context is not used.
	 */
	public StepDetector(Context context) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The magnitude ignores direction, so the count does not depend on how the phone is held.
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		// Example: readings 9.0, 10.5, 11.5, 11.0. At 10.5, the 9.0 becomes the valley. At 11.0,
		// the 11.5 is a peak 2.5 above that valley, so a step counts if 0.25 s have passed since
		// the last one.
		if (mRising && magnitude < mLast) {
			// mLast was a peak
			if (mLast - mValley >= MIN_RISE && event.timestamp - mLastStep >= MIN_INTERVAL) {
				CURRENT_STEP++;
				mLastStep = event.timestamp;
			}
			// A peak that is too low or too soon still ends the rise, so the next turn upward sets
			// a new valley.
			mRising = false;
		} else if (!mRising && magnitude > mLast) {
			// mLast was a valley
			mValley = mLast;
			mRising = true;
		}
		// An equal reading matches neither branch, so it keeps the current direction.
		mLast = magnitude;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
