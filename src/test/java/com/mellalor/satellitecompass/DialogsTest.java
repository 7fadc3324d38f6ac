/*
 * Robolectric tests that drive the dialogs the way a user would: popup menu clicks, text typed and
 * ended with the Done action, and button clicks. They then check main.globalState, the stored
 * preferences and the started intents. Each test gets a fresh MainActivity from AppRun.start, with
 * a rotation vector sensor and an empty answer list in the GeocoderAnswers shadow. Work left on
 * the main looper is run with AppRun.idle(0), and results that arrive later are waited for with
 * AppRun.await.
 */
package com.mellalor.satellitecompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.location.Address;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import app.dialog.FunctionDialog;
import app.dialog.PreferenceDialog;

/** Jobs 6-10 and 14: menu, function dialog, settings dialog, consent, exit prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderAnswers.class)
public class DialogsTest {
    /**
     * Resumed activity with its consents accepted, rebuilt before every test.
     */
    MainActivity main;

    @Before
    public void start() {
        // The answer list is static on the shadow class, so it is emptied to keep one test's
        // addresses out of the next.
        GeocoderAnswers.addresses.clear();
        // Added before start, so the sensor already exists when the activity is created.
        AppRun.addSensor(Sensor.TYPE_ROTATION_VECTOR);
        main = AppRun.start();
    }

    /**
     * Assumes the background is a plain ColorDrawable, as setBackgroundColor installs; any other
     * drawable makes this cast throw.
     */
    static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static void type(EditText field, String text) {
        // Setting the text alone is not enough: firing IME_ACTION_DONE afterwards runs the field's
        // editor action handling, and the assertions after each type call rely on that handling.
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    FunctionDialog openFunction(int item) {
        // The menu item opens the dialog, and the activity keeps it in main.dialog; the cast
        // throws if a different dialog is open.
        AppRun.clickMenu(main, item);
        return (FunctionDialog) main.dialog;
    }

    @Test
    public void menuMakesFunctionsCurrentAndOpensHelpAndSettings() {
        FunctionDialog dialog = openFunction(R.id.action_sat_position);
        // The satellite position item sets function 2 in the global state and in the dialog alike.
        assertEquals(2, main.globalState.function);
        assertEquals(2, dialog.functionMode);
        assertEquals(main.getString(R.string.satellite_position), dialog.titleView.getText().toString());
        // idle(0) runs whatever the cancel left on the main looper before the menu is opened
        // again.
        dialog.dialog.cancel();
        AppRun.idle(0);

        ListView menu = AppRun.openMenu(main);
        // After satellite mode the item is checked, and both obstacle view and help are enabled.
        assertTrue(AppRun.menuItem(menu, R.id.action_sat_position).isChecked());
        assertTrue(AppRun.menuItem(menu, R.id.action_obstacle_view).isEnabled());
        assertTrue(AppRun.menuItem(menu, R.id.action_help).isEnabled());
        // The menu is reopened after manualInput is set, so its item states are computed again
        // from the flag; the warning line is checked in the same state.
        main.globalState.manualInput = true;
        menu = AppRun.openMenu(main);
        assertFalse(AppRun.menuItem(menu, R.id.action_point_to_loc).isEnabled());
        assertEquals(main.getString(R.string.manual_input_location), main.warningText.getText().toString());
        assertEquals(View.VISIBLE, main.warningText.getVisibility());
        // Reset, so the following steps run without manual input.
        main.globalState.manualInput = false;

        openFunction(R.id.action_current_loc);
        assertEquals(0, main.globalState.function);
        // With function 0, current location, the obstacle view item is disabled.
        assertFalse(AppRun.menuItem(AppRun.openMenu(main), R.id.action_obstacle_view).isEnabled());

        AppRun.clickMenu(main, R.id.action_help);
        // Help starts WebviewActivity; building that activity from the intent shows the page it
        // loads.
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), help.getComponent().getClassName());
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, help).setup().get();
        assertEquals(main.getString(R.string.help_url), shadowOf(page.webView).getLastLoadedUrl());

        AppRun.clickMenu(main, R.id.action_settings);
        assertTrue(main.dialog instanceof PreferenceDialog);

        // With no active network, the help item is disabled the next time the menu opens.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AppRun.menuItem(AppRun.openMenu(main), R.id.action_help).isEnabled());
    }

    @Test
    public void functionDialogEntersSavesAndPicksFromTheList() {
        FunctionDialog dialog = openFunction(R.id.action_point_to_loc);
        type(dialog.latitudeField, "52.5");
        // The typed value is rewritten with six decimals.
        assertEquals("52.500000", dialog.latitudeField.getText().toString());
        // The South and West buttons flip the signs, so 52.5 and 4.25 are saved into the first
        // point as -52.5 and -4.25.
        dialog.southButton.performClick();
        type(dialog.longitudeField, "4.25");
        dialog.westButton.performClick();
        dialog.saveButton.performClick();
        assertEquals(-52.5, main.globalState.pointLocations.get(0).getLatitude(), 1e-9);
        assertEquals(-4.25, main.globalState.pointLocations.get(0).getLongitude(), 1e-9);

        // pick the second point from the list: the dialog shows it, and saves into it
        RecyclerView list = dialog.satelliteList;
        // The list is measured and laid out by hand at 400 by 400 pixels, so that it creates child
        // rows that can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        // Rows show the Location provider; the second point is named txt_point_to followed by 2.
        assertEquals(main.getString(R.string.txt_point_to) + " 2", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(1).performClick();
        // The click makes index 1 the selected point, and the dialog shows that point, whose
        // latitude is still 0.
        assertEquals(1, main.globalState.selectedPtL);
        assertEquals("0.000000", dialog.latitudeField.getText().toString());
        type(dialog.latitudeField, "10");
        dialog.saveButton.performClick();
        // Save writes into the selected point, index 1, and leaves the first point alone.
        assertEquals(10, main.globalState.pointLocations.get(1).getLatitude(), 1e-9);

        // the spinner switches the mode
        Spinner spinner = dialog.dialog.findViewById(R.id.functionSpinner);
        // Spinner position 2 switches the dialog to satellite mode: the satellite and channel row
        // appears and the latitude row is gone.
        spinner.setSelection(2);
        AppRun.idle(0);
        assertEquals(2, dialog.functionMode);
        assertEquals(View.VISIBLE, dialog.satAndChanRow.getVisibility());
        assertEquals(View.GONE, dialog.latitudeRow.getVisibility());
        dialog.dialog.cancel();
        AppRun.idle(0);

        // current location with manual input, and "use GPS location"
        dialog = openFunction(R.id.action_current_loc);
        ((CheckBox) dialog.dialog.findViewById(R.id.manualInput)).setChecked(true);
        // The checkbox sets the global flag at once and shows the use GPS row.
        assertTrue(main.globalState.manualInput);
        assertEquals(View.VISIBLE, dialog.useGpsRow.getVisibility());
        // A fix is delivered first, so the button has a position to copy: 51.0 becomes the manual
        // latitude.
        AppRun.fix(main, 51.0, 3.0, 5f);
        ((Button) dialog.dialog.findViewById(R.id.buttonCurrentLocation)).performClick();
        assertEquals(51.0, main.globalState.manualLocation.getLatitude(), 1e-6);

        // cancelling saves the location and the preferences and refreshes the main screen
        type(dialog.latitudeField, "12");
        dialog.dialog.cancel();
        AppRun.idle(0);
        // The typed 12 reaches manualLocation only on cancel; the preference stores the latitude
        // with six decimals, followed by a semicolon.
        assertEquals(12.0, main.globalState.manualLocation.getLatitude(), 1e-6);
        assertNull(main.dialog);
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(main)
                .getString(main.getString(R.string.key_manualLocation), "").startsWith("12.000000;"));
    }

    @Test
    public void geocoderGivesTheAddressAndTheCoordinates() {
        // The geocoder's single answer: two address lines and their coordinates.
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, "Dam 1");
        address.setAddressLine(1, "Amsterdam");
        address.setLatitude(52.373);
        address.setLongitude(4.893);
        GeocoderAnswers.addresses.add(address);
        FunctionDialog dialog = openFunction(R.id.action_point_to_loc);
        // The address arrives later, so the test waits up to 5 s for the two lines joined by a
        // bare comma.
        assertTrue(AppRun.await(() -> "Dam 1,Amsterdam".equals(dialog.addressField.getText().toString()), 5000));
        // online, the address field takes text from the keyboard
        assertEquals(InputType.TYPE_CLASS_TEXT, dialog.addressField.getInputType() & InputType.TYPE_MASK_CLASS);

        // Typing an address and pressing Done looks up its coordinates; j_2 then puts them in the
        // fields with six decimals, on the UI thread.
        type(dialog.addressField, "Dam, Amsterdam");
        assertTrue(AppRun.await(() -> "52.373000".equals(dialog.latitudeField.getText().toString()), 5000));
        assertEquals("4.893000", dialog.longitudeField.getText().toString());

        // With the answer list empty, editing the latitude finds no address: the field turns
        // opaque red and falls back to the txt_address text.
        GeocoderAnswers.addresses.clear();
        type(dialog.latitudeField, "1");
        assertTrue(AppRun.await(() -> background(dialog.addressField) == 0xffff0000, 5000));
        assertEquals(main.getString(R.string.txt_address), dialog.addressField.getText().toString());
    }

    @Test
    public void websiteLinkOpensTheSiteAndComingBackReopensSatelliteMode() {
        FunctionDialog dialog = openFunction(R.id.action_sat_position);
        // The website link starts WebviewActivity, and building it from that intent shows the
        // site_lyngsat URL loaded.
        dialog.lyngsatView.performClick();
        AppRun.idle(0);
        Intent site = shadowOf(main).getNextStartedActivity();
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, site).setup().get();
        assertEquals(main.getString(R.string.site_lyngsat), shadowOf(page.webView).getLastLoadedUrl());
        // With no page history, back starts MainActivity.
        page.onBackPressed();
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // function is reset to 0 before the new activity starts, so the satellite position title
        // shows that satellite mode comes back without the current function.
        main.globalState.function = 0;
        MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        FunctionDialog reopened = (FunctionDialog) again.dialog;
        assertEquals(main.getString(R.string.satellite_position), reopened.titleView.getText().toString());
    }

    @Test
    public void validatorsFoldAndMarkBadEntries() {
        FunctionDialog dialog = openFunction(R.id.action_point_to_loc);
        // Out of range entries come back changed and marked red: latitude -100 is shown as
        // 10.000000 and longitude 200 as 20.000000. Empty or non-numeric input resets the field to
        // 0.0.
        type(dialog.latitudeField, "-100");
        assertEquals("10.000000", dialog.latitudeField.getText().toString());
        assertEquals(0xffff0000, background(dialog.latitudeField));
        type(dialog.latitudeField, "");
        assertEquals("0.0", dialog.latitudeField.getText().toString());
        type(dialog.latitudeField, "x");
        assertEquals("0.0", dialog.latitudeField.getText().toString());
        type(dialog.longitudeField, "200");
        assertEquals("20.000000", dialog.longitudeField.getText().toString());
        assertEquals(0xffff0000, background(dialog.longitudeField));
        type(dialog.longitudeField, "abc");
        assertEquals("0.0", dialog.longitudeField.getText().toString());
        type(dialog.longitudeField, "");
        assertEquals("0.0", dialog.longitudeField.getText().toString());
        type(dialog.longitudeField, "120");
        // A valid 120 turns the mark back to opaque white.
        assertEquals(0xffffffff, background(dialog.longitudeField));
    }

    PreferenceDialog openSettings() {
        AppRun.clickMenu(main, R.id.action_settings);
        return (PreferenceDialog) main.dialog;
    }

    @Test
    public void settingsDialogChangesTheSettings() {
        PreferenceDialog settings = openSettings();
        // Spinner position 1 is Dutch: the language becomes nl, and the dialog's labels and title
        // change at once.
        settings.languageSpinner.setSelection(1);
        AppRun.idle(0);
        assertEquals("nl", main.globalState.displayLanguage);
        assertEquals("Taal", settings.languageLabel.getText().toString());
        assertEquals("Instellingen", settings.titleView.getText().toString());

        // Checkbox changes reach the global state immediately, with no Done or cancel needed.
        settings.showCameraCheckBox.setChecked(false);
        assertFalse(main.globalState.showCamera);
        settings.hideNeedleCheckBox.setChecked(true);
        assertTrue(main.globalState.hideNeedle);

        // 12.5 is accepted. 45 is refused: the field shows 15.0 and the stored offset stays 12.5.
        // Empty input shows 0.0.
        type(settings.compassOffsetEdit, "12.5");
        assertEquals(12.5f, main.globalState.compassOffset, 0f);
        type(settings.compassOffsetEdit, "45");
        assertEquals("15.0", settings.compassOffsetEdit.getText().toString());
        assertEquals(12.5f, main.globalState.compassOffset, 0f);
        type(settings.compassOffsetEdit, "");
        assertEquals("0.0", settings.compassOffsetEdit.getText().toString());

        // The selected index 9 lies beyond the new size: shrinking the list to 4 moves the
        // selection to the last index, 3, and the field turns green50.
        main.globalState.selectedSat = 9;
        type(settings.satListSizeEdit, "4");
        assertEquals(4, main.globalState.satLocations.size());
        assertEquals(3, main.globalState.selectedSat);
        assertEquals(main.getColor(R.color.green50), background(settings.satListSizeEdit));
        // Growing the point list to 12 names the new entries in the current Dutch language, such
        // as Punt 12. 40 is shown as 25 and leaves the size at 12; x shows 4.
        type(settings.pointListSizeEdit, "12");
        assertEquals(12, main.globalState.pointLocations.size());
        assertEquals("Punt 12", main.globalState.pointLocations.get(11).getProvider());
        type(settings.pointListSizeEdit, "40");
        assertEquals("25", settings.pointListSizeEdit.getText().toString());
        assertEquals(12, main.globalState.pointLocations.size());
        type(settings.pointListSizeEdit, "x");
        assertEquals("4", settings.pointListSizeEdit.getText().toString());

        // Eleven clicks on the version text switch test mode on; the text then ends with the log
        // file's path, and a toast confirms the change.
        for (int i = 0; i < 11; i++) {
            settings.versionView.performClick();
        }
        AppRun.idle(0);
        assertTrue(main.globalState.testMode);
        assertTrue(settings.versionView.getText().toString().endsWith(app.geo.AppLog.logFile.getAbsolutePath()));
        assertEquals("TestMode !!", ShadowToast.getTextOfLatestToast());

        settings.dialog.cancel();
        AppRun.idle(0);
        // The showCamera value cleared above takes effect on cancel, hiding the capture button.
        assertEquals(View.GONE, main.captureButton.getVisibility());
    }

    @Test
    public void backupAndRestoreRoundTripTheListsAsCsv() {
        PreferenceDialog settings = openSettings();
        main.globalState.satLocations.get(0).setLongitude(19.2);
        main.globalState.satLocations.get(0).setProvider("Astra");
        main.globalState.pointLocations.get(2).setLatitude(-33.9);
        // Backup writes both lists to CSV files and reports them in an alert; restore reads them
        // back, undoing the changes made in between.
        settings.backupButton.performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        // The message ends with the directory, then each file name on its own line.
        assertTrue(message, message.endsWith("/ \n_satellites_.csv\n_points_.csv"));

        main.globalState.satLocations.get(0).setLongitude(0);
        main.globalState.satLocations.get(0).setProvider("x");
        main.globalState.pointLocations.get(2).setLatitude(0);
        settings.restoreButton.performClick();
        assertEquals(19.2, main.globalState.satLocations.get(0).getLongitude(), 1e-6);
        assertEquals("Astra", main.globalState.satLocations.get(0).getProvider());
        assertEquals(-33.9, main.globalState.pointLocations.get(2).getLatitude(), 1e-6);
        // The restored point list has 10 entries.
        assertEquals(10, main.globalState.pointLocations.size());
    }

    @Test
    public void consentIsAskedOneAfterAnotherAndDeclineLeaves() {
        // With the preferences cleared, a new MainActivity asks each consent again. Each accept
        // stores its key as true before the next consent appears.
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().clear().commit();
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] keys = {R.string.key_privacyPolicyAccepted, R.string.key_disclaimerAccepted};
        for (int key : keys) {
            Dialog consent = AppRun.consent();
            consent.findViewById(R.id.buttonAccept).performClick();
            AppRun.idle(0);
            assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(fresh)
                    .getBoolean(fresh.getString(key), false));
        }
        // Declining the third consent, the location one, stores false and finishes the activity.
        Dialog last = AppRun.consent();
        last.findViewById(R.id.buttonDecline).performClick();
        AppRun.idle(0);
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(fresh)
                .getBoolean(fresh.getString(R.string.key_locationAccepted), true));
        assertTrue(fresh.isFinishing());
    }

    @Test
    public void acceptedConsentsAreNotAskedAtTheNextStart() {
        // The first activity is torn down and a second launch goes through PermissionActivity.
        // start() accepted every consent before, so none is shown this time.
        AppRun.controller.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class, AppRun.launch()).setup();
        assertNull(AppRun.consent());
    }

    @Test
    public void backAsksBeforeLeaving() {
        main.onBackPressed();
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The negative button keeps the activity and clears exitPending; the positive button,
        // below, finishes it.
        prompt.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        AppRun.idle(0);
        assertFalse(main.isFinishing());
        assertFalse(main.exitPending);

        main.onBackPressed();
        prompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(0);
        assertTrue(main.isFinishing());
        // Destroying through the controller completes the lifecycle, so isDestroyed becomes true.
        AppRun.controller.pause().stop().destroy();
        assertTrue(main.isDestroyed());
    }
}
