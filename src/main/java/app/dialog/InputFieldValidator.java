/*
 * Checks text fields when their editor action fires, and the mode picks both the field and the
 * dialog. Mode 0 checks a FunctionDialog's longitude, mode 1 starts an address geocode on a
 * background thread, and any other mode checks a PreferenceDialog list size. Valid input is shown
 * with a white background and black text. Rejected or clamped input is shown red, and the field is
 * rewritten with the value actually used. The handler returns false, so the action is not consumed
 * and default editor handling still runs.
 */
package app.dialog;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mellalor.satellitecompass.R;

import java.util.Locale;

import app.geo.AppLog;

public final class InputFieldValidator implements TextView.OnEditorActionListener {
    public final int mode;
    public final Dialog dialog;

    public InputFieldValidator(Dialog dlg, int m) {
        this.mode = m;
        this.dialog = dlg;
    }

    @Override
    public boolean onEditorAction(TextView editText, int actionId, KeyEvent event) {
        switch (mode) {
            case 0: {
                FunctionDialog dlg = (FunctionDialog) dialog;

                // Empty text skips parsing and goes straight to the red 0.0 reset in the else
                // branch.
                if (dlg.longitudeField.getText().length() > 0) {
                    try {
                        double longitude = Double.parseDouble(dlg.longitudeField.getText().toString());
                        // Longitude is kept in 0 to 180 inclusive. Out-of-range input is folded to
                        // its absolute value modulo 180, so -190 becomes 10 and 200 becomes 20,
                        // and the field is marked red.
                        if (longitude < 0 || longitude > 180.0) {
                            longitude = Math.abs(longitude) % 180.0;
                            dlg.longitudeField.setBackgroundColor(0xffff0000);
                            dlg.longitudeField.setTextColor(0xffffffff);
                        } else {
                            dlg.longitudeField.setBackgroundColor(0xffffffff);
                            dlg.longitudeField.setTextColor(0xff000000);
                        }

                        // In functionMode 2 the value is shown with one decimal, otherwise with
                        // six. For example, 12.345678 shows as 12.3 in mode 2 and as 12.345678 in
                        // other modes.
                        if (dlg.functionMode == 2) {
                            dlg.longitudeField.setText(String.format(Locale.ENGLISH, "%.1f", Math.abs(longitude)));
                        } else {
                            dlg.longitudeField.setText(String.format(Locale.ENGLISH, "%.6f", Math.abs(longitude)));
                        }
                        // The address request only follows a successful parse, so a folded value
                        // still triggers it but unparseable text does not.
                        dlg.requestAddressIfNeeded();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.error("FunctionDialog", "editLatitude " + e);
                        dlg.longitudeField.setBackgroundColor(0xffff0000);
                        dlg.longitudeField.setTextColor(0xffffffff);
                        // If parsing fails, the field is reset to 0.0 and no address request is
                        // made.
                        dlg.longitudeField.setText(String.format(Locale.ENGLISH, "%.1f", 0.0d));
                    }
                } else {
                    dlg.longitudeField.setBackgroundColor(0xffff0000);
                    dlg.longitudeField.setTextColor(0xffffffff);
                    dlg.longitudeField.setText(String.format(Locale.ENGLISH, "%.1f", 0.0d));
                }
                break;
            }

            case 1: {
                FunctionDialog dlg = (FunctionDialog) dialog;
                // A lookup needs both a non-empty address and a network connection. Empty text
                // with a network present does nothing except drop the focus below.
                if (dlg.addressField.getText().length() > 0 && dlg.networkConnected) {
                    String address = dlg.addressField.getText().toString();
                    if (!dlg.locationRequestRunning && dlg.networkConnected) {
                        // The flag is set before the thread starts, so a second editor action
                        // cannot start another lookup while this one counts as running. The lookup
                        // thread keeps the UI thread free.
                        dlg.locationRequestRunning = true;
                        AppLog.info("FunctionDialog", "downloadLatLongAlt for: " + address);
                        Thread geocoder = new Thread(new LocationLookupTask(dlg, address));
                        geocoder.start();
                    }
                } else if (!dlg.networkConnected) {
                    // Without a network the typed address is left in place. The only signal is a
                    // gray field with red text.
                    dlg.addressField.setBackgroundColor(dlg.activity.getResources().getColor(R.color.colorGray));
                    dlg.addressField.setTextColor(dlg.activity.getResources().getColor(R.color.red));
                }
                // Focus is dropped on every path of this mode, whether or not a lookup started.
                dlg.setEditTextFocus(dlg.addressField, false);
                break;
            }

            default: {
                PreferenceDialog dlg = (PreferenceDialog) dialog;
                if (editText.getText().length() > 0) {
                    try {
                        int listSize = Integer.parseInt(editText.getText().toString());
                        // The list size must be 1 to 25. Outside that range it is clamped, so 0
                        // becomes 1 and 40 becomes 25, and it is marked red. Clamped values are
                        // only written back to the field, and no resize is done for them.
                        if (listSize < 1 || listSize > 25) {
                            if (listSize < 1) listSize = 1;
                            if (listSize > 25) listSize = 25;
                            editText.setBackgroundColor(0xffff0000);
                            editText.setTextColor(0xff000000);
                        } else {
                            editText.setBackgroundColor(0xffffffff);
                            editText.setTextColor(0xff000000);
                            boolean resized = false;
                            // The same mode serves two list-size fields, and the view id decides
                            // whether the satellite list or the point list is resized.
                            if (editText.getId() == R.id.editSatListSize) {
                                resized = dlg.resizeSatellites(listSize);
                            } else {
                                resized = dlg.resizePoints(listSize);
                            }
                            // Green marks a size that a resize actually applied. When the resize
                            // returns false, the field stays white.
                            if (resized) {
                                editText.setBackgroundColor(
                                        dlg.activity.getResources().getColor(R.color.green50));
                                editText.setTextColor(0xff000000);
                            }
                        }
                        editText.setText(String.format(Locale.ENGLISH, "%d", listSize));
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.error("PreferenceDialog", "inputListSize " + e);
                        editText.setBackgroundColor(0xffff0000);
                        editText.setTextColor(0xffffffff);
                        // If parsing fails, the field shows the current number of entries in
                        // settings.satLocations.
                        editText.setText(String.format(Locale.ENGLISH, "%d", dlg.settings.satLocations.size()));
                    }
                } else {
                    editText.setBackgroundColor(0xffff0000);
                    editText.setTextColor(0xffffffff);
                    editText.setText(String.format(Locale.ENGLISH, "%d", dlg.settings.satLocations.size()));
                }
                break;
            }
        }
        return false;
    }
}
