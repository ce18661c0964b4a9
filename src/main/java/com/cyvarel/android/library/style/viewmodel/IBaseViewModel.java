package com.cyvarel.android.library.style.viewmodel;

/**
 * View model that holds one item of type T for a bound view.
 */
public interface IBaseViewModel<T> {
}
