/*
 * Holds the channel title constants and the channel row model; an empty url makes a tap open a
 * message list built from the title.
 */
package club.daltelio.ui.message.index.model

val CHANNEL_ORDERS = "Orders"
val CHANNEL_ACTIVITIES = "Activities"
val CHANNEL_NEWS = "News"
val CHANNEL_WALLET = "Wallet"

class ChannelModel(var title: String? = null,
                   var sub_title: String? = null,
                   var unread: Int = 0,
                   var icon: String? = null,
                   var url: String? = null)
