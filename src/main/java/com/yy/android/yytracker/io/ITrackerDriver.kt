package com.yy.android.yytracker.io

/**
 * @def：控制时间频率驱动的接口
 */
interface ITrackerDriver {
    /**
     * 频率的策略
     */
    fun drive(strategy: TrackDriveStrategy)
}
