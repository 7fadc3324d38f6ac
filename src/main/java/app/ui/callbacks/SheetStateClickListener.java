package app.ui.callbacks;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/**
 * Sets the behavior to a fixed state when invoked.
 */
public final class SheetStateClickListener implements AccessibilityViewCommand {
    public final BottomSheetBehavior behavior;
    public final int state;

    public SheetStateClickListener(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    /**
     * Always reports the action as handled; state is passed to setState unchanged.
     */
    @Override
    public final boolean perform(View view, CommandArguments arguments) {
        behavior.setState(state);
        return true;
    }
}
