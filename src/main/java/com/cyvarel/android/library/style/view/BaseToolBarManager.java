/*
 * Configures a toolbar inside an activity's content by finding its left icon and title by id in
 * that activity. Each setter returns the manager for chaining and does nothing when the view is
 * absent from the current layout.
 */
package com.cyvarel.android.library.style.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.cyvarel.android.library.style.R;

public class BaseToolBarManager {
    private final Activity activity;

    public BaseToolBarManager(Activity activity) {
        this.activity = activity;
        // The lookup runs at once, so the activity's content view must already be set. The default
        // left action triggers a back press and makes the icon visible.
        setLeftClickListener(v -> this.activity.onBackPressed());
    }

    public static BaseToolBarManager createWithTitle(Activity activity, String title) {
        BaseToolBarManager tb = new BaseToolBarManager(activity);
        tb.setTitle(title);
        return tb;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findViewById(@IdRes int id) {
        return (T) activity.findViewById(id);
    }

    public final BaseToolBarManager setLeftClickListener(View.OnClickListener listener) {
        ImageView ivLeft = findViewById(R.id.ivBaseToolBarLeft);
        if (ivLeft != null) {
            ivLeft.setOnClickListener(listener);
            ivLeft.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public final BaseToolBarManager setTitle(String title) {
        TextView tvTitle = findViewById(R.id.tvBaseToolBarTitle);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        return this;
    }
}
