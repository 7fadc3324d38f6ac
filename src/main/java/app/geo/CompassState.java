package app.geo;

import android.content.Context;

import com.mellalor.satellitecompass.GlobalFunctions;

public final class CompassState {

    public double heading;
    public double pitch;
    public double roll;
    public final double radToDeg;
    public final double degToRad;

    public final GlobalFunctions globals;

    public CompassState(Context context) {
        this.heading = 0.0;
        this.pitch = 0.0;
        this.roll = 0.0;
        // 4·atan(1) is π, so these factors are 180/π and π/180.
        this.radToDeg = 180 / (4 * Math.atan(1));
        this.degToRad = 4 * Math.atan(1) / 180;

        // load the global shared variables
        this.globals = (GlobalFunctions) (context.getApplicationContext());
    }
}
