/*
 * Holds one video's path, media-store details, pixel size and a selection flag. Only path is
 * required; the other fields have defaults, and all of them stay mutable.
 */
package club.daltelio.ui.video.model

import club.daltelio.baselibrary.model.NoProguard

class VideoInfo(var path: String,
                var name: String = "",
                var time: Long = 0L,
                var mimeType: String = "video/mp4",
                var duration: Long = 0L,
                var fileSize: Int = 0,
                var width: Int = 0,
                var height: Int = 0,
                var isSelect: Boolean = false): NoProguard
