package com.cyvarel.android.library.style.viewmodel;

/**
 * View model of one list item of type T.
 */
public interface IBaseItemViewModel<T> extends IBaseViewModel<T> {
}
