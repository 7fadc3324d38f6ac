/*
 * RecyclerView adapter over one of two lists held in the GlobalFunctions application object: mode
 * 1 uses the saved points, any other mode uses the satellites. The adapter keeps no selection of
 * its own. entries() and selected() read the globals on every bind, so a selection changed
 * elsewhere shows up at the next rebind. A tap goes through select, which stores the index and its
 * Location, rebinds all rows to move the highlight, and then notifies the listener.
 */
package app.geo;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellalor.satellitecompass.GlobalFunctions;

import java.util.ArrayList;

/**
 * The list of the function dialog: the saved points (mode 1) or the satellites (mode 2, any other
 * mode) by name. A tap makes the entry the selected one and lets the listener show its position.
 */
public final class SatelliteListAdapter extends RecyclerView.Adapter<SatelliteListAdapter.NameHolder> {

    /** Told when an entry was picked, with the adapter's mode. */
    public interface SatelliteSelectionListener {
        /**
         * Gets the adapter's mode, so one listener can tell which of the two lists changed.
         */
        void showSavedPosition(int function);
    }

    public final Activity activity;
    public final int mode;
    public final GlobalFunctions globals;
    public SatelliteSelectionListener listener;

    public SatelliteListAdapter(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        // The application context must be GlobalFunctions, or this cast throws.
        this.globals = (GlobalFunctions) activity.getApplicationContext();
    }

    public final ArrayList<Location> entries() {
        return mode == 1 ? globals.pointLocations : globals.satLocations;
    }

    public final int selected() {
        return mode == 1 ? globals.selectedPtL : globals.selectedSat;
    }

    /**
     * position must be a valid index of the mode's list, or get throws. Both the index and the
     * Location object are stored, so readers of either global stay in step.
     */
    public final void select(int position) {
        if (mode == 1) {
            globals.selectedPtL = position;
            globals.selectedPointLocation = globals.pointLocations.get(position);
        } else {
            globals.selectedSat = position;
            globals.selectedSatLocation = globals.satLocations.get(position);
        }
        AppLog.info("SatelliteListAdapter", "selected " + position + " " + entries().get(position).getProvider());
        // Rebinds every row, because both the previously selected row and the new one change
        // colour.
        notifyDataSetChanged();
        if (listener != null) {
            listener.showSavedPosition(mode);
        }
    }

    @Override
    public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code as plain TextViews that fill the width, with 16 px padding on
        // each side.
        TextView name = new TextView(activity);
        name.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        name.setPadding(16, 16, 16, 16);
        return new NameHolder(name);
    }

    @Override
    public void onBindViewHolder(NameHolder holder, int position) {
        // The Location's provider string serves as the entry's display name.
        holder.name.setText(entries().get(position).getProvider());
        boolean isSelected = position == selected();
        holder.name.setBackgroundColor(isSelected ? Color.BLUE : Color.WHITE);
        holder.name.setTextColor(isSelected ? Color.WHITE : Color.BLACK);
        // The position is read when the row is clicked, not when it is bound, so a row that has
        // moved since binding selects its current entry.
        holder.name.setOnClickListener(v -> select(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return entries().size();
    }

    public static final class NameHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public NameHolder(TextView name) {
            super(name);
            this.name = name;
        }
    }
}
