package club.daltelio.ui.video.viewholders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import club.daltelio.ui.video.listener.ISelectVideoActivityListener

class RecordVideoViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.setOnClickListener { onItemClicked(context, it) }
    }

    companion object {

        /**
         * A click is passed on as onRecordVideoClick only when the hosting context implements
         * ISelectVideoActivityListener; otherwise it does nothing.
         */
        private fun onItemClicked(context: Context, root: View) {
            if (context is ISelectVideoActivityListener) {
                context.onRecordVideoClick()
            }
        }
    }
}
