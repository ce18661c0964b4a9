package com.yy.android.library.kit.util;

import android.view.ViewTreeObserver;

/**
 * Calls adjustLayout on every global layout pass. The requestLayout inside it triggers another
 * pass, and the unchanged bottom then stops the cycle.
 */
class ViewOverKeyboardHelper$1 implements
        ViewTreeObserver.OnGlobalLayoutListener {
    ViewOverKeyboardHelper helper;

    @Override
    public void onGlobalLayout() {
        helper.adjustLayout();
    }
}
