package com.mellalor.satellitecompass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, which plays the phone (see README):
 * mvn -q test -Dtest=AppStart -Dlatitude=52.0 -Dlongitude=5.0 [-Daccelerometer=x,y,z]
 * [-Dmagnetometer=x,y,z] [-Dfunction=0|1|2] [-Dpng=target/screen.png]
 * The app starts at PermissionActivity with the permissions granted, goes on to MainActivity, gets
 * the sensor readings (m/s², μT) and the fix that Google Play services would deliver, refreshes its
 * screen, and the texts of the main screen are printed and the screen is written as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    static float[] readings(String name, String fallback) {
        String[] parts = System.getProperty(name, fallback).split(",");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return values;
    }

    @Test
    public void start() throws Exception {
        AppRun.addSensor(Sensor.TYPE_ACCELEROMETER);
        AppRun.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        MainActivity main = AppRun.start();
        main.globalState.function = Integer.parseInt(System.getProperty("function", "0"));
        main.updateViewsForFunction();
        AppRun.sensors(main, readings("accelerometer", "0,0,9.81"), readings("magnetometer", "0,20,-40"));
        AppRun.fix(main, Double.parseDouble(System.getProperty("latitude", "52.0")),
                Double.parseDouble(System.getProperty("longitude", "5.0")), 5f);
        for (int i = 0; i < 3; i++) {
            AppRun.refresh();
        }
        StringBuilder screen = new StringBuilder("== main screen ==\n");
        for (TextView view : new TextView[]{main.statusText, main.azimuthView, main.gpsDataView, main.warningText}) {
            if (view.getVisibility() == View.VISIBLE) {
                screen.append(main.getResources().getResourceEntryName(view.getId())).append(": ")
                        .append(view.getText()).append('\n');
            }
        }
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.append("screen written to ").append(png);
        System.out.println(screen);
    }
}
