/*
 * Starts the app with both sensors registered, feeds one reading to each and checks the status
 * line that MainActivity shows.
 */
package com.mellalor.satellitecompass;

import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesMainActivityAndShowsTheCompassLine() {
        AppRun.addSensor(Sensor.TYPE_ACCELEROMETER);
        AppRun.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        MainActivity main = AppRun.start();
        // Flat phone, field pointing north and down: azimuth 0.
        AppRun.sensors(main, new float[]{0f, 0f, 9.81f}, new float[]{0f, 20f, -40f});
        AppRun.refresh();
        String line = main.statusText.getText().toString();
        // Only the start of the line is checked; passing the line as the message shows its full
        // text on failure.
        assertTrue(line, line.startsWith("Azimuth: 0.0º Roll:   0º Pitch: 0º"));
    }
}
