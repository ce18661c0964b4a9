/*
 * Sizes grid cells from the adapter's view type: when attached to a RecyclerView it installs a
 * span lookup that divides 6 by each item's type, so a type of n puts n cells in a row. Rows fill
 * exactly when the span count passed in is 6.
 */
package club.daltelio.ui.sns.index.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PhotoGridLayoutManager extends GridLayoutManager {
    public PhotoGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public PhotoGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The lookup keeps the adapter present at attach time and asks it for the type on every
        // span query.
        RecyclerView.Adapter adapter = view.getAdapter();
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The item view type is the number of items sharing a 6-span row
                    return 6 /adapter.getItemViewType(position);
                }
            });
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }
}
