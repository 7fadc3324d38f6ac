/*
 * Routes a click on a FunctionDialog button by mode: mode 0 asks the dialog to request an address
 * if needed, and any other mode saves the location.
 */
package app.dialog;

import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final int mode;
    public final FunctionDialog dialog;

    public DialogButtonListener(FunctionDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                dialog.requestAddressIfNeeded();
                break;
            default:
                dialog.saveLocation();
                break;
        }
    }
}
