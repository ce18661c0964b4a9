/*
 * Response wrapper for comments; the list and each entry may be null.
 */
package club.daltelio.ui.message.cflooks.model

data class SnsMessageCommentReponseData(
        var commentInfoList: MutableList<SnsMessageCommentModel?>?
)
