/*
 * AppCompat dialog that sets a stored content view in onCreate and can override its window width,
 * given in dp, each time it starts.
 */
package com.cyvarel.android.library.style.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

public class BaseAlertDialog extends AppCompatDialog {
	private View contentView;

	protected BaseAlertDialog(Context context) {
		super(context);
	}

	private int dpToPx(float dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		return (int) (dp * density);
	}

	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams wlp = window.getAttributes();
			// A width of 0 or less leaves the window's own width. Otherwise dp is converted to px
			// by density and truncated; for example, 300 dp at density 2.75 gives 825 px.
			if (this.width > 0) {
				wlp.width = dpToPx(this.width);
				window.setAttributes(wlp);
			}
		}
	}


}
