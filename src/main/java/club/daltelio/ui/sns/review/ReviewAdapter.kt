/*
 * Shows reviews in a multi-type list and runs each row's long-press menu. Two view holder creators
 * are registered at construction. Each holder gets a long-press handler that fills one shared,
 * lazily built popup. The popup always offers copy, then delete when the row's creator is the
 * current user, or reply otherwise. Delete goes through ReviewApi and removes rows locally only
 * after the server succeeds; reply and a plain tap both go to itemClickListener with the row's
 * review and current adapter position.
 */
package club.daltelio.ui.sns.review

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import club.daltelio.R
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.baselibrary.widget.recyclerview.BaseMultiTypeAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.sns.review.model.ReviewId
import club.daltelio.ui.sns.review.model.TopicReview
import club.daltelio.utils.UserUtils

class ReviewAdapter(private val baseView: IBaseView) : BaseMultiTypeAdapter() {

    /**
     * Created on the first long press and reused for every row after that; only its anchor,
     * offset, adapter and item listener change on each press.
     */
    private var listPopupWindow : ListPopupWindow? = null

    init {
        creatorManager.addCreator(ReviewViewHolderCreator())
        creatorManager.addCreator(SecondaryViewHolderCreator())
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Any> {
        val holder = super.createItemViewHolder(parent, viewType)

        holder.itemView.setOnLongClickListener {
            // The position is read when the press happens, so it reflects rows added or removed
            // since binding; every row must hold a TopicReview or this cast throws.
            val review = data[holder.adapterPosition] as TopicReview
            val context = it.context
            if (listPopupWindow == null) {
                initPopupWindow(context)
            }
            listPopupWindow!!.anchorView = it
            // Starts the popup at the row's horizontal middle, e.g. 540 px in for a row 1080 px
            // wide.
            listPopupWindow!!.horizontalOffset = it.width / 2

            // Copy always sits at index 0 and the second entry depends on ownership, so the list
            // and its adapter are rebuilt on each press.
            val arrayList = ArrayList<String>()
            arrayList.add(context.getString(R.string.copy))

            if (review.creator?.uid == UserUtils.getCurrentUid()) {
                arrayList.add(context.getString(R.string.delete))
            } else {
                arrayList.add(context.getString(R.string.reply))
            }

            val arrayAdapter = ArrayAdapter(
                context,
                R.layout.item_review_action,
                arrayList
            )
            listPopupWindow!!.setAdapter(arrayAdapter);
            // Replacing the listener on each press ties it to this press's review and option list.
            listPopupWindow!!.setOnItemClickListener { _, _, position, _ ->
                if (position == 0) {
                    val cm: ClipboardManager =
                        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.text = review.content
                    ToastUtils.showStringRes(R.string.copied)
                } else {
                    // Index 1 holds either delete or reply, so it is told apart by comparing it
                    // with the delete string.
                    val action = arrayList[position]
                    if (action == context.getString(R.string.delete)) {
                        // 删除自己的回复
                        StatAddEventUtil.reportClick(
                            1,
                            baseView,
                            null,
                            1
                        )
                        deleteReview(review)
                    } else {
                        StatAddEventUtil.reportClick(
                            2,
                            baseView,
                            null,
                            1
                        )
                        // Here the position passed is the row's adapter position, and it is the
                        // long-pressed row view.
                        itemClickListener?.onItemClick(holder.data as TopicReview, it, holder.adapterPosition)
                    }
                }
                listPopupWindow!!.dismiss()
            }
            listPopupWindow!!.show()
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            true
        }

        holder.itemView.setOnClickListener {

            if (itemClickListener != null) {
                val position = holder.adapterPosition
                itemClickListener?.onItemClick(holder.data as TopicReview, it, position)
            }
        }

        return holder
    }

    private fun initPopupWindow(context : Context) {
        listPopupWindow =
            ListPopupWindow(context)
        listPopupWindow!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // A modal popup takes all touch input and is dismissed when the user touches outside it.
        listPopupWindow!!.isModal = true
        listPopupWindow!!.width = DensityUtils.dipToPx(context, 120f)
    }

    // 评论样式的删除回复
    private fun deleteReview(review: TopicReview) {
        BaseRetrofit.createService(ReviewApi::class.java)
            .deleteReview(ReviewId(review.id))
            .subscribe(object : NetObserver<Any>() {
                override fun onSuccess(obj: Any?) {
                    // A sub-review is removed from its parent's list and from its own row. A
                    // top-level review with children is put at the front of its own subReviews
                    // list, so one removeAll clears it together with every child row; e.g. A with
                    // a1 and a2 becomes [A, a1, a2].
                    if (review.isSubReview) {
                        review.parentReview?.subReviews?.remove(review)
                        remove(review)
                    } else {
                        if (ListUtils.isEmpty(review.subReviews)) {
                            remove(review)
                        } else {
                            review.subReviews?.add(0, review)
                            removeAll(review.subReviews!! as List<Any>)
                        }
                    }

                }

                // On failure only the message is shown and the list stays as it was.
                override fun onErrorMessage(message: String) {
                    ToastUtils.showText(message)
                }


            })
    }

}
