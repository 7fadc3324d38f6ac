/*
 * Button listener whose behaviour is fixed at construction: action 0 clears the activity's
 * exitPending flag, and any other value calls MainActivity.invokeSuperOnBackPressed; the clicked
 * button index is ignored.
 */
package app.compass.handlers;

import android.content.DialogInterface;

import com.mellalor.satellitecompass.MainActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
    public final int action;
    public final MainActivity activity;

    public DialogClickListener(MainActivity activity, int action)
    {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (action)
        {
            case 0:
                activity.exitPending = false;
                break;
            default:
                MainActivity.invokeSuperOnBackPressed(activity);
                break;
        }
    }
}
