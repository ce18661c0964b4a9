/*
 * Holds the camera cell of the album list. A click on it calls onAlbumClosed on the context that
 * built the holder, but only when that context implements IAlbumActivityListener.
 */
package club.daltelio.ui.album.viewholders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import club.daltelio.ui.album.listener.IAlbumActivityListener

class CameraViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.setOnClickListener { v -> onCameraClicked(context, v) }
    }

    private fun onCameraClicked(context: Context, v: View) {
        // With any other context the click does nothing.
        if (context is IAlbumActivityListener) {
            context.onAlbumClosed()
        }
    }
}
