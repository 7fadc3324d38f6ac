/*
 * Touch handler for PreferenceDialog fields: kind 0 gives focus to the compass offset field, and
 * any other kind gives it to the point list size field.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class FieldTouchListener2 implements View.OnTouchListener {
   public final PreferenceDialog dialog;
   public final int kind;

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      if(this.kind == 0) {
         this.dialog.setEditTextFocus(this.dialog.compassOffsetEdit, true);
      } else {
         this.dialog.setEditTextFocus(this.dialog.pointListSizeEdit, true);
      }

      // Returning false leaves the touch to the field's normal handling.
      return false;
   }

   public FieldTouchListener2(PreferenceDialog dialog, int kind) {
      this.kind = kind;
      this.dialog = dialog;
   }
}
