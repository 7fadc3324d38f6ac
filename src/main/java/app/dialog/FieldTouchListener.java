package app.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.textfield.j_2;

/**
 * Modes 0 and 1 focus the latitude or address field, and other modes need a j_2 target. Returns
 * false, so the touch still reaches the view.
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

            case 1: {
                FunctionDialog dlg = (FunctionDialog) target;
                dlg.setEditTextFocus(dlg.addressField, true);
                break;
            }

            default: {
                j_2 menu = (j_2) target;
                if (occurredEvent.getAction() == MotionEvent.ACTION_UP) {
                    long diffTime = System.currentTimeMillis() - menu.o;
                    // A release 0 to 300 ms after the stored time leaves m unchanged. A negative
                    // or longer gap clears m before u() runs, then m is set true and the time
                    // restamped.
                    boolean tapped = diffTime < 0 || diffTime > 300;

                    if (tapped) menu.m = false;
                    menu.u();
                    menu.m = true;
                    menu.o = System.currentTimeMillis();
                }
                break;
            }
        }
        return false;
    }
}
