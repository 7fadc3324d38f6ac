/*
 * Accessibility command that dismisses a view the way a swipe would. If the behavior allows a
 * dismiss, it moves the child sideways by its own width and makes it fully transparent.
 */
package com.google.android.material.behavior;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

public final class SwipeDismissAction implements AccessibilityViewCommand {
    public final SwipeDismissBehavior behavior;

    public SwipeDismissAction(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public boolean perform(View child, CommandArguments arguments) {
        if (!behavior.canSwipeDismissView(child)) {
            return false;
        }

        int direction;
        // Layout direction 1 is right-to-left.
        if (ViewCompat.getLayoutDirection(child) == 1) {
            direction = 1;
        } else {
            direction = 0;
        }

        boolean swipeToRight;
        int currentSwipe = behavior.swipeDirection;
        // A right-to-left layout flips the move. swipeDirection 0 in right-to-left, or 1 in
        // left-to-right, moves the child left by its width, and other cases move it right. A
        // 300-pixel view in left-to-right with swipeDirection 0 shifts by +300.
        swipeToRight =
                (currentSwipe == 0) && (direction == 1) ||
                (currentSwipe == 1) && (direction == 0);

        int w = child.getWidth();
        int end = swipeToRight ? -w : w;

        ViewCompat.offsetLeftAndRight(child, end);
        child.setAlpha(0.0f);

        return true;
    }
}
