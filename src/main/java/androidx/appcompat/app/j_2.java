package androidx.appcompat.app;

import android.graphics.Color;

import app.dialog.FunctionDialog;
import app.dialog.LocationLookupTask;
import app.geo.AppLog;

/**
 * Actions of the function dialog posted to the UI thread, chosen by action: 10 logs a satellite
 * website link being opened (target is its click listener); 11 shows the coordinates that
 * LocationLookupTask (target) found for the typed address, or marks the address field red when none
 * were found.
 */
public final class j_2 implements Runnable {
    public final int action;
    public final Object target;

    public j_2(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 10:
                AppLog.info("FunctionDialog", "open website " + this.target);
                return;
            default: {
                LocationLookupTask task = (LocationLookupTask) this.target;
                FunctionDialog dialog = task.dialog;
                if (task.locationFound) {
                    dialog.showLatitude(task.latitude);
                    dialog.showLongitude(task.longitude);
                    dialog.setFunction(dialog.functionMode, false);
                } else {
                    dialog.addressField.setBackgroundColor(Color.RED);
                }
            }
        }
    }
}
