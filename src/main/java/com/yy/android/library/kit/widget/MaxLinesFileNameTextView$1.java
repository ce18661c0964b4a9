package com.yy.android.library.kit.widget;

import android.view.ViewTreeObserver;

/**
 * The textView and suffix fields must be set before run.
 */
class MaxLinesFileNameTextView$1 implements Runnable {
    String suffix;
    MaxLinesFileNameTextView textView;

    MaxLinesFileNameTextView$1() {
    }

    public void run() {
        // Waits for layout because line count and the Layout are only valid afterwards.
        this.textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Removed first so the relayout caused by setText does not truncate again.
                MaxLinesFileNameTextView$1.this.textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                try {
                    if (MaxLinesFileNameTextView$1.this.textView.getLineCount() > MaxLinesFileNameTextView$1.this.textView.maxLines) {
                        // Keeps text up to the end of the last allowed line minus room for "..."
                        // and the suffix. With a 4-character suffix, 7 characters are dropped
                        // before "..." plus the suffix is added. On any exception the text is left
                        // unchanged.
                        MaxLinesFileNameTextView$1.this.textView.setText(MaxLinesFileNameTextView$1.this.textView.getText().subSequence(0, MaxLinesFileNameTextView$1.this.textView.getLayout().getLineEnd(MaxLinesFileNameTextView$1.this.textView.maxLines - 1) - (MaxLinesFileNameTextView$1.this.suffix.length() + 3)) + "..." + MaxLinesFileNameTextView$1.this.suffix);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
