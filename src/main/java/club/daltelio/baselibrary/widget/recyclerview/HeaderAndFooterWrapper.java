/*
 * Adapter that wraps another adapter and places header views before its items and footer views
 * after them. Positions run headers first, then the inner items shifted by the header count, then
 * footers. View types found in the header and footer maps get a plain holder around the stored
 * view; every other type, position and lifecycle call is passed on to the inner adapter. When
 * attached, it makes header and footer rows span the full width of a GridLayoutManager, and in a
 * staggered grid it sets full span as each such holder attaches.
 */
package club.daltelio.baselibrary.widget.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keyed by view type; keys are kept sorted, so keyAt(i) is the i-th header added.
     */
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();
    private RecyclerView.Adapter innerAdapter;

    public HeaderAndFooterWrapper(@NonNull RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
    }

    private int getRealItemCount() {
        return innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // A header's type is its map key: with two headers, positions 0 and 1 return 100000
            // and 100001.
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            return footerViews.keyAt(position - getHeaderCount() - getRealItemCount());
        }

        // The position is shifted back past the headers: with two headers, position 3 asks the
        // inner adapter for item 1.
        return innerAdapter.getItemViewType(position - getHeaderCount());
    }

    public HeaderAndFooterWrapper addHeaderView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The key is 100000 plus the count before adding, so the first header gets 100000; an
        // inner view type in that range would be taken for a header in onCreateViewHolder.
        headerViews.put(headerViews.size() + 100000, view);
        return this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer types are checked before the inner adapter is asked, so a matching
        // type always gets the stored view.
        if (headerViews.get(viewType) != null) {
            return new ViewHolderHeaderFooter(headerViews.get(viewType));
        } else if (footerViews.get(viewType) != null) {
            return new ViewHolderHeaderFooter(footerViews.get(viewType));
        }

        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are shown as added and are never bound.
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return;
        }

        innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Header and footer rows use gridLayoutManager.getSpanCount(). Item rows keep the lookup that
        // was set before, asked with the position minus the header count, or span 1 if none was
        // set.
        attachSpanSizeLookup(innerAdapter, recyclerView, new SpanSizeCallback() {
            @Override
            public int getSpanSize2(GridLayoutManager gridLayoutManager, GridLayoutManager.SpanSizeLookup originalSpanSizeLookup, int position) {
                int viewType = getItemViewType(position);
                if (headerViews.get(viewType) != null) {
                    return gridLayoutManager.getSpanCount();
                }
                if (footerViews.get(viewType) != null) {
                    return gridLayoutManager.getSpanCount();
                }
                if (null != originalSpanSizeLookup) {
                    return originalSpanSizeLookup.getSpanSize(position - getHeaderCount());
                }
                return 1;
            }
        });
    }

    private void attachSpanSizeLookup(RecyclerView.Adapter adapter, RecyclerView recyclerView, final SpanSizeCallback callback) {
        // The inner adapter attaches first, so any lookup it installs is the one captured below
        // and kept for item rows.
        adapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Other layout managers get no lookup; staggered grids are handled per holder in
        // onViewAttachedToWindow.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup originalSpanSizeLookup = gridLayoutManager.getSpanSizeLookup();

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return callback.getSpanSize2(gridLayoutManager, originalSpanSizeLookup, position);
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();

        // A holder with no adapter position (-1) also counts as a header position, so it is not
        // passed on to the inner adapter.
        boolean isHeaderOrFooter = isHeaderPosition(position) || isFooterPosition(position);

        if (holder instanceof ViewHolderHeaderFooter || isHeaderOrFooter) {
            setFullSpan(holder);
        } else {
            innerAdapter.onViewAttachedToWindow(holder);
        }
    }

    public static void setFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Only staggered grid layout params have a full span flag; for any other layout this does
        // nothing.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            params.setFullSpan(true);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();

        boolean isHeaderOrFooter = isHeaderPosition(position) || isFooterPosition(position);
        if (!(holder instanceof ViewHolderHeaderFooter) && !isHeaderOrFooter) {
            innerAdapter.onViewDetachedFromWindow(holder);
        }
    }


    public int getHeaderCount() {
        return headerViews.size();
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    private boolean isFooterPosition(int position) {
        // Footer positions start after headers and items: with 2 headers and 5 items, position 7
        // is the first footer.
        return position >= (getHeaderCount() + getRealItemCount());
    }


    private static class ViewHolderHeaderFooter extends RecyclerView.ViewHolder {
        private ViewHolderHeaderFooter(View itemView) {
            super(itemView);
        }
    }


    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getRealItemCount();
    }

    private interface SpanSizeCallback {
        int getSpanSize2(GridLayoutManager gridLayoutManager, GridLayoutManager.SpanSizeLookup originalSpanSizeLookup, int position);
    }

    public int getFooterCount() {
        return footerViews.size();
    }
}
