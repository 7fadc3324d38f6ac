/*
 * Builds a full-screen settings dialog that reads from and writes to the shared application
 * object. It covers language, the camera and needle options, a compass offset, and the sizes of
 * the satellite and point location lists. The constructor wires every control and opens the dialog
 * at once, and inner listeners then react to taps. Backup writes each location list as one line
 * per entry into a CSV file, and restore reads those lines back in order into the existing
 * entries. A language change updates the resource configuration and relabels the open dialog in
 * place, because the dialog is not rebuilt.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.geo.AppLog;

import com.mellalor.satellitecompass.GlobalFunctions;
import com.mellalor.satellitecompass.MainActivity;
import com.mellalor.satellitecompass.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import v2.ShowCameraChangeListener;

public final class PreferenceDialog extends Dialog {
   /**
    * This inner full-screen dialog holds the layout and is the one shown; the outer object is
    * never given content.
    */
   public final Dialog dialog;
   /**
    * The application context is cast to this shared object, so the application class must be
    * GlobalFunctions. All settings and both location lists are read from it and written back to
    * it.
    */
   public final GlobalFunctions settings;
   /**
    * Holds the language codes, index-aligned with the spinner labels. It is kept open for the
    * dialog's whole life because the selection listener reads it, unlike the label array, which is
    * recycled right after copying.
    */
   public TypedArray languageValues;
   public Spinner languageSpinner;
   public final TextView titleView;
   public final TextView languageLabel;
   public final CheckBox showCameraCheckBox;
   public final CheckBox hideNeedleCheckBox;
   public final TextView versionView;
   public final EditText compassOffsetEdit;
   public final TextView compassOffsetLabel;
   public final Button backupButton;
   public final Button restoreButton;
   public final EditText satListSizeEdit;
   public final EditText pointListSizeEdit;
   public final TextView satListSizeLabel;
   public final TextView pointListSizeLabel;
   public final Activity activity;
   public static final int INITIAL_INDEX;
   public int selectedIndex;
   public final RestoreListener restoreListener;
   public final BackupListener backupListener;
   public final NumericFieldValidator compassOffsetActionListener;
   public final InputFieldValidator listSizeActionListener;
   public final LanguageSelectedListener languageListener;
   /**
    * Folder of the last backup or restore attempt, shown in result alerts; it stays empty until
    * one of those listeners sets it.
    */
   public String backupPath;

   @SuppressLint({"ClickableViewAccessibility"})
   public PreferenceDialog(final MainActivity activity, MainActivity callback) {
      super(activity);
      this.languageValues = null;
      this.languageSpinner = null;
      this.selectedIndex = 0;
      this.restoreListener = new RestoreListener();
      this.backupListener = new BackupListener();
      this.compassOffsetActionListener = new NumericFieldValidator(this, 1);
      this.listSizeActionListener = new InputFieldValidator(this, 2);
      this.languageListener = new LanguageSelectedListener();
      this.backupPath = "";
      this.settings = (GlobalFunctions)activity.getApplicationContext();
      this.activity = activity;
      AppLog.debug("PreferenceDialog", "PreferenceDialog");
      Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
      this.dialog = dialog;
      dialog.setContentView(R.layout.preferences_layout);
      this.dialog.setCancelable(true);
      this.titleView = (TextView)this.dialog.findViewById(R.id.textviewTitleSettings);
      this.languageLabel = (TextView)this.dialog.findViewById(R.id.textviewLanguage);
      this.showCameraCheckBox = (CheckBox)this.dialog.findViewById(R.id.checkboxShowCamera);
      // Each checkbox gets its current value before its listener is attached, so the initial state
      // never reaches the listener.
      this.showCameraCheckBox.setChecked(this.settings.showCamera);
      this.showCameraCheckBox.setOnCheckedChangeListener(new ShowCameraChangeListener(this, 1));
      this.hideNeedleCheckBox = (CheckBox)this.dialog.findViewById(R.id.checkboxHideNeedle);
      this.hideNeedleCheckBox.setChecked(this.settings.hideNeedle);
      this.hideNeedleCheckBox.setOnCheckedChangeListener(new ManualInputCheckListener(this));

      // Any failure while setting up the language spinner is only logged. The spinner may then
      // stay null, but the rest of the dialog is still built.
      try {
         TypedArray languageLabels = activity.getResources().obtainTypedArray(R.array.pref_lang_option_labels);
         this.languageValues = activity.getResources().obtainTypedArray(R.array.pref_lang_option_values);
         String[] languageOptions = new String[languageLabels.length()];

         for(int i = 0; i < languageLabels.length(); ++i) {
            languageOptions[i] = languageLabels.getString(i);
         }

         languageLabels.recycle();
         this.languageSpinner = (Spinner)this.dialog.findViewById(R.id.idiomaSpinner);
         // The adapter keeps the label array order, so a spinner position is also an index into
         // languageValues.
         ArrayAdapter<String> languageAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, languageOptions);
         languageAdapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
         this.languageSpinner.setAdapter(languageAdapter);

         // Preselects the entry whose code equals the stored displayLanguage; if none matches, the
         // spinner keeps its first item.
         for(int i = 0; i < this.languageValues.length(); ++i) {
            AppLog.debug("PreferenceDialog", this.languageValues.getString(i) + " " + this.settings.displayLanguage + " " + this.languageValues.getString(i).equals(this.settings.displayLanguage));
            if (this.languageValues.getString(i).equals(this.settings.displayLanguage)) {
               this.languageSpinner.setSelection(i);
               break;
            }
         }

         // The listener is attached after preselection. It also ignores any choice equal to
         // displayLanguage, so showing the stored language never reapplies the locale.
         this.languageSpinner.setOnItemSelectedListener(this.languageListener);
      } catch (Exception ex) {
         AppLog.error("PreferenceDialog", "PreferenceDialog " + ex.getMessage());
         ex.printStackTrace();
      }

      this.versionView = (TextView)this.dialog.findViewById(R.id.textviewVersion);
      this.updateVersionText();
      this.versionView.setOnClickListener(new MultiClickListener(this, 1, activity));
      this.compassOffsetEdit = (EditText)this.dialog.findViewById(R.id.editCompassOffset);
      this.compassOffsetEdit.setOnEditorActionListener(this.compassOffsetActionListener);
      // Locale.ENGLISH keeps a dot as the decimal separator in every display language; an offset
      // of 12.34 shows as 12.3.
      this.compassOffsetEdit.setText(String.format(Locale.ENGLISH, "%.1f", this.settings.compassOffset));
      this.compassOffsetLabel = (TextView)this.dialog.findViewById(R.id.textCompassOffset);
      this.backupButton = (Button)this.dialog.findViewById(R.id.buttonBackup);
      this.backupButton.setOnClickListener(this.backupListener);
      this.restoreButton = (Button)this.dialog.findViewById(R.id.buttonRestore);
      this.restoreButton.setOnClickListener(this.restoreListener);
      this.satListSizeEdit = (EditText)this.dialog.findViewById(R.id.editSatListSize);
      this.satListSizeEdit.setOnEditorActionListener(this.listSizeActionListener);
      this.satListSizeEdit.setText(String.format(Locale.ENGLISH, "%d", this.settings.satListSize));
      this.satListSizeLabel = (TextView)this.dialog.findViewById(R.id.textSatListSize);
      // The label joins the satellite caption and the list-size caption with a space, the same
      // text the language listener sets later.
      this.satListSizeLabel.setText(activity.getString(R.string.txt_satellite) + " " + activity.getString(R.string.list_size));
      this.pointListSizeEdit = (EditText)this.dialog.findViewById(R.id.editPtListSize);
      this.pointListSizeEdit.setOnEditorActionListener(this.listSizeActionListener);
      this.pointListSizeEdit.setText(String.format(Locale.ENGLISH, "%d", this.settings.ptListSize));
      this.pointListSizeLabel = (TextView)this.dialog.findViewById(R.id.textPtListSize);
      this.pointListSizeLabel.setText(activity.getString(R.string.txt_point_to) + " " + activity.getString(R.string.list_size));
      // All three numeric fields start unfocusable with the soft keyboard hidden; setEditTextFocus
      // with true is what makes a field editable again.
      this.setEditTextFocus(this.compassOffsetEdit, false);
      this.setEditTextFocus(this.satListSizeEdit, false);
      this.setEditTextFocus(this.pointListSizeEdit, false);
      this.compassOffsetEdit.setOnTouchListener(new FieldTouchListener2(this, 0));
      this.satListSizeEdit.setOnTouchListener(new com.google.android.material.search.c_2(this, 2));
      this.pointListSizeEdit.setOnTouchListener(new FieldTouchListener2(this, 1));
      // Cancelling the dialog, for example with Back, goes to a listener bound to the callback
      // activity.
      this.dialog.setOnCancelListener(new DialogCancelListener(this, callback, 1));
      this.dialog.show();
   }

   /**
    * Both the backup and restore listeners call this. The message is backupPath followed by the
    * two CSV names, and on failure the localized failure text is added on an indented line. A
    * backup whose folder could not be created leaves backupPath unchanged, so the alert shows the
    * previous path or an empty one.
    */
   public static void showResult(PreferenceDialog owner, String title, boolean success) {
      String fileList = owner.backupPath + "/ \n_satellites_.csv\n_points_.csv";
      if (success) {
         owner.showAlert(R.drawable.checked, title, fileList);
      } else {
         owner.showAlert(R.drawable.failed, title, fileList + "\n  " + owner.activity.getString(R.string.txt_failed));
      }
   }

   /**
    * Reads at most one line per existing entry and parses it into that entry's Location in place.
    * The list length never changes and extra lines in the file are ignored. Returns false without
    * touching the list when the file is missing, and true otherwise, even for an empty file.
    */
   public final boolean loadLocations(File file, ArrayList<Location> locations, int labelResId) throws IOException {
      boolean result = false;
      if (file.exists()) {
         BufferedReader reader = new BufferedReader(new FileReader(file));
         result = true;

         int i;
         for(i = 0; i < locations.size(); ++i) {
            String line = reader.readLine();
            if (line == null) {
               break;
            }

            Location location = locations.get(i);
            GlobalFunctions.parseLocationData(line, location);
            locations.set(i, location);
         }

         // Entries without a line in the file get a fresh default location
         while(i < locations.size()) {
            // Numbering is one-based: with four entries and a two-line file, entries 3 and 4 get
            // the label followed by 3 and 4.
            String name = this.activity.getString(labelResId) + " " + (i + 1);
            // The name becomes the new Location's provider string, replacing whatever object was
            // in that slot.
            locations.set(i, new Location(name));
            ++i;
         }

         reader.close();
      }

      return result;
   }

   /**
    * Trims entries from the end, or appends numbered default points, until the shared point list
    * holds count entries. It then stores the size in ptListSize and pulls the selection back
    * inside the list. Example: five points resized to three loses the last two, and a selected
    * index of 4 becomes 2, with selectedPointLocation set to that entry. The clamp reads index
    * size - 1, so count must be at least 1 while a selection exists. Returns whether the final
    * size equals count.
    */
   public final boolean resizePoints(int count) {
      boolean result = true;
      ArrayList<Location> locations = this.settings.pointLocations;
      if (count < locations.size()) {
         while(locations.size() > count) {
            locations.remove(locations.size() - 1);
         }
      } else if (count > locations.size()) {
         while(locations.size() < count) {
            // Numbering continues from the current size, so growing from 2 to 4 adds the label
            // followed by 3, then by 4.
            String name = this.activity.getString(R.string.txt_point_to) + " " + (locations.size() + 1);
            // Each new entry is built from a semicolon-separated record of three 0.0 fields plus
            // the name, which goes through parseLocationData like a restored line.
            String data = "0.0;0.0;0.0;" + name;
            Location loc = new Location(name);
            GlobalFunctions.parseLocationData(data, loc);
            locations.add(loc);
         }
      }

      this.settings.ptListSize = locations.size();
      if (this.settings.selectedPtL >= this.settings.ptListSize) {
         this.settings.selectedPtL = this.settings.ptListSize - 1;
         this.settings.selectedPointLocation = locations.get(this.settings.selectedPtL);
      }

      if (this.settings.ptListSize != count) {
         result = false;
      }

      return result;
   }

   /**
    * Applies the same trimming, padding and selection clamp as resizePoints to satLocations,
    * satListSize, selectedSat and selectedSatLocation, naming new entries with the satellite
    * caption.
    */
   public final boolean resizeSatellites(int count) {
      boolean result = true;
      ArrayList<Location> locations = this.settings.satLocations;
      if (count < locations.size()) {
         while(locations.size() > count) {
            locations.remove(locations.size() - 1);
         }
      } else if (count > locations.size()) {
         while(locations.size() < count) {
            String name = this.activity.getString(R.string.txt_satellite) + " " + (locations.size() + 1);
            String data = "0.0;0.0;0.0;" + name;
            Location loc = new Location(name);
            GlobalFunctions.parseLocationData(data, loc);
            locations.add(loc);
         }
      }

      this.settings.satListSize = locations.size();
      if (this.settings.selectedSat >= this.settings.satListSize) {
         this.settings.selectedSat = this.settings.satListSize - 1;
         this.settings.selectedSatLocation = locations.get(this.settings.selectedSat);
      }

      if (this.settings.satListSize != count) {
         result = false;
      }

      return result;
   }

   /**
    * Rebuilds the version line from scratch as the app name, versionName and versionCode, and
    * falls back to the bare app name if the package lookup throws. The constructor calls it, and
    * so does every language change, so the strings come out in the current locale.
    */
   public final void updateVersionText() {
      TextView versionView = this.versionView;
      Context callee = this.activity;

      try {
         PackageInfo packageInfo = callee.getPackageManager().getPackageInfo(callee.getPackageName(), 0);
         versionView.setText(callee.getString(R.string.app_name) + " " + packageInfo.versionName + " (" + packageInfo.versionCode + ")");
      } catch (Exception ex) {
         versionView.setText(callee.getString(R.string.app_name));
      }

      if (this.settings.testMode) {
         // Test mode also appends the log file path.
         versionView.setTextColor(Color.RED);
         // setText above has already replaced the old text, so repeated calls never stack the path
         // twice.
         versionView.setText(versionView.getText() + "\n-\n" + AppLog.logFile.getAbsolutePath());
      }

   }

   /**
    * True shows the cursor, makes the field focusable and requests focus. False removes
    * focusability and asks the input method to hide the keyboard for the field's window. A failure
    * while hiding is logged and swallowed.
    */
   public final void setEditTextFocus(EditText editText, boolean isFocusable) {
      editText.setCursorVisible(isFocusable);
      editText.setFocusable(isFocusable);
      editText.setFocusableInTouchMode(isFocusable);
      if (isFocusable) {
         editText.requestFocus();
      } else {
         InputMethodManager manager = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);

         try {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
         } catch (Exception ex) {
            ex.printStackTrace();
            AppLog.error("PreferenceDialog", "setEditTextFocus " + ex);
         }
      }

   }

   /**
    * Builds a one-button alert from the icon, title and message. The button uses the platform yes
    * label and closes the alert, as AlertDialog buttons do by default.
    */
   public final void showAlert(int iconResId, String title, String message) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
      builder.setTitle(title);
      builder.setMessage(message);
      android.content.DialogInterface.OnClickListener listener = new NoopClickListener();
      builder.setPositiveButton(android.R.string.yes, listener);
      builder.setIcon(iconResId);
      AlertDialog dialog = builder.create();
      dialog.show();
   }

   /**
    * dir is used as the target file: it is deleted and recreated empty, then each location is
    * written as one formatted line in list order. Line i of the file therefore matches entry i
    * when loadLocations reads it back. If createNewFile returns false, nothing is written and no
    * error is raised.
    */
   public final void saveLocations(File dir, ArrayList<Location> locations) throws IOException {
      dir.delete();
      if (dir.createNewFile()) {
         // Append mode has no effect on old data here, because the file was just recreated empty.
         BufferedWriter writer = new BufferedWriter(new FileWriter(dir, true));

         for(int i = 0; i < locations.size(); ++i) {
            Location loc = locations.get(i);
            writer.append(GlobalFunctions.formatLocation(loc, true));
            writer.newLine();
         }

         writer.flush();
         writer.close();
      }

   }

   static {
      INITIAL_INDEX = 0;
   }

   /**
    * Writes both location lists to the backup folder and always ends with a result alert.
    */
   private final class BackupListener implements View.OnClickListener {
      @Override
      public final void onClick(View view) {
         AppLog.debug("PreferenceDialog", "backupListener");
         PreferenceDialog owner = PreferenceDialog.this;
         String title = owner.activity.getString(R.string.txt_backup);
         boolean success = false;
         GlobalFunctions globals = owner.settings;

         try {
            File directory;
            // Before Android 10 the backup goes to the public Downloads folder
            if (Build.VERSION.SDK_INT < 29) {
               directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SatelliteCompass");
            } else {
               // From Android 10 on, the backup goes to the app's internal files folder instead.
               directory = owner.activity.getFilesDir();
            }

            // The backup fails without writing anything when the folder is missing and cannot be
            // created, and backupPath then keeps its old value.
            if (!directory.exists() && !directory.mkdirs()) {
               AppLog.debug("PreferenceDialog", "Failed to create directory: " + directory.getPath());
            } else {
               owner.backupPath = directory.getAbsolutePath();
               File satFile = new File(directory.getPath() + File.separator + "_satellites_.csv");
               // Satellites are written before points; an IOException on the first file skips the
               // second and reports failure.
               owner.saveLocations(satFile, globals.satLocations);
               File ptFile = new File(directory.getPath() + File.separator + "_points_.csv");
               owner.saveLocations(ptFile, globals.pointLocations);
               success = true;
            }
         } catch (IOException ex) {
            AppLog.error("PreferenceDialog", "backupLocations " + ex);
            ex.printStackTrace();
            success = false;
         }

         PreferenceDialog.showResult(owner, title, success);
      }
   }

   /**
    * Applies a newly chosen display language to the app resources and relabels every caption of
    * the open dialog.
    */
   private final class LanguageSelectedListener implements AdapterView.OnItemSelectedListener {
      @Override
      public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
         PreferenceDialog owner = PreferenceDialog.this;
         // The position indexes languageValues directly, which relies on the label and value
         // arrays having the same order and length.
         String language = owner.languageValues.getString(position);
         GlobalFunctions globals = owner.settings;
         // Choosing the language already in use does nothing, and this also covers the spinner's
         // initial selection.
         if (!language.equals(globals.displayLanguage)) {
            TypedArray localetype = owner.languageValues;
            AppLog.debug("PreferenceDialog", "language selected " + position + " " + id + " " + localetype.getString(position));
            globals.displayLanguage = localetype.getString(position);
            Context context = owner.activity;
            String languageToLoad = globals.displayLanguage;
            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            // The chosen code becomes the resource locale, and the same configuration goes to the
            // application object's onConfigurationChanged. Later getString calls then resolve in
            // the new language.
            Locale locale = new Locale(languageToLoad);
            config.locale = locale;
            resources.updateConfiguration(config, displayMetrics);
            globals.onConfigurationChanged(config);

            // The open dialog is not recreated, so each visible caption is fetched again and set
            // by hand.
            CharSequence localstring = context.getString(R.string.language);
            TextView label = owner.languageLabel;
            label.setText(localstring);
            String menuTitle = context.getString(R.string.txt_preferences);
            label = owner.titleView;
            label.setText(menuTitle);
            owner.updateVersionText();
            owner.languageSpinner.setPrompt(context.getString(R.string.language));
            int textId = R.string.allow_screenshot;
            CharSequence cameratext = context.getString(textId);
            CheckBox checkBox = owner.showCameraCheckBox;
            checkBox.setText(cameratext);
            textId = R.string.hide_compass_needle;
            CharSequence hidetext = context.getString(textId);
            checkBox = owner.hideNeedleCheckBox;
            checkBox.setText(hidetext);
            textId = R.string.compass_correction_angle;
            CharSequence offsettext = context.getString(textId);
            label = owner.compassOffsetLabel;
            label.setText(offsettext);
            textId = R.string.txt_backup;
            offsettext = context.getString(textId);
            Button button = owner.backupButton;
            button.setText(offsettext);
            textId = R.string.txt_restore;
            offsettext = context.getString(textId);
            button = owner.restoreButton;
            button.setText(offsettext);
            // The list-size labels first get the bare list-size text. Below, that is replaced by
            // the caption plus list-size text used in the constructor, with height reserved for at
            // least two lines.
            textId = R.string.list_size;
            offsettext = context.getString(textId);
            label = owner.satListSizeLabel;
            label.setText(offsettext);
            textId = R.string.list_size;
            offsettext = context.getString(textId);
            label = owner.pointListSizeLabel;
            label.setText(offsettext);
            textId = R.string.txt_satellite;
            offsettext = context.getString(textId) + " " + context.getString(R.string.list_size);
            label = owner.satListSizeLabel;
            label.setMinLines(2);
            label = owner.satListSizeLabel;
            label.setText(offsettext);
            textId = R.string.txt_point_to;
            offsettext = context.getString(textId) + " " + context.getString(R.string.list_size);
            label = owner.pointListSizeLabel;
            label.setMinLines(2);
            label = owner.pointListSizeLabel;
            label.setText(offsettext);
         }
      }

      @Override
      public final void onNothingSelected(AdapterView<?> adapterView) {
      }
   }

   /**
    * Reloads both lists from the folder chosen the same way as in BackupListener, and always ends
    * with a result alert.
    */
   private final class RestoreListener implements View.OnClickListener {
      @Override
      public final void onClick(View view) {
         AppLog.debug("PreferenceDialog", "restoreListener");
         PreferenceDialog owner = PreferenceDialog.this;
         String title = owner.activity.getString(R.string.txt_restore);
         boolean success = false;
         GlobalFunctions globals = owner.settings;

         try {
            File directory;
            // Before Android 10 the backup lives in the public Downloads folder
            if (Build.VERSION.SDK_INT < 29) {
               directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SatelliteCompass");
            } else {
               directory = owner.activity.getFilesDir();
            }

            // backupPath is set before the existence check, so a failure alert still names the
            // folder that was searched.
            owner.backupPath = directory.getAbsolutePath();
            if (directory.exists()) {
               File satFile = new File(directory.getPath() + File.separator + "_satellites_.csv");
               // The data loads into the existing lists, so list sizes and selected indexes stay
               // as they were.
               success = owner.loadLocations(satFile, globals.satLocations, R.string.txt_satellite);
               File ptFile = new File(directory.getPath() + File.separator + "_points_.csv");
               // The non-short-circuit &= reads the points file even when the satellites file is
               // missing, and success needs both files present.
               success &= owner.loadLocations(ptFile, globals.pointLocations, R.string.txt_point_to);
            } else {
               AppLog.debug("PreferenceDialog", "No Backup in: " + directory.getPath());
            }
         } catch (IOException ex) {
            AppLog.error("PreferenceDialog", "restoreLocations " + ex);
            ex.printStackTrace();
         }

         PreferenceDialog.showResult(owner, title, success);
      }
   }
}
