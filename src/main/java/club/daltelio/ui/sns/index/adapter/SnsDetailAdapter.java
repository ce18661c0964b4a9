/*
 * Builds note detail rows, choosing each row's holder from the note itself: getItemViewType
 * returns the note's getNoteType value, and createItemViewHolder maps type 1 to a photo holder and
 * type 2 to a video holder.
 */
package club.daltelio.ui.sns.index.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter;
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder;
import club.daltelio.ui.sns.index.model.SnsNote;
import club.daltelio.ui.sns.index.viewholders.SnsPhotosViewHolder;
import club.daltelio.ui.sns.index.viewholders.SnsVideoViewHolder;

public class SnsDetailAdapter extends BaseRecyclerAdapter<SnsNote> {

    @Override
    public int getItemViewType(int position) {
        // The note type is used directly as the view type, so it has to be 1 or 2 for
        // createItemViewHolder to build a holder.
        return (getData().get(position)).getNoteType();
    }

    @Override
    public BaseViewHolder<SnsNote> createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new SnsPhotosViewHolder(parent);
            case 2:
                return new SnsVideoViewHolder(parent);
            default:
                break;
        }
        return null;
    }
}
