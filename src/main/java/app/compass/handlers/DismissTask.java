/*
 * Runnable that logs a dismissal and, only when isDismissed was true at construction, has the
 * activity refresh its views through updateViewsForFunction. An exception from that refresh is
 * printed and logged, and none escapes run.
 */
package app.compass.handlers;

import com.mellalor.satellitecompass.MainActivity;
import app.geo.AppLog;

public final class DismissTask implements Runnable
{
    public final MainActivity activity;
    public final boolean isDismissed;

    public DismissTask(MainActivity activity, boolean isDismissed)
    {
        this.activity = activity;
        this.isDismissed = isDismissed;
    }

    @Override
    public final void run()
    {
        MainActivity activity = this.activity;
        activity.getClass();
        try
        {
            AppLog.info("MainActivity", "isDismissed");

            if(this.isDismissed)
            {
                activity.updateViewsForFunction();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            AppLog.error("MainActivity", e.getMessage());
        }
    }
}
