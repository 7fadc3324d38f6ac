package camera;

import android.app.Activity;
import android.location.Location;

import apicall.ApiCall;
import apicall.BuiltApiCall;
import apicall.HandlerExecutor;
import apiclient.ApiClient;

import app.curve.TaggedHolder;
import app.geo.AppLog;
import app.ui.callbacks.MultiCallbackHandler;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.mellalor.satellitecompass.GlobalFunctions;

import java.util.ArrayList;
import java.util.Iterator;

import locationapi.LocationApis;
import locationapi.LocationUpdateCallback;

import locationclient.LocationSettingsClient;
import locationclient.LocationSettingsClientImpl;

import tasks.DefaultExecutors;
import tasks.SuccessListenerEntry;
import tasks.TaskImpl;

public final class LocationHelper {

    public final GlobalFunctions app;
    public final Activity activity;
    /**
     * Created before app is assigned; it reads app only when a result arrives.
     */
    public final LocationCallback locationCallback;
    public LocationSettingsClient settingsClient;
    public LocationRequest locationRequest;

    private final class LocationCallback extends LocationUpdateCallback {
        @Override
        public final void onLocationResult(LocationResult locationResult) {
            // Each element overwrites zeroLocation, so the last one iterated wins; an empty batch
            // leaves it unchanged.
            Iterator iterator = locationResult.c.iterator();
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
        // The application object is cast, so this requires the application class to be
        // GlobalFunctions.
        this.app = (GlobalFunctions)activity.getApplicationContext();

        LocationRequest.a_2 locationBuilder = new LocationRequest.a_2();
        locationBuilder.h = false;
        locationBuilder.c = 1000L;
        locationBuilder.d = 500L;
        this.locationRequest = locationBuilder.a();

        ArrayList arrayList = new ArrayList();

        LocationRequest locationRequest = this.locationRequest;

        if (locationRequest != null)
            arrayList.add(locationRequest);

        // The settings request carries the single location request built above.
        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest(arrayList, false, false);

        int clientVersion = LocationApis.clientVersion;
        ApiClient clientWithLocation = new LocationSettingsClientImpl(activity);

        ApiCall.Builder callBuilder = new ApiCall.Builder<>();
        callBuilder.remoteCall = new TaggedHolder(5, locationSettingsRequest);
        callBuilder.methodKey = 2426;

        TaskImpl task = clientWithLocation.runApiCall(0, new BuiltApiCall(callBuilder, callBuilder.features, callBuilder.autoResolveMissingFeatures, callBuilder.methodKey));

        MultiCallbackHandler callbackHandler = new MultiCallbackHandler(this);

        HandlerExecutor executor = DefaultExecutors.mainThread;
        SuccessListenerEntry listener = new SuccessListenerEntry(executor, callbackHandler);

        // The listener is queued before flushIfComplete, so a task that has already completed can
        // still deliver to it on the main-thread executor.
        task.listenerQueue.add(listener);
        task.flushIfComplete();
    }
}
