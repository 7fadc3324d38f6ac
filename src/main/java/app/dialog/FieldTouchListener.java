package app.dialog;

import android.view.MotionEvent;
import android.view.View;

/**
 * Mode 0 focuses the latitude field and mode 1 the address field. Returns false, so the touch
 * still reaches the view.
 */
public final class FieldTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;

    public FieldTouchListener(int m, Object t) {
        this.mode = m;
        this.target = t;
    }

    @Override
    public boolean onTouch(View v, MotionEvent occurredEvent) {
        switch (mode) {
            case 0: {
                FunctionDialog dlg = (FunctionDialog) target;
                dlg.setEditTextFocus(dlg.latitudeField, true);
                break;
            }

            default: {
                FunctionDialog dlg = (FunctionDialog) target;
                dlg.setEditTextFocus(dlg.addressField, true);
                break;
            }
        }
        return false;
    }
}
