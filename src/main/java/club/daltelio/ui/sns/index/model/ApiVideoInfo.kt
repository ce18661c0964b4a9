/*
 * Describes a video by screenshot, low-quality stream address, play length in seconds, width,
 * height and vid, and is Serializable so it can be passed whole.
 */
package club.daltelio.ui.sns.index.model

import club.daltelio.baselibrary.model.NoProguard
import java.io.Serializable

data class ApiVideoInfo(
    var screenshotUrl: String? = null,
    var playSeconds: Int = 0,
    var lowVideoUrl: String? = null,
    var width: Int = 0,
    var height: Int = 0,
    var vid: String? = null
) : NoProguard, Serializable {
}
