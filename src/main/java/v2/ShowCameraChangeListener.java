package v2;

import android.widget.CompoundButton;

import app.dialog.PreferenceDialog;

/**
 * The "show capture button" checkbox of the settings dialog: copies its state into
 * settings.showCamera (mode 1, the only one used).
 */
public final class ShowCameraChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final PreferenceDialog dialog;
    public final int mode;

    public ShowCameraChangeListener(PreferenceDialog dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.dialog.settings.showCamera = isChecked;
    }
}
