/*
 * A single callback that the refreshing list runs for either of its two actions.
 */
package club.daltelio.baselibrary.widget.recyclerview;

/**
 * An action of a RefreshRecyclerView: a pull to refresh or a load of the next page.
 */
public interface RecyclerAction {
    void onAction();
}
