/*
 * Builds the animator sets that grow a SearchView out of a SearchBar's on-screen box and shrink it
 * back, plus a simpler slide-up variant in g. The constructor caches the SearchView's child views,
 * but the bar field m is not set here and must be assigned before c, d, e, f or h run, because
 * they all read its position and size. c plays ten parts together: a scrim fade, a clip rectangle
 * moving from the bar's bounds to the SearchView's while the corner radius shrinks, fades, a
 * scale, and X/Y slides whose start offsets come from d, e and f. h packages one view's slide, b
 * adds the navigation icon's progress animation to a caller's set, and a applies one alpha to the
 * fading views when the set starts and ends. Each part gets the show flag through
 * ReversableAnimatedValueInterpolator, and the same from/to values are used in both directions.
 */
package com.google.android.material.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MarginLayoutParamsCompat;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.internal.ClippableRoundedCornerLayout;
import com.google.android.material.internal.FadeThroughDrawable;
import com.google.android.material.internal.FadeThroughUpdateListener;
import com.google.android.material.internal.MultiViewUpdateListener;
import com.google.android.material.internal.RectEvaluator;
import com.google.android.material.internal.ReversableAnimatedValueInterpolator;
import com.google.android.material.internal.ToolbarUtils;
import com.google.android.material.internal.TouchObserverFrameLayout;
import com.google.android.material.internal.ViewUtils;

public final class q_2 {
    /**
     * The only non-final field; it stays null until a caller assigns it, and c, d, e, f and h
     * dereference it.
     */
    public SearchBar m;
    public final SearchView a;
    public final View b;
    public final ClippableRoundedCornerLayout c;
    public final FrameLayout d;
    public final FrameLayout e;
    public final MaterialToolbar f;
    public final Toolbar g;
    public final TextView h;
    public final EditText i;
    public final ImageButton j;
    public final View k;
    public final TouchObserverFrameLayout l;

    /**
     * Only references are stored here; sizes and positions are read later, when c, g or h builds
     * its animators.
     */
    public q_2(SearchView view) {
        this.a = view;
        this.b = view.scrim;
        this.c = view.rootView;
        this.d = view.headerContainer;
        this.e = view.toolbarContainer;
        this.f = view.toolbar;
        this.g = view.dummyToolbar;
        this.h = view.searchPrefix;
        this.i = view.editText;
        this.j = view.clearButton;
        this.k = view.divider;
        this.l = view.contentContainer;
    }

    /**
     * Applies one alpha to j, k and l. When the menu items are animated, it also applies it to the
     * action menu view of f, if that view is non-null.
     */
    public static void a(q_2 transitionHelper, float alpha) {
        transitionHelper.j.setAlpha(alpha);
        transitionHelper.k.setAlpha(alpha);
        transitionHelper.l.setAlpha(alpha);
        if (transitionHelper.a.isMenuItemsAnimated()) {
            View view = ToolbarUtils.getActionMenuView(transitionHelper.f);
            if (view != null) {
                view.setAlpha(alpha);
            }
        }
    }

    /**
     * Does nothing when f has no navigation button. When the navigation icon is animated, it adds 0-to-1 animators for
     * that button's drawable to the caller's set. Otherwise it puts the drawable straight at 1,
     * which redraws a DrawerArrowDrawable only when the value changes.
     */
    public final void b(AnimatorSet animatorSet) {
        ImageView navigationIcon = ToolbarUtils.getNavigationIconButton(this.f);
        if (navigationIcon == null) {
            return;
        }
        // unwrap removes a DrawableCompat wrapper so the instanceof checks below see the
        // drawable's own class.
        Drawable drawable = DrawableCompat.unwrap(navigationIcon.getDrawable());
        if (this.a.isAnimatedNavigationIcon()) {
            // The two type checks are independent; a drawable of neither type adds nothing and
            // leaves the caller's set as it was.
            if (drawable instanceof DrawerArrowDrawable) {
                DrawerArrowDrawable navigationDrawable = (DrawerArrowDrawable) drawable;
                ValueAnimator navigationAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                navigationAnimator.addUpdateListener(a -> navigationDrawable.setProgress((Float) a.getAnimatedValue()));
                // The animator joins whatever the caller's set already holds; c and g set the
                // set's duration and interpolator after calling b, so those also govern this
                // animator.
                animatorSet.playTogether(navigationAnimator);
            }
            if (drawable instanceof FadeThroughDrawable) {
                FadeThroughDrawable iconDrawable = (FadeThroughDrawable) drawable;
                ValueAnimator iconAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                iconAnimator.addUpdateListener(a -> iconDrawable.setProgress((Float) a.getAnimatedValue()));
                animatorSet.playTogether(iconAnimator);
            }
        } else {
            if (drawable instanceof DrawerArrowDrawable) {
                DrawerArrowDrawable navigationDrawable = (DrawerArrowDrawable) drawable;
                navigationDrawable.setProgress(1.0f);
            }
            if (drawable instanceof FadeThroughDrawable) {
                ((FadeThroughDrawable) drawable).setProgress(1.0f);
            }
        }
    }

    /**
     * Builds, but does not start, the expand (show true) or collapse (show false) transition; most
     * parts last 300 ms when showing and 250 ms when hiding.
     */
    public final AnimatorSet c(final boolean show) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Slots 0 to 9 are filled in a fixed order below and all are handed to one playTogether
        // call at the end, so none may be left null.
        Animator[] animatorArr = new Animator[10];

        // Only the scrim fade switches curves: linear when showing, fast-out-slow-in when hiding;
        // the moving parts use fast-out-slow-in in both directions.
        TimeInterpolator interpolator = show ? AnimationUtils.LINEAR_INTERPOLATOR : AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR;

        ValueAnimator backgroundAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        backgroundAnimator.setDuration(show ? 300L : 250L);
        backgroundAnimator.setInterpolator(ReversableAnimatedValueInterpolator.of(show, interpolator));
        backgroundAnimator.addUpdateListener(MultiViewUpdateListener.alphaListener(this.b));
        animatorArr[0] = backgroundAnimator;

        SearchView searchView = this.a;
        // The end rectangle is the SearchView's own bounds in its parent's coordinates.
        Rect rect = new Rect(searchView.getLeft(),
                searchView.getTop() + 0, searchView.getRight(),
                searchView.getBottom() + 0);
        int[] barLocation = new int[2];
        this.m.getLocationOnScreen(barLocation);
        int barX = barLocation[0];
        int barY = barLocation[1];
        int[] containerLocation = new int[2];
        this.c.getLocationOnScreen(containerLocation);
        // The start rectangle is the bar's screen position made relative to the clip layout c;
        // e.g. the bar at screen (24, 100) and c at (0, 40) give left 24 and top 60.
        int left = barX - containerLocation[0];
        int top = barY - containerLocation[1];
        Rect rect2 = new Rect(left, top, this.m.getWidth() + left, this.m.getHeight() + top);
        // rect3 starts as a copy of rect2 and is the same object given to the evaluator and passed
        // to c by the listener on each frame.
        Rect rect3 = new Rect(rect2);
        final float cornerSize = this.m.getCornerSize();
        ValueAnimator animatorOfObject = ValueAnimator.ofObject(
                new RectEvaluator(rect3), rect2, rect);
        // The radius falls from the bar's full corner size at fraction 0 to 0 at fraction 1; e.g.
        // a corner size of 28 at fraction 0.25 gives 21.
        animatorOfObject.addUpdateListener(a -> this.c.updateClipBoundsAndCornerRadius(rect3, (1.0f - a.getAnimatedFraction()) * cornerSize));
        animatorOfObject.setDuration(show ? 300L : 250L);
        TimeInterpolator moveInterpolator = AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR;
        animatorOfObject.setInterpolator(ReversableAnimatedValueInterpolator.of(show, moveInterpolator));
        animatorArr[1] = animatorOfObject;

        ValueAnimator viewAlphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // When showing, j fades in over the last 50 ms of the 300 ms motion (delay 250); when
        // hiding it runs 42 ms from the start with no delay.
        viewAlphaAnimator.setDuration(show ? 50L : 42L);
        viewAlphaAnimator.setStartDelay(show ? 250L : 0L);
        TimeInterpolator linearInterpolator = AnimationUtils.LINEAR_INTERPOLATOR;
        viewAlphaAnimator.setInterpolator(ReversableAnimatedValueInterpolator.of(show, linearInterpolator));
        viewAlphaAnimator.addUpdateListener(MultiViewUpdateListener.alphaListener(this.j));
        animatorArr[2] = viewAlphaAnimator;

        AnimatorSet headerAnimatorSet = new AnimatorSet();
        Animator[] animatorArr2 = new Animator[3];

        ValueAnimator headerAlphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        headerAlphaAnimator.setDuration(show ? 150L : 83L);
        headerAlphaAnimator.setStartDelay(show ? 75L : 0L);
        headerAlphaAnimator.setInterpolator(ReversableAnimatedValueInterpolator.of(show, linearInterpolator));
        headerAlphaAnimator.addUpdateListener(MultiViewUpdateListener.alphaListener(this.k, this.l));
        animatorArr2[0] = headerAlphaAnimator;

        // The start offset is half of about 5% of l's height, though it moves k; e.g. a height of
        // 2000 starts k about 50 px lower and ends at 0.
        ValueAnimator headerTranslateAnimator =
                ValueAnimator.ofFloat((this.l.getHeight() * 0.050000012f) / 2.0f, 0.0f);
        headerTranslateAnimator.setDuration(show ? 300L : 250L);
        headerTranslateAnimator.setInterpolator(ReversableAnimatedValueInterpolator.of(show, moveInterpolator));
        headerTranslateAnimator.addUpdateListener(MultiViewUpdateListener.translationYListener(this.k));
        animatorArr2[1] = headerTranslateAnimator;

        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.95f, 1.0f);
        scaleAnimator.setDuration(show ? 300L : 250L);
        scaleAnimator.setInterpolator(ReversableAnimatedValueInterpolator.of(show, moveInterpolator));
        scaleAnimator.addUpdateListener(MultiViewUpdateListener.scaleListener(this.l));
        animatorArr2[2] = scaleAnimator;

        headerAnimatorSet.playTogether(animatorArr2);
        animatorArr[3] = headerAnimatorSet;

        // Holds up to six children: X and Y slides for the navigation button and the action menu
        // when each exists, plus what b adds; with none it stays empty.
        AnimatorSet toolbarAnimatorSet = new AnimatorSet();
        MaterialToolbar materialToolbar = this.f;
        ImageButton imageButton = ToolbarUtils.getNavigationIconButton(materialToolbar);
        if (imageButton != null) {
            ValueAnimator translateXAnimator =
                    ValueAnimator.ofFloat(e(imageButton), 0.0f);
            translateXAnimator.addUpdateListener(MultiViewUpdateListener.translationXListener(imageButton));
            ValueAnimator translateYAnimator = ValueAnimator.ofFloat(f(), 0.0f);
            translateYAnimator.addUpdateListener(MultiViewUpdateListener.translationYListener(imageButton));
            toolbarAnimatorSet.playTogether(translateXAnimator, translateYAnimator);
        }
        b(toolbarAnimatorSet);
        ActionMenuView actionMenuView = ToolbarUtils.getActionMenuView(materialToolbar);
        if (actionMenuView != null) {
            ValueAnimator translateXAnimator =
                    ValueAnimator.ofFloat(d(actionMenuView), 0.0f);
            translateXAnimator.addUpdateListener(MultiViewUpdateListener.translationXListener(actionMenuView));
            ValueAnimator translateYAnimator = ValueAnimator.ofFloat(f(), 0.0f);
            translateYAnimator.addUpdateListener(MultiViewUpdateListener.translationYListener(actionMenuView));
            toolbarAnimatorSet.playTogether(translateXAnimator, translateYAnimator);
        }
        toolbarAnimatorSet.setDuration(show ? 300L : 250L);
        toolbarAnimatorSet.setInterpolator(ReversableAnimatedValueInterpolator.of(show, moveInterpolator));
        animatorArr[4] = toolbarAnimatorSet;

        // d and g slide from the end-side offset (fromStart false), while i and h at slots 8 and 9
        // slide from the start side.
        animatorArr[5] = h(this.d, show, false);
        animatorArr[6] = h(this.g, show, false);

        ValueAnimator colorAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        colorAnimator.setDuration(show ? 300L : 250L);
        colorAnimator.setInterpolator(ReversableAnimatedValueInterpolator.of(show, moveInterpolator));
        // Without animated menu items this animator still runs, with no listener, so slot 7 is never empty.
        if (searchView.isMenuItemsAnimated()) {
            ActionMenuView toolbarMenuView = ToolbarUtils.getActionMenuView(this.g);
            ActionMenuView searchBarMenuView =
                    ToolbarUtils.getActionMenuView(materialToolbar);
            colorAnimator.addUpdateListener(new FadeThroughUpdateListener(toolbarMenuView, searchBarMenuView));
        }
        animatorArr[7] = colorAnimator;

        animatorArr[8] = h(this.i, show, true);
        animatorArr[9] = h(this.h, show, true);

        animatorSet.playTogether(animatorArr);
        // On start, the alphas set through a take the value they animate from; on end they take
        // the final value. Only a finished show resets the clip of the rounded layout.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                float alpha = show ? 1.0f : 0.0f;
                q_2 transitionHelper = q_2.this;
                q_2.a(transitionHelper, alpha);
                if (show) {
                    ClippableRoundedCornerLayout clippableRoundedCornerLayout = transitionHelper.c;
                    clippableRoundedCornerLayout.resetClipBoundsAndCornerRadius();
                }
            }

            @Override
            public final void onAnimationStart(Animator animator) {
                float alpha = show ? 0.0f : 1.0f;
                q_2.a(q_2.this, alpha);
            }
        });
        return animatorSet;
    }

    /**
     * Gives the horizontal start offset measured from the bar's end side. Example in left-to-right
     * layout: a SearchView 1080 wide, a bar right edge of 1048 and a margin of 16 give -16.
     */
    public final int d(View view) {
        // The cast throws ClassCastException if the view's layout params are not
        // MarginLayoutParams; the same holds in e.
        int margin = MarginLayoutParamsCompat.getMarginEnd((
                ViewGroup.MarginLayoutParams) view.getLayoutParams());
        // In right-to-left layout the end side is the bar's left edge; e.g. a bar left of 32 and a
        // margin of 16 give 16.
        if (ViewUtils.isLayoutRtl(this.m)) {
            return this.m.getLeft() - margin;
        }
        return (this.m.getRight() - this.a.getWidth()) + margin;
    }

    /**
     * Gives the horizontal start offset from the bar's start side, including the bar's start
     * padding. Example in left-to-right layout: a bar left of 32, a margin of 16 and an offset of 0
     * give 16.
     */
    public final int e(View view) {
        int margin = MarginLayoutParamsCompat.getMarginStart((
                ViewGroup.MarginLayoutParams) view.getLayoutParams());
        SearchBar searchBar = this.m;
        int offset = searchBar.getPaddingStart();
        // In right-to-left layout the result is built from the bar's right edge; e.g. width 1016,
        // right 1048, margin 16 and padding 8 give -24.
        if (ViewUtils.isLayoutRtl(this.m)) {
            return ((this.m.getWidth() - this.m.getRight()) + margin) - offset;
        }
        return (this.m.getLeft() - margin) + offset;
    }

    /**
     * Returns the vertical distance from e's center to the bar's center, each in its own parent's
     * coordinates; e.g. a bar from 40 to 96 (center 68) and e from 0 to 64 (center 32) give 36,
     * with integer division truncating odd sums.
     */
    public final int f() {
        View view = this.e;

        int center = (view.getTop() + view.getBottom()) / 2;
        SearchBar searchBar = this.m;
        return ((searchBar.getBottom() + searchBar.getTop()) / 2) - center;
    }

    /**
     * Slides the whole clip layout c from one full height below its place up to 0, with b's icon
     * animation in the same set; 350 ms to show, 300 ms to hide. It does not read m, so it works
     * before the bar is assigned.
     */
    public final AnimatorSet g(boolean show) {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator[] animatorArr = new Animator[1];
        View view = this.c;
        ValueAnimator valueAnimatorOfFloat = ValueAnimator.ofFloat(view.getHeight(), 0.0f);
        valueAnimatorOfFloat.addUpdateListener(MultiViewUpdateListener.translationYListener(view));
        animatorArr[0] = valueAnimatorOfFloat;
        animatorSet.playTogether(animatorArr);
        b(animatorSet);
        animatorSet.setInterpolator(ReversableAnimatedValueInterpolator.of(show, AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR));
        animatorSet.setDuration(show ? 350L : 300L);
        return animatorSet;
    }

    public final AnimatorSet h(View view, boolean show, boolean fromStart) {
        // fromStart picks e's start-side offset, otherwise d's end-side offset; both X and Y end
        // at 0, so the view finishes at its laid-out position.
        ValueAnimator valueAnimatorOfFloat = ValueAnimator.ofFloat(fromStart ? e(view) : d(view), 0.0f);
        valueAnimatorOfFloat.addUpdateListener(MultiViewUpdateListener.translationXListener(view));
        ValueAnimator valueAnimatorOfFloat2 = ValueAnimator.ofFloat(f(), 0.0f);
        valueAnimatorOfFloat2.addUpdateListener(MultiViewUpdateListener.translationYListener(view));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(valueAnimatorOfFloat, valueAnimatorOfFloat2);
        animatorSet.setDuration(show ? 300L : 250L);
        animatorSet.setInterpolator(ReversableAnimatedValueInterpolator.of(show, AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR));
        return animatorSet;
    }
}
