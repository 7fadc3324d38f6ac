/*
 * On cancel, calls MainActivity.invokeSuperOnBackPressed with the stored activity and ignores
 * which dialog was cancelled.
 */
package app.compass.handlers;

import android.content.DialogInterface;

import com.mellalor.satellitecompass.MainActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    public final MainActivity mainActivity;

    public DialogCancelListener(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        MainActivity.invokeSuperOnBackPressed(mainActivity);
    }
}
