/*
 * Tests StepDetector with made-up accelerometer events in three phases: small shaking, walking,
 * and peaks faster than steps. The static step count is checked after each phase.
 */
package com.zenbetra.member.service;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class StepDetectorTest {
	private final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	/**
	 * Event timestamps in nanoseconds: each reading adds 20 000 000, that is 20 ms or 50 readings
	 * a second, and the time keeps running across calls.
	 */
	private long time = 1000000000L;

	/** Feeds 50 readings a second of gravity plus a sine of the given amplitude and frequency. */
	private void feed(StepDetector detector, float amplitude, float hz, float seconds) {
		for (int i = 0; i < seconds * 50; i++) {
			time += 20000000L;
			// i restarts at 0 in every call, so each phase starts at the sine's zero; x and y stay
			// fixed and only z moves.
			float z = SensorManager.GRAVITY_EARTH + amplitude * (float) Math.sin(2 * Math.PI * hz * i / 50);
			detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(time)
					.setValues(new float[] {0.3f, 0.2f, z}).build());
		}
	}

	@Test
	public void countsOneStepPerPeakAndIgnoresTremorAndTooFastPeaks() {
		// CURRENT_STEP is static and keeps its value between tests, so it is reset before the
		// detector is made.
		StepDetector.CURRENT_STEP = 0;
		StepDetector detector = new StepDetector(RuntimeEnvironment.getApplication());
		feed(detector, 0.5f, 2f, 3f); // standing, the hand shakes
		assertEquals(0, StepDetector.CURRENT_STEP);
		feed(detector, 3f, 2f, 5f); // walking, two steps a second
		// 5 s at 2 Hz gives 10 peaks of amplitude 3, one step each.
		assertEquals(10, StepDetector.CURRENT_STEP);
		feed(detector, 3f, 10f, 1f); // ten peaks a second: at most one per 250 ms counts
		// At 10 Hz the peaks are 100 ms apart, so counted peaks fall 0, 300, 600 and 900 ms in: 4
		// of the 10, and 10 + 4 = 14.
		assertEquals(14, StepDetector.CURRENT_STEP);
	}
}
