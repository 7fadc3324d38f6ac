package com.mellalor.satellitecompass;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.location.LocationResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * Test helper: plays the phone for the app, as Robolectric lets it. It grants the permissions,
 * switches location on, adds sensors, starts the app from its launcher, accepts the consent
 * dialogs, and hands in sensor events and location fixes.
 */
public final class AppRun {
    /** The controller of the MainActivity that start() made. */
    public static ActivityController<MainActivity> controller;

    private AppRun() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        ShadowEnvironment.addExternalDir("sdcard");
        // The phone's camera 0 and its field of view.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("horizontal-view-angle", "60.0");
        parameters.set("vertical-view-angle", "45.0");
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);
        camera.release();
        // its speaker plays any sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    public static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    /** Runs the main looper for the given time of the app's clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits, in real time, until the condition holds, running the main looper meanwhile. */
    public static boolean await(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    /** Starts PermissionActivity and returns the intent its permission thread starts, or null. */
    public static Intent launch() {
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(permission).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    /** Starts the app from its launcher up to a resumed MainActivity, consents accepted. */
    public static MainActivity start() {
        grantAll();
        Intent intent = launch();
        if (intent == null) {
            throw new AssertionError("PermissionActivity did not start MainActivity");
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        for (Dialog consent = consent(); consent != null; consent = consent()) {
            consent.findViewById(R.id.buttonAccept).performClick();
            idle(0);
        }
        return main;
    }

    /** The consent dialog on the screen, or null. */
    public static Dialog consent() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.buttonAccept) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Opens the main screen's popup menu with its button and returns the list that shows it. */
    public static ListView openMenu(MainActivity main) {
        main.menuButton.performClick();
        idle(0);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            ListView list = find(windows.get(i), ListView.class);
            if (list != null) {
                return list;
            }
        }
        throw new AssertionError("no popup menu");
    }

    /** The menu item with this id in the open popup menu. */
    public static MenuItem menuItem(ListView list, int id) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == id) {
                return (MenuItem) list.getItemAtPosition(i);
            }
        }
        throw new AssertionError("no menu item " + id);
    }

    /** Opens the popup menu and clicks the item with this id, as the user would. */
    public static void clickMenu(MainActivity main, int id) {
        ListView list = openMenu(main);
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == id) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                idle(0);
                return;
            }
        }
        throw new AssertionError("no menu item " + id);
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A phone without a rotation vector sensor: accelerometer and magnetometer readings. */
    public static void sensors(MainActivity main, float[] accelerometer, float[] magnetometer) {
        SensorManager manager = main.sensorHelper.sensorManager;
        main.sensorHelper.onAccuracyChanged(main.sensorHelper.magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        for (int i = 0; i < 25; i++) {
            shadowOf(manager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(main.sensorHelper.accelerometer, accelerometer.clone()).build(),
                    main.sensorHelper.accelerometer);
            shadowOf(manager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(main.sensorHelper.magnetometer, magnetometer.clone()).build(),
                    main.sensorHelper.magnetometer);
        }
    }

    /** A fix as Google Play services would deliver it to the app's LocationCallback. */
    public static Location fix(MainActivity main, double latitude, double longitude, float accuracy) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        main.locationHelper.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        return location;
    }

    /** Moves the app's clock on by 50 ms and runs the main screen's frames until one is drawn. */
    public static void refresh() {
        MainActivity main = controller.get();
        long drawn = main.frameStartTime;
        idle(50);
        if (!await(() -> main.frameStartTime != drawn, 5000)) {
            throw new AssertionError("no frame drawn");
        }
    }
}
