/*
 * Adds the system window insets to the view's relative padding: the bottom inset goes to bottom,
 * the left and right insets go to start and end by layout direction, and the top is left
 * unchanged. The insets are returned unconsumed.
 */
package ui;

import android.view.View;

import com.google.android.material.internal.ViewUtils;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsPaddingListener implements ViewUtils.OnApplyWindowInsetsListener {

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding padding)
    {
        padding.bottom += insets.getSystemWindowInsetBottom();
        boolean isRtl = true;
        // Direction 1 is right-to-left, where the right inset belongs to the start side and the
        // left inset to the end side.
        if (ViewCompat.getLayoutDirection(view) != 1) {
            isRtl = false;
        }

        int insetLeft = insets.getSystemWindowInsetLeft();
        int insetRight = insets.getSystemWindowInsetRight();
        padding.start += isRtl ? insetRight : insetLeft;
        padding.end += isRtl ? insetLeft : insetRight;
        ViewCompat.setPaddingRelative(view, padding.start, padding.top, padding.end, padding.bottom);
        return insets;
    }
}
