/*
 * Empty interface that BaseBindingFragment implements, declaring no methods.
 */
package com.cyvarel.android.library.style.view;

public interface IBaseShowLoading {
}
