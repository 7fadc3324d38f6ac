/*
 * Builds and shows a consent dialog from a layout id, optionally fills its message view with HTML,
 * and wires its accept and decline buttons. Accept goes through MultiClickListener mode 0 and
 * decline through DeclineClickListener. Both call saveAcceptance, which stores the answer as a
 * boolean preference whose key depends on which layout the dialog was built from.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import com.mellalor.satellitecompass.MainActivity;
import com.mellalor.satellitecompass.R;

public final class PolicyDialog {
    public final Dialog dialog;
    public final Activity activity;
    public final int layoutId;

    public PolicyDialog(MainActivity activity, int dialogId, String message, MainActivity parent) {
        this.activity = activity;
        this.layoutId = dialogId;
        this.dialog = new Dialog(activity, R.style.NoTitleBar);
        dialog.setContentView(layoutId);
        // Because the dialog is not cancelable, the back key and outside touches cannot close it,
        // and one of the two buttons has to be pressed.
        dialog.setCancelable(false);

        if(message != null) {
            TextView textView = dialog.findViewById(R.id.textViewMessage);
            // From Android N, fromHtml takes a mode flag, and compact mode is used. Older releases
            // fall back to the one-argument form.
            textView.setText((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(message));
        }

        Button accept = (Button) dialog.findViewById(R.id.buttonAccept);
        accept.setOnClickListener(new MultiClickListener(this, 0, parent));

        Button decline = (Button) dialog.findViewById(R.id.buttonDecline);
        decline.setOnClickListener(new DeclineClickListener(this, parent, activity));

        // show is called last in the constructor, so both listeners are attached before the user
        // can press anything.
        dialog.show();
    }

    public final void saveAcceptance(boolean accepted) {
        SharedPreferences.Editor preferencesEditor =
            PreferenceManager.getDefaultSharedPreferences(activity).edit();

        // Only the privacy_policy, disclaimer and yourlocation layouts map to a key. Any other
        // layout id puts nothing, though apply still runs.
        if (layoutId == R.layout.privacy_policy) {
            preferencesEditor.putBoolean(activity.getResources().getString(R.string.key_privacyPolicyAccepted), accepted);
        } else if (layoutId == R.layout.disclaimer) {
            preferencesEditor.putBoolean(activity.getResources().getString(R.string.key_disclaimerAccepted), accepted);
        } else if (layoutId == R.layout.yourlocation) {
            preferencesEditor.putBoolean(activity.getResources().getString(R.string.key_locationAccepted), accepted);
        }
        // apply commits the edit asynchronously, so the click handler does not block on disk.
        preferencesEditor.apply();
    }
}
