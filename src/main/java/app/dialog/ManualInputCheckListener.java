/*
 * Copies a checkbox's state into the PreferenceDialog's settings as hideNeedle whenever the box
 * changes.
 */
package app.dialog;

import android.widget.CompoundButton;

public final class ManualInputCheckListener implements CompoundButton.OnCheckedChangeListener {
   public final PreferenceDialog dialog;

   public ManualInputCheckListener(PreferenceDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      this.dialog.settings.hideNeedle = isChecked;
   }
}
