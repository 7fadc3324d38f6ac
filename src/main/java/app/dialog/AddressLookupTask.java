/*
 * Reverse-geocodes one latitude/longitude pair on a worker thread; FunctionDialog creates and
 * starts it from requestAddressIfNeeded. The first Geocoder match becomes a comma-joined address
 * string and sets addressFound. With no match or any exception, both keep their constructor
 * values. The task then hands itself to the UI thread and clears the dialog's
 * addressRequestRunning flag last.
 */
package app.dialog;

import android.location.Address;
import android.location.Geocoder;

import app.geo.AppLog;

import com.mellalor.satellitecompass.R;

import java.util.List;
import java.util.Locale;

public final class AddressLookupTask implements Runnable {
    public final FunctionDialog dialog;
    public final double latitude;
    public final double longitude;
    public boolean addressFound;
    public String address;

    public AddressLookupTask(FunctionDialog dialog, double latitude, double longitude) {
        this.dialog = dialog;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addressFound = false;
        // Default text, kept as the result whenever the lookup finds nothing or fails.
        this.address = dialog.activity.getResources().getString(R.string.txt_address);
    }

    @Override
    public void run() {
        FunctionDialog function = this.dialog;

        try {
            Geocoder gcd = new Geocoder(function.activity, Locale.getDefault());
            List<Address> addresses = gcd.getFromLocation(this.latitude, this.longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address mAddress = (Address)addresses.get(0);
                int lineCount = mAddress.getMaxAddressLineIndex();
                this.address = mAddress.getAddressLine(0);
                if (lineCount > 0) {
                    for(int i = 1; i <= lineCount; ++i) {
                        // Joins every address line with a comma, so lines "Main St 1" and
                        // "Springfield" give "Main St 1,Springfield".
                        this.address = this.address.concat("," + mAddress.getAddressLine(i));
                    }
                }

                this.addressFound = true;
            } else {
                AppLog.info("FunctionDialog", "downloadAddress addresses NULL  " + (addresses == null ? 0 : addresses.size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("FunctionDialog", "downloadAddress " + e);
        }

        function.activity.runOnUiThread(new androidx.activity.b_2(13, this));
        // Cleared only after the UI-thread callback is queued, so a new lookup cannot start before
        // this result is posted.
        function.addressRequestRunning = false;
    }
}
