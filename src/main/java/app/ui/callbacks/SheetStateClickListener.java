package app.ui.callbacks;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import n0.l_2;

/**
 * Sets the behavior to a fixed state when invoked.
 */
public final class SheetStateClickListener implements l_2 {
    public final BottomSheetBehavior behavior;
    public final int state;

    public SheetStateClickListener(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    /**
     * Always reports the action as handled; state is passed to C unchanged.
     */
    @Override
    public final boolean a(View view) {
        behavior.C(state);
        return true;
    }
}
