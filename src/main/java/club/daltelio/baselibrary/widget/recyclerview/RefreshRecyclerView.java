/*
 * Wraps one RecyclerView, created in code and filling the refresh layout, and forwards the layout
 * manager, adapter and decoration calls to it. A scroll listener watches downward scrolls.
 * loadingMore is the guard shared between that listener and finishRefresh, so callers must call
 * finishRefresh after each page arrives or no further page is requested.
 */
package club.daltelio.baselibrary.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.daltelio.baselibrary.widget.BaseSwipeRefreshLayout;

/**
 * A RecyclerView under pull-to-refresh. A pull runs the refresh action; scrolling down to the
 * last row runs the load-more action once, until finishRefresh ends the loading.
 */
public class RefreshRecyclerView extends BaseSwipeRefreshLayout {

    private final RecyclerView recyclerView;
    private RecyclerAction loadMoreAction;
    private boolean loadingMore;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // dy > 0 limits this to downward scrolling, so scrolling back up near the end does
                // not ask for a page.
                if (dy > 0 && !loadingMore && loadMoreAction != null && isAtLastRow()) {
                    loadingMore = true;
                    loadMoreAction.onAction();
                }
            }
        });
    }

    /**
     * Only linear layout managers, grid managers among them, are checked; with any other manager
     * or no adapter the end is never found. Example: 20 rows with row 19 visible gives 19 >= 19,
     * so the end is reached.
     */
    private boolean isAtLastRow() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        return manager instanceof LinearLayoutManager && adapter != null
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= adapter.getItemCount() - 1;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setRefreshAction(RecyclerAction action) {
        // The method reference adapts RecyclerAction to the swipe layout's refresh listener, so
        // the action runs on every pull.
        setOnRefreshListener(action::onAction);
    }

    public void setLoadMoreAction(RecyclerAction action) {
        loadMoreAction = action;
    }

    /**
     * Shows the refresh spinner without running the refresh action.
     */
    public void showRefreshing() {
        // Leaves loadingMore as it is; only finishRefresh resets it.
        setRefreshing(true);
    }

    /**
     * Hides the spinner and ends a running load-more, so the next one may start.
     */
    public void finishRefresh() {
        setRefreshing(false);
        loadingMore = false;
    }
}
