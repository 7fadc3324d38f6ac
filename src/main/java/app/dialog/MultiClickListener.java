/*
 * Shared click handler chosen by mode. Mode 0 is the accept button of a PolicyDialog: it stores
 * acceptance, dismisses the dialog and reports false to the MainActivity. Any other mode counts
 * clicks for a PreferenceDialog. Once the count passes ten while test mode is off, it turns test
 * mode on. It then turns the version text red with the log file path appended, enables file
 * logging for the activity, and posts a b_2 action to the UI thread.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;

import com.mellalor.satellitecompass.MainActivity;

import androidx.activity.b_2;

import app.geo.AppLog;

public final class MultiClickListener implements View.OnClickListener {
    public final int mode;

    public final Object owner;
    public final Object target;

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                pd().saveAcceptance(true);
                pd().dialog.dismiss();
                acc().dismissDialogOnUi(false);
                break;
            default: {
                PreferenceDialog pd = (PreferenceDialog) owner;
                Activity act = (Activity) target;

                // More than ten clicks switch test mode on once
                pd.selectedIndex += 1;
                // The testMode check ensures the text is appended only once, since later clicks
                // still raise the count but skip this block.
                if (pd.selectedIndex > 10 && !pd.settings.testMode) {
                    pd.settings.testMode = true;
                    pd.versionView.setTextColor(0xffff0000);
                    CharSequence versionText = pd.versionView.getText();
                    pd.versionView.setText(versionText + "\n-\n" + AppLog.logFile.getAbsolutePath());
                    AppLog.setFileLogging(act, pd.settings.testMode);

                    act.runOnUiThread(new b_2(14, act));
                }
            }
        }
    }

    /**
     * These helpers cast on every call and only hold in mode 0, where owner is a PolicyDialog and
     * target the MainActivity.
     */
    private PolicyDialog pd() { return (PolicyDialog) owner; }
    private MainActivity acc() { return (MainActivity) target; }

    public MultiClickListener(Object o, int m, MainActivity t) {
        mode = m;
        owner = o;
        target = t;
    }
}
