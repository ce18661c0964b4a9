/*
 * Wraps an EditText with optional side slots and an error line, inflated from view_login_input
 * into a vertical layout. The constructor looks up the inner views, then applies the hint and
 * input type from the XML attributes and keeps the type for a later reset. Callers fill the left
 * slot with setLeftLayout and clear it with removeLeftLayout or resetInputMode. Errors are shown
 * or cleared through showError, which setError and setErrorRes forward to.
 */
package club.daltelio.ui.login.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.daltelio.R;

/**
 * The login screens' input field (layout ids input_view, image_captcha): an EditText (edit_text)
 * with a left slot (left_layout, e.g. the calling code), a right slot (right_layout, e.g. a captcha
 * image) and an error line below. android:hint and android:inputType are read from the layout.
 */
public class InputView extends LinearLayout {
    /**
     * Indices into the TypedArray follow this order: 0 is the hint, 1 is the inputType.
     */
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType};

    private final EditText editText;
    private final FrameLayout leftContainer;
    private final LinearLayout rightContainer;
    private final TextView errorView;
    /**
     * Kept so that resetInputMode can restore the layout's type after callers change it.
     */
    private final int defaultInputType;
    /**
     * MAX_VALUE means no length filter; see setMaxLength.
     */
    private int maxLength = Integer.MAX_VALUE;
    private View leftLayout;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_login_input, this);
        editText = findViewById(R.id.edit_text);
        leftContainer = findViewById(R.id.left_layout);
        rightContainer = findViewById(R.id.right_layout);
        errorView = findViewById(R.id.tv_input_error);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        editText.setHint(a.getString(0));
        // Without android:inputType in the layout, the field takes plain text.
        defaultInputType = a.getInt(1, android.text.InputType.TYPE_CLASS_TEXT);
        a.recycle();
        editText.setInputType(defaultInputType);
    }

    public String getInputText() {
        // Leading and trailing whitespace is dropped, so "  138 " reads as "138".
        return editText.getText().toString().trim();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
        // Moves the cursor to the end of the new text.
        editText.setSelection(editText.getText().length());
    }

    public CharSequence getHintText() {
        return editText.getHint();
    }

    public void setHintText(CharSequence hint) {
        editText.setHint(hint);
    }

    public int getInputType() {
        return editText.getInputType();
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // setFilters replaces every filter on the field, so MAX_VALUE clears them all, while any
        // other value leaves just one LengthFilter.
        editText.setFilters(maxLength == Integer.MAX_VALUE ? new InputFilter[0]
                : new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /** Shows the message under the field; an empty one hides the error line. */
    public void showError(String message) {
        errorView.setText(message);
        errorView.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
    }

    public String getError() {
        // Reads as empty while the error line is hidden.
        return errorView.getVisibility() == VISIBLE ? errorView.getText().toString() : "";
    }

    public void setError(String message) {
        showError(message);
    }

    public void setErrorRes(int resId) {
        showError(getContext().getString(resId));
    }

    /** The view shown in the left slot, or null when the slot is empty. */
    public View getLeftLayout() {
        return leftLayout;
    }

    public void setLeftLayout(View view) {
        // Adding the same view again skips the re-add, but the slot is still made visible.
        if (leftLayout != view) {
            leftContainer.removeAllViews();
            // A view still attached to another parent must be detached first, or addView throws
            // IllegalStateException.
            if (view.getParent() != null) {
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            }
            leftContainer.addView(view);
            leftLayout = view;
        }
        leftContainer.setVisibility(VISIBLE);
    }

    public void setLeftView(View view) {
        setLeftLayout(view);
    }

    public void removeLeftLayout() {
        leftContainer.removeAllViews();
        leftContainer.setVisibility(GONE);
        leftLayout = null;
    }

    /** Back to the layout's own input type, with no left slot. */
    public void resetInputMode() {
        removeLeftLayout();
        editText.setInputType(defaultInputType);
    }

    /** Puts a view of the caller's into the right slot (e.g. the captcha image). */
    public void setCustomView(View view) {
        // Only one custom view is kept; the one before is removed.
        rightContainer.removeAllViews();
        rightContainer.addView(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findInnerView(int id) {
        // Searches this whole view tree, not only the slots. The cast is unchecked, so a wrong T
        // fails with ClassCastException at the caller.
        return (T) findViewById(id);
    }
}
