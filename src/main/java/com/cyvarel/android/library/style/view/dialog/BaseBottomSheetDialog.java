/*
 * Abstract bottom-sheet dialog typed by a data-binding class; subclasses pass their context
 * straight to the Material BottomSheetDialog constructor.
 */
package com.cyvarel.android.library.style.view.dialog;

import android.content.Context;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public abstract class BaseBottomSheetDialog<Binding extends ViewDataBinding> extends BottomSheetDialog {
	protected BaseBottomSheetDialog(Context context){
		super(context);
	}

}
