/*
 * Abstract AppCompat dialog typed by a data-binding class, built only by subclasses through its
 * protected constructor.
 */
package com.cyvarel.android.library.style.view.dialog;

import androidx.appcompat.app.AppCompatDialog;
import androidx.databinding.ViewDataBinding;

public abstract class BaseBottomDialog<Binding extends ViewDataBinding> extends AppCompatDialog {
	protected BaseBottomDialog(){
		super(null);
	}

}
