/*
 * Binds one social-feed note (SnsNote) into a list row: a header with avatar, name, relative time
 * and follow/more buttons, an expandable text body, like and comment counters, a short comment
 * preview and a horizontal related-products strip. bindData creates fresh adapters, takes the
 * shared fold-state map from the listener, runs the refresh steps and only then wires the click
 * handlers. Clicks change the bound note in place (isLiked, likeCount, the creator's isFollowing)
 * and pass server-side actions to mRecyclerItemViewClickListener cast to IBaseSnsInterface.
 * Statistics go out through addEvent with numeric codes. The companion's like-button helpers take
 * the TextView as a parameter and use no holder state.
 */
package club.daltelio.ui.sns.index.viewholders

import android.animation.ValueAnimator
import android.app.Activity
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.statistic.StatManager
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.user.LoginHelper
import club.daltelio.baselibrary.utils.DateUtil
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.widget.VerifyAvatarView
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.share.ShareDialogUtils
import club.daltelio.ui.share.model.ShareContent
import club.daltelio.ui.share.presenter.SharePresenter
import club.daltelio.ui.sns.common.listeners.IBaseSnsInterface
import club.daltelio.ui.sns.common.popups.ChoosePopupWindow
import club.daltelio.ui.sns.common.presenters.IFollowPresenter
import club.daltelio.ui.sns.common.presenters.ILoginListener
import club.daltelio.ui.sns.index.adapter.RelatedProductAdapter
import club.daltelio.ui.sns.index.adapter.SnsNoteCommentsListAdapter
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.view.SnsContentLayout
import club.daltelio.ui.sns.index.view.SnsLayout
import club.daltelio.utils.UserUtils
import club.daltelio.widget.ExpandableTextView
import club.daltelio.widget.IconFontTextView

import java.util.Hashtable

/**
 * Sns 内容列表 viewHolder
 *
 */
abstract class BaseSnsViewHolder(parent: ViewGroup,
                                 viewType: Int) :
        BaseViewHolder<SnsNote>(parent, viewType),
        ISnsContentLayoutListener {

    /**
     * Expand state of the text body for each adapter position, keyed by layoutPosition. When a
     * listener exists, bindData replaces it with the listener's statusMap, so the state outlives
     * this holder being rebound to other positions. A new SparseArray is created only when the
     * field is still null.
     */
    private var textContentState: SparseArray<Int>? = null

    private var mRelatedProductAdapter: RelatedProductAdapter? = null

    private var mSnsNoteCommentsListAdapter: SnsNoteCommentsListAdapter? = null

    /**
     * Width of the text view, measured inside the runnable posted by refreshContentInfo. The fold
     * click handler reuses it. It stays 0 until that runnable has run.
     */
    private var mEtxWidth = 0

    /**
     * The animation starts first, and the icon only swaps partway through it. isLiked is written
     * and both like statistics are sent on every call. The count change and the listener's like
     * call happen only when the requested state differs from the button's current selected state.
     */
    override fun onLikeBtnClicked(like: Boolean) {
        var likeButton = containerView.findViewById<IconFontTextView>(R.id.sns_like_icon)
        showLikeAnimation(likeButton, like, { textView, isLiked -> refreshLikeBtn(textView, isLiked) })
        data!!.isLiked = if (like) 1 else 0
        addLikeStat(like)
        addLikeStatNew(like)
        // This still reads the state from before the click. Calls to refreshLikeBtn only begin
        // once the animated value passes 1, which is after this line has run.
        var beforeLiked = likeButton.isSelected
        // Example: an unliked note with 5 likes is clicked. isSelected is false and like is true,
        // so the count becomes 6 and the listener is asked to like the note.
        if (beforeLiked != like) {
            // 执行点赞操作
            updateLikeCount(like)
            if (mRecyclerItemViewClickListener != null) {
                (mRecyclerItemViewClickListener as IBaseSnsInterface).like(data!!)
            }
        }

    }

    /**
     * Both adapters are recreated on every bind, so nothing carries over from the note this holder
     * showed before. The layout manager and adapters are reattached each time as well.
     */
    override fun bindData(data: SnsNote) {
        super.bindData(data)

        mRelatedProductAdapter = RelatedProductAdapter(data.noteId)
        val mRelatedProductRecyclerView = containerView.findViewById<RecyclerView>(R.id.sns_note_related_product_recycler_view)
        val mLinearLayoutManager = LinearLayoutManager(itemView.context)
        mLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRelatedProductRecyclerView.layoutManager = mLinearLayoutManager
        mRelatedProductRecyclerView.adapter = mRelatedProductAdapter

        mSnsNoteCommentsListAdapter = SnsNoteCommentsListAdapter()
        val mRecyclerView = containerView.findViewById<RecyclerView>(R.id.sns_note_comments_recylerview)
        mRecyclerView.adapter = mSnsNoteCommentsListAdapter

        // The row layout receives the note only when the item view is an SnsLayout and the
        // listener implements IBaseSnsInterface.
        if (itemView is SnsLayout) {
            val iBaseSnsInterface = mRecyclerItemViewClickListener
            if (iBaseSnsInterface is IBaseSnsInterface) {
                (itemView as SnsLayout).bindNote(data, iBaseSnsInterface.asBaseView())
            }
        }

        val favor = data.likeCount
        val isFavor = data.isLiked

        // Without a listener, any map left from an earlier bind is kept. The null check below then
        // supplies an empty one.
        val listener = mRecyclerItemViewClickListener
        if (listener != null) {
            textContentState = (listener as IBaseSnsInterface).statusMap
        }
        if (textContentState == null) {
            textContentState = SparseArray()
        }

        // setListener runs last, after all views are filled. Its handlers read data when clicked,
        // so they always act on the note that is currently bound.
        refreshHeaderInfo()
        refreshContentInfo(data.content, layoutPosition)
        refreshCommentInfo()
        refreshLikeInfo(favor, isFavor == 1)
        refreshCommentsList()
        refreshRelatedProducts()
        setListener()

    }

    /**
     * Registers this holder as the layout's listener and hides the layout's liked view. A null
     * layout makes both calls do nothing.
     */
    fun setSnsViewListener(layout: SnsContentLayout?) {
        layout?.setSnsViewListener(this)
        layout?.hideLikedView()
    }

    /**
     * Handlers are set again on every bind and replace the earlier ones.
     */
    private fun setListener() {
        containerView.findViewById<TextView>(R.id.follow).setOnClickListener { v -> onFollowBtnClicked() }
        containerView.findViewById<IconFontTextView>(R.id.more).setOnClickListener { v -> onMoreBtnClicked() }
        containerView.findViewById<LinearLayout>(R.id.sns_comment).setOnClickListener { v -> onCommentBtnClicked() }
        containerView.findViewById<LinearLayout>(R.id.sns_share).setOnClickListener { v -> onShareBtnClicked() }
        // The requested state is the opposite of what the icon currently shows, so each click
        // toggles the like.
        containerView.findViewById<LinearLayout>(R.id.sns_like).setOnClickListener { v ->
            var likeTextView = containerView.findViewById<IconFontTextView>(R.id.sns_like_icon)
            onLikeBtnClicked(!likeTextView.isSelected)
        }
        // Reports event 6 with the author's uid, then asks the listener to open that user's page.
        containerView.findViewById<VerifyAvatarView>(R.id.avatar).setOnClickListener {
            //头像点击事件
            val param = Hashtable<String, Any>()
            param["uid"] = data!!.uid
            addEvent(6, param)
            (mRecyclerItemViewClickListener as IBaseSnsInterface).openUserCenter(data!!.uid)
        }

        containerView.findViewById<TextView>(R.id.sns_note_comments_view_all).setOnClickListener { onCommentBtnClicked() }
    }

    /**
     * Event 1 with state 1 is reported before the login check, so it is sent even when the follow
     * is deferred. A logged-out user gets a callback registered that follows after a successful
     * login. Without a listener the click does nothing beyond the report.
     */
    private fun onFollowBtnClicked() {
        //是否被关注的统计
        val param = Hashtable<String, Any>()
        param["noteid"] = data!!.noteId
        param["state"] = 1
        addEvent(1, param)

        if (!LoginHelper.isLoggedIn()) {
            if (mRecyclerItemViewClickListener != null) {
                (mRecyclerItemViewClickListener as IBaseSnsInterface).addLoginStatusChangeListener(object : ILoginListener.ILoginStatusChangeListener {
                    override fun onLoginSuccess() {
                        changeFollowStatus()
                    }
                })
            }
            return
        }
        changeFollowStatus()
    }

    /**
     * The more button is visible only when the follow button is hidden. For the user's own note
     * the popup confirms a delete, and for anyone else's it confirms an unfollow. The item view's
     * context must be an Activity for the popup.
     */
    private fun onMoreBtnClicked() {
        val isSelf = UserUtils.isCurrentUser(data!!.creator!!.uid)
        val window = ChoosePopupWindow(itemView.context as Activity)
        window.setConfirmText(
                if (isSelf)
                    itemView.context.getString(R.string.delete)
                else
                    itemView.context.getString(R.string.unfollow)
        )
        window.setConfirmListener {
            if (isSelf) {
                delete()
            } else {
                //是否被关注的统计
                val param = Hashtable<String, Any>()
                param["noteid"] = data!!.noteId
                param["state"] = 0
                addEvent(1, param)

                toggleFollowStatus(false)
            }
        }
        window.setCancelListener {}
        window.show()
    }


    /**
     * Reports event 3. Logged-in users go to the note's review page, and everyone else goes to the
     * login page first.
     */
    private fun onCommentBtnClicked() {
        //评论统计
        val param = Hashtable<String, Any>()
        param["noteid"] = data!!.noteId
        addEvent(3, param)
        if (LoginHelper.isLoggedIn()) {
            RouterManager.openUrl(itemView.context, RouterUrlProvider.snsReviewUrl(data!!.noteId, data!!.uid))
        } else {
            RouterManager.openUrl(itemView.context, RouterUrlProvider.loginUrl())
        }

    }

    /**
     * Builds the share payload from the note. Empty text falls back to a default photo or video
     * caption, and the caption is used as both description and quote. The title is the app name.
     */
    private fun onShareBtnClicked() {
        val note = data ?: return
        //页面分享统计
        val param = Hashtable<String, Any>()
        param["noteid"] = data!!.noteId
        addEvent(2, param)

        // 分享
        val shareContent = ShareContent()
        val context = itemView.context
        var description: String? = note.content
        if (TextUtils.isEmpty(description)) {
            description = if (isPhoto(note.noteType))
                context.getString(R.string.share_photo_default)
            else
                context.getString(R.string.share_video_default)
        }
        shareContent.description = description
        shareContent.content_url = note.shareVisitUrl
        var coverImage: String? = ""
        // A photo note with at least one image uses its first image as the cover. Any other case
        // uses the video screenshot when it is non-empty, and otherwise leaves the cover as "".
        // Example: noteType 1 with an empty relateImgs list falls through to the screenshot
        // branch.
        if (isPhoto(note.noteType) && (note.relateImgs?.size ?: 0) > 0) {
            coverImage = note.relateImgs!![0]
        } else {
            val screenshotUrl = note.relateVideo?.screenshotUrl
            if (!TextUtils.isEmpty(screenshotUrl)) {
                coverImage = screenshotUrl
            }
        }
        shareContent.image_url = coverImage
        shareContent.quote = description
        shareContent.title = context.getString(R.string.app_name)

        val shareDialogUtils = ShareDialogUtils.getInstance()
        // The context must be a BaseActivity here; its getCallbackManager() is passed to the share
        // dialog.
        shareDialogUtils.show(context as Activity, note.noteId.toString(), shareContent, (context as BaseActivity).getCallbackManager())
        // The listener is set after the dialog is shown. A share is reported to the server only
        // from clickShare.
        shareDialogUtils.setResultListener(object : ShareDialogUtils.ShareResultInterface() {
            override fun clickShare() {
                super.clickShare()
                SharePresenter().reportNoteShare(note.noteId)
            }
        })
    }

    /**
     * 刷新头部文字信息
     */
    private fun refreshHeaderInfo() {
        // The creator's userName overrides the note's own userName only when it is non-empty.
        var userName = data!!.userName
        val user = data!!.creator
        if (user != null) {
            val temp = user.userName
            if (StringUtils.isNotEmpty(temp)) {
                userName = temp
            }
        }
        val time = data!!.createAt
        val avatar = data!!.avatar
        val timeStr = DateUtil.formatRelativeTime(time, FFApplication.instance)
        val avatarView = containerView.findViewById<VerifyAvatarView>(R.id.avatar)

        // The elvis operator binds tighter than the comparison here. So the badge flag is
        // (influencerTag ?: 0) > 0, which is false when there is no creator.
        avatarView.bind(
                avatar,
                userName,
                user?.influencerTag ?: 0 > 0,
                VerifyAvatarView.fromValue(user?.charismaTop ?: 0)
        )
        // The follow button is shown only for other users' notes whose author is not yet followed.
        // Official accounts hide both buttons regardless, as handled in the two-argument
        // updateFollowStatus.
        val shouldShowFollow = !UserUtils.isCurrentUser(data!!.creator!!.uid) && !isFollowing(data!!)
        updateFollowStatus(shouldShowFollow, data!!.creator!!.isOfficialAccountUser())

        containerView.findViewById<TextView>(R.id.sns_note_item_txt_name).text = if (StringUtils.isNotEmpty(userName)) userName else ""
        containerView.findViewById<TextView>(R.id.sns_note_item_txt_time).text = if (StringUtils.isNotEmpty(timeStr)) timeStr else ""
    }

    /**
     * Follow and more are mutually exclusive: exactly one of them is visible.
     */
    private fun updateFollowStatus(isVisible: Boolean) {
        containerView.findViewById<TextView>(R.id.follow).visibility = if (isVisible) View.VISIBLE else View.GONE
        containerView.findViewById<IconFontTextView>(R.id.more).visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    /**
     * An official account hides both buttons. Otherwise this behaves like the one-argument
     * version.
     */
    private fun updateFollowStatus(isVisible: Boolean, isOfficialAccount: Boolean) {
        if (isOfficialAccount) {
            containerView.findViewById<TextView>(R.id.follow).visibility = View.GONE
            containerView.findViewById<IconFontTextView>(R.id.more).visibility = View.GONE
        } else if (isVisible) {
            containerView.findViewById<TextView>(R.id.follow).visibility = View.VISIBLE
            containerView.findViewById<IconFontTextView>(R.id.more).visibility = View.GONE
        } else {
            containerView.findViewById<TextView>(R.id.follow).visibility = View.GONE
            containerView.findViewById<IconFontTextView>(R.id.more).visibility = View.VISIBLE
        }
    }

    /**
     * 刷新中间文字内容
     *
     * @param content
     */

    private fun refreshContentInfo(content: String?, position: Int) {
        // Empty content hides both the text and the fold toggle and skips all wiring.
        val context = itemView.context
        if (TextUtils.isEmpty(content)) {
            containerView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content).visibility = View.GONE
            containerView.findViewById<TextView>(R.id.fold).visibility = View.GONE
            return
        } else {
            containerView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content).visibility = View.VISIBLE
        }

        // The text is set inside post so the view has its width by then. The saved state for this
        // position defaults to 0. The fold toggle appears only when the text is ellipsized, and
        // state 1 pairs with the fold label.
        containerView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content).post({
            val etxView = containerView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content)!!
            mEtxWidth = etxView.width
            val state = textContentState?.get(position)
            etxView.setTextWithState(content, mEtxWidth, state ?: 0)
            if (etxView.isEllipsized) {
                if (1 == etxView.expandState) {
                    containerView.findViewById<TextView>(R.id.fold).text = context.getString(R.string.fold)
                } else {
                    containerView.findViewById<TextView>(R.id.fold).text = context.getString(R.string.unfold)
                }
                containerView.findViewById<TextView>(R.id.fold).visibility = View.VISIBLE
            } else {
                containerView.findViewById<TextView>(R.id.fold).visibility = View.GONE
            }
        })
        // Flips the state between 1 and 0 and saves the resulting state under this position.
        // Example: a collapsed body (0) is clicked, is set to 1, is stored as 1, and its label
        // becomes fold.
        containerView.findViewById<TextView>(R.id.fold).setOnClickListener { v ->
            val etxView = containerView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content)!!
            val isOriginState = etxView.expandState == 1
            etxView.setTextWithState(content, mEtxWidth, if (isOriginState) 0 else 1)

            textContentState?.put(position, containerView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content).expandState)

            containerView.findViewById<TextView>(R.id.fold).text = context.getString(if (isOriginState) R.string.unfold else R.string.fold)

        }
        // Only link taps inside the text are forwarded, to the listener's openUrl. Expand and
        // shrink events are ignored.
        containerView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content).setExpandListener(object : ExpandableTextView.OnExpandListener {
            override fun onExpand(view: ExpandableTextView) {}
            override fun onShrink(view: ExpandableTextView) {}
            override fun onTextLinkClick(clickedString: String) {
                if (mRecyclerItemViewClickListener != null) {
                    (mRecyclerItemViewClickListener as IBaseSnsInterface).openUrl(clickedString)
                }
            }
        })
    }

    /**
     * 刷新喜爱信息
     *
     * @param likeCount
     * @param isFavor
     */

    private fun refreshLikeInfo(likeCount: Int, isFavor: Boolean) {
        // A count of zero or less shows an empty label instead of a number.
        containerView.findViewById<TextView>(R.id.sns_like_txt).text = if (likeCount > 0) likeCount.toString() else ""
        refreshLikeBtn(containerView.findViewById<IconFontTextView>(R.id.sns_like_icon), isFavor)
    }

    /**
     * 刷新评论信息
     */
    private fun refreshCommentInfo() {
        // Zero or fewer reviews leave the label empty.
        containerView.findViewById<TextView>(R.id.sns_comment_txt).text = if (data!!.reviewCount > 0) data!!.reviewCount.toString() else ""
    }

    /**
     * Changes the count by one in the bound note and redraws it. Example: 5 becomes 6 on like. At
     * 0, an unlike gives -1, which the label shows as empty.
     */
    private fun updateLikeCount(isFavor: Boolean) {
        var likeCount = data!!.likeCount
        likeCount = if (isFavor) likeCount + 1 else likeCount - 1
        data!!.likeCount = likeCount
        refreshLikeInfo(likeCount, isFavor)
    }

    /**
     * A note without a creator counts as not followed.
     */
    private fun isFollowing(note: SnsNote): Boolean {
        return note.creator != null && note.creator!!.isFollowingUser()
    }

    /**
     * 刷新评论列表
     */
    private fun refreshCommentsList() {
        // A missing or empty list hides the whole comments block. Otherwise the adapter is cleared
        // before refilling, so entries are not duplicated.
        var commentLists = data!!.snsReviews
        if (commentLists == null || commentLists.isEmpty()) {
            containerView.findViewById<ConstraintLayout>(R.id.sns_note_comments).visibility = View.GONE
        } else {
            containerView.findViewById<ConstraintLayout>(R.id.sns_note_comments).visibility = View.VISIBLE
            mSnsNoteCommentsListAdapter?.clear()
            mSnsNoteCommentsListAdapter?.addAll(commentLists)
        }

        // Tapping any preview comment behaves exactly like the comment button.
        mSnsNoteCommentsListAdapter?.setItemClickListener { _, _, _ -> onCommentBtnClicked() }
    }

    /**
     * 刷新相关产品列表
     */
    private fun refreshRelatedProducts() {
        // Product clicks go straight to the list's item listener. The strip is hidden when the
        // note has no related products.
        mRecyclerItemViewClickListener?.let {
            mRelatedProductAdapter?.setOnItemClickListener(it)
        }
        var relateProducts = data!!.relateProducts
        if (relateProducts == null || relateProducts.isEmpty()) {
            containerView.findViewById<RecyclerView>(R.id.sns_note_related_product_recycler_view).visibility = View.GONE
        } else {
            containerView.findViewById<RecyclerView>(R.id.sns_note_related_product_recycler_view).visibility = View.VISIBLE
            mRelatedProductAdapter?.setProducts(relateProducts)
        }
    }

    /**
     * The follow button is hidden and the creator marked as followed before the request is sent. A
     * successful callback then sets the same values again.
     */
    private fun changeFollowStatus() {
        updateFollowStatus(false)
        data!!.creator?.isFollowing = 1
        toggleFollowStatus(true)
    }

    /**
     * Nothing is reported when the holder has no listener. The codes used in this holder are 1 for
     * follow, 2 for share, 3 for comment, 4 for like and 6 for the avatar.
     */
    private fun addEvent(type: Int, param: Hashtable<String, Any>) {
        if (mRecyclerItemViewClickListener != null) {
            StatAddEventUtil.reportEvent(itemView, type, (mRecyclerItemViewClickListener as IBaseSnsInterface).asBaseView(), param)
        }
    }


    /**
     * Sent straight to StatManager rather than through addEvent. The note id goes under "url", and
     * "bs" is 1 for a like and 0 for an unlike.
     */
    private fun addLikeStat(isLiked: Boolean) {
        val paramMap = Hashtable<String, Any>()
        paramMap["et"] = "click"
        paramMap["o"] = "post_like"
        paramMap["ot"] = "button"
        paramMap["bs"] = if (isLiked) 1 else 0
        paramMap["url"] = data!!.noteId
        StatManager.trackEvent(paramMap, itemView.context)
    }

    private fun addLikeStatNew(like: Boolean) {
        val map = Hashtable<String, Any>()
        map["noteid"] = data!!.noteId
        map["state"] = if (like) 1 else 0
        addEvent(4, map)
    }

    /**
     * On success, the follow button's visibility is set to the opposite of the new state, and the
     * creator's isFollowing becomes 1 or 0 to match. followFailed has an empty body.
     */
    private fun toggleFollowStatus(isFollowing: Boolean) {
        if (mRecyclerItemViewClickListener != null) {
            (mRecyclerItemViewClickListener as IBaseSnsInterface).
                    follow(data!!.creator!!, isFollowing,
                            object : IFollowPresenter.IOnFollowStatusChangedListener {
                        override fun followChanged(followed: Boolean) = let {
                            updateFollowStatus(!isFollowing)
                            data!!.creator!!.isFollowing = if (isFollowing) 1 else 0
                        }
                        override fun followFailed(e: Throwable) = let {}
                    })
        }
    }

    /**
     * Passes the bound note to the listener's deleteNote2 with a null second argument. Nothing
     * happens without a listener.
     */
    private fun delete() {
        if (mRecyclerItemViewClickListener != null) {
            (mRecyclerItemViewClickListener as IBaseSnsInterface).deleteNote2(data!!, null)
        }
    }

    // note type 1 is a photo note
    private fun isPhoto(noteType: Int): Boolean {
        return noteType == 1
    }


    companion object {

        /**
         * 喜爱按钮切换状态
         *
         * @param like
         */

        fun refreshLikeBtn(mTxtLike: TextView, like: Boolean) {
            // isSelected holds the like flag, and the like click handler reads it to pick the next
            // state.
            mTxtLike.isSelected = like
            mTxtLike.text = mTxtLike.context.resources.getString(if (like) R.string.fa_icon_like else R.string.fa_icon_unlike)
        }

        /**
         * Animates a value from 0 to 3 over 510 ms, and the interpolator eases the rate of change.
         * From 0 to 1 the icon shrinks to nothing. From 1 to 2 the icon is swapped and it grows to
         * 1.2, for example scale 0.6 at value 1.5. From 2 to 3 it settles back to 1, for example
         * 1.1 at 2.5.
         */
        fun showLikeAnimation(tvLike: TextView, like: Boolean, refreshLikeBtn: (TextView, Boolean) -> Unit) {
            val animator = ValueAnimator.ofFloat(0.0f, 3.0f).setDuration(510)
            animator.interpolator = AccelerateDecelerateInterpolator()
            animator.addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                if (value >= 0 && value <= 1) {
                    tvLike.scaleX = 1 - value
                    tvLike.scaleY = 1 - value
                } else if (value > 1 && value <= 2) {
                    // This runs on every frame in this range, so the icon is set repeatedly but
                    // always to the same final state.
                    refreshLikeBtn.invoke(tvLike, like)
                    tvLike.scaleX = (value - 1) * 1.2f
                    tvLike.scaleY = (value - 1) * 1.2f
                } else if (value > 2 && value <= 3) {
                    tvLike.scaleX = 1 + (3 - value) * 0.2f
                    tvLike.scaleY = 1 + (3 - value) * 0.2f
                }
            }
            animator.start()
        }
    }


}
