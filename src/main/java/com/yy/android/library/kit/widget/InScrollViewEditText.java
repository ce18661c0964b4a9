/*
 * Lets an EditText inside a scrolling parent keep its own drags: every constructor installs a
 * touch listener that stops the parent from intercepting while a gesture is in progress.
 */
package com.yy.android.library.kit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * scrollView里的EditText
 */
public class InScrollViewEditText extends AppCompatEditText {

    public InScrollViewEditText(Context context) {
        super(context);
        setupTouchListener();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        // Blocking is requested on every event and lifted on ACTION_UP so the parent can intercept
        // the next gesture; returning false lets the EditText still handle the touch itself.
        setOnTouchListener((v, event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (MotionEvent.ACTION_UP == event.getAction()) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });
    }

    public InScrollViewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener();
    }

    public InScrollViewEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTouchListener();
    }
}
