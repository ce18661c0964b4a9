/*
 * Empty interface typed by the item type. BaseAdapter implements it, and it adds no methods.
 */
package com.cyvarel.android.library.style.view.recycler.basediff;

public interface IBaseDataOperate<T> {
}
