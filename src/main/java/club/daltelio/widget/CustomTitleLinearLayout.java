/*
 * Title bar layout inflated from layout_custom_title into a vertical LinearLayout. The constructor
 * inflates the layout, binds the views with ButterKnife, then applies the optional centre title
 * from the XML attributes. onViewClicked routes taps by view id to the listener, with finishing
 * the activity as the fallback for back. The right slot's content and its visibility are set
 * separately, through setRightView and setRightVisible.
 */
package club.daltelio.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.ButterKnife;

import club.daltelio.R;

/**
 * The screens' title bar: a back button on the left, a centre title, and a right slot that shows
 * a view set by setRightView. Clicks go to the CustomTitleListener; without one, back finishes the
 * hosting activity.
 */
public class CustomTitleLinearLayout extends LinearLayout {

    IconFontTextView txtTitleLeft;
    ImageView imgLeft;
    TextView txtTitleCenter;
    FrameLayout lyRight;
    ImageView logo;
    IconFontTextView txtTitleRight;
    FrameLayout mContainerLayout;

    private CustomTitleListener listener;
    @LayoutRes
    private int rightView;

    public CustomTitleLinearLayout(Context context) {
        this(context, null);
    }

    public CustomTitleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_custom_title, this, true);
        // Binding must follow the inflate so that the title views exist when they are bound.
        ButterKnife.bind(this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleLinearLayout);
        // ctl_centerTitle is optional; without it, the layout's own title text stays.
        String title = ta.getString(R.styleable.CustomTitleLinearLayout_ctl_centerTitle);
        ta.recycle();
        if (title != null) {
            setTitleCenter(title);
        }
    }

    void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.layout_title_container_left) {
            if (listener != null) {
                // A listener replaces the default finish, so its onBackClick must close the screen
                // itself if that is wanted.
                listener.onBackClick();
            } else if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        } else if (listener == null) {
            // Without a listener, right and title clicks do nothing; only back has a fallback.
            return;
        } else if (id == R.id.layout_title_ly_right) {
            listener.onRightClick();
        } else {
            // Any id other than the left and right containers counts as a title click.
            listener.onTitleClick();
        }
    }

    public CustomTitleListener getListener() {
        return listener;
    }

    public void setListener(CustomTitleListener listener) {
        this.listener = listener;
    }

    public String getTitleCenter() {
        return txtTitleCenter.getText().toString();
    }

    public void setTitleCenter(String title) {
        txtTitleCenter.setText(title);
    }

    public TextView getCenterTextView() {
        return txtTitleCenter;
    }

    public IconFontTextView getTxtTitleLeft() {
        return txtTitleLeft;
    }

    public FrameLayout getContainerLayout() {
        return mContainerLayout;
    }

    public int getRightView() {
        return rightView;
    }

    /**
     * Replaces the right slot's content with the given layout.
     */
    public void setRightView(@LayoutRes int layoutId) {
        // The id is kept only for getRightView. Visibility is not touched here and is set through
        // setRightVisible.
        rightView = layoutId;
        lyRight.removeAllViews();
        // Inflating with attachToRoot set to true adds the new view straight into lyRight.
        LayoutInflater.from(getContext()).inflate(layoutId, lyRight, true);
    }

    public boolean getRightVisible() {
        return lyRight.getVisibility() == VISIBLE;
    }

    public void setRightVisible(boolean visible) {
        lyRight.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Click callbacks of the title bar; override the ones needed.
     */
    public abstract static class CustomTitleListener {

        public void onBackClick() {
        }

        public void onRightClick() {
        }

        public void onTitleClick() {
        }
    }
}
