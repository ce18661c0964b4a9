/*
 * Shortens text that runs past a line limit while keeping a given suffix at its end. A
 * TruncateTask, once its textView and suffix are set and it is run, waits for the next global
 * layout. If the text then has more lines than maxLines, it is replaced by its start, "..." and
 * the suffix, ending where line maxLines ended.
 */
package com.yy.android.library.kit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

public class MaxLinesFileNameTextView extends AppCompatTextView {



    public MaxLinesFileNameTextView(final Context context) {
        super(context);
    }

    public MaxLinesFileNameTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxLinesFileNameTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Line limit read by TruncateTask; longer text is cut so it ends within this
     * many lines.
     */
    int maxLines;

    /**
     * textView and suffix must be set before run; a null textView fails in run itself, while
     * failures inside the layout callback are caught and printed.
     */
    static class TruncateTask implements Runnable {
        String suffix;
        MaxLinesFileNameTextView textView;

        TruncateTask() {
        }

        public void run() {
            this.textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // Removes itself first, so the layout caused by the setText below does not
                    // truncate again.
                    TruncateTask.this.textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    try {
                        if (TruncateTask.this.textView.getLineCount() > TruncateTask.this.textView.maxLines) {
                            // With line maxLines ending at character 40 and a 4-character suffix,
                            // 33 characters are kept and "..." plus the suffix bring the length
                            // back to 40. If that line ends before suffix length + 3, the end
                            // index is negative, subSequence throws and the text stays unchanged.
                            TruncateTask.this.textView.setText(TruncateTask.this.textView.getText().subSequence(0, TruncateTask.this.textView.getLayout().getLineEnd(TruncateTask.this.textView.maxLines - 1) - (TruncateTask.this.suffix.length() + 3)) + "..." + TruncateTask.this.suffix);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
