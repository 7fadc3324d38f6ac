/*
 * Handles the decline button of a policy dialog. It stores a refusal through the dialog, dismisses
 * it, reports false to the host's dismissDialogOnUi, and then finishes the activity.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;

import com.mellalor.satellitecompass.MainActivity;

public final class DeclineClickListener implements View.OnClickListener {
    public final PolicyDialog dialog;
    public final Activity activity;
    public final ActivityHost host;

    /**
     * Both activity arguments are MainActivity instances. The first is kept as the host that is
     * told about the dismissal, and the second as the activity that is finished.
     */
    public DeclineClickListener(PolicyDialog pd, MainActivity a, MainActivity act) {
        dialog = pd;
        host = a;
        activity = act;
    }

    @Override
    public void onClick(View view) {
        dialog.saveAcceptance(false);
        dialog.dialog.dismiss();
        ((MainActivity) host).dismissDialogOnUi(false);
        activity.finish();
    }
}
