package club.daltelio.baselibrary.widget.recyclerview;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * 子项点击事件的监听器
 *
 * @param <T> item data type
 */
public interface BaseRecyclerItemViewClickListener<T> {
    /**
     * 点击子项时触发事件
     *
     * @param data     item meta data
     * @param view     item view
     * @param position item position
     */
    void onItemClick(@Nullable final T data, final View view, final int position);
}
