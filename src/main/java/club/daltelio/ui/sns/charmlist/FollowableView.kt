/*
 * Shared follow-button logic for any view that exposes a followView. The button is hidden for the
 * user themself or for a user who is already followed. Otherwise a click sends a follow request,
 * logging in first if needed. On success the local follow flag is flipped and visibility is
 * refreshed, so the button disappears after following.
 */
package club.daltelio.ui.sns.charmlist

import android.app.Activity
import android.view.View
import android.widget.TextView
import club.daltelio.baselibrary.user.LoginHelper
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.ui.sns.common.presenters.FollowPresenter
import club.daltelio.ui.sns.common.presenters.IFollowPresenter
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.utils.LoginUtils

/**
 * 封装「关注/取关」
 */
interface FollowableView {
    val followView: TextView
    fun refreshFollowVisibility(user: SnsUser) {
        followView.visibility = if (user.isSelf() || user.isFollowingUser()) View.GONE else View.VISIBLE
    }

    fun performFollow(user: SnsUser) {
        // followView's context must be an Activity, or this cast fails.
        FollowPresenter(followView.context as Activity).run {
            follow(user, !user.isFollowingUser(), object : IFollowPresenter.IOnFollowStatusChangedListener {
                override fun followChanged(follow: Boolean) {
                    user.toggleFollowStatus()
                    refreshFollowVisibility(user)
                }

                override fun followFailed(e: Throwable) {
                    e.message?.run { ToastUtils.showText(this) }
                }
            })
        }
    }

    fun checkLoginAndFollow(user: SnsUser) {
        if (LoginHelper.isLoggedIn()) performFollow(user)
        else {
            LoginUtils.login(followView.context) {
                // Follows only when the login callback returns exactly true.
                if (it == true) performFollow(user)
            }
        }
    }
}
