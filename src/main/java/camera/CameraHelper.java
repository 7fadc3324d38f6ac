/*
 * Plays the shutter sound and asks the host activity's camera for one preview frame, and builds a
 * timestamped JPEG path in a folder under the public Pictures directory. The constructor loads the
 * sound once, and start only plays it when loading worked. start needs the activity to be a
 * MainActivity. createPhotoFile is static and returns null when the folder cannot be made, so
 * callers must check for null.
 */
package camera;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Environment;

import app.geo.AppLog;

import com.mellalor.satellitecompass.MainActivity;
import com.mellalor.satellitecompass.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CameraHelper {
    public MediaPlayer shutterPlayer = null;
    public final Activity activity;

    public CameraHelper(Activity activity) {
        AppLog.debug("CameraHelper", "CameraHelper");
        this.activity = activity;
        try {
            // MediaPlayer.create can also return null rather than throw; either way a null
            // shutterPlayer just means start skips the sound.
            this.shutterPlayer = MediaPlayer.create(activity, R.raw.camera_click);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("CameraHelper", "MediaPlayer " + e);
            this.shutterPlayer = null;
        }
    }

    /**
     * Takes a photo: plays the shutter sound and asks the open camera (camera 0) for one preview
     * frame, which MainActivity.previewFrameListener turns into the saved picture.
     */
    public final void start() {
        AppLog.info("CameraHelper", "start");
        if (this.shutterPlayer != null) {
            this.shutterPlayer.start();
        }
        // The cast throws ClassCastException if this helper was built with any activity other than
        // MainActivity.
        MainActivity main = (MainActivity) this.activity;
        if (main.camera != null) {
            main.camera.setOneShotPreviewCallback(main.previewFrameListener);
        }
    }

    public static File createPhotoFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SatelliteCompass");
        if (dir.exists() || dir.mkdirs()) {
            // The name has one-second resolution, so two calls within the same second produce the
            // same path.
            String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())).format(Long.valueOf((new Date()).getTime()));
            File fp = new File(dir.getPath() + File.separator + "IMG_" + timeStamp + ".jpeg");
            AppLog.debug("CameraHelper", fp.toString());
            return fp;
        }
        AppLog.debug("CameraHelper", "Failed to create directory: " + dir.getPath());
        // Null signals that there is nowhere to write the photo.
        return null;
    }
}
