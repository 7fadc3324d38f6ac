package androidx.appcompat.app;

import android.graphics.Color;

import app.dialog.FunctionDialog;
import app.dialog.LocationLookupTask;
import app.geo.AppLog;

/**
 * Actions of the function dialog posted to the UI thread, chosen by c: 10 logs a satellite website
 * link being opened (d is its click listener); 11 shows the coordinates that LocationLookupTask
 * (d) found for the typed address, or marks the address field red when none were found.
 */
public final class j_2 implements Runnable {
    public final int c;
    public final Object d;

    public j_2(int c, Object d) {
        this.c = c;
        this.d = d;
    }

    @Override
    public final void run() {
        switch (this.c) {
            case 10:
                AppLog.info("FunctionDialog", "open website " + this.d);
                return;
            default: {
                LocationLookupTask task = (LocationLookupTask) this.d;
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
