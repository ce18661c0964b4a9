/*
 * Request body for one page of similar notes; pages start at 1, with ten notes each.
 */
package club.daltelio.ui.sns.index.discover.similar

/**
 * Body of the similar-notes request: the note the others are compared with, and the page.
 */
class SimilarNotesParams(val noteId: Long) {
    var pageSize: Int = 10
    var pageNo: Int = 1
}
