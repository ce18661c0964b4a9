/*
 * Both added callbacks have empty defaults, so implementers override only the ones they need.
 * RecyclerAdapter calls onLoadMore when its footer is tapped.
 */
package club.daltelio.baselibrary.widget.recyclerview;

/**
 * An item click listener that may also hear long clicks and the list asking for its next page.
 */
public interface RecyclerItemViewClickListener<T> extends BaseRecyclerItemViewClickListener<T> {

    default void onLongClick() {
    }

    /**
     * The list was scrolled to its end (or its "load again" footer was tapped).
     */
    default void onLoadMore() {
    }
}
