/*
 * The footer is not part of the data. It exists while footerMessage is non-null, adds one to the
 * item count and sits at the position equal to the data size. getItemViewType gives it a reserved
 * type, onCreateViewHolder builds a centred text row for it, and onBindViewHolder writes the
 * message. Every other position goes to the base adapter.
 */
package club.daltelio.baselibrary.widget.recyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter with an optional footer row after the items: a message such as "no more", or a
 * "load again" prompt whose tap hides it and asks the click listener for the next page. Adding
 * items or clearing the list removes the footer.
 */
public abstract class RecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

    /**
     * Integer.MIN_VALUE keeps the footer's type apart from the small non-negative types that
     * subclasses such as MultiTypeAdapter return.
     */
    private static final int FOOTER_TYPE = Integer.MIN_VALUE;

    protected final Context context;
    private String footerMessage;
    private boolean footerLoadsMore;

    public RecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows the footer with the message; when loadMoreOnClick, a tap on it loads the next page.
     */
    public void showFooter(String message, boolean loadMoreOnClick) {
        // Whether a footer row already exists decides between a change notification and an insert
        // notification. With 5 items the footer is at position 5 either way.
        boolean shown = footerMessage != null;
        footerMessage = message;
        footerLoadsMore = loadMoreOnClick;
        if (shown) {
            notifyItemChanged(getData().size());
        } else {
            notifyItemInserted(getData().size());
        }
    }

    public void hideFooter() {
        if (footerMessage != null) {
            footerMessage = null;
            // The notification comes after the message is cleared, so the count the RecyclerView
            // then reads has already dropped by one.
            notifyItemRemoved(getData().size());
        }
    }

    @Override
    public void clear() {
        // The footer goes first, while its position still equals the old data size; once the data
        // changes, that position could point at an item.
        hideFooter();
        super.clear();
    }

    @Override
    public void appendAll(List<? extends T> collection, Boolean notify) {
        // The footer is removed before appending, while its position is still the old size; the
        // new items then take that position.
        hideFooter();
        super.appendAll(collection, notify);
    }

    @Override
    public int getItemCount() {
        // super.getItemCount() counts the items alone; isFooter compares against it too, so the
        // footer position never counts the footer itself.
        return super.getItemCount() + (footerMessage != null ? 1 : 0);
    }

    private boolean isFooter(int position) {
        return footerMessage != null && position == super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? FOOTER_TYPE : getItemType(position);
    }

    /**
     * The view type of the item at position; a single type unless overridden.
     */
    protected int getItemType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public BaseViewHolder<T> onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == FOOTER_TYPE) {
            TextView footer = new TextView(viewGroup.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setGravity(Gravity.CENTER);
            // 16 dp converted to pixels with the screen density, so density 3 gives 48 px on every
            // side.
            int padding = Math.round(16 * viewGroup.getResources().getDisplayMetrics().density);
            footer.setPadding(padding, padding, padding, padding);
            return new BaseViewHolder<T>(footer) {
                @Override
                public void onItemViewClick(T data) {
                    // The footer is hidden before onLoadMore runs, so a second tap cannot ask for
                    // the page twice, and the listener can then show a new footer.
                    if (footerLoadsMore) {
                        hideFooter();
                        if (itemClickListener instanceof RecyclerItemViewClickListener) {
                            ((RecyclerItemViewClickListener<T>) itemClickListener).onLoadMore();
                        }
                    }
                }
            };
        }
        return super.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> itemViewHolder, int position) {
        // The footer holder is the TextView built in onCreateViewHolder, so the cast holds at this
        // position.
        if (isFooter(position)) {
            ((TextView) itemViewHolder.itemView).setText(footerMessage);
        } else {
            super.onBindViewHolder(itemViewHolder, position);
        }
    }
}
