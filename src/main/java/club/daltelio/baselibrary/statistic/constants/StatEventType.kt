package club.daltelio.baselibrary.statistic.constants

/**
 * Stat event type
 *
 */
object StatEventType {
    /**
     * 开始播放
     */
    val startToPlay:String = "start_to_play"

    /**
     * 播放进度
     */
    val playTime:String = "play_time"

    /**
     * 播放结束
     */
    val playEnd:String = "play_end"

    /**
     * time
     */
    val time:String = "time"

    /**
     * buffer
     */
    val buffer:String = "buffer"
}
