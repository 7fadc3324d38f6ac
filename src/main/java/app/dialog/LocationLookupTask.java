/*
 * Forward-geocodes a typed location name on a worker thread for FunctionDialog. The first match
 * sets locationFound and copies whichever coordinates it carries, and a missing latitude or
 * longitude stays 0. Any exception is logged and leaves the defaults. The task then hands itself
 * to the UI thread, and locationRequestRunning is cleared after that.
 */
package app.dialog;

import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;

import app.geo.AppLog;

import java.util.List;
import java.util.Locale;

public final class LocationLookupTask implements Runnable {
    public final FunctionDialog dialog;
    public final String locationName;
    public boolean locationFound;
    public double latitude;
    public double longitude;

    public LocationLookupTask(FunctionDialog dialog, String locationName) {
        this.dialog = dialog;
        this.locationName = locationName;
        this.locationFound = false;
        this.latitude = 0.0D;
        this.longitude = 0.0D;
    }

    @Override
    public void run() {
        FunctionDialog function = this.dialog;

        try {
            Geocoder gcd = new Geocoder(function.activity, Locale.getDefault());
            // Asks the Geocoder for at most one match.
            List<Address> addresses = gcd.getFromLocationName(this.locationName, 1);
            if (addresses.size() > 0) {
                Address address = (Address)addresses.get(0);
                if (address.hasLatitude()) {
                    this.latitude = address.getLatitude();
                }

                if (address.hasLongitude()) {
                    this.longitude = address.getLongitude();
                }

                this.locationFound = true;
            } else {
                function.addressField.setBackgroundColor(Color.RED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("FunctionDialog", "downloadLatLongAlt " + e);
        }

        function.activity.runOnUiThread(new androidx.appcompat.app.j_2(11, this));
        function.locationRequestRunning = false;
    }
}
