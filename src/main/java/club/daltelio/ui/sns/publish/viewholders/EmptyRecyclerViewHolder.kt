/*
 * A view holder with no binding logic; it only wraps the item view it is given.
 */
package club.daltelio.ui.sns.publish.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class EmptyRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
