/*
 * Checks three behaviours of MainActivity under Robolectric: its fused location request and how
 * fixes reach the shared GlobalFunctions state, the settings written on pause and read back by
 * loadPreferences, and AppLog output to logcat and to its file. Each test starts the activity
 * through AppRun with sensors registered first. It then drives the activity with fixes, field
 * changes and lifecycle calls and reads public fields directly.
 */
package com.mellalor.satellitecompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.Sensor;
import android.location.Location;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Priority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;

import app.geo.AppLog;
import app.ui.callbacks.MultiCallbackHandler;

/** Jobs 13, 15 and 16: location, settings kept, log. */
@RunWith(RobolectricTestRunner.class)
public class LocationSettingsLogTest {

    /**
     * Both sensors are registered with AppRun before start, so they already exist when the
     * activity is created; every test calls this first.
     */
    MainActivity start() {
        AppRun.addSensor(Sensor.TYPE_ROTATION_VECTOR);
        AppRun.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        return AppRun.start();
    }

    @Test
    public void locationUpdatesFixesManualInputAndResolution() {
        MainActivity main = start();
        // The request asks for high-accuracy fixes every 1000 ms, and the fused client exists once
        // the activity is running.
        assertEquals(Priority.PRIORITY_HIGH_ACCURACY, main.locationHelper.locationRequest.getPriority());
        assertEquals(1000L, main.locationHelper.locationRequest.getIntervalMillis());
        assertNotNull(main.locationHelper.fusedClient);

        Location fix = AppRun.fix(main, 52.0, 5.0, 5f);
        // An automatic fix is stored as the very same object in both tempLocation and
        // zeroLocation.
        assertSame(fix, main.globalState.tempLocation);
        assertSame(fix, main.globalState.zeroLocation);
        // With manual input on, a later fix no longer replaces tempLocation, which stays the
        // manual location object.
        main.globalState.manualInput = true;
        main.globalState.manualLocation.setLatitude(10.0);
        AppRun.fix(main, 52.0, 5.0, 5f);
        assertSame(main.globalState.manualLocation, main.globalState.tempLocation);

        // A location settings check that failed with a resolution: the resolution is started.
        PendingIntent resolution = PendingIntent.getActivity(main, 0, new Intent("settings"), PendingIntent.FLAG_IMMUTABLE);
        // The handler gets a failure that carries a resolution; the activity must then launch that
        // resolution's intent sender with request code 500.
        new MultiCallbackHandler(main.locationHelper).onFailure(new ResolvableApiException(new Status(6, "off", resolution)));
        assertEquals(500, shadowOf(main).getLastIntentSenderRequest().requestCode);

        AppRun.controller.pause();
        assertNull(main.locationHelper.fusedClient);
    }

    @Test
    public void settingsSavedOnPauseAreLoadedAgainAndTheLanguageApplied() {
        MainActivity main = start();
        GlobalFunctions globals = main.globalState;
        globals.function = 2;
        globals.selectedSat = 1;
        globals.satLocations.get(1).setLongitude(19.2);
        globals.satLocations.get(1).setProvider("Astra");
        globals.pointLocations.get(0).setLatitude(-33.9);
        globals.compassOffset = 4.5f;
        globals.hideNeedle = true;
        globals.displayLanguage = "nl";
        // Pause writes the changed settings. Every field below is then reset, so the following
        // asserts can only pass if loadPreferences restores them.
        AppRun.controller.pause();

        globals.satLocations.clear();
        globals.pointLocations.clear();
        globals.function = 0;
        globals.compassOffset = 0;
        globals.hideNeedle = false;
        globals.displayLanguage = "en";
        globals.loadPreferences();
        assertEquals(2, globals.function);
        assertEquals(1, globals.selectedSat);
        // The satellite list was emptied above, so a size of 10 shows that loading rebuilds the
        // whole list, not just the changed entry.
        assertEquals(10, globals.satLocations.size());
        assertEquals("Astra", globals.satLocations.get(1).getProvider());
        assertEquals(19.2, globals.satLocations.get(1).getLongitude(), 1e-6);
        assertEquals(-33.9, globals.pointLocations.get(0).getLatitude(), 1e-6);
        assertEquals(4.5f, globals.compassOffset, 0f);
        assertTrue(globals.hideNeedle);
        assertEquals("nl", globals.displayLanguage);

        // A fresh activity reads the saved language "nl", so its GPS line shows the Dutch waiting
        // text.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Wachten op GPS…", next.gpsDataView.getText().toString());
    }

    @Test
    public void logGoesToLogcatAndToTheFileInTestMode() throws Exception {
        MainActivity main = start();
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("onCreate")));
        // Written before file logging is switched on, this line must stay out of the file.
        AppLog.info("Test", "not in the file");
        AppLog.setFileLogging(main, true);
        AppLog.warn("Test", "in the file");
        String file = new String(Files.readAllBytes(AppLog.logFile.toPath()));
        assertTrue(file, file.contains("Test: in the file"));
        assertTrue(!file.contains("not in the file"));
        // File logging is switched through a static call, so it is turned off again to keep it
        // from reaching later tests.
        AppLog.setFileLogging(main, false);
    }
}
