/*
 * Response wrapper for likes; the list and its entries may be null.
 */
package club.daltelio.ui.message.cflooks.model

data class SnsMessageLikesReponseData(
        var likesList: MutableList<SnsMessageLikesModel?>?
) {
}
