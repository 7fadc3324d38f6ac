/*
 * A SurfaceView that shows a camera's live preview and chooses its preview size. surfaceCreated
 * attaches the surface, starts the preview and records success in previewStarted. surfaceChanged
 * stops the preview, picks the listed size closest to the surface and applies it, restoring the
 * current size if the camera rejects it, then restarts. surfaceDestroyed stops the preview if this
 * view started it, releases the camera and clears the field. The static helpers parse the camera's
 * comma-separated "WxH" size list and round the chosen size down.
 */
package camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.geo.AppLog;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Splits the comma-separated size list read from the camera parameters.
     */
    public static final Pattern sizeSeparator = Pattern.compile(",");
    public final SurfaceHolder holder;

    public Camera camera;

    /**
     * True only after surfaceCreated has started the preview; surfaceDestroyed reads it to decide
     * whether stopPreview is needed.
     */
    public final AtomicBoolean previewStarted = new AtomicBoolean(false);

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        this.holder = getHolder();
        this.holder.addCallback(this);
        this.previewStarted.set(false);
    }

    // Picks the "WxH" entry closest to the requested size, in either orientation
    public static Point findBestPreviewSize(int width, int height, String strings) {
        // The score is the Manhattan distance |w-W|+|h-H|, tried on each entry both as given and
        // swapped. For a request of 720x1280 with "640x480,1280x720", 640x480 scores 880 both
        // ways, while 1280x720 swapped scores 0, so the search stops and returns 1280x720 as
        // listed.
        int bestWidth = 0;
        int bestHeight = 0;
        int diff = Integer.MAX_VALUE;
        String[] arrayOfString = sizeSeparator.split(strings);
        int i = arrayOfString.length;
        for (int j = 0; j < i; ++j) {
            String aString = arrayOfString[j];
            aString = aString.trim();
            // Entries without an 'x' are skipped without a log; entries whose numbers fail to
            // parse are logged and skipped.
            int dimPosition = aString.indexOf('x');
            if (dimPosition >= 0)
                try {
                    int newX = Integer.parseInt(aString.substring(0, dimPosition));
                    int newY = Integer.parseInt(aString.substring(dimPosition + 1));
                    int newDiff = Math.abs(newX - width) + Math.abs(newY - height);
                    // An exact match in either orientation ends the search at once.
                    if (newDiff == 0) {
                        bestWidth = newX;
                        bestHeight = newY;
                        break;
                    }
                    // The strict comparison keeps the earlier entry when two entries tie.
                    if (newDiff < diff) {
                        bestWidth = newX;
                        bestHeight = newY;
                        diff = newDiff;
                    }
                    newDiff = Math.abs(newX - height) + Math.abs(newY - width);
                    if (newDiff == 0) {
                        bestWidth = newX;
                        bestHeight = newY;
                        break;
                    }
                    if (newDiff < diff) {
                        bestWidth = newX;
                        bestHeight = newY;
                        diff = newDiff;
                    }
                } catch (NumberFormatException e) {
                    AppLog.error("CameraPreview", "findBestPreviewSizeValue new " + e);
                    e.printStackTrace();
                }
        }
        // Null when no entry parsed to a positive size, which sends the caller to its fallbacks.
        if (bestWidth > 0 && bestHeight > 0)
            return new Point(bestWidth, bestHeight);
        return null;
    }

    public static Point getCameraResolution(Camera.Parameters parameters, int width, int height) {
        Point theBestResolution = null;
        try {
            // The plural key is tried first, then the singular one.
            String previewSizeValueString = parameters.get("preview-size-values");
            if (previewSizeValueString == null)
                previewSizeValueString = parameters.get("preview-size-value");
            if (previewSizeValueString != null) {
                AppLog.debug("CameraPreview", "getCameraResolution Begin: [" + width + " " + height + "] " + previewSizeValueString);
                theBestResolution = findBestPreviewSize(width, height, previewSizeValueString);
            }
            // Fallback order: the best listed size, then the camera's current preview size, then
            // the requested size itself.
            if (theBestResolution == null) {
                Camera.Size defaultResolution = parameters.getPreviewSize();
                if (defaultResolution != null) {
                    AppLog.debug("CameraPreview", "getCameraResolution Default: " + defaultResolution.width + ", " + defaultResolution.height);
                    theBestResolution = new Point(defaultResolution.width,
                            defaultResolution.height);
                }
            }
            if (theBestResolution == null)
                theBestResolution = new Point(width, height);
            // Round both dimensions down to a multiple of 8
            theBestResolution.x = theBestResolution.x >> 3 << 3;
            // For example, 1084 >> 3 is 135 and 135 << 3 is 1080; a value already divisible by 8
            // stays the same.
            theBestResolution.y = theBestResolution.y >> 3 << 3;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("CameraPreview", "getCameraResolution " + e);
        }
        return theBestResolution;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        AppLog.debug("CameraPreview", "surfaceChanged " + width + " " + height);
        // Without a surface there is nothing to attach the preview to.
        if (this.holder.getSurface() == null)
            return;
        try {
            // The preview is stopped before its size changes; a failure here is only logged, and
            // the method carries on.
            this.camera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("CameraPreview", "surfaceChanged " + e.getMessage());
        }
        Camera.Parameters parameters = this.camera.getParameters();
        // The current size is kept so the catch below can restore it if the camera rejects the
        // chosen size.
        Camera.Size previewSize = parameters.getPreviewSize();
        try {
            Point bestPrSize = getCameraResolution(parameters, width, height);
            if (bestPrSize != null) {
                AppLog.debug("CameraPreview", "surfaceChanged getCameraResolution " + bestPrSize.x + " " + bestPrSize.y);
                parameters.setPreviewSize(bestPrSize.x, bestPrSize.y);
                this.camera.setParameters(parameters);
            }
        } catch (Exception e) {
            AppLog.error("CameraPreview", e.toString());
            AppLog.debug("CameraPreview", "surfaceChanged catch " + previewSize.width + " " + previewSize.height);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            this.camera.setParameters(parameters);
        }
        try {
            // The surface is reattached and the preview restarted whatever happened to the size.
            this.camera.setPreviewDisplay(this.holder);
            this.camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("CameraPreview", "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AtomicBoolean started = this.previewStarted;
        try {
            // Any preview that is already running is stopped before the new surface is attached.
            this.camera.stopPreview();
            this.camera.setPreviewDisplay(holder);
            this.camera.startPreview();
            started.set(true);
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.error("CameraPreview", "Error setting camera preview: " + e.getMessage());
            started.set(false);
            return;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.camera != null) {
            // stopPreview runs only if this view started the preview, but release always runs, and
            // nulling the field marks the camera as given up.
            if (this.previewStarted.get())
                this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
        this.previewStarted.set(false);
    }
}
