/*
 * A navigation bar item that gives its base class the bottom-navigation item layout and default
 * margin resources.
 */
package ui;

import android.content.Context;

import com.google.android.material.navigation.NavigationBarItemView;
import com.mellalor.satellitecompass.R;

public final class NavigationItemView extends NavigationBarItemView {

    public NavigationItemView(Context context)
    {
        super(context);
    }

    @Override
    public int getItemDefaultMarginResId()
    {
        return R.dimen.design_bottom_navigation_margin;
    }

    @Override
    public int getItemLayoutResId()
    {
        return R.layout.design_bottom_navigation_item;
    }
}
