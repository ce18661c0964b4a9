/*
 * Lists a note's photo strings, inflating one sns_photo_item per entry, binding each string to a
 * PhotoViewHolder and passing taps with their position to an optional listener. Every item gets
 * the same view type, derived from the total photo count, and PhotoGridLayoutManager reads that
 * type to size the grid cells. setPhotos replaces the list contents but does not notify the
 * adapter itself.
 */
package club.daltelio.ui.sns.index.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import club.daltelio.R;
import club.daltelio.ui.sns.index.viewholders.IPhotoClickListener;
import club.daltelio.ui.sns.index.viewholders.PhotoViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SnsPhotosAdapter extends RecyclerView.Adapter<PhotoViewHolder> {
    /**
     * Only ever cleared and refilled in place; getPhotos hands out this same list, so changes made
     * through it show up in the adapter.
     */
    private final List<String> photos = new ArrayList<>();
    private IPhotoClickListener photoClickListener;
    public SnsPhotosAdapter(IPhotoClickListener listener) {
        photoClickListener = listener;
    }
    @Override
    public PhotoViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sns_photo_item, parent, false);
        return new PhotoViewHolder(view);
    }

    public void setPhotos(List<String> photoList) {
        photos.clear();
        photos.addAll(photoList);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    // The view type is the number of photos per row
    @Override
    public int getItemViewType(int position) {
        // The type depends only on the count, never on position: 1 photo gives 1, 2 or 4 photos
        // give 2, and any other count gives 3. For example, with 4 photos each cell spans 6 / 2 =
        // 3 of the 6 grid spans, making a 2 x 2 grid, while 5 photos give 3 per row.
        int size = photos.size();
        int type = 3;
        if (size == 1) {
            type = 1;
        } else if (size == 2 || size == 4) {
            type = 2;
        }
        return type;
    }

    public List<String> getPhotos() {
        return photos;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        holder.bindData(photos.get(position));
        // A new click listener is set on every bind, replacing the one from the previous bind of
        // this recycled view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    // The position captured at bind time is passed as is.
                    photoClickListener.onPhotoClicked(holder.itemView, position);
                }
            }
        });
    }
}
