/*
 * Bottom-sheet dialog type that only subclasses can create, through its protected constructor.
 */
package com.cyvarel.android.library.style.view.dialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BaseActionSheetDialog extends BottomSheetDialog {
	protected BaseActionSheetDialog(){
		super(null);
	}
}
