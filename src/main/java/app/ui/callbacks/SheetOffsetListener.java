package app.ui.callbacks;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import i3.g_2;

/**
 * Forwards each animated value to the behavior's {@code i} object, if it is set.
 */
public final class SheetOffsetListener implements ValueAnimator.AnimatorUpdateListener {
    public final BottomSheetBehavior behavior;

    public SheetOffsetListener(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The cast unboxes a Float, so the animator must produce float values; any other type
        // throws ClassCastException.
        float value = (float) animation.getAnimatedValue();
        g_2 dispatcher = behavior.i;
        // When i is unset the update is dropped.
        if (dispatcher != null) {
            dispatcher.o(value);
        }
    }
}
