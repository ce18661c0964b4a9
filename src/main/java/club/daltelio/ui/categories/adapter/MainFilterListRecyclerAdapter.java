/*
 * Feeds FirstCategory items to MainFilterListViewHolder rows through the base adapter.
 */
package club.daltelio.ui.categories.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter;
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder;
import club.daltelio.ui.categories.model.FirstCategory;

public class MainFilterListRecyclerAdapter extends BaseRecyclerAdapter<FirstCategory> {

    /**
     * Ignores viewType, so every row uses the same holder and layout.
     */
    @Override
    public BaseViewHolder<FirstCategory> createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MainFilterListViewHolder(parent);
    }
}
