/*
 * Builds and shows an untitled, cancelable calibration dialog as soon as it is constructed, with
 * its OK button wired to CalibrateOkListener.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;

import com.mellalor.satellitecompass.R;

public final class CalibrateDialog extends Dialog {
   public final Dialog dialog;

   public CalibrateDialog(Activity activity, ActivityHost callback) {
      super(activity);
      // This inner dialog, not the outer object, holds the layout and is shown; the OK listener
      // dismisses it through the public field.
      Dialog dialog = new Dialog(activity, R.style.NoTitleBar);
      this.dialog = dialog;
      this.dialog.setContentView(R.layout.calibrate);
      this.dialog.setCancelable(true);
      Button buttonOk = (Button)this.dialog.findViewById(R.id.buttonOk);
      buttonOk.setOnClickListener(new CalibrateOkListener(this, callback));
      this.dialog.show();
   }
}
