package com.google.android.material.search;

import android.view.MotionEvent;
import android.view.View;

import app.dialog.FunctionDialog;
import app.dialog.PreferenceDialog;

/**
 * Touch listener that gives a dialog field the focus: mode 1 the longitude field of the function
 * dialog, mode 2 the satellite list size of the settings dialog. Returns false, so the touch still
 * reaches the field.
 */
public final class c_2 implements View.OnTouchListener {
    public final Object dialog;
    public final int mode;

    public c_2(Object dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.mode == 1) {
            FunctionDialog dlg = (FunctionDialog) this.dialog;
            dlg.setEditTextFocus(dlg.longitudeField, true);
        } else {
            PreferenceDialog dlg = (PreferenceDialog) this.dialog;
            dlg.setEditTextFocus(dlg.satListSizeEdit, true);
        }
        return false;
    }
}
