/*
 * Runs one of several UI actions on the object in d, chosen by the code in c: menu refresh, back
 * handling, toolbar and tooltip tweaks, progress bar hiding, emoji loading, checkbox icon
 * settling, search keyboard, two toasts, an address result, and a compass display update. Code 11
 * is the large one. It throttles frames, builds a sensor status line, then either warns while
 * waiting for a location fix or computes declination and draws the heading, a point bearing or a
 * satellite's azimuth, elevation and skew. Every case casts d to its own type, and most touch
 * views, so run must execute on the thread that owns those views.
 */
package androidx.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.SystemClock;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.emoji2.text.EmojiCompat;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.search.SearchView;
import com.mellalor.satellitecompass.GlobalFunctions;
import com.mellalor.satellitecompass.MainActivity;
import com.mellalor.satellitecompass.PermissionActivity;
import com.mellalor.satellitecompass.R;
import com.mellalor.satellitecompass.hardware.ObstacleView;

import java.util.Locale;

import app.dialog.AddressLookupTask;
import app.dialog.FunctionDialog;
import app.geo.AppLog;
import app.geo.CompassState;
import app.geo.GeomagneticField;
import app.compass.handlers.PermissionThread;
import camera.CompassSensorListener;

/**
 * Holds no state beyond the two final fields, so one instance can be posted any number of times
 * and each run repeats the same action on the same target.
 */
public final class b_2 implements Runnable {

    /**
     * Selects the action. Values not listed, 5 and 10 included, go to the default case.
     */
    public final int c;
    /**
     * The target of the action. Each case casts it to the type that case needs, so a code paired
     * with an object of another type throws ClassCastException when run, not when constructed.
     */
    public final Object d;

    /**
     * Stores the pair without checking it; a code/target mismatch only shows up when run is
     * called.
     */
    public b_2(int c, Object d) {
        this.c = c;
        this.d = d;
    }

    /**
     * Dispatches on c. Each case returns on its own, so at most one action runs per call.
     */
    @Override
    public final void run() {
        switch(this.c) {
            // Makes the activity rebuild its options menu.
            case 0: {
                ((ComponentActivity) this.d).invalidateOptionsMenu();
                return;
            }
            case 1: {
                // The dialog's back handling, as its OnBackPressedDispatcher falls back to it.
                ((ComponentDialog) this.d).onBackPressed();
                return;
            }
            // Forwards a back press to the dispatcher, which hands it to its callbacks.
            case 2: {
                ((OnBackPressedDispatcher) this.d).onBackPressed();
                return;
            }
            case 3: {
                // Collapses the expanded action view, if there is one.
                ((Toolbar) this.d).collapseActionView();
                return;
            }
            case 4: {
                // Hides the tooltip of the anchor view; its text is set back for the next long click.
                CharSequence tooltipText = ((View)this.d).getTooltipText();
                TooltipCompat.setTooltipText((View)this.d, null);
                TooltipCompat.setTooltipText((View)this.d, tooltipText);
                return;
            }
            // Takes the progress bar out of layout entirely rather than just making it invisible.
            case 6: {
                ((ContentLoadingProgressBar) this.d).setVisibility(View.GONE);
                return;
            }
            // Starts loading the emoji data for this EmojiCompat instance.
            case 7: {
                ((EmojiCompat)this.d).load();
                return;
            }
            // Settles the checkbox icon drawable at its current state, with no transition
            // animation in between.
            case 8: {
                ((MaterialCheckBox) this.d).getButtonIconDrawable().jumpToCurrentState();
                return;
            }
            case 9: {
                // Focuses the search text field and then opens the soft keyboard for it.
                SearchView searchView = (SearchView) this.d;
                View editText = searchView.getEditText();
                // The focus event is sent only when focus was actually granted.
                if (editText.requestFocus())
                    editText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

                // When the insets controller is used and the lookup returns non-null, that path
                // shows the keyboard and the InputMethodManager call is not made.
                if (searchView.isUseWindowInsetsController()) {
                    WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(editText);
                    if (controller != null) {
                        controller.show(WindowInsetsCompat.Type.ime());
                        return;
                    }
                }

                // Fallback path, taken when the insets controller is off or returns null.
                // SHOW_IMPLICIT marks the request as not explicitly asked for by the user.
                InputMethodManager inputMethodManager = ContextCompat.getSystemService(editText.getContext(), InputMethodManager.class);
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            case 11: {
                // Display update for the compass screen. Every value read and written here is a
                // field of the activity, so state carries from one frame to the next.
                MainActivity locationRequest = (MainActivity) this.d;
                long uptimeMillis = SystemClock.uptimeMillis();
                locationRequest.lastUpdateTime = uptimeMillis;
                // Time since the last drawn frame. lastUpdateTime is set on every call, drawn or
                // skipped.
                long periodTime = uptimeMillis - locationRequest.frameStartTime;
                locationRequest.frameDelta = periodTime;
                // A negative filtered value marks the first frame. Seeding it with the raw period
                // means the smoothing below returns that same period instead of starting near
                // zero.
                if (locationRequest.periodTimeFiltered < 0.0f)
                    locationRequest.periodTimeFiltered = periodTime;

                // smoothed period between display updates
                locationRequest.periodTimeFiltered = periodTime * 0.2f + locationRequest.periodTimeFiltered * 0.8f;
                // Frames closer than 33 ms to the last drawn frame are skipped. frameStartTime is only
                // moved on a drawn frame, so skipped time adds up until 33 ms have passed.
                if (periodTime < 33L) {
                    AppLog.debug("MainActivity", "DisplayUpdater, skip frame, delta time: "
                            + locationRequest.frameDelta + " expected: 33");
                } else {
                    // A drawn frame starts here. processTime further down is measured from this
                    // moment.
                    locationRequest.frameStartTime = uptimeMillis;
                    CompassSensorListener sensors = locationRequest.sensorHelper;
                    float azimuth = sensors.azimuth;
                    float roll = sensors.roll;
                    // Pitch is negated here, so every later use sees the flipped sign: display,
                    // logs and the obstacle overlay offsets.
                    float pitch = -sensors.pitch;
                    // The worst of the three sensor accuracies decides the status. For example,
                    // accelerometer 3, magnetometer 1 and rotation 2 give 1, the low-accuracy
                    // case.
                    int minAccuracy = Math.min(
                            Math.min(sensors.accelerometerAccuracy, sensors.magnetoAccuracy),
                            sensors.rotationAccuracy);
                    // The status line shows azimuth with one decimal, roll truncated to a whole
                    // degree and pitch rounded. Locale.ENGLISH keeps a dot as the decimal
                    // separator whatever the device locale.
                    String s = locationRequest.getString(R.string.txt_azimuth)
                            + String.format(Locale.ENGLISH, ": %3.1f\u00ba ", azimuth)
                            + locationRequest.getString(R.string.txt_roll)
                            + String.format(Locale.ENGLISH, ": %3d\u00ba ", (int) roll)
                            + locationRequest.getString(R.string.txt_pitch)
                            + String.format(Locale.ENGLISH, ": %.0f\u00ba ", pitch);
                    // The field magnitude and the separate azimuth text are only updated while
                    // firstRun is still set.
                    if (locationRequest.firstRun) {
                        s += String.format(Locale.ENGLISH, " %.0f \u03bcT ",
                                locationRequest.sensorHelper.magneticMagnitude);
                        locationRequest.azimuthView.setText(
                                String.format(Locale.ENGLISH, "%3.1f\u00ba ", azimuth));
                    }

                    // The values follow the Android sensor accuracy levels, from -1 (no contact)
                    // to 3 (high). The -1, 0 and 1 cases replace the orientation text with a
                    // status message, and 0 and 1 also call showDialogIfDue.
                    switch(minAccuracy) {
                        case -1: {
                            locationRequest.statusText.setBackgroundColor(locationRequest.getResources().getColor(R.color.red));
                            s = locationRequest.getResources().getString(R.string.txt_status_no_contact);
                            break;
                        }
                        case 0:
                        {
                            locationRequest.statusText.setBackgroundColor(locationRequest.getResources().getColor(R.color.red));
                            s = locationRequest.getResources().getString(R.string.txt_status_unreliable);
                            locationRequest.showDialogIfDue();
                            break;
                        }
                        case 1:
                        {
                            locationRequest.statusText.setBackgroundColor(locationRequest.getResources().getColor(R.color.almostRed));
                            s = locationRequest.getResources().getString(R.string.txt_accuracy_low);
                            locationRequest.showDialogIfDue();
                            break;
                        }
                        // Medium and high accuracy keep the orientation text and only change the
                        // background colour.
                        case 2:
                        {
                            locationRequest.statusText.setBackgroundColor(locationRequest.getResources().getColor(R.color.halfRed));
                            break;
                        }
                        case 3:
                        {
                            locationRequest.statusText.setBackgroundColor(locationRequest.getResources().getColor(R.color.white));
                            break;
                        }
                        // Any other accuracy value replaces the text with what e_2.e returns for
                        // it.
                        default: {
                            s = e_2.e("", minAccuracy);
                            break;
                        }
                    }
                    locationRequest.statusText.setText(s);

                    // hide the separate azimuth text once the status line fills the display width
                    if(locationRequest.firstRun &&
                            locationRequest.statusText.getMeasuredWidth() >= locationRequest.displayWidth) {
                        // The measured width comes from the last layout pass, so the switch
                        // happens on a frame after the line first grew wide enough. Once firstRun
                        // is cleared, it is never set again here.
                        locationRequest.firstRun = false;
                        locationRequest.azimuthView.setVisibility(View.GONE);
                    }

                    // A zero location whose provider is "GlobalFunctions", with manual input off,
                    // is treated as having no fix yet. In that case only the GPS warning is
                    // handled and no position maths runs.
                    if (locationRequest.globalState.zeroLocation.getProvider().contentEquals("GlobalFunctions")
                            && !locationRequest.globalState.manualInput) {
                        if (locationRequest.globalState.zeroLocation.getProvider().contentEquals("GlobalFunctions")) {
                            // The first waiting frame starts the 7 s timer.
                            if (locationRequest.lastPositionTime == 0L) {
                                locationRequest.lastPositionTime = locationRequest.lastUpdateTime;
                            }
                            // Example: waiting starts at 10000 ms, so the first frame after 17000
                            // ms shows the warning, provided the warning text is hidden at that
                            // moment.
                            if (locationRequest.lastUpdateTime - locationRequest.lastPositionTime > 7000L
                                    && locationRequest.warningText.getVisibility() == View.GONE) {
                                // Setting warningShownTime and a 4000 ms delay holds off the load
                                // check below for 4 s, so it cannot replace this text at once.
                                // Resetting lastPositionTime makes the next warning wait another 7
                                // s.
                                locationRequest.warningShownTime = SystemClock.uptimeMillis();
                                locationRequest.warningDelayMs = 4000L;
                                locationRequest.lastPositionTime = locationRequest.lastUpdateTime;
                                locationRequest.warningText.setBackgroundColor(Color.YELLOW);
                                locationRequest.warningText.setText(locationRequest.hostActivity.getString(R.string.check_gps_toggle_wifi));
                                locationRequest.warningText.setVisibility(View.VISIBLE);
                                AppLog.log("MainActivity", "waiting for GPS");
                            }
                        }
                    } else {
                        // From here on, lastLocation and tempLocation are the same object, so the
                        // hasAccuracy check on one and getAccuracy on the other read the same fix.
                        locationRequest.lastLocation = locationRequest.globalState.tempLocation;
                        Location location = locationRequest.lastLocation;
                        // The field model is built on the first fix with the current wall-clock
                        // time, then reused and updated through computeField on later frames.
                        if(locationRequest.geomagneticField == null) {
                            double lastLatitude = locationRequest.lastLocation.getLatitude();
                            double lastLongitude = locationRequest.lastLocation.getLongitude();
                            double lastAltitude = locationRequest.lastLocation.getAltitude();
                            long time = System.currentTimeMillis();
                            locationRequest.geomagneticField = new GeomagneticField((float)lastLatitude, (float)lastLongitude, (float)lastAltitude, time);
                        } else {
                            double userLatitude = location.getLatitude();
                            double userLongitude = locationRequest.lastLocation.getLongitude();
                            double userAltitude = locationRequest.lastLocation.getAltitude();
                            long time = System.currentTimeMillis();
                            locationRequest.geomagneticField.computeField((float)userLatitude, (float)userLongitude, (float)userAltitude, time);
                        }
                        // Declination in degrees, taken as atan2 of the field's east and north
                        // parts, so east of north is positive.
                        float declination = (float) Math.toDegrees(Math.atan2(locationRequest.geomagneticField.east, locationRequest.geomagneticField.north));
                        // When the fix has no accuracy, 999999 is shown instead. The float
                        // accuracy is truncated to an int.
                        int accuracy = (int) (locationRequest.globalState.tempLocation.hasAccuracy() ? locationRequest.lastLocation.getAccuracy() : 999999.0f);
                        if (locationRequest.globalState.function == 0) {
                            // Mode 0 shows raw position data, with coordinates at six decimals.
                            String str5 = ": %.6f\u00ba ";

                            // The hemisphere letter is chosen by sign, with exactly 0 counted as
                            // south. For example, latitude -33.5 shows 33.500000º followed by the
                            // south character.
                            String str = locationRequest.getString(R.string.abbr_latitude)
                                    + String.format(Locale.ENGLISH,
                                    str5, Math.abs(locationRequest.lastLocation.getLatitude()))
                                    + locationRequest.getString(locationRequest.lastLocation.getLatitude() > 0.0d ? R.string.char_north : R.string.char_south);
                            String str2 = "\n" + locationRequest.getString(R.string.abbr_longitude)
                                    + String.format(Locale.ENGLISH,
                                    str5, Math.abs(locationRequest.lastLocation.getLongitude()))
                                    + locationRequest.getString(locationRequest.lastLocation.getLongitude() > 0.0d ? R.string.char_east : R.string.char_west);
                            // The accuracy line ends with two spaces and the declination text is
                            // appended with no newline, so both share the last line.
                            String str3 = "\n" + locationRequest.getString(R.string.abbr_accuracy)
                                    + String.format(Locale.ENGLISH, ": %d  ", accuracy);
                            String str4 = locationRequest.getString(R.string.abbr_declination)
                                    + String.format(Locale.ENGLISH, ": %.2f\u00ba ", declination);
                            locationRequest.gpsDataView.setText(str + str2 + str3 + str4);
                        }
                        // True heading is magnetic azimuth plus declination. It only appears in
                        // the test-mode log lines.
                        double trueHeading = GlobalFunctions.normalizeAzimuth(azimuth + declination);
                        if (locationRequest.globalState.function == 0) {
                            // With no target, -1.0 is passed in place of a distance, as mode 2
                            // also does.
                            MainActivity.applyAccuracyColor(locationRequest, -1.0);
                            // Rotating the dial by minus the azimuth keeps its north mark pointing
                            // to magnetic north as the device turns.
                            locationRequest.compassDial.setRotation(-azimuth);
                            if (locationRequest.globalState.testMode) {
                                AppLog.log("MainActivity", "Cur lat:" + locationRequest.lastLocation.getLatitude()
                                        + " lon:" + locationRequest.lastLocation.getLongitude()
                                        + " alt:" + locationRequest.lastLocation.getAltitude()
                                        + " azi:" + azimuth + " decl:" + declination
                                        + " tn:" + trueHeading);
                            }
                        } else {
                            // The current fix is copied into orientationState first, because the
                            // bearing, distance and satellite formulas below read it from there.
                            CompassState orientationState = locationRequest.orientationHelper;
                            orientationState.latitude = locationRequest.lastLocation.getLatitude();
                            orientationState.longitude = locationRequest.lastLocation.getLongitude();
                            orientationState.altitude = locationRequest.lastLocation.getAltitude();
                            int function = locationRequest.globalState.function;
                            String infoString;
                            // Mode 1 points at a stored location, mode 2 at a selected satellite,
                            // and any other mode just clears the info text.
                            if (function == 1) {
                                // initial great-circle bearing to the selected point
                                Location point = locationRequest.globalState.selectedPointLocation;
                                double pointLatitude = point.getLatitude();
                                double deltaLongitude = Math.toRadians(point.getLongitude() - orientationState.longitude);
                                double y = Math.sin(deltaLongitude) * Math.cos(Math.toRadians(pointLatitude));
                                double x1 = Math.sin(Math.toRadians(pointLatitude)) * Math.cos(Math.toRadians(orientationState.latitude));
                                double x2 = Math.cos(Math.toRadians(pointLatitude)) * Math.sin(Math.toRadians(orientationState.latitude));
                                // Initial great-circle bearing in the standard form atan2(sin
                                // Δlon·cos lat2, cos lat1·sin lat2 − sin lat1·cos lat2·cos Δlon),
                                // with x1 and x2 being the two product terms.
                                float pointBearing = (float) Math.toDegrees(Math.atan2(y, x1 - Math.cos(deltaLongitude) * x2));
                                // atan2 gives the bearing in every quadrant, south of the equator too,
                                // so it needs no turn.
                                float pointBearingNormalized = GlobalFunctions.normalizeAzimuth(pointBearing);
                                // Subtracting declination turns the true bearing into a magnetic
                                // one, which can be compared with the sensor azimuth. For example,
                                // a true bearing of 90º with 2º declination gives 88º.
                                float pointAzimuth = GlobalFunctions.normalizeAzimuth(pointBearingNormalized - declination);
                                // equirectangular distance approximation in km
                                double targetLatitude = point.getLatitude();
                                double longitudeDifference = point.getLongitude() - orientationState.longitude;
                                // The longitude difference is shrunk by the cosine of the mean
                                // latitude before being converted to radians.
                                double xRadians = Math.toRadians(Math.cos(Math.toRadians((orientationState.latitude + targetLatitude) * 0.5))
                                        * longitudeDifference);
                                double yRadians = Math.toRadians(targetLatitude - orientationState.latitude);
                                // Multiplying the angle by 6378.137 gives kilometres. For example,
                                // 1º of longitude along the equator is 0.017453 rad, about 111.32
                                // km.
                                double distance = Math.sqrt(yRadians * yRadians + xRadians * xRadians) * 6378.137;
                                // The pointer angle is the device azimuth minus the target
                                // azimuth, shifted by 360 before normalising. For example, 100º
                                // and 88º pass 372 to normalizeDegrees.
                                double angleDifference = azimuth - pointAzimuth;
                                float pointerAngle = (float) GlobalFunctions.normalizeDegrees(angleDifference + 360.0);
                                MainActivity.applyAccuracyColor(locationRequest, distance);
                                // The point's provider string is the first line of the text,
                                // followed by its azimuth and its distance to three decimals.
                                infoString = point.getProvider()
                                        + String.format(Locale.ENGLISH,
                                        "\n" + locationRequest.getString(R.string.is_at_azimuth) + ": %.1f\u00ba",
                                        pointAzimuth)
                                        + String.format(Locale.ENGLISH,
                                        "\n" + locationRequest.getString(R.string.txt_distance) + ": %.3f km",
                                        distance);
                                if (locationRequest.globalState.testMode) {
                                    AppLog.log("MainActivity", "Loc lat:" + locationRequest.lastLocation.getLatitude()
                                            + " lon:" + locationRequest.lastLocation.getLongitude()
                                            + " alt:" + locationRequest.lastLocation.getAltitude()
                                            + " azi:" + azimuth + " pit:" + pitch
                                            + " decl:" + declination + " tn:" + trueHeading
                                            + " locLat:" + point.getLatitude()
                                            + " locLon:" + point.getLongitude()
                                            + " calc:" + pointBearing + " lClc:" + pointBearingNormalized
                                            + " angle:" + pointerAngle + " dis:" + distance);
                                }
                                locationRequest.pointerView.setRotation(-pointerAngle);
                                locationRequest.compassDial.setRotation(-azimuth);
                            } else if (function == 2) {
                                MainActivity.applyAccuracyColor(locationRequest, -1.0);
                                // Satellite azimuth uses atan(tan Δlon / sin lat) in degrees plus
                                // 180. Because atan lies within ±90º, the sum lies between 90 and
                                // 270 before it is wrapped.
                                double satLongitude = locationRequest.globalState.selectedSatLocation.getLongitude();
                                locationRequest.globalState.selectedSatLocation.getLatitude();
                                double longitudeDelta = orientationState.longitude - satLongitude;
                                double radPerDeg = orientationState.radPerDeg;
                                double bearing = Math.atan(Math.tan(longitudeDelta * radPerDeg)
                                        / Math.sin(orientationState.latitude * radPerDeg))
                                        * orientationState.degreesPerRadian + 180.0d;
                                // At latitude 0 with equal longitudes this is 0/0, which gives
                                // NaN, so the bearing falls back to 0. With a nonzero difference
                                // the division gives an infinity, atan of which is ±90º, a finite
                                // result.
                                if (Double.isNaN(bearing) || Double.isInfinite(bearing)) {
                                    bearing = 0.0d;
                                }
                                // Brings the value into ±180. For example, 190 becomes -170, while
                                // 168 stays as it is.
                                if (bearing > 180.0d) {
                                    bearing -= 360.0d;
                                    if (bearing > 180.0d) {
                                        bearing -= 360.0d;
                                    }
                                } else if (bearing < -180.0d) {
                                    bearing += 360.0d;
                                    if (bearing < -180.0d) {
                                        bearing += 360.0d;
                                    }
                                }
                                float satelliteBearingAtUserLocation = (float) bearing;
                                // South of the equator the bearing is turned by 180º, keeping it
                                // within ±180. For example, 168.06 becomes -11.94.
                                float adjustedBearing = locationRequest.lastLocation.getLatitude() < 0.0d
                                        ? satelliteBearingAtUserLocation >= 0.0f ? satelliteBearingAtUserLocation - 180.0f
                                        : satelliteBearingAtUserLocation + 180.0f
                                        : satelliteBearingAtUserLocation;
                                float bearingNormalized = GlobalFunctions.normalizeAzimuth(adjustedBearing);
                                // As in mode 1, the true azimuth is made magnetic by subtracting
                                // declination.
                                float satelliteAzimuth = GlobalFunctions.normalizeAzimuth(bearingNormalized - declination);

                                // elevation of a geostationary satellite
                                double satLongitude2 = locationRequest.globalState.selectedSatLocation.getLongitude();
                                locationRequest.globalState.selectedSatLocation.getLatitude();
                                // Picks the smallest longitude gap across the ±180 seam. For
                                // example, user at 170 and satellite at -170 give gaps of 340, 20
                                // and 700, so 20 is used.
                                double wrappedDelta = Math.min(Math.abs(orientationState.longitude - satLongitude2 - 360.0d),
                                        Math.abs(satLongitude2 - orientationState.longitude - 360.0d));
                                double minDelta = Math.min(Math.abs(orientationState.longitude - satLongitude2), wrappedDelta);
                                double radPerDeg2 = orientationState.radPerDeg;
                                double deltaRad = minDelta * radPerDeg2;
                                // The second term divides the user's distance from the Earth's
                                // centre by 42164.57. That distance is the altitude converted from
                                // metres to km plus 6378.137.
                                double numerator = Math.cos(orientationState.latitude * radPerDeg2) * Math.cos(deltaRad)
                                        - (orientationState.altitude / 1000.0d + 6378.137d) / 42164.57d;
                                double sinSquared = Math.sin(deltaRad) * Math.sin(deltaRad);
                                double cosSquared = Math.cos(deltaRad) * Math.cos(deltaRad);
                                double latitudeTerm = Math.sin(orientationState.latitude * radPerDeg2) * cosSquared;
                                // The denominator, sin²lat·cos²Δ + sin²Δ, equals 1 −
                                // cos²lat·cos²Δ. A negative numerator gives a negative angle,
                                // meaning the satellite is below the horizon.
                                float elevation_angle = (float) (Math.atan(numerator
                                        / Math.sqrt(Math.sin(orientationState.latitude * radPerDeg2) * latitudeTerm + sinSquared))
                                        * orientationState.degreesPerRadian);

                                // polarisation skew
                                double satLongitude3 = locationRequest.globalState.selectedSatLocation.getLongitude();
                                double absLatitude = Math.abs(orientationState.latitude);
                                double alphaInRadians = (satLongitude3 - orientationState.longitude) * 0.017453292519943295d;
                                // Skew is atan2(tan|lat|, sin Δlon) in degrees minus 90. The
                                // constants are the degree/radian factors π/180 and 180/π.
                                double skewDegrees = Math.atan2(Math.tan(absLatitude * 0.017453292519943295d), Math.sin(alphaInRadians))
                                        * 57.29577951308232d - 90.0d;
                                // The sign is flipped for southern latitudes, but the info text
                                // only shows the absolute value; the test log shows the sign.
                                float satellite_skew = (float) (orientationState.latitude < 0.0d ? -skewDegrees : skewDegrees);

                                double angleDifference = azimuth - satelliteAzimuth;
                                // Computed the same way as in mode 1, from the sensor azimuth and
                                // the magnetic satellite azimuth.
                                float pointerAngle = (float) GlobalFunctions.normalizeDegrees(angleDifference + 360.0d);

                                Location satellite = locationRequest.globalState.selectedSatLocation;
                                // The info text shows the satellite's provider string with its
                                // orbital longitude and E/W letter, then its azimuth, then
                                // elevation and skew, each with one decimal.
                                infoString = satellite.getProvider() + " ("
                                        + String.format(Locale.ENGLISH, "%.1f\u00ba", Math.abs(satellite.getLongitude()))
                                        + locationRequest.getString(satellite.getLongitude() > 0.0d
                                        ? R.string.char_east : R.string.char_west)
                                        + ")\n"
                                        + String.format(Locale.ENGLISH,
                                        locationRequest.getString(R.string.is_at_azimuth) + ": %.1f\u00ba",
                                        satelliteAzimuth)
                                        + "\n"
                                        + locationRequest.getString(R.string.abbr_elevation)
                                        + String.format(Locale.ENGLISH, ": %.1f\u00ba", elevation_angle)
                                        + String.format(Locale.ENGLISH, " Skew: %.1f\u00ba", Math.abs(satellite_skew));
                                if (locationRequest.globalState.testMode) {
                                    StringBuilder str13 = new StringBuilder();
                                    str13.append("Sat lat:").append(locationRequest.lastLocation.getLatitude());
                                    str13.append(" lon:").append(locationRequest.lastLocation.getLongitude());
                                    str13.append(" alt:").append(locationRequest.lastLocation.getAltitude());
                                    str13.append(" azi:").append(azimuth);
                                    str13.append(" pit:").append(pitch);
                                    str13.append(" decl:").append(declination);
                                    str13.append(" aTn:").append(trueHeading);
                                    str13.append(" sNm:").append(satellite.getProvider());
                                    str13.append(" sPs:").append(satellite.getLongitude());
                                    str13.append(" cStn:").append(satelliteBearingAtUserLocation);
                                    str13.append(" cSdu:").append(bearingNormalized);
                                    str13.append(" cSde:").append(satelliteAzimuth);
                                    str13.append(" angle:").append(pointerAngle);
                                    str13.append(" sElv:").append(elevation_angle);
                                    str13.append(" skw:").append(satellite_skew);
                                    AppLog.log("MainActivity", str13.toString());
                                }
                                // In overlay mode the pointer is hidden, and the dial is not
                                // rotated on this path.
                                if (locationRequest.globalState.obstacleView) {
                                    locationRequest.pointerView.setVisibility(View.GONE);
                                    ObstacleView overlay = locationRequest.obstacleOverlay;
                                    overlay.aboveHorizon = elevation_angle > 0.0f;
                                    // Offsets go through signedAngle, so the overlay gets how far
                                    // the device heading and tilt are from the satellite.
                                    overlay.azimuthOffset =
                                            GlobalFunctions.signedAngle(satelliteAzimuth - azimuth);
                                    overlay.elevationOffset =
                                            GlobalFunctions.signedAngle(elevation_angle - pitch);
                                    // size the drawing on first use
                                    if (overlay.centerX == 0 || overlay.centerY == 0 || overlay.paint == null) {
                                        overlay.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                        overlay.paint.setColor(Color.BLACK);
                                        overlay.paint.setStrokeWidth(8.0f);
                                        overlay.paint.setStyle(Paint.Style.STROKE);

                                        overlay.centerX = overlay.getMeasuredWidth() / 2;
                                        overlay.centerY = overlay.getMeasuredHeight() / 2;

                                        // The integer divisions happen before the float
                                        // conversion. For example, 1080×2000 gives min(4, 5) = 4,
                                        // so lineScale is 6 and markerSize is 120.
                                        float range = Math.max(1, Math.min(overlay.getMeasuredWidth() / 240, overlay.getMeasuredHeight() / 400));
                                        overlay.lineScale = 1.5f * range;
                                        overlay.markerSize = range * 30.0f;

                                        AppLog.log("ObstacleView",
                                                overlay.getMeasuredWidth() + " " +
                                                        overlay.getMeasuredHeight() + " " +
                                                        overlay.globals.screenWidth + " " +
                                                        overlay.globals.screenHeight);
                                    }
                                    overlay.invalidate();
                                }
                                else
                                {
                                    // The pointer is only shown while the satellite is above the
                                    // horizon.
                                    if (elevation_angle > 0.0f) {
                                        locationRequest.pointerView.setVisibility(View.VISIBLE);
                                        locationRequest.pointerView.setRotation(-pointerAngle);
                                    } else
                                        locationRequest.pointerView.setVisibility(View.GONE);

                                    locationRequest.compassDial.setRotation(-azimuth);
                                }
                                // The info colours show visibility: the R.color.blauw text colour
                                // on white when elevation is positive, black on red otherwise.
                                if(elevation_angle > 0.0f) {
                                    locationRequest.gpsDataView.setTextColor(locationRequest.getResources()
                                            .getColor(R.color.blauw));
                                    locationRequest.gpsDataView.setBackgroundColor(locationRequest.getResources()
                                            .getColor(R.color.white));
                                }
                                else {
                                    locationRequest.gpsDataView.setTextColor(locationRequest.getResources()
                                            .getColor(R.color.black));
                                    locationRequest.gpsDataView.setBackgroundColor(locationRequest.getResources()
                                            .getColor(R.color.red));
                                }
                            } else {
                                // Unknown modes clear the info text without moving the dial or the
                                // pointer.
                                infoString = "";
                            }
                            locationRequest.gpsDataView.setText(infoString);
                        }
                    }
                    locationRequest.lastUpdateTime = SystemClock.uptimeMillis();
                    // Time spent on this frame, since frameStartTime was set at its start. It is
                    // smoothed the same way as the period.
                    locationRequest.processTime = locationRequest.lastUpdateTime - locationRequest.frameStartTime;
                    // Seeded and smoothed like periodTimeFiltered. For example, a filtered 30 ms
                    // and a new 40 ms give 40·0.2 + 30·0.8 = 32.
                    if (locationRequest.processTimeFiltered < 0.0f) {
                        locationRequest.processTimeFiltered = locationRequest.processTime;
                    }
                    locationRequest.processTimeFiltered = (locationRequest.processTimeFiltered * 0.8f) + (locationRequest.processTime * 0.2f);
                    // The load check and its log line run at most once per warningDelayMs, counted
                    // from warningShownTime, and that time is shared with the GPS warning above.
                    if (locationRequest.lastUpdateTime - locationRequest.warningShownTime > locationRequest.warningDelayMs) {
                        locationRequest.warningShownTime = locationRequest.lastUpdateTime;
                        AppLog.log("MainActivity", "DisplayUpdater periodTimeFiltered:" + String.format(Locale.ENGLISH, "%.1f", locationRequest.periodTimeFiltered) + ", current:" + locationRequest.frameDelta + ", processTimeFiltered:" + String.format(Locale.ENGLISH, "%.1f", locationRequest.processTimeFiltered) + ", current:" + locationRequest.processTime);
                        // Load is the smoothed process time as a share of 66 ms. For example, 33
                        // ms gives 50%, so the text turns yellow and the delay is left as it was.
                        int loadPercent = (int) (locationRequest.processTimeFiltered * 100.0f / 66.0f);
                        String string = locationRequest.getString(R.string.txt_phone_slow) + loadPercent + " %";
                        // The delay to the next check is 5 s when over 60%, 10 s when at or below
                        // 20%, and otherwise the previous delay is kept.
                        if (loadPercent > 60) {
                            // Above 60% the warning turns red and the next check comes after 5 s.
                            locationRequest.warningDelayMs = 5000L;
                            locationRequest.warningText.setBackgroundColor(Color.RED);
                            locationRequest.warningText.setText(string);
                            locationRequest.warningText.setVisibility(View.VISIBLE);
                        } else if (loadPercent > 40) {
                            locationRequest.warningText.setBackgroundColor(Color.YELLOW);
                            locationRequest.warningText.setText(string);
                            locationRequest.warningText.setVisibility(View.VISIBLE);
                        } else if (loadPercent > 20) {
                            locationRequest.warningText.setBackgroundColor(Color.WHITE);
                            locationRequest.warningText.setText(string);
                            locationRequest.warningText.setVisibility(View.VISIBLE);
                        } else {
                            // At 20% or below, the warning text is hidden, and that includes a GPS
                            // warning still on screen.
                            locationRequest.warningDelayMs = 10000L;
                            locationRequest.warningText.setVisibility(View.GONE);
                        }
                        // Requests a garbage collection after each load check.
                        System.gc();
                    }
                }
                return;
            }
            case 12:
            {
                // Shows the denied message for the PermissionThread's activity, using the
                // application context so the toast does not hold that activity.
                PermissionThread permissionTask = (PermissionThread) this.d;
                PermissionActivity activity = permissionTask.activity;
                Toast.makeText(
                        activity.getApplicationContext(),
                        activity.getResources().getString(R.string.txt_denied),
                        Toast.LENGTH_LONG).show();
                return;
            }
            case 13: {
                AddressLookupTask runnable = (AddressLookupTask) this.d;
                // When the lookup failed, the field gets the default address text and a red
                // background.
                if (!runnable.addressFound) {
                    runnable.dialog.addressField.setText(
                            runnable.dialog.activity.getResources().getString(R.string.txt_address));
                    runnable.dialog.addressField.setBackgroundColor(Color.RED);
                } else {
                    runnable.dialog.addressField.setText(runnable.address);
                    // When it succeeded, setFunction is called again with the dialog's current
                    // functionMode and false, right after the found address is put into the field.
                    FunctionDialog d = runnable.dialog;
                    d.setFunction(d.functionMode, false);
                }
                return;
            }
            default: {
                // Every code not listed (5, 10, and any other) needs an Activity in d and shows a
                // short "TestMode !!" toast.
                Activity activity = (Activity) this.d;
                Toast.makeText(activity.getApplicationContext(),
                        "TestMode !!", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
