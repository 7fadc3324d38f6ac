/*
 * Robolectric tests that run each copied library class the way its own library drives it, and
 * compare the effect or output with the real library class where one exists. The b_2 checks build
 * a real receiver for each case number and assert the side effect that case must have. The curve,
 * parcel and insets checks compare numbers directly. Several views need a context that carries the
 * app theme, which themed supplies.
 */
package com.mellalor.satellitecompass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.CursorWindow;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.ComponentDialog;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.b_2;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.core.motion.utils.CurveFit;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.common.data.BitmapTeleporterCreator;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.data.DataHolderCreator;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.internal.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.curve.Curve;
import app.curve.PiecewiseCurve;
import app.curve.TaggedHolder;
import measure.BasicMeasure;
import ui.InsetsPaddingListener;

/** The library copies, used the way their library uses them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCopiesTest {

    /**
     * Appcompat and material widgets check their context's theme, so the views here are built on
     * the app theme rather than on the bare application.
     */
    static Context themed() {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    }

    /**
     * Counts options menu creations so a test can see the menu being rebuilt; returning true keeps
     * the menu.
     */
    public static class MenuActivity extends androidx.activity.ComponentActivity {
        int menus;

        @Override
        public boolean onCreateOptionsMenu(android.view.Menu menu) {
            menus++;
            return true;
        }
    }

    @Test
    public void b2CasesRunTheirActions() {
        org.robolectric.android.controller.ActivityController<MenuActivity> withMenu = Robolectric.buildActivity(MenuActivity.class);
        // The theme is set before setup. The count is read only after idling, so any menus built
        // during the start form the baseline and exactly one more call is expected.
        withMenu.get().setTheme(android.R.style.Theme_DeviceDefault);
        MenuActivity menuActivity = withMenu.setup().get();
        AppRun.idle(0);
        int menus = menuActivity.menus;
        // Case 0 on an activity must make it create its options menu once more after the looper
        // runs.
        new b_2(0, menuActivity).run();
        AppRun.idle(0);
        assertEquals(menus + 1, menuActivity.menus);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentDialog dialog = new ComponentDialog(activity);
        dialog.show();
        // Case 1 closes a showing dialog.
        new b_2(1, dialog).run();
        assertFalse(dialog.isShowing());

        OnBackPressedDispatcher dispatcher = new OnBackPressedDispatcher();
        boolean[] back = {false};
        dispatcher.addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                back[0] = true;
            }
        });
        // Case 2 sends a back press through the dispatcher to its enabled callback.
        new b_2(2, dispatcher).run();
        assertTrue(back[0]);

        Toolbar toolbar = new Toolbar(themed());
        android.view.MenuItem search = toolbar.getMenu().add("search").setActionView(new View(themed()));
        // A collapsible action view, expanded first so that case 3 has something to collapse.
        search.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS | android.view.MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        search.expandActionView();
        assertTrue(toolbar.hasExpandedActionView());
        new b_2(3, toolbar).run();
        assertFalse(toolbar.hasExpandedActionView());

        View anchor = new View(themed());
        // The anchor must be in a window for a long click to show its tooltip; case 4 hides the
        // tooltip but keeps its text.
        activity.addContentView(anchor, new FrameLayout.LayoutParams(100, 100));
        anchor.setTooltipText("tip");
        anchor.performLongClick();
        assertNotNull(anchor.getTooltipView());
        new b_2(4, anchor).run();
        assertNull(anchor.getTooltipView());
        assertEquals("tip", anchor.getTooltipText());

        ContentLoadingProgressBar progress = new ContentLoadingProgressBar(themed());
        // Case 6 hides the progress bar, leaving it GONE.
        new b_2(6, progress).run();
        assertEquals(View.GONE, progress.getVisibility());

        boolean[] loading = {false};
        // With the manual load strategy nothing loads on reset, so only case 7 starts the load and
        // sets the flag.
        EmojiCompat.Config config = new EmojiCompat.Config(callback -> loading[0] = true) {
        }.setMetadataLoadStrategy(EmojiCompat.LOAD_STRATEGY_MANUAL);
        EmojiCompat emoji = EmojiCompat.reset(config);
        new b_2(7, emoji).run();
        assertTrue(loading[0]);

        MaterialCheckBox checkBox = new MaterialCheckBox(themed());
        boolean[] jumped = {false};
        checkBox.setButtonIconDrawable(new ColorDrawable(Color.RED) {
            @Override
            public void jumpToCurrentState() {
                jumped[0] = true;
            }
        });
        // Case 8 calls jumpToCurrentState on the checkbox's icon drawable, which the overridden
        // method records.
        new b_2(8, checkBox).run();
        assertTrue(jumped[0]);

        // Case 14 on an activity shows this fixed toast.
        new b_2(14, activity).run();
        assertEquals("TestMode !!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void curvesPickTheirKindAndPassThroughThePoints() {
        double[] time = {0, 1, 2};
        double[][] values = {{0, 0}, {1, 1}, {2, 4}};
        // Mode 0 gives a spline, 1 a linear curve and 2 a constant curve; a single point gives a
        // constant curve whatever the mode.
        assertTrue(Curve.create(0, time, values) instanceof Curve.SplineCurve);
        assertTrue(Curve.create(1, time, values) instanceof Curve.LinearCurve);
        assertTrue(Curve.create(2, time, values) instanceof Curve.ConstantCurve);
        assertTrue(Curve.create(0, new double[]{1}, new double[][]{{3, 3}}) instanceof Curve.ConstantCurve);
        Curve linear = Curve.create(1, time, values);
        // Between (1,1) at t=1 and (2,4) at t=2, t=1.5 gives 1 + 0.5 x 3 = 2.5 for the second
        // value; value reads the first value, 0.5 at t=0.5.
        assertEquals(2.5, pointAt(linear, 1.5)[1], 1e-9);
        assertEquals(0.5, linear.value(0.5), 1e-9);
        Curve spline = Curve.create(0, time, values);
        // The spline passes through its knots and keeps the given times.
        assertArrayEquals(new double[]{1, 1}, pointAt(spline, 1), 1e-9);
        assertArrayEquals(time, spline.getTimePoints(), 0);
        Curve constant = Curve.create(2, time, values);
        // The constant curve holds the first point's value of 0 past the end, with zero slope.
        assertEquals(0, constant.value(5), 0);
        assertEquals(0, constant.derivative(5), 0);

        int[] modes = {0, 1, 2};
        double[][] points = {{0, 0}, {1, 1}, {2, 3}, {4, 4}};
        double[] breaks = {0, 1, 2, 3};
        // Each segment gets its own mode, and the result is checked against the library's arc fit
        // every quarter step from 0 to 3, to within 1e-6.
        PiecewiseCurve arcs = new PiecewiseCurve(modes, breaks, points);
        CurveFit real = CurveFit.getArc(modes, breaks, points);
        for (double t = 0; t <= 3; t += 0.25) {
            double[] expected = new double[2];
            real.getPos(t, expected);
            assertArrayEquals("t=" + t, expected, pointAt(arcs, t), 1e-6);
        }
        // The first segment, with mode 0, is straight: t=0.5 lands halfway from (0,0) to (1,1).
        assertArrayEquals(new double[]{0.5, 0.5}, pointAt(arcs, 0.5), 1e-9);
        // past the last breakpoint, on an arc, value and getPointF go on along the end slope too
        double[] past = pointAt(arcs, 3.5);
        float[] pastF = new float[2];
        arcs.getPointF(3.5, pastF);
        assertEquals(past[0], arcs.value(3.5), 1e-9);
        assertArrayEquals(new float[]{(float) past[0], (float) past[1]}, pastF, 1e-5f);
    }

    /**
     * Returns the point at t as a two-element array, for use with assertArrayEquals.
     */
    static double[] pointAt(Curve curve, double t) {
        double[] out = new double[2];
        curve.getPoint(t, out);
        return out;
    }

    @Test
    public void taggedHolderOverlayTextAndFloats() {
        FrameLayout group = new FrameLayout(themed());
        View view = new View(themed());
        TaggedHolder overlay = new TaggedHolder(group);
        // When built on a view group, add and remove attach and detach the child.
        overlay.add(view);
        assertTrue(view.getParent() != null);
        overlay.remove(view);
        assertNull(view.getParent());
        // Built with 8 and a string, toString wraps the string in angle brackets.
        assertEquals("<abc>", new TaggedHolder(8, "abc").toString());
        TaggedHolder floats = new TaggedHolder(1);
        // The payload is read as a map from key to a map from name to floats. getFloat gives the
        // first float, and NaN for an empty array, an unknown name or an unknown key.
        java.util.HashMap<String, float[]> names = new java.util.HashMap<>();
        names.put("alpha", new float[]{0.25f});
        names.put("empty", new float[0]);
        ((java.util.HashMap<Object, Object>) floats.payload).put("key", names);
        assertEquals(0.25f, floats.getFloat("key", "alpha"), 0);
        assertTrue(Float.isNaN(floats.getFloat("key", "empty")));
        assertTrue(Float.isNaN(floats.getFloat("key", "beta")));
        assertTrue(Float.isNaN(floats.getFloat("other", "alpha")));
    }

    @Test
    public void basicMeasureMeasuresThroughTheMeasurerAndCollectsMatchConstraints() {
        ConstraintWidgetContainer container = new ConstraintWidgetContainer(0, 0, 500, 500);
        ConstraintWidget fixed = new ConstraintWidget(0, 0, 10, 10);
        ConstraintWidget match = new ConstraintWidget(0, 0, 10, 10);
        match.setHorizontalDimensionBehaviour(ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT);
        container.add(fixed);
        container.add(match);
        BasicMeasure measure = new BasicMeasure(container);
        // Strategy 2 and the widget's fixed width of 10 reach the measurer. The sizes it reports
        // are copied onto the widget, and the call returns true.
        boolean changed = measure.measure(2, fixed, new androidx.constraintlayout.core.widgets.analyzer.BasicMeasure.Measurer() {
            @Override
            public void measure(ConstraintWidget widget, androidx.constraintlayout.core.widgets.analyzer.BasicMeasure.Measure spec) {
                assertEquals(10, spec.horizontalDimension);
                assertEquals(2, spec.measureStrategy);
                spec.measuredWidth = 120;
                spec.measuredHeight = 48;
                spec.measuredBaseline = 30;
                spec.measuredNeedsSolverPass = true;
            }

            @Override
            public void didMeasures() {
            }
        });
        assertTrue(changed);
        assertEquals(120, fixed.getWidth());
        assertEquals(48, fixed.getHeight());
        assertEquals(30, fixed.getBaselineDistance());
        // The reported baseline of 30 also marks the widget as having a baseline.
        assertTrue(fixed.hasBaseline());
        // Only the widget whose width behaviour is MATCH_CONSTRAINT is collected.
        measure.collectMatchConstraints(container);
        assertEquals(1, measure.matchConstraintWidgets.size());
        assertEquals(match, measure.matchConstraintWidgets.get(0));
        container.setMinWidth(50);
        // The width becomes 300, while the minimum of 50 set just before stays as it was.
        measure.applyMeasuredSize(container, 0, 300, 200);
        assertEquals(300, container.getWidth());
        assertEquals(50, container.getMinWidth());
    }

    @Test
    public void dataHolderCreatorReadsWhatTheRealClassWrites() {
        Bundle metadata = new Bundle();
        metadata.putString("source", "test");
        Parcel parcel = Parcel.obtain();
        // Written by the real class with no cursor windows, status 7 and one metadata entry.
        new DataHolder(new String[]{"name", "azimuth"}, new CursorWindow[0], 7, metadata).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DataHolder copy = (DataHolder) new DataHolderCreator().createFromParcel(parcel);
        // Rewound again so the real creator reads the same bytes; both copies must give the same
        // columns, status and metadata, and a row count of 0.
        parcel.setDataPosition(0);
        for (DataHolder holder : new DataHolder[]{copy, DataHolder.CREATOR.createFromParcel(parcel)}) {
            assertTrue(holder.hasColumn("name") && holder.hasColumn("azimuth") && !holder.hasColumn("x"));
            assertEquals(7, holder.getStatusCode());
            assertEquals("test", holder.getMetadata().getString("source"));
            assertEquals(0, holder.getCount());
            holder.close();
        }
        parcel.recycle();
    }

    @Test
    public void bitmapTeleporterCreatorReadsWhatTheRealClassWrites() {
        Parcel parcel;
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        BitmapTeleporter teleporter = new BitmapTeleporter(bitmap);
        // The real class needs a temp directory set before writeToParcel.
        teleporter.setTempDir(RuntimeEnvironment.getApplication().getCacheDir());
        parcel = Parcel.obtain();
        teleporter.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The copied creator reads the parcel back, and the bitmap keeps its 4x3 size.
        BitmapTeleporter back = (BitmapTeleporter) new BitmapTeleporterCreator().createFromParcel(parcel);
        Bitmap copy = back.get();
        assertEquals(4, copy.getWidth());
        assertEquals(3, copy.getHeight());
        parcel.recycle();
    }

    @Test
    public void insetsPaddingAddsTheInsetsOnTheirEdges() {
        View view = new View(themed());
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setSystemWindowInsets(androidx.core.graphics.Insets.of(5, 0, 7, 20)).build();
        // Insets 5, 0, 7, 20 are added to relative padding 1, 2, 3, 4 in left-to-right layout:
        // start 1 + 5 = 6, top 2, end 3 + 7 = 10, bottom 4 + 20 = 24.
        new InsetsPaddingListener().onApplyWindowInsets(view, insets, new ViewUtils.RelativePadding(1, 2, 3, 4));
        assertArrayEquals(new int[]{6, 2, 10, 24}, new int[]{view.getPaddingStart(), view.getPaddingTop(),
                view.getPaddingEnd(), view.getPaddingBottom()});
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view);
        view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Attached and idled so the right-to-left direction is resolved. Start then takes the
        // right inset, 1 + 7 = 8, and end takes the left one, 3 + 5 = 8.
        AppRun.idle(0);
        new InsetsPaddingListener().onApplyWindowInsets(view, insets, new ViewUtils.RelativePadding(1, 2, 3, 4));
        assertEquals(8, view.getPaddingStart());
        assertEquals(8, view.getPaddingEnd());
    }
}
