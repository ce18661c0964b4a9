/*
 * Abstract base for item view models that adds nothing to IBaseItemViewModel.
 */
package com.cyvarel.android.library.style.view.recycler;

import com.cyvarel.android.library.style.viewmodel.IBaseItemViewModel;

public abstract class BaseItemViewModel<T> implements IBaseItemViewModel<T> {

}
