/*
 * Carries one user-center reply made of an md5 string, a user, a note list and a user list, each
 * of which may be null.
 */
package club.daltelio.ui.sns.profile.model

import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.ui.sns.index.model.SnsNote

data class SnsUserCenterResponseData(var md5: String?, var userInfo: SnsUser?, var noteList: List<SnsNote>?, var userList: List<SnsUser>?) : NoProguard
