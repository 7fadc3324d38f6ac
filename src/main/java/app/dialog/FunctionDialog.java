/*
 * Edits a location in one of three modes picked from a spinner: 0 the current location, 1 a point
 * to aim at, 2 a satellite position. The views live in a separate Dialog held in the dialog field,
 * and that window is the one shown. Each mode change runs setFunction to configure rows, field
 * states and the list adapter, then showSavedPosition to fill the fields from a stored location,
 * then requestAddressIfNeeded to start a reverse lookup. Positions and selections are shared
 * through the GlobalFunctions application object. The fields hold unsigned magnitudes whose signs
 * come from the hemisphere radio buttons, and saveLocation writes them back.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.geo.AppLog;
import app.geo.SatelliteListAdapter;

import com.mellalor.satellitecompass.GlobalFunctions;
import com.mellalor.satellitecompass.R;
import com.mellalor.satellitecompass.WebviewActivity;

import java.util.Locale;

public final class FunctionDialog extends Dialog implements SatelliteListAdapter.SatelliteSelectionListener {
   /**
    * Every view below is looked up in this window, and the constructor shows this window.
    */
   public final Dialog dialog;
   public final GlobalFunctions globals;
   /**
    * Read once in the constructor and never refreshed, so address lookups, the enabled address
    * field and clickable links follow the network state at opening.
    */
   public final boolean networkConnected;
   public final EditText latitudeField;
   public final EditText longitudeField;
   public final EditText addressField;
   public final RadioButton westButton;
   public final RadioButton eastButton;
   public final RadioButton northButton;
   public final RadioButton southButton;
   public final RadioGroup eastWestGroup;
   public final RadioGroup northSouthGroup;
   public final Button saveButton;
   public final TextView kingOfSatView;
   public final TextView lyngsatView;
   public final TextView flySatView;
   public final TextView satBeamsView;
   public final TextView satExPatView;
   public final TextView titleView;
   public final TableRow useGpsRow;
   public final TableRow latitudeRow;
   public final TableRow longitudeRow;
   public final TableRow northSouthRow;
   public final TableRow eastWestRow;
   public final TableRow saveRow;
   public final TableRow satAndChanRow;
   public final TableRow satelliteNamesRow;
   public final TableRow manualInputRow;
   public final TableRow editAddressRow;
   public final RecyclerView satelliteList;
   public Activity activity = null;
   /**
    * Spinner position 0, 1 or 2. It starts from globals.function, but a spinner selection updates
    * only this field, not globals.function.
    */
   public int functionMode;
   /**
    * Set by requestAddressIfNeeded before it starts a lookup thread and cleared by
    * AddressLookupTask at its end, so a second request is skipped while one runs.
    */
   public boolean addressRequestRunning = false;
   /**
    * Cleared by LocationLookupTask when its lookup ends.
    */
   public boolean locationRequestRunning = false;
   /**
    * Replaced by a fresh adapter built from functionMode whenever setFunction enters mode 1 or 2.
    */
   public SatelliteListAdapter satelliteAdapter;

   @SuppressLint({"ClickableViewAccessibility"})
   public FunctionDialog(Activity activity, ActivityHost activityHost) {
      super(activity);
      // The application object must be GlobalFunctions, or this cast throws ClassCastException.
      this.globals = (GlobalFunctions)activity.getApplicationContext();
      this.functionMode = this.globals.function;
      AppLog.info("FunctionDialog", "FunctionDialog");
      this.activity = activity;

      // Opens the clicked satellite website in the web view
      View.OnClickListener websiteOnClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            try {
               FunctionDialog.this.globals.killProcessOnDestroy = false;
               FunctionDialog.this.globals.loaded = true;
               FunctionDialog.this.activity.runOnUiThread(new androidx.appcompat.app.j_2(10, this));
               FunctionDialog.this.dialog.dismiss();
               // A non-null websiteUrl makes the next FunctionDialog open in mode 2 and then
               // clears it.
               FunctionDialog.this.globals.websiteUrl = (String)((TextView)v).getText();
               Intent i = new Intent(FunctionDialog.this.activity, WebviewActivity.class);
               // With CLEAR_TOP, an existing WebviewActivity in the task is brought forward and
               // the activities above it are finished.
               i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               androidx.core.content.ContextCompat.startActivity(FunctionDialog.this.activity, i, FunctionDialog.this.globals.savedState);
            } catch (Exception e) {
               AppLog.error("FunctionDialog", "websiteOnClickListener " + e);
               e.printStackTrace();
            }
         }
      };

      this.dialog = new Dialog(activity, R.style.NoTitleBar);
      // A paused state gets the compact layout. Both layouts must provide every id looked up
      // below, or findViewById returns null and the listener setup fails.
      if (this.globals.paused) {
         this.dialog.setContentView(R.layout.function_compact);
      } else {
         this.dialog.setContentView(R.layout.function);
      }

      this.dialog.setCancelable(true);
      this.dialog.setOnCancelListener(new DialogCancelListener(this, activityHost, 0));
      ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      // getActiveNetworkInfo returns null when no network is active, which counts as disconnected.
      this.networkConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
      this.manualInputRow = this.dialog.findViewById(R.id.rowManualInput);
      this.latitudeRow = this.dialog.findViewById(R.id.rowLatitude);
      this.northSouthRow = this.dialog.findViewById(R.id.rowNorthSouth);
      this.satelliteNamesRow = this.dialog.findViewById(R.id.rowSatelliteNames);
      this.longitudeRow = this.dialog.findViewById(R.id.rowLongitude);
      this.eastWestRow = this.dialog.findViewById(R.id.rowEastWest);
      this.editAddressRow = this.dialog.findViewById(R.id.rowEditAddress);
      this.saveRow = this.dialog.findViewById(R.id.rowSave);
      this.useGpsRow = this.dialog.findViewById(R.id.rowUseGpsLocation);
      this.satAndChanRow = this.dialog.findViewById(R.id.rowSatAndChan);
      this.titleView = this.dialog.findViewById(R.id.textviewTitle);
      this.northSouthGroup = this.dialog.findViewById(R.id.radioNorthSouth);
      this.eastWestGroup = this.dialog.findViewById(R.id.radioEastWest);
      this.latitudeField = this.dialog.findViewById(R.id.editLatitude);
      this.longitudeField = this.dialog.findViewById(R.id.editLongitude);
      this.addressField = this.dialog.findViewById(R.id.editAddress);
      this.northButton = this.dialog.findViewById(R.id.radioNorth);
      this.southButton = this.dialog.findViewById(R.id.radioSouth);
      this.eastButton = this.dialog.findViewById(R.id.radioEast);
      this.westButton = this.dialog.findViewById(R.id.radioWest);
      this.saveButton = this.dialog.findViewById(R.id.buttonSave);
      Button currentLocationButton = this.dialog.findViewById(R.id.buttonCurrentLocation);
      CheckBox manualInputCheck = this.dialog.findViewById(R.id.manualInput);
      this.satelliteList = this.dialog.findViewById(R.id.satelliteNames);
      this.satelliteList.setItemViewCacheSize(3);
      this.kingOfSatView = this.dialog.findViewById(R.id.textKingOfSat);
      this.kingOfSatView.setOnClickListener(websiteOnClickListener);
      this.flySatView = this.dialog.findViewById(R.id.textFlySat);
      this.flySatView.setOnClickListener(websiteOnClickListener);
      this.lyngsatView = this.dialog.findViewById(R.id.textLyngsat);
      this.lyngsatView.setOnClickListener(websiteOnClickListener);
      this.satBeamsView = this.dialog.findViewById(R.id.textSatBeams);
      this.satBeamsView.setOnClickListener(websiteOnClickListener);
      this.satExPatView = this.dialog.findViewById(R.id.textSatExPat);
      this.satExPatView.setOnClickListener(websiteOnClickListener);
      this.latitudeField.setSingleLine();
      this.longitudeField.setSingleLine();
      this.addressField.setSingleLine();
      // Input type 0 keeps these fields from taking keyboard text until setFunction enables them
      // for the chosen mode.
      this.latitudeField.setInputType(0);
      this.longitudeField.setInputType(0);
      this.addressField.setInputType(0);

      // Latitude uses NumericFieldValidator. The longitude and address fields share
      // InputFieldValidator, told apart by its second argument.
      this.latitudeField.setOnEditorActionListener(new NumericFieldValidator(this, 0));
      this.longitudeField.setOnEditorActionListener(new InputFieldValidator(this, 0));
      this.addressField.setOnEditorActionListener(new InputFieldValidator(this, 1));
      this.latitudeField.setOnTouchListener(new FieldTouchListener(0, this));
      this.longitudeField.setOnTouchListener(new com.google.android.material.search.c_2(this, 1));
      this.addressField.setOnTouchListener(new FieldTouchListener(1, this));
      // Seeded with "0" so the parsing getters have a number before a saved position is shown;
      // empty text would make Double.parseDouble throw.
      this.latitudeField.setText("0");
      this.longitudeField.setText("0");
      Spinner spinner = this.dialog.findViewById(R.id.functionSpinner);
      ArrayAdapter<String> adapter = new ArrayAdapter(activity.getBaseContext(), android.R.layout.simple_spinner_item);
      adapter.setDropDownViewResource( R.layout.mysimple_spinner_dropdown_item);
      // The order of adding fixes the spinner positions, which double as function modes 0, 1 and
      // 2.
      adapter.add(activity.getString(R.string.current_location));
      adapter.add(activity.getString(R.string.point_to_location));
      adapter.add(activity.getString(R.string.satellite_position));
      spinner.setAdapter(adapter);
      spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // functionMode is stored first because setFunction builds the list adapter from it,
            // showLongitude picks its decimal count from it, and requestAddressIfNeeded checks it.
            FunctionDialog.this.functionMode = position;
            FunctionDialog.this.setFunction(position, true);
            FunctionDialog.this.showSavedPosition(position);
            FunctionDialog.this.requestAddressIfNeeded();
            AppLog.info("FunctionDialog", "Spinner ItemSelected: " + position);
         }

         public void onNothingSelected(AdapterView<?> parent) {
         }
      });
      // Set before the change listener is attached below, so restoring the saved state does not
      // trigger a reconfiguration.
      manualInputCheck.setChecked(this.globals.manualInput);

      // Same view as satelliteList, looked up again by the same id.
      RecyclerView satelliteRecycler = this.dialog.findViewById(R.id.satelliteNames);
      satelliteRecycler.setLayoutManager(new LinearLayoutManager(activity));
      this.satelliteAdapter = new SatelliteListAdapter(activity, this.functionMode);
      this.satelliteAdapter.listener = this;

      satelliteRecycler.setAdapter(this.satelliteAdapter);
      // Scrolls to the selected point in mode 1 and to the selected satellite otherwise.
      satelliteRecycler.scrollToPosition(this.functionMode == 1 ? this.globals.selectedPtL : this.globals.selectedSat);

      if (this.globals.websiteUrl != null) {
         this.globals.websiteUrl = null;
         spinner.setSelection(2);
         this.setFunction(2, true);
         this.showSavedPosition(2);
      } else {
         spinner.setSelection(this.functionMode);
         this.setFunction(this.functionMode, true);
         this.showSavedPosition(this.functionMode);
      }

      // Starts the first address lookup for the initial mode.
      this.requestAddressIfNeeded();
      // The save button and the four hemisphere buttons share DialogButtonListener, told apart by
      // its second argument: 1 for save, 0 for the radios.
      this.saveButton.setOnClickListener(new DialogButtonListener(this, 1));

      View.OnClickListener radioOnClickListener = new DialogButtonListener(this, 0);
      this.eastButton.setOnClickListener(radioOnClickListener);
      this.westButton.setOnClickListener(radioOnClickListener);
      this.northButton.setOnClickListener(radioOnClickListener);
      this.southButton.setOnClickListener(radioOnClickListener);
      // Manual input changes which mode-0 rows and fields are usable. The mode is therefore
      // rebuilt and the fields refilled from manualLocation or zeroLocation.
      manualInputCheck.setOnCheckedChangeListener((checkBox, isChecked) -> {
         FunctionDialog.this.globals.manualInput = isChecked;
         FunctionDialog.this.setFunction(FunctionDialog.this.functionMode, true);
         FunctionDialog.this.showSavedPosition(FunctionDialog.this.functionMode);
         FunctionDialog.this.requestAddressIfNeeded();
      });
      // Copies zeroLocation into the fields and saves it for the current mode. For example,
      // latitude -33.9 and longitude 18.4 show "33.900000" with South and "18.400000" with East,
      // and the getters read back -33.9 and 18.4.
      currentLocationButton.setOnClickListener(v -> {
         FunctionDialog.this.showLongitude(FunctionDialog.this.globals.zeroLocation.getLongitude());
         FunctionDialog.this.showLatitude(FunctionDialog.this.globals.zeroLocation.getLatitude());
         FunctionDialog.this.requestAddressIfNeeded();
         FunctionDialog.this.saveLocation();
      });
      // Refreshes the selected point and satellite objects from their lists by the stored indices.
      this.globals.selectedPointLocation = this.globals.pointLocations.get(this.globals.selectedPtL);
      this.globals.selectedSatLocation = this.globals.satLocations.get(this.globals.selectedSat);
      this.dialog.show();
   }

   /**
    * Only modes 0 and 1 have an address. Each request starts a new thread, and a call made while
    * one is running is dropped rather than queued, so its coordinates are not looked up.
    */
   public final void requestAddressIfNeeded() {
      if (this.networkConnected && (this.functionMode == 0 || this.functionMode == 1)) {
         double latitude = this.getLatitudeValue();
         double longitude = this.getLongitudeValue();
         if (!this.addressRequestRunning && this.networkConnected) {
            this.addressRequestRunning = true;
            AppLog.info("FunctionDialog", "downloadAddress " + latitude + " " + longitude);
            Thread thread = new Thread(new AddressLookupTask(this, latitude, longitude));
            thread.start();
         }
      }

   }

   /**
    * Combines the unsigned field text with the North/South choice: "12.5" with South checked gives
    * -12.5. Text that is not a number makes Double.parseDouble throw NumberFormatException.
    */
   public final double getLatitudeValue() {
      double latitude = Double.parseDouble(this.latitudeField.getText().toString());
      if (this.southButton.isChecked()) {
         latitude = 0.0D - latitude;
      }

      return latitude;
   }

   /**
    * Same rule for longitude, with West giving the negative sign: "71.25" with West gives -71.25.
    */
   public final double getLongitudeValue() {
      double longitude = Double.parseDouble(this.longitudeField.getText().toString());
      if (this.westButton.isChecked()) {
         longitude = 0.0D - longitude;
      }

      return longitude;
   }

   /**
    * Writes the parsed fields to the store for the current mode. In mode 0 without manual input it
    * writes nothing.
    */
   public final void saveLocation() {
      if (this.functionMode != 0) {
         if (this.functionMode != 1) {
            if (this.functionMode == 2) {
               // A satellite is stored with latitude 0, whatever the latitude field shows; only
               // its longitude comes from the form.
               this.globals.selectedSatLocation.setLatitude(0.0D);
               this.globals.selectedSatLocation.setLongitude(this.getLongitudeValue());
               // Stores the selected object back at its index in the list.
               this.globals.satLocations.set(this.globals.selectedSat, this.globals.selectedSatLocation);
            }
         } else {
            this.globals.selectedPointLocation.setLatitude(this.getLatitudeValue());
            this.globals.selectedPointLocation.setLongitude(this.getLongitudeValue());
            this.globals.pointLocations.set(this.globals.selectedPtL, this.globals.selectedPointLocation);
         }
      } else if (this.globals.manualInput) {
         this.globals.manualLocation.setLatitude(this.getLatitudeValue());
         this.globals.manualLocation.setLongitude(this.getLongitudeValue());
      }

   }

   /**
    * Enabled gives a postal-address keyboard on white. Disabled grays the field and colors its
    * text white when notifyOnConnected is true, red when false. setFunction passes
    * networkConnected there, so a missing network shows red text. Mode 2 hides the whole row.
    */
   public final void setAddressFieldState(int functionMode, boolean enabled, boolean notifyOnConnected) {
      if (enabled) {
         this.addressField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
         this.addressField.setBackgroundColor(this.activity.getResources().getColor(R.color.white));
         this.addressField.setTextColor(this.activity.getResources().getColor(R.color.black));
      } else {
         this.addressField.setInputType(0);
         this.addressField.setBackgroundColor(this.activity.getResources().getColor(R.color.colorGray));
         if (notifyOnConnected) {
            this.addressField.setTextColor(this.activity.getResources().getColor(R.color.white));
         } else {
            this.addressField.setTextColor(this.activity.getResources().getColor(R.color.red));
         }
      }

      this.addressField.setEnabled(enabled);
      if (functionMode == 2) {
         this.editAddressRow.setVisibility(View.GONE);
      } else {
         this.editAddressRow.setVisibility(View.VISIBLE);
      }

   }

   /**
    * Focusing makes the field focusable and requests focus. Unfocusing also hides the soft
    * keyboard, and any failure there is logged and ignored.
    */
   public final void setEditTextFocus(EditText et, boolean isFocused) {
      et.setCursorVisible(isFocused);
      et.setFocusable(isFocused);
      et.setFocusableInTouchMode(isFocused);
      if (isFocused) {
         et.requestFocus();
      } else {
         InputMethodManager im = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);

         try {
            im.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
         } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("FunctionDialog", "setEditTextFocus " + e);
         }
      }

   }

   /**
    * Configures rows, fields and the list for a mode. Values other than 0, 1 and 2 change nothing,
    * and focus only controls the log line at the end.
    */
   public final void setFunction(int option, boolean focus) {
      if (option == 0) {
         this.titleView.setText(R.string.current_location);
         // Reads globals.function, not option: when it is 1, the manual-input row is hidden and
         // manual input is turned off in the globals.
         if (this.globals.function == 1) {
            this.manualInputRow.setVisibility(View.GONE);
            this.globals.manualInput = false;
         } else {
            this.manualInputRow.setVisibility(View.VISIBLE);
         }

         // Without manual input, the coordinates stay visible but read-only. The address field is
         // enabled only when manual input and a network are both present.
         this.setLongitudeFieldsEnabled(this.globals.manualInput);
         this.setCoordinateFieldsEnabled(this.globals.manualInput, true);
         this.setAddressFieldState(option, this.globals.manualInput & this.networkConnected, this.networkConnected);
         this.saveButton.setText(R.string.txt_save);
         this.saveRow.setVisibility(this.globals.manualInput ? View.VISIBLE : View.GONE);
         this.useGpsRow.setVisibility(this.globals.manualInput ? View.VISIBLE : View.GONE);
         this.satelliteNamesRow.setVisibility(View.GONE);
         this.setSatelliteViewsVisibility(View.GONE);
      } else if (option == 1) {
         this.titleView.setText(R.string.point_to_location);
         this.setLongitudeFieldsEnabled(true);
         this.setCoordinateFieldsEnabled(true, true);
         this.setAddressFieldState(option, this.networkConnected, this.networkConnected);
         this.saveButton.setText(R.string.use_this);
         this.saveRow.setVisibility(View.GONE);
         this.useGpsRow.setVisibility(View.VISIBLE);
         this.manualInputRow.setVisibility(View.GONE);
         this.satelliteNamesRow.setVisibility(View.VISIBLE);
         this.setSatelliteViewsVisibility(View.GONE);
         // With a one-entry point list, the list takes the manual-input row's layout height and
         // keeps its own width.
         if (this.globals.ptListSize == 1) {
            int h = this.manualInputRow.getLayoutParams().height;
            int w = this.satelliteList.getLayoutParams().width;
            this.satelliteList.setLayoutParams(new TableRow.LayoutParams(w, h));
         }

         // The fresh adapter is built from functionMode, not from option, and the list is then
         // scrolled to the selected point.
         this.satelliteAdapter = new SatelliteListAdapter(this.activity, this.functionMode);
         this.satelliteAdapter.listener = this;
         this.satelliteList.setAdapter(this.satelliteAdapter);
         this.satelliteList.scrollToPosition(this.globals.selectedPtL);
      } else if (option == 2) {
         this.titleView.setText(R.string.satellite_position);
         this.setLongitudeFieldsEnabled(true);
         // Mode 2 hides and disables the latitude and North/South rows, so only longitude is
         // edited.
         this.setCoordinateFieldsEnabled(false, false);
         this.setAddressFieldState(option, false, false);
         this.saveButton.setText(R.string.txt_save_position);
         this.saveRow.setVisibility(View.GONE);
         this.useGpsRow.setVisibility(View.GONE);
         this.manualInputRow.setVisibility(View.GONE);
         this.satelliteNamesRow.setVisibility(View.VISIBLE);
         // Shows the satellite rows and website links; the links are clickable only with a
         // network.
         this.setSatelliteViewsVisibility(View.VISIBLE);
         if (this.globals.satListSize == 1) {
            int h = this.manualInputRow.getLayoutParams().height;
            int w = this.satelliteList.getLayoutParams().width;
            this.satelliteList.setLayoutParams(new TableRow.LayoutParams(w, h));
         }

         this.satelliteAdapter = new SatelliteListAdapter(this.activity, this.functionMode);
         this.satelliteAdapter.listener = this;
         this.satelliteList.setAdapter(this.satelliteAdapter);
         this.satelliteList.scrollToPosition(this.globals.selectedSat);
      }

      if (focus) {
         AppLog.info("FunctionDialog", "Function: " + this.titleView.getText());
      }

   }

   /**
    * Enabled gives a decimal keypad on white, and disabled grays the field and its hemisphere
    * buttons. The visible flag sets both latitude rows independently of enabled.
    */
   public final void setCoordinateFieldsEnabled(boolean enabled, boolean visible) {
      if (enabled) {
         // Numeric input with the decimal flag but no sign flag, so a minus cannot be typed; the
         // hemisphere comes from the radio buttons.
         this.latitudeField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
         this.latitudeField.setBackgroundColor(this.activity.getResources().getColor(R.color.white));
         this.latitudeField.setTextColor(this.activity.getResources().getColor(R.color.black));
      } else {
         this.latitudeField.setInputType(0);
         this.latitudeField.setBackgroundColor(this.activity.getResources().getColor(R.color.colorGray));
         this.latitudeField.setTextColor(this.activity.getResources().getColor(R.color.white));
      }

      this.latitudeField.setEnabled(enabled);
      this.latitudeRow.setVisibility(visible ? View.VISIBLE : View.GONE);
      this.northButton.setEnabled(enabled);
      this.southButton.setEnabled(enabled);
      this.northSouthRow.setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   public final void showLatitude(double latitude) {
      // Locale.ENGLISH keeps a decimal point, which Double.parseDouble in getLatitudeValue
      // accepts. For example, -12.3456789 becomes "12.345679" with South checked, and 0 counts as
      // North.
      String latStr = String.format(Locale.ENGLISH, "%.6f", Math.abs(latitude));
      this.latitudeField.setText(latStr);
      this.northSouthGroup.check(latitude >= 0.0D ? R.id.radioNorth : R.id.radioSouth);
   }

   /**
    * Works like setCoordinateFieldsEnabled but for longitude, and the longitude rows are always
    * made visible.
    */
   public final void setLongitudeFieldsEnabled(boolean enabled) {
      if (enabled) {
         this.longitudeField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
         this.longitudeField.setBackgroundColor(this.activity.getResources().getColor(R.color.white));
         this.longitudeField.setTextColor(this.activity.getResources().getColor(R.color.black));
      } else {
         this.longitudeField.setInputType(0);
         this.longitudeField.setBackgroundColor(this.activity.getResources().getColor(R.color.colorGray));
         this.longitudeField.setTextColor(this.activity.getResources().getColor(R.color.white));
      }

      this.longitudeField.setEnabled(enabled);
      this.longitudeRow.setVisibility(View.VISIBLE);
      this.eastButton.setEnabled(enabled);
      this.westButton.setEnabled(enabled);
      this.eastWestRow.setVisibility(View.VISIBLE);
   }

   public final void showLongitude(double longitude) {
      // Satellite positions show one decimal, so 19.25 appears as "19.3" and a later save stores
      // 19.3; other modes show six decimals.
      if (this.functionMode == 2) {
         this.longitudeField.setText(String.format(Locale.ENGLISH, "%.1f", Math.abs(longitude)));
      } else {
         this.longitudeField.setText(String.format(Locale.ENGLISH, "%.6f", Math.abs(longitude)));
      }

      // -0.5 becomes "0.5" with West checked, and 0 counts as East.
      this.eastWestGroup.check(longitude >= 0.0D ? R.id.radioEast : R.id.radioWest);
   }

   /**
    * Visibility applies to the row and all five links, while clickability follows networkConnected
    * regardless.
    */
   public final void setSatelliteViewsVisibility(int visibility) {
      this.satAndChanRow.setVisibility(visibility);
      this.kingOfSatView.setVisibility(visibility);
      this.satBeamsView.setVisibility(visibility);
      this.lyngsatView.setVisibility(visibility);
      this.flySatView.setVisibility(visibility);
      this.satExPatView.setVisibility(visibility);
      this.kingOfSatView.setClickable(this.networkConnected);
      this.satBeamsView.setClickable(this.networkConnected);
      this.lyngsatView.setClickable(this.networkConnected);
      this.flySatView.setClickable(this.networkConnected);
      this.satExPatView.setClickable(this.networkConnected);
   }

   /**
    * Fills the fields from the store for a mode, the reverse of saveLocation. Mode 0 reads
    * manualLocation with manual input and zeroLocation without it. In mode 2 the satellite's
    * latitude goes into the hidden latitude field.
    */
   public final void showSavedPosition(int function) {
      if (function != 0) {
         if (function != 1) {
            if (function == 2) {
               this.showLongitude(this.globals.selectedSatLocation.getLongitude());
               this.showLatitude(this.globals.selectedSatLocation.getLatitude());
            }
         } else {
            this.showLongitude(this.globals.selectedPointLocation.getLongitude());
            this.showLatitude(this.globals.selectedPointLocation.getLatitude());
         }
      } else if (this.globals.manualInput) {
         this.showLongitude(this.globals.manualLocation.getLongitude());
         this.showLatitude(this.globals.manualLocation.getLatitude());
      } else {
         this.showLongitude(this.globals.zeroLocation.getLongitude());
         this.showLatitude(this.globals.zeroLocation.getLatitude());
      }

   }
}
