/*
 * Builds a CommentDialogFragment whose arguments carry the note id, the note owner id and, when
 * given, the review being replied to. It returns null when there is neither a note id nor a
 * review.
 */
@file:JvmName("CommentDialogFragmentKt")

package club.daltelio.ui.sns.review.dialog

import android.os.Bundle

import club.daltelio.ui.sns.review.model.TopicReview

fun newInstance(noteId: Long = 0L, noteUserId: Long, review: TopicReview? = null): CommentDialogFragment? {
  if (noteId == 0L && review == null) return null
  return CommentDialogFragment().apply {
    val bundle = Bundle()
    bundle.putLong("note_id", noteId)
    bundle.putLong("note_user_id", noteUserId)

    if (null != review) {
      bundle.putParcelable("review", review)
    }

    arguments = bundle
  }
}
