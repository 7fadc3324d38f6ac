package app.ui.callbacks;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.ViewUtils;

import m0.t0;

/**
 * Listener for window-insets changed events
 */
public final class SheetInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {
    public final BottomSheetBehavior behavior;
    public final boolean halfExpandedEnabled;

    public SheetInsetsListener(BottomSheetBehavior behavior, boolean halfExpandedEnabled) {
        this.behavior = behavior;
        this.halfExpandedEnabled = halfExpandedEnabled;
    }

    @Override
    public final t0 onApplyWindowInsets(View view, t0 insets, ViewUtils.RelativePadding initialPadding) {
        t0.k_2 windowInsets = insets.a;
        // Fields a, b and c of insets2 are used below as the left, top and right amounts.
        f0.b_2 insets2 = windowInsets.f(7);
        f0.b_2 insets3 = windowInsets.f(32);

        behavior.w = insets2.b;

        // Start and end padding are mapped to left and right by layout direction, so in RTL the
        // initial end padding goes on the left.
        boolean f = ViewUtils.isLayoutRtl(view);
        int left = view.getPaddingLeft();
        int bottom = view.getPaddingBottom();
        int right = view.getPaddingRight();

        // Bottom and side padding are built from the initial padding, not the current one, so
        // repeated inset passes do not accumulate.
        if (behavior.o) {
            behavior.v = insets.a();
            bottom = behavior.v + initialPadding.bottom;
        }

        if (behavior.p) {
            left = (f ? initialPadding.end : initialPadding.start) + insets2.a;
        }
        if (behavior.q) {
            right = (f ? initialPadding.start : initialPadding.end) + insets2.c;
        }

        // The cast assumes the view's layout params are MarginLayoutParams.
        ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean d = false;
        //If true, the insets are visually applied to the left side
        if (behavior.s && m.leftMargin != insets2.a) {
            m.leftMargin = insets2.a;
            d = true;
        }
        //If true, the insets are visually applied to the right side
        if (behavior.t && m.rightMargin != insets2.c) {
            m.rightMargin = insets2.c;
            d = true;
        }
        if (behavior.u && m.topMargin != insets2.b) {
            m.topMargin = insets2.b;
            d = true;
        }
        // setLayoutParams triggers a new layout, so it runs only when a margin actually changed.
        if (d) {
            view.setLayoutParams(m);
        }

        // Applies original view padding with relative system window insets.
        view.setPadding(left, view.getPaddingTop(), right, bottom);
        if (halfExpandedEnabled) {
            behavior.m = insets3.d;
        }
        // Only in these cases were v or m updated above.
        if (behavior.o || halfExpandedEnabled) {
            behavior.K();
        }
        return insets;
    }
}
