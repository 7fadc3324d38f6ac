/*
 * Robolectric shadow that stands in for every Geocoder: it reports a geocoder as present and
 * answers both coordinate and name lookups with the same shared addresses, whatever the arguments.
 */
package com.mellalor.satellitecompass;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The phone's geocoder for tests: every Geocoder the app makes answers with these addresses. */
@Implements(Geocoder.class)
public class GeocoderAnswers {
    /**
     * Static and shared by all tests, and nothing in this class empties it, so entries stay until
     * a test clears them.
     */
    public static final List<Address> addresses = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(addresses);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return new ArrayList<>(addresses);
    }
}
