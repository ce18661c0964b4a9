/*
 * Holds one notification message's display fields; every property is mutable and nullable, with
 * hasExpired defaulting to false and createAt to zero.
 */
package club.daltelio.ui.message.cflooks.model

data class SnsMessageNotificationsModel(var title: String? = null,
                                        var content: String? = null,
                                        var imageUrl: String? = null,
                                        var noteImg: String? = null,
                                        var hasExpired: Boolean? = false,
                                        var url: String? = null,
                                        var createAt :Long? = 0L)
