/*
 * Bottom-anchored dialog for writing a comment on a note or a reply to an existing review.
 * initData takes the note id, the note owner id and an optional review from the arguments.
 * initView uses that review for the "@name" hint and passes its id to the presenter when post is
 * tapped. The presenter's answer comes back through onPublished or onError, which may show a toast
 * and then hand the result to the Callback set by the host.
 */
package club.daltelio.ui.sns.review.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import club.daltelio.R
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPDialogFragment
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.baselibrary.widget.BaseWebView
import club.daltelio.ui.sns.common.showLikeToast
import club.daltelio.ui.sns.review.model.TopicReview
import club.daltelio.utils.UserUtils

import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView

import kotlinx.android.synthetic.main.dialog_comment.*

class CommentDialogFragment: BaseMVPDialogFragment<CommentDialogContract.Presenter>(), CommentDialogContract.View {
  private var noteId: Long = 0
  private var noteUserId: Long = 0
  private var review: TopicReview? = null

  private var callback: Callback? = null

  fun setCallback(callback: Callback?) {
    this.callback = callback
  }

  override fun createPresenter(): CommentDialogContract.Presenter {
    return CommentDialogPresenter(this)
  }

  override fun setLayoutResId(layoutResId: Int) {

  }

  override fun getLayoutResId(): Int = R.layout.dialog_comment

  override fun initData() {
    super.initData()
    // Missing keys read as 0 or null. With no arguments at all nothing is set and the ids stay 0.
    arguments?.apply {
      noteId = getLong("note_id")
      noteUserId = getLong("note_user_id")
      review = getParcelable("review")
    } ?: return
  }

  override fun initView() {
    super.initView()
    applyWindowLayout()
    et_comment.movementMethod = ScrollingMovementMethod()
    review?.run {
      et_comment.hint = "${getString(R.string.reply)} @${creator?.userName}"
    }
    RxTextView.textChanges(et_comment).subscribe {
      // Whitespace-only input keeps post disabled.
      tv_post.isEnabled = !it.isBlank()
    }
    // Disabling the button and the input stops a second submit while the answer is awaited; the
    // host dismisses the dialog when it comes (the request is bound to this dialog's lifetime).
    RxView.clicks(tv_post).map(AnyToUnit).subscribe {
      tv_post.isEnabled = false
      et_comment.isFocusable = false
      // With no review being replied to, 0 is passed, which the contract treats as not set.
      presenter.publishReview(et_comment.text.toString(), noteId, review?.id ?: 0L)
      StatAddEventUtil.reportClick(1, context as IBaseView, null, 2)
    }
  }
  // 这里将宽改为匹配父元素, 高为WRAP_CONTENT, gravity = Gravity.BOTTOM
  private fun applyWindowLayout() {
    // The window exists only once the dialog has been created. If it is null, the window keeps its
    // default layout.
    val window = dialog?.window
    if (null != window) {
      window.setGravity(Gravity.BOTTOM)
      window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) //软键盘弹出
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_comment)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return super.onCreateDialog(savedInstanceState).apply {
      // A tap outside the panel cancels the dialog.
      setCanceledOnTouchOutside(true)
    }
  }

  override fun getPageId(): Int {
    return 0
  }

  override fun initTrace() {

  }

  override fun getWebView(): BaseWebView? = null

  override fun onPublished(review: TopicReview?){
    // The toast is skipped only for a top-level comment on a note owned by the current user. A
    // reply, or any comment on someone else's note, shows it.
    if (review?.replyUser != null || !UserUtils.isCurrentUser(noteUserId)) {
      showLikeToast(2)
    }
    callback?.onPublished(review)
  }

  override fun onError(message: String){
    callback?.onError(message)

  }

  // onPublished must be implemented. onError falls back to a toast of the message unless the host
  // overrides it.
  interface Callback {
    fun onPublished(review: TopicReview?)
    fun onError(message: String){
      ToastUtils.showText(message)
    }
  }

}
