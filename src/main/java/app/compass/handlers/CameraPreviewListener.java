/*
 * Handles a preview frame by taking a snapshot of the activity's main view as a bitmap, then
 * passing the raw frame bytes, the camera and that bitmap to a SavePhotoTask on a new thread.
 */
package app.compass.handlers;

import android.graphics.Bitmap;
import android.hardware.Camera;

import camera.CameraHelper;
import camera.SavePhotoTask;
import com.mellalor.satellitecompass.MainActivity;
import app.geo.AppLog;

public final class CameraPreviewListener implements Camera.PreviewCallback
{
    public final MainActivity activity;

    public CameraPreviewListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onPreviewFrame(byte[] btdata, Camera camera)
    {
        MainActivity activity = this.activity;
        activity.getClass();
        AppLog.info("MainActivity", "oneShotPreviewListener");
        // The drawing cache is switched on only for this snapshot, so the bitmap has to be built
        // before the cache is switched off again at the end.
        activity.mainView.setDrawingCacheEnabled(true);
        Bitmap fullBitmap = Bitmap.createBitmap(activity.mainView.getDrawingCache());
        CameraHelper helper = activity.cameraHelper;
        helper.getClass();

        SavePhotoTask photoTask = new SavePhotoTask(helper, camera, btdata, fullBitmap);
        // Saving runs off the preview callback thread, so this callback returns without waiting
        // for the photo to be written.
        new Thread(photoTask).start();

        activity.mainView.setDrawingCacheEnabled(false);
    }
}
