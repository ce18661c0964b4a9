/*
 * Mutable data class of nullable upload fields, nesting an Image value and a Video value.
 */
package club.daltelio.ui.web.model

data class UploadImgBean(
    var bucket: String?,
    var id: Int?,
    var image: Image?,
    var s3Key: String?,
    var s3Uri: String?,
    var url: String?,
    var video: Video?
)
