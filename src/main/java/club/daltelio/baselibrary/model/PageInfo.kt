/*
 * Unless the caller sets them, a request asks for page 1 with pageSize 0.
 */
package club.daltelio.baselibrary.model

/**
 * Body of a paged list request: the page wanted and how many items a page holds.
 */
class PageInfo : NoProguard {
    var pageSize: Int = 0
    var pageNo: Int = 1
}
