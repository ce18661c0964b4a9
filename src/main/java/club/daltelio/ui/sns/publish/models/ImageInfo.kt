/*
 * Describes one image file's name, size, path, sha1, width and height.
 */
package club.daltelio.ui.sns.publish.models

import club.daltelio.baselibrary.model.NoProguard

/**
 * Not a data class, so two instances compare by reference.
 */
class ImageInfo(
    var fileName: String,
    var fileSize: Long,
    var filePath: String,
    var sha1: String,
    var width: Long,
    var height: Long

) : NoProguard
