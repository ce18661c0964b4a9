package com.booking.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for com.booking:rtlviewpager (not served): the app's pager subclasses it; here it is a
 * plain ViewPager (pages keep left-to-right order in RTL layouts too).
 */
public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
