/*
 * Adapts GestureDetector's double-tap callback to one abstract onDoubleClick, whose result becomes
 * onDoubleTap's return value; other gestures keep SimpleOnGestureListener defaults.
 */
package com.yy.android.library.kit.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SimpleDoubleClickHelper {

    public abstract static class DoubleClickListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return onDoubleClick();
        }

        /**
         * doubleClick
         */
        public abstract boolean onDoubleClick();
    }
}
