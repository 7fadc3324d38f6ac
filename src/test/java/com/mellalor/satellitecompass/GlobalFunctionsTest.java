/*
 * Robolectric tests of the application class's helpers: wrapping angles into fixed ranges, reading
 * and writing semicolon-separated location strings, and loading preferences into the satellite and
 * point lists. The last test stores preferences, empties both lists and then calls
 * loadPreferences, so the lists are filled from storage alone.
 */
package com.mellalor.satellitecompass;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the main screen rests on: angles, stored locations. */
@RunWith(RobolectricTestRunner.class)
public class GlobalFunctionsTest {

    @Test
    public void anglesAreNormalised() {
        // Azimuths wrap into 0 to 360: -90 + 360 = 270, 370 - 360 = 10, and NaN becomes 0.
        assertEquals(270f, GlobalFunctions.normalizeAzimuth(-90f), 0f);
        assertEquals(10f, GlobalFunctions.normalizeAzimuth(370f), 0f);
        assertEquals(0f, GlobalFunctions.normalizeAzimuth(Float.NaN), 0f);
        // Signed angles fall in -180 to 180: 725 - 720 = 5, 190 - 360 = -170, -190 + 360 = 170,
        // and an infinite input gives 0.
        assertEquals(5f, GlobalFunctions.signedAngle(725f), 0f);
        assertEquals(-170f, GlobalFunctions.signedAngle(190f), 0f);
        assertEquals(170f, GlobalFunctions.signedAngle(-190f), 0f);
        assertEquals(0f, GlobalFunctions.signedAngle(Float.POSITIVE_INFINITY), 0f);
        // The double version wraps the same way: -0.5 gives 359.5, and NaN gives 0.
        assertEquals(359.5, GlobalFunctions.normalizeDegrees(-0.5), 1e-9);
        assertEquals(0.0, GlobalFunctions.normalizeDegrees(Double.NaN), 0);
    }

    @Test
    public void storedLocationsAreParsedAndFormatted() {
        Location location = new Location("old");
        // The latitude is written with a decimal comma and still reads as 52.5; the fourth field
        // becomes the provider.
        GlobalFunctions.parseLocationData("52,5;-4.25;10;Home", location);
        assertEquals(52.5, location.getLatitude(), 0);
        assertEquals(-4.25, location.getLongitude(), 0);
        assertEquals(10, location.getAltitude(), 0);
        assertEquals("Home", location.getProvider());
        // Each number gets six decimals, and passing false drops the provider field.
        assertEquals("52.500000;-4.250000;10.000000;Home", GlobalFunctions.formatLocation(location, true));
        assertEquals("52.500000;-4.250000;10.000000", GlobalFunctions.formatLocation(location, false));
        // too few fields: what was read stays, the rest is kept
        GlobalFunctions.parseLocationData("1;2", location);
        assertEquals(1, location.getLatitude(), 0);
        assertEquals(2, location.getLongitude(), 0);
        assertEquals(10, location.getAltitude(), 0);
        // Text that is not a number and an empty string both give 0.
        assertEquals(0.0, GlobalFunctions.parseCoordinate("x", "test"), 0);
        assertEquals(0.0, GlobalFunctions.parseCoordinate("", "test"), 0);
    }

    @Test
    public void anUnreadablePreferenceIsRewrittenAndTheListsAreReadOnce() {
        GlobalFunctions app = (GlobalFunctions) RuntimeEnvironment.getApplication();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        // Two satellites are counted but only the first has a stored position, and the function
        // setting is saved as a string.
        settings.edit().putInt(app.getString(R.string.key_satListSize), 2)
                .putString("0" + app.getString(R.string.key_satellitePosition), "10.0;20.0;0.0;Astra")
                .putString(app.getString(R.string.key_function), "1").commit();
        // as at a start: empty lists, then the stored preferences
        app.satLocations.clear();
        app.pointLocations.clear();
        app.loadPreferences();
        assertEquals(2, app.satLocations.size());
        // The satellite list follows the stored count, while the point list always comes out with
        // ten entries.
        assertEquals(10, app.pointLocations.size());
        assertEquals("Astra", app.satLocations.get(0).getProvider());
        assertEquals(20.0, app.satLocations.get(0).getLongitude(), 0);
        // The string could not be read as an int, so loading replaced it with the int 0.
        assertEquals(0, settings.getInt(app.getString(R.string.key_function), -1));
    }
}
