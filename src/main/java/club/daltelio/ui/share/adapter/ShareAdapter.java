/*
 * Builds the rows of a share-option list. The base recycler adapter handles the data, and every
 * row is built as a ShareViewHolder whatever its view type.
 */
package club.daltelio.ui.share.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter;
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder;
import club.daltelio.ui.share.viewholders.ShareViewHolder;

public class ShareAdapter extends BaseRecyclerAdapter {

    public ShareAdapter(Context context) {
    }

    @Override
    public BaseViewHolder createItemViewHolder(@NonNull ViewGroup parent,
                                               int viewType) {
        // viewType is not consulted, so one row layout serves all items.
        return new ShareViewHolder(parent);
    }
}
