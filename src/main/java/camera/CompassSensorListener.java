/*
 * Tracks the device's azimuth, pitch and roll in degrees, plus the magnetic field strength, from
 * Android sensor events. start() must run before events arrive: it picks rotation-vector mode or
 * accelerometer-plus-magnetometer mode, builds the smoothing filters and registers the listener.
 * onSensorChanged feeds each reading into its filter and refreshes the orientation, then converts
 * it to degrees with the app's compass offset. updateRefreshRate measures each sensor's real event
 * rate and rebuilds its filter when the rate drifts. If the rotation-vector path throws, the
 * listener unregisters and restarts in fallback mode.
 */
package camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.mellalor.satellitecompass.GlobalFunctions;

import app.geo.AppLog;
import app.geo.MovingAverageFilter;
import app.geo.SinCosFilter;

/**
 * Determines the device orientation from the sensors.
 *
 * If ROTATION_VECTOR sensor is available, it is used, else (as fallback) ACCELEROMETER + MAGNETIC_FIELD.
 */
public final class CompassSensorListener implements SensorEventListener {

	/**
	 * Not final because a failure in the rotation-vector path sets it to null; from then on both
	 * start() and onSensorChanged take the accelerometer-plus-magnetometer path.
	 */
	public Sensor rotationVectorSensor;
	public final Sensor accelerometer;
	public final Sensor magnetometer;
	public final SensorManager sensorManager;
	public final GlobalFunctions app;

	/**
	 * Both matrices are reused for every event, so values written by one event last only until the
	 * next event overwrites them.
	 */
	public final float[] remappedMatrix = new float[9];
	public final float[] rotationMatrix = new float[9];
	/**
	 * Holds radians as written by SensorManager.getOrientation; in rotation-vector mode it is
	 * replaced by the filter's smoothed angle array.
	 */
	public float[] orientation = new float[3];
	/**
	 * Length 4, so only the first four rotation-vector values are copied, even when the event
	 * carries more.
	 */
	public final float[] vectorValues = new float[4];

	public MovingAverageFilter magnetometerFilter;
	public MovingAverageFilter accelerometerFilter;
	public SinCosFilter rotationFilter;

	/** Angle around y left-right */
	public float roll = 0;

	/** Angle around x up-down */
	public float pitch = 0;

	/** Angle around z */
	public float azimuth = 0;

	/** Magnetic field strength in uT (micro tesla) */
	public float magneticMagnitude = 0;

	/**
	 * start() resets these for the chosen mode; onAccuracyChanged then overwrites them as the
	 * sensors report.
	 */
	public int magnetoAccuracy = 0;
	public int accelerometerAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
	public int rotationAccuracy = 0;

	/**
	 * Index 0 is the accelerometer, 1 the magnetometer, 2 the rotation vector, in all four arrays;
	 * rates start at a 20 Hz guess.
	 */
	public final float[] refreshRates = new float[] { 20F, 20F, 20F }; // Hz
	public final int[] sampleCounts = new int[] { 0, 0, 0 };
	public final long[] lastSampleTimes = new long[] { 0, 0, 0 };
	public final long[] lastResizeTimes = new long[] { 0, 0, 0 };

	/**
	 * For example, 2 gives "2 (ACCURACY_MEDIUM)", and an unlisted 7 gives "7 (WHAT ?)".
	 */
	public static String accuracyName(int acc) {
		String result = String.valueOf(acc);
		switch (acc) {
			case -1: result += " (NO_CONTACT)"; break;
			case 0: result += " (UNRELIABLE)"; break;
			case 1: result += " (ACCURACY_LOW)"; break;
			case 2: result += " (ACCURACY_MEDIUM)"; break;
			case 3: result += " (ACCURACY_HIGH)"; break;
			default: result += " (WHAT ?)"; break;
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	public CompassSensorListener(Context context) {
		// The cast throws ClassCastException unless the application object is a GlobalFunctions.
		app = (GlobalFunctions) context.getApplicationContext();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// Seeding with the construction time makes the first one-second rate window and the first
		// ten-second resize check count from here.
		long time = SystemClock.uptimeMillis();
		lastSampleTimes[0] = time;
		lastSampleTimes[1] = time;
		lastSampleTimes[2] = time;
		lastResizeTimes[0] = time;
		lastResizeTimes[1] = time;
		lastResizeTimes[2] = time;
	}

	public final void updateRefreshRate(int sensorIndex) {
		long now = SystemClock.uptimeMillis();
		float alpha = 0.2f;

		// The count includes the current event, and a window closes only when an event arrives at
		// least 1000 ms after the last one. Example: a rate of 20 and 30 samples gives 0.8*20 +
		// 0.2*30 = 22.
		sampleCounts[sensorIndex]++;
		if (now - lastSampleTimes[sensorIndex] >= 1000)
		{
			// To make the refresh rate smoother we mix it with the previous, starting with a start value.
			refreshRates[sensorIndex] = (1f - alpha) * refreshRates[sensorIndex] + alpha * sampleCounts[sensorIndex];
			lastSampleTimes[sensorIndex] = now;
			sampleCounts[sensorIndex] = 0;
		}

		// Each 10 seconds try to recreate the filter (if the refresh rate changed drastically).
		if (now-lastResizeTimes[sensorIndex]>10*1000) {
			// Needs start() to have built the filter for this index. The window is the rounded
			// rate, at least 14 for the accelerometer and magnetometer and at least 8 for
			// rotation. A filter is rebuilt when the window must grow or differs by more than 3.
			// Example: with w0 = 20, a rate of 22 rebuilds and a rate of 17 keeps it. A rebuilt
			// filter is seeded with the current average so the output does not jump.
			lastResizeTimes[sensorIndex] = now;
			int rr = Math.round(refreshRates[sensorIndex]);
			if (sensorIndex == 0) {
				int win = Math.max(rr, 14);
				int w0 = accelerometerFilter.history.length;
				if (Math.abs(w0-win)>3 || win > w0) {
					accelerometerFilter = new MovingAverageFilter(win, accelerometerFilter.getAverage());
					AppLog.info("SensorHelper", "ACCELERO_METER size " + w0 + ", refreshRate = " + win +", => resized filter");
				}
			} else if (sensorIndex == 1) {
				int win = Math.max(rr, 14);
				int w0 = magnetometerFilter.history.length;
				if (Math.abs(w0-win)>3 || win > w0) {
					magnetometerFilter = new MovingAverageFilter(win, magnetometerFilter.getAverage());
					AppLog.info("SensorHelper", "MAGNETO_METER size " + w0 + ", refreshRate = " + win +", => resized filter");
				}
			} else if (sensorIndex == 2) {
				int win = Math.max(rr, 8);
				int w0 = rotationFilter.sinHistory.length;
				if (Math.abs(w0-win)>3 || win > w0) {
					rotationFilter = new SinCosFilter(win, rotationFilter.getAngles());
					AppLog.info("SensorHelper", "ROTATION_VECTOR size " + w0 + ", refreshRate = " + win +", => resized filter");
				} else {
					AppLog.info("SensorHelper", "ROTATION_VECTOR size " + w0 + ", refreshRate = " + win);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	public final void start() {
		// The same zero vector seeds every filter built here.
		float[] dummy = { 0, 0, 0 };

        if (rotationVectorSensor != null) {
			AppLog.info("SensorHelper", "start, using ROTATION_VECTOR + MAGNETIC_FIELD");
			// 20 is just an initial guess. At runtime we will detect the actual rate and resize this.
			final int approxRotationVectorRate = 20;
			rotationFilter = new SinCosFilter(approxRotationVectorRate, dummy);

			sensorManager.registerListener(this, rotationVectorSensor, SensorManager.SENSOR_DELAY_UI);
			accelerometerAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
			rotationAccuracy = 0;
		} else if (accelerometer != null) {
			AppLog.info("SensorHelper", "start, using ACCELEROMETER + MAGNETIC_FIELD");
			// 20 is just an initial guess. At runtime we will detect the actual rate and resize this.
            final int approxAccelerometerRate = 20;
			accelerometerFilter = new MovingAverageFilter(approxAccelerometerRate, dummy);
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
			rotationAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
			accelerometerAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
		}

		// The magnetometer is registered in both modes, since the field magnitude is always
		// computed from it.
		magnetometerFilter = new MovingAverageFilter(20, dummy);
		sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
		magnetoAccuracy = 0;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			magnetoAccuracy = accuracy;
			AppLog.info("SensorHelper", "MAGNETIC_FIELD accuray: " + accuracyName(accuracy));
		} else if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			accelerometerAccuracy = accuracy;
			AppLog.info("SensorHelper", "ACCELEROMETER accuracy: " + accuracyName(accuracy));
		} else if (sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
			rotationAccuracy = accuracy;
			AppLog.info("SensorHelper", "ROTATION_VECTOR accuracy: " + accuracyName(accuracy));
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public final void onSensorChanged(SensorEvent event) {
		float[] R = this.rotationMatrix;
		float[] RR = this.remappedMatrix;
		float[] VALUES = this.vectorValues;

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (this.accelerometer == null) {
				return;
			}
			updateRefreshRate(0);
			accelerometerFilter.update(event.values);
			return;
		}

		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			updateRefreshRate(1);
			magnetometerFilter.update(event.values);
			float[] magnetoVector = magnetometerFilter.getAverage();
			// Computed in double precision from the averaged vector; (3, 4, 0) gives 5 uT.
			magneticMagnitude = (float)Math.sqrt((double) magnetoVector[0] * magnetoVector[0] + (double) magnetoVector[1] * magnetoVector[1] + (double) magnetoVector[2] * magnetoVector[2]);
			// In rotation-vector mode the magnetometer only supplies the magnitude and returns
			// before the angle update below.
			if (this.rotationVectorSensor != null) {
				return;
			}

			if (this.accelerometerFilter == null) {
				return;
			}

			// When getRotationMatrix returns false, orientation keeps its previous values, and the
			// angle update below still runs on them.
			if (SensorManager.getRotationMatrix(R, null, this.accelerometerFilter.getAverage(), magnetoVector)) {
				// Remapping X and Z measures orientation as if the device were held upright;
				// otherwise the device axes are used unchanged.
				if (app.function == 2 && app.obstacleView) {
					SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, RR);
					SensorManager.getOrientation(RR, this.orientation);
				} else {
					SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Y, RR);
					SensorManager.getOrientation(RR, this.orientation);
				}
			} else {
				AppLog.warn("SensorHelper", "SensorManager.getRotationMatrix FAILED");
			}
		} else if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
			if (this.rotationVectorSensor == null) {
				return;
			}

			// Any exception in this block starts the fallback. rotationVectorSensor is cleared
			// before start() so that start() takes the accelerometer branch. unregisterListener
			// also drops the magnetometer, which start() registers again with a new, empty filter.
			try {
				updateRefreshRate(2);

				System.arraycopy(event.values, 0, VALUES, 0, VALUES.length);
				SensorManager.getRotationMatrixFromVector(R, VALUES);

				if (app.function == 2 && app.obstacleView) {
					SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, RR);
					SensorManager.getOrientation(RR, this.orientation);
				} else {
					SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Y, RR);
					SensorManager.getOrientation(RR, this.orientation);
				}
				// The smoothed angles, not the raw ones, become the orientation used below.
				rotationFilter.update(this.orientation);
				this.orientation = rotationFilter.getAngles();
			} catch (Exception e) {
				// Fall back to accelerometer + magnetometer
				AppLog.warn("SensorHelper", "----> Switching from rotation vector to acclero+magneto meter");
				rotationVectorSensor = null;
				AppLog.info("SensorHelper", "stop");
				sensorManager.unregisterListener(this);
				this.start();
				return;
			}
		} else {
			return;
		}

		// Angle around z (north = 0)
		double azim = this.orientation[0];
		// Normalize to 0 - 360 degrees
		azim = (azim + 2 * Math.PI) % (2 * Math.PI);
		// Example: an azimuth of -pi/2 becomes 3*pi/2, which is 270 degrees. The offset is then
		// added and the sum passed to normalizeDegrees.
		azim = Math.toDegrees(azim);
		azim = azim + app.compassOffset;
		azim = GlobalFunctions.normalizeDegrees(azim);
		this.azimuth = (float) azim;

		// Angle around x up-down
		double p = Math.toDegrees(this.orientation[1]);
		// Pitch and roll get no offset or normalization; they keep getOrientation's range,
		// converted to degrees.
		this.pitch = (float) p;

		// Angle around y left-right
		double r = Math.toDegrees(this.orientation[2]);
		this.roll = (float) r;
	}

}
