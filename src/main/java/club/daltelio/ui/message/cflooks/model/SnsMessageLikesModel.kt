/*
 * One like row; all three fields default to null, so a no-argument constructor exists.
 */
package club.daltelio.ui.message.cflooks.model

import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.model.SnsUser

data class SnsMessageLikesModel(
    var user: SnsUser? = null,
    var note: SnsNote? = null,
    var create_at: Long? = null
)
