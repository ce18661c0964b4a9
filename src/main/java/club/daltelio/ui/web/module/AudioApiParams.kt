/*
 * Plain holder of audio playback settings, defaulting to an empty source, zero loops and no
 * preload.
 */
package club.daltelio.ui.web.module

import androidx.annotation.Keep

@Keep
class AudioApiParams {
    /**
     * 需要播放的URL
     */
    var src: String? = ""

    /**
     * 循环播放次数
     */
    var loop = 0

    /**
     * 是否先下载
     */
    var preload = false
}
