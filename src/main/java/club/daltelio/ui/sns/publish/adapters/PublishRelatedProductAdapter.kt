package club.daltelio.ui.sns.publish.adapters

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

import club.daltelio.baselibrary.widget.recyclerview.MultiTypeAdapter

/**
 * All item types and binding come from MultiTypeAdapter. Given the list's grid layoutManager, the
 * footer row after the items spans the whole width.
 */
class PublishRelatedProductAdapter(context: Context?) : MultiTypeAdapter(context) {
    var layoutManager: GridLayoutManager? = null
        set(value) {
            field = value
            value?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) = if (position >= data.size) value!!.spanCount else 1
            }
        }
}
