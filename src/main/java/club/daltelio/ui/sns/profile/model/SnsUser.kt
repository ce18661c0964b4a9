/*
 * Holds a social user's profile and follow counters as a serializable object. Helpers read its 0/1
 * integer flags as booleans, build a short avatar label and check the uid against the current
 * user.
 */
package club.daltelio.ui.sns.profile.model

import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.utils.UserUtils
import java.io.Serializable

class SnsUser : NoProguard, Serializable {
    var uid = 0L
    var userName: String? = null
    var avatar: String? = null
    /**
     * 是否关注用户
     */
    var isFollowing = 0
    var followTime: Long? = null
    var isFollower = 0
    var followerCount = 0
    var followingCount = 0
    var likedCount = 0
    var influencerTag = 0
    var sign: String? = null

    var charismaLevel = 0 //魅力等级
    var charismaScore = 0 //魅力值

    var officialTag: String? = null  //官方认证标签

    var charismaTop = 0

    var isOfficialAccount: Int? = 0  //是否是官方账号，1是

    fun isFollowingUser(): Boolean {
        return isFollowing == 1
    }

    /**
     * The label is the first two characters of the name, so "Alexander" gives "Al". A shorter name
     * is returned whole, and a null name gives an empty string.
     */
    val avatarText: String
        get() = userName?.let {
            if (it.length > 2)  {
                it.substring(0, 2)
            }else {
                it
            }
        } ?: ""


    fun isOfficialAccountUser(): Boolean {
        // A null value reads as not official, and only exactly 1 counts as official.
        return isOfficialAccount != null && isOfficialAccount?.toInt() == 1
    }

    fun isSelf(): Boolean {
        return UserUtils.isCurrentUser(uid)
    }

    override fun toString(): String {
        return "SnsUser(uid=$uid, userName=$userName, avatar=$avatar, isFollowingUser=$isFollowing, " +
                "isFollower=$isFollower, followerCount=$followerCount, followingCount=$followingCount, " +
                "likedCount=$likedCount)"
    }

    fun toggleFollowStatus() {
        // The flag and followingCount change together, so isFollowing 1 with a count of 5 becomes
        // 0 and 4. Any flag value other than 1 is treated as not following.
        if (isFollowingUser()) {
            isFollowing = 0
            followingCount--
        } else {
            isFollowing = 1
            followingCount++
        }
    }
}
