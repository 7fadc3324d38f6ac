/*
 * Holds a mutable position starting at 0, fixed degree–radian factors, and the Context's
 * application cast to GlobalFunctions.
 */
package app.geo;

import android.content.Context;

import com.mellalor.satellitecompass.GlobalFunctions;

public final class CompassState {

    public double latitude;
    public double longitude;
    public double altitude;
    public final double degreesPerRadian;
    public final double radPerDeg;

    public final GlobalFunctions globals;

    public CompassState(Context context) {
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.altitude = 0.0;
        // 4·atan(1) is π, so this is 180/π ≈ 57.2958, and radPerDeg below is its reciprocal.
        this.degreesPerRadian = 180 / (4 * Math.atan(1));
        this.radPerDeg = 4 * Math.atan(1) / 180;

        // load the global shared variables
        this.globals = (GlobalFunctions) (context.getApplicationContext());
    }
}
