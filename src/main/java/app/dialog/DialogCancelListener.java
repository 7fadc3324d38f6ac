/*
 * Handles cancellation of the two settings dialogs, and the mode picks the dialog type. Mode 0
 * treats the dialog as a FunctionDialog: it saves the location, dismisses the dialog, then logs
 * and saves the shared globals. Any other mode treats it as a PreferenceDialog and logs and saves
 * its settings before dismissing it. Both paths end by reporting true to the host's
 * dismissDialogOnUi.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import com.mellalor.satellitecompass.MainActivity;

import app.geo.AppLog;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final Dialog dialog;
    public final ActivityHost host;

    public DialogCancelListener(Dialog dlg, ActivityHost h, int m) {
        this.mode = m;
        this.dialog = dlg;
        this.host = h;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        switch (mode) {
            case 0: {
                // The cast throws ClassCastException if mode 0 is paired with a dialog that is not
                // a FunctionDialog. The same is true of the PreferenceDialog cast in the other
                // branch.
                FunctionDialog dlg = (FunctionDialog) dialog;
                AppLog.info("FunctionDialog", "OnCancelListener");
                // saveLocation runs before savePreferences, so whatever it leaves in the dialog's
                // state is in place when the preferences are written.
                dlg.saveLocation();
                dlg.dialog.dismiss();
                dlg.globals.logState();
                dlg.globals.savePreferences();
                ((MainActivity) host).dismissDialogOnUi(true);
                break;
            }

            default: {
                PreferenceDialog dlg = (PreferenceDialog) dialog;

                AppLog.info("PreferenceDialog", "OnCancelListener");
                dlg.settings.logState();
                dlg.settings.savePreferences();
                dlg.dialog.dismiss();
                ((MainActivity) host).dismissDialogOnUi(true);
                break;
            }
        }
    }
}
