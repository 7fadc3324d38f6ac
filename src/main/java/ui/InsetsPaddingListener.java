package ui;

import android.view.View;

import com.google.android.material.internal.ViewUtils;

import java.util.WeakHashMap;

import viewsupport.ViewInputHelper;
import viewsupport.WindowInsetsInfo;

public final class InsetsPaddingListener implements ViewUtils.OnApplyWindowInsetsListener {

    @Override
    public final WindowInsetsInfo onApplyWindowInsets(View view, WindowInsetsInfo insets, ViewUtils.RelativePadding padding)
    {
        // padding holds the view's own padding; the insets are added on top of it.
        padding.bottom += insets.getBottomInset();
        WeakHashMap<View, String> viewNames = ViewInputHelper.viewNames;
        boolean isRtl = true;
        if (ViewInputHelper.LayoutDirectionApi.getLayoutDirection(view) != 1) {
            isRtl = false;
        }

        int insetLeft = insets.getLeftInset();
        int insetRight = insets.getRightInset();
        // In RTL the left inset goes to end padding and the right inset to start padding, so each
        // inset stays on its physical edge.
        padding.start += isRtl ? insetRight : insetLeft;
        padding.end += isRtl ? insetLeft : insetRight;
        ViewInputHelper.LayoutDirectionApi.setPaddingRelative(view, padding.start, padding.top, padding.end, padding.bottom);
        return insets;
    }
}
