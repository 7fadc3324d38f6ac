/*
 * One callback object serves four unrelated interfaces: each method casts host to the single type
 * it expects (a drag handle view, a search view, a search bar or a LocationHelper). An instance
 * therefore works only for the callback it was created for, and any other call fails with a
 * ClassCastException. Apart from the host it keeps no state.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.util.Log;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityManagerCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.search.SearchBar;
import com.google.android.material.search.SearchView;

import camera.LocationHelper;

/**
 * Shared callback whose host object depends on the callback that is invoked.
 */
public final class MultiCallbackHandler implements AccessibilityViewCommand, AccessibilityManagerCompat.TouchExplorationStateChangeListener, ViewUtils.OnApplyWindowInsetsListener, OnFailureListener {
    /**
     * Typed as Object so one class can carry any of the four hosts; each method does its own cast.
     */
    public final Object host;

    public MultiCallbackHandler(Object host) {
        this.host = host;
    }

    @Override
    public final boolean perform(View view, CommandArguments arguments) {
        // The drag handle's own click action expands or collapses its sheet.
        return ViewCompat.performAccessibilityAction((BottomSheetDragHandleView) host,
                AccessibilityNodeInfoCompat.ACTION_CLICK, null);
    }

    /**
     * Pads the search view's toolbar with its relative initial padding plus the left and right insets.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding initialPadding) {
        View searchEditText = ((SearchView) host).getToolbar();
        boolean rtl = ViewUtils.isLayoutRtl(searchEditText);
        // setPadding takes absolute left and right, so in right-to-left layouts the relative start
        // and end are swapped before the left and right insets are added.
        int editTextStart = rtl ? initialPadding.end : initialPadding.start;
        int editTextEnd = rtl ? initialPadding.start : initialPadding.end;
        searchEditText.setPadding(editTextStart + insets.getSystemWindowInsetLeft(), initialPadding.top, editTextEnd + insets.getSystemWindowInsetRight(), initialPadding.bottom);
        return insets;
    }

    /**
     * Touch focus follows touch exploration: enabled while it is on, disabled when it turns off.
     */
    @Override
    public final void onTouchExplorationStateChanged(boolean z) {
        ((SearchBar) host).setFocusableInTouchMode(z);
    }

    @Override
    public final void onFailure(Exception e) {
        LocationHelper locationHelper = (LocationHelper) host;
        // Only resolvable exceptions get a resolution attempt; all others are ignored without logging.
        if (e instanceof ResolvableApiException) {
            Log.e("LocationHelper", e.toString());
            try {
                ResolvableApiException apiException = (ResolvableApiException) e;
                Activity activity = locationHelper.activity;
                // A status without a resolution leaves nothing to launch, so the failure ends
                // after the log line.
                PendingIntent resolution = apiException.getStatus().getResolution();
                if (resolution != null) {
                    Preconditions.checkNotNull(resolution);
                    // The resolution's result comes back to the activity's onActivityResult under
                    // request code 500.
                    activity.startIntentSenderForResult(resolution.getIntentSender(), 500, null, 0, 0, 0);
                }
            } catch (IntentSender.SendIntentException sendEx) {
                // ignore the error
            }
        }
    }
}
