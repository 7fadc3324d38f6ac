/*
 * Handles the calibration OK tap by dismissing the owner's inner dialog and then calling the
 * host's dismissDialogOnUi with false.
 */
package app.dialog;

import android.view.View;

import com.mellalor.satellitecompass.MainActivity;

public final class CalibrateOkListener implements View.OnClickListener {
   public final CalibrateDialog owner;
   public final ActivityHost callback;

   @Override
   public final void onClick(View view) {
      this.owner.dialog.dismiss();
      // The host passed in must be a MainActivity, or this cast throws ClassCastException.
      MainActivity callee = (MainActivity)this.callback;
      callee.dismissDialogOnUi(false);
   }

   public CalibrateOkListener(CalibrateDialog owner, ActivityHost callback) {
      this.owner = owner;
      this.callback = callback;
   }
}
