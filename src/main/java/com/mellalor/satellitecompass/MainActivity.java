/*
 * Runs the compass screen: onCreate applies the chosen language, picks a layout by screen width,
 * finds the views, builds the camera, location, sensor and orientation helpers, and then asks for
 * any consents not yet accepted. onResume opens the camera preview, requests fused location
 * updates on the main looper, starts the sensor listener and a single-thread timer that posts a UI
 * refresh every 66 ms. onPause, onStop and onDestroy all go through stopAll, which tears these
 * down and finishes the activity. Mode and display flags live in the GlobalFunctions application
 * object; the popup menu changes them and updateViewsForFunction redraws to match.
 */
package com.mellalor.satellitecompass;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationServices;
import com.mellalor.satellitecompass.hardware.ObstacleView;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import camera.CameraHelper;
import camera.CameraPreview;
import camera.CompassSensorListener;
import camera.LocationHelper;
import app.dialog.ActivityHost;
import app.dialog.CalibrateDialog;
import app.dialog.FunctionDialog;
import app.dialog.PolicyDialog;
import app.dialog.PreferenceDialog;
import app.geo.AppLog;
import app.geo.CompassState;
import app.geo.GeomagneticField;
import app.compass.handlers.CameraPreviewListener;
import app.compass.handlers.DialogCancelListener;
import app.compass.handlers.DialogClickListener;
import app.compass.handlers.DismissTask;

/**
 * This is the main activity for the compass.
 * It displays the compass dial, location data, camera overlays, and handles user interaction.
 */
public class MainActivity extends AppCompatActivity implements ActivityHost {

    /**
     * Values of globalState.function. updateViewsForFunction treats any value other than 0 and 1
     * as satellite mode, and the menu handler loops from the first to the last, so the three must
     * stay contiguous.
     */
    private static final int FUNCTION_CURRENT_LOCATION = 0;
    private static final int FUNCTION_POINT_TO_LOCATION = 1;
    private static final int FUNCTION_SATELLITE_POSITION = 2;

    // --- Dialog State ---
    public Dialog dialog;
    /**
     * Set by the first back press; while true, the next back press goes to the default handling
     * instead of prompting.
     */
    public boolean exitPending = false;
    /**
     * Wall-clock time in ms of the last calibration dialog. Starting at 0 makes the first
     * showDialogIfDue call due at once, since the current time minus 0 is far above 60000.
     */
    public long lastDialogTime = 0;

    // --- UI Elements ---
    public View mainView;
    public ImageView pointerView;
    public TextView azimuthView;
    public TextView gpsDataView;
    public ImageView compassDial;
    public TextView statusText;
    public TextView warningText;
    public ImageView compassNeedle;
    public ImageButton captureButton;
    public ImageButton menuButton;
    public ObstacleView obstacleOverlay;

    // --- Helpers ---
    public Location lastLocation;

    public float periodTimeFiltered = -1.0F;
    public long lastUpdateTime = 0;
    public long frameDelta;
    public long lastPositionTime;
    public long processTime;

    public CompassSensorListener sensorHelper;
    public LocationHelper locationHelper;
    public CompassState orientationHelper;
    public CameraHelper cameraHelper;

    // --- State & Configuration ---
    public ScheduledExecutorService timerExecutor = null;
    /**
     * Screen width in pixels. A width of 480 or less selects the compact layout.
     */
    public int displayWidth = 0;
    public boolean firstRun = true;
    /**
     * Opened in onResume and released and set to null in stopAll; it stays null when opening fails
     * after a stop.
     */
    public Camera camera;
    public long frameStartTime;
    /**
     * Set to this at the start of onCreate. The popup menu, the UI posts and the dialogs reach the
     * activity through it, so it is null only before onCreate.
     */
    public MainActivity hostActivity;

    // --- Global Shared State ---
    public GlobalFunctions globalState;
    public GeomagneticField geomagneticField;

    /**
     * Initialization of the activity, view elements, and listeners.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logging is set up first so every later AppLog call in this method is recorded.
        AppLog.init(this, false);
        AppLog.log("MainActivity", "onCreate");
        hostActivity = this;

        // 1. Initialize global state and permissions check
        globalState = (GlobalFunctions) getApplicationContext();

        // finish() only asks the system to close the activity, so the setup below still runs;
        // onResume repeats this check and returns before starting camera, location or timers.
        if (!globalState.hasLocationPermissions()) {
            finish();
        }

        // Apply the selected language
        Resources resources = hostActivity.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // The locale must be applied before setContentView, so the layout's strings and later
        // getString calls use globalState.displayLanguage.
        configuration.locale = new Locale(globalState.displayLanguage);
        resources.updateConfiguration(configuration, displayMetrics);
        // Passes the same configuration to the application object so its resources use the same
        // language.
        globalState.onConfigurationChanged(configuration);

        // killProcessOnDestroy starts true so destroying the activity ends the process; only the
        // help menu item clears it.
        globalState.savedState = savedInstanceState;
        globalState.killProcessOnDestroy = true;

        // 2. Set up UI layout based on display size
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a 480x800 screen takes the compact layout with paused set; a 720x1280 screen
        // takes the regular layout with paused cleared.
        displayWidth = metrics.widthPixels;
        globalState.screenWidth = metrics.widthPixels;
        globalState.screenHeight = metrics.heightPixels;

        if (displayWidth <= 480) {
            AppLog.log("MainActivity", "compactDisplay " + displayWidth + " " + metrics.heightPixels);
            setContentView(R.layout.activity_main_compact);

            globalState.paused = true;
        } else {
            AppLog.log("MainActivity", "mediumDisplay " + displayWidth + " " + metrics.heightPixels);
            setContentView(R.layout.activity_main);
            globalState.paused = false;
        }

        // 3. Initialize UI references and listeners
        mainView = findViewById(R.id.main);
        // The lookups must follow setContentView, and both layouts need every id here:
        // findViewById returns null for a missing id, and updateViewsForFunction would then throw.
        gpsDataView = findViewById(R.id.dataGps);
        compassDial = findViewById(R.id.compass_dial);
        statusText = findViewById(R.id.dataCompass);
        compassNeedle = findViewById(R.id.compass_needle);
        pointerView = findViewById(R.id.pointer);
        warningText = findViewById(R.id.warning);
        obstacleOverlay = findViewById(R.id.obstacleView);
        azimuthView = findViewById(R.id.azimuthOnly);
        captureButton = findViewById(R.id.capture);
        menuButton = findViewById(R.id.menu);

        // Apply initial visual state based on user preferences
        updateViewsForFunction();

        // Photo capture logic
        captureButton.setOnClickListener(view -> cameraHelper.start());

        // Open menu logic
        menuButton.setOnClickListener(menuClickListener);

        // 4. Initialize core hardware/service helpers
        locationHelper = new LocationHelper(this);
        // The capture listener above reads cameraHelper only when clicked, so building it after
        // the listener is set is fine.
        cameraHelper = new CameraHelper(this);
        sensorHelper = new CompassSensorListener(this);
        orientationHelper = new CompassState(this);

        // Runs last, when the views and helpers it may rely on exist.
        askConsent();
    }

    /**
     * Asks for the first consent that is not stored as accepted (privacy policy, disclaimer, your
     * location); when its dialog closes the next one is asked for. Declining leaves the app.
     */
    public final void askConsent() {
        // Each consent is a boolean preference under a key from resources; a missing key reads as
        // false, so it is asked for.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Each row holds the preference key id, the dialog layout and the dialog text id; rows are
        // asked in this order.
        int[][] consents = {
                {R.string.key_privacyPolicyAccepted, R.layout.privacy_policy, R.string.txt_privacy_policy},
                {R.string.key_disclaimerAccepted, R.layout.disclaimer, R.string.txt_disclaimer},
                {R.string.key_locationAccepted, R.layout.yourlocation, R.string.txt_your_location}};
        // Stops at the first key not yet true; when all three are true no dialog is shown.
        for (int[] consent : consents) {
            if (!preferences.getBoolean(getString(consent[0]), false)) {
                PolicyDialog policyDialog = new PolicyDialog(this, consent[1], getString(consent[2]), this);
                // Closing the dialog runs askConsent again, which rereads the preferences: a key
                // now true is skipped, and a key still false brings the same dialog back. A
                // finishing activity ends the chain.
                policyDialog.dialog.setOnDismissListener(d -> {
                    if (!isFinishing()) {
                        askConsent();
                    }
                });
                // Returning here keeps at most one consent dialog open at a time.
                return;
            }
        }
    }

    /**
     * Cleanup when the activity is destroyed.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        AppLog.log("MainActivity", "onDestroy");

        // Stops timer, location, camera and sensors before the process may be killed below.
        stopAll();

        // When killProcessOnDestroy is set, destroying the activity ends the whole process. Nothing
        // held in GlobalFunctions outlives it.
        if (globalState.killProcessOnDestroy) {
            AppLog.log("MainActivity", "onDestroy hardExit");
            // Killing the own process also ends the timer thread and drops every object held in
            // memory.
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        }
    }

    /**
     * Stop listeners and save state when paused.
     */
    @Override
    public final void onPause() {
        super.onPause();
        AppLog.log("MainActivity", "onPause");

        // The dialog is dismissed before stopAll, and preferences are saved only after everything
        // has stopped.
        dismissDialog();
        stopAll();

        globalState.savePreferences();
    }

    /**
     * Start listeners and resume updates when returning to the activity.
     */
    @Override
    public final void onResume() {
        super.onResume();
        AppLog.log("MainActivity", "onResume");

        // Same check as in onCreate; returning here keeps camera, location and timers from
        // starting.
        if (!globalState.hasLocationPermissions()) {
            finish();
            return;
        }

        gpsDataView.setText(R.string.txt_waiting_for_gps);

        // 1. Start Camera
        boolean cameraOpened = true;
        try {
            // Opens camera id 0. Camera.open throws when the camera is in use or missing; the
            // catch then shows a toast and the preview setup below is skipped.
            camera = Camera.open(0);
            camera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError("MainActivity", e.getMessage());
            Toast.makeText(this, "Unable to open camera", Toast.LENGTH_SHORT).show();
            cameraOpened = false;
        }

        if (cameraOpened) {
            try {
                // Create the preview view for the camera
                CameraPreview mPreview = new CameraPreview(this, camera);

                // Adjust parameters
                camera.setDisplayOrientation(90);
                // If the device rejects a parameter, setParameters throws and the catch below
                // skips the view angles and the preview.
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                if (parameters.isAutoWhiteBalanceLockSupported()) {
                    parameters.setAutoWhiteBalanceLock(false);
                }

                // Read before setParameters and used only for the log line.
                Camera.Size previewSize = parameters.getPreviewSize();
                camera.setParameters(parameters);

                // The view angles are stored in degrees, as the Camera API reports them, in the
                // shared state.
                globalState.horizontalViewAngle = parameters.getHorizontalViewAngle();
                globalState.verticalViewAngle = parameters.getVerticalViewAngle();

                AppLog.log("MainActivity", "startCamera previewSize " + previewSize.height + " " + previewSize.width +
                        " ViewAngle H " + globalState.horizontalViewAngle + " V " + globalState.verticalViewAngle);

                // Start preview
                FrameLayout preview = findViewById(R.id.cameraPreview);
                // stopAll removes every view from this frame, which is how the preview's surface
                // is torn down on pause.
                preview.addView(mPreview);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.logError("MainActivity", e.getMessage());
            }
        }

        // 2. Start Location Updates (GPS)
        AppLog.log("LocationHelper", "start");
        // Either fine or coarse location permission is enough to request updates.
        if (ContextCompat.checkSelfPermission(locationHelper.activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(locationHelper.activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AppLog.log("LocationHelper", "PERMISSION_DENIED");
        } else {
            // A new client is made on each resume; stopAll removes the updates and sets it to
            // null, so null there means nothing was requested.
            locationHelper.fusedClient = LocationServices.getFusedLocationProviderClient(locationHelper.activity);
            // Callbacks run on the main looper, so the location callback runs on the UI thread.
            locationHelper.fusedClient.requestLocationUpdates(locationHelper.locationRequest,
                    locationHelper.locationCallback, Looper.getMainLooper());
        }

        // 3. Start Sensor Updates (Compass)
        sensorHelper.start();

        // 4. Start Timers and UI Refresh tasks
        AppLog.log("MainActivity", "stopTimer");
        // Shutting down any earlier timer keeps a single refresh timer running; shutdown lets a
        // running task finish but starts no new ones.
        if (timerExecutor != null) {
            timerExecutor.shutdown();
            timerExecutor = null;
        }

        // One thread runs the refresh task, so two refreshes never overlap on the timer side.
        timerExecutor = Executors.newSingleThreadScheduledExecutor();

        // uptimeMillis does not jump when the wall clock is changed.
        frameStartTime = SystemClock.uptimeMillis();
        // Refresh the UI every 66 ms, starting after 100 ms
        timerExecutor.scheduleAtFixedRate(new DisplayUpdateTask(), 100, 66, TimeUnit.MILLISECONDS);

        // Reapplies the mode views so they match the shared flags as they stand on return.
        updateViewsForFunction();

        // 5. Handle Dialogs
        if (globalState.loaded) {
            // The function dialog opens on resume only once globalState.loaded is set.
            dialog = new FunctionDialog(this, this);
        }

        globalState.logState();

        AppLog.log("MainActivity", "onResume done.");
    }

    /**
     * Stop all processes when the activity is no longer visible.
     */
    @Override
    public final void onStop() {
        super.onStop();
        AppLog.log("MainActivity", "onStop");
        stopAll();
    }

    /**
     * Safely dismisses any open dialogs.
     */
    public final void dismissDialog() {
        // cancel fires any cancel listener before the dialog is dismissed; clearing the field lets
        // showDialogIfDue and the menu open a new one.
        if (this.dialog != null) {
            this.dialog.cancel();
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    /**
     * Posts a dismiss task to the UI thread and dismisses the open dialog.
     */
    public final void dismissDialogOnUi(boolean restart) {
        // runOnUiThread runs the task at once when called on the UI thread, so it runs before
        // dismissDialog; from another thread it is queued and dismissDialog runs first.
        hostActivity.runOnUiThread(new DismissTask(this, restart));

        dismissDialog();
    }

    /**
     * Updates UI element colors and visibility based on the active mode (Compass, Satellite, etc.).
     */
    public final void updateViewsForFunction() {

        // The background is reset to white on each mode change; applyAccuracyColor overwrites it
        // later.
        gpsDataView.setBackgroundColor(getResources().getColor(R.color.white));

        // The capture button is shown only when showCamera is set.
        captureButton.setVisibility(globalState.showCamera ? View.VISIBLE : View.GONE);

        switch (globalState.function) {
            case FUNCTION_CURRENT_LOCATION:
                // 0: COMPASS
                gpsDataView.setTextColor(Color.BLACK);
                azimuthView.setTextColor(Color.BLACK);
                compassDial.setVisibility(View.VISIBLE);
                compassNeedle.setVisibility(View.VISIBLE);
                pointerView.setVisibility(View.GONE);
                obstacleOverlay.setVisibility(View.GONE);

                AppLog.log("MainActivity", "FUNCTION_CURRENT_LOCATION");
                break;
            case FUNCTION_POINT_TO_LOCATION:
                // 1: POINT TO LOCATION
                gpsDataView.setTextColor(getResources().getColor(R.color.groen));
                azimuthView.setTextColor(getResources().getColor(R.color.groen));
                compassDial.setVisibility(View.VISIBLE);
                // In point-to-location mode the needle follows hideNeedle, while the dial and
                // pointer always show.
                compassNeedle.setVisibility(globalState.hideNeedle ? View.GONE : View.VISIBLE);
                pointerView.setVisibility(View.VISIBLE);

                pointerView.setImageResource(R.drawable.arrow_groen);
                obstacleOverlay.setVisibility(View.GONE);

                AppLog.log("MainActivity", "FUNCTION_POINT_TO_LOCATION");
                break;
            default:
                // 2: SATELLITE POSITION
                gpsDataView.setTextColor(getResources().getColor(R.color.blauw));
                azimuthView.setTextColor(getResources().getColor(R.color.blauw));
                // The blue arrow is set before the obstacle check so the pointer has the right
                // image in either case.
                pointerView.setImageResource(R.drawable.arrow_blauw);

                // The obstacle overlay replaces the dial, needle and pointer; when it is off they
                // show as in the other modes.
                if (globalState.obstacleView) {
                    compassDial.setVisibility(View.GONE);
                    compassNeedle.setVisibility(View.GONE);
                    pointerView.setVisibility(View.GONE);
                    obstacleOverlay.setVisibility(View.VISIBLE);
                } else {
                    compassDial.setVisibility(View.VISIBLE);
                    compassNeedle.setVisibility(globalState.hideNeedle ? View.GONE : View.VISIBLE);
                    pointerView.setVisibility(View.VISIBLE);
                    obstacleOverlay.setVisibility(View.GONE);
                }

                AppLog.log("MainActivity", "FUNCTION_SATELLITE_POSITION");
                break;
        }
    }

    /**
     * Shows the calibration dialog when none is open, at most once a minute.
     */
    public final void showDialogIfDue() {
        // No new dialog while one is referenced, so a calibration dialog never replaces an open
        // one.
        if (dialog == null) {
            long dialogDelay = System.currentTimeMillis() - lastDialogTime;
            // Example: a dialog shown at time T blocks any call before T + 60001 ms. Because
            // currentTimeMillis is wall-clock time, moving the clock changes the wait.
            if (dialogDelay > 60000) {
                lastDialogTime = System.currentTimeMillis();
                dialog = new CalibrateDialog(this, this);
            }
        }
    }

    /**
     * Colors the GPS data background from the location accuracy and the given ratio.
     */
    public static void applyAccuracyColor(MainActivity activity, double ratio) {
        int colorResId;

        // A location without accuracy keeps this large value and so falls into the red case.
        double accuracy = 999999;
        if (activity.globalState.tempLocation.hasAccuracy()) {
            accuracy = activity.globalState.tempLocation.getAccuracy();
        }
        // The cast truncates: an accuracy of 19.9 m becomes 19 and counts as under 20.
        int roundedAccuracy = (int) accuracy;
        if (roundedAccuracy < 20) {
            // Only under 20 m does ratio matter. Example: 0.3 gives green1, 0.1 gives green50,
            // 0.05 gives green100 (not above 0.05), and below 0 or above 0.5 gives white. Without
            // ratio: 20 to 49 m is halfRed, 50 to 74 m almostRed, 75 m or more red.
            if ((ratio < 0) || (ratio > 0.5)) {
                colorResId = R.color.white;
            } else {
                if (ratio > 0.25) {
                    colorResId = R.color.green1;
                } else {
                    if (ratio > 0.05) {
                        colorResId = R.color.green50;
                    } else {
                        colorResId = R.color.green100;
                    }
                }
            }
        } else {
            if (roundedAccuracy < 50) {
                colorResId = R.color.halfRed;
            } else {
                if (roundedAccuracy < 75) {
                    colorResId = R.color.almostRed;
                } else {
                    colorResId = R.color.red;
                }
            }
        }

        activity.gpsDataView.setBackgroundColor(activity.getResources().getColor(colorResId));
    }

    /**
     * Background task that runs the periodic UI update on the UI thread.
     */
    public final class DisplayUpdateTask implements Runnable {

        @Override
        public final void run() {
            // run executes on the timer thread; views may only be changed on the UI thread, so the
            // work is posted there.
            MainActivity.this.hostActivity.runOnUiThread(new androidx.activity.b_2(11, MainActivity.this));
        }
    }

    /**
     * Opens the popup menu anchored to the menu button.
     */
    public final View.OnClickListener menuClickListener = v -> {
        AppLog.log("MainActivity", "Open menu");

        // The menu is built anew on each click, so its checked and enabled states always reflect
        // the current flags.
        final PopupMenu popup = new PopupMenu(hostActivity, menuButton);

        // Callback listener for menu item clicks
        final PopupMenu.OnMenuItemClickListener menuHandler = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Toggles the overlay and redraws at once; the item is enabled only in satellite
                // mode.
                if (item.getItemId() == R.id.action_obstacle_view) {
                    globalState.obstacleView = !globalState.obstacleView;
                    updateViewsForFunction();
                    return true;
                }
                // The function items make that function current and open the function dialog on it.
                for (int function = FUNCTION_CURRENT_LOCATION; function <= FUNCTION_SATELLITE_POSITION; function++) {
                    // getLocationActionId maps each function code to its menu item id; the same
                    // mapping checks the current item below.
                    if (item.getItemId() == GlobalFunctions.getLocationActionId(function)) {
                        globalState.function = function;
                        updateViewsForFunction();
                        // Dismissing first keeps one dialog referenced; the function dialog then
                        // opens for the new mode.
                        dismissDialog();
                        dialog = new FunctionDialog(hostActivity, MainActivity.this);
                        return true;
                    }
                }
                if (item.getItemId() == R.id.action_help) {
                    // Leaving for the web page must not end the process (see onDestroy).
                    globalState.killProcessOnDestroy = false;
                    globalState.websiteUrl = null;
                    // Starting the web page activity pauses this one, which runs stopAll and
                    // finishes it; with killProcessOnDestroy cleared, the process survives.
                    startActivity(new Intent(hostActivity, WebviewActivity.class));
                    return true;
                }
                if (item.getItemId() == R.id.action_settings) {
                    dismissDialog();
                    dialog = new PreferenceDialog(hostActivity, hostActivity);
                    return true;
                }
                // False tells PopupMenu the click was not handled here.
                return false;
            }
        };

        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.menu_main, popup.getMenu());

        // Configure menu items dynamically
        popup.getMenu().findItem(R.id.action_obstacle_view).setChecked(globalState.obstacleView);
        // The obstacle item is enabled only in satellite mode, and point-to-location is disabled
        // while manualInput is set.
        popup.getMenu().findItem(R.id.action_obstacle_view).setEnabled(globalState.function == FUNCTION_SATELLITE_POSITION);
        popup.getMenu().findItem(R.id.action_point_to_loc).setEnabled(!globalState.manualInput);

        // Enable help menu only if network is available
        MenuItem it = popup.getMenu().findItem(R.id.action_help);
        // getActiveNetworkInfo returns null with no active network, which the null check treats as
        // offline.
        NetworkInfo activeNetwork = ((ConnectivityManager) hostActivity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        it.setEnabled(activeNetwork != null && activeNetwork.isConnected());

        // Show manual input warning if necessary
        if (globalState.manualInput && warningText.getVisibility() == View.GONE) {
            // A warning already visible is not restarted; this one records its start time with a
            // 5000 ms delay instead of the 15000 ms field default.
            warningShownTime = SystemClock.uptimeMillis();
            warningDelayMs = 5000;
            warningText.setBackgroundColor(Color.YELLOW);
            warningText.setText(hostActivity.getString(R.string.manual_input_location));
            warningText.setVisibility(View.VISIBLE);
        }

        // Select the current function in the menu
        int action = GlobalFunctions.getLocationActionId(globalState.function);
        // findItem returns null for an id missing from menu_main, so every function code needs an
        // item there.
        popup.getMenu().findItem(action).setChecked(true);

        // Show the popup menu anchored to the menu button
        popup.setOnMenuItemClickListener(menuHandler);
        popup.getMenu().findItem(action).setChecked(true);
        popup.show();
    };

    /**
     * Built in a field initializer, so it gets this during construction, before onCreate runs.
     */
    public final CameraPreviewListener previewFrameListener = new CameraPreviewListener(this);

    public float processTimeFiltered = -1.0F;
    public long warningShownTime = 0;
    public long warningDelayMs = 15000;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the "Back" button press.
     */
    @Override
    public final void onBackPressed() {
        AppLog.log("MainActivity", "onBackPressed");

        dismissDialog();
        // The second back press, or one routed through invokeSuperOnBackPressed, takes the default
        // back handling and leaves the screen.
        if (exitPending) {
            super.onBackPressed();
            return;
        }

        // Set before the prompt is shown, so any later back press skips the prompt.
        exitPending = true;
        // Prompt user to confirm exit.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.txt_really_exit).setMessage(R.string.txt_are_you_sure_exit)
                .setNegativeButton(android.R.string.no, new DialogClickListener(this, 0)) // cancel
                .setOnCancelListener(new DialogCancelListener(this))
                .setPositiveButton(android.R.string.yes, new DialogClickListener(this, 1)).show();
    }

    /**
     * Goes on with the default back handling (the exit prompt's Yes, or the prompt cancelled).
     */
    public static void invokeSuperOnBackPressed(MainActivity activity) {
        // Setting exitPending first makes onBackPressed take the default branch instead of
        // prompting again.
        activity.exitPending = true;
        activity.onBackPressed();
    }

    /**
     * Stops all listeners, timers, and sensors, then finishes the activity.
     */
    public final void stopAll() {
        // Test mode is cleared on every stop.
        globalState.testMode = false;
        dismissDialog();
        AppLog.log("MainActivity", "stopTimer");
        // A null check on each resource lets stopAll run more than once: onPause, onStop and
        // onDestroy all call it.
        if (timerExecutor != null) {
            timerExecutor.shutdown();
            timerExecutor = null;
        }

        AppLog.log("LocationHelper", "stop");
        // Removing updates with the same callback ends the updates requested in onResume.
        if (locationHelper.fusedClient != null) {
            locationHelper.fusedClient.removeLocationUpdates(locationHelper.locationCallback);
            locationHelper.fusedClient = null;
        }

        AppLog.log("CameraHelper", "stop");
        if (camera != null) {
            // Taking the preview out destroys its surface, which stops the preview and releases
            // the camera; a camera whose surface never came is released here. onResume opens it
            // again.
            ((FrameLayout) findViewById(R.id.cameraPreview)).removeAllViews();
            camera.release();
            camera = null;
        }
        // The shutter player is released and cleared here, in the same pass as the camera.
        if (cameraHelper.shutterPlayer != null) {
            cameraHelper.shutterPlayer.release();
            cameraHelper.shutterPlayer = null;
        }

        AppLog.log("SensorHelper", "stop");
        // Unregistering the listener ends all sensor callbacks to it.
        sensorHelper.sensorManager.unregisterListener(sensorHelper);

        // Because onPause calls stopAll, leaving the screen always finishes the activity, and
        // onDestroy may then kill the process.
        finish();
    }

    /**
     * Handle changes to configuration parameters such as orientation changes, keyboard availability, language, etc..
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Only logs. The language and layout chosen in onCreate are not applied again here.
        super.onConfigurationChanged(newConfig);
        AppLog.log("MainActivity", "onConfigurationChanged");
    }
}
