/*
 * Builds rows for a RecyclerAdapter list: every view type gets a new FollowerOrFollowingViewHolder
 * created from the parent, and the context goes straight to the base class.
 */
package club.daltelio.ui.sns.profile.adapter;

import android.content.Context;
import android.view.ViewGroup;

import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder;
import club.daltelio.baselibrary.widget.recyclerview.RecyclerAdapter;
import club.daltelio.ui.sns.profile.viewholders.FollowerOrFollowingViewHolder;

public class FollowerOrFollowingAdapter extends RecyclerAdapter {
    public FollowerOrFollowingAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new FollowerOrFollowingViewHolder(parent);
    }
}
