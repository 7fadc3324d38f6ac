package com.google.android.material.bottomsheet;

import android.animation.ValueAnimator;

import com.google.android.material.shape.MaterialShapeDrawable;

/**
 * Forwards each animated value to the behavior's shape drawable, if it is set.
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
        MaterialShapeDrawable dispatcher = behavior.getMaterialShapeDrawable();
        // Without a shape drawable the update is dropped.
        if (dispatcher != null) {
            dispatcher.setInterpolation(value);
        }
    }
}
