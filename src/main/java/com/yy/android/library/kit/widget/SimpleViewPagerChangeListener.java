/*
 * ViewPager page-change listener where only onPageSelected must be implemented; the scroll and
 * scroll-state callbacks default to doing nothing.
 */
package com.yy.android.library.kit.widget;

import androidx.annotation.Keep;
import androidx.viewpager.widget.ViewPager;

@Keep
public interface SimpleViewPagerChangeListener extends ViewPager.OnPageChangeListener {
    @Override
    default void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    void onPageSelected(int i);

    @Override
    default void onPageScrollStateChanged(int i) {

    }
}
