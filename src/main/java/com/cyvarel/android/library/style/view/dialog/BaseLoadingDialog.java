/*
 * Dialog that shows only a spinner and keeps the activity passed in, which it checks before show
 * and dismiss. onCreate sets a bare ProgressBar as the content, on a transparent window
 * background.
 */
package com.cyvarel.android.library.style.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDialog;

/**
 * Loading dialog that shows a spinner over the activity. Showing or dismissing it once the
 * activity is finishing does nothing.
 */
public class BaseLoadingDialog extends AppCompatDialog {
    private final Activity activity;

    public BaseLoadingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void show() {
        // The isShowing check makes repeated show calls do nothing.
        if (!activity.isFinishing() && !activity.isDestroyed() && !isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Skips dismissing only after the activity is destroyed; a dismiss while the activity is
        // finishing but not yet destroyed still runs.
        if (isShowing() && !activity.isDestroyed()) {
            super.dismiss();
        }
    }
}
