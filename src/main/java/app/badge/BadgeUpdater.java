/*
 * Runnable that captures a badge, its anchor view and a frame layout, and when run has the badge
 * recompute its coordinates from them.
 */
package app.badge;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.badge.BadgeDrawable;

public final class BadgeUpdater implements Runnable
{
    public final BadgeDrawable owner;
    public final View anchorView;
    public final FrameLayout anchorViewLayout;

    public BadgeUpdater(
            BadgeDrawable owner,
            View anchorView,
            FrameLayout anchorViewLayout)
    {
        this.owner = owner;
        this.anchorView = anchorView;
        this.anchorViewLayout = anchorViewLayout;
    }

    @Override
    public final void run()
    {
        // The badge reads the anchor's layout when the task runs, not when it was created.
        View anchorView = this.anchorView;
        FrameLayout anchorViewLayout = this.anchorViewLayout;
        owner.updateBadgeCoordinates(anchorView, anchorViewLayout);
    }
}
