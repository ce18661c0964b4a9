/*
 * Lays out a row of single-digit numeric boxes, six by default, and walks the user through them in
 * order. A shared TextWatcher moves focus to the first empty box after each entry and locks the
 * filled ones. Once every box holds a digit, the digits are joined and passed to the completion
 * listener. A shared key listener makes delete in an empty box clear the last filled one, and
 * onMeasure and onLayout spread the boxes across the width.
 */
package club.daltelio.ui.login.views;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatEditText;

import club.daltelio.R;
import club.daltelio.baselibrary.utils.DensityUtils;

import com.blankj.utilcode.util.LogUtils;

/**
 * 逐位输入验证码的控件
 */
public class VerificationCodeInput extends ViewGroup {

    /**
     * Sets how many boxes initChildren creates. checkComplete also loops to this count and casts
     * each child, so every child must be one of these EditTexts.
     */
    private int codeLength = 6;
    private int itemWidth = DensityUtils.dipToPx(getContext(), 41);
    private int itemHeight = DensityUtils.dipToPx(getContext(), 41);
    /**
     * Recomputed by onMeasure from the measured width; onLayout works out its own gap and does not
     * read it.
     */
    private int itemSpacing = DensityUtils.dipToPx(getContext(), 7);// 横向间隔
    private int itemMargin = 0;// 纵向margin
    private Listener completeListener;
    private OnChangeListener changeListener;

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildren();
    }

    /**
     * Walks the boxes in order, disabling each filled one and collecting its digit, and stops at
     * the first empty box, which it re-enables. With "1","2" and four empty boxes, boxes 0 and 1
     * are disabled, box 2 is enabled and nothing is reported.
     */
    private void checkComplete() {
        boolean complete = true;
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < codeLength; i++) {
            final EditText childAt = (EditText) getChildAt(i);
            String text = childAt.getText().toString();
            if (text.length() == 0) {
                complete = false;
                childAt.setEnabled(true);
                break;
            }
            childAt.setEnabled(false);
            content.append(text);
        }
        // With no listener set, a full code is neither reported nor followed by setEnabled(false).
        if (complete && completeListener != null) {
            completeListener.onComplete(content.toString());
            // Calls the override below, which acts only on the last filled box.
            setEnabled(false);
        }
    }

    /**
     * Enables and focuses the first empty box, and marks each filled box before it as selected.
     * When all boxes are filled, every box ends up selected and focus does not move.
     */
    private void focusFirstEmpty() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            EditText childAt = (EditText) getChildAt(i);
            if (childAt.getText().length() < 1) {
                childAt.setEnabled(true);
                childAt.requestFocus();
                return;
            }
            childAt.setSelected(true);
        }
    }

    private int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 初始化孩子view
     */
    private void initChildren() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires for every edit, including the programmatic clearing done by clearLast.
                if (changeListener != null) {
                    changeListener.onChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new digit first moves focus to the next empty box, then checkComplete locks
                // the filled ones. An emptied box refocuses the last filled one only below Android
                // 5.0.
                if (s.length() != 0) {
                    focusFirstEmpty();
                    checkComplete();
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {//<5.0
                    focusLast();
                }
            }
        };
        OnKeyListener keyListener = new OnKeyListener() {
            @Override
            public synchronized boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the DEL key-down event, and returns false in every case so the
                // EditText still applies the key itself.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                    EditText editText = (EditText) v;
                    // Ids equal box indexes, so id 0 is the first box, where delete never reaches
                    // back. Pressing delete in empty box 2 after "1","2" clears box 1, enables and
                    // focuses it, and disables box 2.
                    if (editText.length() == 0 && v.getId() != 0) {
                        // 删除上一个view的文本内容
                        clearLast();
                        v.setEnabled(false);
                    }
                    v.setSelected(false);
                }
                return false;
            }
        };

        for (int i = 0; i < codeLength; i++) {
            Context context = getContext();
            EditText editText = new CustomSelectionEditText(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            params.bottomMargin = params.topMargin = itemMargin;
            params.gravity = Gravity.CENTER;
            editText.setOnKeyListener(keyListener);
            editText.setBackgroundResource(R.drawable.bg_verification_code);
            editText.setTextColor(0xff000000);
            editText.setLayoutParams(params);
            editText.setGravity(Gravity.CENTER);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setId(i);
            editText.setEms(1);
            editText.addTextChangedListener(watcher);
            editText.setEnabled(i == 0);
            addView(editText, i);
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LinearLayout.LayoutParams(getContext(), attrs);
    }

    /**
     * 清空上一个view内容
     */
    public void clearLast() {
        // Scans from the end for the last box holding a character, then empties, enables and
        // focuses it; when every box is empty it does nothing.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            EditText editText = (EditText) getChildAt(i);
            if (editText.getText().length() == 1) {
                editText.setText("");
                editText.setEnabled(true);
                editText.requestFocus();
                return;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // The outer boxes touch both edges, and the leftover width is split into count − 1 gaps,
        // using box 0's width for every box. With width 330 and six 40px boxes the gap is (330 −
        // 240) / 5 = 18, so the left edges are 0, 58, 116 … 290.
        int spacing = (getMeasuredWidth() - getChildAt(0).getMeasuredWidth() * count) / (count - 1);
        for (int i = 0; i < count; i++) {
            View childAt = getChildAt(i);
            childAt.setVisibility(VISIBLE);
            int width = childAt.getMeasuredWidth();
            int height = childAt.getMeasuredHeight();
            int left = (width + spacing) * i;
            int top = itemMargin;
            childAt.layout(left, top, left + width, top + height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 修正父控件Match_parent
        int width = getMeasuredWidth();
        if (width == -1) {
            width = getScreenWidth();
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
        // 计算子view间隔spacing
        if (count > 0) {
            int childWidth = getChildAt(0).getMeasuredWidth();
            //wrap_content时, 通过itemSpacing确定自己width
            if (width == -2) {
            } else {
                // Splits the leftover width into count + 1 gaps. With width 330 and six 40px boxes
                // this gives (330 − 240) / 7 = 12, so the width below becomes 240 + 84 = 324;
                // integer division can drop a few pixels.
                itemSpacing = (width - childWidth * count) / (count + 1);
            }

            width = count * childWidth + itemSpacing * (count + 1);
            int height = getChildAt(0).getMeasuredHeight() + itemMargin * 2;
            //重新测量父控件尺寸
            width = resolveSize(width, widthMeasureSpec);
            height = resolveSize(height, heightMeasureSpec);
            setMeasuredDimension(width, height);
        }
    }

    /**
     * 设置选为背景Drawable
     *
     * @param bg drawable res id
     */
    public void setEditTextBackground(@DrawableRes int bg) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            EditText editText = (EditText) getChildAt(i);
            editText.setBackgroundResource(bg);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Leaves this view's own enabled flag untouched. It applies the value only to the last
        // filled box and puts the caret after its digit; with no filled box it does nothing.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            EditText editText = (EditText) getChildAt(i);
            if (editText.getText().length() == 1) {
                editText.setEnabled(enabled);
                editText.setSelection(1);
                return;
            }
        }
    }

    public void setOnChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setOnCompleteListener(Listener listener) {
        this.completeListener = listener;
    }

    /**
     * 设置焦点于倒数第一个字符
     */
    public void focusLast() {
        // Enables and focuses the last box holding a character, with the caret after it; when
        // every box is empty nothing changes.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            EditText editText = (EditText) getChildAt(i);
            if (editText.getText().length() == 1) {
                editText.setEnabled(true);
                editText.requestFocus();
                editText.setSelection(1);
                return;
            }
        }
    }

    public interface Listener {
        /**
         * Receives the joined digits, one from each of the codeLength boxes.
         */
        void onComplete(String content);
    }

    public interface OnChangeListener {
        void onChanged();
    }

    private static class CustomSelectionEditText extends AppCompatEditText {
        public CustomSelectionEditText(Context context) {
            super(context);
        }

        public CustomSelectionEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CustomSelectionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            LogUtils.d(keyCode, event);
            return super.onKeyDown(keyCode, event);
        }

        @Override
        protected void onSelectionChanged(int selStart, int selEnd) {
            super.onSelectionChanged(selStart, selEnd);
            // Keeps the caret after the single character. A collapsed caret at 0 in a non-empty
            // box, or any range selection, is moved to 1. The call that follows reports (1,1),
            // which needs no further change, so this does not loop.
            if (selStart == selEnd) {
                if (selStart == 0 && getText() != null && getText().length() > 0) {
                    setSelection(1);
                }
            } else {
                setSelection(1);
            }
        }
    }
}
