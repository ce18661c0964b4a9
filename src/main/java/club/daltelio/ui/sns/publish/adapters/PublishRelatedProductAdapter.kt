package club.daltelio.ui.sns.publish.adapters

import android.content.Context

import club.daltelio.baselibrary.widget.recyclerview.MultiTypeAdapter

/**
 * All item types and binding come from MultiTypeAdapter. This class adds nothing.
 */
class PublishRelatedProductAdapter(context: Context?) : MultiTypeAdapter(context)
