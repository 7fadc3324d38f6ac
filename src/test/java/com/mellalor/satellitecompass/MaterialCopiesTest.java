/*
 * Exercises the app's callback, listener, badge and navigation classes, and classes placed in the
 * androidx and Material packages, against real Material widgets hosted in a WebviewActivity. setUp
 * gives each test an empty FrameLayout as the content view, and widgets are added to it. layout
 * then forces a 320 × 480 pass and idles, so sizes and positions are real before the classes under
 * test are called. The asserts read only visible results: focus, alpha, padding, sheet state,
 * drawable interpolation, clipping and child positions.
 */
package com.mellalor.satellitecompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.b_2;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.behavior.SwipeDismissAction;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.bottomsheet.SheetOffsetListener;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.navigation.NavigationBarPresenter;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.search.SearchBar;
import com.google.android.material.search.SearchView;
import com.google.android.material.search.q_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.badge.BadgeUpdater;
import app.ui.callbacks.MultiCallbackHandler;
import app.ui.callbacks.SheetStateClickListener;
import ui.NavigationMenuView;

/** The Material library copies, on real Material widgets in a Material-themed activity. */
@RunWith(RobolectricTestRunner.class)
public class MaterialCopiesTest {
    /**
     * Hosts every widget; it is built with setup(), so it has passed create, start and resume.
     */
    Activity activity;
    FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * EXACTLY specs make the root 320 × 480 whatever its children ask for; idling with no delay
     * then runs work posted during layout.
     */
    void layout() {
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 480);
        AppRun.idle(0);
    }

    @Test
    public void searchViewFocusAndItsShowAndHideAnimations() {
        // SearchBar and SearchView read Material3 theme attributes, so they are built on a
        // Material3 theme wrapper of the activity.
        android.content.Context material3 = new androidx.appcompat.view.ContextThemeWrapper(activity,
                com.google.android.material.R.style.Theme_Material3_Light_NoActionBar);
        SearchBar bar = new SearchBar(material3);
        SearchView search = new SearchView(material3);
        root.addView(bar, new FrameLayout.LayoutParams(320, 56));
        root.addView(search, new FrameLayout.LayoutParams(320, 480));
        search.setVisible(true);
        layout();
        new b_2(9, search).run();
        assertTrue(search.getEditText().hasFocus());

        q_2 helper = new q_2(search);
        helper.m = bar;
        AnimatorSet show = helper.c(true);
        // The expected child count and end alphas pin the show and hide animator sets; ending a
        // started set jumps every child to its final value at once.
        assertEquals(10, show.getChildAnimations().size());
        show.start();
        show.end();
        assertEquals(1f, helper.j.getAlpha(), 0f);
        AnimatorSet hide = helper.c(false);
        hide.start();
        hide.end();
        assertEquals(0f, helper.k.getAlpha(), 0f);
        AnimatorSet slide = helper.g(true);
        ValueAnimator rootSlide = (ValueAnimator) slide.getChildAnimations().get(0);
        // At fraction 0, the first child of the slide set must hold the view's full height, so the
        // slide starts one height away; the whole set lasts 350 ms.
        rootSlide.setCurrentFraction(0f);
        assertEquals((float) search.getHeight(), (Float) rootSlide.getAnimatedValue(), 0f);
        assertEquals(350L, slide.getDuration());

        // the toolbar inset listener and the touch exploration listener
        View toolbar = search.getToolbar();
        // The toolbar's padding is the relative padding plus the system insets: left 1 + 5 = 6 and
        // right 3 + 7 = 10 in a left-to-right layout.
        new MultiCallbackHandler(search).onApplyWindowInsets(toolbar, new WindowInsetsCompat.Builder()
                .setSystemWindowInsets(Insets.of(5, 0, 7, 0)).build(), new ViewUtils.RelativePadding(1, 2, 3, 4));
        assertEquals(6, toolbar.getPaddingLeft());
        assertEquals(10, toolbar.getPaddingRight());
        // With touch exploration turned on, the bar must be focusable in touch mode.
        new MultiCallbackHandler(bar).onTouchExplorationStateChanged(true);
        assertTrue(bar.isFocusableInTouchMode());
    }

    @Test
    public void bottomSheetCopiesSetStateInterpolationAndClick() {
        CoordinatorLayout coordinator = new CoordinatorLayout(activity);
        FrameLayout sheet = new FrameLayout(activity);
        // The shapeAppearance attribute gives the behavior a MaterialShapeDrawable, which ends up
        // as the sheet's background that the test casts below.
        BottomSheetBehavior<FrameLayout> behavior = new BottomSheetBehavior<>(activity, Robolectric.buildAttributeSet()
                .addAttribute(com.google.android.material.R.attr.shapeAppearance,
                        "@style/ShapeAppearance.MaterialComponents.LargeComponent").build());
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(320, 300);
        params.setBehavior(behavior);
        BottomSheetDragHandleView handle = new BottomSheetDragHandleView(activity);
        sheet.addView(handle, new FrameLayout.LayoutParams(48, 24));
        coordinator.addView(sheet, params);
        root.addView(coordinator, new FrameLayout.LayoutParams(320, 480));
        behavior.setPeekHeight(100);
        layout();

        // The listener asks the behavior for the expanded state; the one-second idle lets the
        // settling finish before the state is read.
        new SheetStateClickListener(behavior, BottomSheetBehavior.STATE_EXPANDED).perform(sheet, null);
        AppRun.idle(1000);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.getState());

        org.robolectric.Shadows.shadowOf((android.view.accessibility.AccessibilityManager)
                activity.getSystemService(android.content.Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        handle.onAccessibilityStateChanged(true);
        // With accessibility enabled, the handle's action must report success and bring the
        // expanded sheet back to collapsed.
        assertTrue(new MultiCallbackHandler(handle).perform(handle, null));
        AppRun.idle(1000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());

        // the behavior's shape drawable is the sheet's background
        com.google.android.material.shape.MaterialShapeDrawable shape =
                (com.google.android.material.shape.MaterialShapeDrawable) sheet.getBackground();
        // The animator keeps the default accelerate-decelerate interpolator, so at fraction 0.25
        // its animated value is about 0.146. The listener must copy that value into the shape's
        // interpolation.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setCurrentFraction(0.25f);
        new SheetOffsetListener(behavior).onAnimationUpdate(animator);
        assertEquals((Float) animator.getAnimatedValue(), shape.getInterpolation(), 1e-6f);
    }

    @Test
    public void badgeSwipeAndNavigationCopies() {
        View anchor = new View(activity);
        FrameLayout anchorParent = new FrameLayout(activity);
        anchorParent.addView(anchor, new FrameLayout.LayoutParams(100, 40));
        root.addView(anchorParent, new FrameLayout.LayoutParams(320, 100));
        layout();
        BadgeDrawable badge = BadgeDrawable.create(activity);
        badge.setNumber(5);
        new BadgeUpdater(badge, anchor, null).run();
        // the badge is placed on its anchor, whose parent no longer clips it
        assertFalse(anchorParent.getClipChildren());

        View child = new View(activity);
        root.addView(child, new FrameLayout.LayoutParams(200, 50));
        layout();
        SwipeDismissBehavior<View> swipe = new SwipeDismissBehavior<>();
        // Start to end in a left-to-right layout is rightwards: the action moves the 200 px child
        // by its own width and fades it to alpha 0.
        swipe.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END);
        int left = child.getLeft();
        assertTrue(new SwipeDismissAction(swipe).perform(child, null));
        assertEquals(left + 200, child.getLeft());
        assertEquals(0f, child.getAlpha(), 0f);
        child.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Alpha is restored and pending work runs before the new left edge is read for the
        // right-to-left swipe.
        child.setAlpha(1f);
        AppRun.idle(0);
        left = child.getLeft();
        new SwipeDismissAction(swipe).perform(child, null);
        // start to end is leftwards in right-to-left layout
        assertEquals(left - 200, child.getLeft());

        MenuBuilder menu = new MenuBuilder(activity);
        for (int i = 0; i < 3; i++) {
            // Three items with ids 1 to 3 and orders 0 to 2.
            menu.add(0, i + 1, i, "item " + i);
        }
        NavigationMenuView navigation = new NavigationMenuView(activity);
        NavigationBarPresenter presenter = new NavigationBarPresenter();
        // Presenter and menu view are linked both ways before initialize and buildMenuView create
        // the item views from the menu.
        presenter.setMenuView(navigation);
        navigation.setPresenter(presenter);
        navigation.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        navigation.initialize(menu);
        navigation.buildMenuView();
        root.addView(navigation, new FrameLayout.LayoutParams(300, 56));
        layout();
        // Laid out 300 px wide, the three item widths must fill the bar exactly, with no pixel
        // lost to rounding.
        assertEquals(3, navigation.itemWidths.size());
        assertEquals(300, (int) navigation.itemWidths.get(0) + (int) navigation.itemWidths.get(1)
                + (int) navigation.itemWidths.get(2));
        assertEquals(0, navigation.getChildAt(0).getLeft());
        // In a right-to-left layout the first item moves to the right end, with its right edge at
        // 300.
        navigation.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        layout();
        assertEquals(300, navigation.getChildAt(0).getRight());
    }
}
