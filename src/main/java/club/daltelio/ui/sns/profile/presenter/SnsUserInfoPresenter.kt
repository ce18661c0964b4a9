/*
 * Fills a profile header under rootView from one SnsUser and sends taps on it to an optional
 * contract view. bindUser writes the name, official tag, charisma icon and score, counts and
 * introduction, and stores the user. It then picks what the header shows by comparing the user's
 * uid with CookieHelper's user id: the settings icon for one's own profile, follow or unfollow
 * labels for others. A follow tap goes through checkLoginAndFollow, then changeFollowStatus, which
 * hands the request to the contract view and switches the labels only when its callback reports
 * the new status.
 */
package club.daltelio.ui.sns.profile.presenter

import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import club.daltelio.R
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.user.LoginHelper
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.widget.VerifyAvatarView
import club.daltelio.ui.sns.common.presenters.IFollowPresenter
import club.daltelio.ui.sns.common.presenters.ILoginListener
import club.daltelio.ui.sns.profile.contract.SnsUserCenterNewContract
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.widget.ImageTextView.ImageTextModel
import club.daltelio.widget.ImageTextView.ImageTextView

class SnsUserInfoPresenter(val rootView: View) {
    /**
     * The follow listeners are attached only in bindUser, after this field is set, so
     * changeFollowStatus finds it filled when a tap reaches it.
     */
    private var user: SnsUser? = null
    /**
     * Every use goes through ?., so while it is null, taps and follow requests do nothing.
     */
    private var contractView: SnsUserCenterNewContract.View? = null

    // On the own profile the introduction gets a clickable edit icon; otherwise it is plain text.
    private fun showIntroduce(isMine: Boolean, introduce: String?) {
        // The introduction view is shown on every profile, own or other.
        rootView.findViewById<ImageTextView>(R.id.sns_user_center_info_txt_introduce).visibility = View.VISIBLE
        if (isMine) {
            // Kotlin's toString on a null String? gives the text "null", so the content depends on
            // the empty check below to swap in the prompt.
            var introduceContent = introduce.toString()
            if (StringUtils.isEmpty(introduce)) {
                introduceContent = rootView.context.resources.getString(R.string.introduce_yourselef_default_prompt) + " "
            }
            val drawable = ContextCompat.getDrawable(rootView.context, R.drawable.ic_edit)
            // Bounds from 5dp to 17dp make the edit icon a 12dp square, offset 5dp from its
            // origin.
            drawable?.setBounds(DensityUtils.dipToPx(rootView.context, 5f), DensityUtils.dipToPx(rootView.context, 5f),
                    DensityUtils.dipToPx(rootView.context, 17f), DensityUtils.dipToPx(rootView.context, 17f))
            val span = object : ClickableSpan() {
                override fun onClick(v: View) {
                    // The editor receives the raw introduce, not introduceContent, so an empty
                    // introduction opens without the default prompt as its text.
                    contractView?.openEditIntroduce(introduce)
                }

            }
            val imageTextModel = ImageTextModel(drawable!!, "edit", introduceContent, introduceContent.length, span)
            rootView.findViewById<ImageTextView>(R.id.sns_user_center_info_txt_introduce).setImageText(imageTextModel)
        } else {
            // Other users' profiles get their own default prompt and no edit action.
            if (StringUtils.isEmpty(introduce)) {
                rootView.findViewById<ImageTextView>(R.id.sns_user_center_info_txt_introduce)
                        .text = rootView.context.resources.getString(R.string.introduce_other_default_prompt)
            } else {
                rootView.findViewById<ImageTextView>(R.id.sns_user_center_info_txt_introduce)
                        .text = introduce
            }
        }
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    fun setContractView(contractView: SnsUserCenterNewContract.View?) : SnsUserInfoPresenter {
        this.contractView = contractView
        return this
    }

    private fun changeFollowStatus(status: Boolean) {
        // The labels switch only inside followChanged, to the status the callback reports rather
        // than the one requested.
        contractView?.onFollowClicked(user!!, status, object : IFollowPresenter.IOnFollowStatusChangedListener {
            override fun followChanged(status: Boolean) {
                rootView.findViewById<FrameLayout>(R.id.sns_user_center_info_follow).visibility = View.VISIBLE
                // true shows the unfollow label and hides follow, the same mapping bindUser uses
                // for following == 1.
                if (status) {
                    rootView.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).visibility = View.GONE
                    rootView.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).visibility = View.VISIBLE
                } else {
                    rootView.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).visibility = View.GONE
                    rootView.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).visibility = View.VISIBLE
                }
            }

            override fun followFailed(e: Throwable) {

            }
        })
    }

    private fun checkLoginAndFollow(follow:Boolean) {
        // A logged-out user triggers no request now; the listener repeats the same follow or
        // unfollow once login succeeds.
        if (!LoginHelper.isLoggedIn()) {
            contractView?.addLoginStatusChangeListener(object : ILoginListener.ILoginStatusChangeListener {
                override fun onLoginSuccess() {
                    changeFollowStatus(follow)
                }
            })
        } else {
            changeFollowStatus(follow)
        }
    }

    /**
     * Each call rewrites the whole header and replaces every click listener, so binding a new user
     * updates the taps as well.
     */
    fun bindUser(data: SnsUser) {
        this.user = data
        val avatar = data.avatar
        val userName = data.userName
        val followerCount = data.followerCount
        val followingCount = data.followingCount
        val likedCount = data.likedCount
        val introduce = data.sign
        val id = data.uid
        val charismaValueLevel = data.charismaLevel
        val officialTag = data.officialTag
        val charismaScore = data.charismaScore
        val following = data.isFollowing

        // A positive influencerTag marks the avatar, and charismaTop is converted with
        // VerifyAvatarView.fromValue.
        rootView.findViewById<VerifyAvatarView>(R.id.avatar).bind(avatar, userName, data.influencerTag > 0, VerifyAvatarView.fromValue(data.charismaTop))
        rootView.findViewById<TextView>(R.id.sns_user_center_info_txt_name).text =
                if (StringUtils.isNotEmpty(userName)) userName else ""
        if (StringUtils.isNotEmpty(officialTag)) {
            rootView.findViewById<LinearLayout>(R.id.sns_user_center_info_certified).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.sns_user_center_info_certified_officialtag).text = officialTag
        } else {
            rootView.findViewById<LinearLayout>(R.id.sns_user_center_info_certified).visibility = View.GONE
        }
        // Levels 0 to 6 map to icon_v0 through icon_v6; any other value leaves the image
        // unchanged, so after a level 3 user, binding a level 7 user still shows icon_v3.
        when (charismaValueLevel) {
            0 -> rootView.findViewById<ImageView>(R.id.sns_user_center_info_charm_value_level).setImageResource(R.drawable.icon_v0)
            1 -> rootView.findViewById<ImageView>(R.id.sns_user_center_info_charm_value_level).setImageResource(R.drawable.icon_v1)
            2 -> rootView.findViewById<ImageView>(R.id.sns_user_center_info_charm_value_level).setImageResource(R.drawable.icon_v2)
            3 -> rootView.findViewById<ImageView>(R.id.sns_user_center_info_charm_value_level).setImageResource(R.drawable.icon_v3)
            4 -> rootView.findViewById<ImageView>(R.id.sns_user_center_info_charm_value_level).setImageResource(R.drawable.icon_v4)
            5 -> rootView.findViewById<ImageView>(R.id.sns_user_center_info_charm_value_level).setImageResource(R.drawable.icon_v5)
            6 -> rootView.findViewById<ImageView>(R.id.sns_user_center_info_charm_value_level).setImageResource(R.drawable.icon_v6)
            else -> {
            }
        }
        // The score is formatted into the charisma_score string resource rather than shown as a
        // bare number.
        val charismaScoreStr = rootView.resources.getString(R.string.charisma_score, charismaScore)
        rootView.findViewById<TextView>(R.id.sns_user_center_info_charisma_score).text = charismaScoreStr
        rootView.findViewById<TextView>(R.id.sns_user_center_info_txt_following).text = followingCount.toString()
        rootView.findViewById<TextView>(R.id.sns_user_center_info_txt_follower).text = followerCount.toString()
        rootView.findViewById<TextView>(R.id.sns_user_center_info_txt_liked).text = likedCount.toString()

        // Each lambda captures this data, so the list screens open for the user bound last.
        rootView.findViewById<LinearLayout>(R.id.sns_user_center_info_ly_liked).setOnClickListener {
            contractView?.openLikedNotes(data)
        }
        rootView.findViewById<LinearLayout>(R.id.sns_user_center_info_ly_follower).setOnClickListener {
            contractView?.openFollowerList(data)
        }
        rootView.findViewById<LinearLayout>(R.id.sns_user_center_info_ly_following).setOnClickListener {
            contractView?.openFollowingList(data)
        }

        // The profile counts as one's own when its uid equals the cookie's user id; the same check
        // decides the introduction style and the buttons below.
        val userId = CookieHelper.getUserId()
        showIntroduce(id == userId, introduce)
        if (id == CookieHelper.getUserId()) {
            // One's own profile hides the follow frame and shows the settings icon.
            rootView.findViewById<FrameLayout>(R.id.sns_user_center_info_follow).visibility = View.GONE
            rootView.findViewById<ImageView>(R.id.sns_user_center_info_setting).visibility = View.VISIBLE
        } else {
            // Official accounts get no follow frame, but the label visibilities below are still
            // set from following.
            if (data.isOfficialAccountUser()) {
                rootView.findViewById<FrameLayout>(R.id.sns_user_center_info_follow).visibility = View.GONE
            } else {
                rootView.findViewById<FrameLayout>(R.id.sns_user_center_info_follow).visibility = View.VISIBLE
            }
            rootView.findViewById<ImageView>(R.id.sns_user_center_info_setting).visibility = View.GONE
            // Only the exact value 1 counts as following; 0 or any other value shows the follow
            // label.
            if (following == 1) {
                rootView.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).visibility = View.GONE
                rootView.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).visibility = View.VISIBLE
            } else {
                rootView.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).visibility = View.GONE
                rootView.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).visibility = View.VISIBLE
            }

        }

        // These listeners are set on every profile, including one's own, where the frame holding
        // them is hidden.
        rootView.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).setOnClickListener {
            checkLoginAndFollow(true)
        }
        rootView.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).setOnClickListener {
            checkLoginAndFollow(false)
        }
        rootView.findViewById<ImageView>(R.id.sns_user_center_info_setting).setOnClickListener {
            contractView?.openContactInfo()
        }
    }

}
