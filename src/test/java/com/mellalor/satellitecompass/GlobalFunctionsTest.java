package com.mellalor.satellitecompass;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the main screen rests on: angles, stored locations. */
@RunWith(RobolectricTestRunner.class)
public class GlobalFunctionsTest {

    @Test
    public void anglesAreNormalised() {
        assertEquals(270f, GlobalFunctions.normalizeAzimuth(-90f), 0f);
        assertEquals(10f, GlobalFunctions.normalizeAzimuth(370f), 0f);
        assertEquals(0f, GlobalFunctions.normalizeAzimuth(Float.NaN), 0f);
        assertEquals(5f, GlobalFunctions.signedAngle(725f), 0f);
        assertEquals(-170f, GlobalFunctions.signedAngle(190f), 0f);
        assertEquals(170f, GlobalFunctions.signedAngle(-190f), 0f);
        assertEquals(0f, GlobalFunctions.signedAngle(Float.POSITIVE_INFINITY), 0f);
        assertEquals(359.5, GlobalFunctions.normalizeDegrees(-0.5), 1e-9);
        assertEquals(0.0, GlobalFunctions.normalizeDegrees(Double.NaN), 0);
    }

    @Test
    public void storedLocationsAreParsedAndFormatted() {
        Location location = new Location("old");
        GlobalFunctions.parseLocationData("52,5;-4.25;10;Home", location);
        assertEquals(52.5, location.getLatitude(), 0);
        assertEquals(-4.25, location.getLongitude(), 0);
        assertEquals(10, location.getAltitude(), 0);
        assertEquals("Home", location.getProvider());
        assertEquals("52.500000;-4.250000;10.000000;Home", GlobalFunctions.formatLocation(location, true));
        assertEquals("52.500000;-4.250000;10.000000", GlobalFunctions.formatLocation(location, false));
        // too few fields: what was read stays, the rest is kept
        GlobalFunctions.parseLocationData("1;2", location);
        assertEquals(1, location.getLatitude(), 0);
        assertEquals(2, location.getLongitude(), 0);
        assertEquals(10, location.getAltitude(), 0);
        assertEquals(0.0, GlobalFunctions.parseCoordinate("x", "test"), 0);
        assertEquals(0.0, GlobalFunctions.parseCoordinate("", "test"), 0);
    }
}
