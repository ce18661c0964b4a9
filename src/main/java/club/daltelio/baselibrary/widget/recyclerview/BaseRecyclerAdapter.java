/*
 * Base RecyclerView adapter that keeps a list of items and leaves subclasses to supply only the
 * view holders. onCreateViewHolder wraps the subclass's createItemViewHolder and attaches the
 * click listener, and onBindViewHolder hands each holder its item and position. The add, insert,
 * remove and set methods change the list and send the matching fine-grained notify call. The
 * observer registered in both constructors reacts to those notifications by showing the empty view
 * while the list is null or empty.
 */
package club.daltelio.baselibrary.widget.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import club.daltelio.baselibrary.utils.BaseLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器
 */

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {

    protected BaseRecyclerItemViewClickListener<T> itemClickListener;
    /**
     * The list is held by reference, so a list given to the constructor or to replaceData is the
     * same list the add and remove methods change.
     */
    private List<T> data = new ArrayList<>();
    private View emptyView;

    /**
     * 空页面的监听器事件
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(final int positionStart, final int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(final int positionStart, final int itemCount) {
            updateEmptyView();
        }
    };

    public BaseRecyclerAdapter() {
        registerAdapterDataObserver(dataObserver);
    }

    public BaseRecyclerAdapter(List<T> data) {
        this.data = data;
        registerAdapterDataObserver(dataObserver);
    }

    /**
     * 当子项需要显示点击事件时，需要设置该监听器
     *
     * @param itemClickListener 列表的监听器事件
     */
    public void setItemClickListener(BaseRecyclerItemViewClickListener<T> itemClickListener) {
        // Only holders created after this call get the listener; holders already made keep
        // whatever they had.
        this.itemClickListener = itemClickListener;
    }

    /**
     * 清空底层的列表
     */
    public void clear() {
        // Nothing is sent when the list is null or already empty.
        if (null != data && !data.isEmpty()) {
            data.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 替换底层的数据
     */
    public void replaceData(List<T> data, boolean notify) {
        this.data = data;
        // Without notify, neither the RecyclerView nor the empty view learns of the new list until
        // some notify call is made.
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * 重置底层的列表清单
     */
    public void setData(List<T> data) {
        // Never notifies; callers must send a notify call themselves.
        replaceData(data, false);
    }

    @Override
    @NonNull
    public BaseViewHolder<T> onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        BaseViewHolder<T> itemViewHolder = createItemViewHolder(viewGroup, i);
        if (itemClickListener != null) {
            itemViewHolder.setOnItemViewClickListener(itemClickListener);
        }
        return itemViewHolder;
    }

    public abstract BaseViewHolder<T> createItemViewHolder(@NonNull ViewGroup viewGroup, int i);

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> itemViewHolder, final int position) {
        itemViewHolder.setData(data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void addItem(T object) {
        if (null != data) {
            data.add(object);
            // The new item is last, so with 4 existing items the insertion is reported at index 4.
            notifyItemInserted(data.size() - 1);
        }
    }

    public void addAll(List<? extends T> collection) {
        appendAll(collection, true);
    }

    /**
     * 移除数据
     */
    public boolean removeAll(List<T> collection) {
        try {
            // An empty collection makes get(0) throw before anything is removed, so false is
            // returned and the list is untouched. Each removed row is notified at its own index.
            collection.get(0);
            // Walks from the end, so removing index i never shifts the items still to be checked.
            for (int i = data.size() - 1; i >= 0; i--) {
                if (collection.contains(data.get(i))) {
                    data.remove(i);
                    notifyItemRemoved(i);
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public void remove(T object) {
        // Matches by equals, and only the first equal item is removed.
        if (!data.contains(object)) {
            logDebug("remove()  without the object : " + object.getClass().getName());
            return;
        }
        int position = data.indexOf(object);
        remove(position);
    }

    public void remove(int position) {
        final int size = data.size();
        // Positions outside 0..size-1 are ignored.
        if (position >= 0 && position < size) {
            data.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void insertItem(T object, int position) {
        // A position equal to the size appends; a larger one is ignored.
        if (data == null || position > data.size()) {
            return;
        }
        if (position == data.size()) {
            data.add(object);
        } else {
            data.add(position, object);
        }
        notifyItemInserted(position);
    }

    /**
     * 如果本页已被装载，则只需要刷新指定  位置的数据
     */
    public void setItem(T object, int position) {
        // Only replaces an existing slot; positions outside 0..size-1 are ignored.
        if (null != data && position > -1 && position < data.size()) {
            data.set(position, object);
            notifyItemChanged(position);
        }
    }

    /**
     * 添加子项到底层的数组
     */
    public void appendAll(List<? extends T> collection, Boolean notify) {
        final int size = collection.size();
        // An empty collection sends nothing; otherwise the range starts at the old size, so adding
        // 3 to 5 items reports 3 inserted at 5.
        if (size > 0) {
            int currentPosition = data.size();
            data.addAll(collection);
            if (notify) {
                notifyItemRangeInserted(currentPosition, size);
            }
        }
    }

    public List<T> getData() {
        // Returns the live list, so changes made through it send no notifications.
        return data;
    }

    public boolean isEmpty() {
        return null == data || data.isEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // An empty view left at automatic accessibility importance is made important so that it is
        // announced; its visibility is then set at once for the current data.
        if (emptyView != null && emptyView.getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            emptyView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public void logDebug(String message) {
        BaseLog.log("lxm" + message);
    }
}
