/*
 * Abstract dialog that sets a stored content view in onCreate. On every start it fixes the window
 * width to getDialogWidth() dp, 280 by default, which subclasses may override.
 */
package com.cyvarel.android.library.style.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;
import androidx.databinding.ViewDataBinding;

public abstract class BaseDialog<Binding extends ViewDataBinding> extends AppCompatDialog {


	protected BaseDialog(Context context){
		super(context);
	}
	public int getDialogWidth() {
		return 280;
	}

	private View contentView;


	private float dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return dp * density;
	}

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
			// The dp width is multiplied by display density and truncated to int. For example, 280
			// dp at density 2.625 gives 735 px, and at density 1.5 it gives 420 px.
			wlp.width = (int) dpToPx(getContext(), getDialogWidth());
			window.setAttributes(wlp);
		}
	}


}
