package com.mellalor.satellitecompass.hardware;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mellalor.satellitecompass.GlobalFunctions;

/**
 * Overlay of the obstacle view: over the camera picture it marks where the selected satellite
 * stands. The main screen refresh (b_2 case 11) sets the offsets between the satellite and the
 * direction the camera looks at, in degrees, and sizes the drawing; the camera's field of view
 * (globals.horizontalViewAngle, globals.verticalViewAngle, in degrees) turns them into pixels.
 */
public class ObstacleView extends View {
    /** Field of view used while no camera has given one. */
    public static final float DEFAULT_VIEW_ANGLE = 60f;

    public final GlobalFunctions globals;
    public boolean aboveHorizon = false;
    public float azimuthOffset = 0;
    public float elevationOffset = 0;
    public int centerX = 0;
    public int centerY = 0;
    public Paint paint = null;
    public float lineScale = 1;
    public float markerSize = 30;

    public ObstacleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.globals = (GlobalFunctions) context.getApplicationContext();
    }

    /** Horizontal pixel of the satellite. The preview is turned by 90°, so the screen's width spans the camera's vertical angle. */
    public final float satelliteX() {
        float angle = globals.verticalViewAngle > 0 ? globals.verticalViewAngle : DEFAULT_VIEW_ANGLE;
        return centerX + azimuthOffset * getWidth() / angle;
    }

    /** Vertical pixel of the satellite: up is a higher elevation. */
    public final float satelliteY() {
        float angle = globals.horizontalViewAngle > 0 ? globals.horizontalViewAngle : DEFAULT_VIEW_ANGLE;
        return centerY - elevationOffset * getHeight() / angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint == null) {
            return;
        }
        // The cross marks where the camera looks.
        float arm = 10 * lineScale;
        canvas.drawLine(centerX - arm, centerY, centerX + arm, centerY, paint);
        canvas.drawLine(centerX, centerY - arm, centerX, centerY + arm, paint);
        // The circle marks the satellite, struck through when it is below the horizon.
        float x = satelliteX();
        float y = satelliteY();
        canvas.drawCircle(x, y, markerSize, paint);
        if (!aboveHorizon) {
            canvas.drawLine(x - markerSize, y - markerSize, x + markerSize, y + markerSize, paint);
        }
    }
}
