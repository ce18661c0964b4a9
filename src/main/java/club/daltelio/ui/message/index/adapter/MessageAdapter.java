/*
 * Feeds ChannelModel items to a RecyclerView through BaseRecyclerAdapter, creating the row
 * holders.
 */
package club.daltelio.ui.message.index.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter;
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder;
import club.daltelio.ui.message.index.model.ChannelModel;
import club.daltelio.ui.message.index.viewholders.MessageViewHolder;

public class MessageAdapter extends BaseRecyclerAdapter<ChannelModel> {

    public MessageAdapter(Context context) {
    }

    /**
     * The viewType is ignored, so every row, whatever its type, gets a MessageViewHolder built
     * from the parent group.
     */
    @Override
    public BaseViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageViewHolder(parent);
    }
}
