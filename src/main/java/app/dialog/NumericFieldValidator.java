/*
 * Checks numeric fields when their editor action fires. Mode 0 checks a FunctionDialog's latitude
 * field, and any other mode checks a PreferenceDialog's compass offset. Each path parses the text
 * and marks the field white with black text when valid, or red with white text when not. It then
 * rewrites the field with the value it settled on and returns false, so the action is not
 * consumed.
 */
package app.dialog;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Locale;

import app.geo.AppLog;

public final class NumericFieldValidator implements TextView.OnEditorActionListener {
    public final int mode;
    public final Dialog dialog;

    public NumericFieldValidator(Dialog dlg, int m) {
        this.mode = m;
        this.dialog = dlg;
    }

    @Override
    public boolean onEditorAction(TextView editText, int actionId, KeyEvent event) {
        switch (mode) {
            case 0: {
                FunctionDialog dlg = (FunctionDialog) dialog;

                if (dlg.latitudeField.getText().length() > 0) {
                    try {
                        double latitude = Double.parseDouble(dlg.latitudeField.getText().toString());
                        // Latitude is kept in 0 to 90 inclusive. Out-of-range input folds to its
                        // absolute value modulo 90, so -100 becomes 10 and 95 becomes 5, and is
                        // shown with six decimals.
                        if (latitude < 0 || latitude > 90.0) {
                            latitude = Math.abs(latitude) % 90.0;
                            dlg.latitudeField.setBackgroundColor(0xffff0000);
                            dlg.latitudeField.setTextColor(0xffffffff);
                        } else {
                            dlg.latitudeField.setBackgroundColor(0xffffffff);
                            dlg.latitudeField.setTextColor(0xff000000);
                        }

                        dlg.latitudeField.setText(String.format(Locale.ENGLISH, "%.6f", Math.abs(latitude)));
                        // The address request follows only a successful parse, including a folded
                        // value. Empty or unparseable text never triggers it.
                        dlg.requestAddressIfNeeded();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.error("FunctionDialog", "editLatitude " + e);
                        dlg.latitudeField.setBackgroundColor(0xffff0000);
                        dlg.latitudeField.setTextColor(0xffffffff);
                        // Unparseable text resets the field to 0.0 and makes no address request.
                        dlg.latitudeField.setText(String.format(Locale.ENGLISH, "%.1f", 0.0d));
                    }
                } else {
                    dlg.latitudeField.setBackgroundColor(0xffff0000);
                    dlg.latitudeField.setTextColor(0xffffffff);
                    dlg.latitudeField.setText(String.format(Locale.ENGLISH, "%.1f", 0.0d));
                }
                break;
            }

            default: {
                PreferenceDialog dlg = (PreferenceDialog) dialog;

                if (dlg.compassOffsetEdit.getText().length() > 0) {
                    try {
                        double offset = Double.parseDouble(dlg.compassOffsetEdit.getText().toString());
                        // The offset must be between -30 and 30 inclusive. Java's % keeps the
                        // sign, so 45 becomes 15 and -45 becomes -15. Such a folded value is only
                        // shown in the field, red, and is not stored.
                        if (offset < -30.0 || offset > 30.0) {
                            offset %= 30.0;
                            dlg.compassOffsetEdit.setBackgroundColor(0xffff0000);
                            dlg.compassOffsetEdit.setTextColor(0xffffffff);
                        } else {
                            dlg.compassOffsetEdit.setBackgroundColor(0xffffffff);
                            dlg.compassOffsetEdit.setTextColor(0xff000000);
                            // Only an in-range offset reaches settings.compassOffset, narrowed to
                            // float, and it is shown with one decimal, so 12.34 reads 12.3.
                            dlg.settings.compassOffset = (float) offset;
                        }
                        dlg.compassOffsetEdit.setText(String.format(Locale.ENGLISH, "%.1f", offset));
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.error("PreferenceDialog", "compassOffset " + e);
                        dlg.compassOffsetEdit.setBackgroundColor(0xffff0000);
                        dlg.compassOffsetEdit.setTextColor(0xffffffff);
                        // After bad or empty input the field reads 0.0, but settings.compassOffset
                        // keeps its earlier value.
                        dlg.compassOffsetEdit.setText(String.format(Locale.ENGLISH, "%.1f", 0.0d));
                    }
                } else {
                    dlg.compassOffsetEdit.setBackgroundColor(0xffff0000);
                    dlg.compassOffsetEdit.setTextColor(0xffffffff);
                    dlg.compassOffsetEdit.setText(String.format(Locale.ENGLISH, "%.1f", 0.0d));
                }
                break;
            }
        }
        return false;
    }
}
