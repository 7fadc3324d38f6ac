/*
 * A bottom-navigation menu that creates NavigationItemView children and sizes and places them
 * itself. onMeasure rebuilds itemWidths with one width per child (0 for gone children). In
 * shifting mode the selected item gets a wider active width and the rest share what is left;
 * otherwise all items get equal widths capped at maxActiveItemWidth. Each child is then measured
 * at exactly its width, and the view's width is the sum. onLayout places visible children side by
 * side from the left, or from the right in RTL. The width limits are read once from dimension
 * resources.
 */
package ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.navigation.NavigationBarMenuView;
import com.mellalor.satellitecompass.R;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;

public final class NavigationMenuView extends NavigationBarMenuView {

    /**
     * Rebuilt on each onMeasure and indexed by child position.
     */
    public final ArrayList itemWidths = new ArrayList<Integer>();
    public final int maxActiveItemWidth;
    public final int maxItemWidth;
    public final int minActiveItemWidth;
    public final int minItemWidth;
    /**
     * The shifting layout is used only while this is true, even if the label mode calls for
     * shifting.
     */
    public boolean itemHorizontalTranslationEnabled;

    @Override
    public final NavigationBarItemView createNavigationBarItemView(Context context)
    {
        return new NavigationItemView(context);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int childCount = getChildCount();
        int childTotalWidth = r - l;
        int childLeft = 0;
        int height = b - t;
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            // 8 is View.GONE; gone children take no space and do not move childLeft.
            if (child.getVisibility() != 8) {
                // Lay out from the right in RTL
                if (ViewCompat.getLayoutDirection(this) == 1) {
                    // In RTL, x is mirrored: with a width of 300 and a first child 100 wide, it is
                    // laid out at 200..300.
                    int rightFromRight = childTotalWidth - childLeft;
                    int leftFromRight = rightFromRight - child.getMeasuredWidth();
                    child.layout(leftFromRight, 0, rightFromRight, height);
                } else {
                    int leftFromLeft = childLeft;
                    int rightFromLeft = childLeft + child.getMeasuredWidth();
                    child.layout(leftFromLeft, 0, rightFromLeft, height);
                }
                childLeft += child.getMeasuredWidth();
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        MenuBuilder menu = this.getMenu();
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int visibleCount = menu.getVisibleItems().size();
        int totalVisibleCount = this.getChildCount();
        ArrayList itemWidths = this.itemWidths;
        itemWidths.clear();
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // 1073741824 is MeasureSpec.EXACTLY, so every item fills the full height.
        int itemHeightSpec = View.MeasureSpec.makeMeasureSpec(height, 1073741824);
        int itemWidth;
        int i;
        int totalWidth;
        int fixedSpace;
        int remainingSpace;
        int count;
        if (this.isShifting(this.getLabelVisibilityMode(), visibleCount) && this.itemHorizontalTranslationEnabled) {
            // The selected item gets the wider active width, the rest share the remaining space
            View activeChild = this.getChildAt(this.getSelectedItemPosition());
            count = this.minActiveItemWidth;
            if (activeChild.getVisibility() != 8) {
                // Integer.MIN_VALUE is MeasureSpec.AT_MOST, so the active item measures at most
                // maxActiveItemWidth and is given at least minActiveItemWidth.
                activeChild.measure(View.MeasureSpec.makeMeasureSpec(this.maxActiveItemWidth, Integer.MIN_VALUE), itemHeightSpec);
                count = Math.max(count, activeChild.getMeasuredWidth());
            }
            if (activeChild.getVisibility() != 8) {
                fixedSpace = 1;
            } else {
                fixedSpace = 0;
            }

            // This is the number of visible items other than the active one.
            remainingSpace = visibleCount - fixedSpace;
            // The active width is shrunk so every other item keeps minItemWidth; with width 1000,
            // 4 visible, minItem 80, maxActive 168 and a measured 150, i = min(760, 150) = 150.
            i = Math.min(width - this.minItemWidth * remainingSpace, Math.min(count, this.maxActiveItemWidth));
            itemWidth = width - i;
            // This guards the division when the active item is the only one visible.
            if (remainingSpace != 0) {
                count = remainingSpace;
            } else {
                count = 1;
            }
            fixedSpace = Math.min(itemWidth / count, this.maxItemWidth);
            totalWidth = itemWidth - remainingSpace * fixedSpace;

            for (itemWidth = 0; itemWidth < totalVisibleCount; ++itemWidth) {
                int childWidth;
                if (this.getChildAt(itemWidth).getVisibility() != 8) {
                    if (itemWidth == this.getSelectedItemPosition()) {
                        childWidth = i;
                    } else {
                        childWidth = fixedSpace;
                    }

                    // Leftover pixels go out one at a time to the visible children in order, until
                    // they run out.
                    if (totalWidth > 0) {
                        ++childWidth;
                        --totalWidth;
                    }
                } else {
                    childWidth = 0;
                }

                itemWidths.add(childWidth);
            }
        } else {
            // This guards the division when no items are visible.
            if (visibleCount != 0) {
                count = visibleCount;
            } else {
                count = 1;
            }

            // For example, width 301 with 3 visible items gives i = 100 and 1 leftover pixel, so
            // the first visible child gets 101.
            i = Math.min(width / count, this.maxActiveItemWidth);
            itemWidth = width - visibleCount * i;

            for (totalWidth = 0; totalWidth < totalVisibleCount; ++totalWidth) {
                int childWidth;
                if (this.getChildAt(totalWidth).getVisibility() != 8) {
                    if (itemWidth > 0) {
                        childWidth = i + 1;
                        --itemWidth;
                    } else {
                        childWidth = i;
                    }
                } else {
                    childWidth = 0;
                }

                itemWidths.add(childWidth);
            }
        }

        // visibleCount is reused here as the running total of child widths.
        visibleCount = 0;

        for (totalWidth = visibleCount; totalWidth < totalVisibleCount; ++totalWidth) {
            View child = this.getChildAt(totalWidth);
            if (child.getVisibility() != 8) {
                child.measure(View.MeasureSpec.makeMeasureSpec((Integer) itemWidths.get(totalWidth), 1073741824), itemHeightSpec);
                android.view.ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                // The layout params width is set to the measured width so later layout passes see
                // the same size.
                layoutParams.width = child.getMeasuredWidth();
                visibleCount += child.getMeasuredWidth();
            }
        }

        // The view's width is the sum of its items, not the spec width, so with wrap-content
        // params and centre gravity the bar is centred.
        this.setMeasuredDimension(visibleCount, height);
    }

    public void setItemHorizontalTranslationEnabled(boolean enabled)
    {
        this.itemHorizontalTranslationEnabled = enabled;
    }

    public NavigationMenuView(Context context) {
        super(context);
        // -2 is WRAP_CONTENT and 17 is Gravity.CENTER.
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(-2, -2);
        mLayoutParams.gravity = 17;

        setLayoutParams(mLayoutParams);

        Resources resources = getResources();
        this.maxItemWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_max_width);
        this.minItemWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_min_width);
        this.maxActiveItemWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_max_width);
        this.minActiveItemWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_min_width);
    }
}
