package app.swipe;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import app.action.ViewAction;
import app.view.ViewInputHelper;

/**
 * Swipes a dismissable child fully off by its own width and hides it. Returns false without
 * changes when the behavior refuses this view.
 */
public final class SwipeDismissAction implements ViewAction {
    public final SwipeDismissBehavior behavior;

    public SwipeDismissAction(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public boolean perform(View child) {
        if (!behavior.canSwipeDismissView(child)) {
            return false;
        }

        int direction;
        if (ViewInputHelper.LayoutApi.getLayoutDirection(child) == 1) {
            direction = 1;
        } else {
            direction = 0;
        }

        boolean swipeToRight;
        int currentSwipe = behavior.d_3;
        // When true the view moves by minus its width (200 px wide gives -200), otherwise by plus
        // its width.
        swipeToRight =
                (currentSwipe == 0) && (direction == 1) ||
                (currentSwipe == 1) && (direction == 0);

        int w = child.getWidth();
        int end = swipeToRight ? -w : w;

        ViewInputHelper.offsetLeftAndRight(child, end);
        // Alpha 0 hides the view after it is moved.
        child.setAlpha(0.0f);

        return true;
    }
}
