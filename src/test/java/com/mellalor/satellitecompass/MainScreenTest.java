/*
 * Drives MainActivity's main-screen modes under Robolectric with synthetic accelerometer and
 * magnetometer readings and GPS fixes, then reads the text, colours, rotations and visibility of
 * its views. Expected figures come from independent geometry. bearing gives the great-circle
 * direction to a point, and geostationary gives azimuth, elevation and skew toward a satellite.
 * Both are then corrected by the declination the activity computed itself. show switches the mode
 * through globalState.function before refreshing, and number pulls a labelled figure out of the
 * display text so tolerances can be applied.
 */
package com.mellalor.satellitecompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dialog.CalibrateDialog;

/** Jobs 2-5 of the main screen: compass, point to location, satellite, obstacle view. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Gravity of 9.81 m/s² along +z only: the phone lies flat and face up, so roll and pitch are
     * 0.
     */
    static final float[] FLAT = {0f, 0f, 9.81f};
    MainActivity main;

    /**
     * Runs before each test and registers an accelerometer and a magnetometer before start, so the
     * activity finds them.
     */
    @Before
    public void start() {
        AppRun.addSensor(Sensor.TYPE_ACCELEROMETER);
        AppRun.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        main = AppRun.start();
    }

    /**
     * Works only when the background was set as a plain colour; any other drawable makes the cast
     * throw.
     */
    static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Finds the first "label: number" in the text and fails the test, with the full text as
     * message, if it is absent; for example "Decl: -1.5" with label Decl gives -1.5.
     */
    static double number(String text, String label) {
        Matcher m = Pattern.compile(label + ": (-?[0-9.]+)").matcher(text);
        assertTrue(text, m.find());
        return Double.parseDouble(m.group(1));
    }

    /**
     * Declination in degrees from the east and north components of the activity's own field model,
     * positive when magnetic north lies east of true north.
     */
    double declination() {
        return Math.toDegrees(Math.atan2(main.geomagneticField.east, main.geomagneticField.north));
    }

    /**
     * The tests pass 1 for point to location and 2 for satellite; the views are rebuilt for the
     * new mode before the refresh draws them.
     */
    void show(int function) {
        main.globalState.function = function;
        main.updateViewsForFunction();
        AppRun.refresh();
    }

    @Test
    public void compassShowsOrientationPositionAndDeclination() {
        // Flat phone, horizontal field towards the phone's -x: the top of the phone points east.
        AppRun.sensors(main, FLAT, new float[]{-20f, 0f, -40f});
        AppRun.fix(main, 52.0, 5.0, 5f);
        AppRun.refresh();
        // The field strength is sqrt(20² + 40²) ≈ 44.7 μT, shown rounded as 45.
        assertEquals("Azimuth: 90.0º Roll:   0º Pitch: 0º  45 μT ", main.statusText.getText().toString());
        assertEquals(Color.WHITE, background(main.statusText));
        // The dial rotation is the negated azimuth, -90 for 90.
        assertEquals(-90f, main.compassDial.getRotation(), 0.01f);
        String gps = main.gpsDataView.getText().toString();
        assertTrue(gps, gps.startsWith("Lat: 52.000000º N\nLon: 5.000000º E\nAcc (m): 5  "));
        // The declination shown must agree within 0.5° with the platform's GeomagneticField for
        // this fix, at sea level and the current time.
        double expected = new android.hardware.GeomagneticField(52f, 5f, 0f, System.currentTimeMillis()).getDeclination();
        assertEquals(expected, number(gps, "Decl"), 0.5);
    }

    @Test
    public void lowAccuracyColoursTheLineAndAsksForCalibrationOnceAMinute() {
        AppRun.sensors(main, FLAT, new float[]{0f, 20f, -40f});
        // Medium accuracy only tints the line halfRed; the azimuth text stays.
        main.sensorHelper.onAccuracyChanged(main.sensorHelper.magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        AppRun.refresh();
        assertEquals(main.getColor(R.color.halfRed), background(main.statusText));
        assertTrue(main.statusText.getText().toString().startsWith("Azimuth"));

        // no calibrate dialog open or asked for in the last minute (the start may have opened one)
        main.dismissDialog();
        // Zeroing the last dialog time makes the last prompt look more than a minute old, so a low
        // reading may open the calibrate dialog again.
        main.lastDialogTime = 0;
        main.sensorHelper.onAccuracyChanged(main.sensorHelper.magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        AppRun.refresh();
        assertEquals(main.getColor(R.color.almostRed), background(main.statusText));
        assertEquals(main.getString(R.string.txt_accuracy_low), main.statusText.getText().toString());
        assertTrue(main.dialog instanceof CalibrateDialog);
        CalibrateDialog calibrate = (CalibrateDialog) main.dialog;
        // OK closes the dialog, and idling lets the dismissal run before the check.
        calibrate.dialog.findViewById(R.id.buttonOk).performClick();
        AppRun.idle(0);
        assertFalse(calibrate.dialog.isShowing());

        // Unreliable is the worst tint, red, and replaces the line with its own message.
        main.sensorHelper.onAccuracyChanged(main.sensorHelper.magnetometer, SensorManager.SENSOR_STATUS_UNRELIABLE);
        AppRun.refresh();
        assertEquals(main.getString(R.string.txt_status_unreliable), main.statusText.getText().toString());
        assertEquals(main.getColor(R.color.red), background(main.statusText));
        // the dialog was closed less than a minute ago
        assertEquals(null, main.dialog);

        main.sensorHelper.onAccuracyChanged(main.sensorHelper.magnetometer, SensorManager.SENSOR_STATUS_NO_CONTACT);
        AppRun.refresh();
        assertEquals(main.getString(R.string.txt_status_no_contact), main.statusText.getText().toString());
    }

    @Test
    public void withoutAFixForSevenSecondsTheGpsWarningShows() {
        AppRun.sensors(main, FLAT, new float[]{0f, 20f, -40f});
        AppRun.refresh();
        assertEquals(View.GONE, main.warningText.getVisibility());
        // Seven seconds pass with sensor data but no fix, which is enough for the yellow GPS
        // warning to show.
        AppRun.idle(7000);
        AppRun.refresh();
        assertEquals(View.VISIBLE, main.warningText.getVisibility());
        assertEquals(main.getString(R.string.check_gps_toggle_wifi), main.warningText.getText().toString());
        assertEquals(Color.YELLOW, background(main.warningText));
    }

    @Test
    public void slowFramesBringTheLoadWarning() {
        AppRun.sensors(main, FLAT, new float[]{0f, 20f, -40f});
        AppRun.fix(main, 52.0, 5.0, 5f);
        AppRun.refresh();
        // frames that took 100 ms before; this one's measured time weighs 0.2, against a 66 ms budget
        main.processTimeFiltered = 100f;
        AppRun.idle(15000);
        AppRun.refresh();
        // The expected figure assumes one filter step from 100 ms. With a measured 20 ms, 100 ×
        // 0.8 + 20 × 0.2 = 84 ms, and 84 × 100 / 66 ≈ 127.3, which the int cast truncates to 127
        // %.
        int percent = (int) ((100f * 0.8f + main.processTime * 0.2f) * 100f / 66f);
        assertEquals(View.VISIBLE, main.warningText.getVisibility());
        assertEquals(main.getString(R.string.txt_phone_slow) + percent + " %", main.warningText.getText().toString());
        assertEquals(Color.RED, background(main.warningText));
        // fast frames since: the warning goes
        main.processTimeFiltered = 0f;
        AppRun.idle(5000);
        AppRun.refresh();
        assertEquals(View.GONE, main.warningText.getVisibility());
    }

    @Test
    public void pointToLocationGivesBearingDistanceAndColour() {
        AppRun.sensors(main, FLAT, new float[]{0f, 20f, -40f});
        main.globalState.selectedPointLocation.setLatitude(52.0009);
        main.globalState.selectedPointLocation.setLongitude(5.0);
        AppRun.fix(main, 52.0, 5.0, 5f);
        show(1);
        String info = main.gpsDataView.getText().toString();
        // due north, 0.0009° of latitude
        double distance = Math.toRadians(0.0009) * 6378.137;
        assertEquals(distance, number(info, "Distance"), 0.0005);
        // True bearing 0 minus the declination gives the magnetic azimuth; a declination of 2°
        // would show 358.
        double azimuth = (360 - declination()) % 360;
        assertEquals(azimuth, number(info, "Azimuth"), 0.05);
        // The flat phone points to magnetic north (azimuth 0), so the pointer turns by minus the
        // difference taken into 0..360. With 358 shown, (0 - 358 + 720) % 360 = 2, so the rotation
        // is -2.
        assertEquals(-(float) ((0 - azimuth + 720) % 360), main.pointerView.getRotation(), 0.05f);
        // 0.1 km with 5 m accuracy: the green band of ratio 0.05..0.25
        assertEquals(main.getColor(R.color.green50), background(main.gpsDataView));

        // south of the equator: Sydney to Canberra
        main.globalState.selectedPointLocation.setLatitude(-35.2809);
        main.globalState.selectedPointLocation.setLongitude(149.13);
        AppRun.fix(main, -33.8688, 151.2093, 5f);
        AppRun.refresh();
        // bearing can return negative angles, so 360 is added before the remainder to bring the
        // south-western result into 0..360.
        double south = (bearing(-33.8688, 151.2093, -35.2809, 149.13) - declination() + 360) % 360;
        assertEquals(south, number(main.gpsDataView.getText().toString(), "Azimuth"), 0.05);
    }

    /** Initial bearing on a sphere: the target's direction projected on the user's tangent plane. */
    static double bearing(double lat, double lon, double toLat, double toLon) {
        double f = Math.toRadians(lat), l = Math.toRadians(lon), g = Math.toRadians(toLat), m = Math.toRadians(toLon);
        // The target becomes a unit vector on the globe, and its dot products with the local east
        // and north unit vectors give the horizontal components. A target due north on the same
        // meridian has east 0 and north above 0, so the result is 0°; results fall in -180..180.
        double[] t = {Math.cos(g) * Math.cos(m), Math.cos(g) * Math.sin(m), Math.sin(g)};
        double east = -Math.sin(l) * t[0] + Math.cos(l) * t[1];
        double north = -Math.sin(f) * Math.cos(l) * t[0] - Math.sin(f) * Math.sin(l) * t[1] + Math.cos(f) * t[2];
        return Math.toDegrees(Math.atan2(east, north));
    }

    /**
     * Places the user on a sphere of radius 6378.137 km and the satellite 42164.57 km from the
     * centre, over the equator at satLon, then projects the difference on the user's east, north
     * and up axes. Returns azimuth in 0..360, elevation above the local horizontal (negative below
     * it) and the absolute skew. For 52° N, 5° E and a satellite at 19.2° E, the skew is atan(sin
     * 14.2° / tan 52°) ≈ 10.8°.
     */
    static double[] geostationary(double lat, double lon, double satLon) {
        double r = 6378.137, orbit = 42164.57, f = Math.toRadians(lat), l = Math.toRadians(lon), s = Math.toRadians(satLon);
        double[] user = {r * Math.cos(f) * Math.cos(l), r * Math.cos(f) * Math.sin(l), r * Math.sin(f)};
        double[] d = {orbit * Math.cos(s) - user[0], orbit * Math.sin(s) - user[1], -user[2]};
        double east = -Math.sin(l) * d[0] + Math.cos(l) * d[1];
        double north = -Math.sin(f) * Math.cos(l) * d[0] - Math.sin(f) * Math.sin(l) * d[1] + Math.cos(f) * d[2];
        double up = (Math.cos(f) * Math.cos(l) * d[0] + Math.cos(f) * Math.sin(l) * d[1] + Math.sin(f) * d[2]);
        double skew = Math.toDegrees(Math.atan(Math.sin(s - l) / Math.tan(f)));
        return new double[]{(Math.toDegrees(Math.atan2(east, north)) + 360) % 360,
                Math.toDegrees(Math.atan2(up, Math.hypot(east, north))), Math.abs(skew)};
    }

    @Test
    public void satellitePositionAboveAndBelowTheHorizon() {
        AppRun.sensors(main, FLAT, new float[]{0f, 20f, -40f});
        // The provider string carries the satellite's name, which the info text prints before the
        // longitude.
        main.globalState.selectedSatLocation.setLongitude(19.2);
        main.globalState.selectedSatLocation.setProvider("Astra");
        AppRun.fix(main, 52.0, 5.0, 5f);
        show(2);
        double[] expected = geostationary(52.0, 5.0, 19.2);
        String info = main.gpsDataView.getText().toString();
        assertTrue(info, info.startsWith("Astra (19.2ºE)\n"));
        // Like the point azimuth, the satellite azimuth is shown relative to magnetic north.
        assertEquals((expected[0] - declination() + 360) % 360, number(info, "Azimuth"), 0.05);
        assertEquals(expected[1], number(info, "Elevation"), 0.05);
        assertEquals(expected[2], number(info, "Skew"), 0.05);
        assertEquals(View.VISIBLE, main.pointerView.getVisibility());
        assertEquals(main.getColor(R.color.blauw), main.gpsDataView.getCurrentTextColor());
        assertEquals(Color.WHITE, background(main.gpsDataView));

        // A satellite at 150° W is below the horizon from 52° N, 5° E, so the pointer hides and
        // the line turns red with black text.
        main.globalState.selectedSatLocation.setLongitude(-150.0);
        AppRun.refresh();
        assertEquals(View.GONE, main.pointerView.getVisibility());
        assertEquals(Color.BLACK, main.gpsDataView.getCurrentTextColor());
        assertEquals(Color.RED, background(main.gpsDataView));
    }

    @Test
    public void obstacleViewReplacesTheDialAndPlacesTheSatellite() {
        main.globalState.selectedSatLocation.setLongitude(19.2);
        AppRun.fix(main, 52.0, 5.0, 5f);
        show(2);
        // Switching on the obstacle view swaps the dial and needle for the overlay.
        AppRun.clickMenu(main, R.id.action_obstacle_view);
        assertEquals(View.VISIBLE, main.obstacleOverlay.getVisibility());
        assertEquals(View.GONE, main.compassDial.getVisibility());
        assertEquals(View.GONE, main.compassNeedle.getVisibility());
        // Phone upright, looking north: the axes are remapped, so the pitch is about 0.
        AppRun.sensors(main, new float[]{0f, 9.81f, 0f}, new float[]{0f, 40f, 20f});
        assertEquals(0f, main.sensorHelper.pitch, 0.5f);
        AppRun.refresh();
        double[] expected = geostationary(52.0, 5.0, 19.2);
        double azimuth = (expected[0] - declination() + 360) % 360;
        assertTrue(main.obstacleOverlay.aboveHorizon);
        // The overlay is placed by the gap between the satellite and the phone's direction:
        // azimuth minus the sensor azimuth, and elevation plus the sensor pitch.
        assertEquals(azimuth - main.sensorHelper.azimuth, main.obstacleOverlay.azimuthOffset, 0.1);
        assertEquals(expected[1] - main.sensorHelper.pitch * -1, main.obstacleOverlay.elevationOffset, 0.1);
        // In the obstacle view the pointer stays hidden even though the satellite is above the
        // horizon.
        assertEquals(View.GONE, main.pointerView.getVisibility());
        assertNotNull(main.obstacleOverlay.paint);
    }

    @Test
    public void gpsLineColourBands() {
        // Each pair is {accuracy in m, ratio passed to applyAccuracyColor}. At 19.9 m the ratio
        // picks the band: 0.3 green1, 0.1 green50, 0.05 green100, 0.6 or -1 white. At ratio 0.1,
        // accuracies of 49.9, 74 and 75 m give halfRed, almostRed and red instead, so those
        // accuracies outrank the ratio.
        double[][] cases = {{19.9, 0.3}, {19.9, 0.1}, {19.9, 0.05}, {19.9, 0.6}, {19.9, -1}, {49.9, 0.1}, {74, 0.1}, {75, 0.1}};
        int[] colours = {R.color.green1, R.color.green50, R.color.green100, R.color.white, R.color.white,
                R.color.halfRed, R.color.almostRed, R.color.red};
        for (int i = 0; i < cases.length; i++) {
            main.globalState.tempLocation.setAccuracy((float) cases[i][0]);
            MainActivity.applyAccuracyColor(main, cases[i][1]);
            assertEquals("case " + i, main.getColor(colours[i]), background(main.gpsDataView));
        }
    }
}
