/*
 * Turns one raw camera preview frame into a saved photo. The frame is treated as a full Y plane
 * followed by interleaved V/U pairs (the NV21 layout) and converted to ARGB pixels. The image is
 * rotated 90 degrees, scaled up if it is shorter than the overlay, overlaid with the overlay
 * bitmap at its centre, and written as a JPEG to the path from CameraHelper.createPhotoFile. The
 * frame size comes from the camera's current parameters, so the camera must still be open with an
 * unchanged preview size. Every failure is logged and swallowed.
 */
package camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;

import app.geo.AppLog;

import java.io.File;
import java.io.FileOutputStream;

public final class SavePhotoTask implements Runnable {
    public final CameraHelper cameraHelper;

    public final Camera camera;

    public final byte[] previewData;

    public final Bitmap overlayBitmap;

    @Override
    public final void run() {
        Camera camera = this.camera;
        byte[] previewData = this.previewData;
        Bitmap overlayBitmap = this.overlayBitmap;
        try {
            double scale;
            // The dimensions come from the camera, not the data, so previewData must have been
            // captured at this preview size.
            int width = camera.getParameters().getPreviewSize().width;
            int height = camera.getParameters().getPreviewSize().height;
            int size = width * height;
            int[] rgb = new int[size];
            AppLog.debug("CameraHelper", "savePhotoTask camera w:" + width + " h:" + height);
            // Convert the YUV preview data to ARGB pixels
            int yp = 0;
            for (int j = 0; j < height; ++j) {
                // Each chroma row serves two luma rows and starts after the Y plane; with width
                // 640, rows 0 and 1 read from offset size and rows 2 and 3 from size+640.
                int uvp = (j >> 1) * width + size;
                int u = 0;
                int v = 0;
                for (int i = 0; i < width; ++i) {
                    // Reads past the end of a short buffer count as 0 instead of throwing, and
                    // luma is offset by 16 and clipped at 0.
                    int y1192 = (yp < previewData.length ? 255 & previewData[yp] : 0) - 16;
                    if (y1192 < 0)
                        y1192 = 0;
                    // A new V,U pair (V first) is read on every even column, so each pair covers a
                    // 2x2 pixel block.
                    if ((i & 0x1) == 0 && uvp < previewData.length) {
                        v = (255 & previewData[uvp++]) - 128;
                        u = (255 & previewData[uvp++]) - 128;
                    }
                    // The conversion is fixed point with results scaled by 1024, so 1192 is about
                    // 1.164 x 1024.
                    int y1192R = 1192 * y1192;
                    int r = y1192R + 1634 * v;
                    int g = y1192R - 833 * v - 400 * u;
                    int b = y1192R + 2066 * u;
                    // The clamp is 2^18-1, an 8-bit channel with 10 fractional bits.
                    if (r < 0) {
                        r = 0;
                    } else if (r > 262143) {
                        r = 262143;
                    }
                    if (g < 0) {
                        g = 0;
                    } else if (g > 262143) {
                        g = 262143;
                    }
                    if (b < 0) {
                        b = 0;
                    } else if (b > 262143) {
                        b = 262143;
                    }
                    // Each channel's top 8 of 18 bits is moved into its byte: r << 6 puts bits
                    // 10-17 at 16-23, g >> 2 at 8-15 and b >> 10 at 0-7, so a full r of 262143
                    // gives 0xFF0000.
                    rgb[yp++] = 0xFF000000 | r << 6 & 0xFF0000 | g >> 2 & 0xFF00 | b >> 10 & 0xFF;
                }
            }
            // RGB_565 keeps no alpha and fewer bits per channel than the ARGB array.
            Bitmap bitmap = Bitmap.createBitmap(rgb, width, height, Bitmap.Config.RGB_565);
            Matrix matrix = new Matrix();
            matrix.setRotate(90.0F, width / 2.0F, height / 2.0F);
            // Rotating by 90 degrees through createBitmap gives a bitmap with width and height
            // swapped, for example 640x480 becomes 480x640.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            AppLog.debug("CameraHelper", "savePhotoTask Rotated w:" + bitmap.getWidth() + " h:" + bitmap.getHeight() + " | ov. w:" + overlayBitmap.getWidth() + " h:" + overlayBitmap.getHeight());
            // Scale the photo up so it is at least as tall as the overlay
            if (bitmap.getHeight() < overlayBitmap.getHeight()) {
                double heightScale = overlayBitmap.getHeight();
                double bitmapHeight = bitmap.getHeight();
                Double.isNaN(heightScale);
                Double.isNaN(bitmapHeight);
                Double.isNaN(heightScale);
                Double.isNaN(bitmapHeight);
                Double.isNaN(heightScale);
                Double.isNaN(bitmapHeight);
                Double.isNaN(heightScale);
                Double.isNaN(bitmapHeight);
                scale = heightScale / bitmapHeight;
                double bitmapWidthScale = bitmap.getWidth();
                Double.isNaN(bitmapWidthScale);
                Double.isNaN(bitmapWidthScale);
                Double.isNaN(bitmapWidthScale);
                Double.isNaN(bitmapWidthScale);
                bitmapWidthScale *= scale;
                int bW = (int)Math.round(bitmapWidthScale);
                double heightByScale = bitmap.getHeight();
                Double.isNaN(heightByScale);
                Double.isNaN(heightByScale);
                Double.isNaN(heightByScale);
                Double.isNaN(heightByScale);
                heightByScale *= scale;
                int bH = (int)Math.round(heightByScale);
                AppLog.debug("CameraHelper", "savePhotoTask scaleTo " + scale + " w:" + bW + " h:" + bH);
                bitmap = Bitmap.createScaledBitmap(bitmap, bW, bH, true);
            }
            Canvas canvas = new Canvas(bitmap);
            AppLog.debug("CameraHelper", "savePhotoTask Scaled w:" + bitmap.getWidth() + " h:" + bitmap.getHeight());
            // These offsets centre the overlay; a 960-wide photo under a 720-wide overlay gives
            // left 120, and a larger overlay gives a negative offset that the canvas clips.
            int borderLeft = (bitmap.getWidth() - overlayBitmap.getWidth()) / 2;
            int borderTop = (bitmap.getHeight() - overlayBitmap.getHeight()) / 2;
            AppLog.debug("CameraHelper", "savePhotoTask drawOffset left:" + borderLeft + " top:" + borderTop);
            canvas.drawBitmap(overlayBitmap, borderLeft, borderTop, null);
            // A null path makes the FileOutputStream constructor throw, which the catch below
            // logs.
            File fp = CameraHelper.createPhotoFile();
            FileOutputStream fos = new FileOutputStream(fp);
            // JPEG at quality 100, the highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // Only the photo bitmap is recycled; the overlay stays usable by the caller.
            bitmap.recycle();
            System.gc();
            AppLog.debug("CameraHelper", "savePhotoTask done");
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("CameraHelper", "savePhotoTask " + e);
        }
    }

    public SavePhotoTask(CameraHelper cameraHelper, Camera camera, byte[] previewData, Bitmap overlayBitmap) {
        this.cameraHelper = cameraHelper;
        this.camera = camera;
        this.previewData = previewData;
        this.overlayBitmap = overlayBitmap;
    }
}
