/*
 * Row click listener for the detail list, typed to nullable message detail models so the activity
 * receives them directly.
 */
package club.daltelio.ui.message.other

import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerItemViewClickListener
import club.daltelio.ui.message.index.model.ChannelMessageDetailModel

interface MessageDetailInterface : BaseRecyclerItemViewClickListener<ChannelMessageDetailModel?>
