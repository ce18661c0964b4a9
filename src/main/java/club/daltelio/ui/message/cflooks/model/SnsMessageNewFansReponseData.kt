/*
 * Response wrapper for new fans; the list and its entries are nullable.
 */
package club.daltelio.ui.message.cflooks.model

import club.daltelio.ui.sns.profile.model.SnsUser

data class SnsMessageNewFansReponseData(
        var userList: MutableList<SnsUser?>?
)
