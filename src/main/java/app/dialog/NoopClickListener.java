package app.dialog;

import android.content.DialogInterface;

/**
 * Stateless, so one instance can be shared by any number of buttons.
 */
public final class NoopClickListener implements DialogInterface.OnClickListener {
   @Override
   public void onClick(DialogInterface dialog, int whichButton) {
      // Nothing to do; the button only closes the dialog.
   }
}
