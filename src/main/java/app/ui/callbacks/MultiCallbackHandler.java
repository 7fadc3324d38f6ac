package app.ui.callbacks;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.util.Log;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.search.SearchBar;
import com.google.android.material.search.SearchView;

import camera.LocationHelper;

import m0.t0;

import n0.l_2;

/**
 * Shared callback whose host object depends on the callback that is invoked.
 */
public final class MultiCallbackHandler implements l_2, n0.d, ViewUtils.OnApplyWindowInsetsListener {
    /**
     * Each callback casts this to its own type: drag handle, SearchView, SearchBar or
     * LocationHelper. Invoking a callback whose type does not match the host throws
     * ClassCastException.
     */
    public final Object host;

    public MultiCallbackHandler(Object host) {
        this.host = host;
    }

    @Override
    public final boolean a(View view) {
        return ((BottomSheetDragHandleView) host).c();
    }

    /**
     * Pads the search view's {@code i} view with its relative initial padding plus the left and right insets.
     */
    @Override
    public final t0 onApplyWindowInsets(View view, t0 insets, ViewUtils.RelativePadding initialPadding) {
        View searchEditText = ((SearchView) host).i;
        boolean rtl = ViewUtils.isLayoutRtl(searchEditText);
        // Start and end are mapped to left and right by layout direction, so in RTL the initial
        // end padding goes on the left.
        int editTextStart = rtl ? initialPadding.end : initialPadding.start;
        int editTextEnd = rtl ? initialPadding.start : initialPadding.end;
        // Built from the initial padding each time, so repeated inset passes do not stack; top and
        // bottom keep their initial values.
        searchEditText.setPadding(editTextStart + insets.b(), initialPadding.top, editTextEnd + insets.c(), initialPadding.bottom);
        return insets;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean z) {
        ((SearchBar) host).setFocusableInTouchMode(z);
    }

    public final void c(Exception e) {
        LocationHelper locationHelper = (LocationHelper) host;
        // Only p1.g_2 exceptions get a resolution attempt; all others are ignored without logging.
        if (e instanceof p1.g_2) {
            Log.e("LocationHelper", e.toString());
            try {
                p1.b_2 apiException = (p1.g_2) e;
                Activity activity = locationHelper.activity;
                PendingIntent resolution = apiException.c.f;
                // With no resolution there is nothing to start, so only the log entry remains.
                if (resolution != null) {
                    s1.g_2.d(resolution);
                    // The result comes back to the activity with request code 500; a failure to
                    // send is ignored.
                    activity.startIntentSenderForResult(resolution.getIntentSender(), 500, null, 0, 0, 0);
                }
            } catch (IntentSender.SendIntentException sendEx) {
                // ignore the error
            }
        }
    }
}
