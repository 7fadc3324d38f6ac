/*
 * Robolectric tests that drive the permission start screen, the main screen's camera preview and
 * its photo capture through shadows of the permission system, the location manager and the camera.
 * Permission requests are answered by hand: a test waits until the activity asks for a permission,
 * then calls answer. The capture tests click the capture button, feed one synthetic YUV frame to
 * the preview callback, wait for the save task's log line and decode the saved JPEG to check its
 * size and pixels.
 */
package com.mellalor.satellitecompass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import camera.CameraPreview;

/** Jobs 1, 11 and 12: start and permissions, camera preview, photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HardwareTest {

    /**
     * Checks that the newest request names the expected permission, then replies as the user
     * would. A grant is first recorded in the application shadow, so permission checks made after
     * the reply agree with it; a denial leaves the shadow unchanged. The reply goes straight to
     * onRequestPermissionsResult with request code 10.
     */
    static void answer(PermissionActivity activity, String permission, int result) {
        String asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
        assertEquals(permission, asked);
        // the user answers once the request is on the screen
        assertTrue(AppRun.await(activity.requestPending::get, 5000));
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        activity.onRequestPermissionsResult(10, new String[]{permission}, new int[]{result});
    }

    /**
     * True only when a request has been made and its first permission is the given one; earlier
     * requests are not looked at, so callers poll this until the newest request matches.
     */
    static boolean asked(PermissionActivity activity, String permission) {
        return shadowOf(activity).getLastRequestedPermission() != null
                && shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].equals(permission);
    }

    @Test
    public void permissionsAreAskedInOrderThenMainActivityStarts() {
        // A rotation vector sensor, unlike the no-compass test below, which adds only a magnetic
        // field sensor.
        AppRun.addSensor(Sensor.TYPE_ROTATION_VECTOR);
        AppRun.grantAll();
        // Everything is granted, then the three permissions the screen has to ask for are taken
        // back, so each one gets requested.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) AppRun.context().getSystemService(Context.LOCATION_SERVICE);
        // With location off, the screen has to send the user to the location settings before any
        // permission request.
        shadowOf(locationManager).setLocationEnabled(false);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // location services first: the settings screen
        assertTrue(AppRun.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(locationManager).setLocationEnabled(true);
        // Location is turned on before the result arrives, so the screen can move on to the
        // permission requests.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        String[] order = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        for (String permission : order) {
            // Each permission is asked for only after the previous one is answered, so the test
            // waits for each in turn, up to nine seconds.
            assertTrue(permission, AppRun.await(() -> asked(activity, permission), 9000));
            answer(activity, permission, PackageManager.PERMISSION_GRANTED);
        }
        // With all three granted, the next started activity must be the main screen.
        assertTrue(AppRun.await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(MainActivity.class.getName());
        }, 5000));
    }

    @Test
    public void deniedPermissionShowsItAndFinishes() {
        AppRun.addSensor(Sensor.TYPE_ROTATION_VECTOR);
        AppRun.grantAll();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertTrue(AppRun.await(() -> asked(activity, Manifest.permission.CAMERA), 5000));
        answer(activity, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        // A denial shows a toast holding the permission's name and ends the screen.
        assertEquals(Manifest.permission.CAMERA, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutCompassTheNoCompassScreenStillAsksForPermissions() {
        // Only a magnetic field sensor and no rotation vector, so the screen with the OK button is
        // shown.
        AppRun.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        AppRun.grantAll();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        LocationManager locationManager = (LocationManager) AppRun.context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(false);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        View ok = activity.findViewById(R.id.buttonOk);
        assertNotNull(ok);
        // location off: OK opens the settings screen, and the screen is not held meanwhile
        long clicked = System.nanoTime();
        ok.performClick();
        assertTrue(System.nanoTime() - clicked < 2_500_000_000L);
        assertTrue(AppRun.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // back with location still off, OK opens it again
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        ok.performClick();
        assertTrue(AppRun.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000));
        settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        // With location on, OK now goes on to the camera request.
        ok.performClick();
        assertTrue(AppRun.await(() -> asked(activity, Manifest.permission.CAMERA), 5000));
        activity.active = false;
    }

    @Test
    public void revokedPermissionSendsMainActivityOut() {
        AppRun.addSensor(Sensor.TYPE_ROTATION_VECTOR);
        // The main screen starts with every permission it needs. After a pause, fine location is
        // revoked, and a freshly built main screen finishes during setup.
        MainActivity main = AppRun.start();
        AppRun.controller.pause();
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(next.isFinishing());
    }

    @Test
    public void cameraPreviewPicksTheClosestSize() {
        // 600x470 lies closest to 640x480; the space before that entry does not stop it from being
        // read.
        assertEquals(new Point(640, 480), CameraPreview.findBestPreviewSize(600, 470, "320x240, 640x480,1280x720"));
        // either orientation, first entry on ties, bad entries skipped
        assertEquals(new Point(640, 480), CameraPreview.findBestPreviewSize(480, 640, "640x480,480x640"));
        // Entries without two numbers, such as axb and 1024, are skipped, and with no readable
        // entry the result is null.
        assertEquals(new Point(320, 240), CameraPreview.findBestPreviewSize(300, 200, "axb,320x240,1024"));
        assertNull(CameraPreview.findBestPreviewSize(300, 200, "x,none"));
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // The size is taken from the parameter list and rounded down to multiples of 8: 325x245
        // becomes 320x240.
        parameters.set("preview-size-values", "325x245,1283x722");
        assertEquals(new Point(320, 240), CameraPreview.getCameraResolution(parameters, 300, 200));
        // With no list and an empty current value, the set preview size is used and rounded the
        // same way: 203x150 becomes 200x144, even for a 1x1 screen.
        parameters.remove("preview-size-values");
        parameters.set("preview-size-value", "");
        parameters.setPreviewSize(203, 150);
        assertEquals(new Point(200, 144), CameraPreview.getCameraResolution(parameters, 1, 1));
        camera.release();
    }

    /**
     * The first file in the app's pictures folder, or null when the folder is missing or empty;
     * the capture tests read the photo from here.
     */
    static File photo() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "SatelliteCompass").listFiles();
        return files == null || files.length == 0 ? null : files[0];
    }

    /**
     * Builds a YUV 4:2:0 frame of the current preview size: width times height luma bytes all set
     * to y, then half as many chroma bytes set to uv, so a 4x2 preview has 8 + 4 = 12 bytes. A
     * fraction of 2 keeps only the first half of those bytes. The shutter player must be playing
     * after the click, and the save waits up to ten seconds before the file is decoded.
     */
    static Bitmap capture(MainActivity main, byte y, byte uv, int fraction) {
        assertEquals(View.VISIBLE, main.captureButton.getVisibility());
        main.captureButton.performClick();
        assertTrue(main.cameraHelper.shutterPlayer.isPlaying());
        Camera.Size size = main.camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, y);
        Arrays.fill(frame, size.width * size.height, frame.length, uv);
        shadowOf(main.camera).invokePreviewCallback(Arrays.copyOf(frame, frame.length / fraction));
        assertTrue(AppRun.await(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("CameraHelper").stream()
                .anyMatch(log -> log.msg.equals("savePhotoTask done")), 10000));
        try {
            byte[] jpeg = java.nio.file.Files.readAllBytes(photo().toPath());
            return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void cameraPreviewShowsAndCaptureSavesThePhotoUnderTheScreen() {
        AppRun.addSensor(Sensor.TYPE_ROTATION_VECTOR);
        MainActivity main = AppRun.start();
        FrameLayout preview = main.findViewById(R.id.cameraPreview);
        // The preview view is the frame's first child, and camera 0 is the one opened.
        assertTrue(preview.getChildAt(0) instanceof CameraPreview);
        assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());

        Camera.Size size = main.camera.getParameters().getPreviewSize();
        int overlay = main.mainView.getHeight();
        Bitmap picture = capture(main, (byte) 128, (byte) 128, 1);
        // turned by 90°, then scaled up to the screen's height when it is lower
        double scale = Math.max(1.0, overlay / (double) size.width);
        assertTrue(scale > 1.0);
        assertEquals(Math.round(size.height * scale), picture.getWidth());
        assertEquals(Math.round(size.width * scale), picture.getHeight());
        // Y 128 is grey 130; the left edge of the screen has no view over the picture
        int pixel = picture.getPixel((picture.getWidth() - main.mainView.getWidth()) / 2 + 2, picture.getHeight() / 2);
        assertEquals(130, Color.red(pixel), 4);
        assertEquals(130, Color.blue(pixel), 4);

        // leaving the screen releases the camera
        Camera camera = main.camera;
        AppRun.controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void yuvConversionClampsAndToleratesAShortFrame() {
        AppRun.addSensor(Sensor.TYPE_ROTATION_VECTOR);
        MainActivity main = AppRun.start();
        // Full brightness clamps to white. Half a frame holds the upper three quarters of the
        // rows and no colour: turned by 90°, they are the right part, the rest comes out black.
        Bitmap picture = capture(main, (byte) 255, (byte) 128, 2);
        // Half of the width the picture has beyond the main view marks where the screen's left
        // edge falls in the centred picture.
        int border = (picture.getWidth() - main.mainView.getWidth()) / 2;
        // Three pixels in from the screen's right edge lies in the rows the half frame held; two
        // pixels in from the left edge lies in the missing part.
        int present = picture.getPixel(picture.getWidth() - border - 3, picture.getHeight() / 2);
        int missing = picture.getPixel(border + 2, picture.getHeight() / 2);
        assertArrayEquals(new int[]{255, 255, 255}, new int[]{Color.red(present), Color.green(present), Color.blue(present)});
        assertEquals(0, Color.red(missing), 4);
    }
}
