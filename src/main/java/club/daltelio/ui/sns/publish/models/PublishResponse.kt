/*
 * Carries the noteId string as the only field of this response.
 */
package club.daltelio.ui.sns.publish.models

import club.daltelio.baselibrary.model.NoProguard

data class PublishResponse(
    var noteId: String
) : NoProguard
