/*
 * Background thread that drives PermissionActivity's permission flow. After a one-second pause it
 * keeps requesting permissions until a request succeeds or the activity goes inactive. It then
 * opens MainActivity when location permission is granted and a compass is available. Every path,
 * including an interrupted sleep, ends by finishing the activity from this thread.
 */
package app.compass.handlers;

import android.content.Intent;

import com.mellalor.satellitecompass.MainActivity;
import com.mellalor.satellitecompass.PermissionActivity;
import app.geo.AppLog;

public final class PermissionThread extends Thread
{
    public final PermissionActivity activity;

    public PermissionThread(PermissionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        PermissionActivity activity = this.activity;
        try
        {
            Thread.sleep(1000L);
            // The 100 ms poll also ends once active turns false, so an activity the user has left
            // does not keep this loop running.
            while((PermissionActivity.requestNextPermission(activity) == false) && activity.active)
            {
                Thread.sleep(100L);
            }
            if (!activity.appState.hasLocationPermissions() || !activity.compassAvailable)
            {
                if (!activity.compassAvailable)
                {
                    // Without a compass, the thread idles in 500 ms steps until the activity
                    // becomes inactive and only then falls through to finish.
                    while (activity.active)
                    {
                        Thread.sleep(500L);
                    }
                }
                else
                {
                    // Only the case with a compass but no location permission posts work to the UI
                    // thread.
                    activity.runOnUiThread(new androidx.activity.b_2(12, this));
                }
            }
            else
            {
                AppLog.info("PermissionActivity", "Start MainActivity");
                Intent menuActivity = new Intent(activity, MainActivity.class);
                menuActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(menuActivity);
            }
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
            AppLog.error("PermissionActivity", "onResume " + e.getMessage());
        }
        AppLog.info("PermissionActivity", "permissionThread exit !!!!!!");
        activity.finish();
    }
}
