/*
 * Application subclass that holds app-wide state in public fields: satellite and saved-point
 * location lists, the selected entry of each, display options and view angles. onCreate creates
 * the helper Location objects, loadPreferences fills the lists and fields from the default
 * SharedPreferences, and the selections are then clamped to the list sizes; savePreferences writes
 * the same keys back. Locations are stored as "lat;lon;alt" strings with an optional fourth
 * provider field, written by formatLocation and read back by parseLocationData through
 * parseCoordinate. Static helpers also wrap angles into ranges and map a function code to a menu
 * action id.
 */
package com.mellalor.satellitecompass;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Locale;

import app.geo.AppLog;

public class GlobalFunctions extends Application {
    // ########## Global Permissions ###########
    public static final String[] LOCATION_PERMISSIONS =
            new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA,
            };

    public Bundle savedState;
    public boolean testMode = false;

    public final Location testLocation = new Location("Test");

    /**
     * These 1s hold only until loadPreferences, which reads both with a default of 10 and creates
     * exactly that many entries in each list.
     */
    public int
            satListSize = 1,       //number of satellites
            ptListSize = 1;      //number of saved destination points

    public int function = 0;
    public boolean manualInput = false;
    public boolean obstacleView = false;
    public boolean showCamera = true;

    /**
     * Entry i is stored under a key made of the index followed by key_satellitePosition's text;
     * pointLocations below uses key_pointToLocation the same way.
     */
    public final ArrayList<Location> satLocations = new ArrayList<>();      //stores all satellite locations
    public int selectedSat = 0;
    public final ArrayList<Location> pointLocations = new ArrayList<>();   //stores all the saved points
    public int selectedPtL = 0;

    public String displayLanguage ="en";
    public float compassOffset = 0;

    public float
            horizontalViewAngle = 0,
            verticalViewAngle = 0;
    public int screenWidth, screenHeight;
    public boolean killProcessOnDestroy = true;
    public boolean hideNeedle = false;

    public int locationShowFirst, satelliteShowFirst, savedLocationShowFirst;

    public String websiteUrl = null;
    public boolean
            loaded = false,
            paused = false;

    /**
     * All five stay null until onCreate creates four of them and sets the two selected ones from
     * the lists; manualLocation must exist before loadPreferences or savePreferences runs.
     */
    public  Location
            manualLocation,
            tempLocation,
            zeroLocation,
            selectedPointLocation,
            selectedSatLocation;

    /**
     * Adds or subtracts 360 at most twice, so inputs from -900 to 900 end in -180..180 and larger
     * ones are only partly wrapped; NaN and infinity give 0. Example: 600 becomes 240, then -120;
     * 540 becomes 180 and stops.
     */
    public static float signedAngle(final float deg) {
        float dg = deg;
        if (Float.isNaN(dg)||Float.isInfinite(dg)) dg=0;
        if (dg > 180) {
            dg -= 360;
            if (dg > 180) {
                dg -= 360;
            }
        } else if (dg < -180) {
            dg += 360;
            if (dg < -180) {
                dg += 360;
            }
        }
        return dg;
    }

    /**
     * 360 is added before the remainder because Java's % keeps the dividend's sign: -90 gives 270,
     * but inputs below -360 stay negative, e.g. -450 gives -90. NaN and infinity give 0.
     */
    public static double normalizeDegrees(double deg) {
        double ret=deg;    // return degrees = 0-360
        if (Double.isNaN(ret) || Double.isInfinite(ret)) ret = 0;
        return (ret + 360.0) % 360.0;
    }

    /**
     * Same rule as normalizeDegrees in float: 370 gives 10 and -30 gives 330.
     */
    public static float normalizeAzimuth(float deg) {
        float ret = deg;    // return degrees = 0-360
        if (Float.isNaN(ret) || Float.isInfinite(ret)) ret = 0;
        return (ret + 360f) % 360f;

    }

    /**
     * Returns 0.0 for null, empty or unparsable text. On a parse failure the error is logged, and
     * text with a comma is tried once more with commas replaced by dots, so "52,35" gives 52.35;
     * sLocation only appears in the log line.
     */
    public static double parseCoordinate(String sVal, String sLocation) {
        if (sVal != null && sVal.length() > 0) {
            try {
                return Double.parseDouble(sVal);
            } catch (Exception e) {
                AppLog.error("GlobalFunctions", sLocation + " convertStringToDouble " + e);
                if (sVal.contains(",")) {
                    return parseCoordinate(sVal.replace(",", "."), sLocation);
                }
            }
        }
        return 0.0;
    }

    /**
     * Needs at least three ';'-separated fields; fewer, or a null sData, raises an exception that
     * is caught and logged, leaving lLoc with any fields already set. A fourth field becomes the
     * provider and later fields are ignored; e.g. "1.5;2;0;GPS" sets 1.5, 2, 0 and provider GPS.
     */
    public static void parseLocationData(final String sData, Location lLoc) {
        try {
            String[] sa = sData.split(";");
            lLoc.setLatitude(parseCoordinate(sa[0], sData));
            lLoc.setLongitude(parseCoordinate(sa[1], sData));
            lLoc.setAltitude(parseCoordinate(sa[2], sData));
            if (sa.length>3)
                (lLoc).setProvider(sa[3]);
        } catch (Exception e) {
            AppLog.error("GlobalFunctions", "getLocationData " + e.getMessage() + " " + sData);
        }
    }

    public static String formatLocation(Location lLoc, boolean provider) {
        // Locale.ENGLISH keeps a dot as the decimal separator, which parseCoordinate reads on its
        // first try; e.g. 52.5, 6.7 and 0 give "52.500000;6.700000;0.000000".
        String location = String.format(Locale.ENGLISH, "%.6f", lLoc.getLatitude()) + ";"
                + String.format(Locale.ENGLISH, "%.6f", lLoc.getLongitude()) + ";"
                + String.format(Locale.ENGLISH, "%.6f", lLoc.getAltitude());
        if (provider) location += ";" + lLoc.getProvider();
        return location;
    }

    /**
     * Checks every listed permission and, below Android 11 (API R), also READ_EXTERNAL_STORAGE; a
     * denial sets the result false but the loop goes on, so each permission is logged. From R on,
     * isExternalStorageManager is only logged and does not change the result.
     */
    public final boolean hasLocationPermissions() {
        boolean permissionsGranted = true;
        for (String permission : LOCATION_PERMISSIONS) {
            final int permissionState = ContextCompat.checkSelfPermission(this, permission);
            if (permissionState !=
                    PackageManager.PERMISSION_GRANTED) {
                Log.d("GlobalFunctions", permission + " false");
                permissionsGranted = false;
            }
           else
                Log.d("GlobalFunctions", permission + " true");
        }

        if (Build.VERSION.SDK_INT <
                Build.VERSION_CODES.R) {
            final int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionState !=
                    PackageManager.PERMISSION_GRANTED)
                {
                    Log.d("GlobalFunctions", Manifest.permission.READ_EXTERNAL_STORAGE + " false");
                permissionsGranted = false;}
            else Log.d("GlobalFunctions", Manifest.permission.READ_EXTERNAL_STORAGE +  " true");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            AppLog.info("GlobalFunctions", "Environment.isExternalStorageManager() " + Environment.isExternalStorageManager());
        }

        return permissionsGranted;
    }

    /**
     * Appends to satLocations and pointLocations without clearing them, so it expects them empty
     * on entry; the catch path clears both before reading again.
     */
    public final void loadPreferences() {
        int i = 0;
        try {
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            this.satListSize = settings.getInt(getString(R.string.key_satListSize), 10);
            this.ptListSize = settings.getInt(getString(R.string.key_ptListSize), 10);
            selectedSat = settings.getInt(getString(R.string.key_selectedSat), 0);
            this.selectedPtL = settings.getInt(getString(R.string.key_selectedPtL), 0);

            for (i = 0; i < this.satListSize; i++) {
                this.satLocations.add(new Location(getString(R.string.txt_satellite) +
                        " " + (i + 1)));
            }

            for (i = 0; i < this.satLocations.size(); i++) {
                // A missing stored string falls back to zeros plus a provider of the entry name,
                // numbered from 1, e.g. the third satellite is txt_satellite followed by " 3".
                final String locdata = "0.0;0.0;0.0;" + getString(R.string.txt_satellite) +
                        " " + (i + 1);
                final Location loc = this.satLocations.get(i);
                final String satLoc = settings.getString(i + getString(R.string.key_satellitePosition),
                        locdata);
                parseLocationData(satLoc, loc);
                this.satLocations.set(i, loc);
            }
            for (i = 0; i < this.ptListSize; i++) {
                this.pointLocations.add(new Location(getString(R.string.txt_point_to) +
                        " " + (i + 1)));
            }
            for (i = 0; i < this.pointLocations.size(); i++) {
                final String locdata = "0.0;0.0;0.0;" + getString(R.string.txt_point_to) +
                        " " + (i + 1);
                final Location loc = this.pointLocations.get(i);
                final String satLoc = settings.getString(i + getString(R.string.key_pointToLocation),
                        locdata);
                parseLocationData(satLoc, loc);
                this.pointLocations.set(i, loc);
            }
            // The default and the saved value carry no provider field, so manualLocation keeps the
            // provider given in onCreate.
            final String manLocData = "0.0;0.0;0.0";
            final String manLoc = settings.getString(getString(R.string.key_manualLocation),
                    manLocData);
            parseLocationData(manLoc, manualLocation);
            function = settings.getInt(getString(R.string.key_function), 0);
            this.displayLanguage = settings.getString(getString(R.string.key_displayLanguage), "en");
            locationShowFirst =
                    settings.getInt(getString(R.string.key_locationShowFirst), 0);
            satelliteShowFirst =
                    settings.getInt(getString(R.string.key_satelliteShowFirst), 0);
            savedLocationShowFirst =
                    settings.getInt(getString(R.string.key_savedLocationShowFirst), 0);

            manualInput = settings.getBoolean(getString(R.string.key_manualInput), false);
            this.obstacleView = settings.getBoolean(getString(R.string.key_obstacleView), false);
            this.showCamera = settings.getBoolean(getString(R.string.key_showCamera), true);
            this.compassOffset = settings.getFloat(getString(R.string.key_compassOffset), 0);

            this.hideNeedle = settings.getBoolean(getString(R.string.key_hideNeedle), false);
        } catch (Exception e) {
            // rewrite the stored preferences and read them again into empty lists
            savePreferences();
            // Clearing is needed because the repeated load appends entries again; the preferences
            // just rewritten hold the values read before the failure and the field values for the
            // rest.
            this.satLocations.clear();
            this.pointLocations.clear();
            loadPreferences();
        }
    }

    /**
     * Entries are logged with 0-based indexes, while loadPreferences names them from 1.
     */
    public final void logState() {
        String sL = "tstMode " + GlobalFunctions.this.testMode +
                " function " + GlobalFunctions.this.function +
                " manualInput " + GlobalFunctions.this.manualInput +
                " obstacleView " + GlobalFunctions.this.obstacleView +
                " language " + this.displayLanguage +
                " compassOffset " + GlobalFunctions.this.compassOffset +
                " selextedSat " + GlobalFunctions.this.selectedSat +
                "  selectedPtL " + GlobalFunctions.this.selectedPtL +
                " numberSats " + GlobalFunctions.this.satListSize +
                "  numberPtL " + GlobalFunctions.this.ptListSize;
        AppLog.info("GlobalFunctions", sL);
        for (int s = 0; s < this.satLocations.size(); s++) {
            Location loc = this.satLocations.get(s);
            sL = getString(R.string.txt_satellite) + " " + s + " : " +
                    formatLocation(loc, true);
            AppLog.info("GlobalFunctions", sL);
        }
        for (int p = 0; p < this.pointLocations.size(); p++) {
            Location loc = this.pointLocations.get(p);
            sL = getString(R.string.txt_point_to) + " " + p + " : " +
                    formatLocation(loc, true);
            AppLog.info("GlobalFunctions", sL);
        }
    }

    /**
     * 1 selects the point-to action, 2 the satellite position action, and any other value, 0
     * included, the current-location action.
     */
    public static int getLocationActionId(final int mLocationFun) {
        if (mLocationFun == 1) {
            return R.id.action_point_to_loc;
        }
        if (mLocationFun == 2) {
            return R.id.action_sat_position;
        }
        return R.id.action_current_loc;
    }

    /**
     * clear() removes every key in the default preferences file. After commit, entries beyond the
     * current list sizes and any key not written below are gone; the stored consent answers
     * (privacy policy, disclaimer, your location) are written back as they were. commit writes
     * synchronously, and its result is not checked.
     */
    public final void savePreferences() {

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        // settings still returns the stored values here because the editor's clear only takes
        // effect at commit; a consent key that was never stored is not written, so it stays
        // absent.
        for (String consent : new String[]{getString(R.string.key_privacyPolicyAccepted),
                getString(R.string.key_disclaimerAccepted), getString(R.string.key_locationAccepted)}) {
            if (settings.contains(consent)) {
                editor.putBoolean(consent, settings.getBoolean(consent, false));
            }
        }

        editor.putInt(getString(R.string.key_satListSize), this.satListSize);
        editor.putInt(getString(R.string.key_ptListSize), this.ptListSize);
        editor.putInt(getString(R.string.key_selectedSat), selectedSat);
        editor.putInt(getString(R.string.key_selectedPtL), this.selectedPtL);
        // One key per current list entry, with provider, in the index-prefixed form that
        // loadPreferences reads back.
        for (int i = 0; i < this.satLocations.size(); i++) {
            final Location loc = this.satLocations.get(i);
            final String locDetails = formatLocation(loc, true);
            editor.putString(i + getString(R.string.key_satellitePosition), locDetails);
        }
        for (int i = 0; i < this.pointLocations.size(); i++) {
            final Location loc = this.pointLocations.get(i);
            final String locDetails = formatLocation(loc, true);
            editor.putString(i + getString(R.string.key_pointToLocation), locDetails);
        }

        // Written without a provider, matching the three-field default loadPreferences uses for
        // this key.
        final String manual_location = formatLocation(manualLocation, false);
        editor.putString(getString(R.string.key_manualLocation), manual_location);

        editor.putInt(getString(R.string.key_function), function);
        editor.putString(getString(R.string.key_displayLanguage), this.displayLanguage);
        editor.putInt(getString(R.string.key_locationShowFirst), locationShowFirst);
        editor.putInt(getString(R.string.key_satelliteShowFirst),
                satelliteShowFirst);
        editor.putInt(getString(R.string.key_savedLocationShowFirst),
                savedLocationShowFirst);
        editor.putBoolean(getString(R.string.key_manualInput), manualInput);
        editor.putBoolean(getString(R.string.key_obstacleView), this.obstacleView);
        editor.putBoolean(getString(R.string.key_showCamera), this.showCamera);
        editor.putFloat(getString(R.string.key_compassOffset), this.compassOffset);
        editor.putBoolean(getString(R.string.key_hideNeedle), this.hideNeedle);
        editor.commit();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        selectedPointLocation = new Location("Point");
        this.manualLocation = new Location("ManualInput");
        this.tempLocation = new Location("GlobalFunctions");
        this.zeroLocation = new Location("GlobalFunctions");
        loadPreferences();

        if (this.selectedSat >= this.satLocations.size())
            this.selectedSat = this.satLocations.size() - 1;
        selectedSatLocation = this.satLocations.get(this.selectedSat);

        if (this.selectedPtL >= this.pointLocations.size())
            this.selectedPtL = this.pointLocations.size() - 1;

        selectedPointLocation = this.pointLocations.get(this.selectedPtL);

        this.testLocation.setLatitude(52.358144);
        this.testLocation.setLongitude(6.671705);
        this.testLocation.setAltitude(0);
        this.testLocation.setAccuracy(10);
        this.zeroLocation.setLongitude(0);
        this.zeroLocation.setLatitude(0);
        this.zeroLocation.setAltitude(0);
        this.manualLocation.setAccuracy(10);
        selectedPointLocation.setAccuracy(10);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        AppLog.info("GlobalFunctions", "onLowMemory");
        // Only asks the runtime to collect garbage; the call may have no effect.
        System.gc();
    }

}
