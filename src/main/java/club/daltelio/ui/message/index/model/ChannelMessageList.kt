/*
 * Wraps a nullable list of channel message details, which is null when not set.
 */
package club.daltelio.ui.message.index.model

class ChannelMessageList(var messageList: List<ChannelMessageDetailModel>? = null)
