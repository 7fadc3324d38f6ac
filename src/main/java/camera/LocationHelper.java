/*
 * Sets up high-accuracy location requests and checks that the device's location settings allow
 * them, handing a failed check to MultiCallbackHandler. The inner callback stores each delivered
 * fix in the application's shared zeroLocation, then sets tempLocation to either the manual
 * location or that fix, depending on the application's manualInput flag. The application object
 * must be a GlobalFunctions, since all results go through its fields.
 */
package camera;

import android.app.Activity;
import android.location.Location;

import app.geo.AppLog;
import app.ui.callbacks.MultiCallbackHandler;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;
import com.mellalor.satellitecompass.GlobalFunctions;

import java.util.Iterator;

public final class LocationHelper {

    public final GlobalFunctions app;
    public final Activity activity;
    public final LocationCallback locationCallback;
    public SettingsClient settingsClient;
    public LocationRequest locationRequest;
    /**
     * The fused location client while updates are requested (MainActivity sets and clears it).
     */
    public FusedLocationProviderClient fusedClient;

    public final class LocationCallback extends com.google.android.gms.location.LocationCallback {
        @Override
        public final void onLocationResult(LocationResult locationResult) {
            // Each location overwrites the last, so only the final one in the batch stays in
            // zeroLocation; an empty batch leaves it as it was.
            Iterator iterator = locationResult.getLocations().iterator();
            while (iterator.hasNext()) {
                Location location = (Location) iterator.next();
                LocationHelper.this.app.zeroLocation = location;
            }
            // Prefer the manually entered location when manual input is on
            if(LocationHelper.this.app.manualInput)
                LocationHelper.this.app.tempLocation = LocationHelper.this.app.manualLocation;
            else
                LocationHelper.this.app.tempLocation = LocationHelper.this.app.zeroLocation;
        }
    }

    public LocationHelper(Activity activity) {
        this.locationCallback = new LocationCallback();
        AppLog.debug("LocationHelper", "LocationHelper");
        this.activity = activity;
        // The cast throws if the application class is not GlobalFunctions.
        this.app = (GlobalFunctions)activity.getApplicationContext();

        // Updates are requested every 1000 ms with a 1000 ms minimum; the 500 ms maximum delay is
        // below the interval, so locations are not batched.
        this.locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L)
                .setWaitForAccurateLocation(false)
                .setMinUpdateIntervalMillis(1000L)
                .setMaxUpdateDelayMillis(500L)
                .build();

        // The settings check uses the same request that will be made, so it checks the accuracy
        // and rate actually needed.
        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(this.locationRequest).build();

        this.settingsClient = LocationServices.getSettingsClient(activity);
        MultiCallbackHandler callbackHandler = new MultiCallbackHandler(this);

        // A failed check (location off) is handed to the callback handler on the main thread,
        // which offers the resolution.
        this.settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnFailureListener(callbackHandler);
    }
}
