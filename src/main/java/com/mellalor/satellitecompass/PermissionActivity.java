package com.mellalor.satellitecompass;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.concurrent.atomic.AtomicBoolean;

import app.geo.AppLog;
import app.compass.handlers.PermissionThread;

/**
 * Handles the logic for requesting and granting necessary app permissions.
 * This includes location services, sensor availability, and multimedia access.
 */
public class PermissionActivity extends AppCompatActivity {

    public GlobalFunctions appState;
    public PermissionThread permissionChecker;

    // Atomic flag to prevent multiple permission requests from launching simultaneously
    public final AtomicBoolean requestPending = new AtomicBoolean(false);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appState = (GlobalFunctions) getApplicationContext();

        // 1. Initialize logging based on global settings
        AppLog.init(this, appState.testMode);

        // 2. Check for compass (sensor) availability
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // A rotation vector sensor alone is enough for a compass. Without one, both the
        // accelerometer and the magnetometer are needed.
        Sensor gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // 3. Decide logic based on sensor availability
        if (gyroSensor == null && (accelerometerSensor == null || magneticSensor == null)) {

            // No usable sensors: show the no-compass screen
            setContentView(R.layout.no_compass);
            compassAvailable = false;

            // OK button listener
            Button okButton = findViewById(R.id.buttonOk);
            // On the no-compass screen, OK still runs the permission sequence. The returned value
            // is ignored here. It runs on its own thread, as PermissionThread's calls do, so the
            // wait after the location settings screen does not hold the screen.
            okButton.setOnClickListener(view -> new Thread(() -> requestNextPermission(this)).start());
        } else {
            // Compass is okay, proceed to start permission check flow
            setContentView(R.layout.activity_permission);
            compassAvailable = true;

            // Only one checker thread is started per instance.
            if (permissionChecker == null) {
                permissionChecker = new PermissionThread(this);
                permissionChecker.start();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppLog.log("PermissionActivity", "onResume");
    }

    @Override
    public final void onPause() {
        super.onPause();
        AppLog.log("PermissionActivity", "onPause");
    }

    @Override
    public final void onStop() {
        super.onStop();
        AppLog.log("PermissionActivity", "onStop");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        AppLog.log("PermissionActivity", "onDestroy");
        active = false;
        finish();
    }

    /**
     * Order: 1. Location Settings - 2. Camera - 3. Fine Location - 4. Coarse Location - 5. Storage (below Android 11)
     * Returns true if no request is pending and all permissions are granted.
     * Otherwise starts the next request when none is pending and returns false.
     */
    public static boolean requestNextPermission(PermissionActivity activity) {
        // Returns false whenever a request is pending, even if every permission is already
        // granted.
        boolean allGranted = false;

        // Prevent launching a new request if one is already in progress
        if (!activity.requestPending.get()) {

            // The location services switch is handled first. Permissions are only asked for once
            // location is on.
            if (!isLocationEnabled2(activity.getApplicationContext())) {
                Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                activity.settingsLauncher.launch(gpsIntent);

                // Set the flag to true and let the callback set it back to false
                activity.requestPending.set(true);
                try {
                    // This blocks the calling thread for 5 seconds after the settings screen is
                    // launched.
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.logError("PermissionActivity", "askPermission0 " + e);
                }

            } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Multimedia access
                String[] requiredPermissions = new String[]{Manifest.permission.CAMERA};
                // Every request uses code 10. onRequestPermissionsResult does not look at the
                // code.
                ActivityCompat.requestPermissions(activity, requiredPermissions, 10);
                // Set the flag if we launched a system dialog
                activity.requestPending.set(true);

            } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Fine location
                String[] requiredPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions(activity, requiredPermissions, 10);
                // Set the flag if we launched a system dialog
                activity.requestPending.set(true);

            } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Coarse location
                String[] requiredPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
                ActivityCompat.requestPermissions(activity, requiredPermissions, 10);
                // Set the flag if we launched a system dialog
                activity.requestPending.set(true);

            } else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.R) &&
                    (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                // External storage
                String[] requiredPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(activity, requiredPermissions, 10);
                // Set the flag if we launched a system dialog
                activity.requestPending.set(true);

            } else {
                // Everything is in place, proceed to display the compass
                allGranted = true;
            }
        }

        return allGranted;
    }

    // Variable to save the active state of the activity
    public boolean active = true;

    // Flag to remember if there is a compass to show a warning or not.
    public boolean compassAvailable = false;

    /**
     * Registration happens in the instance initializer, before onCreate, because launchers have to
     * be registered before the activity is started.
     */
    public final ActivityResultLauncher<Intent> settingsLauncher;
    {
        // The contract for starting an Intent for result
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                // Executed when the user returns from the settings screen
                result -> {
                    // The result code is ignored. Whether location is on or still off, the next
                    // request may start: the permissions, or the settings screen again.
                    requestPending.set(false);
                });
    }

    public static boolean isLocationEnabled2(Context context) {
        // API 28 and above ask LocationManager directly. Older versions read LOCATION_MODE, and an
        // unset value counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isLocationEnabled();
        } else {
            int mode = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);
            return mode != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /**
     * Result handler after requesting permissions.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If the request was interrupted, the arrays are empty. The loop then does nothing and the
        // flag is still cleared below.
        for (int i = 0; i < grantResults.length; i++) {
            AppLog.log("PermissionActivity", "onRequestPermissionsResult_" + i + " " + permissions[i] + "   " + grantResults[i]);

            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // If one of the permissions is denied, close the app.
                Toast.makeText(getApplicationContext(), permissions[i], Toast.LENGTH_SHORT).show();
                AppLog.log("PermissionActivity", "onRequestPermissionsResult finish: " + permissions[i]);
                // The loop continues after finish(), so every denied permission gets its own
                // toast.
                finish();
            }
        }
        // The flag is cleared even after a denial, so the next requestNextPermission call can
        // launch again.
        requestPending.set(false);
    }
}
